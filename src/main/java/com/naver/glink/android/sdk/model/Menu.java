package com.naver.glink.android.sdk.model;

/**
 * 카페 게시판 메뉴. 전체 동영상과 전체 이미지는 서버에 없는 메뉴라 음수 id를 쓴다.
 */
public class Menu extends BaseModel {
	public static final int ALL_VIDEOS_MENU_ID = -10;
	public static final int ALL_IMAGES_MENU_ID = -11;

	private int menuId;
	private String menuName;

	public Menu(int menuId, String menuName) {
		this.menuId = menuId;
		this.menuName = menuName;
	}

	public static Menu allVideos(String menuName) {
		return new Menu(ALL_VIDEOS_MENU_ID, menuName);
	}

	public static Menu allImages(String menuName) {
		return new Menu(ALL_IMAGES_MENU_ID, menuName);
	}

	public int getMenuId() {
		return menuId;
	}

	public String getMenuName() {
		return menuName;
	}
}

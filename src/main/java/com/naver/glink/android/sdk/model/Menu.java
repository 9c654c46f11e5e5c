package com.naver.glink.android.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 카페 게시판 메뉴. 전체 동영상과 전체 이미지는 서버에 없는 메뉴라 음수 id를 쓴다.
 */
public class Menu extends BaseModel implements Parcelable {
	public static final int ALL_VIDEOS_MENU_ID = -10;
	public static final int ALL_IMAGES_MENU_ID = -11;
	/** 모든 메뉴의 글 */
	public static final int ALL_ARTICLES_MENU_ID = 0;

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

	public static Menu allArticles(String menuName) {
		return new Menu(ALL_ARTICLES_MENU_ID, menuName);
	}

	public int getMenuId() {
		return menuId;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(menuId);
		dest.writeString(menuName);
	}

	public static final Creator<Menu> CREATOR = new Creator<Menu>() {
		@Override
		public Menu createFromParcel(Parcel in) {
			return new Menu(in.readInt(), in.readString());
		}

		@Override
		public Menu[] newArray(int size) {
			return new Menu[size];
		}
	};
}

/*
 * A board menu as an id and a display name, passed between screens as a Parcelable. Factories
 * build the three menus that have no server counterpart: all videos, all images and all articles.
 * writeToParcel writes the int and then the string, and CREATOR reads them back in that same
 * order. Changing either side alone would mix up the fields. describeContents returns 0 because no
 * file descriptors are written.
 */
package com.naver.glink.android.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cafe board menu. All videos and all images are menus the server lacks, so they use negative ids.
 */
public class Menu extends BaseModel implements Parcelable {
	public static final int ALL_VIDEOS_MENU_ID = -10;
	public static final int ALL_IMAGES_MENU_ID = -11;
	/** Articles of all menus */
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

package com.naver.glink.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import com.naver.glink.android.sdk.ui.tabs.Tab;

/**
 * SDK를 시작할 때 처음 보여 줄 곳: 홈, 게시판 메뉴, 게시글, 글쓰기, 전체 동영상, 전체 이미지.
 */
public class StartTo implements Parcelable {

	public enum Destination {
		HOME,
		MENU,
		ARTICLE,
		WRITE,
		ALL_VIDEOS,
		ALL_IMAGES
	}

	public final Destination destination;
	public final Tab.Type tabType;
	/** 보여 줄 메뉴 id (MENU) */
	public final int menu;
	/** 보여 줄 게시글 id (ARTICLE) */
	public final int article;
	/** 글을 쓸 메뉴 id (WRITE) */
	public final int writeMenu;

	private StartTo(Destination destination, Tab.Type tabType, int menu, int article, int writeMenu) {
		this.destination = destination;
		this.tabType = tabType;
		this.menu = menu;
		this.article = article;
		this.writeMenu = writeMenu;
	}

	public static StartTo home() {
		return new StartTo(Destination.HOME, Tab.Type.BANNERS, 0, 0, 0);
	}

	public static StartTo menu(int menuId) {
		return new StartTo(Destination.MENU, Tab.Type.NOTICE, menuId, 0, 0);
	}

	public static StartTo article(int articleId) {
		return new StartTo(Destination.ARTICLE, Tab.Type.NOTICE, 0, articleId, 0);
	}

	public static StartTo write(int menuId) {
		return new StartTo(Destination.WRITE, Tab.Type.NOTICE, 0, 0, menuId);
	}

	public static StartTo allVideos() {
		return new StartTo(Destination.ALL_VIDEOS, Tab.Type.BANNERS, 0, 0, 0);
	}

	public static StartTo allImages() {
		return new StartTo(Destination.ALL_IMAGES, Tab.Type.BANNERS, 0, 0, 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(destination.name());
		dest.writeString(tabType.name());
		dest.writeInt(menu);
		dest.writeInt(article);
		dest.writeInt(writeMenu);
	}

	public static final Creator<StartTo> CREATOR = new Creator<StartTo>() {
		@Override
		public StartTo createFromParcel(Parcel in) {
			return new StartTo(Destination.valueOf(in.readString()), Tab.Type.valueOf(in.readString()),
				in.readInt(), in.readInt(), in.readInt());
		}

		@Override
		public StartTo[] newArray(int size) {
			return new StartTo[size];
		}
	};
}

/*
 * Describes an immutable target that tells the main window where to open. It is made only through
 * static factories, so each destination fills just its own id field and leaves the others 0. It is
 * Parcelable: the two enums are written by name, then the three ids in a fixed order that
 * createFromParcel reads back in the same order.
 */
package com.naver.glink.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import com.naver.glink.android.sdk.ui.tabs.Tab;

/**
 * Where the SDK opens first: home, a board menu, an article, writing, all videos, all images.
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
	/** Menu id to show (MENU) */
	public final int menu;
	/** Article id to show (ARTICLE) */
	public final int article;
	/** Menu id to write in (WRITE) */
	public final int writeMenu;

	private StartTo(Destination destination, Tab.Type tabType, int menu, int article, int writeMenu) {
		this.destination = destination;
		this.tabType = tabType;
		this.menu = menu;
		this.article = article;
		this.writeMenu = writeMenu;
	}

	public static StartTo home() {
		// Home, all-videos and all-images targets start on the BANNERS tab; menu, article and
		// write targets use NOTICE.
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
		// Enums travel by name, so renaming a Destination or Tab.Type constant makes valueOf throw
		// when a parcel holding the old name is read.
		dest.writeString(destination.name());
		dest.writeString(tabType.name());
		dest.writeInt(menu);
		dest.writeInt(article);
		dest.writeInt(writeMenu);
	}

	public static final Creator<StartTo> CREATOR = new Creator<StartTo>() {
		@Override
		public StartTo createFromParcel(Parcel in) {
			// Java evaluates the arguments left to right, which matches the write order menu,
			// article, writeMenu; reordering these reads would swap the ids.
			return new StartTo(Destination.valueOf(in.readString()), Tab.Type.valueOf(in.readString()),
				in.readInt(), in.readInt(), in.readInt());
		}

		@Override
		public StartTo[] newArray(int size) {
			return new StartTo[size];
		}
	};
}

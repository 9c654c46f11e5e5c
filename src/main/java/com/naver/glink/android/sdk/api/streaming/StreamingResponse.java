/*
 * Describes one live broadcast as parsed from the response JSON. Quality and Authorities implement
 * Parcelable so they can be passed between Android components, and StreamingVideoResponse reuses
 * both. Quality writes url and then defaultVideo as a byte, and its Parcel constructor reads them
 * back in the same order, so the two must change together.
 */
package com.naver.glink.android.sdk.api.streaming;

import android.os.Parcel;
import android.os.Parcelable;
import com.naver.plug.android.core.api.Response;
import java.util.List;

/**
 * One live. qualities are the playback URLs per quality.
 */
public class StreamingResponse extends Response {
	public String streamerId;
	public boolean own;
	public String title;
	public String nickName;
	public String streamerProfileImageUrl;
	public List<Quality> qualities;
	public String linkUrl;
	public Authorities authority;
	public int viewCount;
	public int likeCount;
	public String createDateTime;
	public String liveId;

	public static class Quality implements Parcelable {
		public String url;
		public boolean defaultVideo;

		protected Quality(Parcel in) {
			url = in.readString();
			// Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
			defaultVideo = in.readByte() != 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(url);
			dest.writeByte((byte) (defaultVideo ? 1 : 0));
		}

		@Override
		public int describeContents() {
			// 0 means no file descriptors are written.
			return 0;
		}

		/**
		 * Android unparcels through a public static field named CREATOR, so this field must keep
		 * that name.
		 */
		public static final Creator<Quality> CREATOR = new Creator<Quality>() {
			@Override
			public Quality createFromParcel(Parcel in) {
				return new Quality(in);
			}

			@Override
			public Quality[] newArray(int size) {
				return new Quality[size];
			}
		};
	}

	/**
	 * The viewing member's permissions for this broadcast. Nothing reads them yet, so they are only passed on without values.
	 */
	public static class Authorities implements Parcelable {
		/**
		 * Reads nothing, matching writeToParcel, which writes nothing.
		 */
		protected Authorities(Parcel in) {
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<Authorities> CREATOR = new Creator<Authorities>() {
			@Override
			public Authorities createFromParcel(Parcel in) {
				return new Authorities(in);
			}

			@Override
			public Authorities[] newArray(int size) {
				return new Authorities[size];
			}
		};
	}
}

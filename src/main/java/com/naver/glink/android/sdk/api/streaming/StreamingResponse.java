package com.naver.glink.android.sdk.api.streaming;

import android.os.Parcel;
import android.os.Parcelable;
import com.naver.plug.android.core.api.Response;
import java.util.List;

/**
 * 라이브 하나. qualities 는 화질별 재생 주소다.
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
			defaultVideo = in.readByte() != 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(url);
			dest.writeByte((byte) (defaultVideo ? 1 : 0));
		}

		@Override
		public int describeContents() {
			return 0;
		}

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
	 * 보는 회원이 이 방송에 가진 권한. 아직 읽는 곳이 없어 값 없이 전달만 된다.
	 */
	public static class Authorities implements Parcelable {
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

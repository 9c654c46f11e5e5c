/*
 * Holds the details of one live stream or one recorded video for the viewer, built from either a
 * live or a video response and passed around as a Parcelable. Both constructors copy the shared
 * fields and drop qualities that have no usable URL. The live constructor sets playTimeMillis to
 * -1 and encoded to false, and the video one sets liveId to null and converts play time from
 * seconds. The quality to play is the one set through setSelectedQuality, or else a default picked
 * from the filtered list. writeToParcel and the Parcel constructor must handle the fields in the
 * same order.
 */
package com.naver.glink.android.sdk.ui.streaming.viewer;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.naver.glink.android.sdk.api.streaming.StreamingResponse;
import com.naver.glink.android.sdk.api.streaming.StreamingVideoResponse;
import com.naver.glink.android.sdk.ui.streaming.StreamingReportFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WatchingStreaming implements Parcelable {

    public enum Type {
        STREAMING, VIDEO
    }

    /**
     * STREAMING when built by the live constructor and VIDEO when built by the video constructor;
     * isStreaming and isVideo read it.
     */
    public final Type type;

    public final String streamingId;

    public final String streamerId;

    public final boolean own;

    /**
     * The only non-final public field, so it can change after construction.
     */
    public String title;

    public final String nickName;

    public final String streamerProfileImageUrl;

    public final List<StreamingResponse.Quality> qualities;

    public final String linkUrl;

    public final StreamingResponse.Authorities authority;

    public final int viewCount;

    public final int likeCount;

    public final String createDateTime;

    public final String liveId;

    /**
     * -1 for live streams. For videos it is playTime seconds times 1000, for example 95 seconds
     * becomes 95000.
     */
    public final int playTimeMillis;

    public final boolean encoded;

    /**
     * Null until setSelectedQuality is called, and getSelectedQuality then falls back to
     * findDefaultQuality.
     */
    private StreamingResponse.Quality selectedQuality;

    /**
     * The id comes from the caller because this constructor does not take it from the live
     * response.
     */
    public WatchingStreaming(String streamingId, StreamingResponse response) {
        this.type = Type.STREAMING;
        this.streamingId = streamingId;

        this.streamerId = response.streamerId;
        this.own = response.own;
        this.title = response.title;
        this.nickName = response.nickName;
        this.streamerProfileImageUrl = response.streamerProfileImageUrl;
        this.qualities = filterQualities(response.qualities);
        this.linkUrl = response.linkUrl;
        this.authority = response.authority;
        this.viewCount = response.viewCount;
        this.likeCount = response.likeCount;
        this.createDateTime = response.createDateTime;
        this.liveId = response.liveId;

        this.playTimeMillis = -1;
        this.encoded = false;
    }

    public WatchingStreaming(StreamingVideoResponse response) {
        this.type = Type.VIDEO;
        this.streamingId = response.streamingId;

        this.streamerId = response.streamerId;
        this.own = response.own;
        this.title = response.title;
        this.nickName = response.nickName;
        this.streamerProfileImageUrl = response.streamerProfileImageUrl;
        this.qualities = filterQualities(response.qualities);
        this.linkUrl = response.linkUrl;
        this.authority = response.authority;
        this.viewCount = response.viewCount;
        this.likeCount = response.likeCount;
        this.createDateTime = response.createDateTime;
        this.liveId = null;

        this.playTimeMillis = (int) (response.playTime * TimeUnit.SECONDS.toMillis(1));
        this.encoded = response.encoded;
    }

    /**
     * Keeps qualities in their original order and skips any whose url is empty, null, or the
     * literal text "null". The input list is iterated directly, so it must not be null, and the
     * result may be empty.
     */
    private List<StreamingResponse.Quality> filterQualities(List<StreamingResponse.Quality> qualities) {
        List<StreamingResponse.Quality> filtered = new ArrayList<>();
        for (StreamingResponse.Quality quality : qualities) {
            if (TextUtils.isEmpty(quality.url) || TextUtils.equals(quality.url, "null")) {
                continue;
            }
            filtered.add(quality);
        }
        return filtered;
    }

    public boolean isStreaming() {
        return type == Type.STREAMING;
    }

    public boolean isVideo() {
        return type == Type.VIDEO;
    }

    /**
     * Returns the first quality flagged defaultVideo, else the first quality in the list, or null
     * when there are none. For example, [480p, 720p flagged default] gives 720p, and [480p, 720p]
     * with no flag gives 480p.
     */
    private StreamingResponse.Quality findDefaultQuality() {
        if (qualities == null || qualities.isEmpty()) {
            return null;
        }

        for (StreamingResponse.Quality quality : qualities) {
            if (quality.defaultVideo) {
                return quality;
            }
        }

        return qualities.get(0);
    }

    StreamingResponse.Quality getSelectedQuality() {
        return selectedQuality != null ? selectedQuality : findDefaultQuality();
    }

    public void setSelectedQuality(StreamingResponse.Quality quality) {
        selectedQuality = quality;
    }

    StreamingReportFragment.Report getReport() {
        return StreamingReportFragment.Report.create(this.streamingId);
    }

    // Parcelable

    protected WatchingStreaming(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them, so adding or reordering a
        // field in one place needs the same change in the other.
        this.type = (Type) in.readSerializable();
        this.streamingId = in.readString();
        this.streamerId = in.readString();
        this.own = in.readByte() != 0;
        this.title = in.readString();
        this.nickName = in.readString();
        this.streamerProfileImageUrl = in.readString();
        this.qualities = in.createTypedArrayList(StreamingResponse.Quality.CREATOR);
        this.linkUrl = in.readString();
        this.authority = in.readParcelable(StreamingResponse.Authorities.class.getClassLoader());
        this.viewCount = in.readInt();
        this.likeCount = in.readInt();
        this.createDateTime = in.readString();
        this.liveId = in.readString();
        this.playTimeMillis = in.readInt();
        this.encoded = in.readByte() != 0;
        // selectedQuality is parceled as well, so a chosen quality, or its absence, survives the
        // round trip.
        this.selectedQuality = in.readParcelable(StreamingResponse.Quality.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.type);
        dest.writeString(this.streamingId);
        dest.writeString(this.streamerId);
        dest.writeByte((byte) (this.own ? 1 : 0));
        dest.writeString(this.title);
        dest.writeString(this.nickName);
        dest.writeString(this.streamerProfileImageUrl);
        dest.writeTypedList(this.qualities);
        dest.writeString(this.linkUrl);
        dest.writeParcelable(this.authority, flags);
        dest.writeInt(this.viewCount);
        dest.writeInt(this.likeCount);
        dest.writeString(this.createDateTime);
        dest.writeString(this.liveId);
        dest.writeInt(this.playTimeMillis);
        dest.writeByte((byte) (this.encoded ? 1 : 0));
        dest.writeParcelable(this.selectedQuality, flags);
    }

    public static final Parcelable.Creator<WatchingStreaming> CREATOR = new Parcelable.Creator<WatchingStreaming>() {
        @Override
        public WatchingStreaming createFromParcel(Parcel source) {
            return new WatchingStreaming(source);
        }

        @Override
        public WatchingStreaming[] newArray(int size) {
            return new WatchingStreaming[size];
        }
    };
}

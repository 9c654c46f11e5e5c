/*
 * Derives the encoder and stream settings and carries them to the publishing service. The
 * constructor takes the stream URL and resolution from StreamerSettings, scales the frame to the
 * screen's aspect ratio, and rounds both sides up to multiples of 16. Only the URL, width, height
 * and bit rate are parcelled, so those four values cross an intent. buildRtmpOptions then combines
 * them with the fixed frame-rate and audio constants.
 */
package com.naver.glink.android.sdk.ui.streaming.publish.publisher;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.ui.streaming.streamer.StreamerSettings;
import com.naver.vapp.broadcast.publisher.RTMPPublisher;

@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
public class PublisherConfigure implements Parcelable {

	static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
	static final int AUDIO_SAMPLE_RATE = 44100;
	static final int AUDIO_CHANNEL_COUNT = 1;
	static final int AUDIO_BIT_RATE = 128 * 1024;
	static final int AUDIO_BUFFER_SIZE = 1024;
	
	static final String VIDEO_MIME_TYPE = "video/avc";
	static final int VIDEO_FRAME_RATE = 30;
	static final int KEY_FRAME_INTERVAL = 2;
	
	final String streamUrl;
	final int videoWidth;
	final int videoHeight;
	final int videoBitRate;

	public PublisherConfigure(StreamerSettings settings) {
		streamUrl = settings.streamUrl;
		final StreamerSettings.VideoResolution resolution = settings.videoResolution;
		final Point point = SdkConfig.getScreenInfo().getSize();
		
		// Worked example with NORMAL (size 480) on a 1920x1080 landscape screen: the width is
		// 480*1920/1080 = 853 by integer division, aligned to 864, and the height is 480. In
		// portrait with a 1080x1920 size, the result is 480 by 864.
		if (SdkConfig.isLandscape()) {
			this.videoWidth  = alignTo16((resolution.size * point.x / point.y));
			this.videoHeight = alignTo16(resolution.size);
		} else {
			this.videoWidth  = alignTo16(resolution.size);
			this.videoHeight = alignTo16((resolution.size * point.y / point.x));
		}
		this.videoBitRate = resolution.bitRate;
	}
	
	/**
	 * Rounds up to the next multiple of 16, for example 853 to 864. Exact multiples such as 480
	 * are returned unchanged.
	 */
	private int alignTo16(int original) {
		return ((original % 16) == 0) ? original : ((original / 16) + 1) * 16;
	}

	RTMPPublisher.RTMPOptions buildRtmpOptions() {
		final RTMPPublisher.RTMPOptions options = new RTMPPublisher.RTMPOptions();
		options.v_width = this.videoWidth;
		options.v_height = this.videoHeight;
		options.v_framerate = VIDEO_FRAME_RATE;
		options.v_bitrate = this.videoBitRate;
		options.v_keyFrameInterval = KEY_FRAME_INTERVAL;
		options.a_sampleRate = AUDIO_SAMPLE_RATE;
		options.a_channels = AUDIO_CHANNEL_COUNT;
		// 16 bits per audio sample.
		options.a_sampleSize = 16;
		return options;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: URL, width, height, bit rate.
	 */
	protected PublisherConfigure(Parcel in) {
		streamUrl = in.readString();
		videoWidth = in.readInt();
		videoHeight = in.readInt();
		videoBitRate = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(streamUrl);
		dest.writeInt(videoWidth);
		dest.writeInt(videoHeight);
		dest.writeInt(videoBitRate);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<PublisherConfigure> CREATOR = new Creator<PublisherConfigure>() {
		@Override
		public PublisherConfigure createFromParcel(Parcel in) {
			return new PublisherConfigure(in);
		}

		@Override
		public PublisherConfigure[] newArray(int size) {
			return new PublisherConfigure[size];
		}
	};
}

/*
 * Holds one streaming session's state. It stores the permissions and time limit from
 * AuthorizeResponse, the user's choices, the stream credentials from applyStreamingKey, and the
 * elapsed time and running flag. addElapsed accumulates time, and hasReachedTimeLimit compares the
 * total against publishActiveTime seconds. The class is Parcelable, so the whole state can be
 * passed between components.
 */
package com.naver.glink.android.sdk.ui.streaming.streamer;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.glink.android.sdk.util.TimeFormatter;
import com.naver.glink.android.sdk.api.streaming.AuthorizeResponse;
import com.naver.glink.android.sdk.api.streaming.StreamingKeyResponse;

import java.util.concurrent.TimeUnit;

public class StreamerSettings implements Parcelable {

	/**
	 * size is used by PublisherConfigure as the pixel length of one video side, and bitRate as the
	 * video bit rate.
	 */
	public enum VideoResolution {
		/**
		 * HIGH multiplies by 1000, giving 2,048,000. NORMAL and LOW multiply by 1024, giving
		 * 1,638,400 and 1,228,800.
		 */
		HIGH("720p", 720, 2048 * 1000),
		NORMAL("480p", 480, 1600 * 1024),
		LOW("360p", 360, 1200 * 1024),
		;

		final String displayName;
		public final int size;
		public final int bitRate;

		VideoResolution(String displayName, int size, int bitRate) {
			this.displayName = displayName;
			this.size = size;
			this.bitRate = bitRate;
		}
	}

	public String userName;
	public boolean selfCamera;
	private int publishActiveTime; // seconds

	public boolean audioEnabled;
	public boolean cameraEnabled;
	public VideoResolution videoResolution;
	public boolean landscape;

	public String streamingId;
	public String streamKey;
	public String streamUrl;
	public String backupUrl;
	public String authToken;

	private long elapsedMillis;
	private boolean running;

	/**
	 * Starts with audio on, NORMAL resolution, and the camera enabled only when selfCamera is
	 * allowed. The stream fields stay null until applyStreamingKey, and landscape stays false.
	 */
	public StreamerSettings(AuthorizeResponse response) {
		this.userName = "";

		this.selfCamera = response.selfCamera;
		this.publishActiveTime = response.publishActiveTime;

		this.audioEnabled = true;
		this.cameraEnabled = this.selfCamera;
		this.videoResolution = VideoResolution.NORMAL;
	}

	/**
	 * Sets only the id, key and URL; backupUrl and authToken are left unchanged.
	 */
	void applyStreamingKey(StreamingKeyResponse response) {
		this.streamingId = response.streamingId;
		this.streamKey = response.streamKey;
		this.streamUrl = response.streamUrl;
	}

	public boolean getRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * For example, a publishActiveTime of 600 gives a limit of 600,000 ms. A value of 0 reports
	 * the limit as reached immediately.
	 */
	boolean hasReachedTimeLimit() {
		return elapsedMillis >= TimeUnit.SECONDS.toMillis(publishActiveTime);
	}

	void addElapsed(long millis) {
		elapsedMillis += millis;
	}

	String formatElapsed() {
		// The int cast keeps the value exact only up to Integer.MAX_VALUE milliseconds, about 24.8
		// days.
		return TimeFormatter.formatMillis((int) elapsedMillis);
	}

	/**
	 * Must read in the same order writeToParcel writes. Booleans are stored as bytes, where any
	 * nonzero value means true.
	 */
	protected StreamerSettings(Parcel in) {
		userName = in.readString();
		selfCamera = in.readByte() != 0;
		publishActiveTime = in.readInt();
		audioEnabled = in.readByte() != 0;
		cameraEnabled = in.readByte() != 0;
		landscape = in.readByte() != 0;
		streamingId = in.readString();
		streamKey = in.readString();
		streamUrl = in.readString();
		backupUrl = in.readString();
		authToken = in.readString();
		elapsedMillis = in.readLong();
		running = in.readByte() != 0;
		// The enum is written last as a Serializable, so a null resolution also round-trips.
		videoResolution = (VideoResolution) in.readSerializable();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeByte((byte) (selfCamera ? 1 : 0));
		dest.writeInt(publishActiveTime);
		dest.writeByte((byte) (audioEnabled ? 1 : 0));
		dest.writeByte((byte) (cameraEnabled ? 1 : 0));
		dest.writeByte((byte) (landscape ? 1 : 0));
		dest.writeString(streamingId);
		dest.writeString(streamKey);
		dest.writeString(streamUrl);
		dest.writeString(backupUrl);
		dest.writeString(authToken);
		dest.writeLong(elapsedMillis);
		dest.writeByte((byte) (running ? 1 : 0));
		dest.writeSerializable(videoResolution);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<StreamerSettings> CREATOR = new Creator<StreamerSettings>() {
		@Override
		public StreamerSettings createFromParcel(Parcel in) {
			return new StreamerSettings(in);
		}

		@Override
		public StreamerSettings[] newArray(int size) {
			return new StreamerSettings[size];
		}
	};
}

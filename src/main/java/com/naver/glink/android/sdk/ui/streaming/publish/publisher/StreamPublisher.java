/*
 * Runs the whole publish pipeline. start connects the RTMP session and gives the video encoder a
 * Surface input that a virtual display mirrors the screen into. It also sets up the audio encoder
 * and AudioRecord. It then starts a thread that drains encoded video and, if the microphone
 * opened, a thread that feeds PCM to the audio encoder and drains it. running, paused and
 * audioMute are volatile flags read by those threads. stop must follow start: it clears running
 * and joins both threads before releasing the display, encoders, recorder and connection.
 */
package com.naver.glink.android.sdk.ui.streaming.publish.publisher;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.naver.vapp.broadcast.publisher.RTMPPublisher;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Encodes the screen and microphone and sends them over RTMP. The screen is drawn by a MediaProjection virtual display onto the
 * video encoder's input Surface; microphone sound is read with AudioRecord and encoded to AAC. Two threads take the encoded
 * frames and pass them to RTMPPublisher. No frames are sent while paused, and silence is sent while muted.
 * RTMPPublisher reports connect, start, stop and errors through RTMPListener.
 */
@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
public class StreamPublisher {
	/**
	 * 10 ms, in microseconds as MediaCodec expects. It bounds each blocking dequeue so the loops
	 * notice when running turns false.
	 */
	private static final long TIMEOUT_US = 10000;
	private static final String DISPLAY_NAME = "PublishService";

	private final PublisherConfigure configure;
	private final MediaProjection mediaProjection;
	private final int screenDensity;
	private final RTMPPublisher rtmpPublisher = new RTMPPublisher();

	private MediaCodec videoEncoder;
	private MediaCodec audioEncoder;
	private AudioRecord audioRecord;
	private VirtualDisplay virtualDisplay;
	private Thread videoThread;
	private Thread audioThread;
	/**
	 * Base for the audio timestamps, taken just before the threads start.
	 */
	private long startNanos;

	private volatile boolean running;
	private volatile boolean paused;
	private volatile boolean audioMute;

	public StreamPublisher(Context context, PublisherConfigure configure, MediaProjection mediaProjection, int screenDensity) {
		this.configure = configure;
		this.mediaProjection = mediaProjection;
		this.screenDensity = screenDensity;
	}

	public void start() {
		rtmpPublisher.connect(configure.streamUrl, configure.buildRtmpOptions());
		try {
			videoEncoder = MediaCodec.createEncoderByType(PublisherConfigure.VIDEO_MIME_TYPE);
			audioEncoder = MediaCodec.createEncoderByType(PublisherConfigure.AUDIO_MIME_TYPE);
		} catch (IOException e) {
			// A missing encoder becomes an unchecked error for the caller.
			throw new IllegalStateException("no encoder", e);
		}

		MediaFormat videoFormat = MediaFormat.createVideoFormat(PublisherConfigure.VIDEO_MIME_TYPE,
				configure.videoWidth, configure.videoHeight);
		// COLOR_FormatSurface means frames arrive through createInputSurface rather than through
		// buffers that the code fills.
		videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, configure.videoBitRate);
		videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, PublisherConfigure.VIDEO_FRAME_RATE);
		videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, PublisherConfigure.KEY_FRAME_INTERVAL);
		videoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		// MediaCodec requires createInputSurface after configure and before start.
		Surface inputSurface = videoEncoder.createInputSurface();
		videoEncoder.start();

		// The callback must be registered before creating the virtual display (from API 34).
		mediaProjection.registerCallback(new MediaProjection.Callback() {
		}, new Handler(Looper.getMainLooper()));
		// AUTO_MIRROR makes the display copy the screen content onto the encoder surface at the
		// configured video size.
		virtualDisplay = mediaProjection.createVirtualDisplay(DISPLAY_NAME, configure.videoWidth, configure.videoHeight,
				screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, inputSurface, null, null);

		MediaFormat audioFormat = MediaFormat.createAudioFormat(PublisherConfigure.AUDIO_MIME_TYPE,
				PublisherConfigure.AUDIO_SAMPLE_RATE, PublisherConfigure.AUDIO_CHANNEL_COUNT);
		audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, PublisherConfigure.AUDIO_BIT_RATE);
		// Matches the pcm array size in encodeAudio, so one read fits one input buffer.
		audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, PublisherConfigure.AUDIO_BUFFER_SIZE);
		audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		audioEncoder.start();

		int minBufferSize = AudioRecord.getMinBufferSize(PublisherConfigure.AUDIO_SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The recorder buffer holds at least two reads. getMinBufferSize returns a negative code
		// on error, and max then falls back to the configured size.
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, PublisherConfigure.AUDIO_SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(minBufferSize, PublisherConfigure.AUDIO_BUFFER_SIZE * 2));

		// Set before the threads start, or their loops would exit at once.
		running = true;
		// nanoTime is monotonic, so audio timestamps never go backward.
		startNanos = System.nanoTime();
		videoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				drainVideo();
			}
		}, "publish-video");
		videoThread.start();
		// Without the microphone (no permission), only video is sent.
		if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
			audioRecord.startRecording();
			audioThread = new Thread(new Runnable() {
				@Override
				public void run() {
					encodeAudio();
				}
			}, "publish-audio");
			audioThread.start();
		}
	}

	public void pause() {
		paused = true;
	}

	/**
	 * Requests a key frame so the receiver can draw at once when sending resumes.
	 */
	public void resume() {
		paused = false;
		Bundle params = new Bundle();
		params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
		// Needs start to have created videoEncoder. The encoder produces a sync frame soon after
		// this request.
		videoEncoder.setParameters(params);
	}

	public void setAudioMute(boolean on) {
		audioMute = on;
	}

	public void stop() {
		running = false;
		// Joining first ensures no thread still touches an encoder or the recorder when they are
		// stopped and released below.
		join(videoThread);
		join(audioThread);
		virtualDisplay.release();
		videoEncoder.stop();
		videoEncoder.release();
		// audioThread exists only when recording started, so it tells whether the recorder needs
		// stop.
		if (audioThread != null) {
			audioRecord.stop();
		}
		audioRecord.release();
		audioEncoder.stop();
		audioEncoder.release();
		rtmpPublisher.disconnect();
	}

	private static void join(Thread thread) {
		if (thread == null) {
			return;
		}
		try {
			thread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller. The release steps below still run.
			Thread.currentThread().interrupt();
		}
	}

	private void drainVideo() {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (running) {
			// A negative index means a timeout or a format or buffer change. All of these are
			// skipped and the loop polls again.
			int index = videoEncoder.dequeueOutputBuffer(info, TIMEOUT_US);
			if (index < 0) {
				continue;
			}
			ByteBuffer data = videoEncoder.getOutputBuffer(index);
			// While paused the encoder keeps running and its output is dropped, so resume can
			// restart at once with the requested key frame.
			if (!paused && info.size > 0) {
				// Microseconds become milliseconds, and the key-frame flag is passed along with
				// each frame.
				rtmpPublisher.sendVideo(data, info.size, info.presentationTimeUs / 1000,
						(info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
			}
			// Every dequeued buffer is released whether sent or not, or the encoder would run out
			// of output buffers.
			videoEncoder.releaseOutputBuffer(index, false);
		}
	}

	private void encodeAudio() {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		byte[] pcm = new byte[PublisherConfigure.AUDIO_BUFFER_SIZE];
		while (running) {
			int read = audioRecord.read(pcm, 0, pcm.length);
			// A read of 0 or a negative error code skips input, and the loop only drains output.
			int index = read > 0 ? audioEncoder.dequeueInputBuffer(TIMEOUT_US) : -1;
			if (index >= 0) {
				if (audioMute) {
					// Muting zeroes the PCM, so the encoder keeps producing silent frames and the
					// audio timeline has no gap.
					Arrays.fill(pcm, 0, read, (byte) 0);
				}
				ByteBuffer input = audioEncoder.getInputBuffer(index);
				input.clear();
				// Copies no more than the input buffer holds; any part of a read beyond that is
				// dropped.
				int size = Math.min(read, input.remaining());
				input.put(pcm, 0, size);
				// Time since start in microseconds; for example, 1.5 s after start gives 1500000.
				audioEncoder.queueInputBuffer(index, 0, size, (System.nanoTime() - startNanos) / 1000, 0);
			}
			// A timeout of 0 takes only the output that is ready, without blocking the next
			// microphone read.
			for (int out = audioEncoder.dequeueOutputBuffer(info, 0); out >= 0; out = audioEncoder.dequeueOutputBuffer(info, 0)) {
				if (!paused && info.size > 0) {
					rtmpPublisher.sendAudio(audioEncoder.getOutputBuffer(out), info.size, info.presentationTimeUs / 1000);
				}
				audioEncoder.releaseOutputBuffer(out, false);
			}
		}
	}
}

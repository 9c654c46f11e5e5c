/*
 * Dialog screen that plays one broadcast. newInstance stores the WatchingStreaming in the
 * arguments bundle; onViewCreated reads it back to fill the title and info, start the video of the
 * selected quality, and wire the like and close buttons. onDestroy stops playback and hides the
 * like animation. onViewCreated must run before onDestroy, since onDestroy uses the views it looks
 * up.
 */
package com.naver.glink.android.sdk.ui.streaming.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.streaming.StreamingResponse;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentView;
import com.naver.glink.android.sdk.ui.streaming.animation.LikeSurfaceView;
import com.naver.glink.android.sdk.ui.widget.video.PlugVideoView;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.glink.android.sdk.util.TimeFormatter;

/**
 * The viewer screen: plays the URL of the chosen quality, and hearts rise when like is tapped.
 */
public class ViewerFragmentView extends DialogFragmentView {
    /**
     * This is the tag the dialog is shown under; ViewerLauncher uses it.
     */
    public static final String TAG = "com.naver.glink.STREAMING_VIEWER";
    private static final String ARG_STREAMING = "com.naver.glink.ARG_STREAMING";

    private PlugVideoView videoView;
    private LikeSurfaceView likeView;

    public static ViewerFragmentView newInstance(Context context, WatchingStreaming streaming) {
        ViewerFragmentView view = new ViewerFragmentView(context);
        Bundle args = new Bundle();
        // The value is passed through the arguments bundle, so WatchingStreaming must be
        // Parcelable.
        args.putParcelable(ARG_STREAMING, streaming);
        view.setArguments(args);
        return view;
    }

    public ViewerFragmentView(Context context) {
        super(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        // The view is inflated without a parent, which the InflateParams lint check would
        // otherwise flag.
        return inflater.inflate(R.layout.fragment_streaming_viewer, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WatchingStreaming streaming = getArguments().getParcelable(ARG_STREAMING);

        ((TextView) view.findViewById(R.id.title)).setText(streaming.title);
        // A live shows LIVE, a past broadcast its play time.
        ((TextView) view.findViewById(R.id.info)).setText(streaming.isStreaming()
                ? getString(R.string.streaming_live) : TimeFormatter.formatMillis(streaming.playTimeMillis));

        videoView = (PlugVideoView) view.findViewById(R.id.video_view);
        StreamingResponse.Quality quality = streaming.getSelectedQuality();
        // With no selected quality nothing plays, and the screen shows only the title and info.
        if (quality != null) {
            videoView.setVideoURI(Uri.parse(quality.url));
            videoView.start();
        }

        likeView = (LikeSurfaceView) view.findViewById(R.id.like_view);
        view.findViewById(R.id.like).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Each tap adds one rising heart.
                likeView.addLike(true);
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Both are ended before super.onDestroy, so playback and the animation stop together with
        // the screen.
        videoView.stopPlayback();
        likeView.hide();
        super.onDestroy();
    }
}

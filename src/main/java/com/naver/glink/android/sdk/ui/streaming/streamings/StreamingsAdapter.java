/*
 * Turns the live list and the past-broadcast list into one flat row list for a ListView.
 * setHomeResponse replaces both lists, while addStreamings and addVideos append pages; each calls
 * rebuild, which regenerates the items in a fixed order: every live, a more row only while the
 * last live page has not been reached, one sort row, then every past broadcast. update patches
 * title and view count in place and only redraws. Button rows carry a null item, which isEnabled
 * uses to make them untappable, and their click listeners are read each time those rows are drawn.
 */
package com.naver.glink.android.sdk.ui.streaming.streamings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.streaming.StreamingHomeResponse;
import com.naver.glink.android.sdk.api.streaming.StreamingVideosResponse;
import com.naver.glink.android.sdk.api.streaming.StreamingsResponse;
import com.naver.glink.android.sdk.ui.streaming.viewer.WatchingStreaming;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.glink.android.sdk.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the live list: lives, a more button when more lives exist, sort buttons, past broadcasts.
 * A single member's list (PROFILE_STREAMING) does not show nicknames.
 */
class StreamingsAdapter extends BaseAdapter {
    /**
     * These ids are returned by getItemViewType, so they must stay within 0 to 3 to match
     * getViewTypeCount of 4.
     */
    private static final int TYPE_STREAMING = 0;
    private static final int TYPE_MORE_STREAMINGS = 1;
    private static final int TYPE_SORT = 2;
    private static final int TYPE_VIDEO = 3;

    /** One row. item is a live (Streaming) or past broadcast (StreamingVideo), null for a button row. */
    static class Item {
        final int viewType;
        final Object item;

        Item(int viewType, Object item) {
            this.viewType = viewType;
            this.item = item;
        }
    }

    private final Context context;
    private final StreamingsFragmentView.Type type;
    /**
     * The source lists are kept apart from items so that appending a page and rebuilding keeps the
     * live rows ahead of the more and sort rows.
     */
    private final List<StreamingsResponse.Streaming> streamings = new ArrayList<>();
    private final List<StreamingVideosResponse.StreamingVideo> videos = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    /**
     * Taken from the newest live page's metadata, so it becomes false once the server marks that
     * page as last.
     */
    private boolean hasMoreStreamings;
    /**
     * This only picks the sort row's label; the adapter never reorders rows itself.
     */
    private StreamingsFragmentView.SORT_BY sortBy = StreamingsFragmentView.SORT_BY.NEWEST;
    private ClickListener onMoreStreamingsClickListener;
    private ClickListener onSortClickListener;

    StreamingsAdapter(Context context, StreamingsFragmentView.Type type) {
        this.context = context;
        this.type = type;
    }

    void setOnMoreStreamingsClickListener(ClickListener listener) {
        onMoreStreamingsClickListener = listener;
    }

    void setOnSortClickListener(ClickListener listener) {
        onSortClickListener = listener;
    }

    /**
     * Both lists are cleared before appending, so a new home response replaces the rows rather
     * than adding to them. rebuild runs twice, once per append, and the second pass leaves the
     * final rows.
     */
    void setHomeResponse(StreamingHomeResponse response, StreamingsFragmentView.SORT_BY sortBy) {
        this.sortBy = sortBy;
        streamings.clear();
        videos.clear();
        addStreamings(response.live);
        addVideos(response.vod);
    }

    void addStreamings(StreamingsResponse response) {
        streamings.addAll(response.streamings);
        // hasMoreStreamings follows only the newest page, so a page with metadata.last set removes
        // the more row on rebuild.
        hasMoreStreamings = !response.metadata.last;
        rebuild();
    }

    void addVideos(StreamingVideosResponse response) {
        // Appending videos never touches hasMoreStreamings.
        videos.addAll(response.videos);
        rebuild();
    }

    /**
     * Puts the new title and view count into the row of the same broadcast.
     */
    void update(WatchingStreaming streaming) {
        // TextUtils.equals treats two nulls as equal. Every matching row in both lists is patched,
        // not just the first one.
        for (StreamingsResponse.Streaming each : streamings) {
            if (TextUtils.equals(each.streamingId, streaming.streamingId)) {
                each.title = streaming.title;
                each.viewCount = streaming.viewCount;
            }
        }
        for (StreamingVideosResponse.StreamingVideo each : videos) {
            if (TextUtils.equals(each.streamingId, streaming.streamingId)) {
                each.title = streaming.title;
                each.viewCount = streaming.viewCount;
            }
        }
        // Rows are edited in place, so a redraw is enough and rebuild is not needed.
        notifyDataSetChanged();
    }

    private void rebuild() {
        // Example: 2 lives with more pages and 3 videos give the rows live, live, more, sort,
        // video, video, video, 7 in all. With no lives and no more pages, only the sort row and
        // the videos remain, so the list always has at least one row.
        items.clear();
        for (StreamingsResponse.Streaming streaming : streamings) {
            items.add(new Item(TYPE_STREAMING, streaming));
        }
        if (hasMoreStreamings) {
            items.add(new Item(TYPE_MORE_STREAMINGS, null));
        }
        items.add(new Item(TYPE_SORT, null));
        for (StreamingVideosResponse.StreamingVideo video : videos) {
            items.add(new Item(TYPE_VIDEO, video));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows are rebuilt.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    /** Button rows cannot be tapped themselves (the buttons inside take taps). */
    @Override
    public boolean isEnabled(int position) {
        return items.get(position).item != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = items.get(position);
        switch (item.viewType) {
            case TYPE_MORE_STREAMINGS:
                // ListView hands back only views of the same view type, so a reused view already
                // has this layout. The listener is set again on every bind because it may have
                // been replaced.
                convertView = inflate(R.layout.item_streaming_more, convertView, parent);
                convertView.findViewById(R.id.more).setOnClickListener(onMoreStreamingsClickListener);
                return convertView;
            case TYPE_SORT:
                convertView = inflate(R.layout.item_streaming_sort, convertView, parent);
                TextView sort = (TextView) convertView.findViewById(R.id.sort);
                // Only VIEWS shows the view-count label; any other sort shows the recent label.
                sort.setText(sortBy == StreamingsFragmentView.SORT_BY.VIEWS
                        ? R.string.live_vod_sort_viewcount : R.string.search_recent);
                sort.setOnClickListener(onSortClickListener);
                return convertView;
            case TYPE_STREAMING:
                StreamingsResponse.Streaming streaming = (StreamingsResponse.Streaming) item.item;
                convertView = inflate(R.layout.item_streaming, convertView, parent);
                // Live rows show only the view count, while past-broadcast rows also add the play
                // time.
                bind(convertView, streaming.title, streaming.nickName,
                        context.getString(R.string.streaming_live_info, streaming.viewCount));
                return convertView;
            // default covers TYPE_VIDEO; any other type would fail the cast.
            default:
                StreamingVideosResponse.StreamingVideo video = (StreamingVideosResponse.StreamingVideo) item.item;
                convertView = inflate(R.layout.item_streaming, convertView, parent);
                bind(convertView, video.title, video.nickName, context.getString(R.string.streaming_video_info,
                        video.viewCount, TimeFormatter.formatMillis(video.playTime * 1000)));
                return convertView;
        }
    }

    private View inflate(int layoutResId, View convertView, ViewGroup parent) {
        // convertView is reused when given. Inflating with attachToRoot false leaves attaching the
        // row to the ListView.
        return convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutResId, parent, false);
    }

    private void bind(View view, String title, String nickName, String info) {
        ((TextView) view.findViewById(R.id.title)).setText(title);
        TextView nickNameView = (TextView) view.findViewById(R.id.nick_name);
        nickNameView.setText(nickName);
        // Visibility is set on every bind, not only on inflate, so recycled rows also follow the
        // rule.
        nickNameView.setVisibility(type == StreamingsFragmentView.Type.PROFILE_STREAMING ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.info)).setText(info);
    }
}

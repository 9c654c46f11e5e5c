/*
 * Shows a pull-to-refresh list of live streams and recorded videos, either for everyone or for one
 * user's profile, depending on whether newInstance got a user id. onViewCreated reads the
 * arguments and wires the adapter, scroll, refresh and back listeners, then calls refresh. refresh
 * makes sure cafe info is cached, then loads one home response that holds both the live list and
 * the video list. The paging data from that response is kept in streamingMetadata and
 * videoMetadata. A "more" click pages live streams and scrolling near the end pages videos, and
 * each pager is guarded by its own in-flight request field. Choosing a sort and changing login
 * both lead back to refresh.
 */
package com.naver.glink.android.sdk.ui.streaming.streamings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.api.streaming.StreamingHomeResponse;
import com.naver.glink.android.sdk.api.streaming.StreamingRequests;
import com.naver.glink.android.sdk.api.streaming.StreamingVideosResponse;
import com.naver.glink.android.sdk.api.streaming.StreamingsResponse;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.glink.android.sdk.ui.parent.PlugListFragmentView;
import com.naver.glink.android.sdk.ui.streaming.StreamingHelper;
import com.naver.glink.android.sdk.ui.streaming.viewer.ViewerEvents;
import com.naver.glink.android.sdk.ui.streaming.viewer.ViewerLauncher;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.glink.android.sdk.util.DensityUtils;
import com.naver.glink.android.sdk.util.JackpotLogger;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.request.Request;
import com.naver.plug.android.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class StreamingsFragmentView extends PlugListFragmentView {
    /**
     * Bundle keys written in newInstance and read back in onViewCreated.
     */
    private static final String ARG_TYPE = "com.naver.glink.ARG_TYPE";
    private static final String ARG_USER_ID = "com.naver.glink.ARG_USER_ID";

    /**
     * Selects the mode: ALL_STREAMING sets up the create button in refresh, while
     * PROFILE_STREAMING adds a top spacer and a back button.
     */
    enum Type {
        ALL_STREAMING,
        PROFILE_STREAMING
    }

    public static StreamingsFragmentView newInstance(Context context) {
        return newInstance(context, null);
    }

    /**
     * An empty or null userId gives ALL_STREAMING and any other value gives PROFILE_STREAMING. The
     * id is stored either way and later passed to every list request.
     */
    public static StreamingsFragmentView newInstance(Context context, String userId) {
        StreamingsFragmentView view = new StreamingsFragmentView(context);
        Bundle arg = new Bundle();
        arg.putSerializable(ARG_TYPE, TextUtils.isEmpty(userId) ?
                Type.ALL_STREAMING : Type.PROFILE_STREAMING);
        arg.putString(ARG_USER_ID, userId);
        view.setArguments(arg);
        return view;
    }

    public StreamingsFragmentView(final Context context) {
        super(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_streamings, null, false);
    }

    private StreamingsAdapter adapter;
    private Type type;
    /**
     * Its visibility and click handler are set in refresh, and only in ALL_STREAMING mode.
     */
    private View createButton;
    private String userId;

    private SwipeRefreshLayout swipeRefreshLayout;

    /** 스트리밍 정렬 기준 */
    public enum SORT_BY {
        /**
         * The int sent to the server as the sort parameter of the home and video requests.
         */
        NEWEST(0), VIEWS(1),;

        final int type;

        SORT_BY(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Reset to NEWEST on each onViewCreated, changed only through showSortDialog, and handed to
     * the adapter with every home response.
     */
    private SORT_BY sortBy;

    /**
     * Last received page of live streams, null until a home request succeeds. Its metadata (last
     * flag and lastStreamingId) is the cursor for loadMoreStreamings.
     */
    public StreamingsResponse streamingMetadata;
    /**
     * Last received page of videos, null until a home request succeeds, and used as the cursor by
     * loadMoreVideos in the same way.
     */
    public StreamingVideosResponse videoMetadata;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read here, so the view must have been built through newInstance, which
        // sets them.
        type = (Type) getArguments().getSerializable(ARG_TYPE);
        userId = getArguments().getString(ARG_USER_ID);
        sortBy = SORT_BY.NEWEST;

        // An 8dp transparent footer leaves a gap under the last row.
        getListView().addFooterView(DensityUtils.createSpacer(getContext(), getListView(),
                DensityUtils.dpToPx(8), android.R.color.transparent));

        adapter = new StreamingsAdapter(getContext(), type);
        adapter.setOnMoreStreamingsClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                loadMoreStreamings();
            }
        });
        adapter.setOnSortClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showSortDialog();
            }
        });
        setListAdapter(adapter);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Infinite scroll trigger. For example, with first visible 20 and 8 visible, the
                // last position is 28, and a total of 35 rows satisfies 35 < 38, so videos load.
                // It fires on every scroll callback near the end, and the videosRequest guard
                // keeps it to one request at a time.
                int lastItemPosition = firstVisibleItem + visibleItemCount;
                if (totalItemCount < lastItemPosition + 10) {
                    loadMoreVideos();
                }
            }
        });

        createButton = view.findViewById(R.id.create_streaming);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(SdkConfig.getTheme().primaryColor);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Drops any checked row before the list is reloaded.
                getListView().clearChoices();
                refresh();
            }
        });

        if (type == Type.PROFILE_STREAMING) {
            // Profile mode adds a 48dp top spacer and moves the refresh spinner to the 48 to 112dp
            // range so it appears below that space.
            getListView().addHeaderView(DensityUtils.createSpacer(getContext(), getListView(),
                    DensityUtils.dpToPx(48), android.R.color.transparent));
            swipeRefreshLayout.setProgressViewOffset(false, DensityUtils.dpToPx(48), DensityUtils.dpToPx(112));
        }

        if (type == Type.PROFILE_STREAMING) {
            View backView = view.findViewById(R.id.back);
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View backView) {
                    TabNavigator.goBack();
                }
            });
        }

        // The first load runs last because its callbacks touch the adapter, createButton and
        // swipeRefreshLayout set up above.
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        JackpotLogger.log(JackpotEvent.SCENE_ENTER.STREAMING_LIST);
    }

    private void startLiveBroadcast() {
        StreamingHelper.startBroadcast(getContext(), false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows holding other item kinds, and the spacers (no item), open nothing.
        if (l.getItemAtPosition(position) == null) return;
        // Assumes every non-null row item is a StreamingsAdapter.Item. Live entries open the live
        // viewer and video entries open the video viewer, both keyed by streamingId.
        Object item = ((StreamingsAdapter.Item) l.getItemAtPosition(position)).item;
        if (item instanceof StreamingsResponse.Streaming) {
            String streamingId = ((StreamingsResponse.Streaming) item).streamingId;
            ViewerLauncher.launchStreaming(getContext(), streamingId);
        } else if (item instanceof StreamingVideosResponse.StreamingVideo) {
            String streamingId = ((StreamingVideosResponse.StreamingVideo) item).streamingId;
            ViewerLauncher.launchVideo(getContext(), streamingId);
        }
    }

    @Override
    public void refresh() {
        // Nothing is requested until StreamingHelper is ready; a later swipe or login change calls
        // refresh again.
        if (!StreamingHelper.isReady()) {
            return;
        }

        // 카페 정보가 아직 없으면 먼저 받아온 뒤 다시 새로고침한다.
        if (ArticleRequests.forStreamingCafeRequest.getCachedResponse() == null) {
            // Only onSuccess re-enters refresh, so if the cafe fetch fails the list stays unloaded
            // until the next refresh.
            ArticleRequests.forStreamingCafeRequest.execute(getContext(), new RequestListener<Responses.CafeInfoResponse>() {
                @Override
                public void onSuccess(@NonNull Responses.CafeInfoResponse cafeInfoResponse) {
                    refresh();
                }
            });
            return;
        }

        if (type == Type.ALL_STREAMING) {
            // The button shows only when broadcasting is possible and the cafe info grants live
            // authority. The cached response cannot be null here because of the check above.
            boolean showCreateButton = StreamingHelper.canBroadcast() &&
                    ArticleRequests.forStreamingCafeRequest.getCachedResponse().liveAuthority;
            createButton.setVisibility(showCreateButton ? View.VISIBLE : View.GONE);
            SdkConfig.getTheme().applyIcon(createButton, R.drawable.cf_btn_flvideo);
            createButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    startLiveBroadcast();
                    JackpotLogger.log(JackpotEvent.CLICK.STREAMING_LIST_LIVE_START);
                }
            });
        }

        // A single request returns both lists in the current sort; userId is null in ALL_STREAMING
        // mode.
        StreamingRequests.streamingHome(userId, sortBy.getType())
                .showProgress(true)
                .execute(getContext(), new RequestListener<StreamingHomeResponse>() {
                    @Override
                    public void onSuccess(@NonNull StreamingHomeResponse streamingHomeResponse) {
                        adapter.setHomeResponse(streamingHomeResponse, sortBy);
                        // Storing the live and vod parts resets both paging cursors, so after any
                        // refresh, paging starts again from this first page.
                        streamingMetadata = streamingHomeResponse.live;
                        videoMetadata = streamingHomeResponse.vod;
                        showContent();
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        showError(error);
                    }

                    @Override
                    public void onFinally(StreamingHomeResponse source, PlugError error) {
                        // Runs on both success and failure, so the swipe spinner stops either way.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Non-null while a live-stream page is loading. It is cleared in onFinally, so a failed
     * request also lets paging try again.
     */
    private Request<StreamingsResponse> streamingsRequest;

    private void loadMoreStreamings() {
        if (streamingsRequest != null) {
            return;
        }

        if (streamingMetadata == null) {
            return;
        }

        StreamingsResponse.Metadata metadata = streamingMetadata.metadata;
        // Missing metadata or a last page means there is nothing more to fetch.
        if (metadata == null || metadata.last) {
            return;
        }

        // The next page starts after the previous page's lastStreamingId. The response then
        // replaces streamingMetadata, so its metadata becomes the next cursor.
        streamingsRequest = StreamingRequests.streamings(userId, metadata.lastStreamingId);
        streamingsRequest.execute(getContext(), new RequestListener<StreamingsResponse>() {
            @Override
            public void onSuccess(@NonNull StreamingsResponse streamingsResponse) {
                streamingMetadata = streamingsResponse;
                adapter.addStreamings(streamingsResponse);
            }

            @Override
            public void onFinally(StreamingsResponse source, PlugError error) {
                streamingsRequest = null;
            }
        });
    }

    /**
     * Non-null while a video page is loading and cleared in onFinally. It stops the scroll
     * listener from starting overlapping requests.
     */
    private Request<StreamingVideosResponse> videosRequest;

    private void loadMoreVideos() {
        if (videosRequest != null) {
            return;
        }

        if (videoMetadata == null) {
            return;
        }

        StreamingVideosResponse.Metadata metadata = videoMetadata.metadata;
        if (metadata == null || metadata.last) {
            return;
        }

        // Video pages also carry the current sort, so later pages keep the order chosen in the
        // dialog.
        videosRequest = StreamingRequests.streamingVideos(userId, metadata.lastStreamingId, sortBy.getType());
        videosRequest.execute(getContext(), new RequestListener<StreamingVideosResponse>() {
            @Override
            public void onSuccess(@NonNull StreamingVideosResponse videosResponse) {
                videoMetadata = videosResponse;
                adapter.addVideos(videosResponse);
            }

            @Override
            public void onFinally(StreamingVideosResponse source, PlugError error) {
                videosRequest = null;
            }
        });
    }

    @Subscribe
    public void onStreamingEvent(ViewerEvents.StreamingUpdatedEvent event) {
        // Hands a streaming changed in the viewer to the adapter so the list reflects it.
        adapter.update(event.streaming);
    }

    @Subscribe
    public void onLoginChanged(LoginHelper.LoginResult event) {
        // A login change reloads everything, which also re-evaluates whether the create button
        // shows.
        refresh();
    }

    /**
     * 목록의 정렬 기준을 고르는 다이얼로그를 띄운다.
     */
    public void showSortDialog() {
        // Each option pairs a label with the action run when it is picked. Both actions set sortBy
        // and then call refresh, so the new order applies to the home request and to later video
        // pages.
        final List<Pair<String, Runnable>> optionQueue = new ArrayList<>();

        optionQueue.add(new Pair<>(getString(R.string.search_recent), new Runnable() {
            @Override
            public void run() {
                sortBy = SORT_BY.NEWEST;
                refresh();
            }
        }));
        optionQueue.add(new Pair(getString(R.string.live_vod_sort_viewcount), new Runnable() {
            @Override
            public void run() {
                sortBy = SORT_BY.VIEWS;
                refresh();
            }
        }));

        showListDialog("Sort", optionQueue);
    }
}

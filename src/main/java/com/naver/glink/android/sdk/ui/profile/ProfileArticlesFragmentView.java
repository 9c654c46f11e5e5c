/*
 * Shows one profile's list of written, commented or liked articles in a swipe-to-refresh list that
 * loads more pages as the user scrolls. After the view is built, a cafe-info request stores the
 * cafe type and adjusts the header, then starts the first page load. Each load goes through
 * loadNextPage, which allows one request at a time and builds a cursor from the last loaded
 * article under a parameter name that depends on the tab. The response callback appends rows,
 * updates the count header and sets nextPage to END_OF_PAGES when the tab's end rule holds. The
 * inner adapter holds Article rows plus Integer markers that are their own view types.
 */
package com.naver.glink.android.sdk.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.util.DensityUtils;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleActionRequests;
import com.naver.glink.android.sdk.api.requests.ArticleListRequest;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.ui.article.event.ArticleUpdatedEvent;
import com.naver.glink.android.sdk.ui.articles.holder.ArticleViewHolder;
import com.naver.glink.android.sdk.ui.parent.PlugListFragmentView;
import com.naver.glink.android.sdk.ui.profile.articles.ProfileTab;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.write.WriteFragmentView;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.Request;
import com.naver.plug.android.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * 대표 프로필 관련 ui fragment 입니다.
 *
 */
public class ProfileArticlesFragmentView extends PlugListFragmentView {

    public static final int NONE_ID = -1;
    /**
     * Passed as the profile id by the two-argument newInstance, and sent as is with every article
     * request.
     */
    public static final String NONE_ID_STRING = "-1";
    /**
     * Stored in nextPage to stop further loads, and also sent as the cursor value when no usable
     * last article exists.
     */
    public static final int END_OF_PAGES = -1;

    /**
     * Used only by the WRITE tab and the non-Plug LIKE tab: a page with fewer articles than this
     * is taken as the last one.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Rows left below the last visible one before the next page is fetched; see the check in
     * onScroll.
     */
    private static final int PREFETCH_THRESHOLD = 5;
    private static final String ARG_OTHER_PROFILE_ID = "com.naver.glink.OTHERPROFILE_ID";
    private static final String ARG_TYPE = "com.naver.glink.TYPE";

    /**
     * 다른 사용자가 등록한 게시글을 조회할 때 사용합니다.
     */
    private String otherProfileId;
    /**
     * Read from the arguments in onCreate and copied by the adapter constructor, so it must be set
     * before onViewCreated creates the adapter.
     */
    private ProfileTab.Type profileType;

    // 요청 중이 페이지
    private int nextPage = 1;
    /**
     * Running total of articles received since the last reload; reload sets it back to 0, and the
     * scroll listener loads nothing while it is 0.
     */
    private int loadedCount = 0;
    /**
     * Server-reported total from the latest successful page, shown in the header by
     * updateArticleCount.
     */
    private int totalCount = 0;

    private ProfileArticlesAdapter adapter;
    /**
     * The one request in flight; loadNextPage does nothing while it is set, onFinally clears it
     * and reload cancels it.
     */
    private Request<Responses.ArticleListResponse> pendingRequest;
    private SwipeRefreshLayout refreshLayout;
    private View headerView;

    private String cafeType;
    /**
     * Kept so that the Plug LIKE tab can take the next offset from the previous response's
     * metadata.
     */
    private Responses.ArticleListResponse lastResponse;

    public ProfileArticlesFragmentView(Context context) {
        super(context);
    }

    public static ProfileArticlesFragmentView newInstance(Context context, ProfileTab.Type type) {
        return newInstance(context, NONE_ID_STRING, type);
    }

    public static ProfileArticlesFragmentView newInstance(Context context, String id, ProfileTab.Type type) {

        Bundle args = new Bundle();
        ProfileArticlesFragmentView profileArticlesFragmentView = new ProfileArticlesFragmentView(context);

        args.putString(ARG_OTHER_PROFILE_ID, id);
        // The type is stored with putSerializable, so onCreate must read it back with
        // getSerializable and a cast.
        args.putSerializable(ARG_TYPE, type);

        profileArticlesFragmentView.setArguments(args);

        return profileArticlesFragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            otherProfileId = getArguments().getString(ARG_OTHER_PROFILE_ID);
            profileType = (ProfileTab.Type) getArguments().getSerializable(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_profile_articles, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When state is being restored, none of the setup below runs, so the refresh layout,
        // header, adapter and listeners stay unset.
        if (savedInstanceState != null) {
            return;
        }

        // refresh
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(SdkConfig.getTheme().primaryColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Drops any checked row before the list is rebuilt by the forced reload.
                getListView().clearChoices();
                refresh();
            }
        });
        // Positions the refresh spinner between 48dp and 112dp from the top instead of the default
        // offset.
        refreshLayout.setProgressViewOffset(false, DensityUtils.dpToPx(48), DensityUtils.dpToPx(112));

        // set header
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_header, getListView(), false);
        // The header is added before setListAdapter because older ListView versions reject
        // addHeaderView once an adapter is set. It also shifts list positions by one.
        getListView().addHeaderView(headerView);

        // article list
        adapter = new ProfileArticlesAdapter(getContext());
        setListAdapter(adapter);

        // 하단으로 스크롤했을 때 list 자동 갱신
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 아직 불러온 게시글이 없으면 자동 갱신하지 않음
                if (loadedCount == 0) {
                    return;
                }
                // totalItemCount includes the header. With 10 articles there are 11 items: last
                // visible position 6 gives 11 > 11, which is false, while position 7 gives 12 > 11
                // and starts the next page.
                if (listView.getLastVisiblePosition() + PREFETCH_THRESHOLD > totalItemCount && nextPage != END_OF_PAGES) {
                    loadNextPage();
                }
            }
        });

        // back 버튼
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TabNavigator.goBack();
            }
        });

        // The first page load is started only from this callback, so no articles are requested
        // until cafe info succeeds, and cafeType is set before any row is bound.
        ArticleRequests.requestCafeInfo(getContext(), new RequestListener() {
            @Override
            public void onSuccess(@NonNull Response response) {
                onCafeInfoLoaded((Responses.CafeInfoResponse) response);
            }

            public void onCafeInfoLoaded(@NonNull Responses.CafeInfoResponse response) {

                if (response == null) {
                    return;
                }

                cafeType = response.cafeType;

                // cafeType 이 "R" 이면 header를 숨기고 고정 높이만 남긴다.
                if (cafeType != null && "R".equals(cafeType)) {
                    // INVISIBLE keeps the header in the layout, and the 48dp height keeps a fixed
                    // gap above the first row.
                    headerView.setVisibility(View.INVISIBLE);
                    headerView.getLayoutParams().height = DensityUtils.dpToPx(48);
                } else {
                    headerView.setVisibility(View.VISIBLE);
                }

                // Not forced, so existing rows stay; the tab progress indicator is shown while the
                // first page loads.
                adapter.reload(false, true);
            }
        });
    }

    private void updateArticleCount() {
        TextView articleCountTextView = (TextView) headerView.findViewById(R.id.profile_articles_count);

        // Uses the total reported by the server, not the number of rows loaded so far.
        articleCountTextView.setText(String.format(getString(R.string.article_count_message), totalCount));
        articleCountTextView.setVisibility(View.VISIBLE);
    }

    /**
     * 목록을 새로고침합니다.
     */
    @Override
    public void refresh() {
        if (adapter != null) {
            // Forced: article rows are removed before the first page is fetched again, and no tab
            // progress is shown because the swipe spinner is already showing.
            adapter.reload(true, false);
        }
    }

    @Override
    public void onTabShown() {
        // A tab can be shown before this view is attached, and that case skips the reload.
        if (!isAttachedToWindow()) {
            return;
        }
        refresh();
    }

    private void loadNextPage() {
        if (pendingRequest != null) {
            return;
        }

        // 기본값은 lastArticleId(마지막글 ID) 기준
        String pageValue = String.valueOf(END_OF_PAGES);
        String pageParamName = ProfileArticlesAdapter.PARAM_LAST_ARTICLE_ID;

        // A cursor is taken from the last row only when there are more than three rows and that
        // row is an Article. Otherwise "-1" is sent under lastArticleId.
        if (adapter != null && adapter.getCount() > 3 && adapter.getItem(adapter.getCount() - 1) instanceof Article) {
            final Article article = (Article) adapter.getItem(adapter.getCount() - 1);

            pageValue = getPageCursor(article);
            pageParamName = getPageParamName();
        }
        // Removes the "no articles" row before the request, so it does not stay below newly added
        // rows. The callback adds it back if the total loaded is still 0.
        adapter.removeEmptyItems();

        if (SdkConfig.isGlobal()) {
            // Global and Plug builds use different request classes but pass the same tab name,
            // cursor, parameter name and profile id.
            pendingRequest = ArticleListRequest.getProfileArticles(adapter.getTabType().getTypeName(), pageValue, pageParamName, otherProfileId);
        } else if (SdkConfig.isPlug()) {
            pendingRequest = ArticleActionRequests.getProfileArticles(adapter.getTabType().getTypeName(), pageValue, pageParamName, otherProfileId);
        }

        pendingRequest.execute(getContext(), new RequestListener() {
            @Override
            public void onSuccess(@NonNull Response response) {
                onArticlesLoaded((Responses.ArticleListResponse) response);
            }

            public void onArticlesLoaded(@NonNull Responses.ArticleListResponse response) {
                lastResponse = response;
                // Counted before the check below, so a page that is thrown away still raises
                // loadedCount.
                loadedCount += response.articles.size();

                // Except on the LIKE tab, a page is kept only if the server total still covers all
                // rows received. With a total of 12, a second page of 10 gives 20 > 12, so that
                // page is dropped and paging stops.
                if (ProfileTab.Type.LIKE.equals(adapter.getTabType()) || response.metadata.totalCount >= loadedCount) {

                    // 데이터 로드
                    adapter.addAll(response.articles);
                    // For the COMMENT tab this counter is the cursor of the next request; see
                    // getPageCursor.
                    ++nextPage;

                    if (loadedCount == 0) {
                        adapter.addEmptyItem();
                    }

                    // Checked after adding, so the last page is still shown before paging stops.
                    if (hasReachedEnd(response)) {
                        nextPage = END_OF_PAGES;
                    }

                    totalCount = response.metadata.totalCount;
                    updateArticleCount();
                    showContent();
                } else {
                    nextPage = END_OF_PAGES;
                }
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                showError(error);
            }

            @Override
            public void onFinally(Response response, PlugError error) {
                // Runs after both success and failure, so another page can be requested and both
                // loading indicators stop either way.
                pendingRequest = null;
                TabNavigator.stopLoading();
                refreshLayout.setRefreshing(false);

            }
        });
    }

    /**
     * The returned value must pair with the parameter name from getPageParamName for the same tab.
     * For comments it is the page counter, which is 2 after the first page.
     */
    private String getPageCursor(Article lastArticle) {
        // Each case must match the same case in getPageParamName and hasReachedEnd, because the
        // three together define how one tab pages.
        switch (adapter.getTabType()) {
            case WRITE:
                return String.valueOf(lastArticle.articleId);
            case COMMENT:
                return String.valueOf(nextPage);
            case LIKE:
                if (SdkConfig.isPlug() && lastResponse != null) {
                    return String.valueOf(lastResponse.metadata.nextOffset);
                } else {
                    // Outside Plug, or before any response has been kept, the liked tab pages by
                    // the last article's like time.
                    return lastArticle.likedItDateTime;
                }
            default:
                return String.valueOf(END_OF_PAGES);
        }
    }

    /**
     * Chooses the query parameter name that goes with the value from getPageCursor.
     */
    private String getPageParamName() {
        switch (adapter.getTabType()) {
            case WRITE:
                return ProfileArticlesAdapter.PARAM_LAST_ARTICLE_ID;
            case COMMENT:
                return ProfileArticlesAdapter.PARAM_PAGE;
            case LIKE:
                if (SdkConfig.isPlug()) {
                    return ProfileArticlesAdapter.PARAM_OFFSET;
                } else {
                    return ProfileArticlesAdapter.PARAM_LAST_LIKED_DATE;
                }
            default:
                return ProfileArticlesAdapter.PARAM_LAST_ARTICLE_ID;
        }
    }

    private boolean hasReachedEnd(Responses.ArticleListResponse response) {
        // Each tab ends on different evidence: a short page, a server last-page flag, or on Plug
        // an offset of -1.
        switch (adapter.getTabType()) {
            case WRITE:
                return response.articles.size() < PAGE_SIZE;
            case COMMENT:
                return response.metadata.isLastPage;
            case LIKE:
                if (SdkConfig.isPlug()) {
                    // Either the last-page flag or a next offset of -1 ends paging.
                    return response.metadata.lastPage || response.metadata.nextOffset == -1;
                } else {
                    return response.articles.size() < PAGE_SIZE;
                }
            default:
                return false;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // ListView positions count the header, so the item is looked up through the list, not the
        // adapter. The header gives no Article and is ignored, as is a row shown as deleted.
        Object item = l.getItemAtPosition(position);
        if (item instanceof Article && ((Article) item).articleId != NONE_ID) {
            TabNavigator.showArticle(((Article) item).articleId);
        }
    }

    @Subscribe
    public void onArticleUpdated(ArticleUpdatedEvent event) {
        // Article changes trigger a reload only while the profile tab is the current tab.
        if (TabNavigator.getCurrentTabType() == Tab.Type.PROFILE) {
            refresh();
        }
    }

    @Subscribe
    public void onArticleSaved(WriteFragmentView.ArticleSaveEvent event) {
        // A saved article reloads the list under the same current-tab rule as updates.
        if (TabNavigator.getCurrentTabType() == Tab.Type.PROFILE) {
            refresh();
        }
    }

    /**
     * Holds Article rows and Integer markers in one list. A marker's value is the view type used
     * to draw it, and an Article whose id is NONE_ID is drawn as deleted.
     */
    private class ProfileArticlesAdapter extends ArrayAdapter<Object> {

        private static final int VIEW_TYPE_ARTICLE = 0;
        private static final int VIEW_TYPE_EMPTY = 1;
        private static final int VIEW_TYPE_PENDING = 2;
        private static final int VIEW_TYPE_DELETED = 3;

        /**
         * Request parameter names; the outer class picks one of these for each tab in
         * getPageParamName.
         */
        private static final String PARAM_LAST_ARTICLE_ID = "lastArticleId";
        private static final String PARAM_PAGE = "page";
        private static final String PARAM_LAST_LIKED_DATE = "lastLikedItDateTime";
        private static final String PARAM_OFFSET = "offset";

        private ProfileTab.Type tabType;

        public ProfileArticlesAdapter(Context context) {
            super(context, 0, new ArrayList<Object>());
            // Any value other than WRITE, COMMENT or LIKE, including null when no type was passed,
            // falls back to WRITE.
            tabType = profileType;
            if (!ProfileTab.Type.WRITE.equals(tabType) &&
                    !ProfileTab.Type.COMMENT.equals(tabType) &&
                    !ProfileTab.Type.LIKE.equals(tabType)) {
                tabType = ProfileTab.Type.WRITE;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (getItem(position) instanceof Article) {
                boolean isDeleted = ((Article) getItem(position)).articleId == NONE_ID;
                return isDeleted ? VIEW_TYPE_DELETED : VIEW_TYPE_ARTICLE;
            } else {
                // Non-Article rows are Integer markers, and the marker's value is returned as the
                // view type.
                return (Integer) getItem(position);
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the four view type constants 0 to 3, since ListView uses these values to
            // choose which recycled views to reuse.
            return 4;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            switch (getItemViewType(position)) {
                case VIEW_TYPE_ARTICLE:
                    return getArticleView(position, convertView, parent);
                case VIEW_TYPE_EMPTY:
                    return getEmptyView(convertView, parent);
                case VIEW_TYPE_PENDING:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_pending_message, parent, false);
                    }
                    return convertView;
                case VIEW_TYPE_DELETED:
                    return getDeletedView(convertView, parent);
                default:
                    // Reached only if a marker holds a value outside the four view types.
                    throw new IllegalStateException("지원하지 않는 view type 입니다.");
            }
        }

        private View getEmptyView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_empty, parent, false);

                if (SdkConfig.isLandscape()) {
                    // This padding is set only when the view is inflated, so recycled empty rows
                    // keep it. With an 800px list the offset is 100px in landscape and 200px
                    // otherwise.
                    convertView.setPadding(0, parent.getHeight() / 8, 0, 0);
                } else {
                    convertView.setPadding(0, parent.getHeight() / 4, 0, 0);
                }
                convertView.invalidate();
            }

            //게시글에따라 다른 텍스트 노출
            final TextView noArticleMsg = (TextView) convertView.findViewById(R.id.tv_no_article_error);
            // The message depends on the tab, because an empty list means no written, commented or
            // liked articles.
            switch (getTabType()) {
                case WRITE:
                    noArticleMsg.setText(getString(R.string.error_no_article_wirte));
                    break;
                case COMMENT:
                    noArticleMsg.setText(getString(R.string.error_no_article_comment));
                    break;
                case LIKE:
                    noArticleMsg.setText(getString(R.string.error_no_article_like));
                    break;
            }
            return convertView;
        }

        private View getArticleView(int position, View convertView, ViewGroup parent) {
            Article article = (Article) getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_article, parent, false);
            }

            // The holder is kept in the view's tag, so a recycled row is rebound without looking
            // up its child views again.
            ArticleViewHolder holder = (ArticleViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ArticleViewHolder(convertView);
                convertView.setTag(holder);
            }

            // cafeType comes from the cafe-info response and is null until that response arrives.
            holder.bind(getContext(), article, null, cafeType);

            return convertView;
        }

        private View getDeletedView(View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_deleted_article, parent, false);
            }
            return convertView;
        }

        public ProfileTab.Type getTabType() {
            return tabType;
        }

        public void reload(boolean force, boolean touchTab) {
            if (force) {
                clearArticles();
            }
            // Paging restarts from page 1 whether or not rows were cleared.
            loadedCount = 0;
            nextPage = 1;

            // Cancelled and cleared before loadNextPage, which would otherwise skip the new
            // request while the old one is pending.
            if (pendingRequest != null) {
                pendingRequest.cancel();
                pendingRequest = null;
            }

            if (touchTab) {
                TabNavigator.showProgress();
            }

            loadNextPage();
        }

        //텅빈 아이템 추가
        public void addEmptyItem() {
            add(VIEW_TYPE_EMPTY);
        }

        private void updateItemPadding(int position, View convertView) {
            // The last row gets 8dp of bottom padding; every other row gets 0.
            int bottom = (position == getCount() - 1) ? (DensityUtils.dpToPx(8)) : 0;
            convertView.setPadding(convertView.getPaddingLeft(),
                    convertView.getPaddingTop(),
                    convertView.getPaddingLeft(),
                    bottom);
        }

        public void clearArticles() {
            // Walks backwards so removing a row does not shift indices still to be visited. Only
            // Article rows go; Integer markers stay.
            for (int i = getCount() - 1; i >= 0; --i) {
                if (getItem(i) instanceof Article) {
                    remove(getItem(i));
                }
            }
        }

        public void removeEmptyItems() {
            for (int i = getCount() - 1; i >= 0; --i) {
                // Comparing with == works here because small Integer values are cached, so both
                // sides are the same object.
                if (getItem(i) instanceof Integer && getItem(i) == Integer.valueOf(VIEW_TYPE_EMPTY)) {
                    // The int is boxed, so this removes the first matching marker by value, not
                    // the row at an index.
                    remove(VIEW_TYPE_EMPTY);
                }
            }
        }
    }
}

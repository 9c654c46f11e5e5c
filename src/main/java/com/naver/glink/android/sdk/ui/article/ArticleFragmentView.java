/*
 * Shows one article with its comments, or one comment with its replies, and handles commenting,
 * liking, reporting and profile opening from that screen. Construction arguments are read in
 * onCreate, and the mode is fixed by whether a parent comment was passed. onViewCreated wires the
 * list, buttons and comment input, then starts loading: cafe info, then article info in article
 * mode, then comment or reply pages, one request at a time. Actions that need a login start the
 * login flow with a LoggedInListener. After a successful login, that listener reloads cafe and
 * article info and then retries the same action. Comment changes made in a reply view are posted
 * as an ArticleEvent, which the article view for the same article applies to its own list.
 */
package com.naver.glink.android.sdk.ui.article;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.util.PopupMenus;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.model.ArticleInfo;
import com.naver.glink.android.sdk.api.requests.ArticleActionRequests;
import com.naver.glink.android.sdk.api.requests.ArticleLikeRequest;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.api.requests.CommentEditRequest;
import com.naver.glink.android.sdk.api.requests.CommentEditRequest.CommentListResponse;
import com.naver.glink.android.sdk.api.requests.CommentEditRequest.CommentListResponse.CommentItem;
import com.naver.glink.android.sdk.api.requests.CommentEditRequest.CommentListResponse.CommentPageInfo;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.model.Comment;
import com.naver.glink.android.sdk.ui.AlertDialogFragmentView;
import com.naver.glink.android.sdk.ui.article.ArticleAdapter.CommentViewHolder;
import com.naver.glink.android.sdk.ui.input.CommentInputPresenter;
import com.naver.glink.android.sdk.ui.input.TextInputFragmentView;
import com.naver.glink.android.sdk.ui.parent.PlugListFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.write.WriteFragmentView;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.Request;
import com.naver.plug.android.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

public class ArticleFragmentView extends PlugListFragmentView {
    private static final String TAG = "ArticleFragmentView";

    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * key.
     */
    private static final String ARG_ARTICLE_ID = "com.naver.glink.ARG_ARTICLE_ID";
    private static final String ARG_IS_LIKEABLE = "com.naver.glink.ARG_IS_LIKEABLE";
    private static final String ARG_IS_COMMENT_WRITABLE = "com.naver.glink.ARG_IS_COMMENT_WRITABLE";
    private static final String ARG_COMMENT_AUTH_DESC = "com.naver.glink.ARG_COMMENT_AUTH_DESC";
    private static final String ARG_CAFE_MEMBER_LEVEL = "com.naver.glink.ARG_CAFE_MEMBER_LEVEL";
    private static final String ARG_PARENT_COMMENT_JSON = "com.naver.glink.ARG_PARENT_COMMENT_JSON";
    private static final String ARG_SHOW_COMMENT_EDIT = "com.naver.glink.ARG_SHOW_COMMENT_EDIT";

    /**
     * These values come from the arguments. isLikeable, isCommentWritable and cafeMemberLevel
     * serve only until articleInfo is loaded, after which the accessor methods read articleInfo
     * instead.
     */
    private int articleId;
    /**
     * Null until loadArticleInfo succeeds. In reply mode it stays null unless a login reload fills
     * it, so code that dereferences it relies on the article having been bound.
     */
    private ArticleInfo articleInfo;
    private boolean isLikeable;
    private boolean isCommentWritable;
    private String commentAuthDesc;
    private int cafeMemberLevel;
    private boolean showCommentEdit;

    /**
     * Parent comment restored from JSON. When it is non-null the view is in reply mode and lists
     * that comment's replies.
     */
    private CommentItem parentComment;
    /**
     * The comment or reply page request in flight, or null. loadComments uses it as a
     * one-at-a-time guard, so every completion path must clear it.
     */
    private Request<CommentListResponse> commentRequest;

    private ArticleAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View backButton;
    private View commentWriteButton;
    private TextInputFragmentView commentInput;
    private CommentInputPresenter commentInputPresenter;
    private DialogFragmentManager.VisibilityListener visibilityListener;

    /**
     * A short reply page held back while the page before it loads. resetState drops it when
     * article info is reloaded.
     */
    private List<CommentItem> pendingComments;

    public static ArticleFragmentView newInstance(Context context, int articleId) {
        return newInstance(context, articleId, null, null, false);
    }

    /**
     * Builds the argument bundle. The article fields are written only when article is non-null;
     * otherwise onCreate falls back to false, an empty description and level -1. The parent
     * comment travels as a JSON string.
     */
    public static ArticleFragmentView newInstance(Context context, int articleId, ArticleInfo article, CommentItem parent, boolean showCommentEdit) {
        ArticleFragmentView fragment = new ArticleFragmentView(context);
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_ARTICLE_ID, articleId);
        // Copies only the permission fields and member level. The full ArticleInfo is fetched
        // again later in bindArticle.
        if (article != null) {
            bundle.putBoolean(ARG_IS_LIKEABLE, article.isLikeable);
            bundle.putBoolean(ARG_IS_COMMENT_WRITABLE, article.isCommentWritable);
            bundle.putString(ARG_COMMENT_AUTH_DESC, article.commentAuthDesc);
            bundle.putInt(ARG_CAFE_MEMBER_LEVEL, article.cafeMemberLevel);
        }
        if (parent != null) {
            bundle.putString(ARG_PARENT_COMMENT_JSON, parent.toJsonString());
        }
        // Written even when false, so a previous value can't carry over; onCreate's default would
        // give false anyway.
        bundle.putBoolean(ARG_SHOW_COMMENT_EDIT, showCommentEdit);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Maps a member level to a badge. Level 99 shows pl_icon_pfstaff and level 999 shows
     * pl_icon_pfmaster. Any other level, including the -1 default, hides the view.
     */
    public static void setStaffIconResource(ImageView view, int memberLevel) {
        switch (memberLevel) {
            case 99:
                view.setImageResource(R.drawable.pl_icon_pfstaff);
                view.setVisibility(View.VISIBLE);
                break;
            case 999:
                view.setImageResource(R.drawable.pl_icon_pfmaster);
                view.setVisibility(View.VISIBLE);
                break;
            default:
                view.setVisibility(View.GONE);
                break;
        }
    }

    public ArticleFragmentView(Context context) {
        super(context);
    }

    /**
     * Reads the bundle written by newInstance. Without arguments every field keeps its Java
     * default, and parentComment stays null, which means article mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            articleId = args.getInt(ARG_ARTICLE_ID);
            String parentCommentJson = args.getString(ARG_PARENT_COMMENT_JSON);
            if (parentCommentJson != null) {
                // Turns the JSON from newInstance back into a CommentItem. A non-null result
                // switches this view to reply mode for its whole life.
                parentComment = new GsonBuilder().create().fromJson(parentCommentJson, CommentItem.class);
            }
            isLikeable = args.getBoolean(ARG_IS_LIKEABLE, false);
            isCommentWritable = args.getBoolean(ARG_IS_COMMENT_WRITABLE, false);
            commentAuthDesc = args.getString(ARG_COMMENT_AUTH_DESC, "");
            // -1 is the fallback when no article was passed; setStaffIconResource hides the badge
            // for it.
            cafeMemberLevel = args.getInt(ARG_CAFE_MEMBER_LEVEL, -1);
            showCommentEdit = args.getBoolean(ARG_SHOW_COMMENT_EDIT, false);
        }
    }

    /**
     * Inflated without a parent; the base class is left to attach the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_article, null, false);
    }

    /**
     * Wires the list, the swipe refresh and the buttons before calling refresh(). bindArticle uses
     * adapter and swipeRefreshLayout, so the load must come last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Article mode gets white1 as background and reply mode gets white2.
        view.setBackgroundColor(ContextCompat.getColor(getContext(), isArticleMode() ? R.color.white1 : R.color.white2));

        // The adapter receives the mode here and is later fed with setArticle or setParentComment
        // to match it.
        adapter = new ArticleAdapter(getContext(), this, isArticleMode());
        setListAdapter(adapter);
        // A tap on the list closes the comment input.
        getListView().setOnTouchListener(new View.OnTouchListener() {
            // Pointer position at ACTION_DOWN, kept so ACTION_UP can tell a tap from a scroll.
            float downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Counts as a tap only if the finger moved less than 5 pixels on both axes.
                    // For example, a down at (100, 200) and an up at (103, 198) closes the input,
                    // but an up at (100, 220) leaves it open.
                    if (commentInput != null && commentInput.isAttachedToWindow()
                            && (Math.abs(downX - event.getX()) < 5 && Math.abs(downY - event.getY()) < 5)) {
                        hideCommentInput();
                    }
                }
                // Returning false lets the list still scroll and handle item clicks.
                return false;
            }
        });
        // Recycles comment rows as they go to the scrap heap. Exceptions are logged rather than
        // thrown, so a failed recycle doesn't break scrolling.
        getListView().setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                try {
                    recycleView(view);
                } catch (Exception e) {
                    Log.d(TAG, "exception:", e);
                }
            }

            private void recycleView(View view) {
                if (view != null) {
                    if (view.getTag() instanceof CommentViewHolder) {
                        ((CommentViewHolder) view.getTag()).recycle();
                    }
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(SdkConfig.getTheme().primaryColor);
        // A pull-to-refresh reloads without the progress dialog because the swipe spinner is
        // already showing; bindArticle stops that spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                hideCommentInput();
                loadArticle(false);
            }
        });
        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the whole tab stack to its root, not just this screen.
                TabNavigator.popToRoot();
            }
        });

        commentWriteButton = view.findViewById(R.id.comment_write);
        SdkConfig.getTheme().applyIcon(commentWriteButton, R.drawable.cf_btn_flcomment);
        commentWriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new comment has id -1 and targets the parent comment number, which is -1 in
                // article mode.
                writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), null));
            }
        });

        // The input view is created once per view creation. The presenter is told which mode it
        // serves, and that mode comes back in CommentResult.from.
        commentInput = TextInputFragmentView.newInstance(getContext());
        commentInputPresenter = new CommentInputPresenter(commentInput, isArticleMode() ? CommentInputPresenter.From.ARTICLE : CommentInputPresenter.From.REPLIES);

        // First load, with the progress dialog.
        refresh();
    }

    /**
     * Each resume registers a fresh visibility listener and keeps it in a field, so onPause can
     * remove that same instance.
     */
    @Override
    public void onResume() {
        super.onResume();
        backButton.setVisibility(View.VISIBLE);
        // The floating write button is never shown in reply mode.
        commentWriteButton.setVisibility(hasParentComment() ? View.GONE : View.VISIBLE);
        final DialogFragmentManager manager = DialogFragmentManager.getInstance();
        // While the text input is showing, the back and write buttons are hidden; they come back
        // when it closes.
        visibilityListener = new DialogFragmentManager.VisibilityListener() {
            @Override
            public void onVisibilityChanged() {
                boolean hidden = TextInputFragmentView.isShowing(manager);
                backButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
                commentWriteButton.setVisibility(hasParentComment() || hidden ? View.GONE : View.VISIBLE);
            }
        };
        manager.addVisibilityListener(visibilityListener);
        // One-shot: the flag is cleared before opening the editor, so later resumes don't open it
        // again.
        if (showCommentEdit) {
            showCommentEdit = false;
            writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), null));
        }
    }

    /**
     * Closes any open comment input before unregistering the listener that mirrored its
     * visibility.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideCommentInput();
        DialogFragmentManager.getInstance().removeVisibilityListener(visibilityListener);
    }

    private boolean hasParentComment() {
        return parentComment != null;
    }

    private boolean isArticleMode() {
        return !hasParentComment();
    }

    private void resetState() {
        pendingComments = null;
    }

    /**
     * canLike, canWriteComment and getCafeMemberLevel prefer loaded articleInfo and fall back to
     * the argument values before that.
     */
    private boolean canLike() {
        if (articleInfo == null) {
            return this.isLikeable;
        } else {
            return articleInfo.isLikeable;
        }
    }

    private boolean canWriteComment() {
        if (articleInfo == null) {
            return this.isCommentWritable;
        } else {
            return articleInfo.isCommentWritable;
        }
    }

    private int getCafeMemberLevel() {
        if (articleInfo == null) {
            return this.cafeMemberLevel;
        } else {
            return articleInfo.cafeMemberLevel;
        }
    }

    /**
     * -1 means there is no parent. It is passed as the parent number for new comments and reply
     * requests.
     */
    int getParentCommentNo() {
        return parentComment == null ? -1 : parentComment.commentNo;
    }

    @Override
    public void refresh() {
        loadArticle(true);
    }

    /**
     * Fetches cafe info and then binds with refresh=true, which reloads article info in article
     * mode. A failure in the cafe request goes to showError.
     */
    private void loadArticle(final boolean showProgress) {
        ArticleRequests.requestCafeInfo(getContext(), new RequestListener() {
            public void onCafeInfo(@NonNull Responses.CafeInfoResponse response) {
                bindArticle(response, hasParentComment(), true, showProgress, null);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                showError(error);
            }

            @Override
            public void onSuccess(@NonNull Response response) {
                onCafeInfo((Responses.CafeInfoResponse) response);
            }
        });
    }

    /**
     * refresh drops any comment request still in flight. loadComments ignores new requests while
     * one is pending, so without this the reload would be lost. In article mode, missing or stale
     * article info is fetched first. The method then calls itself with refresh=false to do the
     * binding in the view's own mode, so a reply view reloaded this way after a login keeps its
     * replies. The early return means onBound and the end of the spinner happen only in that
     * second pass.
     */
    private void bindArticle(final Responses.CafeInfoResponse cafeInfoResponse, final boolean parentMode, boolean refresh, final boolean showProgress, final Runnable onBound) {
        // Only the refresh pass cancels. The inner re-entry passes refresh=false and so keeps any
        // request it starts itself.
        if (refresh && commentRequest != null) {
            commentRequest.cancel();
            commentRequest = null;
        }
        if (parentMode) {
            adapter.setParentComment(parentComment);
            // Reply mode loads no article info here. It starts from the reply page recorded on the
            // parent comment.
            loadParentCommentReplies(parentComment.getReplyPage());
        } else {
            // In article mode, article info is fetched when none is loaded yet or when a refresh
            // was asked for.
            if (articleInfo == null || refresh) {
                ArticleActionRequests.loadArticleInfo(articleId)
                        .showProgress(showProgress)
                        .execute(getContext(), new RequestListener() {
                            public void onArticleInfo(@NonNull ArticleInfo info) {
                                resetState();
                                articleInfo = info;
                                // Re-enters with refresh=false and without the progress dialog,
                                // using the mode this view actually has, and hands onBound on to
                                // that pass.
                                bindArticle(cafeInfoResponse, hasParentComment(), false, false, onBound);
                            }

                            @Override
                            public void onFailure(@NonNull PlugError error) {
                                showError(error);
                            }

                            @Override
                            public void onSuccess(@NonNull Response response) {
                                onArticleInfo((ArticleInfo) response);
                            }
                        });
                // Returns before onBound and setRefreshing(false); the re-entered call does both.
                return;
            }
            // Binds the header and then loads comments starting from page -1. A reaction request
            // is sent on every bind.
            adapter.setArticle(articleInfo, cafeInfoResponse);
            loadArticleComments(-1);
            sendArticleReaction();
        }
        if (onBound != null) {
            onBound.run();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe
    public void onArticleSaved(WriteFragmentView.ArticleSaveEvent event) {
        refresh();
    }

    private void loadArticleComments(int page) {
        loadComments(CommentEditRequest.listComments(articleId, page));
    }

    private void loadParentCommentReplies(int page) {
        loadComments(CommentEditRequest.listReplies(articleId, getParentCommentNo(), page));
    }

    /**
     * Drops the request if another is in flight. Callers that chain pages must clear
     * commentRequest first.
     */
    private void loadComments(Request<CommentListResponse> request) {
        if (commentRequest != null) {
            return;
        }

        commentRequest = request;
        commentRequest.execute(getContext(), new RequestListener() {
            public void onCommentPage(@NonNull CommentListResponse response) {
                // Returns without clearing commentRequest, so loadComments ignores later requests
                // until another load cancels and clears it.
                if (!response.success && response.result == null) {
                    return;
                }
                CommentListResponse.CommentListResult result = response.result;
                // A short page of replies is kept and the previous page is loaded as well.
                if (hasParentComment() && !result.isLastPage() && result.commentList.size() < CommentEditRequest.PAGE_SIZE) {
                    // Example: a reply page with fewer rows than PAGE_SIZE that is not the last
                    // page is held here. Its prevPage is fetched, and the held rows are appended
                    // after the rows of that page.
                    pendingComments = response.result.commentList;
                    // Cleared before chaining, otherwise the guard in loadComments would drop the
                    // request for the previous page.
                    commentRequest = null;
                    loadParentCommentReplies(response.result.pageModel.prevPage);
                    return;
                }
                // Held rows go after the older page's rows, so the list keeps its order across the
                // two pages.
                if (pendingComments != null) {
                    result.commentList.addAll(pendingComments);
                    pendingComments = null;
                }
                adapter.showCommentList(result);
                // Cleared only after the adapter has the page, so a page request started during
                // binding is ignored.
                commentRequest = null;
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                // Clears the guard so a later refresh or page request can run.
                commentRequest = null;
            }

            @Override
            public void onSuccess(@NonNull Response response) {
                onCommentPage((CommentListResponse) response);
            }
        });
    }

    /**
     * Gate for opening the comment editor. It checks in order: article info present in article
     * mode, logged in, allowed to comment. Each failure returns without opening the input.
     */
    private void writeComment(Comment comment) {
        // Article mode needs articleInfo for the permission message below, so nothing opens until
        // it is loaded.
        if (isArticleMode() && articleInfo == null) {
            return;
        }
        // If not logged in, the comment is handed to a LoggedInListener, which reloads the article
        // and calls this method again after a successful login.
        if (!LoginHelper.getLoginType().isLogin(getContext())) {
            LoginHelper.getLoginType().builder(getContext(), LoggedInListener.forComment(this, comment))
                    .setMessage(getResources().getString(R.string.need_login), null)
                    .start();
            return;
        }
        // The denial text comes from articleInfo in article mode and from the argument in reply
        // mode. An empty text falls back to the generic permission error string.
        if (!canWriteComment()) {
            String message = isArticleMode() ? articleInfo.commentAuthDesc : commentAuthDesc;
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.comment_write_permission_error);
            }

            AlertDialogFragmentView.createConfirmDialog(getContext(), message).show();
            return;
        }
        // The member level passed comes from articleInfo if loaded, otherwise from the arguments.
        commentInputPresenter.open(comment, getCafeMemberLevel());
    }

    public void hideCommentInput() {
        // commentInput, like adapter, is null before onViewCreated.
        if (commentInput != null && commentInput.getVisibility() == View.VISIBLE) {
            commentInput.dismiss();
        }
    }

    /**
     * Does nothing when the adapter has no comment at that position.
     */
    public void openCommentByPosition(int position, boolean checkPermission) {
        CommentItem comment = adapter.getCommentAt(position);
        if (comment != null) {
            openComment(comment, checkPermission);
        }
    }

    /**
     * In reply mode this opens the input to reply. In article mode it navigates to the reply
     * screen for the comment.
     */
    public void openComment(final CommentItem comment, boolean checkPermission) {
        if (hasParentComment()) {
            // Tapping the parent comment itself gives a plain reply. Tapping another reply fills
            // in that reply author's id and name.
            if (comment.commentNo == getParentCommentNo()) {
                writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), null, null));
            } else {
                writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), comment.userIdNo, comment.userName));
            }
        } else {
            // The permission dialog is shown only for logged-in users. Logged-out users continue
            // to the reply screen, which receives checkPermission.
            if (checkPermission && !canWriteComment() && LoginHelper.getLoginType().isLogin(getContext())) {
                String message = TextUtils.isEmpty(articleInfo.commentAuthDesc) ? getString(R.string.comment_write_permission_error) : articleInfo.commentAuthDesc;
                AlertDialogFragmentView.createConfirmDialog(getContext(), message).show();
                return;
            }
            hideCommentInput();
            // Passes the loaded articleInfo along, so the reply screen's newInstance can copy its
            // permission fields.
            TabNavigator.openComment(articleId, articleInfo, comment, checkPermission);
        }
    }

    /**
     * Loads the given page for the current mode; the page number that doesn't fit the mode is
     * ignored.
     */
    void reloadCommentPage(int articlePage, int replyPage) {
        hideCommentInput();
        if (isArticleMode()) {
            loadArticleComments(articlePage);
        } else {
            loadParentCommentReplies(replyPage);
        }
    }

    public void showCommentMenu(View view, final CommentItem comment) {
        hideCommentInput();
        // Comment menu with edit and delete only; the report entry is hidden after the menu is
        // shown.
        PopupMenus.showPopupMenu(view, R.menu.article_more_actions, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.contents_edit) {
                    editComment(comment);
                } else if (menuItem.getItemId() == R.id.contents_delete) {
                    confirmDeleteComment(comment);
                }
                return true;
            }
        }).getMenu().findItem(R.id.contents_report).setVisible(false);
    }

    /**
     * Keeps the comment's own number as id, so onCommentResult sees id != -1 and updates the row
     * instead of adding one.
     */
    private void editComment(CommentItem comment) {
        Comment commentData = Comment.newComment(comment.commentNo, articleId,
                getParentCommentNo(), comment.getUserId(), comment.getUserName());
        commentData.content = comment.getContent();
        writeComment(commentData);
    }

    /**
     * Bus result from the comment input. Results without an edit response, or for another article,
     * are ignored.
     */
    @Subscribe
    public void onCommentResult(CommentInputPresenter.CommentResult result) {
        if (result.editResponse == null) {
            return;
        }
        if (result.comment.articleId != articleId) {
            return;
        }
        // An id other than -1 means an edit: the row is replaced with the returned comment.
        if (result.comment.id != -1) {
            adapter.updateComment(result.editResponse.result.comment);
        } else {
            // A new comment is added only to a view in the mode that created it. An article view
            // and a reply view of the same article are both subscribed, so each ignores the
            // other's comments.
            boolean added =
                    (isArticleMode() && result.from == CommentInputPresenter.From.ARTICLE)
                            || (hasParentComment() && result.from == CommentInputPresenter.From.REPLIES);
            if (added) {
                adapter.addComment(result.editResponse);
                // Scrolls to the last row 100 ms later, after the list has taken in the added row.
                getListView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getListView().setSelection(getListView().getCount() - 1);
                    }
                }, 100);
            }
            // Runs even when the row wasn't added here, so a reply view still posts the change to
            // the article view.
            notifyCommentChanged(result.editResponse);
        }
    }

    /**
     * Reply mode only. It updates the row and posts an ArticleEvent carrying the current reply
     * list and count, which the article view picks up in onArticleEvent.
     */
    private void notifyCommentChanged(CommentEditRequest.CommentEditResponse result) {
        if (hasParentComment()) {
            // Uses the returned comment if valid, otherwise the parent from the response.
            CommentItem item = result.result.comment.isValid() ? result.result.comment : result.result.parent;
            adapter.updateComment(item);
            ArticleEvent event = new ArticleEvent();
            event.articleId = articleId;
            event.comment = item;
            event.commentList = adapter.getComments();
            event.pageInfo = result.result.count;
            postEvent(event);
        }
    }

    /**
     * Applied only by an article-mode view showing the same article, which is the receiver of
     * events posted by reply views.
     */
    @Subscribe
    public void onArticleEvent(ArticleEvent event) {
        if (!isArticleMode() || event.articleId != articleId) {
            return;
        }
        adapter.applyArticleEvent(event);
    }

    /**
     * Carries reply changes from a reply view to the article view: the changed item, the reply
     * list and the page counts.
     */
    static class ArticleEvent {
        int articleId;
        CommentItem comment;
        List<CommentItem> commentList;
        CommentPageInfo pageInfo;
    }

    /**
     * Asks for confirmation first. The delete request then checks the network connection before it
     * is sent.
     */
    private void confirmDeleteComment(final CommentItem comment) {
        hideCommentInput();
        AlertDialogFragmentView.createMessageDialog(getContext(), getString(R.string.delete_confirm_message))
                .setListener(new AlertDialogFragmentView.ButtonClickListener() {
                    @Override
                    public void notifyPositive(DialogInterface dialog, int which) {
                        CommentEditRequest.delete(articleId, comment)
                                .checkNetworkConnected(true)
                                .execute(getContext(), new RequestListener() {
                                    public void onEditResponse(@NonNull CommentEditRequest.CommentEditResponse response) {
                                        // On success the row is removed and the change is
                                        // propagated like an edit. Otherwise the server's error
                                        // message is shown in a long toast.
                                        if (response.success) {
                                            adapter.removeComment(response);
                                            notifyCommentChanged(response);
                                        } else {
                                            Toast.makeText(getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(@NonNull Response response) {
                                        onEditResponse((CommentEditRequest.CommentEditResponse) response);
                                    }
                                });
                    }
                }).show();
    }

    /**
     * Editor event from SdkConfig: closes the input and re-binds the rows that are on screen.
     */
    @Subscribe
    public void onEditorEvent(SdkConfig.EditorEvent event) {
        hideCommentInput();
        refreshCommentList();
    }

    /**
     * The article menu depends on authorship: the writer sees edit and delete, anyone else sees
     * only report. It reads articleInfo, which must already be loaded.
     */
    public void showArticleMenu(View view) {
        hideCommentInput();
        PopupMenu menu = PopupMenus.showPopupMenu(view, R.menu.article_more_actions, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.contents_edit) {
                    ArticleEditor.openEditor(getContext(), articleInfo.articleId);
                } else if (menuItem.getItemId() == R.id.contents_delete) {
                    ArticleEditor.deleteArticle(getContext(), ArticleFragmentView.this, articleInfo.articleId, false);
                } else if (menuItem.getItemId() == R.id.contents_report) {
                    reportArticle(false);
                }
                return true;
            }
        });
        if (articleInfo.isWriter) {
            menu.getMenu().findItem(R.id.contents_report).setVisible(false);
        } else {
            menu.getMenu().findItem(R.id.contents_edit).setVisible(false);
            menu.getMenu().findItem(R.id.contents_delete).setVisible(false);
        }
    }

    public void showArticleLikeList() {
        adapter.showLikes(getContext(), articleId);
    }

    /**
     * Pops back to the root before showing the next article, so article screens don't pile up on
     * the stack.
     */
    public void openArticle(int nextArticleId) {
        TabNavigator.popToRoot();
        TabNavigator.showArticle(nextArticleId);
    }

    public void showComment(CommentItem comment) {
        adapter.showComment(getContext(), comment);
    }

    /**
     * Two steps: with confirmed=false it shows a dialog whose positive button calls this again
     * with true. The login check comes first on both passes.
     */
    void reportArticle(boolean confirmed) {
        if (!LoginHelper.getLoginType().isLogin(getContext())) {
            LoginHelper.getLoginType().builder(getContext(), LoggedInListener.forReport(this))
                    .setMessage(getString(R.string.need_login), null)
                    .start();
            return;
        }
        // Reached only from the dialog, so the request goes out after explicit confirmation and
        // with a network check.
        if (confirmed) {
            ArticleActionRequests.report(articleId)
                    .checkNetworkConnected(true)
                    .execute(getContext(), new RequestListener() {
                        public void onReportResponse(@NonNull Responses.ReportResponse response) {
                            if (response.success) {
                                Toast.makeText(getContext(), getString(R.string.article_report_completed), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull PlugError error) {
                            Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(@NonNull Response response) {
                            onReportResponse((Responses.ReportResponse) response);
                        }
                    });
        } else {
            // The report also enters here after login, because LoggedInListener calls
            // reportArticle(false) and the confirmation is shown again.
            AlertDialogFragmentView.createMessageDialog(getContext(), getString(R.string.article_report_alert_message))
                    .setListener(new AlertDialogFragmentView.ButtonClickListener() {
                        @Override
                        public void notifyPositive(DialogInterface dialog, int which) {
                            reportArticle(true);
                        }
                    }).show();
        }
    }

    public void openProfile(final String userId, final boolean isWriter) {
        hideCommentInput();
        checkLoginAndOpenProfile(userId, isWriter);
    }

    /**
     * Also the retry target after login, so the login check runs again before navigating.
     */
    private void checkLoginAndOpenProfile(final String userId, final boolean isWriter) {
        if (!LoginHelper.getLoginType().isLogin(getContext())) {
            LoginHelper.getLoginType().builder(getContext(), LoggedInListener.forProfile(this, userId, isWriter))
                    .setMessage(getString(R.string.need_login), null)
                    .start();
            return;
        }
        TabNavigator.showProfile(userId, isWriter);
    }

    /**
     * Fire-and-forget request sent every time the article is bound.
     */
    private void sendArticleReaction() {
        new ArticleLikeRequest.Builder(articleId).send(getContext());
    }


    public void onLikeClick() {
        hideCommentInput();
        likeArticle();
    }

    /**
     * Checks login, then like permission. Denial shows articleInfo.likeAuthDesc, or the
     * no_permissions string if that is empty; otherwise the like request is sent.
     */
    private void likeArticle() {
        if (!LoginHelper.getLoginType().isLogin(getContext())) {
            LoginHelper.getLoginType().builder(getContext(), LoggedInListener.forLike(this))
                    .setMessage(getString(R.string.need_login), null)
                    .start();
            return;
        }
        if (!canLike()) {
            AlertDialogFragmentView.createConfirmDialog(getContext(), TextUtils.isEmpty(articleInfo.likeAuthDesc) ? getString(R.string.no_permissions) : articleInfo.likeAuthDesc).show();
            return;
        }
        new ArticleLikeRequest.Builder(articleId).like(getContext());
    }

    /**
     * Like results arrive on the bus for any article; only the matching article id is applied.
     */
    @Subscribe
    public void onLikeEvent(ArticleLikeRequest.LikeEvent event) {
        if (event.articleId != articleId) {
            return;
        }
        adapter.applyLikeEvent(event);
    }

    /**
     * Can arrive on the bus before onViewCreated, when adapter is still null.
     */
    private void refreshCommentList() {
        if (adapter == null) {
            return;
        }
        adapter.refreshVisibleItems(getListView(),
                getListView().getFirstVisiblePosition(), getListView().getLastVisiblePosition());
    }

    /**
     * Remembers which action was blocked by a missing login and its data, then replays it after a
     * successful login.
     */
    private static class LoggedInListener implements Glink.OnLoggedInListener {
        enum After {
            COMMENT, LIKE, PROFILE, REPORT
        }

        private final After after;
        /**
         * Weak, so a login flow left open doesn't keep the fragment alive after it is gone.
         */
        private final WeakReference<ArticleFragmentView> fragment;
        private final Comment comment;
        private final String userId;
        private final boolean isWriter;

        private LoggedInListener(After after, ArticleFragmentView fragment, Comment comment, String userId, boolean isWriter) {
            this.after = after;
            this.fragment = new WeakReference<>(fragment);
            this.comment = comment;
            this.userId = userId;
            this.isWriter = isWriter;
        }

        /**
         * One factory per After value; fields that value doesn't use are left null or false.
         */
        private static LoggedInListener forLike(ArticleFragmentView fragment) {
            return new LoggedInListener(After.LIKE, fragment, null, null, false);
        }

        private static LoggedInListener forComment(ArticleFragmentView fragment, Comment comment) {
            return new LoggedInListener(After.COMMENT, fragment, comment, null, false);
        }

        private static LoggedInListener forProfile(ArticleFragmentView fragment, String userId, boolean isWriter) {
            return new LoggedInListener(After.PROFILE, fragment, null, userId, isWriter);
        }

        private static LoggedInListener forReport(ArticleFragmentView fragment) {
            return new LoggedInListener(After.REPORT, fragment, null, null, false);
        }

        /**
         * Runs only after a successful login, with a live SDK context and a fragment still
         * referenced. It reloads cafe info and then the article before replaying the action.
         */
        @Override
        public void onLoggedIn(boolean success) {
            if (SdkConfig.getContext() == null) {
                return;
            }
            if (!success) {
                return;
            }
            final ArticleFragmentView view = fragment.get();
            if (view == null) {
                return;
            }
            ArticleRequests.requestCafeInfo(SdkConfig.getContext(), new RequestListener() {
                public void onCafeInfo(@NonNull Responses.CafeInfoResponse response) {
                    // parentMode is false, so article info is reloaded even for a reply view. The
                    // action then re-checks permission against that fresh articleInfo, and the
                    // inner bind pass restores the view's own mode.
                    view.bindArticle(response, false, true, true, new Runnable() {
                        @Override
                        public void run() {
                            // The fragment is read again inside the callback because it may have
                            // been released during the two requests.
                            ArticleFragmentView fragment = LoggedInListener.this.fragment.get();
                            if (fragment == null) {
                                return;
                            }
                            switch (after) {
                                case COMMENT:
                                    fragment.writeComment(comment);
                                    break;
                                case LIKE:
                                    fragment.likeArticle();
                                    break;
                                case PROFILE:
                                    fragment.checkLoginAndOpenProfile(userId, isWriter);
                                    break;
                                case REPORT:
                                    fragment.reportArticle(false);
                                    break;
                            }
                        }
                    });
                }

                @Override
                public void onFailure(@NonNull PlugError error) {

                }

                @Override
                public void onSuccess(@NonNull Response response) {
                    onCafeInfo((Responses.CafeInfoResponse) response);
                }
            });
        }
    }
}

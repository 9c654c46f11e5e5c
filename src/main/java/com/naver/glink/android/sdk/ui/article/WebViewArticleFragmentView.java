package com.naver.glink.android.sdk.ui.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.naver.glink.android.sdk.ArticleNotifier;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.util.ImageUrls;
import com.naver.glink.android.sdk.util.JackpotLogger;
import com.naver.glink.android.sdk.util.UrlOpener;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleListRequest;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.model.Comment;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.glink.android.sdk.ui.AlertDialogFragmentView;
import com.naver.glink.android.sdk.ui.input.CommentInputPresenter;
import com.naver.glink.android.sdk.ui.input.TextInputFragmentView;
import com.naver.glink.android.sdk.ui.main.MainBarVisibility;
import com.naver.glink.android.sdk.ui.parent.PlugFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.viewer.ImageViewer;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;
import com.naver.glink.android.sdk.ui.write.WriteFragmentView;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.Request;
import com.naver.plug.android.core.api.request.RequestHelper;
import com.naver.plug.android.core.api.request.RequestListener;
import com.naver.plug.android.core.util.NetworkUtils;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment-style view that must go through onCreate, onViewCreated and then onResume/onPause
 * before its WebView, buttons and comment input can be used.
 */
public class WebViewArticleFragmentView extends PlugFragmentView {

    private static final String TAG = "WebViewArticle";
    private static final String ARG_ARTICLE_ID = "com.naver.glink.ARG_ARTICLE_ID";
    /**
     * Delay for queued comment-input messages, so a later write request can cancel an earlier hide
     * request.
     */
    private static final long DELAY_MILLIS = 100;

    private int articleId;
    /**
     * Fetched lazily by runIfCafeMember and kept for the life of the view; loadData never clears
     * it.
     */
    private Responses.ArticleInfoResponse article;       // get article for join status
    private SwipeRefreshLayout swipeRefreshLayout;
    private WebView webView;
    private View backButton, commentWriteButton;

    /**
     * Holds this view only weakly, so a delayed message can't keep a dead view alive.
     */
    private ArticleHandler handler = new ArticleHandler(this);
    private TextInputFragmentView commentInput;
    private CommentInputPresenter commentPresenter;
    private DialogFragmentManager.VisibilityListener visibilityListener;

    /**
     * True from view creation until the first page passes 50% progress or finishes; while it is
     * set, onPageStarted shows the navigator's progress. Later swipe reloads never set it again,
     * so they rely on the swipe spinner alone.
     */
    private boolean loading;

    /**
     * Stores the id in the arguments bundle; onCreate reads it back from there, so it must run
     * before the view is used.
     */
    public static WebViewArticleFragmentView newInstance(Context context, int articleId) {
        WebViewArticleFragmentView fragmentView = new WebViewArticleFragmentView(context);

        Bundle args = new Bundle();
        args.putInt(ARG_ARTICLE_ID, articleId);
        fragmentView.setArguments(args);

        return fragmentView;
    }

    public WebViewArticleFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments articleId stays 0.
        if (getArguments() != null) {
            articleId = getArguments().getInt(ARG_ARTICLE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_web_view_article, null, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Makes the first page load show the navigator's progress indicator.
        loading = true;

        webView = (WebView) view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PageClient());

        // Appends the SDK's user agent to the WebView default instead of replacing it, so the
        // server can spot in-app requests; an empty value leaves the default alone.
        String userAgent = RequestHelper.getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + userAgent);
        }

        // Treats a down/up pair that moved less than 5 px on both axes as a tap. A tap dismisses
        // an open comment input after the delay.
        webView.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (commentInput != null && commentInput.isAttachedToWindow() &&
                            (Math.abs(downX - event.getX()) < 5 && (Math.abs(downY - event.getY()) < 5))) {
                        // hide input view if user clicked on webview ( not move )
                        hideCommentInput(true);
                    }
                }
                // Returning false lets the WebView still handle the touch for scrolling and link
                // clicks.
                return false;
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(SdkConfig.getTheme().primaryColor);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Closes the comment input right away, because the reload replaces the page the
                // comment belonged to.
                hideCommentInput(false);
                loadData();
            }
        });

        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabNavigator.goBack();
            }
        });

        commentWriteButton = view.findViewById(R.id.comment_write);
        SdkConfig.getTheme().applyIcon(commentWriteButton, R.drawable.cf_btn_flcomment);
        commentWriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 as the comment id marks a new top-level comment; onCommentResult uses that id
                // to pick addComment over modifyComment.
                writeComment(Comment.newComment(-1, articleId), false);
            }
        });

        // Created once per view. The presenter opens it for both new and edited comments.
        commentInput = TextInputFragmentView.newInstance(getContext());
        commentPresenter = new CommentInputPresenter(commentInput, CommentInputPresenter.From.ARTICLE);
        loadData();
    }

    @Override
    public void onResume() {
        // Resumes the WebView's timers and media, paired with webView.onPause in onPause.
        webView.onResume();

        backButton.setVisibility(View.VISIBLE);
        commentWriteButton.setVisibility(View.VISIBLE);

        final DialogFragmentManager df = DialogFragmentManager.getInstance();
        // While the text input dialog is showing, the back and write buttons are hidden so they
        // can't overlap it. The listener is stored so onPause can remove the same instance;
        // otherwise a new one would pile up on each resume.
        visibilityListener = new DialogFragmentManager.VisibilityListener() {
            @Override
            public void onVisibilityChanged() {
                final boolean shown = TextInputFragmentView.isShowing(df);
                backButton.setVisibility(shown ? View.GONE : View.VISIBLE);
                commentWriteButton.setVisibility(shown ? View.GONE : View.VISIBLE);
            }
        };
        df.addVisibilityListener(visibilityListener);

        // Logs a scene-enter event with the article id on every resume, not only on the first
        // show.
        JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_DETAIL, articleId);

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismisses the input at once rather than through the handler, because the view is leaving
        // the screen.
        hideCommentInput(false);
        // Ends any full-screen custom view (such as video) started by
        // ChromeClient.onShowCustomView.
        MainBarVisibility.hideCustomView();
        DialogFragmentManager.getInstance().removeVisibilityListener(visibilityListener);

        webView.onPause();
    }

    @Override
    public void onDestroy() {
        // Skips destroy on KitKat and when the view was never created.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT && webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void loadData() {
        // With no connection, the error view is shown and no request is built.
        if (!NetworkUtils.isConnected(getContext())) {
            showError(PlugError.newNetworkError());
            return;
        }

        // When the login token needs a refresh, a login runs first and its listener calls loadData
        // again on success. The article is not loaded in the meantime.
        if (LoginHelper.getLoginType().isNeedRefreshToken(getContext())) {
            LoginHelper.getLoginType().login(getContext(), LoggedInListener.forReloadArticle(this));
            return;
        }

        // Loads the API request's URL and headers straight into the WebView, so the server returns
        // a page rather than data.
        Request<Response> request = createArticleRequest();
        webView.loadUrl(request.getUrl(), request.getHeaders());
    }

    private Request<Response> createArticleRequest() {
        return ArticleListRequest.getArticle(articleId, SdkConfig.getArticleOption());
    }

    /**
     * With delay set, any queued comment-input message is replaced, and the write runs after
     * DELAY_MILLIS through ArticleHandler, which calls back here with delay false. Without delay,
     * the checks run in order: logged in, cafe member, then write permission.
     */
    private void writeComment(final Comment comment, boolean delay) {
        if (delay) {
            handler.removeMessages(ArticleHandler.MSG_COMMENT_INPUT);
            handler.sendMessageDelayed(Message.obtain(handler, ArticleHandler.MSG_COMMENT_INPUT, comment), DELAY_MILLIS);
            return;
        }

        if (!LoginHelper.getLoginType().isLogin(getContext())) {
            // After login, LoggedInListener reloads the page and retries this same comment.
            LoginHelper.getLoginType().builder(getContext(), LoggedInListener.forRetryComment(this, comment))
                    .setMessage(getResources().getString(R.string.require_login_message), null)
                    .start();
            return;
        }

        runIfCafeMember(new Runnable() {
            @Override
            public void run() {
                // Only new comments need commentWritable; edits of existing comments skip this
                // check.
                if (comment.isNewComment() && !article.commentWritable) {
                    AlertDialogFragmentView.createConfirmDialog(getContext(),
                            getString(R.string.comment_write_permission_error))
                            .show();
                    return;
                }

                // -1 is passed on as the presenter's second argument unchanged.
                commentPresenter.open(comment, -1);
            }
        });
    }

    /**
     * Runs the action only for cafe members. When the article info isn't cached yet, it is fetched
     * with a progress indicator, stored, and this method runs again. That second pass always finds
     * the cached article, so it recurses only once. If the fetch fails, an error dialog or toast
     * is shown and the action is dropped.
     */
    private void runIfCafeMember(final Runnable action) {
        if (article == null) {
            ArticleListRequest.getArticleInfo(articleId)
                    .showProgress(true)
                    .execute(getContext(), new RequestListener() {
                        public void onArticleResponse(@NonNull Responses.ArticleInfoResponse response) {
                            article = response;
                            runIfCafeMember(action);
                        }

                        @Override
                        public void onFailure(@NonNull PlugError plugError) {
                            if (plugError.hasErrorMessage()) {
                                AlertDialogFragmentView.createConfirmDialog(getContext(), plugError.errorMessage)
                                        .show();
                            } else {
                                Toast.makeText(getContext(), getString(R.string.retry_after_a_while_message), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onSuccess(@NonNull Response response) {
                            // The library calls the generic onSuccess; it is cast here to the
                            // article info type this request returns.
                            onArticleResponse((Responses.ArticleInfoResponse) response);
                        }
                    });
            return;
        }

        if (article.isCafeMember) {
            if (action != null) {
                action.run();
            }
        } else {
            // Non-members get a join prompt whose positive button switches to the profile tab.
            AlertDialogFragmentView.createMessageDialog(getContext(), getString(R.string.require_join_message))
                    .setListener(new AlertDialogFragmentView.ButtonClickListener() {
                        @Override
                        public void notifyPositive(DialogInterface dialog, int which) {
                            TabNavigator.selectTab(Tab.Type.PROFILE);
                        }
                    }).show();
        }
    }

    /**
     * A delayed hide queues a message with no comment object; ArticleHandler reads a null obj as
     * "hide". Because writeComment removes the same message type, a write arriving within
     * DELAY_MILLIS cancels the pending hide.
     */
    private void hideCommentInput(boolean delay) {
        if (delay) {
            handler.removeMessages(ArticleHandler.MSG_COMMENT_INPUT);
            handler.sendMessageDelayed(Message.obtain(handler, ArticleHandler.MSG_COMMENT_INPUT), DELAY_MILLIS);
            return;
        }

        commentInput.dismiss();
    }

    @Subscribe
    public void onCommentResult(CommentInputPresenter.CommentResult result) {
        // Failed results leave the page unchanged.
        if (!result.response.success) {
            return;
        }

        // The server's return value is put into the script call as is, so the page adds or updates
        // the comment without a reload. A new comment (id -1) calls addComment; any other id calls
        // modifyComment.
        if (result.comment.id == -1) {
            webView.loadUrl(String.format("javascript:addComment(%s)", result.response.returnValue));
        } else {
            webView.loadUrl(String.format("javascript:modifyComment(%s)", result.response.returnValue));
        }
    }

    @Subscribe
    public void onEditorEvent(SdkConfig.EditorEvent event) {
        // Any editor event closes the comment input.
        hideCommentInput(false);
    }

    // handles glink:// links sent by the article page
    private void handleAppLink(final Uri uri) {
        if (uri == null) return;

        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) return;

        // Any page action other than creating or editing a comment closes the input after the
        // delay. A tap that starts a comment edit must not close the input it is about to open.
        if (!Arrays.asList("createComment", "updateComment").contains(host)) {
            hideCommentInput(true);
        }

        switch (host) {
            case "likeIt":
                likeArticle();
                break;
            case "updateArticle":
                ArticleEditor.openEditor(getContext(), articleId);
                break;
            case "deleteArticle":
                ArticleEditor.deleteArticle(getContext(), this, articleId, false);
                break;
            case "readComments":
                // The page number comes from the link's query, and the comments fetched for it are
                // rendered by listComments.
                int page = Integer.valueOf(uri.getQueryParameter("page"));
                loadComments(page);
                break;
            case "createComment": {
                // -1 stands for "no parent comment"; refCommentId and targetMemberId are set only
                // when the link carries them, for a reply.
                int refCommentId = -1;
                if (!TextUtils.isEmpty(uri.getQueryParameter("refCommentId"))) {
                    refCommentId = Integer.valueOf(uri.getQueryParameter("refCommentId"));
                }
                String targetMemberId = null;
                if (!TextUtils.isEmpty(uri.getQueryParameter("targetMemberId"))) {
                    targetMemberId = uri.getQueryParameter("targetMemberId");
                }

                // Delayed so this write cancels the hide queued by the touch listener for the same
                // tap.
                writeComment(Comment.newComment(-1, articleId, refCommentId, targetMemberId), true);
                break;
            }
            case "updateComment": {
                int commentId = Integer.valueOf(uri.getQueryParameter("commentId"));
                String content = uri.getQueryParameter("content");

                // The existing comment id and its current text from the page are preloaded into
                // the comment, so the input opens for editing.
                Comment comment = Comment.newComment(commentId, articleId);
                comment.content = content;
                writeComment(comment, true);
                break;
            }
            case "deleteComment":
                // The comment id is read only after the user confirms.
                AlertDialogFragmentView.createConfirmDialog(getContext(), getString(R.string.delete_confirm_message))
                        .setListener(new AlertDialogFragmentView.ButtonClickListener() {
                            @Override
                            public void notifyPositive(DialogInterface dialog, int which) {
                                int commentId = Integer.valueOf(uri.getQueryParameter("commentId"));
                                deleteComment(Comment.newComment(commentId, articleId));
                            }
                        }).show();
                break;
            case "back":
                TabNavigator.goBack();
                break;
            case "joinCafe":
                TabNavigator.selectTab(Tab.Type.PROFILE);
                break;
            case "login":
                LoginHelper.getLoginType().login(getContext(), LoggedInListener.forReloadArticle(this));
                break;
            case "showArticlePhotoList":
                // Closes the input at once, before the full-screen image viewer opens.
                hideCommentInput(false);
                int index = Integer.valueOf(uri.getQueryParameter("index"));
                // All imgUrl query values are read in order, and index picks which one is shown
                // first.
                List<String> photos = uri.getQueryParameters("imgUrl");

                ImageViewer.show(MediaViewerDialog.From.ARTICLE, ArticleMedia.fromUrls(photos), index);
                break;
            case "goProfile":
                String authorId = uri.getQueryParameter("userId");
                boolean isWriter = Boolean.valueOf(uri.getQueryParameter("isWriter"));
                goToProfile(authorId, isWriter);
                break;
            case "voteSuccess":
                // Lets other screens that show this article know it changed after a vote.
                ArticleNotifier.notifyChanged(articleId);
                break;
            case "goMenu":
                int menuId = Integer.valueOf(uri.getQueryParameter("menuId"));
                // Leaves the article first, then opens the chosen menu.
                TabNavigator.goBack();
                TabNavigator.showMenu(menuId, true, false);
                break;
            default:
                // Unknown hosts are only logged.
                Log.d(TAG, "host: " + host + "에 대한 처리가 없습니다.");
        }
    }

    /**
     * Same gate as commenting: login first, with a retry through LoggedInListener, then
     * membership. Only then is the like request sent.
     */
    private void likeArticle() {
        if (!LoginHelper.getLoginType().isLogin(getContext())) {
            LoginHelper.getLoginType().builder(getContext(), LoggedInListener.forLikeIt(this))
                    .setMessage(getString(R.string.require_login_message), null)
                    .start();
            return;
        }

        runIfCafeMember(new Runnable() {
            @Override
            public void run() {
                ArticleListRequest.like(articleId)
                        .showProgress(true)
                        .execute(getContext(), new RequestListener() {
                            public void onLikeResponse(@NonNull Responses.LikeResponse response) {
                                if (response.success) {
                                    // Hands the server's return value to the page's likeIt
                                    // function so it can update the like display.
                                    webView.loadUrl(String.format("javascript:likeIt(%s)", response.returnValue));
                                }
                            }

                            @Override
                            public void onFailure(@NonNull PlugError plugError) {
                                if (plugError.hasErrorMessage()) {
                                    AlertDialogFragmentView.createConfirmDialog(getContext(), plugError.errorMessage)
                                            .show();
                                }
                            }

                            @Override
                            public void onSuccess(@NonNull Response response) {
                                onLikeResponse((Responses.LikeResponse) response);
                            }
                        });
            }
        });
    }

    /**
     * Fetches a page of comments with no progress indicator. Failures are ignored, so the page
     * keeps its current list.
     */
    private void loadComments(int page) {
        ArticleListRequest.getComments(articleId, page)
                .execute(getContext(), new RequestListener() {
                    public void onCommentsResponse(@NonNull Responses.CommentsResponse response) {
                        if (response.success) {
                            webView.loadUrl(String.format("javascript:listComments(%s)", response.returnValue));
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull Response response) {
                        onCommentsResponse((Responses.CommentsResponse) response);
                    }
                });
    }

    private void deleteComment(Comment comment) {
        // Runs only after the confirm dialog in handleAppLink. On success the page removes the
        // comment through removeComment.
        ArticleListRequest.deleteComment(comment)
                .showProgress(true)
                .execute(getContext(), new RequestListener() {
                    public void onDeleteResponse(@NonNull Responses.DeleteCommentResponse response) {
                        if (response.success) {
                            webView.loadUrl(String.format("javascript:removeComment(%s)", response.returnValue));
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull Response response) {
                        onDeleteResponse((Responses.DeleteCommentResponse) response);
                    }
                });
    }

    /**
     * Viewing a profile needs login; after login, LoggedInListener calls this again with the same
     * user id and writer flag.
     */
    private void goToProfile(String userId, boolean isWriter) {
        if (!LoginHelper.getLoginType().isLogin(getContext())) {
            LoginHelper.getLoginType().builder(getContext(), LoggedInListener.forGoProfile(this, userId, isWriter))
                    .setMessage(getString(R.string.require_login_message), null)
                    .start();
            return;
        }

        TabNavigator.showProfile(userId, isWriter);
    }

    @Subscribe
    public void onArticleWritten(WriteFragmentView.ArticleSaveEvent event) {
        // Reloads the page after an article save, for example after an edit started by the
        // updateArticle link.
        loadData();
    }

    /**
     * Remembers what was being done when login was requested and resumes it after a successful
     * login. Each factory fills only the fields its action needs; the others stay null or false.
     */
    private static class LoggedInListener implements Glink.OnLoggedInListener {

        enum After {
            RELOAD_ARTICLE,
            RETRY_COMMENT,
            LIKE_IT,
            GO_PROFILE
        }

        private final After after;
        /**
         * Weak, so a pending login doesn't keep a closed view alive.
         */
        private final WeakReference<WebViewArticleFragmentView> viewRef;
        private final Comment comment;
        private final String userId;
        private final boolean isWriter;

        LoggedInListener(After after, WebViewArticleFragmentView view, Comment comment) {
            this.after = after;
            this.viewRef = new WeakReference<>(view);
            this.comment = comment;
            this.userId = null;
            this.isWriter = false;
        }

        LoggedInListener(After after, WebViewArticleFragmentView view, String userId, boolean isWriter) {
            this.after = after;
            this.viewRef = new WeakReference<>(view);
            this.comment = null;
            this.userId = userId;
            this.isWriter = isWriter;
        }

        static LoggedInListener forReloadArticle(WebViewArticleFragmentView view) {
            return new LoggedInListener(After.RELOAD_ARTICLE, view, null);
        }

        static LoggedInListener forRetryComment(WebViewArticleFragmentView view, Comment comment) {
            return new LoggedInListener(After.RETRY_COMMENT, view, comment);
        }

        static LoggedInListener forLikeIt(WebViewArticleFragmentView view) {
            return new LoggedInListener(After.LIKE_IT, view, null);
        }

        static LoggedInListener forGoProfile(WebViewArticleFragmentView view, String userId, boolean isWriter) {
            return new LoggedInListener(After.GO_PROFILE, view, userId, isWriter);
        }

        @Override
        public void onLoggedIn(boolean success) {
            if (!success) return;

            WebViewArticleFragmentView view = viewRef.get();
            // Does nothing when login failed or when the view is gone or detached.
            if (view == null || !view.isAttachedToWindow()) return;

            switch (after) {
                case RELOAD_ARTICLE:
                    view.loadData();
                    break;
                case RETRY_COMMENT:
                    // The page is reloaded first because its content depends on login state; the
                    // comment is then retried with the same object.
                    view.loadData();
                    view.writeComment(comment, false);
                    break;
                case LIKE_IT:
                    view.likeArticle();
                    break;
                case GO_PROFILE:
                    view.goToProfile(userId, isWriter);
                    break;
            }
        }
    }

    /**
     * Runs queued comment-input messages on the thread that created the view. The single message
     * type carries a Comment to open, or null to hide.
     */
    private static class ArticleHandler extends Handler {
        public static final int MSG_COMMENT_INPUT = 1;
        private final WeakReference<WebViewArticleFragmentView> viewRef;

        ArticleHandler(WebViewArticleFragmentView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COMMENT_INPUT:
                    WebViewArticleFragmentView view = viewRef.get();
                    // Drops the message when the view has been collected.
                    if (view != null) {
                        Comment comment = (Comment) msg.obj;
                        if (comment == null) {
                            view.hideCommentInput(false);
                        } else {
                            view.writeComment(comment, false);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Handles popup windows, page progress and full-screen video for the article WebView.
     */
    private class ChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog,
                                      boolean userGesture, Message resultMsg) {

            // Supplies a new WebView through the transport and sends the message so the window
            // request completes. Returning true accepts the new window.
            WebView newWebView = new WebView(view.getContext());
            WebView.WebViewTransport transport =
                    (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Past 50% progress, the navigator's loading indicator stops early and loading is
            // cleared, so later page starts won't show it again.
            if (newProgress > 50) {
                TabNavigator.stopLoading();
                loading = false;
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Entering full screen hides the comment input so it can't float over the video.
            hideCommentInput(false);
            MainBarVisibility.showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            MainBarVisibility.hideCustomView();
        }

        /**
         * Inflated on first request and reused for every later video load.
         */
        private View progressView;

        @Override
        public View getVideoLoadingProgressView() {
            if (progressView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                progressView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return progressView;
        }
    }

    /**
     * Tracks load errors for each page, routes links, and checks each finished page for the login
     * marker.
     */
    private class PageClient extends WebViewClient {

        /**
         * Text searched in the finished page; when found, a login is started once.
         */
        final static String ERROR_MARKER = "\"error_code\":\"024\"";

        /**
         * Reset on each page start and set by onReceivedError, so onPageFinished can choose
         * between content and error view.
         */
        int errorCode = 0;
        /**
         * Stops an endless login loop: login runs only while this is 0, and a page without the
         * marker resets it.
         */
        int loginRetryCount = 0;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            errorCode = 0;
            if (loading) {
                TabNavigator.showProgress();
            }
        }

        int parseArticleId(String url) {
            final Responses.ConfigResponse config = ArticleRequests.getConfig();
            if (config == null) {
                // 모바일 Config 처리가 안되면 카페 식별할 수 없음
                return -1;
            }

            final Matcher matcher =
                    Pattern.compile("http://(m.)?cafe.naver.com/" + config.cafeUrl + "/(\\d+)").matcher(url);
            if (!matcher.find() || matcher.groupCount() < 2) {
                return -1;
            }

            return Integer.parseInt(matcher.group(2));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return false;
            }

            if (url.startsWith("glink://")) {
                handleAppLink(ImageUrls.toUri(url));
                return true;
            } else if (url.startsWith("http://")) {
                // Article links of this cafe open as a new in-app article; other http links go to
                // the external opener.
                int articleId = parseArticleId(url);
                if (articleId == -1) {
                    UrlOpener.open(getContext(), url);
                } else {
                    TabNavigator.showArticle(articleId);
                }
                return true;
            } else if (url.startsWith("https://") || url.startsWith("intent://")) {
                UrlOpener.open(getContext(), url);
                return true;
            }

            // Other schemes are left to the WebView.
            return false;
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Overrides the reset from onPageStarted, so the next onPageFinished shows the error
            // view.
            this.errorCode = errorCode;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Stops loading feedback here too, in case progress never passed 50%.
            TabNavigator.stopLoading();
            loading = false;

            if (errorCode == 0) {
                showContent();

                // The find runs asynchronously, so the result arrives in this listener. The
                // listener removes itself after the first result so later searches don't trigger
                // login.
                webView.setFindListener(new WebView.FindListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                        if (numberOfMatches > 0) {
                            // On a first hit, a login starts and the page reloads after it. If the
                            // marker is still there after that reload, the count is 1 and no
                            // second login runs.
                            if (loginRetryCount == 0) {
                                LoginHelper.getLoginType().login(getContext(), LoggedInListener.forReloadArticle(WebViewArticleFragmentView.this));
                                loginRetryCount += 1;
                            }
                        } else {
                            loginRetryCount = 0;
                        }

                        webView.setFindListener(null);
                    }
                });
                view.findAllAsync(ERROR_MARKER);
            } else {
                showError(PlugError.newNetworkError());
            }
            // Ends a swipe refresh whether the load succeeded or failed.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}

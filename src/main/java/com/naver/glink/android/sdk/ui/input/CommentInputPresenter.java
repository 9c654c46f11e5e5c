/*
 * Holds the comment being written or edited and turns the text the user submits into a network
 * request. open() stores the comment and member level and shows the view, and the view later calls
 * loadContent() and submit(), so open() must come first or both calls fail on a null comment.
 * submit() writes the text into the shared Comment object and sends one of two requests chosen by
 * SdkConfig.isGlobal(). On success it posts a CommentResult on the EventBus and, for a new
 * comment, notifies article listeners; failures show a confirm dialog.
 */
package com.naver.glink.android.sdk.ui.input;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputFilter;

import com.naver.glink.android.sdk.ArticleNotifier;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.util.LengthLimitFilter;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleListRequest;
import com.naver.glink.android.sdk.api.requests.CommentEditRequest;
import com.naver.glink.android.sdk.model.Comment;
import com.naver.glink.android.sdk.ui.AlertDialogFragmentView;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.RequestListener;

public class CommentInputPresenter implements InputContract.InputPresenter {
    /**
     * Upper bound on input length, handed to a new LengthLimitFilter each time getInputFilters()
     * is called.
     */
    private static final int maxLength = 1000;

    private final InputContract.InputView view;
    /**
     * Copied into every CommentResult so subscribers can tell which screen the input came from.
     */
    private final From from;
    private Comment comment;
    private int memberLevel;

    /**
     * Registers itself with the view at once, so the view can query isFullscreen() and
     * getInputFilters() before open() is ever called.
     */
    public CommentInputPresenter(InputContract.InputView view, From from) {
        this.view = view;
        this.from = from;
        view.setPresenter(this);
    }

    @Override
    public void loadContent() {
        view.setInputText(comment.content);
    }

    public enum From {
        ARTICLE, REPLIES
    }

    /**
     * Replaces any earlier comment; the next loadContent() and submit() work on this one.
     */
    public void open(Comment comment, int memberLevel) {
        this.comment = comment;
        this.memberLevel = memberLevel;
        view.show();
    }

    @Override
    public boolean isFullscreen() {
        // False makes the view use a bottom-aligned, wrap-content window with the fragment_input
        // layout.
        return false;
    }


    @Override
    public InputFilter[] getInputFilters() {
        // A fresh single-element array on each call, so callers never share the filter instance.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new LengthLimitFilter(maxLength);
        return filters;
    }

    @Override
    public void submit(final Context context, String content) {
        // A final local copy lets both callbacks keep the comment that was submitted, even if
        // open() swaps this.comment while the request runs.
        final Comment comment = this.comment;
        // Mutates the stored Comment in place, so the object posted in CommentResult already
        // carries the new text.
        comment.content = content;
        // Global mode sends ArticleListRequest and gets a CommentResponse. Otherwise it sends
        // CommentEditRequest with the member level and gets a CommentEditResponse.
        if (SdkConfig.isGlobal()) {
            ArticleListRequest.create(comment)
                    .showProgress(true).checkNetworkConnected(true).execute(context, new RequestListener() {
                @Override
                public void onSuccess(@NonNull Response response) {
                    handleSuccess((Responses.CommentResponse) response);
                }

                private void handleSuccess(@NonNull Responses.CommentResponse result) {
                    EventBus.post(new CommentResult(from, comment, result));
                    // Only new comments change the article's comment set, so only they trigger
                    // notifyChanged.
                    if (comment.isNewComment()) {
                        ArticleNotifier.notifyChanged(comment.articleId);
                    }
                }

                @Override
                public void onFailure(@NonNull PlugError error) {
                    AlertDialogFragmentView.createConfirmDialog(context, error.errorMessage).show();
                }
            });

        } else {
            CommentEditRequest.create(comment, memberLevel)
                    .showProgress(true).checkNetworkConnected(true).execute(context, new RequestListener() {
                @Override
                public void onSuccess(@NonNull Response response) {
                    handleSuccess((CommentEditRequest.CommentEditResponse) response);
                }

                private void handleSuccess(@NonNull CommentEditRequest.CommentEditResponse result) {
                    // A response can arrive through onSuccess yet carry success=false; that case
                    // shows the server's message and posts no event.
                    if (result.success) {
                        EventBus.post(new CommentResult(from, comment, result));
                        if (comment.isNewComment()) {
                            ArticleNotifier.notifyChanged(comment.articleId);
                        }

                    } else {
                        AlertDialogFragmentView.createConfirmDialog(context, result.getErrorMessage()).show();
                    }
                }

                @Override
                public void onFailure(@NonNull PlugError error) {
                    AlertDialogFragmentView.createConfirmDialog(context, error.errorMessage).show();
                }
            });
        }
    }

    /**
     * Event posted on success; the constructor used sets exactly one of response and editResponse,
     * leaving the other null, so subscribers check which path produced it.
     */
    public static class CommentResult {
        public final From from;
        public final Comment comment;
        public final Responses.CommentResponse response;
        public final CommentEditRequest.CommentEditResponse editResponse;

        CommentResult(From from, Comment comment, Responses.CommentResponse response) {
            this.from = from;
            this.comment = comment;
            this.response = response;
            this.editResponse = null;
        }

        CommentResult(From from, Comment comment, CommentEditRequest.CommentEditResponse response) {
            this.from = from;
            this.comment = comment;
            this.response = null;
            this.editResponse = response;
        }
    }
}

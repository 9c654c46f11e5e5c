/*
 * Runs a screen for writing a new article or editing an existing one. It loads prerequisites in a
 * chain (login, cafe info, write info), then shows a list of a menu/subject header, the body text
 * and rows of image and video thumbnails. Saving is re-entrant. saveArticle fetches an upload
 * policy, starts one upload per pending attachment and tracks them in pendingUploads. When that
 * list drains it calls saveArticle again, which then sends the article itself. Picker results and
 * permission answers arrive as bus events. Closing is deferred through pendingClose until the view
 * is resumed, and the fields writeInfo, uploadInfo, pendingUploads and skippedAttachments carry
 * state between these asynchronous steps.
 */
package com.naver.glink.android.sdk.ui.write;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.naver.glink.android.sdk.ArticleNotifier;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.model.ImageUploadResponse;
import com.naver.glink.android.sdk.api.requests.ArticleActionRequests;
import com.naver.glink.android.sdk.api.requests.ArticleListRequest;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.api.requests.UploadRequests;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.AlertDialogFragmentView;
import com.naver.glink.android.sdk.ui.articles.ArticleMenuDialogs;
import com.naver.glink.android.sdk.ui.main.MainBarVisibility;
import com.naver.glink.android.sdk.ui.parent.PlugListFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.activityresult.ActivityResultLauncher;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.widget.progress.ProgressIndicator;
import com.naver.glink.android.sdk.ui.write.model.Attachment;
import com.naver.glink.android.sdk.ui.write.model.ImageAttachment;
import com.naver.glink.android.sdk.ui.write.model.Text;
import com.naver.glink.android.sdk.ui.write.model.VideoAttachment;
import com.naver.glink.android.sdk.ui.write.model.WritingArticle;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.glink.android.sdk.util.DeviceUtils;
import com.naver.glink.android.sdk.util.ImageViewTargets;
import com.naver.glink.android.sdk.util.LengthLimitFilter;
import com.naver.glink.android.sdk.util.MediaFileUtils;
import com.naver.glink.android.sdk.util.SimpleTextWatcher;
import com.naver.glink.android.sdk.util.UrlOpener;
import com.naver.glink.android.sdk.util.ViewBackgrounds;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.Request;
import com.naver.plug.android.core.api.request.RequestListener;
import com.naver.plug.android.core.util.BusEvent;
import com.naver.plug.android.core.util.NetworkUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Fragment-like list view hosting the editor. It must be created through newInstance so that
 * onCreate finds its arguments.
 */
public class WriteFragmentView extends PlugListFragmentView {
    /**
     * The four request codes keep picker results apart from permission answers. onActivityResult
     * and onPermissionResult switch on them, so each value must stay unique within this view.
     */
    private static final int REQUEST_PICK_IMAGE = 500;
    private static final int REQUEST_PICK_VIDEO = 501;
    private static final int REQUEST_IMAGE_PERMISSION = 502;
    private static final int REQUEST_VIDEO_PERMISSION = 503;

    /**
     * 200 * 1024 * 1024 = 209,715,200 bytes. onActivityResult accepts a video only when its size
     * is strictly below this, so a file of exactly this size is rejected.
     */
    static final int MAX_MOVIE_SIZE = 200 * 1024 * 1024; // 200 MB
    private static final String ARG_ARTICLE = "com.naver.glink.ARG_ARTICLE";
    private static final String ARG_SHORTCUT = "com.naver.glink.ARG_SHORTCUT";
    private static final String ARG_COLLAPSED = "com.naver.glink.ARG_COLLAPSED";

    /**
     * Packs the article and the two flags into the arguments bundle that onCreate reads back.
     * shortcut makes returnToCaller finish the host instead of going back a tab, and collapsed
     * makes it re-collapse the main bar after going back.
     */
    public static WriteFragmentView newInstance(Context context, WritingArticle article, boolean shortcut, boolean collapsed) {
        WriteFragmentView fragmentView = new WriteFragmentView(context);

        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_ARTICLE, article);
        arguments.putBoolean(ARG_SHORTCUT, shortcut);
        arguments.putBoolean(ARG_COLLAPSED, collapsed);
        fragmentView.setArguments(arguments);

        return fragmentView;
    }

    /**
     * The article being edited. Text watchers, the menu selector, the pickers and the delete
     * buttons mutate it in place, and the adapter reads it directly for every row.
     */
    private WritingArticle article;
    private boolean shortcut;
    private boolean collapsed;

    private WriteAdapter adapter;

    /**
     * Stays null until the write-info request succeeds. The pick buttons ignore taps while it is
     * null, and showMenuSelector restarts loading instead of opening the dialog.
     */
    private Responses.WriteInfo writeInfo;
    /**
     * Upload policy cached for the whole save. handleSaveError sets it back to null, so a retry
     * fetches a fresh policy before uploading again.
     */
    private Responses.UploadPolicy uploadInfo;
    /**
     * Requests of the current upload batch. It is null outside a batch, and onAttachmentUploaded
     * removes each finished request and triggers the article save once the list becomes empty.
     */
    private List<Request<? extends Response>> pendingUploads;
    /**
     * Attachments whose local file path could not be found. saveArticle removes them from every
     * later pending list, so they are neither uploaded nor allowed to block the save.
     */
    private List<Attachment> skippedAttachments = new ArrayList<>();

    /**
     * Stops a second discard dialog from stacking on an open one. Only the dialog's cancel
     * callback clears it.
     */
    private boolean confirmingDiscard;
    /**
     * Set by finishWriting when it is called while the view is not resumed. onResume then performs
     * the close without asking for confirmation.
     */
    private boolean pendingClose;
    /**
     * Response of a finished save. onResume replays onSaveComplete whenever this is non-null.
     */
    private Responses.ArticleSaveResponse saveResponse;

    /**
     * These field references are reassigned each time the adapter binds the header or text row.
     * The scroll listener and onEditorEvent use them to hide the keyboard of whichever field is
     * currently bound.
     */
    private EditText subjectField;
    private EditText contentField;
    private View saveButton;

    public WriteFragmentView(Context context) {
        super(context);
    }

    /**
     * Copies the arguments into fields. The column count is 3 in landscape and 2 in portrait, and
     * it decides how many of the four thumbnail slots each attachment row shows and the row
     * height.
     */
    @Override
    public void onCreate(Bundle fragmentArguments) {
        super.onCreate(fragmentArguments);
        if (getArguments() != null) {
            article = getArguments().getParcelable(ARG_ARTICLE);
            if (article != null) {
                article.setColumnCount(SdkConfig.isLandscape() ? 3 : 2);
            }

            shortcut = getArguments().getBoolean(ARG_SHORTCUT);
            collapsed = getArguments().getBoolean(ARG_COLLAPSED);
        }
    }

    /**
     * The layout is inflated without a parent, and the list inside it is filled later by
     * WriteAdapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_write, null, false);
    }

    /**
     * When restored from saved state, the host is finished and nothing else is set up. In portrait
     * the navigation bar is a fixed view above the list. In landscape that view is hidden, and the
     * navigation becomes the first list row (TYPE_NAVIGATION).
     */
    @Override
    public void onViewCreated(View fragmentView, Bundle savedInstanceState) {
        super.onViewCreated(fragmentView, savedInstanceState);

        if (savedInstanceState != null) {
            SdkConfig.finish(getContext());
            return;
        }

        if (SdkConfig.isLandscape()) {
            fragmentView.findViewById(R.id.navigation_for_portrait).setVisibility(View.GONE);
        } else {
            createNavigation(fragmentView.findViewById(R.id.navigation_for_portrait), null);
        }

        final View pickImageButton = fragmentView.findViewById(R.id.pick_image);
        SdkConfig.getTheme().applyIcon(pickImageButton, R.drawable.cf_btn_flphoto);
        pickImageButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // Picking needs writeInfo, so a tap before write info has loaded does nothing.
                if (writeInfo == null) {
                    return;
                }

                pickImage();
            }
        });
        final View pickMovieButton = fragmentView.findViewById(R.id.pick_movie);
        SdkConfig.getTheme().applyIcon(pickMovieButton, R.drawable.cf_btn_flvideo);
        pickMovieButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (writeInfo == null) {
                    return;
                }

                pickVideo();
            }
        });

        // Hides the keyboard once a focused field's row scrolls off the top. In landscape the rows
        // are navigation 0, header 1 and text 2, so the subject keyboard closes when
        // firstVisibleItem > 1 and the content keyboard when it is > 2. In portrait both
        // thresholds are one lower.
        getListView().setFocusable(false);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (subjectField != null && firstVisibleItem > (SdkConfig.isLandscape() ? 1 : 0)) {
                    if (subjectField.isFocused()) {
                        hideKeyboard(subjectField);
                    }
                }

                if (contentField != null && firstVisibleItem > (SdkConfig.isLandscape() ? 2 : 1)) {
                    if (contentField.isFocused()) {
                        hideKeyboard(contentField);
                    }
                }
            }
        });

        // Starts the load chain. resolveImageAttachments calls loadWriteData only after every
        // image attachment has been resolved.
        resolveImageAttachments();

        // Prepares UploadManager in plug mode only. That mode uses it later for video uploads in
        // uploadAttachments.
        if (SdkConfig.isPlug()) {
            UploadManager.prepare(getContext());
        }
    }

    /**
     * A close requested while paused runs first and ends the method. The delayed refresh rebinds
     * rows 300 ms after resume if the view is attached, and a save that finished earlier is
     * replayed through onSaveComplete.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (pendingClose) {
            finishWriting(false);
            return;
        }

        if (isAttachedToWindow()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }, 300);
        }

        if (saveResponse != null) {
            onSaveComplete(saveResponse);
        }

        MainBarVisibility.expand();
    }

    /**
     * Each prerequisite is loaded in turn. When one is missing, the method starts its async
     * request and returns, and that request's success path calls loadWriteData again, so the
     * checks run again from the top. Order: login, then cafe info, then write info.
     */
    private void loadWriteData() {
        if (!LoginHelper.getLoginType().isLogin(getContext())) {
            // The login listener holds the view weakly. A successful login re-enters this method,
            // and any dialog answer other than positive closes the editor.
            LoginHelper.getLoginType().builder(getContext(), new WeakLoginListener(this))
                    .setMessage(SdkConfig.isGlobal() ?
                            getContext().getString(R.string.require_login_message) :
                            getContext().getString(R.string.need_login), new AlertDialogFragmentView.ButtonClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which != DialogInterface.BUTTON_POSITIVE) {
                                finishWriting(false);
                            }
                        }
                    })
                    .start();
            return;
        }

        // Cafe info is fetched once and cached by ArticleRequests. If fetching fails, the editor
        // closes and the error is shown as a toast.
        if (ArticleRequests.getCafeInfo() == null) {
            ArticleRequests.requestCafeInfo(getContext(), new RequestListener() {
                @Override
                public void onSuccess(@NonNull Response response) {
                    onCafeInfo((Responses.CafeInfoResponse) response);
                }

                @Override
                public void onFailure(@NonNull PlugError error) {
                    finishWriting(false);
                    Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                }

                public void onCafeInfo(@NonNull Responses.CafeInfoResponse cafeInfo) {
                    loadWriteData();
                }
            });
            return;
        }

        // A new article asks for plain write info, and an existing one asks for modify info by its
        // article id. onFinally runs for both outcomes, so the adapter exists even when loading
        // failed.
        if (writeInfo == null) {
            (article.isNew() ? ArticleListRequest.writeInfo() : ArticleListRequest.modifyWriteInfo(article.getArticleId()))
                    .showProgress(true)
                    .execute(getContext(), new RequestListener() {
                        @Override
                        public void onFinally(Response data, PlugError error) {
                            onWriteInfoFinished((Responses.WriteInfo) data, error);
                        }

                        @Override
                        public void onSuccess(@NonNull Response response) {
                            onWriteInfo((Responses.WriteInfo) response);
                        }

                        @Override
                        public void onFailure(@NonNull PlugError error) {
                            // A network error only shows a dialog and leaves the editor open. A
                            // need-join error asks the user and can send them to the profile tab.
                            // Any other error leaves the editor once the dialog is answered.
                            if (error.isNetworkError()) {
                                AlertDialogFragmentView.createConfirmDialog(getContext(), error.errorMessage).show();
                            } else if (error.isNeedJoinError()) {
                                AlertDialogFragmentView.createMessageDialog(getContext(), error.errorMessage)
                                        .setListener(new AlertDialogFragmentView.ButtonClickListener() {
                                            @Override
                                            public void notifyPositive(DialogInterface di, int which) {
                                                // Clearing shortcut makes returnToCaller go back
                                                // inside the tabs instead of finishing the host, so
                                                // the profile tab can then be selected.
                                                shortcut = false;
                                                returnToCaller();
                                                TabNavigator.selectTab(Tab.Type.PROFILE);
                                            }

                                            @Override
                                            public void notifyNegative(DialogInterface di, int which) {
                                                returnToCaller();
                                            }
                                        })
                                        .show();
                            } else {
                                AlertDialogFragmentView.createConfirmDialog(getContext(), error.errorMessage)
                                        .setListener(new AlertDialogFragmentView.ButtonClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                returnToCaller();
                                            }
                                        })
                                        .show();
                            }
                        }

                        // A preset menu id that the returned menus do not contain is reset to -1,
                        // which means no menu is chosen, and the user is warned. The info is
                        // stored both here and on the article.
                        public void onWriteInfo(@NonNull Responses.WriteInfo writeInfo) {
                            if (!hasMenuPermission(writeInfo, article.getMenuId())) {
                                article.setMenuId(-1);
                                AlertDialogFragmentView.createConfirmDialog(getContext(), getContext().getString(R.string.write_permission_error)).show();
                            }

                            WriteFragmentView.this.writeInfo = writeInfo;
                            article.setWriteInfo(WriteFragmentView.this.writeInfo);
                        }

                        // -1 counts as permitted because it stands for no selection, not for a
                        // menu.
                        boolean hasMenuPermission(Responses.WriteInfo writeInfo, int menuId) {
                            return menuId == -1 || writeInfo.findMenu(menuId) != null;
                        }

                        // The adapter is created only the first time. Later calls, such as after a
                        // re-login, only refresh it.
                        public void onWriteInfoFinished(Responses.WriteInfo writeInfo, PlugError error) {
                            if (getListAdapter() == null) {
                                adapter = new WriteAdapter();
                                setListAdapter(adapter);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Resolves every image attachment that has no upload result yet. Each one is counted in
     * pending until its callback fires. A resolved URI inside the helper's cache directory
     * replaces the original attachment, and the last callback to empty pending starts
     * loadWriteData. With no such images, loading starts right away at the end.
     */
    private void resolveImageAttachments() {
        List<ImageAttachment> pending = new ArrayList<>();
        for (final ImageAttachment imageAttachment : article.getImageAttachments()) {
            if (imageAttachment.uploadResult != null) continue;

            pending.add(imageAttachment);
            ImageAttachmentHelper.resolve(getContext(), imageAttachment.uri, new ImageAttachmentHelper.ImageResultCallback() {
                @Override
                public void onResult(Uri uri) {
                    // A null context means the view is gone, so neither the replacement nor the
                    // load is done.
                    if (getContext() == null) {
                        return;
                    }

                    File cacheDirectory = ImageAttachmentHelper.getCacheDirectory(getContext());
                    if (uri != null && uri.getPath().contains(cacheDirectory.getPath())) {
                        ImageAttachment resolved = new ImageAttachment(uri);
                        article.replaceAttachment(imageAttachment, resolved);
                    }
                    pending.remove(imageAttachment);

                    if (pending.isEmpty()) {
                        loadWriteData();
                    }
                }
            });
        }
        if (pending.isEmpty()) {
            loadWriteData();
        }
    }

    /**
     * Bus event from the host editor state. Both fields lose the keyboard at once.
     */
    @Subscribe
    public void onEditorEvent(SdkConfig.EditorEvent editorEvent) {
        hideKeyboard(subjectField);
        hideKeyboard(contentField);
    }

    /**
     * Without write info there are no menus to offer, so loading is restarted instead. A selection
     * updates the article's menu, rebinds the header label and recomputes the save button style.
     */
    private void showMenuSelector() {
        if (writeInfo == null) {
            loadWriteData();
            return;
        }

        ArticleMenuDialogs.show(getContext(), writeInfo.menus, article.getMenuId(), new ArticleMenuDialogs.MenuSelectListener() {
            @Override
            public void onMenuSelected(Menu menu) {
                if (writeInfo != null) {
                    article.setMenuId(menu.getMenuId());
                    adapter.notifyDataSetChanged();

                    updateSaveButton();
                }
            }
        });
    }

    /**
     * Public close path, which always asks before discarding non-empty content.
     */
    public void close() {
        finishWriting(true);
    }

    /**
     * When the view is not resumed, the close is only recorded in pendingClose. onResume then
     * finishes it without confirmation, whatever confirm was.
     */
    private void finishWriting(boolean confirm) {
        if (!isResumed()) {
            pendingClose = true;
            return;
        }

        if (confirm) {
            confirmDiscard(new Runnable() {
                @Override
                public void run() {
                    returnToCaller();
                }
            });
        } else {
            returnToCaller();
        }
    }

    /**
     * An empty article leaves at once without a dialog. Otherwise one confirmation dialog is
     * shown, and its positive answer runs onConfirmed.
     */
    private void confirmDiscard(final Runnable onConfirmed) {
        hideKeyboard();

        if (article.isEmpty()) {
            returnToCaller();
            return;
        }

        if (confirmingDiscard) {
            return;
        }

        confirmingDiscard = true;
        AlertDialogFragmentView.createMessageDialog(getContext(), getContext().getString(R.string.cancel_article_write_confirm_message))
                .setListener(new AlertDialogFragmentView.ButtonClickListener() {
                    @Override
                    public void notifyPositive(DialogInterface di, int which) {
                        if (onConfirmed != null) {
                            onConfirmed.run();
                        }
                    }

                    @Override
                    public void notifyCancel(DialogInterface di) {
                        super.notifyCancel(di);
                        confirmingDiscard = false;
                    }
                })
                .show();
    }

    /**
     * Entry point for the save button. uploadAttachments calls it again once the policy has
     * arrived, onAttachmentUploaded once all uploads finish, and the retry dialog after a network
     * failure. Each call validates and checks connectivity again before choosing between uploading
     * and sending the article.
     */
    private void saveArticle() {
        hideKeyboard();

        String validationError = article.getValidationError();
        if (!TextUtils.isEmpty(validationError)) {
            Toast.makeText(getContext(), validationError, Toast.LENGTH_LONG).show();
            return;
        }
        if (!NetworkUtils.isConnected(getContext())) {
            AlertDialogFragmentView.createConfirmDialog(getContext(), getContext().getString(R.string.internet_not_connected_error)).show();
            return;
        }
        // The isShowing check keeps re-entries from opening a second indicator. The indicator is
        // determinate unless contents has exactly one entry. For example, text plus three
        // attachments gives 4 entries, so the bar is determinate and each upload adds 100 / 3 =
        // 33.
        if (!ProgressIndicator.isShowing()) {
            boolean determinate = article.getContents().size() != 1;
            ProgressIndicator.show(getContext(), getContext().getString(R.string.article_save_progress_message), determinate);
        }

        // Attachments skipped for lacking a local path are dropped here, so a batch that failed
        // only on them can still reach the article request.
        List<Attachment> attachments = article.getPendingAttachments();
        attachments.removeAll(skippedAttachments); // 로컬 파일 경로를 구하지 못한 첨부는 제외
        if (attachments.size() > 0) {
            uploadAttachments(attachments);
        } else {
            ArticleListRequest.saveArticle(article).execute(getContext(), new RequestListener() {
                @Override
                public void onFinally(Response data, PlugError error) {
                    onSaveFinished((Responses.ArticleSaveResponse) data, error);
                }

                @Override
                public void onSuccess(@NonNull Response response) {
                    onSaveResponse((Responses.ArticleSaveResponse) response);
                }

                @Override
                public void onFailure(@NonNull PlugError error) {
                    AlertDialogFragmentView.createConfirmDialog(getContext(), error.errorMessage).show();
                }

                // onFinally dismisses the progress for both success and failure.
                public void onSaveFinished(Responses.ArticleSaveResponse data, PlugError error) {
                    ProgressIndicator.dismiss();
                }

                // The response is stored before onSaveComplete so onResume can replay it. Only new
                // articles report their image and video counts to ArticleNotifier.
                public void onSaveResponse(@NonNull Responses.ArticleSaveResponse data) {
                    saveResponse = data;
                    onSaveComplete(data);

                    if (article.isNew()) {
                        int imageCount = article.getImageAttachments().size();
                        int videoCount = article.getVideoAttachments().size();
                        ArticleNotifier.notifyArticleWritten(data.menuId, imageCount, videoCount);
                    }
                }
            });
        }
    }

    /**
     * The themed enabled background is applied only while the article passes validation. Otherwise
     * a plain rounded background is used.
     */
    private void updateSaveButton() {
        if (TextUtils.isEmpty(article.getValidationError())) {
            SdkConfig.getTheme().applyButtonBackground(saveButton, true);
        } else {
            ViewBackgrounds.setBackground(saveButton, getResources().getDrawable(R.drawable.empty_rectangle_fill_corner_background));
        }
    }

    /**
     * Posts the save event for listeners on the bus, deletes the image copies cached by
     * ImageAttachmentHelper, confirms with a toast, and leaves the editor.
     */
    private void onSaveComplete(Responses.ArticleSaveResponse data) {
        postEvent(new ArticleSaveEvent(data));

        ImageAttachmentHelper.clearCache(getContext());
        Toast.makeText(getContext(), R.string.article_save_complete_message, Toast.LENGTH_SHORT).show();
        ProgressIndicator.dismiss();
        returnToCaller();
    }

    /**
     * Step 1 fetches the upload policy from the endpoint that matches the global or non-global
     * mode and returns. Its success stores the policy and calls saveArticle, which recomputes the
     * pending list and comes back here with uploadInfo set. Step 1 failing goes through
     * handleSaveError like an upload failure.
     */
    private void uploadAttachments(List<Attachment> attachments) {
        if (uploadInfo == null) {
            // 1단계: 업로드 정보를 받아온다.
            (SdkConfig.isGlobal() ? ArticleListRequest.uploadPolicy() : ArticleActionRequests.uploadPolicy())
                    .execute(getContext(), new RequestListener() {
                        @Override
                        public void onFailure(@NonNull PlugError error) {
                            handleSaveError(error);
                        }

                        @Override
                        public void onSuccess(@NonNull Response response) {
                            onUploadPolicy((Responses.UploadPolicy) response);
                        }

                        public void onUploadPolicy(@NonNull Responses.UploadPolicy policy) {
                            uploadInfo = policy;
                            saveArticle();
                        }
                    });
            return;
        }

        // 2단계: 발생할 업로드 리퀘스트를 추적한다.
        pendingUploads = new ArrayList<>();
        if (SdkConfig.isPlug()) {
            UploadManager.reset();
        }

        // 3단계: 개별 항목에 대해 업로드를 수행한다.
        for (final Attachment attachment : attachments) {
            if (attachment instanceof ImageAttachment) {
                final ImageAttachment imageAttachment = (ImageAttachment) attachment;
                // An image whose URI yields no file path is recorded as skipped and not uploaded.
                // saveArticle then leaves it out of every later attempt.
                String imagePath = MediaFileUtils.getPath(getContext(), imageAttachment.uri);
                if (TextUtils.isEmpty(imagePath)) {
                    // 전송 실패 시킬것이 아니라, 전송하지 않고 넘어간다.
                    skippedAttachments.add(attachment);
                    continue;
                }

                File uploadFile = new File(imagePath);
                // Global mode and other modes use different image upload requests and result
                // types. Both report through onAttachmentUploaded with the request, so it can be
                // removed from pendingUploads.
                if (SdkConfig.isGlobal()) {
                    final Request<Responses.ImageUploadResult> uploadRequest = ArticleListRequest.uploadImage(uploadInfo, uploadFile);
                    uploadRequest.execute(getContext(), new RequestListener() {
                        @Override
                        public void onSuccess(@NonNull Response response) {
                            onImageUploaded((Responses.ImageUploadResult) response);
                        }

                        public void onImageUploaded(@NonNull Responses.ImageUploadResult result) {
                            onAttachmentUploaded(imageAttachment, uploadRequest, result, null);
                        }

                        @Override
                        public void onFailure(@NonNull PlugError error) {
                            onAttachmentUploaded(imageAttachment, uploadRequest, null, error);
                        }
                    });

                    pendingUploads.add(uploadRequest);
                } else {
                    final Request<ImageUploadResponse> uploadRequest = ArticleActionRequests.uploadImage(uploadInfo, uploadFile);
                    uploadRequest.execute(getContext(), new RequestListener() {
                        @Override
                        public void onSuccess(@NonNull Response response) {
                            onImageUploadResponse((ImageUploadResponse) response);
                        }

                        public void onImageUploadResponse(@NonNull ImageUploadResponse result) {
                            onAttachmentUploaded(imageAttachment, uploadRequest, result, null);
                        }

                        @Override
                        public void onFailure(@NonNull PlugError error) {
                            onAttachmentUploaded(imageAttachment, uploadRequest, null, error);
                        }
                    });

                    pendingUploads.add(uploadRequest);
                }
            } else if (attachment instanceof VideoAttachment) {
                final VideoAttachment videoAttachment = (VideoAttachment) attachment;
                String videoPath = MediaFileUtils.getPath(getContext(), videoAttachment.uri);
                if (TextUtils.isEmpty(videoPath)) {
                    skippedAttachments.add(attachment);
                    continue;
                }

                File uploadFile = new File(videoPath);
                // In global mode a video uploads as one request, like images. Otherwise the upload
                // goes through UploadManager, which reports through the listener set below.
                if (SdkConfig.isGlobal()) {
                    final Request<Responses.VideoUploadResult> uploadRequest = ArticleListRequest.uploadVideo(uploadInfo, uploadFile);
                    uploadRequest.execute(getContext(), new RequestListener() {
                        @Override
                        public void onSuccess(@NonNull Response response) {
                            onVideoUploaded((Responses.VideoUploadResult) response);
                        }

                        public void onVideoUploaded(@NonNull Responses.VideoUploadResult result) {
                            onAttachmentUploaded(videoAttachment, uploadRequest, result, null);
                        }

                        @Override
                        public void onFailure(@NonNull PlugError error) {
                            onAttachmentUploaded(videoAttachment, uploadRequest, null, error);
                        }
                    });

                    pendingUploads.add(uploadRequest);
                } else {
                    final UploadManager uploadManager = UploadManager.getInstance();
                    final Request<UploadRequests.UploadResult> uploadRequest = uploadManager.upload(
                            getContext(),
                            uploadFile,
                            new RequestListener() {
                                @Override
                                public void onSuccess(@NonNull Response response) {
                                    onUploadResult((UploadRequests.UploadResult) response);
                                }

                                // Calling super.onSuccess keeps the base listener's handling, and
                                // complete passes the result key back to the manager.
                                public void onUploadResult(@NonNull UploadRequests.UploadResult result) {
                                    super.onSuccess(result);
                                    uploadManager.complete(getContext(), result.key);
                                }

                                @Override
                                public void onFailure(@NonNull PlugError error) {
                                    onAttachmentUploaded(videoAttachment, null, null, error);
                                }
                            });
                    // A null request from the manager is handled as a network failure, so the save
                    // error path runs.
                    if (uploadRequest == null) {
                        onAttachmentUploaded(videoAttachment, null, null, PlugError.newNetworkError());
                        return;
                    }

                    // The manager's callbacks tie progress and completion to this attachment and
                    // request. onFinished forwards both result and error to onAttachmentUploaded.
                    uploadManager.setUploadListener(new UploadManager.UploadListener() {
                        @Override
                        public void onUploaded(Response response, Request request) {
                            onAttachmentUploaded(videoAttachment, uploadRequest, response, null);
                        }

                        @Override
                        public void onProgress(int progress, int totalCount) {
                            // Each attachment's share of the bar is split across the manager's
                            // progress ticks with integer division. With 5 contents (4
                            // attachments) and totalCount 10, each tick adds 100 / 4 / 10 = 2.
                            if (article != null && article.getContents().size() - 1 > 0) {
                                ProgressIndicator.addProgress((100 / (article.getContents().size() - 1) / totalCount));
                            }
                        }

                        @Override
                        public void onFinished(Response response, PlugError error, Request request) {
                            onAttachmentUploaded(videoAttachment, uploadRequest, response, error);
                        }
                    });

                    pendingUploads.add(uploadRequest);
                }
            }
        }

        // Plug-mode uploads are queued by upload() and begin only when start runs, after the loop
        // has registered every request.
        if (SdkConfig.isPlug()) {
            UploadManager.start(getContext());
        }
    }

    /**
     * Any error goes to handleSaveError, which cancels the whole batch. A success stores the
     * result on the attachment, advances the progress and removes the request. When the last
     * request is removed, pendingUploads becomes null and saveArticle runs again to send the
     * article.
     */
    private void onAttachmentUploaded(Attachment attachment, Request<? extends Response> request, Response result, PlugError error) {
        if (error != null) {
            handleSaveError(error);
        } else {
            attachment.setUploadResult(result);

            if ((article != null) && (article.getContents().size() - 1 > 0)) {
                // 동영상의 대기 시간은 따로 처리된다.
                if (!SdkConfig.isPlug() || !(attachment instanceof VideoAttachment)) {
                    ProgressIndicator.addProgress((100 / (article.getContents().size() - 1)));
                }
            }

            if (pendingUploads != null) {
                pendingUploads.remove(request);
                if (pendingUploads.isEmpty()) {
                    pendingUploads = null;
                    saveArticle();
                }
            }
        }
    }

    /**
     * A network error offers a retry that re-runs saveArticle. Because uploadInfo is cleared
     * below, the retry starts again from the policy fetch. For other errors the server message is
     * shown, except that one specific image-type message is swapped for a localized string.
     */
    private void handleSaveError(PlugError error) {
        // 글 등록이 실패했을때 처리
        // 네트워크 에러라면 재시도 할 것인지를 물어본다. 재시도 한다면 첨부한 사진/글 등을 다시 서버로 전송한다.
        if (error.isNetworkError()) {
            AlertDialogFragmentView.createMessageDialog(getContext(), getContext().getString(R.string.article_save_fail_message))
                    .setPositiveName(getContext().getString(R.string.retry))
                    .setNegativeName(getContext().getString(R.string.cancel))
                    .setListener(new AlertDialogFragmentView.ButtonClickListener() {
                        @Override
                        public void notifyPositive(DialogInterface di, int which) {
                            saveArticle();
                        }
                    }).show();
        } else {
            String message = error.errorMessage;
            if (TextUtils.equals(message, "illegal type of image file.")) {
                message = getContext().getString(R.string.image_upload_fail_message);
            }
            AlertDialogFragmentView.createConfirmDialog(getContext(), message).show();
        }

        // Clearing the policy, cancelling the in-flight requests and resetting the manager leaves
        // no batch behind, so a retry starts clean.
        uploadInfo = null;
        cancelUploads();
        if (SdkConfig.isPlug()) {
            UploadManager.reset();
        }

        ProgressIndicator.dismiss();
    }

    /**
     * Cancels every tracked request and clears the list, so callbacks that still arrive find no
     * batch to complete.
     */
    private void cancelUploads() {
        if (pendingUploads != null) {
            for (Request<? extends Response> request : pendingUploads) {
                request.cancel();
            }
            pendingUploads = null;
        }
    }

    /**
     * Without storage permission a request is made, and onPermissionResult calls this method again
     * once permission is granted. The picker is launched only if some app can handle the intent;
     * otherwise an error dialog is shown.
     */
    private void pickImage() {
        if (!PermissionHelper.hasPermissions(getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            PermissionHelper.requestPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_storage), REQUEST_IMAGE_PERMISSION);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");

        if (UrlOpener.canResolve(getContext(), intent)) {
            ActivityResultLauncher.startActivityForResult(getContext(), intent, REQUEST_PICK_IMAGE);
        } else {
            AlertDialogFragmentView.createConfirmDialog(getContext(), getContext().getString(R.string.attachment_add_fail_message)).show();
        }
    }

    /**
     * Same permission and launch flow as pickImage, but for videos. EXTRA_LOCAL_ONLY asks the
     * picker for items already on the device.
     */
    private void pickVideo() {
        if (!PermissionHelper.hasPermissions(getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            PermissionHelper.requestPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_storage), REQUEST_VIDEO_PERMISSION);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        if (UrlOpener.canResolve(getContext(), intent)) {
            ActivityResultLauncher.startActivityForResult(getContext(), intent, REQUEST_PICK_VIDEO);
        } else {
            AlertDialogFragmentView.createConfirmDialog(getContext(), getContext().getString(R.string.attachment_add_fail_message)).show();
        }
    }

    public WritingArticle getArticle() {
        return article;
    }

    /**
     * Picker results arrive as a bus event, and anything other than RESULT_OK is ignored. A picked
     * image goes through ImageAttachmentHelper.resolve, and it is attached only if a URI comes
     * back. Either accepted type then refreshes the list and scrolls to the last row, where the
     * new thumbnail appears.
     */
    @Subscribe
    public void onActivityResult(ActivityResultLauncher.ActivityResultEvent activityResultEvent) {
        if (activityResultEvent == null) return;

        final int requestCode = activityResultEvent.requestCode;
        final int resultCode = activityResultEvent.resultCode;
        final Intent data = activityResultEvent.data;

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                Uri imageUri = data.getData();
                ImageAttachmentHelper.resolve(getContext(), imageUri, new ImageAttachmentHelper.ImageResultCallback() {
                    @Override
                    public void onResult(Uri uri) {
                        // A picked image that could not be copied is not attached.
                        if (uri == null) {
                            AlertDialogFragmentView.createConfirmDialog(getContext(), getString(R.string.image_upload_fail_message)).show();
                            return;
                        }
                        article.addAttachment(new ImageAttachment(uri));

                        adapter.notifyDataSetChanged();
                        getListView().setSelection(getListView().getCount() - 1);
                    }
                });
                break;

            case REQUEST_PICK_VIDEO:
                Uri uri = data.getData();
                // The size is compared against MAX_MOVIE_SIZE before attaching. The over-limit
                // dialog goes through runWhenResumed, so it appears only once the view is resumed.
                final long size = MediaFileUtils.getSize(getContext(), uri);
                if (size < MAX_MOVIE_SIZE) {
                    article.addAttachment(new VideoAttachment(uri));
                    adapter.notifyDataSetChanged();
                    getListView().setSelection(getListView().getCount() - 1);
                } else {
                    runWhenResumed(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialogFragmentView.createConfirmDialog(getContext(), getContext().getString(R.string.movie_over_limit_size_message)).show();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Answers to the storage permission prompt. A grant repeats the pick that asked for it, and a
     * denial shows a toast pointing the user to settings.
     */
    @Subscribe
    public void onPermissionResult(ActivityResultLauncher.PermissionResultEvent event) {
        if (event == null) return;

        switch (event.requestCode) {
            case REQUEST_IMAGE_PERMISSION:
                if (PermissionHelper.isGranted(event.grantResults)) {
                    pickImage();
                } else {
                    Toast.makeText(getContext(), R.string.image_permission_setting_message, Toast.LENGTH_LONG).show();
                }
                break;

            case REQUEST_VIDEO_PERMISSION:
                if (PermissionHelper.isGranted(event.grantResults)) {
                    pickVideo();
                } else {
                    Toast.makeText(getContext(), R.string.movie_permission_setting_message, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Rows are the entries of viewTypes in order, with the last type repeated once for each
     * attachment row. In portrait the types are header, text and attachments, so there are 2 fixed
     * rows. With 3 attachment rows getCount is (3 - 1) + 3 = 5, and positions 2 to 4 are
     * attachment rows.
     */
    private class WriteAdapter extends BaseAdapter {
        /**
         * Enforced on the subject field through LengthLimitFilter when the header view is first
         * inflated.
         */
        static final int MAX_SUBJECT_LENGTH = 200;

        static final int TYPE_NAVIGATION = 0;
        static final int TYPE_HEADER = 1;
        static final int TYPE_TEXT = 2;
        static final int TYPE_ATTACHMENTS = 3;

        final List<Integer> viewTypes;
        /**
         * Each attachment row layout holds four slots. Only the first getColumnCount() of them (2
         * or 3) are used, and the rest are hidden.
         */
        final List<AttachmentViewIds> attachmentSlots = Arrays.asList(
                new AttachmentViewIds(R.id.attachment1, R.id.thumbnail1, R.id.delete_attachment1, R.id.video_icon1, R.id.video_gradient1, R.id.gif_thumbnail1),
                new AttachmentViewIds(R.id.attachment2, R.id.thumbnail2, R.id.delete_attachment2, R.id.video_icon2, R.id.video_gradient2, R.id.gif_thumbnail2),
                new AttachmentViewIds(R.id.attachment3, R.id.thumbnail3, R.id.delete_attachment3, R.id.video_icon3, R.id.video_gradient3, R.id.gif_thumbnail3),
                new AttachmentViewIds(R.id.attachment4, R.id.thumbnail4, R.id.delete_attachment4, R.id.video_icon4, R.id.video_gradient4, R.id.gif_thumbnail4)
        );

        /**
         * The navigation row exists only in landscape. The list is made read-only because getCount
         * and getItemViewType index into it on every bind.
         */
        WriteAdapter() {
            List<Integer> modifiableTypes = new ArrayList<>();
            if (SdkConfig.isLandscape()) {
                modifiableTypes.add(TYPE_NAVIGATION);
            }
            modifiableTypes.add(TYPE_HEADER);
            modifiableTypes.add(TYPE_TEXT);
            modifiableTypes.add(TYPE_ATTACHMENTS);
            viewTypes = Collections.unmodifiableList(modifiableTypes);
        }

        @Override
        public int getViewTypeCount() {
            // Always 4, matching the four TYPE constants, even in portrait where no navigation row
            // occurs.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Clamping maps every position at or past the last index to TYPE_ATTACHMENTS. For
            // example, in landscape (4 types) position 6 becomes index 3.
            return viewTypes.get(Math.min(position, viewTypes.size() - 1));
        }

        @Override
        public int getCount() {
            return (viewTypes.size() - 1) + article.getAttachmentRowCount();
        }

        @Override
        public Object getItem(int position) {
            switch (getItemViewType(position)) {
                case TYPE_NAVIGATION:
                case TYPE_HEADER:
                    return null;

                case TYPE_TEXT:
                    return article.getContents().get(0);

                case TYPE_ATTACHMENTS:
                    // Subtracting the fixed-row count turns a list position into an attachment row
                    // index. In landscape there are 3 fixed rows, so position 3 is row 0.
                    return article.getAttachmentRow(position - (viewTypes.size() - 1));

                default:
                    throw new IllegalStateException("지원하지 않는 view type 입니다.");
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case TYPE_NAVIGATION:
                    return createNavigation(convertView, parent);

                case TYPE_HEADER:
                    return createHeaderView(convertView, parent);

                case TYPE_TEXT:
                    return createTextView((Text) getItem(position), convertView, parent);

                case TYPE_ATTACHMENTS:
                    //noinspection unchecked
                    return createAttachmentsView((List<Attachment>) getItem(position), convertView, parent);
            }

            throw new IllegalStateException("지원하지 않는 viewType 입니다.");
        }

        /**
         * The filter and the watcher are added only to a freshly inflated view, so a recycled view
         * never gets duplicate watchers. The menu label and the subject text are rebound on every
         * call. Calling setText also fires the existing watcher, which writes the same subject
         * back and refreshes the save button.
         */
        private View createHeaderView(View convertView, ViewGroup parent) {
            View inflated = convertView;
            boolean recycled = true;
            if (inflated == null) {
                inflated = LayoutInflater.from(getContext()).inflate(R.layout.item_write_header, parent, false);
                recycled = false;
            }

            TextView menusButton = (TextView) inflated.findViewById(R.id.menus_button);
            Menu menu = (writeInfo == null) ? null : writeInfo.findMenu(article.getMenuId());
            if (menu == null) {
                menusButton.setText(getContext().getString(R.string.select_menu_button));
            } else {
                menusButton.setText(menu.getMenuName());
            }

            menusButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    showMenuSelector();
                }
            });

            subjectField = (EditText) inflated.findViewById(R.id.subject);
            subjectField.setText(article.getSubject());

            if (!recycled) {
                subjectField.setFilters(new InputFilter[]{new LengthLimitFilter(MAX_SUBJECT_LENGTH)});
                subjectField.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        article.setSubject(s.toString());
                        updateSaveButton();
                    }
                });
            }

            return inflated;
        }

        /**
         * The Text model is stored as the field's tag, and the watcher writes into whatever the
         * tag holds. A recycled view therefore updates the model it is currently bound to.
         */
        private View createTextView(final Text text, View convertView, ViewGroup parent) {
            View inflated = convertView;
            boolean recycled = true;
            if (inflated == null) {
                inflated = LayoutInflater.from(getContext()).inflate(R.layout.item_write_text, parent, false);
                recycled = false;
            }

            contentField = (EditText) inflated.findViewById(R.id.content);
            contentField.setText(text.getText());
            contentField.setTag(text);

            if (!recycled) {
                contentField.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (contentField.getTag() != null) {
                            ((Text) contentField.getTag()).setText(s.toString());
                            updateSaveButton();
                        }
                    }
                });
            }

            return inflated;
        }

        /**
         * The row height is set once, at inflation. The design width is 128 per column plus 4 per
         * gap, scaled so that 77 of it fits the screen width. With 2 columns the design width is
         * 260, and a 1080 px screen gives 1080 * 77 / 260 = 319 px. With 3 columns it is 392,
         * giving 212 px.
         */
        private View createAttachmentsView(List<Attachment> attachments, View convertView, ViewGroup parent) {
            View inflated = convertView;
            if (inflated == null) {
                inflated = LayoutInflater.from(getContext()).inflate(R.layout.item_write_attachments, parent, false);
                // margin : 2dp, thumbnail width: 128dp
                ViewGroup.LayoutParams attachmentsLayout = inflated.getLayoutParams();
                int originalWidth = (128 * article.getColumnCount()) + ((4 * (article.getColumnCount() - 1)));
                attachmentsLayout.height = (SdkConfig.getScreenInfo().getSize().x * 77) / originalWidth;
                inflated.setLayoutParams(attachmentsLayout);
            }

            // Slots beyond the column count are GONE. Slots inside it but without an attachment
            // become INVISIBLE in bindAttachmentSlot, so a partly filled row keeps its spacing.
            for (int i = 0; i < attachmentSlots.size(); i++) {
                AttachmentViewIds ids = attachmentSlots.get(i);
                if (i < article.getColumnCount()) {
                    bindAttachmentSlot(inflated, ids, i < attachments.size() ? attachments.get(i) : null);
                } else {
                    inflated.findViewById(ids.attachmentId).setVisibility(View.GONE);
                }
            }

            return inflated;
        }

        /**
         * Chooses the thumbnail and overlays by attachment type. GIFs load as a still bitmap with
         * the GIF badge shown, other images load with a no-photo fallback, and videos show the
         * play icon and gradient. Every overlay is set explicitly on each bind because slot views
         * are recycled.
         */
        private void bindAttachmentSlot(View attachmentsContainer, AttachmentViewIds ids, final Attachment attachment) {
            View view = attachmentsContainer.findViewById(ids.attachmentId);
            if (attachment == null) {
                view .setVisibility(View.INVISIBLE);
                return;
            } else {
                view.setVisibility(View.VISIBLE);
            }

            ImageView thumbnailView = (ImageView) attachmentsContainer.findViewById(ids.thumbnailId);
            if (attachment instanceof ImageAttachment) {
                Uri uri = ((ImageAttachment) attachment).getDisplayUri();
                if (ImageAttachmentHelper.isGif(getContext(), uri)) {
                    Glide.with(getContext()).load(uri).asBitmap().centerCrop().into(thumbnailView);
                    attachmentsContainer.findViewById(ids.gifThumbnailId).setVisibility(View.VISIBLE);
                } else {
                    Glide.with(getContext())
                            .load(uri)
                            .error(R.drawable.cf_icon_nophoto)
                            .centerCrop()
                            .into(ImageViewTargets.create(thumbnailView));
                    attachmentsContainer.findViewById(ids.gifThumbnailId).setVisibility(View.GONE);
                }
                attachmentsContainer.findViewById(ids.videoIconId).setVisibility(View.GONE);
                attachmentsContainer.findViewById(ids.videoGradientId).setVisibility(View.GONE);
            } else if (attachment instanceof VideoAttachment) {
                final VideoAttachment videoAttachment = (VideoAttachment) attachment;
                // The cache signature mixes the thumbnail URI with this view's string form. Cached
                // video thumbnails are therefore kept apart per WriteFragmentView instance even
                // for the same URI.
                Glide.with(getContext())
                        .load(videoAttachment.getThumbnailUri())
                        .signature(new StringSignature(videoAttachment.getThumbnailUri() + ":" + WriteFragmentView.this))
                        .error(R.drawable.cf_icon_novideo)
                        .centerCrop()
                        .into(ImageViewTargets.create(thumbnailView));
                attachmentsContainer.findViewById(ids.videoIconId).setVisibility(View.VISIBLE);
                attachmentsContainer.findViewById(ids.videoGradientId).setVisibility(View.VISIBLE);
                attachmentsContainer.findViewById(ids.gifThumbnailId).setVisibility(View.GONE);
            }
            // The attachment is removed from the article model, and the refresh rebuilds the rows
            // so the remaining thumbnails shift into the freed slots.
            View deleteThumbnail = attachmentsContainer.findViewById(ids.deleteId);
            deleteThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    article.removeAttachment(attachment);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Serves both the fixed portrait bar and the landscape list row. saveButton is reassigned on
     * each call so updateSaveButton styles the view currently shown. Cancel asks for confirmation,
     * and save starts saveArticle.
     */
    private View createNavigation(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_write_navigation, parent, false);
        }

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWriting(true);
            }
        });
        saveButton = view.findViewById(R.id.save);
        updateSaveButton();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveArticle();
            }
        });

        return view;
    }

    /**
     * Shortcut launches finish the host. If the device orientation changed meanwhile, the initial
     * orientation is also restored. Otherwise the tab navigator goes back, and the main bar is
     * collapsed again when the editor was opened from a collapsed state.
     */
    private void returnToCaller() {
        if (shortcut && DeviceUtils.isOrientationChanged(getContext())) {
            SdkConfig.finish(getContext());
            SdkConfig.setOrientation(SdkConfig.getInitialOrientation());
        } else if (shortcut) {
            SdkConfig.finish(getContext());
        } else {
            TabNavigator.goBack();
            if (collapsed) {
                MainBarVisibility.collapse();
            }
        }
    }

    /**
     * Resource ids of the views in one attachment slot, looked up again on each bind of that slot.
     */
    private static class AttachmentViewIds {
        final int attachmentId;
        final int thumbnailId;
        final int deleteId;
        final int videoIconId;
        final int videoGradientId;
        final int gifThumbnailId;

        AttachmentViewIds(int attachmentId, int thumbnailId, int deleteId, int videoIconId, int videoGradientId, int gifThumbnailId) {
            this.attachmentId = attachmentId;
            this.thumbnailId = thumbnailId;
            this.deleteId = deleteId;
            this.videoIconId = videoIconId;
            this.videoGradientId = videoGradientId;
            this.gifThumbnailId = gifThumbnailId;
        }
    }

    /**
     * Holds the view only weakly, so a pending login flow does not keep a closed editor alive. It
     * does nothing once the view is collected or detached. Otherwise success restarts the load
     * chain and failure closes the editor without confirmation.
     */
    private static class WeakLoginListener implements Glink.OnLoggedInListener {
        private final WeakReference<WriteFragmentView> viewRef;

        WeakLoginListener(WriteFragmentView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onLoggedIn(boolean success) {
            WriteFragmentView view = viewRef.get();
            if (view == null || !view.isAttachedToWindow()) {
                return;
            }

            if (success) {
                view.loadWriteData();
            } else {
                view.finishWriting(false);
            }
        }
    }

    /**
     * Posted by onSaveComplete with the server's save response, for bus subscribers that need the
     * saved article.
     */
    public static class ArticleSaveEvent extends BusEvent {
        public final Responses.ArticleSaveResponse response;

        ArticleSaveEvent(Responses.ArticleSaveResponse response) {
            this.response = response;
        }
    }
}

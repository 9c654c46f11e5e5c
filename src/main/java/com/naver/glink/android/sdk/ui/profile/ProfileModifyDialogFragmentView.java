/*
 * Shows a centered popup where the user edits a profile nickname and image, or logs out.
 * onViewCreated binds the views and hands nickname checks and submission to a
 * ProfileModifyController, whose callback enables or disables the confirm button and shows
 * messages. An image change runs through several steps: an items dialog, a gallery pick whose
 * result comes back on the event bus, an image editor dialog, and an upload that first needs a
 * cached upload ticket. The resulting URL and option code are stored by setUpdateOption and sent
 * when confirm is pressed. Create the popup through newInstance so that profile and resultListener
 * are set; without a profile it dismisses itself.
 */
package com.naver.glink.android.sdk.ui.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.glink.android.sdk.util.MediaFileUtils;
import com.naver.glink.android.sdk.util.SimpleTextWatcher;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.glink.android.sdk.util.ColoredText;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.model.ImageUploadResponse;
import com.naver.glink.android.sdk.api.requests.ArticleActionRequests;
import com.naver.glink.android.sdk.api.requests.ArticleListRequest;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.ui.AlertDialogFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.parent.plugfragment.activityresult.ActivityResultLauncher;
import com.naver.glink.android.sdk.ui.profile.image.ImageEditDialogFragmentView;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.write.ImageAttachmentHelper;
import com.naver.glink.android.sdk.ui.write.PermissionHelper;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;

/**
 * 작성자 수정 팝업 Fragment
 *
 */
public class ProfileModifyDialogFragmentView extends DialogFragmentView {

  /**
   * Sent with the gallery intent and matched in onActivityResult, so that only this popup's pick
   * result is handled.
   */
  public static final int      PICK_IMAGE_REQUEST_CODE = 8864;
  /**
   * Passed to PermissionHelper.requestPermission when storage read permission is missing.
   */
  private static final int     PERMISSION_REQUEST_CODE = 1502;
  /**
   * Item labels for the photo menu, replaced with localized strings in onViewCreated.
   * onItemSelected matches the chosen label by position: index 0 opens the gallery and index 1
   * deletes the image. Because the array is static, every instance shares the same strings.
   */
  private static String[]      IMAGE_OPTIONS           = { "photo", "delete" };

  /**
   * Set only by newInstance. After a successful submit its nickname is overwritten with the
   * submitted text.
   */
  private Responses.ProfileResponse profile;
  /**
   * Reset to false in onViewCreated, set to true when confirm is clicked, and reported to
   * resultListener by onDismiss.
   */
  private boolean              confirmed;
  private ResultListener       resultListener;
  /**
   * Last nickname validity seen. After an image delete or upload it decides whether confirm is
   * enabled. The delete button clears it.
   */
  private boolean              nicknameValid;

  private TextView             validCheckText;
  private EditText             nicknameInput;
  private View                 nicknameDeleteButton;
  private View                 closeButton;
  private View                 confirmButton;
  private View                 logoutButton;
  private ImageView            profileImageView;

  private View                 rootView;

  private ProfileModifyController controller;

  /**
   * One of the UPDATE_OPTION codes, always paired with imageUrl through setUpdateOption and passed
   * to submitProfile.
   */
  private String               updateOption;
  private String               imageUrl;
  /**
   * Becomes true after an image delete or upload. Its negation is passed to every validateNickname
   * call.
   */
  private boolean              imageChanged;
  /**
   * Upload ticket cached after the first successful policy request and reused for every later
   * upload in this popup.
   */
  private Responses.UploadPolicy uploadTicket;

  /**
   * Codes sent as updateOption: "U" after an upload, "D" after a delete, and "N" when the image is
   * left as it was.
   */
  enum UPDATE_OPTION {
    CHANGE_IMAGE ("U"),
    DELETE_IMAGE ("D"),
    UNCHAGE_IMAGE ("N");

    String code;

    UPDATE_OPTION(String code) {
      this.code = code;
    }

    public String getCode() {
      return code;
    }
  };

  /**
   * Called from onDismiss once per dismissal of this popup.
   */
  public interface ResultListener {
    /**
     * 작성자 수정 결과를 ResultListener로 전달.
     *
     * @param result
     *          확인 버튼을 눌렀을 경우 true
     */
    void onResult(boolean result);
  }

  public ProfileModifyDialogFragmentView(Context context) {
    super(context);
  }

  /**
   * 프로필수정화면 생성공장
   *
   * @param context
   * @param profile 닉네임과 이미지 정보를 가진 클래스
   * @param resultListener
   * @return ProfileModifyDialogFragmentView
   */
  public static ProfileModifyDialogFragmentView newInstance(Context context,
                                                            Responses.ProfileResponse profile,
                                                            ResultListener resultListener) {
    // The arguments bundle stays empty. Profile and listener live only in fields, so they are not
    // stored in the arguments.
    Bundle args = new Bundle();
    ProfileModifyDialogFragmentView fragment = new ProfileModifyDialogFragmentView(context);
    fragment.setArguments(args);
    fragment.profile = profile;
    fragment.resultListener = resultListener;
    return fragment;
  }

  @Override
  public void registerEventBus() {
    super.registerEventBus();
    // Registration lets the @Subscribe methods onItemSelected and onActivityResult receive
    // item-click and activity-result events. unregisterEventBus removes both.
    EventBus.register(this);
  }

  @Override
  public void unregisterEventBus() {
    super.unregisterEventBus();
    EventBus.unregister(this);
  }

  @Override
  public void setupBackground(Context context) {
    super.setupBackground(context);
    // A transparent background lets only the inflated layout show. The darkening behind the popup
    // comes from the window's dim flags.
    setBackgroundColor(getResources().getColor(android.R.color.transparent));
  }

  @Override
  protected void configureWindow(WindowManager.LayoutParams lp) {
    // With no layout params the window keeps its defaults.
    if (lp == null)
      return;
    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    Point outSize = new Point();
    if(wm !=null){
      wm.getDefaultDisplay().getSize(outSize);
    }
    // Tablets use 60% of the screen width, so a 1280 px wide screen gives 768. Other devices use
    // the screen info's dialog width.
    int width = SdkConfig.isLargeScreen() ? (int) (outSize.x * 0.6) : SdkConfig
                                                                         .getScreenInfo().dialogWidth;
    lp.width = width;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    lp.gravity = Gravity.CENTER;

    // FLAG_DIM_BEHIND with 0.6 darkens the activity behind. SOFT_INPUT_STATE_HIDDEN keeps the
    // keyboard closed when the popup opens, and ADJUST_PAN pans the window instead of resizing it.
    lp.dimAmount = 0.6f;
    lp.format = PixelFormat.TRANSPARENT;
    lp.windowAnimations = android.R.style.Animation_Dialog;
    lp.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    lp.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
  }

  @Override
  public View onCreateView(LayoutInflater inflater) {
    // Inflated without a parent. The root is kept so onViewCreated can look up children, and
    // onDestroy clears it.
    this.rootView = inflater.inflate(R.layout.fragment_profile_modify, null);
    return rootView;
  }

  @Override
  public void onViewCreated(View rootView, Bundle savedInstanceState) {
    // Without a profile there is nothing to edit, so the popup closes before the controller or any
    // listener is set up.
    if (profile == null) {
      dismiss();
      return;
    }

    // The controller must exist before any validateNickname call, including the text watcher and
    // the initial check below.
    createController();

    this.confirmed = false;
    this.nicknameValid = true;
    // Starts as code "N" with an empty imageUrl, so confirming without touching the image submits
    // no image change.
    setUpdateOption(null, UPDATE_OPTION.UNCHAGE_IMAGE.getCode());

    if (this.rootView != null) {
      validCheckText = (TextView) this.rootView.findViewById(R.id.valid_check_text);
      validCheckText.setText(ProfileModifyController.getValidCheckHint(getContext()));

      nicknameInput = (EditText) this.rootView.findViewById(R.id.nickname);
      nicknameInput.setText(profile.nickname);
      // Places the cursor after the existing nickname. This is skipped when there is no nickname.
      if (profile.nickname != null) {
        nicknameInput.setSelection(nicknameInput.getText().length());
      }
      nicknameInput.setFilters(ProfileModifyController.getNicknameFilters());
      // The watcher is added after setText, so loading the initial nickname does not trigger it;
      // the explicit call at the end of this block validates that nickname instead. Every later
      // edit re-validates with true as the third argument.
      nicknameInput.addTextChangedListener(new SimpleTextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // 사용자 닉네임 중복 체크
          controller.validateNickname(s.toString(), !imageChanged, true, profile, getContext());
        }
      });
      nicknameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
          if (!hasFocus) {
            hideKeyboard();
          }
        }
      });

      nicknameDeleteButton = this.rootView.findViewById(R.id.nickname_deletion);
      // setText(null) fires the text watcher first, and only after that is nicknameValid cleared.
      nicknameDeleteButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          nicknameInput.setText(null);
          nicknameValid = false;
        }
      });

      closeButton = this.rootView.findViewById(R.id.btn_close_modify);
      closeButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          dismiss();
        }
      });

      confirmButton = this.rootView.findViewById(R.id.btn_confirm);
      // Submits the current text, the profile, and the stored imageUrl and updateOption. confirmed
      // turns true right away, before the request's outcome is known.
      confirmButton.setOnClickListener(new View.OnClickListener() {
                                         public void onClick(View view) {
                                           controller.submitProfile(nicknameInput.getText()
                                                                                 .toString(), profile, imageUrl, updateOption, getContext());

                                           hideKeyboard();
                                           confirmed = true;
                                         }
                                       }
      );
      SdkConfig.getTheme().apply(confirmButton);

      logoutButton = this.rootView.findViewById(R.id.btn_logout);
      logoutButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          showLogoutConfirm();
        }
      });

      profileImageView = (ImageView) this.rootView.findViewById(R.id.profile_image);
      // Loads the current profile image with the default picture as placeholder and shows it as a
      // circle. setResource returns early when the popup is no longer attached, so a late Glide
      // result is dropped.
      Glide.with(getContext()).load(profile.profileImage).asBitmap()
           .placeholder(R.drawable.cf_img_pfdefault)
           .centerCrop()
           .into(new BitmapImageViewTarget(profileImageView) {
             @Override
             protected void setResource(Bitmap resource) {
               if(!isAttachedToWindow()) {
                 return;
               }
               RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
               circularBitmapDrawable.setCircular(true);
               setDrawable(circularBitmapDrawable);
             }
           });
      // Tapping the image opens the photo option menu.
      profileImageView.setOnClickListener(new ClickListener() {
        @Override
        public void onClicked(View v) {
          showPhotoOptions();
        }
      });
      View profileImageLayout = this.rootView.findViewById(R.id.profile_image_layout);
      View profileImageStroke = this.rootView.findViewById(R.id.profile_image_stroke);

      // Image, container and stroke all get the same 70 by 70 scaled size so that they line up.
      SdkConfig.getLayoutScaler().setSize(profileImageView, 70, 70);
      SdkConfig.getLayoutScaler().setSize(profileImageLayout, 70, 70);
      SdkConfig.getLayoutScaler().setSize(profileImageStroke, 70, 70);

      // Localized labels are written here, before the menu can be shown. onItemSelected compares
      // against these exact strings.
      IMAGE_OPTIONS[0] = getContext().getString(R.string.photo_album);
      IMAGE_OPTIONS[1] = getContext().getString(R.string.delete);

      // Initial validation of the existing nickname, passing false as the third argument where the
      // watcher passes true.
      controller.validateNickname(profile.nickname, !imageChanged, false, profile, getContext());
    }
    super.onViewCreated(rootView, savedInstanceState);
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    // A configuration change is passed on only when rotation is enabled and the new orientation
    // differs from the window's screenOrientation. Otherwise it is ignored.
    if (SdkConfig.isRotationEnabled()) {
      int activityOrientation = getWindowParam().screenOrientation;
      // dialog가 보여지고 있을 때, activity의 orientation이 변경된다면 dialog의 orientation도 변경
      if (newConfig.orientation != activityOrientation) {
        super.onConfigurationChanged(newConfig);
      }
    }
  }

  private void createController() {
    // onRequestStart disables confirm while a request runs. onValidated shows the message in the
    // given color and sets confirm's enabled state, but it updates nicknameValid only when a
    // ValidationResult is present.
    controller = new ProfileModifyController(new ProfileModifyController.ProfileModifyCallback() {
      @Override
      public void onRequestStart() {
        confirmButton.setEnabled(false);
      }

      @Override
      public void onValidated(Responses.ValidationResult result, String message, boolean enabled,
                              int resourceid) {
        ColoredText text = new ColoredText();
        text.setText(message, ContextCompat.getColor(getContext(), resourceid ));
        validCheckText.setText(text.build());
        if (result != null) {
          nicknameValid = enabled;
        }
        confirmButton.setEnabled(enabled);
      }

      @Override
      public void onSuccess(Response response) {
        // The submitted nickname becomes the profile's nickname and is validated again before the
        // completion toast and dismissal.
        profile.nickname = nicknameInput.getText().toString();
        controller.validateNickname(profile.nickname, !imageChanged, false, profile, getContext());

        Toast.makeText(getContext(),
                getContext().getString(R.string.modify_complete_message), Toast.LENGTH_SHORT)
                        .show();
        dismiss();
      }

      @Override
      public void onError(PlugError error) {
        // Errors appear in a confirm dialog with the error's message, and this popup stays open.
        AlertDialogFragmentView.createConfirmDialog(getContext(), error.errorMessage).show();
      }
    });
  }

  private void showLogoutConfirm() {
    // On the positive button the current login type logs out, the BANNERS tab is selected, a toast
    // is shown and the popup closes. The qualified this is needed because a plain dismiss inside
    // the anonymous listener would not refer to the popup.
    AlertDialogFragmentView.createMessageDialog(getContext(),
                             getContext().getString(R.string.logout_confirm_message))
            .setListener(new AlertDialogFragmentView.ButtonClickListener() {
              @Override
              public void notifyPositive(DialogInterface dialog, int which) {
                LoginHelper.getLoginType().logout(getContext());
                hideKeyboard();

                TabNavigator.selectTab(Tab.Type.BANNERS);

                Toast.makeText(getContext(),
                        getContext().getString(R.string.logout_complete_message),
                        Toast.LENGTH_SHORT).show();

                ProfileModifyDialogFragmentView.this.dismiss();
              }
            }).show();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops the inflated root once the popup is destroyed.
    rootView = null;
  }

  @Override
  public void dismiss() {
    // The keyboard is hidden before super.dismiss, while nicknameInput can still provide its
    // window token.
    hideKeyboard();
    super.dismiss();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Reports whether confirm was pressed, then clears the ImageAttachmentHelper cache used for
    // picked images.
    if (resultListener != null) {
        resultListener.onResult(confirmed);
    }

    ImageAttachmentHelper.clearCache(getContext());
    super.onDismiss(dialog);
  }

  private void showPhotoOptions() {
    // Copies the labels into a list for showItems. The tag lets onItemSelected tell this menu's
    // clicks apart from other item dialogs on the same bus.
    ArrayList<String> labels = new ArrayList<>();
    for (String option : IMAGE_OPTIONS) {
      labels.add(option);
    }
    ItemsDialogFragmentView.showItems(getContext(), PROFILE_DIALOG_TAG, getContext().getString(R.string.profile_string),
            labels);
  }

  private static final String PROFILE_DIALOG_TAG = "PROFILE_DIALOG_TAG";

  @Subscribe
  public void onItemSelected(ItemsDialogFragmentView.ItemClickEvent event) {
    // Clicks from item dialogs with another tag are ignored.
    if (!TextUtils.equals(event.tag, PROFILE_DIALOG_TAG)) {
      return;
    }
    // 정보 수정에서 프로필 버튼 클릭했을 시
    if (IMAGE_OPTIONS[0].equals(event.label)) {
      pickImageFromGallery();
    } else if (IMAGE_OPTIONS[1].equals(event.label)) {
      // 기본 이미지 보여주기
      imageChanged = true;
      // Deleting marks the image as changed, enables confirm according to the last nickname
      // result, and stores "D" with an empty URL. The default picture is then shown as a circle in
      // place of the old image.
      confirmButton.setEnabled(nicknameValid);

      setUpdateOption(null, UPDATE_OPTION.DELETE_IMAGE.getCode());

      Glide.with(getContext()).load(R.drawable.cf_img_pfdefault).asBitmap()
           .centerCrop()
           .into(new BitmapImageViewTarget(profileImageView) {
             @Override
             protected void setResource(Bitmap resource) {
               if(!isAttachedToWindow()) {
                 return;
               }
               RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
               circularBitmapDrawable.setCircular(true);
               setDrawable(circularBitmapDrawable);
             }
           });
    }
  }

  private void pickImageFromGallery() {
    // When storage read permission is missing this call only requests it, and the picker is not
    // launched in the same call.
    String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
    if (!PermissionHelper.hasPermissions(getContext(), new String[]{permission})) {
      PermissionHelper.requestPermission(getContext(), permission, getContext().getString(R.string.permission_storage), PERMISSION_REQUEST_CODE);
    } else {
      // Opens the system picker over external image media, restricted to image MIME types.
      Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      intent.setType("image/*");
      ActivityResultLauncher.startActivityForResult(getContext(), intent, PICK_IMAGE_REQUEST_CODE);

      // Paired with setDialogHidden(false) at the start of onActivityResult.
      if(SdkConfig.isActivityVisible(getContext())) {
        setDialogHidden(true);
      }
    }
  }

  /**
   * Does nothing before the input has been bound. It also clears focus, so a focused nickname
   * field does not keep the keyboard open.
   */
  public void hideKeyboard() {
    if (nicknameInput == null) 
      return;
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(nicknameInput.getWindowToken(), 0);
    nicknameInput.clearFocus();
  }

  @Subscribe
  public void onActivityResult(ActivityResultLauncher.ActivityResultEvent event) {
    // Undoes the setDialogHidden(true) made when the picker was launched. It runs before any
    // early return, so a null event or a cancelled pick also resets it.
    if(SdkConfig.isActivityVisible(getContext())) {
              setDialogHidden(false);
    }

    if (event == null)
      return;

    int requestCode = event.requestCode;
    int resultCode = event.resultCode;
    Intent data = event.data;

    // Cancelled or failed results stop here. Only a successful pick with this popup's request code
    // reaches handlePickedImage.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      handlePickedImage(data.getData());

    }
  }

  private void handlePickedImage(Uri data) {
    // ImageAttachmentHelper turns the picked URI into one it hands back, and MediaFileUtils
    // converts that into a file path for the editor.
    ImageAttachmentHelper.resolve(getContext(), data, new ImageAttachmentHelper.ImageResultCallback() {
      @Override
      public void onResult(Uri uri) {
        showImageEditor(MediaFileUtils.getPath(getContext(), uri));
      }
    });
  }

  private void showImageEditor(final String path) {
    // Resolution can finish after the popup has closed, and in that case no editor is opened.
    if (!isAttachedToWindow()) {
      return;
    }

    // The "imagecrop" tag allows one editor at a time. The editor is also put on the back stack
    // under that tag, so back closes it.
    DialogFragmentView fragment = DialogFragmentManager.getInstance()
            .findFragment("imagecrop");
    if (fragment != null) {
      return;
    }

    ImageEditDialogFragmentView editView = ImageEditDialogFragmentView.newInstance(getContext(), path,
                  new ImageEditDialogFragmentView.ImageEditListener() {

      @Override
      public void onEdited(String editedPath) {
        uploadImage(editedPath);
      }

      @Override
      public void onCancelled() {
        // nop
      }
    });

    DialogFragmentManager.getInstance()
                         .beginTransaction()
                         .add(editView, "imagecrop")
                         .addToBackStack("imagecrop")
                         .commit();
  }

  private void uploadImage(final String imagePath) {

    // The upload ticket is requested once and cached in uploadTicket. Later uploads in this popup
    // reuse it. The ticket and upload requests both follow SdkConfig.isGlobal(), so they come
    // from the same request class.
    if (uploadTicket == null) {
      (SdkConfig.isGlobal()
          ? ArticleListRequest.uploadPolicy()
          : ArticleActionRequests.uploadPolicy())
          .showProgress(true).execute(getContext(), new RequestListener() {
        // The ticket is stored before the upload starts, so later uploads skip the policy request.
        public void onTicketReceived(@NonNull Responses.UploadPolicy result) {
          uploadTicket = result;
          uploadImageFile(imagePath);
        }

        @Override
        public void onFailure(@NonNull PlugError error) {        
            // A failed policy request leaves uploadTicket null, so the next upload asks for a
            // ticket again.
            AlertDialogFragmentView.createConfirmDialog(getContext(),
            getResources().getString(R.string.network_error)).show();
        }

        @Override
        public void onSuccess(@NonNull Response result) {
          onTicketReceived((Responses.UploadPolicy) result);
        }
      });
    } else {
      uploadImageFile(imagePath);
    }
  }

  private void uploadImageFile(final String imagePath) {
    // The file is built from the path returned by the image editor.
    File file = new File(imagePath);
    if (file == null) {
      AlertDialogFragmentView.createConfirmDialog(getContext(),
              getResources().getString(R.string.unable_load_images)).show();
      return;
    }
    // The global and other paths use different request classes and response types. The global path
    // reads imagePath from ImageUploadResult, the other reads url from ImageUploadResponse, and
    // both pass the result to applyUploadedImage.
    if (SdkConfig.isGlobal()) {
      ArticleListRequest.uploadImage(uploadTicket, file).showProgress(true).execute(getContext(),
        new RequestListener() {
          public void onImageUploaded(@NonNull Responses.ImageUploadResult response) {
            applyUploadedImage(imagePath, response.imagePath);
          }

          @Override
          public void onFailure(@NonNull PlugError error) {
            // On a failed upload an alert is shown, and the preview, imageUrl and updateOption
            // stay as they were.
            AlertDialogFragmentView.createConfirmDialog(getContext(),
                    getResources().getString(R.string.image_upload_fail_message))
                    .show();
          }

          @Override
          public void onSuccess(@NonNull Response result) {
            onImageUploaded((Responses.ImageUploadResult) result);
          }
        });
    } else {
      ArticleActionRequests.uploadImage(uploadTicket, file).showProgress(true).execute(getContext(), new RequestListener() {
        public void onImageUploaded(@NonNull ImageUploadResponse response) {
          applyUploadedImage(imagePath, response.url);
        }

        @Override
        public void onFailure(@NonNull PlugError error) {
          AlertDialogFragmentView.createConfirmDialog(getContext(), getResources().getString(R.string.image_upload_fail_message)).show();
        }

        @Override
        public void onSuccess(@NonNull Response result) {
          onImageUploaded((ImageUploadResponse) result);
        }
      });
    }
  }

  private void applyUploadedImage(final String imagePath, final String imageUrl) {
    // The preview loads the local edited file, while the server URL from the upload is what gets
    // stored for submission.
    Glide.with(getContext()).load(imagePath).asBitmap()
         .placeholder(R.drawable.cf_img_pfdefault)
         .centerCrop()
         .into(new BitmapImageViewTarget(profileImageView) {
           @Override
           protected void setResource(Bitmap resource) {
             if(!isAttachedToWindow()) {
               return;
             }
             RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
             circularBitmapDrawable.setCircular(true);
             setDrawable(circularBitmapDrawable);
            }
         });

    // As with a delete, the image counts as changed and confirm follows the last nickname result.
    imageChanged = true;
    confirmButton.setEnabled(nicknameValid);

    // Stores "U" together with the uploaded URL that submitProfile will send.
    setUpdateOption(imageUrl, UPDATE_OPTION.CHANGE_IMAGE.getCode());

  }

  /**
   * Only "U" keeps the given url. "D" and "N" clear it, and any other code falls back to "N":
   * setUpdateOption(null, "X") leaves updateOption "N" and imageUrl empty.
   */
  private void setUpdateOption(String url, String optionStr) {
    updateOption = optionStr;
    if( UPDATE_OPTION.CHANGE_IMAGE.getCode().equals(updateOption)) {
      imageUrl = url;
    } else if(UPDATE_OPTION.DELETE_IMAGE.getCode().equals(updateOption)) {
      imageUrl = "";
    } else if(UPDATE_OPTION.UNCHAGE_IMAGE.getCode().equals(updateOption)) {
      imageUrl = "";
    } else {
      updateOption = UPDATE_OPTION.UNCHAGE_IMAGE.getCode();
      imageUrl = "";
    }
  }
}

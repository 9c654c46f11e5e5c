/*
 * Shows a list of article media (photos and videos) in a full-screen dialog with a transparent
 * background, a swipeable pager, an overlay of page details and a close button. The pager adapter
 * builds a photo or video holder for each page and keeps the live holders in a map by position.
 * When a page is shown, every live holder is rebound so that only the shown one is bound as
 * selected. Between resume and pause the dialog receives drag, overlay, close and show events from
 * the event bus, hides the main bar and refreshes the pager when the list changes. The source
 * (From) decides which details are visible, whether auto-play may apply and whether closing posts
 * the current media as a selection.
 */
package com.naver.glink.android.sdk.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.util.BackKeyChecker;
import com.naver.glink.android.sdk.util.JackpotLogger;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.glink.android.sdk.ui.main.MainBarVisibility;
import com.naver.glink.android.sdk.ui.media.AllMediaFragmentView.AllMediaSelectedEvent;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentView;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.viewer.data.ArticleMediaList;
import com.naver.glink.android.sdk.ui.viewer.holder.MediaHolder;
import com.naver.glink.android.sdk.ui.viewer.holder.PhotoHolder;
import com.naver.glink.android.sdk.ui.viewer.holder.VideoHolder;
import com.naver.glink.android.sdk.ui.widget.dragviewer.DragView;
import com.naver.glink.android.sdk.ui.widget.dragviewer.event.ViewerShowEvent;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class MediaViewerDialog extends DialogFragmentView implements ViewPager.OnPageChangeListener {

  /**
   * Where the viewer was opened from. It chooses the visible detail fields, whether auto-play may
   * apply, and whether closing reports the current media.
   */
  public enum From {
    ARTICLE, PROFILE, ALL_MEDIA, BANNER
  }

  private From from;

  private ArticleMediaList mediaList;

  /**
   * Page requested by the caller. Positions at or past the list size fall back to the first page
   * in setupViewPager.
   */
  private int initialPosition;

  /**
   * Set in onViewCreated and read by prepareHolder, which clears it after the first page it
   * prepares, so auto-play is applied at most once.
   */
  private boolean autoPlay;

  private ViewPager viewPager;

  private MediaPagerAdapter pagerAdapter;

  private View overlayLayout;

  private DetailsHolder detailsHolder;

  /**
   * Only this factory sets from, mediaList and initialPosition. A dialog made with the constructor
   * alone has a null list, so onViewCreated sets up nothing.
   */
  public static MediaViewerDialog newInstance(Context context, From from, ArticleMediaList medias, int position) {
    MediaViewerDialog dialog = new MediaViewerDialog(context);
    dialog.from = from;
    dialog.mediaList = medias;
    dialog.initialPosition = position;
    return dialog;
  }

  public MediaViewerDialog(Context context) {
    super(context);
  }

  @Override
  public void setupBackground(Context context) {
    super.setupBackground(context);
    setBackgroundColor(getResources().getColor(android.R.color.transparent));
  }

  @Override
  protected void configureWindow(WindowManager.LayoutParams params) {
    // With null params the window is left untouched; otherwise it fills the screen, dims what lies
    // behind it and uses no title bar.
    if (params == null) return;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    params.gravity = Gravity.CENTER;
    params.dimAmount = 0.6f;
    params.format = PixelFormat.TRANSPARENT;

    params.windowAnimations = android.R.style.Animation_Dialog;
    params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
  }

  @Override
  public View onCreateView(LayoutInflater inflater) {
    return inflater.inflate(R.layout.fragment_media_viewer, null, false);
  }

  @SuppressLint("NewApi")
  @Override
  public void onViewCreated(View root, Bundle savedInstanceState) {
    super.onViewCreated(root, savedInstanceState);
    // With a null or empty list no overlay, pager or adapter is created. The null check in
    // onDestroy covers this case.
    if (isEmpty()) return;
    setupOverlay(root);
    setupViewPager(root);

    // Auto-play is taken only from the media at the requested position, and only for banner and
    // article sources. For example, a video opened at position 2 from a profile never auto-plays,
    // and an out-of-range position leaves autoPlay false.
    if (-1 < initialPosition && initialPosition < mediaList.size()) {
      autoPlay = mediaList.get(initialPosition).isAutoPlay()
          && (from == From.BANNER || from == From.ARTICLE);
    }
  }

  private void setupViewPager(View root) {
    viewPager = (ViewPager) root.findViewById(R.id.viewer_view_pager);
    pagerAdapter = new MediaPagerAdapter();
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(this);

    // Example: with three items and initialPosition 5, the pager opens at page 0.
    int pos = initialPosition < mediaList.size() ? initialPosition : 0;
    viewPager.setCurrentItem(pos);
    // Binds the details overlay and selection state for the start page directly, not through
    // onPageSelected.
    onMediaShown(pos);
  }

  private void setupOverlay(View root) {
    overlayLayout = root.findViewById(R.id.overlay_layout);
    detailsHolder = new DetailsHolder(overlayLayout);

    root.findViewById(R.id.viewer_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        close();
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();

    // onPause undoes both steps, so bus events reach the dialog only while it is resumed.
    MainBarVisibility.hide();
    EventBus.register(this);

    // Any change reported by the list refreshes the pager. onPause clears this listener.
    mediaList.setListener(new ArticleMediaList.ArticleMediaListener() {
      @Override
      public void onDataChanged() {
        pagerAdapter.notifyDataSetChanged();
      }
    });

    logArticleEnter(); // ArticleDetail Log..
  }

  @Override
  public void onPause() {
    super.onPause();
    MainBarVisibility.show();
    EventBus.unregister(this);

    mediaList.setListener(null);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Releases every page still held, including those the pager never destroyed. An empty list
    // set up no pager.
    if (pagerAdapter != null) pagerAdapter.releaseAll();
  }

  private boolean isEmpty() {
    return mediaList == null || mediaList.size() == 0;
  }

  /**
   * Uses the pager's index into mediaList, so the pager must already be set up.
   */
  private ArticleMedia getCurrentItem() {
    return mediaList.get(viewPager.getCurrentItem());
  }

  @Subscribe
  public void onDragStateChanged(DragView.DragEvent event) {
    // NONE restores the main bar and, depending on tryStopVideo, the overlay. DRAGGING shows the
    // main bar, hides the overlay and reports the current media. END closes the dialog.
    switch (event.state) {
      case NONE:
        MainBarVisibility.hide();
        // The overlay is made visible again only when tryStopVideo returns false.
        if (!tryStopVideo()) {

          overlayLayout.setVisibility(View.VISIBLE);
        }

        break;

      case DRAGGING:
        MainBarVisibility.show();
        overlayLayout.setVisibility(View.GONE);

        postCurrentMedia();
        break;

      case END:
        close();

        break;

      default:
        break;
    }
  }

  private boolean tryStopVideo() {
    pagerAdapter.isCurrentPlaying();
    return false;
  }

  /**
   * Reports the current media before dismissing, so a caller in the all-media list learns the last
   * item viewed. The back key, close button, CloseEvent, drag END and "view post" all come here.
   */
  public void close() {
    postCurrentMedia();
    dismiss();
  }

  private void postCurrentMedia() {
    if (from == From.ALL_MEDIA) {
      EventBus.post(new AllMediaSelectedEvent(getCurrentItem()));
    }
  }

  @Subscribe
  public void onShowViewPager(ViewerShowEvent event) {
    viewPager.setVisibility(View.VISIBLE);
  }

  /**
   * Carries a View visibility constant to apply to the overlay.
   */
  public static class OverlayToggleEvent {
    final int visibility; // -1 toggles the current overlay visibility

    public OverlayToggleEvent(int visibility) {
      this.visibility = visibility;
    }
  }

  @Subscribe
  public void onOverlayToggle(OverlayToggleEvent event) {
    if (overlayLayout == null) {
      return;
    }

    // The toggle flips between GONE and VISIBLE. An INVISIBLE overlay counts as not GONE, so it
    // becomes GONE.
    if (event.visibility == -1) {
      int visibility = overlayLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
      overlayLayout.setVisibility(visibility);

    } else {
      overlayLayout.setVisibility(event.visibility);
    }
  }

  public static class CloseEvent {
  }

  @Subscribe
  public void onCloseEvent(CloseEvent event) {
    close();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    // Each newly selected page rebinds the details and logs a new entry into the article detail
    // scene.
    onMediaShown(position);

    logArticleEnter(); // ArticleDetail Log..
  }

  private void onMediaShown(int position) {
    ArticleMedia media = mediaList.get(position);
    detailsHolder.bind(position, media);

    // A video page forces the overlay visible through the bus. The event arrives only while the
    // dialog is registered.
    if (media.type == ArticleMedia.Type.VIDEO) {
      EventBus.post(new OverlayToggleEvent(View.VISIBLE));
    }

    pagerAdapter.refreshSelection(position);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  /**
   * Fields are hidden by source in the constructor. ARTICLE keeps only the page counter, PROFILE
   * and BANNER hide every field, and ALL_MEDIA keeps all of them.
   */
  private class DetailsHolder {
    final TextView pageNumber;
    final View pageDivider;
    final TextView totalPage;
    final TextView subject;
    final TextView nickname;
    final TextView date;
    final View viewPost;

    DetailsHolder(View root) {
      root.findViewById(R.id.details).setVisibility(View.VISIBLE);
      this.pageNumber = (TextView) root.findViewById(R.id.viewer_page);
      this.pageDivider = root.findViewById(R.id.viewer_page_divider);
      this.totalPage = (TextView) root.findViewById(R.id.viewer_total_page);
      this.subject = (TextView) root.findViewById(R.id.viewer_subject);
      this.nickname = (TextView) root.findViewById(R.id.viewer_nickname);
      this.date = (TextView) root.findViewById(R.id.viewer_date);
      this.viewPost = root.findViewById(R.id.viewer_view_post);

      switch (from) {
        case ARTICLE:
          subject.setVisibility(View.GONE);
          nickname.setVisibility(View.GONE);
          date.setVisibility(View.GONE);
          viewPost.setVisibility(View.GONE);
          break;
        case PROFILE: {
          pageNumber.setVisibility(View.GONE);
          pageDivider.setVisibility(View.GONE);
          totalPage.setVisibility(View.GONE);
          subject.setVisibility(View.GONE);
          nickname.setVisibility(View.GONE);
          date.setVisibility(View.GONE);
          viewPost.setVisibility(View.GONE);
          break;
        }

        case BANNER: {
          pageNumber.setVisibility(View.GONE);
          pageDivider.setVisibility(View.GONE);
          totalPage.setVisibility(View.GONE);
          subject.setVisibility(View.GONE);
          nickname.setVisibility(View.GONE);
          date.setVisibility(View.GONE);
          viewPost.setVisibility(View.GONE);
          break;
        }

        case ALL_MEDIA:
          break;
      }
    }

    void bind(int pos, final ArticleMedia media) {
      // Numbers are shown one-based: position 0 of a list of 4 reads "1" and "4".
      pageNumber.setText(String.valueOf(pos + 1));
      totalPage.setText(String.valueOf(mediaList.size()));

      if (from == From.ARTICLE || from == From.ALL_MEDIA) {
        subject.setText(media.subject);
        nickname.setText(media.writerNickname);
        date.setText(media.getDate());

        // "View post" appears only for the all-media source when isAvailable(true) is false.
        // Clicking it opens the article and closes the viewer.
        viewPost.setVisibility(from == From.ALL_MEDIA && !media.isAvailable(true)
            ? View.VISIBLE : View.GONE);
        viewPost.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            TabNavigator.showArticle(media.articleId);
            close();
          }
        });

      }
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Back closes the dialog, but the event is still passed on to super.
    if (BackKeyChecker.isBackKey(event)) {
      close();
    }

    return super.dispatchKeyEvent(event);
  }

  private class MediaPagerAdapter extends PagerAdapter {

    /**
     * Live holders keyed by page position. Entries are added in instantiateItem, removed in
     * destroyItem and cleared in releaseAll.
     */
    private final HashMap<Integer, MediaHolder> holders = new HashMap<Integer, MediaHolder>();

    @Override
    public int getCount() {
      return mediaList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      ArticleMedia media = mediaList.get(position);
      LayoutInflater inflater = LayoutInflater.from(getContext());
      View root;
      if (media.isPhoto()) {
        root = inflater.inflate(R.layout.item_photo_media_viewer, container, false);
      } else {
        root = inflater.inflate(R.layout.item_video_media_viewer, container, false);
      }
      container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

      // The holder itself is the page object returned to the pager, and isViewFromObject matches
      // it through its view.
      MediaHolder holder = media.isPhoto() ? new PhotoHolder(root) : new VideoHolder(root);
      holders.put(position, holder);

      // Only the page shown when it is created (at first initialPosition, or the first page when
      // that is out of range) is bound then. Other pages are bound when a page is shown, through
      // refreshSelection.
      if (position == viewPager.getCurrentItem()) {
        prepareHolder(holder);

        holder.bind(getContext(), from, mediaList.get(position), true);
      }

      return holder;
    }

    private void prepareHolder(MediaHolder holder) {
      if (autoPlay && holder instanceof VideoHolder) {
        ((VideoHolder) holder).setAutoPlay(true);
      }
      autoPlay = false;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Removing the map entry keeps refreshSelection and releaseAll from touching destroyed
      // pages.
      if (object instanceof MediaHolder) {
        MediaHolder holder = (MediaHolder) object;
        holder.release();

        container.removeView(holder.getView());
        holders.remove(position);
      }
    }

    void refreshSelection(int position) {
      // Rebinding each live holder with key == position tells it whether it is selected. For
      // example, with pages 1, 2 and 3 alive, selecting 2 binds 2 as selected and 1 and 3 as not.
      for (int key : holders.keySet()) {
        MediaHolder holder = holders.get(key);
        if (holder != null) {
          holder.bind(getContext(), from, mediaList.get(key), key == position);
        }
      }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
      return o instanceof MediaHolder ? view == ((MediaHolder) o).getView() : false;
    }

    void releaseAll() {
      for (int key : holders.keySet()) {
        MediaHolder holder = holders.get(key);
        if (holder != null) {
          holder.release();
        }
      }
      holders.clear();
    }

    boolean isCurrentPlaying() {
      // Returns false when the current page has no live holder.
      MediaHolder holder = holders.get(viewPager.getCurrentItem());
      return holder != null && holder.isPlaying();
    }
  }

  /**
   * Jackpot 로그<br>
   * 게시글 상세 화면 진입
   */
  private void logArticleEnter() {
    if (isEmpty()) return;
    final int pos = viewPager.getCurrentItem();
    // Logs the article id of the current media. A position outside the list logs nothing.
    if (pos < mediaList.size()) {
      ArticleMedia article = mediaList.get(pos);
      JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_DETAIL, article.articleId);
    }
  }

}

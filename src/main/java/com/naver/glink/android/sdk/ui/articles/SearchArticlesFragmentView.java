/*
 * Runs a cafe-article search screen whose list shows either saved search history or article
 * results, switching between two adapters on the same ListView. The list header and the list's
 * empty view carry the same search controls (menu name, query box, search, clear, sort, history
 * button), and updateHeaders keeps both in step from shared state: menu, queryString, sortBy and
 * lastResponse. Typing updates queryString; search() hands the query, menu and sort order to
 * ArticlesAdapter and saves the query to history; the adapter's load callback then stores the
 * response and refreshes the result count. onViewCreated must run before onResume, because
 * onResume registers the articles adapter it builds.
 */
package com.naver.glink.android.sdk.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.glink.android.sdk.util.ColoredText;
import com.naver.glink.android.sdk.util.DensityUtils;
import com.naver.glink.android.sdk.util.DeviceUtils;
import com.naver.glink.android.sdk.util.JackpotLogger;
import com.naver.glink.android.sdk.util.LengthLimitFilter;
import com.naver.glink.android.sdk.util.SimpleTextWatcher;
import com.naver.glink.android.sdk.util.StringUtils;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.glink.android.sdk.ui.AlertDialogFragmentView;
import com.naver.glink.android.sdk.ui.parent.PlugListFragmentView;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.plug.android.core.util.NetworkUtils;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 카페 글 검색 화면
 */
public class SearchArticlesFragmentView extends PlugListFragmentView {

  private static final String TAG = "SearchArticles";
  /**
   * Bundle key under which newInstance stores the Menu and onCreate reads it back.
   */
  private static final String ARG_MENU_KEY = "com.naver.glink.ARG_MENU";
  /**
   * Query length cap in characters, enforced by the LengthLimitFilter installed on each query box.
   */
  private static final int MAX_QUERY_LENGTH = 100;

  private Menu menu;
  private View headerView;
  private SearchHistoryAdapter historyAdapter;
  private ArticlesAdapter articlesAdapter;
  /**
   * Latest successful result page; kept so that rebinding the headers after a query change does
   * not drop the result count. search() resets it to null.
   */
  private Responses.ArticleListResponse lastResponse;
  /**
   * Sort order reused by every search trigger; set to NEWEST at the end of onViewCreated and
   * changed only by the sort dialog.
   */
  private ArticlesAdapter.SORT_BY sortBy;
  /**
   * Current query with line breaks turned into spaces; null until the first edit, and the single
   * source for the search button, clear button and history highlighting.
   */
  private String queryString;

  /**
   * Starts with an all-articles menu whose name is empty, then asks loadMenuName to fetch a
   * display name for it.
   */
  public static SearchArticlesFragmentView createWithDefaultMenu(Context context) {
    SearchArticlesFragmentView f = new SearchArticlesFragmentView(context);
    f.menu = Menu.allArticles("");
    f.loadMenuName();
    return f;
  }

  /**
   * The menu travels in the arguments bundle, so it is only assigned once onCreate runs.
   */
  public static SearchArticlesFragmentView newInstance(Context context, Menu menu) {
    SearchArticlesFragmentView f = new SearchArticlesFragmentView(context);
    Bundle args = new Bundle();
    args.putParcelable(ARG_MENU_KEY, menu);
    f.setArguments(args);
    return f;
  }

  public SearchArticlesFragmentView(Context context) {
    super(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      menu = getArguments().getParcelable(ARG_MENU_KEY);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater) {
    return inflater.inflate(R.layout.fragment_search_articles, null, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The header is attached before any adapter is set on the list, so it appears above both the
    // history rows and the article rows.
    headerView = LayoutInflater.from(getContext()).inflate(
        R.layout.item_articles_search_header, getListView(), false);
    getListView().addHeaderView(headerView);

    // The only call that passes rebind as true, so the header and empty-view listeners and input
    // filters are installed exactly once.
    updateHeaders(null, true);

    historyAdapter = new SearchHistoryAdapter(getContext());

    articlesAdapter = new ArticlesAdapter(getContext());
    articlesAdapter.setLoadListener(new ArticlesAdapter.OnLoadListener() {
      @Override
      public void onLoaded(int page, Responses.ArticleListResponse response, PlugError error) {
        // A failed page load leaves the list and headers untouched here; only a non-null response
        // updates the count.
        if (response != null) {
          lastResponse = response;
          updateHeaders(lastResponse, false);
          articlesAdapter.notifyDataSetChanged();
          // The empty-results message is shown only after a page has arrived, since search() hides
          // it while the request is pending.
          getEmptyContentsLayout().setVisibility(View.VISIBLE);
        }
      }
    });
    articlesAdapter.setShowEmptyMessage(true);
    // History is the initial list content; focus is false, so the keyboard is not raised on entry.
    showHistory(false);

    sortBy = ArticlesAdapter.SORT_BY.NEWEST;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registration is paired with the unregister in onPause, so the articles adapter receives bus
    // events only while resumed.
    EventBus.register(articlesAdapter);
    loadData();
  }

  @Override
  public void onStart() {
    super.onStart();

    trackSceneEnter();
  }

  private void trackSceneEnter() {
    JackpotLogger.log(JackpotEvent.SCENE_ENTER.SEARCH);
  }

  @Override
  public void onPause() {
    super.onPause();
    EventBus.unregister(articlesAdapter);
  }

  @Subscribe
  public void onEditorEvent(SdkConfig.EditorEvent event) {
    hideKeyboard(getQueryEdit());
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // Header rows and history strings are not ArticleItem instances, so only article rows open an
    // article.
    if (l.getItemAtPosition(position) instanceof ArticlesAdapter.ArticleItem) {
      TabNavigator.showArticle(
          ((ArticlesAdapter.ArticleItem) l.getItemAtPosition(position)).article.articleId);
    }
  }

  /**
   * Does nothing for an empty query, and shows a confirm dialog without touching state when
   * offline. Otherwise it clears the old response, swaps the list over to the articles adapter and
   * saves the query to history.
   */
  private void search(String query, ArticlesAdapter.SORT_BY sort) {
    if (StringUtils.isEmpty(query)) {
      return;
    }

    if (!NetworkUtils.isConnected(getContext())) {
      AlertDialogFragmentView.createConfirmDialog(getContext(),
          getString(R.string.internet_not_connected_error)).show();
      return;
    }

    hideKeyboard(getQueryEdit());
    // Cleared before setQueryString rebinds the headers, so a stale result count is not shown
    // beside a new query.
    lastResponse = null;
    setQueryString(query);
    articlesAdapter.bindListView(getListView());
    setListAdapter(articlesAdapter);
    articlesAdapter.setSearchCondition(menu, query, sort);
    setEmptyContents(R.drawable.cf_icon_error_info, R.string.no_search_results);
    // Kept invisible until onLoaded reports a page, so "no results" does not flash while the
    // request runs.
    getEmptyContentsLayout().setVisibility(View.INVISIBLE);

    DeviceUtils.saveSearchHistory(getContext(), query);
  }

  /**
   * The equality check ends the loop in which bindHeader sets the box's text, the text watcher
   * fires and calls this method again. Example: typing "a\nb" stores "a b"; the rebind writes "a
   * b" into the box, and the watcher's second call matches and returns.
   */
  private void setQueryString(String newQuery) {
    if (TextUtils.equals(queryString, newQuery)) {
      return;
    }
    queryString = newQuery.replaceAll("(\r\n|\n)", " ");
    updateHeaders(lastResponse, false);
  }

  /**
   * The history list counts as showing only while the history adapter is the list's current
   * adapter.
   */
  private boolean isShowingHistory() {
    return (historyAdapter != null && historyAdapter.equals(getListAdapter()));
  }

  /**
   * Rebuilds the history list from stored history only when it is not already shown; the focus
   * request runs either way.
   */
  private void showHistory(boolean focus) {
    if (!isShowingHistory()) {
      historyAdapter.clear();
      historyAdapter.addAll(DeviceUtils.loadSearchHistory(getContext()));
      setListAdapter(historyAdapter);

      // Scrolling past the first row closes the keyboard, but only while the query box has focus.
      getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(
            AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
          if (firstVisibleItem > 0) {
            if (getQueryEdit().isFocused()) {
              // 스크롤을 움직이면 키보드를 닫는다. 이미 닫혀있어도 상관 없음.
              hideKeyboard(getQueryEdit());
            }
          }
        }
      });

      // clear last search result
      updateHeaders(null, false);
      // With history shown, the empty view tells the user there are no recent searches.
      setEmptyContents(R.drawable.cf_icon_error_info, R.string.empty_recently_search_message);
      getEmptyContentsLayout().setVisibility(View.VISIBLE);
    }

    if (focus) {
      final EditText queryEdit = getQueryEdit();
      queryEdit.requestFocus();

      // Shows the soft keyboard 300 ms after focus is requested; any exception from the input
      // service is only logged.
      queryEdit.postDelayed(new Runnable() {
        @Override
        public void run() {
          try {
            InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(queryEdit, InputMethodManager.SHOW_FORCED);
          } catch (Exception e) {
            Log.d(TAG, "exception: " + e);
          }
        }
      }, 300);
    }
  }

  /**
   * Both the header and the empty view hold a query_string box. The empty view's box is used when
   * the history adapter has no rows, and the header's box otherwise, whichever adapter is showing.
   */
  private EditText getQueryEdit() {
    if (historyAdapter.getCount() == 0) {
      return ((EditText) getListView().getEmptyView().findViewById(R.id.query_string));
    } else {
      return ((EditText) headerView.findViewById(R.id.query_string));
    }
  }

  /**
   * Both views are bound so that whichever one is visible (the header, or the empty view when the
   * list has no rows) reflects the same state.
   */
  private void updateHeaders(Responses.ArticleListResponse response, boolean rebind) {
    bindHeader(headerView, response, rebind);
    bindHeader(getListView().getEmptyView(), response, rebind);
  }

  /**
   * Installs listeners only when rebind is true. It then syncs the menu name, query text, button
   * states and result count from the fields, and writes each text only when it differs, which
   * keeps text watchers from refiring.
   */
  private void bindHeader(View headerView, final Responses.ArticleListResponse response,
                          boolean rebind) {
    final TextView menuNameView = (TextView) headerView.findViewById(R.id.menu_name);
    final EditText queryEdit = (EditText) headerView.findViewById(R.id.query_string);
    Button showHistoryButton = (Button) headerView.findViewById(R.id.show_histories_button);
    showHistoryButton.setVisibility(isShowingHistory() ? View.GONE : View.VISIBLE);

    final View deleteButton = headerView.findViewById(R.id.query_string_deletion);
    final View searchButton = headerView.findViewById(R.id.search);
    final TextView sortButton = (TextView) headerView.findViewById(R.id.search_order);

    if (rebind) {
      menuNameView.setOnClickListener(new ClickListener() {
        @Override
        public void onClicked(View v) {
          chooseMenu();
        }
      });
      // The enabled state is set again unconditionally further down, so this early setting is
      // overwritten on the same pass.
      searchButton.setEnabled(!StringUtils.isEmpty(queryString));
      searchButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          search(queryString, sortBy);
        }
      });

      deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          setQueryString("");
        }
      });

      // 검색 글자수 100자 제한
      queryEdit.setFilters(new InputFilter[]{new LengthLimitFilter(MAX_QUERY_LENGTH)});

      // Each keystroke updates queryString; the history rows are refreshed because their
      // highlighting reads queryString.
      queryEdit.addTextChangedListener(new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          setQueryString(s.toString());
          if (isShowingHistory()) {
            historyAdapter.notifyDataSetChanged();
          }
        }
      });
      queryEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search(queryString, sortBy);
            return true;
          }
          return false;
        }
      });

      showHistoryButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showHistory(true);
        }
      });
    }

    // menu must be non-null here; both factory paths are expected to set it before the view is
    // created.
    if (!TextUtils.equals(menuNameView.getText(), menu.getMenuName())) {
      menuNameView.setText(menu.getMenuName());
    }
    // The cursor is moved to the end after a programmatic change so that typing continues after
    // the existing text.
    if (!TextUtils.equals(queryString, queryEdit.getText())) {
      queryEdit.setText(queryString);
      queryEdit.setSelection(queryEdit.length());
    }
    searchButton.setEnabled(!StringUtils.isEmpty(queryString));

    deleteButton.setVisibility(TextUtils.isEmpty(queryString) ? View.INVISIBLE : View.VISIBLE);

    ViewGroup searchedInfoLayout = (ViewGroup) headerView.findViewById(R.id.searched_info_layout);

    // 검색된 결과가 없거나 검색 기록을 표시할 때는 숨김
    if (isShowingHistory() ||
        response == null ||
        response.articles.isEmpty()) {
      searchedInfoLayout.setVisibility(View.GONE);
    } else {
      searchedInfoLayout.setVisibility(View.VISIBLE);
      TextView searchedCount = (TextView) headerView.findViewById(R.id.searched_count);

      // The count comes from response metadata, the total for the whole search rather than just
      // this page. It is drawn in the theme's primary color, followed by fixed text in black2.
      final int totalCount = response.metadata.totalCount;
      final ColoredText coloredText = new ColoredText();
      coloredText.append(formatString(R.string.search_result_count, totalCount),
          SdkConfig.getTheme().primaryColor);

      coloredText.append(getString(R.string.search_result_text),
          ContextCompat.getColor(getContext(), R.color.black2));
      searchedCount.setText(coloredText.build());
    }

    // Installed on every bind, so each call replaces the previous listener; the closure captures
    // this view's sort button.
    sortButton.setOnClickListener(new ClickListener() {
      @Override
      public void onClicked(View v) {
        // Each option updates the button label and sortBy, then searches again. That search does
        // nothing while queryString is empty.
        List<Pair<String, Runnable>> sortOptions = new ArrayList<>();
        sortOptions.add(new Pair<String, Runnable>(getString(R.string.search_recent),
            new Runnable() {
              public void run() {
                sortButton.setText(getString(R.string.search_recent));
                sortBy = ArticlesAdapter.SORT_BY.NEWEST;
                search(queryString, sortBy);
              }
            }));
        sortOptions.add(new Pair<String, Runnable>(getString(R.string.search_correct),
            new Runnable() {
              public void run() {
                sortButton.setText(getString(R.string.search_correct));
                sortBy = ArticlesAdapter.SORT_BY.ACC;
                search(queryString, sortBy);
              }
            }));
        showListDialog("Sort", sortOptions);
      }
    });
  }

  /**
   * Lists stored search queries; tapping one runs a search with the current sort order, and its
   * delete icon removes it from storage and from the list.
   */
  private class SearchHistoryAdapter extends ArrayAdapter<String> {
    SearchHistoryAdapter(Context context) {
      // The resource id 0 is never inflated, because getView is overridden to inflate the history
      // row layout.
      super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
      return bindView(position, convertView, parent);
    }

    private View bindView(int position, View view, ViewGroup parent) {
      // A recycled row is reused and only its text, listeners and padding are rebound.
      if (view == null) {
        view = LayoutInflater.from(getContext()).
            inflate(R.layout.item_articles_search_history, parent, false);
      }

      final String query = getItem(position);
      TextView historyTextView = (TextView) view.findViewById(R.id.history);
      historyTextView.setText(highlightQuery(query));
      historyTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          search(query, sortBy);
        }
      });

      // Removes the query from device storage and from the adapter, so the list updates at once.
      view.findViewById(R.id.delete_history).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          hideKeyboard();
          DeviceUtils.removeSearchHistory(getContext(), query);
          SearchHistoryAdapter.this.remove(query);
        }
      });

      applyPadding(position, view);

      return view;
    }

    // 첫 항목에만 위쪽 여백을 준다
    private void applyPadding(int position, View view) {
      // A recycled row keeps its old padding, so rows other than the first must reset the top
      // padding to 0. Example: a view first used at position 0 gets 5 dp of top padding, and gets
      // 0 when reused at position 3.
      int topPadding = (position == 0 ? DensityUtils.dpToPx(5.0F) : 0);
      view.setPadding(view.getPaddingLeft(), topPadding, view.getPaddingRight(),
          view.getPaddingBottom());
    }
  }

  /**
   * Runs on every resume: fetches cafe info, shows content and retries the menu name on success,
   * and shows the error view on failure.
   */
  @Override
  public void loadData() {
    ArticleRequests.requestCafeInfo(getContext(), new RequestListener() {
      public void onCafeInfoLoaded(@NonNull Responses.CafeInfoResponse cafeInfo) {
        showContent();
        loadMenuName();
      }

      @Override
      public void onFailure(@NonNull PlugError error) {
        showError(error);
      }

      @Override
      public void onSuccess(@NonNull Response response) {
        onCafeInfoLoaded((Responses.CafeInfoResponse) response);
      }
    });
  }

  /**
   * Fetches a name only when the menu has none, using the menu list's allPosts label.
   * createWithDefaultMenu relies on this, since its menu starts with an empty name.
   */
  private void loadMenuName() {
    if (menu == null) {
      return;
    }

    if (TextUtils.isEmpty(menu.getMenuName()) && TextUtils.isEmpty(menu.getMenuName())) {
      ArticleRequests.menusRequest.execute(getContext(), new RequestListener() {
        public void onMenuLoaded(@NonNull Responses.MenuResponse menuListResponse) {
          menu.setMenuName(menuListResponse.metadata.allPosts);
          // This writes only the header's label. If the view is not built yet, bindHeader picks up
          // the name from menu on the next bind.
          if (headerView != null) {
            ((TextView) headerView.findViewById(R.id.menu_name)).setText(menu.getMenuName());
          }
        }

        @Override
        public void onSuccess(@NonNull Response response) {
          onMenuLoaded((Responses.MenuResponse) response);
        }
      });
    }
  }

  /**
   * Picking the menu already in use changes nothing. A new menu reruns the current query, or, with
   * no query, rebinds the headers to show the new menu name.
   */
  private void chooseMenu() {
    hideKeyboard(getQueryEdit());

    ArticleMenuDialogs.show(getContext(), menu.getMenuId(),
        new ArticleMenuDialogs.MenuSelectListener() {
          @Override
          public void onMenuSelected(Menu newMenu) {
            if (menu.getMenuId() == newMenu.getMenuId()) {
              return;
            }
            menu = newMenu;
            if (!TextUtils.isEmpty(queryString)) {
              search(queryString, sortBy);
            } else {
              updateHeaders(null, false);
            }
          }
        });
  }

  /**
   * Highlights the stored history entry against the live queryString in the theme's primary color.
   */
  private CharSequence highlightQuery(String str) {
    return QueryHighlighter.highlight(str, queryString, SdkConfig.getTheme().primaryColor);
  }
}

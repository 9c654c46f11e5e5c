/*
 * Hosts the SDK's tab bar and switches the content shown beneath it. On first creation it reads a
 * StartTo from the arguments. When streaming is enabled it first asks for cafe info, which decides
 * whether the live tab is included. It then builds one inflated item per Tab and opens the
 * requested tab and destination; after a state restore it only restores SdkConfig. Selecting a tab
 * adds or shows that tab's fragment view in a DialogFragmentManager transaction and hides the
 * others. Badge flags are recomputed from cafe info, live alarm events and selections, then
 * redrawn through TabHolder tags.
 */
package com.naver.glink.android.sdk.ui.tabs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.util.DensityUtils;
import com.naver.glink.android.sdk.util.DeviceUtils;
import com.naver.glink.android.sdk.alarm.LiveAlarmHelper;
import com.naver.glink.android.sdk.alarm.LiveAlarmMessage;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.AlertDialogFragmentView;
import com.naver.glink.android.sdk.ui.parent.PlugFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.glink.android.sdk.ui.streaming.StreamingHelper;
import com.naver.glink.android.sdk.ui.widget.progress.PlugProgressbar;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TabsFragmentView extends PlugFragmentView {

    /**
     * Key under which newInstance stores the StartTo and onCreate reads it back.
     */
    public static final String ARG_START_TO = "com.naver.glink.ARG_START_TO";

    /**
     * Null until loadTabs or setupTabs fills it; replaceTabs later swaps in an unmodifiable list.
     * findTab treats null as having no tabs yet.
     */
    private List<Tab> tabs;
    private ViewGroup tabsView;
    /**
     * Set only at the end of showTab, so it is null before the first selection and findTab returns
     * null for it then.
     */
    private Tab.Type selectedTabType;
    private PlugProgressbar progressBar;

    /**
     * True only after a cafe-info answer built the tabs; onTabsLoaded returns early while it is
     * set, so that answer is applied at most once.
     */
    private boolean dataLoaded;
    private StartTo startTo;

    public TabsFragmentView(Context context) {
        super(context);
    }

    /**
     * Packs the StartTo into the arguments bundle, which onCreate reads back.
     */
    public static TabsFragmentView newInstance(Context context, StartTo startTo) {
        TabsFragmentView fragment = new TabsFragmentView(context);
        Bundle args = new Bundle();
        args.putParcelable(ARG_START_TO, startTo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments startTo stays null.
            startTo = args.getParcelable(ARG_START_TO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_tabs, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabsView = (ViewGroup) view.findViewById(R.id.tabs_view);
        progressBar = (PlugProgressbar) view.findViewById(R.id.tab_progress);

        // On a restore the tabs are not loaded again and the StartTo destination is not reopened;
        // only SdkConfig is brought back.
        if (savedInstanceState != null) {
            // savedInstanceState가 넘어오는 상태에서는 데이터를 요청하지 않음
            SdkConfig.restore(getContext()); // SdkConfig를 복원
        } else {
            // 데이터를 로드함
            loadTabs();
        }
    }

    /**
     * The tab is selected before the destination is pushed because showTab calls
     * TabNavigator.popToRoot; selecting afterwards would pop the destination off again.
     */
    private void openStartTo(StartTo startTo) {
        selectTab(startTo.tabType);
        // Destination values with no case here leave only the tab selected.
        switch (startTo.destination) {
            case ARTICLE:
                TabNavigator.showArticle(startTo.article);
                break;
            case WRITE:
                TabNavigator.showMenu(startTo.writeMenu, false, true);
                break;
            case MENU:
                TabNavigator.showMenu(startTo.menu, true, false);
                break;
            case ALL_VIDEOS:
                TabNavigator.showMenu(Menu.allVideos(null));
                break;
            case ALL_IMAGES:
                TabNavigator.showMenu(Menu.allImages(null));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Badges are requested again on each resume, so notices checked or alarms read while
        // paused are reflected.
        updateBadges();
    }

    /**
     * The notice badge shows when the newer of the event and notice timestamps is later than the
     * stored last-check time. For example, event 1000 and notice 1500 give 1500; a last check of
     * 1200 shows the badge, and a last check of 1500 hides it. The live badge shows while the live
     * alarm is unread.
     */
    void updateBadges() {
        ArticleRequests.requestCafeInfo(getContext(),
                new RequestListener() {
                    @Override
                    public void onSuccess(@NonNull Response response) {
                        onInfoLoaded((Responses.CafeInfoResponse) response);
                    }

                    public void onInfoLoaded(@NonNull final Responses.CafeInfoResponse info) {
                        Tab noticeTab = findTab(Tab.Type.NOTICE);
                        if (noticeTab != null) {
                            long updateTimestamp = Math.max(info.eventUpdateTimestamp, info.noticeUpdateTimestamp);
                            if (DeviceUtils.getLastNoticeCheckTime(getContext()) < updateTimestamp) {
                                noticeTab.showNewIcon = true;
                            } else {
                                noticeTab.showNewIcon = false;
                            }
                        }

                        Tab liveTab = findTab(Tab.Type.STREAMING);
                        if (liveTab != null) {
                            liveTab.showNewIcon = !LiveAlarmHelper.isLiveAlarmRead();
                        }

                        // Only Tab fields changed, so the existing item views are re-bound instead
                        // of rebuilt.
                        refreshTabViews();
                    }
                }
        );
    }

    /**
     * With streaming disabled, or when the cafe-info request fails, the tabs come from setupTabs'
     * defaults and dataLoaded stays false. On success the live flag decides which tab types are
     * created.
     */
    private void loadTabs() {
        showProgress();
        // 스트리밍 설정에 따라서 카페정보 요청 여부 결정
        if (StreamingHelper.isStreamingEnabled() == false) {
            hideProgress();
            dataLoaded = false;
            setupTabs(tabsView);
            openStartTo(startTo);
        } else {
            ArticleRequests.requestCafeInfo(getContext(), new RequestListener() {

                @Override
                public void onSuccess(@NonNull Response response) {
                    onInfoLoaded((Responses.CafeInfoResponse) response);
                }

                @Override
                public void onFailure(@NonNull PlugError plugError) {
                    hideProgress();
                    dataLoaded = false;
                    setupTabs(tabsView);
                    openStartTo(startTo);
                }

                public void onInfoLoaded(@NonNull final Responses.CafeInfoResponse info) {
                    hideProgress();
                    dataLoaded = true;
                    // Live only when the server reports live and streaming is enabled locally. For
                    // example, info.live true with streaming disabled gives false.
                    boolean live = info.live && StreamingHelper.isStreamingEnabled(); // 기본 세팅과 동적 세팅을 &&

                    // info(동적 설정값)를 SdkConfig(정적 설정값)에 고려한다.
                    SdkConfig.setLiveEnabled(getContext(), live);

                    // Assigned before setupTabs so it does not fall back to the default tab set.
                    tabs = TabNavigator.createTabs(TabNavigator.getTabTypes(live));
                    setupTabs(tabsView);
                    openStartTo(startTo);
                    // The badge update from onResume may have answered before these tabs existed.
                    updateBadges();
                }
            });
        }
    }

    /**
     * Applies a late cafe-info answer to tabs already built from defaults. It skips when an answer
     * was already applied, when info is null, or when no tabs exist yet. Through replaceTabs the
     * banners tab keeps its fragment, which is refreshed if it is on screen.
     */
    void onTabsLoaded(Responses.CafeInfoResponse info) {
        if (dataLoaded || info == null || tabs == null) {
            return;
        }

        dataLoaded = true;
        boolean live = info.live && StreamingHelper.isStreamingEnabled(); // 기본 세팅과 동적 세팅을 &&
        replaceTabs(TabNavigator.createTabs(TabNavigator.getTabTypes(live)), Tab.Type.BANNERS);

        // refresh the banners tab when it is attached
        for (Tab tab : tabs) {
            if (tab.fragmentView != null && tab.fragmentView.isAttachedToWindow() && tab.type == Tab.Type.BANNERS) {
                tab.fragmentView.refresh();
            }
        }

        // info(동적 설정값)를 SdkConfig(정적 설정값)에 고려한다.
        SdkConfig.setLiveEnabled(getContext(), live);

        // setupTabs only appends items, so the old items are removed first; otherwise every tab
        // would appear twice.
        tabsView.removeAllViews();
        setupTabs(tabsView);
        openStartTo(startTo);
    }

    /**
     * Keeps the old Tab of the given type, if its fragment was added, so its fragment view and
     * state survive. All other old fragments are removed in one transaction. Example: old [BANNERS
     * added, NOTICE] and new [BANNERS, NOTICE, STREAMING] give [old BANNERS, new NOTICE, new
     * STREAMING], with the old NOTICE fragment removed.
     */
    void replaceTabs(List<Tab> newSet, Tab.Type type) {
        List<Tab> tabs = new ArrayList<>();

        DialogFragmentManager.Transaction fragmentTransaction = DialogFragmentManager.getInstance().beginTransaction();

        Tab targetTab = null;

        // Reads the current list, so this.tabs must already be built.
        for (Tab each : this.tabs) {
            // A tab of the kept type that was never added is removed like the others.
            if (each.added && each.type == type) {
                targetTab = each;
            } else {
                fragmentTransaction.remove(each.fragmentView);
            }
        }

        for (Tab each : newSet) {
            if (targetTab != null && targetTab.type == each.type) {
                each = targetTab;
            }
            tabs.add(each);
        }

        fragmentTransaction.commit();
        // The list itself cannot change afterwards, though the Tab objects in it still have their
        // added and showNewIcon flags written.
        this.tabs = Collections.unmodifiableList(tabs);
    }

    /**
     * Falls back to the default tabs when none were built. In landscape the bar's width is set to
     * tabWidth, otherwise its height to tabHeight. Each item is inflated with tabsView only for
     * layout parameters, then added with a fixed tabWidth by tabHeight size. Its TabHolder is
     * stored as the view tag so refreshTabViews can find it.
     */
    private void setupTabs(ViewGroup tabsView) {
        tabsView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black2));

        if (tabs == null) {
            tabs = TabNavigator.createDefaultTabs();
        }

        // 컨테이너 뷰 width or height 크기 설정
        ViewGroup.LayoutParams layoutParams = tabsView.getLayoutParams();
        if (SdkConfig.isLandscape()) {
            layoutParams.width = SdkConfig.getLayoutScaler().tabWidth;
        } else {
            layoutParams.height = SdkConfig.getLayoutScaler().tabHeight;
        }
        tabsView.setLayoutParams(layoutParams);

        // 탭 개별 아이템 생성
        for (Tab tab : tabs) {
            View tabItem = LayoutInflater.from(getContext()).inflate(R.layout.item_tab, tabsView, false);
            View selectedLine = tabItem.findViewById(R.id.image_view);

            tabItem.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black2));
            // The theme is applied to the image_view child, the same view TabHolder later uses for
            // the tab icon.
            SdkConfig.getTheme().apply(selectedLine);
            TabHolder tabHolder = new TabHolder(tab.type, tabItem);
            tabHolder.bind(tab);
            tabItem.setTag(tabHolder);

            int w = SdkConfig.getLayoutScaler().tabWidth;
            int h = SdkConfig.getLayoutScaler().tabHeight;
            tabsView.addView(tabItem, new LinearLayout.LayoutParams(w, h));
        }
    }

    /**
     * Wraps one item view for a fixed tab type; bind ignores any Tab of another type.
     */
    private class TabHolder {
        final Tab.Type type;
        final View view;
        final ImageView imageView;
        final ImageView newIcon;

        TabHolder(Tab.Type type, View view) {
            this.type = type;
            this.view = view;
            this.imageView = (ImageView) view.findViewById(R.id.image_view);
            // The 19 by 19 size is then overridden by min(width, height) on both sides, making the
            // icon a square that fits the smaller tab side. For example, tabWidth 120 and
            // tabHeight 90 give a 90 by 90 icon.
            SdkConfig.getLayoutScaler().setSize(imageView, 19, 19);
            int w = SdkConfig.getLayoutScaler().tabWidth;
            int h = SdkConfig.getLayoutScaler().tabHeight;
            imageView.getLayoutParams().width = Math.min(w, h);
            imageView.getLayoutParams().height = Math.min(w, h);

            this.newIcon = (ImageView) view.findViewById(R.id.new_icon);

            // The streaming tab gets the 24 by 14 live mark and the others the 14 by 14 new mark.
            // In landscape both sit at the top right with a 4dp right margin. In portrait the
            // right margin is 6dp for the live mark and 16dp for the new mark.
            if (Tab.Type.STREAMING.equals(type)) {
                newIcon.setImageResource(R.drawable.cf_blt_tag_live);
                SdkConfig.getLayoutScaler().setSize(newIcon, 24, 14);  // live mark 크기 지정
                if (SdkConfig.isLandscape()) {
                    DensityUtils.addRules(newIcon, Arrays.asList(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT));	// live mark 위치 지정
                    DensityUtils.setMargins(newIcon, 0, DensityUtils.dpToPx(6.0F), DensityUtils.dpToPx(4.0F), 0);				// live mark 여백 지정
                } else {
                    DensityUtils.addRules(newIcon, Arrays.asList(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT));
                    DensityUtils.setMargins(newIcon, 0, DensityUtils.dpToPx(6.0F), DensityUtils.dpToPx(6.0F), 0);
                }
            } else {
                newIcon.setImageResource(R.drawable.cf_blt_tag_new);
                SdkConfig.getLayoutScaler().setSize(newIcon, 14, 14);
                if (SdkConfig.isLandscape()) {
                    DensityUtils.addRules(newIcon, Arrays.asList(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT));
                    DensityUtils.setMargins(newIcon, 0, DensityUtils.dpToPx(6.0F), DensityUtils.dpToPx(4.0F), 0);
                } else {
                    DensityUtils.addRules(newIcon, Arrays.asList(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT));
                    DensityUtils.setMargins(newIcon, 0, DensityUtils.dpToPx(6.0F), DensityUtils.dpToPx(16.0F), 0);
                }
            }
        }

        /**
         * A Tab of another type is ignored. A NONE tab renders as an empty slot with both images
         * gone and no click listener. Otherwise the activated state marks the selected tab.
         */
        void bind(final Tab tab) {
            if (tab.type != type) {
                return;
            }
            if (tab.type == Tab.Type.NONE) {
                imageView.setVisibility(View.GONE);
                newIcon.setVisibility(View.GONE);
                return;
            }

            view.setActivated(type == selectedTabType);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 보고 있는 홈 탭을 다시 누르면 채널 목록을 연다.
                    if (tab.type == Tab.Type.BANNERS && tab.type == selectedTabType) {
                        // The banners tab only opens the channel list when it is already the
                        // selected tab; a first tap just selects it.
                        showChannels();
                    } else {
                        selectTab(tab.type);
                    }
                }
            });

            imageView.setImageResource(tab.iconResId);
            newIcon.setVisibility(tab.showNewIcon ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Each child is bound to whatever Tab currently has its holder's type, so after replaceTabs
     * the holders pick up the new Tab objects. Children without a TabHolder tag are skipped.
     */
    private void refreshTabViews() {
        for (int i = 0; i < tabsView.getChildCount(); i++) {
            View view = tabsView.getChildAt(i);
            if (view.getTag() instanceof TabHolder) {
                TabHolder holder = (TabHolder) view.getTag();
                holder.bind(findTab(holder.type));
            }
        }
    }

    /**
     * An unknown type, or no tabs at all, gives a null Tab. showTab still hides the progress and
     * keyboard and pops to root before returning.
     */
    public void selectTab(Tab.Type type) {
        Tab tab = findTab(type);
        showTab(tab);
    }

    private void showTab(Tab showTab) {
        hideProgress();
        hideKeyboard();
        // Runs before the null check, so even a failed selection clears the navigation stack.
        TabNavigator.popToRoot();

        if (showTab == null || showTab.fragmentView == null) {
            return;
        }

        DialogFragmentManager.Transaction fragmentTransaction = DialogFragmentManager.getInstance().beginTransaction();

        for (Tab tab : tabs) {
            if (tab.fragmentView == null) {
                continue;
            }
            if (tab.equals(showTab)) {
                // Added only once: besides the added flag, a fragment already registered under the
                // tag is shown instead of being added again.
                if (tab.added == false && DialogFragmentManager.getInstance().findFragment(tab.type.fragmentTag) == null) {
                    tab.added = true;
                    fragmentTransaction.add(tab.fragmentView, tab.type.fragmentTag, this, R.id.tab_contents);
                } else {
                    fragmentTransaction.show(tab.fragmentView);
                }
            } else {
                // Only tabs whose fragment is registered are hidden.
                if (DialogFragmentManager.getInstance().findFragment(tab.type.fragmentTag) != null) {
                    fragmentTransaction.hide(tab.fragmentView);
                }
            }
        }
        fragmentTransaction.commit();

        // selectedTabType still holds the previous type here, so this finds the tab being left.
        // Reselecting the same tab calls onTabHidden and then onTabShown on it.
        Tab selectedTab = findTab(selectedTabType);

        // notify the previously selected tab
        if (selectedTab != null) {
            selectedTab.fragmentView.onTabHidden();
        }
        showTab.fragmentView.onTabShown();
        // Opening the notice tab stores now as the last-check time, so updateBadges keeps the
        // badge off until a newer update timestamp arrives. Opening the streaming tab marks the
        // live alarm read.
        if (Tab.Type.NOTICE.equals(showTab.type)) {
            DeviceUtils.setLastNoticeCheckTime(getContext(), System.currentTimeMillis());
            showTab.showNewIcon = false;
        } else if (Tab.Type.STREAMING.equals(showTab.type)) {
            LiveAlarmHelper.setLiveAlarmRead();
            showTab.showNewIcon = false;
        }

        // Must follow the previous-tab lookup above; refreshTabViews then redraws the activated
        // state and badges.
        selectedTabType = showTab.type;
        refreshTabViews();
    }

    /**
     * Returns null when no tab has that type, including a null type before any selection, and
     * before the tabs are built (the badge update can answer first).
     */
    Tab findTab(Tab.Type type) {
        if (tabs == null) {
            return null;
        }
        for (Tab tab : tabs) {
            if (tab.type == type) {
                return tab;
            }
        }
        return null;
    }

    public Tab.Type getSelectedTabType() {
        return selectedTabType;
    }

    void showProgress() {
        // progressBar is assigned only in onViewCreated, so calls before the view exists do
        // nothing.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the channels and lists their names. The current channel is preselected by the index
     * of its name, or NO_ID when no channel is set; a name missing from the list gives indexOf's
     * -1.
     */
    private void showChannels() {
        ArticleRequests.forChannelsRequest.execute(getContext(), new RequestListener<Responses.CafeInfoResponse>() {
            @Override
            public void onSuccess(@NonNull Responses.CafeInfoResponse info) {
                List<String> names = new ArrayList<>();
                for (Responses.Channel channel : info.getChannels()) {
                    names.add(channel.name);
                }
                ItemsDialogFragmentView.showItemsWithIcon(getContext(), ItemsDialogFragmentView.CHANNELS_DIALOG_TAG,
                        getString(R.string.channels), names, SdkConfig.getChannel() == null
                                ? ItemsDialogFragmentView.NO_ID : names.indexOf(SdkConfig.getChannel().name), null);
            }
        });
    }

    @Subscribe
    public void onItemsDialogEvent(final ItemsDialogFragmentView.ItemClickEvent event) {
        // Item clicks arrive by bus subscription, so only events carrying the channels dialog tag
        // are handled.
        if (TextUtils.equals(event.tag, ItemsDialogFragmentView.CHANNELS_DIALOG_TAG)) {
            // The list is fetched again so event.position can be mapped back to a channel, in the
            // same order showChannels used for the names.
            ArticleRequests.forChannelsRequest.execute(getContext(), new RequestListener() {
                @Override
                public void onSuccess(@NonNull Response response) {
                    onInfoLoaded((Responses.CafeInfoResponse) response);
                }

                public void onInfoLoaded(@NonNull final Responses.CafeInfoResponse info) {
                    AlertDialogFragmentView.createMessageDialog(getContext(),
                            getString(R.string.menu_change_channel)).setListener(new AlertDialogFragmentView.ButtonClickListener() {
                        @Override
                        public void notifyPositive(DialogInterface dialog, int which) {
                            Responses.Channel channel = info.getChannels().get(event.position);
                            // A change is requested only when the picked channel's id differs from
                            // the current one.
                            boolean changeChannel = channel.channelId != SdkConfig.getChannel().getChannelId();
                            if (changeChannel) {
                                changeChannel(channel);
                            }
                        }
                    }).show();
                }
            });
        }
    }

    /**
     * On success the tabs are rebuilt for the new channel's live state, keeping the banners
     * fragment as onTabsLoaded does, and ArticleRequests is cleared. A live alarm is then sent,
     * badges are updated and banners is selected. On failure only a toast with the error message
     * is shown.
     */
    private void changeChannel(Responses.Channel channel) {
        ArticleRequests.requestChannelChange(getContext(), channel.getCafeId(), channel.getChannelCode(), new RequestListener() {
            @Override
            public void onSuccess(@NonNull Response response) {
                onInfoLoaded((Responses.CafeInfoResponse) response);
            }

            @Override
            public void onFailure(@NonNull PlugError plugError) {
                Toast.makeText(getContext(), plugError.errorMessage, Toast.LENGTH_LONG).show();
            }

            public void onInfoLoaded(@NonNull final Responses.CafeInfoResponse info) {
                boolean live = info.live && StreamingHelper.isStreamingEnabled();

                replaceTabs(TabNavigator.createTabs(TabNavigator.getTabTypes(live)), Tab.Type.BANNERS);

                // refresh the banners tab when it is attached
                for (Tab tab : tabs) {
                    if (tab.fragmentView != null && tab.fragmentView.isAttachedToWindow() && tab.type == Tab.Type.BANNERS) {
                        tab.fragmentView.refresh();
                    }
                }

                // info(동적 설정값)를 SdkConfig(정적 설정값)에 고려한다.
                SdkConfig.setLiveEnabled(getContext(), live);

                // Same reason as in onTabsLoaded: setupTabs appends, so the old items must go
                // first.
                tabsView.removeAllViews();
                setupTabs(tabsView);

                ArticleRequests.clear();

                // 채널변경에 따른 라이브 알람 보내기
                LiveAlarmHelper.sendLiveAlarm(getContext(), info.live);

                // 뱃지 갱신
                updateBadges();

                // Selected last so the rebuilt bar marks banners active and its fragment is shown.
                selectTab(Tab.Type.BANNERS);
            }
        });
    }

    @Subscribe
    public void onLiveAlarm(LiveAlarmMessage message) {
        // A null message, or no streaming tab, leaves the badges unchanged.
        if (message == null) {
            return;
        }

        Tab liveTab = findTab(Tab.Type.STREAMING);
        if (liveTab == null) {
            return;
        }
        // The live badge shows while this particular alarm is unread.
        boolean alarmRead = LiveAlarmHelper.isRead(message);
        liveTab.showNewIcon = !alarmRead;
        refreshTabViews();
    }
}

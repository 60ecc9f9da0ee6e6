/*
 * Base fragment for a home page. It builds a header with a collapsing app bar, a tab indicator and
 * a view pager, then fills the pager with a tab list taken from server config, or else from a
 * default list that the subclass supplies. onViewCreated creates a main-thread handler and calls
 * bindOrLoadTabs. If no list is held yet, a worker thread fetches one and posts MSG_BIND_CONTENT,
 * so bindContentView runs on the UI thread. An empty list shows a retry view and waits for a
 * config reload. Show, hide and reselect calls are passed on to tab fragments, and event bus
 * messages refresh a red dot on the tab with page id 1010.
 */
package com.soldaren.wallpaper.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.soldaren.common.config.IServerConfig;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.main.MainTabFragmentData;
import com.soldaren.wallpaper.ui.base.CommonSubTabFragment;
import com.soldaren.wallpaper.user.UserAttentionPostListFragment;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.PopWindowUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.batch.BatchSetDataManager;
import com.soldaren.wallpaper.view.indicator.HomeNavigatorAdapter;
import com.soldaren.wallpaper.view.popup.HomeTabMenuPopup;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.OnTabClickListener;

/**
 * Subclasses supply the home tab id and the two tab list sources. The two header container hooks
 * are optional.
 */
public abstract class BaseHomeFragment extends BaseFragment implements BottomFragmentSwitchInter, Observer {
    /**
     * Message code that fetchTabData posts and that the handler checks before it binds the tabs.
     */
    private static final int MSG_BIND_CONTENT = 100;
    private View rootView;
    private View toolbar;
    private LinearLayout toolbarContainer;
    private MagicIndicator magicIndicator;
    private FixViewPager viewPager;
    private TabAdapter tabAdapter = null;
    private LinearLayout tabMoreLayout;
    private View loadingFailedView;
    private View tabDividerView;
    private HomeNavigatorAdapter navigatorAdapter;
    private ConfigChangeListener configListener;
    /**
     * Tab list shared by the pager adapter, the navigator adapter and the menu popup. fetchTabData
     * sets it on a worker thread, and onDestroy clears it and sets it to null, so readers check
     * for null and empty first.
     */
    private List<TabFragmentData> tabFragmentDataList;
    /**
     * Created in onViewCreated and set to null in onDestroyView. While it is null, fetchTabData
     * sends no bind message.
     */
    private Handler handler = null;
    /**
     * Last offset reported by the app bar, read through getVerticalOffset.
     */
    private int verticalOffset;
    private OnAppBarOffsetChangedListener appBarOffsetListener;

    /**
     * Fallback list that fetchTabData uses when the server config list is null or empty.
     */
    protected abstract List<TabFragmentData> createDefaultFragmentDataList();

    /**
     * 获取配置文件中的自定义 Fragment 列表
     */
    protected abstract List<TabFragmentData> getServiceConfigFragmentDataList();

    // 获取 当前主页的 ID, 由 HomeTabManage 中定义
    protected abstract int getHomeTab();

    /**
     * Called from onCreateView with the top header container. The default does nothing.
     */
    protected void initHeadContainer(LinearLayout toolbar) {
    }

    /**
     * Called from onCreateView with the container below the header. The default does nothing.
     */
    protected void initHeadBtmContainer(LinearLayout toolbarBottomContainer) {
    }

    /**
     * 更新指定tab的小红点显示状态
     */
    private void updateTabDotStatus() {
        // Only the first MainTabFragmentData with page id 1010 is checked. The navigator redraws
        // only when that tab's dot state flips, so repeated events with no change cause no redraw.
        if (tabFragmentDataList == null || tabFragmentDataList.size() == 0) {
            return;
        }
        for (TabFragmentData data : tabFragmentDataList) {
            if (data instanceof MainTabFragmentData) {
                MainTabFragmentData tabData = (MainTabFragmentData) data;
                if (tabData.getPageId() == 1010) {
                    boolean oriState = tabData.isShowDot();
                    tabData.updateDotStatus();
                    if (oriState != tabData.isShowDot() && navigatorAdapter != null) {
                        navigatorAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    @Nullable
    private TabFragmentData getTabDataAt(int position) {
        // Returns null for any index outside the list, so listeners can pass raw pager or menu
        // positions straight in.
        if (tabFragmentDataList == null || position < 0 || position >= tabFragmentDataList.size()) {
            return null;
        }

        return tabFragmentDataList.get(position);
    }

    /**
     * Binds at once when a list is already held, which happens when the view is recreated but the
     * fragment instance survives, because only onDestroy drops the list. Otherwise it loads the
     * list off the main thread. Called from onViewCreated and from ConfigChangeListener.
     */
    private synchronized void bindOrLoadTabs() {
        if (tabFragmentDataList != null && tabFragmentDataList.size() != 0) {
            bindContentView();
        } else {
            new Thread(() -> fetchTabData()).start();
        }
    }

    private void initNavigator() {
        // The adapter shares the pager and the tab list, so it needs both to be set before this
        // runs.
        navigatorAdapter = new HomeNavigatorAdapter(viewPager, tabFragmentDataList);
        navigatorAdapter.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onClick(int position) {
                logNavigatorTabClick(getTabDataAt(position));
            }

            @Override
            public void onReClick(int position) {
                // Reselecting the current tab first passes the reselect to that tab's fragment,
                // then logs it like a normal click.
                reClick();
                logNavigatorTabClick(getTabDataAt(position));
            }
        });

        // 5 dp padding on each side of the indicator strip.
        int padding = (int) DensityUtils.dp2px(5.0F);
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setLeftPadding(padding);
        commonNavigator.setRightPadding(padding);
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // ViewPagerHelper.bind keeps the indicator's selection and scroll in step with pager
        // swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // onDestroyView removes this skin listener, so each new view registers its own adapter.
        SkinManager.getInstance().addSkinChangeListener(navigatorAdapter);

        tabMoreLayout.setOnClickListener(v -> onMoreButtonClick(v));
    }

    /**
     * Runs on the worker thread started by bindOrLoadTabs. The config list is tried first, and the
     * subclass default is used only when that list is null or empty.
     */
    private void fetchTabData() {
        tabFragmentDataList = getServiceConfigFragmentDataList();
        if (tabFragmentDataList == null || tabFragmentDataList.size() == 0) {// 从服务器获取失败, 创建默认列表
            tabFragmentDataList = createDefaultFragmentDataList();
        }

        // The field is copied to a local so that onDestroyView setting it to null cannot hit
        // between the check and the send. If the view is already gone, no message is sent.
        Handler h = handler;
        if (h != null) {
            h.sendEmptyMessage(MSG_BIND_CONTENT);
        }
    }

    private void onMoreButtonClick(View v) {
        // Ignores rapid repeat taps and taps made before any tab exists.
        if (CommonUtils.isFastClick() || tabFragmentDataList == null || tabFragmentDataList.size() == 0) {
            return;
        }
        UmengEvent.logHomeTabMoreButtonClick(getTabName());
        final HomeTabMenuPopup popup = new HomeTabMenuPopup(mActivity, tabFragmentDataList, viewPager.getCurrentItem());
        // A y offset of minus the button's height moves the drop-down up by the button's own
        // height.
        PopWindowUtils.showAsDropDown(mActivity, popup, tabMoreLayout, 0, -tabMoreLayout.getHeight());
        // Choosing an entry moves the pager through selectTabFromMenu.
        popup.setOnTabClickListener(tabIndex -> selectTabFromMenu(tabIndex));
    }

    private void selectTabFromMenu(int index) {
        // An index outside the list gives null and is ignored. Only MainTabFragmentData entries
        // are logged, but any valid entry is selected.
        TabFragmentData data = getTabDataAt(index);
        if (data != null) {
            if (data instanceof MainTabFragmentData) {
                UmengEvent.logHomeTabMoreListClick(getTabName() + "_" + ((MainTabFragmentData) data).getStatisticsName());
            }
            viewPager.setCurrentItem(index);
        }
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset is stored before the listener is told, so the listener reads the new value
        // through getVerticalOffset.
        this.verticalOffset = verticalOffset;
        if (appBarOffsetListener != null) {
            appBarOffsetListener.offsetChangedListener();
        }
    }

    private void applyStatusBarToToolbar() {
        // Run through View.post from onCreateView, so it runs on a later main-thread pass rather
        // than during inflation.
        CommonUtils.setStatusBarPaddingAndHeight(toolbar);
    }

    private void applyStatusBarToContainer() {
        // Posted the same way as the toolbar padding, for the header container.
        CommonUtils.setStatusBarPaddingAndHeight(toolbarContainer);
    }

    /**
     * Event name is the home tab name, an underscore, then the tab's statistics name: home name
     * "A" and statistics name "b" log "A_b". An empty statistics name logs nothing.
     */
    private void logNavigatorTabClick(TabFragmentData data) {
        if (data instanceof MainTabFragmentData) {
            String name = ((MainTabFragmentData) data).getStatisticsName();
            if (!StringUtils.isEmpty(name)) {
                UmengEvent.logHomeNavigatorTabClick(getTabName() + "_" + name);
            }
        }
    }

    /**
     * Built like the click event, but logged each time a tab becomes the selected page.
     */
    private void logTabShow(TabFragmentData data) {
        if (data instanceof MainTabFragmentData) {
            String name = ((MainTabFragmentData) data).getStatisticsName();
            if (!StringUtils.isEmpty(name)) {
                UmengEvent.logHomeTabFragmentShow(getTabName() + "_" + name);
            }
        }
    }

    private void updateDividerVisibility(TabFragmentData data) {
        // The divider under the tab strip shows only when the selected tab's fragment is a
        // CommonSubTabFragment.
        if (tabDividerView == null || data == null) return;

        if (data.getInstance() instanceof CommonSubTabFragment) {
            tabDividerView.setVisibility(View.VISIBLE);
        } else {
            tabDividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Touches views, so it must run on the main thread. It is reached from bindOrLoadTabs directly
     * or through the handler message.
     */
    protected void bindContentView() {
        // With an empty list, the retry view is shown and a config listener is registered once. A
        // later config load can then rebind through ConfigChangeListener.
        if (tabFragmentDataList == null || tabFragmentDataList.size() == 0) {
            loadingFailedView.setVisibility(View.VISIBLE);
            loadingFailedView.setOnClickListener(new ReloadClickListener());
            if (configListener == null) {
                configListener = new ConfigChangeListener();
                ServerConfig.getInstance().addConfigListener(configListener);
            }
            return;
        } else {
            loadingFailedView.setVisibility(View.GONE);
        }
        // Once tabs exist the config listener is removed, so later config reloads do not rebind.
        if (configListener != null) {
            ServerConfig.getInstance().delConfigListener(configListener);
            configListener = null;
        }

        // Computed before the adapter is set, so any skip flag placed on the first tab's fragment
        // is already in place when the pager creates its pages.
        int defaultIndex = changeDefaultTab();

        tabAdapter = new com.soldaren.common.ui.adapter.TabAdapter(getChildFragmentManager(), tabFragmentDataList);
        viewPager.setAdapter(tabAdapter);
        // Each bind adds a listener that logs the shown tab, updates the divider and resets
        // MainActivity's batch set data.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                logTabShow(getTabDataAt(position));
                updateDividerVisibility(getTabDataAt(position));
                if (mActivity instanceof MainActivity) {
                    BatchSetDataManager batchSetDataManager = ((MainActivity) mActivity).getBatchSetDataManager();
                    if (batchSetDataManager != null) {
                        batchSetDataManager.reset();
                    }
                }
            }
        });
        initNavigator();
        // Selecting index 0 while the pager is already at 0 fires no page change, so the log and
        // divider update for the first shown tab are done here directly.
        viewPager.setCurrentItem(defaultIndex);
        logTabShow(getTabDataAt(defaultIndex));
        updateDividerVisibility(getTabDataAt(defaultIndex));
    }

    /*
     * 覆盖此方法，改变默认的 tab 显示.
     * 根据 MainTabFragmentData 中的 isDefaultSelected 属性确定选中哪个 Tab. 默认选中第一个 Tab.
     */
    public int changeDefaultTab() {
        // Returns the index of the first MainTabFragmentData marked default selected, or 0.
        // Example: tabs [page 1010, A, B marked default] give 2. Because 2 is above 0, the first
        // tab's fragment, if it is a UserAttentionPostListFragment, is told to skip its first
        // visible call.
        if (tabFragmentDataList == null || tabFragmentDataList.size() == 0) {
            return 0;
        }
        int defaultIndex = 0;
        // Set only when index 0 holds page id 1010.
        Fragment attentionFragment = null ;

        for (int i = 0; i < tabFragmentDataList.size(); i++) {
            TabFragmentData fragmentData = tabFragmentDataList.get(i);
            if (fragmentData instanceof MainTabFragmentData) {
                if (i == 0) {
                    if (((MainTabFragmentData)fragmentData).getPageId() == 1010) {// 如果第一个tab是关注
                        attentionFragment = fragmentData.getInstance() ;
                    }
                }
                if (((MainTabFragmentData)fragmentData).isDefaultSelected()) {
                    defaultIndex = i;
                    // Stops at the first flagged tab, so any later flagged tab is ignored.
                    break;
                }
            }
        }
        if (defaultIndex > 0) {// 默认选中的不是第一个tab时，第一个"关注"页跳过首次可见
            if (attentionFragment instanceof UserAttentionPostListFragment) {
                ((UserAttentionPostListFragment)attentionFragment).setSkipFirstVisible(true);
            }
        }

        return defaultIndex;
    }

    // 根据名字，切换到指定tab. 只能在加载完成配置后使用
    public TabFragmentData changeTab(String name) {
        // Matches names without regard to case and returns the first match. Returns null when the
        // view or list is not ready or nothing matches. name must not be null, because
        // equalsIgnoreCase is called on it.
        if (viewPager != null && tabFragmentDataList != null) {
            for (int i = 0; i < tabFragmentDataList.size(); i++) {
                TabFragmentData tabData = tabFragmentDataList.get(i);
                if (tabData != null && name.equalsIgnoreCase(tabData.getName())) {
                    viewPager.setCurrentItem(i);
                    return tabData ;
                }
            }
        }
        return null ;
    }

    // 根据tab id 来切换 tab. 只能在加载完成配置后使用
    public TabFragmentData changeTab(int id) {
        // Same as the name version but matches getId, returning the first tab with that id.
        if (viewPager != null && tabFragmentDataList != null) {
            for (int i = 0; i < tabFragmentDataList.size(); i++) {
                TabFragmentData tabData = tabFragmentDataList.get(i);
                if (tabData != null && id == tabData.getId()) {
                    viewPager.setCurrentItem(i);
                    return tabData ;
                }
            }
        }
        return null ;
    }

    protected String getTabName() {
        // Maps the subclass's home tab id to the name used as the prefix of every analytics event
        // here.
        return HomeTabManage.getTabName(getHomeTab());
    }

    public int getVerticalOffset() {
        return verticalOffset;
    }

    @Override
    public void hide() {
        // Passes hide to every tab fragment that implements the interface, not only the visible
        // one.
        if (tabFragmentDataList == null || tabFragmentDataList.size() == 0) {
            return;
        }
        for (TabFragmentData data : tabFragmentDataList) {
            if (data.getInstance() instanceof BottomFragmentSwitchInter) {
                ((BottomFragmentSwitchInter) data.getInstance()).hide();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only finds views, applies skin resources and registers listeners. Tabs are bound later,
        // from onViewCreated.
        rootView = inflater.inflate(R.layout.wallpaperdd_fragment_homepage, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        magicIndicator = rootView.findViewById(R.id.tab_view);
        viewPager = rootView.findViewById(R.id.pager_vp);
        tabMoreLayout = rootView.findViewById(R.id.tab_more_ll);
        loadingFailedView = rootView.findViewById(R.id.loading_failed_rl);
        tabDividerView = rootView.findViewById(R.id.tab_divider_view);

        toolbarContainer = rootView.findViewById(R.id.toolbar_container);
        LinearLayout toolbarBottomContainer = rootView.findViewById(R.id.toolbar_bottom_container);

        SkinManager skinManager = SkinManager.getInstance();
        ImageView moreTag = rootView.findViewById(R.id.more_tag_iv);
        skinManager.setDrawableColor(moreTag, "icon_more_tag_color");

        ImageView tabBg = rootView.findViewById(R.id.head_tab_bg_iv);
        skinManager.setImageDrawable(tabBg, "head_tab_bg");

        View gradient = rootView.findViewById(R.id.tab_more_gradient_view);
        skinManager.setViewBackgroundDrawable(gradient, "home_more_gradient_end_color");

        // Only the home tab with id 1001 gets the skinned header background.
        if (getHomeTab() == 1001) {
            ImageView homeBg = rootView.findViewById(R.id.head_bg_iv);
            skinManager.setImageDrawable(homeBg, "head_home_bg");
        }

        AppBarLayout appBarLayout = rootView.findViewById(R.id.appbar_view);
        // Every offset change goes through onAppBarOffsetChanged.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, i) -> onAppBarOffsetChanged(appBarLayout1, i));
        toolbar.post(() -> applyStatusBarToToolbar());
        toolbarContainer.post(() -> applyStatusBarToContainer());
        initHeadContainer(toolbarContainer);
        initHeadBtmContainer(toolbarBottomContainer);
        // Registered once per view. onDestroyView unregisters both event names.
        EventManager.getInstance().registerEvent("event_user_status_changed", this);
        EventManager.getInstance().registerEvent("event_update_home_tab_dot_status", this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list outlives view recreation and is dropped only here, so a new view in the same
        // fragment rebinds without fetching again.
        if (tabFragmentDataList != null) {
            tabFragmentDataList.clear();
            tabFragmentDataList = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the view references and every registration made for this view, so the next
        // onCreateView starts fresh.
        super.onDestroyView();
        rootView = null;
        viewPager = null;
        magicIndicator = null;
        tabMoreLayout = null;
        loadingFailedView = null;
        tabDividerView = null;
        toolbarContainer = null;
        tabAdapter = null;
        if (handler != null) {
            // Removing pending messages keeps a late MSG_BIND_CONTENT from binding into a
            // destroyed view.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (navigatorAdapter != null) {
            SkinManager.getInstance().removeSkinChangeListener(navigatorAdapter);
            navigatorAdapter.setOnTabClickListener(null);
            navigatorAdapter = null;
        }
        if (configListener != null) {
            ServerConfig.getInstance().delConfigListener(configListener);
            configListener = null;
        }
        EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
        EventManager.getInstance().unregisterEvent("event_update_home_tab_dot_status", this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the main looper, so bindContentView runs on the UI thread even when the message
        // is sent from the fetch thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_BIND_CONTENT) {
                    // handler != this drops messages from a handler replaced by a newer view. The
                    // attach checks skip binding when the fragment has left its host.
                    if (isDetached() || !isAdded() || handler != this) {
                        return;
                    }
                    bindContentView();
                }
            }
        };
        // Must come after the handler is created, because the background fetch posts through it.
        bindOrLoadTabs();
    }

    @Override
    public void reClick() {
        // Passes the reselect only to the current page's fragment, and only when that fragment
        // implements the interface. An out-of-range index is ignored.
        if (tabFragmentDataList == null || viewPager == null) {
            return;
        }

        int index = viewPager.getCurrentItem();
        if (index < 0 || index >= tabFragmentDataList.size()) {
            return;
        }

        TabFragmentData data = tabFragmentDataList.get(index);
        if (data == null) {
            return;
        }
        if (data.getInstance() instanceof BottomFragmentSwitchInter) {
            ((BottomFragmentSwitchInter) data.getInstance()).reClick();
        }
    }

    public void setOnAppBarOffsetChangedListener(OnAppBarOffsetChangedListener listener) {
        appBarOffsetListener = listener;
    }

    @Override
    public void show() {
        // Mirrors hide: every tab fragment that implements the interface is told to show.
        if (tabFragmentDataList == null || tabFragmentDataList.size() == 0) {
            return;
        }
        for (TabFragmentData data : tabFragmentDataList) {
            if (data.getInstance() instanceof BottomFragmentSwitchInter) {
                ((BottomFragmentSwitchInter) data.getInstance()).show();
            }
        }
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        // On a user status change, the bundle must be present. The dot is refreshed when the
        // newest post message id is greater than the last used one, or when the bundle reports
        // "oper_logout". The dot event always refreshes it.
        if ("event_user_status_changed".equalsIgnoreCase(arg.getEventName())) {
            Bundle b = arg.getBundle();
            if (b == null) {
                return;
            }

            UserData userData = WallpaperLoginUtils.getInstance().getUserData();
            // 如果有未读新消息且跟最后阅读的消息ID不同
            if (userData != null && userData.getNewest_post_msg_id() > userData.getUsed_post_msg_id()) {
                updateTabDotStatus();
            } else if ("oper_logout".equalsIgnoreCase(b.getString("key_user_status_changed"))) {
                //用户登出时，需要更新红点
                updateTabDotStatus();
            }
        } else if ("event_update_home_tab_dot_status".equalsIgnoreCase(arg.getEventName())) {
            updateTabDotStatus();
        }
    }

    /**
     * Static, so it keeps no reference to the fragment. It only asks ServerConfig to reload,
     * accepts taps at most once per 2000 ms, and the result arrives through ConfigChangeListener.
     */
    private static class ReloadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (CommonUtils.isFastClick(2000L)) {
                return;
            }
            ServerConfig.getInstance().loadServerConfig();
        }
    }

    /**
     * Called with no arguments after each app bar offset change. The receiver reads the value with
     * getVerticalOffset.
     */
    public interface OnAppBarOffsetChangedListener {
        void offsetChangedListener();
    }

    /**
     * Registered only while the tab list is empty. On a config change it retries bindOrLoadTabs,
     * unless the view has already been destroyed.
     */
    private class ConfigChangeListener implements IServerConfig.IConfigListener {

        @Override
        public void OnConfigListener() {
            if (rootView == null) {
                return;
            }
            bindOrLoadTabs();
        }
    }
}

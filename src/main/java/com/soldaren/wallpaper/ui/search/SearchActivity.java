/*
 * Search screen: the top area holds four rank tabs and a bounded search history, and the search
 * bar drives everything else. Typing while the field has focus sends an asynchronous suggestion
 * request, and only the newest response is applied. A submitted keyword can come from the keyboard
 * action, the title click, a history tag, a suggestion or a hot word, and every one of them ends
 * in search(). search() hides the keyboard and suggestions, writes the keyword and its source into
 * SearchViewModel, rebuilds the result tab view, adds it to contentLayout and pushes the keyword
 * into the saved history. Back and the close icon tear the result view down again, with a ringtone
 * stop before each removal.
 */
package com.soldaren.wallpaper.ui.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.adapter.TabStateAdapter;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDSearchBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.ui.base.CommonSubTabFragment;
import com.soldaren.wallpaper.ui.base.CommonTabFragment;
import com.soldaren.wallpaper.ui.base.CommonTabFragmentFactory;
import com.soldaren.wallpaper.ui.community.UserContributionFragment;
import com.soldaren.wallpaper.ui.search.adapter.SearchComplexTitleAdapter;
import com.soldaren.wallpaper.ui.search.adapter.SearchSuggestAdapter;
import com.soldaren.wallpaper.ui.search.fragment.SearchCategoryFragment;
import com.soldaren.wallpaper.ui.search.fragment.SearchComplexFragment;
import com.soldaren.wallpaper.ui.search.fragment.SearchHotWordFragment;
import com.soldaren.wallpaper.ui.search.fragment.SearchMediaListFragment;
import com.soldaren.wallpaper.ui.search.fragment.SearchPostListFragment;
import com.soldaren.wallpaper.ui.search.fragment.SearchUserListFragment;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.view.indicator.SearchNavigatorAdapter;
import com.soldaren.wallpaper.view.indicator.SearchNavigatorTabAdapter;
import com.soldaren.wallpaper.widget.flowlayout.FlowLayout;
import com.soldaren.wallpaper.widget.flowlayout.TagAdapter;
import com.soldaren.wallpaper.widget.flowlayout.TagFlowLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.OnTabClickListener;

/**
 * Implements Observer so that update() receives the clear-focus event registered in onCreate.
 */
@StatisticsPage("搜索")
public class SearchActivity extends BaseActivity implements Observer {
    // 搜索结果tab id
    public static final int SEARCH_COMPLEX = 101;
    /**
     * These ids and SEARCH_COMPLEX tag the result tabs, and onMoreClick matches them against
     * TabFragmentData.getId to find a pager index.
     */
    public static final int SEARCH_IMAGE = 102;
    public static final int SEARCH_VIDEO = 103;
    public static final int SEARCH_POST = 104;
    public static final int SEARCH_USER = 105;
    public static final int SEARCH_RING = 106;
    public static final int SEARCH_COLOR_RING = 107;//炫铃

    /**
     * One of these two values is stored in viewModel.lastKeyword on each search and passed to the
     * result fragments and to logSearchPageSearch, separating hot-word searches from typed ones.
     */
    public static final String SEARCH_FROM_HOT_KEYWORD = "hot_keyword";
    public static final String SEARCH_FROM_USER_INPUT = "user_input";

    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchTabType {}

    /**
     * Capacity given to the SearchLruList that backs the history tags.
     */
    private static final int HISTORY_LIMIT = 10;

    // 搜索栏和toolbar
    private ImageView backIv;
    private EditText searchEt;
    private TextView searchTitleTv;
    private ImageView closeIv;
    private FrameLayout contentLayout;

    // 搜索结果视图
    private View resultView;
    // 榜单tab
    private MagicIndicator tabIndicator;
    private FixViewPager tabPager;

    // 搜索历史记录数据集
    private SearchLruList<String> historyList;
    // 搜索历史adapter
    private TagAdapter<String> historyAdapter;

    // 搜索历史
    private TagFlowLayout historyFlowLayout;
    private LinearLayout historyContent;
    private TextView historyClearTv;
    // 搜索结果的ViewPager
    private FixViewPager resultPager;

    /**
     * Built once in initRankTabs and kept, so the rank fragments are created only when this is
     * still null.
     */
    private List<TabFragmentData> rankTabs;
    private SearchTextWatcher textWatcher;

    /**
     * Its visibility is set only by notifySearchSuggestUpdate, and BackClickListener reads it to
     * decide whether back should just hide the suggestions.
     */
    private RecyclerView suggestRv;
    private SearchSuggestAdapter suggestAdapter;
    // 搜索建议列表数据集
    private List<String> suggestList;
    // 异步请求是否过期的标识。确保搜索建议结果是返回时输入框的搜索词
    private long suggestRequestId = 0;
    private SearchViewModel viewModel;

    // 搜索结果tab
    private List<TabFragmentData> resultTabs = null;

    private LayoutInflater inflater;
    private View tabDivider;
    /**
     * Created lazily by showProgressDialog and set back to null by closeProgressDialog, so at most
     * one dialog is held at a time.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ViewModel is scoped to this activity and carries keyword, lastKeyword and
        // keywordChanged between the listeners and the fragment factories.
        viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        setContentView(R.layout.wallpaperdd_search_activity_layout);
        inflater = LayoutInflater.from(mActivity);

        // The back icon, the title text and the EditText all come from the DDSearchBar rather than
        // from findViewById.
        DDSearchBar searchBar = findViewById(R.id.search_bar);
        backIv = searchBar.getLeftBackIv();
        searchTitleTv = searchBar.getTitleSearchTv();
        searchEt = searchBar.getTitleSearchEt();
        tabIndicator = findViewById(R.id.tab_view);
        tabPager = findViewById(R.id.pager_vp);
        contentLayout = findViewById(R.id.content_fl);
        closeIv = findViewById(R.id.title_search_close_iv);
        suggestRv = findViewById(R.id.search_suggest_rv);
        historyContent = findViewById(R.id.history_content_ll);
        historyClearTv = findViewById(R.id.history_clear_tv);
        historyFlowLayout = findViewById(R.id.history_flow_layout);
        tabDivider = findViewById(R.id.tab_divider_view);

        // The init calls dereference the views found above without null checks, and initHistory
        // also uses inflater, so they must stay after those assignments.
        initListeners();

        initHistory();

        initSuggest();

        initRankTabs();

        // Paired with the unregister in onDestroy, which uses the same event name.
        EventManager.getInstance().registerEvent("event_clear_edit_text_focus", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops update() from reaching this activity after it is destroyed.
        EventManager.getInstance().unregisterEvent("event_clear_edit_text_focus", this);

        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }

        // Detaching the watcher keeps later text changes from calling searchSuggest during
        // teardown.
        if ((searchEt != null) && (textWatcher != null)) {
            searchEt.removeTextChangedListener(textWatcher);
        }

        // The listeners and callbacks in this class null-check these fields and return early once
        // they are cleared.
        tabIndicator = null;
        tabPager = null;
        resultPager = null;
        closeIv = null;
        resultView = null;

        historyClearTv = null;

        if (historyFlowLayout != null) {
            historyFlowLayout = null;
        }

        historyContent = null;
        historyAdapter = null;

        if (historyList != null) {
            historyList.clear();
            historyList = null;
        }

        suggestRv = null;
        suggestAdapter = null;

        if (suggestList != null) {
            suggestList.clear();
            suggestList = null;
        }

        closeProgressDialog();

        System.gc();
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back is routed through the back icon so it follows the same order: close
        // results, then hide suggestions, then finish. The key is consumed only when backIv still
        // exists.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backIv != null) {
                backIv.performClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The dialog is dismissed only if it is showing, but the reference is always dropped, so the
     * next showProgressDialog builds a new one.
     */
    public void closeProgressDialog() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        this.progressDialog = null;
    }

    /**
     * Does nothing when a dialog already exists. The dialog is not cancelable, so it goes away
     * only through closeProgressDialog.
     */
    public void showProgressDialog() {
        if (mActivity == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setTitle("");
            progressDialog.setMessage("正在获取资源，请稍候...");
            progressDialog.show();
        }
    }

    @Override
    public void update(Observable observable, EventInfo arg) {
        if (arg == null) {
            return;
        }
        if ("event_clear_edit_text_focus".equalsIgnoreCase(arg.getEventName())) {
            if (searchEt != null) {
                searchEt.clearFocus();
            }
        }
    }

    private void initListeners() {
        // Hint text comes from the server config key that SearchClickListener also uses as its
        // fallback keyword, with a local literal when the config has no value.
        searchEt.setHint(ConvertUtils.convertToString(ServerConfig.getInstance().getConfig("default_search_keyword"), "搜图"));
        backIv.setOnClickListener(new BackClickListener());
        searchTitleTv.setOnClickListener(new SearchClickListener());
        textWatcher = new SearchTextWatcher();
        searchEt.addTextChangedListener(textWatcher);
        searchEt.setOnFocusChangeListener(new FocusChangeListener());
        searchEt.setOnEditorActionListener(new EditorActionListener());

        // Opens the keyboard as soon as the screen is set up.
        CommonUtils.showSoftKeyboard(searchEt, mActivity);

        closeIv.setOnClickListener(new ClearInputClickListener());
    }

    /**
     * Both the keyboard search action and hardware Enter are turned into a title click, so they
     * get the same keyword checks as SearchClickListener.
     */
    private class EditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (searchTitleTv == null) {
                return false;
            }
            // Hardware Enter arrives as IME_NULL once for key down and once for key up. Consuming
            // the non-down event without acting means one press starts one search.
            if (actionId == EditorInfo.IME_NULL && event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                searchTitleTv.performClick();
                return true;
            }
            return false;
        }
    }

    /**
     * Clearing the text fires SearchTextWatcher, which hides the close icon and, if the field is
     * focused, empties the suggestions. Any attached result view is then removed.
     */
    private class ClearInputClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (viewModel == null) {
                return;
            }

            if ((searchEt == null) || (contentLayout == null)) {
                return;
            }
            UmengEvent.logSearchCloseClearClick();
            searchEt.setText("");
            if ((resultView != null) && (resultView.getParent() != null)) {
                // The ringtone service is stopped every time the result view is dropped or
                // replaced, here, in BackClickListener and in search().
                viewModel.stopRingtoneService();
                contentLayout.removeView(resultView);
                resultView = null;
            }
        }
    }

    /**
     * Reads searchEt.hasFocus() instead of the hasFocus argument. Regaining focus with non-blank
     * input requests suggestions again, which brings the list back after search() hid it.
     */
    private class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (searchEt == null) {
                return;
            }
            if (searchEt.hasFocus()) {
                String input = searchEt.getText().toString().trim();
                if (!StringUtils.isEmpty(input)) {
                    searchSuggest(input);
                }
            }
        }
    }

    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Close-icon visibility follows raw length, so input of only spaces still shows the icon.
         */
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if ((closeIv == null) || (searchEt == null)) {
                return;
            }

            if ((charSequence == null) || (charSequence.length() == 0)) {
                closeIv.setVisibility(View.GONE);
            } else {
                closeIv.setVisibility(View.VISIBLE);
            }

            // search() clears focus before it calls setText, so filling in the keyword there does
            // not start a suggestion request.
            if (searchEt.hasFocus()) {
                // 输入为空时会清空搜索建议
                String inputStr = charSequence != null ? charSequence.toString().trim() : "";
                searchSuggest(inputStr);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * The keyword is not trimmed here. search() compares it trimmed and ignoring case, and history
     * stores it exactly as typed.
     */
    private class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (searchEt == null) {
                return;
            }
            String keyword = searchEt.getText().toString();
            // 输入只有空白或标点时，改用默认搜索词
            Pattern compile = Pattern.compile("[\\p{Blank}|\\p{Punct}]*");
            Matcher matcher = compile.matcher(keyword);
            if (matcher.matches()) {
                keyword = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig("default_search_keyword"), "");
                // With no configured default, blank or punctuation-only input shows a toast and no
                // search runs.
                if (StringUtils.isEmpty(keyword)) {
                    ToastUtils.showShort("请输入合法的字符");
                    return;
                }
            }
            SearchActivity.this.search(keyword);
        }
    }

    /**
     * Checks three states in priority order: an attached result view, then a visible suggestion
     * list, then leaving the screen.
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if ((viewModel == null) || (contentLayout == null)) {
                return;
            }

            if ((resultView != null) && (resultView.getParent() != null)) {
                // For the special keyword string also checked in showResultView, a confirmation
                // dialog is shown before the results are removed. Other keywords are removed at
                // once.
                if ((viewModel.keyword != null) && viewModel.keyword.equals("*#06#审核")) {
                    new DDAlertDialog.Builder(mActivity)
                            .setTitle("确定返回么？")
                            .setLeftButton("确定", this::confirmBack)
                            .setRightButton("取消", null)
                            .show();
                } else {
                    viewModel.stopRingtoneService();
                    contentLayout.removeView(resultView);
                    resultView = null;
                }
            } else if ((suggestRv != null) && (suggestRv.getVisibility() == View.VISIBLE)) {
                // Passing null hides the suggestion list and leaves the screen open.
                notifySearchSuggestUpdate(null);
            } else {
                finish();
            }
        }

        /**
         * Same teardown as the direct branch, plus dismissing the dialog that called it.
         */
        private void confirmBack(DDAlertDialog dialog) {
            viewModel.stopRingtoneService();
            contentLayout.removeView(resultView);
            resultView = null;
            dialog.dismiss();
        }
    }

    /**
     * Saved history is loaded into the bounded list, and the container is hidden when the list is
     * empty. The adapter wraps that same list instance, which search() and clearHistory() later
     * change in place.
     */
    private void initHistory() {
        historyList = new SearchLruList<>(HISTORY_LIMIT);
        List<String> oldHistoryList = SearchHelper.getSearchHistoryList();
        historyList.addAll(oldHistoryList);
        historyContent.setVisibility(ListUtils.isEmpty(historyList) ? View.GONE : View.VISIBLE);
        // The tag layout starts collapsed to a single line, and the view from getExpendView
        // toggles it.
        historyFlowLayout.setMaxLines(1);
        historyFlowLayout.expend(false);
        historyClearTv.setOnClickListener(this::showClearHistoryDialog);
        historyAdapter = new TagAdapter<String>(historyList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView textView = (TextView) inflater.inflate(R.layout.wallpaperdd_item_search_history_tag, historyFlowLayout, false);
                textView.setText(s);
                return textView;
            }

            @Override
            public View getExpendView(FlowLayout parent) {
                View view = inflater.inflate(R.layout.wallpaperdd_item_search_history_expend, historyFlowLayout, false);
                view.setOnClickListener(this::toggleExpend);
                return view;
            }

            private void toggleExpend(View view) {
                // The label is picked from the state before the flip, so collapsing logs the
                // collapse label.
                UmengEvent.logSearchHistoryClick(historyFlowLayout.isExpend() ? "收起" : "展开");
                historyFlowLayout.expend(!historyFlowLayout.isExpend());
            }
        };
        historyFlowLayout.setAdapter(historyAdapter);
        historyFlowLayout.setOnTagClickListener(this::onHistoryTagClick);
    }

    private void showClearHistoryDialog(View view) {
        // The fast-click guard keeps repeated taps from stacking several confirmation dialogs.
        if (CommonUtils.isFastClick()) {
            return;
        }
        new DDAlertDialog.Builder(mActivity)
                .setMessage("确定要清空搜索历史吗？")
                .setLeftButton("取消", null)
                .setRightButtonTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_theme_color))
                .setRightButton("确定", this::onClearHistoryConfirmed)
                .show();
    }

    private boolean onHistoryTagClick(View view, int position, FlowLayout parent) {
        // The position is bounds-checked against historyList. The method returns false in every
        // case.
        if (historyList != null && position < historyList.size()) {
            UmengEvent.logSearchHistoryClick("搜索历史");
            search(historyList.get(position));
        }
        return false;
    }

    /**
     * 初始化搜索结果的tab内容
     */
    private void initResultTabs() {
        // List order sets the pager index: complex 0, video 1, wallpaper 2, post 3, user 4, ring
        // 5. Each tab gets a factory method reference. The factories read viewModel when they are
        // called, and search() sets keyword and lastKeyword before showResultView builds these
        // tabs.
        resultTabs.add(new TabFragmentData(SEARCH_COMPLEX, "综合", this::createComplexFragment));
        resultTabs.add(new TabFragmentData(SEARCH_VIDEO, "视频", this::createVideoFragment));
        resultTabs.add(new TabFragmentData(SEARCH_IMAGE, "壁纸", this::createImageFragment));
        resultTabs.add(new TabFragmentData(SEARCH_POST, "帖子", this::createPostFragment));
        resultTabs.add(new TabFragmentData(SEARCH_USER, "用户", this::createUserFragment));
        resultTabs.add(new TabFragmentData(SEARCH_RING, "铃声", this::createRingFragment));
    }

    private Fragment createResultImageFragment() {
        // Used only for the single tab built for the special keyword in showResultView.
        return SearchResultImageFragment.newInstance(viewModel.keyword, viewModel.lastKeyword);
    }

    private Fragment createPostFragment() {
        return SearchPostListFragment.newInstance(viewModel.keyword, viewModel.lastKeyword);
    }

    private Fragment createImageFragment() {
        // The boolean separates the two media lists: false here for wallpapers, true in
        // createVideoFragment.
        return SearchMediaListFragment.newInstance(viewModel.keyword, viewModel.lastKeyword, false);
    }

    private Fragment createVideoFragment() {
        return SearchMediaListFragment.newInstance(viewModel.keyword, viewModel.lastKeyword, true);
    }

    private Fragment createComplexFragment() {
        SearchComplexFragment searchComplexFragment = SearchComplexFragment.newInstance(viewModel.keyword, viewModel.lastKeyword);
        // The loop scans every tab, and the last tab whose id equals tabId sets the index, which
        // stays 0 when none match. For example, tabId SEARCH_POST (104) gives index 3 and the
        // pager moves to the post tab.
        searchComplexFragment.setSeeMoreListener(new SearchComplexTitleAdapter.SeeMoreListener() {
            @Override
            public void onMoreClick(int tabId) {
                // 跳转到对应id的搜索结果tab
                if (resultTabs != null && resultPager != null) {
                    int index = 0;
                    for (int i = 0; i < resultTabs.size(); i++) {
                        TabFragmentData tab = resultTabs.get(i);
                        if (tab != null && tab.getId() == tabId) {
                            index = i;
                        }
                    }
                    if (index != SEARCH_COMPLEX) {
                        resultPager.setCurrentItem(index);
                    }
                }
            }
        });
        return searchComplexFragment;
    }

    private Fragment createRingFragment() {
        // The ring tab comes from the ringtone component service. It gets only the keyword, not
        // lastKeyword.
        return RingtoneComponent.Ins.service().newDDListFragment(mActivity, new DDListFragmentConfig.Builder()
                .setFrom("wallpaper")
                .setKeyword(viewModel.keyword)
                .setListType("search")
                .cailingSearch(false).build());
    }

    private Fragment createUserFragment() {
        return SearchUserListFragment.newInstance(viewModel.keyword, viewModel.lastKeyword);
    }

    /**
     * A new result view is inflated on every search without being attached, and search() adds it.
     * The resultTabs list is reused, so it is cleared first.
     */
    private void showResultView() {
        resultView = LayoutInflater.from(this).inflate(R.layout.wallpaperdd_search_result, contentLayout, false);
        MagicIndicator resultIndicator = resultView.findViewById(R.id.tab_view);
        resultPager = resultView.findViewById(R.id.pager_view);
        if (resultTabs != null) {
            resultTabs.clear();
        } else {
            resultTabs = new ArrayList<>();
        }
        // The special keyword gets a single wallpaper tab with id 0. Because the list then has one
        // entry, the indicator is hidden below.
        if ("*#06#审核".equals(viewModel.keyword)) {
            resultTabs.add(new TabFragmentData(0, "壁纸", this::createResultImageFragment));
        } else {
            initResultTabs();
            if (resultTabs != null && resultTabs.size() > 0) {
                // onPageSelected does not fire for the first page, so the first tab's show event
                // is logged here by hand.
                TabFragmentData data = resultTabs.get(0);
                UmengEvent.logSearchTabPageShow(data.getName());
            }
        }

        // 搜索结果是切换保持状态的
        resultPager.setAdapter(new TabStateAdapter(getSupportFragmentManager(), resultTabs));

        // 初始化 tabLayout
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        // Adjust mode spreads the tabs across the indicator's width. ViewPagerHelper.bind below
        // keeps the indicator in step with pager scrolling.
        commonNavigator.setAdjustMode(true);
        CommonNavigatorAdapter tabNavigatorAdapter = new SearchNavigatorAdapter(resultPager, resultTabs);
        commonNavigator.setAdapter(tabNavigatorAdapter);
        resultIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(resultIndicator, resultPager);

        resultPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
                // The index is bounds-checked before the tab name is read for the statistics
                // event.
                if (resultTabs != null && index >= 0 && index < resultTabs.size()) {
                    TabFragmentData data = resultTabs.get(index);
                    if (data != null) {
                        UmengEvent.logSearchTabPageShow(data.getName());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // A single tab needs no indicator.
        if (resultTabs.size() == 1) {
            resultIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * 搜索关键字
     *
     * @param keyword 搜索关键字
     */
    private void search(String keyword) {
        // Returns quietly if the views or viewModel are gone, or if the keyword is empty.
        if (viewModel == null || contentLayout == null || searchEt == null) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        hideKeyboard();
        // Focus is cleared before the text is written, so the watcher does not treat the keyword
        // as new input needing suggestions.
        searchEt.clearFocus();
        // The text is rewritten only when it differs after trimming and ignoring case. For
        // example, typed "Cat " with keyword "cat" leaves the field as typed.
        if (!StringUtils.equalsIgnoreCase(keyword, searchEt.getText().toString().trim())) {
            searchEt.setText(keyword);
        }
        // 开始搜索时隐藏搜索建议
        notifySearchSuggestUpdate(null);

        // When SearchHelper handles the keyword itself, the method stops here: no results, no
        // statistics and no history entry.
        if (SearchHelper.tryExecuteAgreement(mActivity, keyword)) {
            return;
        }

        viewModel.stopRingtoneService();
        viewModel.keyword = keyword;

        // keywordChanged is set only by onHotWordClick and is reset here, so one hot-word click
        // marks one search. If search() returns before this point, the flag stays set and the next
        // completed search is counted as a hot word.
        if (viewModel.keywordChanged) {
            viewModel.lastKeyword = SEARCH_FROM_HOT_KEYWORD;
            viewModel.keywordChanged = false;
            UmengEvent.logSearchHotKeywordClick(keyword); // 热词榜统计
        } else {
            viewModel.lastKeyword = SEARCH_FROM_USER_INPUT;
            UmengEvent.logSearchUserInputClick(keyword); // 用户输入统计
        }
        // 搜索页面点击
        UmengEvent.logSearchPageSearch(viewModel.lastKeyword);

        // Any previous result view is removed before the new one is built, so only one is attached
        // at a time.
        if (resultView != null) {
            contentLayout.removeView(resultView);
            resultView = null;
        }
        showResultView();
        // The result view is added as the last child, which a FrameLayout draws above its earlier
        // children.
        contentLayout.addView(resultView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (historyList != null) {
            // addFirst puts the keyword at the front of the history. The list is then given back
            // to the adapter, redrawn and saved through SearchHelper.
            historyList.addFirst(keyword);
            historyAdapter.setList(historyList);
            historyAdapter.notifyDataChanged();
            SearchHelper.saveSearchHistory(historyList);
            historyContent.setVisibility(ListUtils.isEmpty(historyList) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 清空搜索历史
     */
    private void clearHistory() {
        // Clears the same list instance the adapter holds, saves the empty list, then hides and
        // collapses the history area.
        if (historyList != null) {
            historyList.clear();
        }
        if (historyAdapter != null) {
            historyAdapter.setList(historyList);
            historyAdapter.notifyDataChanged();
        }
        SearchHelper.saveSearchHistory(historyList);
        historyContent.setVisibility(View.GONE);
        historyFlowLayout.expend(false);
    }

    /**
     * 确认清空搜索历史
     */
    private void onClearHistoryConfirmed(DDAlertDialog dialog) {
        // Logs the statistics event before clearing, then closes the dialog that called this
        // method.
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_SEARCH_HISTORY_CLEAR");
        clearHistory();
        dialog.dismiss();
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        if ((mActivity == null) || (searchEt == null)) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Uses the EditText's window token, so it works however the keyboard was opened.
        imm.hideSoftInputFromWindow(searchEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void searchSuggest(final String keyword) {
        // Empty input hides suggestions without making a request.
        if (TextUtils.isEmpty(keyword)) {
            notifySearchSuggestUpdate(null);
            return;
        }

        // 异步请求回来，可能已过期，用suggestRequestId来校验结果有效性
        HttpCallback<String> httpCallback = new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> data) {
                if (SearchActivity.this.searchEt == null) {
                    return;
                }
                // Each request stores its own callback's hashCode in suggestRequestId, so a
                // response counts only while no newer request has replaced that id. For example,
                // typing "c" then "ca" sends two requests, and when the "c" response arrives, the
                // id already belongs to the "ca" callback, so that response is dropped.
                if (suggestRequestId != this.hashCode()) {
                    // 非该requestId的请求结果，肯定过期了
                    return;
                }
                // Input that is blank when the response arrives hides the list instead of showing
                // stale suggestions.
                String inputStr = searchEt.getText().toString().trim();
                if (StringUtils.isEmpty(inputStr)) {
                    // 如果返回时已空，不需要建议
                    notifySearchSuggestUpdate(null);
                    return;
                }
                // 搜索建议结果有效
                ArrayList<String> list = GsonUtils.jsonToList(data.getData(), String.class);
                notifySearchSuggestUpdate(list);
            }

            // On failure the suggestion list keeps whatever it was showing.
            @Override
            public void onFail(String errorMsg, int errorCode) {

            }
        };
        // 将回调作为标识，设回调时使用 suggestRequestId = callback.hashCode();
        suggestRequestId = httpCallback.hashCode();

        if (suggestAdapter != null) {
            // The adapter gets the text the request was sent for before the response arrives.
            suggestAdapter.setSearchInput(keyword);
        }

        AppDepend.Ins.provideDataManager()
                .searchSuggest(keyword)
                .enqueue(httpCallback);
    }

    /**
     * 搜索建议adapter数据更新
     *
     * @param list 搜索建议列表，为空时隐藏建议视图
     */
    private void notifySearchSuggestUpdate(List<String> list) {
        // suggestList is replaced along with the adapter data, so onSuggestItemClick indexes the
        // list on screen. Null or empty hides the list, which search, back and blank input rely
        // on.
        if (suggestAdapter == null || suggestRv == null) {
            return;
        }
        suggestList = list;
        suggestAdapter.setNewData(list);
        if (ListUtils.isEmpty(list)) {
            suggestRv.setVisibility(View.GONE);
        } else {
            suggestRv.setVisibility(View.VISIBLE);
        }
    }

    private void initSuggest() {
        suggestRv.setLayoutManager(new FixLinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        // suggestList is still null here. Content arrives later through setNewData in
        // notifySearchSuggestUpdate.
        suggestAdapter = new SearchSuggestAdapter(suggestList);
        suggestAdapter.setOnItemClickListener(this::onSuggestItemClick);
        suggestRv.setAdapter(suggestAdapter);
    }

    private void onSuggestItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position is checked against suggestList, which notifySearchSuggestUpdate keeps
        // matched to the adapter.
        if (suggestList == null || position >= suggestList.size()) {
            return;
        }
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_SEARCH_SUGGEST_LIST_CLICK");
        search(suggestList.get(position));
    }

    private void initRankTabs() {
        // Fragments are created only on the first call, with ids 1 to 4 in display order. The
        // hot-word tab routes clicks through onHotWordClick so the search is counted as a hot-word
        // search.
        if (rankTabs == null) {
            rankTabs = new ArrayList<>();
            SearchHotWordFragment hotWordFragment = SearchHotWordFragment.newInstance();
            hotWordFragment.setOnHotWordClickListener(keyword -> onHotWordClick(keyword));
            UserContributionFragment vListFragment = UserContributionFragment.newInstance(76000, "搜索-壁纸大V");
            CommonTabFragment masterListFragment = CommonTabFragmentFactory.getOriginFragment(true);
            SearchCategoryFragment categoryFragment = SearchCategoryFragment.newInstance();
            rankTabs.add(new TabFragmentData(1, "热词榜", hotWordFragment));
            rankTabs.add(new TabFragmentData(2, "大V榜", vListFragment));
            rankTabs.add(new TabFragmentData(3, "原创榜", masterListFragment));
            rankTabs.add(new TabFragmentData(4, "分类榜", categoryFragment));
        }
        tabPager.setAdapter(new TabAdapter(getSupportFragmentManager(), rankTabs));
        tabPager.setCurrentItem(0);
        tabPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The divider shows only when the selected tab's fragment is a
                // CommonSubTabFragment. Page 0 set at startup fires no selection, so the divider
                // keeps its layout default until the user changes tabs.
                if (tabDivider != null && rankTabs != null && position < rankTabs.size()) {
                    TabFragmentData tab = rankTabs.get(position);
                    if (tab != null && tab.getInstance() instanceof CommonSubTabFragment) {
                        // 子 tab 的情况，添加上分隔线 view
                        tabDivider.setVisibility(View.VISIBLE);
                    } else {
                        tabDivider.setVisibility(View.GONE);
                    }
                }
            }
        });

        // 初始化 tabLayout
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setAdjustMode(true);
        CommonNavigatorAdapter tabNavigatorAdapter = new SearchNavigatorTabAdapter(tabPager, rankTabs);
        tabNavigatorAdapter.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onClick(int position) {
                // 什么都不用做
            }

            @Override
            public void onReClick(int position) {
                // Clicking the tab that is already selected forwards reClick to its fragment, but
                // only when that fragment implements BottomFragmentSwitchInter.
                if (rankTabs == null || position >= rankTabs.size()) {
                    return;
                }
                TabFragmentData fragmentData = rankTabs.get(position);
                if (fragmentData != null) {
                    Fragment fragment = fragmentData.getInstance();
                    if (fragment instanceof BottomFragmentSwitchInter) {
                        ((BottomFragmentSwitchInter) fragment).reClick();
                    }
                }
            }
        });
        commonNavigator.setAdapter(tabNavigatorAdapter);
        tabIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabIndicator, tabPager);
    }

    private void onHotWordClick(String keyword) {
        // 标记本次搜索来自热词，用于搜索统计
        viewModel.keywordChanged = true;
        search(keyword);
    }

    public static void start(Context context) {
        // The intent has no extras, so the screen always opens with an empty search field.
        context.startActivity(new Intent(context, SearchActivity.class));
    }
}

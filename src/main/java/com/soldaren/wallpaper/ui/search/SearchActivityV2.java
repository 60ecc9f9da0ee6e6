/*
 * Runs keyword search for the app: a keyword typed into the title bar or tapped in the hot-word
 * grid goes through SearchClickListener. That listener replaces blank input with a
 * server-configured default and intercepts "*#06#" debug commands. Otherwise it inflates a tabbed
 * result view into contentLayout and makes the keyword list invisible. State shared between these
 * steps lives on SearchViewModel: the keyword is stored in c, its source label in d, and
 * performSearch sets b so the next click is logged as a hot-word search. The back button, the
 * hardware back key and the clear button remove the result view and show the keyword list again.
 */
package com.soldaren.wallpaper.ui.search;

import android.app.ProgressDialog;
import androidx.lifecycle.ViewModelProviders;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.adapter.TabStateAdapter;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.IHotKeywordListener;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.test.AdTestActivity;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.test.AppTransparentWallpaperTest;
import com.soldaren.wallpaper.test.MetadataActivity;
import com.soldaren.wallpaper.ui.community.CommentDetailActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.search.adapter.SearchHotWordAdapter;
import com.soldaren.wallpaper.ui.search.fragment.SearchComplexFragment;
import com.soldaren.wallpaper.ui.search.fragment.SearchMediaListFragment;
import com.soldaren.wallpaper.ui.search.fragment.SearchPostListFragment;
import com.soldaren.wallpaper.ui.search.fragment.SearchUserListFragment;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.push.PushHelper;
import com.soldaren.wallpaper.video.PluginHelper;
import com.soldaren.wallpaper.view.indicator.HomeNavigatorAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 搜索页面，根据输入的关键词进行搜索。
 */
@StatisticsPage("搜索")
public class SearchActivityV2 extends BaseActivity implements IHotKeywordListener, Observer {

	private static final String TAG = "SearchActivity";
	/**
	 * Source labels written into viewModel.d by SearchClickListener; each result fragment receives
	 * d together with the keyword, and the same value is logged once per search.
	 */
	public static final String SEARCH_FROM_HOT_KEYWORD = "hot_keyword";
	public static final String SEARCH_FROM_USER_INPUT = "user_input";

	/**
	 * Tab ids handed to TabFragmentData by addTabs; the single-tab branch in showSearchResult uses
	 * 0 instead.
	 */
	public static final int SEARCH_COMPLEX = 101;
	public static final int SEARCH_IMAGE = 102;
	public static final int SEARCH_VIDEO = 103;
	public static final int SEARCH_POST = 104;
	public static final int SEARCH_USER = 105;
	public static final int SEARCH_RING = 106; // 铃声
	public static final int SEARCH_COLOR_RING = 107; // 彩铃

	/**
	 * Marker for the tab id constants; SOURCE retention means it is dropped at compile time and
	 * has no runtime effect.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface SearchTabType {}

	/**
	 * Reused across searches: showSearchResult clears it in place instead of replacing it, and the
	 * page-change listener reads it by index.
	 */
	List<TabFragmentData> tabs = null;

	// UI 相关控件
	private SearchViewModel viewModel;
	private EditText searchEdit;
	private ImageView clearButton;
	private TextView searchButton;
	private ProgressDialog progressDialog;
	private ImageView backButton;
	private FrameLayout contentLayout;
	/**
	 * Result layout currently attached to contentLayout, or null while the keyword list is
	 * showing; every path that removes it also nulls it.
	 */
	private View resultView;
	/**
	 * Its visibility doubles as the screen state: VISIBLE means the keyword list is showing,
	 * INVISIBLE (set after a search) means a result is showing.
	 */
	private LinearLayout keywordLayout;
	private RecyclerView hotwordList;

	private SearchHotWordAdapter hotwordAdapter;

	/**
	 * Reassigned to the pager of each new result view; the complex tab's see-more listener reads
	 * this field when clicked, so it scrolls whichever pager is current.
	 */
	FixViewPager viewPager;

	/**
	 * Starts the screen with no extras; any keyword to restore comes from the ViewModel, not the
	 * intent.
	 */
	public static void start(Context context){
		Intent intent = new Intent(context, SearchActivityV2.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ViewModel is scoped to this activity and survives configuration changes, which is
		// what lets the check further down re-run the last search after a rotation.
		viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);

		// Makes onDataUpdate the callback for hot-word loading; onDestroy clears it again so the
		// ViewModel does not keep the destroyed activity.
		viewModel.a.setListener(this);
		setContentView(R.layout.wallpaperdd_search_activity_layout);

		searchButton = (TextView) findViewById(R.id.title_search_tv);
		backButton = (ImageView) findViewById(R.id.title_back_iv);
		searchEdit = (EditText) findViewById(R.id.title_search_et);
		contentLayout = (FrameLayout) findViewById(R.id.content_fl);
		keywordLayout = findViewById(R.id.keyword_content_ll);
		hotwordList = (RecyclerView)findViewById(R.id.hotword_rv);
		clearButton = (ImageView) findViewById(R.id.title_search_close_iv);;

		// 获取默认关键字
		String def = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig("default_search_keyword"), "搜图");
		// Only the hint uses the literal fallback; SearchClickListener reads the same config with
		// an empty fallback, so without server config the hint is shown but never searched.
		searchEdit.setHint(def);

		// The adapter reads its items from viewModel.a directly, which is why onDataUpdate only
		// needs to notify it.
		hotwordAdapter = new SearchHotWordAdapter(mActivity, viewModel.a);
		// Routed through performSearch so the flag b is set and the search is logged as coming
		// from a hot keyword.
		hotwordAdapter.setOnHotwordClickListener((position, keyword) -> {
			performSearch(keyword);
		});
		hotwordList.setLayoutManager(new GridLayoutManager(mActivity, 2));
		hotwordList.addItemDecoration(new SearchHotwordItemDecoration());
		hotwordList.setAdapter(hotwordAdapter);

		backButton.setOnClickListener(new BackClickListener());

		searchButton.setOnClickListener(new SearchClickListener());
		searchEdit.setOnEditorActionListener(new EditorActionListener());

		// Any scroll state change on the grid hides the soft keyboard.
		hotwordList.addOnScrollListener(new HotwordScrollListener());

		// Empties the box and, when a result is showing, returns to the keyword list the same way
		// as the plain back path.
		clearButton.setOnClickListener(v->{
			if (searchEdit != null) {
				UmengEvent.logSearchCloseClearClick();
				searchEdit.setText("");
				if (viewModel == null || contentLayout == null || keywordLayout == null) {
					return;
				}
				// Not VISIBLE means SearchClickListener hid the list to show a result; if the list
				// is already visible only the text is cleared.
				if (keywordLayout != null && keywordLayout.getVisibility() != View.VISIBLE) {
					viewModel.a();
					if (resultView != null) {
						contentLayout.removeView(resultView);
						resultView = null;
					}
					keywordLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		// Added before the restore below so that setText there also shows the clear button.
		searchEdit.addTextChangedListener(new SearchTextWatcher());
		searchEdit.requestFocus();
		// After a configuration change c still holds the previous keyword; performClick runs
		// SearchClickListener synchronously and rebuilds the result view. b was reset by that
		// earlier search, so the rerun is logged as user input.
		if (viewModel.c != null) {
			// 已有搜索关键词时直接搜索
			searchEdit.setText(viewModel.c);
			searchButton.performClick();
		}
		// 注册清除输入框焦点事件
		EventManager.getInstance().registerEvent("event_clear_edit_text_focus", this);
	}

	/**
	 * An err_code of 1 shows a failure toast and leaves the grid untouched; any other code
	 * refreshes the grid from the adapter's own data source.
	 */
	@Override
	public void onDataUpdate(ArrayList<String> keywordList, int err_code) {
		if (err_code == 1) {
			ToastUtils.showShort("获取关键词失败");
			return;
		}
		if (hotwordAdapter == null) {
			return;
		}
		hotwordAdapter.notifyDataSetChanged();
	}

	/**
	 * Unregisters the focus event and the keyword listener, detaches all result views, and
	 * dismisses any progress dialog so it does not outlive the window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.getInstance().unregisterEvent("event_clear_edit_text_focus", this);
		if (viewModel != null && viewModel.a != null) {
			viewModel.a.setListener(null);
		}
		if (contentLayout != null) {
			contentLayout.removeAllViews();
		}
		dismissProgressDialog();
		System.gc();
	}

	/**
	 * Sends the hardware back key through backButton, so back first closes a result and only a
	 * second press finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && backButton != null) {
			backButton.performClick();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 收到通知事件，根据通知的类型进行处理。
	 */
	@Override
	public void update(Observable observable, EventInfo eventInfo) {
		if(eventInfo == null){
			return;
		}

		if("event_clear_edit_text_focus".equalsIgnoreCase(eventInfo.getEventName())){
			if (searchEdit != null) {
				searchEdit.clearFocus();
			}
			return;
		}
	}

	/**
	 * The field is nulled even if the dialog was not showing, so the next showProgressDialog
	 * builds a fresh one.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * Creates and shows a dialog only when none exists; it is not cancelable, so it stays until
	 * CommentDetailCallback dismisses it on success or failure.
	 */
	private void showProgressDialog() {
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

	private void hideKeyboard(){
		if(mActivity == null || searchEdit == null){
			return;
		}
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		// HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly in place.
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void showSearchResult() {
		// 获取布局
		resultView = LayoutInflater.from(this).inflate(R.layout.wallpaperdd_search_result, contentLayout, false);
		CommonNavigator commonNavigator = new CommonNavigator(mActivity);
		MagicIndicator indicator = resultView.findViewById(R.id.tab_view);
		viewPager = resultView.findViewById(R.id.pager_view);

		if (tabs != null) {
			tabs.clear();
		} else {
			tabs = new ArrayList<>();
		}
		// 审核模式下只显示壁纸标签
		if ("*#06#审核".equals(viewModel.c)) {
			tabs.add(new TabFragmentData(0, "壁纸",
					() -> {
						// Tab factories read viewModel.c and d when the fragment is created, not
						// when the tab is built, so a fragment created later gets the values
						// current at that moment.
						return SearchResultImageFragment.newInstance(viewModel.c, viewModel.d);
					}));
		} else {
			addTabs();
			if (tabs.size() > 0) {
				// The page-change listener is added after the adapter is set and reports only
				// later page changes, so the first tab is logged here.
				UmengEvent.logSearchTabPageShow(tabs.get(0).getName());
			}
		}

		TabStateAdapter fragmentPagerAdapter = new TabStateAdapter(getSupportFragmentManager(), tabs);
		viewPager.setAdapter(fragmentPagerAdapter);

		HomeNavigatorAdapter adapter = new HomeNavigatorAdapter(viewPager, tabs);
		commonNavigator.setAdjustMode(true);
		commonNavigator.setAdapter(adapter);
		indicator.setNavigator(commonNavigator);
		// Links indicator clicks and pager swipes so the highlighted tab follows the current page
		// and the reverse.
		ViewPagerHelper.bind(indicator, viewPager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Guards against an index outside the list, for example when tabs was cleared by a
				// newer search.
				if (tabs == null || position < 0 || position >=tabs.size()) {
					return;
				}
				TabFragmentData tab = tabs.get(position);
				if (tab != null) {
					UmengEvent.logSearchTabPageShow(tab.getName());
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// A single tab needs no tab strip; with five tabs the indicator stays visible.
		if (tabs.size() == 1) {
			indicator.setVisibility(View.GONE);
		}
	}

	/**
	 * Insertion order fixes the page indices: complex 0, video 1, wallpaper 2, posts 3, users 4.
	 * Reordering changes which page a see-more scroll lands on.
	 */
	private void addTabs() {
		// 综合
		tabs.add(new TabFragmentData(SEARCH_COMPLEX, "综合",
				() -> {
					// 综合搜索结果
					SearchComplexFragment fragment = SearchComplexFragment.newInstance(viewModel.c, viewModel.d);
					fragment.setSeeMoreListener((event, tabs) -> {
						if (viewPager != null) {
							// Scrolls with animation to the page index carried by the event, which
							// must match the order of the tabs added here.
							viewPager.setCurrentItem(event.getScrollTo(), true);
						}
					});
					return fragment;
				}));

		// 视频
		tabs.add(new TabFragmentData(SEARCH_VIDEO, "视频",
				() -> {
					// 视频搜索结果
					return SearchMediaListFragment.newInstance(viewModel.c, viewModel.d, true);
				}));

		// 图片
		tabs.add(new TabFragmentData(SEARCH_IMAGE, "壁纸",
				() -> {
					// 壁纸搜索结果
					return SearchMediaListFragment.newInstance(viewModel.c, viewModel.d, false);
				}));

		// 帖子
		tabs.add(new TabFragmentData(SEARCH_POST, "帖子",
				() -> {
					// 帖子搜索结果
					return SearchPostListFragment.newInstance(viewModel.c, viewModel.d);
				}));

		// 用户
		tabs.add(new TabFragmentData(SEARCH_USER, "用户",
				() -> {
					// 用户搜索结果
					return SearchUserListFragment.newInstance(viewModel.c, viewModel.d);
				}));
	 }

	/**
	 * Builds a ringtone list through the ringtone component for the current keyword c, with list
	 * type "search" and cailingSearch off.
	 */
	private Fragment createRingtoneFragment() {
		return RingtoneComponent.Ins.service().newDDListFragment(
				mActivity,
				new DDListFragmentConfig.Builder()
						.setFrom("wallpaper")
						.setKeyword(viewModel.c)
						.setListType("search")
						.cailingSearch(false)
						.build());
	}

	/**
	 * Three cases: the keyword list is visible, so finish; a result for the special keyword is
	 * showing, so ask for confirmation first; any other result is removed directly.
	 */
	private class BackClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (viewModel == null || contentLayout == null || keywordLayout == null) {
				return;
			}
			if (keywordLayout != null && keywordLayout.getVisibility() != View.VISIBLE) {
				//  返回审核的搜索结果页面，给提示
				if (viewModel.c != null && viewModel.c.equals("*#06#审核")) {
					new DDAlertDialog.Builder(mActivity)
							.setTitle("确定返回么？")
							.setLeftButton("确定", (dialog) -> {
								if (viewModel != null) {
									viewModel.a();
								}
								if (viewModel != null && resultView != null) {
									contentLayout.removeView(resultView);
									resultView = null;
								}
								keywordLayout.setVisibility(View.VISIBLE);
								dialog.dismiss();
							})
							.setRightButton("取消", null)
							.show();
				} else {
					viewModel.a();
					if (resultView != null) {
						contentLayout.removeView(resultView);
						resultView = null;
					}
					keywordLayout.setVisibility(View.VISIBLE);
				}
			} else {
				finish();
			}
		}
	}

	/**
	 * Validates the input, lets debug commands short-circuit, then records the keyword and source
	 * on the ViewModel before rebuilding the result view.
	 */
	private class SearchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (viewModel == null || searchEdit == null || contentLayout == null) {
				return;
			}

			String keyword = searchEdit.getText().toString();
			// Matches strings made only of spaces, tabs and ASCII punctuation, including the empty
			// string. For example "", "  ,." and "*#06#" match and are replaced by the default,
			// while "a" or full-width "，" do not match and are searched as typed.
			Pattern pattern = Pattern.compile("[\\p{Blank}|\\p{Punct}]*");
			Matcher matcher = pattern.matcher(keyword);
			// 如果用户没有输入有效搜索关键字，自动用服务器配置的关键字
			if (matcher.matches()) {
				keyword = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig("default_search_keyword"), "");
				if (StringUtils.isEmpty(keyword)) {
					ToastUtils.showShort("请输入合法的字符");
					return;
				} else {
					// Writing the default back into the box keeps the shown text equal to what is
					// searched and makes the clear button appear.
					searchEdit.setText(keyword);
				}
			}
			hideKeyboard();

			// 处理调试命令
			if (handleDebugCommand(keyword)) {
				return;
			}

			// 显示搜索结果页面
			viewModel.a();
			viewModel.c = keyword;
			// 统计
			if (viewModel.b) {
				viewModel.d = SEARCH_FROM_HOT_KEYWORD;
				viewModel.b = false;
				UmengEvent.logSearchHotKeywordClick(viewModel.c);
			} else {
				viewModel.d = SEARCH_FROM_USER_INPUT;
				UmengEvent.logSearchUserInputClick(viewModel.c);
			}
			// Only one result view is attached at a time; the old one is removed before
			// showSearchResult replaces the field.
			if (resultView != null) {
				contentLayout.removeView(resultView);
				resultView = null;
			}
			UmengEvent.logSearchPageSearch(viewModel.d);
			showSearchResult();
			contentLayout.addView(resultView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			if (keywordLayout != null) {
				// INVISIBLE rather than GONE; the back and clear handlers test for "not VISIBLE"
				// to know a result is showing.
				keywordLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	private class HotwordScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			hideKeyboard();
		}
	}

	/**
	 * Returns true when the keyword was consumed as a command. Exact commands are compared
	 * ignoring case, while prefixed ones use case-sensitive startsWith and pass on the remainder.
	 */
	private boolean handleDebugCommand(String keyword) {
		if (keyword.equalsIgnoreCase("*#06#getinstallsrc")) {
			ToastUtils.showLong(CommonUtils.getInstallSrc());
			return true;
		} else if (keyword.equalsIgnoreCase("*#06#15s")) {
			ToastUtils.showLong("自动更换壁纸极速模式开启成功！每隔15秒换一张壁纸！");
			return true;
		} else if (keyword.equalsIgnoreCase("*#06#logcat")) {
			// -d dumps the current log and exits, and waitFor blocks the calling thread until
			// then, so the toast appears after the file is written.
			String cmd[] = new String[]{"logcat","-v", "time", "-d","-f","/sdcard/logcat.log"};
			Runtime run = Runtime.getRuntime();
			try {
				Process pro = run.exec(cmd);
				pro.waitFor();
				Log.d("test","exitcode = "+pro.exitValue());
				ToastUtils.showLong("日志已取出，请拷贝/sdcard/logcat.log");
			} catch (Exception e) {
				// A failure is only logged; the method still returns true, so the text is never
				// searched as a keyword.
				DDLog.e(TAG, "onClick: " + e.getMessage());
			}
			return true;
		} else if (keyword.equalsIgnoreCase("*#06#usertoken")) {
			ToastUtils.showShort("当前用户的token为：" + AppDepend.Ins.provideDataManager().getUserToken());
			return true;
		}  else if (keyword.equalsIgnoreCase("*#06#suid")) {
			ToastUtils.showShort("当前用户的suid为：" + AppDepend.Ins.provideDataManager().getUserServerId());
			return true;
		} else if (keyword.equalsIgnoreCase("*#06#opendebug")) {
			DDLog.setDebug(true);
			ToastUtils.showShort("已开启调试模式！");
			return true;
		} else if (keyword.equalsIgnoreCase("*#06#closedebug")) {
			DDLog.setDebug(false);
			ToastUtils.showShort("调试模式已关闭");
			return true;
		} else if (keyword.startsWith("*#06#cid:")) {
			// For "*#06#cid:123" the remainder "123" parses to 123 and a request is sent; "abc",
			// "0" or a negative value fall to the toast below.
			String cid = keyword.substring("*#06#cid:".length());
			int id = ConvertUtils.convertToInt(cid, -1);
			if (id <= 0) {
				ToastUtils.showShort("id不合法，无法打开页面");
			} else {
				// The dialog goes up before the async request; both callback paths dismiss it.
				showProgressDialog();
				// 查询评论的详情列表
				AppDepend.Ins.provideDataManager().getCommentResDetail(String.valueOf(id)).enqueue(new CommentDetailCallback());
			}
			return true;
		} else if (keyword.equalsIgnoreCase("*#06#adtest")) {
			AdTestActivity.start(mActivity);
			return true;
		} else if (keyword.equalsIgnoreCase("*#06#opentest")) {
			// Sets the static flag and the stored setting together, then refreshes the main
			// screen's test view if that activity is still alive.
			AppDepend.TEST = true;
			AppDepend.Ins.provideDataManager().setOpenTest(true);
			MainActivity activity = MainActivity.getInstance();
			if (activity != null) {
				activity.updateTestView();
			}
			ToastUtils.showShort("测试环境已开启");
			return true;
		} else if (keyword.equalsIgnoreCase("*#06#closetest")) {
			AppDepend.TEST = false;
			AppDepend.Ins.provideDataManager().setOpenTest(false);
			MainActivity activity = MainActivity.getInstance();
			if (activity != null) {
				activity.updateTestView();
			}
			ToastUtils.showShort("测试环境已关闭");
			return true;
		} else if (keyword.equalsIgnoreCase("*#06#openapptranswallpaper")) {
			// Closes first so opening never stacks on an existing state; the boolean argument is
			// the only difference from the "2" variant.
			AppTransparentWallpaperTest.closeTransparentWallpaper();
			AppTransparentWallpaperTest.openTransparentWallpaper(false);
			ToastUtils.showShort("应用透明壁纸已开启");
			return true;
		} else if (keyword.equalsIgnoreCase("*#06#openapptranswallpaper2")) {
			AppTransparentWallpaperTest.closeTransparentWallpaper();
			AppTransparentWallpaperTest.openTransparentWallpaper(true);
			ToastUtils.showShort("应用透明壁纸已开启");
			return true;
		} else if (keyword.equalsIgnoreCase("*#06#closeapptranswallpaper")) {
			AppTransparentWallpaperTest.closeTransparentWallpaper();
			ToastUtils.showShort("应用透明壁纸已关闭");
			return true;
		} else if (keyword.equalsIgnoreCase("*#06#pluginversion")) {
			ToastUtils.showShort("小助手的版本为：" + PluginHelper.getPluginVersionCode());
			return true;
		} else if (keyword.startsWith("*#06#userdetail")) {
			// Parses whatever follows the prefix; only a -1 result counts as an error, so
			// "*#06#userdetail42" opens user 42 and "0" is accepted.
			int suid = ConvertUtils.convertToInt(keyword.substring("*#06#userdetail".length()), -1);
			if (suid == -1) {
				ToastUtils.showShort("suid格式错误!");
				return true;
			}
			UserData uploader = new UserData();
			uploader.setSuid(suid);
			UserDetailActivity.start(this, uploader);
			return true;
		} else if (keyword.startsWith("*#06#removeforbid")) {
			// Passes the remainder after the prefix unchanged, possibly an empty string.
			AdminUtil.removeForbid(keyword.substring("*#06#removeforbid".length()));
			return true;
		} else if (keyword.startsWith("*#06#metadata")) {
			MetadataActivity.start(mActivity);
			return true;
		} else if (keyword.startsWith("*#06#devicetoken")) {
			try {
				ClipboardManager cmb = (ClipboardManager) BaseApplication.getContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				if (cmb != null) {
					// An empty token shows a toast instead of overwriting the clipboard.
					if (!TextUtils.isEmpty(PushHelper.mDeviceToken)) {
						cmb.setText(PushHelper.mDeviceToken);
						ToastUtils.showLongCenter("deviceToken已复制到粘贴板");
					} else {
						ToastUtils.showLongCenter("deviceToken为空");
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (keyword.startsWith("*#06#clearcache")) {
			// Deletion runs on the disk IO executor rather than the main thread. If MainActivity
			// is alive, a new one is started, the old one finished and the process killed;
			// otherwise only the files are deleted.
			AppExecutors.getInstance().diskIO().execute(new Runnable() {
				@Override
				public void run() {
					// Without mounted external storage nothing is deleted and no toast is shown.
					if (!DirManager.hasSDCardMounted()) {
						return;
					}
					try {
						// 删除外存files目录
						FileUtils.deleteFile(BaseApplication.getContext().getExternalFilesDir(""));
						// 删除外存缓存目录
						FileUtils.deleteFile(BaseApplication.getContext().getExternalCacheDir());
						ToastUtils.showShort("缓存清除成功！");
						if (MainActivity.getInstance() != null) {
							// 重启MainActivity
							MainActivity.start(mActivity, null);
							MainActivity.getInstance().finish();
							try {
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Opens the comment detail screen for the id requested by the "*#06#cid:" command.
	 */
	private class CommentDetailCallback implements HttpCallback<CommentData> {

		@Override
		public void onSuccess(ApiResponse<CommentData> response) {
			dismissProgressDialog();
			// The dialog is dismissed first so it never stays up when the activity is gone.
			if (mActivity == null) {
				return;
			}
			CommentData comments = response.getData();
			CommentList.COMMENT_TYPE type = null;
			int targetId = -1;
			int uid = -1;
			// The first non-null target in the order post, video, picture, comment decides the
			// type. If none is set, type stays null and targetId and uid stay -1; a target id that
			// does not parse becomes 0 and a missing user leaves uid at -1.
			if (comments.getTo_post() != null) {
				targetId = ConvertUtils.convertToInt(comments.getTo_post().getTo_post_id(), 0);
				if (comments.getTo_post().getUser() != null) {
					uid = comments.getTo_post().getUser().getSuid();
				}
				type = CommentList.COMMENT_TYPE.POST;
			} else if (comments.getTo_video() != null) {
				targetId = ConvertUtils.convertToInt(comments.getTo_video().getTo_video_id(), 0);
				if (comments.getTo_video().getUser() != null) {
					uid = comments.getTo_video().getUser().getSuid();
				}
				type = CommentList.COMMENT_TYPE.VIDEO;
			} else if (comments.getTo_pic() != null) {
				targetId = ConvertUtils.convertToInt(comments.getTo_pic().getTo_pic_id(), 0);
				if (comments.getTo_pic().getUser() != null) {
					uid = comments.getTo_pic().getUser().getSuid();
				}
				type = CommentList.COMMENT_TYPE.PIC;
			} else if (comments.getTo_comment() != null) {
				targetId = ConvertUtils.convertToInt(comments.getTo_comment().getTo_comment_id(), 0);
				if (comments.getTo_comment().getUser() != null) {
					uid = comments.getTo_comment().getUser().getSuid();
				}
				type = CommentList.COMMENT_TYPE.COMMENT;
			}

			CommentDetailActivity.start(mActivity, 999999986, type, targetId, uid, comments, true);
		}

		@Override
		public void onFail(String errorString, int code) {
			dismissProgressDialog();
			// Server messages containing this word are shown as sent; every other failure gets the
			// generic message.
			if (errorString != null && errorString.contains("删除")) {
				ToastUtils.showShort(errorString);
			} else {
				ToastUtils.showShort("打开页面失败");
			}
		}
	}

	/**
	 * Ignores empty keywords; setting b before performClick is what makes SearchClickListener log
	 * the search as a hot-keyword one.
	 */
	private void performSearch(String keyword) {
		if (viewModel == null || searchEdit == null || searchButton == null) {
			return;
		}
		if (StringUtils.isEmpty(keyword)) {
			return;
		}
		searchEdit.setText(keyword);
		viewModel.b = true;
		searchButton.performClick();
	}

	/**
	 * 搜索框文字变化监听器，负责根据输入框中的文字显示/隐藏清除按钮。
	 */
	private class SearchTextWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(clearButton == null){
				return;
			}
			// Empty or null text hides the clear button, any other text shows it.
			if(s == null || s.length() == 0){
				clearButton.setVisibility(View.GONE);
			} else{
				clearButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * 搜索框键盘Enter按钮点击监听器。当用户按下Enter键后，直接触发搜索按钮。
	 */
	private class EditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (searchButton == null) {
				return false;
			}
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchButton.performClick();
				return true;
			} else if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					searchButton.performClick();
				}
				return true;
			}
			return false;
		}
	}
}

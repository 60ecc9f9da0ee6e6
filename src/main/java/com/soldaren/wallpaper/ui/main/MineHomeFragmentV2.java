/*
 * Builds the "mine" home screen. It shows the user header, the count badges, the level and sign
 * views, and two four-column previews of recent media, and it sends taps on to other screens.
 * onCreateView runs initView (view lookups and the first fill) before initListener (click handlers
 * and list listeners). It also registers seven event-bus names, which onDestroyView unregisters
 * together with the four list listeners. Bus events, list changes and onResume all feed into the
 * refresh methods, and most of those return early once their views have been nulled.
 * Pull-to-refresh re-requests the login data only when a user is logged in.
 */
package com.soldaren.wallpaper.ui.main;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.RefreshWrapper;
import com.soldaren.common.ui.view.recycler.GridItemDecoration;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.manager.CollectManager;
import com.soldaren.wallpaper.manager.MessageManager;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.ui.level.UserLevelActivity;
import com.soldaren.wallpaper.ui.level.view.MineLevelView;
import com.soldaren.wallpaper.ui.level.view.MineSignView;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.ui.main.adapter.MineMediaListAdapter;
import com.soldaren.wallpaper.ui.medal.UserMedalV2Activity;
import com.soldaren.wallpaper.ui.setting.SettingsActivity;
import com.soldaren.wallpaper.ui.webview.WebViewActivity;
import com.soldaren.wallpaper.user.UserAttentionActivity;
import com.soldaren.wallpaper.user.UserCommentActivity;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.user.UserFansActivity;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.user.UserMadeActivity;
import com.soldaren.wallpaper.user.UserMessageActivity;
import com.soldaren.wallpaper.user.UserOriginActivity;
import com.soldaren.wallpaper.user.UserWalletActivity;
import com.soldaren.wallpaper.user.collect.UserAlbumActivity;
import com.soldaren.wallpaper.user.collect.UserCollectActivity;
import com.soldaren.wallpaper.user.collect.UserPostActivity;
import com.soldaren.wallpaper.utils.AndroidRPathCompat;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.MineItemView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as an event-bus Observer: every registered event arrives in update(), which picks the
 * refresh methods to run from the event name.
 */
public class MineHomeFragmentV2 extends BaseFragment implements Observer{
	private static final String TAG = MineHomeFragmentV2.class.getSimpleName();

	private View rootView;
	private ImageView headView;
	private TextView nicknameView;  // 用户昵称
	/**
	 * Also holds the "多多号: " line built from the user's suid while logged in; refreshUserInfo
	 * writes both texts.
	 */
	private TextView loginHintView; // 点击登录 或者 多多号
	private TextView detailPromptTv;
	private TextView messageNumView;
	private TextView attentionNumView;
	private TextView fansNumView;
	private TextView commentNumView;
	private ImageView forbidIconView;
	private View messageDotView;
	private View commentDotView;
	private ImageView levelIconView;
	private RecyclerView imageListView;
	private RecyclerView videoListView;
	private MineLevelView levelView;
	private MineSignView signView;

	/**
	 * Rows of the menu list; refreshCounts writes their right-hand badges and initListener gives
	 * each one its click handler.
	 */
	private MineItemView originItemView;
	private MineItemView cailingItemView;
	private MineItemView walletItemView;
	private MineItemView videoItemView;
	private MineItemView imageItemView;
	private MineItemView albumItemView;
	private MineItemView postItemView;
	private MineItemView madeItemView;
	private MineItemView localMediaItemView;
	private MineItemView settingsItemView;

	/**
	 * The exact listener instances are kept because removeListener needs the same object that was
	 * passed to addListener; a fresh lambda would not match.
	 */
	private IMelnodexListListener videoListListener;
	private IMelnodexListListener imageListListener;
	private IMelnodexListListener refreshListListener;
	private IMelnodexListListener madeListListener;

	/**
	 * The list each listener was added to, kept so onDestroyView can detach from it; both stay
	 * null when the manager returned no list at init.
	 */
	private MelnodexList videoList;
	private MelnodexList imageList;
	private MelnodexList refreshList;
	private MelnodexList madeList;
	private SwipeRefreshLayout swipeRefreshLayout;

	RefreshWrapper refreshWrapper;

	/**
	 * Sets an empty arguments Bundle; nothing in this class reads arguments back.
	 */
	public static MineHomeFragmentV2 newInstance(){
		Bundle bundle = new Bundle();
		MineHomeFragmentV2 fragment = new MineHomeFragmentV2();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.wallpaperdd_user_list_layout_v2, container, false);
		// initView must run first: initListener dereferences the item views and refreshWrapper
		// that initView creates, so reversing the two calls would throw a NullPointerException.
		initView();
		initListener();
		// Registering here and unregistering in onDestroyView pairs the subscription with the
		// view's lifetime. The names must match those in update() and onDestroyView exactly, or
		// events are missed or the fragment stays subscribed.
		EventManager.getInstance().registerEvent("event_user_status_changed", this);
		EventManager.getInstance().registerEvent("event_user_message_changed", this);
		EventManager.getInstance().registerEvent("event_collect_list_change", this);
		EventManager.getInstance().registerEvent("event_user_level_up", this);
		EventManager.getInstance().registerEvent("event_user_sign_in", this);
		EventManager.getInstance().registerEvent("event_update_user_level_info", this);
		EventManager.getInstance().registerEvent("event_update_user_medal_info", this);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Mirrors the seven registrations in onCreateView, so no bus event reaches update() after
		// the view is gone.
		EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
		EventManager.getInstance().unregisterEvent("event_user_message_changed", this);
		EventManager.getInstance().unregisterEvent("event_collect_list_change", this);
		EventManager.getInstance().unregisterEvent("event_user_level_up", this);
		EventManager.getInstance().unregisterEvent("event_user_sign_in", this);
		EventManager.getInstance().unregisterEvent("event_update_user_level_info", this);
		EventManager.getInstance().unregisterEvent("event_update_user_medal_info", this);

		// Detaches the list listeners. Otherwise a later list change would still post refresh work
		// to the main thread for a view that no longer exists.
		unregisterListener(imageList, imageListListener);
		unregisterListener(videoList, videoListListener);
		unregisterListener(madeList, madeListListener);
		unregisterListener(refreshList, refreshListListener);

		// Nulling the views makes refreshCounts (which checks rootView) and refreshUserInfo (which
		// checks the header views) return early if they are called after destruction.
		if (rootView != null) {
			rootView = null;
		}
		detailPromptTv = null;
		headView = null;
		nicknameView = null;
		loginHintView = null;
		originItemView = null;
		walletItemView = null;
		videoItemView = null;
		imageItemView = null;
		albumItemView = null;
		postItemView = null;
		madeItemView = null;
		localMediaItemView = null;
		settingsItemView = null;

		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputes the badges every time the screen comes back to the front, so sizes changed
		// while another screen was showing are picked up.
		refreshCounts();
	}


	@Override
	public void update(Observable o, EventInfo arg) {
		// Names are compared case-insensitively. The first three events are ignored when they
		// carry no Bundle. A status change refreshes everything because the login state affects
		// the header, level, sign view, counts and dots.
		if(arg.getEventName().equalsIgnoreCase("event_user_status_changed")) {
			if (arg.getBundle() == null)
				return;
			refreshUserInfo();
			refreshSignView();
			refreshLevelView();
			refreshCounts();
			refreshMessageDot();
		} else if (arg.getEventName().equalsIgnoreCase("event_user_message_changed")) {
			if (arg.getBundle() == null)
				return;
			refreshMessageDot();
		} else if (arg.getEventName().equalsIgnoreCase("event_collect_list_change")) {
			if (arg.getBundle() == null)
				return;
			refreshCounts();
		} else if (arg.getEventName().equalsIgnoreCase("event_user_level_up")) {
			refreshUserInfo();
			refreshLevelView();
		} else if (arg.getEventName().equalsIgnoreCase("event_user_sign_in")) {
			refreshSignView();
		} else if (arg.getEventName().equalsIgnoreCase("event_update_user_level_info")
				|| arg.getEventName().equalsIgnoreCase("event_update_user_medal_info")) {
			refreshLevelView();
		}
	}

	/**
	 * Null check covers the case where the layout has no sign view.
	 */
	private void refreshSignView() {
		if (signView != null) {
			signView.setSignData();
		}
	}

	/**
	 * Each badge shows its size only when it is positive, so no "0" appears. For example, 3 saved
	 * pictures give "3" and 0 gives "". The rootView check stops the method once onDestroyView has
	 * run.
	 */
	private void refreshCounts() {
		if (rootView == null)
			return;
		int picCollectNum = CollectManager.PIC.getSize();
		imageItemView.setRightNum(picCollectNum > 0 ? String.valueOf(picCollectNum) : "");

		int albumCollectNum = CollectManager.ALBUM.getSize();
		albumItemView.setRightNum(albumCollectNum > 0 ? String.valueOf(albumCollectNum) : "");

		int postCollectNum = CollectManager.POST.getSize();
		postItemView.setRightNum(postCollectNum > 0 ? String.valueOf(postCollectNum) : "");

		int videoCollectNum = CollectManager.VIDEO.getSize();
		videoItemView.setRightNum(videoCollectNum > 0 ? String.valueOf(videoCollectNum) : "");

		// Same list id as madeList in initListener, whose listener writes this badge directly on
		// every change.
		int madeSize = WallpaperListManager.getInstance().getWallpaperList(999999988).getListSize();
		madeItemView.setRightNum(madeSize > 0 ? String.valueOf(madeSize) : "");

		// The origin badge counts unlocked items from OriginManager, not a collection list.
		int originSize = OriginManager.getInstance().getUnlockSize();
		originItemView.setRightNum(originSize > 0 ? String.valueOf(originSize) : "");
	}

	private void refreshUserInfo() {
		// Any nulled header view means the view was destroyed, so nothing is written.
		if(headView == null || nicknameView == null || loginHintView == null || detailPromptTv == null || messageNumView == null || commentNumView == null || attentionNumView == null || fansNumView == null || forbidIconView == null){
			return;
		}
		if(WallpaperLoginUtils.getInstance().isLogin()){
			UserData userData = WallpaperLoginUtils.getInstance().getUserData();
			// With login reported but no user data, the header keeps whatever it showed before.
			if (userData == null)
				return;

			// The platform icon is set first as a placeholder; ImageLoader then loads the user
			// picture asynchronously and replaces it when ready. Other sources keep the previous
			// image until then.
			if (userData.getFrom().equalsIgnoreCase("qq")) {
				headView.setImageResource(R.drawable.wallpaperdd_qq_normal);
			} else if (userData.getFrom().equalsIgnoreCase("wx")) {
				headView.setImageResource(R.drawable.wallpaperdd_weixin_normal);
			}
			ImageLoader.getInstance().displayImage(userData.getPic(), headView);
			nicknameView.setText(userData.getName());
			nicknameView.requestLayout();
			// "%s%s" just joins the fixed prefix and the suid.
			loginHintView.setText(String.format("%s%s", "多多号: ", userData.getSuid()));
			commentNumView.setText(String.valueOf(userData.getCmt_count()));
			messageNumView.setText(String.valueOf(userData.getMsg_count()));
			attentionNumView.setText(String.valueOf(userData.getFollowee_count()));
			fansNumView.setText(String.valueOf(userData.getFollower_count()));
			detailPromptTv.setVisibility(View.VISIBLE);
			// The wallet row needs both conditions: the user is an origin author and the server
			// flag is true. A missing flag defaults to false, so an author without the flag gets
			// GONE.
			if (WallpaperLoginUtils.getInstance().isOriginAuthor() &&
					ConvertUtils.convertToBoolean(ServerConfig.getInstance().getConfig("withdraw_deposit_enable"), false)) {
				walletItemView.setVisibility(View.VISIBLE);
			} else {
				walletItemView.setVisibility(View.GONE);
			}
			if (WallpaperLoginUtils.getInstance().isUserForbid()) {
				forbidIconView.setVisibility(View.VISIBLE);
			} else {
				forbidIconView.setVisibility(View.GONE);
			}
			// The level icon shows only when the user data carries level info; its click listener
			// is set again on each refresh.
			LevelData levelData = userData.getLevelInfo();
			if (levelData != null) {
				levelIconView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(levelData.getLvIcon(), levelIconView);
				levelIconView.setOnClickListener(v -> UserLevelActivity.start(mActivity));
			} else {
				levelIconView.setVisibility(View.GONE);
			}

		}else{
			// Logged-out branch: every header field is reset to its default, so a logout clears
			// the previous user's name, counts, wallet row and icons.
			headView.setImageResource(R.drawable.wallpaperdd_icon_default_author_square);
			nicknameView.setText("点击登录");
			loginHintView.setText("登录后可以云端收藏美图哦");
			detailPromptTv.setVisibility(View.GONE);
			commentNumView.setText("0");
			messageNumView.setText("0");
			attentionNumView.setText("0");
			fansNumView.setText("0");
			forbidIconView.setVisibility(View.GONE);
			walletItemView.setVisibility(View.GONE);
			levelIconView.setVisibility(View.GONE);
		}
	}

	/**
	 * instanceof also rejects null, so an absent list leaves the grid as it was instead of hiding
	 * it.
	 */
	private void refreshVideoList() {
		MelnodexList list = WallpaperListManager.getInstance().getWallpaperList(999999993);
		if (list instanceof WallpaperList) {
			bindMediaList((WallpaperList) list, videoListView, true);
		}
	}

	/**
	 * Same as refreshVideoList but for the image grid, using the list id that initListener stores
	 * in imageList.
	 */
	private void refreshImageList() {
		MelnodexList list = WallpaperListManager.getInstance().getWallpaperList(999999999);
		if (list instanceof WallpaperList) {
			bindMediaList((WallpaperList) list, imageListView, false);
		}
	}

	/**
	 * Redraws the level and medal area; the null check skips it when the view is missing.
	 */
	private void refreshLevelView() {
		if (levelView != null) {
			levelView.updateLevelMedalView();
		}
	}

	/**
	 * Looks up every view, then fills them once, so the screen is populated before any event or
	 * list change arrives.
	 */
	private void initView(){
		detailPromptTv = rootView.findViewById(R.id.wallpaperdd_user_detail_prompt_tv);
		headView = (ImageView)rootView.findViewById(R.id.wallpaperdd_user_head);
		levelIconView = rootView.findViewById(R.id.user_level_iv);
		nicknameView = (TextView)rootView.findViewById(R.id.wallpaperdd_user_nickname_text);
		loginHintView = (TextView)rootView.findViewById(R.id.wallpaperdd_user_login_hint);
		messageNumView = (TextView)rootView.findViewById(R.id.user_message_num_tv);
		messageDotView = rootView.findViewById(R.id.message_dot_view);
		commentDotView = rootView.findViewById(R.id.message_cmt_dot_view);
		commentNumView = (TextView)rootView.findViewById(R.id.user_comment_num_tv);
		attentionNumView = (TextView)rootView.findViewById(R.id.user_attention_num_tv);
		fansNumView = (TextView)rootView.findViewById(R.id.user_fans_num_tv);
		forbidIconView = rootView.findViewById(R.id.user_forbid_iv);
		swipeRefreshLayout = rootView.findViewById(R.id.list_srl);
		imageListView = rootView.findViewById(R.id.image_list_rv);
		videoListView = rootView.findViewById(R.id.video_list_rv);
		// The grids sit inside the scrolling page. Turning off nested scrolling lets the outer
		// container scroll, and hasFixedSize is false because item count and visibility change the
		// grid size.
		imageListView.setHasFixedSize(false);
		imageListView.setNestedScrollingEnabled(false);
		videoListView.setHasFixedSize(false);
		videoListView.setNestedScrollingEnabled(false);

		levelView = rootView.findViewById(R.id.level_view);
		signView = rootView.findViewById(R.id.mine_sign_view);

		originItemView = (MineItemView) rootView.findViewById(R.id.my_support_origin_view);
		cailingItemView = (MineItemView) rootView.findViewById(R.id.my_cailing_view);
		walletItemView = (MineItemView)rootView.findViewById(R.id.my_wallet_view); // 我的收益
		videoItemView = (MineItemView) rootView.findViewById(R.id.my_video_view);
		imageItemView = (MineItemView) rootView.findViewById(R.id.my_image_view);
		albumItemView = (MineItemView) rootView.findViewById(R.id.my_album_view);
		postItemView = (MineItemView) rootView.findViewById(R.id.my_post_view);
		madeItemView = (MineItemView) rootView.findViewById(R.id.my_made_view);
		localMediaItemView = (MineItemView) rootView.findViewById(R.id.local_media_view);
		settingsItemView = (MineItemView) rootView.findViewById(R.id.settings_view);
		// Wraps the swipe layout; initListener later sets its refresh callback, so this must exist
		// first.
		refreshWrapper = new RefreshWrapper(swipeRefreshLayout);
		// Initial fill. Counts are not set here; onResume runs refreshCounts after the view is
		// created.
		refreshSignView();
		refreshUserInfo();  // 刷新用户信息
		refreshMessageDot();
		refreshImageList();
		refreshVideoList();


		// The ringtone row defaults to visible: it is hidden only when the server config
		// explicitly turns it off.
		if (ConvertUtils.convertToBoolean(ServerConfig.getInstance().getConfig("ringtone_cailing_enable"), true)) {
			cailingItemView.setVisibility(View.VISIBLE);
		} else {
			cailingItemView.setVisibility(View.GONE);
		}

		// 加载收藏相关的列表
		CollectManager.PIC.loadFirstPage();

		// Starts loading the first pages of picture and video collections; refreshCounts later
		// reads their sizes through CollectManager.
		CollectManager.VIDEO.loadFirstPage();
	}

	private void initListener(){

		rootView.findViewById(R.id.user_comment_rl).setOnClickListener(new CommentClickListener());
		rootView.findViewById(R.id.user_message_rl).setOnClickListener(new MessageClickListener());
		rootView.findViewById(R.id.user_attention_rl).setOnClickListener(new AttentionClickListener());
		rootView.findViewById(R.id.user_fans_rl).setOnClickListener(new FansClickListener());
		rootView.findViewById(R.id.user_detail_top_rl).setOnClickListener(new UserDetailClickListener());
		originItemView.setOnClickListener(new OriginClickListener());
		cailingItemView.setOnClickListener(new RingtoneManageClickListener());
		walletItemView.setOnClickListener(new WalletClickListener());
		videoItemView.setOnClickListener(new VideoCollectClickListener());
		imageItemView.setOnClickListener(new ImageCollectClickListener());
		albumItemView.setOnClickListener(new AlbumClickListener());
		postItemView.setOnClickListener(new PostCollectClickListener());
		madeItemView.setOnClickListener(new MadeVideoClickListener());
		localMediaItemView.setOnClickListener(new LocalDataClickListener());
		settingsItemView.setOnClickListener(new SettingsClickListener());
		forbidIconView.setOnClickListener(new ForbidClickListener());
		// Level and medal taps are tracked and then open the level page or the medal page.
		levelView.setCallBack(new MineLevelView.CallBack() {
			@Override
			public void onLevelClick() {
				trackClick("我的等级");
				UserLevelActivity.start(mActivity);
			}

			@Override
			public void onMedalClick() {
				trackClick("我的勋章");
				UserMedalV2Activity.start(mActivity, true);
			}
		});

		// The assignment inside addListener stores the lambda in its field for later removal. Each
		// callback posts its refresh to the main thread, so view work runs there whatever thread
		// the list notifies from.
		imageList = WallpaperListManager.getInstance().getWallpaperList(999999999);
		if (imageList != null) {
			imageList.addListener(imageListListener = (listData, updateType) -> AppExecutors.getInstance().mainThread().execute(() -> refreshImageList()));
		}

		videoList = WallpaperListManager.getInstance().getWallpaperList(999999993);
		if (videoList != null) {
			videoList.addListener(videoListListener = (listData, updateType) -> AppExecutors.getInstance().mainThread().execute(() -> refreshVideoList()));
		}

		// Changes to this list only trigger a recount of all badges, not a grid rebind.
		refreshList = WallpaperListManager.getInstance().getWallpaperList(999999977);
		if (refreshList != null) {
			refreshList.addListener(refreshListListener = (listData, updateType) -> AppExecutors.getInstance().mainThread().execute(() -> refreshCounts()));
		}

		madeList = WallpaperListManager.getInstance().getWallpaperList(999999988);
		if (madeList != null) {
			// Writes the made badge from the notified listData size instead of calling
			// refreshCounts. For example, size 12 shows "12", while size 0 or null listData clears
			// it. The early return covers a destroyed view or a row without a number view.
			madeList.addListener(madeListListener = (listData, updateType) -> AppExecutors.getInstance().mainThread().execute(() -> {
                if (madeItemView == null || madeItemView.getRightNum() == null) {
                    return;
                }
                if (listData != null && listData.getListSize() > 0) {
                    madeItemView.getRightNum().setText(ConvertUtils.convertToString(listData.getListSize(), ""));
                } else {
                    madeItemView.getRightNum().setText("");
                }
            }));
		}

		// When logged in, the stored user data is sent through the login request and the callback
		// handles the result. When logged out, nothing is requested, so the spinner is stopped
		// here or it would keep spinning.
		refreshWrapper.setOnRefreshListener(() -> {
		    if (WallpaperLoginUtils.getInstance().isLogin()) {
                UserData userData = WallpaperLoginUtils.getInstance().getUserData();
                // the callback reads refreshWrapper, so it stays package-private
                AppDepend.Ins.provideDataManager().userLogin(userData).enqueue(new UserRefreshCallback(this));
            } else {
		        if (refreshWrapper != null && refreshWrapper.isRefreshing()) {
		            refreshWrapper.setRefreshing(false);
                }
            }
		});
	}

	/**
	 * Each click listener below follows the same order: drop fast repeated taps, record the click
	 * with trackClick, then open the target screen.
	 */
	private class ForbidClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastClick()) {
				return;
			}
			trackClick("封禁");
			WebViewActivity.start(mActivity, Constant.USER_FORBID_URL, "账号异常", false);
		}
	}

	private class SettingsClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastClick()) {
				return;
			}
			trackClick("设置");
			// 设置
			SettingsActivity.start(mActivity);
		}
	}

	private class LocalDataClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastClick()) {
				return;
			}
			trackClick("本地图片/视频");
			// 本地数据
			if (BaseApplicatoin.isWallpaperApp()) {
				LocalDataOption option = new LocalDataOption()
						.setPageType(LocalDataOption.EPageType.LIST)
						.setDataType(252);
				LocalDataActivity.start(mActivity, option);
			} else {
				LocalDataOption option = new LocalDataOption()
						.setPageType(LocalDataOption.EPageType.LIST)
						.setDataType(254);
				LocalDataActivity.start(mActivity, option);
			}
		}
	}

	private class MadeVideoClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastClick()) {
				return;
			}
			trackClick("我制作的视频");
			// Opens the page only from onAction after the path/permission check passes; a denial
			// does nothing.
			AndroidRPathCompat.checkPathCompat(mActivity, new AndroidRPathCompat.OnCheckPermissionListener() {
				@Override
				public void onAction() {
					// 我制作的视频
					UserMadeActivity.start(mActivity);
				}

				@Override
				public void onDeniedPermission() {
				}
			});
		}
	}

	private class PostCollectClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastClick()) {
				return;
			}
			trackClick("我收藏的帖子");
			//我的收藏 - 帖子
			UserPostActivity.start(mActivity);
		}
	}

	private class AlbumClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastClick()) {
				return;
			}
			trackClick("我的套图");
			//我的收藏 - 套图
			UserAlbumActivity.start(mActivity);
		}
	}


	/**
	 * Opens the collection screen on the image tab after the same path check used for the video
	 * row.
	 */
	private class ImageCollectClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastClick()) {
				return;
			}
			trackClick("我的图片");
			//我的收藏 - 图片
            AndroidRPathCompat.checkPathCompat(mActivity, new AndroidRPathCompat.OnCheckPermissionListener() {
                @Override
                public void onAction() {
                    UserCollectActivity.start(mActivity, UserCollectActivity.TAB_TYPE_IMAGE);
                }

                @Override
                public void onDeniedPermission() {

                }
            });
		}
	}

	/**
	 * Same flow as the image row, opening the collection screen on the video tab.
	 */
	private class VideoCollectClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastClick()) {
				return;
			}
			trackClick("视频桌面");
			// 我的收藏 - 视频
            AndroidRPathCompat.checkPathCompat(mActivity, new AndroidRPathCompat.OnCheckPermissionListener() {
                @Override
                public void onAction() {
                    UserCollectActivity.start(mActivity, UserCollectActivity.TAB_TYPE_VIDEO);
                }

                @Override
                public void onDeniedPermission() {

                }
            });
		}
	}

	private class WalletClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastClick()) {
				return;
			}
			trackClick("我的收益");
			UserWalletActivity.start(mActivity);
		}
	}


	/**
	 * Tracks first, then sends logged-out users to login instead of the ringtone page.
	 */
	private class RingtoneManageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastClick()) {
				return;
			}
			trackClick("彩铃管理");
			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(mActivity);
			} else {
				RingtoneComponent.Ins.service().goCailingMgrPage(mActivity);
			}
		}
	}


	/**
	 * Needs both a login and a passed path check before the origin page opens.
	 */
	private class OriginClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastClick()) {
				return;
			}
			trackClick("我支持的原创");
			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(mActivity);
			} else {
                AndroidRPathCompat.checkPathCompat(mActivity, new AndroidRPathCompat.OnCheckPermissionListener() {
                    @Override
                    public void onAction() {
                        UserOriginActivity.start(mActivity);
                    }

                    @Override
                    public void onDeniedPermission() {

                    }
                });
			}
		}
	}

	/**
	 * Logged-in users open their own detail page with the current user data; only that path is
	 * tracked.
	 */
	private class UserDetailClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastClick()) {
				return;
			}
			if (WallpaperLoginUtils.getInstance().isLogin()) {
				trackClick("个人主页");
				UserDetailActivity.start(mActivity, WallpaperLoginUtils.getInstance().getUserData());
			} else {
				UserLoginActivity.start(mActivity);
			}
		}
	}

	/**
	 * Fans, attention, message and comment all redirect logged-out users to login and track the
	 * click only when a user is logged in.
	 */
	private class FansClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastClick()) {
				return;
			}
			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(mActivity);
			} else {
				trackClick("粉丝");
				UserFansActivity.start(mActivity);
			}
		}
	}

	private class AttentionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastClick()) {
				return;
			}
			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(mActivity);
			} else {
				trackClick("关注");
				UserAttentionActivity.start(mActivity);
			}
		}
	}

	private class MessageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastClick()) {
				return;
			}
			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(mActivity);
			} else {
				trackClick("消息");
				UserMessageActivity.start(mActivity);
			}
		}
	}

	private class CommentClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastClick()) {
				return;
			}
			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(mActivity);
			} else {
				trackClick("评论");
				UserCommentActivity.start(mActivity);
			}
		}
	}


	/**
	 * The message dot shows when any of five message kinds is new; comment messages drive their
	 * own dot separately. Both are hidden when logged out, whatever MessageManager holds.
	 */
	private void refreshMessageDot() {
		if (messageDotView == null || commentDotView == null) {
			return;
		}
		if (WallpaperLoginUtils.getInstance().isLogin()) {
			if (MessageManager.getInstance().hasUnreadIMNewMessage() || MessageManager.getInstance().hasPraiseNewMessage()
					|| MessageManager.getInstance().hasShareNewMessage() || MessageManager.getInstance().hasFollowNewMessage()
					|| MessageManager.getInstance().hasSystemNewMessage()) {
				messageDotView.setVisibility(View.VISIBLE);
			} else {
				messageDotView.setVisibility(View.GONE);
			}

			if (MessageManager.getInstance().hasCmtNewMessage()) {
				commentDotView.setVisibility(View.VISIBLE);
			} else {
				commentDotView.setVisibility(View.GONE);
			}
		} else {
			messageDotView.setVisibility(View.GONE);
			commentDotView.setVisibility(View.GONE);
		}

	}

	/**
	 * Rebinds a preview grid from a list. A null view is ignored, and an empty list hides the
	 * grid.
	 */
	private void bindMediaList(final WallpaperList list, RecyclerView recyclerView, final boolean isVideo) {
		if (recyclerView == null) {
			return;
		}
		if (list == null || list.getListSize() <= 0) {
			recyclerView.setVisibility(View.GONE);
			return;
		}
		recyclerView.setVisibility(View.VISIBLE);
		final MineMediaListAdapter adapter;
		// The adapter, four-column layout and item decoration are set up only on the first bind.
		// Later calls reuse the adapter, so decorations don't pile up on repeated refreshes.
		if (!(recyclerView.getAdapter() instanceof MineMediaListAdapter)) {
			adapter = new MineMediaListAdapter(mActivity, list.getData());
			recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 4));
			recyclerView.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(4), 0));
			recyclerView.setAdapter(adapter);
		} else {
			adapter = (MineMediaListAdapter) recyclerView.getAdapter();
		}
		final ArrayList mediaList = new ArrayList<>();
		// Only the first four items are shown. For example, 10 items give positions 0 to 3, and 3
		// items give all three.
		if (list.getListSize() > 4) {
			mediaList.addAll(list.getData().subList(0, 4));
		} else {
			mediaList.addAll(list.getData());
		}
		adapter.setNewData(mediaList);
		// The click listener is replaced on every bind so it captures the current mediaList;
		// clicks pass this shown subset and the tapped position to the media click handler.
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
				BaseUmengEvent.logClickListItem(isVideo ? "我的最近收藏的视频" : "我的最近收藏的图片");
				CommonMediaClickListener listener = new CommonMediaClickListener();
				listener.notifyToTempMediaList(true);
				listener.onMediaClick(mActivity, position, mediaList);
			}
		});
	}

	/**
	 * Both must be non-null: a list missing at init leaves its listener null too, and there is
	 * then nothing to remove.
	 */
	private void unregisterListener(MelnodexList list, IMelnodexListListener listener) {
		if (list != null && listener != null) {
			list.removeListener(listener);
		}
	}

	/**
	 * Sends a USER_LIST_CLICK event with the label under "name". Nothing is sent when the fragment
	 * has no activity or the label is empty.
	 */
	private void trackClick(String name) {
		if (mActivity != null && !StringUtils.isEmpty(name)) {
			HashMap<String, String> map = new HashMap<>();
			map.put("name", name);
			StatisticsHelper.onEvent(mActivity, "USER_LIST_CLICK", map);
		}
	}
}

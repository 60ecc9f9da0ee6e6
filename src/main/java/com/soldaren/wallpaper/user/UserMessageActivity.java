/*
 * Runs the message center screen: a grid of message categories, an optional promotion banner,
 * system and circle notice entries, a conversation list and a do-not-disturb switch in the top
 * bar. Clicking an entry switches the page type, which retitles the top bar and hides the switch,
 * and puts a detail fragment into the other container; back returns to the Main type and clears
 * that container. Red-dot changes arrive as "event_user_message_changed" events carrying a message
 * type and are applied by updateDotViewState. The do-not-disturb state is stored locally and in
 * push tags only after the server accepts the change.
 */
package com.soldaren.wallpaper.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.componentbase.chat.ChatComponent;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.SimpleLoadingUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.MessageHeadGridAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.MessageManager;
import com.soldaren.wallpaper.model.BannerData;
import com.soldaren.wallpaper.model.MessageHeadData;
import com.soldaren.wallpaper.ui.circles.CirclesMsgFragment;
import com.soldaren.wallpaper.user.view.GroupMsgLayout;
import com.soldaren.wallpaper.user.view.SystemMsgLayout;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.PromotionsHelper;
import com.soldaren.wallpaper.utils.TaskHelper;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.push.PushHelper;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表Main页面
 */

@StatisticsPage(value = "消息中心")
public class UserMessageActivity extends BaseActivity implements Observer {
	/**
	 * Weak so that the static getInstance lookup does not keep a finished activity alive; it is
	 * set in onCreate and cleared in onDestroy.
	 */
	private static WeakReference<UserMessageActivity> instanceRef;
	private TextView mTittleTextView;
	private ImageView mBackImageView;
	private LinearLayout mRightContainer;
	private ImageView mNoDisturbImageView;
	private FrameLayout mOtherContainer;
	/**
	 * Main means the category grid is showing; any other value means a detail fragment sits in the
	 * other container, and back returns to Main instead of finishing.
	 */
	private PageType mPageType = PageType.Main;
	private int userId;
	private MessageHeadGridAdapter messageHeadGridAdapter;
	private List<MessageHeadData> messageHeadDataList;
	private GroupMsgLayout groupMsgLayout;
	private SystemMsgLayout systemMsgLayout;
	/**
	 * Follows the "不再提醒" checkbox in the do-not-disturb tip dialog and is read when that dialog is
	 * dismissed.
	 */
	private boolean isDontRemindChecked = false;
	private Banner banner;
	/**
	 * Kept in the same order as the image list handed to the banner, so a banner click position
	 * indexes straight into it.
	 */
	private List<BannerData> bannerDataList;
	
	/**
	 * Each title is shown in the top bar for its page, and onHeadItemClick also matches grid item
	 * names against these titles to pick a page.
	 */
	public enum PageType{
		Main("消息中心"),
		Fans("新增粉丝"),
		Praise("收到的赞"),
		COMMENT("评论我的"),
		Share("分享我的"),
		System("系统通知"),
		CIRCLES("圈子通知");
		
		PageType(String title){
			this.title = title;
		}
		public String title;
	}

	/**
	 * Hides the banner when there are no promotions or none survive filtering; otherwise it sizes,
	 * fills and starts it.
	 */
	private void initBanner() {
		banner = findViewById(R.id.banner);
		List<BannerData> itemList = PromotionsHelper.getBannerDataList();
		if (ListUtils.isEmpty(itemList)) {
			this.banner.setVisibility(View.GONE);
			return;
		}

		int size = itemList.size();
		bannerDataList = new ArrayList<>(size);
		List<String> imageList = new ArrayList<>(size);
		for (BannerData data : itemList) {
			if (data == null || StringUtils.isEmpty(data.getIcon())) {
				continue;
			}
			// An item with action "1031" is kept only when the user is not a VIP; any other action
			// with an icon is always kept, and items with no icon are skipped.
			if ("1031".equalsIgnoreCase(data.getAction())) {
				if (!WallpaperLoginUtils.getInstance().isVip()) {
					bannerDataList.add(data);
					imageList.add(data.getIcon());
				}
			} else {
				bannerDataList.add(data);
				imageList.add(data.getIcon());
			}
		}
		// All items may be filtered out even when the source list was not empty, for example a VIP
		// user whose only items have action "1031".
		if (bannerDataList.size() == 0) {
			this.banner.setVisibility(View.GONE);
			return;
		}

		// Posted so that it runs after layout, when the banner's width is known.
		this.banner.post(() -> adjustBannerHeight());

		this.banner.setImages(imageList);
		this.banner.setDelayTime(2500);
		this.banner.setImageLoader(new ImageLoader() {
			@Override
			public void displayImage(Context context, Object path, ImageView imageView) {
				if (path instanceof String) {
					GlideImageLoader.bindImage(context, (String) path, imageView, CommonUtils.getListRadius());
				}
			}
		});
		this.banner.setOnBannerListener(position -> onBannerClick(position));
		this.banner.start();
	}

	/**
	 * Must run after initView, since it uses the views and the adapter that initView creates.
	 */
	private void bindListeners() {
		mBackImageView.setOnClickListener(view -> onBackClick(view));
		mRightContainer.setOnClickListener(view -> onNoDisturbClick(view));
		systemMsgLayout.setOnClickListener(view -> onSystemMsgClick(view));

		groupMsgLayout.setOnClickListener(view -> onCirclesClick(view));
		messageHeadGridAdapter.setOnItemChildClickListener((adapter, view, position) -> onHeadItemClick(adapter, view, position));
	}

	/**
	 * Sets the height from the measured width, for example a 1000-pixel-wide banner gets a height
	 * of 208.
	 */
	private void adjustBannerHeight() {
		ViewGroup.LayoutParams params = banner.getLayoutParams();
		if (params != null) {
			params.height = (int) (banner.getWidth() * 0.20833333f);
			banner.setLayoutParams(params);
		}
	}

	/**
	 * Items with action "1031" also log a VIP entrance click before the action and content are
	 * passed on to TaskHelper.
	 */
	private void onBannerClick(int position) {
		BannerData data = bannerDataList.get(position);
		if (data != null) {
			if ("1031".equalsIgnoreCase(data.getAction())) {
				UmengEvent.logVipEntranceClick("系统消息banner");
			}
			TaskHelper.handleTask(mActivity, data.getAction(), data.getContent(), false);
		}
	}

	public static UserMessageActivity getInstance() {
		return instanceRef == null ? null : instanceRef.get();
	}

  /**
   * Also called through the hardware back key by way of onKeyDown.
   */
  private void onBackClick(View view) {
		if (mPageType != PageType.Main) {
			mOtherContainer.removeAllViews();
			switchPage(PageType.Main);
		} else {
			finish();
		}
	}

  /**
   * Builds the top bar, grid, banner and conversation fragment; the no-disturb view must be
   * inflated before switchPage, which sets its visibility.
   */
  private void initView() {
		DDTopBar topBar = findViewById(R.id.top_bar);
		mTittleTextView = topBar.getTitleNameTv();
		mBackImageView = topBar.getLeftBackIv();
		mRightContainer = (LinearLayout) View.inflate(this, R.layout.wallpaperdd_message_no_disturb_layout, null);
		mNoDisturbImageView = mRightContainer.findViewById(R.id.no_disturb_iv);
		// The icon's selected state is the current switch value, and toggleNoDisturb reads it back
		// to decide which way to switch.
		mNoDisturbImageView.setSelected(AppDepend.Ins.provideDataManager().getNoDisturbMessageSwitch());
		topBar.addRightView(mRightContainer);
		SkinManager.getInstance().setTextViewColor(mRightContainer.findViewById(R.id.no_disturb_tv), "title_sub_text_color");
		mOtherContainer = findViewById(R.id.other_container);
		systemMsgLayout = findViewById(R.id.system_msg_layout);
		groupMsgLayout = findViewById(R.id.group_msg_layout);

		switchPage(PageType.Main);
		if (messageHeadDataList == null) {
			messageHeadDataList = MessageHeadData.buildMsgHeadList();
		}
		RecyclerView messageHeadRecyclerView = findViewById(R.id.message_rv);
		// One column per head item, so every category fits in a single row.
		FixGridLayoutManager layoutManager = new FixGridLayoutManager(this, messageHeadDataList.size());
		messageHeadRecyclerView.setLayoutManager(layoutManager);
		messageHeadGridAdapter = new MessageHeadGridAdapter(messageHeadDataList);
		messageHeadRecyclerView.setAdapter(messageHeadGridAdapter);
		initBanner();

		// The chat component may supply no conversation fragment, in which case the content area
		// is left empty.
		Fragment fragment = ChatComponent.Ins.service().getConversationFragment();
		if (fragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.content_fl, fragment).commitAllowingStateLoss();
		}
	}

  /**
   * Fast repeated taps are dropped so that only one network request and dialog start.
   */
  private void onNoDisturbClick(View view) {
		if (CommonUtils.isFastClick()) {
			return;
		}
		toggleNoDisturb();
	}

	private void onSystemMsgClick(View view) {
		if (CommonUtils.isFastClick()) {
			return;
		}
		StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_MESSAGE_CENTER_SYSTEM_CLICK");
		switchPage(PageType.System);
		showFragment(UserSysMessageTabFragment.newInstance());
	}

	private void onCirclesClick(View view) {
		if (CommonUtils.isFastClick()) {
			return;
		}
		switchPage(PageType.CIRCLES);
		showFragment(CirclesMsgFragment.newInstance());
	}

	/**
	 * Ignores out-of-range positions and items without a name; an item whose name matches none of
	 * the four titles does nothing.
	 */
	private void onHeadItemClick(BaseQuickAdapter adapter, View view, int position) {
		if (messageHeadDataList == null || messageHeadDataList.size() <= position || position < 0) {
			return;
		}
		MessageHeadData data = messageHeadDataList.get(position);
		if (data == null || data.name == null) {
			return;
		}
		// For example an item named "收到的赞" matches PageType.Praise and opens a UserMessageFragment
		// with type 101 for the current user.
		if (data.name.equals(PageType.Fans.title)) {
			StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_MESSAGE_CENTER_FANS_CLICK");
			switchPage(PageType.Fans);
			showFragment(UserMessageFollowFragment.newInstance(userId, "新增粉丝"));
		} else if (data.name.equals(PageType.Praise.title)) {
			StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_MESSAGE_CENTER_PRAISE_CLICK");
			switchPage(PageType.Praise);
			showFragment(UserMessageFragment.newInstance(101, userId, "收到的赞"));
		} else if (data.name.equals(PageType.COMMENT.title)) {
			StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_MESSAGE_CENTER_COMMENT_CLICK");
			switchPage(PageType.COMMENT);
			showFragment(UserMessageFragment.newInstance(102, userId, "评论我的"));
		} else if (data.name.equals(PageType.Share.title)) {
			StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_MESSAGE_CENTER_SHARE_CLICK");
			switchPage(PageType.Share);
			showFragment(UserMessageFragment.newInstance(103, userId, "分享我的"));
		}
	}

	private void onDontRemindChanged(CompoundButton buttonView, boolean isChecked) {
		isDontRemindChecked = isChecked;
	}

	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}

	/**
	 * A user who is not logged in is sent to the login screen instead and the message center is
	 * not opened.
	 */
	public static void start(Activity activity) {
		if (!WallpaperLoginUtils.getInstance().isLogin()){
			UserLoginActivity.start(activity);
			return;
		}

		Intent intent = new Intent(activity, UserMessageActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Runs on every dismissal, including cancel; once the stored flag is true, toggleNoDisturb no
	 * longer shows the tip before enabling.
	 */
	private void onTipDismissed(DDAlertDialog dialog) {
		if (isDontRemindChecked) {
			AppDepend.Ins.provideDataManager().setNoDisturbMessageTipEnable(true);
		}
	}

	/**
	 * Shows a loading dialog while the request runs; the local switch, the icon and the
	 * "no_disturb" push tag change only in onSuccess, so a failed request leaves them as before.
	 */
	private void setNoDisturbSwitch(boolean open) {
		SimpleLoadingUtils.show(this, "请稍等...");
		AppDepend.Ins.provideDataManager()
			.setPushNoDisturbSwitch(open).enqueue(new HttpCallback<Void>() {
			@Override
			public void onSuccess(ApiResponse<Void> response) {
				// If the activity is already destroyed, the callback returns at once without
				// touching views or storage.
				if (ActivityUtils.isDestroy(UserMessageActivity.this)) {
					return;
				}
				SimpleLoadingUtils.dismiss();
				AppDepend.Ins.provideDataManager().setNoDisturbMessageSwitch(open);
				StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_SYSTEM_MSG_NO_DISTURB_SWITCH", open ? "open" : "close");

				if (mNoDisturbImageView != null) {
					mNoDisturbImageView.setSelected(open);
				}
				if (open) {
					PushHelper.addTags("no_disturb");
				} else {
					PushHelper.deleteTags("no_disturb");
				}
			}

			// Shows the server's error text, or "操作失败" when it is empty.
			@Override
			public void onFail(String error, int errorCode) {
				if (!ActivityUtils.isDestroy(UserMessageActivity.this)) {
					SimpleLoadingUtils.dismiss();
					if (!TextUtils.isEmpty(error)) {
						ToastUtils.showShort(error);
					} else {
						ToastUtils.showShort("操作失败");
					}
				}
			}
		});
	}

	public boolean isMainPageType() {
		return mPageType == PageType.Main;
	}

	/**
	 * The right container is visible only on the Main page, so do-not-disturb can be toggled only
	 * from the grid.
	 */
	private void switchPage(PageType pageType) {
		mPageType = pageType;
		if (mTittleTextView != null && !StringUtils.isEmpty(pageType.title)) {
			mTittleTextView.setText(mPageType.title);
		}

		if (pageType == PageType.Main) {
			mRightContainer.setVisibility(View.VISIBLE);
		} else {
			mRightContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * The new value is the opposite of the icon's current selection; turning it on shows a
	 * confirmation dialog unless the stored tip flag is already set, while turning it off always
	 * goes straight to the server.
	 */
	private void toggleNoDisturb() {
		final boolean open = !mNoDisturbImageView.isSelected();
		if (open && !AppDepend.Ins.provideDataManager().getNoDisturbMessageTipEnable()) {
			new DDAlertDialog.Builder(UserMessageActivity.this)
				.setTitle("消息通知免打扰")
				.setMessage("开启后22:00-08:00期间不接收任何通知消息")
				.setCancelable(true)
				.setCanceledOnTouchOutside(false)
				.setCheckBox("不再提醒", false, (buttonView, isChecked) -> onDontRemindChanged(buttonView, isChecked))
				.setLeftButton("取消", null)
				.setRightButtonTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_theme_color))
				.setRightButton( "立即开启", new DDAlertDialog.OnClickListener() {
					@Override
					public void onClick(DDAlertDialog dialog) {
						dialog.dismiss();
						// Recomputed from the icon, which still holds the old state here, so this
						// requests the same value as open.
						setNoDisturbSwitch(!mNoDisturbImageView.isSelected());
					}
				})
				.setOnDismissListener(dialog -> onTipDismissed(dialog))
				.show();
		}
		else {
			setNoDisturbSwitch(open);
		}
	}

	/**
	 * Replaces whatever fragment is in the other container, so only one detail page is kept at a
	 * time.
	 */
	private void showFragment(Fragment fragment) {
		if (fragment == null) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.other_container, fragment).commitAllowingStateLoss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_user_message);

		// Registered after initView so that getInstance returns an activity whose views already
		// exist.
		instanceRef = new WeakReference<UserMessageActivity>(this);
		userId = WallpaperLoginUtils.getInstance().getUserId();
		initView();
		bindListeners();
		// Clears the promotion red dot once and notifies listeners; this event has no bundle, and
		// it is sent before this activity registers, so update would ignore it anyway.
		if (AppDepend.Ins.provideDataManager().getPromotionMsgDotShow()) {
			AppDepend.Ins.provideDataManager().setPromotionMsgDotShow(false);
			EventManager.getInstance().sendEvent("event_user_message_changed");
		}
		EventManager.getInstance().registerEvent("event_user_message_changed", this);
	}

	/**
	 * Unregisters the observer registered in onCreate and drops the view and list references.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.getInstance().unregisterEvent("event_user_message_changed", this);
		mTittleTextView = null;
		mBackImageView = null;
		mRightContainer = null;
		mNoDisturbImageView = null;
		mOtherContainer = null;
		if (instanceRef != null) {
			instanceRef.clear();
			instanceRef = null;
		}

		if (messageHeadDataList != null) {
			messageHeadDataList.clear();
			messageHeadDataList = null;
		}
	}

	/**
	 * The back key is routed through the back icon click so that a detail page returns to Main
	 * rather than closing the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mBackImageView != null) {
				mBackImageView.performClick();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Auto-play runs only while the activity is visible, paired with stopAutoPlay in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (banner != null) {
			banner.startAutoPlay();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (banner != null) {
			banner.stopAutoPlay();
		}
	}

	/**
	 * Only events carrying a bundle are used; the message type is read from
	 * "key_user_message_changed".
	 */
	@Override
	public void update(Observable o, EventInfo arg) {
		if (arg.getEventName().equalsIgnoreCase("event_user_message_changed")) {
			if (arg.getBundle() == null) {
				return;
			}
			Bundle bundle = arg.getBundle();
			int type = bundle.getInt("key_user_message_changed");
			updateDotViewState(type);
		}
	}

	/**
	 * Refreshes hasNew on the first head item whose messageType equals type and reloads the grid;
	 * types 104 and 107 have no grid item of their own to update here, but their entry layouts
	 * refresh their own dots.
	 */
	public void updateDotViewState(int type) {

		for (MessageHeadData data : messageHeadDataList) {
			if (data == null || data.messageType != type) {
				continue;
			}
			data.hasNew = MessageManager.getInstance().hasNewMessage(type);
			if (messageHeadGridAdapter != null) {
				messageHeadGridAdapter.setNewData(messageHeadDataList);
			}
			break;
		}

		// 特殊处理，更新系统通知和圈子通知入口的小红点
		if (104 == type) {
			if (systemMsgLayout != null) {
				systemMsgLayout.updateDotStatus();
			}
		}
		else if (107 == type) {
			if (groupMsgLayout != null) {
				groupMsgLayout.updateDotStatus();
			}
		}
	}
}

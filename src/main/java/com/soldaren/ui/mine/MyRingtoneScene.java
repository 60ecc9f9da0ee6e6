/*
 * Builds and drives the "my ringtones" screen inside a host activity. initScene looks up views,
 * fills a pager with a favorites page, an optional cailing list page and a collection page, and
 * registers VIP, scene and user-center observers that destroy must later detach. The shared
 * fragments list backs the pager adapter, and cailingShown tells the adapter, the delete handler
 * and the back-key handler whether page index 1 is the cailing list. A header area is rebuilt from
 * login state, carrier and VIP status, and a share bar is restored from shareAppVisible unless the
 * user has closed it.
 */
package com.soldaren.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.App;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.ISceneObserver;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.CailingListAdapter;
import com.soldaren.ui.settings.SharePopupWindow;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ImageLoaderOption;
import com.soldaren.ui.utils.ListClickListener;
import com.soldaren.ui.utils.pageindicator.TabPageIndicator;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.SharedPref;
import com.soldaren.util.UmengSocialUtils;
import com.soldaren.util.cmcc.ChinaMobileWebMgr;

import java.util.ArrayList;

/**
 * The activity must be a FragmentActivity, since initScene casts it to get the support fragment
 * manager; initScene must run before the click, delete, key and switch handlers, which use views
 * it finds.
 */
public class MyRingtoneScene implements View.OnClickListener {
	private final static String TAG = "MyRingtoneScene";
	private Activity activity;

	private FavoriteRingFragment favoriteFragment;
	private MakeRingFragment makeRingFragment;
	private UserCollectFragment collectFragment;

	private RelativeLayout loginLayout;
	private RelativeLayout noLoginLayout;
	private RelativeLayout loginVipLayout;
	private RelativeLayout notSupportVipLayout;

	/**
	 * True while the pager holds three pages with the cailing list at index 1; it picks the tab
	 * titles and changes what index 1 means in onClickDeleteBtn.
	 */
	private boolean cailingShown;

	/**
	 * Indexed by page position, so each array's length must match the size of the fragments list
	 * in the matching state.
	 */
	private String[] titlesWithCailing = {"收藏", "彩铃", "精选集"};
	private String[] titlesWithoutCailing = {"收藏", "精选集"};
	private ArrayList<Fragment> fragments;
	private ViewPager viewPager;
	private TabPageIndicator indicator;

	private boolean shareAppVisible; //分享铃声是否可用
	private boolean shareAppClosed;  //分享铃声是否被关闭
	private RelativeLayout shareAppLayout;
	private Button shareButton;
	private ImageButton closeButton;
	private TextView shareTips;
	private RelativeLayout userLayout;

	/**
	 * Attached and detached with the other observers but reacts to no user-center event.
	 */
	private IUserCenterObserver userCenterObserver = new IUserCenterObserver() {
		@Override
		public void onLogin(int usrStatus, boolean usrVipStatus, String userName,
							String remarks) {

		}

		@Override
		public void onLogout(int loginType) {

		}

		@Override
		public void onUserInfoUpdate(int requestType) {

		}
	};

	/**
	 * On a VIP change the header is rebuilt and the cailing page is added or removed to match.
	 */
	private IVipObserver vipObserver = new IVipObserver() {
		@Override
		public void onStateChange() {
			updateUserLayout();
			updateCailingFragment();
		}
	};


	private ISceneObserver sceneObserver = new ISceneObserver() {
		@Override
		public void onSwitchTo(int newScene) {
			// 切换出本界面时退出编辑模式
			if (newScene != 2) {
				favoriteFragment.setEditMode(false);
				makeRingFragment.setEditMode(false);
				collectFragment.setEditMode(false);

				// Restoring the share bar here undoes the hiding done in onClickDeleteBtn, unless
				// the user closed it with the close button.
				if (!shareAppClosed) {
					shareAppLayout.setVisibility((shareAppVisible) ? View.VISIBLE : View.GONE);
				}
			}
		}
	};

	/**
	 * Fragments are created once here so observers and key handling refer to the same instances
	 * that initScene later puts into the pager.
	 */
	public MyRingtoneScene(Activity activity) {
		this.activity = activity;

		favoriteFragment = new FavoriteRingFragment();
		makeRingFragment = new MakeRingFragment();
		collectFragment = new UserCollectFragment();
	}

	/**
	 * Detaches the three observers attached at the end of initScene; call it when the scene goes
	 * away so the message manager drops its references to this object.
	 */
	public void destroy() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_VIP, vipObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_SCENE, sceneObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
	}

	/**
	 * Reads the outer fragments list on every query, so changing that list and calling
	 * notifyDataSetChanged changes the pages shown.
	 */
	private class RingtonePagerAdapter extends FragmentStatePagerAdapter {
		public RingtonePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return (fragments != null) ? fragments.size() : 0;
		}

		@Override
		public Fragment getItem(int position) {
			return (fragments != null) ? fragments.get(position) : null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return cailingShown ? titlesWithCailing[position] : titlesWithoutCailing[position];
		}

		/**
		 * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
		 * after a page is inserted or removed at index 1 the collection page is rebuilt at its new
		 * index instead of staying at its old one.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	public void initScene() {
		// 设置界面中的按钮点击事件
		DDLog.i(TAG, "MyRingtoneScene initScene in");
		if (activity == null) {
			return;
		}

		// 初始化用户信息view
		userLayout = activity.findViewById(R.id.user_layout);
		userLayout.setOnClickListener(this);
		updateUserLayout();

		fragments = new ArrayList<>();
		fragments.add(favoriteFragment);
		SharedPref.loadPrefString(App.getContext(), "pref_phone_num", "");
		// The cailing page is added only when the carrier check passes and the China Mobile web
		// manager is initialized; otherwise the pager has two pages, favorites then collection.
		boolean canShowCailing = CommonUtils.canShowCMCailing();
		if (canShowCailing && ChinaMobileWebMgr.getInstance().isInited()) {
			cailingShown = true;
			// 初始化彩铃列表
			RingList clList = new RingList(ListType.LIST_TYPE.list_ring_cmcc, "", false, "");
			DDListFragment clFragment = new DDListFragment();
			clFragment.setOnItemClickListener(new ListClickListener.RingClickListenter(activity));
			clFragment.setListAndAdapter(clList, new CailingListAdapter(activity));
			fragments.add(clFragment);
		} else {
			cailingShown = false;
			DDLog.w(TAG, "not support cailing fragment");
		}
		fragments.add(collectFragment);

		viewPager = activity.findViewById(R.id.vp_myring_pager);
		viewPager.setAdapter(new RingtonePagerAdapter(((FragmentActivity) activity).getSupportFragmentManager()));
		// A limit of 2 keeps every page alive when there are three, e.g. while on page 0 both
		// pages 1 and 2 stay retained.
		viewPager.setOffscreenPageLimit(2);
		indicator = activity.findViewById(R.id.my_ring_indicator);
		indicator.setViewPager(viewPager);

		// 分享设置
		shareAppVisible = false;
		shareAppLayout = activity.findViewById(R.id.share_app_layout);
		shareTips = shareAppLayout.findViewById(R.id.share_tips);
		shareButton = shareAppLayout.findViewById(R.id.share_btn);
		shareButton.setOnClickListener(this);
		closeButton = shareAppLayout.findViewById(R.id.close_btn);
		closeButton.setOnClickListener(this);
		// shareAppVisible was just set to false, so the share bar starts hidden.
		shareAppLayout.setVisibility((shareAppVisible) ? View.VISIBLE : View.GONE);

		// Observers are attached last, after every view they use is found, because a VIP callback
		// calls updateUserLayout and updateCailingFragment, which use userLayout, fragments and
		// indicator.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_VIP, vipObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_SCENE, sceneObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
		DDLog.i(TAG, "MyRingtoneScene initScene out");
	}

	@Override
	public void onClick(View v) {
		// One listener serves the share button, the close button and the header, so the view id
		// selects the action.
		if (v.getId() == R.id.share_btn) {
			SharePopupWindow.showShareAppDialog(activity);
		} else if (v.getId() == R.id.close_btn) {
			// Closing is sticky for the life of this object: later scene switches and back presses
			// check shareAppClosed and leave the bar hidden.
			shareAppClosed = true;
			shareAppLayout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.user_layout) {
			// Tapping the header only acts for a logged-out user, sending them to the login
			// screen.
			if (!ModMgr.getUserInfoMgr().isLogin()) {
				Intent i = new Intent(activity, UserLoginActivity.class);
				activity.startActivity(i);
			}
		}
	}

	/**
	 * Stops playback, hides the share bar and puts the current page into edit mode, but only when
	 * that page's backing list is not empty.
	 */
	public void onClickDeleteBtn() {
		PlayerService player = PlayerServiceUtil.getInstance().getService();
		if (player != null) {
			player.stop();
		}
		shareAppLayout.setVisibility(View.GONE);

		// "删除"按钮，只在用户列表项大于0时可用
		switch (viewPager.getCurrentItem()) {
			case 0:
				if (ModMgr.getUserListMgr().getRingList("favorite_ring_list").size() > 0) {
					favoriteFragment.setEditMode(true);
				}
				break;

			// Index 1 is the collection page only when no cailing page is shown; with the cailing
			// page present, index 1 enters no edit mode.
			case 1:
				if (!cailingShown && ModMgr.getUserListMgr().getRingList("collect_ring_list").size() > 0) {
					collectFragment.setEditMode(true);
				}
				break;

			// Index 2 exists only when the cailing page is shown, so it is the collection page.
			case 2:
				if (ModMgr.getUserListMgr().getRingList("collect_ring_list").size() > 0) {
					collectFragment.setEditMode(true);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Consumes a back key press only when it takes the current page out of edit mode, restoring
	 * the share bar; returning false lets the caller handle back normally.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)) {
			switch (viewPager.getCurrentItem()) {
				case 0:
					if (favoriteFragment.getEditMode()) {
						favoriteFragment.setEditMode(false);
						if (!shareAppClosed) {
							shareAppLayout.setVisibility((shareAppVisible) ? View.VISIBLE : View.GONE);
						}
						return true;
					}
					break;

				case 1:
					if (collectFragment.getEditMode()) {
						collectFragment.setEditMode(false);
						if (!shareAppClosed) {
							shareAppLayout.setVisibility((shareAppVisible) ? View.VISIBLE : View.GONE);
						}
						return true;
					}
					break;

				case 2:
					if (collectFragment.getEditMode()) {
						collectFragment.setEditMode(false);
						if (!shareAppClosed) {
							shareAppLayout.setVisibility((shareAppVisible) ? View.VISIBLE : View.GONE);
						}
						return true;
					}
					break;

				default:
					break;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Inflates this header layout once and reuses it, refreshing the avatar, name and logout
	 * listener on each call.
	 */
	private View getNotSupportVipView() {
		if (notSupportVipLayout == null) {
			notSupportVipLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_userinfo_not_support_vip,
					null);
		}

		UserInfo uInfo = ModMgr.getUserInfoMgr().getUserInfo();
		ImageView iv = notSupportVipLayout.findViewById(R.id.user_head);
		ImageLoader.getInstance().displayImage(uInfo.getHeadPic(), iv,
				ImageLoaderOption.getInstance().getUserHeadPicOptions());

		TextView tv = notSupportVipLayout.findViewById(R.id.user_name);
		tv.setText(uInfo.getUserName());

		Button logoutBtn = notSupportVipLayout.findViewById(R.id.logout);
		// Logout clears any third-party authorization for the login type, marks the stored user as
		// logged out, then notifies user-center observers synchronously.
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//注销通知所有观察者
				final int loginType = ModMgr.getUserInfoMgr().getLoginType();

				ShareMedia pf = null;
				// Login type 2 maps to QQ and 5 to WeChat; other types have no authorization to
				// delete.
				switch (loginType) {
					case 2:
						pf = ShareMedia.QQ;
						break;

					case 5:
						pf = ShareMedia.WEIXIN;
						break;

					default:
						break;
				}
				if (pf != null) {
					UmengSocialUtils.getInstance().deleteAuth(activity, pf);
				}

				StatisticsHelper.onEvent(App.getContext(), "USER_LOGOUT");
				UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
				// The record is saved with status 0 before observers receive onLogout, so they
				// read the logged-out state.
				userInfo.setLoginStatus(0);
				ModMgr.getUserInfoMgr().updateUserInfo(userInfo);

				MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER,
						new MessageManager.Caller<IUserCenterObserver>() {
							@Override
							public void call() {
								ob.onLogout(ModMgr.getUserInfoMgr().getLoginType());
							}
						});
			}
		});
		return notSupportVipLayout;
	}

	private View getLoginView() {
		if (loginLayout == null) {
			loginLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_userinfo_login, null);
		}

		UserInfo uInfo = ModMgr.getUserInfoMgr().getUserInfo();
		ImageView iv = loginLayout.findViewById(R.id.user_head);
		ImageLoader.getInstance().displayImage(uInfo.getHeadPic(), iv,
				ImageLoaderOption.getInstance().getUserHeadPicOptions());

		TextView tv = loginLayout.findViewById(R.id.user_name);
		tv.setText(uInfo.getUserName());

		Button openVIP = loginLayout.findViewById(R.id.open_vip);
		// Forwards the tap to userLayout's own listener, this class's onClick, which starts the
		// login screen only when no user is logged in.
		openVIP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 点击开通vip
				userLayout.performClick();
			}
		});
		return loginLayout;
	}

	private View getNoLoginView() {
		if (noLoginLayout == null) {
			noLoginLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_userinfo_no_login, null);
		}

		Button loginButton = noLoginLayout.findViewById(R.id.login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到登陆界面
				Intent intent = new Intent(activity, UserLoginActivity.class);
				activity.startActivity(intent);
			}
		});
		return noLoginLayout;
	}

	private View getLoginVipView() {
		if (loginVipLayout == null) {
			loginVipLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_userinfo_login_vip, null);
		}

		ImageView iv = loginVipLayout.findViewById(R.id.user_head);
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		// An empty head picture URL falls back to a bundled VIP avatar instead of going through
		// the image loader.
		if (!TextUtils.isEmpty(userInfo.getHeadPic())) {
			ImageLoader.getInstance().displayImage(userInfo.getHeadPic(), iv,
					ImageLoaderOption.getInstance().getUserHeadPicOptions());
		} else {
			//没有设置头像，使用默认头像
			iv.setImageResource(R.drawable.vip_headpic_small);
		}
		TextView tv = loginVipLayout.findViewById(R.id.user_name);
		tv.setText(userInfo.getUserName());
		return loginVipLayout;
	}

	/**
	 * 功能描述：设置用户信息区域
	 * <p> 1. 未登陆时显示未登陆区域
	 * <p> 2. 电信用户显示VIP区域或登陆区域，其他用户显示不支持VIP的区域
	 */

	private void updateUserLayout() {
		// Removing all children first keeps exactly one header view attached, since the cached
		// layouts are reused across calls and a view cannot be added while it still has a parent.
		userLayout.removeAllViews();

		if (ModMgr.getUserInfoMgr().isLogin()) {
			CommonUtils.ServiceType serviceType = CommonUtils.getServiceType();
			// A null service type is handled like any non-ct carrier and shows the view without
			// VIP.
			if (serviceType != null && serviceType.equals(CommonUtils.ServiceType.ct)) {
				if (ModMgr.getUserInfoMgr().isVip()) {
					userLayout.addView(getLoginVipView(), new TableLayout.LayoutParams(
							TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT)); //VIP
				} else {
					userLayout.addView(getLoginView(), new TableLayout.LayoutParams(
							TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT)); //登陆区域
				}
			} else {
				userLayout.addView(getNotSupportVipView(), new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));//不显示VIP区域
			}
		} else {
			userLayout.addView(getNoLoginView(), new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT)); //未登陆区域
		}
	}

	/**
	 * Keeps the pager in step with VIP status, using the list size as state: two pages means no
	 * cailing page, three means it sits at index 1.
	 */
	private void updateCailingFragment() {
		if (ModMgr.getUserInfoMgr().getUserInfo().isVip()) {
			// The size check makes repeated notifications harmless; e.g. a second VIP event with
			// three pages already present adds nothing.
			if (fragments.size() == 2) {
				// 初始化彩铃列表
				RingList clList = new RingList(ListType.LIST_TYPE.list_ring_ctcc, "", false, "");
				DDListFragment clFragment = new DDListFragment();
				clFragment.setOnItemClickListener(new ListClickListener.RingClickListenter(activity));
				clFragment.setListAndAdapter(clList, new CailingListAdapter(activity));
				fragments.add(1, clFragment);
				DDLog.d(TAG, "add cailing frag, now fragsize:" + fragments.size());
				cailingShown = true;
				// Both the indicator and the adapter are notified so tab titles and pages match
				// the changed list.
				indicator.notifyDataSetChanged();
				viewPager.getAdapter().notifyDataSetChanged();
			}
		} else {
			// VIP过期，将彩铃隐藏
			if (fragments.size() == 3) {
				fragments.remove(1);
				DDLog.d(TAG, "remove cailing frag, now fragsize:" + fragments.size());
				cailingShown = false;
				indicator.notifyDataSetChanged();
				viewPager.getAdapter().notifyDataSetChanged();
			}
		}
	}

	/**
	 * Indexes that are not below the indicator's child count are ignored, as is any call before
	 * initScene sets the indicator.
	 */
	public void switchPanel(int which) {
		if (indicator != null && indicator.getChildCount() > which) {
			indicator.setCurrentItem(which);
		}
	}
}

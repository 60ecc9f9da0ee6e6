/*
 * Header of the "mine" page that shows the signed-in user's avatar, name, counts, badges, worn
 * medals and a skinnable background, or a signed-out placeholder. Callers push fresh state into it
 * through the public update methods, each of which reads the current login state and user data
 * from WallpaperLoginUtils rather than holding its own copy. A skin change only redraws the
 * background, via updateTopBg. Tapping the message, follow, fans or personal-home area sends a
 * signed-out user to the login screen, and a signed-in user to the matching screen.
 */
package com.soldaren.wallpaper.ui.main.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.skin.SkinData;
import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.ui.base.BaseView;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.listeners.CommonMedalClickListener;
import com.soldaren.wallpaper.manager.MessageManager;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.ui.vip.VipActivity;
import com.soldaren.wallpaper.ui.webview.WebViewActivity;
import com.soldaren.wallpaper.user.UserAttentionActivity;
import com.soldaren.wallpaper.user.UserAvatarActivity;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.user.UserFansActivity;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.user.UserMessageActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.List;

/**
 * The fields are filled by initView; every update method checks the views it needs for null first,
 * so calling one before initView has run does nothing instead of crashing.
 */
public class MineUserInfoView extends BaseView implements SkinManager.OnSkinChangeListener {
	private ImageView topBgView;                // 头部背景
	private CustomAvatarView avatarView;        // 头像
	private ImageView vipIconView;              // VIP标识
	private ImageView levelIconView;            // 等级icon
	private TextView nicknameView;              // 昵称
	private TextView loginHintView;             // 未登录提示信息
	private TextView messageNumView;            // 消息数量显示
	private TextView attentionNumView;          // 关注数量显示
	private TextView fansNumView;               // 粉丝数量显示
	private ImageView forbidIconView;           // 封禁标识
	private View messageDotView;                // 消息小圆点
	private TextView detailView;				// 个人主页按钮
	private View topBgMarkView;					// 头部背景遮罩
	private ImageView medal1View, medal2View, medal3View;			// 勋章icon
	
	/**
	 * One instance is shared by all three medal icons.
	 */
	private CommonMedalClickListener medalClickListener = null;

	public MineUserInfoView(Context context) {
		super(context);
	}

	public MineUserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MineUserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Layout that holds every view id looked up in initView.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_mine_top_user_info_layout;
	}

	@Override
	protected void initView() {
		topBgView = findViewById(R.id.top_bg_iv);
		avatarView = findViewById(R.id.user_avatar_iv);
		vipIconView = findViewById(R.id.user_vip_iv);
		levelIconView = findViewById(R.id.user_level_iv);
		nicknameView = findViewById(R.id.user_nickname_tv);
		loginHintView = findViewById(R.id.wallpaperdd_user_login_hint);
		messageNumView = findViewById(R.id.user_message_num_tv);
		messageDotView = findViewById(R.id.message_dot_view);
		attentionNumView = findViewById(R.id.user_attention_num_tv);
		fansNumView = findViewById(R.id.user_fans_num_tv);
		forbidIconView = findViewById(R.id.user_forbid_iv);
		detailView = findViewById(R.id.user_detail_tv);
		topBgMarkView = findViewById(R.id.top_bg_mark_view);
		medal1View = findViewById(R.id.medal1_iv);
		medal2View = findViewById(R.id.medal2_iv);
		medal3View = findViewById(R.id.medal3_iv);

		// The header text colours come from the skin key "mine_head_text_color", including the
		// three caption labels that are not kept in fields.
		SkinManager.getInstance().setTextViewColor(nicknameView, "mine_head_text_color");
		SkinManager.getInstance().setTextViewColor(loginHintView, "mine_head_text_color");
		SkinManager.getInstance().setTextViewColor(messageNumView, "mine_head_text_color");
		SkinManager.getInstance().setTextViewColor(attentionNumView, "mine_head_text_color");
		SkinManager.getInstance().setTextViewColor(fansNumView, "mine_head_text_color");
		SkinManager.getInstance().setTextViewColor(findViewById(R.id.user_message_prompt_tv), "mine_head_text_color");
		SkinManager.getInstance().setTextViewColor(findViewById(R.id.user_attention_prompt_tv), "mine_head_text_color");
		SkinManager.getInstance().setTextViewColor(findViewById(R.id.user_fans_prompt_tv), "mine_head_text_color");
	}


	/**
	 * Click handling for the VIP and level icons is attached later, in updateUserLoginView, and
	 * only when those icons are shown.
	 */
	@Override
	protected void initListener() {
		forbidIconView.setOnClickListener(new ForbidClickListener());
		avatarView.setOnClickListener(this::onAvatarClick); // 头像
		findViewById(R.id.user_message_rl).setOnClickListener(new MessageClickListener());  // 消息
		findViewById(R.id.user_attention_rl).setOnClickListener(new AttentionClickListener());  // 关注
		findViewById(R.id.user_fans_rl).setOnClickListener(new FansClickListener());        // 粉丝
		findViewById(R.id.user_detail_top_rl).setOnClickListener(new PersonalHomeClickListener());        // 个人主页
		
		medalClickListener = new CommonMedalClickListener(getActivity());
		medal1View.setOnClickListener(medalClickListener);
		medal2View.setOnClickListener(medalClickListener);
		medal3View.setOnClickListener(medalClickListener);
	}

	/**
	 * Registration is paired with the removal on detach, so the SkinManager singleton keeps no
	 * reference to this view once it leaves the window.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		SkinManager.getInstance().addSkinChangeListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		SkinManager.getInstance().removeSkinChangeListener(this);
	}

	/**
	 * Only the background depends on the theme here; the text colours were handed to SkinManager
	 * in initView.
	 */
	@Override
	public void onSkinChange(SkinManager skinManager, SkinData skinData) {
		updateTopBg();
	}

	// 更新头像挂件
	public void updateAvatarPendant() {
		if (avatarView == null) {
			return;
		}

		if (WallpaperLoginUtils.getInstance().isLogin()) {
			UserData userData = WallpaperLoginUtils.getInstance().getUserData();
			if (userData != null) {
				avatarView.display(getContext(), userData.getPic(), userData.getHeadPendant());
			}
		}
	}
	// 更新消息小点显示
	public void updateMessageDotView() {
		if (messageDotView == null) {
			return;
		}

		if (MessageManager.getInstance().hasMessageCenterNewMessage()) {
			messageDotView.setVisibility(View.VISIBLE);
		} else {
			messageDotView.setVisibility(View.GONE);
		}
	}

	// 更新关注数
	public void updateUserAttentionView() {
		if (attentionNumView == null) {
			return;
		}

		UserData userData = WallpaperLoginUtils.getInstance().getUserData();
		if (userData != null) {
			attentionNumView.setText(String.valueOf(userData.getFollowee_count()));
		} else {
			attentionNumView.setText("0");
		}
	}

	// 根据登录状态更新用户信息
	public void updateUserLoginView() {
		updateTopBg();

		if (avatarView == null
				|| nicknameView == null
				|| loginHintView == null
				|| messageNumView == null
				|| attentionNumView == null
				|| fansNumView == null
				|| forbidIconView == null
				|| topBgView == null
				|| detailView == null) {
			return;
		}

		if (WallpaperLoginUtils.getInstance().isLogin()) {
			UserData userData = WallpaperLoginUtils.getInstance().getUserData();
			// Logged in but no user data yet: returns and leaves the previous contents in place.
			if (userData == null) {
				return;
			}

			detailView.setVisibility(View.VISIBLE);

			avatarView.display(getContext(), userData.getPic(), userData.getHeadPendant());
			nicknameView.setText(userData.getName());
			// The nickname length changes between users, so the layout is asked to measure the
			// text again.
			nicknameView.requestLayout();
			// When logged in, the hint line shows the user id after a fixed label instead of the
			// login prompt.
			loginHintView.setText(String.format("%s%s", "多多号: ", userData.getSuid()));
			messageNumView.setText(String.valueOf(userData.getMsg_count()));
			attentionNumView.setText(String.valueOf(userData.getFollowee_count()));
			fansNumView.setText(String.valueOf(userData.getFollower_count()));
			if (WallpaperLoginUtils.getInstance().isUserForbid()) {
				forbidIconView.setVisibility(View.VISIBLE);
			} else {
				forbidIconView.setVisibility(View.GONE);
			}
			if (userData.isVip()) {
				vipIconView.setVisibility(View.VISIBLE);
				// The VIP listener is attached only when the icon is shown; when the icon is gone
				// it cannot be tapped.
				vipIconView.setOnClickListener(this::onVipClick);
			} else {
				vipIconView.setVisibility(View.GONE);
			}

			LevelData levelData = userData.getLevelInfo();
			if (levelData != null) {
				levelIconView.setVisibility(View.VISIBLE);
				// The level icon loads through the Universal Image Loader, while the medals and
				// background use GlideImageLoader.
				ImageLoader.getInstance().displayImage(levelData.getLvIcon(), levelIconView);
				levelIconView.setOnClickListener(this::onLevelClick);
			} else {
				levelIconView.setVisibility(View.GONE);
			}
			
			// The medal row is filled from the same user data by updateWearMedalView.
			updateWearMedalView();

		} else {
			// The empty picture and null pendant put the avatar back to its signed-out look.
			avatarView.display(getContext(), "", null);
			nicknameView.setText("点击登录");
			nicknameView.requestLayout();
			loginHintView.setText("登录后可以云端收藏美图哦");
			messageNumView.setText("0");
			attentionNumView.setText("0");
			fansNumView.setText("0");
			detailView.setVisibility(View.GONE);
			forbidIconView.setVisibility(View.GONE);
			vipIconView.setVisibility(View.GONE);
			levelIconView.setVisibility(View.GONE);
			messageDotView.setVisibility(View.GONE);
			// The logged-out branch hides the medals itself, because updateWearMedalView returns
			// early when there is no user data.
			medal1View.setVisibility(View.GONE);
			medal2View.setVisibility(View.GONE);
			medal3View.setVisibility(View.GONE);
		}
	}

	// 更新当前佩戴的勋章
	public void updateWearMedalView() {
		// Glide loads are bound to the activity, so nothing is loaded while the view has no
		// activity.
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		
		if (medal1View == null || medal2View == null || medal3View == null) {
			return;
		}
		
		UserData userData = WallpaperLoginUtils.getInstance().getUserData();
		if (userData == null) {
			return;
		}
		
		List<MedalData> wearMedalDataList = userData.getWearMedalList();
		// A null or empty list hides all three icons.
		if (wearMedalDataList == null || wearMedalDataList.size() == 0) {
			medal1View.setVisibility(View.GONE);
			medal2View.setVisibility(View.GONE);
			medal3View.setVisibility(View.GONE);
			return;
		}

		// Icons are filled in list order and extra medals are dropped: with 5 worn medals, the
		// else branch shows items 0, 1 and 2, and items 3 and 4 are never displayed.
		int num = wearMedalDataList.size();
		if (num == 1) {
			medal1View.setVisibility(View.VISIBLE);
			medal2View.setVisibility(View.GONE);
			medal3View.setVisibility(View.GONE);

			GlideImageLoader.bindImage(activity, MedalData.getMedalUrl(wearMedalDataList.get(0)), medal1View, GlideRequestOptions.getTransparentOptions());
		} else if (num == 2) {
			medal1View.setVisibility(View.VISIBLE);
			medal2View.setVisibility(View.VISIBLE);
			medal3View.setVisibility(View.GONE);

			GlideImageLoader.bindImage(activity, MedalData.getMedalUrl(wearMedalDataList.get(0)), medal1View, GlideRequestOptions.getTransparentOptions());
			GlideImageLoader.bindImage(activity, MedalData.getMedalUrl(wearMedalDataList.get(1)), medal2View, GlideRequestOptions.getTransparentOptions());
		} else {
			medal1View.setVisibility(View.VISIBLE);
			medal2View.setVisibility(View.VISIBLE);
			medal3View.setVisibility(View.VISIBLE);

			GlideImageLoader.bindImage(activity, MedalData.getMedalUrl(wearMedalDataList.get(0)), medal1View, GlideRequestOptions.getTransparentOptions());
			GlideImageLoader.bindImage(activity, MedalData.getMedalUrl(wearMedalDataList.get(1)), medal2View, GlideRequestOptions.getTransparentOptions());
			GlideImageLoader.bindImage(activity, MedalData.getMedalUrl(wearMedalDataList.get(2)), medal3View, GlideRequestOptions.getTransparentOptions());
		}
	}

	/**
	 * Opens the avatar screen without checking login; the fast-click guard stops repeated taps
	 * from opening it twice.
	 */
	private void onAvatarClick(View view) {
		if (!CommonUtils.isFastClick()) {
			UserAvatarActivity.start(ActivityUtils.getActivityByContext(getContext()));
		}
	}

	/**
	 * The string argument is passed through to VipActivity.start along with the activity.
	 */
	private void onVipClick(View view) {
		VipActivity.start(getActivity(), "我的信息");
	}

	private void onLevelClick(View view) {
		RouterManger.userLevelDetail(getActivity());
	}

	/**
	 * Three cases: a worn theme uses the skin's background image and mask colour; otherwise the
	 * user's own background, or the default picture when it is empty, under the fixed mask colour;
	 * logged out always uses the default picture and mask.
	 */
	private void updateTopBg() {
		if (topBgView == null || topBgMarkView == null) {
			return;
		}
		if (WallpaperLoginUtils.getInstance().isLogin()) {
			UserData userData = WallpaperLoginUtils.getInstance().getUserData();
			if (userData == null) {
				// Logged in but no user data: both views keep what they last showed.
				return;
			}
			if (WallpaperLoginUtils.getInstance().getWearThemeData() != null) {
				SkinManager.getInstance().setImageDrawable(topBgView, "head_mine_bg", false);
				SkinManager.getInstance().setViewBackgroundColor(topBgMarkView, "mine_head_bg_mark_color", false);
			} else {
				if (!StringUtils.isEmpty(userData.getBg())) {
					GlideImageLoader.bindImage(getActivity(), userData.getBg(), topBgView);
				} else {
					topBgView.setImageResource(R.drawable.wallpaperdd_user_detail_default_bg);
				}
				topBgMarkView.setBackgroundColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_color_20_transparent));
			}
		} else {
			topBgView.setImageResource(R.drawable.wallpaperdd_user_detail_default_bg);
			topBgMarkView.setBackgroundColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_color_20_transparent));
		}
	}

	/**
	 * Passes the current user data to the detail screen; a signed-out tap opens login instead.
	 */
	private class PersonalHomeClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			Activity activity = getActivity();
			if (!CommonUtils.isFastClick() && activity != null) {
				if (WallpaperLoginUtils.getInstance().isLogin()) {
					// The tab label is logged as an analytics event only for signed-in taps;
					// signed-out taps go straight to login and log nothing.
					UmengEvent.logUserListClick("个人主页");

					UserDetailActivity.start(activity, WallpaperLoginUtils.getInstance().getUserData());
				} else {
					UserLoginActivity.start(activity);
				}
			}
		}
	}

	/**
	 * Same guard order as the other list listeners: fast-click and null-activity check first, then
	 * login, then log and open.
	 */
	private class FansClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			Activity activity = getActivity();
			if (!CommonUtils.isFastClick() && activity != null) {
				if (!WallpaperLoginUtils.getInstance().isLogin()) {
					UserLoginActivity.start(activity);
					return;
				}

				UmengEvent.logUserListClick("粉丝");

				UserFansActivity.start(activity);
			}
		}
	}

	/**
	 * Opens the follow list for a signed-in user; a signed-out tap opens login and logs nothing.
	 */
	private class AttentionClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			Activity activity = getActivity();
			if (!CommonUtils.isFastClick() && activity != null) {
				if (!WallpaperLoginUtils.getInstance().isLogin()) {
					UserLoginActivity.start(activity);
					return;
				}

				UmengEvent.logUserListClick("关注");

				UserAttentionActivity.start(activity);
			}
		}
	}

	/**
	 * Opens the message screen for a signed-in user; a signed-out tap opens login and logs
	 * nothing.
	 */
	private class MessageClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			Activity activity = getActivity();
			if (!CommonUtils.isFastClick() && activity != null) {
				if (!WallpaperLoginUtils.getInstance().isLogin()) {
					UserLoginActivity.start(activity);
					return;
				}

				UmengEvent.logUserListClick("消息");

				UserMessageActivity.start(activity);
			}
		}
	}

	/**
	 * No login check here: the forbid icon is only made visible in the logged-in branch of
	 * updateUserLoginView.
	 */
	private class ForbidClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			Activity activity = getActivity();
			if (!CommonUtils.isFastClick() && activity != null) {
				UmengEvent.logUserListClick("封禁");

				// Opens the fixed forbid-info page in the in-app web view, with a fixed title and
				// false as the last flag.
				WebViewActivity.start(activity, Constant.USER_FORBID_URL, "账号异常", false);
			}
		}
	}
}

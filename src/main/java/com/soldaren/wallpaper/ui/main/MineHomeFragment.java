/*
 * Builds the user's "mine" page and keeps it in sync with login, sign-in, level, medal, message
 * and made-video state. onCreateView inflates the layout. initView then looks up the entry rows
 * and promotion banner and runs the first refreshes. initListener wires the clicks, a listener on
 * the made-video list and pull-to-refresh. After that, the page updates from EventManager events
 * routed through update(), from list changes reposted to the main thread, and from a recount in
 * onResume. Most refresh helpers return early on a view field that onDestroyView clears, so calls
 * landing after the view is destroyed do nothing.
 */
package com.soldaren.wallpaper.ui.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.DDTipToast;
import com.soldaren.common.ui.view.RefreshWrapper;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.promotions.PromotionsData;
import com.soldaren.wallpaper.ui.level.view.UserSignDialog;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.ui.main.view.MineFunctionView;
import com.soldaren.wallpaper.ui.main.view.MineUserInfoView;
import com.soldaren.wallpaper.ui.promotions.PromotionsActivity;
import com.soldaren.wallpaper.ui.setting.SettingsActivity;
import com.soldaren.wallpaper.user.UserDressActivity;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.user.UserMadeActivity;
import com.soldaren.wallpaper.user.UserOriginActivity;
import com.soldaren.wallpaper.user.UserWalletActivity;
import com.soldaren.wallpaper.user.collect.UserCollectActivity;
import com.soldaren.wallpaper.utils.AndroidRPathCompat;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.PromotionsHelper;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.MineItemView;

/**
 * 我的页面
 *
 * 主要功能：
 * 1.用户资料及登录按钮 -> MineUserInfoView
 * 2.每日签到 -> MineFunctionView
 * 3.等级和勋章 -> MineFunctionView
 * 4.收藏的列表及入口
 */
public class MineHomeFragment extends BaseFragment implements Observer {
  /**
   * Inflated layout for this fragment; refreshMadeCount also uses it as an "is the view alive"
   * check, and onDestroyView sets it to null.
   */
  private View rootView;

  // 下拉刷新
  private RefreshWrapper refreshWrapper;

  // 用户资料视图
  private MineUserInfoView userInfoView;
  // 功能视图：签到、等级勋章
  private MineFunctionView functionView;

  /**
   * Entry rows are found in initView and given click listeners in initListener; madeView,
   * walletView, localMediaView, settingsView and inviteCodeView are also nulled in onDestroyView.
   */
  private MineItemView signView;
  private MineItemView collectView;
  private MineItemView supportOriginView;
  private MineItemView madeView;
  private MineItemView cailingView;
  private MineItemView walletView;
  private MineItemView skinView;
  private MineItemView localMediaView;
  private MineItemView settingsView;
  private MineItemView inviteCodeView;

  /**
   * 运营banner
   */
  private ImageView promotionImageView;

  /**
   * The list and its listener are kept together so onDestroyView can remove exactly the listener
   * that initListener added.
   */
  private MelnodexList wallpaperList;
  private IMelnodexListListener wallpaperListListener;

  /**
   * The Android framework recreates fragments through a public no-argument constructor;
   * newInstance simply calls this one.
   */
  public MineHomeFragment() {
  }



  // 打开运营弹窗页面
  private void openPromotions(View view) {
    // Repeated taps that CommonUtils.isFastClick reports as too fast are dropped before any event
    // is logged or page opened; every click handler below starts with the same guard.
    if (CommonUtils.isFastClick()) {
      return;
    }
    StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_MINE_PAGE_PROMOTIONS_CLICK");
    PromotionsActivity.start(mActivity);
  }

  // 提交邀请码
  private void submitInviteCode(DDAlertDialog dialog) {
    // By the time the user presses OK, InviteCodeInputWatcher has already trimmed invalid trailing
    // characters from this text.
    String inviteCode = dialog.getEditText();
    // On empty input the dialog stays open so the user can correct it; it is dismissed only once a
    // non-empty code is about to be sent.
    if (StringUtils.isEmpty(inviteCode)) {
      ToastUtils.showShort("邀请码不能为空");
      return;
    }
    dialog.dismiss();
    // 提交邀请码到服务器
    AppDepend.Ins.provideDataManager().logInviteCode(inviteCode).enqueue(new HttpCallback<String>() {
      @Override
      public void onSuccess(ApiResponse<String> data) {
        // On success a tip with icon type 2 is shown, then the entry is re-checked; it hides only
        // once the cached UserData reports a non-empty getInviteSUid().
        DDTipToast.Builder.getInstance(BaseApplication.getContext())
            .setIconType(2)
            .setTipWord("邀请码填写成功")
            .show();
        refreshInviteCodeVisibility();
      }

      @Override
      public void onFail(String msg, int responseCode) {
        // The server's message is preferred; a generic failure text is used only when it is null
        // or empty.
        if (!StringUtils.isEmpty(msg)) {
          ToastUtils.showShort(msg);
        } else {
          ToastUtils.showShort("请求失败");
        }
      }
    });
  }

  // 更新制作的视频数量
  private void updateMadeCount(MelnodexList list) {
    // madeView is null after onDestroyView, and the row may lack a right-side count view; either
    // case skips the update.
    if (madeView == null || madeView.getRightNum() == null) {
      return;
    }
    // A list of 3 items shows "3"; a null or empty list shows a blank label rather than "0".
    if (list != null && list.getListSize() > 0) {
      madeView.getRightNum().setText(ConvertUtils.convertToString(list.getListSize(), ""));
    } else {
      madeView.getRightNum().setText("");
    }
  }

  // 回收资源
  private void unregisterListListener(MelnodexList list, IMelnodexListListener listener) {
    // Both arguments are null when the list lookup in initListener returned null, so removal is
    // skipped.
    if (list != null && listener != null) {
      list.removeListener(listener);
    }
  }

  /**
   * 用户数据更新
   */
  // 更新头像挂件
  private void refreshAvatarPendant() {
    if (userInfoView != null) {
      userInfoView.updateAvatarPendant();
    }
  }

  // 刷新邀请码填写入口展示
  private void refreshInviteCodeVisibility() {
    if (inviteCodeView == null) {
      return;
    }
    // The entry is shown only for a user with data and an empty inviter id; no user data, or an
    // inviter id such as a non-empty string, hides it.
    UserData userData = WallpaperLoginUtils.getInstance().getUserData();
    if (userData == null || !StringUtils.isEmpty(userData.getInviteSUid())) {
      inviteCodeView.setVisibility(View.GONE);
      return;
    }
    inviteCodeView.setVisibility(View.VISIBLE);
  }

  // 刷新等级勋章
  private void refreshLevelMedal() {
    if (functionView != null) {
      functionView.updateLevelMedalView();
    }
  }

  // 刷新消息红点
  private void refreshMessageDot() {
    if (userInfoView != null) {
      userInfoView.updateMessageDotView();
    }
  }

  // 刷新签到状态
  private void refreshSignView() {
    if (functionView != null) {
      functionView.updateSignView();
    }
  }

  // 刷新彩铃入口
  private void refreshCailingVisibility() {
    if (cailingView == null) {
      return;
    }
    String vipEnable = ServerConfig.getString("ringtone_cailing_enable", null);
    // true is passed as the fallback value, so a missing config counts as enabled, but neither
    // outcome changes the visibility below.
    boolean isEnable = ConvertUtils.convertToBoolean(vipEnable, true);

    // 彩铃入口无论配置如何都隐藏
    if (isEnable) {
      cailingView.setVisibility(View.GONE);
    } else {
      cailingView.setVisibility(View.GONE);
    }
  }

  // 更新制作的视频数量
  private void refreshMadeCount() {
    // Runs from onResume and from events, so the rootView check stops it from touching views once
    // onDestroyView has run.
    if (rootView == null) {
      return;
    }
    // Same list id that initListener subscribes to; this re-reads the list from the manager on
    // every call instead of using the stored field.
    MelnodexList madeList = WallpaperListManager.getInstance().getWallpaperList(999999988);
    int madeSize = madeList.getListSize();
    // For example, 5 made videos show "5"; zero shows an empty label.
    madeView.setRightNum(madeSize > 0 ? String.valueOf(madeSize) : "");
  }

  // 刷新用户中心的登陆状态
  private void refreshUserLogin() {
    // 刷新登陆状态
    if (userInfoView != null) {
      // Wallet visibility depends on login state, so it is re-evaluated together with the login
      // view.
      userInfoView.updateUserLoginView();
    }
    // 根据权限判断是否显示我的收益
    refreshWalletVisibility();
  }

  // 刷新佩戴勋章
  private void refreshWearMedal() {
    if (userInfoView != null) {
      userInfoView.updateWearMedalView();
    }
  }

  // 刷新收益入口展示
  private void refreshWalletVisibility() {
    if (walletView == null) {
      return;
    }
    // 是否显示收益入口
    if (WallpaperLoginUtils.getInstance().isLogin() && WallpaperLoginUtils.getInstance().isOriginAuthor()
        && ConvertUtils.convertToBoolean(ServerConfig.getInstance().getConfig("withdraw_deposit_enable"), false)) {
      walletView.setVisibility(View.VISIBLE);
    } else {
      walletView.setVisibility(View.GONE);
    }
  }

  /**
   * ui绑定事件
   */
  private void initListener() {
    // Listeners are attached once per created view; initView must have run first, since these
    // fields are set there.
    signView.setOnClickListener(new SignClickListener());
    collectView.setOnClickListener(new CollectClickListener());
    supportOriginView.setOnClickListener(new SupportOriginClickListener());
    madeView.setOnClickListener(new MadeClickListener());
    cailingView.setOnClickListener(new CailingClickListener());
    skinView.setOnClickListener(new DressClickListener());
    walletView.setOnClickListener(new WalletClickListener());
    localMediaView.setOnClickListener(new LocalMediaClickListener());
    settingsView.setOnClickListener(new SettingsClickListener());
    inviteCodeView.setOnClickListener(new InviteCodeClickListener());

    // The four collection shortcuts pass types 0 to 3, which CollectTypeClickListener turns into a
    // log label and forwards to UserCollectActivity as the opening tab.
    rootView.findViewById(R.id.collect_video_tv).setOnClickListener(new CollectTypeClickListener(0));
    rootView.findViewById(R.id.collect_image_tv).setOnClickListener(new CollectTypeClickListener(1));
    rootView.findViewById(R.id.collect_album_tv).setOnClickListener(new CollectTypeClickListener(2));
    rootView.findViewById(R.id.collect_post_tv).setOnClickListener(new CollectTypeClickListener(3));

    wallpaperList = WallpaperListManager.getInstance().getWallpaperList(999999988);
    if (wallpaperList != null) {
      // Every list change is routed through onWallpaperListChanged, which reposts the count update
      // to the main thread.
      wallpaperListListener = (list, updateType) -> {
        onWallpaperListChanged(list, updateType);
      };
      wallpaperList.addListener(wallpaperListListener);
    }

    // Pull-to-refresh calls refreshUserData, which stops the spinner on every path, including when
    // no user is logged in.
    refreshWrapper.setOnRefreshListener(() -> {
      refreshUserData(); // 刷新信息
    });
  }

  /**
   * 构造ui
   */
  private void initView() {
    // RefreshWrapper wraps the layout's SwipeRefreshLayout so refreshUserData can stop the spinner
    // through stopRefreshing.
    SwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.list_srl);
    refreshWrapper = new RefreshWrapper(refreshLayout);

    signView = rootView.findViewById(R.id.my_sign_view);
    collectView = rootView.findViewById(R.id.my_collect_view);
    supportOriginView = rootView.findViewById(R.id.my_support_origin_view);
    madeView = rootView.findViewById(R.id.my_made_view);
    cailingView = rootView.findViewById(R.id.my_cailing_view);
    skinView = rootView.findViewById(R.id.my_skin_view);
    walletView = rootView.findViewById(R.id.my_wallet_view);
    localMediaView = rootView.findViewById(R.id.local_media_view);
    settingsView = rootView.findViewById(R.id.settings_view);
    inviteCodeView = rootView.findViewById(R.id.invite_code_view);
    userInfoView = rootView.findViewById(R.id.mine_top_info_view);
    functionView = rootView.findViewById(R.id.mine_function_view);

    /**
     * 运营banner
     */
    promotionImageView = rootView.findViewById(R.id.promotion_iv);
    // The banner is set up only when promotion data exists and its banner URL is non-empty;
    // otherwise the image view keeps the visibility from the layout.
    PromotionsData promotionsData = PromotionsHelper.sPromotionsData;
    if (promotionsData != null) {
      String bannerUrl = promotionsData.getBannerUrl();
      if (!StringUtils.isEmpty(bannerUrl)) {
        promotionImageView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = promotionImageView.getLayoutParams();
        if (layoutParams != null) {
          // 1 : 4.8
          layoutParams.height = (int)(ScreenUtils.getScreenWidth() * (10/48f));
          promotionImageView.setLayoutParams(layoutParams);
        }
        // The image loads through Glide with the project's transparent request options, and
        // tapping it opens the promotions page.
        GlideImageLoader.bindImage(mActivity, bannerUrl, promotionImageView, GlideRequestOptions.getTransparentOptions());
        promotionImageView.setOnClickListener((view) -> {
          openPromotions(view);
        });
      }
    }

    // These run after every field above is assigned, because each one reads those fields; the made
    // count is not set here but in onResume.
    refreshSignView();
    refreshCailingVisibility();
    refreshUserLogin();
    refreshMessageDot();
    refreshInviteCodeVisibility();
  }

  public static MineHomeFragment newInstance() {
    return new MineHomeFragment();
  }

  private void showInviteCodeDialog() {
    // The dialog cannot be dismissed by tapping outside; the right button passes the dialog to
    // submitInviteCode, which dismisses it itself, and the left button has no handler.
    new DDAlertDialog.Builder(mActivity)
        .setTitle("邀请码")
        .setEditText("请输入邀请码", new InviteCodeInputWatcher())
        .setCanceledOnTouchOutside(false)
        .setRightButtonTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_theme_color))
        .setRightButton("确定", (dialog) -> {
          submitInviteCode(dialog);
        })
        .setLeftButton("取消", null)
        .show();
  }

  private void onWallpaperListChanged(MelnodexList list, int updateType) {
    // Posting to the main thread keeps the view update on the UI thread, whatever thread the list
    // notifies on.
    AppExecutors.getInstance().mainThread().execute(() -> {
      // update made count
      updateMadeCount(list);
    });
  }

  private void refreshUserData() {
    // A logged-in user's cached data is sent to userLogin and the spinner stops on success or
    // failure; with no login, the spinner stops at once.
    if (WallpaperLoginUtils.getInstance().isLogin()) {
      UserData userData = WallpaperLoginUtils.getInstance().getUserData();
      AppDepend.Ins.provideDataManager().userLogin(userData).enqueue(new HttpCallback<UserData>() {
        @Override
        public void onSuccess(ApiResponse<UserData> data) {
          if (refreshWrapper != null) {
            refreshWrapper.stopRefreshing();
          }
        }

        @Override
        public void onFail(String msg, int responseCode) {
          if (refreshWrapper != null) {
            refreshWrapper.stopRefreshing();
          }
        }
      });
    } else {
      if (refreshWrapper != null) {
        refreshWrapper.stopRefreshing();
      }
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager attaches the returned view to the
    // container itself.
    rootView = inflater.inflate(R.layout.wallpaperdd_fragment_mine, container, false);

    // initView must precede initListener, because initListener uses the view fields that initView
    // assigns.
    initView();
    initListener();

    // Each name registered here must also be unregistered in onDestroyView and handled by a branch
    // in update().
    EventManager.getInstance().registerEvent("event_user_status_changed", this);
    EventManager.getInstance().registerEvent("event_user_message_changed", this);
    EventManager.getInstance().registerEvent("event_collect_list_change", this);
    EventManager.getInstance().registerEvent("event_user_level_up", this);
    EventManager.getInstance().registerEvent("event_user_sign_in", this);
    EventManager.getInstance().registerEvent("event_update_user_level_info", this);
    EventManager.getInstance().registerEvent("event_update_user_medal_info", this);
    EventManager.getInstance().registerEvent("event_avatar_pendant_change", this);
    EventManager.getInstance().registerEvent("event_force_update_user_level_info", this);
    EventManager.getInstance().registerEvent("event_user_follow_state_change", this);
    EventManager.getInstance().registerEvent("event_user_wear_medal_change", this);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Unregisters the same eleven event names registered in onCreateView, so the observer no
    // longer receives them after the view is gone.
    EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
    EventManager.getInstance().unregisterEvent("event_user_message_changed", this);
    EventManager.getInstance().unregisterEvent("event_collect_list_change", this);
    EventManager.getInstance().unregisterEvent("event_user_level_up", this);
    EventManager.getInstance().unregisterEvent("event_user_sign_in", this);
    EventManager.getInstance().unregisterEvent("event_update_user_level_info", this);
    EventManager.getInstance().unregisterEvent("event_update_user_medal_info", this);
    EventManager.getInstance().unregisterEvent("event_avatar_pendant_change", this);
    EventManager.getInstance().unregisterEvent("event_force_update_user_level_info", this);
    EventManager.getInstance().unregisterEvent("event_user_follow_state_change", this);
    EventManager.getInstance().unregisterEvent("event_user_wear_medal_change", this);
    // The list listener is removed before the view fields are cleared; the refresh guards then
    // stop any later callbacks from reaching destroyed views.
    unregisterListListener(wallpaperList, wallpaperListListener);
    rootView = null;
    madeView = null;
    walletView = null;
    localMediaView = null;
    settingsView = null;
    inviteCodeView = null;
    userInfoView = null;
    functionView = null;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Recounts on every resume so videos made on other pages show up when the user returns.
    refreshMadeCount();
  }

  @Override
  public void update(Observable o, EventInfo arg) {
    // Names are compared ignoring case, and each matching branch returns. A user-status event
    // without a bundle refreshes nothing.
    if ("event_user_status_changed".equalsIgnoreCase(arg.getEventName())) {
      Bundle bundle = arg.getBundle();
      if (bundle == null) {
        return;
      }
      // 刷新制作数量
      refreshMadeCount();
      // 刷新用户签到状态
      refreshSignView();
      // 刷新用户登陆状态
      refreshUserLogin();
      // 刷新等级勋章
      refreshLevelMedal();
      // 刷新消息红点
      refreshMessageDot();
      // 刷新邀请码填写入口展示
      refreshInviteCodeVisibility();
      return;
    }

    if ("event_user_message_changed".equalsIgnoreCase(arg.getEventName())) {
      // 刷新消息红点
      refreshMessageDot();
      return;
    }

    if ("event_collect_list_change".equalsIgnoreCase(arg.getEventName())) {
      // 刷新制作数量
      refreshMadeCount();
      return;
    }

    if ("event_user_level_up".equalsIgnoreCase(arg.getEventName())) {
      // 刷新用户登陆状态
      refreshUserLogin();
      // 刷新等级勋章
      refreshLevelMedal();
      return;
    }

    if ("event_user_sign_in".equalsIgnoreCase(arg.getEventName())) {
      // 刷新用户签到状态
      refreshSignView();
      // 刷新等级勋章
      refreshLevelMedal();
      return;
    }

    // Level and medal info updates share one refresh of the level/medal view.
    if ("event_update_user_level_info".equalsIgnoreCase(arg.getEventName()) ||
        "event_update_user_medal_info".equalsIgnoreCase(arg.getEventName())) {
      // 刷新等级勋章
      refreshLevelMedal();
      return;
    }

    if ("event_avatar_pendant_change".equalsIgnoreCase(arg.getEventName())) {
      // 刷新头像挂件
      refreshAvatarPendant();
      return;
    }

    // A forced level-info update refreshes only the sign-in view, not the level/medal view.
    if ("event_force_update_user_level_info".equalsIgnoreCase(arg.getEventName())) {
      refreshSignView();
      return;
    }

    if ("event_user_follow_state_change".equalsIgnoreCase(arg.getEventName())) {
      Bundle bundle = arg.getBundle();
      if (bundle != null) {
        // The follow state defaults to -1 when absent; only values 1 and 2 refresh the attention
        // counts, and any other value is ignored.
        int followState = bundle.getInt("key_follow_change_state", -1);
        switch (followState) {
          case 1:
          case 2:
            // 刷新用户关注粉丝数量
            if (userInfoView != null) {
              userInfoView.updateUserAttentionView();
            }
            break;
        }
      }
      return;
    }

    // The last branch; event names not matched above are ignored.
    if ("event_user_wear_medal_change".equalsIgnoreCase(arg.getEventName())) {
      // 刷新已佩戴的勋章
      refreshWearMedal();
    }
  }

  /**
   * 在Edit出输入邀请码的过滤器
   */
  private static class InviteCodeInputWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // Only the last character is checked after each edit. If it is not an ASCII digit or letter
      // it is deleted; for example, "AB3-" becomes "AB3". An empty string makes substring(-1, 0)
      // throw, and the catch leaves the text unchanged.
      try {
        String inputCode = s.toString();
        int lastIndex = inputCode.length();
        char lastChar = inputCode.substring(lastIndex - 1, lastIndex).toCharArray()[0];
        if (lastChar >= '0' && lastChar <= '9') { // 数字
          return;
        }
        if (lastChar >= 'A' && lastChar <= 'Z') { // 大写字母
          return;
        }
        if (lastChar >= 'a' && lastChar <= 'z') { // 小写字母
          return;
        }
        // Editing inside afterTextChanged calls this watcher again, so the new last character is
        // then checked the same way.
        s.delete(inputCode.length() - 1, inputCode.length()); // 删除这个无效字符
      } catch (Exception e) {

      }
    }
  }

  /**
   * 点击事件
   */
  private class SignClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // If not logged in, the login page opens instead. The dialog is shown through the host's
      // support fragment manager, which requires mActivity to be a FragmentActivity.
      if (CommonUtils.isFastClick()) {
        return;
      }
      UmengEvent.logUserListClick("每日签到");
      // 用户没有登陆，跳转登陆页面
      if (!WallpaperLoginUtils.getInstance().isLogin()) {
        UserLoginActivity.start(mActivity);
        return;
      }
      // 显示签到弹窗
      UserSignDialog.newInstance().show(((FragmentActivity)mActivity).getSupportFragmentManager());
    }
  }

  /*
   * 我的收藏
   */
  private class CollectClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (CommonUtils.isFastClick()) {
        return;
      }
      UmengEvent.logUserListClick("我的收藏");
      // 检测包路径访问权限
      AndroidRPathCompat.checkPathCompat(mActivity, new AndroidRPathCompat.OnCheckPermissionListener() {
        @Override
        public void onAction() {
          UserCollectActivity.start(mActivity, 0);
        }

        @Override
        public void onDeniedPermission() {

        }
      });
    }
  }

  /*
   * 我的收藏类型
   */
  private class CollectTypeClickListener implements View.OnClickListener {
    private final int collectType;

    public CollectTypeClickListener(int collectType) {
      this.collectType = collectType;
    }

    public String getTypeName() {
      // Type 3 and any unlisted value both map to the post label; for example, type 1 logs as
      // "我的收藏_图片".
      switch (collectType) {
        case 0:
          return "视频";
        case 1:
          return "图片";
        case 2:
          return "套图";
        case 3:
          return "帖子";
      }
      return "帖子";
    }

    @Override
    public void onClick(View v) {
      if (CommonUtils.isFastClick()) {
        return;
      }
      UmengEvent.logUserListClick("我的收藏_" + getTypeName());
      // 检测包路径访问权限
      AndroidRPathCompat.checkPathCompat(mActivity, new AndroidRPathCompat.OnCheckPermissionListener() {
        @Override
        public void onAction() {
          UserCollectActivity.start(mActivity, collectType);
        }

        @Override
        public void onDeniedPermission() {
        }
      });
    }
  }

  /*
   * 我支持的原创
   */
  private class SupportOriginClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (CommonUtils.isFastClick()) {
        return;
      }
      UmengEvent.logUserListClick("我支持的原创");
      // Login is required first, and the storage-path check runs only for logged-in users.
      if (!WallpaperLoginUtils.getInstance().isLogin()) {
        UserLoginActivity.start(mActivity);
        return;
      }
      // 检测包路径访问权限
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

  /*
   * 我制作的视频
   */
  private class MadeClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (CommonUtils.isFastClick()) {
        return;
      }
      UmengEvent.logUserListClick("我制作的视频");
      // 检测包路径访问权限
      AndroidRPathCompat.checkPathCompat(mActivity, new AndroidRPathCompat.OnCheckPermissionListener() {
        @Override
        public void onAction() {
          UserMadeActivity.start(mActivity);
        }

        @Override
        public void onDeniedPermission() {

        }
      });
    }
  }

  /*
   * 我的装扮
   */
  private class DressClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (CommonUtils.isFastClick()) {
        return;
      }
      UmengEvent.logUserListClick("我的装扮");
      if (!WallpaperLoginUtils.getInstance().isLogin()) {
        UserLoginActivity.start(mActivity);
        return;
      }
      UserDressActivity.start(mActivity);
    }
  }

  /*
   *彩铃管理
   */
  private class CailingClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (CommonUtils.isFastClick()) {
        return;
      }
      UmengEvent.logUserListClick("彩铃管理");
      if (!WallpaperLoginUtils.getInstance().isLogin()) {
        UserLoginActivity.start(mActivity);
        return;
      }
      // After the login check, the ringtone component service opens the ring-back tone management
      // page.
      RingtoneComponent.Ins.service().goCailingMgrPage(mActivity);
    }
  }

  /*
   * 我的收益
   */
  private class WalletClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (CommonUtils.isFastClick()) {
        return;
      }
      UmengEvent.logUserListClick("我的收益");
      // No login check here; refreshWalletVisibility shows this row only to logged-in origin
      // authors.
      UserWalletActivity.start(mActivity);
    }
  }

  /*
   * 我的本地图片/视频
   */
  private class LocalMediaClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (CommonUtils.isFastClick()) {
        return;
      }
      UmengEvent.logUserListClick("本地图片/视频");
      // Both branches open a list page, with data type 252 for the wallpaper app and 254
      // otherwise.
      if (BaseApplication.isWallpaperApp()) {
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

  /*
   * 设置
   */
  private class SettingsClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (CommonUtils.isFastClick()) {
        return;
      }
      UmengEvent.logUserListClick("设置");
      // Opens settings directly, with no login or path-access check.
      SettingsActivity.start(mActivity);
    }
  }

  /*
   * 邀请码
   */
  private class InviteCodeClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (CommonUtils.isFastClick()) {
        return;
      }
      UmengEvent.logUserListClick("邀请码");
      // No login check here; the row is visible only while the cached user data has an empty
      // inviter id.
      showInviteCodeDialog();
    }
  }

}

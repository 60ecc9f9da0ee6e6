/*
 * Shows the logged-in user's invite code, its image and a coin reward tip, and lets the user share
 * a snapshot of the invite view. InviteCodeViewModel fetches the code and drives the page state,
 * and the activity fills its views when the data arrives. Sharing asks for storage permission, has
 * the view model render inviteView to a bitmap, and then opens a share-target popup for that
 * bitmap.
 */
package com.soldaren.wallpaper.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.share.ShareException;
import com.soldaren.common.share.ShareHelper;
import com.soldaren.common.share.ShareListener;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseVMActivity;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.common.utils.UserPermissionUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.InviteCodeData;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.popup.ShareBottomPopupWindow;
import com.yanzhenjie.permission.Action;

import java.util.List;

/**
 * 邀请页面
 */
@SuppressWarnings("rawtypes")
@StatisticsPage("邀请码页面")
public class InviteCodeActivity extends BaseVMActivity<InviteCodeViewModel> {
  /**
   * Switches between loading, content and failed states and reloads when the failed state is
   * clicked; it also anchors the share popup.
   */
  private StateLayout stateLayout;

  /**
   * The view that is rendered to a bitmap for sharing.
   */
  private View inviteView;

  private TextView inviteCodeTextView;

  private ImageView inviteCodeImageView;

  private TextView bottomTipTextView;

  public static void start(Activity activity) {
    // Users who are not logged in are sent to the login screen instead, so start never opens this
    // page for them.
    if (!WallpaperLoginUtils.getInstance().isLogin()) {
      UserLoginActivity.start(activity);
      return;
    }
    Intent intent = new Intent(activity, InviteCodeActivity.class);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wallpaperdd_activity_invite_code);
    initViews();
    // Loading starts as soon as the views exist; the same load runs again from the failed-state
    // click.
    loadInviteCode();
  }

  @Override
  protected void observeLiveData() {
    super.observeLiveData();
    // Page states set by the view model's show...View calls are forwarded to the state layout.
    mViewModel.getUIChangeLiveData().getPageStateEvent().observe(this, pageState -> {
      if (pageState != null) {
        stateLayout.setPageState(pageState);
      }
    });
    mViewModel.getInviteCodeLiveData().observe(this, inviteCodeData -> {
      if (inviteCodeData != null) {
        showInviteCode(inviteCodeData);
      }
    });
    // A null bitmap from the view model shows a share-failed toast instead of the popup.
    mViewModel.getShareLiveData().observe(this, bitmap -> {
      if (bitmap != null) {
        shareBitmap(bitmap);
      } else {
        ToastUtils.showShort("分享失败");
      }
    });
  }

  private void initViews() {
    ((TextView) findViewById(R.id.title_name_tv)).setText("邀请朋友");
    inviteView = findViewById(R.id.invite_view);
    stateLayout = findViewById(R.id.state_layout);
    inviteCodeTextView = findViewById(R.id.invite_code_tv);
    inviteCodeImageView = findViewById(R.id.invite_code_iv);
    bottomTipTextView = findViewById(R.id.bottom_invite_tip_tv);

    findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
    findViewById(R.id.invite_btn).setOnClickListener(v -> shareInviteCode2());
    stateLayout.setOnFailedClickListener(v -> loadInviteCode());
  }

  private void loadInviteCode() {
    mViewModel.getServiceData();
  }

  private void shareInviteCode2() {
    // Rapid repeated taps are dropped.
    if (CommonUtils.isFastClick()) {
      return;
    }
    // Rendering starts only after storage permission is granted; a denial does nothing further.
    Action<List<String>> action = permissions -> mViewModel.shareInviteCode(inviteView);

    UserPermissionUtils.requestStoragePermission(mActivity, new UserPermissionUtils.PermissionListener() {
      @Override public void onDenied(List<String> permissions) {
      }

      @Override public void onGranted(List<String> permissions) {
        action.onAction(null);
      }

      @Override public String getDeniedText() {
        return "您的邀请码图片分享需要使用存储权限，请您授权该权限";
      }

      @Override public String getReasonText() {
        return "用于邀请码图片分享";
      }
    });
  }

  private void showInviteCode(InviteCodeData inviteCodeData) {
    inviteCodeTextView.setText(inviteCodeData.getInviteCode());
    // The reward tip formats the coin amount into a string resource.
    GlideImageLoader.bindImage(mActivity, inviteCodeData.getUrl(), inviteCodeImageView);
    bottomTipTextView.setText(
        getString(R.string.wallpaperdd_invite_code_reward_tip, inviteCodeData.getCoin()));
  }

  private void shareBitmap(Bitmap bitmap) {
    final ShareListener shareListener = new ShareListener() {
      @Override public void onStart(ShareMedia media) {

      }

      // Only a completed share is logged to analytics; start, error and cancel are ignored.
      @Override public void onResult(ShareMedia media) {
        //邀请码分享
        UmengEvent.logInviteCodeShare();
      }

      @Override public void onError(ShareMedia media, ShareException exception) {
      }

      @Override public void onCancel(ShareMedia media) {
      }
    };
    // The popup lists share targets anchored to the state layout, and picking one shares the
    // bitmap to it.
    new ShareBottomPopupWindow.Builder(mActivity).setOnMediaSelectListener(
        (popupWindow, shareMedia) -> ShareHelper.shareImageBitmap(mActivity, shareMedia, shareListener,
            bitmap)).setLocationView(stateLayout).show();
  }
}

/*
 * Shows the logged-in user's invite code, its image and a coin reward tip, and lets the user share
 * a captured picture of the invite area. onCreate builds the views and asks the view model for
 * data. The view model's LiveData then drive the page state, the bound invite code and the share
 * bitmap. Tapping invite passes a fast-click guard and a storage permission request before the
 * view model captures inviteView. When the bitmap arrives a share popup opens, and a finished
 * share logs an event.
 */
package com.soldaren.wallpaper.ui.coin.invite;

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
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.InviteCodeData;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.popup.ShareBottomPopupWindow;
import com.yanzhenjie.permission.Action;

import java.util.List;

@StatisticsPage("邀请码页面")
public class InviteCodeActivity extends BaseVMActivity<InviteCodeViewModel> {
	private TextView inviteCodeTv;
	private ImageView inviteCodeIv;
	private StateLayout stateLayout;
	private TextView bottomInviteTipTv;
	/**
	 * Area drawn into the share bitmap. It is passed to the view model on each granted invite tap.
	 */
	private View inviteView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_invite_code);
		initView();
		// Loading starts as soon as the views exist. The retry handler on the failed state calls
		// this same method.
		requestInviteData();
	}

	private void initView() {
		inviteView = findViewById(R.id.invite_view);
		stateLayout = findViewById(R.id.state_layout);
		inviteCodeTv = findViewById(R.id.invite_code_tv);
		inviteCodeIv = findViewById(R.id.invite_code_iv);
		bottomInviteTipTv = findViewById(R.id.bottom_invite_tip_tv);
		DDTopBar topBar = findViewById(R.id.top_bar);
		topBar.setTitle("邀请朋友");
		topBar.setLeftBackClickListener(this::onBackClick);
		findViewById(R.id.invite_btn).setOnClickListener(this::onInviteClick);
		// Retrying from the failed state re-runs the full load, which shows the loading state
		// again first.
		stateLayout.setOnFailedClickListener(this::onRetryClick);
	}

	/**
	 * Sets the code text, loads the image from the data's URL, and formats the coin value into the
	 * reward tip string resource.
	 */
	private void bindInviteCode(InviteCodeData data) {
		inviteCodeTv.setText(data.getInviteCode());
		GlideImageLoader.bindImage(mActivity, data.getUrl(), inviteCodeIv);
		bottomInviteTipTv.setText(getString(R.string.wallpaperdd_invite_code_reward_tip, data.getCoin()));
	}

	@Override
	protected void observeLiveData() {
		super.observeLiveData();
		// The view model pushes loading, content and failed states here. A null state is ignored,
		// so the layout keeps its last state.
		mViewModel.getUIChangeLiveData().getPageStateEvent().observe(this, this::onPageStateChanged);
		mViewModel.getInviteCodeLiveData().observe(this, this::onInviteCodeChanged);
		// A null bitmap means the capture gave nothing, so a failure toast is shown instead of the
		// popup.
		mViewModel.getShareLiveData().observe(this, this::onShareBitmapReady);
	}

	private void onPageStateChanged(Integer pageState) {
		if (pageState != null) {
			stateLayout.setPageState(pageState);
		}
	}

	private void onInviteCodeChanged(InviteCodeData data) {
		if (data != null) {
			bindInviteCode(data);
		}
	}

	private void onShareBitmapReady(Bitmap bitmap) {
		if (bitmap != null) {
			showSharePopup(bitmap);
		} else {
			ToastUtils.showShort("分享失败");
		}
	}

	private void onBackClick(View view) {
		finish();
	}

	private void onInviteClick(View view) {
		checkPermissionAndShare();
	}

	private void onRetryClick(View view) {
		requestInviteData();
	}

	private void requestInviteData() {
		mViewModel.getServiceData();
	}
	
	private void showSharePopup(Bitmap bitmap) {
		// Only a finished share does anything: it logs the invite-share event. Start, error and
		// cancel are left empty.
		ShareListener shareLogListener = new ShareListener() {
			@Override
			public void onStart(ShareMedia shareMedia) {
			}

			@Override
			public void onResult(ShareMedia shareMedia) {
				UmengEvent.logInviteCodeShare();
			}

			@Override
			public void onError(ShareMedia shareMedia, ShareException e) {

			}

			@Override
			public void onCancel(ShareMedia shareMedia) {

			}
		};

		ShareBottomPopupWindow.Builder builder = new ShareBottomPopupWindow.Builder(mActivity);
		// The popup is anchored to stateLayout. Choosing a media hands the same bitmap and
		// listener to shareBitmap, which does not use the popup argument.
		builder.setOnMediaSelectListener((pop, shareMedia) -> shareBitmap(shareLogListener, bitmap, pop, shareMedia)).setLocationView(stateLayout).show();
	}

	private void shareBitmap(ShareListener shareListener, Bitmap bitmap, ShareBottomPopupWindow shareBottomPopupWindow, ShareMedia shareMedia) {
		ShareHelper.shareImageBitmap(mActivity, shareMedia, shareListener, bitmap);
	}
	
	private void checkPermissionAndShare() {
		// Taps inside the fast-click window are dropped, so no second permission request or
		// capture starts.
		if (CommonUtils.isFastClick()) {
			return;
		}
		// The permission list never reaches the share: onGranted passes null and shareInviteCode
		// ignores its argument.
		Action<List<String>> shareAction = permissions -> shareInviteCode(permissions);
		UserPermissionUtils.requestStoragePermission(mActivity, new UserPermissionUtils.PermissionListener() {

			@Override
			public String getReasonText() {
				return "用于邀请码图片分享";
			}

			@Override
			public String getDeniedText() {
				return "您的邀请码图片分享需要使用存储权限，请您授权该权限";
			}

			@Override
			public void onGranted(List<String> permissions) {
				shareAction.onAction(null);
			}

			// On denial nothing happens, so the user must tap invite again to retry.
			@Override
			public void onDenied(List<String> permissions) {

			}
		});
	}

	private void shareInviteCode(List<String> permissions) {
		// The capture draws inviteView as it is laid out at that moment, including whatever code
		// data has been bound by then.
		mViewModel.shareInviteCode(inviteView);
	}

	public static void start(Activity activity) {
		// The login check runs before launch, so the page is only opened for a logged-in user.
		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			UserLoginActivity.start(activity);
		} else {
			activity.startActivity(new Intent(activity, InviteCodeActivity.class));
		}
	}

	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}
}

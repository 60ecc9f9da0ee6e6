/*
 * Shows the logged-in user's avatar and lets them replace it. The picture popup returns a square
 * 300x300 image; its local path is kept in picPath, shown at once and queued on the shared
 * BCSUpload instance. Upload callbacks drive a progress dialog that cannot be cancelled.
 * uploadAvatar is passed to putObjects to build the ReportResult: it saves the new URL to the user
 * profile and broadcasts a user-status event. onActivityResult hands results to the popup, and
 * onDestroy closes the popup and dialog and calls onDestroy on the uploader.
 */
package com.soldaren.wallpaper.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.imageview.TouchImageView;
import com.soldaren.common.utils.BitmapUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.api.BCSUpload;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.ui.coin.goods.CoinShopActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.popup.SelectPicPopupWindow;

import java.util.ArrayList;

import org.json.JSONObject;

@StatisticsPage("用户头像")
public class UserAvatarActivity extends BaseActivity implements View.OnClickListener {
	private TouchImageView avatarImage;

	private SelectPicPopupWindow picPopup; // 选择或拍摄图像的popup
	/**
	 * Null whenever no dialog exists; closeProgressDialog resets it to null, so the next
	 * showProgressDialog builds a new one.
	 */
	private ProgressDialog progressDialog;

	private String picPath;   // 选中头像的本地路径

	/**
	 * Without a login the user is sent to the login screen, since uploadAvatar reads the current
	 * user's data.
	 */
	public static void start(Activity activity) {
		if(!WallpaperLoginUtils.getInstance().isLogin()) {
			UserLoginActivity.start(activity);
		} else {
			Intent intent = new Intent(activity, UserAvatarActivity.class);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_user_avatar);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Popup and dialog are closed before super.onDestroy, and the shared uploader is told this
		// screen is going away.
		dismissPicPopup();
		closeProgressDialog();
		BCSUpload.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// picPopup is set only by showSelectPicPopup, so results that arrive before the popup was
		// ever opened are ignored here.
		if(picPopup != null) {
			picPopup.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.title_back_iv) {
			finish();
		} else if(v.getId() == R.id.avatar_iv){
			// Tapping the avatar image closes the screen, the same as the back arrow.
			finish();
		} else if(v.getId() == R.id.change_avatar_tv) {
			// isFastClick filters repeated taps so one burst of taps opens only one popup or one
			// shop screen.
			if(!CommonUtils.isFastClick()) {
				showSelectPicPopup();
			}
		} else if(v.getId() == R.id.change_weight_tv) {
			if(!CommonUtils.isFastClick()) {
				CoinShopActivity.start(this);
			}
		}
	}


	private void closeProgressDialog() {
		if(progressDialog != null) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// 选择用户头像
	private void showSelectPicPopup() {
		picPopup = new SelectPicPopupWindow.Builder(mActivity)
				.setAspect(1,1)    // 头像需要的是正方形
				.setOutput(300,300)
				.setOnSelectListener(new SelectPicPopupWindow.OnSelectListener() {

					@Override
					public void onSelectFinish(Uri uri, String realPath) {
						if (!FileUtils.fileExists(realPath)) {
							//如果文件realPath不存在，则什么都不做。
							return;
						}

						// picPath must be set before startUpload, which reads it to build the
						// upload item; a missing file returns above and leaves picPath unchanged.
						picPath = realPath;

						if (avatarImage != null) {
							avatarImage.setImageURI(uri);
						}

						startUpload();

					}

					@Override
					public void onSelectFailed(int errCode) {
					}
				}).build();
		picPopup.show();
	}

	private void dismissPicPopup() {
		if(picPopup != null) {
			if (picPopup.isShowing())
				picPopup.dismiss();
			picPopup = null;
		}
	}

	/**
	 * Turns picPath into the remote URL with getUploadUri and saves it with a blocking execute()
	 * call to setUserProfile. Only the picture and the user's current gender are sent; the other
	 * profile fields are null. When err is 0, both picture fields of the cached UserData are
	 * updated and the change event is sent so listeners can refresh.
	 */
	private BCSUpload.ReportResult uploadAvatar(JSONObject result) {
		String picUrl = BCSUpload.getUploadUri(null, picPath, false, false);
		UserData userData = WallpaperLoginUtils.getInstance().getUserData();
		ApiResponse<LogTaskData> taskData = AppDepend.Ins.provideDataManager()
				.setUserProfile(picUrl, null, null, null, null, null, null, userData.getGender())
				.execute();

		if(taskData.getErr() == 0) {
			userData.setPic(picUrl);
			userData.setPicurl(picUrl);

			Bundle bundle = new Bundle();
			bundle.putString("key_user_status_changed", "oper_edit");
			EventManager.getInstance().sendEvent("event_user_status_changed", bundle);
		}

		// Success means err == 0; the server prompt is passed on unchanged.
		return new BCSUpload.ReportResult(taskData.getErr() == 0, taskData.getPrompt());
	}

	private void initView() {
		avatarImage = findViewById(R.id.avatar_iv);
		avatarImage.setOnClickListener(this);

		findViewById(R.id.title_back_iv).setOnClickListener(this);
		findViewById(R.id.change_avatar_tv).setOnClickListener(this);
		findViewById(R.id.change_weight_tv).setOnClickListener(this);

		loadAvatar();
	}

	/**
	 * Maps uploader error codes to toast text. For 1003 a non-empty String in args is shown as the
	 * message; otherwise "保存失败！" is used. Example: 1003 with args "" gives "保存失败！", and an
	 * unlisted code such as 9999 keeps the default message.
	 */
	private void showUploadError(int errCode, Object args) {
		if(mActivity == null) {
			return;
		}

		closeProgressDialog();

		String errString = "很抱歉，保存失败了，请稍后重试。";
		switch (errCode) {
			case 1002:
				errString = "保存失败！网络错误";
				break;
			case 1000:
				errString = "保存失败！文件未找到";
				break;
			case 1001:
				errString = "保存失败！上传文件失败";
				break;
			case 1003:
				if(args instanceof String) {
					if (!StringUtils.isEmpty((String) args)) {
						errString = (String)args;
					} else {
						errString = "保存失败！";
					}
				} else {
					errString = "保存失败！";
				}

				break;
			default:
				break;
		}

		ToastUtils.showLong(errString);
	}

	// 开始上传头像
	private void startUpload() {
		// The dialog is shown before the listener is set, so onUploadBegin and onUploadProgress
		// find it non-null.
		showProgressDialog();

		ArrayList<WallpaperData> picData = new ArrayList<WallpaperData>();
		// When picPath is null, an empty list is handed to putObjects.
		if (picPath != null) {
			WallpaperData data = new WallpaperData();
			data.url = picPath;
			data.localPath = picPath;
			// The byte size is narrowed to int, and getBitmapSize fills the two-slot array with
			// width at index 0 and height at index 1.
			data.size_in_byte = (int)FileUtils.getDirSize(data.localPath);
			int size[] = new int[2];
			BitmapUtils.getBitmapSize(data.url, size);
			data.width = size[0];
			data.height = size[1];
			picData.add(data);
		}

		BCSUpload.getInstance().setListener(new BCSUpload.UploadListener() {
			@Override
			public void onAllSuccess() {
				closeProgressDialog();
			}

			@Override
			public void onUploadBegin() {
				if(progressDialog != null) {
					progressDialog.setMessage("正在上传...");
				}
			}

			@Override
			public void onUploadFailed(int errCode, Object args) {
				showUploadError(errCode, args);
			}

			@Override
			public void onUploadProgress(long current, long total) {
				if(progressDialog != null) {
					// Integer percentage: current 512 of total 2048 gives 51200 / 2048 = 25, shown
					// as "正在上传(25%)...".
					long per = (current * 100) / total;
					progressDialog.setMessage("正在上传(" + per + "%)...");
				}
			}

			@Override
			public void onOneSuccess(int totalNum,int successNum) {

			}
		});
		// A copy of the list is passed, and the lambda supplies uploadAvatar as the step that
		// reports the result.
		BCSUpload.getInstance().putObjects(new ArrayList<>(picData), null, result -> uploadAvatar(result));
	}

	private void loadAvatar() {
		// The avatar loads only when a user is logged in, using the stored picture URL and
		// transparent Glide options.
		if(avatarImage != null && WallpaperLoginUtils.getInstance().isLogin()) {
			GlideImageLoader.bindImage(this, WallpaperLoginUtils.getInstance().getUserPicUrl(),
					avatarImage, GlideRequestOptions.getTransparentOptions());
		}
	}

	private void showProgressDialog() {
		// One dialog is reused. Back and outside touches cannot close it, so it closes only
		// through closeProgressDialog: on success, on an upload error, or in onDestroy.
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(mActivity);
			progressDialog.setMessage("正在上传...");
			progressDialog.setCancelable(false); // 不允许back取消progress dialog.
			progressDialog.setCanceledOnTouchOutside(false);
		}

		if(!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
}

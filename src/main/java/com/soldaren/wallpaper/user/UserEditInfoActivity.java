/*
 * Lets a signed-in user edit their profile: nickname, description, gender, birthday, avatar and
 * header background. onCreate checks the UserData passed in the Intent, then initViews fills the
 * fields and wires every listener. Each edit sets the shared modified flag and records new values
 * in fields (headPath, bgPath, gender, birthday). saveUserInfo collects any newly picked images,
 * hands them to the shared BCSUpload instance, and submits the profile through uploadProfile once
 * the images are done. RESULT_OK is set only after every step succeeds, so callers of
 * startForResult can tell whether to refresh.
 */
package com.soldaren.wallpaper.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.BitmapUtils;
import com.soldaren.common.utils.FastBlurUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.api.BCSUpload;
import com.soldaren.wallpaper.data.global.GlobalData;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.ui.coin.pendant.PendantActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.view.dialog.SelectGenderDialog;
import com.soldaren.wallpaper.view.popup.SelectPicPopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 编辑用户信息页面
 */
@StatisticsPage("编辑用户资料")
public class UserEditInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key under which startForResult stores the UserData and initVariables reads it
	 * back.
	 */
	private static final String USER_DATA_KEY = "key_user_data";
	/**
	 * Request code used by both startForResult overloads, so callers can match the result in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_EDIT_USERINFO = 1002;

	private UserData userData;

	private ImageView headImageView;
	private ImageView topBgImageView;
	private EditText nicknameEditText;
	private EditText despEditText;
	private RelativeLayout weiboLayout;
	private EditText weiboEditText;
	private RelativeLayout douyinLayout;
	private EditText douyinEditText;
	private TextView genderTextView;
	private TextView birthdayTextView;

	private ProgressDialog progressDialog;
	private static final int defaultValue = 1;
	private TimePickerView timePickerView;

	/**
	 * Local file paths of newly picked images; null means that image was not changed and nothing
	 * is uploaded for it.
	 */
	private String bgPath;
	private String headPath;
	private Date birthday;
	private String gender;
	/**
	 * Set by every text change, picker selection and dialog choice; saveUserInfo closes the page
	 * without any network call while this is false.
	 */
	private boolean modified;
	/**
	 * Only the most recently built picker is kept, and onActivityResult and onDestroy act on that
	 * one alone.
	 */
	private SelectPicPopupWindow picPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// When the Intent carries no usable user, initVariables has already called finish, so no
		// layout or views are set up.
		if(!initVariables()){
			return;
		}
		// Translucent bars together with LAYOUT_FULLSCREEN let the header background draw behind
		// the status bar; on Lollipop and later the status bar colour 0 makes it fully
		// transparent.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().setStatusBarColor(0);
		}
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		setContentView(R.layout.wallpaperdd_activity_edit_user_info);
		initViews();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// The picture picker launches other activities (camera, gallery, crop) and needs their
		// results to finish a selection.
		if(picPopupWindow != null) {
			picPopupWindow.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.gender_tv) {
			// The dialog opens with the current gender preselected; a choice marks the page as
			// modified and updates the label.
			SelectGenderDialog dialog = new SelectGenderDialog(
					mActivity, gender, new SelectGenderDialog.OnGenderSelectListener() {
				@Override
				public void onSelectGender(String selectGender) {
					modified = true;
					gender = selectGender;
					refreshGender();
				}
			});
			dialog.show();
		}
		else if(v.getId() == R.id.birthday_tv) {
			// The picker is built at the end of initViews, so the check only matters if a click
			// arrives before that.
			if(timePickerView != null) {
				timePickerView.show(v);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing a popup that is still showing keeps its window from outliving the activity.
		if(picPopupWindow != null && picPopupWindow.isShowing()){
			picPopupWindow.dismiss();
		}
		closeProgressDialog();
		progressDialog = null;
		// BCSUpload is a shared instance that holds the listener set in saveUserInfo, so it is
		// told here that this page is going away.
		BCSUpload.getInstance().onDestroy();
		super.onDestroy();
	}

	private void onBackClick(View v) {
		finish();
	}

	private void onBgClick(View v) {
		pickBackground();
	}

	private void onHeadClick(View v){
		pickHeadImage();
	}

	private void onWidgetClick(View v){
		openPendantPage();
	}

	private void onBirthdaySelected(Date date, View v){
		modified = true;
		birthday = date;
		refreshBirthday();
	}

	private void onSaveClick(View v) {
		saveUserInfo();
	}

	private boolean initVariables() {
		userData = getIntent().getParcelableExtra(USER_DATA_KEY);
		// A user counts as usable if it has either a positive suid or a non-empty token; only when
		// both are missing does the page close with a toast.
		if(userData == null || (userData.getSuid() <=0 && StringUtils.isEmpty(userData.getUtoken()))) {
			finish();
			ToastUtils.showShort("获取用户信息失败！");
			return false;
		}
		// Resetting these makes a fresh page start with no pending images and nothing to save.
		bgPath = null;
		headPath = null;
		modified = false;
		return true;
	}

	private void initViews(){
		nicknameEditText = findViewById(R.id.nickname_et);
		despEditText = findViewById(R.id.desp_et);
		genderTextView = findViewById(R.id.gender_tv);
		birthdayTextView = findViewById(R.id.birthday_tv);
		headImageView = findViewById(R.id.change_user_head_iv);
		topBgImageView = findViewById(R.id.top_bg_iv);
		Toolbar toolbar = findViewById(R.id.toolbar_view);
		weiboLayout = findViewById(R.id.weibo_rl);
		weiboEditText = findViewById(R.id.weibo_et);
		douyinLayout = findViewById(R.id.douyin_rl);
		douyinEditText = findViewById(R.id.douyin_et);
		genderTextView.setOnClickListener(this);
		birthdayTextView.setOnClickListener(this);
		setSupportActionBar(toolbar);
		// The text is filled in before the watcher is attached on the lines below; otherwise
		// loading the existing nickname and description would already mark the page as modified.
		nicknameEditText.setText(userData.getName());
		nicknameEditText.setSelection(nicknameEditText.length());
		despEditText.setText(userData.getDesp());
		// The Weibo and Douyin rows are hidden, but saveUserInfo still reads their fields and
		// submits them.
		weiboLayout.setVisibility(View.GONE);
		douyinLayout.setVisibility(View.GONE);
		nicknameEditText.addTextChangedListener(textWatcher);
		despEditText.addTextChangedListener(textWatcher);

		GlideImageLoader.bindImage(mActivity,userData.getBg(),topBgImageView);
		// A non-null picurl is preferred over pic for the avatar preview.
		if(userData.getPicurl() != null){
			GlideImageLoader.bindImage(mActivity,userData.getPicurl(),headImageView);
		} else {
			GlideImageLoader.bindImage(mActivity,userData.getPic(),headImageView);
		}
		findViewById(R.id.change_user_head_fl).setOnClickListener((v -> onHeadClick(v)));
		findViewById(R.id.change_bg_tv).setOnClickListener((v -> onBgClick(v)));
		findViewById(R.id.save_tv).setOnClickListener((v -> onSaveClick(v)));
		findViewById(R.id.title_back_iv).setOnClickListener((v -> onBackClick(v)));
		findViewById(R.id.change_widget_tv).setOnClickListener((v -> onWidgetClick(v)));

		// gender holds the display form that refreshGender shows, converted from the stored value
		// by GlobalData.getGender.
		gender = GlobalData.getGender(userData.getGender());
		if(!StringUtils.isEmpty(userData.getBirthday())){
			try {
				// An unparsable birthday is only logged, leaving birthday null so the row shows
				// the "click to set" placeholder.
				birthday = getDateFormat().parse(userData.getBirthday());
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		refreshBirthday();
		refreshGender();
		initTimePicker();
	}

	private void showProgressDialog() {
		// The dialog is created once and reused; it cannot be cancelled, so it stays up until
		// onAllSuccess or showUploadError closes it.
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(mActivity);
			progressDialog.setMessage("正在上传...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		if(!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void closeProgressDialog() {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Any keystroke in the nickname or description marks the page as modified.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			modified = true;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 上传失败的回调
	 * @param errorCode 错误代码
	 * @param obj 服务器错误时的提示信息
	 */
	private void showUploadError(int errorCode, Object obj){
		// The rest needs a live activity, so nothing is shown when mActivity is null.
		if(mActivity == null){
			return;
		}
		closeProgressDialog();
		String errStr;
		// Codes 1000 to 1002 get fixed messages. 1003 shows the server's text from obj when that
		// is a non-empty String, falling back to a generic message. Any other code gets a generic
		// "try again later" text.
		switch (errorCode) {
			case 1000:
				errStr = "保存失败！文件未找到";
				break;
			case 1001:
				errStr = "保存失败！上传文件失败";
				break;
			case 1002:
				errStr = "保存失败！网络错误";
				break;
			case 1003:
				if (obj instanceof String && !StringUtils.isEmpty((String) obj)) {
					errStr = (String) obj;
				} else {
					errStr = "保存失败！";
				}
				break;
			default:
				errStr = "很抱歉，保存失败了，请稍后重试。";
				break;
		}
		ToastUtils.showLong(errStr);
	}

	private SimpleDateFormat dateFormat;
	/**
	 * Built lazily and shared, so birthdays are parsed in initViews and formatted for display and
	 * upload in the same yyyy-MM-dd form.
	 */
	private SimpleDateFormat getDateFormat() {
		if(dateFormat == null) {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		}

		return dateFormat;
	}

	/**
	 * 上传用户头像、用户背景、昵称、简介、微博、抖音等信息
	 */
	private BCSUpload.ReportResult uploadProfile(String nickName,String desp, String weibo,
												 String douyin, JSONObject objects) {
		// Turns the local paths into the addresses sent with the profile; either path may be null
		// when that image was not changed.
		String headUrl = BCSUpload.getUploadUri(null,headPath,false,false);
		String bgUrl = BCSUpload.getUploadUri(null,bgPath,false,false);
		// execute() waits for the response, so this runs on whatever thread BCSUpload uses to call
		// the report callback. A null birthday is sent as an empty string, and gender goes back
		// through GlobalData.getGender.
		ApiResponse<LogTaskData> response = AppDepend.Ins.provideDataManager().setUserProfile(
				headUrl,bgUrl,nickName,desp,weibo,douyin,
				birthday!=null?getDateFormat().format(birthday):"", GlobalData.getGender(gender)
		).execute();
		// The report counts as a success only when the response error code is 0; the prompt goes
		// along so a server message can reach showUploadError.
		return new BCSUpload.ReportResult(response.getErr() == 0, response.getPrompt());
	}

	private void saveUserInfo(){
		if(!modified) {
			finish();
			return;
		}

		String nickName = nicknameEditText.getText().toString();
		// The nickname is the only required field; an empty one stops the save before the progress
		// dialog appears.
		if(StringUtils.isEmpty(nickName)) {
			ToastUtils.showShort("请输入昵称！");
			return ;
		}
		String weiBo = weiboEditText.getText().toString();
		String douYin = douyinEditText.getText().toString();
		showProgressDialog();
		String desp = despEditText.getText().toString();

		// 待上传的头像和背景图片
		List<WallpaperData> objects = new ArrayList<>();
		// Each pending image is described by its path, byte size and pixel size, with
		// getBitmapSize filling result[0] with the width and result[1] with the height. The avatar
		// is added first, then the background.
		if(headPath != null) {
			WallpaperData headObj = new WallpaperData();
			headObj.url = headPath;
			headObj.localPath = headPath;
			headObj.size_in_byte = (int) FileUtils.getDirSize(headPath);
			int[] result = new int[2];
			BitmapUtils.getBitmapSize(headObj.url, result);
			headObj.width = result[0];
			headObj.height = result[1];
			objects.add(headObj);
		}

		if(bgPath != null) {
			WallpaperData bgObj = new WallpaperData();
			bgObj.url = bgPath;
			bgObj.localPath = bgPath;
			bgObj.size_in_byte = (int)FileUtils.getDirSize(bgPath);
			int[] result = new int[2];
			BitmapUtils.getBitmapSize(bgObj.url, result);
			bgObj.width = result[0];
			bgObj.height = result[1];
			objects.add(bgObj);
		}
		// 上传图片并提交资料
		BCSUpload.getInstance().setListener(new BCSUpload.UploadListener() {
			@Override
			public void onAllSuccess() {
				// Closing the dialog and setting RESULT_OK before finish lets the caller refresh
				// only after a save that succeeded.
				if(mActivity == null){
					return;
				}
				closeProgressDialog();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onOneSuccess(int index, int total) {
			}

			@Override
			public void onUploadBegin() {
				if(progressDialog != null) {
					progressDialog.setMessage("正在上传...");
				}
			}

			@Override
			public void onUploadProgress(long uploadedSize, long totalSize) {
				if(progressDialog != null) {
					// Integer percentage of bytes sent: 512 of 2048 bytes gives 512*100/2048 = 25,
					// shown as "(25%)".
					progressDialog.setMessage("正在上传(" + (uploadedSize*100/totalSize) + "%)...");
				}
			}

			@Override
			public void onUploadFailed(int errorcode, Object obj) {
				showUploadError(errorcode, obj);
			}
		});
		// A copy of the list is passed. When the images are done (or there are none), the lambda
		// submits the profile text fields and returns the result that decides between onAllSuccess
		// and onUploadFailed.
		BCSUpload.getInstance().putObjects(new ArrayList<>(objects), null,(jsonObject) ->
				uploadProfile(nickName, desp, weiBo, douYin, jsonObject));
	}

	public static void startForResult(final Activity activity, UserData user){
		Intent intent = new Intent(activity, UserEditInfoActivity.class);
		intent.putExtra(USER_DATA_KEY,user);
		activity.startActivityForResult(intent,REQUEST_CODE_EDIT_USERINFO);
	}

	/**
	 * This overload starts the page from the fragment, so the result comes back to that fragment's
	 * onActivityResult rather than only to its activity.
	 */
	public static void startForResult(Fragment fragment, UserData user){
		Intent intent = new Intent(fragment.getActivity(), UserEditInfoActivity.class);
		intent.putExtra(USER_DATA_KEY,user);
		fragment.startActivityForResult(intent,REQUEST_CODE_EDIT_USERINFO);
	}

	private void openPendantPage() {
		// Fast repeated taps are ignored so the same page is not opened twice.
		if(CommonUtils.isFastClick()) {
			return;
		}
		PendantActivity.start(this, false);
	}

	private void pickBackground() {
		if(CommonUtils.isFastClick()) {
			return;
		}

		// The background is cropped to 6:5 and written at 1080x900, which keeps the same 1.2
		// ratio.
		picPopupWindow = new SelectPicPopupWindow.Builder(mActivity)
				.setAspect(6,5)
				.setOutput(1080,900)
				.setOnSelectListener(new SelectPicPopupWindow.OnSelectListener() {
					@Override
					public void onSelectFinish(Uri resultUri, String filePath) {
						bgPath = filePath;
						modified = true;
						if(topBgImageView != null){
							// Only a 50x50 copy is loaded for the blurred preview; the full-size
							// file at filePath is what gets uploaded on save.
							ImageLoaderUtils.loadImage(filePath, new ImageSize(50, 50), new ImageLoadingListener() {
								/**
								 * 背景模糊完成的回调
								 */
								private void applyBlurResult(Bitmap bitmap, Bitmap result) {
									// The small decoded bitmap is recycled once the blur is done,
									// because only the blurred result is shown.
									if(bitmap != null) {
										bitmap.recycle();
									}
									if(result == null){
										return;
									}
									if(topBgImageView != null){
										topBgImageView.setImageBitmap(result);
									}
								}

								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri, View view,
															  Bitmap loadedImage) {
									// The blur runs asynchronously, and its result comes back
									// through applyBlurResult.
									if(mActivity != null && topBgImageView != null){
										FastBlurUtils.doBlurAsync(loadedImage, 1, 0,
												(bitmap) -> applyBlurResult(loadedImage,bitmap));
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {

								}
							});
						}
					}

					@Override
					public void onSelectFailed(int errCode) {

					}
				}).build();
		picPopupWindow.show();
	}

	private void pickHeadImage() {
		if(CommonUtils.isFastClick()) {
			return;
		}

		// Avatars are cropped square and written at 300x300, then previewed straight from the
		// result URI.
		picPopupWindow = new SelectPicPopupWindow.Builder(mActivity).setAspect(1,1)
				.setOutput(300,300)
				.setOnSelectListener(new SelectPicPopupWindow.OnSelectListener() {
					@Override
					public void onSelectFinish(Uri resultUri, String filePath) {
						headPath = filePath;
						modified = true;
						if(headImageView != null){
							headImageView.setImageURI(resultUri);
						}
					}

					@Override
					public void onSelectFailed(int errCode) {

					}
				}).build();
		picPopupWindow.show();
	}

	private void initTimePicker() {
		// endDate stays at the current time, so no future birthday can be picked; Calendar months
		// are zero-based, so the month arguments below are one less than the month shown.
		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		Calendar selectDate = Calendar.getInstance();

		startDate.set(1950,1,1);
		selectDate.set(2000,6,15);

		// Confirming in the picker calls onBirthdaySelected, which sets the modified flag and
		// updates the birthday label.
		timePickerView = new TimePickerBuilder(this, (date, view) -> onBirthdaySelected(date, view))
				.setDate(selectDate)
				.setRangDate(startDate,endDate)
				.setLayoutRes(R.layout.wallpaperdd_dialog_pickerview_time, new CustomListener() {

					@Override
					public void customLayout(View v) {
						final TextView rightButton = v.findViewById(R.id.rightButton);
						final TextView leftButton = v.findViewById(R.id.leftButton);
						rightButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The confirm button must call returnData before dismiss so that
								// the selected date reaches onBirthdaySelected; the cancel button
								// only dismisses.
								timePickerView.returnData();
								timePickerView.dismiss();
							}
						});
						leftButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								timePickerView.dismiss();
							}
						});
					}
				})
				.setContentTextSize(18)
				.setType(new boolean[]{true, true, true, false, false, false})
				.setLabel("年", "月", "日", "时", "分", "秒")
				.setItemVisibleCount(5)
				.setLineSpacingMultiplier(2.0f)
				.setTextColorCenter(ContextCompat.getColor(mActivity,R.color.wallpaperdd_text_black_1_color))
				.setTextXOffset(0,0,0,0,0,0)
				.isCenterLabel(false) //标签不居中显示
				.setDividerColor(ContextCompat.getColor(mActivity,R.color.common_color_transparent))
				.isDialog(true)
				.build();
		Dialog mDialog = timePickerView.getDialog();

		if (mDialog != null) {
			// A touch outside does not close the picker, but the back key still does.
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setCancelable(true);
			Window window = mDialog.getWindow();
			if (window != null) {
				window.setGravity(Gravity.CENTER);
			}
		}
	}

	private void refreshBirthday() {
		if(birthdayTextView != null) {
			// A set value is shown in the darker text colour; an unset one shows the "click to
			// set" placeholder in the lighter colour.
			if(birthday != null) {
				birthdayTextView.setText(getDateFormat().format(birthday));
				birthdayTextView.setTextColor(
						ContextCompat.getColor(mActivity,R.color.wallpaperdd_text_black_1_color));
			}
			else {
				birthdayTextView.setText("点击设置");
				birthdayTextView.setTextColor(
						ContextCompat.getColor(mActivity,R.color.wallpaperdd_text_black_3_color));
			}
		}
	}

	private void refreshGender() {
		if(genderTextView != null) {
			// An empty or null gender shows the placeholder in the lighter colour, the same way an
			// unset birthday does in refreshBirthday.
			if(TextUtils.isEmpty(gender)) {
				genderTextView.setText("点击设置");
				genderTextView.setTextColor(
						ContextCompat.getColor(mActivity,R.color.wallpaperdd_text_black_3_color));
			}
			else {
				genderTextView.setText(gender);
				genderTextView.setTextColor(
						ContextCompat.getColor(mActivity,R.color.wallpaperdd_text_black_1_color));
			}
		}
	}
}

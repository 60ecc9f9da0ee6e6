/*
 * Splash screen that chooses a picture and decides when to hand over to RingToneMelnodexActivity.
 * For VIP users, onCreate shows a picture at once and posts a 2 s handoff. For all users, a
 * MessageManager runner checks storage and touches the ModMgr managers, then posts either an SD
 * card error or MSG_AD_CONFIG to the main-thread handler. MSG_AD_CONFIG picks the ad, the custom
 * picture or the default picture and schedules splashTimerTask. That task posts MSG_TIMER_TRIGGER
 * unless the ad was clicked, in which case returning from the ad page posts it instead. The static
 * mainStarted flag sends any later creation in the process straight to the main activity.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.App;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.ringtone.R;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.ui.utils.ImageLoaderOption;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.DownloadSoftManager;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.SharedPref;
import com.soldaren.util.StartAdConfig;
import com.soldaren.util.widget.WebViewActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动的欢迎界面Activity
 */
public class WelcomeActivity extends BaseActivity {
	private static final String TAG = WelcomeActivity.class.getSimpleName();
	/**
	 * Static, so it lasts across instances in the process. It is set by startMainActivity.
	 */
	private static boolean mainStarted = false;
	/**
	 * Set once a storage dialog is shown, which blocks any handoff. The dialog's button then
	 * finishes the activity.
	 */
	private boolean sdcardError;
	private ImageView splashImage;
	private static final int MSG_TIMER_TRIGGER = 2;
	private static final int MSG_SDCARD_NOT_FOUND = 3;
	private static final int MSG_SDCARD_NOT_ACCESS = 4;
	private static final int MSG_AD_CONFIG = 5;
	/**
	 * True only after showStartAd runs. At handoff it decides whether START_AD_SHOW is counted.
	 */
	private boolean hasStartAd;
	private StartAdConfig adConfig; // 开屏广告信息
	private Button downApkButton;
	private static final String PREF_CREATE_SHORTCUT = "preference_create_shortcut";

	private Activity activity;

	private LinearLayout bottomLayout;
	private FrameLayout adLayout;

	/**
	 * Set when the ad is clicked, which stops splashTimerTask from posting the handoff while the
	 * ad page is open.
	 */
	private boolean adClicked;

	/**
	 * Forwards the launch Intent's data, action and extras. Any of them that is null is skipped,
	 * so the new Intent keeps its own default.
	 */
	private void copyIntentExtras(Intent newIntent) {
		Uri data = getIntent().getData();
		if (data != null) {
			newIntent.setData(data);
		}

		if (getIntent().getAction() != null) {
			newIntent.setAction(getIntent().getAction());
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			newIntent.putExtras(extras);
		}
	}

	// 欢迎页闪屏时间,单位为毫秒
	private int getSplashDuration() {
		// The ad duration is in seconds: 3 becomes 3000 ms. Without an ad, the duration is 1500
		// ms. This is only called after MSG_AD_CONFIG has assigned adConfig.
		if (adConfig.canShowStartAd()) {
			return adConfig.getAdDuration() * 1000;
		} else {
			return 1500; // 默认显示1.5s
		}
	}

	private boolean hasCustomSplashPic() {
		// True only when the stored path is non-empty and the file exists. showCustomSplashPic
		// reads the same "cur_splash_pic" key.
		String path = SharedPref.loadPrefString(getApplicationContext(),
				"cur_splash_pic", "");
		if (!TextUtils.isEmpty(path) && FileUtils.isExist(path)) {
			return true;
		}

		return false;
	}

	private boolean isVipUser() {
		// Missing preferences default to 0, so a user is treated as VIP only with login status 1
		// and a nonzero VIP type.
		int loginStatus = SharedPref.loadPrefInt(App.getContext(),
				"user_loginStatus", 0);
		int vipType = SharedPref.loadPrefInt(App.getContext(),
				"user_vip_type", 0);
		return loginStatus == 1 && vipType != 0;
	}

	// 显示默认的开屏图片
	private void showNormalPic() {
		// Fades the splash image from 10% to full opacity over 1 s.
		AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
		alpha.setDuration(1000);
		splashImage.startAnimation(alpha);
		splashImage.setVisibility(View.VISIBLE);
	}

	private void showStartAd() {
		// Clicking the ad opens WebViewActivity with request code 888 and sets adClicked, so the
		// timer does not leave the screen while the page is open. onActivityResult resumes the
		// handoff afterwards.
		ImageLoader.getInstance().displayImage(adConfig.getAdPic(),
				splashImage,
				ImageLoaderOption.getInstance().getStartAdPicOptions());
		splashImage.setVisibility(View.VISIBLE);
		StatisticsHelper.onEvent(getApplicationContext(), "DD_SPLASH_AD");
		hasStartAd = true;

		if (!TextUtils.isEmpty(adConfig.getAdUrl())) {
			final String adUrl = adConfig.getAdUrl();
			splashImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DDLog.d(TAG, "click start ad");
					StatisticsHelper.onEvent(getApplicationContext(),
							"DD_SPLASH_AD");
					adClicked = true;
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("url", adUrl);
					activity.startActivityForResult(intent, 888);
				}
			});
		}

		// The button is shown when a download URL exists and either no package name is given or
		// that package is not installed. The listener is attached whether or not the button is
		// visible.
		if (!TextUtils.isEmpty(adConfig.getDownApkUrl())) {
			String packageName = adConfig.getApkPackagename();
			if (!TextUtils.isEmpty(packageName)) {
				// 有包名，只有在没有安装的情况下才显示下载按钮
				if (!CommonUtils.isAppInstalled(packageName)) {
					downApkButton.setVisibility(View.VISIBLE);
				}
			} else {
				downApkButton.setVisibility(View.VISIBLE);
			}

			downApkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsHelper.onEvent(getApplicationContext(),
							"CLICK_SPLASH_APK_DOWN");
					DownloadSoftManager
							.getInstance(getApplicationContext())
							.downloadSoft(adConfig.getDownApkUrl(),
									adConfig.getAppName(),
									DownloadSoftManager.InstallType.notifybar,
									true);
				}
			});
		}
	}

	private void showCustomSplashPic() {
		// 显示用户自定义的提示图片
		splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Drawable.createFromPath returns null when the file cannot be decoded, which leaves the
		// image empty. The bottom layout is hidden so the custom picture fills the screen.
		splashImage.setImageDrawable(Drawable.createFromPath(SharedPref
				.loadPrefString(getApplicationContext(), "cur_splash_pic", ""))); // 设置开屏图片为自定义图片
		splashImage.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.GONE);
	}

	/**
	 * Created during construction on the main thread, so the no-argument Handler binds to the main
	 * looper. Messages posted from the runner and the Timer thread are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_TIMER_TRIGGER:
					DDLog.d(TAG, "MSG_TIMER_TRIGGER Received!");
					// MSG_TIMER_TRIGGER can come from the VIP 2 s delay, from splashTimerTask or
					// from onActivityResult.
					if (!sdcardError) {
						//显示有开屏广告则对开屏广告计数
						if (hasStartAd) {
							StatisticsHelper.onEvent(WelcomeActivity.this,
									"START_AD_SHOW");
						}
						startMainActivity();
					}

					break;
				case MSG_SDCARD_NOT_FOUND:
					sdcardError = true;
					// The dialog's OK button finishes the activity. Because sdcardError stays
					// true, no trigger can start the main activity meanwhile.
					new AlertDialog.Builder(activity)
							.setTitle("")
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(R.string.sdcard_not_found)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											finish();
										}
									}).show();
					break;
				case MSG_SDCARD_NOT_ACCESS:
					sdcardError = true;
					new AlertDialog.Builder(activity)
							.setTitle("")
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(R.string.sdcard_not_access)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											finish();
										}
									}).show();
					break;
				case MSG_AD_CONFIG:
					final String config = null;
					DDLog.d(TAG, "umeng ad config:" + config);
					adConfig = new StartAdConfig(config);
					// Order of choice: the ad if it can show and the user is not VIP, then a VIP's
					// existing custom picture, otherwise the default picture. A non-VIP user with
					// no ad available therefore gets the default picture.
					if (adConfig.canShowStartAd() && !isVipUser()) {
						DDLog.d(TAG, "show start Ad");
						showStartAd();
					} else if (isVipUser() && hasCustomSplashPic()) {
						DDLog.d(TAG, "show custom splash pic");
						showCustomSplashPic();
					} else {
						DDLog.d(TAG, "show normal pic");
						showNormalPic();
					}
					DDLog.d(TAG,
							"pic show duration:" + getSplashDuration());
					// splashTimerTask is a single TimerTask, which a Timer accepts only once. The
					// runner posts MSG_AD_CONFIG at most once per onCreate.
					timer.schedule(splashTimerTask, getSplashDuration());
					break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DDLog.d(TAG, "onActivityResult");
		// 888 is the request code used for the ad page. Returning from it continues the handoff
		// that adClicked held back.
		if (requestCode == 888) {
			handler.sendEmptyMessage(MSG_TIMER_TRIGGER);
		}
	}

	private void startMainActivity() {
		// Sets mainStarted before leaving. finish removes the splash from the back stack, so Back
		// from the main activity does not return here.
		mainStarted = true;
		Intent newIntent = new Intent(this, RingToneMelnodexActivity.class);
		copyIntentExtras(newIntent);
		startActivity(newIntent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	private TimerTask splashTimerTask = new TimerTask() {

		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts to handler and never touches views.
			if (!adClicked) {
				handler.sendEmptyMessage(MSG_TIMER_TRIGGER);
				DDLog.d(TAG, "MSG_TIMER_TRIGGER sent!");
			}
		}
	};

	private Timer timer = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!mainStarted) {
			setContentView(R.layout.activity_welcome);
			ServerConfig.getInstance().loadServerConfig();
			adClicked = false;
			splashImage = findViewById(R.id.image_top);
			bottomLayout = findViewById(R.id.bottom_layout);
			downApkButton = findViewById(R.id.btn_down_apk);
			activity = this;
			hasStartAd = false;
			adLayout = findViewById(R.id.ad_layout);
			// VIP users see their picture immediately and leave after at most 2000 ms, even before
			// MSG_AD_CONFIG arrives.
			if (isVipUser()) {
				DDLog.d(TAG, "vip");
				if (hasCustomSplashPic()) {
					showCustomSplashPic();
				} else {
					showNormalPic();
				}

				// vip 用户最多等待2秒，就直接进入程序
				handler.sendEmptyMessageDelayed(MSG_TIMER_TRIGGER, 2 * 1000);
			} else {
				DDLog.d(TAG, "not vip");
			}

			MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
				@Override
				public void call() {
					// Both storage failures return before MSG_AD_CONFIG, so no splash timer is
					// ever scheduled in those cases.
					if (!DirManager.isSDcardAvailable()) {
						handler.sendEmptyMessage(MSG_SDCARD_NOT_FOUND);
						return;
					}
					if (DirManager.checkMelnodexDir() == false) {
						handler.sendEmptyMessage(MSG_SDCARD_NOT_ACCESS);
						return;
					}

					// These getters are called inside the runner only for their side effects, and
					// their results are discarded.
					ModMgr.getUserInfoMgr(); // UserInfoMgr
					ModMgr.getUserListMgr(); // UserListMgr
					ModMgr.getAdMgr(); // AdMgr
					ModMgr.getSearchMgr(); // SearchMgr
					ModMgr.getCategoryMgr(); // CategoryMgr
					handler.sendEmptyMessage(MSG_AD_CONFIG);

				}
			});
		} else {
			// If a previous instance already started the main activity, the layout is skipped and
			// the handoff happens at once.
			startMainActivity();
		}
		DDLog.d(TAG, "onCreate");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages and cancels the timer so that no handoff fires after the screen
		// is gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		timer.cancel();
		DDLog.d(TAG, "onDestroy");
	}

	/**
	 * 覆盖返回键事件，不响应返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the splash can only be left through the handoff or the error
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		DDLog.d(TAG, "onRestart");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		DDLog.d(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		DDLog.d(TAG, "onStop");
		super.onStop();
	}
}

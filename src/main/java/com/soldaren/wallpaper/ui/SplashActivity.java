package com.soldaren.wallpaper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.splashad.ISplashAdInteractionListener;
import com.soldaren.common.config.IServerConfig;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.dialog.AgreePrivacyDialog;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.splashad.SplashAd;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.dialog.main.AgreePrivacyDialogImpl;

/**
 * 开屏页: 首次启动先征得隐私协议同意, 再加载服务器配置, 然后展示开屏广告, 最后进入主界面.
 * 主界面收到启动时带来的推送消息、动作和推送套图 (sys_msg, key_action, push_album_id).
 * 热启动 (key_action = ACTION_FOREGROUND_SPLASH_AD) 时只展示广告, 结束后回到原来的界面.
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    /** 等待服务器配置的最长时间 */
    private static final long CONFIG_TIMEOUT = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AgreePrivacyDialogImpl privacyDialog;
    private ConfigListener configListener;
    private SplashAd splashAd;
    private ViewGroup adContainer;
    private boolean hotLaunch = false;
    private boolean configDone = false;
    private boolean finished = false;

    private final Runnable configTimeout = () -> onConfigReady();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        hotLaunch = intent != null && intent.getIntExtra(Constant.KEY_ACTION, -1) == Constant.ACTION_FOREGROUND_SPLASH_AD;

        // 从桌面图标再次点击时, 任务已在运行, 直接回到原来的界面
        if (!hotLaunch && !isTaskRoot() && intent != null
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        getWindow().setBackgroundDrawableResource(R.drawable.wallpaperdd_splash);
        setContentView(R.layout.wallpaperdd_splash_activity);
        adContainer = findViewById(R.id.splash_ad_container);

        if (AgreePrivacyDialogImpl.isShowDialog()) {
            showPrivacyDialog();
        } else {
            loadConfig();
        }
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    private void showPrivacyDialog() {
        privacyDialog = new AgreePrivacyDialogImpl();
        privacyDialog.show(this, new AgreePrivacyDialog.Callback() {
            @Override
            public void onAgree() {
                UmengEvent.logAgreePrivacy("dialog_confirm");
                ((App) getApplication()).onAgreePrivacy();
                loadConfig();
            }

            @Override
            public void onDisagree() {
                UmengEvent.logAgreePrivacy("dialog_close");
                ToastUtils.showLong("需要同意后才可以继续使用" + CommonUtils.getAppName());
                finish();
            }
        });
    }

    /**
     * 热启动时配置已经有了. 冷启动时从服务器加载, 等到加载完成或超时.
     */
    private void loadConfig() {
        if (hotLaunch) {
            onConfigReady();
            return;
        }
        // 活动和首页 banner, 主界面各页读取
        AppDepend.Ins.provideDataManager().getPromotionsInfo().enqueue(null);
        AppDepend.Ins.provideDataManager().getBannerList().enqueue(null);
        configListener = new ConfigListener();
        handler.postDelayed(configTimeout, CONFIG_TIMEOUT);
        ServerConfig.getInstance().loadServerConfig();
        ServerConfig.getInstance().addConfigListener(configListener);
    }

    private void onConfigReady() {
        if (configDone || ActivityUtils.isDestroy(this)) {
            return;
        }
        configDone = true;
        handler.removeCallbacks(configTimeout);
        if (configListener != null) {
            ServerConfig.getInstance().delConfigListener(configListener);
            configListener = null;
        }
        DDLog.d(TAG, "config ready, update complete: " + ServerConfig.getInstance().isUpdateComplete());
        showSplashAd();
    }

    private void showSplashAd() {
        if (!SplashAd.showSplashAd()) {
            onSplashEnd();
            return;
        }
        splashAd = new SplashAd();
        getLifecycle().addObserver(splashAd);
        splashAd.showSplashAd(this, adContainer, adContainer, new ISplashAdInteractionListener() {
            @Override
            public void onAdPresent(EAdSource adSource, boolean isNativeAd) {
                DDLog.d(TAG, "splash ad present: " + adSource);
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdDismissed() {
                onSplashEnd();
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }
        });
        splashAd.startSplashAd();
    }

    /**
     * 开屏结束: 热启动时回到原来的界面, 否则进入主界面
     */
    private void onSplashEnd() {
        if (finished || ActivityUtils.isDestroy(this)) {
            return;
        }
        finished = true;
        if (hotLaunch) {
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("sys_msg")) {
                bundle.putString("sys_msg", intent.getStringExtra("sys_msg"));
            }
            if (intent.hasExtra(Constant.KEY_ACTION)) {
                bundle.putInt(Constant.KEY_ACTION, intent.getIntExtra(Constant.KEY_ACTION, -1));
            }
            if (intent.hasExtra("push_album_id")) {
                bundle.putInt("push_album_id", intent.getIntExtra("push_album_id", 0));
            }
        }
        MainActivity.start(this, bundle);
        finish();
        overridePendingTransition(R.anim.wallpaperdd_main_in, R.anim.wallpaperdd_splash_out);
    }

    @Override
    public void onBackPressed() {
        // 开屏过程中不能返回
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (configListener != null) {
            ServerConfig.getInstance().delConfigListener(configListener);
            configListener = null;
        }
        if (privacyDialog != null) {
            privacyDialog.dismiss();
            privacyDialog = null;
        }
        splashAd = null;
    }

    /**
     * 配置在后台线程加载完成, 回到主线程继续
     */
    private class ConfigListener implements IServerConfig.IConfigListener {
        @Override
        public void OnConfigListener() {
            handler.post(() -> onConfigReady());
        }
    }
}

/*
 * Shows the about screen: the app name with a shortened version, an introduction text, links to
 * three protocol pages in WebViewActivity, and a switch for personal recommendations. All the
 * setup happens in onCreate. Each tap on the switch writes the new state both to the local
 * preference and to the server. Back, from the top bar or from the hardware key, just finishes the
 * activity.
 */
package com.soldaren.wallpaper.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.ui.webview.WebViewActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 功能：关于界面
 */
@StatisticsPage("关于页面")
public class AboutActivity extends BaseActivity {

    /**
     * 打开页面
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_about_activity);

        // Stays empty if the package lookup throws, and the name line then ends in a bare space.
        String appVersion = "";
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Drops the last dot-separated part of the version name; for example, "3.2.1" becomes
            // "3.2".
            appVersion = appVersion.substring(0, appVersion.lastIndexOf('.'));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        TextView appName = findViewById(R.id.about_activity_app_name);
        if (appName != null) {
            appName.setText(CommonUtils.getAppName() + " " + appVersion);
        }

        TextView releaseDate = findViewById(R.id.about_activity_release_date);
        if (releaseDate != null) {
            releaseDate.setText("2022/7/28");
        }

        TextView appIntro = findViewById(R.id.about_activity_app_intro);
        // The wallpaper build joins six string resources with newlines, and the other build uses
        // the fixed text below.
        if (BaseApplication.isWallpaperApp()) {
            appIntro.setText(
                    getResources().getString(R.string.wallpaperdd_app_intro1) + "\n" +
                            getResources().getString(R.string.wallpaperdd_app_intro2) + "\n" +
                            getResources().getString(R.string.wallpaperdd_app_intro3) + "\n" +
                            getResources().getString(R.string.wallpaperdd_app_intro4) + "\n" +
                            getResources().getString(R.string.wallpaperdd_app_intro5) + "\n" +
                            getResources().getString(R.string.wallpaperdd_app_intro6)
            );
        } else {
            appIntro.setText("多多视频桌面，每日更新最新视频。\n" +
                    "最酷最新的视频桌面资源，炫出不一样的自己。\n" +
                    "N种分类，你喜欢的，这里都有。\n" +
                    "一键设置，轻松简单又省电。\n" +
                    "本软件所有资源均来源于网络和网友上传，版权均属于原作者，如侵犯了您的权益请立即与我们联系，我们将及时撤除。\n" +
                    "本软件本身完全免费，使用过程中产生的任何流量费用均由运营商收取。任何问题可通过下面的QQ或者Email联系我们。");
        }

        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle(getString(R.string.wallpaperdd_about_activity_title_text));
        topBar.setLeftBackClickListener((v) -> {
            closeActivity(v);
        });

        findViewById(R.id.privacy_tv).setOnClickListener((v) -> {
            openPrivacyPolicy(v);
        });
        findViewById(R.id.privacy_user_tv).setOnClickListener((v) -> {
            openUserAgreement(v);
        });
        findViewById(R.id.privacy_right_tv).setOnClickListener((v) -> {
            openRightsPolicy(v);
        });

        ImageButton shareSwitch = findViewById(R.id.open_switch);
        // When the screen opens, the switch reflects the stored preference.
        shareSwitch.setSelected(AppDepend.Ins.provideDataManager().getPersonalRecommendEnable());
        shareSwitch.setOnClickListener((View v) -> {
            // Each tap flips the selection, saves it locally and then reports it to the server.
            // enqueue gets a null callback, so the result of the request is not observed here and
            // the local value stays as set.
            boolean selected = !shareSwitch.isSelected();
            shareSwitch.setSelected(selected);
            AppDepend depend = AppDepend.Ins;
            depend.provideDataManager().setPersonalRecommendEnable(selected);
            depend.provideDataManager().personalRecommend(selected).enqueue(null);
        });
    }

    /**
     * 关闭界面
     */
    private void closeActivity(View v) {
        finish();
    }

    /**
     * 打开隐私政策界面
     */
    private void openPrivacyPolicy(View v) {
        WebViewActivity.startProtocolPrivacy(this);
    }

    /**
     * 打开用户协议
     */
    private void openUserAgreement(View v) {
        WebViewActivity.startProtocolUser(this);
    }

    /**
     * 打开版权申明页面
     */
    private void openRightsPolicy(View v) {
        WebViewActivity.startProtocolRight(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes at once and consumes the key; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

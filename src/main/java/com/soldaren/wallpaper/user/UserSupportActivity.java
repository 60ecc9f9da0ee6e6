/*
 * Hosts the list of original works the user supports. It inflates the same layout as the
 * favorite-posts screen, sets the title and places a UserSupportOriginFragment from newInstance in
 * the content frame. The back arrow finishes the activity, and a bottom banner ad is shown, then
 * torn down in onDestroy. Unlike the posts screen, it wires no action to the title's right text.
 */
package com.soldaren.wallpaper.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.bannerad.MineBottomBannerAd;

/**
 * 我支持的原创作品列表
 */

@SuppressWarnings("unchecked")
@StatisticsPage("我支持的原创")
public class UserSupportActivity extends BaseActivity {
    private UserSupportOriginFragment supportFragment;

    // 底部 ad
    private FrameLayout bottomBannerContainer;
    private MineBottomBannerAd bottomBannerAd;

    /**
     * The Intent carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UserSupportActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_userfavoratepost);

        TextView title = (TextView) findViewById(R.id.title_name_tv);
        title.setText("我支持的原创");

        supportFragment = UserSupportOriginFragment.newInstance();
        // commitAllowingStateLoss lets the transaction go through even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, supportFragment)
                .commitAllowingStateLoss();

        findViewById(R.id.title_back_iv).setOnClickListener(view -> finish());

        // 显示底部的 ad
        bottomBannerContainer = (FrameLayout) findViewById(R.id.bottom_banner_ad_fl);
        // The string names this page to the banner; the posts screen passes its own.
        bottomBannerAd = new MineBottomBannerAd("我支持的原创");
        bottomBannerAd.showBannerAd(bottomBannerContainer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The field is null after the first teardown, so a repeated call does nothing.
        if (bottomBannerAd != null) {
            bottomBannerAd.destroyBannerView(bottomBannerContainer);
            bottomBannerAd = null;
        }
    }

}

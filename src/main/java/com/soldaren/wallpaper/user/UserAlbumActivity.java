/*
 * Hosts UserAlbumFragment under a title bar that has a "clear" action, plus a bottom banner ad.
 * onCreate installs the fragment and routes the clear button to the fragment's confirmation
 * dialog. The fragment calls showClearView back as its list changes, so the button is shown only
 * while albums exist.
 */
package com.soldaren.wallpaper.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.bannerad.MineBottomBannerAd;
import com.soldaren.wallpaper.utils.CommonUtils;

@StatisticsPage("用户套图页面")
public class UserAlbumActivity extends BaseActivity {
    private FrameLayout bottomBannerFl;
    private MineBottomBannerAd bottomBannerAd;

    private TextView clearTv;
    private UserAlbumFragment albumFragment;

    public static void start(Context context) {
        Intent starter = new Intent(context, UserAlbumActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_useralbum);

        TextView titleTv = findViewById(R.id.title_name_tv);
        titleTv.setText("我的套图");

        clearTv = findViewById(R.id.title_right_tv);
        clearTv.setText("清空");
        albumFragment = new UserAlbumFragment();
        // commitAllowingStateLoss lets the transaction go through even after the activity's state
        // has been saved, without throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, albumFragment).commitAllowingStateLoss();
        findViewById(R.id.title_back_iv).setOnClickListener((View view) -> finish());
        clearTv.setOnClickListener((View view) -> {
            // Repeated rapid clicks are ignored, so only one confirmation dialog opens.
            if (CommonUtils.isFastClick()) {
                return;
            }
            if (albumFragment != null) {
                albumFragment.clear();
            }
        });

        bottomBannerFl = findViewById(R.id.bottom_banner_ad_fl);
        bottomBannerAd = new MineBottomBannerAd("用户套图页面");
        bottomBannerAd.showBannerAd(bottomBannerFl);
    }

    @Override
    protected void onDestroy() {
        // Tears down the banner in the same container it was shown in, then drops the reference.
        super.onDestroy();
        if (bottomBannerAd != null) {
            bottomBannerAd.destroyBannerView(bottomBannerFl);
            bottomBannerAd = null;
        }
    }

    /**
     * Called from UserAlbumFragment.onListUpdate. The null check covers calls made before onCreate
     * has found the view.
     */
    public void showClearView(boolean show) {
        if (clearTv != null) {
            clearTv.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}

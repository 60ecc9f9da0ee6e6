/*
 * Hosts the favorite-posts screen. It inflates a shared layout, sets the title, places a
 * UserPostFragment in the content frame and shows a bottom banner ad. The title bar's right text
 * becomes a clear button that hands off to the fragment's clear(). The fragment calls
 * showClearView back to hide or show that button as the list becomes empty or filled. The banner
 * created in onCreate is torn down in onDestroy.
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

/**
 * 用户收藏帖子列表activity
 */

@SuppressWarnings("unchecked")
@StatisticsPage("我的帖子")
public class UserPostActivity extends BaseActivity {
    private TextView clearButton;
    private UserPostFragment postFragment;

    // 底部 ad
    private FrameLayout bottomBannerContainer;
    private MineBottomBannerAd bottomBannerAd;

    /**
     * The Intent carries no extras, so the screen's content comes entirely from the fragment's own
     * list.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UserPostActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_userfavoratepost);

        TextView title = (TextView) findViewById(R.id.title_name_tv);
        title.setText("我的帖子");

        // The right-hand title text is reused as the clear button and shown from the start;
        // showClearView hides it later once the fragment reports an empty list.
        clearButton = (TextView) findViewById(R.id.title_right_tv);
        clearButton.setText("清空");
        clearButton.setVisibility(View.VISIBLE);
        postFragment = new UserPostFragment();

        // commitAllowingStateLoss lets the transaction go through even after state has been saved,
        // at the cost of that transaction being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, postFragment)
                .commitAllowingStateLoss();

        findViewById(R.id.title_back_iv).setOnClickListener(view -> finish());

        clearButton.setOnClickListener(view -> {
            // 忽略快速重复点击
            if (CommonUtils.isFastClick()) {
                return;
            }

            // clear() only opens a confirmation dialog, so a tap alone never empties the list.
            if (postFragment != null) {
                postFragment.clear();
            }
        });

        // 显示底部的 ad
        bottomBannerContainer = (FrameLayout) findViewById(R.id.bottom_banner_ad_fl);
        bottomBannerAd = new MineBottomBannerAd("我的帖子页面");
        bottomBannerAd.showBannerAd(bottomBannerContainer);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The field is reset to null after teardown so a repeated call skips destroying the banner
        // again.
        if (bottomBannerAd != null) {
            bottomBannerAd.destroyBannerView(bottomBannerContainer);
            bottomBannerAd = null;
        }
    }

    /**
     * Called from UserPostFragment.onListUpdate; the null check covers a call before onCreate has
     * bound the button.
     */
    public void showClearView(boolean visible) {
        if (clearButton != null) {
            clearButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

}

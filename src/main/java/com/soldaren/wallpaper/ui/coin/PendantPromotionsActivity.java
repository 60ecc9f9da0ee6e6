/*
 * Shows a single promotional pendant: the current user's avatar drawn with the goods content, plus
 * the promotion's description as the condition text, under a transparent toolbar. start opens it
 * only for a logged-in user and passes the goods as a Parcelable extra, which onCreate reads
 * before bindViews uses it. On API levels above 19 the status bar is made translucent and the
 * toolbar container is stretched beneath it.
 */
package com.soldaren.wallpaper.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StatusBarUtils;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.promotions.PromotionsData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

@StatisticsPage("活动挂件页面")
public class PendantPromotionsActivity extends BaseActivity {

    private static final String EXTRA_GOODS_DATA = "extra_goods_data";

    private ImageView backButton;
    private RelativeLayout toolbarContainer;
    private View toolbar;
    /**
     * Null when the intent carried no goods, in which case bindViews leaves the avatar and the
     * condition text unset.
     */
    private GoodsData goods;

    private void setBackClickListener() {
        backButton.setOnClickListener(v -> finish());
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        backButton = (ImageView) findViewById(R.id.title_back_iv);
        toolbarContainer = (RelativeLayout) findViewById(R.id.toolbar_container);

        CustomAvatarView avatarView = (CustomAvatarView) findViewById(R.id.top_avatar_iv);
        TextView getConditionTv = (TextView) findViewById(R.id.get_condition_tv);

        // A transparent toolbar lets the stretched container's content show behind the title bar.
        findViewById(R.id.toolbar).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
        TextView titleTv = (TextView) findViewById(R.id.title_name_tv);
        titleTv.setText("活动挂件");

        if (goods != null) {
            avatarView.display(mActivity, WallpaperLoginUtils.getInstance().getUserPicUrl(), goods.getContent());

            PromotionsData promotions = goods.getPromotionsData();
            // Goods without promotion data show empty text rather than failing.
            getConditionTv.setText(promotions != null ? promotions.getDesc() : "");
        }

        if (Build.VERSION.SDK_INT > 19) {
            // Extend the toolbar container below the translucent status bar
            toolbar.post(() -> {
                ViewGroup.LayoutParams params = toolbarContainer.getLayoutParams();
                params.height = toolbar.getHeight() + ScreenUtils.getStatusBarHeight();
                toolbarContainer.setLayoutParams(params);
            });
        }
    }

    public static void start(Activity activity, GoodsData goods) {
        // A guest is sent to login instead and this page is not opened; the goods are not kept for
        // after login.
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            RouterManger.login(activity);
            return;
        }

        Intent it = new Intent(activity, PendantPromotionsActivity.class);
        it.putExtra(EXTRA_GOODS_DATA, goods);
        activity.startActivity(it);
    }

    @Override
    protected void initStatusBar() {
        // Greater than 19 means API 20 and up, while setting the status bar color below requires
        // API 21.
        if (Build.VERSION.SDK_INT > 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        StatusBarUtils.setStatusBarLightMode(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallpaperdd_activity_pendant_promotions);

        // The extra is read before bindViews, which fills the avatar and condition text from
        // goods.
        if (getIntent() != null) {
            goods = getIntent().getParcelableExtra(EXTRA_GOODS_DATA);
        }

        // setBackClickListener must come after bindViews, because backButton is only assigned
        // there.
        bindViews();
        setBackClickListener();
    }
}

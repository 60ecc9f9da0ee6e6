/*
 * Shows the coin shop home screen: a collapsing header with a horizontal row of shortcuts, one for
 * each EGoodsType constant, and a GoodsListFragment placed in the content container below it. An
 * AppBarLayout offset listener drives the top bar as the header collapses. It fades in the title
 * background, blends the title, right-hand text and back icon colours from white toward dark, and
 * switches the status bar icon mode at the two ends of the scroll range. When the list fragment
 * reports a scroll back to the top, the header is expanded again. Entry through start() requires a
 * logged-in user; otherwise the login screen opens instead.
 */
package com.soldaren.wallpaper.ui.coin.goods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.ColorUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.DrawableUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StatusBarUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.coin.order.OrderActivity;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.Arrays;

/**
 * Description : 金币小店主页面
 */
@StatisticsPage("多多小店")
public class CoinShopActivity extends BaseActivity {

    private static final String TAG = CoinShopActivity.class.getSimpleName();

    private DDTopBar topBar;             // 头部导航View
    private View titleBgView;            // 标题背景
    private ImageView leftBackIcon;      // 返回图标
    private TextView titleNameView;      // 标题文字
    private TextView rightTextView;      // 右上方TextView

    private AppBarLayout appBarLayout;   // 滑动监听
    private GoodsListFragment goodsListFragment;

    /**
     * Holds the result of the last mode switch, so setStatusBarLightMode or setStatusBarDarkMode
     * is called only when the offset reaches the opposite end, not on every offset event.
     */
    private boolean isLightStatusBar;    // 状态栏Icon是否为黑色图标

    @Override
    protected void initStatusBar() {
        // The status bar is translucent, so the header draws behind it; this is why the title
        // background starts fully transparent at offset 0.
        setTranslucentStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_coin_shop);

        initView();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        goodsListFragment = null;
    }

    private void initView() {
        topBar = findViewById(R.id.top_bar);
        appBarLayout = findViewById(R.id.appbar_view);
        // These views come from the DDTopBar getters, so they are only available after
        // setContentView has inflated the layout.
        titleBgView = topBar.getTitleBgIv();
        leftBackIcon = topBar.getLeftBackIv();
        titleNameView = topBar.getTitleNameTv();
        rightTextView = topBar.getRightTv();
        titleNameView.setText("多多小店");
        rightTextView.setText("购买记录");

        initFunctionList();

        addAppBarOffsetListener();

        goodsListFragment = GoodsListFragment.newInstance(1);
        // When the list is scrolled back to the top, the header is re-expanded so the collapsed
        // title bar does not stay pinned over an unscrolled list.
        goodsListFragment.setScrollTopListener(this::expandAppBar);
        // Replacing with the class name as tag lets the fragment be looked up later;
        // commitAllowingStateLoss commits even after state has been saved, and in that case the
        // transaction is not kept if the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fl, goodsListFragment, GoodsListFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    private void initFunctionList() {
        RecyclerView functionRv = findViewById(R.id.function_rv);
        // A fixed 30dp gap before the first shortcut and after the last one.
        int leftAndRightMargin = (int) DensityUtils.dp2px(30f);
        // 创建适配器所需的数据
        AdapterListData<EGoodsType> functionListData = new AdapterListData<>
                (Arrays.asList(EGoodsType.values()));

        // 所有item铺满屏幕一行时，每两个item之间的间距
        float numberViewHeight = DensityUtils.dp2px(50f);
        // The 50dp value serves as each item's width, and the leftover row width is split across
        // the count-1 gaps; the int cast applies to the numerator, so the division truncates, e.g.
        // 1080px screen at 3x density with 4 types: (1080 - 180 - 600) / 3 = 100px.
        int spacingWidth = (int) (ScreenUtils.getScreenWidth() - leftAndRightMargin * 2 -
                numberViewHeight * functionListData.getListSize()) / (functionListData.getListSize()
                - 1);
        // The shortcut row is kept out of focus handling, and setHasFixedSize holds because its
        // items are the fixed set of enum constants.
        functionRv.setFocusable(false);
        functionRv.setFocusableInTouchMode(false);
        functionRv.setHasFixedSize(true);
        // 设置水平显示
        functionRv.setLayoutManager(new FixLinearLayoutManager(mActivity, RecyclerView.HORIZONTAL,
                false));
        // 其中spacingWidth为每个item间距大小，leftAndRightMargin为第一个与最后一个item的边距
        functionRv.addItemDecoration(new LinearItemDecoration(spacingWidth, leftAndRightMargin,
                leftAndRightMargin));
        functionRv.setAdapter(new FunctionAdapter(mActivity, functionListData));
    }

    private void bindClickListeners() {
        leftBackIcon.setOnClickListener(this::onBackClick);
        rightTextView.setOnClickListener(this::onBuyHistoryClick);
    }

    /**
     * 监听AppBarLayout的滑动，标题栏文字及图标颜色随透明度变化而变化
     */
    private void addAppBarOffsetListener() {
        // The lambda's appBarLayout parameter shadows the field; it is the layout that reported
        // the offset.
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) ->
                updateTitleStyle(appBarLayout, verticalOffset));
    }

    /**
     * 刷新最新的标题样式
     *
     * @param layout         AppBarLayout对象
     * @param verticalOffset 垂直偏移量
     */
    private void updateTitleStyle(AppBarLayout layout, int verticalOffset) {
        // Skips styling entirely if the activity or any top bar view is unavailable.
        if (mActivity == null || titleNameView == null || rightTextView == null || leftBackIcon ==
                null) {
            return;
        }
        DDLog.d(TAG, "verticalOffset == " + verticalOffset + " total == " + layout
                .getTotalScrollRange());
        // TitleBar标题栏显示的范围值
        int titleBarAlphaRange = layout.getTotalScrollRange() - topBar.getHeight();

        float alpha;
        // Offsets are zero or negative as the header collapses, hence Math.abs; at or past the
        // range the bar is opaque, and if the light-mode call fails the flag stays false so the
        // switch is retried on the next event.
        if (Math.abs(verticalOffset) >= titleBarAlphaRange) {
            alpha = 1.0f;
            if (!isLightStatusBar) {
                isLightStatusBar = StatusBarUtils.setStatusBarLightMode(mActivity);
            }
        } else if (Math.abs(verticalOffset) == 0) {
            alpha = 0f;
            if (isLightStatusBar) {
                // The flag is set to the negation of the dark-mode result, so it stays true and
                // the switch is retried if the call fails.
                isLightStatusBar = !StatusBarUtils.setStatusBarDarkMode(mActivity);
            }
        } else {
            // Linear fade between the two ends, e.g. offset -225 with a 450px range gives alpha
            // 0.5.
            alpha = (Math.abs(verticalOffset) * 1.0f / titleBarAlphaRange);
        }
        DDLog.d(TAG, "fraction == " + alpha);
        titleBgView.setAlpha(alpha);

        final int fromColor = Color.WHITE;
        final int toColor = ContextCompat.getColor(mActivity, R.color.wallpaperdd_text_black_1_color);
        // 文字颜色由白色渐变为黑色
        int blackZColor = ColorUtils.computeColor(fromColor, toColor, alpha);
        titleNameView.setTextColor(blackZColor);
        rightTextView.setTextColor(blackZColor);

        // The drawable is reloaded on every offset event, and mutate() gives it its own state so
        // tinting it does not affect other users of the same resource.
        Drawable fromDrawable = ContextCompat.getDrawable(BaseApplication.getContext(),
                R.drawable.wallpaperdd_btn_back_to_main_normal_white);

        if (fromDrawable != null) {
            // 透明的情况下，图标为白色，逐渐不透明的过程中图标为灰色
            int fromDrawableColor = Color.WHITE;
            // The back icon blends from white toward this grey as the bar becomes opaque.
            int toDrawableColor = Color.rgb(153, 157, 167);
            int computeColor = ColorUtils.computeColor(fromDrawableColor, toDrawableColor, alpha);
            Drawable toDrawable = DrawableUtils.setDrawableTintColor(fromDrawable.mutate(),
                    computeColor);
            leftBackIcon.setImageDrawable(toDrawable);
        }

    }

    /**
     * 返回按钮的点击回调
     *
     * @param view View对象
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * 购买历史点击事件回调
     *
     * @param view View对象
     */
    private void onBuyHistoryClick(View view) {
        // The click is recorded for statistics before the order list opens.
        StatisticsHelper.onEvent(mActivity, "EVENT_COIN_CENTER_BUY_HISTORY_CLICK");
        OrderActivity.start(mActivity);
    }

    private void expandAppBar() {
        // Expands the header with animation, which drives the offset listener back toward alpha 0.
        appBarLayout.setExpanded(true, true);
    }

    /**
     * 启动方法
     *
     * @param activity Activity
     */
    public static void start(Activity activity) {
        // When the user is not logged in, only the login screen is started and the shop is not
        // opened by this call.
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            UserLoginActivity.start(activity);
            return;
        }
        Intent intent = new Intent(activity, CoinShopActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 功能区域适配器
     */
    private static class FunctionAdapter extends CommonAdapter<EGoodsType> {

        /**
         * Every row uses the same shortcut item layout.
         */
        public FunctionAdapter(Activity activity, @NonNull AdapterData<EGoodsType> listData) {
            super(activity, listData, R.layout.wallpaperdd_item_coin_goods_function);
        }

        @Override
        protected void convert(ViewHolder holder, final EGoodsType type, int position) {
            holder.setText(R.id.function_tv, type.getName());
            holder.setImageResource(R.id.function_iv, type.getResId());
            // The listener is set again on each bind and captures the constant for this position,
            // so recycled views never keep a stale type.
            holder.getConvertView().setOnClickListener(v -> onItemClick(type, v));
        }

        private void onItemClick(EGoodsType type, View view) {
            // Each enum constant carries its own click action and receives the hosting activity.
            type.onClickListener(mActivity);
        }

    }
}

/*
 * Opens the task page for one promotion id, showing PromotionsTaskFragment under a titled top bar.
 * The id travels in an intent extra and is checked in initVariables; initTopBar reads it for the
 * title and createFragment uses it to build the fragment, so both rely on initVariables having set
 * it.
 */
package com.soldaren.wallpaper.ui.promotions;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.ui.base.SingleFragmentActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.utils.PromotionsHelper;

/**
 * 活动页
 * */
@StatisticsPage("活动页面")
public class PromotionsActivity extends SingleFragmentActivity<PromotionsTaskFragment> {
    private static final String KEY_PROMOTIONS_ID = "key_promotions_id";

    private int promotionsId = 0;

    private void onBackClick(View view) {
        finish();
    }

    public static void start(Context context) {
        // Uses the id that PromotionsHelper currently reports and never shows the task hint toast.
        start(context, PromotionsHelper.getPromotionsId(), false);
    }

    public static void start(Context context, int promotionsId, boolean showOperateTip) {
        Intent intent = new Intent(context, PromotionsActivity.class);
        intent.putExtra(KEY_PROMOTIONS_ID, promotionsId);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of this page in the task
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);

        if (promotionsId > 0 && showOperateTip) {
            ToastUtils.showShort("需要完成下面的任务才可以领取哦");
        }
    }

    @Override
    protected boolean initVariables() {
        // The show event is logged before the id is checked, so failed opens are counted too.
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_PROMOTION_PAGE_SHOW");
        promotionsId = getIntent().getIntExtra(KEY_PROMOTIONS_ID, 0);
        if (promotionsId <= 0) {
            ToastUtils.showShort("打开活动页面失败");
            return false;
        }
        return super.initVariables();
    }

    @Override
    protected void initTopBar(DDTopBar topBar) {
        super.initTopBar(topBar);
        // Only the promotion that PromotionsHelper currently tracks gets its own title; any other
        // id gets the generic title.
        if (promotionsId == PromotionsHelper.getPromotionsId()) {
            topBar.setTitle(PromotionsHelper.getPromotionsTitle());
        } else {
            topBar.setTitle("活动");
        }
        topBar.setLeftBackClickListener(this::onBackClick);
    }

    @Override
    protected PromotionsTaskFragment createFragment() {
        return PromotionsTaskFragment.newInstance(promotionsId);
    }
}

/*
 * Hosts a GoodsListFragment that shows one author's original goods, with the author id passed in
 * through the launch intent. start puts the id in the intent, and initVariables reads it back and
 * reports whether it is positive. createFragment then hands the id to the fragment as a per-author
 * list.
 */
package com.soldaren.wallpaper.ui.coin.goods;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.commonres.ui.base.SingleFragmentActivity;
import com.soldaren.commonres.view.DDTopBar;

/**
 * 描述：原创作者商品列表页
 */
@StatisticsPage("原创作者商品页面")
public class OriginalGoodsActivity extends SingleFragmentActivity<GoodsListFragment> {

    private static final String EXTRA_KEY_USER_ID = "extra_key_user_id";

    private int userId;

    private void onBackClicked(View v) {
        finish();
    }

    public static void start(Activity activity, int userId) {
        Intent intent = new Intent(activity, OriginalGoodsActivity.class);
        intent.putExtra(EXTRA_KEY_USER_ID, userId);
        activity.startActivity(intent);
    }

    @Override
    protected boolean initVariables() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra becomes -1, which makes initVariables return false.
            userId = intent.getIntExtra(EXTRA_KEY_USER_ID, -1);
        }

        return userId > 0;
    }

    @Override
    protected void initTopBar(DDTopBar topBar) {
        super.initTopBar(topBar);

        topBar.setTitle("原创商品");
        topBar.setLeftBackClickListener(this::onBackClicked);
    }

    @Override
    protected GoodsListFragment createFragment() {
        // Uses the userId that initVariables read from the intent.
        return GoodsListFragment.newInstance(GoodsListFragment.LIST_TYPE_ORIGINAL_USER, userId);
    }
}

/*
 * Hosts BlackListFragment as the single content fragment of a screen whose top bar carries the
 * blacklist title and whose back button closes the activity. start() launches it from a Context
 * with an Intent that carries no extras.
 */
package com.soldaren.component.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.commonres.ui.base.SingleFragmentActivity;
import com.soldaren.commonres.view.DDTopBar;

@StatisticsPage("私信黑名单")
public class BlackListActivity extends SingleFragmentActivity<BlackListFragment> {
    public static void start(Context context) {
        Intent starter = new Intent(context, BlackListActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void initTopBar(DDTopBar topBar) {
        // The base setup runs first, so the title and back listener set here go on top of it.
        super.initTopBar(topBar);
        topBar.setTitle("私信黑名单");
        topBar.setLeftBackClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected BlackListFragment createFragment() {
        return BlackListFragment.newInstance();
    }
}

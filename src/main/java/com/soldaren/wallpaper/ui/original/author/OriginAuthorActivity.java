/*
 * Opens a screen that shows the popular original author list fragment under a top bar titled with
 * AUTHOR_TITLE, whose back button finishes the activity. start needs only a launching Activity and
 * passes no extras, so the fragment builds its own list.
 */
package com.soldaren.wallpaper.ui.original.author;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.commonres.ui.base.SingleFragmentActivity;
import com.soldaren.commonres.view.DDTopBar;

/**
 * 原创作者页面
 */
@StatisticsPage("原创作者页面")
public class OriginAuthorActivity extends SingleFragmentActivity<OriginAuthorListFragment> {
    private static final String AUTHOR_TITLE = "原创作者";

    private void onBackClick(View view) {
        finish();
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, OriginAuthorActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initTopBar(DDTopBar topBar) {
        topBar.setTitle(AUTHOR_TITLE);
        topBar.setLeftBackClickListener(this::onBackClick);
    }

    @Override
    protected OriginAuthorListFragment createFragment() {
        return OriginAuthorListFragment.newInstance();
    }
}

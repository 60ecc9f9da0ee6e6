/*
 * Opens a single-fragment screen listing the top users of one circle, identified by an integer tag
 * id passed in the start intent.
 */
package com.soldaren.wallpaper.ui.circles;

import android.content.Context;
import android.content.Intent;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.commonres.ui.base.SingleFragmentActivity;
import com.soldaren.commonres.view.DDTopBar;

@StatisticsPage("话题达人榜")
public class CirclesUserListActivity extends SingleFragmentActivity<CirclesUserListFragment> {
    private static final String KEY_CIRCLES_TAG_ID = "key_circles_tag_id";
    private int tagId;

    @Override
    protected void initTopBar(DDTopBar topBar) {
        super.initTopBar(topBar);
        topBar.setTitle("话题达人榜");
        topBar.setLeftBackClickListener(v -> finish());
    }

    @Override
    protected boolean initVariables() {
        Intent intent = getIntent();
        if (intent != null) {
            tagId = intent.getIntExtra(KEY_CIRCLES_TAG_ID, 0);
        }

        // A missing extra reads as 0, so only a positive tag id reports success; createFragment
        // then hands that id to the fragment.
        return tagId > 0;
    }

    @Override
    protected CirclesUserListFragment createFragment() {
        return CirclesUserListFragment.newInstance(tagId);
    }

    public static void start(Context context, int tagId) {
        Intent intent = new Intent(context, CirclesUserListActivity.class);
        intent.putExtra(KEY_CIRCLES_TAG_ID, tagId);
        context.startActivity(intent);
    }
}

/*
 * Hosts one circle page in a single-fragment activity, choosing the fragment and the top-bar title
 * from a page type passed in the launch intent. start puts the circle data and the page type into
 * the intent, and initVariables reads them back, failing when the circle data is missing.
 * createFragment and initTopBar depend on pageType, circlesData and circlesId having been read
 * first. Both post types show a post list narrowed to the circle id, the topic type shows the
 * circle's topic list, and the user type shows the circle's user list.
 */
package com.soldaren.wallpaper.ui.circles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.soldaren.commonres.ui.base.SingleFragmentActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.ui.community.PostListFragment;

/**
 * 描述：圈子类型列表页
 */
public class CirclesPageActivity extends SingleFragmentActivity<Fragment> {
    /**
     * Page types accepted by start. Any other value gives no fragment and leaves the top bar
     * without a title set here.
     */
    public static final int PAGE_TYPE_NEW_POST = 1001;
    public static final int PAGE_TYPE_HOT_POST = 1002;
    public static final int PAGE_TYPE_TOPIC = 1003;
    public static final int PAGE_TYPE_USER = 1004;

    private static final String KEY_CIRCLES_DATA = "key_circles_data";
    private static final String KEY_PAGE_TYPE = "key_page_type";

    private CirclesData circlesData;
    /**
     * Stays -1 until initVariables copies the id from circlesData.
     */
    private int circlesId = -1;
    private int pageType = PAGE_TYPE_NEW_POST;

    private void onBackClick(View view) {
        finish();
    }

    public static void start(Context context, CirclesData circlesData, int pageType) {
        Intent intent = new Intent(context, CirclesPageActivity.class);
        intent.putExtra(KEY_PAGE_TYPE, pageType);
        intent.putExtra(KEY_CIRCLES_DATA, circlesData);
        // A context that is not an Activity has no task to launch into, so FLAG_ACTIVITY_NEW_TASK
        // is added. Without it, startActivity from such a context throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        switch (pageType) {
            case PAGE_TYPE_NEW_POST: {
                // The two post pages differ only in the list id and the title passed to
                // PostListFragment. Both are narrowed to this circle through setCirclesTagId.
                PostListFragment postListFragment = PostListFragment.newInstance(999999966, "圈子最新");
                postListFragment.setCirclesTagId(circlesId);
                return postListFragment;
            }
            case PAGE_TYPE_HOT_POST: {
                PostListFragment postListFragment = PostListFragment.newInstance(999999965, "圈子最热");
                postListFragment.setCirclesTagId(circlesId);
                return postListFragment;
            }
            case PAGE_TYPE_TOPIC:
                return CirclesTopicListFragment.newInstance(circlesData);
            case PAGE_TYPE_USER:
                return CirclesUserListFragment.newInstance(circlesId);
            default:
                return null;
        }
    }

    @Override
    protected void initTopBar(DDTopBar topBar) {
        super.initTopBar(topBar);
        switch (pageType) {
            case PAGE_TYPE_NEW_POST:
                topBar.setTitle("每日更新");
                break;
            case PAGE_TYPE_HOT_POST:
                topBar.setTitle("热门推荐");
                break;
            case PAGE_TYPE_TOPIC:
                topBar.setTitle("精选专题");
                break;
            case PAGE_TYPE_USER:
                topBar.setTitle("圈子达人榜");
                break;
            default:
                break;
        }
        topBar.setLeftBackClickListener(this::onBackClick);
    }

    @Override
    protected boolean initVariables() {
        Intent intent = getIntent();
        if (intent != null) {
            // If either extra is missing, the circle falls back to null and the page type to the
            // new-post type.
            circlesData = (CirclesData) intent.getParcelableExtra(KEY_CIRCLES_DATA);
            pageType = intent.getIntExtra(KEY_PAGE_TYPE, PAGE_TYPE_NEW_POST);
        }
        // Reports failure when no circle data arrived, because every page type needs the circle or
        // its id. The base initVariables runs only when the circle is present.
        if (circlesData == null) {
            return false;
        }
        circlesId = circlesData.getId();
        return super.initVariables();
    }
}

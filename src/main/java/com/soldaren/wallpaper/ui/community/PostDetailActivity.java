/*
 * Hosts a post detail screen. start puts the post, the list id, the comment type name and a sexy
 * flag into an Intent, and initVariables validates them and reads them back. createFragment hands
 * them to PostDetailFragment.newInstance. initTopBar derives the page title from the comment type,
 * and the right setting icon forwards clicks to the fragment.
 */
package com.soldaren.wallpaper.ui.community;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.utils.SoftHideKeyBoardUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.ui.base.SingleFragmentActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.model.PostData;

/**
 * @desp 帖子详情页面
 */
@StatisticsPage("${mPageName}")
public class PostDetailActivity extends SingleFragmentActivity<PostDetailFragment> {
    private static final String KEY_POST_DATA = "key_post_data";
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_COMMENT_TYPE = "key_comment_type";
    private static final String KEY_SEXY = "key_sexy";
    private PostData postData;
    private int listId;
    private CommentList.COMMENT_TYPE commentType;
    private boolean sexy;
    /**
     * Set in initTopBar from commentType and used as the top bar title.
     */
    private String mPageName;

    @Override
    protected void initTopBar(DDTopBar topBar) {

        // Reads commentType, which initVariables sets, so this relies on initVariables having run
        // before the top bar is built.
        switch (commentType){
            case COMMENT:
                mPageName = "评论详情";
                break;
            case VIDEO:
                mPageName = "视频详情";
                break;
            case PIC:
                mPageName = "图片详情";
                break;
            // Any comment type other than COMMENT, VIDEO or PIC gets the generic post title.
            default:
                mPageName = "帖子详情";
        }

        topBar.setTitle(mPageName);
        topBar.setLeftBackClickListener(v-> onBackClick(v));
        topBar.setRightImageResource(R.drawable.wallpaperdd_user_post_item_setting);
        // Passes the top bar along so the fragment can anchor its settings UI; nothing happens
        // when getFragment returns null.
        topBar.setRightIvClickListener(v-> onSettingClick(topBar,v));
        // Tints the right icon with the skin color stored under the key "icon_back_color".
        SkinManager.getInstance().setDrawableColor(topBar.getRightIv(), "icon_back_color");
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onSettingClick(DDTopBar topBar, View v) {
        PostDetailFragment fragment = getFragment();
        if (fragment != null) {
            fragment.clickSetting(topBar);
        }
    }


    @Override
    protected boolean initVariables() {
        SoftHideKeyBoardUtils.assistActivity(mActivity);
        postData = getIntent().getParcelableExtra(KEY_POST_DATA);
        // Needs both the post and its media; when either is missing, it shows a toast and returns
        // false before any other extra is read.
        if (postData == null || postData.getMedia() == null) {
            ToastUtils.showShort("打开帖子页面失败");
            return false;
        }

        // A missing list id defaults to 0, which passes the negative-id check.
        listId = getIntent().getIntExtra(KEY_LIST_ID, 0);
        if (listId < 0) {
            ToastUtils.showShort("打开帖子页面失败");
            return false;
        }
        commentType = CommentList.COMMENT_TYPE.valueOf(getIntent().getStringExtra(KEY_COMMENT_TYPE));

        sexy = getIntent().getBooleanExtra(KEY_SEXY, false);
        return true;
    }

    @Override
    protected PostDetailFragment createFragment() {
        return PostDetailFragment.newInstance(postData, listId, commentType, sexy);
    }

    public static void start(Context context, PostData postData, int listId, CommentList.COMMENT_TYPE commentType) {
        // Convenience overload that opens the post with sexy set to false.
        start(context, postData, listId, commentType, false);
    }

    public static void start(Context context, PostData postData, int listId,
                             CommentList.COMMENT_TYPE commentType, boolean sexy) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        // Extras go straight onto the Intent, and their keys must match the ones initVariables
        // reads.
        intent.putExtra(KEY_POST_DATA, postData);
        intent.putExtra(KEY_LIST_ID, listId);
        intent.putExtra(KEY_COMMENT_TYPE, commentType.name());
        intent.putExtra(KEY_SEXY, sexy);
        context.startActivity(intent);
    }
}

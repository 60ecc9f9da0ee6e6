/*
 * Hosts a comment detail screen. start packs the list id, the comment type name, the post id, the
 * post suid, the source flag and the Parcelable comment into an Intent. initVariables reads them
 * back into fields, and createFragment passes those fields to CommentDetailFragment.newInstance.
 * The top bar's back arrow finishes the activity, and its right icon opens a bottom popup whose
 * report entry leads to a second popup for picking one of four report categories. Submitting hands
 * the comment id and the picked index to ReportIllegalController and shows the result in a toast.
 */
package com.soldaren.wallpaper.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.utils.SoftHideKeyBoardUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.ui.base.SingleFragmentActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.ReportIllegalController;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.popup.BottomPopupWindow;

/**
 * @desp 评论详情页
 */
@StatisticsPage("评论详情")
public class CommentDetailActivity extends SingleFragmentActivity<CommentDetailFragment> {
    /**
     * Extra keys shared by start, which writes them, and initVariables, which reads them; renaming
     * a key on one side only breaks the hand-off.
     */
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_COMMENT_TYPE = "key_comment_type";
    private static final String KEY_POST_ID = "key_post_id";
    private static final String KEY_POST_SUID = "key_post_suid";
    private static final String KEY_COMMENT_DATA = "key_comment_data";
    private static final String KEY_LOOK_AT_SOURCE = "key_look_at_source";
    /**
     * Travels through the Intent as its enum name, because start stores commentType.name() and
     * initVariables rebuilds it with valueOf.
     */
    private CommentList.COMMENT_TYPE commentType;
    private int listId;
    private CommentData commentData;
    private int postId;
    private int postSuid;
    private boolean lookAtSource;

    @Override
    protected void initTopBar(DDTopBar topBar) {
        topBar.setTitle("评论详情");
        topBar.setLeftBackClickListener(v-> onBackClick(v));
        topBar.setRightImageResource(R.drawable.wallpaperdd_user_post_item_setting);
        topBar.setRightIvClickListener(v-> onSettingClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onSettingClick(View v) {
        showSettingPopup();
    }


    @Override
    protected boolean initVariables() {
        SoftHideKeyBoardUtils.assistActivity(mActivity);
        commentData = getIntent().getParcelableExtra(KEY_COMMENT_DATA);
        // A missing post id falls back to -1 so that the postId < 0 check below rejects it.
        postId = getIntent().getIntExtra(KEY_POST_ID, -1);
        postSuid = getIntent().getIntExtra(KEY_POST_SUID, -1);
        commentType = CommentList.COMMENT_TYPE.valueOf(getIntent().getStringExtra(KEY_COMMENT_TYPE));
        // A missing list id falls back to 0, which passes the listId < 0 check.
        listId = getIntent().getIntExtra(KEY_LIST_ID, 0);
        lookAtSource = getIntent().getBooleanExtra(KEY_LOOK_AT_SOURCE, false);
        // Shows a toast and returns false to the base class when the comment is absent or an id is
        // negative; for example, an Intent without KEY_POST_ID yields postId -1 and stops here.
        if (commentData == null || postId < 0 || listId < 0) {
            ToastUtils.showShort("打开评论详情页面失败");
            return false;
        }
        return true;
    }

    @Override
    protected CommentDetailFragment createFragment() {
        // Argument order must match CommentDetailFragment.newInstance, since most of these values
        // share the int type and a swap would still compile.
        return CommentDetailFragment.newInstance(listId, commentType, postId, postSuid, commentData, lookAtSource);
    }

    public static void start(Context context, int listId, CommentList.COMMENT_TYPE commentType, int postId, int postSuid, CommentData commentData,
                             boolean lookAtSource) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LIST_ID, listId);
        bundle.putString(KEY_COMMENT_TYPE, commentType.name());
        bundle.putInt(KEY_POST_ID, postId);
        bundle.putInt(KEY_POST_SUID, postSuid);
        bundle.putBoolean(KEY_LOOK_AT_SOURCE, lookAtSource);
        // Stored as a Parcelable so that initVariables can read it back with getParcelableExtra.
        bundle.putParcelable(KEY_COMMENT_DATA, commentData);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void showSettingPopup(){
        // Drops rapid repeat taps reported by CommonUtils.isFastClick, so a double tap does not
        // stack two settings popups.
        if (CommonUtils.isFastClick()){
            return;
        }
        if (mActivity == null){
            return;
        }

        View contentView = View.inflate(mActivity, R.layout.wallpaperdd_comment_detail_setting_popup, null);

        final BottomPopupWindow popupWindow = new BottomPopupWindow.Builder(mActivity)
                .setContentView(contentView)
                .build();

        contentView.findViewById(R.id.report_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity's commentData field, then closes the settings popup so that
                // only the report popup stays on screen.
                showReportPopup(commentData);
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.show();
    }

    private void showReportPopup(CommentData commentData){
        // Returns without showing anything when there is no activity or no comment to report.
        if (mActivity == null || commentData == null){
            return;
        }

        View contentView = View.inflate(mActivity, R.layout.wallpaperdd_report_popup, null);

        final BottomPopupWindow popupWindow = new BottomPopupWindow.Builder(mActivity)
                .setContentView(contentView)
                .build();

        popupWindow.show();
        TextView eroticismTv = contentView.findViewById(R.id.eroticism_tv);
        TextView politicsTv = contentView.findViewById(R.id.politics_tv);
        TextView vulgarTv = contentView.findViewById(R.id.vulgar_tv);
        TextView rubbishTv = contentView.findViewById(R.id.rubbish_tv);
        // 默认选中
        eroticismTv.setSelected(true);

        // A one-element array lets the anonymous listeners update the choice; it starts at 0 to
        // match eroticismTv, which is selected by default.
        final int[] selectedType = {0}; // 默认选中第一个

        View.OnClickListener textViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the option that is already selected does nothing, so the stored index
                // stays the same.
                if (v.isSelected()){
                    return;
                }

                // Clears all four options before selecting the tapped one, so exactly one option
                // is selected at a time, like a single-choice group.
                eroticismTv.setSelected(false);
                politicsTv.setSelected(false);
                vulgarTv.setSelected(false);
                rubbishTv.setSelected(false);

                v.setSelected(true);

                // Maps the tapped view to an index from 0 to 3 in on-screen order; an unknown id
                // leaves the previous index in place.
                switch (v.getId()){
                    case R.id.eroticism_tv:
                        selectedType[0] = 0;
                        break;
                    case R.id.politics_tv:
                        selectedType[0] = 1;
                        break;
                    case R.id.vulgar_tv:
                        selectedType[0] = 2;
                        break;
                    case R.id.rubbish_tv:
                        selectedType[0] = 3;
                        break;
                    default:
                        break;
                }
            }
        };

        eroticismTv.setOnClickListener(textViewClickListener);
        politicsTv.setOnClickListener(textViewClickListener);
        vulgarTv.setOnClickListener(textViewClickListener);
        rubbishTv.setOnClickListener(textViewClickListener);

        contentView.findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the fixed type "illegal_cmt", the comment id and the chosen index; for
                // example, tapping vulgar_tv and then submit sends 2. A true result shows the
                // completion toast, and false shows the already-reported toast.
                boolean report = ReportIllegalController.reportIllegal("illegal_cmt",commentData.getId(),selectedType[0]);

                if (report){
                    ToastUtils.showShort("举报完成");
                }else{
                    ToastUtils.showShort("您已经举报过这条评论");
                }

                // The popup closes whether or not the report succeeded.
                popupWindow.dismiss();
            }
        });

    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }
}

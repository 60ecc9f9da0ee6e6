/*
 * Shows the first hot comment of the current item as "@author: text", with the author prefix
 * clickable to open that user's profile, and opens the post detail screen when the comment line is
 * tapped. When no usable comment exists, a fixed invitation text is shown instead. Only normal
 * page mode with a positive resource id shows the container, and updateView rebuilds the text from
 * mViewMode each time.
 */
package com.soldaren.wallpaper.ui.detail.controller;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.ui.ProtocolClickableSpan;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.community.PostDetailActivity;
import com.soldaren.wallpaper.ui.detail.WpDetailController;
import com.soldaren.wallpaper.ui.detail.WpDetailViewMode;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailViewListener;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.util.Locale;

/**
 * 描述：热评，此 Controller 弃用
 */
@Deprecated
public class HotCmtViewController extends BaseViewController {

    private RelativeLayout hotCommentContainer;

    // 热评
    private TextView hotCommentView;

    public HotCmtViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener viewListener) {
        super(context, viewMode, viewListener);
    }

    /**
     * Reads only the first entry of mViewMode.hotComment; the author id and name stay at 0 and
     * null unless both the comment and its user are present.
     */
    void refreshHotComment() {
        if (hotCommentView == null || mViewMode == null || mViewMode.mCurData == null) {
            return;
        }
        CommentData hotCommentData;

        String authorName = null;
        String commentText = null;
        int authorId = 0;

        if (!ListUtils.isEmpty(mViewMode.hotComment)) {
            // 热评
            hotCommentData = mViewMode.hotComment.get(0);
            if (hotCommentData != null) {
                commentText = hotCommentData.getText();
                UserData userData = hotCommentData.getUser();
                if (userData != null) {
                    authorId = userData.getSuid();
                    authorName = userData.getName();
                }
            }
        }

        // Any missing piece, including an author id of zero or less, falls back to the placeholder
        // instead of showing a partial line.
        if (StringUtils.isEmpty(commentText) || StringUtils.isEmpty(authorName) || authorId <= 0) {
            hotCommentView.setText("我要抢热评");
        } else {
            String text = String.format(Locale.getDefault(), "@%s: %s", authorName, commentText);
            SpannableStringBuilder hotCommentTextBuilder = new SpannableStringBuilder(text);
            // Copied into a final local so the anonymous listener below can capture it.
            final int suid = authorId;
            // The clickable span covers only the "@name: " prefix, so its end index is the length
            // of that prefix formatted the same way; for example, name "Li" gives a span from 0 to
            // 5 over "@Li: nice".
            hotCommentTextBuilder.setSpan(new ProtocolClickableSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile is opened from a UserData that holds only the suid.
                    UserData userData = new UserData();
                    userData.setSuid(suid);
                    UserDetailActivity.start(mActivity, userData);
                }
            }, false, R.color.wallpaperdd_detail_hot_comment_author_color), 0, String.format(Locale.getDefault(), "@%s: ", authorName).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            hotCommentView.setText(hotCommentTextBuilder);
        }
    }

    @Override
    public void initView(View rootView) {
        // LinkMovementMethod is what lets the span receive clicks inside the TextView.
        hotCommentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void initListener() {
        hotCommentView.setOnClickListener(new CommentClickListener());
    }

    @Override
    public void pageChange(WpDetailController.PageMode pageMode) {
        boolean normal = pageMode == WpDetailController.PageMode.MODE_NORMAL;
        setVisible(normal);
    }

    @Override
    public void setVisible(boolean visible) {
        // The container is hidden whenever the current item has no positive resource id, whatever
        // the mode.
        setVisible(hotCommentContainer, visible && getResId() > 0);
    }

    @Override
    public void updateView() {
        refreshHotComment();
    }

    @Override
    public void onDestroy() {

    }

    private class CommentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The comment type and post are built from the current item according to its image or
            // video type; other types open nothing.
            CommentList.COMMENT_TYPE type = null;
            PostData postData = null;

            if (isImageData()) {
                type = CommentList.COMMENT_TYPE.PIC;
                postData = ConvertUtils.convertToPostData((WallpaperData) mViewMode.mCurData);
            } else if (isVideoData()) {
                type = CommentList.COMMENT_TYPE.VIDEO;
                postData = ConvertUtils.convertToPostData((VideoData) mViewMode.mCurData);
            } else {
                return;
            }

            // The list id is passed along with the post and the comment type.
            PostDetailActivity.start(mActivity, postData, mViewMode.mListId, type, false);
        }
    }
}

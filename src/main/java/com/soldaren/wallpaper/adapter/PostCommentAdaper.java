/*
 * Turns a post's comments into rows for a ListLinearLayout. Each row shows the author's name as a
 * clickable link in front of the text, plus a grid of up to nine media thumbnails. getView builds
 * the text through buildCommentText, hides every grid cell, then reveals and binds as many cells
 * as the comment has media using bindMediaItem. Tapping a name opens that user's detail screen;
 * tapping a thumbnail stamps the comment author onto each media item and opens the media viewer at
 * that index. The post passed in supplies the comment list.
 */
package com.soldaren.wallpaper.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import androidx.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.SimpleUserData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.view.ClickSpanTextView;
import com.soldaren.wallpaper.view.ListLinearLayout;

public class PostCommentAdaper extends ListLinearLayout.ListLinearLayoutAdapter<CommentData> {
    /**
     * Kept so bindMediaItem can require a post; its comments are handed to the superclass as the
     * row data.
     */
    private PostData post;

    public PostCommentAdaper(Activity context, @NonNull PostData postData) {
        super(context, postData.getComment());
        this.post = postData;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, which the lint
        // suppression above accepts, so nothing carries over between rows.
        View root = View.inflate(mContext, R.layout.wallpaperdd_item_post_comment, null);
        CommentData item = mData.get(position);
        // A missing comment or author returns the row exactly as the layout inflates it, with no
        // text bound.
        if (item == null || item.getUser() == null) {
            return root;
        }

        TextView contentTv = root.findViewById(R.id.content_tv);
        contentTv.setText(buildCommentText(item.getUser(), item.getText()));
        // A TextView without a movement method does not pass touches to ClickableSpan, so the name
        // link would not respond.
        contentTv.setMovementMethod(ClickSpanTextView.LocalLinkMovementMethod.getInstance());

        View row1 = root.findViewById(R.id.media_row1_ll);
        View row2 = root.findViewById(R.id.media_row2_ll);
        View row3 = root.findViewById(R.id.media_row3_ll);
        // Every row and cell starts hidden so that only those reached by the media count become
        // visible.
        row1.setVisibility(View.GONE);
        row2.setVisibility(View.GONE);
        row3.setVisibility(View.GONE);

        View flImg1 = root.findViewById(R.id.img1_fl);
        flImg1.setVisibility(View.GONE);
        View flImg2 = root.findViewById(R.id.img2_fl);
        flImg2.setVisibility(View.GONE);
        View flImg3 = root.findViewById(R.id.img3_fl);
        flImg3.setVisibility(View.GONE);
        View flImg4 = root.findViewById(R.id.img4_fl);
        flImg4.setVisibility(View.GONE);
        View flImg5 = root.findViewById(R.id.img5_fl);
        flImg5.setVisibility(View.GONE);
        View flImg6 = root.findViewById(R.id.img6_fl);
        flImg6.setVisibility(View.GONE);
        View flImg7 = root.findViewById(R.id.img7_fl);
        flImg7.setVisibility(View.GONE);
        View flImg8 = root.findViewById(R.id.img8_fl);
        flImg8.setVisibility(View.GONE);
        View flImg9 = root.findViewById(R.id.img9_fl);
        flImg9.setVisibility(View.GONE);

        if (item.getMedia() == null || item.getMedia().size() == 0) {
            return root;
        }

        // The cases fall through. Entering at the media count binds that slot and every lower slot
        // down to index 1, showing row 3 at seven or more items and row 2 at four or more.
        // Example: five items bind indexes 4, 3, 2 and 1, then slot 0 after the switch, so row 1
        // shows three cells and row 2 shows two.
        switch (item.getMedia().size()) {
            case 9:
                bindMediaItem(item, 8, root.findViewById(R.id.media9_iv), root.findViewById(R.id.img9_video_iv));
                flImg9.setVisibility(View.VISIBLE);
                root.findViewById(R.id.media9_iv).setVisibility(View.VISIBLE);
            case 8:
                bindMediaItem(item, 7, root.findViewById(R.id.media8_iv), root.findViewById(R.id.img8_video_iv));
                flImg8.setVisibility(View.VISIBLE);
                root.findViewById(R.id.media8_iv).setVisibility(View.VISIBLE);
            case 7:
                bindMediaItem(item, 6, root.findViewById(R.id.media7_iv), root.findViewById(R.id.img7_video_iv));
                flImg7.setVisibility(View.VISIBLE);
                root.findViewById(R.id.media7_iv).setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
            case 6:
                bindMediaItem(item, 5, root.findViewById(R.id.media6_iv), root.findViewById(R.id.img6_video_iv));
                flImg6.setVisibility(View.VISIBLE);
                root.findViewById(R.id.media6_iv).setVisibility(View.VISIBLE);
            case 5:
                bindMediaItem(item, 4, root.findViewById(R.id.media5_iv), root.findViewById(R.id.img5_video_iv));
                flImg5.setVisibility(View.VISIBLE);
                root.findViewById(R.id.media5_iv).setVisibility(View.VISIBLE);
            case 4:
                bindMediaItem(item, 3, root.findViewById(R.id.media4_iv), root.findViewById(R.id.img4_video_iv));
                flImg4.setVisibility(View.VISIBLE);
                root.findViewById(R.id.media4_iv).setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
            case 3:
                bindMediaItem(item, 2, root.findViewById(R.id.media3_iv), root.findViewById(R.id.img3_video_iv));
                flImg3.setVisibility(View.VISIBLE);
                root.findViewById(R.id.media3_iv).setVisibility(View.VISIBLE);
            case 2:
                bindMediaItem(item, 1, root.findViewById(R.id.media2_iv),  root.findViewById(R.id.img2_video_iv));
                flImg2.setVisibility(View.VISIBLE);
                root.findViewById(R.id.media2_iv).setVisibility(View.VISIBLE);
                break;
            // A single item skips straight to slot 0 below.
            case 1:
                break;
            // More than nine items return with the whole grid still hidden, since only nine slots
            // exist.
            default:
                return root;
        }
        // Slot 0 and row 1 are shown for every count from 1 to 9.
        bindMediaItem(item, 0, root.findViewById(R.id.media1_iv), root.findViewById(R.id.img1_video_iv));
        flImg1.setVisibility(View.VISIBLE);
        root.findViewById(R.id.media1_iv).setVisibility(View.VISIBLE);
        row1.setVisibility(View.VISIBLE);

        return root;
    }

    /**
     * 可点击的用户名span
     */
    private class UserNameSpan extends ClickableSpan {
        /**
         * May be null, in which case a click does nothing.
         */
        private UserData user;

        public UserNameSpan (UserData user) {
            this.user = user;
        }

        @Override
        public void onClick(View widget) {
            if (mContext == null || user == null) {
                return;
            }
            UserDetailActivity.start(mContext, user);
            // The click is logged only after the detail screen has been started.
            BaseUmengEvent.logClickListItem("帖子评论用户名");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the link color and underline; the two lines below override both.
            super.updateDrawState(ds);
            // 修改该span下字体的颜色
            ds.setColor(Color.rgb(81, 171, 233));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Example: name "abc" and text "hi" give "abc：hi" with the span over the three name
     * characters; a null name leaves a zero-length span and the text starts with the full-width
     * colon.
     */
    private CharSequence buildCommentText(UserData user, String content) {
        String nickName = "";
        if (user != null && user.getName() != null) {
            nickName = user.getName();
        }

        if (content == null) {
            content = "";
        }

        String text = nickName + "：" + content;
        SpannableString commentStr = new SpannableString(text);
        UserNameSpan nameSpan = new UserNameSpan(user);
        // SPAN_INCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted right after the
        // name.
        commentStr.setSpan(nameSpan, 0, nickName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return commentStr;
    }

    /**
     * Binds the media entry at index to one image view and its video marker. It returns without
     * touching either view when the post, comment, media list or that entry is missing, or when
     * index lies beyond the list.
     */
    private void bindMediaItem(CommentData comment, final int index, ImageView media, ImageView video) {
        if (post == null || comment == null || comment.getMedia() == null || comment.getMedia().size() <= index || comment.getMedia().get(index) == null) {
            return;
        }
        final MediaData item = comment.getMedia().get(index);
        // A video flag of 1 shows the play marker; any other value hides it.
        video.setVisibility(item.getVideo() == 1 ? View.VISIBLE : View.GONE);
        ImageLoaderUtils.displayListImage(item.getUrl(), media);
        media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The media list is read again when tapped, not taken from the moment the cell was
                // bound.
                if (comment.getMedia() == null) {
                    return;
                }

                // Each of the comment's media items gets the comment author attached before the
                // viewer opens.
                if (comment.getUser() != null) {
                    for (MediaData item : comment.getMedia()) {
                        SimpleUserData user = new SimpleUserData();
                        user.setSuid(comment.getUser().getSuid());
                        user.setName(comment.getUser().getName());
                        user.setPic(comment.getUser().getPicurl());
                        item.setUser(user);
                    }
                }
                // The viewer receives the tapped index together with the comment's whole media
                // list, now carrying the author.
                new CommonMediaClickListener().setLogName("帖子评论图片/视频").onMediaClick((Activity)mContext, index, comment.getMedia());
            }
        });
    }
}

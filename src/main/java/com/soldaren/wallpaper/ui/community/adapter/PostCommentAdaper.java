/*
 * Adapter for ListLinearLayout that renders the comments of one post. Each row starts with the
 * commenter's name as a blue, clickable span that opens that user's page, followed by the comment
 * text. Up to nine media thumbnails follow in three rows of three. getView inflates a fresh row
 * for every call and hides all media cells. A fall-through switch on the media count then reveals
 * exactly the needed cells. bindMedia loads each image and wires its click to the shared media
 * viewer.
 */
package com.soldaren.wallpaper.ui.community.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.view.ClickSpanTextView;
import com.soldaren.wallpaper.view.ListLinearLayout;

public class PostCommentAdaper extends ListLinearLayout.ListLinearLayoutAdapter<CommentData> {
    /**
     * Held only so bindMedia can check it is present before binding media.
     */
    private PostData postData = null;

    /**
     * postData must not be null, since its comment list is read here to become the adapter's data.
     */
    public PostCommentAdaper(Activity activity, @NonNull PostData postData) {
        super(activity, postData.getComment());
        this.postData = postData;
    }

    /**
     * Binds the media at index position of the comment to one cell, or does nothing when the index
     * is out of range or that entry is null. The video badge shows only when getVideo() is 1. On
     * click, setMediaUserData runs on the comment before the viewer opens at that index.
     */
    private void bindMedia(CommentData data, int position, ImageView mediaIv, ImageView videoIv) {
        if (this.postData != null && data != null
                && data.getMedia() != null
                && data.getMedia().size() > position
                && data.getMedia().get(position) != null) {
            final MediaData mediaData = data.getMedia().get(position);
            videoIv.setVisibility(mediaData.getVideo() == 1 ? View.VISIBLE : View.GONE);
            GlideImageLoader.bindImage(mContext, mediaData.getUrl(), mediaIv);

            mediaIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 设置评论中媒体的用户信息
                    data.setMediaUserData();
                    new CommonMediaClickListener().setLogName("帖子评论图片/视频").onMediaClick((Activity)mContext, position, data.getMedia());
                }
            });
        }
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // A new row is inflated on every call and contentView is ignored, which is why the
        // ViewHolder lint warning is suppressed.
        contentView = View.inflate(mContext, R.layout.wallpaperdd_item_post_comment, null);
        CommentData data = mData.get(position);
        // A comment without data or without a user returns the bare inflated layout, with no text
        // filled in.
        if (data == null || data.getUser() == null) {
            return contentView;
        } else {
            TextView contentTv = contentView.findViewById(R.id.content_tv);

            contentTv.setText(buildCommentText(data.getUser(), data.getText()));
            contentTv.setMovementMethod(ClickSpanTextView.LocalLinkMovementMethod.getInstance());

            ImageView img1 = contentView.findViewById(R.id.media1_iv);
            ImageView img2 = contentView.findViewById(R.id.media2_iv);
            ImageView img3 = contentView.findViewById(R.id.media3_iv);
            ImageView img4 = contentView.findViewById(R.id.media4_iv);
            ImageView img5 = contentView.findViewById(R.id.media5_iv);
            ImageView img6 = contentView.findViewById(R.id.media6_iv);
            ImageView img7 = contentView.findViewById(R.id.media7_iv);
            ImageView img8 = contentView.findViewById(R.id.media8_iv);
            ImageView img9 = contentView.findViewById(R.id.media9_iv);

            View row1LL, row2LL, row3LL;
            row1LL = contentView.findViewById(R.id.media_row1_ll);
            row2LL = contentView.findViewById(R.id.media_row2_ll);
            row3LL = contentView.findViewById(R.id.media_row3_ll);

            // All rows and cells start hidden so the switch below only has to reveal what the
            // media count needs.
            row1LL.setVisibility(View.GONE);
            row2LL.setVisibility(View.GONE);
            row3LL.setVisibility(View.GONE);

            View img1FL, img2FL, img3FL, img4FL,
                    img5FL, img6FL, img7FL, img8FL, img9FL;
            img1FL = contentView.findViewById(R.id.img1_fl);
            img2FL = contentView.findViewById(R.id.img2_fl);
            img3FL = contentView.findViewById(R.id.img3_fl);
            img4FL = contentView.findViewById(R.id.img4_fl);
            img5FL = contentView.findViewById(R.id.img5_fl);
            img6FL = contentView.findViewById(R.id.img6_fl);
            img7FL = contentView.findViewById(R.id.img7_fl);
            img8FL = contentView.findViewById(R.id.img8_fl);
            img9FL = contentView.findViewById(R.id.img9_fl);

            img1FL.setVisibility(View.GONE);
            img2FL.setVisibility(View.GONE);
            img3FL.setVisibility(View.GONE);
            img4FL.setVisibility(View.GONE);
            img5FL.setVisibility(View.GONE);
            img6FL.setVisibility(View.GONE);
            img7FL.setVisibility(View.GONE);
            img8FL.setVisibility(View.GONE);
            img9FL.setVisibility(View.GONE);

            if (data.getMedia() == null || data.getMedia().size() == 0) {
                return contentView;
            }

            // Cases fall through from the media count down to case 1, binding items n through 1.
            // For example, 5 items run cases 5 to 1, showing cells 5 to 1; row 2 is revealed at
            // case 4, row 3 stays hidden, and row 1 is revealed after the switch. Rows hold cells
            // 1–3, 4–6 and 7–9.
            switch (data.getMedia().size()) {
                case 9:
                    // 第九张图片
                    bindMedia(data, 8, img9, ((ImageView) contentView.findViewById(R.id.img9_video_iv)));
                    img9FL.setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.media9_iv).setVisibility(View.VISIBLE);
                case 8:
                    // 第八张图片
                    bindMedia(data,7, img8, ((ImageView) contentView.findViewById(R.id.img8_video_iv)));
                    img8FL.setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.media8_iv).setVisibility(View.VISIBLE);
                case 7:
                    // 第七张图片
                    bindMedia(data,6, img7, ((ImageView) contentView.findViewById(R.id.img7_video_iv)));
                    img7FL.setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.media7_iv).setVisibility(View.VISIBLE);
                    row3LL.setVisibility(View.VISIBLE);
                case 6:
                    // 第六张图片
                    bindMedia(data,5, img6, ((ImageView) contentView.findViewById(R.id.img6_video_iv)));
                    img6FL.setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.media6_iv).setVisibility(View.VISIBLE);
                case 5:
                    // 第五张图片
                    bindMedia(data,4, img5, ((ImageView) contentView.findViewById(R.id.img5_video_iv)));
                    img5FL.setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.media5_iv).setVisibility(View.VISIBLE);
                case 4:
                    // 第四张图片
                    bindMedia(data,3, img4, ((ImageView) contentView.findViewById(R.id.img4_video_iv)));
                    img4FL.setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.media4_iv).setVisibility(View.VISIBLE);
                    row2LL.setVisibility(View.VISIBLE);
                case 3:
                    // 第三张图片
                    bindMedia(data,2, img3, ((ImageView) contentView.findViewById(R.id.img3_video_iv)));
                    img3FL.setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.media3_iv).setVisibility(View.VISIBLE);
                case 2:
                    // 第2张图片
                    bindMedia(data,1, img2, ((ImageView) contentView.findViewById(R.id.img2_video_iv)));
                    img2FL.setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.media2_iv).setVisibility(View.VISIBLE);
                case 1:
                    // 第1张图片
                    bindMedia(data,0, img1, ((ImageView) contentView.findViewById(R.id.img1_video_iv)));
                    img1FL.setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.media1_iv).setVisibility(View.VISIBLE);
                    break;
                default:
                    // More than nine items leave every media cell and row hidden and show the text
                    // only.
                    return contentView;
            }

            // Reached only for 1 to 9 items, all of which have at least one cell in the first row.
            row1LL.setVisibility(View.VISIBLE);

            return contentView;
        }
    }

    /**
     * Produces "name：text" with a full-width colon. A missing name or text becomes an empty
     * string, so a comment with no name starts with the colon.
     */
    private CharSequence buildCommentText(UserData userData, String content) {
        String commentText;
        String nameStr = "";
        String contentStr = "";

        if (userData != null && userData.getName() != null) {
            nameStr = userData.getName();
        }
        if (content != null) {
            contentStr = content;
        }

        commentText = nameStr + "：" + contentStr;
        SpannableString spanString = new SpannableString(commentText);
        // The span covers only the name characters, from 0 to the name length; with an empty name
        // it has zero length and nothing is clickable.
        spanString.setSpan(new UserNameClickSpan(userData), 0, nameStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    private class UserNameClickSpan extends ClickableSpan {
        private UserData userData;

        public UserNameClickSpan(UserData userData) {
            this.userData = userData;
        }

        @Override
        public void onClick(View widget) {
            // Opens the commenter's detail page and logs the click; it does nothing when either
            // the context or the user is null.
            if (mContext != null && userData != null) {
                UserDetailActivity.start(mContext, userData);
                BaseUmengEvent.logClickListItem("帖子评论用户名");
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the name in a fixed blue without the default link underline.
            ds.setColor(Color.rgb(81,171,233));
            ds.setUnderlineText(false);
        }
    }
}

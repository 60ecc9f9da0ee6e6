/*
 * Renders a post's hot reply previews as rows in a ListLinearLayout, followed by one extra row
 * that shows the post's total comment count. The constructor and setCommentData both take the
 * reply list from the same CommentData. As a result, indices 0 to size-1 map to replies and index
 * size is the count row. Each reply row starts with the author name as a clickable span that opens
 * that user's detail screen, then an optional media marker and the reply text.
 */
package com.soldaren.wallpaper.ui.community.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.CommentPreviewData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.view.ClickSpanTextView;
import com.soldaren.wallpaper.view.ListLinearLayout;

public class PostDetailHotCommentAdaper extends ListLinearLayout.ListLinearLayoutAdapter<CommentPreviewData> {
    /**
     * Supplies both the reply list and the total shown in the last row; the count row reads it on
     * every bind.
     */
    private CommentData commentData;

    public PostDetailHotCommentAdaper(Context context, @NonNull CommentData data) {
        super(context, data.getReply());
        commentData = data;
    }

    /**
     * For name "Ann", a first media item and text "hi", this yields "Ann", the full-width colon,
     * the marker and "hi", with the user span covering indices 0 to 3. A missing name gives an
     * empty prefix and a zero-length span.
     */
    private CharSequence buildCommentText(CommentPreviewData itemData) {
        if (itemData == null) {
            return "";
        }
        UserData user = itemData.getUser();
        String userName = "";
        if (user != null && user.getName() != null) {
            userName = user.getName();
        }
        StringBuilder builder = new StringBuilder();
        builder.append(userName);
        builder.append("：");
        if (itemData.getMedia() != null && itemData.getMedia().size() > 0 && itemData.getMedia().get(0) != null) {
            builder.append("[图片]");
        }
        if (itemData.getText() != null) {
            builder.append(itemData.getText());
        }
        SpannableString str = new SpannableString(builder.toString());
        str.setSpan(new UserNameSpan(user), 0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return str;
    }

    private CharSequence buildCommentCountText(int commentNum) {
        SpannableString str = new SpannableString("查看" + commentNum + "条评论");
        str.setSpan(new ForegroundColorSpan(Color.rgb(81, 171, 233)), 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return str;
    }

    @Override
    public int getCount() {
        // Adds one slot for the comment count row, so a post with 3 replies reports 4 rows.
        return super.getCount() + 1;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh view on every call and ignores convertView, which is why the ViewHolder
        // lint check is suppressed.
        convertView = View.inflate(mContext, R.layout.wallpaperdd_item_post_detail_hot_comment, null);
        onItemChanged(position, convertView);
        return convertView;
    }

    @Override
    public void onItemChanged(int position, View view) {
        super.onItemChanged(position, view);
        // Only the extra slot from getCount lands here. Its padding is zeroed, while reply rows
        // keep the inflated layout's padding.
        if (position >= mData.size()) {
            TextView contentView = view.findViewById(R.id.content_tv);
            contentView.setText(buildCommentCountText(commentData.getCommentnum()));
            contentView.setMovementMethod(ClickSpanTextView.LocalLinkMovementMethod.getInstance());
            view.setPadding(0, 0, 0, 0);
            return;
        }

        CommentPreviewData itemData = mData.get(position);
        // A null reply, or one without a user, leaves the freshly inflated text untouched.
        if (itemData != null && itemData.getUser() != null) {
            TextView contentView = view.findViewById(R.id.content_tv);
            contentView.setText(buildCommentText(itemData));
            contentView.setMovementMethod(ClickSpanTextView.LocalLinkMovementMethod.getInstance());
        }
    }

    public void setCommentData(CommentData data) {
        commentData = data;
        // Only swaps the backing list; no redraw is requested here.
        mData = commentData.getReply();
    }

    /**
     * Drawn in the same fixed color as the count row and without underline. A null user makes a
     * tap do nothing.
     */
    private class UserNameSpan extends ClickableSpan {
        private UserData user;

        public UserNameSpan(UserData user) {
            this.user = user;
        }

        @Override
        public void onClick(View widget) {
            if (mContext != null && user != null) {
                UserDetailActivity.start(mContext, user);
            }
        }        
        
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.rgb(81, 171, 233));
            ds.setUnderlineText(false);
        }
    }
}

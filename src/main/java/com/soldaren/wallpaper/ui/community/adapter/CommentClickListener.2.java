package com.soldaren.wallpaper.ui.community.adapter;

import android.view.View;

import com.soldaren.wallpaper.model.PostData;

/**
 * Holds the adapter instead of its listener, so the comment listener is looked up at click time
 * and one set after binding still receives the click.
 */
class CommentClickListener implements View.OnClickListener {
    final UserPostListAdapter adapter;
    final PostData postData;
    final int position;

    CommentClickListener(UserPostListAdapter adapter, int i, PostData postData) {
        this.adapter = adapter;
        this.position = i;
        this.postData = postData;
    }

    @Override
    public void onClick(View view) {
        UserPostListAdapter userPostListAdapter = this.adapter;
        UserPostListAdapter.OnItemCommentClickListener onItemCommentClickListener = userPostListAdapter.commentClickListener;
        if (onItemCommentClickListener != null) {
            onItemCommentClickListener.onCommentClick(view, this.position, this.postData);
        }
    }
}

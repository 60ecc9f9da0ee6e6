package com.soldaren.wallpaper.ui.community.adapter;

import android.view.View;

import com.soldaren.wallpaper.model.PostData;

/**
 * Reads the adapter's listener when clicked, so one set after binding still receives the tap. It
 * does nothing if none is set.
 * Holds the adapter instead of its listener, so the comment listener is looked up at click time
 * and one set after binding still receives the click. Serves both PostListAdapter and
 * UserPostListAdapter: whichever adapter it was made with is the one asked.
 */
class CommentClickListener implements View.OnClickListener {

    final PostData data;
    final int position;
    final PostListAdapter adapter;
    final UserPostListAdapter userPostListAdapter;

    CommentClickListener(PostListAdapter adapter, int position, PostData data) {
        this.adapter = adapter;
        this.userPostListAdapter = null;
        this.position = position;
        this.data = data;
    }

    CommentClickListener(UserPostListAdapter adapter, int i, PostData postData) {
        this.adapter = null;
        this.userPostListAdapter = adapter;
        this.position = i;
        this.data = postData;
    }

    @Override
    public void onClick(View v) {
        if (adapter != null && adapter.commentClickListener != null) {
            adapter.commentClickListener.onCommentClick(v, position, data);
        }
        if (userPostListAdapter != null) {
            UserPostListAdapter.OnItemCommentClickListener onItemCommentClickListener = userPostListAdapter.commentClickListener;
            if (onItemCommentClickListener != null) {
                onItemCommentClickListener.onCommentClick(v, this.position, this.data);
            }
        }
    }
}

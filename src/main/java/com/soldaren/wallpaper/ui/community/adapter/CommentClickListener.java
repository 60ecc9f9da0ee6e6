package com.soldaren.wallpaper.ui.community.adapter;

import android.view.View;

import com.soldaren.wallpaper.model.PostData;

/**
 * Reads the adapter's listener when clicked, so one set after binding still receives the tap. It
 * does nothing if none is set.
 */
class CommentClickListener implements View.OnClickListener {

    final PostData data;
    final int position;
    final PostListAdapter adapter;

    CommentClickListener(PostListAdapter adapter, int position, PostData data) {
        this.adapter = adapter;
        this.position = position;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        if (adapter.commentClickListener != null) {
            adapter.commentClickListener.onCommentClick(v, position, data);
        }
    }
}

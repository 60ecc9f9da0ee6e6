package com.soldaren.wallpaper.ui.category.adapter;

import com.soldaren.wallpaper.model.PostData;

/**
 * The row that an un-favourite dialog acts on: the adapter, the position bound and its post.
 */
class DeleteFavorateHolder {
    final CategorySearchPostListAdapter adapter;
    final int position;
    final PostData post;

    DeleteFavorateHolder(CategorySearchPostListAdapter adapter, int position, PostData post) {
        this.adapter = adapter;
        this.position = position;
        this.post = post;
    }
}

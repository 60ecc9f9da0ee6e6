package com.soldaren.wallpaper.listeners;

import com.soldaren.wallpaper.model.PostData;

/**
 * 帖子收藏的点击监听器
 */
public interface IFavorateClickListener {
    void onFavorateClick(PostData postData);
}

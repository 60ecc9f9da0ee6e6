/*
 * Adds a post to the post collection on a favourite click, and toasts whether it was already
 * collected, newly collected, or rejected because the post is null or its id is not positive.
 */
package com.soldaren.wallpaper.listeners;

import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.manager.CollectManager;
import com.soldaren.wallpaper.model.PostData;

public class CommonFavorateClickListener implements IFavorateClickListener {
    @Override
    public void onFavorateClick(PostData postData) {
        if (postData != null && postData.getId() > 0) {
            if (CollectManager.POST.contains(postData.getId())) {
                ToastUtils.showShort("您已经收藏了该帖子");
            } else {
                CollectManager.POST.add(postData, true);
                ToastUtils.showShort("收藏成功");
            }
        } else {
            ToastUtils.showShort("收藏失败");
        }
    }
}

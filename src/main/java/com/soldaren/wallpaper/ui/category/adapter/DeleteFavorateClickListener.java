/*
 * Handles the confirm button of the remove-favorite dialog: when the adapter's list is a
 * CollectPostList and removes the holder's position, the post is dropped from CollectManager, the
 * row removal is notified and the delete listener is told. Otherwise a failure toast shows; the
 * dialog is dismissed either way.
 */
package com.soldaren.wallpaper.ui.category.adapter;

import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.list.collect.CollectPostList;
import com.soldaren.wallpaper.manager.CollectManager;

class DeleteFavorateClickListener implements DDAlertDialog.OnClickListener {
    final DeleteFavorateHolder holder;

    DeleteFavorateClickListener(DeleteFavorateHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DDAlertDialog dialog) {
        // The removal runs inside the condition, so nothing else changes unless it succeeds.
        if (holder.adapter.mData instanceof CollectPostList && ((CollectPostList) holder.adapter.mData).removeData(holder.position)) {  //此处需要转换成对应的那种收藏的那种类
            CollectManager.POST.remove(holder.post.getId(), true);
            holder.adapter.notifyDataItemRemoved(holder.position);
            if (holder.adapter.deleteFavorateListener != null) {
                holder.adapter.deleteFavorateListener.onDeleteFavorate(holder.position, holder.post);
            }
            dialog.dismiss();
        } else {
            ToastUtils.showShort("取消收藏失败！");
            dialog.dismiss();
        }
    }
}

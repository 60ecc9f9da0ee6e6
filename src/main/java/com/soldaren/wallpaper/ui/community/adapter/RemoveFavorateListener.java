/*
 * Confirms removal of a favorited post chosen through PraiseClickListener. It acts only when the
 * adapter's list is a CollectPostList and removeData succeeds at the captured position: it then
 * removes the post from CollectManager, notifies the removal and calls the delete listener. Any
 * other outcome shows a failure toast, and the dialog is dismissed either way.
 */
package com.soldaren.wallpaper.ui.community.adapter;

import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.list.collect.CollectPostList;
import com.soldaren.wallpaper.manager.CollectManager;

class RemoveFavorateListener implements DDAlertDialog.OnClickListener {
    final PraiseClickListener clickListener;

    RemoveFavorateListener(PraiseClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(DDAlertDialog dialog) {
        if (clickListener.adapter.mData instanceof CollectPostList) {
            if (((CollectPostList) clickListener.adapter.mData).removeData(clickListener.position)) {
                CollectManager.POST.remove(clickListener.data.getId(), true);
                clickListener.adapter.notifyDataItemRemoved(clickListener.position);
                if(clickListener.adapter.deleteFavorateListener!=null)
                    clickListener.adapter.deleteFavorateListener.onDeleteFavorate(clickListener.position,clickListener.data);
                dialog.dismiss();
                return;
            }
        }
        ToastUtils.showShort("取消收藏失败！");
        dialog.dismiss();
    }
}

/*
 * Handles a tap on a card's praise area using the adapter, position, post and layout captured at
 * bind time. On a favorites page the tap opens a confirmation that removes the post through
 * RemoveFavorateListener. Otherwise it forwards a praise with the layout's current selected state,
 * but only when the adapter has a praise listener and its list is a MelnodexList that supplies the
 * list id.
 */
package com.soldaren.wallpaper.ui.community.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.utils.ConvertUtils;

class PraiseClickListener implements View.OnClickListener {
    final PostListAdapter adapter;
    final int position;
    final PostData data;
    final LinearLayout layout;
    PraiseClickListener(PostListAdapter adapter1, int position1, PostData data1, LinearLayout praiseLayout) {
        this.adapter = adapter1;
        this.position = position1;
        this.data = data1;
        this.layout = praiseLayout;
    }

    @Override
    public void onClick(View view) {
        if (adapter.favoratePage) {
            new DDAlertDialog.Builder(view.getContext())
                    .setTitle("提示")
                    .setMessage("确认要移除该帖子吗？")
                    .setLeftButton("确定", new RemoveFavorateListener(this))
                    .setRightButton("取消", null)
                    .show();
        } else if (adapter.praiseAndDissClickListener != null && adapter.mData != null && adapter.mData instanceof MelnodexList) {
            int logWallpaperResSuid = -1;
            if (data.getUser() != null) {
                logWallpaperResSuid = data.getUser().getSuid();
            }

            BaseData logData = data;
            // For resource types other than POST, the post is converted to media data for logging,
            // while the post's own id is still passed.
            if (adapter.resType != IPraiseAndDissClickListener.RES.POST) {
                logData = ConvertUtils.convertPostToMedia(data);
            }
            adapter.praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE, adapter.resType, layout.isSelected(),
                    logData, data.getId(), ((MelnodexList) adapter.mData).getListID(), logWallpaperResSuid);
        }
    }
}

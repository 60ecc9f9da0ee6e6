/*
 * Shows a share popup for a post and, once the user picks a target, shares it as a post, a picture
 * or a video depending on the configured resource type. The post's media list supplies the
 * thumbnail and, for in-app (IM) shares of pictures and videos, the media item itself. The post's
 * user supplies the name and id. setRes and setPicLogParams must be called before the click,
 * because the selection callback reads those fields when it runs.
 */
package com.soldaren.wallpaper.listeners;

import android.app.Activity;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.ui.share.ImShareDialog;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.view.popup.ShareBottomPopupWindow;

import java.util.ArrayList;

public class CommonPostShareClickListener implements IPostShareClickListener {
    /**
     * Defaults to POST, so a listener used without setRes shares whole posts.
     */
    private IPraiseAndDissClickListener.RES res = IPraiseAndDissClickListener.RES.POST;
    /**
     * Passed through only by the PIC branch to sharePic.
     */
    private int picLogFirst;
    private int picLogSecond;

    @Override
    public void onShareClick(final Activity activity, int pos, final PostData postData) {
        // A post without media, or a missing activity, shows no popup at all.
        if (activity == null || postData == null || postData.getMedia() == null || postData.getMedia().size() == 0) {
            return;
        }
        new ShareBottomPopupWindow.Builder(activity)
                .showImShare()
                .setOnMediaSelectListener(new ShareBottomPopupWindow.OnMediaSelectListener() {
                    @Override
                    public void onMediaSelect(ShareBottomPopupWindow popupWindow, ShareMedia shareMedia) {
                        // Re-checked because the callback runs later, after the user has picked a
                        // target, and reads the post's current media list.
                        if (postData.getMedia() == null || postData.getMedia().size() == 0) return;

                        ArrayList<MediaData> shareMedias = postData.getMedia();
                        String picUrl = "";
                        MediaData firstMedia = null;
                        // Takes the first non-null item: for example, media [null, A, B] yields
                        // A's thumbnail; if every item is null, picUrl keeps its initial value and
                        // firstMedia stays null.
                        for (MediaData mediaData : shareMedias) {
                            if (mediaData != null) {
                                picUrl = mediaData.getThumb();
                                firstMedia = mediaData;
                                break;
                            }
                        }
                        String userName = "";
                        // -1 marks a post without a user; the name then keeps its initial value.
                        int userId = -1;
                        if (postData.getUser() != null) {
                            userName = postData.getUser().getName();
                            userId = postData.getUser().getSuid();
                        }
                        switch (res) {
                            case POST:
                                // Only the IM branches dismiss the popup here; other targets hand
                                // off to WallpaperShareUtils.
                                if (shareMedia == ShareMedia.IM) {
                                    ImShareDialog.show(activity, postData);
                                    popupWindow.dismiss();
                                } else {
                                    // Passes shareMedias.size(), which counts null items too.
                                    WallpaperShareUtils.sharePost(activity, picUrl, postData.getText(), postData.getId(),
                                            shareMedias.size(), userName, userId, shareMedia);
                                }
                                break;
                            case PIC:
                                if (shareMedia == ShareMedia.IM) {
                                    // PIC and VIDEO IM shares send the first non-null media element itself.
                                    if (firstMedia != null) ImShareDialog.show(activity, firstMedia);
                                    popupWindow.dismiss();
                                } else {
                                    WallpaperShareUtils.sharePic(activity, picUrl, postData.getText(), postData.getId(),
                                            picLogFirst, picLogSecond, userId, shareMedia);
                                }
                                break;
                            case VIDEO:
                                if (shareMedia == ShareMedia.IM) {
                                    if (firstMedia != null) ImShareDialog.show(activity, firstMedia);
                                    popupWindow.dismiss();
                                } else {
                                    WallpaperShareUtils.shareVideo(activity, picUrl, postData.getText(), postData.getId(),
                                            userId, shareMedia);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    public CommonPostShareClickListener setPicLogParams(int picLogFirst, int picLogSecond) {
        this.picLogFirst = picLogFirst;
        this.picLogSecond = picLogSecond;
        return this;
    }

    public CommonPostShareClickListener setRes(IPraiseAndDissClickListener.RES res) {
        this.res = res;
        return this;
    }
}

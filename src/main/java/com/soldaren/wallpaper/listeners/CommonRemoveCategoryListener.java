/*
 * Lets an administrator remove a picture or video resource from a category after confirming in a
 * dialog. The category id and label live in static fields that callers must set before onClick.
 * The id is read when the dialog opens, to decide whether to show it, and again when the user
 * confirms; the label is read only at confirm time. Confirming sends the removal request and
 * closes the dialog at once, and the result is shown later as a toast.
 */
package com.soldaren.wallpaper.listeners;

import android.app.Activity;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

public class CommonRemoveCategoryListener{
    /**
     * Shared by every caller; a value of 0 or less blocks the dialog entirely.
     */
    public static int mCateClassId;                // 本条资源对应的分类id
    public static String mCateLabelName;
    public static void onClick(Activity context, final BaseData data){
        // Other data types, non-admin users and an unset category id all return without showing
        // anything.
        if(!(data instanceof WallpaperData) && !(data instanceof VideoData)){
            return;
        }

        if(!WallpaperLoginUtils.getInstance().isAdmin()){
            return;
        }

        if(mCateClassId <= 0){
            return;
        }

        new DDAlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("确定要删除该资源吗？")
                .setCheckBox("同时删除该分类中的", true, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    }
                })
                .setRightButtonTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_theme_color))
                .setRightButton("确定", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        int cateClassId = mCateClassId;
                        // Any non-video data reaching here is a WallpaperData, so it is sent as
                        // pic.
                        String type = (data instanceof VideoData) ? "video" : "pic";
                        AppDepend.Ins.provideDataManager()
                                .removeCategoryData(cateClassId, mCateLabelName, data.getDataid(), type)
                                .enqueue(new HttpCallback<Void>() {
                                    @Override
                                    public void onFail(String msg, int code) {
                                        // Prefers the server's message and falls back to a generic
                                        // failure text when it is empty.
                                        if(!StringUtils.isEmpty(msg)){
                                            ToastUtils.showShort(msg);
                                        } else {
                                            ToastUtils.showShort("删除失败");
                                        }
                                    }

                                    @Override
                                    public void onSuccess(ApiResponse<Void> response) {
                                        ToastUtils.showShort("删除成功");
                                    }
                                });
                        // Dismissed right after enqueuing, so the dialog does not wait for the
                        // request to finish.
                        dialog.dismiss();
                    }
                })
                .setLeftButton("取消", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}

/*
 * Turns a click on an item of a media or post list into opening a detail, local-detail or preview
 * screen over that list. Builder-style setters configure the listener before any click.
 * onMediaClick wraps the clicked list in a TempMediaList and registers it with
 * WallpaperListManager under a key taken from this listener's identity. It then starts the chosen
 * activity with the shared temp-list id, that key and the clicked position, so the list must be
 * registered before the start call. A click log is sent afterwards when a log name was set.
 */
package com.soldaren.wallpaper.listeners;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.ui.detail.WpLocalDetailActivity;
import com.soldaren.wallpaper.ui.detail.WpPreviewActivity;
import com.soldaren.wallpaper.ui.local.TempMediaList;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.util.ArrayList;

public class CommonMediaClickListener implements IMediaClickListener {
    private String mLogName = null;
    private ArrayList<BaseData> curSelectDatas = null;      // 当前选中的图片（一次查看多图）
    private int curSelectIndex = 0;                         // 查看多图时，选中的索引
    /**
     * Null means the notify flag is derived from the element type; a set value overrides only the
     * second TempMediaList argument.
     */
    private Boolean notifyToTempMediaList = null;
    private boolean mIsPreview = false;                     // 是否在预览界面展示
    private boolean previewFlag = false;
    private boolean showLoadingAd = false;                  // 是否在详情界面展示加载的广告
    private boolean intoLocalWallpaper = false;             // 是否是从本地类型中进入详情页
    private Fragment fragment;

    // 设置是否通知临时列表
    public CommonMediaClickListener notifyToTempMediaList(boolean notifyToTempMediaList) {
        this.notifyToTempMediaList = notifyToTempMediaList;
        return this;
    }

    @Override
    public void onMediaClick(Activity activity, int pos, ArrayList listDatas) {
        if (listDatas == null || listDatas.size() == 0) return;
        // The key is the hashCode of this listener, so every click through the same listener
        // instance registers its list under the same key.
        String listId = String.valueOf(hashCode());
        TempMediaList tempMediaList = null;
        if (notifyToTempMediaList == null) {
            // 不指定直接计算
            if (listDatas.get(0) instanceof MediaData) {
                tempMediaList = new TempMediaList(
                        ConvertUtils.convertToBaseDataList(listDatas), true, false
                );
            } else {
                tempMediaList = new TempMediaList(
                        listDatas, false, true   // post数据只需增加黑名单，不需要通知
                );
            }
        } else {
            // 指定的情况，则直接计算
            if (listDatas.get(0) instanceof MediaData) {
                tempMediaList = new TempMediaList(
                        ConvertUtils.convertToBaseDataList(listDatas), notifyToTempMediaList, false
                );
            } else {
                tempMediaList = new TempMediaList(
                        listDatas, notifyToTempMediaList, true
                );
            }
        }
        // The multi-image selection is applied only when setCurSelectDatas was called before the
        // click.
        if (curSelectDatas != null) {
            tempMediaList.setCurSelectDatas(curSelectDatas, curSelectIndex);
        }
        // 位置越界处理
        if (pos >= tempMediaList.getListSize()) {
            pos = 0;
        }
        tempMediaList.setShowLoadingAd(showLoadingAd);
        WallpaperListManager.getInstance().setTempMediaList(
                listId, tempMediaList);

        if (mIsPreview) {
            // 预览界面
            WpPreviewActivity.start(activity, WallpaperListManager.LID_TEMP_MEDIA_LIST, pos, listId, previewFlag);
        } else {
            if(intoLocalWallpaper) {
                // A fragment, when set, takes precedence so the result is delivered to it; with
                // neither a fragment nor an activity nothing is started.
                if(null != fragment){
                    WpLocalDetailActivity.startForResult(fragment, WallpaperListManager.LID_TEMP_MEDIA_LIST, pos, listId);
                } else {
                    if (activity != null) {
                        WpLocalDetailActivity.startForResult(activity, WallpaperListManager.LID_TEMP_MEDIA_LIST, pos, listId);
                    }
                }
            } else {
                WpDetailActivity.start(activity, WallpaperListManager.LID_TEMP_MEDIA_LIST, pos, listId);
            }
        }
        if (mLogName != null) {
            BaseUmengEvent.logClickListItem(mLogName);

            // Sent with a null callback, so the outcome of the remote click log is ignored.
            AppDepend.Ins.provideDataManager().logClickListItem(mLogName).enqueue(null);
        }
    }

    /**
     * 设置当前多图的选中信息
     *
     * @param selectData  选中的资源
     * @param selectIndex 选中的索引
     */
    public CommonMediaClickListener setCurSelectDatas(ArrayList<BaseData> selectData, int selectIndex) {
        curSelectDatas = selectData;
        curSelectIndex = selectIndex;
        return this;
    }

    public CommonMediaClickListener setLogName(String logName) {
        mLogName = logName;
        return this;
    }

    /**
     * Any call switches clicks to the preview screen, even with false; the argument is only passed
     * on as previewFlag.
     */
    public CommonMediaClickListener setPreview(boolean isPreview) {
        mIsPreview = true;
        previewFlag = isPreview;
        return this;
    }

    public CommonMediaClickListener setShowLoadingAd(boolean showLoadingAd) {
        this.showLoadingAd = showLoadingAd;
        return this;
    }

    public CommonMediaClickListener setIntoLocalWallpaper(boolean intoLocalWallpaper) {
        this.intoLocalWallpaper = intoLocalWallpaper;
        return this;
    }

    public CommonMediaClickListener setFragment(Fragment fragment){
        this.fragment = fragment;
        return this;
    }
}

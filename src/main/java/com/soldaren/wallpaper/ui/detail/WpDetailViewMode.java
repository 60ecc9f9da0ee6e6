/*
 * Holds the detail screen's list, its current item and a flat copy of that item's fields.
 * setCurData picks an item by index, and resetData copies fields from a WallpaperData or VideoData
 * into the public fields, or blanks for any other type, so readers see one set of fields whatever
 * the type. onCleared destroys the list only when it is a TempMediaList.
 */
package com.soldaren.wallpaper.ui.detail;

import androidx.lifecycle.ViewModel;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.local.TempMediaList;

import java.util.List;

public class WpDetailViewMode extends ViewModel {
    public MelnodexList<BaseData> mList;
    public BaseData mCurData;
    /**
     * Stays -1 until setCurData accepts an index.
     */
    public int mPosition = -1;
    public int mListId;

    public boolean supportDrawAd = false;
    public boolean isAdPos = false;

    public enum ResType {
        IMAGE, VIDEO, OTHER
    }
    /**
     * IMAGE until resetData first classifies an item.
     */
    public ResType mResType = ResType.IMAGE;

    public int resId;
    public boolean isOrigin;
    public int userId;
    public String userPic;
    public int commentNum;
    public int praiseNum;
    public int dissNum;
    public int downNum;
    public String headPendant;
    public List<CommentData> hotComment;
    public List<CirclesData> circlesTags;
    public MediaData.TopicListBean topicData;

    @Override
    protected void onCleared() {
        super.onCleared();

        if (mList instanceof TempMediaList) {
            ((TempMediaList) mList).onDestroy();
            mList = null;
        }

        mCurData  = null;
    }

    /**
     * 重置数据
     */
    public void resetData() {
        // The wallpaper and video branches copy the same set of fields. The fallback sets text to
        // empty strings but lists and topic to null, so readers must handle both.
        if (mCurData instanceof WallpaperData) {
            mResType = ResType.IMAGE;
            resId = mCurData.getDataid();
            isOrigin = ((WallpaperData) mCurData).original;
            userId = ((WallpaperData) mCurData).suid;
            userPic = ((WallpaperData) mCurData).user_pic_url;
            commentNum = ((WallpaperData) mCurData).commentnum;
            praiseNum = ((WallpaperData) mCurData).praisenum;
            dissNum = ((WallpaperData) mCurData).dissnum;
            downNum = ((WallpaperData) mCurData).downnum;
            headPendant = ((WallpaperData) mCurData).head_pendant;
            hotComment = ((WallpaperData) mCurData).hotcmt;
            circlesTags = ((WallpaperData) mCurData).circles_tags;
            topicData = ((WallpaperData) mCurData).topic_list;
        } else if (mCurData instanceof VideoData) {
            mResType = ResType.VIDEO;
            resId = mCurData.getDataid();
            isOrigin = ((VideoData) mCurData).original;
            userId = ((VideoData) mCurData).suid;
            userPic = ((VideoData) mCurData).user_pic_url;
            commentNum = ((VideoData) mCurData).commentnum;
            praiseNum = ((VideoData) mCurData).praisenum;
            dissNum = ((VideoData) mCurData).dissnum;
            downNum = ((VideoData) mCurData).downnum;
            headPendant = ((VideoData) mCurData).head_pendant;
            hotComment = ((VideoData) mCurData).hotcmt;
            circlesTags = ((VideoData) mCurData).circles_tags;
            topicData = ((VideoData) mCurData).topic_list;
        } else {
            mResType = ResType.OTHER;
            resId = 0;
            isOrigin = false;
            userId = 0;
            userPic = "";
            commentNum = 0;
            praiseNum = 0;
            dissNum = 0;
            downNum = 0;
            headPendant = "";
            hotComment = null;
            circlesTags = null;
            topicData = null;
        }
    }

    public void setCurData(int pos) {
        // An out-of-range index or a missing list is ignored and the previous item kept: with 3
        // items, pos 3 changes nothing.
        if (mList != null && pos >= 0 && pos < mList.getListSize()) {
            mPosition = pos;
            mCurData = mList.getListData(mPosition);
            resetData();
        }
    }
}

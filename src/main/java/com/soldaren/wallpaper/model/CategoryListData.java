/*
 * Groups four category lists, for topics, videos, pictures and albums, that share one class id,
 * label id and sort choice, and tells whether they hold nothing at all.
 */
package com.soldaren.wallpaper.model;

import com.soldaren.wallpaper.list.CategoryV2List;

public class  CategoryListData{

    public CategoryV2List topicList;
    public CategoryV2List albumList;
    public CategoryV2List imageList;
    public CategoryV2List videoList;

    /**
     * All four lists share the same class, label and sort. They differ only by the type string
     * passed in.
     */
    public CategoryListData(int classId, int labelId, boolean isSortTypeNew){
        topicList = new CategoryV2List(classId, labelId, "topic", isSortTypeNew);
        videoList = new CategoryV2List(classId, labelId, "video", isSortTypeNew);
        imageList = new CategoryV2List(classId, labelId, "pic", isSortTypeNew);
        albumList = new CategoryV2List(classId, labelId, "album", isSortTypeNew);
    }

    /**
     * A list counts as empty when it is null or its size is zero. The result is true only when all
     * four public lists are empty, so a single entry in any of them gives false.
     */
    public boolean isEmpty(){
        if((topicList == null || topicList.getListSize() == 0) &&
                (albumList == null || albumList.getListSize() == 0) &&
                (imageList == null || imageList.getListSize() == 0) &&
                (videoList == null || videoList.getListSize() == 0)){
            return true;
        }else {
            return false;
        }
    }
}

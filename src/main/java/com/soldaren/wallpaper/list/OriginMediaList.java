/*
 * Loads one original-content media list, either videos or pictures, from the server page by page.
 * The isVideo flag picks the key used both in the request and in reading the reply. parseContent
 * reads data.<type>.hasmore and data.<type>.<type> and adds the MediaData items without converting
 * them.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.MediaData;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class OriginMediaList extends MelnodexList<BaseData> {
    private static final String TAG = "OriginMediaList";

    private String mediaType;
    private boolean isVideo;

    public OriginMediaList(int id, boolean isVideo) {
        super(id);
        this.isVideo = isVideo;
        mediaType = isVideo ? "video" : "pic";
    }

    @Override
    protected byte[] getListContent(boolean isRefresh) {
        // mData is emptied before every request, whether it is a refresh or a next-page load.
        if (mData != null) {
            mData.clear();
        }
        // A refresh always asks for page 0, and other loads ask for the base list's current mPage.
        int req_page = 0;
        if (!isRefresh) {
            req_page = mPage;
        }
        // Passes the media type and the requested page to logOriginalListLoadPage before the
        // request is made.
        UmengEvent.logOriginalListLoadPage(isVideo ? "video" : "pic", req_page);
        return AppDepend.Ins.provideDataManager().getOriginList(mID, req_page, mediaType, isRefresh).execute().getData();
    }

    @Override
    protected int getDefaultPage() {
        return 1;
    }

    @Override
    protected MyArrayList<BaseData> parseContent(InputStream is) {
        try {
            String content = IOUtils.convertStreamToString(is);
            // Empty content, a non-zero err or a missing data object return null. A missing type
            // section returns an empty list.
            if (StringUtils.isEmpty(content)) {
                return null;
            }
            MyArrayList<BaseData> list = new MyArrayList<>();
            JSONObject jsonObject = new JSONObject(content);
            int err = JsonUtils.getInt(jsonObject, "err");
            if (err != 0) {
                return null;
            }
            jsonObject = JsonUtils.getJsonObject(jsonObject, "data");
            if (jsonObject == null) {
                return null;
            }
            // Example: for videos the reply is read at data.video, and the items at
            // data.video.video.
            jsonObject = JsonUtils.getJsonObject(jsonObject, isVideo ? "video" : "pic");
            if (jsonObject == null) {
                return list;
            }

            list.hasMore = JsonUtils.getBoolean(jsonObject, "hasmore");
            String strList = JsonUtils.getString(jsonObject, isVideo ? "video" : "pic");
            ArrayList<MediaData> arrList = GsonUtils.jsonToList(strList, MediaData.class);
            if (arrList == null) {
                return list;
            }

            list.addAll(arrList);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

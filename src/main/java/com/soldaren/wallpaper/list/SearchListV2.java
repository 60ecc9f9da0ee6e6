/*
 * Runs a keyword search with a type and a filter and turns each result page into BaseData items. A
 * refresh requests page 0, and later loads use the base list's mPage. Each page's items are read
 * from the "hit" string under data. After the base class stores a page, the optional
 * OnListUpdateListener receives it.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.MediaData;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchListV2 extends MelnodexList<BaseData> {
    private static final String TAG = TopicCollList.class.getSimpleName();

    private String keyword = "";
    private String searchType = ""; // 搜索的类型
    private String searchFilter = ""; // 搜索的过滤类型
    private boolean isVideoSearch = false;

    private OnListUpdateListener listener;

    /**
     *
     * @param keyword
     * @param t 搜索类型
     * @param f 搜索过滤类型
     */
    public SearchListV2(String keyword, String t, String f, boolean isVideo) {
        super(0);
        this.keyword = keyword;
        this.searchType = t;
        this.searchFilter = f;
        isVideoSearch = isVideo;
    }

    @Override
    protected byte[] getListContent(boolean isRefresh) {
        // Refresh always asks for page 0, whatever mPage holds.
        return AppDepend.Ins.provideDataManager().searchV2(keyword, isRefresh ? 0 : mPage, searchType, searchFilter, isRefresh).execute().getData();
    }

    @Override
    protected MyArrayList<BaseData> parseContent(InputStream is) {
        try {
            String content = IOUtils.convertStreamToString(is);
            JSONObject jsonObject = new JSONObject(content);
            int err = JsonUtils.getInt(jsonObject, "err");
            // Only err 501 is treated as a failure and returns null. Any other err value still
            // goes on to parse the data object.
            if(err == 501){
                return null;
            }
            jsonObject = new JSONObject(content);
            jsonObject = JsonUtils.getJsonObject(jsonObject, "data");
            String strHit = JsonUtils.getString(jsonObject, "hit");
            // An empty "hit" string, or one that does not parse into a list, gives an empty list,
            // meaning no results on this page.
            if (StringUtils.isEmpty(strHit)) {
                return new MyArrayList<>();
            }
            ArrayList<MediaData> arrList = GsonUtils.jsonToList(strHit, MediaData.class);
            if(arrList == null)
                return new MyArrayList<>();

            MyArrayList<BaseData> list = new MyArrayList<BaseData>();
            for (int i = 0; i < arrList.size(); i++) {
                MediaData mediaData = arrList.get(i);
                if(mediaData == null)
                    continue;
                // Each result is marked as a video or not according to the search kind. For
                // picture results the view count is replaced by the download count before
                // conversion.
                if (isVideoSearch) {
                    mediaData.setVideo(1);
                } else {
                    mediaData.setVideo(0);
                    mediaData.setView(mediaData.getDown());
                }
                BaseData data = mediaData.convertToBaseData();
                list.add(data);
            }
            // Read after the loop from the same data object that holds "hit".
            list.hasMore = JsonUtils.getBoolean(jsonObject, "hasmore");
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 设置监听器，供使用者监听列表更新
    public void setOnListUpdateListener(OnListUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void updateData(boolean refresh, MyArrayList<BaseData> list) {
        super.updateData(refresh, list);

        // The listener gets the list passed to updateData, after the base class has handled it.
        if (listener != null) {
            listener.onListUpdate(list);
        }
    }

    /**
     * 当{@link SearchListV2}更新后，会调用该函数通知使用者列表已更新，并给出更新的列表。
     *
     */
    public interface OnListUpdateListener{
        void onListUpdate(MyArrayList<BaseData> list);
    }
}

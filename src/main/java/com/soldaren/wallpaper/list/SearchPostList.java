/*
 * Searches posts by keyword, source and category through the searchV2 endpoint and parses the JSON
 * hits into pages of PostData. Paging uses mPage from MelnodexList, which starts at 0 or 1
 * depending on pageOneBased. In one-based mode the held data is cleared before each request, so
 * each page replaces the list instead of extending it. A listener registered with
 * setOnListUpdateListener receives each parsed page after the base class has applied it.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.PostData;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索动态列表
 */

public class SearchPostList extends MelnodexList<PostData> {
    private static final String TAG = TopicCollList.class.getSimpleName();

    private String keyword = "";
    private String source = "";
    private String category = "";
    private boolean pageOneBased = false;// 页码从1开始。默认是false

    public SearchPostList(String keyword, String source, String category, boolean pageOneBased) {
        super(-1);

        this.keyword = keyword;
        this.source = source;
        this.category = category;
        this.pageOneBased = pageOneBased;
        // pageOneBased is assigned only after super(-1) returns, so the starting page is taken
        // again here once the flag is known.
        mPage = getDefaultPage();
    }

    @Override
    protected int getDefaultPage() {
        // With pageOneBased true the first page is 1; otherwise it is 0.
        return pageOneBased ? 1 : 0;
    }

    @Override
    protected byte[] getListContent(boolean forceUpdate) {
        if ((mData != null) && pageOneBased) {
            // 页码从1开始时，先清空已有数据
            mData.clear();
        }

        // A forced update requests page 0 in place of the current mPage.
        return AppDepend.Ins.provideDataManager().searchV2(keyword, forceUpdate ? 0 : mPage, source, category, forceUpdate).execute().getData();
    }

    @Override
    protected MyArrayList<PostData> parseContent(InputStream inputStream) {
        try {
            String content = IOUtils.convertStreamToString(inputStream);
            JSONObject baseJson = new JSONObject(content);
            int err = JsonUtils.getInt(baseJson, "err");
            // Returning null marks a failed parse. An empty or unparsable hit value instead gives
            // an empty page, which reads as a successful search with no results.
            if (err == 501) {
                // 无法搜索动态内容
                return null;
            }

            JSONObject dataJson = JsonUtils.getJsonObject(baseJson, "data");

            String hitJsonStr = JsonUtils.getString(dataJson, "hit");
            if (StringUtils.isEmpty(hitJsonStr)) {
                return new MyArrayList<>();
            }

            MyArrayList<PostData> postList = GsonUtils.jsonToMyList(hitJsonStr, PostData.class);
            if (postList == null) {
                return new MyArrayList<>();
            }
            // Only a list parsed from hit takes hasMore from the response; the empty-list paths
            // above return before this line.
            postList.hasMore = JsonUtils.getBoolean(dataJson, "hasmore");

            return postList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private OnListUpdateListener listUpdateListener;

    public interface OnListUpdateListener {
        void onListUpdate(MyArrayList<PostData> list);
    }

    public void setOnListUpdateListener(OnListUpdateListener listUpdateListener) {
        this.listUpdateListener = listUpdateListener;
    }

    @Override
    protected void updateData(boolean forceUpdate, MyArrayList<PostData> list) {
        // The listener gets the page as parsed, called after the base class has applied it.
        super.updateData(forceUpdate, list);

        if (listUpdateListener != null) {
            listUpdateListener.onListUpdate(list);
        }
    }
}

/*
 * Loads feed pages and turns their JSON into YoukuData items. getListContent picks the request by
 * mID: id 1 loads the channel feed for channelKey, and id 2 loads recommendations for searchKey.
 * Each request uses a page size of 10 and the current pageIndex. parseContent reads hasNext, then
 * walks components; parseVideoData builds each item and parseAdData adds ad fields on top. Ad
 * items are kept only if YoukuAdUtils allows their type. pageIndex advances only after a page
 * parses, so a failed page is requested again with the same index.
 */
package com.soldaren.youku.ui;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.utils.ConvertUtil;
import com.soldaren.common.utils.IOUtil;
import com.soldaren.common.utils.JsonUtil;
import com.soldaren.youku.AppDepend;
import com.soldaren.youku.model.YoukuData;
import com.soldaren.youku.utils.YoukuAdUtils;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YkShortList extends MelnodexList<YoukuData> implements Observer {
    private static final String TAG = "YkShortList";
    private int channelKey;
    /**
     * Next page to request; reset to 1 on a start load and increased after each successful parse.
     */
    private int pageIndex = 1;
    private String channelName;
    private String searchKey;

    
    /**
     * id goes to the superclass as mID, which decides which request getListContent makes.
     */
    YkShortList(int id, int channelKey , String channelName,String key) {
        super(id);
        this.channelKey = channelKey;
        this.channelName = channelName;
        this.searchKey = key;
    }
    
    /**
     * Reads bid.native from the item; if either object is missing the data is left unchanged, so
     * plain videos pass through untouched.
     */
    private void parseAdData(JSONObject itemResource,YoukuData data){
        JSONObject jsonBid = JsonUtil.getJSONObject(itemResource, "bid");
        if (jsonBid == null) {
            return;
        }
        JSONObject jsonNative = JsonUtil.getJSONObject(jsonBid,"native");
        if(jsonNative == null){
            return;
        }
        // A missing template id gives ad type 0.
        data.setAdType(JsonUtil.getInt(jsonNative,"native_template_id",0));
        data.setAdTUrl(JsonUtil.getString(jsonNative,"turl",""));
        data.setAdFUrl(JsonUtil.getString(jsonNative,"furl",""));
    
        JSONArray array = JsonUtil.getJSONArray(jsonNative,"vurl");
        if(array !=null){
            for(int i =0;i<array.length();i++){
                try {
                    // A bad entry is skipped and the remaining URLs are still appended.
                    data.getAdVUrlList().add(array.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    
        array = JsonUtil.getJSONArray(jsonNative,"curl");
        if(array !=null){
            for(int i =0;i<array.length();i++){
                try {
                    data.getAdCUrlList().add(array.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        JSONObject adContent = JsonUtil.getJSONObject(jsonNative,"content");
        if(adContent!=null){
            array = JsonUtil.getJSONArray(adContent,"image");
            if(array !=null &&array.length()>0){
                try {
                    // Only the first image is used, and its url overwrites any cover set from the
                    // poster.
                    data.setThumbUrl(JsonUtil.getString(array.getJSONObject(0),"url",""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            array = JsonUtil.getJSONArray(adContent,"video");
            if(array !=null &&array.length()>0){
                try {
                    data.setAdVideoUrl(JsonUtil.getString(array.getJSONObject(0),"url",""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            // Ad content overrides the author, avatar and title that parseVideoData read earlier.
            data.setArtist(JsonUtil.getString(adContent,"source",""));
            data.setArtistUrl(JsonUtil.getString(adContent,"logo_url",""));
            data.setTitle(JsonUtil.getString(adContent,"title",""));
        }
    }
    
    /**
     * Returns null for a null component, a missing itemResult, or any exception during parsing;
     * callers drop those entries.
     */
    private YoukuData parseVideoData(JSONObject component) {
        if (component == null) {
            return null;
        }
        YoukuData result = new YoukuData();
        try {
            JSONObject template = JsonUtil.getJSONObject(component, "template");
            JSONObject itemResult = JsonUtil.getJSONObject(component, "itemResult");

            if (template != null){
                String tp = JsonUtil.getString(template,"type","");
                // A template type other than video or ad leaves resType unset, so such an item is
                // filtered by nothing here.
                if(tp.equalsIgnoreCase("video")){
                    result.setResType(1);
                }else if (tp.equalsIgnoreCase("ad")){
                    result.setResType(2);
                }
            }
            if(itemResult !=null){
                result.setTitle(JsonUtil.getString(itemResult, "title", ""));
                result.setTime(JsonUtil.getLong(itemResult, "publishTime", 0L));
                JSONObject publisher = JsonUtil.getJSONObject(itemResult, "uploader");
                if (publisher != null) {
                    result.setArtist(JsonUtil.getString(publisher, "name", ""));
                    result.setArtistUrl(JsonUtil.getString(publisher, "icon", ""));
                }

                JSONObject video = JsonUtil.getJSONObject(itemResult, "preview");
                if (video != null) {
                    result.setVid(JsonUtil.getString(video, "vid", ""));
                    // Duration is scaled by 1000, so 95 becomes 95000.
                    result.setDuration(JsonUtil.getLong(video, "duration", 0L) * 1000L);
                }
                JSONObject poster = JsonUtil.getJSONObject(itemResult, "poster");
                if (poster != null) {
                    JSONObject thumb = JsonUtil.getJSONObject(poster, "cover");
                    if (thumb != null) {
                        result.setThumbUrl(JsonUtil.getString(thumb, "url", ""));
                    }
                }
                JSONObject track = JsonUtil.getJSONObject(itemResult, "action");
                if (track != null) {
                    result.setTrackInfo(JsonUtil.getString(track,"trackInfo",""));
                }
                // Ad fields are parsed after the video fields so they can overwrite them.
                parseAdData(itemResult,result);
                return result;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected byte[] getListContent(boolean isStartLoader) {
        if (isStartLoader) {
            // A start load always restarts from page 1.
            pageIndex = 1;
        }
        mPageSize = 10;

        // Any other mID makes no request and returns null.
        if (mID == 1) {
            return (byte[]) AppDepend.Ins.provideDataManager().getFeedList(channelKey, pageIndex, mPageSize).execute().getData();
        }else if (mID == 2) {
            return (byte[]) AppDepend.Ins.provideDataManager().getRecommendList(searchKey, pageIndex, mPageSize).execute().getData();
         }
        return null;
    }

    @Override
    protected MyArrayList<YoukuData> parseContent(InputStream inputStream) {
        try {
            String jsonString = IOUtil.convertStreamToString(inputStream);

            MyArrayList<YoukuData> ds = new MyArrayList<YoukuData>();
            JSONObject rootJson = new JSONObject(jsonString);
            // A missing hasNext makes get throw, which the outer catch turns into a null page;
            // true is passed as the fallback for conversion.
            ds.hasMore = ConvertUtil.toBoolean(rootJson.get("hasNext"), true);


            JSONArray componentArray = null;
            try {
                // A missing components array is swallowed here and then yields a null page.
                componentArray = rootJson.getJSONArray("components");
            } catch (Exception e) {

            }

            if (componentArray == null) {
                return null;
            }
            for (int i = 0; i < componentArray.length(); i++) {
                // A component that is not a JSON object throws, and the whole page is returned as
                // null.
                YoukuData data = parseVideoData(componentArray.getJSONObject(i));
                if (data != null) {
                    // Every item is stamped with this list's channel so reports and the detail
                    // page can use it.
                    data.setChannelKey(channelKey);
                    data.setChannelName(channelName);
                    // Ads are kept only when shouldShowAd accepts their type; non-ad items are
                    // always kept.
                    if(data.getResType() == 2){
                        if(YoukuAdUtils.shouldShowAd(data.getAdType())){
                            ds.add(data);
                        }
                    }else {
                        ds.add(data);
                    }
                }
            }
            // Increments even when no items survived filtering. After pages 1 and 2 parse,
            // pageIndex is 3.
            pageIndex++;
            return ds;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public void update(Observable observable, EventInfo eventInfo) {

    }

    /**
     * Affects only later id-2 requests and does not reset pageIndex.
     */
    public void setSearchKey(String key) {
        searchKey = key;
    }

}

/*
 * Server calls of the feed module; the channel list comes back as text and every other call as raw
 * bytes.
 */
package com.soldaren.youku.data.api.service;

import com.soldaren.common.net.Call;

public interface ApiService {
    Call<String> getChannel();

    /**
     * pg and ps are sent under those same query names.
     */
    Call<byte[]> getFeedList(int channelKey, int pg, int ps);

    Call<byte[]> getRecommendList(String vid, int pg, int ps);

    Call<byte[]> fetchUrl(String url);

    Call<byte[]> reportTrack(int channelKey, String vid, String trackInfo);

    Call<byte[]> reportData(int channelKey, String vid, String trackInfo, String eventData);

    Call<byte[]> reportEventData(String url, String eventId, long eventData);

}

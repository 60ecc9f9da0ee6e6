/*
 * Builds each server call as a GET on AppDepend's request builder, which already carries the base
 * URL and the did, prod, vc and imei parameters. Each method then adds a type parameter naming the
 * server operation plus the call's arguments, picks a converter, and wraps the request with
 * HttpCall.create. For example, getFeedList(3, 1, 20) sends type=get_youku_feed_list,
 * channel_key=3, pg=1 and ps=20 alongside the common parameters, and List_Ins unwraps the reply's
 * result field.
 */
package com.soldaren.youku.data.api.service.impl;

import android.text.TextUtils;

import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCall;
import com.soldaren.common.net.Request;
import com.soldaren.youku.AppDepend;
import com.soldaren.youku.data.api.service.ApiService;
import com.soldaren.youku.data.api.service.converter.ByteConverter;
import com.soldaren.youku.data.api.service.converter.StringConverter;

public class ApiServiceImpl implements ApiService {

    @Override
    public Call<String> getChannel() {
        // The channel list is not unwrapped: StringConverter returns the whole body as text,
        // envelope included.
        Request request = AppDepend.Ins.provideRequestBuilder()
                .get()
                .addParams("type", "get_youku_channel_list")
                .converter(StringConverter.Ins)
                .build();
        return HttpCall.create(request);
    }

    @Override
    public Call<byte[]> getFeedList(int channel, int page, int pageSize) {
        Request request = AppDepend.Ins.provideRequestBuilder()
                .get()
                .addParams("type", "get_youku_feed_list")
                .addParams("channel_key", String.valueOf(channel))
                .addParams("pg", String.valueOf(page))
                .addParams("ps", String.valueOf(pageSize))
                .converter(ByteConverter.List_Ins)
                .build();
        return HttpCall.create(request);
    }

    @Override
    public Call<byte[]> getRecommendList(String id, int page, int pageSize) {
        Request request = AppDepend.Ins.provideRequestBuilder()
                .get()
                .addParams("type", "get_youku_recomment_list")
                .addParams("vid", id)
                .addParams("pg", String.valueOf(page))
                .addParams("ps", String.valueOf(pageSize))
                .converter(ByteConverter.List_Ins)
                .build();
        return HttpCall.create(request);
    }

    @Override
    public Call<byte[]> fetchUrl(String url) {
        // No type parameter or converter is set here; the caller's url goes to the builder along
        // with the common base URL and parameters.
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .get()
                .url(url);
        return HttpCall.create(builder.build());
    }

    @Override
    public Call<byte[]> reportTrack(int channelKey, String id, String trackInfo) {
        // Passing null means reportData never adds the extra parameter for track reports.
        return reportData(channelKey, id, trackInfo, null);
    }

    @Override
    public Call<byte[]> reportData(int channelKey, String id, String trackInfo, String eventData) {
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .get()
                .addParams("type", "youku_data_report")
                .addParams("channel_key", String.valueOf(channelKey))
                .addParams("event_id", id)
                .addParams("track_info", trackInfo);
        // TextUtils.isEmpty treats both null and "" as empty, so extra is sent only for non-empty
        // event data.
        if (!TextUtils.isEmpty(eventData)) {
            builder.addParams("extra", eventData);
        }
        return HttpCall.create(builder.build());
    }

    @Override
    public Call<byte[]> reportEventData(String url, String eventId, long eventData) {
        // The long is sent as its decimal text, e.g. 1500 becomes "1500".
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .get()
                .url(url)
                .addParams("eid", eventId)
                .addParams("eventData", String.valueOf(eventData))
                .converter(StringConverter.Ins);
        return HttpCall.create(builder.build());
    }
}

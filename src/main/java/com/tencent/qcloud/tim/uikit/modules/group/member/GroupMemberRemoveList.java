/*
 * Loads the members kicked from one group. getListContent runs the config service's kicked-list
 * request synchronously with execute and returns the raw response bytes. parseContent then turns
 * the stream into CirclesDeleteData items and carries over the server's more-data flag.
 */
package com.tencent.qcloud.tim.uikit.modules.group.member;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.component.chat.App;
import com.soldaren.wallpaper.model.circles.CirclesDeleteData;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 移除的圈子成员
 */
public class GroupMemberRemoveList extends MelnodexList<CirclesDeleteData> {

    private final String mGroupId;

    public GroupMemberRemoveList(String groupId) {
        super(-1);
        mGroupId = groupId;
    }

    @Override
    protected byte[] getListContent(boolean refresh) {
        // The refresh flag is ignored, so every load sends the same request for mGroupId; the call
        // blocks until the response arrives.
        return (byte[]) App.getConfig().config().getGroupKickedList(mGroupId).execute().getData();
    }

    @Override
    protected MyArrayList<CirclesDeleteData> parseContent(InputStream inputStream) {
        MyArrayList<CirclesDeleteData> list = null;

        try {
            String content = IOUtils.convertStreamToString(inputStream);

            JSONObject jsonObject = new JSONObject(content);
            int err = JsonUtils.getInt(jsonObject, "err");
            // Only err equal to 0 is parsed. The expected shape is an object whose data holds a
            // users array and a hasmore flag.
            if (err == 0) {
                jsonObject = JsonUtils.getJsonObject(jsonObject, "data");
                if (jsonObject != null) {
                    list = GsonUtils.jsonToMyList(JsonUtils.getString(jsonObject, "users"), CirclesDeleteData.class);
                    if (list != null) {
                        // hasMore comes from the server's hasmore field and is set only when the
                        // users array parsed.
                        list.hasMore = JsonUtils.getBoolean(jsonObject, "hasmore");
                    }
                }
            }
        } catch (Exception e) {
            // A read or parse failure is only logged, and the method returns null, as it does when
            // err is non-zero or data is missing.
            e.printStackTrace();
        }

        return list;
    }
}

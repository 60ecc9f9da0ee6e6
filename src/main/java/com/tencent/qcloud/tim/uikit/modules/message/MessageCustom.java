/*
 * Holds the fields of a custom IM message payload and turns its embedded share data into typed
 * models. parser reads a "data" string out of dd_content and, according to type, deserializes it
 * with Gson into exactly one of mediaData, postData, goodsData or circlesData.
 * getCreateGroupMessage builds a JSON record for a group-creation event and passes it through
 * MessageParser.parser, so it comes out as an ordinary group V2TIMMessage.
 */
package com.tencent.qcloud.tim.uikit.modules.message;

import android.text.TextUtils;

import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCustom {

    public static final String BUSINESS_ID_GROUP_CREATE = "group_create";
    public static final String BUSINESS_ID_AV_CALL = "av_call";

    public static final String TYPE_SHARE_VIDEO = "share_video";
    public static final String TYPE_SHARE_IMAGE = "share_pic";
    public static final String TYPE_SHARE_POST = "share_post";
    public static final String TYPE_SHARE_GOODS = "share_goods";
    public static final String TYPE_SHARE_GROUP = "share_group";
    public static final String TYPE_SHARE_GROUP2 = "share_group2";
    /**
     * Alias of BUSINESS_ID_GROUP_CREATE, so comparing with either constant matches the same value.
     */
    public static final String TYPE_CREATE_GROUP = BUSINESS_ID_GROUP_CREATE;
    public static final String TYPE_UPDATE_CONTENT = "update_content";

    public int version = 0;
    public String content;
    public String businessID;
    public String text;

    public String action;
    public String action_title;
    public String type;
    public String dd_content;   // video pic 的数据都在这

    public MediaData mediaData;
    public PostData postData;
    public CirclesData circlesData;
    public GoodsData goodsData;

    public int circles_tag_id;
    public String opUser;

    public void parser() {
        if (TextUtils.isEmpty(dd_content)) {
            return;
        }
        // A missing dd_content or an empty "data" value leaves all four model fields untouched.
        String data = JsonUtils.getString(dd_content, "data", "");
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Video and image shares both fill mediaData, and both group share types fill circlesData;
        // any other type fills nothing.
        switch (type) {
            case TYPE_SHARE_VIDEO:
            case TYPE_SHARE_IMAGE:
                mediaData = GsonUtils.jsonToBean(data, MediaData.class);
                break;
            case TYPE_SHARE_POST:
                postData = GsonUtils.jsonToBean(data, PostData.class);
                break;
            case TYPE_SHARE_GOODS:
                goodsData = GsonUtils.jsonToBean(data, GoodsData.class);
                break;
            case TYPE_SHARE_GROUP:
            case TYPE_SHARE_GROUP2:
                circlesData = GsonUtils.jsonToBean(data, CirclesData.class);
                break;
        }
    }

    /**
     * Returns null when groupID is empty or when building or parsing throws.
     */
    public static V2TIMMessage getCreateGroupMessage(String groupID, long createTime) {
        if (StringUtils.isEmpty(groupID)) {
            return null;
        }
        try {
            JSONObject content = new JSONObject();
            JsonUtils.put(content, "Data", "{\"type\":" + BUSINESS_ID_GROUP_CREATE + "}");
            JSONObject body = new JSONObject();
            JsonUtils.put(body, "MsgType", "TIMCustomElem");
            JsonUtils.put(body, "MsgContent", content);

            JSONArray bodys = new JSONArray();
            // A single TIMCustomElem body, so MessageParser.parser yields a message with one
            // CustomElement.
            bodys.put(0, body);

            JSONObject creatrMsg = new JSONObject();
            JsonUtils.put(creatrMsg, "MsgBody", bodys);
            JsonUtils.put(creatrMsg, "GroupId", groupID);
            // MsgTime becomes the message's client time in MessageParser; no FromUser is set, so
            // face URL and nickname stay unset.
            JsonUtils.put(creatrMsg, "MsgTime", createTime);
            JsonUtils.put(creatrMsg, "Type", "Public");
            JsonUtils.put(creatrMsg, "Operator_Account", "wp_server_api");

            return MessageParser.parser(creatrMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

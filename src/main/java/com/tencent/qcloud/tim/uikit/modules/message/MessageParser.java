/*
 * Converts JSON message records into IM SDK V2TIMMessage objects shown as received group messages.
 * parser(JSONArray) walks the records, parser(JSONObject) builds one message from its MsgBody
 * elements and header fields, and getMsgElement maps each body entry to an SDK element by MsgType.
 * Where no public setter is used, values are written into fields by name through ReflectUtils, so
 * those name strings must match the SDK classes' field names. Records or elements that yield
 * nothing are dropped rather than failing the whole batch.
 */
package com.tencent.qcloud.tim.uikit.modules.message;

import com.melnodex.componentbase.chat.TIMUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.ReflectUtils;
import com.tencent.imsdk.message.CustomElement;
import com.tencent.imsdk.message.FaceElement;
import com.tencent.imsdk.message.FileElement;
import com.tencent.imsdk.message.ImageElement;
import com.tencent.imsdk.message.LocationElement;
import com.tencent.imsdk.message.Message;
import com.tencent.imsdk.message.MessageBaseElement;
import com.tencent.imsdk.message.SoundElement;
import com.tencent.imsdk.message.TextElement;
import com.tencent.imsdk.message.VideoElement;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageParser {
    /**
     * Chooses the element class by MsgType, compared ignoring case, and copies MsgContent keys
     * into it; an unknown type or a null entry returns null, which callers skip.
     */
    private static MessageBaseElement getMsgElement(JSONObject element) throws Exception {
        if (element == null) {
            return null;
        }
        MessageBaseElement ele = null;
        String type = JsonUtils.getString(element, "MsgType");
        JSONObject content = JsonUtils.getJsonObject(element, "MsgContent");
        if ("TIMTextElem".equalsIgnoreCase(type)) {
            ele = new TextElement();
            ((TextElement)ele).setTextContent(JsonUtils.getString(content, "Text"));
        } else if ("TIMSoundElem".equalsIgnoreCase(type)) {
            ele = new SoundElement();
            ((SoundElement)ele).setSoundFileSize(JsonUtils.getInt(content, "Size"));
            ((SoundElement)ele).setSoundDuration(JsonUtils.getInt(content, "Second"));
            // Download flag, UUID and URL are set by field name, while size and duration use
            // public setters.
            ReflectUtils.setFieldValue(ele, "soundDownloadFlag", JsonUtils.getInt(content, "Download_Flag"));
            ReflectUtils.setFieldValue(ele, "soundUUID", JsonUtils.getString(content, "UUID"));
            ReflectUtils.setFieldValue(ele, "soundDownloadUrl", JsonUtils.getString(content, "Url"));
        } else if ("TIMImageElem".equalsIgnoreCase(type)) {
            ele = new ImageElement();

            // The top-level UUID is reused for every image size below, so all three sizes share
            // one identifier.
            String uuid = JsonUtils.getString(content, "UUID");
            ReflectUtils.setFieldValue(ele,"UUID", uuid);
            ReflectUtils.setFieldValue(ele,"imageFormat", JsonUtils.getInt(content, "imageFormat"));

            JSONArray imageInfoArray = JsonUtils.getJsonArray(content, "ImageInfoArray");
            if (imageInfoArray != null) {
                for (int i = 0;i < imageInfoArray.length();i++) {
                    JSONObject imageInfo = imageInfoArray.getJSONObject(i);
                    if (imageInfo == null) {
                        continue;
                    }
                    // Type values other than 1, 2 or 3 are ignored, so an entry with Type 4 sets
                    // nothing.
                    int iType = JsonUtils.getInt(imageInfo, "Type");
                    if (iType == 1) {
                        // origin
                        ReflectUtils.setFieldValue(ele,"originImageUUID", uuid);
                        ReflectUtils.setFieldValue(ele,"originImageHeight", JsonUtils.getInt(imageInfo, "Height"));
                        ReflectUtils.setFieldValue(ele,"originImageWidth", JsonUtils.getInt(imageInfo, "Width"));
                        ReflectUtils.setFieldValue(ele,"originImageFileSize", JsonUtils.getInt(imageInfo, "Size"));
                        ReflectUtils.setFieldValue(ele,"originImageUrl", JsonUtils.getString(imageInfo, "URL"));

                    } else if (iType == 2) {
                        // big
                        ReflectUtils.setFieldValue(ele,"largeImageUUID", uuid);
                        ReflectUtils.setFieldValue(ele,"largeImageHeight", JsonUtils.getInt(imageInfo, "Height"));
                        ReflectUtils.setFieldValue(ele,"largeImageWidth", JsonUtils.getInt(imageInfo, "Width"));
                        ReflectUtils.setFieldValue(ele,"largeImageFileSize", JsonUtils.getInt(imageInfo, "Size"));
                        ReflectUtils.setFieldValue(ele,"largeImageUrl", JsonUtils.getString(imageInfo, "URL"));

                    } else if (iType == 3) {
                        // thumb
                        ReflectUtils.setFieldValue(ele,"thumbImageUUID", uuid);
                        ReflectUtils.setFieldValue(ele,"thumbImageHeight", JsonUtils.getInt(imageInfo, "Height"));
                        ReflectUtils.setFieldValue(ele,"thumbImageWidth", JsonUtils.getInt(imageInfo, "Width"));
                        ReflectUtils.setFieldValue(ele,"thumbImageFileSize", JsonUtils.getInt(imageInfo, "Size"));
                        ReflectUtils.setFieldValue(ele,"thumbImageUrl", JsonUtils.getString(imageInfo, "URL"));
                    }
                }
            }
        } else if ("TIMVideoFileElem".equalsIgnoreCase(type)) {
            ele = new VideoElement();
            // Snapshot and video values come from flat Thumb* and Video* keys; only the duration
            // goes through a public setter.
            ReflectUtils.setFieldValue(ele, "snapshotDownloadFlag", JsonUtils.getInt(content, "ThumbDownloadFlag"));
            ReflectUtils.setFieldValue(ele, "snapshotHeight", JsonUtils.getInt(content, "ThumbHeight"));
            ReflectUtils.setFieldValue(ele, "snapshotWidth", JsonUtils.getInt(content, "ThumbWidth"));
            ReflectUtils.setFieldValue(ele, "snapshotFileSize", JsonUtils.getInt(content, "ThumbSize"));
            ReflectUtils.setFieldValue(ele, "snapshotUUID", JsonUtils.getString(content, "ThumbUUID"));
            ReflectUtils.setFieldValue(ele, "snapshotDownloadUrl", JsonUtils.getString(content, "ThumbUrl"));
            ReflectUtils.setFieldValue(ele, "videoDownloadFlag", JsonUtils.getInt(content, "VideoDownloadFlag"));
            ((VideoElement)ele).setVideoDuration(JsonUtils.getInt(content, "VideoSecond"));
            ReflectUtils.setFieldValue(ele, "videoFileSize", JsonUtils.getInt(content, "VideoSize"));
            ReflectUtils.setFieldValue(ele, "videoUUID", JsonUtils.getString(content, "VideoUUID"));
            ReflectUtils.setFieldValue(ele, "videoDownloadUrl", JsonUtils.getString(content, "VideoUrl"));
        } else if ("TIMFileElem".equalsIgnoreCase(type)) {
            ele = new FileElement();
            ((FileElement)ele).setFileName(JsonUtils.getString(content, "FileName"));
            ReflectUtils.setFieldValue(ele, "fileDownloadUrl", JsonUtils.getString(content, "Url"));
            ReflectUtils.setFieldValue(ele, "fileUUID", JsonUtils.getString(content, "UUID"));
            ReflectUtils.setFieldValue(ele, "fileSize", JsonUtils.getInt(content, "FileSize"));
            ReflectUtils.setFieldValue(ele, "fileDownloadFlag", JsonUtils.getInt(content, "Download_Flag"));
        } else if ("TIMCustomElem".equalsIgnoreCase(type)) {
            // Data, Ext and Sound are read as byte arrays through JsonUtils.getBytes, while Desc
            // stays a string.
            ele = new CustomElement();
            ((CustomElement)ele).setData(JsonUtils.getBytes(content, "Data"));
            ((CustomElement)ele).setExtension(JsonUtils.getBytes(content,"Ext"));
            ((CustomElement)ele).setSound(JsonUtils.getBytes(content,"Sound"));
            ((CustomElement)ele).setDescription(JsonUtils.getString(content, "Desc"));
        } else if ("TIMFaceElem".equalsIgnoreCase(type)) {
            ele = new FaceElement();
            ((FaceElement)ele).setFaceIndex(JsonUtils.getInt(content, "Index"));
            // Face data is stored as UTF-8 bytes, and only when Data is present; e.g. "ab" becomes
            // two bytes.
            String data = JsonUtils.getString(content, "Data");
            if (data != null) {
                ((FaceElement)ele).setFaceData(data.getBytes(StandardCharsets.UTF_8));
            }
        } else if ("TIMLocationElem".equalsIgnoreCase(type)) {
            // Latitude and longitude are read as doubles alongside the description.
            ele = new LocationElement();
            ((LocationElement)ele).setDescription(JsonUtils.getString(content, "Desc"));
            ((LocationElement)ele).setLatitude(JsonUtils.getDouble(content, "Latitude"));
            ((LocationElement)ele).setLongitude(JsonUtils.getDouble(content, "Longitude"));
        }
        return ele;
    }

    /**
     * Iterates from the last record to the first, so [a, b, c] returns [c, b, a]; records that
     * parse to null are left out.
     */
    public static List<V2TIMMessage> parser(JSONArray messages) {
        try {
            List<V2TIMMessage> messageList = new ArrayList<>();
            if (messages == null) {
                // A null array yields an empty list, whereas an exception thrown inside the loop
                // makes the method return null.
                return messageList;
            }
            for (int i = messages.length() - 1; i >= 0; i--) {
                V2TIMMessage message = parser(messages.getJSONObject(i));
                if (message != null) {
                    messageList.add(message);
                }
            }
            return messageList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static V2TIMMessage parser(JSONObject msgInfoObj) {
        // A missing MsgBody leaves the element list empty, which makes this method return null.
        JSONArray msgContentObj = JsonUtils.getJsonArray(msgInfoObj, "MsgBody");
        List<MessageBaseElement> elementList = new ArrayList<>();
        if (msgContentObj != null) {
            for (int i = 0 ; i < msgContentObj.length();i++) {
                // Each element has its own try, so one malformed entry is skipped while the rest
                // of the message is kept.
                try {
                    JSONObject element = msgContentObj.getJSONObject(i);
                    MessageBaseElement ele = getMsgElement(element);
                    if (ele != null) {
                        elementList.add(ele);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // A record without any recognised element produces no message.
        if (elementList.size() == 0) {
            return null;
        }

        Message message = new Message();
        message.setMessageBaseElements(elementList);
        // Status is fixed to sent-successfully for every parsed record.
        message.setMessageStatus(V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC);

        message.setClientTime(JsonUtils.getLong(msgInfoObj, "MsgTime"));
        JSONObject faceObj = JsonUtils.getJsonObject(msgInfoObj, "FromUser");
        if (faceObj != null) {
            String icon = JsonUtils.getString(faceObj, "icon");
            String headImg = JsonUtils.getString(faceObj, "head");
            // The face URL is derived by TIMUtils.getFaceUrl from icon, level (default 0), VIP
            // flag (default false) and head image; it and the name go into fields by name.
            String faceUrl = TIMUtils.getFaceUrl(icon, JsonUtils.getInt(faceObj, "lv", 0), JsonUtils.getBoolean(faceObj, "vip", false), headImg);
            ReflectUtils.setFieldValue(message, "faceUrl", faceUrl);
            ReflectUtils.setFieldValue(message, "nickName", JsonUtils.getString(faceObj, "name"));
        }
        // Every parsed message is marked as not sent by the local user and as a group message.
        message.setIsMessageSender(false);
        message.setMessageType(Message.MESSAGE_TYPE_GROUP);
        message.setGroupID(JsonUtils.getString(msgInfoObj, "GroupId"));
        // The numeric from_suid is converted to an IM user ID through TIMUtils.getTimId.
        message.setSenderUserID(TIMUtils.getTimId(JsonUtils.getInt(msgInfoObj, "from_suid")));

        // Sequence and random values are written by field name, like the other reflective fields.
        ReflectUtils.setFieldValue(message, "seq", JsonUtils.getLong(msgInfoObj, "MsgSeq"));
        ReflectUtils.setFieldValue(message, "random", JsonUtils.getLong(msgInfoObj, "Random"));

        V2TIMMessage v2Message = new V2TIMMessage();
        // The built Message is placed into the V2TIMMessage wrapper's message field by reflection
        // rather than through a constructor argument.
        ReflectUtils.setFieldValue(v2Message, "message", message);
        return v2Message;
    }
}

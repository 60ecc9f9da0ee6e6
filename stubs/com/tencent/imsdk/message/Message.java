// Stand-in for the Tencent IM SDK message classes (not served here: imsdk 5.1.62 has no com.tencent.imsdk.message): a message and its elements; faceUrl, nickName, seq and random are filled by reflection, so their names matter.
package com.tencent.imsdk.message;

import java.util.ArrayList;
import java.util.List;

public class Message {
    public static final int MESSAGE_TYPE_GROUP = 2;

    private final List<MessageBaseElement> messageBaseElements = new ArrayList<>();
    private int messageStatus;
    private int messageType;
    private long clientTime;
    private boolean isMessageSender;
    private String groupID;
    private String senderUserID;
    private String faceUrl;
    private String nickName;
    private long seq;
    private long random;

    public void setMessageBaseElements(List<MessageBaseElement> elements) {
        messageBaseElements.clear();
        if (elements != null) {
            messageBaseElements.addAll(elements);
        }
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setClientTime(long clientTime) {
        this.clientTime = clientTime;
    }

    public void setIsMessageSender(boolean isMessageSender) {
        this.isMessageSender = isMessageSender;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setSenderUserID(String senderUserID) {
        this.senderUserID = senderUserID;
    }
}

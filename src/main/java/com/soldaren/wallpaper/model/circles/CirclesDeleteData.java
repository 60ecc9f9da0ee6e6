/*
 * Describes a user removed from a circle: the removed user's name, avatar and id, who did the
 * removal, whether that user may be invited again, and a timestamp. Gson parses it, with face_url,
 * operator_user and reinvite mapped to differently named fields. The operator is a nested object
 * with its own name, level and avatar fields. getOperatorUserName reads through it, so callers
 * need not handle a missing operator.
 */
package com.soldaren.wallpaper.model.circles;

import com.google.gson.annotations.SerializedName;

/**
 * 踢出圈子的信息
 */
public class CirclesDeleteData {
    private String name;
    /**
     * 操作者的信息
     */
    @SerializedName("operator_user")
    private OperatorUser operatorUser;

    /**
     * The JSON key face_url lands here, so the getter name does not match the key sent by the
     * server.
     */
    @SerializedName("face_url")
    private String pic;

    private int suid;
    /**
     * 是否允许再次邀请
     */
    @SerializedName("reinvite")
    private boolean reInvite;

    /**
     * 时间戳
     */
    @SerializedName("time")
    private long time;

    public String getName() {
        return name;
    }

    public OperatorUser getOperatorUser() {
        return operatorUser;
    }

    /**
     * Returns the operator's name, or an empty string when the JSON had no operator_user object;
     * an operator whose name is itself absent still yields null.
     */
    public String getOperatorUserName() {
        if (this.operatorUser != null) {
            return this.operatorUser.getName();
        }

        return "";
    }

    public String getPic() {
        return pic;
    }

    public int getSuid() {
        return suid;
    }

    public long getTime() {
        return time;
    }

    public boolean isReInvite() {
        return reInvite;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOperatorUser(OperatorUser operatorUser) {
        this.operatorUser = operatorUser;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setReInvite(boolean reInvite) {
        this.reInvite = reInvite;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Gson fills this from the operator_user object, using field names as keys; numeric keys that
     * are absent leave the field at 0.
     */
    public static class OperatorUser {
        /**
         * 用户名
         */
        private String name;
        /**
         * 用户等级
         */
        private int lv;
        private int vip;
        private int suid;
        private String head;
        private String icon;

        public String getHead() {
            return head;
        }

        public String getIcon() {
            return icon;
        }

        public int getLv() {
            return lv;
        }

        public String getName() {
            return name;
        }

        public int getSuid() {
            return suid;
        }

        public int getVip() {
            return vip;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setLv(int lv) {
            this.lv = lv;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSuid(int suid) {
            this.suid = suid;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }
    }
}

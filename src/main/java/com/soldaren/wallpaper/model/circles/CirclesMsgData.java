/*
 * Models one circle notification parsed by Gson: a type string, the sending and target users, the
 * circle it concerns, and an accept code for replies. Callers compare the type against the TYPE_
 * constants. isTargetSelf tells whether a given suid is the target, and showUserName picks the
 * request types. Circle ids are read through getCirclesId and getGroupId, which fall back to 0 and
 * "" when group_info is missing. GroupInfo.convertCirclesData turns the embedded circle into a
 * CirclesData.
 */
package com.soldaren.wallpaper.model.circles;

import com.google.gson.annotations.SerializedName;
import com.soldaren.wallpaper.model.CirclesData;

/**
 * 圈子的消息的类型
 */
public class CirclesMsgData {

    /**
     * 消息的ID
     */
    private int id;

    /**
     * 拒绝
     */
    public static final int ACCEPT_REFUSE = 0;
    /**
     * 同意
     */
    public static final int ACCEPT_AGREE = 1;
    /**
     * 处理的结果，0：拒绝，1：同意
     */
    private int accept;
    /**
     * 描述
     */
    private String desp;
    /**
     * 备注
     */
    private String remark;
    /**
     * 消息的时间
     */
    private long time;
    /**
     * 类型
     * 申请加入圈子 apply_join_group
     * 回复申请加入圈子 reply_apply_join_group
     * 邀请进入圈子 invite_join_group
     * 回复邀请加入圈子 reply_invite_join_group
     * 申请成为 圈管 apply_group_admin
     * 回复申请成为 圈管 reply_apply_group_admin
     * 踢出/加入黑名单 remove_from_group
     */
    public static final String TYPE_APPLY_JOIN_GROUP = "apply_join_group";
    public static final String TYPE_REPLY_APPLY_JOIN_GROUP = "reply_apply_join_group";
    public static final String TYPE_INVITE_JOIN_GROUP = "invite_join_group";
    public static final String TYPE_REPLY_INVITE_JOIN_GROUP = "reply_invite_join_group";
    public static final String TYPE_APPLY_GROUP_ADMIN = "apply_group_admin";
    public static final String TYPE_REPLY_APPLY_GROUP_ADMIN = "reply_apply_group_admin";
    public static final String TYPE_REMOVE_FROM_GROUP = "remove_from_group";

    /**
     * Holds one of the TYPE_ strings; showUserName compares it ignoring case, and a null or
     * unknown value makes that method return false.
     */
    private String type;
    /**
     * 发起消息的用户
     */
    private UserData from_user;
    /**
     * 被邀请的用户
     */
    private UserData target_user;
    private int to_suid;
    /**
     * 圈子的数据
     */
    private GroupInfo group_info;

    public int getAccept() {
        return accept;
    }

    /**
     * Reads the circles_tag_id value through group_info; the 0 returned when group_info is missing
     * looks the same as a real id of 0.
     */
    public int getCirclesId() {
        if (this.group_info != null) {
            return this.group_info.getCircles_id();
        }

        return 0;
    }

    public String getDesp() {
        return desp;
    }

    public UserData getFrom_user() {
        return from_user;
    }

    /**
     * Gives "" only when group_info itself is missing; a present group_info without group_id still
     * returns null.
     */
    public String getGroupId() {
        if (this.group_info != null) {
            return this.group_info.getGroup_id();
        }

        return "";
    }

    public GroupInfo getGroup_info() {
        return group_info;
    }

    public int getId() {
        return id;
    }

    public String getRemark() {
        return remark;
    }

    public UserData getTarget_user() {
        return target_user;
    }

    public long getTime() {
        return time;
    }

    public int getTo_suid() {
        return to_suid;
    }

    public String getType() {
        return type;
    }

    /**
     * 是否同意
     * @return 是否同意
     */
    public boolean isAgree() {
        // Compares against the literal 1, the same value as ACCEPT_AGREE. Any other code,
        // including 0 from a missing accept key, counts as not agreed.
        return accept == 1;
    }

    /**
     * 判断 被邀请的用户是否是自己
     * @param suid suid
     * @return 是否为用户自己
     */
    public boolean isTargetSelf(int suid) {
        // False when there is no target_user; otherwise a plain int comparison, so a target whose
        // JSON omitted suid (0) matches a caller passing 0.
        return (this.target_user != null && this.target_user.getSuid() == suid);
    }

    public void setAccept(int accept) {
        this.accept = accept;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setFrom_user(UserData from_user) {
        this.from_user = from_user;
    }

    public void setGroup_info(GroupInfo group_info) {
        this.group_info = group_info;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTarget_user(UserData target_user) {
        this.target_user = target_user;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTo_suid(int to_suid) {
        this.to_suid = to_suid;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 是否显示 用户的名称
     * @return 是否显示用户的名称
     */
    public boolean showUserName() {
        // True only for the three request types: apply to join, apply for admin, and invite. Reply
        // and removal types return false. The constant is the receiver, so a null type gives false
        // instead of throwing, and "Apply_Join_Group" still matches.
        return TYPE_APPLY_JOIN_GROUP.equalsIgnoreCase(type)
                || TYPE_APPLY_GROUP_ADMIN.equalsIgnoreCase(type)
                || TYPE_INVITE_JOIN_GROUP.equalsIgnoreCase(type);
    }

    /**
     * Used for both from_user and target_user; Gson takes keys from the field names, and missing
     * numbers stay 0.
     */
    public static class UserData {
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

    public static class GroupInfo {
        /**
         * 圈子的ID
         */
        @SerializedName("circles_tag_id")
        private int circles_id;
        /**
         * 圈子的ID
         */
        private String group_id;
        /**
         * 圈子的名称
         */
        private String name;
        /**
         * 圈子图标
         */
        private String icon;
        /**
         * 圈子的主人
         */
        private int owner;

        /**
         * Backed by the JSON key circles_tag_id, not circles_id.
         */
        public int getCircles_id() {
            return circles_id;
        }

        public String getGroup_id() {
            return group_id;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public int getOwner() {
            return owner;
        }

        public void setCircles_id(int circles_id) {
            this.circles_id = circles_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOwner(int owner) {
            this.owner = owner;
        }

        /**
         * Builds a new CirclesData on each call, copying only name, group_id and circles_id; icon
         * and owner are not carried over.
         */
        public CirclesData convertCirclesData() {
            CirclesData circlesData = new CirclesData();
            circlesData.setName(this.name);
            circlesData.setGroupId(this.group_id);
            circlesData.setId(this.circles_id);

            return circlesData;
        }
    }
}

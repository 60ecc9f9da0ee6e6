/*
 * Holds one circle, a community with its own chat group, as Gson parses it from JSON using the
 * @SerializedName keys, and carries it between Android components as a Parcelable. Member avatar
 * URLs and the set of admin accounts are derived from groupChatUserList and manager the first time
 * their getters run, then cached in fields. Owner and admin checks compare an account string
 * against the GroupMemberData entries inside manager. writeToParcel and the Parcel constructor
 * must list fields in exactly the same order, and the nested GroupUser type follows the same rule
 * for its four strings.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.model.circles.CirclesCreateMsg;
import com.soldaren.wallpaper.model.circles.CirclesNoticeMsg;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CirclesData implements Parcelable {
	private int id;
	private String icon;
	private String name;
	@SerializedName("desp")
	private String desc;
	@SerializedName("post_count")
	private int postCnt; // 圈内总动态数
	@SerializedName("participator")
	private int participator; // 参与人数
	@SerializedName("is_follow")
	private boolean followed;// 是否已关注

	@SerializedName("chat_group_ids")
	private List<String> groupIdList;// 圈子群聊列表
	@SerializedName("chat_group_id")
	private String groupId;// 圈子默认群聊

	@SerializedName("talent_list")
	private List<SimpleUserData> contritionUserList;// 圈子贡献达人
	@SerializedName("chat_group_users")
	private List<GroupUser> groupChatUserList;// 圈子用户列表(转成 authorUrlList)

	@SerializedName("cover_img")
	private String coverImg;// 圈子封面图

	@SerializedName("member_count")
	private int memberCount;// 成员数

	@SerializedName("labels")
	private List<String> labels;// 圈子标签列表

	@SerializedName("topic_list")
	private List<TopicCollData> topicList;// 圈子话题列表

	@SerializedName("chat_group_regu")
	private String chatGroupRegu;// chat_group_regu 的群聊按钮旁的规则

	@SerializedName("hot_cover")
	private CoverData hotCover;// 热门推荐
	@SerializedName("talent_cover")
	private CoverData talentCover;// 达人推荐
	@SerializedName("update_cover")
	private CoverData updateCover;// 最新
	@SerializedName("topic_cover")
	private CoverData topicCover;// 话题封面

	@SerializedName("manager")
	private GroupManagerData manager;// 群管理

	@SerializedName("tourists_msg_enabled")
	private boolean touristsMsgEnabled;// 非圈成员是否允许查看圈内消息

	@SerializedName("share_message")
	private String shareMessage;// 分享文案

	@SerializedName("mute_time")
	private long muteTime;// 禁言时间戳

	@SerializedName("im_share_invite_suid")
	private int imShareInviteSuid;// 分享邀请 suid

	@SerializedName("invite_message_id")
	private int inviteMessageId;// 邀请 message id

	@SerializedName("current_server_timestamp")
	private long curServerTimestamp;// 服务器当前时间

	@SerializedName("self_build")
	private boolean selfBuild;// 是否是自建圈子

	private boolean open;// 圈子是否公开
	@SerializedName("need_apply")
	private boolean needApply;// 圈子是否需要申请，true->可申请加入，false->可直接加入
	private int owner;// 圈主 suid
	@SerializedName("create_time")
	private long createTime;// 群创建时间戳
	/**
	 * Stays null until getAuthorUrlList builds it, unless the Parcel constructor restored it; once
	 * non-null it is returned as is and never rebuilt from groupChatUserList.
	 */
	private List<String> authorUrlList;// 群成员头像；从 groupChatUserList 转换
	/**
	 * Built separately from authorUrlList and not written to the Parcel, so after unparceling it
	 * is rebuilt from the restored groupChatUserList on first use.
	 */
	private List<Object> authorUrlObjectList;// 群成员头像；从 groupChatUserList 转换
	@SerializedName("no_vacancies")
	private boolean noVacancies;// 是否无空位，只对待加入或申请加入状态的圈子有效

	@SerializedName("vip_incr_member")
	private boolean vipIncMember;// vip 扩充人数

	@SerializedName("create_msg")
	private CirclesCreateMsg createMsg;// 群通知

	@SerializedName("noti_msg")
	private List<CirclesNoticeMsg> noticeMsgList;// 通知列表

	/**
	 * Filled on the first isGroupAdmin call that passes its guard checks; once built it is reused
	 * as is, and setManager or changes to the manager's admin list do not rebuild it.
	 */
	private Set<String> managerAdminSet;// 管理员账号集合

	@SerializedName("member_limit_desp")
	private String memberLimitDesc;// 群人数限制文字描述

	public CirclesData() {}
	
	/**
	 * Builds a new UploadTagData from only id and name on every call.
	 */
	public UploadTagData convertUploadTagData() {
		return new UploadTagData(id, name);
	}

	/**
	 * Builds the list on the first call where authorUrlList is null and groupChatUserList is not,
	 * skipping null users and users whose getPic is empty, and returns null when both lists are
	 * null. For example, users with icon "a", with only pic "b", and with neither give ["a", "b"].
	 * Later changes to groupChatUserList, including setGroupChatUserList, leave an already built
	 * list unchanged.
	 */
	public List<String> getAuthorUrlList() {
		if (authorUrlList == null && groupChatUserList != null) {
			authorUrlList = new ArrayList<>();
			for(GroupUser user : groupChatUserList) {
				if(user!=null && !StringUtils.isEmpty(user.getPic())) {
					authorUrlList.add(user.getPic());
				}
			}
		}
		return authorUrlList;
	}

	/**
	 * Uses the same rule as getAuthorUrlList but is typed List<Object> and cached in its own
	 * field, so the two lists are built and held independently.
	 */
	public List<Object> getAuthorUrlObjectList() {
		if (authorUrlObjectList == null && groupChatUserList != null) {
			authorUrlObjectList = new ArrayList<>();
			for(GroupUser user : groupChatUserList) {
				if(user!=null && !StringUtils.isEmpty(user.getPic())) {
					authorUrlObjectList.add(user.getPic());
				}
			}
		}
		return authorUrlObjectList;
	}

	public String getChatGroupRegu() {
		return chatGroupRegu;
	}

	public List<SimpleUserData> getContritionUserList() {
		return contritionUserList;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public CirclesCreateMsg getCreateMsg() {
		return createMsg;
	}

	public long getCreateTime() {
		return createTime;
	}

	/**
	 * Returns the server time when it is positive, otherwise the device clock in seconds; for
	 * example, currentTimeMillis 1700000000999 gives 1700000000 because integer division
	 * truncates.
	 */
	public long getCurServerTimestamp() {
		if(curServerTimestamp > 0) {
			return curServerTimestamp;
		}
		return System.currentTimeMillis() / 1000;
	}

	public String getDesc() {
		return desc;
	}

	public List<GroupUser> getGroupChatUserList() {
		return groupChatUserList;
	}

	public String getGroupId() {
		return groupId;
	}

	public List<String> getGroupIdList() {
		return groupIdList;
	}

	/**
	 * Returns an empty string rather than null when manager or its owner is missing; the owner's
	 * account itself can still be null.
	 */
	public String getGroupOwner() {
		if (manager != null && manager.getOwner() != null) {
			return manager.getOwner().getTimAccount();
		}
		return "";
	}

	public CoverData getHotCover() {
		return hotCover;
	}

	public String getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public int getImShareInviteSuid() {
		return imShareInviteSuid;
	}

	public int getInviteMessageId() {
		return inviteMessageId;
	}

	public List<String> getLabels() {
		return labels;
	}

	public GroupManagerData getManager() {
		return manager;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public String getMemberLimitDesc() {
		return memberLimitDesc;
	}

	public long getMuteTime() {
		return muteTime;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns only the first notice, or null when the list is null or empty.
	 */
	public CirclesNoticeMsg getNoticeMsg() {
		if(noticeMsgList != null && noticeMsgList.size() > 0) {
			return noticeMsgList.get(0);
		}
		return null;
	}

	public List<CirclesNoticeMsg> getNoticeMsgList() {
		return noticeMsgList;
	}

	public int getOwner() {
		return owner;
	}

	public int getParticipator() {
		return participator;
	}

	public int getPostCnt() {
		return postCnt;
	}

	/**
	 * Uses the server text when StringUtils.isEmpty says it is non-empty, otherwise puts getName
	 * into a fixed invite sentence; a null name is formatted as the word null.
	 */
	public String getShareMessage() {
		if (!StringUtils.isEmpty(shareMessage)) {
			return shareMessage;
		} else {
			return String.format("邀请你加入\"%1$s\"圈子，快来和志同道合的朋友一起畅聊", getName());
		}
	}

	public CoverData getTalentCover() {
		return talentCover;
	}

	public CoverData getTopicCover() {
		return topicCover;
	}

	public List<TopicCollData> getTopicList() {
		return topicList;
	}

	public CoverData getUpdateCover() {
		return updateCover;
	}

	public boolean isFollowed() {
		return followed;
	}

	/**
	 * Returns false for an empty account, or when there is no manager or no admins, before the
	 * cache is touched, so the set is built only once at least one admin exists. The set holds
	 * each admin's non-empty account, and lookup is an exact, case-sensitive match. For example,
	 * admins with accounts "u1" and null give the set {"u1"}, so "u1" is true and "U1" is false.
	 */
	public boolean isGroupAdmin(String account) {
		if(TextUtils.isEmpty(account) || manager == null || manager.getAdmin() == null || manager.getAdmin().size() == 0) {
			return false;
		}
		if(managerAdminSet == null) {
			managerAdminSet = new HashSet<>();
			for (GroupMemberData data : manager.getAdmin()) {
				if (data != null && !TextUtils.isEmpty(data.getTimAccount())) {
					managerAdminSet.add(data.getTimAccount());
				}
			}
		}
		return managerAdminSet.contains(account);
	}

	/**
	 * Compares against the owner's account ignoring case, unlike isGroupAdmin's exact match; an
	 * empty account or a missing manager or owner gives false.
	 */
	public boolean isGroupOwner(String account) {
		if(TextUtils.isEmpty(account) || manager == null || manager.getOwner() == null) {
			return false;
		}
		return StringUtils.equalsIgnoreCase(account, manager.getOwner().getTimAccount());
	}

	public boolean isNeedApply() {
		return needApply;
	}

	public boolean isNoVacancies() {
		return noVacancies;
	}

	public boolean isOpen() {
		return open;
	}

	public boolean isSelfBuild() {
		return selfBuild;
	}

	public boolean isTouristsMsgEnabled() {
		return touristsMsgEnabled;
	}

	public boolean isVipIncMember() {
		return vipIncMember;
	}

	public void setChatGroupRegu(String chatGroupRegu) {
		this.chatGroupRegu = chatGroupRegu;
	}

	public void setContritionUserList(List<SimpleUserData> contritionUserList) {
		this.contritionUserList = contritionUserList;
	}

	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}

	public void setCreateMsg(CirclesCreateMsg createMsg) {
		this.createMsg = createMsg;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setCurServerTimestamp(long curServerTimestamp) {
		this.curServerTimestamp = curServerTimestamp;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public void setGroupChatUserList(List<GroupUser> groupChatUserList) {
		this.groupChatUserList = groupChatUserList;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupIdList(List<String> groupIdList) {
		this.groupIdList = groupIdList;
	}

	public void setHotCover(CoverData hotCover) {
		this.hotCover = hotCover;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImShareInviteSuid(int imShareInviteSuid) {
		this.imShareInviteSuid = imShareInviteSuid;
	}

	public void setInviteMessageId(int inviteMessageId) {
		this.inviteMessageId = inviteMessageId;
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}

	public void setManager(GroupManagerData manager) {
		this.manager = manager;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public void setMemberLimitDesc(String memberLimitDesc) {
		this.memberLimitDesc = memberLimitDesc;
	}

	public void setMuteTime(long muteTime) {
		this.muteTime = muteTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNeedApply(boolean needApply) {
		this.needApply = needApply;
	}

	public void setNoVacancies(boolean noVacancies) {
		this.noVacancies = noVacancies;
	}

	public void setNoticeMsgList(List<CirclesNoticeMsg> noticeMsgList) {
		this.noticeMsgList = noticeMsgList;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public void setParticipator(int participator) {
		this.participator = participator;
	}

	public void setPostCnt(int postCnt) {
		this.postCnt = postCnt;
	}

	public void setSelfBuild(boolean selfBuild) {
		this.selfBuild = selfBuild;
	}

	public void setShareMessage(String shareMessage) {
		this.shareMessage = shareMessage;
	}

	public void setTalentCover(CoverData talentCover) {
		this.talentCover = talentCover;
	}

	public void setTopicCover(CoverData topicCover) {
		this.topicCover = topicCover;
	}

	public void setTopicList(List<TopicCollData> topicList) {
		this.topicList = topicList;
	}

	public void setTouristsMsgEnabled(boolean touristsMsgEnabled) {
		this.touristsMsgEnabled = touristsMsgEnabled;
	}

	public void setUpdateCover(CoverData updateCover) {
		this.updateCover = updateCover;
	}

	public void setVipIncMember(boolean vipIncMember) {
		this.vipIncMember = vipIncMember;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Booleans go out as one byte each, 1 or 0, and the constructor turns any non-zero byte back
	 * into true. Each list or nested parcelable must be read with the matching create or read call
	 * in the same position. The four CoverData fields, authorUrlObjectList and managerAdminSet are
	 * not written, so they are null after a round trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.icon);
		dest.writeString(this.name);
		dest.writeString(this.desc);
		dest.writeInt(this.postCnt);
		dest.writeInt(this.participator);
		dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
		dest.writeStringList(this.groupIdList);
		dest.writeString(this.groupId);
		dest.writeTypedList(this.contritionUserList);
		dest.writeTypedList(this.groupChatUserList);
		dest.writeString(this.coverImg);
		dest.writeInt(this.memberCount);
		dest.writeStringList(this.labels);
		dest.writeTypedList(this.topicList);
		dest.writeString(this.chatGroupRegu);
		dest.writeParcelable(this.manager, flags);
		dest.writeByte(this.touristsMsgEnabled ? (byte) 1 : (byte) 0);
		dest.writeString(this.shareMessage);
		dest.writeLong(this.muteTime);
		dest.writeInt(this.imShareInviteSuid);
		dest.writeInt(this.inviteMessageId);
		dest.writeLong(this.curServerTimestamp);
		dest.writeByte(this.selfBuild ? (byte) 1 : (byte) 0);
		dest.writeByte(this.open ? (byte) 1 : (byte) 0);
		dest.writeByte(this.needApply ? (byte) 1 : (byte) 0);
		dest.writeInt(this.owner);
		dest.writeLong(this.createTime);
		dest.writeByte(this.noVacancies ? (byte) 1 : (byte) 0);
		dest.writeByte(this.vipIncMember ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.createMsg, flags);
		dest.writeTypedList(this.noticeMsgList);
		dest.writeString(this.memberLimitDesc);
		// Written last, so a list already built by getAuthorUrlList survives the round trip; if it
		// was still null it comes back null and is rebuilt lazily.
		dest.writeStringList(this.authorUrlList);
	}

	/**
	 * Reads every value in the same order writeToParcel wrote it; inserting or moving a field on
	 * only one side shifts all later reads and corrupts them.
	 */
	protected CirclesData(Parcel in) {
		this.id = in.readInt();
		this.icon = in.readString();
		this.name = in.readString();
		this.desc = in.readString();
		this.postCnt = in.readInt();
		this.participator = in.readInt();
		this.followed = in.readByte() != 0;
		this.groupIdList = in.createStringArrayList();
		this.groupId = in.readString();
		this.contritionUserList = in.createTypedArrayList(SimpleUserData.CREATOR);
		this.groupChatUserList = in.createTypedArrayList(GroupUser.CREATOR);
		this.coverImg = in.readString();
		this.memberCount = in.readInt();
		this.labels = in.createStringArrayList();
		this.topicList = in.createTypedArrayList(TopicCollData.CREATOR);
		this.chatGroupRegu = in.readString();
		// readParcelable needs the class loader to find GroupManagerData's CREATOR; createMsg
		// below is read the same way.
		this.manager = in.readParcelable(GroupManagerData.class.getClassLoader());
		this.touristsMsgEnabled = in.readByte() != 0;
		this.shareMessage = in.readString();
		this.muteTime = in.readLong();
		this.imShareInviteSuid = in.readInt();
		this.inviteMessageId = in.readInt();
		this.curServerTimestamp = in.readLong();
		this.selfBuild = in.readByte() != 0;
		this.open = in.readByte() != 0;
		this.needApply = in.readByte() != 0;
		this.owner = in.readInt();
		this.createTime = in.readLong();
		this.noVacancies = in.readByte() != 0;
		this.vipIncMember = in.readByte() != 0;
		this.createMsg = in.readParcelable(CirclesCreateMsg.class.getClassLoader());
		this.noticeMsgList = in.createTypedArrayList(CirclesNoticeMsg.CREATOR);
		this.memberLimitDesc = in.readString();
		this.authorUrlList = in.createStringArrayList();
	}

	public static final Creator<CirclesData> CREATOR = new Creator<CirclesData>() {
		@Override
		public CirclesData createFromParcel(Parcel source) {
			return new CirclesData(source);
		}

		@Override
		public CirclesData[] newArray(int size) {
			return new CirclesData[size];
		}
	};

	/**
	 * Plain Gson holder with no Parcelable support.
	 */
	public static class CoverData {
		private String icon;// 图标路径
		private String name;// 圈子名

		public String getIcon() {
			return icon;
		}

		public String getName() {
			return name;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * One chat group user from chat_group_users; Gson maps the JSON key picurl onto pic and the
	 * other fields by name.
	 */
	public static class GroupUser implements Parcelable {
		private String name;
		@SerializedName("picurl")
		private String pic;
		private String suid;
		private String icon;

		public GroupUser() {

		}

		public String getIcon() {
			return icon;
		}

		public String getName() {
			return name;
		}

		/**
		 * Prefers icon when it is non-empty and falls back to pic, which may itself be null; for
		 * icon "" and pic "p.png" it returns "p.png".
		 */
		public String getPic() {
			if (!StringUtils.isEmpty(icon)) {
				return icon;
			}
			return pic;
		}

		public String getSuid() {
			return suid;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public void setSuid(String suid) {
			this.suid = suid;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes name, pic, suid and icon in that order for the Parcel constructor to read back;
		 * pic holds the raw picurl value, not the getPic result.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.name);
			dest.writeString(this.pic);
			dest.writeString(this.suid);
			dest.writeString(this.icon);
		}

		protected GroupUser(Parcel in) {
			this.name = in.readString();
			this.pic = in.readString();
			this.suid = in.readString();
			this.icon = in.readString();
		}

		public static final Creator<GroupUser> CREATOR = new Creator<GroupUser>() {
			@Override
			public GroupUser createFromParcel(Parcel source) {
				return new GroupUser(source);
			}

			@Override
			public GroupUser[] newArray(int size) {
				return new GroupUser[size];
			}
		};
	}


}

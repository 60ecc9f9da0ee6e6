package com.soldaren.wallpaper.model;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.manager.MessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the message center's head grid: message type, title, icon and the new-message
 * dot. The title must equal the page title the message center routes by.
 */
public class MessageHeadData {
	public int messageType;
	public String name;
	public int resId;
	public boolean hasNew;

	public MessageHeadData(int messageType, String name, int resId, boolean hasNew) {
		this.messageType = messageType;
		this.name = name;
		this.resId = resId;
		this.hasNew = hasNew;
	}

	/**
	 * New fans (100), praises (101), comments (102) and shares (103), each with its current dot state.
	 */
	public static List<MessageHeadData> buildMsgHeadList() {
		List<MessageHeadData> list = new ArrayList<>();
		list.add(new MessageHeadData(100, "新增粉丝", R.drawable.wallpaperdd_icon_message_page_new_fans,
				MessageManager.getInstance().hasNewMessage(100)));
		list.add(new MessageHeadData(101, "收到的赞", R.drawable.wallpaperdd_icon_message_page_praise,
				MessageManager.getInstance().hasNewMessage(101)));
		list.add(new MessageHeadData(102, "评论我的", R.drawable.wallpaperdd_icon_message_page_comment,
				MessageManager.getInstance().hasNewMessage(102)));
		list.add(new MessageHeadData(103, "分享我的", R.drawable.wallpaperdd_icon_message_page_share,
				MessageManager.getInstance().hasNewMessage(103)));
		return list;
	}
}

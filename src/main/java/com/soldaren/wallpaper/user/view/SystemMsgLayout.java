package com.soldaren.wallpaper.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.UserSysMessageList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.MessageManager;
import com.soldaren.wallpaper.model.UserSysMessageData;
import com.soldaren.wallpaper.utils.DateTimeUtil;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.Date;

/**
 * Conversation row that merges two system message lists (flag true and false) and shows whichever
 * list's first item is newer.
 */
public class SystemMsgLayout extends RelativeLayout {
	private TextView timeView;
	private TextView lastMsgView;
	private UserSysMessageList sysMsgList;
	private UserSysMessageList userMsgList;
	private IMelnodexListListener sysMsgListener;
	private IMelnodexListListener userMsgListener;
	private View dotView;

	public SystemMsgLayout(Context context) {
		super(context);
		initView(context);
	}

	public SystemMsgLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SystemMsgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.wallpaperdd_system_msg_conversation_layout, this);
		lastMsgView = findViewById(R.id.conversation_last_msg);
		timeView = findViewById(R.id.conversation_time);
		dotView = findViewById(R.id.message_dot_view);

		int userId = WallpaperLoginUtils.getInstance().getUserId();
		sysMsgList = WallpaperListManager.getInstance().getUserSysMessageList(true, userId);
		if (sysMsgList != null) {
			sysMsgListener = this::onSysMsgListChanged;
			sysMsgList.addListener(sysMsgListener);
			if (sysMsgList.isEmptyList()) {
				sysMsgList.retrieveData();
			} else {
				refreshLastMessage();
			}
		}

		// refreshLastMessage draws nothing until both lists are assigned. If either lookup returns
		// null, the row keeps the layout's defaults.
		userMsgList = WallpaperListManager.getInstance().getUserSysMessageList(false, userId);
		if (userMsgList != null) {
			userMsgListener = this::onUserMsgListChanged;
			userMsgList.addListener(userMsgListener);
			if (userMsgList.isEmptyList()) {
				userMsgList.retrieveData();
			} else {
				refreshLastMessage();
			}
		}
	}

	private void onSysMsgListChanged(MelnodexList list, int status) {
		if (status == 0) {
			refreshLastMessage();
		}
	}

	private void onUserMsgListChanged(MelnodexList list, int status) {
		if (status == 0) {
			refreshLastMessage();
		}
	}

	private void refreshLastMessage() {
		// Both lists are needed, because the shown message is picked by comparing their first
		// items.
		if (lastMsgView == null || sysMsgList == null || userMsgList == null) {
			return;
		}
		UserSysMessageData sysMsg = null, userMsg;
		if (!sysMsgList.isEmptyList()) {
			sysMsg = sysMsgList.getListData(0);
		}
		if (!userMsgList.isEmptyList()) {
			userMsg = userMsgList.getListData(0);
			// The newer item wins. On equal times the message from sysMsgList is kept.
			if (userMsg != null && (sysMsg == null || sysMsg.getTime() < userMsg.getTime())) {
				sysMsg = userMsg;
			}
		}
		if (sysMsg != null) {
			lastMsgView.setText(sysMsg.getTitle());
			// Seconds are converted to milliseconds in long arithmetic, e.g. 1,700,000,000 s gives
			// 1,700,000,000,000 ms.
			timeView.setText(DateTimeUtil.getTimeFormatText(new Date(sysMsg.getTime() * 1000L)));
		} else {
			lastMsgView.setText("还未收到新的系统消息哦");
			timeView.setText("");
		}
		// The dot is refreshed on every text redraw, so the two stay in step.
		updateDotStatus();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Both listeners are removed so neither list calls back into a detached view.
		if (sysMsgList != null) {
			if (sysMsgListener != null) {
				sysMsgList.removeListener(sysMsgListener);
				sysMsgListener = null;
			}
			sysMsgList = null;
		}
		if (userMsgList != null) {
			if (userMsgListener != null) {
				userMsgList.removeListener(userMsgListener);
				userMsgListener = null;
			}
			userMsgList = null;
		}
	}

	public void updateDotStatus() {
		if (dotView != null) {
			dotView.setVisibility(MessageManager.getInstance().hasSystemNewMessage() ? VISIBLE : GONE);
		}
	}
}

package com.soldaren.wallpaper.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CirclesMsgList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.MessageManager;
import com.soldaren.wallpaper.model.circles.CirclesMsgData;
import com.soldaren.wallpaper.utils.DateTimeUtil;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.Date;

/**
 * Conversation row for the circles notices of the logged-in user. It shows the newest message's
 * text and time, plus a dot while MessageManager reports new system messages.
 */
public class GroupMsgLayout extends RelativeLayout {
	private TextView timeView;
	private TextView lastMsgView;
	private CirclesMsgList circlesMsgList;
	private IMelnodexListListener listener;
	private View dotView;

	public GroupMsgLayout(Context context) {
		super(context);
		initView(context);
	}

	public GroupMsgLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GroupMsgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.wallpaperdd_system_msg_conversation_layout, this);
		lastMsgView = findViewById(R.id.conversation_last_msg);
		timeView = findViewById(R.id.conversation_time);
		dotView = findViewById(R.id.message_dot_view);

		ImageView iconView = findViewById(R.id.conversation_icon);
		iconView.setImageResource(R.drawable.wallpaperdd_icon_message_page_circles);
		TextView titleView = findViewById(R.id.conversation_title);
		titleView.setText("圈子通知");

		int userId = WallpaperLoginUtils.getInstance().getUserId();
		circlesMsgList = WallpaperListManager.getInstance().getCirclesSysMessageList(userId);
		// With no list for this user, nothing is registered and the row keeps the layout's default
		// text.
		if (circlesMsgList != null) {
			listener = this::onListChanged;
			circlesMsgList.addListener(listener);
			// An empty list is fetched, and the row fills in later through onListChanged. A
			// non-empty list is shown straight away.
			if (circlesMsgList.isEmptyList()) {
				circlesMsgList.retrieveData();
			} else {
				refreshLastMessage();
			}
		}
	}

	private void onListChanged(MelnodexList list, int status) {
		// Only status 0 redraws; any other status leaves the current text in place.
		if (status == 0) {
			refreshLastMessage();
		}
	}

	private void refreshLastMessage() {
		if (lastMsgView == null || circlesMsgList == null) {
			return;
		}
		// Item 0 is treated as the newest message.
		CirclesMsgData data = circlesMsgList.getListData(0);
		if (data != null) {
			lastMsgView.setText(data.getDesp());
			// getTime() is in seconds. The 1000L keeps the multiplication in long, e.g.
			// 1,700,000,000 s becomes 1,700,000,000,000 ms without int overflow.
			timeView.setText(DateTimeUtil.getTimeFormatText(new Date(data.getTime() * 1000L)));
		} else {
			lastMsgView.setText("还未收到新的系统消息哦");
			timeView.setText("");
		}
		updateDotStatus();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistering here keeps the list from calling back into a detached view. Nulling the
		// list makes any later refreshLastMessage return early.
		if (circlesMsgList != null) {
			if (listener != null) {
				circlesMsgList.removeListener(listener);
				listener = null;
			}
			circlesMsgList = null;
		}
	}

	public void updateDotStatus() {
		if (dotView != null) {
			dotView.setVisibility(MessageManager.getInstance().hasSystemNewMessage() ? VISIBLE : GONE);
		}
	}
}

/*
 * Fetches and parses pages of circle notification messages, and tracks the highest system notice
 * id recorded so far. getListContent asks for messages older than the last loaded one, and
 * parseContent turns the response's noti_msgs array into CirclesMsgData entries.
 * setSysNewMessageId and hasSystemNewMessage share sysNewMessageId, which is compared against the
 * logged-in user's newest group notice id.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.circles.CirclesMsgData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class CirclesMsgList extends MelnodexList<CirclesMsgData> {
	/**
	 * Starts at 0 and only grows through setSysNewMessageId.
	 */
	private long sysNewMessageId;

	public CirclesMsgList() {
		super(WallpaperListManager.LID_CIRCLES_MSG_LIST);
	}

	@Override
	protected byte[] getListContent(boolean isRefresh) {
		// A refresh or an empty list keeps -1 to ask for the first page; otherwise the last loaded
		// id is sent with "old" so the next page continues after it.
		int preId = -1;
		if (!isEmptyList() && !isRefresh) {
			preId = mData.get(mData.size() - 1).getId();
		}

		return AppDepend.Ins.provideDataManager().getGroupMsgList(preId, "old").execute().getData();
	}

	@Override
	protected MyArrayList<CirclesMsgData> parseContent(InputStream inputStream) {
		MyArrayList<CirclesMsgData> list = null;

		try {
			String result = IOUtils.convertStreamToString(inputStream);
			JSONObject jsonObject = new JSONObject(result);
			int err = JsonUtils.getInt(jsonObject, "err");
			JSONObject data = JsonUtils.getJsonObject(jsonObject, "data");

			// A nonzero err or missing data leaves list null, so null is returned; a missing
			// noti_msgs array instead gives an empty list that still carries hasMore.
			if (err == 0 && data != null) {
				list = new MyArrayList<>();
				list.hasMore = JsonUtils.getBoolean(data, "hasmore");

				JSONArray notiMsgs = JsonUtils.getJsonArray(data, "noti_msgs");
				if (notiMsgs == null) {
					return list;
				}
				for (int i = 0; i < notiMsgs.length(); ++i) {
					// Entries Gson can't map are skipped, but a non-object element throws and the
					// catch drops the whole page to null.
					CirclesMsgData notiMsgData = GsonUtils.jsonToBean(((JSONObject) notiMsgs.get(i)).toString(), CirclesMsgData.class);
					if (notiMsgData != null) {
						list.add(notiMsgData);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return list;
	}

	public boolean hasSystemNewMessage() {
		UserData userData = WallpaperLoginUtils.getInstance().getUserData();

		if (userData != null) {
			// True only with a logged-in user whose newest notice id is above the stored one, e.g.
			// 12 against 10.
			if (userData.getNewest_group_noti_id() > sysNewMessageId) {
				return true;
			}
		}

		return false;
	}

	public void setSysNewMessageId(long sysNewMessageId) {
		// Equal or smaller ids are ignored, so the stored id never moves back: setting 8 after 10
		// keeps 10.
		if (sysNewMessageId > this.sysNewMessageId) {
			this.sysNewMessageId = sysNewMessageId;
		}
	}
}

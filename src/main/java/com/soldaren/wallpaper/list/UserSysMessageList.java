/*
 * Loads system messages, either interactive or official depending on the constructor flag, from a
 * JSON envelope made of err, data, hasmore and msgs. Pages are fetched backwards, using the id of
 * the last loaded message as the cursor. mUsedSysMessageId records the highest id the user has
 * read. hasSystemNewMessage compares it with the newest id in the logged-in user's data.
 * SysMessageCache writes messages back in the same envelope, so its read goes through parseContent
 * as well.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.wallpaper.data.parser.SystemMessageParse;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.UserSysMessageData;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统消息列表，每个元素均来自服务器返回的msgs数组项
 */
public class UserSysMessageList extends MelnodexList<UserSysMessageData> {
	private static final String logTag = UserSysMessageList.class.getSimpleName();

	// 已读取的系统消息的id
	public long mUsedSysMessageId = 0;

	// 系统消息类型，true：互动消息；false：非互动消息
    private boolean interactOnly = false;

    public UserSysMessageList(boolean interactOnly) {
	    // The two kinds get different list ids, so they do not share an id.
	    super(interactOnly ? WallpaperListManager.LID_USER_SYS_INTERACT_MESSAGE_LIST : WallpaperListManager.LID_USER_SYS_OFFICIAL_MESSAGE_LIST);
        this.interactOnly = interactOnly;
	}

    @Override
    protected byte[] getListContent(boolean isFirstPage) {
        long lastMessageId = -1;

        // list为非空、且不是第一页才会取上一页的末尾id，查询更老的数据
        if (!isEmptyList() && !isFirstPage) {
            // The cursor is the last loaded message's id; it stays -1 on a first page or an empty
            // list.
            lastMessageId = mData.get(mData.size() - 1).getId();
        }

        return AppDepend.Ins.provideDataManager().getSystemMessageList(interactOnly, lastMessageId).execute().getData();
    }

	public boolean hasSystemNewMessage(){
		UserData data = WallpaperLoginUtils.getInstance().getUserData();
		if (data != null) {
			// Example: a newest id of 57 against a used id of 50 gives true; after
			// setSysNewMessageId(57) it gives false. Without a logged-in user the answer is always
			// false.
			long newestSysMsgId = interactOnly ? data.getNewest_sys_interact_msg_id() : data.getNewest_sys_msg_id();
			return (newestSysMsgId > mUsedSysMessageId);
		}
        return false;
	}

	@Override
	protected MyArrayList<UserSysMessageData> parseContent(InputStream is) {
		try {
			String contentText = IOUtils.convertStreamToString(is);
			JSONObject rootJson = new JSONObject(contentText);
			int errCode = JsonUtils.getInt(rootJson, "err");

			// A non-zero err is treated as a failed load and gives null.
			if (errCode != 0) {
				return null;
			}

			JSONObject dataJson = JsonUtils.getJsonObject(rootJson, "data");
			if (dataJson == null) {
				return null;
			}

			MyArrayList<UserSysMessageData> msgList = new MyArrayList<>();

			msgList.hasMore = JsonUtils.getBoolean(dataJson, "hasmore");

			JSONArray msgsArray = JsonUtils.getJsonArray(dataJson, "msgs");
			if (msgsArray == null) {
				// A missing msgs array is not a failure: it yields an empty list that still
				// carries the hasmore value read above.
				return msgList;
			}

			for (int i = 0; i < msgsArray.length(); i++) {
				// An entry that is not an object throws here, and the outer catch then discards
				// the whole page.
				JSONObject json = (JSONObject) msgsArray.get(i);
				// Entries the parser rejects are dropped, so the list can be shorter than msgs.
				UserSysMessageData item = SystemMessageParse.getIns().parse(json);
				if (item != null) {
					msgList.add(item);
				}
			}

			return msgList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setSysNewMessageId(long sys_msg_id) {
		// 只有设置的最大值大于目前的id时，才更新id
		if (sys_msg_id > mUsedSysMessageId) {
			mUsedSysMessageId = sys_msg_id;
		}
	}

	private class SysMessageCache extends MelnodexCache<MyArrayList<UserSysMessageData>> {
		private SysMessageCache(String cacheKey) {
			super(cacheKey);
			setCacheValidTime(20);
		}

		@Override
		protected MyArrayList<UserSysMessageData> onReadCache() {
			try {
				// The file is parsed like a server reply, so onWriteCache must keep the err, data
				// and msgs layout.
				return parseContent(new FileInputStream(mCachePath + mCacheKey));
			} catch (Exception e) {
				DDLog.e(logTag, "onReadCache: " + e.getMessage());
				return null;
			}
		}

		@Override
		protected boolean onWriteCache(MyArrayList<UserSysMessageData> cacheData) {
			if (cacheData == null) {
				return false;
			}
			try {
				JSONArray dataJson = new JSONArray();
				for (UserSysMessageData item : cacheData) {
					// Null items are left out of the file.
					if (item == null) continue;

					JSONObject json = new JSONObject();
					json.put("id", item.getId());
					// Text fields go through ConvertUtils with an empty default before they are
					// stored.
					json.put("title", ConvertUtils.convertToString(item.getTitle(), ""));
					json.put("type", item.getType());
					json.put("time", ConvertUtils.convertToString(item.getTime(),""));
					json.put("desp", ConvertUtils.convertToString(item.getDesc(),""));
					json.put("content", ConvertUtils.convertToString(item.getContent(),""));
					dataJson.put(json);
				}

				JSONObject msgsJson = new JSONObject();
				msgsJson.put("msgs", dataJson);
				msgsJson.put("hasmore", cacheData.hasMore);

				JSONObject rootJson = new JSONObject();
				// err is written as 0 so that parseContent accepts the cached file instead of
				// returning null.
				rootJson.put("err", 0);
				rootJson.put("data", msgsJson);

				return FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, rootJson.toString());
			} catch (Exception e) {
				DDLog.e(logTag, "onWriteCache: " + e.getMessage());
				return false;
			}
		}
	}

}

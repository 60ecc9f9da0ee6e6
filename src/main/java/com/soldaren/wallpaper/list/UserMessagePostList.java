/*
 * Loads the current user's message feed from the server as JSON, keeps the post each message
 * carries, and pages by message id rather than by page number. getListContent asks for newer
 * messages after latestMessageId or older ones before oldestMessageId. parseContent raises
 * latestMessageId and stages the page's last id in pageOldestMessageId. updateData then saves the
 * read marker, merges the posts and commits the staged id as the new anchor when the page is kept.
 * parseContent must therefore run before updateData for the same page.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.manager.UserDataManager;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserMessageData;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表, 数据来自服务器
 */
public class UserMessagePostList extends BasePostList {
	private static final String logTag = UserMessagePostList.class.getSimpleName();

	private int latestMessageId; // 服务器返回的最新的消息id，用来记录已读消息
	private int oldestMessageId; // id of the last message behind mData, the anchor of an older page
	/**
	 * Only becomes oldestMessageId in updateData; a first page that is merely prepended leaves the
	 * anchor where it was.
	 */
	private int pageOldestMessageId; // id of the last message of the page just parsed

	public UserMessagePostList(int userID) {
		super(999999971, true);

		mCache = new PostListCache(CacheKeyManager.getInstance().getUserAttentionPostKey(userID));
	}

	@Override
	protected byte[] getListContent(boolean isFirstPage) {
	    // With an empty list the request keeps -1 and order "new", which asks for the newest page.
	    int firstMessageId = -1;
	    String orderType = "new";
	    if (mData != null && mData.size() > 0) {
	        if (isFirstPage) {
	            // 获取最新的消息
                firstMessageId = latestMessageId;
            } else {
	            // 获取比list中最后一条数据还要老的数据
                orderType = "old";
                // An older page is anchored on the id of the last message already loaded, not on a
                // page number. mData holds the messages' posts, whose ids are not message ids.
                firstMessageId = oldestMessageId;
            }
        }
		return AppDepend.Ins.provideDataManager().getUserMessageList(1,"",orderType,firstMessageId,mPageSize).execute().getData();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected MyArrayList<PostData> parseContent(InputStream is) {
		try {
			MyArrayList<UserMessageData> messageList = new MyArrayList<>();
			String contentText = IOUtils.convertStreamToString(is);
			JSONObject json = new JSONObject(contentText);
			// A missing hasmore key counts as true, so paging continues.
			messageList.hasMore = json.has("hasmore") ? ConvertUtils.convertToBoolean(json.get("hasmore"),true) : true;
			// A response without a msg key throws here; the outer catch then returns null for the
			// whole page.
			JSONArray array = (JSONArray)json.get("msg");
			for (int i = 0; i < array.length(); i++) {
			    // Each message has its own try, so one malformed entry is logged and skipped while
			    // the rest still load.
			    try{
                    UserMessageData bean = new UserMessageData();
                    JSONObject objectJson = (JSONObject)array.get(i);
                    // An entry with no id key throws here and is dropped by the per-item catch
                    // below.
                    bean.setId(ConvertUtils.convertToInt(objectJson.get("id"),0));
                    JSONObject postJson = null;
                    try {
                        // A missing or non-object res leaves postJson null; the message is still
                        // added without a post, so it still counts for the id markers.
                        postJson = (JSONObject)objectJson.get("res");
                    }catch (Exception e){
                        // 没有res字段时忽略
                    }
                    try{
                        if (postJson !=null) {
                            // If Gson fails, the add below is skipped, so the message affects
                            // neither the posts nor the markers.
                            PostData postData = GsonUtils.jsonToBean(postJson.toString(), PostData.class);
                            bean.setPostData(postData);
                        }
                        messageList.add(bean);
                    }catch (Exception e){
                        DDLog.e(logTag,"parseContent: "+e.getMessage());
                    }
                }catch (Exception e){
			        DDLog.e(logTag,"parseContent: "+e.getMessage());
                }
			}

			MyArrayList<PostData> postList = new MyArrayList<>();
			// The current anchor is the default, so an empty page leaves the older-page position
			// unchanged.
			pageOldestMessageId = oldestMessageId;
			if (!ListUtils.isEmpty(messageList)) {
			    // The first parsed message can raise the read marker, even if it carries no post; an older page never lowers it.
			    // On an empty page the previous value and the default hasMore stay.
			    latestMessageId = Math.max(latestMessageId, messageList.get(0).getId());
			    // Example: page ids 120 down to 101 with a previous latest of 110 give
			    // latestMessageId 120 and pageOldestMessageId 101.
			    pageOldestMessageId = messageList.get(messageList.size() - 1).getId();
                postList.hasMore = messageList.hasMore;
                for (UserMessageData messageData : messageList) {
                    if (messageData != null && messageData.getPostData() != null) {
                        // Messages without a post are dropped, so postList can be shorter than the
                        // page; this is why paging uses ids and not sizes.
                        postList.add(messageData.getPostData());
                    }
                }
            }
			return postList;
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure, such as text that is not JSON, yields null instead of a list.
			return null;
		}
	}

    /**
     * 删除缓存，下次进入时会重新读取
     */
	public void setForceOld() {
	    // Emptying mData makes the next request a fresh "new" page with id -1.
	    if (mData != null) {
	        mData.clear();
        }
		if (mCache != null) {
			mCache.setForceOld();
		}
	}

	/**
	 * The read marker is saved on every update, older pages included; that is harmless because
	 * latestMessageId only grows.
	 */
	@Override
	protected void updateData(boolean isFirstPage, MyArrayList<PostData> newData) {
	    // 更新已读消息的id
        UserDataManager.updateUserDynamicMessageId(latestMessageId);

        // On an empty list the page is taken whole and its last id becomes the anchor.
        if (mData == null || mData.size() == 0) {
            mData = newData;
            oldestMessageId = pageOldestMessageId;
            return;
        }

        if (isFirstPage) {
            // A refresh that brings posts and reports more replaces the list and restarts the
            // anchor from this page; otherwise the new posts are prepended and the older anchor
            // stays.
            if (newData.hasMore && newData.size() > 0) {
                mData = newData;
                oldestMessageId = pageOldestMessageId;
            } else {
                // 在当前mData前面添加新数据
                mData.addAll(0, newData);
            }
        } else {
            // An older page is appended and the anchor moves to that page's last message.
            mData.addAll(newData);
            oldestMessageId = pageOldestMessageId;
        }
    }
}

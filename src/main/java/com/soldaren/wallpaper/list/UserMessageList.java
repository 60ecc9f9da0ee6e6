/*
 * Loads a user's messages of one type from the data manager page by page, parses the JSON reply
 * into UserMessageData and caches the list in a file. getListContent picks a direction and anchor
 * id from the current data, parseContent decodes the reply, and updateData merges the page into
 * mData. Ids flagged as new are collected in a static set per message type, shared by all
 * instances under the class lock, which getNewMsgSize, isNewMsg and removeNewMsg read and trim.
 * The cache writer emits the same JSON shape the parser reads, so cached data is decoded by
 * parseContent as well.
 */
package com.soldaren.wallpaper.list;

import android.util.SparseArray;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.UserMessageData;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMessageList extends MelnodexList<UserMessageData> {
    private static final String TAG = "UserMessageList";
    /**
     * Keyed by msgType, each value holding the ids still marked new; static so every instance of a
     * type sees and trims the same set, and accessed only under the UserMessageList.class lock.
     */
    private static SparseArray<Set<Integer>> newMsgIds = new SparseArray<>();
    private boolean hasNew;
    private int msgType;
    private String token;
    private int userId;

    /**
     * Stores one list as a JSON file at mCachePath + mCacheKey.
     */
    private class MessageListCache extends MelnodexCache<MyArrayList<UserMessageData>> {
        private MessageListCache(String cacheKey) {
            super(cacheKey);
            setCacheValidTime(20);
        }

        @Override
        protected MyArrayList<UserMessageData> onReadCache() {
            try {
                InputStream is = new FileInputStream(mCachePath + mCacheKey);
                // The cache file is parsed exactly like a server reply, so a bad file yields null
                // through parseContent's own error handling.
                return UserMessageList.this.parseContent(is);
            } catch (FileNotFoundException e) {
                DDLog.e(UserMessageList.TAG, "onReadCache: " + e.getMessage());
                return null;
            } catch (ArrayIndexOutOfBoundsException e) {
                DDLog.e(UserMessageList.TAG, "onReadCache: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected boolean onWriteCache(MyArrayList<UserMessageData> list) {
            if (list == null) {
                return false;
            }
            try {
                JSONObject json = new JSONObject();
                // Uses the server's keys hasmore and msg so parseContent can read the file back.
                json.put("hasmore", list.hasMore);
                JSONArray msgs = new JSONArray();
                Iterator it = list.iterator();
                // Runs until the iterator is exhausted, then writes the file; null entries are
                // skipped.
                while (true) {
                    if (!it.hasNext()) {
                        json.put("msg", msgs);
                        return FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, json.toString());
                    }
                    UserMessageData data = (UserMessageData) it.next();
                    if (data != null) {
                        JSONObject msg = new JSONObject();
                        msg.put("id", data.getId());
                        msg.put("date", ConvertUtils.convertToString(data.getDate(), ""));
                        msg.put("act", ConvertUtils.convertToString(data.getAct(), ""));
                        msg.put("type", ConvertUtils.convertToString(data.getType(), ""));
                        // Always written as false, so reading the cache back never adds ids to
                        // newMsgIds again.
                        msg.put("new", false);
                        msg.put("text", ConvertUtils.convertToString(data.getSysText(), ""));
                        msg.put("title", ConvertUtils.convertToString(data.getSysTitle(), ""));
                        msg.put("url", ConvertUtils.convertToString(data.getSysUrl(), ""));
                        try {
                            // A failure serialising the sender is swallowed and the message is
                            // still written without from.
                            msg.put("from", new JSONObject(GsonUtils.toJsonString(data.getFrom())));
                        } catch (Exception e) {
                        }
                        try {
                            // The res object is chosen by type to match the parser, with video and
                            // pic both using the media data.
                            if ("post".equalsIgnoreCase(data.getType()) && data.getPostData() != null) {
                                msg.put("res", new JSONObject(GsonUtils.toJsonString(data.getPostData())));
                            } else if ("video".equalsIgnoreCase(data.getType()) && data.getMediaData() != null) {
                                msg.put("res", new JSONObject(GsonUtils.toJsonString(data.getMediaData())));
                            } else if ("pic".equalsIgnoreCase(data.getType()) && data.getMediaData() != null) {
                                msg.put("res", new JSONObject(GsonUtils.toJsonString(data.getMediaData())));
                            } else if ("comment".equalsIgnoreCase(data.getType()) && data.getCommentData() != null) {
                                msg.put("res", new JSONObject(GsonUtils.toJsonString(data.getCommentData())));
                            }
                        } catch (Exception e) {
                        }
                        msgs.put(msg);
                    }
                }
            } catch (Exception e) {
                DDLog.e(UserMessageList.TAG, "onWriteCache: " + e.getMessage());
                return false;
            }
        }
    }

    public UserMessageList(int userId, int msgType, String token) {
        super(WallpaperListManager.LID_USER_MESSAGE_LIST);
        this.userId = userId;
        this.msgType = msgType;
        this.token = token;
        // The key combines userId, msgType and token, so each combination gets its own cache file.
        this.mCache = new MessageListCache(CacheKeyManager.getInstance().getUserMessageListKey(this.userId, this.msgType, this.token));
    }

    @Override
    protected byte[] getListContent(boolean bRefresh) {
        String direction;
        int msgId;
        // An empty list asks for the newest page with anchor -1; a refresh asks for messages newer
        // than the first item, and loading more asks for older ones than the last, for example ids
        // 90..71 give "new", 90 or "old", 71.
        if (this.mData == null || this.mData.size() <= 0) {
            msgId = -1;
            direction = "new";
        } else if (bRefresh) {
            direction = "new";
            msgId = this.mData.get(0).getId();
        } else {
            direction = "old";
            msgId = this.mData.get(this.mData.size() - 1).getId();
        }
        return AppDepend.Ins.provideDataManager().getUserMessageList(this.msgType, this.token, direction, msgId, this.mPageSize).execute().getData();
    }

    public int getNewMsgSize() {
        int i;
        synchronized (UserMessageList.class) {
            // Returns 0 when this message type has no set yet.
            if (newMsgIds == null || newMsgIds.get(this.msgType) == null) {
                i = 0;
            } else {
                i = newMsgIds.get(this.msgType).size();
            }
        }
        return i;
    }

    public boolean isHasNew() {
        return this.hasNew;
    }

    public boolean isNewMsg(int id) {
        synchronized (UserMessageList.class) {
            // True only when the id is in this type's set.
            if (newMsgIds == null || newMsgIds.get(this.msgType) == null || !newMsgIds.get(this.msgType).contains(Integer.valueOf(id))) {
                return false;
            }
            return true;
        }
    }

    @Override
    protected MyArrayList<UserMessageData> parseContent(InputStream stream) {
        try {
            MyArrayList<UserMessageData> list = new MyArrayList<>();
            String content = IOUtils.convertStreamToString(stream);
            JSONObject json = new JSONObject(content);
            // Throws when "hasmore" is missing.
            list.hasMore = ConvertUtils.convertToBoolean(json.get("hasmore"), false);
            // A missing or non-array msg throws, and the outer catch then returns null for the
            // whole reply.
            JSONArray msgArray = (JSONArray) json.get("msg");
            // Each message is parsed in its own try, so one bad entry, such as one without an id,
            // is logged and dropped while the rest are kept.
            for (int i = 0; i < msgArray.length(); i++) {
                try {
                    UserMessageData data = new UserMessageData();
                    JSONObject msgJson = (JSONObject) msgArray.get(i);
                    data.setId(ConvertUtils.convertToInt(msgJson.get("id"), 0));
                    try {
                        data.setDate(ConvertUtils.convertToString(msgJson.get("date"), ""));
                    } catch (Exception e) {
                    }
                    // Type 2 forces act "system" and type 1 forces "follow_post"; other types take
                    // act from the JSON.
                    if (this.msgType == 2) {
                        data.setAct("system");
                    } else if (this.msgType == 1) {
                        data.setAct("follow_post");
                    } else {
                        try {
                            data.setAct(ConvertUtils.convertToString(msgJson.get("act"), ""));
                        } catch (Exception e) {
                        }
                    }
                    try {
                        data.setNew(ConvertUtils.convertToBoolean(msgJson.get("new"), false));
                    } catch (Exception e) {
                    }
                    try {
                        data.setSysText(ConvertUtils.convertToString(msgJson.get("text"), ""));
                        data.setSysTitle(ConvertUtils.convertToString(msgJson.get("title"), ""));
                        data.setSysUrl(ConvertUtils.convertToString(msgJson.get("url"), ""));
                    } catch (Exception e) {
                    }
                    synchronized (UserMessageList.class) {
                        // New ids go into the shared set for this type, created on first use; a
                        // HashSet keeps each id once.
                        if (data.isNew() && newMsgIds != null) {
                            Set<Integer> ids = newMsgIds.get(this.msgType);
                            if (ids == null) {
                                ids = new HashSet<>();
                                newMsgIds.put(this.msgType, ids);
                            }
                            if (!ids.contains(data.getId())) {
                                ids.add(data.getId());
                            }
                        }
                    }
                    // Type 1 is always treated as "post", so its res is parsed as PostData.
                    if (this.msgType == 1) {
                        data.setType("post");
                    } else {
                        try {
                            data.setType(ConvertUtils.convertToString(msgJson.get("type"), ""));
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // The sender object is turned into a string and read by Gson as UserData;
                        // on failure from stays unset.
                        data.setFrom(GsonUtils.jsonToBean(ConvertUtils.convertToString(msgJson.get("from"), ""), UserData.class));
                    } catch (Exception e) {
                    }
                    JSONObject resJson;
                    try {
                        resJson = (JSONObject) msgJson.get("res");
                    } catch (Exception e) {
                        resJson = null;
                    }
                    // The owner of the attached post, media or comment is replaced by the
                    // logged-in user, and media gets a simplified copy of that user.
                    if (resJson != null && data.getType() != null && data.getType().equalsIgnoreCase("post")) {
                        PostData postData = GsonUtils.jsonToBean(resJson.toString(), PostData.class);
                        if (postData != null) {
                            postData.setUser(WallpaperLoginUtils.getInstance().getUserData());
                        }
                        data.setPostData(postData);
                    } else if (resJson != null && data.getType() != null
                            && (data.getType().equalsIgnoreCase("video") || data.getType().equalsIgnoreCase("pic"))) {
                        MediaData mediaData = GsonUtils.jsonToBean(resJson.toString(), MediaData.class);
                        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
                        if (mediaData != null) {
                            mediaData.setUser(userData.convertSimpleUserData());
                        }
                        data.setMediaData(mediaData);
                    } else if (resJson != null && data.getType() != null && data.getType().equalsIgnoreCase("comment")) {
                        CommentData commentData = GsonUtils.jsonToBean(resJson.toString(), CommentData.class);
                        if (commentData != null) {
                            commentData.setUser(WallpaperLoginUtils.getInstance().getUserData());
                        }
                        data.setCommentData(commentData);
                    }
                    list.add(data);
                } catch (Exception e) {
                    DDLog.e(TAG, "parseContent: " + e.getMessage());
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void removeNewMsg(int id) {
        synchronized (UserMessageList.class) {
            synchronized (UserMessageList.class) {
                if (newMsgIds != null) {
                    // Removes the id from this type's set and does nothing when the id or the set
                    // is absent.
                    if (newMsgIds.get(this.msgType) != null && newMsgIds.get(this.msgType).contains(Integer.valueOf(id))) {
                        newMsgIds.get(this.msgType).remove(Integer.valueOf(id));
                    }
                }
            }
        }
    }

    @Override
    protected void updateData(boolean bRefresh, MyArrayList<UserMessageData> list) {
        // An empty list takes the page whole; loading more appends; a refresh with no more or no
        // items prepends and sets hasNew from hasMore; a full refresh page that has more replaces
        // the list, for example 20 loaded items become the 20 returned ones with hasNew true.
        if (this.mData == null || this.mData.size() == 0) {
            this.mData = list;
            this.hasNew = false;
        } else if (!bRefresh) {
            this.mData.addAll(list);
        } else if (!list.hasMore || list.size() <= 0) {
            this.mData.addAll(0, list);
            this.hasNew = list.hasMore;
        } else {
            this.mData = list;
            this.hasNew = list.hasMore;
        }
    }

    public void readCache() {
        if (this.mCache != null) {
            // Replaces mData with the cached list, which is null when reading fails.
            this.mData = (MyArrayList) this.mCache.readCache();
        }
    }
}

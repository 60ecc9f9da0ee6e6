/*
 * Keeps one shared set of list objects for the app, building each list the first time it is asked
 * for and handing back that same object on later requests with the same key. Lists live in nine
 * HashMaps keyed by strings made from list ids, user ids, comment types or passcodes. The general
 * map holds both "id_"-prefixed wallpaper lists and several message lists, so its key formats must
 * stay distinct. A few single lists are plain fields that callers set and read. onDestroy empties
 * every map and drops the singleton, so the next getInstance starts from nothing.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.list.collect.CollectAlbumList;
import com.soldaren.wallpaper.list.collect.CollectImageList;
import com.soldaren.wallpaper.list.collect.CollectPostList;
import com.soldaren.wallpaper.list.collect.CollectVideoList;
import com.soldaren.wallpaper.ui.local.TempMediaList;

import java.util.HashMap;

public class WallpaperListManager {
	private static final String TAG = "WallpaperListManager";
	/**
	 * Ids in this 9999999xx block name client-side list kinds; getWallpaperList matches several of
	 * them to pick which list subclass to build.
	 */
	public static final int LID_CIRCLES_TAG_GROUND = 999999964;
	public static final int LID_CIRCLES_HOT_POST_LIST = 999999965;
	public static final int LID_CIRCLES_NEW_POST_LIST = 999999966;
   public static final int LID_CIRCLES_FOLLOW_LIST = 999999967;
	public static final int LID_ORIGINAL_LIST = 999999968;
	public static final int LID_TOPIC_MEDIA_LIST = 999999969;
	public static final int LID_RECOMMEND_USER_LIST = 999999970;

	public static final int LID_USER_ATTENTION_POST_LIST = 999999971;
	public static final int LID_SEARCH_HOT_WORD_LIST = 999999972;
	public static final int LID_USER_SYS_INTERACT_MESSAGE_LIST = 999999973;
	public static final int LID_USER_SYS_OFFICIAL_MESSAGE_LIST = 999999974;
	public static final int LID_CURRENT_MELNODEX_LIST = 999999975;
	public static final int LID_SEARCH_LIST_V2 = 999999976;
	public static final int LID_USER_SUPPORT_ORIGIN_LIST = 999999977;
	public static final int LID_USER_FAVORATE_POST_ID_LIST = 999999978;
	public static final int LID_USER_FAVORATE_POST_LIST = 999999979;
	public static final int LID_USER_ATTENTION_LIST = 999999980;
	public static final int LID_USER_FANS_LIST = 999999981;
	public static final int LID_AUTO_CHANGE_IMAGE_LIST = 999999982;
	public static final int LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST = 999999983;
	public static final int LID_COMMENT_LIST = 999999984;
	public static final int LID_USER_COMMENT_LIST = 999999986;
	public static final int LID_USER_MESSAGE_LIST = 999999987;
   public static final int LID_USER_MADE_LIST = 999999988;
	public static final int LID_TEMP_MEDIA_LIST = 999999991;

	public static final int LID_USER_POST_LIST = 999999990;
	public static final int LID_USER_SELFIE_LIST = 999999992;
	public static final int LID_USER_LIVEWALLPAPER_LIST = 999999993;
   public static final int LID_USER_ALBUM_LIST = 999999995;
	public static final int LID_SERVICE_NOTIF_LIST = 999999996;//通知列表id
	public static final int LID_AUTO_CHANGE_LIST = 999999997;//自动换列表id
	public static final int LID_SEARCH_LIST = 999999998;//搜索列表id
	public static final int LID_USER_IMAGE_LIST = 999999999;//用户壁纸列表id

   /**
    * getWallpaperList treats any lid from ALBUM_ID_START_ID to ALBUM_ID_END_ID, both ends
    * included, as an album list.
    */
   public static final int ALBUM_ID_START_ID = 800000000;//专辑id的起始id
   public static final int ALBUM_ID_END_ID = 899999999;


	public static final int LID_AE_TEMP_LIST = 111;
	public static final int LID_POST_NEW_VIDEO_LIST = 110;
	public static final int LID_POST_HOT_VIDEO_LIST = 109;
	public static final int LID_VIDEO_LIST = 106;
	public static final int LID_GIF_LIST = 105;
	public static final int LID_STICKER_LIST = 112;

	public static final int LID_CIRCLES_MSG_LIST = 999999958;
	public static final int LID_TOP_FOLLOW_CIRCLES_LIST = 999999959;
	public static final int LID_CIRCLES_LABEL_LIST = 999999960;
	public static final int LID_CIRCLES_CLASS_LIST = 999999961;
	public static final int LID_RECOMMEND_TAG_LIST = 999999962;
	public static final int LID_CIRCLES_USER_LIST = 999999963;
	public static final int LID_PLUGIN_RECOMMEND_LIST = 117;
	public static final int LID_HOT_RING_LIST = 999940000;
	public static final int LID_FUNNY_GIF_LIST = 999930000;
	public static final int LID_GAME_LIST = 999950000;
	/**
	 * Created lazily by getInstance and set back to null by onDestroy.
	 */
	private static WallpaperListManager instance = null;
	/**
	 * Holds "id_<lid>" keys from getWallpaperList and getUserFavoratePostIdList, "<lid>_<uid>"
	 * keys for system and circle messages, and "<uid>_<publish>_<passcode>" keys for user
	 * messages.
	 */
	private HashMap<String,MelnodexList> generalListCache = null;
	private HashMap<String,UserAttentionList> userAttentionListCache = null;
	private HashMap<String,UserCommentList> userCommentListCache = null;
	private HashMap<String,CommentList> commentListCache = null;
	private HashMap<String,TempMediaList> tempMediaListCache = null;
	private HashMap<String,UserPostList> userPostListCache = null;
	private HashMap<String,UserMessagePostList> userMessagePostListCache = null;
	private HashMap<String,CategoryLabelList> categoryLabelListCache = null;
	private HashMap<String,CirclesList> circlesListCache = null;
	/**
	 * Not cleared by onDestroy itself; it goes away with the instance that holds it.
	 */
	private MelnodexList currentMelnoDexList = null;
	private WallpaperList currentSearchList = null;
	private PluginRecommendList pluginRecommendList = null;
	private UserFavoratePostList userFavoratePostList = null;

	/**
	 * Every map is built here, so the getters and clearMap never meet a null map on a live
	 * instance.
	 */
	private WallpaperListManager() {
		generalListCache = new HashMap<>();
		userAttentionListCache= new HashMap<>();
		userCommentListCache = new HashMap<>();
		commentListCache = new HashMap<>();
		tempMediaListCache = new HashMap<>();
		userPostListCache = new HashMap<>();
		userMessagePostListCache = new HashMap<>();
		categoryLabelListCache = new HashMap<>();
		circlesListCache = new HashMap<>();
	}

	/**
	 * After onDestroy this builds a new manager whose maps are empty and whose single-list fields
	 * are null.
	 */
	public static WallpaperListManager getInstance() {
		if (instance == null) {
			instance = new WallpaperListManager();
		}
		return instance;
	}

	/**
	 * Passes type 0, which never equals 1006, so the list kind is chosen only from lid.
	 */
	public synchronized MelnodexList getWallpaperList(int lid) {
	    return getWallpaperList(0, lid);
    }

	/**
	 * 根据id获取壁纸列表，不存在时新建
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public MelnodexList getWallpaperList(int type, int lid) {
		// For example, lid 999999999 gives key "id_999999999". The first call for a key decides
		// its subclass; a later call with another type gets the cached object back unchanged.
		String key = "id_" + lid;
		if (!generalListCache.containsKey(key)) {
			// Type 1006 is checked before any lid, so even lid 999999999 with type 1006 becomes a
			// PostList.
			if (type == 1006) {
                //动态列表类型
                generalListCache.put(key,new PostList(lid));
            } else {
				// Each branch here matches one fixed list id to its own list class.
				if (lid == LID_USER_LIVEWALLPAPER_LIST) {
					generalListCache.put(key, new CollectVideoList());
				} else if(lid == LID_USER_IMAGE_LIST){
					generalListCache.put(key, new CollectImageList());
				} else if(lid == LID_USER_ALBUM_LIST){
					generalListCache.put(key, new CollectAlbumList());
				} else if (lid == LID_USER_FAVORATE_POST_LIST) {
                    generalListCache.put(key, new CollectPostList());
                }  else if (lid == LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST) {
					generalListCache.put(key, new AutoChangeLiveWallpaperList());
				} else if (lid == LID_AUTO_CHANGE_IMAGE_LIST) {
					generalListCache.put(key, new AutoChangeImageList());
				} else if (lid == LID_USER_MADE_LIST) {
                    generalListCache.put(key, new UserMadeList());
                } else if(lid == LID_USER_SUPPORT_ORIGIN_LIST) {
					generalListCache.put(key, new UserOriginWallpaperList());
				}  else if (lid == LID_RECOMMEND_USER_LIST) {
					generalListCache.put(key, new RecommendUserList());
				}else if(lid >= ALBUM_ID_START_ID && lid <= ALBUM_ID_END_ID){
				    //专辑id区间内的列表
                    generalListCache.put(key,new WallpaperList(lid, true, false));
                }  else {
					generalListCache.put(key, new WallpaperList(lid,true,true));
				}
			}
		}
		// Callers that need a subclass must cast, which depends on which branch first created the
		// entry.
		return generalListCache.get(key);
	}

	/**
	 * 旧版详情页使用。WallpaperList 的请求不带排序、资源类型和标签（都传 null），
	 * 所以 sortType/resType/label 在这里不起作用，返回的列表与 getWallpaperList(type, lid) 相同
	 */
	public MelnodexList getWallpaperList(int type, int lid, WallpaperList.ESortType sortType,
										 WallpaperList.EResType resType, String label) {
		return getWallpaperList(type, lid);
	}

	/**
	 * 已收藏动态的 id 列表，首次取时新建并缓存
	 */
	public synchronized UserFavoratePostIdList getUserFavoratePostIdList() {
		// Uses the same "id_" key format as getWallpaperList, so the cast below depends on this
		// method having created the entry.
		String key = "id_" + LID_USER_FAVORATE_POST_ID_LIST;
		if (!generalListCache.containsKey(key)) {
			generalListCache.put(key, new UserFavoratePostIdList());
		}
		return (UserFavoratePostIdList) generalListCache.get(key);
	}

	/**
	 * Temp media lists are only stored and removed here, never created; getTempMediaList returns
	 * null for an id that was never set.
	 */
	public void removeTempMediaList(String id) {
		tempMediaListCache.remove(id);
	}

	public TempMediaList getTempMediaList(String id) {
		return tempMediaListCache.get(id);
	}

	public void setTempMediaList(String id, TempMediaList wallpaperList) {
		// A null id or null list is ignored and leaves any existing entry in place.
		if (id != null && wallpaperList != null) {
			tempMediaListCache.put(id, wallpaperList);
		}
	}

	/**
	 * Only the maps are emptied. The single-list fields are dropped along with the instance.
	 */
	public void onDestroy() {
		clearMap(generalListCache);
		clearMap(userAttentionListCache);
		clearMap(userCommentListCache);
		clearMap(commentListCache);
		clearMap(tempMediaListCache);
		clearMap(userPostListCache);
		clearMap(userMessagePostListCache);
		clearMap(categoryLabelListCache);
		clearMap(circlesListCache);
		instance=null;
	}

	/**
	 * passcode is used only when the list is first built. A later call with the same listId and
	 * uid but a different passcode gets the list built with the first passcode.
	 */
	public UserAttentionList getUserAttentionList(int listId, int uid, String passcode) {
		if (uid <= 0) {
			return null;
		}

		// For example, listId 999999980 and uid 42 give key "999999980_42".
		if (!userAttentionListCache.containsKey(listId + "_" + uid)) {
			userAttentionListCache.put(listId + "_" + uid, new UserAttentionList(listId, uid,passcode));
		}

		return userAttentionListCache.get(listId + "_" + uid);
	}

	/**
	 * Returns null for a uid of zero or less, as the other per-user getters do.
	 */
	public UserCommentList getUserCommentList(int uid) {
		if (uid <= 0) {
			return null;
		}

		String key = String.valueOf(uid);
		if (!userCommentListCache.containsKey(key)) {
			userCommentListCache.put(key, new UserCommentList(uid));
		}
		return userCommentListCache.get(key);
	}

	public CommentList getCommentList(CommentList.COMMENT_TYPE type, int id) {
		// The key joins the enum constant's name and the id, so the same id under two comment
		// types gives two separate lists.
		String key = type.name() + "_" + id;
		if (!commentListCache.containsKey(key)) {
			commentListCache.put(key, new CommentList(type, id));
		}
		return commentListCache.get(key);
	}

	/**
	 * After removal, the next getCommentList for this type and id builds a new CommentList.
	 */
	public void removePostDetailCommentList(CommentList.COMMENT_TYPE type, int id) {
		String key = type.name() + "_" + id;
		commentListCache.remove(key);
	}

	/**
	 *
	 * @param isSysInteractMessage  true：系统互动消息列表；false：官方通知消息列表
	 */
	public UserSysMessageList getUserSysMessageList(boolean isSysInteractMessage, int uid) {
		// For example, an interact list for uid 42 gets key "999999973_42", which has no "id_"
		// prefix and cannot clash with getWallpaperList entries. The uid only separates cache
		// entries; the list is built without it.
		String key = (isSysInteractMessage ? LID_USER_SYS_INTERACT_MESSAGE_LIST : LID_USER_SYS_OFFICIAL_MESSAGE_LIST) + "_" + uid;
		if (!generalListCache.containsKey(key)) {
			generalListCache.put(key, new UserSysMessageList(isSysInteractMessage));
		}
		return (UserSysMessageList) generalListCache.get(key);
	}

	public UserMessageList getUserMessageList(int uid, int publish, String passcode) {
		// A null passcode is joined as the text "null", so uid 5, publish 1 and passcode null give
		// key "5_1_null".
		String key = uid + "_" + publish + "_" + passcode;
		if (!generalListCache.containsKey(key)) {
			generalListCache.put(key, new UserMessageList(uid, publish, passcode));
		}
		return (UserMessageList) generalListCache.get(key);
	}

	/**
	 * 获取圈子消息列表
	 */
	public CirclesMsgList getCirclesSysMessageList(int uid) {
		// The uid only separates cache entries; CirclesMsgList is built without it.
		String key = LID_CIRCLES_MSG_LIST + "_" + uid;
		if (!generalListCache.containsKey(key)) {
			generalListCache.put(key, new CirclesMsgList());
		}
		return (CirclesMsgList) generalListCache.get(key);
	}

	/**
	 * 获取关注的圈子列表
	 */
	public CirclesFollowList getFollowCirclesList() {
		// Not cached: each call returns a new list.
		return new CirclesFollowList();
	}

	/**
	 * 获取关注的人的动态列表
	 */
	public UserMessagePostList getUserMessagePostList(int uid) {
		// Lists are cached per uid in their own map, under the same "<lid>_<uid>" key shape.
		if (uid <= 0) {
			return null;
		}
		String key = LID_USER_ATTENTION_POST_LIST + "_" + uid;
		if (!userMessagePostListCache.containsKey(key)) {
			userMessagePostListCache.put(key, new UserMessagePostList(uid));
		}
		return userMessagePostListCache.get(key);
	}

	/**
	 * 获取用户的个人动态列表
	 */
	public UserPostList getUserPostList(int uid, String passcode) {
		// Returns null only when neither a positive uid nor a passcode is given.
		if (uid <= 0 && StringUtils.isEmpty(passcode)) {
			return null;
		}
		// uid wins when positive. uid 7 gives "999999990_7" whatever the passcode, and uid 0 with
		// passcode "abc" gives "999999990_abc".
		String key = LID_USER_POST_LIST + "_" + (uid > 0 ? uid : passcode);
		if (!userPostListCache.containsKey(key)) {
			userPostListCache.put(key, new UserPostList(uid, passcode));
		}
		return userPostListCache.get(key);
	}

	public MelnodexList getCurrentMelnoDexList() {
		return currentMelnoDexList;
	}

	public void setCurrentMelnoDexList(MelnodexList currentMelnoDexList) {
		this.currentMelnoDexList = currentMelnoDexList;
	}

	public void removeCurrentMelnoDexList() {
		this.currentMelnoDexList = null;
	}

	/**
	 * 当前的搜索结果列表（列表 id 999999998），详情页按 id 取用
	 */
	public WallpaperList getCurrentSearchList() {
		return currentSearchList;
	}

	public void setCurrentSearchList(WallpaperList searchList) {
		this.currentSearchList = searchList;
	}

	/**
	 * 新版搜索结果列表（列表 id 999999976）：搜索页打开详情时经 setCurrentMelnoDexList 放入
	 */
	public SearchWallpaperListV2 getCurrentSearchListV2() {
		// instanceof is false for null, so this returns null when nothing is set or the current
		// list is of another class.
		return currentMelnoDexList instanceof SearchWallpaperListV2 ? (SearchWallpaperListV2) currentMelnoDexList : null;
	}

	/**
	 * 推荐给插件的壁纸列表（列表 id 117）
	 */
	public PluginRecommendList getPluginRecommendList() {
		return pluginRecommendList;
	}

	public void setPluginRecommendList(PluginRecommendList list) {
		this.pluginRecommendList = list;
	}

	public void clearPluginRecommendList() {
		this.pluginRecommendList = null;
	}

	/**
	 * 已收藏的动态列表，首次取时新建并缓存
	 */
	public synchronized UserFavoratePostList getUserFavoratePostList() {
		// Kept in a field, not the general map, so it is a different object from the
		// CollectPostList that getWallpaperList builds for the same list id.
		if (userFavoratePostList == null) {
			userFavoratePostList = new UserFavoratePostList(LID_USER_FAVORATE_POST_LIST);
		}
		return userFavoratePostList;
	}

	public CategoryLabelList getCategoryLabelList(int cid) {
		// Keyed by cid alone in a map of its own.
		String key = String.valueOf(cid);
		if (!categoryLabelListCache.containsKey(key)) {
			categoryLabelListCache.put(key, new CategoryLabelList(cid));
		}
		return categoryLabelListCache.get(key);
	}

	/**
	 * 获取圈子列表
	 */
	public CirclesList getCirclesList(int id) {
		String key = null;
		// These two ids are rebuilt on every call and never stored, so each caller gets its own
		// CirclesList.
		if (id == 99999999
				|| id == 99999998) {
			//这两个id的列表不缓存
			return new CirclesList(id);
		} else {
			// All other ids share one cached list per id, for example "999999960_5" for id 5.
			key = LID_CIRCLES_LABEL_LIST + "_" + id;
			if (!circlesListCache.containsKey(key)) {
				circlesListCache.put(key, new CirclesList(id));
			}
		}
		return circlesListCache.get(key);
	}

	/**
	 * Raw HashMap lets one helper clear maps of every value type; a null map is skipped.
	 */
	private void clearMap(HashMap map) {
		if (map != null) {
			map.clear();
		}
	}

}

/*
 * Keeps an in-memory list of posts (the inherited mData) in step with like and dislike,
 * new-comment, share and detail-refresh events delivered through EventManager. When built with
 * registerEvent true it subscribes to eleven event names, and update routes each event to a
 * private helper. Each helper finds the matching post, media item or comment by id, changes a
 * counter and then hands the whole list to mCache.writeCache if a cache is set. PostListCache is
 * the file-backed cache for such a list, storing hasmore, num and the serialized posts as one JSON
 * object at mCachePath + mCacheKey.
 */
package com.soldaren.wallpaper.list;

import android.os.Bundle;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;

import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public abstract class BasePostList extends MelnodexList<PostData> implements Observer {
	private static final String LOG_TAG = BasePostList.class.getSimpleName();
	/**
	 * With registerEvent false, no subscription is made here, so the list receives none of these
	 * events unless it is registered elsewhere; the same value 4 is passed for every event name.
	 */
	public BasePostList(int listID, boolean registerEvent) {
		super(listID);
		if(registerEvent) {
			EventManager.getInstance()
					.registerEvent("event_post_addpraisenum", 4, this);
			EventManager.getInstance()
					.registerEvent("event_post_adddissnum", 4, this);
			EventManager.getInstance()
					.registerEvent("event_pic_addpraisenum", 4, this);
			EventManager.getInstance()
					.registerEvent("event_pic_adddissnum", 4, this);
			EventManager.getInstance()
					.registerEvent("event_video_addpraisenum", 4, this);
			EventManager.getInstance()
					.registerEvent("event_video_adddissnum", 4, this);
			EventManager.getInstance()
					.registerEvent("event_comment_addpraisenum", 4, this);
			EventManager.getInstance()
					.registerEvent("event_comment_adddissnum", 4, this);
			EventManager.getInstance().registerEvent("event_comment_add", 4, this);
			EventManager.getInstance().registerEvent("event_share_success", 4, this);
			EventManager.getInstance()
					.registerEvent("event_update_res_detail", 4, this);
		}
	}


	/**
	 * A null bundle ends handling at once. Share events are matched before the list-id check, so a
	 * share bumps the post in any list that holds it. Every other event must carry a key_list_id
	 * equal to mID. A missing key reads as -1, so such an event is dropped unless mID is itself
	 * -1.
	 */
	@Override
	public void update(Observable o, EventInfo arg) {
		Bundle bundle = arg.getBundle();
		if(bundle == null) return;
		if(arg.getEventName().equalsIgnoreCase("event_share_success")) {
			String shareType = bundle.getString("key_share_type");
			if(shareType == null) return;
			if(shareType.equalsIgnoreCase(WallpaperShareUtils.EShareType.POST.typeStr())) {
				int id = bundle.getInt("key_share_id", -1);
				incrementPostSharenum(id);
			}
		} else {
			int listID = bundle.getInt("key_list_id", -1);
			if (listID != mID) return;
			// With no cancel flag in the bundle, isCancel is false and the counter is raised.
			boolean isCancel = bundle.getBoolean("key_praiseanddiss_cancel", false);
			if (arg.getEventName().equalsIgnoreCase("event_post_addpraisenum")) {
				// A missing id reads as -1, which each helper rejects through its id <= 0 check.
				int id = bundle.getInt("key_praiseanddiss_id", -1);
				updatePostPraisenum(id, isCancel);
			} else if (arg.getEventName().equalsIgnoreCase("event_post_adddissnum")) {
				int id = bundle.getInt("key_praiseanddiss_id", -1);
				updatePostDissnum(id, isCancel);
			} else if (arg.getEventName().equalsIgnoreCase("event_pic_addpraisenum")) {
				int id = bundle.getInt("key_praiseanddiss_id", -1);
				updatePicPraisenum(id, isCancel);
			} else if (arg.getEventName().equalsIgnoreCase("event_pic_adddissnum")) {
				int id = bundle.getInt("key_praiseanddiss_id", -1);
				updatePicDissnum(id, isCancel);
			} else if (arg.getEventName().equalsIgnoreCase("event_video_addpraisenum")) {
				int id = bundle.getInt("key_praiseanddiss_id", -1);
				updateVideoPraisenum(id, isCancel);
			} else if (arg.getEventName().equalsIgnoreCase("event_video_adddissnum")) {
				int id = bundle.getInt("key_praiseanddiss_id", -1);
				updateVideoDissnum(id, isCancel);
			} else if (arg.getEventName().equalsIgnoreCase("event_comment_addpraisenum")) {
				int id = bundle.getInt("key_praiseanddiss_id", -1);
				updateCommentPraisenum(id, isCancel);
			} else if (arg.getEventName().equalsIgnoreCase("event_comment_adddissnum")) {
				int id = bundle.getInt("key_praiseanddiss_id", -1);
				updateCommentDissnum(id, isCancel);
			} else if(arg.getEventName().equalsIgnoreCase("event_comment_add")) {
				String commentType = bundle.getString("key_comment_type");
				if(commentType == null) return;
				// The type string is compared case-insensitively with the enum constant's name, so
				// "post" and "POST" both match.
				if(commentType.equalsIgnoreCase(CommentList.COMMENT_TYPE.POST.name())) {
					int id = bundle.getInt("key_comment_id", -1);
					incrementPostCommentnum(id);
				}
			} else if(arg.getEventName().equalsIgnoreCase("event_update_res_detail")) {
				String commentType = bundle.getString("key_comment_type");
				if(commentType == null) return;
				if(commentType.equalsIgnoreCase(CommentList.COMMENT_TYPE.POST.name())) {
					PostData data = bundle.getParcelable("key_data");
					updatePostDetail(data);
				}
			}
		}
	}

	/**
	 * 更改帖子赞的数量
	 */
	private void updatePostPraisenum(int id, boolean isCancel) {
		// Scans mData in order and takes the first non-null post with this id, so if ids repeat
		// only the earliest entry changes.
		if(mData == null) return;
		if (id <= 0) return;

		PostData postData = null;
		for(int i = 0; i < mData.size(); i++) {
			if(mData.get(i) == null) continue;
			if(mData.get(i).getId() == id) {
				postData = mData.get(i);
				break;
			}
		}

		if(postData == null) return;
		int num = postData.getPraisenum();
		if(isCancel) {
			num--;
		} else {
			num++;
		}
		// Keeps the count from going negative: a cancel on a post showing 0 praises gives -1,
		// which is clamped back to 0.
		num = Math.max(num, 0);
		postData.setPraisenum(num);

		// The cache is rewritten after each single change, with the full list rather than the one
		// changed post.
		if(mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Same lookup, clamping and cache write as the praise update, applied to the dislike count.
	 */
	private void updatePostDissnum(int id, boolean isCancel) {
		if(mData == null) return;
		if (id <= 0) return;

		PostData postData = null;
		for(int i = 0; i < mData.size(); i++) {
			if(mData.get(i) == null) continue;
			if(mData.get(i).getId() == id) {
				postData = mData.get(i);
				break;
			}
		}

		if(postData == null) return;
		int num = postData.getDissnum();
		if(isCancel) {
			num--;
		} else {
			num++;
		}
		num = Math.max(num, 0);
		postData.setDissnum(num);

		if(mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Searches the media of every post but only considers items whose getVideo() is 0, so a video
	 * sharing the id is skipped. The first match in list order is the one changed.
	 */
	private void updatePicPraisenum(int id, boolean isCancel) {
		if(mData == null) return;
		if (id <= 0) return;

		MediaData picData = null;
		for(PostData postData: mData) {
			if (postData == null || postData.getMedia() == null || postData.getMedia().size() == 0) continue;
			for(MediaData mediaData: postData.getMedia()) {
				if(mediaData == null || mediaData.getVideo() != 0) continue;
				if(mediaData.getId() == id) {
					picData = mediaData;
					break;
				}
			}
			// The inner break only leaves the media loop; without this check the scan would go on,
			// and a later picture with the same id would replace the one already found.
			if(picData != null) break;
		}

		if(picData == null) return;
		int num = picData.getPraise();
		if(isCancel) {
			num--;
		} else {
			num++;
		}
		num = Math.max(num, 0);
		picData.setPraise(num);

		// 写cache
		if(mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Mirrors updatePicPraisenum but changes the dislike count of the picture.
	 */
	private void updatePicDissnum(int id, boolean isCancel) {
		if(mData == null) return;
		if (id <= 0) return;

		MediaData picData = null;
		for(PostData postData: mData) {
			if (postData == null || postData.getMedia() == null || postData.getMedia().size() == 0) continue;
			for(MediaData mediaData: postData.getMedia()) {
				if(mediaData == null || mediaData.getVideo() != 0) continue;
				if(mediaData.getId() == id) {
					picData = mediaData;
					break;
				}
			}
			if(picData != null) break;
		}

		if(picData == null) return;
		int num = picData.getDiss();
		if(isCancel) {
			num--;
		} else {
			num++;
		}
		num = Math.max(num, 0);
		picData.setDiss(num);

		// 写cache
		if(mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Same nested search as the picture updaters, except that only media with getVideo() equal to
	 * 1 are matched; items with any other value are skipped by both kinds of update.
	 */
	private void updateVideoPraisenum(int id, boolean isCancel) {

		if(mData == null) return;
		if (id <= 0) return;

		MediaData videoData = null;
		for(PostData postData: mData) {
			if (postData == null || postData.getMedia() == null || postData.getMedia().size() == 0) continue;
			for(MediaData mediaData: postData.getMedia()) {
				if(mediaData == null || mediaData.getVideo() != 1) continue;
				if(mediaData.getId() == id) {
					videoData = mediaData;
					break;
				}
			}
			if(videoData != null) break;
		}

		if(videoData == null) return;
		int num = videoData.getPraise();
		if(isCancel) {
			num--;
		} else {
			num++;
		}
		num = Math.max(num, 0);
		videoData.setPraise(num);

		// 写cache
		if(mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Video counterpart of the dislike update, with the same clamp at zero.
	 */
	private void updateVideoDissnum(int id, boolean isCancel) {
		if(mData == null) return;
		if (id <= 0) return;

		MediaData videoData = null;
		for(PostData postData: mData) {
			if (postData == null || postData.getMedia() == null || postData.getMedia().size() == 0) continue;
			for(MediaData mediaData: postData.getMedia()) {
				if(mediaData == null || mediaData.getVideo() != 1) continue;
				if(mediaData.getId() == id) {
					videoData = mediaData;
					break;
				}
			}
			if(videoData != null) break;
		}

		if(videoData == null) return;
		int num = videoData.getDiss();
		if(isCancel) {
			num--;
		} else {
				num++;
		}
		num = Math.max(num, 0);
		videoData.setDiss(num);

		// 写cache
		if(mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Comments are found inside each post's own getComment() list, so only comments already
	 * embedded in these posts can be updated.
	 */
	private void updateCommentPraisenum(int id, boolean isCancel) {
		if(mData == null) return;
		if (id <= 0) return;

		CommentData commentData = null;
		for(PostData postData: mData) {
			if (postData == null || postData.getComment() == null || postData.getComment().size() == 0) continue;
			for(CommentData comment: postData.getComment()) {
				if(comment == null) continue;
				if(comment.getId() == id) {
					commentData = comment;
					break;
				}
			}
			if(commentData != null) break;
		}

		if(commentData == null) return;
		int num = commentData.getPraisenum();
		if(isCancel) {
			num--;
		} else {
			num++;
		}
		num = Math.max(num, 0);
		commentData.setPraisenum(num);

		// 写cache
		if(mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Same search as updateCommentPraisenum, changing the comment's dislike count instead.
	 */
	private void updateCommentDissnum(int id, boolean isCancel) {
		if(mData == null) return;
		if (id <= 0) return;

		CommentData commentData = null;
		for(PostData postData: mData) {
			if (postData == null || postData.getComment() == null || postData.getComment().size() == 0) continue;
			for(CommentData comment: postData.getComment()) {
				if(comment == null) continue;
				if(comment.getId() == id) {
					commentData = comment;
					break;
				}
			}
			if(commentData != null) break;
		}

		if(commentData == null) return;
		int num = commentData.getDissnum();
		if(isCancel) {
			num--;
		} else {
			num++;
		}
		num = Math.max(num, 0);
		commentData.setDissnum(num);

		// 写cache
		if(mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Only ever adds one; there is no cancel path and no clamp because the count cannot go below
	 * its old value here.
	 */
	private void incrementPostCommentnum(int id) {
		if(mData == null) return;
		if (id <= 0) return;

		PostData postData = null;
		for(int i = 0; i < mData.size(); i++) {
			if(mData.get(i) == null) continue;
			if(mData.get(i).getId() == id) {
				postData = mData.get(i);
				break;
			}
		}

		if(postData == null) return;
		// A post holding 7 comments becomes 8, and the cache is then rewritten.
		postData.setCommentnum(postData.getCommentnum()+1);

		if(mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Reached from the share event, which skips the list-id check, so the post is updated in
	 * whichever list holds its id.
	 */
	private void incrementPostSharenum(int id) {
		if(mData == null) return;
		if (id <= 0) return;

		PostData postData = null;
		for(int i = 0; i < mData.size(); i++) {
			if(mData.get(i) == null) continue;
			if(mData.get(i).getId() == id) {
				postData = mData.get(i);
				break;
			}
		}

		if(postData == null) return;
		postData.setSharenum(postData.getSharenum()+1);

		if(mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Copies only the praise, dislike, comment and share counts onto the existing entry in place.
	 * Every other field of the stored post is kept, and the entry is not replaced by the incoming
	 * object.
	 */
	private void updatePostDetail(PostData postData) {
		if(mData == null) return;
		if(postData.getId() <= 0) return;
		PostData oldData = null;
		for(int i = 0; i < mData.size(); i++) {
			if(mData.get(i) == null) continue;
			if(mData.get(i).getId() == postData.getId()) {
				oldData = mData.get(i);
				break;
			}
		}
		if(oldData == null) return;
		oldData.setPraisenum(postData.getPraisenum());
		oldData.setDissnum(postData.getDissnum());
		oldData.setCommentnum(postData.getCommentnum());
		oldData.setSharenum(postData.getSharenum());

		if(mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Being an inner class, each cache instance needs an enclosing BasePostList. Its constructor
	 * is package-private, so it can only be created from this package.
	 */
	public class PostListCache extends MelnodexCache<MyArrayList<PostData>> {
		PostListCache(String cacheKey) {
			super(cacheKey);
			// The cached list expires after this validity time and is then treated as stale by
			// MelnodexCache.
			setCacheValidTime(20);
		}

		@Override
		public MyArrayList<PostData> onReadCache() {
			MyArrayList<PostData> postDataList;
			try {
				// The path is the cache directory joined directly with the key. Any failure, such
				// as a missing file or a parse error, is printed and turns into a null result.
				InputStream in = new FileInputStream(mCachePath + mCacheKey);
				postDataList = parseContent(in);
			} catch (Exception e) {
				e.printStackTrace();
				postDataList = null;
			}

			return postDataList;
		}

		@Override
		public boolean onWriteCache(MyArrayList<PostData> list) {
			// A null list is refused with false, and nothing is written.
			if(list == null) return false;
			try {
				JSONObject json = new JSONObject();
				// Stores the hasMore flag and the size at write time beside the posts, so num
				// always equals the number of serialized entries.
				json.put("hasmore", list.hasMore);
				json.put("num", list.size());
				json.put("post", GsonUtils.toJsonString(list));
				// The result of the file write is returned as is. Any exception while building the
				// JSON or writing it is logged under LOG_TAG and reported as false.
				return FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, json.toString());
			} catch (Exception e) {
				DDLog.e(LOG_TAG, "onWriteCache: " + e.getMessage());
				return false;
			}
		}
	}
}

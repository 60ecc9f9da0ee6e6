/*
 * Throttles praise (up) and diss (down) votes on posts, videos, pictures, comments, templates and
 * albums, using a timestamp stored in shared preferences for each vote kind and item id. A click
 * is refused with a toast if the opposite vote on the same item is still recent, or if the same
 * vote was cast less than five minutes ago. Otherwise the new time is saved, the vote is sent to
 * the server, an event carrying the item id and list id is broadcast so lists can update their
 * counts, and the overridable success hook runs.
 */
package com.soldaren.template.ui.base.callback;

import android.os.Bundle;

import com.melnodex.componentbase.template.config.IPraiseAndDissClickListener;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.template.App;

public class CommonPraiseAndDissClickListener implements IPraiseAndDissClickListener {
	/**
	 * Bundle key for the list id in the event sent after a vote is accepted.
	 */
	public static final String KEY_LIST_ID = "key_list_id";
	/**
	 * Bundle key for the voted item's id in that event.
	 */
	public static final String KEY_PRAISEANDDISS_ID = "key_praiseanddiss_id";

	/**
	 * Preference key prefixes, one per resource and vote kind; each is joined with "_" and the
	 * item id, so every item keeps its own last-vote time.
	 */
	private static final String postPraiseTimeKey = "pref_post_praise_time";
	private static final String postDissTimeKey = "pref_post_diss_time";
	private static final String videoPraiseTimeKey = "pref_video_praise_time";
	private static final String videoDissTimeKey = "pref_video_diss_time";
	private static final String picPraiseTimeKey = "pref_pic_praise_time";
	private static final String picDissTimeKey = "pref_pic_diss_time";
	private static final String commentPraiseTimeKey = "pref_comment_praise_time";
	private static final String commentDissTimeKey = "pref_comment_diss_time";
	private static final String aeTempPraiseTimeKey = "pref_aetemp_praise_time";
	private static final String aeTempDissTimeKey = "pref_aetemp_diss_time";
	private static final String albumPraiseTimeKey = "pref_album_praise_time";
	private static final String albumDissTimeKey = "pref_album_diss_time";

	@Override
	public void onPraiseAndDissClick(TYPE type, RES res, final int id, int listId, int notificationId) {
		if (type == null || res == null) {
			return;
		}

		String key = "";
		String toast = "";
		String eventString = "";

		// Picks the per-item preference key, the repeat-vote toast and the event name for this
		// resource and vote kind.
		switch (res) {
			case POST:
				key = (type == TYPE.PRAISE ? postPraiseTimeKey : postDissTimeKey) + "_" + id;
				toast = (type == TYPE.PRAISE ? "您已经顶过该帖子了" : "您已经踩过该帖子了");
				eventString = type == TYPE.PRAISE ? "event_post_addpraisenum" : "event_post_adddissnum";
				break;
			case VIDEO:
				key = (type == TYPE.PRAISE ? videoPraiseTimeKey : videoDissTimeKey) + "_" + id;
				toast = (type == TYPE.PRAISE ? "您已经顶过该视频了" : "您已经踩过该视频了");
				eventString = type == TYPE.PRAISE ? "event_video_addpraisenum" : "event_video_adddissnum";
				break;
			case PIC:
				key = (type == TYPE.PRAISE ? picPraiseTimeKey : picDissTimeKey) + "_" + id;
				toast = (type == TYPE.PRAISE ? "您已经顶过该图片了" : "您已经踩过该图片了");
				eventString = type == TYPE.PRAISE ? "event_pic_addpraisenum" : "event_pic_adddissnum";
				break;
			case COMMENT:
				key = (type == TYPE.PRAISE ? commentPraiseTimeKey : commentDissTimeKey) + "_" + id;
				toast = (type == TYPE.PRAISE ? "您已经顶过该评论了" : "您已经踩过该评论了");
				eventString = type == TYPE.PRAISE ? "event_comment_addpraisenum" : "event_comment_adddissnum";
				break;
			case AE_TEMP:
				key = (type == TYPE.PRAISE ? aeTempPraiseTimeKey : aeTempDissTimeKey) + "_" + id;
				toast = (type == TYPE.PRAISE ? "您已经顶过该模板了" : "您已经踩过该模板了");
				eventString = type == TYPE.PRAISE ? "event_aetemp_addpraisenum" : "event_aetemp_adddissnum";
				break;
			case ALBUM:
				key = (type == TYPE.PRAISE ? albumPraiseTimeKey : albumDissTimeKey) + "_" + id;
				toast = (type == TYPE.PRAISE ? "您已经顶过该套图了" : "您已经踩过该套图了");
				eventString = type == TYPE.PRAISE ? "event_album_addpraisenum" : "event_album_adddissnum";
				break;
		}

		// The opposite-vote check runs before any timestamp is written, so a refused vote leaves
		// no record. Because hasPraiseAndDiss only looks back five minutes, the opposite vote is
		// allowed once that window has passed.
		if (type == TYPE.PRAISE && hasPraiseAndDiss(TYPE.DISS, res, id)) {
			ToastUtils.showShort("您已经踩过了，不能顶哦~");
			return;
		} else if (type == TYPE.DISS && hasPraiseAndDiss(TYPE.PRAISE, res, id)) {
			ToastUtils.showShort("您已经顶过了，不能踩哦~");
			return;
		}

		// A missing key loads as 0, so the elapsed time is huge and the vote goes through. The
		// window is 5 * 60 * 1000 = 300000 ms: a second praise 120000 ms after the first is
		// refused.
		long time = SPUtils.loadPrefLong(BaseApplication.getContext(), key, 0);
		long currentTime = System.currentTimeMillis();
		if (currentTime - time < 5 * 60 * 1000) {
			ToastUtils.showShort(toast);
			return;
		} else {
			// The time is saved before the request is sent, so a failed request still blocks a
			// retry for five minutes.
			SPUtils.savePrefLong(BaseApplication.getContext(), key, currentTime);
		}

		App.getConfig().config().logPraiseAndDiss(type, res, id, notificationId).enqueue(null);

		Bundle bundle = new Bundle();
		bundle.putInt(KEY_PRAISEANDDISS_ID, id);
		bundle.putInt(KEY_LIST_ID, listId);
		// Subscribers get the item and list ids under KEY_PRAISEANDDISS_ID and KEY_LIST_ID and can
		// bump their own count.
		EventManager.getInstance().sendEvent(eventString, bundle);
		onPraiseAndDissSuccess(type, res, id);
	}

	/**
	 * Hook for subclasses, called only after a vote has passed both checks and been sent; it does
	 * nothing here.
	 */
	protected void onPraiseAndDissSuccess(IPraiseAndDissClickListener.TYPE type, IPraiseAndDissClickListener.RES res, int id) {}

	/**
	 * Builds the same key as onPraiseAndDissClick and reports whether that vote was stored within
	 * the last 300000 ms; a resource with no matching case gives false.
	 */
	public static boolean hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE type, IPraiseAndDissClickListener.RES res, int id) {
		String key = "";
		switch (res) {
			case POST:
				key = (type == TYPE.PRAISE ? postPraiseTimeKey : postDissTimeKey) + "_" + id;
				break;
			case VIDEO:
				key = (type == TYPE.PRAISE ? videoPraiseTimeKey : videoDissTimeKey) + "_" + id;
				break;
			case PIC:
				key = (type == TYPE.PRAISE ? picPraiseTimeKey : picDissTimeKey) + "_" + id;
				break;
			case COMMENT:
				key = (type == TYPE.PRAISE ? commentPraiseTimeKey : commentDissTimeKey) + "_" + id;
				break;
			case AE_TEMP:
				key = (type == TYPE.PRAISE ? aeTempPraiseTimeKey : aeTempDissTimeKey) + "_" + id;
				break;
			case ALBUM:
				key = (type == TYPE.PRAISE ? albumPraiseTimeKey : albumDissTimeKey) + "_" + id;
				break;
			default:
				return false;
		}

		long time = SPUtils.loadPrefLong(BaseApplication.getContext(), key, 0);
		long currentTime = System.currentTimeMillis();
		return (currentTime - time) < 5 * 60 * 1000;
	}
}

/*
 * Records praise and diss actions on posts, videos, pictures, albums, comments and AE templates,
 * and broadcasts each change. For the first four resource kinds, a praise is the item's membership
 * in the matching CollectManager collection and a diss is a timestamp saved in shared preferences;
 * comments and AE templates keep both as timestamps. hasPraiseAndDiss reads that state.
 * onPraiseAndDissClick uses it to forbid praising a dissed item or dissing a praised one, then
 * writes the new state, optionally adjusts cached counts and logs, sends an event and finally
 * calls the onPraiseAndDissSuccess hook. The shorter overloads fill in defaults and all end in the
 * eleven-argument version.
 */
package com.soldaren.wallpaper.listeners;

import android.os.Bundle;

import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.CollectManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 点赞、踩公共的点击监听器
 */
public class CommonPraiseAndDissClickListener implements IPraiseAndDissClickListener {
    private static final String LOG_TAG = "CommonPraiseAndDissClickListener";
    /**
     * Prefix for per-item keys: the item id is appended after an underscore, so id 42 gives
     * pref_video_diss_time_42.
     */
    private static final String PREF_VIDEO_DISS_TIME = "pref_video_diss_time";
    private static final String PREF_PIC_DISS_TIME = "pref_pic_diss_time";
    private static final String PREF_POST_DISS_TIME = "pref_post_diss_time";
    private static final String PREF_ALBUM_DISS_TIME = "pref_album_diss_time";
    private static final String PREF_COMMENT_PRAISE_TIME = "pref_comment_praise_time";
    private static final String PREF_COMMENT_DISS_TIME = "pref_comment_diss_time";
    /**
     * AE template keys mirror the comment keys, with separate praise and diss prefixes.
     */
    private static final String PREF_AETEMP_PRAISE_TIME = "pref_aetemp_praise_time";
    private static final String PREF_AETEMP_DISS_TIME = "pref_aetemp_diss_time";

    /**
     * 对计数进行更新，只有特定列表中的资源才需要更新
     *
     * @param data   资源
     * @param cancel 是否取消
     * @param id     列表id
     */
    private void updateCounts(TYPE type, BaseData data, boolean cancel, int id) {
        // Counts are only touched for items shown in the user image list or the user live
        // wallpaper list; any other list id returns immediately.
        if (id != WallpaperListManager.LID_USER_IMAGE_LIST && id != WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST) return;
        // Only a cancelled praise changes praisenum here, lowering it by one and clamping at 0.
        if (type == TYPE.PRAISE && cancel) {
            // 取消点赞
            if (data instanceof VideoData) {
                VideoData videoData = (VideoData) data;
                videoData.praisenum--;
                videoData.praisenum = Math.max(videoData.praisenum, 0);
            } else if (data instanceof WallpaperData) {
                WallpaperData wallpaperData = (WallpaperData) data;
                wallpaperData.praisenum--;
                wallpaperData.praisenum = Math.max(wallpaperData.praisenum, 0);
            }
        }
        if (type == TYPE.DISS) {
            if (data instanceof VideoData) {
                // Diss counts go up on a diss and down on its cancel, clamped at 0: dissnum 0 with
                // cancel stays 0.
                int dissNum = ((VideoData) data).dissnum;
                if (cancel) {
                    dissNum--;
                } else {
                    dissNum++;
                }
                ((VideoData) data).dissnum = Math.max(dissNum, 0);
            } else if (data instanceof WallpaperData) {
                int dissNum = ((WallpaperData) data).dissnum;
                if (cancel) {
                    dissNum--;
                } else {
                    dissNum++;
                }
                ((WallpaperData) data).dissnum = Math.max(dissNum, 0);
            }
        }
    }

    /**
     * Reports whether the item is currently praised (type PRAISE) or dissed (type DISS); for
     * collectable resources a collected item never counts as dissed, so praise wins when both
     * records exist.
     */
    public static boolean hasPraiseAndDiss(TYPE type, RES res, int id) {
        switch (res) {
            // POST, VIDEO, PIC and ALBUM repeat the same rule against their own collection and
            // preference prefix.
            case POST:
                boolean bCollect = CollectManager.POST.contains(id);
                if (type == TYPE.PRAISE) {
                    return bCollect;
                } else {
                    // 如果是收藏，直接返回
                    if (bCollect) {
                        return false;
                    } else {
                        // 检查是否按过踩
                        String postKey = PREF_POST_DISS_TIME + "_" + id;
                        // A stored 0, which a cancelled diss writes, and a missing key both read
                        // as not dissed, since only a positive time counts.
                        long time = SPUtils.loadPrefLong(CommonUtils.getAppContext(), postKey, 0);
                        if (time > 0) {
                            // 时间存在则说明已经按过踩了
                            return true;
                        }
                        return false;
                    }
                }
            case VIDEO:
                boolean videoCollect = CollectManager.VIDEO.contains(id);
                if (type == TYPE.PRAISE) {
                    return videoCollect;
                } else {
                    // 如果是收藏，直接返回
                    if (videoCollect) {
                        return false;
                    } else {
                        // 检查是否按过踩
                        String videoKey = PREF_VIDEO_DISS_TIME + "_" + id;
                        long time = SPUtils.loadPrefLong(CommonUtils.getAppContext(), videoKey, 0);
                        if (time > 0) {
                            // 时间存在则说明已经按过踩了
                            return true;
                        }
                        return false;
                    }
                }
            case PIC:
                boolean picCollect = CollectManager.PIC.contains(id);
                if (type == TYPE.PRAISE) {
                    return picCollect;
                } else {
                    // 如果是收藏，直接返回
                    if (picCollect) {
                        return false;
                    } else {
                        // 检查是否按过踩
                        String picKey = PREF_PIC_DISS_TIME + "_" + id;
                        long time = SPUtils.loadPrefLong(CommonUtils.getAppContext(), picKey, 0);
                        if (time > 0) {
                            // 时间存在则说明已经按过踩了
                            return true;
                        }
                        return false;
                    }
                }
            case ALBUM:
                boolean albumCollect = CollectManager.ALBUM.contains(id);
                if (type == TYPE.PRAISE) {
                    return albumCollect;
                } else {
                    // 如果是收藏，直接返回
                    if (albumCollect) {
                        return false;
                    } else {
                        // 检查是否按过踩
                        String albumKey = PREF_ALBUM_DISS_TIME + "_" + id;
                        long time = SPUtils.loadPrefLong(CommonUtils.getAppContext(), albumKey, 0);
                        if (time > 0) {
                            // 时间存在则说明已经按过踩了
                            return true;
                        }
                        return false;
                    }
                }
            case COMMENT:
                // Comments and AE templates are not collected, so praise and diss each read their
                // own timestamp key.
                String commentKey = type == TYPE.PRAISE ? PREF_COMMENT_PRAISE_TIME : PREF_COMMENT_DISS_TIME;
                commentKey += "_" + id;
                long commentTime = SPUtils.loadPrefLong(CommonUtils.getAppContext(), commentKey, 0);
                if (commentTime > 0) {
                    return true;
                }
                return false;
            case AE_TEMP:
                String aeTempKey = type == TYPE.PRAISE ? PREF_AETEMP_PRAISE_TIME : PREF_AETEMP_DISS_TIME;
                aeTempKey += "_" + id;
                long aeTempTime = SPUtils.loadPrefLong(CommonUtils.getAppContext(), aeTempKey, 0);
                if (aeTempTime > 0) {
                    return true;
                }
                return false;
            // Unknown resource kinds report neither praise nor diss.
            default:
                return false;
        }
    }

    @Override
    public void onPraiseAndDissClick(TYPE type, RES res, boolean cancel, BaseData data, int id, int listId, int pos) {
        // showToast defaults to true here, and needLog to true in the next overload.
        onPraiseAndDissClick(type, res, cancel, data, id, listId, pos, true);
    }

    @Override
    public void onPraiseAndDissClick(TYPE type, RES res, boolean cancel, BaseData data, int id,
                                     int listId, int pos, boolean showToast) {
        onPraiseAndDissClick(type, res, cancel, data, id, listId, pos, showToast, true);
    }

    @Override
    public void onPraiseAndDissClick(TYPE type, RES res, boolean cancel,
                                     BaseData data, int id, int listId, int pos, boolean showToast,
                                     boolean needLog) {
        // isNeedNotify defaults to true and collectFlag to false; collectFlag is only forwarded to
        // the CollectManager add and remove calls.
        onPraiseAndDissClick(type, res, cancel, data, id, listId, pos, showToast, needLog,
                true, false);
    }

    @Override
    public void onPraiseAndDissClick(TYPE type, RES res, boolean cancel,
                                     BaseData data, int id, int listId, int pos,
                                     boolean showToast, boolean needLog,
                                     boolean isNeedNotify, boolean collectFlag) {
        // A null type, resource or data item does nothing, not even the event.
        if (type == null || res == null || data == null) return;
        if (type == TYPE.PRAISE) {
            // 先检查是否已经踩过
            if (hasPraiseAndDiss(TYPE.DISS, res, id)) {
                if (showToast) {
                    ToastUtils.showShort("您已经踩过了，不能顶哦~");
                }
                return;
            }

            // A repeated praise is silently ignored, but a cancel passes through even when no
            // praise is recorded.
            if (!cancel) {
                // 取消点赞不管是否点过赞
                // 再检查是否已经点过赞
                if (hasPraiseAndDiss(TYPE.PRAISE, res, id)) {
                    return;
                }
            }
        }
        if (type == TYPE.DISS) {
            // 检查是否已经点过赞
            if (hasPraiseAndDiss(TYPE.PRAISE, res, id)) {
                if (showToast) {
                    ToastUtils.showShort("您已经顶过了，不能踩哦~");
                }
                return;
            }

            // Likewise, a repeated diss is ignored while a cancel gets past this check.
            if (!cancel) {
                // 取消踩不管是否踩过
                // 再检查是否已经踩过
                if (hasPraiseAndDiss(TYPE.DISS, res, id)) {
                    return;
                }
            }
        }

        // Saved as the diss or comment/template timestamp; a cancel writes 0 instead, which
        // hasPraiseAndDiss treats as absent.
        long cur = System.currentTimeMillis();
        String event = "";
        switch (res) {
            case POST:
                if (type == TYPE.PRAISE) {
                    // With isNeedNotify false the collection is left unchanged, yet the event and
                    // log below still go out.
                    if (isNeedNotify) {
                        if (cancel) {
                            CollectManager.POST.remove(Integer.valueOf(id), collectFlag);
                        } else {
                            CollectManager.POST.add(data, collectFlag);
                        }
                    }
                } else {
                    // Diss state for collectable resources lives only in preferences, never in
                    // CollectManager.
                    String postKey = PREF_POST_DISS_TIME + "_" + id;
                    SPUtils.savePrefLong(CommonUtils.getAppContext(), postKey,
                            cancel ? 0 : cur);
                }
                // The event name pairs resource and type; cancel is not part of the name but is
                // carried in the bundle.
                event = type == TYPE.PRAISE ? "event_post_addpraisenum" : "event_post_adddissnum";
                break;
            case VIDEO:
                // Cached counts are updated before the collection or preference write, and only
                // for VIDEO and PIC.
                updateCounts(type, data, cancel, listId);
                if (type == TYPE.PRAISE) {
                    if (isNeedNotify) {
                        // 点赞/取消点赞
                        if (cancel) {
                            CollectManager.VIDEO.remove(Integer.valueOf(id), collectFlag);
                        } else {
                            CollectManager.VIDEO.add(data, collectFlag);
                        }
                    }
                } else {
                    String videoKey = PREF_VIDEO_DISS_TIME + "_" + id;
                    SPUtils.savePrefLong(CommonUtils.getAppContext(), videoKey,
                            cancel ? 0 : cur);
                }
                event = type == TYPE.PRAISE ? "event_video_addpraisenum" : "event_video_adddissnum";
                break;
            case PIC:
                updateCounts(type, data, cancel, listId);
                if (type == TYPE.PRAISE) {
                    if (isNeedNotify) {
                        if (cancel) {
                            CollectManager.PIC.remove(Integer.valueOf(id), collectFlag);
                        } else {
                            CollectManager.PIC.add(data, collectFlag);
                        }
                    }
                } else {
                    String picKey = PREF_PIC_DISS_TIME + "_" + id;
                    SPUtils.savePrefLong(CommonUtils.getAppContext(), picKey, cancel ? 0 : cur);
                }
                event = type == TYPE.PRAISE ? "event_pic_addpraisenum" : "event_pic_adddissnum";
                break;
            // ALBUM, like POST, keeps no cached counts; only its collection or diss timestamp
            // changes.
            case ALBUM:
                if (type == TYPE.PRAISE) {
                    if (isNeedNotify) {
                        if (cancel) {
                            CollectManager.ALBUM.remove(Integer.valueOf(id), collectFlag);
                        } else {
                            CollectManager.ALBUM.add(data, collectFlag);
                        }
                    }
                } else {
                    String albumKey = PREF_ALBUM_DISS_TIME + "_" + id;
                    SPUtils.savePrefLong(CommonUtils.getAppContext(), albumKey, cancel ? 0 : cur);
                }
                event = type == TYPE.PRAISE ? "event_album_addpraisenum" : "event_album_adddissnum";
                break;
            case COMMENT:
                // 评论只记录时间，不存起来
                String commentKey = type == TYPE.PRAISE ? PREF_COMMENT_PRAISE_TIME : PREF_COMMENT_DISS_TIME;
                commentKey += "_" + id;
                // A cancel overwrites the key with 0 rather than removing it.
                SPUtils.savePrefLong(CommonUtils.getAppContext(), commentKey, cancel ? 0 : cur);
                event = type == TYPE.PRAISE ? "event_comment_addpraisenum" : "event_comment_adddissnum";
                break;
            case AE_TEMP:
                String albumTempKey = type == TYPE.PRAISE ? PREF_AETEMP_PRAISE_TIME : PREF_AETEMP_DISS_TIME;
                albumTempKey += "_" + id;
                SPUtils.savePrefLong(CommonUtils.getAppContext(), albumTempKey, cancel ? 0 : cur);
                event = type == TYPE.PRAISE ? "event_aetemp_addpraisenum" : "event_aetemp_adddissnum";
                break;
            default:
                break;
        }
        // needLog gates both the remote praise/diss log and the local wallpaper collect counter.
        if (needLog) {
            AppDepend appDepend = AppDepend.Ins;
            // Fire-and-forget: the null callback means failures of the remote log are not
            // reported.
            appDepend.provideDataManager().logPraiseAndDissV2(type, res, cancel, id, pos).enqueue(null);

            // The counter only grows: cancels and diss actions never lower it, so a stored 10
            // becomes 11 after a new video praise.
            if (!cancel && type == TYPE.PRAISE
                    && (res == RES.VIDEO || res == RES.PIC)) {
                // 点赞、收藏（非取消）、资源是视频或图片时，更新壁纸收藏（点赞）数量
                int count = appDepend.provideDataManager().getWallpaperCollectCount();
                appDepend.provideDataManager().setWallpaperCollectCount(++count);
                DDLog.d(LOG_TAG, "wallpaperCollectCount +1: " + count);
            }
        }

        // Sent even when needLog is false, so listeners see every accepted action with its list
        // id, item id and cancel flag.
        Bundle bundle = new Bundle();
        bundle.putInt("key_list_id", listId);
        bundle.putInt("key_praiseanddiss_id", id);
        bundle.putBoolean("key_praiseanddiss_cancel", cancel);
        EventManager.getInstance().sendEvent(event, bundle);

        // Called last, after the state, logging and event, so a subclass override sees the updated
        // state.
        onPraiseAndDissSuccess(type, res, id);
    }

    /**
     * 点赞和踩成功之后的回调
     *
     * @param type 选择类型
     * @param res  资源类型
     * @param id   sid
     */
    protected void onPraiseAndDissSuccess(TYPE type, RES res, int id) {

    }
}

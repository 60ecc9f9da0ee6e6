/*
 * Static conversion helpers with no shared state. The first group turns loosely typed values into
 * booleans, numbers, strings, string lists and list enum types, returning the caller's default for
 * null, blank or unparsable input rather than throwing. The second group maps wallpaper, video and
 * media models into PostData, BaseData and CommentToData, copying author, counter and media fields
 * into new objects. The slide-list helpers pull up to a given number of image or video URLs out of
 * a mixed list.
 */
package com.soldaren.wallpaper.utils;

import androidx.annotation.NonNull;

import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CommentToData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.SimpleUserData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.level.LevelData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConvertUtils {
    /**
     * Only the words "true" and "false" are recognised, in any letter case; values such as "1" or
     * "yes" yield the default.
     */
    public static boolean convertToBoolean(Object value, boolean defaultVal) {
        if (value == null) {
            return defaultVal;
        }

        if ("true".equalsIgnoreCase(value.toString())) {
            return true;
        } else if ("false".equalsIgnoreCase(value.toString())) {
            return false;
        }

        return defaultVal;
    }

    public static float convertToFloat(Object value, float defaultVal) {
        // Blank input is caught up front because Float.valueOf throws on an empty string; any
        // other parse failure also returns the default.
        if (value == null || "".equals(value.toString().trim())) {
            return defaultVal;
        }

        try {
            return Float.valueOf(value.toString());
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static String convertToString(Object value, String defaultVal) {
        if (value == null) {
            return defaultVal;
        }
        return String.valueOf(value);
    }

    /**
     * Joins with "|" and no trailing separator: ["a","b"] gives "a|b"; an empty list gives ""
     * rather than the default, and a null element is appended as "null".
     */
    public static String convertToString(List<String> valueList, String defaultVal) {
        if (valueList == null) {
            return defaultVal;
        }
        StringBuilder result = new StringBuilder();
        for (String value : valueList) {
            if (result.length() > 0) {
                result.append("|");
            }
            result.append(value);
        }
        return result.toString();
    }

    /**
     * Inverse of the join above; the pipe is escaped because split takes a regex. Trailing empty
     * pieces are dropped, so "a|b|" gives [a, b]. The result comes from Arrays.asList and is
     * fixed-size, so add or remove throws UnsupportedOperationException.
     */
    public static List<String> convertToListString(String value, List<String> defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return Arrays.asList(value.split("\\|"));
    }


    /**
     * Integer.valueOf rejects decimals and surrounding spaces, so the Double fallback handles
     * them: "12.7" gives 12, "-2.9" gives -2, " 3 " gives 3, and "3000000000" saturates to
     * Integer.MAX_VALUE through the double-to-int narrowing.
     */
    public static int convertToInt(Object value, int defaultVal) {
        if (value == null || "".equals(value.toString().trim())) {
            return defaultVal;
        }

        try {
            return Integer.valueOf(value.toString());
        } catch (Exception e) {
            // 按小数解析后取整
            try {
                return Double.valueOf(value.toString()).intValue();
            } catch (Exception exception) {
                return defaultVal;
            }
        }
    }

    public static double convertToDouble(Object value, double defaultVal) {
        if (value == null || "".equals(value.toString().trim())) {
            return defaultVal;
        }

        try {
            return Double.valueOf(value.toString());
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Same two-step parse as convertToInt: "9.9" becomes 9, and values beyond the long range
     * saturate at Long.MAX_VALUE or Long.MIN_VALUE.
     */
    public static long convertToLong(Object value, long defaultVal) {
        if (value == null || "".equals(value.toString().trim())) {
            return defaultVal;
        }

        try {
            return Long.valueOf(value.toString());
        } catch (Exception e) {
            // 按小数解析后取整
            try {
                return Double.valueOf(value.toString()).longValue();
            } catch (Exception exception) {
                return defaultVal;
            }
        }
    }

    /**
     * No separator is inserted when joining, so either host must end with "/" or url must start
     * with one. An empty url always gives "", and an absolute http or https url is returned
     * unchanged.
     */
    public static String convertToFullUrl(String host, String url) {
        if (url == null || url.isEmpty()) {
            return "";
        } else if (host == null || host.isEmpty() || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        } else {
            return host + url;
        }
    }

    public static WallpaperList.EResType convertToResType(String type) {
        return convertToResType(type, WallpaperList.EResType.RES_IMAGE);
    }

    /**
     * valueOf needs the exact, case-sensitive constant name; any other string prints the stack
     * trace and falls back to the default.
     */
    public static WallpaperList.EResType convertToResType(String type, WallpaperList.EResType defaultValue) {
        if (type == null) {
            return defaultValue;
        }
        try {
            return WallpaperList.EResType.valueOf(type);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static WallpaperList.ESortType convertToSortType(String type) {
        return convertToSortType(type, WallpaperList.ESortType.SORT_NO_USE);
    }

    /**
     * Same rule as convertToResType, with SORT_NO_USE as the one-argument default.
     */
    public static WallpaperList.ESortType convertToSortType(String type, WallpaperList.ESortType defaultValue) {
        if (type == null) {
            return defaultValue;
        }

        try {
            return WallpaperList.ESortType.valueOf(type);
        } catch(Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Only WallpaperData and VideoData entries count toward maxNum; any other entry raises the
     * bound by one. Example: maxNum 2 over [image, other, video, image] adds at index 0, raises
     * maxNum to 3 at index 1, adds at index 2, and stops at index 3, giving two URLs.
     */
    public static ArrayList<String> convertToSlideDataList(WallpaperList list, int maxNum) {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < list.getListSize() && i < maxNum; i++ ) {
            Object data = list.getListData(i);
            if (data instanceof WallpaperData) {
                result.add(((WallpaperData)data).url);
            } else if (data instanceof VideoData) {
                result.add(((VideoData)data).url);
            } else {
                // 其他类型不计入数量
                maxNum++;
            }
        }
        return result;
    }

    /**
     * Same counting rule as the WallpaperList overload, applied to a plain list that must not be
     * null.
     */
    public static ArrayList<String> convertToSlideDataList(@NonNull List<BaseData> list, int maxNum) {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < list.size() && i < maxNum; i++ ) {
            Object data = list.get(i);
            if (data instanceof WallpaperData) {
                result.add(((WallpaperData)data).url);
            } else if (data instanceof VideoData) {
                result.add(((VideoData)data).url);
            } else {
                // 其他类型不计入数量
                maxNum++;
            }
        }
        return result;
    }

    /**
     * Counts of 10000 or more become tens of thousands with one decimal: 12345 gives "1.2w" and
     * 15000 gives "1.5w"; the decimal mark follows the default locale. Negative counts show as
     * "0".
     */
    public static String convertToWCount(int count) {
        if (count >= 10000) {
            return String.format(Locale.getDefault(), "%.1f", count / 10000f) + "w";
        } else {
            return String.valueOf(Math.max(count, 0));
        }
    }

    /**
     * A null video yields an empty PostData, never null. Level info is attached only when a level
     * icon URL exists, and the media list always holds exactly one converted item.
     */
    public static PostData convertToPostData(VideoData videoData) {
        PostData postData = new PostData();
        if (videoData == null) {
            return postData;
        }
        postData.setId(videoData.getDataid());
        postData.setTime(videoData.upload_date);

        UserData user = new UserData();
        user.setName(videoData.uname);
        user.setPic(videoData.user_pic_url);
        user.setPicurl(videoData.user_pic_url);
        user.setSuid(videoData.suid);
        user.setUtoken(videoData.user_token);
        user.setUid(videoData.user_id);
        user.setHeadPendant(videoData.head_pendant);
        user.setWearMedalList(videoData.wear_medal);
        if (!StringUtils.isEmpty(videoData.level_url)) {
            LevelData levelData = new LevelData();
            levelData.setLevel(videoData.level);
            levelData.setLvIcon(videoData.level_url);
            user.setLevelInfo(levelData);
        }
        postData.setUser(user);

        ArrayList<MediaData> mediaList = new ArrayList<>();
        mediaList.add(videoData.convertToMediaData());
        postData.setMedia(mediaList);

        postData.setText(videoData.intro);
        postData.setViewnum(videoData.view_count);
        postData.setCommentnum(videoData.commentnum);
        postData.setSharenum(videoData.sharenum);
        postData.setPraisenum(videoData.praisenum);
        postData.setDissnum(videoData.dissnum);
        postData.setDev("");
        postData.setLabels(null);
        postData.setComment(null);
        postData.setOriginal(videoData.original);

        return postData;
    }

    /**
     * Unlike the video overload, this leaves user token and uid unset, takes the text from
     * getName, and takes shares from share_count.
     */
    public static PostData convertToPostData(WallpaperData wallpaperData) {
        PostData postData = new PostData();
        if (wallpaperData == null) {
            return postData;
        }
        postData.setId(wallpaperData.getDataid());
        postData.setTime(wallpaperData.date);

        UserData user = new UserData();
        user.setName(wallpaperData.uname);
        user.setPic(wallpaperData.user_pic_url);
        user.setPicurl(wallpaperData.user_pic_url);
        user.setSuid(wallpaperData.suid);
        user.setHeadPendant(wallpaperData.head_pendant);
        user.setWearMedalList(wallpaperData.wear_medal);
        if (!StringUtils.isEmpty(wallpaperData.level_url)) {
            LevelData levelData = new LevelData();
            levelData.setLevel(wallpaperData.level);
            levelData.setLvIcon(wallpaperData.level_url);
            user.setLevelInfo(levelData);
        }
        postData.setUser(user);

        ArrayList<MediaData> mediaList = new ArrayList<>();
        mediaList.add(wallpaperData.convertToMediaData());
        postData.setMedia(mediaList);

        postData.setText(wallpaperData.getName());
        postData.setViewnum(wallpaperData.view_count);
        postData.setCommentnum(wallpaperData.commentnum);
        postData.setSharenum(wallpaperData.share_count);
        postData.setPraisenum(wallpaperData.praisenum);
        postData.setDissnum(wallpaperData.dissnum);
        postData.setDev("");
        postData.setLabels(null);
        postData.setComment(null);
        postData.setOriginal(wallpaperData.original);

        return postData;
    }

    /**
     * The MediaData itself goes into the media list without conversion. When it has no user, the
     * post gets an empty UserData rather than null.
     */
    public static PostData convertToPostData(MediaData wallpaperData) {
        PostData postData = new PostData();
        if (wallpaperData == null) {
            return postData;
        }
        postData.setId(wallpaperData.getId());
        postData.setCommentnum(wallpaperData.getComment());
        postData.setPraisenum(wallpaperData.getPraise());
        postData.setDissnum(wallpaperData.getDiss());
        postData.setSharenum(wallpaperData.getShare());
        postData.setViewnum(wallpaperData.getView());
        postData.setTime(wallpaperData.getDate());

        ArrayList<MediaData> mediaList = new ArrayList<>();
        mediaList.add(wallpaperData);
        postData.setMedia(mediaList);

        UserData user = new UserData();
        SimpleUserData simpleUserData = wallpaperData.getUser();
        if (simpleUserData != null) {
            user.setName(simpleUserData.getName());
            user.setPic(simpleUserData.getPic());
            user.setPicurl(simpleUserData.getPic());
            user.setSuid(simpleUserData.getSuid());
            user.setHeadPendant(simpleUserData.getHead_Pendant());
            user.setWearMedalList(simpleUserData.getWear_medal());
        }

        postData.setUser(user);
        postData.setText(wallpaperData.getIntroString());
        postData.setLabels(wallpaperData.getLabels());
        postData.setOriginal(wallpaperData.isOriginal());

        return postData;
    }

    /**
     * A null list gives an empty result, and null elements are skipped, so the output can be
     * shorter than the input.
     */
    public static ArrayList<BaseData> convertToBaseDataList(List<MediaData> mediaDataList) {
        ArrayList<BaseData> baseDataList = new ArrayList<>();
        if (mediaDataList == null) {
            return baseDataList;
        }
        for (MediaData curMediaData : mediaDataList) {
            if (curMediaData == null) {
                continue;
            }
            baseDataList.add(curMediaData.convertToBaseData());
        }
        return baseDataList;
    }

    /**
     * Only the first media item is converted. A null post, an empty media list or a null first
     * entry all give null.
     */
    public static BaseData convertPostToMedia(PostData postData) {
        if (postData == null) {
            return null;
        }
        ArrayList<MediaData> mediaList = postData.getMedia();
        if (ListUtils.isEmpty(mediaList)) {
            return null;
        }
        MediaData mediaData = mediaList.get(0);
        if (mediaData == null) {
            return null;
        }
        return mediaData.convertToBaseData();
    }

    public static CommentToData convertToCommentToData(CommentList.COMMENT_TYPE type, String postId,
                                                       int commentId, UserData user, MediaData media) {
        CommentToData commentToData = new CommentToData();

        commentToData.setText(postId);
        // commentId is written into exactly one target-id field chosen by type; any other type
        // leaves all four unset.
        switch(type) {
            case POST:
                commentToData.setTo_post_id(String.valueOf(commentId));
                break;
            case PIC:
                commentToData.setTo_pic_id(String.valueOf(commentId));
                break;
            case VIDEO:
                commentToData.setTo_video_id(String.valueOf(commentId));
                break;
            case COMMENT:
                commentToData.setTo_comment_id(String.valueOf(commentId));
                break;
            default:
                break;
        }

        commentToData.setUser(user);

        commentToData.setMedia(media);
        return commentToData;
    }
}

/*
 * Keeps one shared manager that hands out list objects by numeric list id and loads the category
 * catalogue. getWallpaperList and its sorted variant create a list on first request and return the
 * same object on later calls, using one of three maps; onDestroy drops the maps and the singleton.
 * retrieveCategoryInfo uses a timestamp kept in preferences to choose between downloading the
 * catalogue on a background thread and reading the cached XML file. loadCache parses that file
 * into category objects handed to the registered listener, which must be set beforehand for
 * results to reach it.
 */
package com.soldaren.wallpaper.data;

import com.soldaren.wallpaper.local.LocalWallpaperList;
import com.soldaren.wallpaper.kernel.Logger;
import com.soldaren.wallpaper.my.list.FavorateVideoList;
import com.soldaren.wallpaper.my.list.FavorateWallpaperList;
import com.soldaren.wallpaper.my.list.UserAlbumList;
import com.soldaren.wallpaper.my.list.UserSelfieList;
import com.soldaren.wallpaper.upload.UploadList;
import com.soldaren.wallpaper.upload.UploadWallpaperList;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.DownloadUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.utils.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WallpaperListManager {
    /**
     * Built once when the class loads, from the data path AppUtils returns at that moment.
     */
    private static String mPath = AppUtils.getDataPath() + "category_info.tmp"; // tmp文件保存地址
    /**
     * Preference key holding the time in milliseconds of the last successful catalogue download;
     * zero or absent means never.
     */
    private static final String PREF_TIME_UPDATE_CATEGORY_INFO = "pref_time_update_category_info";
    private static final String TAG = WallpaperListManager.class.getSimpleName();

    public static final int LID_USER_POST_LIST = 999999990; //用户发布列表
    public static final int LID_USER_UPLOAD_LIST = 999999994;  // 用户上传图片列表
    public static final int LID_USER_ALBUM_LIST = 999999995; //用户相册列表
    public static final int LID_SERVICE_NOTIF_LIST = 999999996;//通知列表
    public static final int LID_AUTO_CHANGE_LIST = 999999997; //自动换背景壁纸
    public static final int LID_SEARCH_LIST = 999999998; //搜索
    public static final int LID_USER_IMAGE_LIST = 999999999; //收藏图片
    public static final int LID_LOCAL_LIST = 999999991; // 本地图片

    public static final int LID_UPLOAD_LIST = 101;
    public static final int LID_UPLOAD_HOT_LIST = 102;
    public static final int LID_UPLOAD_USERSHOW_LIST = 104;


    public static final int LID_USER_LIVEWALLPAPER_LIST = 999999993;

    public static final int LID_USER_SELFIE_LIST = 999999992; // 自拍列表

    public static final int LID_HOT_RING_LIST = 999940000;
    public static final int LID_GAME_LIST = 999950000;
    public static final int LID_FUNNY_GIF_LIST = 999930000;


    public static final int LID_VIDEO_FUNNY = 700000001;
    public static final int LID_VIDEO_STARS = 700000002;
    public static final int LID_VIDEO_COMIC = 700000003;
    public static final int LID_VIDEO_GAMES = 700000004;
    public static final int LID_VIDEO_GIRLS = 700000005;
    public static final int VIDEO_LIST_START_ID = 700000000;
    public static final int VIDEO_LIST_END_ID = 710000000;

    public static final int ALBUM_ID_START_ID = 800000000;
    public static final int ALBUM_ID_END_ID = 899999999;
    public static final int LID_GIF_LIST = 105;
    public static final int LID_POST_HOT_LIST = 107;
    public static final int LID_POST_NEW_LIST = 108;

    private WallpaperList mCurrentSearchList = null;//用于传递显示在搜索结果页面对应的图片列表
    /**
     * 用于传递显示在本地图片页面对应的图片列表
     */
    private LocalWallpaperList mCurrentLocalList = null;

    /**
     * Holds the lists from getWallpaperList and also the hot-sorted lists, so the two share one
     * entry per id.
     */
    private HashMap<Integer, MelnodexList> mListMap = new HashMap<Integer, MelnodexList>();
    /**
     * Newest-sorted lists are kept apart so the same id can have both a hot list and a new list.
     */
    private HashMap<Integer, MelnodexList> mSortByNewListMap = new HashMap<Integer, MelnodexList>();
    /**
     * Upload lists keyed by suid, or by utoken when suid is empty.
     */
    private HashMap<String, MelnodexList> mMyUploadListMap = new HashMap<String, MelnodexList>();

    private static WallpaperListManager mThis = null;

    /**
     * Returns the label for the five video list ids and an empty string for any other id.
     */
    public static String getListName(int lid) {
        String ret = "";
        switch (lid) {
            case LID_VIDEO_FUNNY:
                ret = "搞笑";
                break;
            case LID_VIDEO_STARS:
                ret = "明星";
                break;
            case LID_VIDEO_COMIC:
                ret = "动漫";
                break;
            case LID_VIDEO_GAMES:
                ret = "游戏";
                break;
            case LID_VIDEO_GIRLS:
                ret = "美女";
                break;
        }
        return ret;
    }

    public void setCurrentSearchList(WallpaperList list) {
        mCurrentSearchList = list;
    }

    public WallpaperList getCurrentSearchList() {
        return mCurrentSearchList;
    }

    public void setCurrentLocalList(LocalWallpaperList list) {
        mCurrentLocalList = list;
    }

    public LocalWallpaperList getCurrentLocalList() {
        return mCurrentLocalList;
    }

    /**
     * Creates the manager on first call, and again after onDestroy has cleared mThis.
     */
    public static WallpaperListManager getInstance() {
        if (null == mThis) {
            mThis = new WallpaperListManager();
        }
        return mThis;
    }

    private WallpaperListManager() {
    }

    // 我的上传列表
    public MelnodexList getMyUploadList(String suid, String utoken) {
        MelnodexList list = null;
        // Returns null when neither identifier is given.
        if (StringUtils.isEmpty(suid) && StringUtils.isEmpty(utoken)) {
            return list;
        }
        String key;
        if (StringUtils.isEmpty(suid) && StringUtils.isEmpty(utoken)) {
            key = "utoken_uid_both_empty";
        } else if (StringUtils.isEmpty(suid)) {
            key = utoken;
        } else {
            key = suid;
        }
        // The list built for a key is reused later, even when a later call passes a different
        // utoken with the same suid.
        if (!mMyUploadListMap.containsKey(key)) {
            mMyUploadListMap.put(key, new MyUploadList(suid, utoken));
        }
        list = mMyUploadListMap.get(key);
        return list;
    }

    /**
     * Synchronized so two threads asking for the same new id get one list object. Each id is
     * mapped to its concrete list type on first request, and that instance is returned afterwards.
     */
    public synchronized MelnodexList getWallpaperList(int lid) {
        if (!mListMap.containsKey(lid)) {//将收藏列表和上传列表独立出来
            if (lid == LID_UPLOAD_LIST) {
                mListMap.put(lid, new UploadList(lid));
            } else if (lid == LID_USER_IMAGE_LIST) {
                mListMap.put(lid, new FavorateWallpaperList());
            } else if (lid == LID_USER_ALBUM_LIST) {
                mListMap.put(lid, new UserAlbumList());
            } else if (lid == LID_USER_LIVEWALLPAPER_LIST) {
                mListMap.put(lid, new FavorateVideoList());
            } else if (lid == LID_POST_HOT_LIST || lid == LID_POST_NEW_LIST) {
                mListMap.put(lid, new PostList(lid));
            } else if (lid == LID_USER_SELFIE_LIST) {
                mListMap.put(lid, new UserSelfieList());
            }else if (lid == LID_UPLOAD_HOT_LIST || lid == LID_UPLOAD_USERSHOW_LIST) {
                mListMap.put(lid, new UploadWallpaperList(lid));
            } else if (lid < VIDEO_LIST_START_ID || lid > VIDEO_LIST_END_ID) {//将视频列表独立出来
                mListMap.put(lid, new WallpaperList(lid));
            }
        }
        return mListMap.get(lid);
    }

    /**
     * SORT_BY_HOT shares mListMap with getWallpaperList, so whichever runs first for an id decides
     * the type. If getWallpaperList(lid) came first, the hot request returns that plain list, and
     * the reverse also holds. Unlike getWallpaperList, this method is not synchronized.
     */
    public MelnodexList getWallpaperList(int lid, SortWallpaperList.SORT_TYPE type) {
        MelnodexList list = null;
        switch (type) {

            case SORT_NO_USE:
                list = getWallpaperList(lid);
                break;
            case SORT_BY_HOT:
                if (!mListMap.containsKey(lid)) {
                    mListMap.put(lid, new SortWallpaperList(lid, SortWallpaperList.SORT_TYPE.SORT_BY_HOT));
                }
                list = mListMap.get(lid);
                break;
            case SORT_BY_NEW:
                if (!mSortByNewListMap.containsKey(lid)) {
                    mSortByNewListMap.put(lid, new SortWallpaperList(lid, SortWallpaperList.SORT_TYPE.SORT_BY_NEW));
                }
                list = mSortByNewListMap.get(lid);
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * Clears the singleton so the next getInstance builds a new manager. This instance's list
     * getters must not be called again, because their maps are now null.
     */
    public void onDestroy() {
        mListMap = null;
        mSortByNewListMap = null;
        mMyUploadListMap = null;
        mThis = null;
    }

    private CategoryInfoUpdateListener mCategoryInfoListener = null;

    public void setCategoryInfoListener(CategoryInfoUpdateListener listener) {
        mCategoryInfoListener = listener;
    }

    public interface CategoryInfoUpdateListener {
        /**
         * data is null when the cached file could not be read or parsed.
         */
        public void onCategoryInfoUpdate(ArrayList<category> data);
    }

    private void loadFromNetwork() {
        // Runs on a new thread, so the listener is called on that thread rather than on the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "loadFromNetwork Thread, ThreadID = " + Thread.currentThread().getId());

                byte[] contentByte = DownloadUtils.getCategoryInfo();
                // The timestamp is stored only when bytes arrive. On failure the old file is still
                // read below, so the listener gets the previous catalogue or null.
                if (contentByte != null) {
                    FileUtils.writeFile(mPath, new String(contentByte));
                    long timeLastUpdate = System.currentTimeMillis();
                    PrefUtils.putLong(AppUtils.getContext(), PREF_TIME_UPDATE_CATEGORY_INFO,
                            timeLastUpdate);
                }
                // 读取文件
                ArrayList<category> data = loadCache();
                if (mCategoryInfoListener != null) {
                    mCategoryInfoListener.onCategoryInfoUpdate(data);
                }
            }
        }).start();

    }

    private ArrayList<category> loadCache() {
        ArrayList<category> data = new ArrayList<category>();
        // 读取文件
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 禁止DTD，避免外部实体注入
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Fallback when the parser rejects the DOCTYPE feature: entity references are then
                // left unexpanded.
                factory.setExpandEntityReferences(false);
            }
            DocumentBuilder builder;
            builder = factory.newDocumentBuilder();
            Document document;
            // try-with-resources closes the file even when parsing throws.
            try (FileInputStream in = new FileInputStream(mPath)) {
                document = builder.parse(in);
            }

            Element root = document.getDocumentElement();
            // 如果tmp文件级别不符合读不出element,此时返回的默认data为空
            if (root == null) {
                // 清空原来的数据
                data = null;
                return data;
            }

            // Matches category elements at any depth under the root. A root with none yields an
            // empty, non-null list, which retrieveCategoryInfo accepts as valid.
            NodeList catagoryList = root.getElementsByTagName("category");

            category disp;
            for (int i = 0; i < catagoryList.getLength(); i++) {
                Node typeNode = catagoryList.item(i);
                NamedNodeMap attrs = typeNode.getAttributes();
                String name = AppUtils.getNodeAttribute(attrs, "name");
                int id;
                try {
                    // A missing or non-numeric id throws NumberFormatException, and that entry is
                    // skipped.
                    id = Integer.valueOf(AppUtils.getNodeAttribute(attrs, "id"));
                } catch (NumberFormatException e) {
                    continue;
                }

                String thumb = AppUtils.getNodeAttribute(attrs, "thumb");
                int number = 0;
                try {
                    // update_num keeps 0 when it is absent or not a number.
                    number = Integer.valueOf(AppUtils.getNodeAttribute(attrs, "update_num"));
                } catch (NumberFormatException e) {
                    // no use
                }

                disp = new category(id, name, thumb, number);
                data.add(disp);
            }

        } catch (IOException | SAXException | ParserConfigurationException | DOMException e) {
            // 清空原来的数据
            data = null;
        } catch (Exception e) {
            // 清空原来的数据
            data = null;
        }

        return data;
    }

    /**
     * Reads the cache only when a download happened within the last day. Otherwise, or when the
     * cache parses to null, it downloads.
     */
    public void retrieveCategoryInfo() {
        Logger.debug(TAG, "begin loadServerConfig");
        long timeLastUpdate = PrefUtils.getLong(AppUtils.getContext(), PREF_TIME_UPDATE_CATEGORY_INFO, 0L);
        if (timeLastUpdate != 0) {
            Logger.debug(TAG, "timeLastUpdate = " + timeLastUpdate);
            Logger.debug(TAG, "current time = " + System.currentTimeMillis());

            // 24 * 3600 * 1000 is 86,400,000 ms, one day, well inside int range; a timestamp
            // 90,000,000 ms old triggers a download.
            if (System.currentTimeMillis() - timeLastUpdate > 24 * 3600 * 1000) {
                loadFromNetwork();
            } else {
                // 读取文件,如果读不出来就从服务器中拉去
                ArrayList<category> data = loadCache();
                if (data == null) {
                    loadFromNetwork();
                } else {
                    // On this path the listener runs on the caller's thread.
                    if (mCategoryInfoListener != null) {
                        mCategoryInfoListener.onCategoryInfoUpdate(data);
                    }
                }
            }
        } else {
            loadFromNetwork();
        }
    }

    /**
     * Non-static inner class, so each instance holds a reference to the manager and can only be
     * created through one.
     */
    public class category {
        public int id;
        public String name;
        public String thumblink;
        public int update_number;

        public category(int id, String name, String thumblink, int update) {
            this.id = id;
            this.name = name;
            this.thumblink = thumblink;
            this.update_number = update;
        }
    }

}

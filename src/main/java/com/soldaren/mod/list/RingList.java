/*
 * Keeps a paged, observable list of ring entries that fills itself on a worker thread, choosing by
 * list type between a file cache, an HTTP list or search request, a carrier personal-tone query
 * and the device's system ringtones. retrieveData and reloadData set the busy flags and hand a
 * loader to DDThreadPool. Each loader posts a result code (0 success, 1 first-load failure, 2
 * load-more failure) to the Handler. The Handler merges the new rows into data, updates hasMore,
 * area and baseURL, may write the merged list to the cache, clears the flags and notifies
 * IDataObserver listeners with that code. The constructor used decides the cache file name and the
 * request parameters that fetchPage sends.
 */
package com.soldaren.mod.list;

import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.soldaren.App;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.DataParse;
import com.soldaren.util.FormatUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SharedPref;
import com.soldaren.util.SystemRingtoneUtils;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.cmcc.CailingIDManager;
import com.soldaren.util.cmcc.ChinaMobileWebMgr;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.cucc.ChinaUnicomUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RingList implements DDList {
    public static final int MESSAGE_CANCEL_PLAY = 4;
    public static final int MESSAGE_SET_PLAY = 3;
    public static final int new_list = 0;
    public static final int hot_list = 1;
    public static final int sms_list = 5;
    public static final int soaring_list = 10;
    public static final int share_list = 11;
    public static final int cailing_list = 20;
    public static final int ct_cailing_list = 21;
    public static final int cu_vip_cailing_list = 26;
    public static final int area_list = 24;
    public static final int user_area_list = 25;
    public static final int ct_cailing_list_new = 27;
    /**
     * Rows requested per page from the list and search endpoints, and also the divisor
     * loadNextPage uses to turn the current row count into the next page index; the collect and
     * artist requests write the same value 25 as a literal.
     */
    private static final int PAGE_SIZE = 25;
    private static final String TAG = "RingList";
    private SystemRingtoneUtils ringtoneUtils;
    /**
     * Freshness window for the unicom personal-tone cache only, cast to int when passed; 14400000
     * fits in an int, so the cast loses nothing.
     */
    private long cacheDuration = 14400000L;
    /**
     * The hash of the list name for search lists, or the parsed numeric id from the general
     * constructor; it is sent in list requests and forms part of getListId for search lists.
     */
    private int listId;  // 列表id
    /**
     * Stays 0 unless random mode is on; otherwise it is drawn once per instance and sent with
     * every page request, and it is part of the cache file name, so each drawn value gets its own
     * cache file.
     */
    private int randomTag = 0;  // 随机标签
    private String listName;  // 列表名称
    private ListType.LIST_TYPE listType;  // 列表类型
    private boolean useRandomTag = false; // 是否使用随机标签
    private String category = "";  // 分类
    private String area;  // 地区
    private String keyword = ""; // 搜索关键字（仅用于搜索列表）
    private SearchType searchType;
    /**
     * Starts true so the first retrieveData can proceed; after each merged result it takes the
     * hasMore of that content, and the carrier loaders always set it false.
     */
    private boolean hasMore = true;
    /**
     * Set true on the calling thread before a loader is queued and cleared only when the Handler
     * processes a result message.
     */
    private boolean retrieving = false;
    private boolean loadFailed = false;
    /**
     * Set by network and carrier loaders and consumed by the Handler, so content read back from
     * the cache is never written again.
     */
    private boolean needCacheWrite = false;
    /**
     * Tells the Handler whether to replace the whole list (reloadData) or append to it
     * (retrieveData).
     */
    private boolean reloading = false;
    /**
     * Null only when the listType-only constructor is used; every loader except the
     * system-ringtone one reads it.
     */
    private RingListCache cache = null;
    private String baseURL = null;  // 列表的基础地址

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this RingList. Loaders running on pool threads post here, and the merging of data,
     * the flag changes and the observer notification all happen on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 0：取数据成功；1：首次加载失败；2：加载更多失败
            switch (msg.what) {
                case 0:
                    ListContent content = (ListContent) msg.obj;
                    // A success message can carry null content: the carrier loaders send one when
                    // the user has no tones, and the system-ringtone loader sends one after
                    // filling data itself. In that case only the flags are cleared and observers
                    // are notified.
                    if (content != null) {
                        DDLog.d(TAG, "new obtained list data size = " + content.data.size());
                        // On reload the existing list object is cleared and refilled rather than
                        // replaced, so any caller that holds a reference to it sees the new rows.
                        if (reloading) {
                            data.clear();
                            data.addAll(content.data);
                        } else {
                            if (data == null) {
                                data = content.data;
                            } else {
                                data.addAll(content.data);
                            }
                        }
                        area = content.area;
                        hasMore = content.hasMore;
                        baseURL = content.baseURL;
                        // The content is re-pointed at the whole accumulated list before caching,
                        // so the cache file holds every page loaded so far. A later loadFirstPage
                        // can then restore all of them, and loadNextPage computes the right page
                        // index from that restored size.
                        content.data = data;  // 更新成总的铃声列表
                        // A write happens only after a network or carrier load that leaves at
                        // least one row; the flag is then cleared, so an empty result leaves it
                        // set for the next load.
                        if (needCacheWrite && data.size() > 0) {
                            if (cache != null) {
                                cache.writeCache(content);
                            }
                            needCacheWrite = false;
                        }
                    }
                    retrieving = false;
                    loadFailed = false;
                    break;
                case 1:
                case 2:
                    retrieving = false;
                    loadFailed = true;
                    break;
            }
            // Copied into a final local so the anonymous caller can pass the same result code (0,
            // 1 or 2) to each observer.
            final int notifyWhat = msg.what;
            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LIST_DATA, new MessageManager.Caller<IDataObserver>() {
                @Override
                public void call() {
                    ob.onDataUpdate(RingList.this, notifyWhat);
                }
            });
        }
    };

    /**
     * Starts empty rather than null, so size() and get() work before any load, and retrieveData's
     * empty check routes the first call to the first-page loaders.
     */
    private ArrayList<RingData> data = new ArrayList<RingData>();

    /**
     * 按列表名称和关键字构造列表（如搜索列表）
     * @param listType 列表类型
     * @param listName 列表名称
     * @param keyword 关键字
     */
    public RingList(ListType.LIST_TYPE listType, String listName, String keyword, SearchType searchType) {
        this.listName = listName;
        this.keyword = keyword;
        this.listType = listType;
        this.searchType = searchType;
        // listName must be non-null because its hashCode is taken; the same name always maps to
        // the same id and therefore to the same cache file.
        this.listId = listName.hashCode();
        // A null searchType throws NullPointerException here, since a switch on an enum
        // dereferences it. Each search mode gets its own suffix, so ring, video and cailing
        // results for one name do not share a cache file.
        switch (searchType) {
            case small_video:
                this.cache = new RingListCache(listId + "-v" + ".tmp");
                break;
            case cailing:
                this.cache = new RingListCache(listId + "-cailing" + ".tmp");
                break;
            case ring:
                this.cache = new RingListCache(listId + ".tmp");
                break;
            default:
                this.cache = new RingListCache(listId + ".tmp");
                break;
        }
    }

    /**
     * 用于构造系统铃声列表的构造函数
     * @param listType 列表类型
     */
    public RingList(ListType.LIST_TYPE listType) {
        // No cache is created, so lists built this way must be of a system-ringtone type;
        // loadFirstPage and the carrier loaders read the cache.
        this.listType = listType;
    }

    /**
     * 通用的构造方法
     *
     * @param listType  列表类型
     * @param listId    列表id
     * @param useRandom 是否使用随机标签
     * @param category  分类标签，仅对推荐和分类列表有效
     */
    public RingList(ListType.LIST_TYPE listType, String listId, boolean useRandom, String category) {
        this.listType = listType;
        // The field stores the parsed number, but the cache names below use the caller's string
        // parameter, which shadows the field. For example, listId "12" with category "pop" and no
        // random mode gives list_12_pop.tmp.
        this.listId = FormatUtils.String2Int(listId, 0);
        this.useRandomTag = useRandom;
        this.category = category;

        if (listType == ListType.LIST_TYPE.list_ring_recommon || listType == ListType.LIST_TYPE.list_ring_category) {
            if (!TextUtils.isEmpty(category)) {
                if (useRandom) {
                    Random rand = new Random();
                    // nextInt(100) yields 0 to 99, so the tag is 1 to 100; 0 is left meaning "no
                    // random tag".
                    randomTag = rand.nextInt(100) + 1;
                    cache = new RingListCache("list_" + listId + "_" +
                            category + '_' + randomTag + ".tmp");
                } else {
                    cache = new RingListCache("list_" + listId + "_" +
                            category + ".tmp");
                }
            } else if (useRandom) {
                Random rand = new Random();
                randomTag = rand.nextInt(100) + 1;
                cache = new RingListCache("list_" + listId + "_" +
                        randomTag + ".tmp");
            } else {
                cache = new RingListCache("list_" + listId + ".tmp");
            }
        } else if (listType == ListType.LIST_TYPE.list_ring_cmcc) {
            cache = new RingListCache("cmcc_cailing.tmp");
        } else if (listType == ListType.LIST_TYPE.list_ring_ctcc) {
            cache = new RingListCache("ctcc_cailing.tmp");
        } else if (listType == ListType.LIST_TYPE.list_ring_cucc) {
            cache = new RingListCache("cucc_cailing.tmp");
        } else if (listType == ListType.LIST_TYPE.list_ring_collect) {
            cache = new RingListCache("collect_" + listId + ".tmp");
        } else if (listType == ListType.LIST_TYPE.list_ring_artist) {
            cache = new RingListCache("artist_" + listId + ".tmp");
        } else {
            // Any other list type built through this constructor shares the single file
            // unknown.tmp.
            cache = new RingListCache("unknown.tmp");
        }
    }

    /**
     * Reads the mobile personal-tone list only from the cache. It uses the cache when it is still
     * fresh and the NeedUpdateCaiLingLib preference is 0; otherwise it reports a first-load
     * failure without querying the network.
     */
    private void loadCmccCailing() {
        DDLog.d(TAG, "彩铃，查询个人铃音库, type:" + listType.toString());
        // 移动彩铃查询
        if (ChinaMobileWebMgr.getInstance() == null || CailingIDManager.getInstance(null) == null) {
            DDLog.e(TAG, "main activity is destroyed");
            return;
        }

        // Both conditions are needed. A fresh cache is ignored while the preference still asks for
        // an update, and the preference defaults to 1 when it is absent.
        if (!cache.isCacheOutOfDate() && SharedPref.loadPrefInt(null, "NeedUpdateCaiLingLib", 1) == 0) {
            DDLog.d(TAG, "RingList: cache is available! Use Cache!");
            ListContent<RingData> content = cache.readCache();
            if (content != null) {
                DDLog.d(TAG, "RingList: Read RingList Cache Success!");

                Message msg = handler.obtainMessage(0,
                        content);
                handler.sendMessage(msg);
                return;
            }
        }

        DDLog.d(TAG, "RingList: cache is out of date or cache failed!");

        DDLog.w(TAG, "查询彩铃功能请求失败");
        handler.sendEmptyMessage(1);
    }

    /**
     * Loads the telecom personal-tone list from the cache when allowed, otherwise by a blocking
     * ring-box query for the stored phone number. It turns each tone into a RingData, posts the
     * result with hasMore false, and marks the library as up to date.
     */
    private void loadCtccCailing() {
        DDLog.d(TAG, "彩铃，查询个人铃音库, type:" + listType.toString());
        // 电信彩铃查询
        if (ChinaTelecomUtils.getInstance() == null || CailingIDManager.getInstance(App.getContext()) == null) {
            DDLog.e(TAG, "main activity is destroyed");
            return;
        }

        if (!cache.isCacheOutOfDate() && SharedPref.loadPrefInt(null, "NeedUpdateCaiLingLib", 1) == 0) {
            DDLog.d(TAG, "RingList: cache is available! Use Cache!");
            ListContent<RingData> content = cache.readCache();
            if (content != null) {
                DDLog.d(TAG, "RingList: Read RingList Cache Success!");

                Message msg = handler.obtainMessage(0,
                        content);
                handler.sendMessage(msg);
                return;
            }
        }

        DDLog.d(TAG, "RingList: cache is out of date or cache failed!");

        RequstResult.BaseResult cRsp = null;
        // Falls back to an empty string when no phone number has been saved, and that value is
        // passed to the query as it is.
        String phoneNumber = SharedPref.loadPrefString(App.getContext(), "pref_phone_num", "");

        if (listType == ListType.LIST_TYPE.list_ring_ctcc) {
            // 查询一下电信的数据
            cRsp = ChinaTelecomUtils.getInstance().queryRingBoxSync(phoneNumber);
        }

        // Checked again because the query above blocks, and the singletons may have been released
        // while it ran.
        if (ChinaTelecomUtils.getInstance() == null || CailingIDManager.getInstance(null) == null) {
            DDLog.e(TAG, "main activity is destroyed 2");
            return;
        }

        if (cRsp != null) {
            // 检查查询结果
            String resCode = cRsp.getResCode();
            // Either success code is accepted, but only a RingBoxResult carries tone infos; any
            // other result, or a null code, goes to the failure branch and posts 1.
            if (resCode != null && (resCode.equals("000000") || resCode.equals("0000")) &&
                    cRsp instanceof RequstResult.RingBoxResult) {
                DDLog.d(TAG, "查询成功");
                List<RequstResult.ToneInfo> userToneInfo = ((RequstResult.RingBoxResult) cRsp).getToneInfos();
                // An empty tone library counts as success with null content, so data is kept as it
                // was and observers still receive code 0.
                if (userToneInfo == null || userToneInfo.size() == 0) {
                    DDLog.d(TAG, "userToneInfo == null");
                    Message msg = handler.obtainMessage(0, null);
                    handler.sendMessage(msg);
                    return;
                }

                ListContent content = new ListContent();
                ArrayList<RingData> ringDataArray = new ArrayList<RingData>();

                for (int i = 0; i < userToneInfo.size(); i++) {
                    RingData rd = new RingData();
                    rd.name = userToneInfo.get(i).getToneName();
                    rd.artist = userToneInfo.get(i).getSingerName();
                    if (listType == ListType.LIST_TYPE.list_ring_ctcc) {
                        rd.ctcid = userToneInfo.get(i).getToneID();
                        DDLog.d(TAG, "用户铃音库：name:" + rd.name + " 彩铃id：" + rd.ctcid);

                        // 有效期若带时分秒，只保留空格前的日期部分
                        String endDate = userToneInfo.get(i).getToneValidDay();
                        try {
                            // Cuts at the first space only when it is past position 0. For
                            // example, "A B" becomes "A", while " A" is kept whole. A null
                            // validity string throws inside the try and leaves ctvalid empty.
                            if (endDate.indexOf(" ") > 0) {
                                endDate = endDate.substring(0, endDate.indexOf(" "));
                                rd.ctvalid = endDate;
                            } else {
                                rd.ctvalid = endDate;
                            }
                        } catch (Exception e) {
                            rd.ctvalid = "";
                            e.printStackTrace();
                        }

                        rd.cthasmedia = 0;
                        if (CailingIDManager.getInstance(null) == null) {
                            DDLog.e(TAG, "main activity is destroyed 3");
                            return;
                        }
                        // Looks up the local ring id that the id manager maps to this carrier tone
                        // id.
                        rd.rid = CailingIDManager.getInstance(null).getCailingRid(rd.ctcid);
                    }
                    ringDataArray.add(rd);
                }

                content.data = ringDataArray;
                content.hasMore = false;
                // A fresh query result is cached, and the preference is set to 0 so the next load
                // may use that cache until it expires.
                needCacheWrite = true;
                SharedPref.savePrefInt(null, "NeedUpdateCaiLingLib", 0);
                Message msg = handler.obtainMessage(0, content);
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(1);
                DDLog.e(TAG, "查询失败，res：" + cRsp.getResMsg());
            }
        } else {
            DDLog.e(TAG, "查询失败，cRsp == null");
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Mirrors the telecom loader for unicom. It gates the cache on cacheDuration and the same
     * NeedUpdateCaiLingLib preference, and it tolerates a null cache. It queries the user's tones
     * without a phone number and accepts only the code "000000" from a QryUserToneResult.
     */
    private void loadCuccCailing() {
        DDLog.d(TAG, "彩铃，查询个人铃音库, type:" + listType.toString());
        // 联通彩铃查询
        if (ChinaUnicomUtils.getInstance() == null || CailingIDManager.getInstance(App.getContext()) == null) {
            DDLog.e(TAG, "main activity is destroyed");
            return;
        }

        // Unlike the other loaders, this one checks the cache for null first and passes an
        // explicit freshness window.
        if (cache != null && !cache.isCacheOutOfDate((int) cacheDuration) &&
                SharedPref.loadPrefInt(null, "NeedUpdateCaiLingLib", 1) == 0) {
            DDLog.d(TAG, "RingList: cache is available! Use Cache!");
            ListContent<RingData> content = cache.readCache();
            if (content != null) {
                DDLog.d(TAG, "RingList: Read RingList Cache Success!");

                Message msg = handler.obtainMessage(0,
                        content);
                handler.sendMessage(msg);
                return;
            }
        }

        DDLog.d(TAG, "RingList: cache is out of date or cache failed!");

        ChinaUnicomUtils cuUtils = ChinaUnicomUtils.getInstance();
        RequstResult.BaseResult cRsp = cuUtils.qryUserToneSync();

        if (cRsp != null) {
            // 检查查询结果
            if (cRsp instanceof RequstResult.QryUserToneResult &&
                    cRsp.getResCode().equals("000000")) {
                DDLog.d(TAG, "查询成功");
                RequstResult.RingConciseInfo[] userToneInfo = ((RequstResult.QryUserToneResult) cRsp).ringList;
                if (userToneInfo == null || userToneInfo.length == 0) {
                    DDLog.d(TAG, "userToneInfo == null");
                    Message msg = handler.obtainMessage(0, null);
                    handler.sendMessage(msg);
                    return;
                }

                ListContent content = new ListContent();
                ArrayList<RingData> ringDataArray = new ArrayList<RingData>();

                for (int i = 0; i < userToneInfo.length; i++) {
                    RingData rd = new RingData();
                    rd.name = userToneInfo[i].ringName;
                    rd.artist = userToneInfo[i].ringSinger;
                    if (listType == ListType.LIST_TYPE.list_ring_cucc) {
                        rd.cucid = userToneInfo[i].ringID;
                        DDLog.d(TAG, "用户铃音库：name:" + rd.name + " 彩铃id：" + rd.cucid);

                        // 有效期若带时分秒，只保留空格前的日期部分
                        String endDate = userToneInfo[i].validDate;
                        try {
                            // Same trimming rule as the telecom path: text after the first space
                            // is dropped only when that space is past index 0, and any exception
                            // leaves cuvalid empty.
                            if (endDate.indexOf(" ") > 0) {
                                endDate = endDate.substring(0, endDate.indexOf(" "));
                                rd.cuvalid = endDate;
                            } else {
                                rd.cuvalid = endDate;
                            }
                        } catch (Exception e) {
                            rd.cuvalid = "";
                            e.printStackTrace();
                        }
                        if (CailingIDManager.getInstance(null) == null) {
                            DDLog.e(TAG, "main activity is destroyed 3");
                            return;
                        }
                        rd.rid = CailingIDManager.getInstance(null).getCailingRid(rd.cucid);
                    }
                    ringDataArray.add(rd);
                }

                content.data = ringDataArray;
                content.hasMore = false;
                // Marks the fresh query for caching and clears the update preference, so a later
                // load within cacheDuration reads the cache.
                needCacheWrite = true;

                SharedPref.savePrefInt(null, "NeedUpdateCaiLingLib", 0);
                Message msg = handler.obtainMessage(0, content);
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(1);
                DDLog.e(TAG, "查询失败，res：" + cRsp.getResMsg());
            }

        } else {
            DDLog.e(TAG, "查询失败，cRsp == null");
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Builds and sends the HTTP request for one page and returns the raw body; the callers treat
     * null as a network failure. The argument is a page index, 0 for the first page, not a row
     * offset.
     */
    private byte[] fetchPage(int startIndex) {
        byte[] retData = null;

        switch (listType) {
            case list_ring_recommon:
            case list_ring_category:
                if (!TextUtils.isEmpty(category)) {
                    // Recommend and category lists add the category and the random tag only when
                    // they are set, giving four request shapes.
                    if (useRandomTag) {
                        retData = HttpRequest.httpGetRingList(listId, startIndex, PAGE_SIZE, category, randomTag);
                    } else {
                        retData = HttpRequest.httpGetRingList(listId, startIndex, PAGE_SIZE, category);
                    }
                } else {
                    if (useRandomTag) {
                        retData = HttpRequest.httpGetRingList(listId, startIndex, PAGE_SIZE, randomTag);
                    } else {
                        retData = HttpRequest.httpGetRingList(listId, startIndex, PAGE_SIZE);
                    }
                }
                break;
            case list_ring_search:
                // Only ring searches send false as the last flag; the video and cailing modes, and
                // a null searchType, send true.
                if (searchType == SearchType.ring) {
                    retData = HttpRequest.httpSearchRing(listName, keyword, startIndex, PAGE_SIZE, false);
                } else {
                    retData = HttpRequest.httpSearchRing(listName, keyword, startIndex, PAGE_SIZE, true);
                }
                break;
            case list_ring_collect:
                // Collect and artist lists use the generic getter and pass listId as the list id
                // or the artist id respectively.
                retData = HttpRequest.httpGetByte("&type=getlist&iscol=1",
                        "&page=" + startIndex + "&pagesize=" + 25 + "&listid=" + listId);
                break;
            case list_ring_artist:
                retData = HttpRequest.httpGetByte("&type=getlist",
                        "&page=" + startIndex + "&pagesize=" + 25 + "&artistid=" + listId);
                break;
            // Other types, such as a list built as unknown.tmp, fall back to the plain list
            // request, with the random tag if it is on.
            default:
                if (useRandomTag) {
                    retData = HttpRequest.httpGetRingList(listId, startIndex, PAGE_SIZE, randomTag);
                } else {
                    retData = HttpRequest.httpGetRingList(listId, startIndex, PAGE_SIZE);
                }
        }

        return retData;
    }

    /**
     * 加载列表的第一页，有缓存就使用缓存，无缓存使用联网。
     */
    private void loadFirstPage() {
        // The cache counts only if it is fresh by this check and holds at least one row; an empty
        // or unreadable cache falls through to page 0 from the network.
        if (!cache.isCacheOutOfDate(4)) {
            DDLog.d(TAG, "RingList: cache is available! Use Cache!");
            ListContent content = cache.readCache();
            if (content != null && content.data != null && content.data.size() > 0) {
                DDLog.d(TAG, "RingList: Read RingList Cache Success!");

                Message msg = handler.obtainMessage(0,
                        content);
                handler.sendMessage(msg);
                return;
            }
        }

        DDLog.d(TAG, "RingList: cache is out of date or read cache failed!");
        byte[] retData = fetchPage(0);
        if (retData == null) {
            DDLog.d(TAG, "RingList: httpGetRingList Failed!");
            handler.sendEmptyMessage(1);
        } else {
            ListContent content = parsePage(retData);
            if (content != null) {
                DDLog.d(TAG, "list data size = " + content.data.size());
                DDLog.d(TAG, "RingList: Read from network Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
                // Only network content is flagged for caching, so the Handler writes the merged
                // list after it appends this page.
                needCacheWrite = true;
                Message msg = handler.obtainMessage(0,
                        content);
                handler.sendMessage(msg);
            } else {
                DDLog.d(TAG, "RingList: Read from network Success, but parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
                handler.sendEmptyMessage(1);
            }
        }
    }

    /** Parses a fetched page; a parser index error is reported and gives null, as a failed parse. */
    private ListContent parsePage(byte[] retData) {
        try {
            return DataParse.parseContent(new ByteArrayInputStream(retData));
        } catch (ArrayIndexOutOfBoundsException e) {
            // The report includes the raw body decoded with the platform charset; exceptions other
            // than this one are not caught here.
            CommonUtils.umengReportError("parse ringlist error! ArrayIndexOutOfBoundsException. " + new String(retData));
            return null;
        }
    }

    /**
     * 读取列表下一页，始终采用联网读取。
     */
    private void loadNextPage() {
        DDLog.d(TAG, "retrieving more data, list size = " + data.size());
        // Integer division gives the next page index from the rows already held. For example, 50
        // rows give page 2 after pages 0 and 1.
        int page = data.size() / RingList.PAGE_SIZE;
        byte[] retData = fetchPage(page);

        if (retData == null) {
            handler.sendEmptyMessage(2);
        } else {
            ListContent content = parsePage(retData);
            if (content != null) {
                DDLog.d(TAG, "list data size = " + content.data.size());
                // Flagged for caching so the file grows with each page and a later first load can
                // restore all the rows.
                needCacheWrite = true;
                Message msg = handler.obtainMessage(0,
                        content);
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Lists the device ringtones of the type that matches listType and replaces data directly,
     * without the Handler's merge. It then posts success with no content, or failure when nothing
     * is found.
     */
    private void loadSystemRingtones() {
        int ringType;
        switch (this.listType) {
            case sys_alarm:
                ringType = RingtoneManager.TYPE_ALARM;
                break;
            case sys_notify:
                ringType = RingtoneManager.TYPE_NOTIFICATION;
                break;
            case sys_ringtone:
                ringType = RingtoneManager.TYPE_RINGTONE;
                break;
            default:
                // Non-system list types pass 0 as the ringtone type.
                ringType = 0;
        }

        // Created lazily on first use and then reused for later reloads.
        if (ringtoneUtils == null) {
            ringtoneUtils = new SystemRingtoneUtils(App.getContext());
        }
        List<SystemRingtoneUtils.DDRingtone> ringtoneList = ringtoneUtils.getSystemRing(ringType, true);

        if (ringtoneList == null) {
            handler.sendEmptyMessage(1);
            DDLog.e(TAG, "get system ring error");
            return;
        }

        ArrayList<RingData> ringDataArray = new ArrayList<RingData>();
        for (SystemRingtoneUtils.DDRingtone ringtone : ringtoneList) {
            RingData rd = new RingData();
            rd.localPath = ringtone.path;
            rd.name = ringtone.title;
            // Integer division by 1000 with a floor of 1. For example, 65000 gives 65, while 400
            // and 999 both give 1.
            rd.duration = (ringtone.duration/1000 == 0)?1:(ringtone.duration/1000);

            ringDataArray.add(rd);
        }

        if (ringDataArray.size() > 0) {
            // data is swapped on the worker thread before the message is posted, so the Handler's
            // null-content path only clears the flags and notifies.
            data = ringDataArray;
            Message msg = handler.obtainMessage(0);
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(1);
            DDLog.e(TAG, "get system ring error");
        }
    }

    @Override
    public String getBaseURL() {
        return baseURL;
    }

    public String getListArea() {
        return area;
    }

    @Override
    public String getListId() {
        // Returns a string key for the list. Collect, artist and any other unlisted types all
        // return "unknown".
        String strID = "unknown";

        switch (listType) {
            case list_ring_recommon:
            case list_ring_category:
                strID = "" + listId;
                break;
            case list_ring_search:
                // The keyword, the search mode and the name hash together separate searches that
                // share a name but differ in query or mode.
                strID = "search_" + keyword + "_" + searchType + "_" + listId;
                break;
            case list_ring_cmcc:
                strID = "cmcc_cailing";
                break;
            case list_ring_ctcc:
                strID = "ctcc_cailing";
                break;
            case list_ring_cucc:
                strID = "cucc_cailing";
                break;
            case sys_alarm:
            case sys_notify:
            case sys_ringtone:
                strID = "sys_ring";
                break;
            default:
                strID = "unknown";
        }

        return strID;
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return listType;
    }

    /**
     * Returns the same value as getListType.
     */
    public ListType.LIST_TYPE getType() {
        return listType;
    }

    @Override
    public boolean hasMoreData() {
        return hasMore;
    }

    @Override
    public boolean isRetrieving() {
        return retrieving;
    }

    @Override
    public void reloadData() {
        retrieving = true;
        loadFailed = false;
        // reloading makes the Handler replace data instead of appending. The first-page path can
        // still be served from the cache if it is fresh.
        reloading = true;
        DDThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                // List types not named here match no case, so no loader runs and no message is
                // posted.
                switch (listType) {
                    case list_ring_recommon:
                    case list_ring_category:
                    case list_ring_search:
                    case list_ring_collect:
                    case list_ring_artist:
                        loadFirstPage();
                        break;
                    case list_ring_cmcc:
                        loadCmccCailing();
                        break;
                    case list_ring_ctcc:
                        loadCtccCailing();
                        break;
                    case list_ring_cucc:
                        loadCuccCailing();
                        break;
                    case sys_alarm:
                    case sys_notify:
                    case sys_ringtone:
                        loadSystemRingtones();
                        break;
                }
            }
        });
    }

    @Override
    public void retrieveData() {
        // An empty list goes to the first-page or whole-list loaders, with reloading false so the
        // result is appended to the empty list.
        if (data == null || data.size() == 0) {
            retrieving = true;
            loadFailed = false;
            reloading = false;
            DDThreadPool.runThread(new Runnable() {
                @Override
                public void run() {
                    switch (listType) {
                        case list_ring_recommon:
                        case list_ring_category:
                        case list_ring_search:
                        case list_ring_collect:
                        case list_ring_artist:
                            loadFirstPage();
                            break;
                        case list_ring_cmcc:
                            loadCmccCailing();
                            break;
                        case list_ring_ctcc:
                            loadCtccCailing();
                            break;
                        case list_ring_cucc:
                            loadCuccCailing();
                            break;
                        case sys_alarm:
                        case sys_notify:
                        case sys_ringtone:
                            loadSystemRingtones();
                            break;
                    }
                }
            });
        } else if (hasMore) {
            retrieving = true;
            loadFailed = false;
            reloading = false;
            DDThreadPool.runThread(new Runnable() {
                @Override
                public void run() {
                    loadNextPage();
                }
            });
        }
    }

    @Override
    public int size() {
        return data.size();
    }

    @Override
    public RingData get(int position) {
        // 如果索引无效，则返回null
        if (position < 0 || position >= data.size()) {
            return null;
        }

        return data.get(position);
    }

    /**
     * Selects the cache file suffix, the flag sent with search requests and part of the key
     * returned by getListId for search lists.
     */
    public enum SearchType {
        ring,  // 搜索铃声
        small_video, // 搜索小视频
        cailing, // 搜索彩铃
    }
}

/*
 * Builds the app's server calls, each as a lazily run Call. Most methods fill a request builder
 * from AppDepend.Ins with a query "type" that picks the endpoint, add paging or id parameters, and
 * attach a converter that turns the reply into bytes, a string, a model or nothing. Calls that
 * need the login put a JSON of suid and utoken, plus endpoint fields, into a "data" or "para" body
 * field, encrypted by the shared NativeDES cipher through buildBaseJson, buildBaseMap and the
 * build*Params helpers. Request interceptors return null or a ready ApiResponse, which is used for
 * missing input and for shares already recorded. Result interceptors copy successful replies into
 * shared app state such as login data, follow lists, ad-free counters, decorations and promotions.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import android.net.NetworkInfo;
import android.os.Build;

import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCall;
import com.soldaren.common.net.HttpParameters;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.cache.ECacheMode;
import com.soldaren.common.net.converter.VoidConverter;
import com.soldaren.common.utils.AESUtils;
import com.soldaren.common.utils.DeviceUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.utils.NativeDES;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.data.api.service.ApiService;
import com.soldaren.wallpaper.data.api.service.converter.BuyGoodsConverter;
import com.soldaren.wallpaper.data.api.service.converter.ByteConverter;
import com.soldaren.wallpaper.data.api.service.converter.ByteConverter_Temp;
import com.soldaren.wallpaper.data.api.service.converter.CommentDataConverter;
import com.soldaren.wallpaper.data.api.service.converter.CommonConverter;
import com.soldaren.wallpaper.data.api.service.converter.EmptyConverter;
import com.soldaren.wallpaper.data.api.service.converter.JsonConverter;
import com.soldaren.wallpaper.data.api.service.converter.LogTaskConverter;
import com.soldaren.wallpaper.data.api.service.converter.MediaDataConverter;
import com.soldaren.wallpaper.data.api.service.converter.OriginUrlConverter;
import com.soldaren.wallpaper.data.api.service.converter.PostDataConverter;
import com.soldaren.wallpaper.data.api.service.converter.SendCommentResponseDataConverter;
import com.soldaren.wallpaper.data.api.service.converter.StringConverter;
import com.soldaren.wallpaper.data.api.service.converter.UserAttentionConverter;
import com.soldaren.wallpaper.data.api.service.converter.UserDataConverter;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.data.global.GlobalData;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.UserListCloud;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.manager.CircleFollowManager;
import com.soldaren.wallpaper.manager.CloudManager;
import com.soldaren.wallpaper.manager.FollowManager;
import com.soldaren.wallpaper.manager.UserDataManager;
import com.soldaren.wallpaper.model.BannerData;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.SendCommentResponseData_Temp;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.model.promotions.PromotionsData;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.MelnodexUserID;
import com.soldaren.wallpaper.utils.PromotionsHelper;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.dialog.main.AgreePrivacyDialogImpl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServiceImpl implements ApiService {
    /**
     * A single cipher instance shared by every ApiServiceImpl object; all encrypted bodies go
     * through it via encrypt.
     */
    private static final NativeDES desCipher = new NativeDES();
    /**
     * Ids already reported by logDownload in this process. It is created lazily on the first
     * download log and nothing in this class clears it, so each id is logged once per process.
     */
    public static HashSet<Integer> mDownloadSet;

    /**
     * Encrypts only when the native library loaded. Otherwise it returns an empty string, so the
     * request is still built but its "data" or "para" field is empty instead of an exception being
     * thrown.
     */
    private String encrypt(String plainText) {
        return NativeDES.isLoadLibSuccess() ? desCipher.Encrypt(plainText) : "";
    }

    /**
     * Encrypted body for endpoints that need only the login: the suid and utoken JSON from
     * buildBaseJson, serialized and then encrypted.
     */
    private String encryptedBaseJson() {
        JSONObject jsonObj = buildBaseJson();
        return encrypt(jsonObj.toString());
    }

    /**
     * Form body with a single "data" field. It is built when the Call is created, so it carries
     * the login as it stood at that moment, not at execution time.
     */
    private HttpParameters buildBaseParams() {
        return new HttpParameters.Builder().add("data", encryptedBaseJson()).build();
    }

    /**
     * Serializes the map with JsonUtils, encrypts it and posts it as "data". Callers start the map
     * with buildBaseMap so the login keys travel beside the endpoint keys.
     */
    private HttpParameters buildMapParams(HashMap<String, Object> params) {
        return new HttpParameters.Builder().add("data", encrypt(JsonUtils.toJsonString(params))).build();
    }

    /**
     * JSONObject twin of buildMapParams. A null object is encrypted as an empty string instead of
     * throwing.
     */
    private HttpParameters buildJsonParams(JSONObject jsonObject) {
        return new HttpParameters.Builder().add("data", encrypt(jsonObject != null ? jsonObject.toString() : "")).build();
    }

    /**
     * Reads suid and utoken from WallpaperLoginUtils on every call. A failing put is swallowed, so
     * the object can lack a key instead of the caller seeing an exception. Callers then add their
     * own keys with JsonUtils.put.
     */
    private JSONObject buildBaseJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("suid", WallpaperLoginUtils.getInstance().getUserId());
            obj.put("utoken", WallpaperLoginUtils.getInstance().getUserToken());
        } catch (Exception e) {

        }
        return obj;
    }

    /**
     * Map form of buildBaseJson with the same two login keys. Each call returns a fresh map that
     * the caller owns and extends before buildMapParams.
     */
    private HashMap<String, Object> buildBaseMap() {
        HashMap<String, Object> map = new HashMap<>(5);
        map.put("suid", WallpaperLoginUtils.getInstance().getUserId());
        map.put("utoken", WallpaperLoginUtils.getInstance().getUserToken());
        return map;
    }

    /**
     * Paged getlist fetch: listid, pg as the page, pc as the page size. A null sort becomes an
     * empty label, so the query never carries null. The gzip reply goes untouched to
     * ByteConverter_Temp.List_Ins.
     */
    @Override
    public Call<byte[]> getAETempList(int listId, int pn, int rn, String sort) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .params("type", "getlist")
                .params("listid", String.valueOf(listId))
                .params("pg", String.valueOf(pn))
                .params("pc", String.valueOf(rn))
                .params("label", sort == null ? "" : sort)
                .converter(ByteConverter_Temp.List_Ins)
                .build());
    }

    /**
     * Same getlist query as getAETempList with spvideo set to "1" added.
     */
    @Override
    public Call<byte[]> getGifList(int listId, int pn, int rn, String sort) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .params("type", "getlist")
                .params("listid", String.valueOf(listId))
                .params("pg", String.valueOf(pn))
                .params("pc", String.valueOf(rn))
                .params("spvideo", "1")
                .params("label", sort == null ? "" : sort)
                .converter(ByteConverter_Temp.List_Ins)
                .build());
    }

    /**
     * The login body takes one of two shapes. With no utoken, the phone branch sends phone plus
     * the device ANDROID_ID. Otherwise the account branch sends suid, utoken, picture, name and
     * the device id. The invite code is added only when non-empty, and a failing put is printed
     * and skipped.
     */
    @Override
    public Call<UserData> userLogin(UserData data) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ufrom", data.getFrom());
            if (!StringUtils.isEmpty(data.getTempInviteCode())) {
                jsonObj.put("invite_code", data.getTempInviteCode());
            }

            if (StringUtils.isEmpty(data.getUtoken())) {
                // 手机号登陆
                jsonObj.put("phone", data.getPhone());
                jsonObj.put("uid", MelnodexUserID.ANDROID_ID);
            } else {
                // 用户登陆
                jsonObj.put("suid", data.getSuid());
                jsonObj.put("utoken", data.getUtoken());
                jsonObj.put("upic", data.getPic());
                jsonObj.put("uname", data.getName());
                jsonObj.put("uid", MelnodexUserID.ANDROID_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The JSON goes encrypted as "data", with a theme_version header of 1, and
        // UserDataConverter parses the reply.
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .header("theme_version", String.valueOf(1))
                .params("type", "loginv2")
                .converter(UserDataConverter.Ins)
                .setResultInterceptor((ApiResponse<UserData> response) -> {
                    // A reply with a non-zero err is returned as is, so local login state changes
                    // only on success.
                    if (response.getErr() != 0) {
                        return response;
                    }
                    // 服务端未返回的字段沿用本地登录数据
                    UserData userData = response.getData();
                    // Example: a reply with suid 0 and an empty utoken takes data.getSuid(), say
                    // 4021, and data.getUtoken() before it is stored.
                    if (userData.getSuid() <= 0) {
                        userData.setSuid(data.getSuid());
                    }
                    if (StringUtils.isEmpty(userData.getUtoken())) {
                        userData.setUtoken(data.getUtoken());
                    }
                    // Storing the merged user and stamping mLastLoginTime happen inside the
                    // interceptor, so both run before the caller receives the response.
                    WallpaperLoginUtils.getInstance().updateUserData(userData, "oper_login");
                    GlobalData.mLastLoginTime = System.currentTimeMillis();
                    return response;
                })
                .build());
    }

    /**
     * Sticker page in the same getlist shape, filtered by cate and sent without a label.
     */
    @Override
    public Call<byte[]> getStickerList(int listId, int cate, int pn, int rn) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .params("type", "getlist")
                .params("listid", String.valueOf(listId))
                .params("cate",String.valueOf(cate))
                .params("pg", String.valueOf(pn))
                .params("pc", String.valueOf(rn))
                .converter(ByteConverter_Temp.List_Ins)
                .build());
    }

    /**
     * Video wallpaper download report with act "down". cid is sent as listid and exp as task_exp
     * "1" or "0". The tagAction and LogTaskConverter read task data from the reply, and the result
     * interceptor hands the response back unchanged.
     */
    @Override
    public Call<LogTaskData> logVideoWPDown(int id, int cid, int authorSuid, boolean exp) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logvideowp")
                .params("act", "down")
                .params("id", String.valueOf(id))
                .params("listid", String.valueOf(cid))
                .params("author_suid", String.valueOf(authorSuid))
                .params("task_exp", exp ? "1" : "0")
                .tagAction(1009)
                .converter(LogTaskConverter.Ins)
                .setResultInterceptor(response -> response)
                .build());
    }

    /**
     * View report for the VIP page. Only the encrypted login is sent, and VoidConverter discards
     * the reply.
     */
    @Override
    public Call<Void> logVipPageShow() {
        // 上报到服务器
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildBaseParams())
                .params("type", "log_vip_page_show")
                .converter(VoidConverter.Ins)
                .build());
    }

    /**
     * Reward-video completion report. The body is the login alone and the reply is read as
     * LogTaskData.
     */
    @Override
    public Call<LogTaskData> logCoinRewardAd() {
        // 上报到服务器
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildBaseParams())
                .params("type", "watch_videoreward_done")
                .tagAction(1021)
                .converter(LogTaskConverter.Ins)
                .setResultInterceptor(response -> response)
                .build());
    }

    /**
     * Unlike most bodies here, the login comes from the data manager rather than
     * WallpaperLoginUtils, with the device id and res_id added. The query utoken is set to empty,
     * since the token travels inside the encrypted body. Connect and read timeouts are both 3000
     * ms.
     */
    @Override
    public Call<String> getOriginalUrl(int id) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("utoken", AppDepend.Ins.provideDataManager().getUserToken());
            jsonObj.put("suid", AppDepend.Ins.provideDataManager().getUserServerId());
            jsonObj.put("uid", MelnodexUserID.ANDROID_ID);
            jsonObj.put("res_id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "get_original_url")
                .params("utoken", "")
                .connectTimeout(3000)
                .readTimeout(3000)
                .converter(OriginUrlConverter.Ins)
                .build());
    }

    /**
     * Category page backed by the list cache. isClearCache picks REQUEST_UPDATE_CACHE, otherwise
     * IF_NONE_CACHE_REQUEST. The cache list key comes from classId and labelId, so each class and
     * label pair keeps its own entries. isSortTypeNew sends sort "new", otherwise an empty sort.
     */
    @Override
    public Call<byte[]> getCategoryList(int classId,
                                        int labelId,
                                        String type,
                                        int pageId,
                                        boolean isClearCache,
                                        boolean isSortTypeNew) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .cacheMode(isClearCache ? ECacheMode.REQUEST_UPDATE_CACHE : ECacheMode.IF_NONE_CACHE_REQUEST)
                .cacheListKey(CacheKeyManager.getInstance().getCategoryListKey(classId, labelId))
                .addParams("type", "get_class_list")
                .addParams("classid", String.valueOf(classId))
                .addParams("labelid", String.valueOf(labelId))
                .addParams("res", type)
                .addParams("pg", String.valueOf(pageId))
                .addParams("sort", isSortTypeNew ? "new" : "")
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Category tree in a single gzip GET, returned as raw bytes.
     */
    @Override
    public Call<byte[]> getCategoryV2() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .addParams("type", "getcatev2")
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Cached like getCategoryList, but every listId shares the fixed cache list "origin_listv2".
     * rt is passed through as res.
     */
    @Override
    public Call<byte[]> getOriginList(int listId, int pageId, String rt, boolean isClearCache) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .cacheMode(isClearCache ? ECacheMode.REQUEST_UPDATE_CACHE : ECacheMode.IF_NONE_CACHE_REQUEST)
                .cacheListKey("origin_listv2")
                .addParams("type", "getlistv2")
                .addParams("listid", String.valueOf(listId))
                .addParams("pg", String.valueOf(pageId))
                .addParams("res", rt)
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Click statistic. id is added only for a listId of 0 or more, and keyword only when non-null,
     * so the -1 and null from the one-argument overload leave both out. No converter is attached.
     */
    @Override
    public Call<Void> logClickListItem(String fromType, int listId, String keyword) {
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "stat_click_list_item")
                .params("name", fromType);
        if (listId >= 0) {
            builder.params("id", String.valueOf(listId));
        }
        if (keyword != null) {
            builder.params("keyword", keyword);
        }
        return HttpCall.create(builder.build());
    }

    /**
     * Passes -1 and null so that only the name parameter is sent.
     */
    @Override
    public Call<Void> logClickListItem(String fromType) {
        return logClickListItem(fromType, -1, null);
    }

    /**
     * Post feed page. auid becomes listid, op becomes rt "1" or "0", and maxId is the last_id
     * cursor.
     */
    @Override
    public Call<byte[]> getPostList(int auid, boolean op, int maxId, int pageId, int rn) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .params("type", "getlistv2")
                .params("listid", String.valueOf(auid))
                .params("pg", String.valueOf(pageId))
                .params("pc", String.valueOf(rn))
                .params("rt", op ? "1" : "0")
                .params("last_id", String.valueOf(maxId))
                .converter(ByteConverter_Temp.List_Ins)
                .build());
    }

    /**
     * A user's posts, where the poster can be named by suid or by token.
     */
    @Override
    public Call<byte[]> getUserPostList(int uid, String pn, int page, int pc) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .params("type", "userpost")
                .params("poster_suid", String.valueOf(uid))
                .params("poster_token", pn)
                .params("pg", String.valueOf(page))
                .params("pc", String.valueOf(pc))
                .converter(ByteConverter_Temp.List_Ins)
                .setRequestInterceptor(request -> {
                    // The interceptor returns null when uid is positive or pn is non-empty. Only
                    // when both are missing does it return a ready response with err -603.
                    if (uid > 0 || !StringUtils.isEmpty(pn)) {
                        return null;
                    }
                    return new ApiResponse<>(-603,
                            "获取用户信息失败",
                            null);
                })
                .build());
    }

    /**
     * The page travels twice: as pg inside the encrypted body and as a plain pg query parameter.
     */
    @Override
    public Call<byte[]> getVipGoodsList(int page) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("pg", page);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "get_vip_goods_list")
                .params("pg", String.valueOf(page))
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Category info fetched by gzip GET and parsed with ByteConverter_Temp.Root_Ins rather than
     * the list variant.
     */
    @Override
    public Call<byte[]> getCategoryInfo() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .params("type", "getcate")
                .converter(ByteConverter_Temp.Root_Ins)
                .build());
    }

    /**
     * Joins the source list ids with commas and asks for the auto-change list. For example, [12,
     * 7, 30] becomes "12,7,30"; a null list leaves srclist empty.
     */
    @Override
    public Call<byte[]> getAutoChangeList(ArrayList<Integer> srcList) {
        StringBuilder sb = new StringBuilder();
        if (srcList != null) {
            for (int i = 0; i < srcList.size(); i++) {
                // Only the last element is appended without a trailing comma; each earlier one is
                // followed by ",".
                if (i == srcList.size() - 1) {
                    // 最后一个
                    sb.append(srcList.get(i));
                } else {
                    sb.append(srcList.get(i));
                    sb.append(",");
                }
            }
        }
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .params("type", "getlist")
                .params("listid", String.valueOf(WallpaperListManager.LID_AUTO_CHANGE_LIST))
                .params("srclist", sb.toString())
                .params("spvideo", "1")
                .converter(ByteConverter_Temp.List_Ins)
                .setRequestInterceptor(request -> {
                    // A null or empty srcList makes the interceptor return err -605. The query
                    // string has already been built by then.
                    if (srcList == null || srcList.size() <= 0) {
                        return new ApiResponse<>(-605,
                                "获取列表失败",
                                null);
                    }
                    return null;
                })
                .build());
    }

    /**
     * Adds chat_group_id to the login JSON and posts it encrypted; VoidConverter ignores the
     * reply.
     */
    @Override
    public Call<Void> vipIncreaseGroupMember(String groupId) {
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "chat_group_id", groupId);

        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "vip_increase_member")
                .converter(VoidConverter.Ins)
                .build());
    }

    /**
     * Hot keywords in one gzip GET, parsed by the Root_Ins converter.
     */
    @Override
    public Call<byte[]> getHotKeyword() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .params("type", "gethotkeyword")
                .converter(ByteConverter_Temp.Root_Ins)
                .build());
    }

    /**
     * Topic collection click; there is no converter, so no reply is read.
     */
    @Override
    public Call<Void> logTopicCollClick(int id) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logclicktl")
                .params("tlid", String.valueOf(id))
                .build());
    }

    /**
     * The caller supplies the endpoint type, so one method serves several attention lists. suid
     * and utoken go in the plain query, not in an encrypted body.
     */
    @Override
    public Call<byte[]> getUserAttentionList(String type,
                                             int appUserId,
                                             String userToken,
                                             int pageId,
                                             int pageSize) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .params("type", type)
                .params("utoken", userToken)
                .params("suid", String.valueOf(appUserId))
                .params("pg", String.valueOf(pageId))
                .params("pc", String.valueOf(pageSize))
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Maps the comment target to its id parameter: PIC to picid, VIDEO to videoid, POST to postid,
     * COMMENT to commentid. cmtId is the paging cursor sent as last_cmt_id, rn is the page size
     * and resType goes as rt.
     */
    @Override
    public Call<byte[]> getCommentList(CommentList.COMMENT_TYPE type, int resId,
                                       int resType, int cmtId, int rn, String sort) {
        String paramName = "";
        if (type == CommentList.COMMENT_TYPE.PIC) {
            paramName = "picid";
        } else if (type == CommentList.COMMENT_TYPE.VIDEO) {
            paramName = "videoid";
        } else if (type == CommentList.COMMENT_TYPE.POST) {
            paramName = "postid";
        } else if (type == CommentList.COMMENT_TYPE.COMMENT) {
            paramName = "commentid";
        }
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .params("type", "getcomment")
                .params("last_cmt_id", String.valueOf(cmtId))
                .params("pc", String.valueOf(rn))
                .params("sort", sort)
                .params("rt", String.valueOf(resType))
                .params(paramName, String.valueOf(resId))
                .converter(ByteConverter_Temp.List_Ins)
                .build());
    }

    /**
     * res_detail keyed by commentid, parsed into CommentData.
     */
    @Override
    public Call<CommentData> getCommentResDetail(String commentId) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "res_detail")
                .params("commentid", commentId)
                .converter(CommentDataConverter.Ins)
                .build());
    }

    /**
     * The delete reply is a JSON string whose "err" field holds a word rather than a number. The
     * result interceptor turns it into a standard response. If err equals "success" in any letter
     * case, the response has err 0 and that word as data. Otherwise it has err -602 and no data.
     */
    @Override
    public Call<String> deleteComment(int cmtId) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "deletecomment")
                .params("id", String.valueOf(cmtId))
                .converter(StringConverter.Ins)
                .setResultInterceptor((ApiResponse<String> response) -> {
                    String err = null;
                    if (response.getErr() != 0) {
                        return response;
                    }
                    // A body that is not JSON, lacks "err", or has a non-string err (a
                    // ClassCastException) is swallowed here, leaving err null.
                    try {
                        JSONObject jsonObject = new JSONObject(response.getData());
                        err = (String) jsonObject.get("err");
                    } catch (Exception e) {

                    }
                    boolean result = StringUtils.equalsIgnoreCase(err, "success");
                    if (!result) {
                        return new ApiResponse<String>(-602,
                                "删除失败",
                                null);
                    }
                    return new ApiResponse<String>(0,
                            "请求成功",
                            err);
                })
                .build());
    }

    /**
     * Post deletion with the same word-based success check as deleteComment.
     */
    @Override
    public Call<String> deletePoster(int id) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "deletepost")
                .params("id", String.valueOf(id))
                .converter(StringConverter.Ins)
                .setResultInterceptor((ApiResponse<String> response) -> {
                    String err = null;
                    if (response.getErr() != 0) {
                        return response;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response.getData());
                        err = (String) jsonObject.get("err");
                    } catch (Exception e) {

                    }
                    boolean result = StringUtils.equalsIgnoreCase(err, "success");
                    if (!result) {
                        return new ApiResponse<String>(-602,
                                "删除失败",
                                null);
                    }
                    // On success, the logged-in user's post list is fetched from
                    // WallpaperListManager and setForceOld is called on it. The local uid holds
                    // the user token, which is what getUserPostList takes as its second argument.
                    AppDepend appDepend = AppDepend.Ins;
                    String uid = appDepend.provideDataManager().getUserToken();
                    int loginUserId = appDepend.provideDataManager().getUserServerId();
                    WallpaperListManager.getInstance().getUserPostList(loginUserId, uid).setForceOld();
                    return new ApiResponse<String>(0,
                            "请求成功",
                            err);
                })
                .build());
    }

    /**
     * Adds a label to a class; the reply goes through EmptyConverter.
     */
    @Override
    public Call<Void> addClassLabel(int auid, String label) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "addclasslabel")
                .params("classid", String.valueOf(auid))
                .params("label", label)
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * Label list for a class. admin is "1" when WallpaperLoginUtils reports an admin account, else
     * "0".
     */
    @Override
    public Call<byte[]> getCategoryLabel(int classId) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .addParams("type", "get_class_label")
                .addParams("classid", String.valueOf(classId))
                .addParams("admin", WallpaperLoginUtils.getInstance().isAdmin() ? "1" : "0")
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * classid is added only for a positive auid. Label, res type and id are always sent.
     */
    @Override
    public Call<Void> removeCategoryData(int auid,
                                         String label,
                                         int resId,
                                         String type) {
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "removefromclasslabel")
                .params("label", label)
                .params("res", type)
                .params("id", String.valueOf(resId));
        if (auid > 0) {
            builder.params("classid", String.valueOf(auid));
        }
        return HttpCall.create(builder.converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * Posts the picture and video id arrays as plain JSON in "data", without encryption. A failing
     * put is swallowed and can leave an array out.
     */
    @Override
    public Call<Void> addCategoryLabelData(int auid,
                                           String label,
                                           JSONArray videoIds,
                                           JSONArray picIds) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("picids", picIds);
            jsonObject.put("videoids", videoIds);
        } catch (Exception e) {

        }

        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(new HttpParameters.Builder()
                        .add("data", jsonObject.toString())
                        .build())
                .params("type", "addrestoclasslabel")
                .params("classid", String.valueOf(auid))
                .params("label", label)
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * Label click statistic with class and label ids; no converter.
     */
    @Override
    public Call<Void> logClassLabelClick(int auid, int lid) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "log_class_label")
                .params("classid", String.valueOf(auid))
                .params("labelid", String.valueOf(lid))
                .build());
    }

    /**
     * One page of original goods as raw bytes.
     */
    @Override
    public Call<byte[]> getOriginGoodsList(int page) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "get_original_goods")
                .params("pg", String.valueOf(page))
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Original goods of one author, with suid sent as author.
     */
    @Override
    public Call<byte[]> getOriginUserGoodsList(int suid, int pageId) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "user_original_goods")
                .params("pg", String.valueOf(pageId))
                .params("author", String.valueOf(suid))
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * res_detail for a video. On err 0, the parsed MediaData gets its id from the string argument
     * through ConvertUtils with 0 as the fallback, so "5821" gives 5821.
     */
    @Override
    public Call<MediaData> getVideoResDetail(String videoid) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "res_detail")
                .params("videoid", videoid)
                .converter(MediaDataConverter.Ins)
                .setResultInterceptor((ApiResponse<MediaData> response) -> {
                    if (response.getErr() != 0) {
                        return response;
                    }
                    response.getData().setId(ConvertUtils.convertToInt(videoid, 0));
                    return response;
                })
                .build());
    }

    /**
     * Picture version of getVideoResDetail, with the same id fill from picid.
     */
    @Override
    public Call<MediaData> getPicResDetail(String picid) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "res_detail")
                .params("picid", picid)
                .converter(MediaDataConverter.Ins)
                .setResultInterceptor((ApiResponse<MediaData> response) -> {
                    if (response.getErr() != 0) {
                        return response;
                    }
                    response.getData().setId(ConvertUtils.convertToInt(picid, 0));
                    return response;
                })
                .build());
    }

    /**
     * res_detail for a post. String.valueOf leaves a string unchanged and turns null into "null".
     */
    @Override
    public Call<PostData> getPostResDetail(String postid) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "res_detail")
                .params("postid", String.valueOf(postid))
                .converter(PostDataConverter.Ins)
                .build());
    }

    /**
     * Profile lookup by target suid and token, with a theme_version header of 1. On success, a
     * missing suid or utoken in the reply is filled from the arguments.
     */
    @Override
    public Call<UserData> getUserInfo(int uid, String userToken) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "userinfo")
                .params("target_suid", String.valueOf(uid))
                .params("target_token", userToken)
                .header("theme_version", String.valueOf(1))
                .converter(UserDataConverter.Ins)
                .setResultInterceptor((ApiResponse<UserData> response) -> {
                    if (response.getErr() != 0) {
                        return response;
                    }
                    UserData userData = response.getData();
                    if (userData.getSuid() <= 0) {
                        userData.setSuid(uid);
                    }
                    if (StringUtils.isEmpty(userData.getUtoken())) {
                        userData.setUtoken(userToken);
                    }
                    // 查询的是当前登录用户时同步本地资料
                    if (!StringUtils.isEmpty(userToken) && WallpaperLoginUtils.getInstance().isLogin()
                            && StringUtils.equalsIgnoreCase(userToken,
                            WallpaperLoginUtils.getInstance().getUserData().getUtoken())) {
                        // "oper_edit" is passed here, where userLogin and tempUserLogin pass
                        // "oper_login".
                        WallpaperLoginUtils.getInstance().updateUserData(userData, "oper_edit");
                    }
                    return response;
                })
                .build());
    }

    /**
     * followee_ids returns a JSON array of user ids.
     */
    @Override
    public Call<String> getUserFolloweeIds() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "followee_ids")
                .converter(CommonConverter.Ins)
                .setResultInterceptor((ApiResponse<String> response) -> {
                    // Only on success is the array parsed into Integers and passed to
                    // FollowManager.updateFollow with true; the raw string still reaches the
                    // caller.
                    if (response.getErr() == 0) {
                        FollowManager.getInstance()
                                .updateFollow(GsonUtils.jsonToList(response.getData(), Integer.class), true);
                    }
                    return response;
                })
                .build());
    }

    /**
     * Mutual follow list, with only the login in the body.
     */
    @Override
    public Call<byte[]> getUserMutualAttentionList() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildBaseParams())
                .params("type", "get_mutual_follow_list")
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Circles built by targetSuid, whose id is added to the login JSON.
     */
    @Override
    public Call<byte[]> getUserBuildCircles(int targetSuid) {
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "target_suid", targetSuid);

        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "get_user_build_circles")
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Names the circle by tag id when it is positive, else by chat group id when that is
     * non-empty. With neither, only the type is sent. A new JsonConverter for CirclesData is built
     * per call.
     */
    @Override
    public Call<CirclesData> getCirclesTagDetail(int circlesTagId, String groupId) {
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "get_circles_tag_detail_v3");
        if (circlesTagId > 0) {
            builder.params("circles_tag_id", String.valueOf(circlesTagId));
        } else if (!StringUtils.isEmpty(groupId)) {
            builder.params("chat_group_id", groupId);
        }

        return HttpCall.create(builder.converter(new JsonConverter<>(CirclesData.class)).build());
    }

    /**
     * Circle classes as raw bytes.
     */
    @Override
    public Call<byte[]> getCirclesClasses() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "get_circles_classes_v2")
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Circle tag ground page as raw bytes.
     */
    @Override
    public Call<byte[]> getCirclesTagGround() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "circles_tag_ground")
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * auid is sent as circles_class_id.
     */
    @Override
    public Call<byte[]> getCirclesTags(int auid) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "get_circle_tags")
                .params("circles_class_id", String.valueOf(auid))
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Talent list of one circle tag.
     */
    @Override
    public Call<byte[]> getCirclesTagTalent(int circlesTagId) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "circles_tag_talent")
                .params("circles_tag_id", String.valueOf(circlesTagId))
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * String.valueOf turns a null search_text into the keyword "null".
     */
    @Override
    public Call<byte[]> searchCirclesTags(String search_text) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "search_circles_tags")
                .params("keyword", String.valueOf(search_text))
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Topic list cached per auid through getTopicListKey, with the same cache mode switch as
     * getCategoryList. st is "new" or "hot", and a null userToken becomes an empty src. No gzip
     * here.
     */
    @Override
    public Call<byte[]> getTopicList(int auid, String userToken, int pageId, boolean isSortTypeNew, boolean isClearCache) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .cacheMode(isClearCache ? ECacheMode.REQUEST_UPDATE_CACHE : ECacheMode.IF_NONE_CACHE_REQUEST)
                .cacheListKey(CacheKeyManager.getInstance().getTopicListKey(auid))
                .params("type", "get_topic_list")
                .params("listid", String.valueOf(auid))
                .params("st", isSortTypeNew ? "new" : "hot")
                .params("src", userToken == null ? "" : userToken)
                .params("pg", String.valueOf(pageId))
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * lid is sent as pc and the timestamp cursor as st.
     */
    @Override
    public Call<byte[]> getAllTopicLists(int pageId, int lid, String mNextPageTimeStamp) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "all_topic_lists")
                .params("pg", String.valueOf(pageId))
                .params("pc", String.valueOf(lid))
                .params("st", mNextPageTimeStamp)
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Approves a post in the rank by pid and returns the raw reply string.
     */
    @Override
    public Call<String> agreeInRank(int postId) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "agree_in_rank")
                .params("pid", String.valueOf(postId))
                .converter(StringConverter.Ins)
                .build());
    }

    /**
     * Rejects a post in the rank; same shape as agreeInRank.
     */
    @Override
    public Call<String> rejectInRank(int postId) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "reject_in_rank")
                .params("pid", String.valueOf(postId))
                .converter(StringConverter.Ins)
                .build());
    }

    /**
     * content is posted as a plain form field with no encryption.
     */
    @Override
    public Call<String> rankAuditFinish(String content) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(HttpParameters.of("content", content))
                .params("type", "rank_audit_finish")
                .converter(StringConverter.Ins)
                .build());
    }

    /**
     * Promotion info fetched by GET.
     */
    @Override
    public Call<String> getPromotionsInfo() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "get_promotions_info")
                .converter(CommonConverter.Ins)
                .setResultInterceptor((ApiResponse<String> response) -> {
                    // On success the reply is parsed into PromotionsData and stored in the static
                    // PromotionsHelper.sPromotionsData; the response is returned unchanged either
                    // way.
                    if (response.getErr() == 0) {
                        PromotionsHelper.sPromotionsData = GsonUtils.jsonToBean(response.getData(), PromotionsData.class);
                    }
                    return response;
                })
                .build());
    }

    /**
     * Adds the promotion id and a fixed promotions_vc of 6 to the login map.
     */
    @Override
    public Call<String> getPromotionsTasks(int promotionsId) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("promotions_id", promotionsId);
        map.put("promotions_vc", 6);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "get_promotions_tasks")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Both push switches post to set_push_switch; the body key decides which one changes, here
     * push_no_disturb as a JSON boolean.
     */
    @Override
    public Call<Void> setPushNoDisturbSwitch(boolean status) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("push_no_disturb", status);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "set_push_switch")
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * Same endpoint as setPushNoDisturbSwitch, with push_interaction_switch as the key.
     */
    @Override
    public Call<Void> setPushInteractSwitch(boolean intSwitch) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("push_interaction_switch", intSwitch);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "set_push_switch")
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * Claims the reward of one promotion task.
     */
    @Override
    public Call<String> getPromotionsReward(int promotionsTaskId) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("promotions_task_id", promotionsTaskId);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "get_promotions_reward")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Claims all rewards of one promotion.
     */
    @Override
    public Call<String> getAllPromotionsReward(int promotionsId) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("promotions_id", promotionsId);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "get_all_promotions_reward")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Translates the enums into query words. Sort: SORT_BY_NEW to "new", SORT_BY_HOT to "hot",
     * null or any other value to "no". Resource: RES_VIDEO to "video", RES_MIXED to "mixed", null
     * or anything else to "image".
     */
    @Override
    public Call<byte[]> getWallpaperList(int listId, WallpaperList.ESortType st, int page, int pageSize,
                                         WallpaperList.EResType resType, String label) {
        String sortName = "no";
        if (st != null) {
            switch (st) {
                case SORT_BY_NEW:
                    sortName = "new";
                    break;
                case SORT_BY_HOT:
                    sortName = "hot";
                    break;
            }
        }
        String resName = "image";
        if (resType != null) {
            switch (resType) {
                case RES_VIDEO:
                    resName = "video";
                    break;
                case RES_MIXED:
                    resName = "mixed";
                    break;
            }
        }
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .params("type", "getlist")
                .params("listid", String.valueOf(listId))
                .params("pg", String.valueOf(page))
                .params("pc", String.valueOf(pageSize))
                .params("spvideo", "1")
                .params("st", sortName)
                .params("rt", resName)
                .params("label", label == null ? "" : label)
                .converter(ByteConverter_Temp.List_Ins)
                .build());
    }

    /**
     * v2 list fetch with only listid, page, page size and spvideo "1".
     */
    @Override
    public Call<byte[]> getWallpaperListV2(int listId, int page, int pageSize) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .params("type", "getlistv2")
                .params("listid", String.valueOf(listId))
                .params("pg", String.valueOf(page))
                .params("pc", String.valueOf(pageSize))
                .params("spvideo", "1")
                .converter(ByteConverter_Temp.List_Ins)
                .build());
    }

    /**
     * Creates a coin charge order. pay_channel is a fixed literal, payId is sent as the string id,
     * and the reply is returned as a string.
     */
    @Override
    public Call<String> chargeCoin(int payId) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("pay_channel", "Weixin");
        map.put("id", String.valueOf(payId));
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "make_ddcoin_order")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Coin packages on sale, with only the login in the body.
     */
    @Override
    public Call<String> getCoinOnSale() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildBaseParams())
                .params("type", "ddcoin_on_sale")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Current coin balance, with only the login in the body.
     */
    @Override
    public Call<String> getUserDDCoin() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildBaseParams())
                .params("type", "get_user_ddcoin")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * A negative type or minId leaves that key out, so -1 means no type filter and the first page.
     * The body key "type" is separate from the query "type". Year and month go as strings.
     */
    @Override
    public Call<byte[]> getCoinBillList(int type, int minId, int year, int month) {
        HashMap<String, Object> map = buildBaseMap();
        if (type >= 0) {
            map.put("type", type);
        }
        if (minId >= 0) {
            map.put("last_id", minId);
        }
        map.put("year", String.valueOf(year));
        map.put("month", String.valueOf(month));
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "get_coin_record")
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Posts the ids as a plain JSON array, e.g. [3, 8] becomes "[3,8]". type is sent as format.
     */
    @Override
    public Call<String> getResDetailList(List<Integer> idList, String type) {
        JSONArray jsonArray = new JSONArray();
        for (Integer id : idList) {
            jsonArray.put(id);
        }
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(new HttpParameters.Builder()
                        .add("data", jsonArray.toString())
                        .build())
                .params("type", "org_res_detail")
                .params("format", type)
                .converter(StringConverter.Ins)
                .build());
    }

    /**
     * Maps type to the key of the id array: post to postid, album to albumid, image to picid,
     * video to vid, anything else to "". For example, ids [1, 2] with "post" give
     * {"postid":[1,2]}.
     */
    @Override
    public Call<String> getMedias(List<Integer> idList, String type) {
        String paramName;
        switch (type) {
            case "post":
                paramName = "postid";
                break;
            case "album":
                paramName = "albumid";
                break;
            case "image":
                paramName = "picid";
                break;
            case "video":
                paramName = "vid";
                break;
            default:
                paramName = "";
                break;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Integer id : idList) {
                jsonArray.put(id);
            }
            jsonObj.put(paramName, jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(new HttpParameters.Builder()
                        .add("data", jsonObj.toString())
                        .build())
                .params("type", "get_medias")
                .converter(StringConverter.Ins)
                .build());
    }

    /**
     * id is sent as goodsid and the channel argument as buy_count. The reply is parsed into
     * OrderData.
     */
    @Override
    public Call<OrderData> buyGoods(String id, int channel) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("goodsid", String.valueOf(id));
        map.put("buy_count", String.valueOf(channel));
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "ddcoin_buy_goods")
                .converter(BuyGoodsConverter.Ins)
                .build());
    }

    /**
     * isVipOrder chooses both the body key and the endpoint. A null orderId becomes "" through the
     * convertToString default.
     */
    @Override
    public Call<String> checkPayResult(String orderId, boolean isVipOrder) {
        HashMap<String, Object> map = buildBaseMap();
        map.put(isVipOrder ? "vip_order_id" : "order_id", ConvertUtils.convertToString(orderId, ""));
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", isVipOrder ? "check_vip_order" : "check_ddcoin_order")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * pageId is the last_cmt_id cursor and rn the page size.
     */
    @Override
    public Call<byte[]> getUserCommentList(int uid, int pageId, int rn) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .params("type", "usercomment")
                .params("commentor_suid", String.valueOf(uid))
                .params("last_cmt_id", String.valueOf(pageId))
                .params("pc", String.valueOf(rn))
                .converter(ByteConverter_Temp.List_Ins)
                .setRequestInterceptor(request -> {
                    // A non-positive uid makes the interceptor return err -604 instead of null.
                    if (uid > 0) {
                        return null;
                    }
                    return new ApiResponse<>(-604,
                            "获取评论信息失败",
                            null);
                })
                .build());
    }

    /**
     * VIP order with the pay id as a string and a fixed pay_channel literal.
     */
    @Override
    public Call<String> createVipOrder(int vipPayId) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("vip_pay_id", String.valueOf(vipPayId));
        map.put("pay_channel", "Weixin");
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "make_vip_order")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * VIP detail with only the login in the body.
     */
    @Override
    public Call<String> getVipDetail() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildBaseParams())
                .params("type", "get_vip_detail")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Cancels VIP renewal; the reply goes through EmptyConverter.
     */
    @Override
    public Call<Void> cancelVipRenew() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildBaseParams())
                .params("type", "cancel_renew")
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * Followed circle tags, posted with only the login in the body.
     */
    @Override
    public Call<byte[]> getFollowCirclesTags(int page) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildBaseParams())
                .params("type", "get_follow_circles_tags")
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Followed circle tag ids.
     */
    @Override
    public Call<String> followCirclesTagIds() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildBaseParams())
                .params("type", "follow_circles_tag_ids")
                .converter(CommonConverter.Ins)
                .setResultInterceptor((ApiResponse<String> response) -> {
                    // On success, circles_tag_ids is read as a string from the reply JSON, parsed
                    // as an Integer list and handed to CircleFollowManager.updateFollow with true.
                    // A parse failure is printed and the response is returned unchanged.
                    if (response.getErr() == 0) {
                        try {
                            String tagIds = JsonUtils.getString(new JSONObject(response.getData()), "circles_tag_ids");
                            CircleFollowManager.getInstance().updateFollow(GsonUtils.jsonToList(tagIds, Integer.class), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return response;
                })
                .build());
    }

    /**
     * Coin task list.
     */
    @Override
    public Call<String> getCoinTaskData() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildBaseParams())
                .params("type", "get_ddcoin_task")
                .converter(CommonConverter.Ins)
                .setResultInterceptor((ApiResponse<String> response) -> {
                    if (response.getErr() == 0) {
                        try {
                            // On success the reply is split. ddcoin updates the balance in
                            // UserDataManager, and the response data is replaced by the "tasks"
                            // part, so callers receive only the task JSON. A parse failure is
                            // swallowed and leaves the full reply as data.
                            JSONObject jsonObj = new JSONObject(response.getData());
                            UserDataManager.updateDDCoin(JsonUtils.getString(jsonObj, "ddcoin", ""));
                            response.setData(JsonUtils.getString(jsonObj, "tasks", ""));
                        } catch (Exception e) {

                        }
                    }
                    return response;
                })
                .build());
    }

    /**
     * Personal recommendation switch with is_open "1" or "0"; no converter.
     */
    @Override
    public Call<Void> personalRecommend(boolean newState) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "personal_recommend_switch")
                .params("is_open", newState ? "1" : "0")
                .build());
    }

    /**
     * Token and suid come from the data manager, id goes as transcode, and the account's openid,
     * pic and name sit in a nested object. The encrypted JSON is sent in "para" rather than
     * "data", and the query utoken is empty.
     */
    @Override
    public Call<String> bindWithdrawWeChat(String verifyCode,
                                           int id,
                                           String openId,
                                           String imageUrl,
                                           String nickName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("utoken", AppDepend.Ins.provideDataManager().getUserToken());
            jsonObject.put("suid", AppDepend.Ins.provideDataManager().getUserServerId());
            jsonObject.put("transcode", id);
            jsonObject.put("verifycode", verifyCode);

            JSONObject wxObject = new JSONObject();
            wxObject.put("openid", openId);
            wxObject.put("pic", imageUrl);
            wxObject.put("name", nickName);

            jsonObject.put("wechat", wxObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(new HttpParameters.Builder()
                        .add("para", encrypt(jsonObject.toString()))
                        .build())
                .params("type", "bind_withdraw_wechat")
                .params("utoken", "")
                .converter(StringConverter.Ins)
                .build());
    }

    /**
     * The body keys are taken as the endpoint spells them: coin as "ammount" and the phone
     * argument as verifycode, plus transcode. It is encrypted into para with an empty query
     * utoken.
     */
    @Override
    public Call<String> withdraw(int coin, String phone, int transcode) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("utoken", WallpaperLoginUtils.getInstance().getUserToken());
            obj.put("suid", WallpaperLoginUtils.getInstance().getUserId());
            obj.put("ammount", coin);
            obj.put("verifycode", phone);
            obj.put("transcode", transcode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(new HttpParameters.Builder()
                        .add("para", encrypt(obj.toString()))
                        .build())
                .params("type", "withdraw_deposit")
                .params("utoken", "")
                .converter(StringConverter.Ins)
                .build());
    }

    /**
     * Phone and code go out by GET. Their JSON is encrypted by AESUtils.encryptWPString into the
     * query para, a different cipher from the NativeDES body helpers.
     */
    @Override
    public Call<byte[]> getVerifyCode(String phone, String from) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("phone", phone);
            jsonObj.put("code", from);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "verify")
                .params("para", AESUtils.encryptWPString(jsonObj.toString()))
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * Deposit check with the encrypted login in para and an empty query utoken.
     */
    @Override
    public Call<String> getWithdrawDeposit() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(new HttpParameters.Builder()
                        .add("para", encryptedBaseJson())
                        .build())
                .params("type", "author_check_deposit")
                .params("utoken", "")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Recommended users in one gzip GET.
     */
    @Override
    public Call<byte[]> getRecommendUserList() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .addParams("type", "recommend_user")
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Removes a worn decoration.
     */
    @Override
    public Call<String> cancelDecoration(String order_type) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("order_type", order_type);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "cancel_decoration")
                .converter(CommonConverter.Ins)
                .setResultInterceptor(response -> {
                    if (response.getErr() == 0) {
                        // On success, order_type "2001" clears the worn head pendant and sends
                        // event_avatar_pendant_change, and "2002" clears the theme and sends
                        // event_theme_skin_change. Any other value changes nothing locally.
                        if (StringUtils.equals(order_type, String.valueOf(2001))) {
                            UserDataManager.setWearHeadPendant(null);
                            EventManager.getInstance().sendEvent("event_avatar_pendant_change");
                        } else if (StringUtils.equals(order_type, String.valueOf(2002))) {
                            UserDataManager.setWearTheme(null);
                            EventManager.getInstance().sendEvent("event_theme_skin_change");
                        }
                    }
                    return response;
                })
                .build());
    }

    /**
     * Active decorations of one order_type, with a fixed page size of "20".
     */
    @Override
    public Call<byte[]> getActiveHeadPendant(int page, String type) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("pc", "20");
        map.put("pg", String.valueOf(page));
        map.put("order_type", type);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "get_active_goods")
                .converter(ByteConverter.Raw_Ins)
                .build());

    }

    /**
     * iswxvip chooses the body key, goods_id or orderid, as well as the endpoint; theme_version is
     * "1".
     */
    @Override
    public Call<String> wearDecoration(String data, boolean iswxvip) {
        HashMap<String, Object> map = buildBaseMap();
        map.put(iswxvip ? "goods_id" :"orderid", data);
        map.put("theme_version", String.valueOf(1));
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", iswxvip ? "vip_wear_decoration" : "wear_decoration")
                .converter(CommonConverter.Ins)
                .setResultInterceptor((ApiResponse<String> response) -> {
                    if (response.getErr() == 0) {
                        // On success the reply is parsed as OrderData and applied by type,
                        // mirroring cancelDecoration. Type 2001 sets the head pendant, sends its
                        // event and logs goods id and name. Type 2002 sets the theme. A null parse
                        // changes nothing.
                        OrderData orderData = GsonUtils.jsonToBean(response.getData(), OrderData.class);
                        if (orderData != null) {
                            if (orderData.getType() == 2001) {
                                UserDataManager.setWearHeadPendant(orderData);
                                EventManager.getInstance().sendEvent("event_avatar_pendant_change");
                                UmengEvent.logGoodsPendantWearSuccess(orderData.getGoodsId(), orderData.getName());
                            } else if (orderData.getType() == 2002) {
                                UserDataManager.setWearTheme(orderData);
                                EventManager.getInstance().sendEvent("event_theme_skin_change");
                            }
                        }
                    }
                    return response;
                })
                .build());
    }

    @Override
    public Call<Void> wearMedal(List<Integer> list) {
        JSONObject jsonObj = buildBaseJson();
        try {
            if (!ListUtils.isEmpty(list)) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    Integer id = list.get(i);
                    // Only positive ids are kept, so [4, 0, 9] sends [4,9]. A null or empty list
                    // leaves medal_ids out.
                    if (id > 0) {
                        jsonArray.put(id);
                    }
                }
                jsonObj.put("medal_ids", jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "wear_medal")
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * Spends a download ad-free right on one resource, with res_type "video" or "pic".
     */
    @Override
    public Call<String> useFreeAdRight(String sourceId, boolean isVideo) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("free_ad_type", "downlaod_free_ad_day");
        map.put("res_id", sourceId);
        map.put("res_type", isVideo ? "video" : "pic");
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "use_free_ad_right")
                .converter(CommonConverter.Ins)
                .setResultInterceptor((ApiResponse<String> response) -> {
                    // On success the download_free_ad_timestamp is stored under down_free_ad_time
                    // when the reply has it.
                    if (response.getErr() == 0) {
                        try {
                            JSONObject jsonObj = new JSONObject(response.getData());
                            if (jsonObj.has("download_free_ad_timestamp")) {
                                AdFree.updateFreeRemain("down_free_ad_time",
                                        JsonUtils.getLong(jsonObj, "download_free_ad_timestamp", 0L));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (response.getErr() == 20055) {
                        // Err 20055 resets the stored download ad-free time to 0.
                        AdFree.updateFreeRemain("down_free_ad_time", 0L);
                    }
                    return response;
                })
                .build());
    }

    /**
     * The ad-free type is mapped by AdFree.getLogDownFreeAdType before sending.
     */
    @Override
    public Call<String> logDownFreeAd(String freeAdType) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("free_ad_type", AdFree.getLogDownFreeAdType(freeAdType));
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "consume_download_freead")
                .converter(CommonConverter.Ins)
                .setResultInterceptor((ApiResponse<String> response) -> {
                    if (response.getErr() == 0) {
                        try {
                            JSONObject jsonObj = new JSONObject(response.getData());
                            // Each counter is updated only when its key is present, so a reply
                            // with only batch_set_ad_times leaves the download count untouched.
                            if (jsonObj.has("download_free_ad_times")) {
                                AdFree.updateFreeRemain("down_free_ad_count",
                                        JsonUtils.getInt(jsonObj, "download_free_ad_times", 0));
                            }
                            if (jsonObj.has("batch_set_ad_times")) {
                                AdFree.updateFreeRemain("batch_set_free_ad",
                                        JsonUtils.getInt(jsonObj, "batch_set_ad_times", 0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return response;
                })
                .build());
    }

    /**
     * Search page in one gzip GET, with forbid_return fixed to "1".
     */
    @Override
    public Call<byte[]> searchWallpaper(String keyword,
                                        int pageId,
                                        int pageSize,
                                        String src,
                                        String type) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .addParams("type", "search")
                .addParams("keyword", keyword)
                .addParams("res", type)
                .addParams("src", src)
                .addParams("pg", String.valueOf(pageId))
                .addParams("pc", String.valueOf(pageSize))
                .addParams("forbid_return", "1")
                .converter(ByteConverter_Temp.List_Ins)
                .build());
    }

    /**
     * v2 search cached per keyword and type through getSearchListKey, with the same cache mode
     * switch as getCategoryList.
     */
    @Override
    public Call<byte[]> searchV2(String keyword,
                                 int page,
                                 String type,
                                 String src,
                                 boolean isClearCache) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .cacheMode(isClearCache ? ECacheMode.REQUEST_UPDATE_CACHE : ECacheMode.IF_NONE_CACHE_REQUEST)
                .cacheListKey(CacheKeyManager.getInstance().getSearchListKey(keyword, type))
                .addParams("type", "searchv2")
                .addParams("keyword", keyword)
                .addParams("pg", String.valueOf(page))
                .addParams("res", type)
                .addParams("src", src)
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * The cache list is the fixed "search_suggest"; within it each entry is keyed by the full URL,
     * input included, so every input has its own cached suggestions. The body carries only the
     * login.
     */
    @Override
    public Call<String> searchSuggest(String input) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildBaseParams())
                .cacheMode(ECacheMode.IF_NONE_CACHE_REQUEST)
                .cacheListKey("search_suggest")
                .params("type", "search_suggest")
                .params("input", input)
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * A null category becomes "".
     */
    @Override
    public Call<String> getGoodsSection(String category) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "get_goods_section")
                .params("category", ConvertUtils.convertToString(category, ""))
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * lastId is sent as pg; section and category go as strings.
     */
    @Override
    public Call<byte[]> getGoodsList(int section, int category, int lastId) {

        HashMap<String, Object> map = buildBaseMap();
        map.put("pg", String.valueOf(lastId));
        map.put("section", String.valueOf(section));
        map.put("category", String.valueOf(category));
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "get_goods_list")
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Coin goods, split like getCoinTaskData.
     */
    @Override
    public Call<String> getGoodsListData() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildBaseParams())
                .params("type", "get_ddcoin_goods")
                .converter(CommonConverter.Ins)
                .setResultInterceptor((ApiResponse<String> response) -> {
                    if (response.getErr() == 0) {
                        try {
                            JSONObject jsonObj = new JSONObject(response.getData());
                            UserDataManager.updateDDCoin(JsonUtils.getString(jsonObj, "ddcoin", ""));
                            // On success ddcoin refreshes the balance, and the response data
                            // becomes the goods_list part only.
                            response.setData(JsonUtils.getString(jsonObj, "goods_list", ""));
                        } catch (Exception e) {

                        }
                    }
                    return response;
                })
                .build());
    }

    /**
     * v2 coin goods page, with pg as an int in the encrypted body.
     */
    @Override
    public Call<byte[]> getGoodsListDataV2(int page) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("pg", page);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "get_ddcoin_goods_v2")
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Uses a bought item by order id.
     */
    @Override
    public Call<String> useGoods(String orderId) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("orderid", orderId);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "ddcoin_use_goods")
                .converter(CommonConverter.Ins)
                .setResultInterceptor((ApiResponse<String> response) -> {
                    if (response.getErr() == 0) {
                        try {
                            JSONObject jsonObj = new JSONObject(response.getData());
                            // On success each ad-free timestamp present in the reply is stored:
                            // native_free_ad_timestamp and download_free_ad_timestamp.
                            if (jsonObj.has("native_free_ad_timestamp")) {
                                AdFree.updateFreeRemain("native_free_ad",
                                        JsonUtils.getLong(jsonObj, "native_free_ad_timestamp", 0L));
                            }
                            if (jsonObj.has("download_free_ad_timestamp")) {
                                AdFree.updateFreeRemain("down_free_ad_time",
                                        JsonUtils.getLong(jsonObj, "download_free_ad_timestamp", 0L));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return response;
                })
                .build());
    }

    /**
     * Goods detail by goods_id in a plain GET.
     */
    @Override
    public Call<String> getGoodsDetail(int goodsId) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "goods_detail")
                .params("goods_id", String.valueOf(goodsId))
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Order list with a fixed page size of "20" and lastId as pg.
     */
    @Override
    public Call<byte[]> getUserOrderList(String type, int lastId) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("order_type", type);
        map.put("pc", "20");
        map.put("pg", String.valueOf(lastId));
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "ddcoin_orders")
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Banner list.
     */
    @Override
    public Call<String> getBannerList() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildBaseParams())
                .params("type", "get_banner_list")
                .converter(CommonConverter.Ins)
                .setResultInterceptor((ApiResponse<String> response) -> {
                    // On success the home_banner field is parsed into BannerData items and stored
                    // in the static PromotionsHelper.sHomeBannerList.
                    if (response.getErr() == 0) {
                        PromotionsHelper.sHomeBannerList = GsonUtils.jsonToList(
                                JsonUtils.getString(response.getData(), "home_banner"), BannerData.class);
                    }
                    return response;
                })
                .build());
    }

    /**
     * Group notice messages paged by last_id and direct.
     */
    @Override
    public Call<byte[]> getGroupMsgList(int lastId, String direct) {
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "last_id", lastId);
        JsonUtils.put(jsonObj, "direct", direct);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "get_group_noti_msg")
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Creates a circle with only the login as the body.
     */
    @Override
    public Call<String> createGroup() {
        JSONObject jsonObj = buildBaseJson();
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "self_build_circles")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Join request with desc sent as remark.
     */
    @Override
    public Call<String> applyJoinGroup(String groupId, String desc) {
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "group_id", groupId);
        JsonUtils.put(jsonObj, "remark", desc);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "apply_join_group")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Answers a join request; res is sent as accept.
     */
    @Override
    public Call<String> replyApplyJoinGroup(int msgId, int res) {
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "noti_msg_id", msgId);
        JsonUtils.put(jsonObj, "accept", res);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "reply_apply_join_group")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Answers an invitation; res is sent as accept.
     */
    @Override
    public Call<String> replyInviteJoinGroup(int msgId, int res) {
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "noti_msg_id", msgId);
        JsonUtils.put(jsonObj, "accept", res);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "reply_invite_join_group")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Applies to be a group admin.
     */
    @Override
    public Call<String> applyGroupAdmin(String groupId) {
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "group_id", groupId);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "apply_group_admin")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Answers an admin application; res is sent as accept.
     */
    @Override
    public Call<String> replyApplyGroupAdmin(int msgId, int res) {
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "noti_msg_id", msgId);
        JsonUtils.put(jsonObj, "accept", res);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "reply_apply_group_admin")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Kicked members of a group as raw bytes.
     */
    @Override
    public Call<byte[]> getGroupKickedList(String groupId) {
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "group_id", groupId);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "get_group_kicked_list")
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Uses the key group_chat_id where the other group calls use group_id.
     */
    @Override
    public Call<String> checkKicked(String groupId) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("group_chat_id", groupId);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "check_kicked")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Invitation detail by notice message id.
     */
    @Override
    public Call<String> inviteJoinGroupDetail(int id) {
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "noti_msg_id", id);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "invite_join_group_detail")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Report fields, utoken included, go as plain form fields without encryption.
     */
    @Override
    public Call<String> reportChatUser(int suid, String content) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(new HttpParameters.Builder()
                        .add("utoken", WallpaperLoginUtils.getInstance().getUserToken())
                        .add("reporter_suid", String.valueOf(WallpaperLoginUtils.getInstance().getUserId()))
                        .add("violator_suid", String.valueOf(suid))
                        .add("content", content)
                        .build())
                .params("type", "report_chat_user")
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * Muted members of a group.
     */
    @Override
    public Call<String> getGroupMuteList(String groupId) {
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "group_id", groupId);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "get_group_shutted")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Chat history paged by last_msg_seq in the given direction.
     */
    @Override
    public Call<String> getChatGroupMsg(String groupId, long lastMsgSeq, String direct) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("group_id", groupId);
        map.put("last_msg_seq", lastMsgSeq);
        map.put("direct", direct);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "get_chat_group_msg")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * msg_type is "2" for chat group notices, else "1". last_msg_id goes in the query, not the
     * body.
     */
    @Override
    public Call<byte[]> getSystemMessageList(boolean isNoticeChatGroup, long lastMsgId) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("msg_type", isNoticeChatGroup ? "2" : "1");
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "get_sys_msg")
                .params("last_msg_id", String.valueOf(lastMsgId))
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Chooses the id key by data type, checked in order. A WallpaperData sends picid and a
     * PostData sends postid using getId, while anything else sends videoid using getDataid.
     */
    @Override
    public Call<String> addTopicData(int topicid, BaseData data) {
        int id = data.getDataid();
        String param = "videoid";
        if (data instanceof WallpaperData) {
            param = "picid";
        } else if (data instanceof PostData) {
            param = "postid";
            id = ((PostData)data).getId();
        }
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "add_topic_data")
                .params("topicid", String.valueOf(topicid))
                .params(param, String.valueOf(id))
                .converter(StringConverter.Ins)
                .build());
    }

    /**
     * isVideo selects videoid or picid for the id.
     */
    @Override
    public Call<Void> removeTopicData(int topicid, int id, boolean isVideo) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "remove_topic_data")
                .params("topicid", String.valueOf(topicid))
                .params(isVideo?"videoid":"picid", String.valueOf(id))
                .converter(VoidConverter.Ins)
                .build());
    }

    /**
     * Sends the topic id as tlid to update_tl.
     */
    @Override
    public Call<Void> deleteTopicRedis(int topicid) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "update_tl")
                .params("tlid", String.valueOf(topicid))
                .converter(VoidConverter.Ins)
                .build());
    }

    /**
     * The group id is passed through String.valueOf before being added with the msg_seqs array.
     */
    @Override
    public Call<Void> groupMsgRecall(String groupId, JSONArray msgSeqs) {
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "group_id", String.valueOf(groupId));
        JsonUtils.put(jsonObj, "msg_seqs", msgSeqs);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "group_msg_recall")
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * follow is "1" or "0" and the tag id goes as a string.
     */
    @Override
    public Call<Void> followCirclesTag(int id, boolean isFollow) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("circles_tag_id", String.valueOf(id));
        map.put("follow", isFollow ? "1" : "0");
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "follow_circles_tag")
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * Recommended circle tags as raw bytes.
     */
    @Override
    public Call<byte[]> recommendCirclesTag() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "recommend_circles_tag")
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * orderBy picks the endpoint: LID_CIRCLES_HOT_POST_LIST gives the hot list and
     * LID_CIRCLES_NEW_POST_LIST the new list. postArticleId is the last_id cursor.
     */
    @Override
    public Call<byte[]> getCirclesPostList(int orderBy, int circlesTagId, int postArticleId, int page) {
        String paramType = "";
        if (orderBy == WallpaperListManager.LID_CIRCLES_HOT_POST_LIST) {
            paramType = "get_circles_post_hot";
        } else if (orderBy == WallpaperListManager.LID_CIRCLES_NEW_POST_LIST) {
            paramType = "get_circles_post_new";
        }
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", paramType)
                .params("circles_tag_id", String.valueOf(circlesTagId))
                .params("pg", String.valueOf(page))
                .params("last_id", String.valueOf(postArticleId))
                .converter(ByteConverter_Temp.List_Ins)
                .build());
    }

    @Override
    public Call<String> inviteJoinGroup(String groupId, int targetSuid) {
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "group_id", groupId);
        JsonUtils.put(jsonObj, "target_suid", targetSuid);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "invite_join_group")
                .converter(CommonConverter.Ins)
                .setResultInterceptor(response -> {
                    // On success, event_invite_group_member is sent so listeners can refresh.
                    if (response.getErr() == 0) {
                        EventManager.getInstance().sendEvent("event_invite_group_member");
                    }
                    return response;
                })
                .build());
    }

    /**
     * Opens a circle for a group id.
     */
    @Override
    public Call<String> openCircles(String groupId) {
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "group_id", groupId);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "open_circles")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Removes a member's admin role in a group.
     */
    @Override
    public Call<Void> cancelChatGroupManager(int targetSuid, String groupId) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("target_suid", targetSuid);
        map.put("group_id", groupId);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "unset_chat_group_admin")
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * Grants a member the admin role in a group.
     */
    @Override
    public Call<Void> setChatGroupManager(int targetSuid, String groupId) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("target_suid", targetSuid);
        map.put("group_id", groupId);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "set_chat_group_admin")
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * Bans a user, sending target_suid as a string.
     */
    @Override
    public Call<Void> allChatGroupMute(int targetSuid) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("target_suid", String.valueOf(targetSuid));
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "banned_user")
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * Top followed circle tag, with only the login in the body.
     */
    @Override
    public Call<byte[]> getTopFollowCirclesTag() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder().
                post(buildBaseParams())
                .params("type", "top_follow_circle_tag")
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * Play failure report; a null message becomes "" through the convertToString default.
     */
    @Override
    public Call<Void> logVideoPlayFailed(int id, int listId, String message) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logvideoplayfailed")
                .params("id", ConvertUtils.convertToString(Integer.valueOf(id), ""))
                .params("listid", ConvertUtils.convertToString(Integer.valueOf(listId), ""))
                .params("msg", ConvertUtils.convertToString(message, ""))
                .converter(VoidConverter.Ins)
                .build());
    }

    /**
     * Album share report.
     */
    @Override
    public Call<LogTaskData> logAlbumShare(int id) {
        // 上报到服务器
        HashMap<String, Object> map = buildBaseMap();
        map.put("res_type", "album");
        map.put("res_id", String.valueOf(id));
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "logsharev2")
                .tagAction(1014)
                .converter(LogTaskConverter.Ins)
                .setRequestInterceptor(request -> {
                    // If the data manager already holds this album share, the interceptor returns
                    // err 0 instead of null.
                    if (AppDepend.Ins.provideDataManager().hasShare("album", id)) {
                        return new ApiResponse<LogTaskData>(0,
                                null,
                                null);
                    }
                    return null;
                })
                .setResultInterceptor((ApiResponse<LogTaskData> response) -> {
                    // The share is recorded whatever err the reply has.
                    AppDepend.Ins.provideDataManager().setShare("album", id);
                    return response;
                })
                .build());
    }

    /**
     * A "share" type in any letter case goes to the encrypted logsharev2 endpoint with duplicate
     * checks. Any other type is a plain logcmt GET with the type as act. author_suid is added only
     * when positive in both branches.
     */
    @Override
    public Call<LogTaskData> logComment(int id, int authorSuid, String type) {
        Request.Builder builder;
        if ("share".equalsIgnoreCase(type)) {
            HashMap<String, Object> map = buildBaseMap();
            map.put("res_type", "comment");
            map.put("res_id", String.valueOf(id));
            if (authorSuid > 0) {
                map.put("author_suid", String.valueOf(authorSuid));
            }
            builder = AppDepend.Ins.provideRequestBuilder()
                    .post(buildMapParams(map))
                    .params("type", "logsharev2")
                    .tagAction(1010)
                    .converter(LogTaskConverter.Ins)
                    .setRequestInterceptor(request -> {
                        // A comment already shared returns a ready err 0 response, and the result
                        // interceptor records the share whatever err arrives.
                        if (AppDepend.Ins.provideDataManager().hasShare("comment", id)) {
                            return new ApiResponse<LogTaskData>(0,
                                    null,
                                    null);
                        }
                        return null;
                    })
                    .setResultInterceptor((ApiResponse<LogTaskData> response) -> {
                        AppDepend.Ins.provideDataManager().setShare("comment", id);
                        return response;
                    });
        } else {
            builder = AppDepend.Ins.provideRequestBuilder()
                    .get()
                    .params("type", "logcmt")
                    .params("act", type)
                    .params("cmtid", String.valueOf(id))
                    .converter(VoidConverter.Ins);
            if (authorSuid > 0) {
                builder.params("author_suid", String.valueOf(authorSuid));
            }
        }
        return HttpCall.create(builder.build());
    }

    /**
     * Picture share with listid, cate and an optional author.
     */
    @Override
    public Call<LogTaskData> logPicShare(int id, int cid, int listId, int authorSuid) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("res_type", "pic");
        map.put("res_id", String.valueOf(id));
        map.put("listid", String.valueOf(listId));
        map.put("cate", String.valueOf(cid));
        if (authorSuid > 0) {
            map.put("author_suid", String.valueOf(authorSuid));
        }
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "logsharev2")
                .tagAction(1011)
                .converter(LogTaskConverter.Ins)
                .setRequestInterceptor(request -> {
                    // An already recorded share gives err -609, and the share is recorded only
                    // after a reply with err 0, unlike the album and comment shares.
                    if (AppDepend.Ins.provideDataManager().hasShare("pic", id)) {
                        return new ApiResponse<LogTaskData>(-609,
                                null,
                                null);
                    }
                    return null;
                })
                .setResultInterceptor(response -> {
                    if (response.getErr() == 0) {
                        AppDepend.Ins.provideDataManager().setShare("pic", id);
                    }
                    return response;
                })
                .build());
    }

    /**
     * No get or post is chosen here, so the builder's own default applies.
     */
    @Override
    public Call<String> logGetMedal(int medalId) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .params("type", "log_got_medal")
                .params("medal_id", String.valueOf(medalId))
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Favorite report; no converter.
     */
    @Override
    public Call<Void> logFavorate(int id, int cid, int listId, int authorSuid) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logfavorate")
                .params("id", String.valueOf(id))
                .params("listid", String.valueOf(listId))
                .params("cate", String.valueOf(cid))
                .params("author_suid", String.valueOf(authorSuid))
                .build());
    }

    /**
     * logvp report with act "save"; ids go through convertToString.
     */
    @Override
    public Call<Void> logAETempSave(int plid, int au_pl_list_id) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logvp")
                .params("act", "save")
                .params("id", ConvertUtils.convertToString(Integer.valueOf(plid), ""))
                .params("listid", ConvertUtils.convertToString(Integer.valueOf(au_pl_list_id), ""))
                .converter(VoidConverter.Ins)
                .build());
    }

    /**
     * IM send report returning task data.
     */
    @Override
    public Call<LogTaskData> logSendIm(int auid) {
        // 上报到服务器
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logsendim")
                .params("target_suid", String.valueOf(auid))
                .tagAction(1018)
                .converter(LogTaskConverter.Ins)
                .setResultInterceptor(response -> response)
                .build());
    }

    /**
     * Group IM report with the group id in the encrypted body.
     */
    @Override
    public Call<Void> logSendGroupIM(String groupId) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("group_id", groupId);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "log_send_group_im")
                .converter(VoidConverter.Ins)
                .build());
    }

    /**
     * logvp report with act "down".
     */
    @Override
    public Call<Void> logAETempDown(int plid, int au_pl_list_id) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logvp")
                .params("act", "down")
                .params("id", ConvertUtils.convertToString(Integer.valueOf(plid), ""))
                .params("listid", ConvertUtils.convertToString(Integer.valueOf(au_pl_list_id), ""))
                .converter(VoidConverter.Ins)
                .build());
    }

    /**
     * logvp report with act "mix".
     */
    @Override
    public Call<Void> logAETempMix(int plid, int au_pl_list_id) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logvp")
                .params("act", "mix")
                .params("id", ConvertUtils.convertToString(Integer.valueOf(plid), ""))
                .params("listid", ConvertUtils.convertToString(Integer.valueOf(au_pl_list_id), ""))
                .converter(VoidConverter.Ins)
                .build());
    }

    /**
     * logvp report with act "view", where from is sent as label.
     */
    @Override
    public Call<Void> logAETempView(int plid, int au_pl_list_id, String from) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logvp")
                .params("act", "view")
                .params("id", ConvertUtils.convertToString(Integer.valueOf(plid), ""))
                .params("listid", ConvertUtils.convertToString(Integer.valueOf(au_pl_list_id), ""))
                .params("label", from)
                .converter(VoidConverter.Ins)
                .build());
    }

    /**
     * Ad statistic with all six fields as given; no converter.
     */
    @Override
    public Call<Void> logAdStat(String adSrc, String adAct, String adId, String adPosId, String adPage, String adType) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "ad_stat")
                .params("adsrc", adSrc)
                .params("adact", adAct)
                .params("ad_id", adId)
                .params("adposid", adPosId)
                .params("adpage", adPage)
                .params("adtype", adType)
                .build());
    }

    /**
     * Only a "share" act in any letter case gets the duplicate guard. Other acts are always sent.
     */
    @Override
    public Call<Void> logGif(int id, int listId, String act) {
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "loggif")
                .params("id", String.valueOf(id))
                .params("listid", String.valueOf(listId))
                .params("act", act);
        if ("share".equalsIgnoreCase(act)) {
            builder.setRequestInterceptor(request -> {
                // A gif already shared returns err 0, and the share is recorded after any reply.
                if (AppDepend.Ins.provideDataManager().hasShare("gif", id)) {
                    return new ApiResponse<Void>(0,
                            null,
                            null);
                }
                return null;
            })
                    .setResultInterceptor((ApiResponse<Void> response) -> {
                        AppDepend.Ins.provideDataManager().setShare("gif", id);
                        return response;
                    });
        }
        return HttpCall.create(builder.build());
    }

    /**
     * Play report where the url is sent as id.
     */
    @Override
    public Call<Void> logVideoWPPLAY(String url) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logvideowp")
                .params("act", "play")
                .params("id", url)
                .params("apk", "wallpaper")
                .setRequestInterceptor(request -> {
                    // A null url makes the interceptor return err -608.
                    if (url == null) {
                        return new ApiResponse<Void>(-608,
                                "",
                                null);
                    }
                    return null;
                })
                .build());
    }

    /**
     * Thin wrapper: the cloud list name comes from the enum's toString.
     */
    @Override
    public Call<String> cloudAdd(CloudManager.LIST_TYPE type, List<Integer> list) {
        return cloudCall("new_cloudadd", type.toString(), list);
    }

    /**
     * Same as cloudAdd with the remove type.
     */
    @Override
    public Call<String> cloudRemove(CloudManager.LIST_TYPE type, List<Integer> list) {
        return cloudCall("new_cloudremove", type.toString(), list);
    }

    /**
     * Passes no ids, so the body carries only the login.
     */
    @Override
    public Call<String> cloudClear(CloudManager.LIST_TYPE type) {
        return cloudCall("new_cloudclear", type.toString(), null);
    }

    /**
     * Passes no ids, so the body carries only the login.
     */
    @Override
    public Call<String> cloudGet(CloudManager.LIST_TYPE type) {
        return cloudCall("new_cloudget", type.toString(), null);
    }

    /**
     * Cloud user list with the login in the encrypted body and the list name in the query.
     */
    @Override
    public Call<byte[]> getCloudUserList(UserListCloud.LIST_TYPE listType) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("utoken", WallpaperLoginUtils.getInstance().getUserToken());
            jsonObj.put("suid", WallpaperLoginUtils.getInstance().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "cloudget")
                .params("cloud_list", listType.toString())
                .converter(ByteConverter.Raw_Ins)
                .build());
    }

    /**
     * ids is passed as a single string, unlike cloudCall's array.
     */
    @Override
    public Call<String> add2CloudUserList(String ids, UserListCloud.LIST_TYPE listType) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("utoken", WallpaperLoginUtils.getInstance().getUserToken());
            jsonObj.put("suid", WallpaperLoginUtils.getInstance().getUserId());
            jsonObj.put("ids", ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "cloudadd")
                .params("cloud_list", listType.toString())
                .converter(StringConverter.Ins)
                .build());
    }

    /**
     * Shared body for the new_cloud* calls: login, then ids when the list is non-empty. The query
     * utoken is empty.
     */
    private Call<String> cloudCall(String type, String cloud_list, List<Integer> list) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("utoken", WallpaperLoginUtils.getInstance().getUserToken());
            jsonObj.put("suid", WallpaperLoginUtils.getInstance().getUserId());
            if (!ListUtils.isEmpty(list)) {
                JSONArray array = new JSONArray();
                // Walks the list backwards and keeps positive ids. For example, [5, 0, 9] is sent
                // as [9,5].
                for (int i = list.size() - 1; i > -1; i--) {
                    Integer id = list.get(i);
                    if (id > 0) {
                        array.put(id);
                    }
                }
                jsonObj.put("ids", array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", type)
                .params("cloud_list", cloud_list)
                .params("utoken", "")
                .converter(StringConverter.Ins)
                .build()
        );
    }

    /**
     * Config fetch against the base URL that provideBaseUrl returns for bakKey. user and uid are
     * emptied only while AgreePrivacyDialogImpl.isShowDialog() is true.
     */
    @Override
    public Call<byte[]> getConfig(String bakKey) {
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder();
        // 使用默认UID
        if (AgreePrivacyDialogImpl.isShowDialog()) {
            builder.params("user", "");
            builder.params("uid", "");
        }
        // Timeouts are 2000 ms each and msg_id is fixed at "-1". The reply goes to
        // ByteConverter_Temp.Config_Ins.
        return HttpCall.create(builder.get()
                .gzip()
                .url(AppDepend.Ins.provideBaseUrl(bakKey))
                .connectTimeout(2000)
                .readTimeout(2000)
                .params("type", "getconfig")
                .params("msg_id", "-1")
                .converter(ByteConverter_Temp.Config_Ins)
                .build());
    }

    /**
     * The upload report JSON is posted as given in "data", with no encryption. original is set to
     * "true" only when isOriginal.
     */
    @Override
    public Call<String> reportUploadResult(String jsonData, boolean isOriginal) {
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .post(new HttpParameters.Builder()
                        .add("data", jsonData)
                        .build())
                .params("type", "reportuploadv2");
        if (isOriginal) {
            builder.params("original", "true");
        }

        return HttpCall.create(builder.tagAction(1015)
                .converter(StringConverter.Ins)
                .build());
    }

    /**
     * Login plus phone, encrypted into para, with an empty query utoken.
     */
    @Override
    public Call<String> requestVerifyCode(String phone) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("suid", WallpaperLoginUtils.getInstance().getUserId());
            jsonObj.put("utoken", WallpaperLoginUtils.getInstance().getUserToken());
            jsonObj.put("phone", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(new HttpParameters.Builder()
                        .add("para", encrypt(jsonObj.toString()))
                        .build())
                .params("type", "request_verify_code")
                .params("utoken", "")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * last_id is added only for a positive minMsgId, so 0 asks for the first page. sortNew goes as
     * act.
     */
    @Override
    public Call<byte[]> getUserMessageList(int msgType, String direct, String sortNew, int minMsgId, int rn) {
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "usermsg")
                .params("direct", direct)
                .params("pc", String.valueOf(rn))
                .params("cate", String.valueOf(msgType))
                .params("act", String.valueOf(sortNew))
                .converter(ByteConverter.List_Ins);
        if (minMsgId > 0) {
            builder.params("last_id", String.valueOf(minMsgId));
        }
        return HttpCall.create(builder.build());
    }

    /**
     * Follows a user; the reply is parsed as UserAttentionData.
     */
    @Override
    public Call<UserAttentionData> addUserAttention(int suid) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("followee", String.valueOf(suid));
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "add_follow_v2")
                .converter(UserAttentionConverter.Ins)
                .build());
    }

    /**
     * Unfollows a user; EmptyConverter handles the reply.
     */
    @Override
    public Call<Void> deleteUserAttention(int suid) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("followee", String.valueOf(suid));
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "delete_follow_v2")
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * act is the endpoint type itself, with rt sent as reason.
     */
    @Override
    public Call<Void> reportIllegal(String act, int pid, int rt) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", act)
                .params("reason", ConvertUtils.convertToString(Integer.valueOf(rt), ""))
                .params("pid", ConvertUtils.convertToString(Integer.valueOf(pid), ""))
                .converter(VoidConverter.Ins)
                .build());
    }

    /**
     * au_pl_list_id is sent as author_suid and singleDay as task_exp "1" or "0".
     */
    @Override
    public Call<LogTaskData> logRealDownload(int plid, int au_pl_list_id, boolean singleDay) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "log_real_download")
                .params("id", String.valueOf(plid))
                .params("author_suid", String.valueOf(au_pl_list_id))
                .params("task_exp", singleDay ? "1" : "0")
                .tagAction(1008)
                .converter(LogTaskConverter.Ins)
                .setResultInterceptor(response -> response)
                .build());
    }

    /**
     * isVideo selects vid or id for the resource.
     */
    @Override
    public Call<LogTaskData> logSetLockScreen(boolean isVideo, int id) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "loglockscreen")
                .params(isVideo ? "vid" : "id", String.valueOf(id))
                .tagAction(1006)
                .converter(LogTaskConverter.Ins)
                .setResultInterceptor(response -> response)
                .build());
    }

    /**
     * Wallpaper set report returning task data.
     */
    @Override
    public Call<LogTaskData> logSetWallpaper(int id, int cid, int listId, int authorSuid) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logset")
                .params("id", String.valueOf(id))
                .params("listid", String.valueOf(listId))
                .params("cate", String.valueOf(cid))
                .params("author_suid", String.valueOf(authorSuid))
                .tagAction(1004)
                .converter(LogTaskConverter.Ins)
                .setResultInterceptor((ApiResponse<LogTaskData> response) -> response)
                .build());
    }

    /**
     * Download statistic.
     */
    @Override
    public Call<Void> logDownload(int id, int cid, int listId) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logdownload")
                .params("id", String.valueOf(id))
                .params("listid", String.valueOf(listId))
                .params("cate", String.valueOf(cid))
                .setRequestInterceptor(request -> {
                    // 下载过一次后不再去请求下载统计
                    if (mDownloadSet != null && mDownloadSet.contains(id)) {
                        // An id already in mDownloadSet makes the interceptor return err 0 instead
                        // of null.
                        return new ApiResponse<Void>(0,
                                "",
                                null);
                    } else {
                        // The set is created on first use, and the id is added as soon as the
                        // interceptor runs, before any reply.
                        if (mDownloadSet == null) {
                            mDownloadSet = new HashSet<>();
                        }
                        mDownloadSet.add(id);
                    }
                    return null;
                })
                .build());
    }

    /**
     * Desktop install report with is_exp_toast "1" or "0".
     */
    @Override
    public Call<LogTaskData> logInstallDeskApp(boolean isExpToast) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "loginstalldesktop")
                .params("is_exp_toast", isExpToast ? "1" : "0")
                .tagAction(1003)
                .converter(LogTaskConverter.Ins)
                .setResultInterceptor(response -> response)
                .build());
    }

    /**
     * Invite code report.
     */
    @Override
    public Call<String> logInviteCode(String inviteCode) {
        HashMap<String, Object> params = buildBaseMap();
        params.put("invite_code", inviteCode);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(params))
                .params("type", "log_invite_code")
                .converter(CommonConverter.Ins)
                .setResultInterceptor((ApiResponse<String> response) -> {
                    if (response.getErr() == 0) {
                        try {
                            // On success a non-empty invite_suid is logged as an event and stored
                            // in UserDataManager; parse errors are printed.
                            String inviteSuid = JsonUtils.getString(new JSONObject(response.getData()), "invite_suid", "");
                            if (!StringUtils.isEmpty(inviteSuid)) {
                                UmengEvent.logMineInviteCodeSuccess(inviteSuid);
                                UserDataManager.updateInviteSUid(inviteSuid);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return response;
                })
                .build());
    }

    /**
     * Medal share with the same -609 guard and success-only recording as logPicShare.
     */
    @Override
    public Call<LogTaskData> logMedalShare(int medalId) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("res_type", "medal");
        map.put("res_id", String.valueOf(medalId));
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "logsharev2")
                .tagAction(1020)
                .converter(LogTaskConverter.Ins)
                .setRequestInterceptor(request -> {
                    if (AppDepend.Ins.provideDataManager().hasShare("medal", medalId)) {
                        return new ApiResponse<LogTaskData>(-609,
                                null,
                                null);
                    }
                    return null;
                })
                .setResultInterceptor(response -> {
                    if (response.getErr() == 0) {
                        AppDepend.Ins.provideDataManager().setShare("medal", medalId);
                    }
                    return response;
                })
                .build());
    }

    /**
     * Maps unlockType 100 to "videoad", 103 to "free_ad_times" and any other value to "".
     * tagAction is 1017 when altTagAction, else 1016. The encrypted body carries login, device id,
     * res_id and a timestamp.
     */
    @Override
    public Call<String> logOriginUnlock(int unlockType, int resId, boolean altTagAction) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", unlockType == 100 ? "videoad" : unlockType == 103 ? "free_ad_times" : "");
            jsonObj.put("utoken", AppDepend.Ins.provideDataManager().getUserToken());
            jsonObj.put("suid", AppDepend.Ins.provideDataManager().getUserServerId());
            jsonObj.put("uid", MelnodexUserID.ANDROID_ID);
            jsonObj.put("res_id", resId);
            jsonObj.put("time", DateFormatController.getInstance().getTimestampDate());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "original_order")
                .params("utoken", "")
                .tagAction(altTagAction ? 1017 : 1016)
                .converter(OriginUrlConverter.Ins)
                .build());
    }

    /**
     * Profile update that sends only the provided fields. Empty strings skip head, bg, name, intro
     * and birthday, and gender is sent only when positive.
     */
    @Override
    public Call<LogTaskData> setUserProfile(String head,
                                            String bg,
                                            String name,
                                            String intro,
                                            String weibo,
                                            String tiktok,
                                            String birthday,
                                            int gender) {
        JSONObject jsonObj = new JSONObject();
        try {
            if (!StringUtils.isEmpty(head)) {
                jsonObj.put("u_icon", head);
            }
            if (!StringUtils.isEmpty(bg)) {
                jsonObj.put("u_bg", bg);
            }
            if (!StringUtils.isEmpty(name)) {
                jsonObj.put("u_name", name);
            }
            if (!StringUtils.isEmpty(intro)) {
                jsonObj.put("u_desp", intro);
            }
            // The two social fields are added only for origin authors and only when non-null, so
            // an empty string is still sent.
            if (WallpaperLoginUtils.getInstance().isOriginAuthor()) {
                if (weibo != null) {
                    jsonObj.put("u_weibo", weibo);
                }
                if (tiktok != null) {
                    jsonObj.put("u_douyin", tiktok);
                }
            }
            if (!StringUtils.isEmpty(birthday)) {
                jsonObj.put("u_birthday", birthday);
            }
            if (gender > 0) {
                jsonObj.put("u_gender", gender);
            }
            jsonObj.put("utoken", AppDepend.Ins.provideDataManager().getUserToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "set_user_profile_v2")
                .tagAction(1002)
                .converter(LogTaskConverter.Ins)
                .setRequestInterceptor(request -> {
                    // The body is built first, but without a login the interceptor returns err
                    // -601.
                    if (!WallpaperLoginUtils.getInstance().isLogin()) {
                        return new ApiResponse<LogTaskData>(-601,
                                "还没有登录哦", null);
                    }
                    return null;
                })
                .setResultInterceptor(response -> response)
                .build());
    }

    /**
     * Sign-in with only the login in the body, returning task data.
     */
    @Override
    public Call<LogTaskData> sign() {
        // 上报到服务器
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildBaseParams())
                .params("type", "sign_in")
                .tagAction(1001)
                .converter(LogTaskConverter.Ins)
                .setResultInterceptor(response -> response)
                .build());
    }

    /**
     * Temporary login by suid. On success a missing suid is filled from the argument before the
     * user is stored, but utoken is not filled.
     */
    @Override
    public Call<UserData> tempUserLogin(int suid) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "temp_login")
                .params("suid", String.valueOf(suid))
                .converter(UserDataConverter.Ins)
                .setResultInterceptor((ApiResponse<UserData> response) -> {
                    if (response.getErr() != 0) {
                        return response;
                    }
                    UserData userData = response.getData();
                    if (userData.getSuid() <= 0) {
                        userData.setSuid(suid);
                    }
                    WallpaperLoginUtils.getInstance().updateUserData(userData, "oper_login");
                    return response;
                })
                .build());
    }

    /**
     * Search keyword report.
     */
    @Override
    public Call<Void> logBdsearch(String keyword) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logbdsearch")
                .params("keyword", keyword)
                .build());
    }

    /**
     * Page and picture urls go as plain JSON in the content field.
     */
    @Override
    public Call<Void> logBdSearchResult(String keyword, String pageUrl, String picUrl) {
        JSONObject content = new JSONObject();

        try {
            content.put("page_url", pageUrl);
            content.put("pic_url", picUrl);
        } catch (Exception e) {

        }
        HttpParameters params = new HttpParameters.Builder()
                .add("content", content.toString())
                .build();
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(params)
                .params("type", "logbdresult")
                .params("keyword", keyword)
                .build());
    }

    /**
     * Album click statistic.
     */
    @Override
    public Call<Void> logAlbumClick(int id) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "album_click")
                .params("aid", String.valueOf(id))
                .build());
    }

    /**
     * Album collect statistic.
     */
    @Override
    public Call<Void> logAlbumCollect(int id) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "album_collect")
                .params("aid", String.valueOf(id))
                .build());
    }

    /**
     * logvideowp report with act "set"; cid is sent as listid.
     */
    @Override
    public Call<LogTaskData> logVideoWPSet(int id, int cid, int authorSuid) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logvideowp")
                .params("act", "set")
                .params("id", String.valueOf(id))
                .params("listid", String.valueOf(cid))
                .params("author_suid", String.valueOf(authorSuid))
                .tagAction(1005)
                .converter(LogTaskConverter.Ins)
                .setResultInterceptor(response -> response)
                .build());
    }

    /**
     * isVideo selects vid or pid.
     */
    @Override
    public Call<LogTaskData> logCallShowSet(boolean isVideo, int id) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "log_set_callshow")
                .params(isVideo ? "vid" : "pid", String.valueOf(id))
                .tagAction(1007)
                .converter(LogTaskConverter.Ins)
                .setResultInterceptor(response -> response)
                .build());
    }

    /**
     * Posts plain JSON with name when non-empty and category when positive. isVideo selects
     * videoid or picid as the query key.
     */
    @Override
    public Call<String> dataAddToList(String name, int category, int id, boolean isVideo) {
        JSONObject content = new JSONObject();

        try {
            if (!StringUtils.isEmpty(name)) {
                content.put("name", name);
            }
            if (category > 0) {
                content.put("category", category);
            }
        } catch (Exception e) {

        }

        HttpParameters params = new HttpParameters.Builder()
                .add("content", content.toString())
                .build();

        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .post(params)
                .addParams("type", "edit_name")
                .converter(StringConverter.Ins);
        if (isVideo) {
            builder.addParams("videoid", String.valueOf(id));
        } else {
            builder.addParams("picid", String.valueOf(id));
        }
        return HttpCall.create(builder.build());
    }

    /**
     * Album creation: name and intro when non-empty, category when positive, postid always.
     */
    @Override
    public Call<String> postAddToAlbum(String name, String intro, int category, int id) {
        JSONObject content = new JSONObject();

        try {
            if (!StringUtils.isEmpty(name)) {
                content.put("name", name);
            }
            if (!StringUtils.isEmpty(intro)) {
                content.put("intro", intro);
            }
            if (category > 0) {
                content.put("category", category);
            }
            content.put("postid", id);
        } catch (Exception e) {

        }

        HttpParameters params = new HttpParameters.Builder()
                .add("content", content.toString())
                .build();

        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(params)
                .addParams("type", "add_album")
                .converter(StringConverter.Ins)
                .build());
    }

    /**
     * Renames a circle with group_name in the login JSON.
     */
    @Override
    public Call<String> updateCirclesName(String groupId, String newName) {
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "group_id", groupId);
        JsonUtils.put(jsonObj, "group_name", newName);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "update_circles_name")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * need_apply goes as a JSON boolean.
     */
    @Override
    public Call<String> updateGroupNeedApply(String groupId, boolean needApply) {
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "group_id", groupId);
        JsonUtils.put(jsonObj, "need_apply", needApply);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "update_circles_need_apply")
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * open goes as a JSON boolean.
     */
    @Override
    public Call<String> updateGroupOpen(String groupId, boolean open) {
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "group_id", groupId);
        JsonUtils.put(jsonObj, "open", open);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "update_circles_open")
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * A positive shutUpTime mutes and is sent as shut_up_time. Zero or less calls the unmute
     * endpoint without it. A null list sends an empty target_suids array.
     */
    @Override
    public Call<String> muteCirclesMember(String chat_group_id, List<Integer> list_suid, long shutUpTime) {
        JSONArray jsonSuids = new JSONArray();
        if (list_suid != null) {
            for (Integer integer : list_suid) {
                jsonSuids.put(integer);
            }
        }
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "group_id", chat_group_id);
        JsonUtils.put(jsonObj, "target_suids", jsonSuids);
        if (shutUpTime > 0) {
            JsonUtils.put(jsonObj, "shut_up_time", shutUpTime);
        }
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", shutUpTime > 0 ? "forbid_send_group_msg" : "un_forbid_send_group_msg")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * A null list sends an empty target_suids array.
     */
    @Override
    public Call<String> removeGroupMember(String chat_group_id, List<Integer> list_suid) {
        JSONArray jsonSuids = new JSONArray();
        if (list_suid != null) {
            for (Integer integer : list_suid) {
                jsonSuids.put(integer);
            }
        }
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "group_id", chat_group_id);
        JsonUtils.put(jsonObj, "target_suids", jsonSuids);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "remove_group_member")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Forbids a user, with clear_all_res as given.
     */
    @Override
    public Call<String> getForbid(String targetSuid, int clearAllRes) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "forbid")
                .params("clear_all_res", String.valueOf(clearAllRes))
                .params("target_suid", targetSuid)
                .converter(StringConverter.Ins)
                .build());
    }

    /**
     * Lifts a forbid on a user.
     */
    @Override
    public Call<String> removeForbid(int targetSuid) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "remove_forbid")
                .params("target_suid", String.valueOf(targetSuid))
                .converter(StringConverter.Ins)
                .build());
    }

    /**
     * Goes to the IM request builder instead of the main one, with the whole action JSON in the
     * query data.
     */
    @Override
    public Call<String> genIMUserSig(int suid) {
        JSONObject jsonObject = new JSONObject();
        try {
            // {"Act":"GenUserSig","Data":{"Id":120}}
            jsonObject.put("Act", "GenUserSig");
            JSONObject jsonInfo = new JSONObject();
            jsonInfo.put("Id", suid);

            jsonObject.put("Data", jsonInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HttpCall.create(AppDepend.Ins.provideIMRequestBuilder()
                .get()
                .params("data", jsonObject.toString())
                .converter(StringConverter.Ins)
                .build());
    }

    /**
     * CheckUser action carrying Id, Name and Icon.
     */
    @Override
    public Call<String> setIMUserInfo(int suid, String ushowname, String head) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Act", "CheckUser");
            JSONObject jsonInfo = new JSONObject();
            jsonInfo.put("Id", suid);
            jsonInfo.put("Name", ushowname);
            jsonInfo.put("Icon", head);

            jsonObject.put("Data", jsonInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return HttpCall.create(AppDepend.Ins.provideIMRequestBuilder()
                .get()
                .params("data", jsonObject.toString())
                .converter(StringConverter.Ins)
                .build());
    }

    /**
     * EditUserInfo action with the same fields as setIMUserInfo.
     */
    @Override
    public Call<String> editIMUserInfo(int suid,
                                       String ushowname,
                                       String head) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Act", "EditUserInfo");
            JSONObject jsonInfo = new JSONObject();
            jsonInfo.put("Id", suid);
            jsonInfo.put("Name", ushowname);
            jsonInfo.put("Icon", head);

            jsonObject.put("Data", jsonInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return HttpCall.create(AppDepend.Ins.provideIMRequestBuilder()
                .get()
                .params("data", jsonObject.toString())
                .converter(StringConverter.Ins)
                .build());
    }

    /**
     * Contribution page; a null sort becomes an empty label.
     */
    @Override
    public Call<byte[]> getUserContributionList(int lid, int pageId, int rn, String sort) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .gzip()
                .params("type", "getlistv2")
                .params("listid", String.valueOf(lid))
                .params("pg", String.valueOf(pageId))
                .params("pc", String.valueOf(rn))
                .params("label", sort == null ? "" : sort)
                .converter(ByteConverter_Temp.List_Ins)
                .build());
    }

    /**
     * Sends only the current login in the body.
     */
    @Override
    public Call<String> getUserLevelData(int uid, String userToken) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildBaseParams())
                .params("type", "get_level_info")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Medal list, with only the login in the body.
     */
    @Override
    public Call<String> getUserMedal() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildBaseParams())
                .params("type", "get_medal_list")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Invite code info, with only the login in the body.
     */
    @Override
    public Call<String> getUserQRInfo() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildBaseParams())
                .params("type", "invite_code")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Unlocked original ids, with only the login in the body.
     */
    @Override
    public Call<String> getUserUnlockOriginIds() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildBaseParams())
                .params("type", "get_unlock_orgids")
                .converter(CommonConverter.Ins)
                .build());
    }

    /**
     * Account closing by GET with the close_account type.
     */
    @Override
    public Call<byte[]> accountDestroy() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "close_account")
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * Goods click statistic.
     */
    @Override
    public Call<Void> logGoodsClick(int gid) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "click_goods")
                .params("gid",String.valueOf(gid))
                .build());
    }

    /**
     * Posts fixed app fields plus data to the log endpoint. The url is AppDepend.scheme(), then
     * the host from the wallpaper.server.host system property (or its built-in default), then the
     * path.
     */
    @Override
    public Call<Void> logUserAppForDj(String data) {
        HttpParameters params = new HttpParameters.Builder().add("appid", "wallpaper")
                .add("pl", "ar")
                .add("sex", "")
                .add("ver", AppDepend.mVersion)
                .add("uid", AppDepend.mUserID)
                .add("act", "eg_wallpaper")
                .add("data", data)
                .build();
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .url(AppDepend.scheme() + System.getProperty("wallpaper.server.host", "log.stats.example") + "/logs/log.php")
                .post(params)
                .build());
    }

    /**
     * Feedback JSON in which null values become "" through convertToString.
     */
    @Override
    public Call<Void> postFeedback(String msg, String contact) {
        JSONObject content = new JSONObject();
        try {
            content.put("AppId", 205);
            content.put("SVer", ConvertUtils.convertToString(AppDepend.mVersion, ""));
            content.put("Ver", CommonUtils.getVersionCode());
            content.put("OSVer", ConvertUtils.convertToString(Build.VERSION.RELEASE, ""));
            content.put("Brand", ConvertUtils.convertToString(CommonUtils.getBrandName(), ""));

            // Without network info, Network and YYS are sent as empty strings.
            NetworkInfo nwInfo = CommonUtils.getNetworkInfo();
            if (nwInfo != null) {
                content.put("Network", ConvertUtils.convertToString(nwInfo.getTypeName(), ""));
                content.put("YYS", ConvertUtils.convertToString(CommonUtils.getProvidersName(), ""));
            } else {
                content.put("Network", "");
                content.put("YYS", "");
            }

            content.put("Msg", ConvertUtils.convertToString(msg, ""));
            content.put("Contact", ConvertUtils.convertToString(contact, ""));
            content.put("Device", ConvertUtils.convertToString(DeviceUtils.getModel(), ""));
            content.put("Uid", URLEncoder.encode(MelnodexUserID.ANDROID_ID));
        } catch (Exception e) {

        }

        HttpParameters params = new HttpParameters.Builder()
                .add("act", "fb")
                .add("data", content.toString())
                .build();

        // Posted as act "fb" to the same log url as logUserAppForDj.
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .url(AppDepend.scheme() + System.getProperty("wallpaper.server.host", "log.stats.example") + "/logs/log.php")
                .post(params)
                .build());
    }

    /**
     * Removes a goods item; pid is sent as tlid.
     */
    @Override
    public Call<Void> deleteGoods(int gid, int pid) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "remove_goods_item")
                .params("goods_id", String.valueOf(gid))
                .params("tlid", String.valueOf(pid))
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * Same split as logComment. "share" uses logsharev2 with an err 0 guard and records the share
     * after any reply. Other types are a logpost GET with the type as act.
     */
    @Override
    public Call<LogTaskData> logPost(int id, int authorSuid, String type) {
        Request.Builder builder;
        if ("share".equalsIgnoreCase(type)) {
            HashMap<String, Object> map = buildBaseMap();
            map.put("res_type", "post");
            map.put("res_id", String.valueOf(id));
            if (authorSuid > 0) {
                map.put("author_suid", String.valueOf(authorSuid));
            }

            builder = AppDepend.Ins.provideRequestBuilder()
                    .post(buildMapParams(map))
                    .params("type", "logsharev2")
                    .tagAction(1013)
                    .converter(LogTaskConverter.Ins)
                    .setRequestInterceptor(request -> {
                        if (AppDepend.Ins.provideDataManager().hasShare("post", id)) {
                            return new ApiResponse<LogTaskData>(0,
                                    null,
                                    null);
                        }
                        return null;
                    })
                    .setResultInterceptor(response -> {
                        AppDepend.Ins.provideDataManager().setShare("post", id);
                        return response;
                    });
        } else {
            builder = AppDepend.Ins.provideRequestBuilder()
                    .get()
                    .params("type", "logpost")
                    .params("act", type)
                    .params("postid", String.valueOf(id))
                    .converter(VoidConverter.Ins);

            if (authorSuid > 0) {
                builder.params("author_suid", String.valueOf(authorSuid));
            }
        }
        return HttpCall.create(builder.build());
    }

    /**
     * The resource type picks the id key: cmtid, picid, vid, postid, vpid, albumid, or "other".
     * The endpoint is "up" for PRAISE and "diss" otherwise. author_suid is empty unless positive.
     */
    @Override
    public Call<Void> logPraiseAndDiss(IPraiseAndDissClickListener.TYPE type, IPraiseAndDissClickListener.RES res,
                                       int resId, int authorSuid) {
        String paramName;
        switch (res) {
            case COMMENT:
                paramName = "cmtid";
                break;
            case PIC:
                paramName = "picid";
                break;
            case VIDEO:
                paramName = "vid";
                break;
            case POST:
                paramName = "postid";
                break;
            case AE_TEMP:
                paramName = "vpid";
                break;
            case ALBUM:
                paramName = "albumid";
                break;
            default:
                paramName = "other";
                break;
        }
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", type == IPraiseAndDissClickListener.TYPE.PRAISE ? "up" : "diss")
                .params("author_suid", authorSuid > 0 ? String.valueOf(authorSuid) : "")
                .params(paramName, String.valueOf(resId))
                .converter(VoidConverter.Ins)
                .build());
    }

    /**
     * The id key is mapped as in logPraiseAndDiss. Action: PRAISE gives like or cancel_like, DISS
     * gives dislike or cancel_dislike, and any other type gives "other".
     */
    @Override
    public Call<LogTaskData> logPraiseAndDissV2(IPraiseAndDissClickListener.TYPE type,
                                                IPraiseAndDissClickListener.RES res,
                                                boolean isCancel,
                                                int resId,
                                                int authorSuid) {
        String action = "other";
        String paramName;
        switch (res) {
            case COMMENT:
                paramName = "cmtid";
                break;
            case PIC:
                paramName = "picid";
                break;
            case VIDEO:
                paramName = "vid";
                break;
            case POST:
                paramName = "postid";
                break;
            case AE_TEMP:
                paramName = "vpid";
                break;
            case ALBUM:
                paramName = "albumid";
                break;
            default:
                paramName = "other";
                break;
        }
        switch (type) {
            case PRAISE:
                action = isCancel ? "cancel_like" : "like";
                break;
            case DISS:
                action = isCancel ? "cancel_dislike" : "dislike";
                break;
            default:
                break;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            // Logged in, the body carries utoken and suid; otherwise it carries the device id.
            if (WallpaperLoginUtils.getInstance().isLogin()) {
                jsonObj.put("utoken", WallpaperLoginUtils.getInstance().getUserToken());
                jsonObj.put("suid", WallpaperLoginUtils.getInstance().getUserId());
            } else {
                jsonObj.put("uid", MelnodexUserID.ANDROID_ID);
            }
            if (authorSuid > 0) {
                jsonObj.put("author_suid", String.valueOf(authorSuid));
            }
            jsonObj.put(paramName, String.valueOf(resId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", action)
                .params("utoken", "")
                .converter(LogTaskConverter.Ins)
                .setResultInterceptor(response -> response)
                .build());
    }

    /**
     * Plugin page open report.
     */
    @Override
    public Call<Void> logPluginAutoChangeLiveWallpaperPageOpen() {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logplugin")
                .params("act", "addpageopen")
                .converter(VoidConverter.Ins)
                .build());
    }

    /**
     * awaken is true when no MainActivity instance exists; both flags are sent as "true" or
     * "false".
     */
    @Override
    public Call<Void> logPluginBroughtToFront() {
        AppDepend appDepend = AppDepend.Ins;
        boolean firstOpenAppToday = appDepend.provideDataManager().isFirstOpenAppToday();
        boolean awaken = MainActivity.getInstance() == null;
        return HttpCall.create(appDepend.provideRequestBuilder()
                .get()
                .params("type", "logplugin")
                .params("act", "backwallpaper")
                .params("firstlaunchtoday", String.valueOf(firstOpenAppToday))
                .params("awaken", String.valueOf(awaken))
                .converter(VoidConverter.Ins)
                .build());
    }

    /**
     * Same flags as logPluginBroughtToFront with act "add".
     */
    @Override
    public Call<Void> logPluginRequestAdd() {
        AppDepend appDepend = AppDepend.Ins;
        boolean firstOpenAppToday = appDepend.provideDataManager().isFirstOpenAppToday();
        boolean awaken = MainActivity.getInstance() == null;
        return HttpCall.create(appDepend.provideRequestBuilder()
                .get()
                .params("type", "logplugin")
                .params("act", "add")
                .params("firstlaunchtoday", String.valueOf(firstOpenAppToday))
                .params("awaken", String.valueOf(awaken))
                .converter(VoidConverter.Ins)
                .build());
    }

    /**
     * Shares to one user through target_suid.
     */
    @Override
    public Call<Void> imShare2C(String type, int resId, String text, int otherSuid) {
        return buildImShareCall(type, resId, text, "target_suid", otherSuid);
    }

    /**
     * Shares to a group through target_group_id.
     */
    @Override
    public Call<Void> imShare2Group(String type, int resId, String text, int groupId) {
        return buildImShareCall(type, resId, text, "target_group_id", groupId);
    }

    /**
     * node is the JSON key for the target, chosen by the caller.
     */
    private Call<Void> buildImShareCall(String type, int resId, String text, String node, int resTarget) {
        JSONObject jsonObj = buildBaseJson();
        JsonUtils.put(jsonObj, "res_id", resId);
        JsonUtils.put(jsonObj, "res_type", type);
        JsonUtils.put(jsonObj, "message", text);
        JsonUtils.put(jsonObj, node, resTarget);
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildJsonParams(jsonObj))
                .params("type", "im_share")
                .converter(EmptyConverter.Ins)  // 特殊写死为空
                .build());
    }

    /**
     * Adds the target key and text to the caller's jsonObj, so that object changes. It then posts
     * the object as plain "data".
     */
    @Override
    public Call<SendCommentResponseData_Temp> reportComment(JSONObject jsonObj, CommentList.COMMENT_TYPE type,
                                                            int resId, int authorSuid, String text) {
        try {
            // PIC, POST, VIDEO and COMMENT get their own to_*_id key; any other type adds none.
            switch (type) {
                case PIC:
                    jsonObj.put("to_pic_id", resId);
                    break;
                case POST:
                    jsonObj.put("to_post_id", resId);
                    break;
                case VIDEO:
                    jsonObj.put("to_video_id", resId);
                    break;
                case COMMENT:
                    jsonObj.put("to_comment_id", resId);
                    break;
                default:
                    break;
            }
            jsonObj.put("text", text);
        } catch (Exception e) {

        }
        HttpParameters params = new HttpParameters.Builder()
                .add("data", jsonObj.toString())
                .build();
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .post(params)
                .params("type", "commentv2")
                .tagAction(1019)
                .converter(SendCommentResponseDataConverter.Ins);
        // author_suid is added to the query only when positive.
        if (authorSuid > 0) {
            builder.params("author_suid", String.valueOf(authorSuid));
        }
        return HttpCall.create(builder.build());
    }

    /**
     * Phone and login are AES encrypted into the query para, as in getVerifyCode.
     */
    @Override
    public Call<byte[]> reportPhone(String phone) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("phone", phone);
            jsonObj.put("utoken", AppDepend.Ins.provideDataManager().getUserToken());
            jsonObj.put("suid", AppDepend.Ins.provideDataManager().getUserServerId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "report_phone")
                .params("para", AESUtils.encryptWPString(jsonObj.toString()))
                .converter(EmptyConverter.Ins)
                .build());
    }

    /**
     * View report; no converter.
     */
    @Override
    public Call<Void> logVideoWPView(int id, int cid, int authorSuid) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logvideowp")
                .params("act", "view")
                .params("id", String.valueOf(id))
                .params("listid", String.valueOf(cid))
                .params("author_suid", String.valueOf(authorSuid))
                .build());
    }

    /**
     * Video share, where app is sent as media and cid as listid.
     */
    @Override
    public Call<LogTaskData> logVideoWPShare(int id, int cid, int authorSuid, String app) {
        HashMap<String, Object> map = buildBaseMap();
        map.put("res_type", "video");
        map.put("res_id", String.valueOf(id));
        map.put("listid", String.valueOf(cid));
        map.put("media", app);
        if (authorSuid > 0) {
            map.put("author_suid", String.valueOf(authorSuid));
        }

        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .post(buildMapParams(map))
                .params("type", "logsharev2")
                .tagAction(1012)
                .converter(LogTaskConverter.Ins)
                .setRequestInterceptor(request -> {
                    // A video already shared returns err 0, and the share is recorded after any
                    // reply.
                    if (AppDepend.Ins.provideDataManager().hasShare("video", id)) {
                        return new ApiResponse<LogTaskData>(0,
                                null, null);
                    }
                    return null;
                })
                .setResultInterceptor(response -> {
                    AppDepend.Ins.provideDataManager().setShare("video", id);
                    return response;
                })
                .build());
    }
}

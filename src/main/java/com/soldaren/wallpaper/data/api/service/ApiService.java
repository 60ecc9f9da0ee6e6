/*
 * Declares the client's remote calls for accounts, wallpapers and categories, albums, logging,
 * coins and VIP, circles and posts, chat groups and cloud lists. Each method returns a Call whose
 * type parameter is what the caller receives: byte[] is undecoded bytes the caller must parse
 * itself, String is raw text, Void carries no payload, and model types such as UserData,
 * LogTaskData, MediaData or OrderData arrive already decoded. The interface holds no state and
 * sets no call order of its own; both belong to whatever class implements it.
 */
package com.soldaren.wallpaper.data.api.service;

import com.soldaren.common.net.Call;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.UserListCloud;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.manager.CloudManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.SendCommentResponseData_Temp;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.model.level.LogTaskData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * There are no default methods, so any method added here must also be written in every
 * implementing class before that class compiles again.
 */
public interface ApiService {
    /**
     * Sends a whole UserData as the request and receives a decoded UserData, while tempUserLogin
     * needs only a community id.
     */
    Call<UserData> userLogin(UserData userData);

    Call<UserData> tempUserLogin(int community_id);

    /**
     * 注销账号
     */
    Call<byte[]> accountDestroy();

    /**
     * Returns undecoded bytes and takes a version string, while requestVerifyCode takes only the
     * phone and returns text, so the two results are read differently.
     */
    Call<byte[]> getVerifyCode(String phone, String version);

    Call<String> requestVerifyCode(String phone);

    /**
     * The user id is an int here but a String in checkKicked and getUserOrderList, so a caller
     * holding one form must convert it first.
     */
    Call<UserData> getUserInfo(int userId, String showAttention);

    /**
     * 更新用户资料
     */
    Call<LogTaskData> setUserProfile(String nickname,
                                     String avatar,
                                     String birth,
                                     String gender,
                                     String city,
                                     String signature,
                                     String coverImg,
                                     int isAutoCoverImg);

    Call<String> checkKicked(String userId);

    Call<String> dataAddToList(String list,
                               int aid,
                               int type,
                               boolean increase);

    Call<byte[]> getRecommendUserList();

    Call<byte[]> getUserOrderList(String userId, int vaild);

    /**
     * The same kinds of values come in a different order in getUserPostList, with type second
     * there and last here; swapping page_num and size compiles in both, so follow each signature
     * exactly.
     */
    Call<byte[]> getUserContributionList(int userId, int page_num, int size, String type);

    Call<byte[]> getUserPostList(int userId, String type, int page_num, int size);

    Call<byte[]> getUserCommentList(int userId, int page_num, int size);

    /**
     * 添加关注用户
     */
    Call<UserAttentionData> addUserAttention(int aid);

    /**
     * 删除关注用户
     */
    Call<Void> deleteUserAttention(int aid);

    /**
     * 获取用户的关注列表
     */
    Call<byte[]> getUserAttentionList(String name, int page_num, String type, int pagesize, int aid);

    Call<byte[]> getUserMutualAttentionList();

    Call<String> genIMUserSig(int userId);

    Call<String> getUserUnlockOriginIds();

    Call<byte[]> getActiveHeadPendant(int page_num, String type);

    Call<byte[]> getOriginGoodsList(int goodsId);

    Call<byte[]> getUserBuildCircles(int userId);

    /**
     * 获取当前等级信息
     */
    Call<String> getUserLevelData(int userId, String type);

    /**
     * Takes only page, size and classid; the sort order and resource type from WallpaperList can
     * be passed only through getWallpaperList.
     */
    Call<byte[]> getWallpaperListV2(int page_num, int pagesize, int classid);

    Call<byte[]> getWallpaperList(int page_num, WallpaperList.ESortType type, int pagesize, int ownerid, WallpaperList.EResType restype, String withfilter);

    /**
     * Overloaded with the three-argument logClickListItem below; Java picks the method from the
     * number and types of the arguments, so a single string always selects this one.
     */
    Call<Void> logClickListItem(String ids);

    /**
     * 日志上报
     */
    Call<Void> logClickListItem(String query,
                                int resource,
                                String show);

    Call<byte[]> getOriginUserGoodsList(int page_num, int pagesize);

    Call<byte[]> getOriginList(int page_num, int pagesize, String cuttype, boolean withnum);

    Call<byte[]> getCategoryLabel(int classid);

    Call<byte[]> getGoodsList(int page_num, int pagesize, int classid);

    /**
     * 获取分类信息
     */
    Call<byte[]> getCategoryV2();

    Call<byte[]> getCategoryInfo();

    /**
     * The two trailing booleans sit side by side, so passing them in the wrong order still
     * compiles and sends the wrong filter values.
     */
    Call<byte[]> getCategoryList(int page_num, int pagesize, String tag, int aid, boolean todayup, boolean type);

    /**
     * Both lists are JSONArray, the additions first and the removals second; swapping them
     * compiles silently.
     */
    Call<Void> addCategoryLabelData(int classid, String label, JSONArray addList, JSONArray removeList);

    Call<Void> removeCategoryData(int classid, String tag, int resId, String type);

    Call<Void> addClassLabel(int classid, String label);

    Call<byte[]> getFollowCirclesTags(int page_num);

    Call<String> getUserMedal();

    /**
     * 用户签到
     */
    Call<LogTaskData> sign();

    Call<String> logGetMedal(int taskId);

    Call<LogTaskData> logMedalShare(int userId);

    Call<byte[]> reportPhone(String phoneNumber);

    Call<LogTaskData> logInstallDeskApp(boolean isInstallDeskApp);

    Call<String> getBannerList();

    /**
     * ownerid is a String here, while getWallpaperList takes it as an int.
     */
    Call<byte[]> searchV2(String key, int page_num, String tag, String ownerid, boolean withnum);

    Call<byte[]> searchWallpaper(String key, int page_num, int pagesize, String type, String tag);

    Call<Void> logBdsearch(String key);

    Call<Void> logBdSearchResult(String key, String result, String ad_payment);

    Call<String> searchSuggest(String keyword);

    /**
     * Only this AETemp log takes the extra origin string; the mix, down and save logs share the
     * (id, cost) form.
     */
    Call<Void> logAETempView(int id, int cost, String origin);

    Call<Void> logAETempMix(int id, int cost);

    Call<Void> logAETempDown(int id, int cost);

    Call<Void> logAETempSave(int id, int cost);

    /**
     * 获取 AETemp 模板列表
     */
    Call<byte[]> getAETempList(int pagenum, int pagesize, int tag, String orderby);

    Call<byte[]> getGifList(int page_num, int pagesize, int tag, String orderby);

    Call<byte[]> getAllTopicLists(int page_num, int pagesize, String rand);

    /**
     * The adjacent booleans _new and is_collect can be swapped without a compile error.
     */
    Call<byte[]> getTopicList(int id, String uuid, int nums, boolean _new, boolean is_collect);

    Call<String> addTopicData(int id, BaseData baseData);

    Call<String> postAddToAlbum(String albumIds, String type, int resId, int classid);

    /**
     * 从专辑中删数据
     */
    Call<Void> removeTopicData(int id, int removeWebdata, boolean isVideo);

    /**
     * 删除 id 为 id 的专辑
     */
    Call<Void> deleteTopicRedis(int id);

    Call<Void> logTopicCollClick(int id);

    Call<Void> logAlbumClick(int aid);

    Call<Void> logAlbumCollect(int aid);

    /**
     * Unlike the album click and collect logs, which return Void, the share log returns
     * LogTaskData.
     */
    Call<LogTaskData> logAlbumShare(int aid);

    Call<Void> logUserAppForDj(String app);

    Call<Void> logPluginBroughtToFront();

    Call<Void> logPluginRequestAdd();

    Call<Void> logPluginAutoChangeLiveWallpaperPageOpen();

    Call<LogTaskData> logSendIm(int xstn_uid);

    Call<Void> logSendGroupIM(String groupId);

    Call<LogTaskData> logCallShowSet(boolean is_system, int classid);

    Call<Void> logClassLabelClick(int ownerid, int labeltype);

    Call<LogTaskData> logComment(int classid, int aid, String content);

    Call<Void> logDownload(int aid, int classid, int real_aid);

    Call<Void> personalRecommend(boolean isOpen);

    Call<Void> logFavorate(int aid, int classid, int real_aid, int allow_autocoverimg);

    Call<Void> logGif(int exeid, int aid, String real_aid);

    Call<Void> logGoodsClick(int packageid);

    Call<String> logInviteCode(String code);

    Call<LogTaskData> logPicShare(int aid, int tag, int praisecmd, int source);

    /**
     * Differs from logPraiseAndDiss in taking the extra isPraise flag and in returning LogTaskData
     * instead of Void.
     */
    Call<LogTaskData> logPraiseAndDissV2(IPraiseAndDissClickListener.TYPE praiseType, IPraiseAndDissClickListener.RES res_id, boolean isPraise, int resid, int classid);

    /**
     * agreeInRank and rejectInRank have the same signature, so only the method name decides which
     * one is sent.
     */
    Call<String> agreeInRank(int type);

    Call<String> rejectInRank(int type);

    Call<String> rankAuditFinish(String type);

    Call<String> logOriginUnlock(int packageid, int classid, boolean dissid);

    Call<Void> logPraiseAndDiss(IPraiseAndDissClickListener.TYPE praiseType, IPraiseAndDissClickListener.RES res_id, int resid, int classid);

    Call<LogTaskData> logRealDownload(int resid, int classid, boolean withstz);

    Call<LogTaskData> logSetLockScreen(boolean setret, int resid);

    Call<LogTaskData> logSetWallpaper(int resid, int classid, int from, int where);

    Call<Void> logVideoPlayFailed(int taskcomplete, int rewardcount, String autoplay);

    Call<LogTaskData> logVideoWPDown(int resid, int classid, int from, boolean withstz);

    Call<LogTaskData> logVideoWPSet(int target, int from, int posturl);

    Call<Void> logVideoWPView(int android_id, int success, int sdk_int);

    Call<Void> logVideoWPPLAY(String type);

    Call<LogTaskData> logVideoWPShare(int isnew, int classid, int resid, String uuid);

    Call<Void> logVipPageShow();

    Call<String> getCoinOnSale();

    Call<String> getCoinTaskData();

    Call<String> getGoodsListData();

    Call<byte[]> getGoodsListDataV2(int uid);

    Call<String> getGoodsSection(String section);

    Call<byte[]> getCoinBillList(int page_num, int pagesize, int showget, int is_large);

    Call<String> getVipDetail();

    Call<byte[]> getVipGoodsList(int getv3);

    Call<String> checkPayResult(String transaction_id, boolean backstgarge);

    Call<String> createVipOrder(int login_times);

    Call<String> getPromotionsInfo();

    Call<String> getPromotionsTasks(int id);

    Call<String> getAllPromotionsReward(int id);

    Call<String> getPromotionsReward(int id);

    Call<String> getUserFolloweeIds();

    Call<String> getUserDDCoin();

    Call<LogTaskData> logPost(int detail, int userstz, String circles_name);

    Call<Void> postFeedback(String content, String contact);

    Call<Void> cancelVipRenew();

    Call<String> bindWithdrawWeChat(String token, int remaining, String transaction_id, String expires, String refresh_token);

    Call<String> getWithdrawDeposit();

    /**
     * All four arguments are ints, so the compiler cannot catch them in the wrong order.
     */
    Call<byte[]> getStickerList(int target, int type, int sortType, int tag);

    Call<byte[]> getConfig(String key);

    Call<LogTaskData> logCoinRewardAd();

    Call<String> reportUploadResult(String type, boolean result);

    Call<Void> reportIllegal(String ids, int reason, int type);

    Call<String> reportChatUser(int crid, String content);

    /**
     * Requires an ArrayList rather than any List, unlike getResDetailList and getMedias, which
     * accept a List<Integer>.
     */
    Call<byte[]> getAutoChangeList(ArrayList<Integer> attach_ids);

    /**
     * resId, page_num, pagesize and sortType are four ints in a row; the type enum and the
     * trailing commentId string are the only arguments the compiler can check by type.
     */
    Call<byte[]> getCommentList(CommentList.COMMENT_TYPE type, int resId, int page_num, int pagesize, int sortType, String commentId);

    /**
     * Takes a JSONObject first and returns the decoded SendCommentResponseData_Temp rather than
     * raw text.
     */
    Call<SendCommentResponseData_Temp> reportComment(JSONObject url, CommentList.COMMENT_TYPE type, int ids, int live_wallpaper_comment_reply_list, String encoding);

    Call<String> deleteComment(int commentId);

    /**
     * The id is passed as a String here, although deleteComment takes a comment id as an int.
     */
    Call<CommentData> getCommentResDetail(String id);

    Call<PostData> getPostResDetail(String id);

    Call<byte[]> getPostList(int id, boolean pagenum, int type_id, int sign_sr, int is_curaccount);

    Call<String> getResDetailList(List<Integer> list, String type);

    Call<CirclesData> getCirclesTagDetail(int id, String uuid);

    Call<byte[]> getCirclesTags(int id);

    Call<byte[]> getHotKeyword();

    Call<byte[]> searchCirclesTags(String media);

    /**
     * Returns the same MediaData type as getVideoResDetail, so the result does not show whether a
     * picture or a video was fetched; the caller knows only from which method it called.
     */
    Call<MediaData> getPicResDetail(String user_id);

    Call<byte[]> getCirclesPostList(int media, int type, int tagid, int is_post);

    Call<MediaData> getVideoResDetail(String mediaType);

    Call<byte[]> getTopFollowCirclesTag();

    Call<String> getMedias(List<Integer> list, String hot);

    Call<byte[]> getCirclesTagGround();

    Call<byte[]> getCirclesTagTalent(int tag_id);

    Call<Void> followCirclesTag(int tagids, boolean issubscribe);

    Call<String> followCirclesTagIds();

    Call<byte[]> recommendCirclesTag();

    Call<byte[]> getCirclesClasses();

    Call<String> openCircles(String name);

    Call<String> updateCirclesName(String circlesId, String name);

    Call<String> deletePoster(int dataId);

    /**
     * IM部分接口
     */
    Call<String> inviteJoinGroup(String inviteCode, int inviteId);

    Call<String> replyInviteJoinGroup(int inviteId, int result);

    Call<String> inviteJoinGroupDetail(int inviteId);

    Call<String> applyJoinGroup(String groupId, String reason);

    Call<String> replyApplyJoinGroup(int aid, int result);

    Call<Void> vipIncreaseGroupMember(String dataId);

    Call<String> applyGroupAdmin(String uid);

    Call<String> replyApplyGroupAdmin(int aid, int result);

    Call<String> createGroup();

    Call<Void> setChatGroupManager(int userId, String groupId);

    Call<Void> cancelChatGroupManager(int i, String dataId);

    /**
     * Takes the users as a List<Integer>, while groupMsgRecall takes its message sequences as a
     * JSONArray.
     */
    Call<String> removeGroupMember(String groupId, List<Integer> userIds);

    Call<Void> allChatGroupMute(int isMuteAll);

    Call<String> updateGroupOpen(String groupId, boolean isOpen);

    Call<String> updateGroupNeedApply(String groupId, boolean isNeedApprove);

    /**
     * The duration is a long, as are msgSeq in getChatGroupMsg and timestamp in
     * getSystemMessageList; every other numeric argument in the interface is an int.
     */
    Call<String> muteCirclesMember(String key, List<Integer> list, long voiceLength);

    Call<String> getChatGroupMsg(String groupId, long msgSeq, String msgRandom);

    Call<Void> imShare2C(String uid, int ownerid, String distid, int isAd);

    Call<Void> imShare2Group(String groupId, int ownerid, String distid, int isAd);

    /**
     * Has the same parameter list and return type as setIMUserInfo, so the compiler cannot flag a
     * call made to the wrong one of the two.
     */
    Call<String> editIMUserInfo(int uid, String nickName, String faceUrl);

    /**
     * The group id is an int here and in removeForbid, but a String in most other group calls,
     * such as applyJoinGroup and removeGroupMember.
     */
    Call<byte[]> getGroupMsgList(int groupId, String seq);

    Call<Void> groupMsgRecall(String groupId, JSONArray msgSeqList);

    Call<byte[]> getSystemMessageList(boolean filterIMRead, long timestamp);

    Call<String> getGroupMuteList(String groupId);

    Call<String> getGoodsDetail(int goodsId);

    Call<byte[]> getGroupKickedList(String groupId);

    Call<String> removeForbid(int groupId);

    Call<String> setIMUserInfo(int uid, String nickName, String faceUrl);

    Call<byte[]> getUserMessageList(int tagId, String mediaType, String itemName, int inIntvl, int exIntvl);

    Call<Void> setPushNoDisturbSwitch(boolean isOpen);

    Call<Void> setPushInteractSwitch(boolean isOpen);

    Call<String> withdraw(int isXiaomi, String report_phone_channel, int create_type);

    Call<Void> wearMedal(List<Integer> badgeIds);

    /**
     * Returns a decoded OrderData, while useGoods, which also takes the goods id as a String,
     * returns raw text.
     */
    Call<OrderData> buyGoods(String godId, int payType);

    Call<Void> deleteGoods(int circlesId, int deleteIntegration);

    Call<String> wearDecoration(String decorationIds, boolean needSet);

    Call<String> cancelDecoration(String decorationId);

    Call<String> useGoods(String godId);

    Call<String> useFreeAdRight(String adId, boolean needShow);

    Call<String> logDownFreeAd(String adId);

    Call<String> chargeCoin(int money);

    /**
     * All six arguments are Strings, so any reordering compiles and sends the values under the
     * wrong names.
     */
    Call<Void> logAdStat(String pos, String page_size, String msg, String action, String post_title, String recom_from);

    Call<String> getOriginalUrl(int resId);

    Call<String> getForbid(String action, int redos);

    /**
     * Takes CloudManager.LIST_TYPE, a separate enum from the UserListCloud.LIST_TYPE used by
     * getCloudUserList, so a constant of one type cannot be passed to the other method.
     */
    Call<String> cloudAdd(CloudManager.LIST_TYPE list_type, List<Integer> ids);

    Call<String> cloudClear(CloudManager.LIST_TYPE group_name);

    Call<String> cloudGet(CloudManager.LIST_TYPE listType);

    Call<String> cloudRemove(CloudManager.LIST_TYPE listType, List<Integer> ids);

    /**
     * 旧版云同步：取某类用户列表的原始数据（由列表的 parseCloudData 解析），上传以'|'分隔的 id
     */
    Call<byte[]> getCloudUserList(UserListCloud.LIST_TYPE listType);

    /**
     * Takes the ids as a single string, while cloudAdd and cloudRemove take a List<Integer>.
     */
    Call<String> add2CloudUserList(String ids, UserListCloud.LIST_TYPE listType);

    Call<String> getUserQRInfo();
}

/*
 * Wraps a remote ringtone and video-ringtone open API. Public methods build name/value parameter
 * lists and pass them to doRequest, which runs the HTTP call on DDThreadPool. It turns the body
 * into a RequstResult subtype through parseResponseByApi or parseResponse, passes that to
 * logResult and then to the caller's RequestHandler. The *Sync methods do the same work on the
 * calling thread and return the result. logResult also writes the caches: per-phone ringtone and
 * package states in cailingStates and vipStates, keyed by the shared phone field that entry
 * methods assign before they request, which later checks read to skip the network. The video order
 * flow has its own polling state (orderQuerying, retryCount) and re-polls the order status on the
 * main handler with a 10000 ms delay between attempts.
 */
package com.soldaren.util.ctcc;

import android.text.TextUtils;

import com.soldaren.App;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.StringUtil;
import com.soldaren.util.UmengEvent;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.http;
import com.soldaren.util.widget.KwToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChinaTelecomUtils
{
	private static final String TAG = "ChinaTelecomUtils";

	/**
	 * Ringtone state per phone as held in cailingStates; getCailingState reports unknown for a
	 * phone with no entry, so callers never see null.
	 */
	public enum cailing_state
	{
		wait_open,  // 开通请求已响应，但状态未知，需要不停查询
		open,
		close,
		unknown     // 未知
	}

	/**
	 * Cached package state for one phone: vipOpen follows results logged under query_vip_state and
	 * diyOpen those logged under the query_diy_state label. vipOrder and closeVip send the DIY
	 * package id when diyOpen is true.
	 */
	public static class VipState {
		public boolean vipOpen;
		public boolean diyOpen;
		public VipState() {
			vipOpen = false;
			diyOpen = false;
		}
		public VipState(boolean v, boolean d) {
			vipOpen = v;
			diyOpen = d;
		}
	}

	/**
	 * Code -1 result, substituted when a body arrives but no parser recognises it; in the combined
	 * check it also stands in for a part whose body was null.
	 */
	private static final RequstResult.BaseResult maintenanceResult = new RequstResult.BaseResult("-1", "对不起，中国电信的彩铃服务正在进行系统维护，请谅解");
	/**
	 * Code -2 result for a missing body or a thrown exception; in doRequestCailingAndVipCheck it
	 * replaces the whole combined result, not just the failing part.
	 */
	private static final RequstResult.BaseResult networkErrorResult = new RequstResult.BaseResult("-2", "对不起，网络好像出了点问题，请稍后再试试");

	/**
	 * Holder idiom: the instance is created when getInstance first touches this class, so every
	 * caller of getInstance shares one set of caches and polling flags.
	 */
	private static class InstanceHolder {
		public static ChinaTelecomUtils instance =  new ChinaTelecomUtils();
	}

	/**
	 * Public, so an instance built here gets its own empty maps and flags, separate from the
	 * shared one.
	 */
	public ChinaTelecomUtils(){
		
	}

	public static ChinaTelecomUtils getInstance(){
		return InstanceHolder.instance;
	}

	/**
	 * Selects HttpUtils.httpPostTool or httpGetTool in doRequest.
	 */
	private enum RequestType
	{
		GET,
		POST,
	};
	
	/**
	 * Ringtone state per phone number. Only open lets openCheck and the combined check skip the
	 * server. logResult writes wait_open after an open request succeeds or returns one of its
	 * listed codes, and writes open after a successful open_check.
	 */
	private HashMap<String, cailing_state> cailingStates = new HashMap<>();
	/**
	 * Package state per phone; logResult creates entries when a query first succeeds, and
	 * queryVipState, vipOrder, closeVip, getVipState and the combined check read them.
	 */
	private HashMap<String, VipState> vipStates = new HashMap<>();
	/**
	 * Sensitive-word text downloaded by filterRingName and then used as a regular expression; it
	 * stays null until a download returns data, after which no further download is made.
	 */
	private String badWords;
	/**
	 * Event label that logResult sends for open_cailing_and_vip and open_melnodex_vip_emp;
	 * openCailingAndVip and openVip set it just before requesting.
	 */
	private String eventName;
	/**
	 * Number that logResult uses as the cache key. It is not carried with the request, so every
	 * cache write goes under the number most recently assigned by an entry method such as
	 * openCheck, queryVipState, openCailing or checkCailingAndVip.
	 */
	private String phone;

	///////// 用于查询电信视频彩铃的订单状态
	private final int maxRetryCount = 10;    // 最大重试次数
	/**
	 * Incremented by the retry helper in pollVideoVipOrder before each rescheduled poll; reset to
	 * 0 when the order settles or the retries run out.
	 */
	private int retryCount = 0; // 当前重试次数
	/**
	 * Set to true by queryVideoVipOrder as soon as a poll is scheduled; while true, orderVideoVip
	 * refuses new orders with code 0001.
	 */
	private boolean orderQuerying = false;  // 是否在查询订单状态

	/**
	 * Paths relative to the host held by each Configuration. The constants are also case labels in
	 * logResult's switch, so changing one changes which branch logs and caches its results.
	 */
	public static final String launch_melnodex_vip = "/openapi/services/v2/package/packageservice/emplanunched";
	public static final String open_check = "/openapi/services/v2/music/crbtservice/iscrbtuser";
	public static final String send_random_key = "/openapi/services/v2/music/crbtservice/sendrandom";
	public static final String cailing_open = "/openapi/services/v2/music/crbtservice/open";
	public static final String open_cailing_and_vip = "/openapi/services/v2/package/packageservice/opencrbt_orderpackage_by_emp";
	public static final String open_melnodex_vip_emp = "/openapi/services/v2/package/packageservice/subscribebyemp";
	public static final String close_melnodex_vip_emp = "/openapi/services/v2/package/packageservice/unsubscribebyemp";
	public static final String set_play_mode = "/openapi/services/v2/music/crbtservice/setplaymode";
	public static final String query_vip_state = "/openapi/services/v2/package/packageservice/querypackagelist";
	public static final String box_query = "/openapi/services/v2/music/crbtservice/queryring";
	public static final String box_default = "/openapi/services/v2/music/crbtservice/setring";
	public static final String default_ring_query = "/openapi/services/v2/music/crbtservice/querydefaultring";
	public static final String order_nofee = "/openapi/services/v2/music/customcrbtservice/order_nofee";
	public static final String query_ring_detail = "/openapi/services/v2/product/productquery/queryringdetail";
	public static final String query_crbt_detail = "/openapi/services/v2/product/productquery/querycrbtdetail";
	public static final String box_delete = "/openapi/services/v2/music/crbtservice/deletecrbtring";
	public static final String send_auth_random_key = "/openapi/services/v2/sms/sms/sendsmstemplatewithport";

	public static final String crbt_random_key = "/openapi/services/v3/crbtservice/opencrbt_sendrandomkey";
	
	public static final String query_video_basic = "/openapi/services/v3/vrbtservice/account/queryaccountinfo";
	public static final String apply_video_diy = "/openapi/services/v3/diyvrbtservice/diy/applydiy";
	/**
	 * Not a request path: it is only a logResult label, so the DIY check, which calls
	 * query_vip_state, updates diyOpen instead of vipOpen.
	 */
	public static final String query_diy_state = "query_diy_state"; // 随便填一个

	public static final String order_video_diy = "/openapi/services/v3/vrbtservice/onekey/async_open_order_sendrandom"; // 未开通时，开通vip＋下单
	public static final String query_play_mode = "/openapi/services/v2/music/crbtservice/queryplaymode";
	public static final String confirm_video_diy_order = "/openapi/services/v3/vrbtservice/onekey/async_openaccount_orderpackage_bycrbt"; // 已经开通后，下单
	/**
	 * Polled by pollVideoVipOrder; parseResponseByApi reads its flat body into
	 * CtccQueryOrderResult.
	 */
	public static final String query_video_diy_order = "/openapi/services/v3/vrbtservice/onekey/query_order";

	public static final String query_diy_ring_status = "/openapi/services/v2/ringdiy/ringdiyservice/queryRingStatus";

	// 从铃音盒中找到彩铃，然后获取详情（是否收费？是否有效？）
	public RequstResult.QueryRingInfoResult getCrbtInfoSyc(String id){
		// Runs on the calling thread and asks for both mp3 and wav. It returns the result only
		// when parseResponse recognised a music_product body; a null body, any other shape or an
		// exception gives null. logResult is not called, so nothing is logged or cached.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("resource_id", id));
		nvps.add(new BasicNameValuePair("format", "mp3,wav"));

		try {
			String result = HttpUtils.httpGetTool(nvps, query_crbt_detail, ".json", Configuration.getRingtoneVipConfiguration());
			if (result != null) {
				RequstResult.BaseResult base = parseResponse(result);
				if (base instanceof RequstResult.QueryRingInfoResult) {
					return (RequstResult.QueryRingInfoResult) base;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 查询某首歌的详情
	public RequstResult.QueryRingInfoResult getRingInfoSyc(String id){
		// Same flow as getCrbtInfoSyc but against query_ring_detail with mp3 only; anything other
		// than a music_product body yields null.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("resource_id", id));
		nvps.add(new BasicNameValuePair("format", "mp3"));
		
		try {
			String queryRingResult = HttpUtils.httpGetTool(nvps, query_ring_detail, ".json", Configuration.getRingtoneVipConfiguration());
			if (queryRingResult != null) {
				RequstResult.BaseResult base = parseResponse(queryRingResult);
				if (base instanceof RequstResult.QueryRingInfoResult)
					return (RequstResult.QueryRingInfoResult) base;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}

	// 查询彩铃、VIP及DIY的开通状态
	private void doRequestCailingAndVipCheck(final String phone,
			                         final List<NameValuePair> openCheckParams,
			                         final List<NameValuePair> vipCheckParams,
									 final List<NameValuePair> diyCheckParams,
			                         final RequestHandler handler) {

		// Checks three states one after another on a single pool thread: the ringtone
		// (open_check), the VIP package and the DIY package (both query_vip_state, the DIY one
		// with the DIY configuration). Each part answers from cache when the cache says open.
		// Otherwise it queries and goes through logResult so the caches fill. A null or unparsable
		// body turns only that part into maintenanceResult.
		DDLog.d(TAG, "doRequestCailingAndVipCheck");

		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				try {
					// 缓存为开通的状态直接返回，否则去电信查询
					RequstResult.CtCheckCailingAndVipResult result = new RequstResult.CtCheckCailingAndVipResult();
					result.resCode = "0000"; // 这个是给App的消息，总是成功
					result.resMsg = "查询成功";

					// Only a cached open skips the query; wait_open, unknown or no entry still
					// asks the server.
					if (cailingStates.containsKey(phone) &&
							cailingStates.get(phone).equals(cailing_state.open)) {
						DDLog.d(TAG, "openCheck, 返回缓存状态：开通");
						result.cailingResult = new RequstResult.BaseResult("0000", "成功");
					} else {
						DDLog.d(TAG, "doRequestCailingAndVipCheck, 去电信查询状态");
						Configuration configuration = Configuration.getRingtoneVipConfiguration();
						String authResult = HttpUtils.httpGetTool(openCheckParams, open_check,
								".json", configuration);
						if (authResult != null) {
							RequstResult.BaseResult base = parseResponse(authResult);
							if (base != null) {
								result.cailingResult = base;
							} else {
								result.cailingResult = maintenanceResult;
							}
						} else {
							result.cailingResult = maintenanceResult;
						}

						// On success logResult writes open into cailingStates under the phone
						// field, which checkCailingAndVip set to this same number.
						logResult(ChinaTelecomUtils.open_check, result.cailingResult, "&phone=" + phone);
					}

					// The synthesized answer matches what parseResponse yields for an open
					// package: status 0 and vipOpen true, so the caller cannot tell a cached
					// answer from a fresh one.
					if (vipStates.containsKey(phone) && vipStates.get(phone).vipOpen) {
						DDLog.d(TAG, "queryVipState, 返回缓存VIP开通状态");
						RequstResult.QueryPackageListResult queryResult = new RequstResult.QueryPackageListResult();
						queryResult.resCode = "0000";
						queryResult.resMsg = "开通状态";
						queryResult.vipOpen = true;
						queryResult.status = "0";
						result.vipResult = queryResult;
					} else {
						DDLog.d(TAG, "queryVipState, 去电信查询");
						Configuration configuration = Configuration.getRingtoneVipConfiguration();
						String vipAuthResult = HttpUtils.httpGetTool(vipCheckParams, query_vip_state,
								".json", configuration);
						if (vipAuthResult != null) {
							RequstResult.BaseResult base = parseResponse(vipAuthResult);
							if (base != null) {
								result.vipResult = base;
							} else {
								result.vipResult = maintenanceResult;
							}
						} else {
							result.vipResult = maintenanceResult;
						}

						logResult(ChinaTelecomUtils.query_vip_state, result.vipResult, "&phone=" + phone);
					}

					if (vipStates.containsKey(phone) && vipStates.get(phone).diyOpen) {
						DDLog.d(TAG, "queryDiyVipState, 返回缓存VIP开通状态");
						RequstResult.QueryPackageListResult queryResult = new RequstResult.QueryPackageListResult();
						queryResult.resCode = "0000";
						queryResult.resMsg = "开通状态";
						queryResult.vipOpen = true;
						queryResult.status = "0";
						result.diyResult = queryResult;
					} else {
						DDLog.d(TAG, "queryDiyVipState, 去电信查询");
						// The DIY package is queried with the DIY configuration but the same path
						// as the VIP query, which is why its result needs a separate log label
						// below.
						Configuration configuration = Configuration.getRingtoneDiyConfiguration();
						String vipAuthResult = HttpUtils.httpGetTool(diyCheckParams, query_vip_state,
								".json", configuration);
						if (vipAuthResult != null) {
							RequstResult.BaseResult base = parseResponse(vipAuthResult);
							if (base != null) {
								result.diyResult = base;
							} else {
								result.diyResult = maintenanceResult;
							}
						} else {
							result.diyResult = maintenanceResult;
						}

						// Logged under the query_diy_state label so logResult updates diyOpen
						// rather than vipOpen.
						logResult(query_diy_state, result.diyResult, "&phone=" + phone);
					}

					handler.sendResponseMessage(result);
				} catch (Exception ex) {
					ex.printStackTrace();
					handler.sendResponseMessage(networkErrorResult); // 未联网
				}
			}
		});
	}

	// 一般性的请求发送函数
	private void requestDefault(List<NameValuePair> params,
							  String path,
							  final RequestHandler handler,
							  RequestType type){
		// Uses the ringtone VIP configuration (doRequest's fallback for null) and an empty log
		// tag.
		doRequest(params, path, handler, "", type, null);
	}

	/**
	 * For endpoints that need another Configuration, such as the video DIY ones; a null
	 * configuration still falls back to the ringtone VIP one inside doRequest.
	 */
	private void request(List<NameValuePair> params,
						 String path,
						 final RequestHandler handler,
						 RequestType type,
						 Configuration configuration){
		doRequest(params, path, handler, "", type, configuration);
	}

	// 用于需要额外参数的情况
	private void requestWithTag(List<NameValuePair> params,
							String path,
							final RequestHandler handler,
							String tag,
							RequestType type){
		// The tag is appended to the log entry that logResult sends, usually a fragment such as
		// &phone= followed by the number.
		doRequest(params, path, handler, tag, type, null);
	}

	/**
	 * Common asynchronous path. On a pool thread it sends the GET or POST, parses through
	 * parseResponseByApi, logs and caches through logResult, then hands the result to handler. A
	 * parsed body gives its own result, a body that no parser recognises gives maintenanceResult
	 * (-1), and a null body or an exception gives networkErrorResult (-2).
	 */
	private void doRequest(final List<NameValuePair> params,
						   final String path,
						   final RequestHandler handler,
						   final String tag,
						   final RequestType type,
						   Configuration configuration) {
		// Resolved before the thread starts so the Runnable captures a final value.
		final Configuration resolvedConfig = configuration == null
			? Configuration.getRingtoneVipConfiguration()
			: configuration;
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				RequstResult.BaseResult base;
				try {
					String result = null;
					if (type.equals(RequestType.POST)) {
						result = HttpUtils.httpPostTool(params, path, ".json", resolvedConfig);
					} else if (type.equals(RequestType.GET)) {
						result = HttpUtils.httpGetTool(params, path, ".json", resolvedConfig);
					}
					DDLog.d(TAG, "doRequest result : " + result);
					if (result != null) {
						base = parseResponseByApi(path, result);
						if (base == null) {
							base = maintenanceResult;
						}
					} else {
						base = networkErrorResult;
					}
				} catch (Exception e) {
					e.printStackTrace();
					base = networkErrorResult; // 未联网
				}

				// logResult runs before the handler so cache updates are already in place when the
				// caller reacts to the result.
				logResult(path, base, tag);
				handler.sendResponseMessage(base);
			}
		});
	}

	/**
	 * Deletes a ring from the user's box using a random key; box_delete has no case in logResult,
	 * so nothing is logged or cached.
	 */
	public void deleteUserRing(String mdn,String crbt_id,String random,final RequestHandler handler)
	{
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", mdn));
		nvps.add(new BasicNameValuePair("crbt_id", crbt_id));
		nvps.add(new BasicNameValuePair("random_key", random));
		
		requestDefault(nvps, box_delete, handler, RequestType.POST);
	}

	/**
	 * Maps a JSON body to a result subtype by probing keys in a fixed order: a top-level order_no
	 * first, then each known wrapper object, then a flat res_code/res_message pair, then a flat
	 * code/message pair. The first match decides the type, so a body holding two wrappers is
	 * parsed by the earlier one. Returns null for empty text, invalid JSON or a body matching
	 * nothing, and callers turn null into maintenanceResult or null.
	 */
	private RequstResult.BaseResult parseResponse(String content) {
		DDLog.d(TAG, "content:" + content);
		if (content == null || content.equals("")) return null;
		JSONTokener token = new JSONTokener(content);
		JSONObject json = null;

		try {
			// nextValue returns whatever the top-level value is; callers run this parse inside
			// catch (Exception) blocks, so a top-level value that is not an object ends up as
			// their error result or null.
			json = (JSONObject) token.nextValue();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		// Order responses are flat, with order_no at the top level, and are checked before any
		// wrapper so a body that also has res_code is still read as an order.
		if (json.has("order_no")) {
			RequstResult.CtccOrderResult result = new RequstResult.CtccOrderResult();
			result.resCode = json.optString("res_code");
			result.resMsg = json.optString("res_message");
			result.orderNo = json.optString("order_no");
			return result;
		}

		JSONObject basicResponse = json.optJSONObject("BasicJTResponse");
		if (basicResponse != null){
			RequstResult.BaseResult result = new RequstResult.BaseResult();
			result.resCode = basicResponse.optString("res_code");
			result.resMsg = basicResponse.optString("res_message");
			return result;
		}

		JSONObject playModeResponse = json.optJSONObject("playModeResponse");
		if (playModeResponse != null){
			RequstResult.QueryPlayModeResult result = new RequstResult.QueryPlayModeResult();
			result.resCode = playModeResponse.optString("res_code");
			result.resMsg = playModeResponse.optString("res_message");
			result.playMode = playModeResponse.optString("play_mode");
			return result;
		}

		JSONObject queryRingResponse = json.optJSONObject("queryRingResponse");
		if (queryRingResponse != null){
			RequstResult.RingBoxResult result = new RequstResult.RingBoxResult();
			result.resCode = queryRingResponse.optString("res_code");
			result.resMsg = queryRingResponse.optString("res_message");
			result.toneInfos = new ArrayList<>();
			// ring_item may be a JSON array or a single object, and both shapes fill toneInfos;
			// toneInfos is an empty list when neither is present.
			JSONArray ringArray = queryRingResponse.optJSONArray("ring_item");
			if (ringArray != null) {
				for (int i = 0; i < ringArray.length(); i++) {
					RequstResult.ToneInfo toneInfo = new RequstResult.ToneInfo();
					JSONObject ringInfo = ringArray.optJSONObject(i);
					if (ringInfo != null) {
						toneInfo.toneID = ringInfo.optString("ringId");
						toneInfo.price = ringInfo.optString("price");
						toneInfo.toneName = ringInfo.optString("ringName");
						toneInfo.singerName = ringInfo.optString("author");
						String validDate = ringInfo.optString("validDate");
						// Keeps only the first 10 characters; a 19-character value becomes its
						// leading 10, while shorter or empty values pass through unchanged.
						if (!TextUtils.isEmpty(validDate) && validDate.length() >= 10) {
							validDate = validDate.substring(0, 10);
						}
						toneInfo.toneValidDay = validDate;
						result.toneInfos.add(toneInfo);
					}
				}
			} else {
				JSONObject ringInfo = queryRingResponse.optJSONObject("ring_item");
				if (ringInfo != null){
					RequstResult.ToneInfo toneInfo = new RequstResult.ToneInfo();
					toneInfo.toneID = ringInfo.optString("ringId");
					toneInfo.price = ringInfo.optString("price");
					toneInfo.toneName = ringInfo.optString("ringName");
					toneInfo.singerName = ringInfo.optString("author");
					String validDate = ringInfo.optString("validDate");
					if (!TextUtils.isEmpty(validDate) && validDate.length()>=10) {
						validDate = validDate.substring(0,10);
					}
					toneInfo.toneValidDay = validDate;
					result.toneInfos.add(toneInfo);
				}
			}
			return result;
		}

		JSONObject defaultRingResponse = json.optJSONObject("defaultRingResponse");
		if (defaultRingResponse != null){
			RequstResult.RingBoxResult result = new RequstResult.RingBoxResult();
			result.resCode = defaultRingResponse.optString("res_code");
			result.resMsg = defaultRingResponse.optString("res_message");
			
			// Here toneInfos stays unassigned when crbt_id_list is absent, unlike the ring box
			// branch above, which always creates the list.
			JSONObject idList = defaultRingResponse.optJSONObject("crbt_id_list");
			if (idList != null){
				result.toneInfos = new ArrayList<>();
				RequstResult.ToneInfo toneInfo = new RequstResult.ToneInfo();
				toneInfo.toneID = idList.optString("crbt_id");
				result.toneInfos.add(toneInfo);
			}
			return result;
		}
		
		JSONObject audioFileResponse = json.optJSONObject("audioFileResponse");
		if (audioFileResponse != null){
			RequstResult.GetStreamUrlResult result = new RequstResult.GetStreamUrlResult();
			result.resCode = audioFileResponse.optString("res_code");
			result.resMsg = audioFileResponse.optString("res_message");
			result.resourceId = audioFileResponse.optString("resource_id");
			JSONObject fileItemList = audioFileResponse.optJSONObject("audioFileItemList");
			if (fileItemList != null) {
				JSONArray fileItemArray = fileItemList.optJSONArray("audioFileItem");
				if (fileItemArray != null) {
					// Starts at 0 so the first item is used when no item qualifies.
					int idx = 0;
					// 取最后一个bit_rate不为负的文件
					for (int i = 0; i < fileItemArray.length(); i++) {
						JSONObject fileItem = fileItemArray.optJSONObject(i);
						// A missing bit_rate counts as 0 and qualifies, so the last qualifying
						// item wins: bit rates -1, 128, -1 select index 1, and -1, -1 fall back to
						// index 0.
						if (fileItem != null && fileItem.optInt("bit_rate", 0) >= 0) {
							idx = i;
						}
					}

					JSONObject fileItem = fileItemArray.optJSONObject(idx);
					if (fileItem != null) {
						result.streamUrl = fileItem.optString("file_address");
						// The defaults apply only when the chosen item lacks the key: 128 for
						// bit_rate and mp3 for format.
						result.bitRate = fileItem.optInt("bit_rate", 128);
						result.format = fileItem.optString("format", "mp3");
					}
				} else {
					JSONObject fileItem = fileItemList.optJSONObject("audioFileItem"); // 只有一个文件，没有数组
					if (fileItem != null){
						result.streamUrl = fileItem.optString("file_address");
						result.bitRate = fileItem.optInt("bit_rate", 128);
						result.format = fileItem.optString("format", "mp3");
					}
				}
			}

			return result;
		}

		JSONObject musicProductResponse = json.optJSONObject("music_product");
		if (musicProductResponse != null) {
			RequstResult.QueryRingInfoResult result = new RequstResult.QueryRingInfoResult();
			result.resCode = musicProductResponse.optString("res_code");
			result.resMsg = musicProductResponse.optString("res_message");
			result.resource_id = musicProductResponse.optString("resource_id");
			result.product_id = musicProductResponse.optString("product_id");
			result.content_id = musicProductResponse.optString("content_id");
			result.invalid_time = musicProductResponse.optString("invalid_time");
			result.song_name = musicProductResponse.optString("song_name");
			result.singer_name = musicProductResponse.optString("singer_name");

			JSONObject audioFileItemList = musicProductResponse.optJSONObject("audioFileItemList");
			if (audioFileItemList != null) {
				// The array sits under a key with the same name inside the audioFileItemList
				// object.
				JSONArray audioFileItemArray = audioFileItemList.optJSONArray("audioFileItemList");
				if (audioFileItemArray != null) {
					result.ringList = new ArrayList<>();
					for (int i = 0; i < audioFileItemArray.length(); i++) {
						JSONObject ringObj = audioFileItemArray.optJSONObject(i);
						if (ringObj == null)
							continue;
						// Only an item with bit_rate exactly 128 is kept, and the method returns
						// at the first one. ringList therefore holds at most one entry and stays
						// empty when no item is 128.
						if (ringObj.optInt("bit_rate", 0) == 128) {
							RequstResult.RingInfo ringInfo = new RequstResult.RingInfo();
							ringInfo.file_size = ringObj.optInt("file_size");
							ringInfo.file_address = ringObj.optString("file_address");
							ringInfo.format = ringObj.optString("format");
							ringInfo.resource_id = ringObj.optString("resource_id");
							ringInfo.content_id = ringObj.optString("content_id");
							ringInfo.bit_rate = ringObj.optInt("bit_rate");
							ringInfo.play_time = ringObj.optInt("play_time");

							result.ringList.add(ringInfo);
							return result;
						}
					}
				} else {
					// With no inner array, the wrapper object itself is read as the single file
					// entry.
					JSONObject ringObj = audioFileItemList; // 只有一个文件，没有数组
					result.ringList = new ArrayList<>();
					RequstResult.RingInfo ringInfo = new RequstResult.RingInfo();
					ringInfo.file_size = ringObj.optInt("file_size");
					ringInfo.file_address = ringObj.optString("file_address");
					ringInfo.format = ringObj.optString("format");
					ringInfo.resource_id = ringObj.optString("resource_id");
					ringInfo.content_id = ringObj.optString("content_id");
					ringInfo.bit_rate = ringObj.optInt("bit_rate");
					ringInfo.play_time = ringObj.optInt("play_time");

					result.ringList.add(ringInfo);
				}
			}

			return result;
		}

		JSONObject userPackageListResp = json.optJSONObject("UserPackageListResp");
		if (userPackageListResp != null) {
			RequstResult.QueryPackageListResult result = new RequstResult.QueryPackageListResult();
			result.resCode = userPackageListResp.optString("res_code");
			result.resMsg = userPackageListResp.optString("res_message");
			JSONObject userPackageList = userPackageListResp.optJSONObject("user_package_list");
			if (userPackageList != null) {
				JSONObject userPackageObj = userPackageList.optJSONObject("user_package");
				if (userPackageObj != null) {
					RequstResult.UserPackage packageInfo = new RequstResult.UserPackage();
					packageInfo.packageId = userPackageObj.optString("package_id");
					packageInfo.countDownNum = userPackageObj.optString("count_down_num");
					packageInfo.orderTime = userPackageObj.optString("order_time");
					packageInfo.unSubscribeTime = userPackageObj.optString("unsubscribe_time");
					packageInfo.status = userPackageObj.optString("status");
					// The raw status is copied so callers can tell codes apart; vipOpen is set
					// true only by the check below and nowhere else in this branch.
					result.status = userPackageObj.optString("status");
					// status为0或2时视为已开通
					if (packageInfo.status.equals("0") || packageInfo.status.equals("2")){
						result.vipOpen = true;
					}
				}
			}

			return result;
		}

		JSONObject empPackageResp = json.optJSONObject("EmpPackageResp");
		if (empPackageResp != null) {
			RequstResult.LaunchResult result = new RequstResult.LaunchResult();
			result.resCode = empPackageResp.optString("res_code");
			result.resMsg = empPackageResp.optString("res_message");
			result.feeType = empPackageResp.optString("fee_type");
			return result;
		}

		JSONObject depResp = json.optJSONObject("DEPUserInfoResponse");
		if (depResp != null) {
			RequstResult.FindMdnByImsiResult result = new RequstResult.FindMdnByImsiResult();
			result.resCode = depResp.optString("res_code");
			result.resMsg = depResp.optString("res_message");
			result.mdn = depResp.optString("mdn");
			return result;
		}

		// 个性化铃音盒服务
		JSONObject ringClipResp = json.optJSONObject("ringClipJTResponse");
		if (ringClipResp != null) {
			RequstResult.RingClipJTResponse result = new RequstResult.RingClipJTResponse();
			result.resCode = ringClipResp.optString("res_code");
			result.resMsg = ringClipResp.optString("res_message");
			result.audioId = ringClipResp.optString("audio_id");
			result.audioUrl = ringClipResp.optString("audio_url");
			return result;
		}

		JSONObject queryRingStatue = json.optJSONObject("queryRingStatueJTResponse");
		if (queryRingStatue != null) {
			RequstResult.DiyRingStatus result = new RequstResult.DiyRingStatus();
			result.resCode = queryRingStatue.optString("res_code");
			result.resMsg = queryRingStatue.optString("res_message");
			result.ringId = queryRingStatue.optString("ring_id");
			result.ringStatus = queryRingStatue.optString("ringStatus");
			result.audioUrl = queryRingStatue.optString("audio_url");
			return result;
		}

		// 通用的返回格式
		String code = json.optString("res_code");
		String msg = json.optString("res_message");
		// Both fields must be non-empty; a body with only res_code falls through to the
		// code/message check and, failing that, yields null.
		if (!StringUtil.isNullOrEmpty(code) && !StringUtil.isNullOrEmpty(msg)) {
			RequstResult.BaseResult result = new RequstResult.BaseResult();
			result.resCode = code;
			result.resMsg = msg;
			return result;
		}

		// Second flat shape, using code and message keys instead.
		code = json.optString("code");
		msg = json.optString("message");
		if (!StringUtil.isNullOrEmpty(code) && !StringUtil.isNullOrEmpty(msg)) {
			RequstResult.BaseResult result = new RequstResult.BaseResult();
			result.resCode = code;
			result.resMsg = msg;
			return result;
		}

		return null;
	}

	/**
	 * query_video_diy_order, apply_video_diy and query_video_basic get dedicated result types here
	 * because their bodies are flat. apply_video_diy and query_video_basic fall back to
	 * parseResponse on a JSON error, and any other path goes straight to it.
	 */
	private RequstResult.BaseResult parseResponseByApi(String path, String response) {

		if (!TextUtils.isEmpty(path)) {
			if (ChinaTelecomUtils.query_video_diy_order.equals(path)) {
				RequstResult.CtccQueryOrderResult result = new RequstResult.CtccQueryOrderResult();

				try {
					JSONObject resultJson = new JSONObject(response);
					result.resCode = resultJson.optString("res_code");
					// getString throws when res_message is missing. The catch still returns this
					// result with only the fields read so far, so resCode is set but the fields
					// after it are left unset.
					result.resMsg = resultJson.getString("res_message");
					result.orderNo = resultJson.optString("order_no");
					result.mdn = resultJson.optString("mdn");
					result.packageId = resultJson.optString("package_id");
					// state and the flags read as 0 when absent; pollVideoVipOrder treats that
					// like any unknown flag and retries.
					result.state = resultJson.optInt("state");
					result.openVrbtFlag = resultJson.optInt("open_vrbt_flag");
					result.openVrbtCode = resultJson.optString("open_vrbt_code");
					result.openVrbtDesc = resultJson.optString("open_vrbt_desc");
					result.orderPackageFlag = resultJson.optInt("order_package_flag");
					result.orderPackageCode = resultJson.optString("order_package_code");
					result.orderPackageDesc = resultJson.optString("order_package_desc");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return result;
			} else if (ChinaTelecomUtils.apply_video_diy.equals(path)) {
				try {
					RequstResult.CtccApplyVideoResult result = new RequstResult.CtccApplyVideoResult();

					JSONObject json = new JSONObject(response);
					result.resCode = json.optString("res_code");
					// A missing res_message throws here, and the body is then parsed again by
					// parseResponse below.
					result.resMsg = json.getString("res_message");

					JSONObject dataJson = json.optJSONObject("data");
					if (dataJson != null) {
						RequstResult.CtccApplyVideoResult.Data data = new RequstResult.CtccApplyVideoResult.Data();
						data.taskCode = dataJson.optString("taskCode");
						result.data = data;
					}

					return result;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (ChinaTelecomUtils.query_video_basic.equals(path)) {
				try {
					RequstResult.QueryVideoBasicResult result = new RequstResult.QueryVideoBasicResult();

					JSONObject json = new JSONObject(response);
					result.resCode = json.optString("res_code");
					result.resMsg = json.optString("res_message");
					result.phoneNumber = json.optString("phoneNumber");
					result.openTime = json.optString("openTime");
					result.lastUpdateTime = json.optString("lastUpdateTime");
					result.chargeType = json.optInt("chargeType");
					result.ringStatus = json.optInt("ringStatus");
					result.userStatus = json.optInt("userStatus");

					return result;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return parseResponse(response);
	}

	/**
	 * Sends one order-status query for orderNo with the video DIY configuration. Flag 1 ends
	 * polling and notifies VIP observers, and flag 2 ends it silently. Flag 3, any other value or
	 * a failure schedules another poll through queryVideoVipOrder, which waits 10000 ms. With
	 * maxRetryCount 10, polls run at retryCount 0 through 10, eleven in all, before the failure
	 * toast resets the state.
	 */
	private void pollVideoVipOrder(String orderNo) {
		DDLog.d(TAG, "queryVideoVipOrder: " + retryCount);

		final String method = query_video_diy_order;
		Configuration configuration = Configuration.getVideoDiyConfiguration();

		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("orderNo", orderNo));
		request(params, method, new RequestHandler() {
			private void retryOrderQuery() {
				DDLog.d(TAG, "doQueryOrder: " + retryCount);
				// Checked before incrementing: at retryCount 9 one more poll is scheduled with 10;
				// at 10 polling stops.
				if (retryCount < maxRetryCount) {
					retryCount++;
					// Goes back through queryVideoVipOrder so each retry gets the same 10000 ms
					// delay and sets orderQuerying again.
					queryVideoVipOrder(orderNo);
				} else {
					KwToast.show("订单查询失败");
					// Both fields are reset so that a later orderVideoVip call is accepted again.
					retryCount = 0;
					orderQuerying = false;
				}
			}

			@Override
			public void onFailure(RequstResult.BaseResult result) {
				super.onFailure(result);
				retryOrderQuery();
			}

			@Override
			public void onSuccess(RequstResult.BaseResult result) {
				super.onSuccess(result);
				DDLog.d(TAG, "onSuccess: " + result);
				if (result instanceof RequstResult.CtccQueryOrderResult) {
					RequstResult.CtccQueryOrderResult orderResult = (RequstResult.CtccQueryOrderResult) result;
					if (orderResult.openVrbtFlag == 1) {
						orderQuerying = false;
						retryCount = 0;
						// 开通
						MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
							@Override
							public void call() {
								this.ob.onStateChange();
							}
						});
						sendMelnodexLog("ct_video_vip", "success", "");
					} else if (orderResult.openVrbtFlag == 2) {
						orderQuerying = false;
						retryCount = 0;
						// 没开通
					} else if (orderResult.openVrbtFlag == 3) {
						// 开通中
						retryOrderQuery();
					} else {
						// 错误
						retryOrderQuery();
					}
				}
			}
		}, RequestType.POST , configuration);
	}

	/**
	 * Prefixes the event name with ct: and sends it with the status and tag through
	 * HttpRequest.httpMelnodexLog.
	 */
	private void sendMelnodexLog(String event, String status, String tag) {
		HttpRequest.httpMelnodexLog("ct:" + event, status, tag);
	}

	/**
	 * Reports a request outcome and updates the caches, chosen by API path or by the
	 * query_diy_state label. Paths without a case, such as box_delete, set_play_mode,
	 * query_play_mode, default_ring_query, close_melnodex_vip_emp and the video order and status
	 * paths, are neither logged nor cached. Failures are logged with the result's toString.
	 */
	private void logResult(String method, RequstResult.BaseResult result, String tag)
	{
		switch (method) {
			case ChinaTelecomUtils.open_cailing_and_vip:
				// Besides success, these listed codes also mark the number wait_open, so
				// getCailingState reports the open as pending; the logged event still counts only
				// isSucceed as success.
				if (result.isSucceed() || result.getResCode().equals("c0002") || result.getResCode().equals("c9028") || result.getResCode().equals("c0764")
						|| result.getResCode().equals("c02000000")) {
					// Only wait_open is written here; open is written solely after a successful
					// open_check.
					cailingStates.put(this.phone, cailing_state.wait_open);
					UmengEvent.logOpenColorRingtoneVipResult("ct", "success");
				}
				if (result.isSucceed()) {
					sendMelnodexLog(eventName, "success", tag);
				} else {
					sendMelnodexLog(eventName, "fail, " + result.toString(), tag);
				}
				break;
			case ChinaTelecomUtils.launch_melnodex_vip:
				if (result.isSucceed()) {
					sendMelnodexLog("ct_launch_emp", "success", tag);
				} else {
					sendMelnodexLog("ct_launch_emp", "fail, " + result.toString(), tag);
				}
				break;
			case ChinaTelecomUtils.open_melnodex_vip_emp:
				if (result.isSucceed()) {
					sendMelnodexLog(eventName, "success", tag);
				} else {
					sendMelnodexLog(eventName, "fail, " + result.toString(), tag);
				}
				break;
			// A successful package query sets or clears vipOpen for the current phone, creating
			// the entry with diyOpen false when absent. The status fragment is put in front of the
			// tag.
			case ChinaTelecomUtils.query_vip_state:
				if (result.isSucceed()) {
					if (result instanceof RequstResult.QueryPackageListResult) {
						RequstResult.QueryPackageListResult queryResult = (RequstResult.QueryPackageListResult) result;
						String status = "";
						if (queryResult.vipOpen) {
							status = "&status=" + "open";
							if (vipStates.get(this.phone) != null) {
								vipStates.get(this.phone).vipOpen = true;
							} else {
								vipStates.put(this.phone, new VipState(true, false));
							}
						} else {
							status = "&status=" + "close";
							if (vipStates.get(this.phone) != null) {
								vipStates.get(this.phone).vipOpen = false;
							} else {
								vipStates.put(this.phone, new VipState(false, false));
							}
						}
						sendMelnodexLog("ct_vip_query", "success", status + tag);
					}
				} else {
					sendMelnodexLog("ct_vip_query", "fail, " + result.toString(), tag);
				}
				break;
			case ChinaTelecomUtils.open_check:
				if (result.isSucceed()) {
					// Only success is cached; a failed check keeps any earlier state, so wait_open
					// remains until a check succeeds.
					cailingStates.put(this.phone, cailing_state.open); // 缓存状态
					sendMelnodexLog("ct_check_cailing", "success", tag);
				} else {
					sendMelnodexLog("ct_check_cailing", "fail, " + result.toString(), tag);
				}
				break;
			case ChinaTelecomUtils.box_query:
				if (result.isSucceed()) {
					sendMelnodexLog("ct_box_query", "success", tag);
				} else {
					sendMelnodexLog("ct_box_query", "fail, " + result.toString(), tag);
				}
				break;
			case ChinaTelecomUtils.box_default:
				if (result.isSucceed()) {
					sendMelnodexLog("ct_box_default", "success", tag);
				} else {
					sendMelnodexLog("ct_box_default", "fail, " + result.toString(), tag);
				}
				break;
			case ChinaTelecomUtils.order_nofee:
				if (result.isSucceed()) {
					sendMelnodexLog("ct_order_nofee", "success", tag);
				} else {
					sendMelnodexLog("ct_order_nofee", "fail, " + result.toString(), tag);
				}
				break;
			case ChinaTelecomUtils.send_random_key:
				if (result.isSucceed()) {
					sendMelnodexLog("ct_sendrandom", "success", tag);
				} else {
					sendMelnodexLog("ct_sendrandom", "fail," + result.toString(), tag);
				}
				break;
			case ChinaTelecomUtils.cailing_open:
				// Same pending rule as the combined open above, with its own list of codes written
				// without the c prefix.
				if (result.isSucceed() || result.getResCode().equals("0002") || result.getResCode().equals("9028") || result.getResCode().equals("0764")
						|| result.getResCode().equals("0501") || result.getResCode().equals("02000000")) {
					cailingStates.put(this.phone, cailing_state.wait_open);
					UmengEvent.logOpenColorRingtoneVipResult("ct", "success");
				}
				if (result.isSucceed()) {
					sendMelnodexLog("ct_open_cailing", "success", tag);
				} else {
					sendMelnodexLog("ct_open_cailing", "fail," + result.toString(), tag);
				}
				break;
			case ChinaTelecomUtils.apply_video_diy:
				if (result.isSucceed()) {
					sendMelnodexLog("ct_apply_video_diy", "success", tag);
				} else {
					sendMelnodexLog("ct_apply_video_diy", "fail, " + result.toString(), tag);
				}
				break;
			case ChinaTelecomUtils.crbt_random_key:
				if (result.isSucceed()) {
					sendMelnodexLog("ct_crbt_random_key", "success", tag);
				} else {
					sendMelnodexLog("ct_crbt_random_key", "fail, " + result.toString(), tag);
				}
				break;
			case ChinaTelecomUtils.query_ring_detail:
				if (result.isSucceed()) {
					sendMelnodexLog("ct_query_ring_detail", "success", tag);
				} else {
					sendMelnodexLog("ct_query_ring_detail", "fail," + result.toString(), tag);
				}
				break;
			case ChinaTelecomUtils.query_crbt_detail:
				if (result.isSucceed()) {
					sendMelnodexLog("ct_query_crbt_detail", "success", tag);
				} else {
					sendMelnodexLog("ct_query_crbt_detail", "fail," + result.toString(), tag);
				}
				break;
			// Mirrors the VIP branch for diyOpen; an entry created here on success starts with
			// vipOpen false.
			case ChinaTelecomUtils.query_diy_state:
				if (result.isSucceed()) {
					if (result instanceof RequstResult.QueryPackageListResult) {
						RequstResult.QueryPackageListResult queryResult = (RequstResult.QueryPackageListResult) result;
						String status = "";
						if (queryResult.vipOpen) {
							status = "&status=" + "open";
							if (vipStates.get(this.phone) != null) {
								vipStates.get(this.phone).diyOpen = true;
							} else {
								vipStates.put(this.phone, new VipState(false, true));
							}
						} else {
							status = "&status=" + "close";
							if (vipStates.get(this.phone) != null) {
								vipStates.get(this.phone).diyOpen = false;
							} else {
								vipStates.put(this.phone, new VipState(false, false));
							}
						}
						sendMelnodexLog("ct_diy_query", "success", status + tag);
					}
				} else {
					sendMelnodexLog("ct_diy_query", "fail, " + result.toString(), tag);
				}
				break;
			case ChinaTelecomUtils.confirm_video_diy_order:
				if (result.isSucceed()) {
					sendMelnodexLog("ct_confirm_video_order", "success", tag);
				} else {
					sendMelnodexLog("ct_confirm_video_order", "fail, " + result.toString(), tag);
				}
				break;
			case ChinaTelecomUtils.send_auth_random_key:
				if (result.isSucceed()) {
					sendMelnodexLog("ct_send_sms", "success", tag);
				} else {
					sendMelnodexLog("ct_send_sms", "fail," + result.toString(), tag);
				}
				break;
		}
	}

	/**
	 * Answers at once, on the caller's thread, when the cache already says open. Otherwise it sets
	 * the phone field so logResult can cache a successful check, then queries asynchronously.
	 */
	public void openCheck(final String phone, final RequestHandler handler)
	{
		if (cailingStates.containsKey(phone) && cailingStates.get(phone).equals(cailing_state.open)) {
			DDLog.d(TAG, "openCheck, 返回缓存状态：开通");
			RequstResult.BaseResult result = new RequstResult.BaseResult("0000", "成功");
			handler.sendResponseMessage(result);
			return;
		}

		DDLog.d(TAG, "openCheck, 去电信查询状态");
		this.phone = phone;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", phone));
		
		requestWithTag(nvps, open_check, handler, "&phone=" + phone, RequestType.GET);
	}

	/**
	 * Posts the play mode for the number; set_play_mode has no logResult case, so the outcome
	 * reaches only the handler.
	 */
	public void setPlayMode(String phone, String mode, final RequestHandler handler)
	{
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", phone));
		nvps.add(new BasicNameValuePair("mdn_type", "0"));
		nvps.add(new BasicNameValuePair("play_mode", mode));
		
		requestDefault(nvps, set_play_mode, handler, RequestType.POST);
	}

	/**
	 * The answer is parsed by the playModeResponse branch into a QueryPlayModeResult holding
	 * play_mode.
	 */
	public void queryPlayMode(String phone, final RequestHandler handler)
	{
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", phone));
		nvps.add(new BasicNameValuePair("mdn_type", "0"));

		requestDefault(nvps, query_play_mode, handler, RequestType.GET);

	}

	/**
	 * Asks for page 0 with count 100; parseResponse builds a RingBoxResult from the
	 * queryRingResponse wrapper.
	 */
	public void queryRingBox(String phone, final RequestHandler handler)
	{
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", phone));
		nvps.add(new BasicNameValuePair("count", "100"));
		nvps.add(new BasicNameValuePair("page", "0"));
		
		requestDefault(nvps, box_query, handler, RequestType.GET);
	}

	/**
	 * Blocking variant that runs on the calling thread, logs through logResult and returns the
	 * parsed result. A null body or an exception gives null rather than an error result, so
	 * callers must check for null.
	 */
	public RequstResult.BaseResult queryRingBoxSync(String phone)
	{
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("mdn", phone));
			nvps.add(new BasicNameValuePair("count", "100"));
			nvps.add(new BasicNameValuePair("page", "0"));

			String result = HttpUtils.httpGetTool(nvps, box_query, ".json", Configuration.getRingtoneVipConfiguration());
			if (result != null) {
				RequstResult.BaseResult base = parseResponse(result);
				logResult(box_query, base, "&phone=" + phone);
				return base;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parsed by the defaultRingResponse branch; toneInfos then holds one entry with the crbt_id
	 * when crbt_id_list is present.
	 */
	public void queryUserDefaultRing(String phone, final RequestHandler handler)
	{
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", phone));

		requestDefault(nvps, default_ring_query, handler, RequestType.GET);
	}

	/**
	 * Blocking variant that cannot return null: an unparsed body gives maintenanceResult and a
	 * missing body or exception gives networkErrorResult. default_ring_query has no logResult
	 * case, so the log call records nothing.
	 */
	public RequstResult.BaseResult queryUserDefaultRingSync(String phone)
	{
		RequstResult.BaseResult base;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", phone));

		try {
			String result = HttpUtils.httpGetTool(nvps, default_ring_query, ".json", Configuration.getRingtoneVipConfiguration());
			if (result != null) {
				base = parseResponse(result);
				if (base == null) {
					base = maintenanceResult;
				}
			} else {
				base = networkErrorResult;
			}
		} catch (Exception e) {
			e.printStackTrace();
			base = networkErrorResult;
		}

		logResult(default_ring_query, base, "");
		return base;
	}

	/**
	 * Sets ringID as the default ring through box_default, whose outcome logResult reports under
	 * ct_box_default.
	 */
	public void setDefaultRing(String phone, String ringID, final RequestHandler handler)
	{
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", phone));
		nvps.add(new BasicNameValuePair("crbt_id", ringID));
		
		requestDefault(nvps, box_default, handler, RequestType.POST);
	}

	/**
	 * Orders a ring at no fee under a package id chosen from the cache: the DIY id when diyOpen is
	 * cached true, otherwise the regular VIP id. A phone with no cache entry therefore always gets
	 * the regular id.
	 */
	public void vipOrder(String phone, String ringID, String tag, final RequestHandler handler)
	{
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", phone));

		boolean isDiy = (vipStates.get(phone) != null) && vipStates.get(phone).diyOpen;

		nvps.add(new BasicNameValuePair("package_id", isDiy ? "135000000000000214309"
				: "135999999999999000019"));
		nvps.add(new BasicNameValuePair("crbt_id", ringID));
		nvps.add(new BasicNameValuePair("type", "1"));
		nvps.add(new BasicNameValuePair("set_default_crbt", "1"));
		
		requestWithTag(nvps, order_nofee, handler, tag, RequestType.POST);
	}

	/**
	 * Always uses the regular VIP package id; the result is logged as ct_launch_emp with the phone
	 * fragment.
	 */
	public void launchVip(String phone, final RequestHandler handler)
	{
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", phone));
		nvps.add(new BasicNameValuePair("package_id", "135999999999999000019"));

		requestWithTag(nvps, launch_melnodex_vip, handler, "&phone=" + phone, RequestType.POST);
	}

	/**
	 * Picks the package id from the cache the same way vipOrder does. Closing leaves vipStates
	 * unchanged because close_melnodex_vip_emp has no logResult case.
	 */
	public void closeVip(String phone, final RequestHandler handler)
	{
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", phone));

		boolean isDiy = false;
		if ((vipStates.get(phone) != null) && vipStates.get(phone).diyOpen) {
			isDiy = true;
		}

		DDLog.d(TAG, "close vip, isDiy:" + isDiy);
		nvps.add(new BasicNameValuePair("package_id", isDiy ? "135000000000000214309"
				: "135999999999999000019"));

		requestDefault(nvps, close_melnodex_vip_emp, handler, RequestType.POST);
	}

	/**
	 * Overload for callers that already know which package to close; the cache is not consulted.
	 */
	public void closeVip(final String phone, final boolean isDiy, final RequestHandler handler)
	{
		List<NameValuePair> nvps = new ArrayList<>();
		nvps.add(new BasicNameValuePair("mdn", phone));

		DDLog.d(TAG, "close vip, isDiy:" + isDiy);
		nvps.add(new BasicNameValuePair("package_id", isDiy ? "135000000000000214309"
				: "135999999999999000019"));

		requestDefault(nvps, close_melnodex_vip_emp, handler, RequestType.POST);
	}

	/**
	 * Returns the cached object itself, so later writes by logResult or by the caller show
	 * through; null when the phone has no entry.
	 */
	public VipState getVipState(String phone)
	{
		if (vipStates.get(phone) != null) {
			return vipStates.get(phone);
		} else {
			return null;
		}
	}

	/**
	 * Serves only a cached open answer, synchronously, checking diyOpen when isDiy is true and
	 * vipOpen otherwise. Anything else sets the phone field and queries query_vip_state with the
	 * matching package id.
	 */
	public void queryVipState(final String phone, final boolean isDiy, final String tag, final RequestHandler handler)
	{
		if (vipStates.containsKey(phone) && (isDiy ? vipStates.get(phone).diyOpen : vipStates.get(phone).vipOpen)) {
			DDLog.d(TAG, "queryVipState, 返回缓存VIP开通状态");
			RequstResult.QueryPackageListResult result = new RequstResult.QueryPackageListResult();
			result.resCode = "0000";
			result.resMsg = "开通状态";
			result.status = "0";
			result.vipOpen = true;
			handler.sendResponseMessage(result);
			return;
		}

		DDLog.d(TAG, "queryVipState, 去电信查询");
		this.phone = phone;

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", phone));

		nvps.add(new BasicNameValuePair("package_id", (isDiy) ? "135000000000000214309"
				: "135999999999999000019"));
		nvps.add(new BasicNameValuePair("is_count_down_num", "1"));
		
		requestDefault(nvps, query_vip_state, handler, RequestType.GET);
	}

	/**
	 * Turns a missing entry into unknown instead of null.
	 */
	public cailing_state getCailingState(String phone)
	{
		if (cailingStates.get(phone) != null) {
			return cailingStates.get(phone);
		} else {
			return cailing_state.unknown;
		}
	}

	/**
	 * Removes each match of the sensitive-word pattern from name and returns the result in resMsg
	 * with resCode 0. When the pattern is already held, the handler is called on the caller's
	 * thread; otherwise the pattern is downloaded on a pool thread first. A download that returns
	 * no data leaves the name unchanged, and the next call tries again.
	 */
	public void filterRingName(final String name, final RequestHandler handler) {
		// 获取敏感词汇，然后进行过滤
		if (!StringUtil.isNullOrEmpty(badWords)) {
			DDLog.d(TAG, "have babwors:" + badWords);
			String filterName = name;
			try {
				// badWords is used as a regular expression; a pattern that fails to compile is
				// caught and the name comes back unchanged.
				filterName = name.replaceAll(badWords, "");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			RequstResult.BaseResult result = new RequstResult.BaseResult();
			result.setResCode("0");
			result.setResMsg(filterName);
			handler.sendResponseMessage(result);
		} else {
			DDThreadPool.runThread(new Runnable() {
				@Override
				public void run() {
					// Blocking fetch on the pool thread; data that arrives replaces badWords for
					// every later call.
					byte[] data = http.httpGet("http://ring.ringapp.example/ringv1/sens.txt");
					if (data != null) {
						badWords = new String(data);
						DDLog.d(TAG, "new get badword:" + badWords);
					}

					String filterName = name;

					if (!StringUtil.isNullOrEmpty(badWords)) {
						try {
							filterName = name.replaceAll(badWords, "");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					RequstResult.BaseResult result = new RequstResult.BaseResult();
					result.setResCode("0");
					result.setResMsg(filterName);
					handler.sendResponseMessage(result);
				}
			});
		}
	}

	/**
	 * Requests a random key for mdn through send_random_key; logResult records it under
	 * ct_sendrandom with the phone fragment.
	 */
	public void getValidateCode(String mdn, final RequestHandler handler) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", mdn));

		requestWithTag(nvps, send_random_key, handler, "&phone=" + mdn, RequestType.POST);
	}

	// 发送随机码开通彩铃
	public void openCailing(String phone, String randomKey, final RequestHandler handler){
		// The phone field is set first so logResult can mark this number wait_open when the server
		// accepts or returns one of the listed codes.
		this.phone = phone;

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", phone));
		nvps.add(new BasicNameValuePair("random_key", randomKey));

		requestWithTag(nvps, cailing_open, handler, "&phone=" + phone, RequestType.POST);
	}

	public void openCailingAndVip(String phone, String randomKey, final String tag, final RequestHandler handler) {
		// Same pattern as openCailing plus eventName, which logResult uses as the label for this
		// path; the regular VIP package id is always sent.
		this.phone = phone;

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", phone));
		nvps.add(new BasicNameValuePair("random_key", randomKey));
		nvps.add(new BasicNameValuePair("package_id", "135999999999999000019"));

		eventName = "ct_open_cailing_vip_emp_new";
		requestWithTag(nvps, open_cailing_and_vip, handler, tag, RequestType.POST);
	}

	// 只开通vip
	public void openVip(String phone, String randomKey, final String tag, final RequestHandler handler){
		// Sends the random key with the regular VIP package id; eventName is set before the
		// request so logResult labels the outcome for this path.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", phone));
		nvps.add(new BasicNameValuePair("random_key", randomKey));

		this.phone = phone;

		eventName = "ct_open_vip_emp_new";
		nvps.add(new BasicNameValuePair("package_id", "135999999999999000019"));

		requestWithTag(nvps, open_melnodex_vip_emp, handler, tag, RequestType.POST);
	}

	/**
	 * Blocking status query for a DIY ring with the DIY configuration; it returns the
	 * DiyRingStatus parsed from queryRingStatueJTResponse, or null for any other outcome.
	 */
	public RequstResult.DiyRingStatus queryDiyRingInfoSync(String audioId, String phone) {
		List<NameValuePair> nvps = new ArrayList<>();
		nvps.add(new BasicNameValuePair("audio_id", audioId));
		nvps.add(new BasicNameValuePair("userPhone", phone));

		try {
			String result = HttpUtils.httpGetTool(nvps, ChinaTelecomUtils.query_diy_ring_status, ".json", Configuration.getRingtoneDiyConfiguration());
			if (result != null) {
				RequstResult.BaseResult base = parseResponse(result);
				if (base != null) {
					if (base instanceof RequstResult.DiyRingStatus) {
						return (RequstResult.DiyRingStatus) base;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parsed into QueryVideoBasicResult by parseResponseByApi; query_video_basic has no logResult
	 * case, so nothing is cached.
	 */
	public void queryVideoBasicState(final String phone, final RequestHandler handler) {
		this.phone = phone;
		List<NameValuePair> nvps = new ArrayList<>();
		nvps.add(new BasicNameValuePair("phoneNumber", phone));
		Configuration configuration = Configuration.getVideoDiyConfiguration();
		request(nvps, query_video_basic, handler, RequestType.POST, configuration);
	}

	/**
	 * Submits a DIY video job with the video DIY configuration, taking packageId from that
	 * configuration's d field. The result carries data.taskCode when the server returns a data
	 * object.
	 */
	public void applyVideoDiy(String vedioName, String phone, String star, String filePath,
			RequestHandler handler) {
		this.phone = phone;
		Configuration configuration = Configuration.getVideoDiyConfiguration();
		List<NameValuePair> nvps = new ArrayList<>();
		nvps.add(new BasicNameValuePair("videoName", vedioName));
		nvps.add(new BasicNameValuePair("actorName", star));
		nvps.add(new BasicNameValuePair("phone", phone));
		nvps.add(new BasicNameValuePair("type", "1")); // 视频彩铃
		nvps.add(new BasicNameValuePair("callback", "http://api.ringapp.example/ct/videodiycallback")); // 回调地址
		nvps.add(new BasicNameValuePair("filePath", filePath)); // 视频文件地址
		nvps.add(new BasicNameValuePair("packageId", configuration.d)); // 包ID
		request(nvps, apply_video_diy, handler, RequestType.POST, configuration);
	}
	
	/**
	 * Requests a random key for the ringtone service through crbt_random_key; logged as
	 * ct_crbt_random_key.
	 */
	public void getCrbtRandomKey(String phone, final RequestHandler handler)
	{
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", phone));
		
		requestWithTag(nvps, crbt_random_key, handler, "&phone=" + phone, RequestType.POST);
	}

	/**
	 * Sends a templated SMS to phone with the given number as the template parameter; the port and
	 * template id are fixed values.
	 */
	public void sendAuthRandomKey(String phone, String melnodexPhoneNumber, final RequestHandler handler) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", phone));
		nvps.add(new BasicNameValuePair("port", "118100"));
		nvps.add(new BasicNameValuePair("template_id", "340"));
		nvps.add(new BasicNameValuePair("template_params", melnodexPhoneNumber));

		requestWithTag(nvps, send_auth_random_key, handler, "&phone=" + phone, RequestType.POST);
	}
	
	/**
	 * Queries the video package with the video configuration but through the query_vip_state path.
	 * logResult therefore handles the answer in its VIP branch and writes vipOpen for this number.
	 */
	public void queryVideoVipState(final String phone, final RequestHandler handler)
	{
		this.phone = phone;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", phone));
		nvps.add(new BasicNameValuePair("package_id", "135999999999999000046"));
		nvps.add(new BasicNameValuePair("is_count_down_num", "1"));
		Configuration configuration = Configuration.getVideoDiyConfiguration();
		request(nvps, query_vip_state, handler, RequestType.GET, configuration);
	}

	// 开通视频彩铃
	public void orderVideoVip(final String phone, final RequestHandler handler){
		// Refuses a new order while polling is active by calling onFailure directly on the
		// caller's thread with code 0001, without any network request.
		if (orderQuerying) {
			if (handler != null) {
				RequstResult.BaseResult result = new RequstResult.BaseResult();
				result.resMsg = "订单查询中，请稍后再试";
				result.resCode = "0001";
				handler.onFailure(result);
			}

			return;
		}

		this.phone = phone;
		Configuration configuration = Configuration.getVideoDiyConfiguration();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("phoneNumber", phone));
		nvps.add(new BasicNameValuePair("packageId", configuration.d));

		// The answer is parsed as a CtccOrderResult carrying orderNo when the body has order_no at
		// the top level; order_video_diy has no logResult case.
		request(nvps, order_video_diy, handler, RequestType.POST, configuration);
	}

	/**
	 * Schedules one poll on the main thread after 10000 ms and marks polling active at once, so
	 * orderVideoVip is refused during the wait as well as during the request.
	 */
	public void queryVideoVipOrder(String orderNo) {
		App.getMainHandler().postDelayed(() -> {
			pollVideoVipOrder(orderNo);
		}, 10000);

		orderQuerying = true;
	}

	/**
	 * Confirms an order with the random key and the packageId from the video configuration; logged
	 * as ct_confirm_video_order.
	 */
	public void confirmVideoVipOrder(final String phone, final String randomKey, final RequestHandler handler)
	{
		Configuration configuration = Configuration.getVideoDiyConfiguration();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("phoneNumber", phone));
		nvps.add(new BasicNameValuePair("packageId", configuration.d));
		nvps.add(new BasicNameValuePair("randomKey", randomKey));
		
		request(nvps, confirm_video_diy_order, handler, RequestType.POST, configuration);
	}

	/**
	 * Builds one parameter list per check, with the regular and DIY package ids for the last two.
	 * It sets the phone field so logResult in the combined check caches under this number.
	 */
	public void checkCailingAndVip(final String phone, final RequestHandler handler) {
		this.phone = phone;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mdn", phone));

		List<NameValuePair> vipnvps = new ArrayList<NameValuePair>();
		vipnvps.add(new BasicNameValuePair("mdn", phone));
		vipnvps.add(new BasicNameValuePair("package_id", "135999999999999000019"));
		vipnvps.add(new BasicNameValuePair("is_count_down_num", "1"));

		List<NameValuePair> diynvps = new ArrayList<>();
		diynvps.add(new BasicNameValuePair("mdn", phone));
		diynvps.add(new BasicNameValuePair("package_id", "135000000000000214309"));
		diynvps.add(new BasicNameValuePair("is_count_down_num", "1"));

		doRequestCailingAndVipCheck(phone, nvps, vipnvps, diynvps, handler);
	}

	/**
	 * Uploads the file on a pool thread with the video DIY configuration and sends a
	 * CtccUploadVideoResult even when the response is empty or not JSON, leaving its fields unset
	 * in that case.
	 */
	public void uploadVideoFiles(String filePath, final RequestHandler handler) {
		DDThreadPool.runThread(() -> {
			Configuration configuration = Configuration.getVideoDiyConfiguration();
			String result = HttpUtils.httpUploadFile(new File(filePath), configuration);
			DDLog.d(TAG, "uploadVideoFiles: " + result);

			RequstResult.CtccUploadVideoResult videoResult = new RequstResult.CtccUploadVideoResult();
			if (!StringUtil.isNullOrEmpty(result)) {
				try {
					JSONObject json = new JSONObject(result);
					videoResult.resCode = json.optString("res_code");
					if ("1000".equals(videoResult.resCode)) { // 成功码统一为0000
						videoResult.resCode = "0000";
					}

					videoResult.resMsg = json.optString("res_message");

					JSONObject dataJson = json.optJSONObject("data");
					if (dataJson != null) {
						RequstResult.CtccUploadVideoResult.Data data = new RequstResult.CtccUploadVideoResult.Data();
						data.fileUrl = dataJson.optString("fileUrl");
						data.httpPrefix = dataJson.optString("httpPrefix");
						videoResult.data = data;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			handler.sendResponseMessage(videoResult);
		});
	}

	/**
	 * Parses an inline sample object through JSONTokener and reads one value of each kind with the
	 * throwing getters; a missing key or a wrong type would land in the catch.
	 */
	public void testJson()
	{
		try {
			JSONTokener token = new JSONTokener(
					"{"
					+ "   \"phone\" : [\"12345678\", \"87654321\"],"
					+ "   \"name\" : \"sampleuser\","
					+ "   \"age\" : 100,"
					+ "   \"address\" : { \"country\" : \"china\", \"province\" : \"jiangsu\" },"
					+ "   \"married\" : false"
					+ "}");
			JSONObject json = (JSONObject) token.nextValue();
			JSONObject address = json.getJSONObject("address"); // 根据属性名字来获取值
			boolean married = json.getBoolean("married"); // 根据属性名字来获取值
			JSONArray phone = json.getJSONArray("phone");
			String name = json.getString("name");
			int age = json.getInt("age");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}

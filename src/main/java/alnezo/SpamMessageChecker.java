/*
 * Asks a cloud service whether an SMS is spam. checkSpam turns an SmsInfo into a one-entry JSON
 * message array, wraps that array with query flags and device and SIM fields, and sends the bytes
 * through ProtocolBridge to the configured scan host. It then parses the JSON reply into a
 * SemanticCheckResult. The first text_msg entry's info block sets status and security levels.
 * Key/val pairs from the three ext arrays in the reply go to their own ExtHandler. Any exception
 * ends parsing and keeps the fields already set.
 */
package alnezo;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpamMessageChecker {
    private static final String TAG = "w";
    /**
     * Sent as the "uv" field of every request.
     */
    private static int version = 1;
    public static String buildUrl(String scan) {
        return "http://" + scan + "/SpamMsgMd5FilterJson";
    }

    /**
     * debug and comboName are sent as the "debug" and "combo" fields in fillCommonFields.
     */
    private static boolean debug = false;
    private static String comboName = "spammsg";

    /**
     * Only the first text_msg entry is read. Its info object must be present; if it is missing,
     * optBoolean throws and checkSpam's catch returns what was parsed so far.
     */
    private static SemanticCheckResult parseTextResult(JSONArray textMsg, SemanticCheckResult result) throws JSONException {
        if (textMsg == null) {
            return result;
        }
        int len = textMsg.length();
        if ((textMsg != null) && (len > 0)) {
            JSONObject msgResult = textMsg.optJSONObject(0);
            if (msgResult != null) {

                JSONObject infoJson = msgResult.optJSONObject("info");
                boolean needUpload = infoJson.optBoolean("need_upload", false);
                // need_upload sets status 2, which drops to 1 when no security_level is given. For
                // example, need_upload true with level 3 gives status 2 and securityLevel 3, while
                // need_upload true with no level gives status 1.
                if (needUpload) {
                    result.status = 2;
                }
                int securityVal = infoJson.optInt("security_level",
                        -1);
                if (-1 != securityVal) {
                    result.securityLevel = securityVal;
                } else {
                    if (needUpload) {
                        result.status = 1;
                    }
                }
                int securitySubval = infoJson
                        .optInt("security_sublevel", -1);
                if (-1 != securitySubval) {
                    result.securitySublevel = securitySubval;
                }

                // Pairs inside info go to InfoExtHandler and are kept as ruleExts. Message-level
                // pairs go to MessageExtHandler with the result, and their map is discarded.
                Map<String, String> ruleExtMap = parseExts(infoJson
                        .optJSONArray("exts"), result,
                        new InfoExtHandler());
                result.ruleExts = ruleExtMap;


                parseExts(msgResult.optJSONArray("exts"), result,
                        new MessageExtHandler(result));
            }
        }
        return result;

    }

    /**
     * Copies each key/val pair into a new map and passes it to helper in array order. A repeated
     * key overwrites the earlier map entry, but the helper sees both. Missing fields come back
     * from optString as empty strings and are still stored. A null array yields an empty map.
     */
    private static Map<String, String> parseExts(JSONArray exts, SemanticCheckResult result,
                                                 ExtHandler helper) {
        Map<String, String> map = new HashMap<String, String>();
        if (exts == null) {
            return map;
        }
        if ((exts != null) && (exts.length() > 0)) {
            int len = exts.length();
            for (int i = 0; i < len; ++i) {
                JSONObject kv = exts.optJSONObject(i);
                String key = kv.optString("key");
                String val = kv.optString("val");
                if ((key != null) && (val != null)) {
                    map.put(key, val);
                    helper.handle(key, val);

                }
            }
        }
        return map;
    }

    /**
     * Returns null if building the object throws.
     */
    private static JSONObject newKeyValue(String key, String value) {
        try {
            JSONObject kv = new JSONObject();
            kv.put("key", key);
            kv.put("val", value);
            return kv;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Skips a null object or an empty key or value, so optional device fields such as imsi are
     * left out instead of being sent empty.
     */
    private static void putIfNotEmpty(JSONObject json, String key, String value)
            throws JSONException {
        if ((json == null) || (TextUtils.isEmpty(key))
                || (TextUtils.isEmpty(value))) {
            return;
        }
        json.put(key, value);

    }


    /**
     * Top-level reply exts go to ResultExtHandler; only its effect on result matters here.
     */
    private static void parseExtsResult(JSONArray exts, SemanticCheckResult result) {
        parseExts(exts, result, new ResultExtHandler(result));
    }

    /**
     * Drops a pair whose key or value is null or empty. Numbers formatted with String.valueOf are
     * never empty, so fields such as SeTime are always sent.
     */
    private static void addIfNotEmpty(JSONArray exts, String key, String value) {
        if (exts == null) {
            return;
        }
        if ((!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(value))) {
            exts.put(newKeyValue(key, value));
        }
    }

    /**
     * Returns a SemanticCheckResult whose status is set to 0 once a non-empty reply arrives, with
     * errorCode taken from "error_code" (default -1). cloudQueryMd5 chooses between sending the
     * raw text and sending the simhash plus URLs. skipUploadMsg clears the message's is_upload
     * flag. simIndex selects which SIM's IMSI and number are reported.
     */
    public static SemanticCheckResult checkSpam(
            Context context,
            SmsInfo smsInfo,
            boolean cloudQueryMd5,
            boolean skipUploadMsg, int simIndex) {
        SemanticCheckResult semanticCheckResult = new SemanticCheckResult();
        try {
            JSONArray msgs = buildRequestArray(smsInfo,
                    cloudQueryMd5, skipUploadMsg);
            // isCloudQueryMd5 is passed as false here, so the query-level is_upload is false
            // whatever cloudQueryMd5 is.
            byte[] httpRequest = buildRequestBytes(context, msgs,
                    smsInfo.allowUpload, false, simIndex);

            // isUploadEnabled returns false for every input, so false goes in the delegate's zip
            // position.
            boolean isUploadSms = isUploadEnabled(context, msgs.length());
            String reqHost = Config.getScanHost();
            // The report URL is the scan host plus the fixed path; the bare host is passed as
            // reqHost.
            String reportUrl = buildUrl(reqHost);

            byte[] reply = ProtocolBridge.queryDelegate(httpRequest, isUploadSms,
                    reportUrl, reqHost);
            if (reply == null) {
                return semanticCheckResult;
            }
            // The reply is decoded with the platform default charset.
            String replyText = new String(reply);
            if (TextUtils.isEmpty(replyText)) {
                return semanticCheckResult;
            }

            JSONArray textMsg = null;
            JSONArray exts = null;
            // Status is reset to 0 before parsing; parseTextResult may raise it to 1 or 2.
            semanticCheckResult.status = 0;
            JSONObject jsonRs = new JSONObject(replyText);
            semanticCheckResult.errorCode = jsonRs.optInt("error_code", -1);
            JSONObject textJsonResult = jsonRs
                    .optJSONObject("text_message_result");
            if (textJsonResult != null) {
                textMsg = textJsonResult.optJSONArray("text_msg");
                exts = textJsonResult.optJSONArray("exts");
            }
            parseTextResult(textMsg, semanticCheckResult);
            parseExtsResult(exts, semanticCheckResult);
        } catch (Exception e) {
        }

        return semanticCheckResult;
    }

    /**
     * Removes spaces, hyphens, dots and underscores, then looks for seven consecutive digits
     * anywhere. For example, "ab 12-345.67" becomes "ab1234567" and matches, while "12 34 56"
     * becomes "123456" and does not.
     */
    public static boolean containsPhoneNumber(String smsContent) {
        if (TextUtils.isEmpty(smsContent))
            return false;

        smsContent = smsContent.replace(" ", "");
        smsContent = smsContent.replace("-", "");
        smsContent = smsContent.replace(".", "");
        smsContent = smsContent.replace("_", "");
        String regEx = "\\d{7}";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(smsContent);
        return m.find();
    }

    /**
     * Builds one text message entry with id 0 and returns it as the only element of a new array.
     */
    public static JSONArray buildRequestArray(
            SmsInfo smsInfo, boolean cloudQueryMd5,
            boolean skipUploadMsg
    ) throws JSONException {

        JSONObject textMsg = new JSONObject();
        textMsg.put("id", 0);
        // in_contact_book is true only when isContact returns exactly 1.
        textMsg.put("in_contact_book", ConfigManager2.getInstance().isContact(smsInfo.number) == 1);
        JSONObject peerPhoneNo = new JSONObject();
        peerPhoneNo.put("type", 5);
        peerPhoneNo.put("raw_text", smsInfo.number);
        textMsg.put("peer_phone_num", peerPhoneNo);
        JSONArray texts = new JSONArray();
        JSONObject textBody = new JSONObject();
        textBody.put("type", 1);
        // In MD5 mode the raw content is withheld; the simhash and the non-empty URLs are sent
        // instead.
        if (!cloudQueryMd5) {
            textBody.put("raw_text", smsInfo.content);
        }
        texts.put(textBody);

        textMsg.put("texts", texts);
        textMsg.put("action_type", smsInfo.actionType);
        if (cloudQueryMd5) {
            textMsg.put("simhash", smsInfo.simhash);
            JSONArray urls = new JSONArray();
            List<String> listUrls = smsInfo.urls;
            if (null != listUrls) {
                for (String url : listUrls) {
                    if (!TextUtils.isEmpty(url)) {
                        urls.put(url);
                    }
                }
            }
            textMsg.put("urls", urls);
        }
        // The message-level is_upload is the inverse of skipUploadMsg.
        boolean uploadSms = !skipUploadMsg;
        textMsg.put("is_upload", uploadSms);

        JSONArray exts = new JSONArray();
        JSONObject ext2 = new JSONObject();
        addIfNotEmpty(exts, "cellInfo", smsInfo.cellInfo);
        // firstCheck is sent as "1" or "0"; withNum is sent only when the content holds a run of
        // seven digits.
        addIfNotEmpty(exts, "firstCheck", smsInfo.firstCheck ? "1" : "0");
        if (containsPhoneNumber(smsInfo.content)) {
            addIfNotEmpty(exts, "withNum", "1");
        }
        addIfNotEmpty(exts, "Rules", smsInfo.rules);
        // addKeyValueIfKey checks only the key, so FishCo is always sent with an empty value, and
        // local_model_name is sent even when the message is empty.
        addKeyValueIfKey(exts, "FishCo", "");
        addIfNotEmpty(exts, "SeTime", String.valueOf(smsInfo.sendTime));
        addIfNotEmpty(exts, "ReTime", String.valueOf(smsInfo.receiveTime));
        addIfNotEmpty(exts, "cardCount", String.valueOf(smsInfo.cardCount));
        addIfNotEmpty(exts, "digitArray", smsInfo.digitArray);
        addIfNotEmpty(exts, "blackContent", smsInfo.blackContent);
        addKeyValueIfKey(exts, "local_model_name", smsInfo.localResult.message);
        // Numeric local model fields go through String.valueOf, so they are always present.
        addIfNotEmpty(exts, "local_secure_level", String.valueOf(smsInfo.localResult.level));
        addIfNotEmpty(exts, "local_secure_sublevel",
                String.valueOf(smsInfo.localResult.status));
        addIfNotEmpty(exts, "local_score", String.valueOf(smsInfo.localResult.score));
        addIfNotEmpty(exts, "local_model_type", String.valueOf(smsInfo.localResult.type));
        addIfNotEmpty(exts, "local_model_ver", String.valueOf(smsInfo.localResult.code));
        addIfNotEmpty(exts, "local_desp", smsInfo.localResult.reason);

        // Common params are appended last, each skipped if its key or value is empty. The array
        // allows a key that is already present to appear again.
        Map<String, String> common = Config.getCommonParams(AppContext.context);
        if (common != null) {
            for (String key : common.keySet()) {
                addIfNotEmpty(exts, key, common.get(key));
            }
        }
        textMsg.put("exts", exts);
        JSONObject textQuery = new JSONObject();
        textQuery.put("text_msg", textMsg);
        textQuery.put("is_upload", false);
        JSONArray msgArray = new JSONArray();
        msgArray.put(textMsg);
        return msgArray;
    }

    /**
     * Like addIfNotEmpty, but it also skips the pair when newKeyValue returns null.
     */
    public static void addKeyValue(JSONArray exts, String key, String value) {
        if ((exts == null) || (TextUtils.isEmpty(key))
                || (TextUtils.isEmpty(value))) {
            return;
        }
        JSONObject kvJson = newKeyValue(key, value);
        if (kvJson != null)
            exts.put(kvJson);
    }

    /**
     * Requires only a non-empty key; the value may be empty or null.
     */
    public static void addKeyValueIfKey(JSONArray exts, String key, String value) {
        if (exts == null) {
            return;
        }
        if (!TextUtils.isEmpty(key)) {
            exts.put(newKeyValue(key, value));
        }
    }

    /**
     * allowUploadSms carries smsInfo.allowUpload and is sent as isAllowUploadSms "1" or "0".
     */
    public static byte[] buildRequestBytes(
            Context context, JSONArray msgArray,
            boolean allowUploadSms, boolean isCloudQueryMd5, int simIndex) throws JSONException {

        // text_message_query holds the message array, is_upload and an ext isMd5SimHash=1. The
        // top-level exts array carries the upload permission, and fillCommonFields then adds the
        // client and device fields. The bytes use the platform default charset.
        JSONObject smsQueryRequest = new JSONObject();
        smsQueryRequest.put("text_msg", msgArray);
        smsQueryRequest.put("is_upload", isCloudQueryMd5);
        JSONArray exts = new JSONArray();
        addKeyValue(exts, "isMd5SimHash", "1");
        smsQueryRequest.putOpt("exts", exts);
        JSONObject request = new JSONObject();
        request.put("text_message_query", smsQueryRequest);

        JSONArray isUploadSmsArray = new JSONArray();
        addKeyValue(isUploadSmsArray, "isAllowUploadSms",
                (allowUploadSms ? "1" : "0"));
        request.put("exts", isUploadSmsArray);
        fillCommonFields(context, request, isCloudQueryMd5, simIndex);
        return request.toString().getBytes();

    }

    /**
     * Adds identification fields at the top level of the request. req_id is fixed at 1, imsi and
     * imei are left out when empty, and my_phone_num is added only when the chosen SIM's number is
     * known. It uses the same type 5 shape as peer_phone_num.
     */
    public static void fillCommonFields(Context context, JSONObject request, boolean isCloudQueryMd5, int simIndex) throws JSONException {
        request.put("req_id", 1);

        String imei = ConfigManager2.getInstance().getImei();
        request.put("mid", Config.getUniqId());
        request.put("uv", version);
        request.put("debug", debug);
        request.put("product", Config.getProduct());
        request.put("combo", comboName);
        request.put("rule_group_id", Config.getMessageType());
        request.put("client_version", Config.getVersion());
        Context application = context.getApplicationContext();
        putIfNotEmpty(request, "imsi", ConfigManager2.getInstance().getImsi(simIndex));
        putIfNotEmpty(request, "imei", imei);
        String number = ConfigManager2.getInstance().getPhoneNumber(simIndex);
        if (!TextUtils.isEmpty(number)) {
            JSONObject myPhoneNo = new JSONObject();
            myPhoneNo.put("type", 5);
            myPhoneNo.put("raw_text", number);
            request.put("my_phone_num", myPhoneNo);
        }
        // The network type is read through the application context taken above.
        request.put("net_type", NetworkUtil.getNetType(application));

    }


    /**
     * Ignores both arguments and returns false.
     */
    public static boolean isUploadEnabled(Context context, int txtMsgCount) {

        return false;
    }
}

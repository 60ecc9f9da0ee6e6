package com.soldaren.util.cmcc;

import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the requests sent to China Mobile's web page (callWebMethod):
 * {"action": method, "data": {"ringInfo": {"id", "name", "singer"}}}, with the same keys the page
 * uses in its replies.
 */
class CmccJsonUtils {
	private static final String TAG = "CmccJsonUtils";

	private CmccJsonUtils() {
	}

	/**
	 * The request for method; ring may be null. Null when the JSON cannot be built.
	 */
	static String getJsonFromParams(String method, RingData ring) {
		try {
			JSONObject json = new JSONObject();
			json.put("action", method);
			JSONObject data = new JSONObject();
			if (ring != null) {
				JSONObject ringInfo = new JSONObject();
				ringInfo.put("id", ring.cid);
				ringInfo.put("name", ring.name);
				ringInfo.put("singer", ring.artist);
				data.put("ringInfo", ringInfo);
			}
			json.put("data", data);
			return json.toString();
		} catch (JSONException e) {
			DDLog.e(TAG, "getJsonFromParams: " + e);
			return null;
		}
	}
}

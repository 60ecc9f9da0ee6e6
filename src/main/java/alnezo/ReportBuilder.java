/*
 * Turns a list of CallRecord entries into QueryItem messages, attaches device details from Build,
 * and submits them through HarassingCallChecker.queryHarassingCall, returning its QueryResult.
 * Each record supplies fixed fields, key/value pairs for comment, operation sequence, marker
 * scene, query id and tucao text, and extra values through addExtra. Empty optional fields are
 * skipped, and encoding or JSON errors drop only the affected pair.
 */
package alnezo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class ReportBuilder {
	private static final String TAG = "gz";

	public static QueryResult buildReport(Context context, String queryId,
			List<CallRecord> records) {
		QueryResult result = null;

		// A null or empty list returns null without any query.
		if (records == null || records.size() <= 0) {
			return result;
		}

		Vector<QueryItem> queryItems = new Vector<>();
		for (int i = 0; i < records.size(); ++i) {
			CallRecord record = records.get(i);
			// Null entries are skipped but i still advances, so setIndex keeps the record's
			// position in the original list and indices can have gaps.
			if (record == null) {
				continue;
			}

			Message2Builder message = Message2.newBuilder();
			if (record.title != null) {
				message.setTitle(new String(record.title));
			}
			message.setLevel(5);

			QueryItemBuilder queryItem = QueryItem.newBuilder();
			queryItem.setIndex(i);
			queryItem.setNumber(record.number);
			queryItem.setName(record.name);
			queryItem.setTimestamp(record.timestamp);
			queryItem.setCategory(record.category);
			queryItem.setMessage(message.build());

			// The pair value is the JSON comment and attitude joined by "||", so
			// {"comment":"spam","attitude":"bad"} gives spam||bad; if either key is missing
			// getString throws and no cm pair is added.
			if (record.commentJson != null && record.commentJson.length() > 0) {
				try {
					JSONObject json = null;
					KeyValueBuilder kv = null;
					json = new JSONObject(record.commentJson);
					kv = KeyValue.newBuilder();
					kv.setKey(new String("cm".getBytes()));
					String comment = json.getString("comment") + "||"
							+ json.getString("attitude");
					kv.setValue(new String(comment.toString().getBytes(
							"UTF-8")));
					queryItem.addValue(kv.build());
				} catch (Exception e) {

				}
			}

			if (record.operSeq != null && record.operSeq.length() > 0) {
				try {
					KeyValueBuilder oper_seq = KeyValue.newBuilder();
					oper_seq.setKey(new String("oper_seq".getBytes()));
					oper_seq.setValue(new String(record.operSeq.getBytes("UTF-8")));
					queryItem.addValue(oper_seq.build());
				} catch (Exception e) {

				}
			}

			String scene = describeSource(record);
			if (!TextUtils.isEmpty(scene)) {
				try {
					KeyValueBuilder mks = KeyValue.newBuilder();
					mks.setKey(new String("marker_scene".getBytes()));
					mks.setValue(new String(scene.getBytes("UTF-8")));
					queryItem.addValue(mks.build());
				} catch (Exception e) {

				}
			}

			if (!TextUtils.isEmpty(queryId)) {
				try {
					KeyValueBuilder qid = KeyValue.newBuilder();
					qid.setKey(new String("marker_qid".getBytes()));
					qid.setValue(new String(queryId.getBytes("UTF-8")));
					queryItem.addValue(qid.build());
				} catch (Exception e) {

				}
			}

			// Only result code 0 counts as success.
			if (record.resultCode == 0) {
				queryItem.setSuccess(true);
			} else {
				queryItem.setSuccess(false);
			}

			// Duration is attached only when the record has a non-empty title.
			if (!TextUtils.isEmpty(record.title)) {
				queryItem.setDuration(record.duration);
			}

			if (!TextUtils.isEmpty(record.tucao)) {
				try {
					KeyValueBuilder tucao_txt = KeyValue.newBuilder();
					tucao_txt.setKey(new String("marker_tucao".getBytes()));
					tucao_txt.setValue(new String(record.tucao.getBytes("UTF-8")));
					queryItem.addValue(tucao_txt.build());
				} catch (Exception e) {

				}
			}

			addExtra(queryItem, "extra_marks", record.extraMarks);
			addExtra(queryItem, "network", record.network);
			addExtra(queryItem, "query_cosuming", record.queryConsuming);
			addExtra(queryItem, "photo_cosuming", record.photoConsuming);
			addExtra(queryItem, "query_callback_state", record.queryCallbackState);
			addExtra(queryItem, "photo_callback_state", record.photoCallbackState);
			addExtra(queryItem, "tucao_tags", record.tucaoTags);
			addExtra(queryItem, "large_y_before", record.largeYBefore);
			addExtra(queryItem, "large_y_after", record.largeYAfter);
			addExtra(queryItem, "mini_y_before", record.miniYBefore);
			addExtra(queryItem, "mini_y_after", record.miniYAfter);
			addExtra(queryItem, "exts", record.exts);

			queryItems.add(queryItem.build());
		}

		HashMap<String, String> deviceInfo = new HashMap<>(11);
		deviceInfo.put("device_info_manufacturer", Build.MANUFACTURER);
		deviceInfo.put("device_info_brand", Build.BRAND);
		deviceInfo.put("device_info_model", Build.MODEL);
		deviceInfo.put("device_info_device", Build.DEVICE);
		deviceInfo.put("device_info_product", Build.PRODUCT);
		deviceInfo.put("device_info_sdk_int",
				String.valueOf(Build.VERSION.SDK_INT));
		deviceInfo.put("device_info_version_release", Build.VERSION.RELEASE);

		// deviceInfo always holds seven keys, even with null Build values, so the query runs
		// whenever the record list was non-empty, even if every entry was null and queryItems is
		// empty.
		if (queryItems.size() > 0 || deviceInfo.size() > 0) {
			result = new HarassingCallChecker(context).queryHarassingCall(
					context, queryItems, deviceInfo,
					Config.getBaseParams(context), Config.getVersion());
		}

		return result;
	}

	/**
	 * Combines the markers: local A and cloud B give Local:A&&Cloud:B, only one gives just its
	 * part, and neither gives an empty string, which the caller skips.
	 */
	private static String describeSource(CallRecord record) {
		String result = "";
		boolean hasLocal = false;

		if (record.localMarker != null && record.localMarker.length() > 0) {
			result += "Local:";
			result += record.localMarker;
			hasLocal = true;
		}

		if (record.cloudMarker != null && record.cloudMarker.length() > 0) {
			if (hasLocal) {
				result += "&&";
			}
			result += "Cloud:";
			result += record.cloudMarker;
		}

		return result;
	}

	/**
	 * Adds nothing when key or value is empty; an encoding failure is swallowed.
	 */
	private static void addExtra(QueryItemBuilder item, String key, String value) {
		if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
			try {
				KeyValueBuilder kv = null;
				kv = KeyValue.newBuilder();
				kv.setKey(new String(key.getBytes("UTF-8")));
				kv.setValue(new String(value.getBytes("UTF-8")));
				item.addExtraValue(kv.build());
			} catch (Exception e) {

			}
		}
	}
}

/*
 * Looks up the user's default ring for one of three ServiceType values and delivers it to a
 * ResponseHandler as a CailingInfo. getDefaultCailing captures a Handler on the main looper and
 * then runs the matching query on a DDThreadPool thread. The ct and cu queries make two blocking
 * requests: one gives the default id, and the other supplies the name and singer for that id. The
 * cm query reads ChinaMobileWebMgr's stored default ring and posts a DefaultRingTask when none is
 * usable. Results go through notifySuccess or notifyFailure, which post to that handler, so
 * callbacks run on the main thread.
 */
package com.soldaren.util.cailing;

import android.os.Handler;
import android.os.Looper;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.StringUtil;
import com.soldaren.util.cmcc.ChinaMobileWebMgr;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.cucc.ChinaUnicomUtils;

import java.util.List;

/**
 * 一些需要手机号码的帮助类
 */

public class CailingUtils {
	private static final String TAG="CailingUtils";

	/**
	 * Result record. The cm path copies all three fields from RingData, while the ct and cu paths
	 * set id first and fill songname and singer only when a second list has an entry with that id.
	 */
	public static class CailingInfo {
		public String id;
		public String songname;
		public String singer;
	}

	/**
	 * Always invoked on the main looper thread, because responseHandler is only ever called from
	 * runnables posted by notifySuccess and notifyFailure.
	 */
	public interface ResponseHandler {
		void onSuccess(CailingInfo cailing);
		void onFailure(String responseCode,String msg);
	}

	public static void getDefaultCailing(CommonUtils.ServiceType type,ResponseHandler responseHandler) {
		// Created on the calling thread but bound to the main looper, so the worker thread can
		// post callbacks back through it.
		final Handler handler = new Handler(Looper.getMainLooper());

		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				// Exactly one query runs per call; a type other than cm, cu or ct is only logged,
				// and the ResponseHandler is never called.
				if (type == CommonUtils.ServiceType.cm) {
					queryCmccDefault(handler,responseHandler);
				} else if (type == CommonUtils.ServiceType.cu) {
					queryCuccDefault(handler,responseHandler);
				} else if (type == CommonUtils.ServiceType.ct) {
					queryCtccDefault(handler,responseHandler);
				} else {
					DDLog.d(TAG,"wrong type");
				}
			}
		});
	}

	/**
	 * Requires ChinaMobileWebMgr to be initialised; otherwise it fails with code "-1" without
	 * reading anything.
	 */
	private static void queryCmccDefault(Handler handler, final ResponseHandler responseHandler) {
		if (ChinaMobileWebMgr.getInstance().isInited()) {
			RingData data = ChinaMobileWebMgr.getInstance().getDefaultRing();
			// A ring without a name counts as missing, so this falls through to the
			// DefaultRingTask path instead of reporting an empty song.
			if (data != null && !StringUtil.isNullOrEmpty(data.name)) {
				CailingInfo info = new CailingInfo();
				info.id = data.cid;
				info.songname = data.name;
				info.singer = data.artist;
				notifySuccess(handler, responseHandler, info);
			}
			else {
				// The task gets the same main-thread handler and ResponseHandler, and
				// DefaultRingHandler later reports the outcome through them.
				handler.post(new DefaultRingTask(handler,responseHandler));
			}
		} else {
			notifyFailure(handler, responseHandler, "-1", "sdk 尚未初始化");
		}
	}

	/**
	 * Posts instead of calling directly, so onFailure runs on the handler's thread even when
	 * invoked from the worker thread. It is package-private so DefaultRingHandler can reuse it.
	 */
	static void notifyFailure(final Handler handler, final ResponseHandler responseHandler, final String code, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				responseHandler.onFailure(code, msg);
			}
		});
	}

	/**
	 * Counterpart of notifyFailure for onSuccess, with the same hand-off to the handler's thread.
	 */
	static void notifySuccess(final Handler handler, final ResponseHandler responseHandler, final CailingInfo cailingInfo) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				responseHandler.onSuccess(cailingInfo);
			}
		});
	}

	private static void queryCtccDefault(final Handler handler, final ResponseHandler responseHandler) {
		UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
		RequstResult.BaseResult ringBoxResult = null;
		// With no phone number, no request is made.
		if (!StringUtil.isNullOrEmpty(user.getPhoneNum())) {
			ringBoxResult = ChinaTelecomUtils.getInstance().queryUserDefaultRingSync(user.getPhoneNum());
		}

		// A null result, whether from an empty phone number or from the query itself, reports a
		// failure here.
		if (ringBoxResult == null) {
			DDLog.d(TAG, "ctcc, phone number is empty");
			notifyFailure(handler, responseHandler, "-1", "");
			return ;
		}

		if (ringBoxResult.isSucceed() && ringBoxResult instanceof RequstResult.RingBoxResult) {
			RequstResult.RingBoxResult result = (RequstResult.RingBoxResult) ringBoxResult;

			// Only the first tone info is taken as the default; a missing result code or an empty
			// list fails with "-1".
			if (result.getResCode() != null && result.getToneInfos() != null && result.getToneInfos().size() > 0) {
				final CailingInfo cailingInfo = new CailingInfo();
				List<RequstResult.ToneInfo> toneInfos = result.getToneInfos();
				cailingInfo.id = toneInfos.get(0).getToneID();

				boolean hasProperly = false;

				// ringBoxResult is reused for the second query, so the failure branch below
				// reports the ring box query's code and message, not the first query's.
				ringBoxResult = ChinaTelecomUtils.getInstance().queryRingBoxSync(user.getPhoneNum());
				if (ringBoxResult.isSucceed() && ringBoxResult instanceof RequstResult.RingBoxResult) {
					toneInfos = ((RequstResult.RingBoxResult) ringBoxResult).getToneInfos();

					// Example: default id "T1" and a ring box holding "T0" and "T1" gives T1's
					// singer and name. If no entry matches, the call fails with "-1" even though
					// the id is known.
					for (RequstResult.ToneInfo ringInfo : toneInfos) {
						if (cailingInfo.id.equals(ringInfo.getToneID())) {
							hasProperly = true;
							cailingInfo.singer = ringInfo.getSingerName();
							cailingInfo.songname = ringInfo.getToneName();
							break;
						}
					}

					if (hasProperly) {
						notifySuccess(handler,responseHandler,cailingInfo);
					}
					else {
						notifyFailure(handler,responseHandler,"-1","");
					}
				}
				else {
					notifyFailure(handler,responseHandler,ringBoxResult.getResCode(),ringBoxResult.getResMsg());
				}
			}
			else {
				notifyFailure(handler,responseHandler,"-1","");
			}
		}
		else {
			notifyFailure(handler,responseHandler,ringBoxResult.getResCode(),ringBoxResult.getResMsg());
		}
	}

	/**
	 * Follows the same two-step pattern as the ct query: the tone settings give the id, and the
	 * user's tone list gives the details.
	 */
	private static void queryCuccDefault(final Handler handler, final ResponseHandler responseHandler) {
		RequstResult.BaseResult toneSetResult = ChinaUnicomUtils.getInstance().qryToneSetSync();
		if (toneSetResult.isSucceed() && toneSetResult instanceof RequstResult.QryToneSetResult) {
			RequstResult.QryToneSetResult result = (RequstResult.QryToneSetResult) toneSetResult;

			CailingInfo cailingInfo = new CailingInfo();

			if (result.settings != null) {
				for (int i = 0; i < result.settings.length; i++) {
					// The first setting whose toneType is "0" supplies the default id, and later
					// matches are ignored.
					if (result.settings[i].toneType.equals("0")) {
						cailingInfo.id = result.settings[i].toneID;
						DDLog.d(TAG, "default cucc cailing id:" + cailingInfo.id);
						break;
					}
				}
			}

			// A null settings array or no matching setting leaves id null and fails with "-1".
			if (!StringUtil.isNullOrEmpty(cailingInfo.id)) {
				boolean hasProperly = false;

				RequstResult.BaseResult qryUserToneResult = ChinaUnicomUtils.getInstance().qryUserToneSync();
				// Only the result type is checked here; a null or empty ringList fails with "-1".
				if (qryUserToneResult instanceof RequstResult.QryUserToneResult) {
					RequstResult.RingConciseInfo[] ringConciseInfos = ((RequstResult.QryUserToneResult) qryUserToneResult).ringList;
					if (ringConciseInfos != null && ringConciseInfos.length > 0) {
						for (int i =0; i < ringConciseInfos.length; i++) {
							if (cailingInfo.id.equals(ringConciseInfos[i].ringID)) {
								hasProperly = true;
								cailingInfo.songname = ringConciseInfos[i].ringName;
								cailingInfo.singer = ringConciseInfos[i].ringSinger;
								break;
							}
						}

						if (hasProperly) {
							notifySuccess(handler,responseHandler,cailingInfo);
						}
						else {
							notifyFailure(handler,responseHandler,"-1","");
						}
					}
					else {
						notifyFailure(handler,responseHandler,"-1","");
					}
				}
				else {
					notifyFailure(handler,responseHandler,"-1","");
				}
			}
			else {
				notifyFailure(handler,responseHandler,"-1","");
			}
		}else {

			notifyFailure(handler,responseHandler,toneSetResult.getResCode(),toneSetResult.getResMsg());
		}
	}
}

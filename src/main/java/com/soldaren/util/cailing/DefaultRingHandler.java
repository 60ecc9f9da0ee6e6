/*
 * Request callback bound to a DefaultRingTask for the cm default ring. On failure it reports code
 * "-1" to the task's handler and ResponseHandler. On success it reads ChinaMobileWebMgr's default
 * ring again and reports it as a CailingInfo only when one is present.
 */
package com.soldaren.util.cailing;

import com.soldaren.base.bean.RingData;
import com.soldaren.util.cmcc.ChinaMobileWebMgr;

class DefaultRingHandler extends  RequestHandler {
	final DefaultRingTask ringTask;

	DefaultRingHandler(DefaultRingTask ringTask) {
		this.ringTask = ringTask;
	}

	@Override
	public void onFailure(RequstResult.BaseResult result) {
		super.onFailure(result);
		CailingUtils.notifyFailure(ringTask.handler, ringTask.responseHandler, "-1", "RingBoxResult 格式错误");
	}

	@Override
	public void onSuccess(RequstResult.BaseResult result) {
		super.onSuccess(result);

		RingData data = ChinaMobileWebMgr.getInstance().getDefaultRing();
		if (data != null) {
			CailingUtils.CailingInfo info = new CailingUtils.CailingInfo();
			info.id = data.cid;
			info.songname = data.name;
			info.singer = data.artist;
			CailingUtils.notifySuccess(ringTask.handler, ringTask.responseHandler, info);
		}
	}
}

package com.soldaren.util.cailing;

import android.os.Handler;

import com.soldaren.util.cmcc.ChinaMobileWebMgr;

/**
 * Asks China Mobile for the user's default ring-back tone when none is cached yet; the answer
 * comes back through DefaultRingHandler to responseHandler, on handler's thread.
 */
class DefaultRingTask implements Runnable {
	final Handler handler;
	final CailingUtils.ResponseHandler responseHandler;

	DefaultRingTask(Handler handler, CailingUtils.ResponseHandler responseHandler) {
		this.handler = handler;
		this.responseHandler = responseHandler;
	}

	@Override
	public void run() {
		ChinaMobileWebMgr.getInstance().queryDefaultRingByApp(new DefaultRingHandler(this));
	}
}

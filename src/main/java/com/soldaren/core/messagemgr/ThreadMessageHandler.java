/*
 * Supplies an Android Handler: the no-argument constructor starts a dedicated HandlerThread and
 * binds to its looper, while the Looper constructor binds to the given looper and starts no
 * thread.
 */
package com.soldaren.core.messagemgr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class ThreadMessageHandler {
	private HandlerThread handlerThread = null;
	private Handler handler = null;
	
	public ThreadMessageHandler(){
		handlerThread = new HandlerThread("core.ThreadMessageHandler");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	public ThreadMessageHandler(Looper looper) {
		handler = new Handler(looper);
	}
}

package com.soldaren.core.daemon.dualprocess;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.lang.ref.WeakReference;

public class DaemonRemoteServiceImpl {
	/**
	 * Watches DaemonLocalService from the caller's context and restarts and rebinds it whenever
	 * the connection drops.
	 */
	private static class RemoteServiceConnection implements ServiceConnection {
		/**
		 * Weak, so the connection doesn't keep the binding context alive.
		 */
		private WeakReference<Context> contextRef;

		private RemoteServiceConnection(Context context) {
			this.contextRef = new WeakReference<>(context);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				Context context = contextRef.get();
				// Started and bound again, each time with a fresh connection that watches the new
				// binding.
				context.startService(new Intent(context, DaemonLocalService.class));
				context.bindService(new Intent(context, DaemonLocalService.class), new RemoteServiceConnection(context), Context.BIND_AUTO_CREATE);
				context.unbindService(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private DaemonRemoteServiceImpl() {
	}

	/**
	 * 绑定守护进程服务
	 *
	 * @param context 上下文
	 */
	public static void onStartCommand(Context context) {
		try {
			context.bindService(new Intent(context, DaemonLocalService.class), new RemoteServiceConnection(context), Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

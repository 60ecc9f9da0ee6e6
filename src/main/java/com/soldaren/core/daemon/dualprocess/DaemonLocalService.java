package com.soldaren.core.daemon.dualprocess;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.soldaren.core.daemon.R;

/**
 * <p>
 * 与目标服务互相绑定监控
 * </p>
 */
public class DaemonLocalService extends Service {

	/**
	 * Bound to the target service; when that connection drops, the target is started and bound
	 * again with a new connection.
	 */
	private class LocalServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				Class<?> clz = getTargetServiceClass();

				if (clz == null) return;

				// Started as well as bound, so it keeps running on its own once this binding goes
				// away.
				Intent startService = new Intent(DaemonLocalService.this, clz);
				startService(startService);

				Intent bindService = new Intent(DaemonLocalService.this, clz);
				bindService(bindService, new LocalServiceConnection(), Context.BIND_AUTO_CREATE);
				unbindService(this);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public DaemonLocalService() {
	}

	@Nullable
	private Class<?> getTargetServiceClass() throws ClassNotFoundException {
		// The target class name comes from a string resource; a name with no matching class throws
		// ClassNotFoundException.
		final String targetServiceName = this.getString(R.string.daemon_target_service_name);
		return Class.forName(targetServiceName);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Class<?> clz = getTargetServiceClass();

			Intent bindService = new Intent(this, clz);
			// BIND_AUTO_CREATE creates the target service if it isn't running.
			bindService(bindService, new LocalServiceConnection(), Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}

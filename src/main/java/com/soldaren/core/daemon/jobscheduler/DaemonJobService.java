package com.soldaren.core.daemon.jobscheduler;

import android.app.ActivityManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.soldaren.core.daemon.R;
import com.soldaren.core.daemon.dualprocess.DaemonLocalService;

import java.util.List;

/**
 * <p>
 * 开机启动调度任务及关闭调度任务
 * </p>
 */
@RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
public class DaemonJobService extends JobService {
	/**
	 * Periodically restarts the target service and DaemonLocalService when they are not running.
	 */
	private static final String LOG_TAG = "DaemonJobService";

	/**
	 * 服务是否已运行
	 *
	 * @param context            上下文
	 * @param serviceClassName   服务Class名称
	 * @return boolean 是否已运行
	 */
	@SuppressWarnings("deprecation")
	private boolean isServiceRunning(Context context, String serviceClassName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		if (activityManager == null) return false;

		// Only the first 10 services reported are examined; a service outside them counts as not
		// running.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(10);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
			if (TextUtils.equals(runningServiceInfo.service.getClassName(), serviceClassName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 适配开启服务
	 *
	 * @param clz Class
	 */
	private void startServiceCompat(Class<?> clz) {
		// Tried as an ordinary start first; the extra tells the target which way it was started.
		Intent startService = new Intent(this, clz);
		try {
			startService.putExtra("is_foreground_service", false);
			startService(startService);
		} catch (Exception startException) {
			// On O and later a failed start is retried as a foreground service; below O the
			// failure is ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startService.putExtra("is_foreground_service", true);
				startForegroundService(startService);
			}
		}
	}

	/**
	 * 取消启动计划
	 *
	 * @param context 上下文
	 */
	public static void cancel(@NonNull Context context) {
		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (jobScheduler == null) return;
		try {
			jobScheduler.cancel(JOB_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			context.stopService(new Intent(context, DaemonJobService.class));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "cancel: stop service error " + e.getMessage());
		}
	}

	/**
	 * Shared by schedule, cancel and the job itself; scheduling with the same id replaces the
	 * earlier job.
	 */
	private static final int JOB_ID = 1000;


	/**
	 * 注册开机启动
	 *
	 * @param context 上下文
	 */
	public static void schedule(@NonNull Context context) {

		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

		if (jobScheduler == null) return;

		// The component must be this service, declared in the manifest, or schedule fails.
		JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context.getPackageName(), DaemonJobService.class.getName()));

		// Persisted jobs survive reboot, which needs the RECEIVE_BOOT_COMPLETED permission.
		builder.setPersisted(true);
		builder.setRequiresDeviceIdle(false);
		builder.setRequiresCharging(false);

		// From N on, periodic jobs run at most every 15 minutes, so a one-shot job delayed 60 *
		// 1000 ms (1 minute) is used and onStartJob schedules it again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			/*
			  设置 Job 最少延迟多久执行
			 */
			builder.setMinimumLatency(60 * 1000);
		} else {
			/*
			 设置周期任务的间隔
			 */
			builder.setPeriodic(60 * 1000);
		}

		// No network requirement, so the job also runs without a connection.
		builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);

		try {
			// 取消当前 job，使其按照新设置重新加入调度
			jobScheduler.cancel(JOB_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The result is only logged; a failed schedule is not retried here.
			int result = jobScheduler.schedule(builder.build());
			Log.d(LOG_TAG, "schedule: success or fail - " + result);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "schedule: job scheduler error " + e.getMessage());
		}

		try {
			context.startService(new Intent(context, DaemonJobService.class));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "schedule: start service error " + e.getMessage());
		}
	}


	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOG_TAG, "onCreate: ");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(LOG_TAG, "onDestroy: ");
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		Log.d(LOG_TAG, "onStartJob: " + params);

		// The one-shot job has to be scheduled again here, or it never runs a second time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Android N 以上要重新注册 job
			schedule(this);
		}

		String targetServiceName = this.getString(R.string.daemon_target_service_name);
		try {
			Class<?> clz = Class.forName(targetServiceName);
			// Checked before the target is started, so a restart in this run doesn't change it.
			boolean isDaemonServiceRunning = isServiceRunning(this, DaemonLocalService.class.getName());
			if (!isServiceRunning(this, targetServiceName)) {
				startServiceCompat(clz);
			}
			if (!isDaemonServiceRunning) {
				Intent service = new Intent(this, DaemonLocalService.class);
				startService(service);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// False: all work is done synchronously, so the job counts as finished.
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate this service after killing it.
		return Service.START_STICKY;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		Log.d(LOG_TAG, "onStopJob: " + params);
		// False: a stopped job is not rescheduled by the system; the next run comes from schedule.
		return false;
	}
}

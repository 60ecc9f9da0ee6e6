/*
 * Advances upload progress on a clock rather than from bytes sent, reporting each value through
 * the uploader.
 */
package com.soldaren.mod.userlist;

import java.util.TimerTask;

class RingUploadTimerTask extends TimerTask {
	final RingUploadTask task;

	RingUploadTimerTask(RingUploadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.uploader.progress++;
		// At one step per 600 ms, 95 is reached after about 57 seconds; the timer is then
		// cancelled.
		if (task.uploader.progress > 95) {
			task.uploader.progress = 95;
			task.uploader.timer.cancel();
		}

		task.uploader.notifyUploadProcess(task.ringData, task.uploader.progress);
	}
}

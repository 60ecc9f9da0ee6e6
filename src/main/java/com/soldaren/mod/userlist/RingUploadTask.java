/*
 * Runs one ring upload on a pool thread: starts a progress timer, gets a rid if the ring has none,
 * stores the local file through BcsUtils.putObject under the rid and the file's extension, then
 * reports the upload to the server with index. Each failing step stops the task, tells the
 * uploader, and logs a USER_RING_UPLOAD event naming that step; success logs "success". Progress
 * and the timer live on the shared RingUploader.
 */
package com.soldaren.mod.userlist;

import android.text.TextUtils;

import com.soldaren.App;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.util.BcsUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.util.HttpRequest;

import java.util.HashMap;
import java.util.Timer;

class RingUploadTask implements Runnable {
	final RingUploader uploader;
	final MakeRingData ringData;
	final int index;

	RingUploadTask(RingUploader uploader, MakeRingData ringData, int index) {
		this.uploader = uploader;
		this.ringData = ringData;
		this.index = index;
	}

	@Override
	public void run() {
		// Progress is reset and the timer stored on the uploader first, because notifyUploadFail
		// and notifyUploadComplete cancel it; it ticks at once and then every 600 ms.
		uploader.progress = 0;
		Timer timer = new Timer();
		uploader.timer = timer;
		timer.schedule(new RingUploadTimerTask(this), 0, 600);

		String rid = ringData.rid;
		HashMap<String, String> map = new HashMap<>();
		// An empty rid means the ring is new; an empty or "0" reply from httpGenRid counts as
		// failure, and a good rid is written back into ringData.
		if (ringData.rid.equals("")) {
			rid = HttpRequest.httpGenRid();
			if (TextUtils.isEmpty(rid) || rid.equals("0")) {
				//获取rid失败
				DDLog.e("RingUploader", "genrid error");
				uploader.notifyUploadFail(ringData);

				map.put("ret", "genrid error");
				StatisticsHelper.onEvent(App.getContext(), "USER_RING_UPLOAD", map);

				return;
			}
			DDLog.d("RingUploader", "genrid,success. rid:" + rid);
			ringData.rid = rid;
		}

		String localPath = ringData.localPath;
		String ext = FileUtils.getFileExtension(localPath);
		boolean bRet = BcsUtils.putObject(localPath, ringData.rid + "." + ext, ringData.makeType);
		if (!bRet) {
			DDLog.e("RingUploader", "bcs 上传失败");
			uploader.notifyUploadFail(ringData);

			map.put("ret", "bcs upload error");
			StatisticsHelper.onEvent(App.getContext(), "USER_RING_UPLOAD", map);

			return;
		}
		DDLog.d("RingUploader", "bcs 上传成功");

		//bcs上传成功，将上传后的铃声信息通知到服务器
		if (HttpRequest.httpUploadSuccess(ringData, String.valueOf(index))) {
			DDLog.d("RingUploader", "上传后的铃声数据通知服务器。 成功");
			uploader.notifyUploadComplete(ringData);

			map.put("ret", "success");
			StatisticsHelper.onEvent(App.getContext(), "USER_RING_UPLOAD", map);

		} else {
			DDLog.d("RingUploader", "上传后的铃声数据通知服务器。 失败");
			uploader.notifyUploadFail(ringData);

			map.put("ret", "upload inform error");
			StatisticsHelper.onEvent(App.getContext(), "USER_RING_UPLOAD", map);
		}
	}
}

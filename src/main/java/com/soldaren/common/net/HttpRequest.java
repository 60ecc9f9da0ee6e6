/*
 * Downloads a URL into a file over HttpURLConnection, resuming from a byte offset, and reports
 * start, progress, cancel, failure and finish to an optional listener. The caller cancels by
 * setting cancel[0] to true from another place. The flag is checked after the connection is
 * opened, after it connects, before reading and after each read. The method returns true only when
 * the whole stream was written, and it calls onDownloadFinish only after the connection and file
 * are closed.
 */
package com.soldaren.common.net;

import com.soldaren.common.log.DDLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 用来做HTTP请求的utility，主要用户软件更新的下载
 *
 */
public class HttpRequest {
	private static final String TAG = HttpRequest.class.getSimpleName();

	/** 下载文件到指定路径，不支持取消 */
	public static boolean downloadFile(String url, String path, long start_pos,
			IDownSoftListener listener) {
			// A new one-element array that no other code holds, so this overload can never be
			// cancelled.
			return downloadFile(url, path, start_pos, new Boolean[]{false}, listener);
	}

	/**
	 * Failure codes passed to onDownloadFailed are 0 when the reported length is not positive, -1
	 * for a malformed URL, -2 for an I/O error and -3 for any other exception.
	 */
	public static boolean downloadFile(String url, String path, long start_pos, Boolean[] cancel,
			IDownSoftListener listener) {
		DDLog.d(TAG, "download soft: url = " + url);
		DDLog.d(TAG, "download soft: path = " + path);
		DDLog.d(TAG, "start_pos = " + start_pos);
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile fos = null;
		boolean finished = false;
		try {
			URL url1 = new URL(url); // 创建URL
			conn = (HttpURLConnection) url1.openConnection();
			DDLog.d(TAG,"download soft: conn = " + conn.toString());
			if(cancel[0]){
				if (listener != null) {
					listener.onDownloadCancel();
				}
				return false;
			}
			// Asks the server for bytes from start_pos onward. The file is written from the same
			// offset below, or from 0 when the server sends the whole file.
			conn.setRequestProperty("RANGE", "bytes=" + start_pos + "-");
			conn.connect();
			if(cancel[0]){
				if (listener != null) {
					listener.onDownloadCancel();
				}
				return false;
			}
			DDLog.d(TAG,"download soft: connect finished!");
			// A plain 200 reply to a ranged request means the body is the whole file, so writing
			// restarts at offset 0.
			if (start_pos > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				start_pos = 0; // 服务器返回完整文件，从头写入
			}
			int fileSize = conn.getContentLength();//根据响应获取文件大小
			if (fileSize > 0) {
				// Example: resuming at 500 with a content length of 1500 gives 2000, so progress
				// starts at 500 * 100 / 2000 = 25.
				fileSize += (int) start_pos; // 续传时加上已下载部分，得到文件总大小
				if(cancel[0]){
					if (listener != null) {
						listener.onDownloadCancel();
					}
					return false;
				}
				if (listener != null) {
					listener.onDownloadStart(fileSize);
				}
				DDLog.d(TAG,"download soft: filesize = " + fileSize);
				is = conn.getInputStream();
				fos = new RandomAccessFile(path,"rw");
				fos.seek(start_pos); // 定位到续传的起始位置
				byte[] bs = new byte[10 * 1024];
				long progress = start_pos * 100 / fileSize, new_progress;
				int len;
				while ((len = is.read(bs, 0, bs.length)) > 0) {
					if(cancel[0]){
						if (listener != null) {
							listener.onDownloadCancel();
						}
						// Returning here still runs the finally block, so the connection and file
						// are closed, and the partly written file is left in place.
						return false;
					}
					fos.write(bs, 0, len);
					start_pos += len;
					new_progress = start_pos * 100 / fileSize;
					// Progress is reported only after it has moved at least two points since the
					// last report, for example from 25 to 27 but not from 25 to 26.
					if (listener != null && (new_progress - progress > 1)) {
						listener.onDownloadProgress(start_pos, fileSize);
						progress = new_progress;
					}
				}

				finished = true;
			} else {
				DDLog.d(TAG,"download soft: filesize Error! filesize= " + fileSize);
				if (listener != null) {
					listener.onDownloadFailed(0);
				}
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			if (null != listener) {
				listener.onDownloadFailed(-1);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (null != listener) {
				listener.onDownloadFailed(-2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 表示系统异常
			if (null != listener) {
				listener.onDownloadFailed(-3);
			}
		} finally {
			// 无论成功失败，都会关闭http的输入输出
			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 下载完成的回调在关闭连接和文件之后、异常捕获之外执行
		if (finished) {
			if (listener != null) {
				listener.onDownloadFinish();
			}
			return true;
		}

		return false;
	}
}

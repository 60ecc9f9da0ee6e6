/*
 * Chooses the CDN host and the server host the app should use, by resolving names with a bounded
 * wait and downloading a small check file. detect reads hosts, test URLs, the timeout and the
 * retry count from ServerConfig, then returns at once after starting two worker threads. One
 * worker settles availableCdnHost; the other, if the default server host fails, settles
 * availableDDServerHost on one of three configured IPs. Both fields are static volatile, written
 * under the write lock and read under the read lock by the two getters, so callers see the
 * defaults until the workers finish.
 */
package com.soldaren.wallpaper.utils;

import android.net.NetworkInfo;
import android.os.Handler;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.HttpRequest;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.kernel.ServerConfig;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DnsDetector {
	private static final String TAG = "dnsdetector";

	// 校验文件名，文件内容应为字符串ok
	private static final String verifyHost1 = "verify.test";
	private static final String verifyHost2 = "verify.test";
	private static final String verifyHost3 = "verify.test";
	private static final String verifyHost4 = "verify.test";

	/**
	 * Taken from the wallpaper.server.host system property, with a built-in fallback; the IP
	 * fallback in detect also searches serverTestUrl for this text.
	 */
	private static final String defaultServerHost = System.getProperty("wallpaper.server.host", "app-host.example");

	/**
	 * Static and volatile, shared across threads, and keeps this default until the CDN worker
	 * overwrites it.
	 */
	private static volatile String availableCdnHost = "primary-mirror.example";
	private static volatile String availableDDServerHost = defaultServerHost;

	// cdn的默认配置站点
	private String cdnSite1 = "primary-mirror.example";
	private String cdnTestUrl1 = "";
	private String cdnSite2 = "backup-mirror.example";
	private String cdnTestUrl2 = "";
	// 多多服务器测试url
	private String serverTestUrl = "";

	/**
	 * detect overwrites both from config, passing these same values as conversion defaults.
	 */
	private int timeoutMs = 8000; 	// 测试的超时时间，默认8秒
	private int retryTimes = 3; 	// 尝试几次测试失败后才认为域名不可用

	/**
	 * Performs one InetAddress.getByName lookup on its own thread so the caller can bound the wait
	 * with join(timeout), since getByName takes no timeout. If the lookup fails or is still
	 * running when join returns, getIP yields null.
	 */
	public static class DNSLookupThread extends Thread {
		private String host = null;
		private InetAddress address = null;

		public DNSLookupThread(String host) {
			this.host = host;
		}

		/**
		 * Both accessors are synchronized, so an address set by the lookup thread is visible to
		 * the thread that calls getIP after join.
		 */
		private synchronized void setAddress(InetAddress address) {
			this.address = address;
		}

		public synchronized String getIP() {
			if (address != null) {
				return address.getHostAddress();
			} else {
				return null;
			}
		}

		@Override
		public void run() {
			// On UnknownHostException address stays null, which getIP reports as failure.
			try {
				setAddress(InetAddress.getByName(host));
			} catch (UnknownHostException e) {
			}
		}
	}

	private static final DnsDetector INSTANCE = new DnsDetector();

	private Handler handler;

	/**
	 * Guards the two static host fields; only detect's worker threads take the write lock.
	 */
	private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	private final Lock readLock = rwl.readLock();
	private final Lock writeLock = rwl.writeLock();

	private DnsDetector() {}

	public static DnsDetector getInstance() {
		return INSTANCE;
	}
	// 下载校验文件并检查其内容，返回是否下载成功
	// 该接口仅被本模块内部线程调用，不用考虑与外部代码的同步问题，但是需要考虑本模块内代码的同步问题。
	private boolean verifyFile(String urlString, String localFileName, boolean isCdn) {
		// The returned value is the download result alone. The content check (trimmed text equal
		// to "ok", ignoring case) only feeds the contentSuc statistic.
		boolean success = false;
		InputStream input = null;
		String content = "";
		DDLog.d(TAG, "verify file url:" + urlString);
		localFileName = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.CACHE) + localFileName;

		success =  HttpRequest.downloadFile(urlString, localFileName, 0, null);
		DDLog.d(TAG, (isCdn ? "CDN_check" : "melnodex_check") + "download file success:" + success);
		if (success && FileUtils.fileExists(localFileName)) {
			try {
				input = new FileInputStream(localFileName);
				byte[] buff = new byte[256];
				// A single read returns at most 256 bytes; a file holding "ok" plus a newline
				// gives len 3 and content "ok" after trim.
				int len = input.read(buff); // 读取全部文件可能会出现Out of memory的问题，这里就读256个字节
				if (len != -1) {
					content = new String(buff, 0, len).trim();
				}
				DDLog.d(TAG, (isCdn ? "CDN_check" : "melnodex_check") + " verify file content:" + content);
				if (!"ok".equalsIgnoreCase(content) && content.length() > 256) {
					content = content.substring(0, 256);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (input != null) {
						input.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		Map<String, String> eventParams = new HashMap<>();
		DDLog.d(TAG, (isCdn ? "CDN_check" : "melnodex_check") + " [isVerifyFileOk]:" + success);
		// downSuc and res both carry the download result.
		eventParams.put("downSuc", success ? "true" : "false");
		boolean contentSuc = "ok".equalsIgnoreCase(content);
		eventParams.put("contentSuc", contentSuc ? "true" : "false");
		eventParams.put("res", success ? "true" : "false");
		StatisticsHelper.onEvent(CommonUtils.getAppContext(), (isCdn ? "EVENT_CHECK_CDN_BY_CONTENT" : "EVENT_CHECK_SERVER_BY_CONTENT"), eventParams);

		return success;
	}
	// 调用detect函数会马上返回，然后开始对cdn域名做可用性测试，得到可用的cdn域名。
	public void detect(Handler handler) {
		// Without privacy consent it returns before touching any field, so the getters keep their
		// current values.
		if (!BaseApplication.getBaseApplication().isAgreePrivacy()){
			return;
		}
		this.handler = handler;
		cdnSite1 = (String) ServerConfig.getInstance().getConfig("cdn_test_site1");
		cdnTestUrl1 = (String) ServerConfig.getInstance().getConfig("cdn_test_url1");
		cdnSite2 = (String) ServerConfig.getInstance().getConfig("cdn_test_site2");
		cdnTestUrl2 = (String) ServerConfig.getInstance().getConfig("cdn_test_url2");
		serverTestUrl = (String) ServerConfig.getInstance().getConfig("server_test_url");

		// 8000 and 3 are passed to convertToInt as the defaults for these settings.
		timeoutMs = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("cdn_test_timeout"), 8000);
		retryTimes = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("cdn_tst_times"), 3);

		DDLog.d(TAG, "detect start");
		DDLog.d(TAG, "online cdn1:" + cdnSite1);
		DDLog.d(TAG, "online cdn2:" + cdnSite2);
		DDLog.d(TAG, "online timeout:" + timeoutMs);
		DDLog.d(TAG, "online retry:" + retryTimes);

		// With no network info, or a network that is unavailable or not connected, no worker
		// starts and both hosts keep their values.
		final NetworkInfo info = CommonUtils.getNetworkInfo();
		if (info == null) {
			return;
		} else {
			if (!info.isAvailable() || !info.isConnected()) {
				return;
			}
		}

		// 测试cdn服务器可用性
		new Thread(new Runnable() {
			public void run() {
				boolean foundFlag = false;
				DNSLookupThread lookupThread;
				// Up to retryTimes rounds, each with a fresh lookup waited on for at most
				// timeoutMs and then a check download. With the defaults 3 and 8000 that is up to
				// 24 s of lookup waiting plus downloads. If retryTimes is 0 or less, the loop is
				// skipped and the second site is chosen.
				for (int i = 0; i < retryTimes; ++i) {
					lookupThread = new DNSLookupThread(cdnSite1);
					lookupThread.start();

					try {
						// An interrupt is only logged; execution then checks getIP as if the wait
						// had ended.
						lookupThread.join(timeoutMs);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Short-circuit evaluation means the check download runs only when the lookup
					// produced an address.
					if ((lookupThread.getIP() != null) && (verifyFile(cdnTestUrl1, verifyHost1, true))) {
						foundFlag = true;
						DDLog.d(TAG, "cdn dns available:" + cdnSite1 + ", ip:" + lookupThread.getIP());
						writeLock.lock();
						try {
							availableCdnHost = cdnSite1;
						} finally {
							writeLock.unlock();
						}
						break;
					} else {
						DDLog.w(TAG, "cdn dns not work:" + cdnSite1 + ", retry times:" + (i + 1));
					}
				}
				// 只有前一个cdn无法解析才统计到另一个
				HashMap<String, String> eventParam = new HashMap<>();
				if (!foundFlag) {
					// The second site gets a single lookup with no retries and no file check; its
					// result only decides the statistics text.
					lookupThread = new DNSLookupThread(cdnSite2);
					lookupThread.start();
					try {
						lookupThread.join(timeoutMs);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (lookupThread.getIP() != null) {
						eventParam.put("result", "cdn2 success");
					} else {
						eventParam.put("result", "fail");
					}
					// 不管第二个cdn是否可用，都把可用cdn设置为第二个
					writeLock.lock();
					try {
						availableCdnHost = cdnSite2;
					} finally {
						writeLock.unlock();
					}
					DDLog.d(TAG, "availableCdn use cdn2:" + availableCdnHost);
				} else {
					eventParam.put("result", "cdn1 success");
				}
				DDLog.d(TAG, "*************melnodex cdn check, use cdn:" + availableCdnHost);
				StatisticsHelper.onEvent(CommonUtils.getAppContext(), "EVENT_CDN_TEST", eventParam);
				DDLog.d(TAG, "detect cdn dns end");
			}
		}).start();

		// 测试多多服务器域名可用性
		new Thread(new Runnable() {
			public void run() {
				// A single lookup of defaultServerHost with no retry loop, unlike the CDN worker.
				DNSLookupThread lookupThread = new DNSLookupThread(defaultServerHost);
				lookupThread.start();

				try {
					lookupThread.join(timeoutMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				HashMap<String, String> eventParam = new HashMap<>();
				// On success availableDDServerHost is left as it was.
				if ((lookupThread.getIP() != null) && (verifyFile(serverTestUrl, verifyHost2, false))) {
					eventParam.put("result", "success");
					DDLog.d(TAG, "melnodex server ip:" + lookupThread.getIP());
					DDLog.d(TAG, "*************melnodex server check, use host:" + defaultServerHost);
				} else {
					DDLog.w(TAG, "melnodex server dns lookup fail or verify file error");
					DDLog.d(TAG, "melnodex server dns lookup res:" + lookupThread.getIP());
					Map<String, String> eventParams = new HashMap<>();
					// info is the NetworkInfo captured when detect checked connectivity, so this
					// is the type at that moment.
					eventParams.put("network type", info.getTypeName());
					StatisticsHelper.onEvent(CommonUtils.getAppContext(), "EVENT_SERVER_NAME_ERROR", eventParams);
					// 多多服务器解析不成功，依次尝试配置的备用ip地址。
					boolean res1;
					boolean res2 = false;
					boolean res3 = false;
					String serverIP1 = (String) ServerConfig.getInstance().getConfig("server_test_ip1");
					String serverIP2 = (String) ServerConfig.getInstance().getConfig("server_test_ip2");
					String serverIP3 = (String) ServerConfig.getInstance().getConfig("server_test_ip3");

					// Swaps the host name text in the test URL for the configured IP, so the check
					// download targets that IP directly.
					String url = serverTestUrl.replace(defaultServerHost, serverIP1);

					res1 = verifyFile(url, verifyHost2, false);
					DDLog.d(TAG, "melnodex server ip1:" + serverIP1 + ", res:" + res1);
					// The IPs are tried in order and trying stops at the first success; res2 and
					// res3 stay false when their IPs are not tried.
					if (!res1) {
						url = serverTestUrl.replace(defaultServerHost, serverIP2);
						res2 = verifyFile(url, verifyHost2, false);
						DDLog.d(TAG, "melnodex server ip2:" + serverIP2 + ", res:" + res2);
						if (!res2) {
							url = serverTestUrl.replace(defaultServerHost, serverIP3);
							res3 = verifyFile(url, verifyHost2, false);
							DDLog.d(TAG, "melnodex server ip3:" + serverIP3 + ", res:" + res3);
						}
					}

					// If no IP verified, serverIP1 is still chosen, replacing the host name.
					writeLock.lock();
					try {
						if (res1) {
							availableDDServerHost = serverIP1;
						} else if (res2) {
							availableDDServerHost = serverIP2;
						} else if (res3) {
							availableDDServerHost = serverIP3;
						} else {
							availableDDServerHost = serverIP1;
						}
					} finally {
						writeLock.unlock();
					}
					DDLog.d(TAG, "*************melnodex server check, use ip:" + availableDDServerHost);
					eventParam.put("result", "fail");
				}

				StatisticsHelper.onEvent(CommonUtils.getAppContext(), "EVENT_SERVER_NAME_CHECK_RESULT", eventParam);
				DDLog.d(TAG, "detect melnodex server end");
			}
		}).start();
	}

	/**
	 * Returns the initial default until the CDN worker writes. The read lock lets readers share
	 * access and waits while a worker holds the write lock.
	 */
	public String getAvailableCdn() {
		readLock.lock();
		try {
			return availableCdnHost;
		} finally {
			readLock.unlock();
		}
	}

	public String getAvailableDDServer() {
		readLock.lock();
		try {
			return availableDDServerHost;
		} finally {
			//锁一定要释放
			readLock.unlock();
		}
	}

}

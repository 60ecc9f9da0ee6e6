/*
 * Produces a user ID cached in the static ANDROID_ID, trying sources in order: the Settings.Secure
 * ANDROID_ID, then the telephony device ID on API 28 and below, then an ID stored in a file in the
 * external device directory, then a new random UUID written to that file. Settings and telephony
 * are read only after privacy consent, and telephony also needs READ_PHONE_STATE. If every source
 * is empty, a fixed fallback string is used. generateUserID resolves the value once and reuses it;
 * resetUserID forces a new lookup.
 */
package com.soldaren.wallpaper.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.UUID;

public class MelnodexUserID {
	private static final String ID_FILE_NAME = "melnodex.id";

	/**
	 * Cached result; null or empty means not yet resolved.
	 */
	public static String ANDROID_ID = null;

	private static boolean hasPhoneStatePermission(Context context) {
		// 检查权限，这里会帮我们自己检测权限是否被授予
		// PackageManager.PERMISSION_GRANTED 是有权限的标准，没有权限时为 PackageManager.PERMISSION_DENIED
		return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns null without privacy consent or when the lookup throws; every exception is
	 * swallowed.
	 */
	private static String getSettingsAndroidId() {
		String id = null;

		try {
			if (BaseApplication.getBaseApplication().isAgreePrivacy()) {
				ContentResolver cr = CommonUtils.getAppContext().getContentResolver();
				id = DeviceIdentifierHooks.getSettingsString(cr, Settings.Secure.ANDROID_ID);
			}
		} catch (Exception ignored) {
		}

		return id;
	}

	// 第一次启动时，生成 User ID 并存储在 sdcard 中，有权限时优先使用IMEI号。否则随机生成。
	private static String loadUserId() {
		// 有权限且在9.0以下时可以使用IMEI号
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			if (hasPhoneStatePermission(CommonUtils.getAppContext()) && BaseApplication.getBaseApplication().isAgreePrivacy()) {
				TelephonyManager tm = (TelephonyManager) CommonUtils.getAppContext().getSystemService(
						Context.TELEPHONY_SERVICE);
				if (tm != null) {
					// IMEI值（设备的全球标识）
					String tmDevice = DeviceIdentifierHooks.getDeviceId(tm);

					if (!StringUtils.isEmpty(tmDevice)) {
						return tmDevice;
					}
				}
			}
		}

		// 先从文件中读取已保存的ID
		String result = null;

		// The directory string is joined directly with the file name.
		File devIdFile = new File(DirManager.getInstance().getExternalFileDir(EExternalFileDir.DEVICE) + ID_FILE_NAME);
		// 若文件存在,则进行读取
		if (devIdFile.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(devIdFile);
				byte[] buffer = new byte[1024];
				StringBuilder sb = new StringBuilder();
				int len;
				while (true) {
					// Bytes are decoded with the platform default charset, up to 1024 at a time; a
					// read of 0 or -1 ends the loop.
					len = in.read(buffer);
					if (len > 0) {
						String temp = new String(buffer, 0, len);
						sb.append(temp);
					}
					else {
						break;
					}
				}
				result = sb.toString();
			} catch (Exception e) {
				//ignore
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						//ignore
					}
				}
			}
		} else {
			// An empty file is created so the write below has a target; creation errors are
			// ignored here.
			try {
				//noinspection UnusedReturnValue
				devIdFile.createNewFile();
			} catch (IOException ignored) {
			}
		}

		// 若从文件夹中没能读取到用户ID，则随机生成，并保存在文件中
		if (StringUtils.isEmpty(result)) {
			// Runs when the file was missing, empty or unreadable, so the file ends up holding the
			// new UUID.
			result = UUID.randomUUID().toString();
			writeUserIdFile(devIdFile, result);
		}

		return result;
	}

	private static boolean writeUserIdFile(File devIdFile, String userId) {
		// loadUserId returns the UUID whether or not this write succeeds; if the file stays empty,
		// a later lookup generates another.
		boolean result = false;
		OutputStreamWriter ow = null;
		try {
			ow = new OutputStreamWriter(new FileOutputStream(devIdFile));
			ow.write(userId);
			result = true;
		} catch (Exception e) {
			DDLog.printStackTrace(e);
		} finally {
			if (ow != null) {
				try {
					ow.close();
				} catch (IOException e) {
					//ignore
				}
			}
		}

		return result;
	}

	public static String generateUserID() {
		// Empty as well as null triggers a lookup; once resolved, the value is reused for the rest
		// of the process.
		if (StringUtils.isEmpty(ANDROID_ID)){
			setAndroidId();
		}

		return ANDROID_ID;
	}

	public static void resetUserID() {
		// Clearing first makes setAndroidId query every source again.
		ANDROID_ID = null;
		setAndroidId();
	}

	private static void setAndroidId() {
		ANDROID_ID = getSettingsAndroidId();
		if (StringUtils.isEmpty(ANDROID_ID)) {
			ANDROID_ID = loadUserId();
		}
		if (StringUtils.isEmpty(ANDROID_ID)) {
			ANDROID_ID = "invalid_android_id";
		}
	}
}

/*
 * Static helpers that fill a RingtoneRequest's missing metadata from its file, choose a file
 * extension, measure files, list media-store audio rows as RingInfo objects, and copy a ringtone
 * into a system settings entry. Most helpers print their exceptions and return a fallback instead
 * of throwing: false, 0, "", "mp3", null or a partial list. The settings copy first tags the
 * setting's URI with the user id from getUserId, using addUserIdToUri. It then streams the source
 * through openRingtoneStream.
 */
package com.soldaren.core.ringtone;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.IRingtonePlayer;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

final class RingtoneFileUtils {
	private RingtoneFileUtils() {
	}

	static boolean isFileExists(String path) {
		if (TextUtils.isEmpty(path))
			return false;
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Only fields that are still empty are read from the file at getPath(), and duration only when
	 * it is <= 0, so values the caller set win. A missing artist or title becomes "", and a
	 * missing MIME type becomes "audio/mp3". If setDataSource throws, nothing changes, and the
	 * retriever is released either way.
	 */
	static void fillRingInfoMetadata(RingtoneRequest task) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(task.getPath());
			if (TextUtils.isEmpty(task.getArtist())) {
				String metadataArtist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				task.setArtist(metadataArtist == null ? "" : metadataArtist);
			}
			if (TextUtils.isEmpty(task.getTitle())) {
				String metadataTitle = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
				task.setTitle(metadataTitle == null ? "" : metadataTitle);
			}
			if (TextUtils.isEmpty(task.getMimeType())) {
				String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
				task.setMimeType(TextUtils.isEmpty(mimeType) ? "audio/mp3" : mimeType);
			}
			if (task.getDuration() <= 0) {
				String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				long duration = 0;
				try {
					// parseLong also throws on null, so a file with no duration tag ends at 0.
					duration = Long.parseLong(durationStr);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				task.setDuration(duration);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The MIME type is tried first, then the URL's extension, then "mp3". For example, with no
	 * MIME type and a url ending in "/tone.ogg", the result is "ogg", without a dot.
	 */
	static String getFileExtension(RingtoneRequest task) {
		String extension = "";
		try {
			if (!TextUtils.isEmpty(task.getMimeType())) {
				extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(task.getMimeType());
			}
			if (TextUtils.isEmpty(extension)) {
				if (!TextUtils.isEmpty(task.getUrl())) {
					extension = MimeTypeMap.getFileExtensionFromUrl(task.getUrl());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return TextUtils.isEmpty(extension) ? "mp3" : extension;
	}

	/**
	 * The size is what available() reports, or 0 if the file cannot be opened.
	 */
	static int getFileSize(File file) {
		int size = 0;
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			size = inputStream.available();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return size;
	}

	/**
	 * An empty or null path gives 0 without building a File.
	 */
	static int getFileSizeByPath(String path) {
		return TextUtils.isEmpty(path) ? 0 : getFileSize(new File(path));
	}

	/**
	 * Reads the current row of a cursor that is already positioned, without moving or closing it.
	 * Any failure while reading gives null, which queryRingtones skips.
	 */
	static RingInfo cursorToRingInfo(Cursor cursor) {
		if (cursor == null)
			return null;
		String id = null;
		String title = null;
		String path = null;
		String artistName = null;
		long duration = 0;
		try {
			id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
			title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
			path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
			artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
			duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return new RingInfo(id, title, path, artistName, duration);
	}

	/**
	 * Rows are picked by flag columns compared with != "0": ringType 4 uses IS_ALARM, 2 uses
	 * IS_NOTIFICATION, 1 uses IS_RINGTONE, and 7 ORs all three. The method returns null if the
	 * resolver gives no cursor, and the cursor is closed on every path.
	 */
	static List<RingInfo> queryRingtones(@NonNull Context context, int ringType, boolean useInternal) {
		List<RingInfo> results = new ArrayList<>();
		ContentResolver resolver = context.getContentResolver();
		String selection = "";
		switch (ringType) {
			case 4:
				selection = MediaStore.Audio.AudioColumns.IS_ALARM + " != ?";
				break;
			case 2:
				selection = MediaStore.Audio.AudioColumns.IS_NOTIFICATION + " != ?";
				break;
			case 1:
				selection = MediaStore.Audio.AudioColumns.IS_RINGTONE + " != ?";
				break;
			case 7:
				selection = MediaStore.Audio.AudioColumns.IS_RINGTONE + " != ? or " + MediaStore.Audio.AudioColumns.IS_NOTIFICATION + " != ? or " + MediaStore.Audio.AudioColumns.IS_ALARM + " != ?";
				break;
		}
		String[] projection = {
				MediaStore.Audio.AudioColumns._ID,
				MediaStore.Audio.AudioColumns.TITLE,
				MediaStore.Audio.AudioColumns.DATA,
				MediaStore.Audio.AudioColumns.ARTIST,
				MediaStore.Audio.AudioColumns.DURATION
		};
		Cursor cursor = null;
		try {
			Uri contentUri = useInternal ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			// The selection for type 7 has three placeholders, so it needs three "0" arguments.
			if (ringType == 7) {
				cursor = resolver.query(contentUri, projection, selection, new String[]{"0", "0", "0"}, MediaStore.Audio.AudioColumns._ID + " asc");
			} else {
				cursor = resolver.query(contentUri, projection, selection, new String[]{"0"}, MediaStore.Audio.AudioColumns._ID + " asc");
			}
			if (cursor == null)
				return null;
			while (cursor.moveToNext()) {
				RingInfo ringInfo = cursorToRingInfo(cursor);
				if (ringInfo != null)
					results.add(ringInfo);
			}
			return results;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// on failure, whatever was collected so far is returned
		return results;
	}

	/**
	 * A failure of the reflection gives -2, which addUserIdToUri treats as no id to add.
	 */
	private static int getUserId(Context context) {
		try {
			Method getUserIdMethod = Context.class.getMethod("getUserId");
			getUserIdMethod.setAccessible(true);
			return (int) getUserIdMethod.invoke(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -2;
	}

	/**
	 * 将 userId 添加到指定 uri 内
	 *
	 * @param uri    指定的 uri
	 * @param userId uri 内需要添加的 userId
	 * @return 追加 userId 后新 uri
	 */
	public static Uri addUserIdToUri(Uri uri, int userId) {
		if (uri == null) {
			return null;
		}
		if (userId != -2 && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && TextUtils.isEmpty(uri.getUserInfo())) {
			final Uri.Builder builder = uri.buildUpon();
			builder.encodedAuthority(userId + "@" + uri.getEncodedAuthority());
			return builder.build();
		}
		return uri;
	}

	/**
	 * Tries the content resolver first. On SecurityException or IOException it gets AudioManager's
	 * ringtone player by reflection and asks it to open the URI. The returned descriptor is
	 * wrapped so that closing the stream also closes it, and any failure in this fallback becomes
	 * an IOException.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	private static InputStream openRingtoneStream(Context context, Uri defaultUri) throws IOException {
		final ContentResolver resolver = context.getContentResolver();
		try {
			return resolver.openInputStream(defaultUri);
		} catch (SecurityException | IOException e) {
			try {
				final AudioManager manager = context.getSystemService(AudioManager.class);
				Method getRingtonePlayerMethod = AudioManager.class.getMethod("getRingtonePlayer");
				getRingtonePlayerMethod.setAccessible(true);
				IRingtonePlayer iPlayer = (IRingtonePlayer) getRingtonePlayerMethod.invoke(manager);
				return new ParcelFileDescriptor.AutoCloseInputStream(iPlayer.openRingtone(defaultUri));
			} catch (Exception e1) {
				throw new IOException(e1);
			}
		}
	}

	/**
	 * Writes the bytes of srcUri over the Settings.System entry named settingUriStr, with that
	 * entry's URI tagged with the current user id. Both streams are closed by try-with-resources,
	 * and only IOException is caught.
	 */
	@RequiresApi(api = Build.VERSION_CODES.Q)
	static void copyRingtoneToSetting(@NonNull Context context, Uri srcUri, String settingUriStr) {
		Uri settingDefaultUri = Settings.System.getUriFor(settingUriStr);
		int userId = getUserId(context);
		settingDefaultUri = addUserIdToUri(settingDefaultUri, userId);
		if (settingDefaultUri == null)
			return;
		try (
				InputStream in = openRingtoneStream(context, srcUri);
				OutputStream out = context.getContentResolver().openOutputStream(settingDefaultUri)
		) {
			// A null stream on either side skips the copy.
			if (in != null && out != null) {
				FileUtils.copy(in, out);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Form-encodes the whole string as UTF-8, so "a b/c" becomes "a+b%2Fc". An encoding error
	 * yields "".
	 */
	static String encodeUrl(String url) {
		try {
			url = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			url = "";
			e.printStackTrace();
		}
		return url;
	}
}

/*
 * Looks up search suggestions for a keyword and hands them to a callback through a Handler. Each
 * keyword gets its own cache file, named from keyword.hashCode(). A cache that is not out of date
 * is read and parsed on the calling thread. Otherwise a pool thread fetches the raw JSON, caches
 * it and parses it.
 */
package com.soldaren.mod.search;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.soldaren.common.log.DDLog;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.MelnodexCache;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.util.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class SearchSuggestData {
	private static final String logTag = "SearchSuggestData";

	/**
	 * Returns null for empty input, an empty array or any failure, including a non-array value
	 * whose cast throws; for example ["a","b"] gives {"a","b"}.
	 */
	private String[] parseSuggestions(String raw) {
		if (TextUtils.isEmpty(raw)) {
			return null;
		}

		// json格式： ["关键字1","关键字2","关键字3"]
		JSONTokener jsonParser = new JSONTokener(raw);
		try {
			JSONArray suggests = (JSONArray) jsonParser.nextValue();
			if (suggests != null && suggests.length() > 0) {
				String[] result = new String[suggests.length()];
				for (int i = 0; i < suggests.length(); i++) {
					result[i] = suggests.optString(i);
				}
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	public interface SuggestDataCallback{
		void onSuggestData(String key, String[] suggestions);
	}

	public void getSuggestData(final String keyword, final SuggestDataCallback callback) {
		// The no-argument Handler binds to the calling thread's Looper, so getSuggestData must be
		// called from a thread that has one, and the callback runs on that thread.
		final Handler suggestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj is null when parsing failed, so the callback can receive null
				// suggestions; msg.what is not read.
				callback.onSuggestData(keyword, (String[])msg.obj);
			}
		};

		// 通过cache判断属于哪一种情况
		final SuggestCache cache = new SuggestCache("suggest_" + keyword.hashCode() + ".tmp");
		if (!cache.isCacheOutOfDate(24)) {
			// 判断缓存未过期
			DDLog.d(logTag, "缓存未过期，使用缓存数据, key:" + keyword);
			// 读取cache并返回
			suggestHandler.sendMessage(suggestHandler.obtainMessage(11, parseSuggestions(cache.readCache())));
		} else {
			// 缓存过期或者尚未缓存，从网络获取推荐搜索结果
			DDLog.d(logTag, "缓存过期或者尚未缓存，请求数据, key:" + keyword);
			DDThreadPool.runThread(new Runnable() {
				@Override
				public void run() {
					String raw = HttpRequest.httpGetSuggestSearchWords(keyword);
					// Only a non-empty response is cached and delivered. The raw text is cached
					// rather than the parsed array, so a later cache hit parses it again. An empty
					// response sends no message, so the callback is never called.
					if (!TextUtils.isEmpty(raw)) {
						// 写入cache
						cache.writeCache(raw);
						// 返回解析的json数据
						suggestHandler.sendMessage(suggestHandler.obtainMessage(11, parseSuggestions(raw)));
					} else {
						// 没有推荐数据，按照失败处理
						DDLog.w(logTag, "no suggest data, key:" + keyword);
					}
				}
			});
		}
	}

	private static class SuggestCache extends MelnodexCache<String> {

		public SuggestCache(String fileName) {
			super(fileName);
		}

		@Override
		public String readCache() {
			FileInputStream cacheFile = null;
			try {
				cacheFile = new FileInputStream(mCachePath + mCacheFile);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] result = new byte[1024];
				int count;
				while ((count = cacheFile.read(result)) != -1) {
					out.write(result, 0, count);
				}
				// An empty file gives null; the bytes are decoded with the platform default
				// charset.
				if (out.size() > 0) {
					return new String(out.toByteArray());
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (cacheFile != null) {
					try {
						cacheFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return null;
		}

		@Override
		public void writeCache(String data) {
			FileUtils.writeString2SDCardFile(mCachePath + mCacheFile, data);
		}
	}
}

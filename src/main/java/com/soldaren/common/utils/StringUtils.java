/*
 * Static string helpers: Levenshtein edit distance, near-duplicate comment detection built on it,
 * dotted version comparison, trimmed equality, JSON detection, URL prefix checks and extension
 * stripping. contains, equals, equalsIgnoreCase and isUrl return false for null input, while
 * compareVersion, despecialCharacter and removeSuffix dereference their argument directly.
 */
package com.soldaren.common.utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {
	/**
	 * Levenshtein distance. arr[i][j] holds the number of edits that turn the first i chars of
	 * source into the first j of target, where insert, delete and substitute each cost 1; for
	 * example, "kitten" to "sitting" gives 3. It uses O(m·n) memory.
	 */
	public static int calcEditDistance(String source, String target) {
		if (isEmpty(source)) {
			// null and "" are both treated as empty, so the distance is simply the other string's
			// length.
			return target == null ? 0 : target.length();
		}

		if (isEmpty(target)) {
			return source.length();
		}

		int m = source.length();
		int n = target.length();
		int i = 0;
		int j = 0;
		int[][] arr = new int[m + 1][n + 1];
		for (i = 0; i <= m; i++) {
			arr[i][0] = i;
		}

		for (j = 0; j <= n; j++) {
			arr[0][j] = j;
		}

		for (i = 1; i <= m; i++) {
			for (j = 1; j <= n; j++) {
				// Starts from a deletion or insertion, then takes the diagonal if a match or
				// substitution is cheaper.
				arr[i][j] = Math.min(arr[i - 1][j], arr[i][j - 1]) + 1;
				if (source.charAt(i - 1) == target.charAt(j - 1)) {
					arr[i][j] = Math.min(arr[i][j], arr[i - 1][j - 1]);
				} else {
					arr[i][j] = Math.min(arr[i][j], arr[i - 1][j - 1] + 1);
				}
			}
		}

		return arr[m][n];
	}

	/**
	 * Comments shorter than 8 chars are neither checked nor stored. A comment within 4 edits of a
	 * stored one returns true. Otherwise it is appended to commentList, so later calls see it.
	 */
	public static boolean checkCommentRepeat(List<String> commentList, String comment) {
		if (!isEmpty(comment) && comment.length() >= 8) {
			for (String c : commentList) {
				if (calcEditDistance(c, comment) < 5) {
					return true;
				}
			}

			commentList.add(comment);
		}

		return false;
	}

	//按数字逐段比较版本号
	public static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		// A missing segment counts as "0", so "1.2" equals "1.2.0". Segments compare numerically,
		// so "1.10" is greater than "1.9". A non-numeric segment falls back to case-insensitive
		// text order, and only the sign of the result is meaningful.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Long.compare(Long.parseLong(x), Long.parseLong(y));
			} catch (NumberFormatException e) {
				c = x.compareToIgnoreCase(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	public static boolean contains(String str, String search) {
		return str != null && search != null ? str.contains(search) : false;
	}

	public static String despecialCharacter(String str) {
		// Strips blanks (space and tab) and ASCII punctuation anywhere in the string; other
		// whitespace such as newlines stays.
		String repl = str.replaceAll("[\\p{Blank}|\\p{Punct}]*", "");
		return repl;
	}

	public static boolean equals(String str1, String str2) {
		// Both sides are trimmed first; if either is null the result is false, even when both are
		// null.
		return str1 != null && str2 != null ? str1.trim().equals(str2.trim()) : false;
	}

	public static boolean equalsIgnoreCase(String str1, String str2) {
		return str1 != null && str2 != null ? str1.trim().equalsIgnoreCase(str2.trim()) : false;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isJsonStr(String str) {
		try {
			// Any failure to parse as an object leads to an array attempt; only a JSONException
			// from that second parse returns false.
			JSONObject jobj = new JSONObject(str);
		} catch (Exception ex) {
			try {
				JSONArray jarr = new JSONArray(str);
			} catch (JSONException e) {
				return false;
			}
		}

		return true;
	}

	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	public static boolean isUrl(String str) {
		return str != null && (str.startsWith("http") || str.startsWith("ftp") || str.startsWith("rtsp") || str.startsWith("mms"));
	}

	/**
	 * 去除扩展名，如abcde.mp3, 变成abcde
	 */
	public static String removeSuffix(String str) {
		int index = str.lastIndexOf(".");
		// Requiring index > 0 keeps names like ".nomedia" intact; a string with no dot comes back
		// unchanged.
		if (index > 0) {
			str = str.substring(0, index);
		}

		return str;
	}
}

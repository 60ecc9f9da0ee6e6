package com.soldaren.common.engine;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the dates shown in the app (local time zone). Numeric times may be in seconds or
 * milliseconds where noted: values below 100000000000 are taken as seconds.
 */
public class DateFormatController {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final String[] PARSE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMdd"
    };

    private static volatile DateFormatController instance;

    private DateFormatController() {
    }

    public static DateFormatController getInstance() {
        if (instance == null) {
            synchronized (DateFormatController.class) {
                if (instance == null) {
                    instance = new DateFormatController();
                }
            }
        }
        return instance;
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Seconds (below 100000000000) or milliseconds, as milliseconds. */
    private static long toMillis(long time) {
        return time < 100000000000L ? time * 1000L : time;
    }

    /** A date text (one of the usual patterns, or a number of seconds/ms), or -1 if unreadable. */
    private static long parseMillis(String date) {
        if (TextUtils.isEmpty(date)) {
            return -1;
        }
        String s = date.trim();
        if (s.matches("\\d{9,}")) {
            try {
                return toMillis(Long.parseLong(s));
            } catch (NumberFormatException ignored) {
            }
        }
        for (String pattern : PARSE_PATTERNS) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
                sdf.setLenient(false);
                return sdf.parse(s).getTime();
            } catch (ParseException ignored) {
            }
        }
        return -1;
    }

    /**
     * A post or comment time relative to now: "刚刚" under a minute, "N分钟前" under an hour,
     * "N小时前" under a day, "昨天 HH:mm", "MM-dd HH:mm" this year, "yyyy-MM-dd" before.
     *
     * @param time seconds or milliseconds
     */
    public String formatPostDate(long time) {
        long millis = toMillis(time);
        long now = System.currentTimeMillis();
        long diff = now - millis;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        }
        if (diff < DAY) {
            return (diff / HOUR) + "小时前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(now);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + format("HH:mm", millis);
        }
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return format("MM-dd HH:mm", millis);
        }
        return format("yyyy-MM-dd", millis);
    }

    public String formatPostDate(Date date) {
        return date == null ? "" : formatPostDate(date.getTime());
    }

    /** As formatPostDate(long) for a date text; an unreadable text is returned as it is. */
    public String formatPostDate(String date) {
        long millis = parseMillis(date);
        return millis < 0 ? (date == null ? "" : date) : formatPostDate(millis);
    }

    /** "yyyy-MM-dd" of a time in milliseconds. */
    public String formatAlbumDate(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /** "yyyy-MM-dd" of a date text; an unreadable text is returned as it is. */
    public String formatAlbumDate(String date) {
        long millis = parseMillis(date);
        return millis < 0 ? (date == null ? "" : date) : formatAlbumDate(millis);
    }

    /** "yyyy.MM.dd" of a time in milliseconds. */
    public String formatDotDate(long millis) {
        return format("yyyy.MM.dd", millis);
    }

    /** "yyyyMMdd_HHmmss" of a time in milliseconds, for file names. */
    public String formatFileDate(long millis) {
        return format("yyyyMMdd_HHmmss", millis);
    }

    /** "yyyy-MM-dd HH:mm:ss" of a time in milliseconds. */
    public String getTimestampDate(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /** "yyyy-MM-dd HH:mm:ss" of now. */
    public String getTimestampDate() {
        return getTimestampDate(System.currentTimeMillis());
    }

    /** True when the date is more than the given number of days ago, or can't be read. */
    public boolean isDateOut(String date, int days) {
        long millis = parseMillis(date);
        if (millis < 0) {
            return true;
        }
        return System.currentTimeMillis() - millis > days * DAY;
    }
}

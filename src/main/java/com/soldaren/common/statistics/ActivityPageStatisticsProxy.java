/*
 * Drives page statistics for one Activity. onResume forwards to StatisticsHelper.onResume. On its
 * first call it also reads the class's StatisticsPage annotation, expands ${field} placeholders
 * into a page name, and logs page creation. If an annotation exists, page timing starts on resume
 * and ends on pause. pageStarted ensures only real state changes reach StatisticsHelper, and once
 * onDestroy clears activity every method returns early.
 */
package com.soldaren.common.statistics;

import android.app.Activity;
import android.text.TextUtils;

import com.soldaren.common.utils.ConvertUtils;

import java.lang.reflect.Field;

/**
 * 这个类用于：处理Activity的页面统计功能。
 * 在Activity的onResume和onPause中，必须调用此类的同名方法
 * 在Activity的onDestroy中，必须调用此类的同名方法
 */
public class ActivityPageStatisticsProxy {
    /**
     * Set to null by onDestroy; every later call sees null and returns early.
     */
    private Activity activity;
    private boolean pageParsed;    // 页面名称是否已经解析
    private boolean hasStatisticsPage;  // 是否有统计页面
    private String pageName;       // 页面统计名称
    private boolean pageStarted;   // 统计页面已经开始统计

    public ActivityPageStatisticsProxy(Activity activity) {
        this.activity = activity;
        pageParsed = false;
        hasStatisticsPage = false;
        pageName = null;
        pageStarted = false;
    }

    public void onResume() {
        if (activity == null) {
            // 输入参数错误
            return;
        }

        // 设置页面统计
        StatisticsHelper.onResume(activity);
        // Parsing happens at most once per proxy, even when the class has no annotation.
        if (!pageParsed) {
            // 还未解析，进行解析
            pageParsed = true;
            loadPageName();
            // The creation event fires only on the first resume and only when the expanded name is
            // non-empty.
            if (!TextUtils.isEmpty(pageName)) {
                BaseUmengEvent.logPageCreate(pageName);
            }
        }

        if (hasStatisticsPage) {
            // 有统计页面，设置统计页面开始
            togglePageStatistics(true);
        }
    }

    public void onPause() {
        if (activity == null) {
            // 输入参数错误
            return;
        }
        StatisticsHelper.onPause(activity);

        if (hasStatisticsPage) {
            // 有统计页面，设置统计页面结束
            togglePageStatistics(false);
        }
    }

    /**
     * pageParsed stays true, so a later onResume never parses again; with activity null it returns
     * before that anyway.
     */
    public void onDestroy() {
        hasStatisticsPage = false;
        pageName = null;
        activity = null;
    }

    // 加载统计页面名称，${字段名} 会被替换为该字段的值
    // 此项工作会在onResume()中进行
    private void loadPageName() {
        if (activity == null) {
            return;
        }
        StatisticsPage pageName = activity.getClass().getAnnotation(StatisticsPage.class);
        if (pageName == null) {
            hasStatisticsPage = false;
            return;
        }
        hasStatisticsPage = true;
        String nameTemplate = pageName.value();
        // Expands the template character by character. For example, "detail_${type}" with a field
        // type holding "wall" gives "detail_wall".
        char[] chars = nameTemplate.toCharArray();
        StringBuilder actualPageName = new StringBuilder();
        for (int i = 0; i < chars.length;) {
            // A '$' at the end or not followed by '{' is copied as plain text.
            if ((chars[i] != '$') || (i + 1 >= chars.length) || (chars[i + 1] != '{')) {
                actualPageName.append(chars[i]);
                ++i;
            } else {
                StringBuilder fieldName;
                fieldName = new StringBuilder();
                // Skips the "${" pair; the loop below collects the name up to the first '}'.
                i += 2;
                for (; i < chars.length; ++i) {
                    if (chars[i] != '}') {
                        fieldName.append(chars[i]);
                    } else {
                        break;
                    }
                }
                // i is still in range only when a closing '}' was found.
                if (i < chars.length) {
                    try {
                        // getDeclaredField looks only at the concrete class, not at superclasses.
                        // An unknown or unreadable field throws a RuntimeException out of
                        // onResume.
                        Field field = activity.getClass().getDeclaredField(fieldName.toString());
                        field.setAccessible(true);
                        actualPageName.append(ConvertUtils.convertToString(field.get(activity), "null"));
                        // Clearing fieldName marks the placeholder as replaced, so the literal
                        // fallback below is skipped.
                        fieldName = null;
                    } catch (NoSuchFieldException e) {
                        throw new RuntimeException("No such field " + fieldName);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException("Cannot access " + fieldName + " field");
                    }
                }
                // An unterminated placeholder is copied back as text. For example, "a${b" stays
                // "a${b", and the ++i below then moves past the end and ends the loop.
                if (fieldName != null) {
                    actualPageName.append("${");
                    actualPageName.append(fieldName.toString());
                }
                // 跳过 '}'
                ++i;
            }
        }
        this.pageName = actualPageName.toString();
    }

    private void togglePageStatistics(boolean start) {
        if (activity == null) {
            return;
        }

        if (pageName == null) {
            return;
        }

        // Repeated resumes or pauses in the same state emit nothing, so each onPageStart is paired
        // with a single onPageEnd.
        if (start == pageStarted) {
            return;
        }

        if (start) {
            StatisticsHelper.onPageStart(pageName);
            pageStarted = true;
        } else {
            StatisticsHelper.onPageEnd(pageName);
            pageStarted = false;
        }
    }

}

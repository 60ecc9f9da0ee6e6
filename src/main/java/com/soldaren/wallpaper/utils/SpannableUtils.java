/*
 * Builds a Spannable in which the first occurrence of a substring gets an optional color, an
 * absolute text size and bold style. The resource overload formats a string resource with that
 * substring as its argument, then hands the result to the string overload, which applies the
 * spans.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

public class SpannableUtils {

    /**
     * 设置spannable
     *
     * @param context 上下文
     * @param stringId 值
     * @param subString 需要字体特殊处理的字段
     * @param color 字段的颜色
     * @param size 字段的字体大小
     * @param bold 是否有加粗处理
     * @return spannable
     */
    public static Spannable getSpan(Context context, @StringRes int stringId, String subString, @ColorInt int color, int size, boolean bold) {
        // The substring is passed as the format argument, so the resource needs a placeholder for
        // it; without one the substring is absent from the result and no span is applied.
        String value = context.getString(stringId, subString);
        return getSpan(value, subString, color, size, bold);
    }

    public static Spannable getSpan(String value, String subString, @ColorInt int color, int size, boolean bold) {
        Spannable spannable = new SpannableString(value);
        if (value == null || subString == null) {
            return spannable;
        }
        // Only the first match is styled. When subString is not found, start is -1 and setSpan
        // throws, which the catch below absorbs, so the text is returned without spans.
        int start = value.indexOf(subString);
        int end = start + subString.length();
        try {
            //设置字段颜色
            if (color != 0) {
                spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            //设置字段字号
            if (size > 0) {
                spannable.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            //是否字段加粗
            if (bold) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannable;
    }

}

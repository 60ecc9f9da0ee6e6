package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Setters may either return false or throw, so callers must handle both outcomes.
 */
public interface IDuoRingtoneSetter {
    /**
     * 判断是否支持双卡铃声的设置。
     */
    boolean duoRingtoneEnable(@NonNull Context context);

    /**
     * 设置sim1铃声
     *
     * @param context 上下文
     * @param uri     音频的Uri
     * @param path    音频的路径
     * @param title   音频的标题
     * @return true success, false failure
     */
    boolean setSim1RingtoneUri(@NonNull Context context, @NonNull Uri uri, @NonNull String path, String title) throws Exception;

    /**
     * 设置sim2铃声
     *
     * @param context 上下文
     * @param uri     音频的Uri
     * @param path    音频的路径
     * @param title   音频的标题
     * @return true success, false failure
     */
    boolean setSim2RingtoneUri(@NonNull Context context, @NonNull Uri uri, @NonNull String path, String title) throws Exception;
}

package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Setters may either return false or throw, so callers must handle both outcomes.
 */
public interface IDuoMessageRingSetter {
    /**
     * 判断是否支持双卡信息铃声的设置。
     */
    boolean duoMessageRingEnable(@NonNull Context context);

    /**
     * sim1信息铃声
     *
     * @param context 上下文
     * @param uri     音频的Uri
     * @param path    音频的路径
     * @param title   音频的标题
     * @return true success, false failure
     */
    boolean setSim1MessageRingUri(@NonNull Context context, @NonNull Uri uri, @NonNull String path, String title) throws Exception;

    /**
     * sim2信息铃声
     *
     * @param context 上下文
     * @param uri     音频的Uri
     * @param path    音频的路径
     * @param title   音频的标题
     * @return true success, false failure
     */
    boolean setSim2MessageRingUri(@NonNull Context context, @NonNull Uri uri, @NonNull String path, String title) throws Exception;
}

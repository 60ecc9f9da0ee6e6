package com.soldaren.common.imageloader;

import android.graphics.drawable.Drawable;
import androidx.annotation.UiThread;

import java.io.File;

/**
 * 文件描述：下载结果的回调，在UI线程中使用
 * <p>
 */
@UiThread
public abstract class GlideCallback {

    /**
     * 开始下载
     */
    void onStart() {
    }

    /**
     * 下载的进度
     * @param progress 进度
     */
    void onProgress(int progress) {
    }

    /**
     * 加载失败
     */
    void onError(Drawable errorDrawable) {
    }

    /**
     * 加载成功
     */
    void onSuccess(File imageFile) {
    }

    /**
     * 下载完成
     */
    void onFinish() {
    }
}

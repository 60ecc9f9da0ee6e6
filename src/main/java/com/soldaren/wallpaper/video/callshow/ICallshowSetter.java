/*
 * Declares how a value of type T is applied from either an Activity or a Fragment host, with
 * results reported to a listener. The host forwards its onActivityResult calls and calls release
 * when done.
 */
package com.soldaren.wallpaper.video.callshow;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public interface ICallshowSetter<T> {
    void setCallshow(@NonNull Activity activity, T callshowImpl);
    void setCallshow(@NonNull Fragment fragment, T callshowImpl);
    void setCallshowListener(CallshowSetterListener listener);
    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);
    void release();
}

/*
 * Builds centered custom toasts with an optional status icon and text, passing settings through
 * static fields. Builder collects icon, duration, queue mode and text per instance. Its show()
 * copies them into the static fields before calling create(), which reads only those statics. When
 * queuing is off, create() cancels the previously tracked toast and tracks the new one, so rapid
 * calls replace each other instead of stacking.
 */
package com.soldaren.common.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CheckResult;
import androidx.annotation.IntDef;

import com.soldaren.common.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 自定义toast，替换原生的可用Builder和static方法
 */

public class DDTipToast {

    /**
     * Only updated while allowQueue is false, so a queued toast is never recorded here and never
     * cancelled by a later non-queued one.
     */
    private static Toast currentToast;

    private static int durationType = 0;

    /**
     * Defaults to false here but to true in Builder. A direct create() before any Builder.show()
     * therefore replaces toasts, while a Builder toast queues unless allowQueue(false) is called.
     */
    private static boolean allowQueue = false;

    private static int iconType = 0;


    private static CharSequence tipWord = "";

    private DDTipToast(){}

    @CheckResult
    @SuppressLint("ShowToast")
    public static Toast create(Context context){
        Toast toast = new Toast(context);
        // durationType is 0 or 1, the same values as Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so
        // it is passed through unchanged.
        toast.setDuration(durationType);
        toast.setGravity(Gravity.CENTER, 0,0);

        View toastView = View.inflate(context, R.layout.common_ddtip_toast_layout, null);

        ImageView imageView = toastView.findViewById(R.id.toast_icon);
        TextView textView = toastView.findViewById(R.id.toast_text);

        // ICON_TYPE_LOADING, and any value outside the listed constants, leave the ImageView as
        // the layout inflated it.
        switch (iconType){
            case Builder.ICON_TYPE_NOTHING:
                imageView.setVisibility(View.GONE);
                break;
            case Builder.ICON_TYPE_SUCCESS:
                imageView.setImageResource(R.drawable.common_icon_notify_done);
                break;
            case Builder.ICON_TYPE_FAIL:
                imageView.setImageResource(R.drawable.common_icon_notify_error);
                break;
            case Builder.ICON_TYPE_INFO:
                imageView.setImageResource(R.drawable.common_icon_notify_info);
                break;
            case Builder.ICON_TYPE_LOADING:
                break;
        }

        textView.setText(tipWord);
        toast.setView(toastView);
        // For example, with queuing off, showing A then B cancels A when B is created and leaves B
        // tracked. With queuing on, A and B both show in turn.
        if(!allowQueue){
            if(currentToast != null){
                currentToast.cancel();
            }
            currentToast = toast;
        }
        return toast;
    }

    public static class Builder{
        public static final int ICON_TYPE_NOTHING = 0;
        public static final int ICON_TYPE_LOADING = 1;
        public static final int ICON_TYPE_SUCCESS = 2;
        public static final int ICON_TYPE_FAIL = 3;
        public static final int ICON_TYPE_INFO = 4;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({ICON_TYPE_NOTHING, ICON_TYPE_LOADING, ICON_TYPE_SUCCESS, ICON_TYPE_FAIL, ICON_TYPE_INFO})
        public @interface IconType{}

        public static final int LENGTH_SHORT = 0;
        public static final int LENGTH_LONG = 1;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({LENGTH_SHORT, LENGTH_LONG})
        public @interface DurationType{}


        private Context context;
        private int iconType = 0;
        private int durationType = 0;
        private boolean allowQueue = true;
        private CharSequence tipWord = "";

        private Builder(Context context){
            this.context = context;
        }

        public static Builder getInstance(Context context){
            return new Builder(context);
        }

        @CheckResult
        public Builder allowQueue(boolean allowQueue){
            this.allowQueue = allowQueue;
            return this;
        }

        @CheckResult
        public Builder setDurationType(@DurationType int type){
            this.durationType = type;
            return this;
        }

        @CheckResult
        public Builder setIconType(@IconType int type){
            this.iconType = type;
            return this;
        }

        @CheckResult
        public Builder setTipWord(CharSequence text){
            this.tipWord = text;
            return this;
        }

        /**
         * The static fields are overwritten even when context is null, so a later direct create()
         * reuses these settings.
         */
        public void show(){
            DDTipToast.iconType = this.iconType;
            DDTipToast.durationType = this.durationType;
            DDTipToast.tipWord = this.tipWord;
            DDTipToast.allowQueue = this.allowQueue;
            if(context != null) {
                DDTipToast.create(context).show();
            }
        }
    }
}

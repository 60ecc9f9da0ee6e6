package com.soldaren.core.ringtone;

import android.content.Context;
import android.widget.Toast;

/**
 * The default callback of a request: a short toast saying whether the ring was set.
 */
class SimpleCallback implements Callback {
    private final Context context;

    SimpleCallback(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    @Override
    public void onComplete(int simId, int ringType) {
        show("铃声设置成功");
    }

    @Override
    public void onError() {
        show("铃声设置失败");
    }

    private void show(String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}

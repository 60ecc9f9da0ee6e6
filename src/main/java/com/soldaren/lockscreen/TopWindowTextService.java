/*
 * Started service that shows the text it is given in a floating overlay window. Each start removes
 * any earlier overlay, inflates a fresh layout, fills in the text from the "text" extra, and adds
 * it with params from createLayoutParams. Any touch on the overlay stops the service, and
 * onDestroy removes the overlay. windowManager and floatView are shared between onStart and
 * onDestroy and are null after destroy.
 */
package com.soldaren.lockscreen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class TopWindowTextService extends Service {
    private WindowManager windowManager = null;
    private View floatView = null;

    /**
     * With MODAL the window dims what is behind it; with NORMAL it is not focusable; any other
     * value gets neither flag.
     */
    public static final int TYPE_TOPLEVEL_WIN_MODAL = 2;
    public static final int TYPE_TOPLEVEL_WIN_NORMAL = 1;

    /**
     * These hold the same values as the Android layout constants of the same names.
     */
    private static final int WRAP_CONTENT = -2;
    private static final int MATCH_PARENT = -1;

    private WindowManager.LayoutParams createLayoutParams(int floatWindowtype) {
        // The WRAP_CONTENT height given here is overwritten with MATCH_PARENT below, so the window
        // fills the screen.
        WindowManager.LayoutParams toplevelWinParams = new WindowManager.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // alpha fades the whole window; dimAmount only has an effect when FLAG_DIM_BEHIND is set,
        // that is, for the modal type.
        toplevelWinParams.alpha = 0.6f;
        toplevelWinParams.dimAmount = 0.5f;
        if (floatWindowtype == TYPE_TOPLEVEL_WIN_MODAL) {
            toplevelWinParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        } else if(floatWindowtype == TYPE_TOPLEVEL_WIN_NORMAL){
            toplevelWinParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // These flags are OR-ed after the type-specific assignment, so both are kept.
        toplevelWinParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        toplevelWinParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        toplevelWinParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        toplevelWinParams.width = MATCH_PARENT;
        toplevelWinParams.height = MATCH_PARENT;
        toplevelWinParams.x = 0;
        toplevelWinParams.y = 0;
        toplevelWinParams.gravity = Gravity.CENTER;// gravity是相对于父容器
        return toplevelWinParams;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is used only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (windowManager != null && floatView != null) {
            try {
                // The exception is caught so that a view the window manager no longer holds does
                // not break shutdown.
                windowManager.removeViewImmediate(floatView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        floatView = null;
        windowManager = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent returns early and leaves any existing overlay in place.
        if (intent == null) {
            return;
        }

        String text = intent.getStringExtra("text");

        // The old overlay is removed first so repeated starts show only one window.
        if (windowManager != null && floatView != null) {
            try {
                windowManager.removeViewImmediate(floatView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        floatView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.wallpaperdd_ddlock_sys_top_text, null);
        TextView wndTextView = (TextView) floatView.findViewById(R.id.ddlock_top_wnd_text);
        wndTextView.setText(text);
        // Any touch on the floating window closes it
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // stopSelf leads to onDestroy, which removes the window; returning false leaves
                // the touch unconsumed.
                stopSelf();
                return false;
            }
        });

        WindowManager.LayoutParams winAddParams = createLayoutParams(TYPE_TOPLEVEL_WIN_MODAL);

        try {
            // A view freshly inflated with a null root has no parent, so this check passes for
            // each new view.
            if(floatView.getParent() == null){
                windowManager.addView(floatView, winAddParams);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}

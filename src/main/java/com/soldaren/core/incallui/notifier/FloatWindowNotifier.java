/*
 * Keeps a small overlay button on screen during a call, labelled with the state of the main call,
 * that opens the in-call screen when tapped. showFloatWindow chooses the primary call by priority,
 * adds the overlay window if it is not already there and sets the label; with no calls or no
 * primary call it removes the window. onStateChange refreshes only while the window is showing, so
 * the first showFloatWindow call has to come from elsewhere. The showing flag, the lazily built
 * view and one shared set of layout params are reused each time the window is added and removed.
 */
package com.soldaren.core.incallui.notifier;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.soldaren.core.incallui.InCallPresenter;
import com.soldaren.core.incallui.R;
import com.soldaren.core.incallui.calls.Call;
import com.soldaren.core.incallui.calls.CallList;
import com.soldaren.core.incallui.widget.FloatWindowView;

public class FloatWindowNotifier implements InCallPresenter.InCallStateListener {
    private final Context context;

    private WindowManager windowManager;
    /**
     * Built once and handed to the float view through its listener; onLayoutParamsUpgrade pushes
     * this same object back to the window manager.
     */
    private WindowManager.LayoutParams layoutParams;
    private FloatWindowView floatView;
    /**
     * True only after addView succeeds, and false again only after removeViewImmediate succeeds;
     * an exception in either call leaves it unchanged.
     */
    private boolean showing;

    public FloatWindowNotifier(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
    }

    public void cancelFloatWindow() {
        // If removal throws, showing stays true, so a later call tries the removal again.
        if (showing && floatView != null) {
            try {
                windowManager.removeViewImmediate(floatView);
                showing = false;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState,
            CallList callList) {
        // State changes never create the window; they only relabel or remove one that is already
        // added.
        if (showing) {
            showFloatWindow(newState, callList);
        }
    }

    public void showFloatWindow(InCallPresenter.InCallState state, CallList callList) {
        if (state != InCallPresenter.InCallState.NO_CALLS) {
            Call call = findPrimaryCall(callList);
            if (call != null) {
                refreshFloatWindow(call, callList);
                return;
            }
        }

        cancelFloatWindow();
    }

    public void updateStateLabel(String text) {
        if (!isShowing() || floatView == null) {
            return;
        }
        floatView.setStateLabel(text);
    }

    /**
     * Priority order is incoming, then outgoing, then pending video upgrade request, then active
     * or background; with an active call and a new incoming one, the incoming call wins.
     */
    private Call findPrimaryCall(CallList callList) {
        if (callList == null) {
            return null;
        }

        Call primaryCall = callList.getIncomingCall();
        if (primaryCall == null) {
            primaryCall = callList.getOutgoingCall();
        }
        if (primaryCall == null) {
            primaryCall = callList.getVideoUpgradeRequestCall();
        }
        if (primaryCall == null) {
            primaryCall = callList.getActiveOrBackgroundCall();
        }
        return primaryCall;
    }

    private void addFloatWindow() {
        // Returning early while showing keeps addView from being called twice for the same view.
        if (showing) {
            return;
        }

        // The view is created lazily and kept after cancel, so adding the window again reuses the
        // same view and listener.
        if (floatView == null) {
            createFloatView();
        }

        try {
            windowManager.addView(floatView, createLayoutParams());
            showing = true;
        } catch (RuntimeException e) {
            // On failure showing stays false, so refreshFloatWindow skips setting the label.
            e.printStackTrace();
        }
    }

    private void createFloatView() {
        floatView = new FloatWindowView(context);
        floatView.setFloatViewListener(new FloatWindowView.FloatViewListener() {
            @Override
            public WindowManager.LayoutParams getLayoutParams() {
                return layoutParams;
            }

            @Override
            public void onClicked() {
                Intent intent = InCallPresenter.getInstance().getInCallIntent(false, false);
                // If the pending intent was cancelled, the catch block starts the same intent
                // directly.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    context.startActivity(intent);
                }
            }

            @Override
            public void onLayoutParamsUpgrade(View view) {
                windowManager.updateViewLayout(view, layoutParams);
            }
        });
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // Created only on the first call; later adds get the same object, so values the view
        // changes in it carry over to the next add.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.packageName = context.getPackageName();

            // Not focusable and not touch-modal, so the overlay takes only touches inside its own
            // bounds and key input goes to the window behind it.
            int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN;
            layoutParams.flags = flags;

            // API levels from O onward use the application overlay type; older levels fall back to
            // the system alert type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.gravity = Gravity.END;
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // Width and height use the same dimension, which makes the button square.
            layoutParams.width = context.getResources().getDimensionPixelSize(
                    R.dimen.incallui_float_window_button_size);
            layoutParams.height = context.getResources().getDimensionPixelSize(
                    R.dimen.incallui_float_window_button_size);
        }
        return layoutParams;
    }

    private void refreshFloatWindow(Call call, CallList callList) {
        Call primaryCall = findPrimaryCall(callList);
        if (primaryCall == null || !primaryCall.getId().equals(call.getId())) {
            return;
        }

        addFloatWindow();
        // applyCallState writes to floatView, so it runs only when the window was actually added.
        if (showing) {
            applyCallState(primaryCall);
        }
    }

    /**
     * A pending upgrade gives the incoming label whatever the call state is; any state not matched
     * here, such as an active call, gets the in-call label.
     */
    private void applyCallState(Call call) {
        int state = call.getState();
        // session modification state 3: a video upgrade request was received
        boolean pendingUpgrade = call.getSessionModificationState() == 3;

        String stateLabel = null;
        // call states: 4/5 incoming, 6/7 dialing, 8 on hold
        if (state == Call.State.INCOMING || state == Call.State.CALL_WAITING || pendingUpgrade) {
            stateLabel = context.getString(R.string.incallui_float_window_state_incoming_call);
        } else if (state == Call.State.DIALING || state == Call.State.REDIALING) {
            stateLabel = context.getString(R.string.incallui_float_window_state_dialing);
        } else if (state == Call.State.ONHOLD) {
            stateLabel = context.getString(R.string.incallui_float_window_state_onhold);
        } else {
            stateLabel = context.getString(R.string.incallui_float_window_state_incall);
        }

        floatView.setStateLabel(stateLabel);
    }
}

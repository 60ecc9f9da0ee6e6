package com.soldaren.core.incallui;

import android.content.Context;
import android.os.PowerManager;
import android.telecom.CallAudioState;

import com.soldaren.core.incallui.calls.CallList;

/**
 * Turns the screen off while the phone is at the ear during a call: while a call is up on the
 * earpiece and the phone is not lying flat, the proximity wake lock is held.
 */
public class ProximitySensor implements InCallPresenter.InCallStateListener, AudioModeProvider.AudioModeListener {
    private final PowerManager.WakeLock proximityWakeLock;
    private final AudioModeProvider audioModeProvider;
    private final AccelerometerListener accelerometerListener;
    private boolean inCall;
    private int audioRoute = CallAudioState.ROUTE_EARPIECE;

    public ProximitySensor(Context context, AudioModeProvider audioModeProvider, AccelerometerListener accelerometerListener) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = null;
        if (pm != null && pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            lock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "incallui:proximity");
        }
        this.proximityWakeLock = lock;
        this.audioModeProvider = audioModeProvider;
        this.accelerometerListener = accelerometerListener;
        audioModeProvider.addListener(this);
    }

    public void tearDown() {
        audioModeProvider.removeListener(this);
        accelerometerListener.enable(false);
        inCall = false;
        update();
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, CallList callList) {
        inCall = newState == InCallPresenter.InCallState.INCALL || newState == InCallPresenter.InCallState.OUTGOING;
        accelerometerListener.enable(inCall);
        update();
    }

    @Override
    public void onAudioMode(int mode) {
        audioRoute = mode;
        update();
    }

    @Override
    public void onMute(boolean muted) {
    }

    @Override
    public void onSupportedAudioMode(int modeMask) {
    }

    private void update() {
        if (proximityWakeLock == null) {
            return;
        }
        boolean earpiece = audioRoute == CallAudioState.ROUTE_EARPIECE || audioRoute == 0;
        boolean screenOffAllowed = inCall && earpiece && !accelerometerListener.isHorizontal();
        if (screenOffAllowed && !proximityWakeLock.isHeld()) {
            proximityWakeLock.acquire();
        } else if (!screenOffAllowed && proximityWakeLock.isHeld()) {
            proximityWakeLock.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY);
        }
    }
}

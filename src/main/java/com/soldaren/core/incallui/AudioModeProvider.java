package com.soldaren.core.incallui;

import java.util.ArrayList;
import java.util.List;

/**
 * The call audio state Telecom reports (mute, route, supported routes), passed on to listeners.
 */
public class AudioModeProvider {
    public interface AudioModeListener {
        void onAudioMode(int mode);

        void onMute(boolean muted);

        void onSupportedAudioMode(int modeMask);
    }

    private static final AudioModeProvider instance = new AudioModeProvider();

    private boolean muted;
    private int audioRoute;
    private int supportedRouteMask;
    private final List<AudioModeListener> listeners = new ArrayList<>();

    public static AudioModeProvider getInstance() {
        return instance;
    }

    public void onAudioStateChanged(boolean isMuted, int route, int supportedRouteMask) {
        boolean routeChanged = this.audioRoute != route;
        boolean muteChanged = this.muted != isMuted;
        boolean maskChanged = this.supportedRouteMask != supportedRouteMask;
        this.muted = isMuted;
        this.audioRoute = route;
        this.supportedRouteMask = supportedRouteMask;
        for (AudioModeListener listener : new ArrayList<>(listeners)) {
            if (routeChanged) {
                listener.onAudioMode(route);
            }
            if (muteChanged) {
                listener.onMute(isMuted);
            }
            if (maskChanged) {
                listener.onSupportedAudioMode(supportedRouteMask);
            }
        }
    }

    public void addListener(AudioModeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listener.onSupportedAudioMode(supportedRouteMask);
            listener.onAudioMode(audioRoute);
            listener.onMute(muted);
        }
    }

    public void removeListener(AudioModeListener listener) {
        listeners.remove(listener);
    }

    public boolean getMute() {
        return muted;
    }

    public int getAudioMode() {
        return audioRoute;
    }
}

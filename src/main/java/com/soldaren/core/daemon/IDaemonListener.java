package com.soldaren.core.daemon;

/**
 * Lets the host decide, per device, how the process is kept alive.
 */
public interface IDaemonListener {
    /**
     * @return whether the one-pixel page may be shown while the screen is off
     */
    boolean onePixelEnable();
}

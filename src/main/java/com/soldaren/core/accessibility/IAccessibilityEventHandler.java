package com.soldaren.core.accessibility;

/**
 * A running accessibility action flow.
 */
public interface IAccessibilityEventHandler {
    /** Stops the flow; no further callbacks are made. */
    void cancel();
}

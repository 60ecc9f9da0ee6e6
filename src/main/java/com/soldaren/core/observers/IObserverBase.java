package com.soldaren.core.observers;

/**
 * Common base of the observer interfaces that MessageManager delivers to. Attached observers are
 * kept per MessageID.
 */
public interface IObserverBase {
}

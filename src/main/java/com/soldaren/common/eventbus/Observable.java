package com.soldaren.common.eventbus;

import java.util.ArrayList;
import java.util.List;

/**
 * The observers of one event name, kept in priority order: a higher priority is notified first,
 * equal priorities in the order they were added. An observer is held once; adding it again only
 * changes its priority.
 */
public class Observable {

    private static class Entry {
        final Observer observer;
        final int priority;

        Entry(Observer observer, int priority) {
            this.observer = observer;
            this.priority = priority;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public synchronized void addObserver(Observer observer, int priority) {
        if (observer == null) {
            return;
        }
        removeEntry(observer);
        int index = entries.size();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).priority < priority) {
                index = i;
                break;
            }
        }
        entries.add(index, new Entry(observer, priority));
    }

    public synchronized void deleteObserver(Observer observer) {
        removeEntry(observer);
    }

    public synchronized void deleteObservers() {
        entries.clear();
    }

    public synchronized int countObservers() {
        return entries.size();
    }

    private synchronized boolean contains(Observer observer) {
        for (Entry entry : entries) {
            if (entry.observer == observer) {
                return true;
            }
        }
        return false;
    }

    private void removeEntry(Observer observer) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).observer == observer) {
                entries.remove(i);
            }
        }
    }

    /**
     * Calls update on every observer, in priority order, on the calling thread. Observers may
     * register or unregister from update; one removed before its turn is skipped.
     */
    public void notifyObservers(EventInfo eventInfo) {
        Observer[] snapshot;
        synchronized (this) {
            snapshot = new Observer[entries.size()];
            for (int i = 0; i < entries.size(); i++) {
                snapshot[i] = entries.get(i).observer;
            }
        }
        for (Observer observer : snapshot) {
            if (contains(observer)) {
                observer.update(this, eventInfo);
            }
        }
    }
}

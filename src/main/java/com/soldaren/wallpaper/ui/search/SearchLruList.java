/*
 * A LinkedList capped at a set size whose addFirst moves an existing item to the front and drops
 * the oldest from the end.
 */
package com.soldaren.wallpaper.ui.search;

import java.util.Collection;
import java.util.LinkedList;

public class SearchLruList<E> extends LinkedList<E> {

    private int size = 10;

    public SearchLruList(int size) {
        super();
        this.size = size;
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        if (collection != null) {
            return super.addAll(collection);
        } else {
            return false;
        }
    }

    /**
     * Capacity 3, [a,b,c]: addFirst(d) gives [d,a,b].
     */
    @Override
    public void addFirst(E e) {
        if (super.contains(e)) {
            super.remove(e);
        }
        super.addFirst(e);
        if (size() > 0 && size() > size) {
            super.removeLast();
        }
    }
}

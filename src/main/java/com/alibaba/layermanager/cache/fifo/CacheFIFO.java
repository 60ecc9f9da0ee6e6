/*
 * Fixed-size cache with second-chance FIFO eviction. New keys fill free slots in order. Once the
 * cache is full, the sweep position in current walks the slots, clears the tryAgain flag of each
 * slot read or updated since its last pass, and overwrites the first unflagged slot. Lookups use
 * the inherited key table, which must stay in step with cacheArray, and both public methods lock
 * on this.
 */
package com.alibaba.layermanager.cache.fifo;

public final class CacheFIFO extends AbstractCache {

    private int current = 0;

    /**
     * Second-chance flag for each slot, indexed like cacheArray; reads and updates set it, and the
     * eviction sweep clears it.
     */
    private boolean[] tryAgain;

    public CacheFIFO(int capacity) {
        super(capacity);

        tryAgain = new boolean[cacheArray.length];

    }

    public CacheFIFO() {
        this(50);
    }

    /**
     * 向cache中添加元素
     */
    @Override
    public final void addElement(Object key, Object value) {
        synchronized (this) {
            CacheEntry e = _table.get(key);
            if (e == null) {
                int idx;
                if (!isFull()) {
                    idx = _numEntries++;

                } else {
                    // 缓存已满：从current开始跳过被再次访问过的位置，覆盖找到的位置
                    idx = current;
                    // Each step clears one flag, so the sweep ends within one lap. Example:
                    // capacity 3, current 0 and flags [true, false, true] clear slot 0, evict slot
                    // 1 and set current to 2.
                    while (tryAgain[idx]) {
                        tryAgain[idx] = false;
                        if (++idx >= tryAgain.length) {
                            idx = 0;
                        }
                    }
                    current = idx + 1;
                    if (current >= cacheArray.length) {
                        current = 0;
                    }

                    // 从表中删除旧的key
                    _table.remove(cacheArray[idx].key);
                }
                cacheArray[idx].value = value;
                cacheArray[idx].key = key;
                _table.put(key, cacheArray[idx]); // idx is index of cache //

            } else {
                e.value = value;
                e.key = key;
                tryAgain[e.index] = true;
            }

        }
    }

    /**
     * 从Cache中获取元素
     */
    @Override
    public synchronized Object getElement(Object key) {
        CacheEntry e = _table.get(key);
        if (e != null) {
            tryAgain[e.index] = true; // give it another chance //
            return e.value;
        }
        return null;
    }

}

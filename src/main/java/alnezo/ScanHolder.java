/*
 * Pairs a new CacheRequestData with its NumberCacheEntry, which starts null.
 */
package alnezo;

class ScanHolder {
    public final CacheRequestData state = new CacheRequestData();
    public NumberCacheEntry numberInfo;
}

package alnezo;

/**
 * A number in a harassing-call query: what is sent for it and its cache entry.
 */
class NumberQueryEntry {
    final CacheRequestData requestData = new CacheRequestData();
    NumberCacheEntry cacheEntry;
}

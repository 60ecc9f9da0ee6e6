package alnezo;

/**
 * The media download of one number: 0 downloaded, 1 failed, 2 nothing to fetch.
 */
class CacheResult {
    NumberCacheEntry entry;
    int state;
    int mediaType;
}

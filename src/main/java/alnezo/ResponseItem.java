package alnezo;

/**
 * One number of a harassing-call reply.
 */
class ResponseItem {
    NumberCacheEntry entry;
    /** Store the media even when some is stored already. */
    boolean forceCache;
    /** What the reply said about the number, for NumberStatus. */
    String mark;
}

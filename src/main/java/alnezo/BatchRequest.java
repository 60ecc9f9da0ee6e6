package alnezo;

import java.util.List;

/**
 * Numbers whose media to download: the avatar width wanted (mediaType) and the largest level
 * allowed.
 */
class BatchRequest {
    List<NumberCacheEntry> entries;
    int level;
    int mediaType = 400;
    int type;
    String token;
}

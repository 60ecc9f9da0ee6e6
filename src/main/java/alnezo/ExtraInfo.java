package alnezo;

/**
 * Bookkeeping kept beside a number's cached info: when each part was last queried, the
 * timestamps of the media stored, and which parts are known to be out of date.
 */
class ExtraInfo {
    long cloudQueryTime;
    long markQueryTime;
    long basicQueryTime;
    long cloudMediaTimestamp;
    long markMediaTimestamp;
    long lastMarkTimestamp;
    boolean cloudStale;
    boolean markStale;

    void setCloudQueryTime(long time) {
        cloudQueryTime = time;
    }

    void setMarkQueryTime(long time) {
        markQueryTime = time;
    }

    void setCloudStale(boolean stale) {
        cloudStale = stale;
    }

    void setMarkStale(boolean stale) {
        markStale = stale;
    }

    long getLastMarkTimestamp() {
        return lastMarkTimestamp;
    }

    /** Sent to the cloud with each query: bit 0 cloud media stale, bit 1 mark media stale. */
    int getLocalState() {
        return (cloudStale ? 1 : 0) | (markStale ? 2 : 0);
    }
}

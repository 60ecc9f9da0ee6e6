package alnezo;

/**
 * Media download progress: entry index, entry count, state of the last download.
 */
interface ProgressListener {
    void onProgress(int index, int count, int state);
}

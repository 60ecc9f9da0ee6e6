/*
 * Wraps one NumberFiltratorService.downloadInChunks call as a BackgroundTask. The package list,
 * overwrite flag, thread count and progress listener are fixed at construction and replayed when
 * doInBackground runs.
 */
package alnezo;

import com.qihoo.blockdroid.sdk.i.IDownloadProcessListener;

import java.util.List;

class DownloadTask extends BackgroundTask {
    final NumberFiltratorService downloader;
    final List packages;
    final boolean overwrite;
    final int threadCount;
    final IDownloadProcessListener progressListener;

    DownloadTask(NumberFiltratorService service, List packageList, boolean overwriteFiles, int threads, IDownloadProcessListener listener) {
        downloader = service;
        packages = packageList;
        overwrite = overwriteFiles;
        threadCount = threads;
        progressListener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objs) {
        // The objects passed to execute are ignored; every input comes from the fields, and the
        // task result is always null.
        downloader.downloadInChunks(packages, overwrite, threadCount, progressListener);
        return null;
    }
}

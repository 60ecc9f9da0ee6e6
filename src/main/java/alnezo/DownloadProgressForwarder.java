/*
 * Adapts ProcessListener callbacks to an IDownloadProcessListener. It drops the type argument,
 * forwards progress and items unchanged, and logs each call when the service's debug flag is on.
 */
package alnezo;

import com.qihoo.blockdroid.sdk.i.IDownloadProcessListener;

import java.util.List;

class DownloadProgressForwarder implements ProcessListener {
    final NumberFiltratorService downloader;
    final IDownloadProcessListener listener;

    DownloadProgressForwarder(NumberFiltratorService service, IDownloadProcessListener processListener) {
        downloader = service;
        listener = processListener;
    }

    @Override
    public void onProcess(int type, int progress, List<String> items) {
        if (NumberFiltratorService.debug) {
            Logger2.debug(NumberFiltratorService.logTag, "IDownloadCallShowInterface onProcess --- 2 --- ");
        }
        if (listener != null) {
            // A null listener turns the callback into a no-op after the optional log line.
            listener.onProcess(progress, items);
        }
    }
}

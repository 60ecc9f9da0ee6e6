/*
 * Wraps an OkHttp response body so that reading it reports download progress to a listener
 * registered under a request key in OkhttpRequestManager. Reads flow through a counting source
 * that calls update after each chunk. update uses the manager's shared progress map both to detect
 * the first report, which fires onDownloadStart, and to suppress repeated percentages. On
 * completion it fires onDownloadFinish, removes the listener from the manager and stops reporting.
 */
package com.soldaren.common.okhttp;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class OkHttpProgressResponseBody extends ResponseBody {
    private ResponseBody wrappedBody;
    private String requestKey;
    private OkhttpRequestManager.ProgressListener listener;
    private BufferedSource bufferedSource;

    public OkHttpProgressResponseBody(String requestKey, ResponseBody wrapped) {
        this.requestKey = requestKey;
        this.wrappedBody = wrapped;
        // The listener is looked up once here; one registered later for this key is not seen by
        // this body.
        this.listener = OkhttpRequestManager.listenerMap.get(requestKey);
    }

    private void update(String requestKey, long completed, long total) {
        if (listener == null) {
            return;
        }
        Map<String, Integer> progressMap = OkhttpRequestManager.progressMap;
        Integer lastProgress = progressMap.get(requestKey);
        // No recorded progress for the key means this is the first report, so the start callback
        // fires.
        if (lastProgress == null) {
            listener.onDownloadStart();
        }
        // An unknown length of -1 is only complete once end of stream sets the count to -1.
        if (total < 0 ? completed < 0 : completed >= total) {
            listener.onDownloadFinish();
            OkhttpRequestManager.removeListener(requestKey);
            // Clearing the field makes every later read return early, so finish fires only once.
            listener =  null;
        } else if (total < 0) {
            // An unknown length gives no percent; only record that the download has started.
            progressMap.put(requestKey, 0);
        } else {
            // Worked example: 50 of 200 bytes gives (int)(5000.0 / 200) = 25; a later chunk still
            // at 25 percent is skipped below.
            int progress = (int)((completed * 100.0f) / total);
            //避免频繁回调
            if (lastProgress!= null && progress == lastProgress) {
                return;
            }
            listener.onProgress(progress);
            progressMap.put(requestKey, progress);
        }
    }

    private class ProgressSource extends ForwardingSource {
        long bytesRead = 0;
        ProgressSource(Source source) {
            super(source);
        }
        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            long read = super.read(sink, byteCount);
            long fullLength = wrappedBody.contentLength();
            // At end of stream the count is set to the full length, so a known length reaches 100
            // percent and an unknown length of -1 meets the completion test.
            if (read == -1) {
                bytesRead = fullLength;
            } else {
                bytesRead += read;
            }
            update(requestKey, bytesRead, fullLength);
            return read;
        }
    }

    @Override
    public long contentLength() {
        return wrappedBody.contentLength();
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return wrappedBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so every read goes through the same ProgressSource and its
        // running byte count.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ProgressSource(wrappedBody.source()));
        }
        return bufferedSource;
    }
}

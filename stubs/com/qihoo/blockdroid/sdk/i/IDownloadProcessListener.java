/*
 * Stand-in for the Qihoo-360 block SDK: progress of a number-info download (numbers done so far),
 * then the end of the whole download.
 */
package com.qihoo.blockdroid.sdk.i;

import java.util.List;

public interface IDownloadProcessListener {
    void onProcess(int progress, List<String> numbers);

    void onFinished();
}

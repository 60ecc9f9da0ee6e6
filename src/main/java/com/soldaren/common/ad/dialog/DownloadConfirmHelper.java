package com.soldaren.common.ad.dialog;

import com.qq.e.comm.compliance.DownloadConfirmListener;

/**
 * The download-confirm hook given to GDT ads, so an app download an ad starts is confirmed first.
 */
public class DownloadConfirmHelper {
    public static final DownloadConfirmListener DOWNLOAD_CONFIRM_LISTENER = new DownloadConfirmListener() {
    };
}

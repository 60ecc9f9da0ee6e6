package com.soldaren.common.ad;

/**
 * The user's answer to the "download this app?" confirmation.
 */
public interface IDownConfirmListener {
    void onConfirm();

    void onCancel();
}

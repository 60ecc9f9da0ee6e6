package com.soldaren.callshow.ui;

/**
 * A part of the call-show window (content, info or buttons) that takes its settings as a config
 * string stored with the call-show row.
 */
public interface ICallShowUi {
    void setUiConfig(String config);
}

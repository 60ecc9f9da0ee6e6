/*
 * Lists the ad sources, each with the short code that AdLog puts into event keys and values.
 */
package com.soldaren.common.ad;

public enum EAdSource {
    TENCENT("tx"),
    BAIDU("bd"),
    TOUTIAO("tt"),
    KS("ks"),
    MELNODEX("dd"),
    MELNODEX_MAGIC_TENCENT("ddtx");

    private final String src;

    EAdSource(String src) {
        this.src = src;
    }

    public final String getSource() {
        return src;
    }
}

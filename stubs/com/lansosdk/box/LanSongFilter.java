// Stand-in for LanSoSDK (not served here): a filter choice; it records which filter was picked, nothing applies it.
package com.lansosdk.box;

public class LanSongFilter {
    private final String name;

    public LanSongFilter(String name) {
        this.name = name;
    }
}

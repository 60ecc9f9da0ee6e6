package com.soldaren.base.bean;

/**
 * A carrier 彩铃's time-limited (anti-leech) download address with its format and bitrate.
 */
public class RingAntiStealData {
    private final String url;
    private final String format;
    private final int bitrate;

    public RingAntiStealData(String url, String format, int bitrate) {
        this.url = url;
        this.format = format;
        this.bitrate = bitrate;
    }

    public String getUrl() {
        return url;
    }

    public String getFormat() {
        return format;
    }

    public int getBitrate() {
        return bitrate;
    }
}

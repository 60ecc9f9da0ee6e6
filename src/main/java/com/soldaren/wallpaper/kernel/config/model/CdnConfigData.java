/*
 * Plain holder for CDN settings: two URLs, each paired with a site number, plus a timeout and a
 * retry count, with no checks on any value. The strings start as null and the ints as 0 until they
 * are set.
 */
package com.soldaren.wallpaper.kernel.config.model;

public class CdnConfigData {
    private String url1;
    private String url2;
    private int timeOut;
    private int retry;
    private int site1;
    private int site2;

    public int getRetry() {
        return retry;
    }

    public int getSite1() {
        return site1;
    }

    public int getSite2() {
        return site2;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public String getUrl1() {
        return url1;
    }

    public String getUrl2() {
        return url2;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public void setSite1(int site1) {
        this.site1 = site1;
    }

    public void setSite2(int site2) {
        this.site2 = site2;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }
}

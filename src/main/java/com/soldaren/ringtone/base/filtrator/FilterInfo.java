package com.soldaren.ringtone.base.filtrator;

/**
 * What the caller-ID library knows about a number: the business it belongs to (trade) and the
 * mark users gave it (e.g. "骚扰电话"); both null when nothing is known.
 */
public class FilterInfo {
    private String number;
    private String trade;
    private String mark;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTrade() {
        return trade;
    }

    public void setTrade(String trade) {
        this.trade = trade;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }
}

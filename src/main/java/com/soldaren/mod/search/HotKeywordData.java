package com.soldaren.mod.search;

/**
 * One hot search word: its text, whether it is new, and its trend (rising/falling).
 */
public class HotKeywordData {
    public String mKeyword = "";
    public int mNew;
    public int mTrend;
}

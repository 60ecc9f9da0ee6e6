// Stand-in for the maker's Alibaba trade (Taobao Baichuan) wrapper com.soldaren.alibcsdk (not served here): the result of a trade (opening a goods page).
package com.soldaren.alibcsdk;

public interface DAlibcTradeCallback {
    void onTradeSuccess();

    void onFailure(int code, String msg);
}

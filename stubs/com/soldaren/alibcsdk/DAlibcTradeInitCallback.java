// Stand-in for the maker's Alibaba trade (Taobao Baichuan) wrapper com.soldaren.alibcsdk (not served here): the result of SDK init.
package com.soldaren.alibcsdk;

public interface DAlibcTradeInitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}

/*
 * Stand-in for the Qihoo-360 block SDK: the number identification interface (local data, the
 * number cache and the cloud).
 */
package com.qihoo.blockdroid.sdk.i;

import com.qihoo360.mobilesafe.identify.number.PhotoSize;
import com.qihoo360.mobilesafe.identify.number.data.LocalSecurityInfoSdk;
import com.qihoo360.mobilesafe.identify.number.data.LocationInfoSdk;
import com.qihoo360.mobilesafe.identify.number.data.NumberInfoSdk;
import com.qihoo360.mobilesafe.identify.number.data.QueryNumSdk;
import com.qihoo360.mobilesafe.identify.number.data.UploadInfoSdk;

import java.util.List;

public interface INumberApp {
    void download(List<QueryNumSdk> numbers, PhotoSize photoSize, IDownloadProcessListener listener) throws Exception;

    NumberInfoSdk queryCachedNumberInfo(String number) throws Exception;

    List<NumberInfoSdk> queryCloudDirectlyForBaseInfo(List<QueryNumSdk> numbers, long timeoutMillis) throws Exception;

    LocationInfoSdk queryLocalLocationInfo(String number) throws Exception;

    LocalSecurityInfoSdk queryLocalSecurityInfo(String number) throws Exception;

    String queryTradeName(String number) throws Exception;

    void uploadMarks(List<UploadInfoSdk> marks, ICommonCallback callback) throws Exception;
}

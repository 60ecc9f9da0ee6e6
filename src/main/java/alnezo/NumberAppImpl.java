/*
 * Implements the SDK number interface as a thin adapter over the NumberFiltratorService singleton.
 * Each call converts the SDK request objects into internal QueryNumber or CallRecord objects,
 * delegates, and maps internal results back to SDK data classes. Every method rethrows any
 * exception unchanged to the caller. Null internal results become null SDK objects.
 */
package alnezo;

import android.text.TextUtils;

import com.qihoo.blockdroid.sdk.QHSDKContext;
import com.qihoo.blockdroid.sdk.i.ICommonCallback;
import com.qihoo.blockdroid.sdk.i.IDownloadProcessListener;
import com.qihoo.blockdroid.sdk.i.INumberApp;
import com.qihoo360.mobilesafe.identify.number.PhotoSize;
import com.qihoo360.mobilesafe.identify.number.data.CloudMarkInfoSdk;
import com.qihoo360.mobilesafe.identify.number.data.LocalSecurityInfoSdk;
import com.qihoo360.mobilesafe.identify.number.data.LocationInfoSdk;
import com.qihoo360.mobilesafe.identify.number.data.NumberInfoSdk;
import com.qihoo360.mobilesafe.identify.number.data.PersonalInfoSdk;
import com.qihoo360.mobilesafe.identify.number.data.QueryNumSdk;
import com.qihoo360.mobilesafe.identify.number.data.TradeInfoSdk;
import com.qihoo360.mobilesafe.identify.number.data.UploadInfoSdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NumberAppImpl implements INumberApp {
    private static final Boolean debugFlag = Boolean.FALSE;
    private static final String logTag = debugFlag.booleanValue() ? "INumberAppImpl" : NumberAppImpl.class.getSimpleName();
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile NumberAppImpl instance;

    public static NumberAppImpl getInstance() {
        if (instance == null) {
            synchronized (NumberAppImpl.class) {
                if (instance == null) {
                    instance = new NumberAppImpl();
                }
            }
        }
        return instance;
    }

    @Override // com.qihoo.blockdroid.sdk.i.INumberApp
    public void download(List<QueryNumSdk> list, PhotoSize photoSize, IDownloadProcessListener iDownloadProcessListener) throws Exception {
        if (TextUtils.isEmpty(QHSDKContext.getNumberInfoCachePath())) {
            throw new IllegalArgumentException("download need setNumberInfoCachePath");
        }
        try {
            NumberFiltratorService.getInstance().downloadOrUpdate(toQueryNumList(list), photoSize != null, photoSize != null ? photoSize.getSize() : 0, iDownloadProcessListener);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override // com.qihoo.blockdroid.sdk.i.INumberApp
    public NumberInfoSdk queryCachedNumberInfo(String number) throws Exception {
        try {
            return toNumberInfo(NumberFiltratorService.getInstance().queryNumber(number));
        } catch (Exception e) {
            throw e;
        }
    }

    @Override // com.qihoo.blockdroid.sdk.i.INumberApp
    public List<NumberInfoSdk> queryCloudDirectlyForBaseInfo(List<QueryNumSdk> list, long timeoutMillis) throws Exception {
        try {
            return toNumberInfoList(NumberFiltratorService.getInstance().queryNumbersWithTimeout(toQueryNumList(list), timeoutMillis));
        } catch (Exception e) {
            throw e;
        }
    }

    @Override // com.qihoo.blockdroid.sdk.i.INumberApp
    public LocationInfoSdk queryLocalLocationInfo(String number) throws Exception {
        try {
            return toLocationInfo(NumberFiltratorService.getInstance().queryFeature(number));
        } catch (Exception e) {
            throw e;
        }
    }

    @Override // com.qihoo.blockdroid.sdk.i.INumberApp
    public LocalSecurityInfoSdk queryLocalSecurityInfo(String number) throws Exception {
        try {
            return toLocalSecurityInfo(NumberFiltratorService.getInstance().queryLocalInfo(number));
        } catch (Exception e) {
            throw e;
        }
    }

    @Override // com.qihoo.blockdroid.sdk.i.INumberApp
    public String queryTradeName(String number) throws Exception {
        try {
            return NumberFiltratorService.getInstance().queryRawInfo(number);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override // com.qihoo.blockdroid.sdk.i.INumberApp
    public void uploadMarks(List<UploadInfoSdk> list, ICommonCallback iCommonCallback) throws Exception {
        try {
            List<CallRecord> records = new ArrayList<>();
            int i = 0;
            for (UploadInfoSdk uploadInfoSdk : list) {
                if (!(uploadInfoSdk == null || TextUtils.isEmpty(uploadInfoSdk.number))) {
                    CallRecord callRecord = new CallRecord();
                    callRecord.index = i;
                    callRecord.number = uploadInfoSdk.number;
                    callRecord.type = uploadInfoSdk.type;
                    callRecord.time = uploadInfoSdk.time;
                    callRecord.duration = uploadInfoSdk.duration;
                    callRecord.inoutType = uploadInfoSdk.inoutType;
                    records.add(callRecord);
                    i++;
                }
            }
            NumberFiltratorService.getInstance().submitRecords(null, records, iCommonCallback);
        } catch (Exception e) {
            throw e;
        }
    }

    private NumberInfoSdk toNumberInfo(NumberInfo numberInfo) {
        if (numberInfo != null) {
            // Each nested section is converted on its own, so any section can be null in the
            // result.
            return new NumberInfoSdk(numberInfo.oriNumber, toCloudMarkInfoList(numberInfo.markInfos), toPersonalInfo(numberInfo.personalInfo), toTradeInfo(numberInfo.tradeInfo), toLocationInfo(numberInfo.locationInfo));
        }
        return null;
    }

    /**
     * Null elements in the list become null elements in the result. Only a null list returns null.
     */
    private ArrayList<CloudMarkInfoSdk> toCloudMarkInfoList(ArrayList<CloudMarkData> markInfos) {
        if (markInfos != null) {
            ArrayList<CloudMarkInfoSdk> cloudMarkInfos = new ArrayList<>();
            Iterator<CloudMarkData> it = markInfos.iterator();
            while (it.hasNext()) {
                cloudMarkInfos.add(toCloudMarkInfo(it.next()));
            }
            return cloudMarkInfos;
        }
        return null;
    }

    private CloudMarkInfoSdk toCloudMarkInfo(CloudMarkData cloudMarkData) {
        if (cloudMarkData != null) {
            return new CloudMarkInfoSdk(cloudMarkData.name, cloudMarkData.count, cloudMarkData.source);
        }
        return null;
    }

    private PersonalInfoSdk toPersonalInfo(PersonalInfo personalInfo) {
        // A disabled personal section is reported as absent, the same as a missing one.
        if (personalInfo == null || personalInfo.disabled) {
            return null;
        }
        return new PersonalInfoSdk(personalInfo.imagePath, personalInfo.slogan);
    }

    private TradeInfoSdk toTradeInfo(TradeData tradeData) {
        // A disabled trade section is also reported as null.
        if (tradeData == null || tradeData.disabled) {
            return null;
        }
        return new TradeInfoSdk(tradeData.tradeName, tradeData.logoPath, tradeData.description);
    }

    private LocationInfoSdk toLocationInfo(LocationData locationData) {
        if (locationData != null) {
            return new LocationInfoSdk(locationData.province, locationData.city, locationData.carrier, locationData.areaCode);
        }
        return null;
    }

    private LocalSecurityInfoSdk toLocalSecurityInfo(ContactInfo contactInfo) {
        if (contactInfo != null) {
            return new LocalSecurityInfoSdk(contactInfo.type, contactInfo.name);
        }
        return null;
    }

    /**
     * The list must not be null. A null simId maps to -1, SIMID1 to 0 and SIMID2 to 1. Any other
     * value leaves QueryNumber's own default. The SDK field during is copied into duration.
     */
    private List<QueryNumber> toQueryNumList(List<QueryNumSdk> list) {
        List<QueryNumber> queryNumbers = new ArrayList<>();
        for (QueryNumSdk queryNumSdk : list) {
            QueryNumber queryNumber = new QueryNumber();
            queryNumber.number = queryNumSdk.number;
            if (queryNumSdk.simId == null) {
                queryNumber.simId = -1;
            } else if (queryNumSdk.simId == QueryNumSdk.SimId.SIMID1) {
                queryNumber.simId = 0;
            } else if (queryNumSdk.simId == QueryNumSdk.SimId.SIMID2) {
                queryNumber.simId = 1;
            }
            queryNumber.callType = queryNumSdk.callType;
            queryNumber.date = queryNumSdk.date;
            queryNumber.duration = queryNumSdk.during;
            queryNumber.callLogType = queryNumSdk.callLogType;
            queryNumber.contactName = queryNumSdk.contactName;
            queryNumbers.add(queryNumber);
        }
        return queryNumbers;
    }

    /**
     * Keeps the list's size and order, mapping each element with toNumberInfo.
     */
    private List<NumberInfoSdk> toNumberInfoList(List<NumberInfo> list) {
        if (list != null) {
            ArrayList<NumberInfoSdk> numberInfos = new ArrayList<>();
            Iterator<NumberInfo> it = list.iterator();
            while (it.hasNext()) {
                numberInfos.add(toNumberInfo(it.next()));
            }
            return numberInfos;
        }
        return null;
    }
}

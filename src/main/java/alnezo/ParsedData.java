package alnezo;

import org.json.JSONObject;

/**
 * The parts of a CacheData read into their classes; absent parts stay null.
 */
class ParsedData {
    final BasicInfo basicInfo;
    final StatInfo statInfo;
    final CloudInfo cloudInfo;
    final MarkInfo markInfo;
    final PhoneInfo phoneInfo;
    final CompanyInfo companyInfo;
    final long timestamp;

    ParsedData(CacheData data) {
        JSONObject part;
        basicInfo = (part = data.part(InfoType.TYPE_BASIC)) == null ? null : new BasicInfo(part);
        statInfo = (part = data.part(InfoType.TYPE_STAT)) == null ? null : new StatInfo(part);
        cloudInfo = (part = data.part(InfoType.TYPE_CLOUD)) == null ? null : new CloudInfo(part);
        markInfo = (part = data.part(InfoType.TYPE_MARK)) == null ? null : new MarkInfo(part);
        phoneInfo = (part = data.part(InfoType.TYPE_PHONE)) == null ? null : new PhoneInfo(part);
        companyInfo = (part = data.part(InfoType.TYPE_COMPANY)) == null ? null : new CompanyInfo(CompanyRawData.fromJson(part));
        timestamp = data.timestamp;
    }
}

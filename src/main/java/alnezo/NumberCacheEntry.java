/*
 * Cached record for one phone number. It holds the raw CacheData, a ParsedData built from it that
 * provides the section getters, and ExtraInfo for local state. The getters return null when
 * nothing is parsed, and the stats maps use 0 for missing sections. updateCacheData merges new
 * data into the existing data and returns the previous parse so that callers can compare.
 */
package alnezo;

import java.util.HashMap;
import java.util.HashSet;

public class NumberCacheEntry {
    private ParsedData parsedData;
    public final String number;
    private CacheData cacheData;
    private ExtraInfo extraInfo;

    public NumberCacheEntry(String number) {
        this.number = number;
        // A default ExtraInfo is created, and setExtraInfo rejects null, so extraInfo is never
        // null and getLocalState can call it directly.
        this.extraInfo = new ExtraInfo();
    }

    /**
     * Null is ignored, so this can only set or replace data, never clear it. updateCacheData(null,
     * ...) clears it.
     */
    public void setCacheData(CacheData cacheData) {
        if (cacheData != null) {
            this.cacheData = cacheData;
            this.parsedData = new ParsedData(cacheData);
        }
    }

    public CacheData getCacheData() {
        return this.cacheData;
    }

    public BasicInfo getBasicInfo() {
        return this.parsedData == null ? null : this.parsedData.basicInfo;
    }

    public StatInfo getStatInfo() {
        return this.parsedData == null ? null : this.parsedData.statInfo;
    }

    public CloudInfo getCloudInfo() {
        return this.parsedData == null ? null : this.parsedData.cloudInfo;
    }

    public MarkInfo getMarkInfo() {
        return this.parsedData == null ? null : this.parsedData.markInfo;
    }

    public PhoneInfo getPhoneInfo() {
        return this.parsedData == null ? null : this.parsedData.phoneInfo;
    }

    public CompanyInfo getCompanyInfo() {
        return this.parsedData == null ? null : this.parsedData.companyInfo;
    }

    /**
     * True only when the entry is valid and its mark count markNum is positive.
     */
    public boolean isMarked() {
        return isValid() && getMarkInfo() != null && getMarkInfo().markNum > 0;
    }

    /**
     * Marked entries return true and invalid ones return false. Any other entry returns true when
     * it has no cloud section or its cloud section is flagged.
     */
    @Deprecated
    public boolean isFlagged() {
        if (isMarked()) {
            return true;
        }
        if (!isValid()) {
            return false;
        }
        return getCloudInfo() == null || (getCloudInfo() != null && getCloudInfo().flagged);
    }

    /**
     * Validity rests only on the mark section being present and not empty.
     */
    public boolean isValid() {
        return getMarkInfo() != null && !getMarkInfo().isEmpty();
    }

    public long getTimestamp() {
        return this.parsedData != null ? this.parsedData.timestamp : 0;
    }

    /**
     * Has six keys, one per InfoType, each mapped to that section's number or 0 if the section is
     * missing. The company entry uses its updateTime, not a count.
     */
    public HashMap<Integer, Long> getStatsMap() {
        HashMap<Integer, Long> stats = new HashMap<>();
        BasicInfo basicInfo = getBasicInfo();
        stats.put(InfoType.TYPE_BASIC, basicInfo != null ? Long.valueOf(basicInfo.basicCount) : 0L);
        StatInfo statInfo = getStatInfo();
        stats.put(InfoType.TYPE_STAT, statInfo != null ? Long.valueOf(statInfo.statTotal) : 0L);
        CloudInfo cloudInfo = getCloudInfo();
        stats.put(InfoType.TYPE_CLOUD, cloudInfo != null ? Long.valueOf(cloudInfo.cloudScore) : 0L);
        MarkInfo markInfo = getMarkInfo();
        stats.put(InfoType.TYPE_MARK, markInfo != null ? Long.valueOf(markInfo.markCount) : 0L);
        PhoneInfo phoneInfo = getPhoneInfo();
        stats.put(InfoType.TYPE_PHONE, phoneInfo != null ? Long.valueOf(phoneInfo.phoneCount) : 0L);
        CompanyInfo companyInfo = getCompanyInfo();
        stats.put(InfoType.TYPE_COMPANY, companyInfo != null ? Long.valueOf(companyInfo.updateTime) : 0L);
        return stats;
    }

    /**
     * Same values as getStatsMap, but only for the basic, stat, cloud and mark types.
     */
    public HashMap<Integer, Long> getBriefStats() {
        HashMap<Integer, Long> stats = new HashMap<>();
        BasicInfo basicInfo = getBasicInfo();
        stats.put(InfoType.TYPE_BASIC, basicInfo != null ? Long.valueOf(basicInfo.basicCount) : 0L);
        StatInfo statInfo = getStatInfo();
        stats.put(InfoType.TYPE_STAT, statInfo != null ? Long.valueOf(statInfo.statTotal) : 0L);
        CloudInfo cloudInfo = getCloudInfo();
        stats.put(InfoType.TYPE_CLOUD, cloudInfo != null ? Long.valueOf(cloudInfo.cloudScore) : 0L);
        MarkInfo markInfo = getMarkInfo();
        stats.put(InfoType.TYPE_MARK, markInfo != null ? Long.valueOf(markInfo.markCount) : 0L);
        return stats;
    }

    public ExtraInfo getExtraInfo() {
        return this.extraInfo;
    }

    void setExtraInfo(ExtraInfo extraInfo) {
        if (extraInfo != null) {
            this.extraInfo = extraInfo;
        }
    }

    /**
     * With existing data, the new data is merged with it, restricted to the requested types. With
     * none, the new data is stored as is. The data is parsed again only when the result is a
     * different object. A null argument clears both fields. The value returned is always the
     * ParsedData from before the call.
     */
    public ParsedData updateCacheData(CacheData cacheData, HashSet<Integer> requested) {
        ParsedData parsedData = this.parsedData;
        if (cacheData != null) {
            if (this.cacheData != null) {
                cacheData = CacheMerger.merge(this.cacheData, cacheData, requested);
            }
            if (cacheData != this.cacheData) {
                this.cacheData = cacheData;
                if (cacheData != null) {
                    this.parsedData = new ParsedData(cacheData);
                } else {
                    this.parsedData = null;
                }
            }
        } else {
            this.cacheData = null;
            this.parsedData = null;
        }
        return parsedData;
    }

    public ParsedData getParsedData() {
        return this.parsedData;
    }

    public int getLocalState() {
        return this.extraInfo.getLocalState();
    }
}

/*
 * Sends a batch of phone numbers to a remote lookup service and merges the reply into per-number
 * cache entries, with a separate batch download of each number's media. queryHarassment builds one
 * NumberQueryEntry per non-empty number, keyed by a running index. buildQueryItems turns those
 * entries into QueryItem2 records, and buildRequest packs them into a request that is serialized
 * to JSON and handed to ProtocolBridge.queryDelegate with the URL from buildUrl. parseResponse
 * reads the reply, and buildCallStates matches reply items back to entries by index, stamps query
 * times and marks media as stale. Then either refreshCache syncs the stored files or
 * buildNumberInfos produces parcelable summaries. cacheMedia downloads the cloud media and mark
 * logo for stored entries; its recorded media timestamps are what buildCallStates compares against
 * on later queries.
 */
package alnezo;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;

public class HarassCallQuery
{
  public static final String TAG = "ar";
  /**
   * Shared by every instance and changed only through nextSequence, which synchronizes on the
   * class, so concurrent request builds get distinct values.
   */
  private static int sequence = 0;
  /**
   * Null until the first download in cacheMedia creates it; after that the same client is reused
   * for every later ring and logo download on this instance.
   */
  private HttpClient httpClient = null;
  
  /**
   * Indexes the non-null items by their type field and looks up key. When two items share a type
   * the later one wins, because put overwrites; a type with no item gives null.
   */
  private MediaItem findItemByKey(Vector<MediaItem> nodes, int key)
  {
    SparseArray<MediaItem> items = new SparseArray();
    for (int i = 0; i < nodes.size(); i++)
    {
      MediaItem item = nodes.get(i);
      if (item != null)
      {
        int k = item.type;
        items.put(k, item);
      }
    }
    return items.get(key);
  }
  
  /**
   * Takes each original number from the state's cache entry, so states need not line up with
   * numbers. Returns null for null or empty states. A null state or null cache entry drops that
   * position, so the list can be shorter than states. locationInfo is never filled here.
   */
  private ArrayList<NumberInfo> buildNumberInfos(Vector<NumberState> states, List<NumberInput> numbers)
  {
    if ((states == null) || (states.size() == 0)) {
      return null;
    }
    ArrayList<NumberInfo> numberInfos = new ArrayList();
    for (int i = 0; i < states.size(); i++)
    {
      // The NumberInfo is created before the null checks, but it is added only when the state
      // carries a cache entry.
      NumberInfo numberInfo = new NumberInfo();
      NumberState state = states.get(i);
      if (state == null) {
        continue;
      }
      NumberCacheEntry entry = state.entry;
      if (entry == null) {
        continue;
      }
      numberInfo.oriNumber = entry.number;
      BasicInfo basicInfo = entry.getBasicInfo();
      // Only MarkEntry objects with valid set become CloudMarkData. If marks is non-empty but
      // holds no valid entry, markInfos ends up as an empty list rather than null.
      if ((basicInfo != null) && 
        (basicInfo.marks != null) && (basicInfo.marks.size() > 0))
      {
        numberInfo.markInfos = new ArrayList();
        Iterator iterator = basicInfo.marks.iterator();
        while (iterator.hasNext())
        {
          Object item = iterator.next();
          if ((item instanceof MarkEntry))
          {
            MarkEntry tmp = (MarkEntry)item;
            if ((tmp != null) && (tmp.valid))
            {
              CloudMarkData cloudMarkData = new CloudMarkData();
              cloudMarkData.type = tmp.type;
              cloudMarkData.name = tmp.label;
              cloudMarkData.count = tmp.count;
              cloudMarkData.source = tmp.source;
              numberInfo.markInfos.add(cloudMarkData);
            }
          }
        }
      }
      // Security and threshold keep their int defaults when the entry has no basic info.
      if (basicInfo != null)
      {
        numberInfo.security = basicInfo.security;
        numberInfo.threshold = basicInfo.threshold;
      }
      // personalInfo is filled only while Config.isEnabled() returns true; otherwise it stays null
      // even when cloud info exists.
      if (Config.isEnabled())
      {
        CloudInfo cloudInfo = entry.getCloudInfo();
        if (cloudInfo != null)
        {
          PersonalInfo info = new PersonalInfo();
          info.disabled = cloudInfo.disabled;
          info.slogan = cloudInfo.getSlogan();
          numberInfo.personalInfo = info;
        }
      }
      // Trade data comes from the entry's mark info whether or not the entry is flagged.
      MarkInfo markInfo = entry.getMarkInfo();
      if (markInfo != null)
      {
        TradeData tradeData = new TradeData();
        tradeData.tradeName = markInfo.name;
        tradeData.detail = markInfo.getDetail();
        tradeData.extra = markInfo.getExtra();
        numberInfo.tradeInfo = tradeData;
      }
      numberInfos.add(numberInfo);
    }
    return numberInfos;
  }
  
  /**
   * Matches each reply item to the request entry whose version equals the item's index, merges the
   * item's data into that entry's cache object and records whether it holds a result, is empty or
   * is stale. Items with no matching entry, or whose entry has no cache object, produce no state.
   * Returns null for null or empty items.
   */
  private Vector<NumberState> buildCallStates(Context context, LinkedHashMap<Integer, NumberQueryEntry> queryMap, Vector<CallTypeItem> items)
  {
    if ((items == null) || (items.size() == 0)) {
      return null;
    }
    Vector<NumberState> states = new Vector();
    for (int i = 0; i < items.size(); i++)
    {
      CallTypeItem item = items.get(i);
      // The reply index equals the version given in queryHarassment, which counts only accepted
      // numbers; e.g. inputs "", "123", "456" give "123" version 0 and "456" version 1.
      int version = item.index;
      if (queryMap.containsKey(Integer.valueOf(version)))
      {
        NumberQueryEntry entry = queryMap.get(Integer.valueOf(version));
        NumberCacheEntry cacheEntry = entry.cacheEntry;
        if (cacheEntry != null)
        {
          NumberState state = new NumberState();
          // The flag keys that were sent for this number go into updateCacheData along with
          // item.data, and the same set decides below which query times get refreshed.
          HashSet<Integer> cacheFlags = new HashSet();
          HashMap<Integer, Long> flags = entry.requestData.timestamps;
          if (flags != null) {
            for (Iterator iterator = flags.keySet().iterator(); iterator.hasNext();)
            {
              int flag = ((Integer)iterator.next()).intValue();
              cacheFlags.add(Integer.valueOf(flag));
            }
          }
          ParsedData parsedData = cacheEntry.updateCacheData(item.data, cacheFlags);
          ParsedData cachedData = cacheEntry.getParsedData();
          
          // One clock reading is used, so every part queried in this round gets the same
          // timestamp.
          long currentTime = System.currentTimeMillis();
          if (cacheFlags.contains(Integer.valueOf(Flags.CLOUD_INFO))) {
            cacheEntry.getExtraInfo().setCloudQueryTime(currentTime);
          }
          // Any one of the three mark flags counts as a mark query.
          if (cacheFlags.contains(Integer.valueOf(Flags.MARK_INFO)) || (cacheFlags.contains(Integer.valueOf(Flags.MARK_DETAIL))) || (cacheFlags.contains(Integer.valueOf(Flags.MARK_EXTRA)))) {
            cacheEntry.getExtraInfo().setMarkQueryTime(currentTime);
          }
          if (cacheFlags.contains(Integer.valueOf(Flags.BASIC_INFO))) {
            cacheEntry.getExtraInfo().basicQueryTime = currentTime;
          }
          // A non-null parsed cache means the number has a result, so it is marked for saving and
          // checked for staleness. Otherwise the state is marked empty, and refreshCache clears
          // the number's directory.
          if (cachedData != null)
          {
            cachedData = cacheEntry.getParsedData();
            state.needsSave = true;
            state.hasResult = true;
            MarkInfo cachedMarkInfo = cacheEntry.getMarkInfo();
            MarkInfo markInfo = null;
            if (parsedData != null) {
              markInfo = parsedData.markInfo;
            }
            CloudInfo cachedCloudInfo = cacheEntry.getCloudInfo();
            CloudInfo cloudInfo = null;
            if (parsedData != null) {
              cloudInfo = parsedData.cloudInfo;
            }
            // The flag picks which media is checked: unflagged entries are judged by their cloud
            // info, flagged entries by their mark info.
            if (!cacheEntry.isFlagged())
            {
              String key = null;
              if (cachedMarkInfo != null) {
                key = cachedMarkInfo.name;
              }
              // A reply without cloud info marks the cloud media stale straight away.
              if (cloudInfo == null)
              {
                state.stale = true;
                cacheEntry.getExtraInfo().setCloudStale(true);
              }
              else if ((cachedCloudInfo != null) && (cachedCloudInfo.getTimestamp() > 0L))
              {
                // cloudMediaTimestamp is written by cacheMedia when it stores cloud media. A
                // cached timestamp of 500 against a stored 400 marks it stale; equal values leave
                // the flag alone.
                if (cachedCloudInfo.getTimestamp() != cacheEntry.getExtraInfo().cloudMediaTimestamp)
                {
                  state.stale = true;
                  cacheEntry.getExtraInfo().setCloudStale(true);
                }
              }
            }
            else if (markInfo == null)
            {
              state.stale = true;
              cacheEntry.getExtraInfo().setMarkStale(true);
            }
            else if ((cachedMarkInfo != null) && (cachedMarkInfo.getTimestamp() > 0L))
            {
              // Stale here only if the cached timestamp differs from both the reply's and the last
              // recorded one. E.g. cached 7, reply 9, last 7 gives 7 != 9 but 7 == 7, so this test
              // does not fire.
              if ((cachedMarkInfo.getTimestamp() != markInfo.getTimestamp()) && (cachedMarkInfo.getTimestamp() != cacheEntry.getExtraInfo().getLastMarkTimestamp()))
              {
                state.stale = true;
                cacheEntry.getExtraInfo().setMarkStale(true);
              }
              // A separate test compares against markMediaTimestamp, which cacheMedia sets when it
              // stores a logo; a mismatch marks the mark media stale even if the test above
              // passed.
              if (cachedMarkInfo.getTimestamp() != cacheEntry.getExtraInfo().markMediaTimestamp)
              {
                state.stale = true;
                cacheEntry.getExtraInfo().setMarkStale(true);
              }
            }
            state.entry = cacheEntry;
            states.add(state);
          }
          else
          {
            // Empty states still carry the cache entry so refreshCache can find the number, but
            // needsSave and hasResult are not set here.
            state.empty = true;
            state.entry = cacheEntry;
            states.add(state);
          }
        }
      }
    }
    return states;
  }
  
  /**
   * Walks the map in insertion order, which is input order, and copies each entry's normalized
   * number, cache state, cloud timestamp and revision, and request fields into a QueryItem2.
   * Entries without a cache object are skipped. Returns null for a null or empty map.
   */
  private Vector<QueryItem2> buildQueryItems(LinkedHashMap<Integer, NumberQueryEntry> queryMap)
  {
    if ((queryMap == null) || (queryMap.size() == 0)) {
      return null;
    }
    Vector<QueryItem2> items = new Vector();
    for (Map.Entry<Integer, NumberQueryEntry> mapEntry : queryMap.entrySet())
    {
      NumberQueryEntry entry = mapEntry.getValue();
      QueryItem2 item = new QueryItem2();
      NumberCacheEntry cacheEntry = entry.cacheEntry;
      if (cacheEntry != null)
      {
        // Only the copy sent to the server is normalized; cacheEntry.number keeps the caller's
        // form.
        item.number = NumberNormalizer.normalize(cacheEntry.number);
        item.version = entry.requestData.version;
        item.localState = cacheEntry.getLocalState();
        // Without cloud info, the cloud timestamp and revision keep the item's defaults.
        if (cacheEntry.getCloudInfo() != null)
        {
          item.cloudTimestamp = cacheEntry.getCloudInfo().getTimestamp();
          item.cloudRevision = cacheEntry.getCloudInfo().getRevision();
        }
        CacheRequestData requestData = entry.requestData;
        item.enabled = requestData.enabled;
        item.token = requestData.token;
        item.retryCount = requestData.retryCount;
        // Assigns the same map reference, so the request sees exactly the stats map chosen in
        // queryHarassment.
        item.timestamps = requestData.timestamps;
        item.expireTime = requestData.expireTime;
        item.createTime = requestData.createTime;
        item.status = requestData.status;
        item.label = requestData.label;
        item.headers = requestData.headers;
        item.params = requestData.params;
        item.extras = requestData.extras;
        items.add(item);
      }
    }
    return items;
  }
  
  /**
   * Syncs stored files with each state. Empty states clear the number's directory. The others run
   * deleteEntry or deleteCacheFile depending on which parts are missing and on the flag, then save
   * the entry when needsSave is set.
   */
  private void refreshCache(Vector<NumberState> states)
  {
    if ((states == null) || (states.size() == 0)) {
      return;
    }
    for (int i = 0; i < states.size(); i++)
    {
      NumberState state = states.get(i);
      if (state != null)
      {
        NumberCacheEntry cacheEntry = state.entry;
        if (cacheEntry != null)
        {
          if (state.empty)
          {
            CacheFileStore.clearEntryDir(cacheEntry.number);
          }
          else
          {
            // These two deletions run before the flag-specific ones: missing cloud info leads to
            // deleteEntry, and missing mark info leads to deleteCacheFile.
            if (cacheEntry.getCloudInfo() == null) {
              CacheFileStore.deleteEntry(cacheEntry.number);
            }
            if (cacheEntry.getMarkInfo() == null) {
              CacheFileStore.deleteCacheFile(cacheEntry.number);
            }
            // Flagged entries: cloud info with a positive timestamp triggers deleteEntry, and mark
            // info with no media items triggers deleteCacheFile.
            if (cacheEntry.isFlagged())
            {
              if ((cacheEntry.getCloudInfo() != null) && (cacheEntry.getCloudInfo().getTimestamp() > 0L)) {
                CacheFileStore.deleteEntry(cacheEntry.number);
              }
              if ((cacheEntry.getMarkInfo() != null) && ((cacheEntry.getMarkInfo().getMediaItems() == null) || (cacheEntry.getMarkInfo().getMediaItems().size() == 0))) {
                CacheFileStore.deleteCacheFile(cacheEntry.number);
              }
            }
            else
            {
              // Unflagged entries reverse the pairing: mark info with a positive timestamp
              // triggers deleteCacheFile, and cloud info that is disabled or has no media items
              // triggers deleteEntry.
              if ((cacheEntry.getMarkInfo() != null) && (cacheEntry.getMarkInfo().getTimestamp() > 0L)) {
                CacheFileStore.deleteCacheFile(cacheEntry.number);
              }
              if ((cacheEntry.getCloudInfo() != null) && ((cacheEntry.getCloudInfo().disabled) || (cacheEntry.getCloudInfo().mediaItems == null) || (cacheEntry.getCloudInfo().mediaItems.size() == 0))) {
                CacheFileStore.deleteEntry(cacheEntry.number);
              }
            }
            // Saving comes after every deletion for the number, so a deleteEntry above cannot
            // remove what is written here.
            if (state.needsSave) {
              CacheFileStore.saveEntry(cacheEntry);
            }
          }
        }
      }
    }
  }
  
  /**
   * Concatenates the https scheme, the host, a slash and the fixed path HarassingCallQueryJson. A
   * null host is appended as the text null by StringBuilder.
   */
  private static final String buildUrl(String host)
  {
    String struct = "https://";
    StringBuilder urlBuilder = new StringBuilder(struct);
    urlBuilder.append(host);
    urlBuilder.append("/");
    urlBuilder.append("HarassingCallQueryJson");
    return urlBuilder.toString();
  }
  
  /**
   * Returns a response only when error_code is 0 and phone_call_result yields a non-null items
   * list. A nonzero code, or an exception before the items are read, gives null.
   */
  private QueryResponse parseResponse(String s)
  {
    Vector<CallTypeItem> spams = null;
    String city;
    try
    {
      JSONObject jsonroot = new JSONObject(s);
      int errorCode = jsonroot.getInt("error_code");
      if (errorCode != 0) {
        return null;
      }
      JSONObject jsonObject = jsonroot.getJSONObject("phone_call_result");
      HeaderParams headerParams = HeaderParams.parse(jsonObject);
      spams = headerParams.items;
      city = headerParams.city;
      // Empty, "null" in any letter case and "0" are all treated as no city.
      if ((city == null) || (TextUtils.isEmpty(city)) || (city.equalsIgnoreCase("null")) || (city.equals("0"))) {
        city = null;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      city = null;
    }
    if (spams != null)
    {
      QueryResponse response = new QueryResponse();
      response.items = spams;
      // resultCode is fixed at -1 and detail is not set, so queryHarassment copies whatever
      // default QueryResponse holds.
      response.resultCode = -1;
      response.city = city;
      response.extras = null;
      return response;
    }
    return null;
  }
  
  /**
   * Returns null for null or empty numbers; otherwise it always returns a result, with success
   * true only when the reply parsed with items. When retrun_state is true, each number starts from
   * its stored entry if one exists, and results are written back through refreshCache. When false,
   * each number starts from a new entry and numberInfos is filled instead. briefStats picks which
   * stats map is sent as the per-number timestamps.
   */
  public HarassResult queryHarassment(Context context, List<NumberInput> numbers, int callType, boolean briefStats, Map<String, String> extraInfo, String ip, boolean retrun_state)
  {
    HarassResult result = new HarassResult();
    result.success = false;
    
    LinkedHashMap<Integer, NumberQueryEntry> queryMap = null;
    QueryResponse response = null;
    if ((numbers == null) || (numbers.size() == 0)) {
      return null;
    }
    queryMap = new LinkedHashMap();
    // Counts only accepted numbers; it becomes the version key, and later the reply index that
    // links a reply item back to its entry.
    int index = 0;
    int i = 0;
    for (int size = numbers.size(); i < size; i++)
    {
      NumberInput input = numbers.get(i);
      if ((input != null) && (!TextUtils.isEmpty(input.number)))
      {
        NumberCacheEntry cacheEntry = null;
        if (retrun_state) {
          cacheEntry = findNumber(input.number);
        }
        if (!TextUtils.isEmpty(input.number))
        {
          if (cacheEntry == null) {
            cacheEntry = new NumberCacheEntry(input.number);
          }
          NumberQueryEntry entry = new NumberQueryEntry();
          
          CacheRequestData cacheRequestData = entry.requestData;
          cacheRequestData.version = index;
          cacheRequestData.retryCount = input.retryCount;
          // callType is stored as the priority here and also passed to buildRequest as the call
          // type.
          cacheRequestData.priority = callType;
          cacheRequestData.timestamps = (briefStats ? cacheEntry.getBriefStats() : cacheEntry.getStatsMap());
          cacheRequestData.enabled = input.enabled;
          cacheRequestData.token = input.token;
          cacheRequestData.expireTime = input.expireTime;
          cacheRequestData.createTime = input.createTime;
          cacheRequestData.status = input.status;
          cacheRequestData.label = input.label;
          cacheRequestData.headers = input.headers;
          cacheRequestData.params = input.params;
          cacheRequestData.extras = input.extras;
          
          entry.cacheEntry = cacheEntry;
          // Keying by version keeps input order for buildQueryItems and lets buildCallStates find
          // an entry from a reply item's index.
          queryMap.put(Integer.valueOf(cacheRequestData.version), entry);
          
          index++;
        }
      }
    }
    Vector<QueryItem2> items = buildQueryItems(queryMap);
    // Any exception while building, sending or parsing is swallowed and leaves response null,
    // which is reported as success false.
    try
    {
      QueryRequest request = buildRequest(context, items, callType, extraInfo, ip);
      // getBytes uses the platform default charset, as does new String(buffer) on the reply below.
      byte[] reqBuffer = QueryRequest.toJson(request).toString().getBytes();

      String url = buildUrl(Config.getScanHostBackup());
      long start = System.currentTimeMillis();
      byte[] buffer = ProtocolBridge.queryDelegate(reqBuffer, false, url, null);
      if (buffer != null) {
        response = parseResponse(new String(buffer));
      }
    }
    catch (Exception e) {}
    if (response == null)
    {
      result.success = false;
    }
    else
    {
      String city = response.city;
      if ((city != null) && (!TextUtils.isEmpty(city))) {
        // A non-empty city is saved under user_city_area before the items are looked at.
        SharedPrefUtils.putString2("user_city_area", city);
      }
      result.resultCode = response.resultCode;
      result.detail = response.detail;
      Vector<CallTypeItem> spams = response.items;
      if (spams != null)
      {
        result.success = true;
        Vector<NumberState> states = buildCallStates(context, queryMap, spams);
        result.states = states;
        // results is a new Vector holding the same NumberState objects as states, not copies.
        result.results = states == null ? null : new Vector<ResponseItem>(states);
        result.extras = response.extras;
        // Only one of the two follow-ups runs: in cache mode numberInfos stays unset, and in
        // summary mode nothing is written to storage.
        if (retrun_state)
        {
          refreshCache(states);
        }
        else
        {
          ArrayList<NumberInfo> numberInfos = buildNumberInfos(states, numbers);
          result.numberInfos = numberInfos;
        }
      }
    }
    return result;
  }
  
  /**
   * Returns the current value and then increments it, so the first request gets 0; after
   * Integer.MAX_VALUE the int wraps to negative.
   */
  private static synchronized int nextSequence()
  {
    return sequence++;
  }
  
  /**
   * For each entry, downloads at most one cloud media file and the first mark logo, stores them
   * through CacheFileStore, updates the recorded media timestamps and stale flags, saves the entry
   * and reports progress. Returns one CacheResult per input entry, in order, or null when the
   * batch is null or empty.
   */
  public List<CacheResult> cacheMedia(Context context, BatchRequest batchRequest, ProgressListener progress)
  {
    if ((batchRequest == null) || (batchRequest.entries == null) || (batchRequest.entries.size() == 0)) {
      return null;
    }
    List<NumberCacheEntry> cacheList = batchRequest.entries;
    int count = cacheList.size();
    // collected per download, not read afterwards
    Vector downloadStats = new Vector();
    ArrayList<CacheResult> results = new ArrayList();
    for (int i = 0; i < count; i++)
    {
      NumberCacheEntry number = cacheList.get(i);
      CacheResult result = new CacheResult();
      result.entry = number;
      int state;
      if ((number != null) && (!TextUtils.isEmpty(number.number)))
      {
        // A local copy, because the fallback below may lower it, and the lowered value is what
        // gets stored as result.mediaType.
        int mediaType = batchRequest.mediaType;
        CloudInfo cloudInfo = number.getCloudInfo();
        String ringUrl;
        long ringTimestamp;
        if ((cloudInfo != null) && (cloudInfo.mediaItems != null) && (cloudInfo.mediaItems.size() > 0))
        {
          Vector nodes = cloudInfo.mediaItems;
          MediaItem item = findItemByKey(nodes, mediaType);
          if (item != null)
          {
            ringUrl = item.url;
            ringTimestamp = item.timestamp;
          }
          else
          {
            ringTimestamp = 0L;
            ringUrl = null;
          }
          // fall back to smaller media when the requested one is missing
          if ((TextUtils.isEmpty(ringUrl)) && (mediaType == 720))
          {
            MediaItem fallback = findItemByKey(nodes, 400);
            if (fallback != null)
            {
              ringUrl = fallback.url;
              ringTimestamp = fallback.timestamp;
            }
            // Lowered to 400 even when no 400 item exists, so the next check can fall further to
            // 300. E.g. a 720 request with only a 300 item ends with mediaType 300 and the 300
            // URL.
            mediaType = 400;
          }
          if ((TextUtils.isEmpty(ringUrl)) && (mediaType == 400))
          {
            MediaItem fallback = findItemByKey(nodes, 300);
            if (fallback != null)
            {
              ringUrl = fallback.url;
              ringTimestamp = fallback.timestamp;
            }
            mediaType = 300;
          }
        }
        else
        {
          ringTimestamp = 0L;
          ringUrl = null;
        }
        ByteArrayOutputStream output;
        int ringState;
        // Ring state codes: 0 for a successful download, 1 for a failed one, 2 when there is no
        // URL.
        if (!TextUtils.isEmpty(ringUrl))
        {
          output = new ByteArrayOutputStream();
          CacheHitListener cacheHitListener = new CacheHitListener(this);
          long startTime = System.currentTimeMillis();
          if (this.httpClient == null) {
            this.httpClient = HttpDownloader.createClient(NetworkUtil.getHttpMode(context, ConfigLoader.getInstance(context)));
          }
          // A positive return from download counts as success (0); zero or negative counts as
          // failure (1).
          if (HttpDownloader.download(this.httpClient, ringUrl, output, 0L, cacheHitListener, 524288L, 0L) > 0) {
            ringState = 0;
          } else {
            ringState = 1;
          }
          // Milliseconds from just before the download to the listener's last response time,
          // narrowed to int.
          int sleep = (int)(cacheHitListener.getLastResponseTime() - startTime);
          // Only a successful, non-empty download records cloudMediaTimestamp and clears the cloud
          // stale flag; buildCallStates compares against that timestamp on the next query.
          if ((ringState == 0) && (output.size() > 0))
          {
            number.getExtraInfo().cloudMediaTimestamp = ringTimestamp;
            CacheFileStore.saveIndexedBytes(number.number, output.toByteArray(), mediaType);
            result.mediaType = mediaType;
            number.getExtraInfo().setCloudStale(false);
          }
          // Packs the timing into the builder's fields: elapsed time as page size, 1 or 0 for a
          // cache hit as max results, and the network type as start index.
          PageParamsBuilder ringParams = IntParams.newBuilder();
          ringParams.setPageSize(sleep);
          ringParams.setMaxResults(cacheHitListener.isCacheHit() ? 1 : 0);
          ringParams.setStartIndex(NetworkUtil.getNetworkType(context));
          downloadStats.add(ringParams.build());
        }
        else
        {
          output = null;
          ringState = 2;
        }
        // First progress call per valid entry, carrying the ring state.
        if (progress != null) {
          progress.onProgress(i, count, ringState);
        }
        MarkInfo markInfo = number.getMarkInfo();
        Vector<MediaItem> logoItems;
        MediaItem logoItem;
        String logoUrl;
        long logoTimestamp;
        // Only the first mark media item is used as the logo; a null first item counts as no logo.
        if ((markInfo != null) && ((logoItems = markInfo.getMediaItems()) != null) && (logoItems.size() > 0) && ((logoItem = logoItems.get(0)) != null))
        {
          logoUrl = logoItem.url;
          logoTimestamp = logoItem.timestamp;
        }
        else
        {
          logoTimestamp = 0L;
          logoUrl = null;
        }
        if (!TextUtils.isEmpty(logoUrl))
        {
          output = new ByteArrayOutputStream();
          CacheHitListener cacheHitListener = new CacheHitListener(this);
          System.currentTimeMillis();
          if (this.httpClient == null) {
            this.httpClient = HttpDownloader.createClient(NetworkUtil.getHttpMode(context, ConfigLoader.getInstance(context)));
          }
          if (HttpDownloader.download(this.httpClient, logoUrl, output, 0L, cacheHitListener, 524288L, 0L) > 0) {
            state = 0;
          } else {
            state = 1;
          }
          cacheHitListener.getLastResponseTime();
          // As with the ring, only a successful, non-empty logo download records
          // markMediaTimestamp and clears the mark stale flag.
          if ((state == 0) && (output.size() > 0))
          {
            number.getExtraInfo().markMediaTimestamp = logoTimestamp;
            CacheFileStore.saveBytes(number.number, output.toByteArray());
            number.getExtraInfo().setMarkStale(false);
          }
        }
        else
        {
          state = 2;
        }
        // Second progress call, carrying the logo state.
        if (progress != null) {
          progress.onProgress(i, count, state);
        }
        // output refers to the last stream created: the logo's if a logo URL existed, otherwise
        // the ring's, or null.
        if (output != null) {
          try
          {
            output.close();
          }
          catch (IOException e) {}
        }
        // The entry is saved for every valid number, even when neither download ran.
        CacheFileStore.saveEntry(number);
        // A third progress call repeats the logo state after saving, so a valid entry produces
        // three calls and an invalid one produces a single call with code 3.
        if (progress != null) {
          progress.onProgress(i, count, state);
        }
        result.state = state;
      }
      else
      {
        if (progress != null) {
          progress.onProgress(i, count, 3);
        }
        state = 1;
      }
      // For valid entries result.state is the logo state, so a ring failure shows only through
      // progress; invalid entries get 1.
      result.state = state;
      results.add(result);
    }
    return results;
  }
  
  /**
   * Builds one request with a new sequence number, user and call tokens when present, identity and
   * product fields, the non-empty extraInfo pairs, the device id, optional call info, up to three
   * Wi-Fi scan results, and one record per query item with a non-empty number. The parameter named
   * threshold is the call type: it selects the call token and call info and is sent as the call
   * type.
   */
  public static QueryRequest buildRequest(Context context, Vector<QueryItem2> queryItems, int threshold, Map<String, String> extraInfo, String ip)
    throws Exception
  {
    QueryRequestBuilder builder = QueryRequest.newBuilder();
    builder.setSequence(nextSequence());
    String token = ConfigManager2.getInstance().getUserToken();
    if (!TextUtils.isEmpty(token)) {
      builder.setUserToken(token);
    }
    // The same variable is reused for the call token, which is looked up by the call type.
    token = ConfigManager2.getInstance().getCallToken(threshold);
    if (!TextUtils.isEmpty(token)) {
      builder.setCallToken(token);
    }
    builder.setUniqId(Config.getUniqId());
    builder.setCallType(threshold);
    builder.setProduct(Config.getProduct());
    builder.setBusiness("callsafe");
    builder.setAppType(Config.getCallAppType());
    builder.setProtocolVersion(1);
    builder.setDebug(false);
    Vector reqExtras = new Vector();
    // Only pairs whose key and value are both non-empty are sent; an empty or null map still sets
    // an empty extras list.
    if ((extraInfo != null) && (extraInfo.size() > 0)) {
      for (Object item : extraInfo.entrySet())
      {
        Map.Entry<String, String> tmp = (Map.Entry)item;
        String key = tmp.getKey();
        String val = tmp.getValue();
        if ((!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(val)))
        {
          KeyValueBuilder keyValue = KeyValue.newBuilder();
          keyValue.setKey(key);
          keyValue.setValue(val);
          reqExtras.add(keyValue.build());
        }
      }
    }
    builder.setExtras(reqExtras);
    String did = DeviceInfoUtil.getDeviceId(context);
    builder.setDeviceId(did);
    String callInfo = ConfigManager2.getInstance().getCallInfo(threshold);
    if (!TextUtils.isEmpty(callInfo))
    {
      MessageBuilder2 messageBuilder = Message2.newBuilder();
      messageBuilder.setLevel(5);
      messageBuilder.setTitle(callInfo);
      builder.setCallInfo(messageBuilder.build());
    }
    WifiListBuilder wifiListBuilder = null;
    try
    {
      Vector wifiInfos = new Vector();
      List scanResults = ConfigManager2.getInstance().getScanResults();
      if ((scanResults != null) && (!scanResults.isEmpty()))
      {
        // Sorted with ScanResultLevelComparator before the first three are taken, so the
        // comparator decides which access points are sent.
        Collections.sort(scanResults, new ScanResultLevelComparator());
        int added = 0;
        for (int i = 0; i < scanResults.size(); i++)
        {
          Object object = scanResults.get(i);
          // Null and non-ScanResult elements are skipped and do not count toward the three.
          if ((object != null) && ((object instanceof ScanResult)))
          {
            ScanResult scanResult = (ScanResult)object;
            WifiInfoBuilder wifiBuilder = WifiInfo2.newBuilder();
            wifiBuilder.setBssid(scanResult.BSSID);
            wifiBuilder.setSsid(scanResult.SSID);
            wifiBuilder.setDeviceId(ConfigManager2.getInstance().getDeviceId());
            wifiInfos.add(wifiBuilder.build());
            added += 1;
            // only the first three access points are sent
            if (added >= 3) {
              break;
            }
          }
        }
      }
      if (wifiInfos.size() > 0)
      {
        wifiListBuilder = WifiListFactory.newBuilder();
        wifiListBuilder.setWifiInfos(wifiInfos);
      }
    }
    catch (Exception localException) {}
    // An exception while collecting Wi-Fi data only drops the Wi-Fi list; the rest of the request
    // is still built.
    if (wifiListBuilder != null) {
      builder.setWifiList(wifiListBuilder.build());
    }
    builder.setIp(ip);
    
    ResponseBuilder responseBuilder = RecordListFactory.newBuilder();
    if ((queryItems != null) && (queryItems.size() > 0))
    {
      Vector records = new Vector();
      for (int i = 0; i < queryItems.size(); i++)
      {
        QueryItem2 queryItem = queryItems.get(i);
        if ((queryItem != null) && 
          (!TextUtils.isEmpty(queryItem.number)))
        {
          RecordBuilder recordBuilder = QueryItem.newBuilder();
          
          // The index is the position in queryItems, which the reply echoes back for
          // buildCallStates. Skipped items leave gaps, so indices need not be consecutive.
          recordBuilder.setIndex(i);
          
          MessageBuilder2 messageBuilder2 = Message2.newBuilder();
          messageBuilder2.setTitle(queryItem.number);
          // The number is sent twice: raw as the title, and passed through HashUtil.hash as the
          // message.
          messageBuilder2.setMessage(HashUtil.hash(queryItem.number));
          messageBuilder2.setLevel(5);
          
          recordBuilder.setNumber(messageBuilder2.build());
          
          int retryCount = queryItem.retryCount;
          // retryCount 0 marks a first query and 1 a repeat; any other value leaves the field
          // unset.
          if (retryCount == 0) {
            recordBuilder.setFirstQuery(true);
          } else if (retryCount == 1) {
            recordBuilder.setFirstQuery(false);
          }
          recordBuilder.setEnabled(queryItem.enabled);
          
          recordBuilder.setCloudTimestamp(queryItem.cloudTimestamp);
          recordBuilder.setCloudRevision(queryItem.cloudRevision);
          recordBuilder.setLocalState(queryItem.localState);
          
          Vector countEntries = new Vector();
          HashMap<Integer, Long> timestamps = queryItem.timestamps;
          // Each flag and time pair becomes one count entry; a null or empty map sets no
          // timestamps at all.
          if ((timestamps != null) && (timestamps.size() > 0))
          {
            for (Map.Entry<Integer, Long> entry : queryItem.timestamps.entrySet())
            {
              CountEntryBuilder countEntryBuilder = CountEntryFactory.newBuilder();
              countEntryBuilder.setFlag(entry.getKey().intValue());
              countEntryBuilder.setTime(entry.getValue().longValue());
              countEntries.add(countEntryBuilder.build());
            }
            recordBuilder.setTimestamps(countEntries);
          }
          // Headers, params and extras all follow the same rule: only pairs with a non-empty key
          // and value are kept, and each list is set only when it is non-empty.
          Vector headers = new Vector();
          Map<String, String> extra = queryItem.headers;
          if (extra != null)
          {
            Set<Map.Entry<String, String>> entrySet = extra.entrySet();
            if (entrySet != null)
            {
              Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
              if (iterator != null) {
                while (iterator.hasNext())
                {
                  Map.Entry<String, String> entry = iterator.next();
                  if ((!TextUtils.isEmpty(entry.getKey())) && (!TextUtils.isEmpty(entry.getValue())))
                  {
                    KeyValueBuilder keyVal = KeyValue.newBuilder();
                    keyVal.setKey(entry.getKey());
                    keyVal.setValue(entry.getValue());
                    headers.add(keyVal.build());
                  }
                }
              }
            }
          }
          if (headers.size() > 0) {
            recordBuilder.setHeaders(headers);
          }
          Vector params = new Vector();
          extra = queryItem.params;
          if (extra != null)
          {
            Set<Map.Entry<String, String>> entrySet = extra.entrySet();
            if (entrySet != null)
            {
              Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
              if (iterator != null) {
                while (iterator.hasNext())
                {
                  Map.Entry<String, String> entry = iterator.next();
                  if ((!TextUtils.isEmpty(entry.getKey())) && (!TextUtils.isEmpty(entry.getValue())))
                  {
                    KeyValueBuilder keyVal = KeyValue.newBuilder();
                    keyVal.setKey(entry.getKey());
                    keyVal.setValue(entry.getValue());
                    params.add(keyVal.build());
                  }
                }
              }
            }
          }
          if (params.size() > 0) {
            recordBuilder.setParams(params);
          }
          Vector portrait = new Vector();
          extra = queryItem.extras;
          if (extra != null)
          {
            Set<Map.Entry<String, String>> entrySet = extra.entrySet();
            if (entrySet != null)
            {
              Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
              if (iterator != null) {
                while (iterator.hasNext())
                {
                  Map.Entry<String, String> entry = iterator.next();
                  if ((!TextUtils.isEmpty(entry.getKey())) && (!TextUtils.isEmpty(entry.getValue())))
                  {
                    KeyValueBuilder keyVal = KeyValue.newBuilder();
                    keyVal.setKey(entry.getKey());
                    keyVal.setValue(entry.getValue());
                    portrait.add(keyVal.build());
                  }
                }
              }
            }
          }
          // A non-empty token is appended to the extras under the key cn, after the item's own
          // extras, so an item with only a token still sends extras.
          if (!TextUtils.isEmpty(queryItem.token))
          {
            KeyValueBuilder keyValue = KeyValue.newBuilder();
            keyValue.setKey("cn");
            keyValue.setValue(queryItem.token);
            portrait.add(keyValue.build());
          }
          if (portrait.size() > 0) {
            recordBuilder.setExtras(portrait);
          }
          records.add(recordBuilder.build());
        }
      }
      // Records and code 4 are set only when there are query items; otherwise the record list
      // carries only cached false.
      responseBuilder.setErrors(records);
      responseBuilder.setCode(4);
    }
    responseBuilder.setCached(false);
    builder.setRecordList(responseBuilder.build());
    
    return builder.build();
  }
  
  /**
   * Null or empty numbers return null without touching the store; otherwise whatever
   * CacheFileStore.loadEntry yields is returned, which queryHarassment treats as missing when
   * null.
   */
  public static NumberCacheEntry findNumber(String number)
  {
    if (TextUtils.isEmpty(number)) {
      return null;
    }
    return CacheFileStore.loadEntry(number);
  }
}

package alnezo;

import java.util.Map;
import java.util.Set;

class CacheMerger {

    private CacheMerger() {
    }

    /**
     * Merges a reply into the stored data. A requested part comes from the reply, so a requested
     * part the reply lacks is dropped; a part not requested is kept unless the reply has it too.
     */
    static CacheData merge(CacheData stored, CacheData reply, Set<Integer> requested) {
        CacheData merged = new CacheData();
        merged.timestamp = reply.timestamp != 0 ? reply.timestamp : stored.timestamp;
        for (Map.Entry<Integer, org.json.JSONObject> entry : stored.parts.entrySet()) {
            if (requested == null || !requested.contains(entry.getKey())) {
                merged.parts.put(entry.getKey(), entry.getValue());
            }
        }
        merged.parts.putAll(reply.parts);
        return merged;
    }
}

package cache;

import com.android.dns.rpc.QueryType;

import app.dns.DnsRecordListener;
import net.dns2.DnsIpModel;
import records.DnsRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process-wide store of resolved addresses, per host and query type. Every change is handed
 * to the registered DnsRecordListeners as a records.DnsRecord.
 */
public final class DnsCacheManager {
    private static final DnsCacheManager INSTANCE = new DnsCacheManager();
    private static final List<DnsRecordListener> LISTENERS = new CopyOnWriteArrayList<>();

    private final Map<String, Map<QueryType, List<DnsIpModel>>> store = new ConcurrentHashMap<>();

    private DnsCacheManager() {
    }

    public static DnsCacheManager get() {
        return INSTANCE;
    }

    /**
     * recordType names the record class the listener takes (records.DnsRecord).
     */
    public static void register(Class<?> recordType, DnsRecordListener listener) {
        if (listener != null) {
            LISTENERS.add(listener);
        }
    }

    /**
     * Every cached address of the host, of all query types; null when none is cached.
     */
    public List<DnsIpModel> getRecords(String host) {
        Map<QueryType, List<DnsIpModel>> byType = host == null ? null : store.get(host);
        if (byType == null || byType.isEmpty()) {
            return null;
        }
        List<DnsIpModel> records = new ArrayList<>();
        synchronized (byType) {
            for (List<DnsIpModel> models : byType.values()) {
                records.addAll(models);
            }
        }
        return records;
    }

    /**
     * A lookup's answer replaces the host's addresses of that type; a null answer (the lookup gave
     * nothing) keeps them and is passed on as a failed record.
     */
    public void putRecords(String host, QueryType queryType, List<DnsIpModel> models) {
        if (host == null || queryType == null) {
            return;
        }
        if (models != null) {
            Map<QueryType, List<DnsIpModel>> byType = store.computeIfAbsent(host, k -> new HashMap<>());
            synchronized (byType) {
                if (models.isEmpty()) {
                    byType.remove(queryType);
                } else {
                    byType.put(queryType, new ArrayList<>(models));
                }
            }
        }
        DnsRecord record = new DnsRecord(host, queryType, models);
        for (DnsRecordListener listener : LISTENERS) {
            listener.onRecordUpdate(record);
        }
    }

    /**
     * Drops every cached address; the next lookups fetch them again.
     */
    public void refresh() {
        store.clear();
    }

    /**
     * A copy of the whole store: host to query type to addresses.
     */
    public Map<String, Map<QueryType, List<DnsIpModel>>> getAll() {
        Map<String, Map<QueryType, List<DnsIpModel>>> all = new HashMap<>();
        for (Map.Entry<String, Map<QueryType, List<DnsIpModel>>> entry : store.entrySet()) {
            Map<QueryType, List<DnsIpModel>> byType = entry.getValue();
            synchronized (byType) {
                Map<QueryType, List<DnsIpModel>> copy = new HashMap<>();
                for (Map.Entry<QueryType, List<DnsIpModel>> typed : byType.entrySet()) {
                    copy.put(typed.getKey(), new ArrayList<>(typed.getValue()));
                }
                all.put(entry.getKey(), copy);
            }
        }
        return all;
    }
}

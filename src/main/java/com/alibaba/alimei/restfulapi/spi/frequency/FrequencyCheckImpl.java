/*
 * Decides whether a request path has hit a rate limit by keeping, per key, a list of the
 * elapsed-realtime timestamps of accepted requests and counting those still inside a one-second or
 * one-minute window. Limits come from a JSON string given to updateLimitConfig, which maps each
 * path, or the catch-all key _ALL, to a FrequencyLimitConfig. A config may also carry query
 * conditions that the request must match, read through an IQueryGetter. checkFrequency applies
 * these configured limits under mPathLock, while checkDebugFrequency applies a fixed
 * ten-per-minute limit with its own cache and lock.
 */
package com.alibaba.alimei.restfulapi.spi.frequency;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("ConstantConditions")
public class FrequencyCheckImpl {
    private static final String TAG = "FrequencyCheckImpl";
    private static final int MAX_REQUEST_IN_MEMORY = 1000;
    private static final int MAX_COUNT_PER_MINUTE = 10;
    private static final long REQUEST_INTERVAL_MINUTE = 60 * 1000;
    private static final long REQUEST_INTERVAL_SECOND = 1000;
    /**
     * Timestamps for checkDebugFrequency, keyed by the full request string and guarded by
     * synchronizing on the cache itself. At most 1000 keys are kept, and an evicted key starts
     * again with an empty history.
     */
    private final LruCache<String, List<Long>> mDebugRequestRecord =
            new LruCache<>(MAX_REQUEST_IN_MEMORY);
    /**
     * Guards mPath2RecordListMap, mPath2ConfigMap and mLastLimitConfig, which checkFrequency reads
     * and updateLimitConfig replaces together.
     */
    private final Object mPathLock = new Object();
    /**
     * Accepted-request timestamps per path for configured limits, oldest first; emptied whenever a
     * different config string arrives.
     */
    private final LruCache<String, List<Long>> mPath2RecordListMap = new LruCache<>(MAX_REQUEST_IN_MEMORY);
    private final Map<String, FrequencyLimitConfig> mPath2ConfigMap = new HashMap<>();
    private static final String PATH_ALL = "_ALL";
    /**
     * The raw config string last applied, compared by content so that repeated calls with the same
     * string skip the reset and reparse.
     */
    private String mLastLimitConfig;

    public FrequencyCheckImpl() {
    }

    /**
     * Supplies the request's value for a configured query key. A null return never equals a
     * configured non-empty value, so a missing key counts as a mismatch.
     */
    protected interface IQueryGetter {
        String getQuery(String key);
    }

    /**
     * Called with mPathLock held. With AND, any configured key whose request value differs ends
     * the check with false, so the request is neither limited nor recorded; with OR, the first
     * match is enough. Entries with an empty key or value are skipped, so an AND map made only of
     * such entries never blocks counting. Example: with OR map {type:1, box:2}, a request with
     * box=2 moves on to counting, while one matching neither value returns false.
     */
    private boolean dealPathWithConfig(String path, IQueryGetter getter, FrequencyLimitConfig config) {
        Map<String, String> queryMap = config.getQueryMap();
        String limitUnit = config.getLimitUnit();
        int limitValue = config.getLimitValue();
        // the limit only applies when the request's query values match the configured ones
        if (queryMap != null && !queryMap.isEmpty() && config.isQueryOperatorValid()) {
            boolean ret = false;
            boolean isAnd = config.isQueryOperatorAnd();
            for (Map.Entry<String, String> queryEntry : queryMap.entrySet()) {
                if (queryEntry != null) {
                    String key = queryEntry.getKey();
                    String value = queryEntry.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        boolean isEqual = TextUtils.equals(getter.getQuery(key), value);
                        ret |= isEqual;
                        if (!isEqual && isAnd) {
                            return false;
                        }
                        if (isEqual && !isAnd) {
                            break;
                        }
                    }
                }
            }
            if (!isAnd && !ret) {
                return false;
            }
        }
        // Each path keeps its own list even when the config came from _ALL, so the catch-all limit
        // counts each path separately.
        List<Long> requestList = mPath2RecordListMap.get(path);
        if (requestList == null) {
            requestList = new ArrayList<>();
            mPath2RecordListMap.put(path, requestList);
        }
        // Only the units m and s survive FrequencyLimitConfig's constructor, and isConfigValid is
        // checked before this point, so any unit other than m means a one-second window.
        return realAddRequest(path, requestList, FrequencyLimitConfig.LIMIT_UNIT_MINUTE.equals(limitUnit) ? REQUEST_INTERVAL_MINUTE : REQUEST_INTERVAL_SECOND, limitValue);
    }

    /**
     * Keys starting with an underscore are settings (_U unit, _V count, _OP operator, other such
     * keys ignored), and all other keys become query conditions. Keys or values that are empty are
     * skipped. Example: {"_U":"m","_V":"5","_OP":"a","type":"1"} gives five per minute for
     * requests whose type equals 1. A _V that is not an integer becomes 0, which makes the config
     * invalid, so it is later dropped.
     */
    private FrequencyLimitConfig parseLimitConfig(JSONObject limitConfig) {
        if (null == limitConfig) {
            return null;
        }
        String operator = null;
        String unit = null;
        int value = 0;
        HashMap<String, String> queryMap = null;
        Set<String> set = limitConfig.keySet();
        for (String key : set) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String queryValue = limitConfig.getString(key);
            if (TextUtils.isEmpty(queryValue)) {
                continue;
            }
            if (key.startsWith(FrequencyLimitConfig.CONFIG_KEY_PREFIX)) {
                switch (key) {
                    case FrequencyLimitConfig.CONFIG_KEY_QUERY_OPERATOR:
                        operator = queryValue;
                        break;
                    case FrequencyLimitConfig.CONFIG_KEY_LIMIT_UNIT:
                        unit = queryValue;
                        break;
                    case FrequencyLimitConfig.CONFIG_KEY_LIMIT_VALUE:
                        try {
                            value = Integer.parseInt(queryValue);
                        } catch (NumberFormatException e) {
                            value = 0;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                if (queryMap == null) {
                    queryMap = new HashMap<>();
                }
                queryMap.put(key, queryValue);
            }
        }
        return new FrequencyLimitConfig(unit, value, operator, queryMap);
    }

    // returns true when the limit has been reached, otherwise records the request
    private boolean realAddRequest(String path, List<Long> requestList,
                                   long unit, long limitCount) {
        if (TextUtils.isEmpty(path) || null == requestList) {
            return false;
        }
        // elapsedRealtime is unaffected by wall-clock changes. Example with unit 60000 and limit
        // 3: the list [1000, 20000, 50000] at time 65000 drops 1000 (older than 5000), leaves two
        // entries, records 65000 and returns false. A call at 66000 then finds three entries and
        // returns true.
        long curTime = SystemClock.elapsedRealtime();
        if (!requestList.isEmpty()) {
            long miniTime = curTime - unit;
            // Timestamps are appended in time order, so stale ones are all at the front and
            // removal stops at the first one inside the window.
            while (!requestList.isEmpty() && miniTime > requestList.get(0)) {
                requestList.remove(0);
            }
        }
        boolean ret = requestList.size() >= limitCount;
        // A refused request is not recorded, so blocked calls do not extend the window; requests
        // pass again once the oldest timestamp ages out.
        if (!ret) {
            requestList.add(curTime);
        }
        return ret;
    }

    /**
     * Limits any one exact path string to ten accepted calls per rolling minute, independent of
     * any configured limit. An empty path is never limited.
     */
    public boolean checkDebugFrequency(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        synchronized (mDebugRequestRecord) {
            List<Long> requestList = mDebugRequestRecord.get(path);
            if (requestList == null) {
                requestList = new ArrayList<>();
                mDebugRequestRecord.put(path, requestList);
            }
            return realAddRequest(path, requestList, REQUEST_INTERVAL_MINUTE, MAX_COUNT_PER_MINUTE);
        }
    }

    /**
     * A config registered for the exact path wins over the _ALL config. With neither, or only
     * invalid ones, the request is allowed and nothing is recorded.
     */
    public boolean checkFrequency(String path, IQueryGetter queryGetter) {
        if (TextUtils.isEmpty(path) || null == queryGetter) {
            return false;
        }
        synchronized (mPathLock) {
            FrequencyLimitConfig fullPathConfig = mPath2ConfigMap.get(path);
            if (fullPathConfig != null && fullPathConfig.isConfigValid()) {
                return dealPathWithConfig(path, queryGetter, fullPathConfig);
            }
            FrequencyLimitConfig allPathConfig = mPath2ConfigMap.get(PATH_ALL);
            if (allPathConfig != null && allPathConfig.isConfigValid()) {
                return dealPathWithConfig(path, queryGetter, allPathConfig);
            }
            return false;
        }
    }

    /**
     * A new string clears all configs and request history at once and is then parsed outside the
     * lock. Before storing, it checks under the lock that no newer string has replaced it in the
     * meantime, so a slower parse of an older config cannot overwrite a newer one. If parsing
     * fails, the configs stay empty, and since the string is already recorded, that same string is
     * not parsed again.
     */
    public void updateLimitConfig(String limitConfig) {
        synchronized (mPathLock) {
            if (TextUtils.equals(mLastLimitConfig, limitConfig)) {
                return;
            }
            mLastLimitConfig = limitConfig;
            mPath2RecordListMap.evictAll();
            mPath2ConfigMap.clear();
        }
        ARFLogger.f(TAG, "updateLimitConfig");
        if (TextUtils.isEmpty(limitConfig)) {
            return;
        }
        try {
            JSONObject pathConfigJson = JSON.parseObject(limitConfig);
            if (null == pathConfigJson) {
                return;
            }
            synchronized (mPathLock) {
                if (!TextUtils.equals(mLastLimitConfig, limitConfig)) {
                    return;
                }
                Set<String> pathSet = pathConfigJson.keySet();
                for (String pathKey : pathSet) {
                    if (TextUtils.isEmpty(pathKey)) {
                        continue;
                    }
                    // A path whose config is null or invalid is left out, so checkFrequency falls
                    // back to the _ALL entry for that path.
                    FrequencyLimitConfig config = parseLimitConfig(pathConfigJson.getJSONObject(pathKey));
                    if (config != null && config.isConfigValid()) {
                        mPath2ConfigMap.put(pathKey, config);
                        ARFLogger.f(TAG, String.format("prepare to limit %s , %s times per %s", pathKey, config.getLimitValue(), config.getLimitUnit()));
                    }
                }
            }
        } catch (Exception e) {
            ARFLogger.e(TAG, "updateLimitConfig fail, err=" + e.getMessage());
        }
    }

}

/*
 * Watches ACCS traffic and connection failures and asks StrategyCenter to refresh host strategies
 * when failures build up. hook wraps a request callback so that a burst of 5xx responses triggers
 * a refresh for the ACCS center host. failCheck does the same for a host whose strategies have all
 * failed to connect or authenticate. Both routes go through sendAmdcRequest, which limits
 * refreshes per host using a shared timestamp map.
 */
package anet.channel.plugin;

import anet.channel.RequestCb;
import anet.channel.entity.EventType;
import anet.channel.strategy.EventTarget;
import anet.channel.strategy.IStrategyList;
import anet.channel.strategy.StrategyCenter;
import anet.channel.strategy.StrategyUtils;
import anet.channel.util.ALog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FailOverPlugin extends BasePlugin {

    private static int MAX_ERROR_COUNT = 5;
    private static long MAX_ERROR_INTERVAL = 1 * 60 * 1000;
    private static long AMDC_REQUEST_INTERVAL = 1 * 60 * 1000;

    /**
     * Times of the current run of consecutive 5xx responses, shared by every wrapped callback and
     * guarded by its own monitor.
     */
    List<Long> errorQueue = new LinkedList<Long>();
    /**
     * Time of the last forced refresh per host, guarded by its own monitor.
     */
    HashMap<String, Long> amdcRequestSend = new HashMap<String, Long>();

    public RequestCb hook(final RequestCb cb, String host) {
        // Null callbacks and non-ACCS hosts are returned unwrapped.
        if (cb == null || !StrategyUtils.isACCSHost(host)) {
            return cb;
        }
        return new RequestCb() {
            @Override
            public void onResponseCode(int code, Map<String, List<String>> headers) {
                if (ALog.isPrintLog(1)) {
                    ALog.d("FailOverPlugin hook onResponseCode", null);
                }
                // Any code outside 5xx clears the queue below, so only an unbroken run of 5xx
                // counts.
                if (code >= 500 && code < 600) {
                    synchronized (errorQueue) {
                        // Once five times are stored, the sixth 5xx removes the oldest and
                        // compares it with now: within one minute it refreshes and clears the
                        // queue, otherwise it stores now. E.g. errors at 0, 10, 20, 30 and 40 s,
                        // then one at 50 s, trigger a refresh.
                        if (errorQueue.size() < MAX_ERROR_COUNT) {
                            errorQueue.add(System.currentTimeMillis());
                        } else {
                            long time = errorQueue.remove(0);
                            long now = System.currentTimeMillis();
                            if (now - time <= MAX_ERROR_INTERVAL) {
                                sendAmdcRequest(StrategyUtils.getACCSCenterHost());
                                errorQueue.clear();
                            } else {
                                errorQueue.add(now);
                            }
                        }
                    }
                } else {
                    synchronized (errorQueue) {
                        errorQueue.clear();
                    }
                }
                // The wrapped callback receives the code after the error bookkeeping.
                cb.onResponseCode(code, headers);
            }

            @Override
            public void onDataReceive(byte[] data, long start, boolean finished) {
                cb.onDataReceive(data, start, finished);
            }

            @Override
            public void onException(int code, String msg) {
                cb.onException(code, msg);
            }
        };
    }

    /**
     * Request a strategy refresh for the host when a connect or auth failure
     * leaves all of its strategies unavailable.
     */
    public void failCheck(IStrategyList strategyList, EventTarget host, EventType eType) {
        if (strategyList == null) {
            return;
        }
        if ((eType == EventType.CONNECT_FAIL || eType == EventType.AUTH_FAIL)) {
            if (strategyList.isAllUnavailable()) {
                sendAmdcRequest(host.host);
            }
        }
    }

    /**
     * Force a strategy refresh for the host, at most once per interval.
     */
    private void sendAmdcRequest(String host) {
        long now = System.currentTimeMillis();
        synchronized (amdcRequestSend) {
            Long preTime = amdcRequestSend.get(host);
            // A host is refreshed when first seen or once more than one minute has passed since
            // its last refresh; checking and recording under the lock stops two threads from both
            // passing the check.
            if (preTime == null || now - preTime > AMDC_REQUEST_INTERVAL) {
                amdcRequestSend.put(host, now);
                StrategyCenter.getInstance().forceRefreshStrategy(host);
            }
        }
    }
}

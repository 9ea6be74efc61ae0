/*
 * Wraps request callbacks for ACCS hosts so that throttling and anti-attack responses from the
 * server update shared FlowControl and AntiAttack state. hookCb reads the response headers and
 * records the limits. handleFlowControl later looks up the limit for a request's API tag and runs,
 * delays or fails the request. Failure callbacks are posted to the scheduled executor instead of
 * being invoked on the calling thread.
 */
package anet.channel.plugin;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import anet.channel.RequestCb;
import anet.channel.antibrush.AntiAttack;
import anet.channel.flowcontrol.FlowControl;
import anet.channel.strategy.StrategyUtils;
import anet.channel.util.ALog;
import anet.channel.util.HttpUtil;
import anet.channel.util.SimplePair;
import anet.channel.util.ThreadPoolExecutorFactory;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class STDFrameFlowCtrlPlugin extends BasePlugin {
    /**
     * Extracts the second path segment of gateway paths. "/gw/abc/1.0" splits into ["", "gw",
     * "abc", "1.0"] and yields "abc". "/gw/abc/" gives only three parts because split drops
     * trailing empties, so it yields null, as do paths outside /gw/.
     */
    private String getTag(URL url) {
        String tag = null;
        String path = url.getPath();
        if (path.startsWith("/gw/")) {
            String[] arr = path.split("/");
            if (arr.length >= 4) {
                tag = arr[2];
            }
        }
        return tag;
    }

    public void handleFlowControl(URL url, final RequestCb cb, final Runnable runnable) {
        try {
            // While anti-attack handling is in progress the request is not run, and the callback
            // gets code 419 instead.
            if (AntiAttack.isAntiAttackHandling()) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        cb.onException(419, "anti attack handling.");
                    }
                };
                ThreadPoolExecutorFactory.getScheduledExecutor().execute(task);
            } else {
                // pair.first is the error code to report and pair.second the delay in
                // milliseconds; Integer.MAX_VALUE in second means the request is rejected
                // outright.
                final SimplePair<Integer, Integer> pair = FlowControl.getFlowControlInfo(getTag(url));
                if (pair != null) {
                    if (pair.second == Integer.MAX_VALUE) {
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                cb.onException(pair.first, "global flow control.");
                            }
                        };
                        ThreadPoolExecutorFactory.getScheduledExecutor().execute(task);
                    } else if (pair.second > 0) {
                        ThreadPoolExecutorFactory.getScheduledExecutor().schedule(runnable,
                                pair.second, TimeUnit.MILLISECONDS);
                    }
                } else {
                    // With no flow-control entry, the request runs immediately on the caller's
                    // thread.
                    runnable.run();
                }
            }
        } catch (Exception e) {
            ALog.e("error happened in flow control.", null, e);
        }
    }

    @Override
    public RequestCb hookCb(final URL url, final RequestCb cb) {
        // Hosts that are not ACCS hosts get the original callback back unchanged.
        if (!StrategyUtils.isACCSHost(url.getHost())) {
            return cb;
        }
        return new RequestCb() {
            @Override
            public void onResponseCode(int code, Map<String, List<String>> headers) {
                if (code == 421 || code == 422 || code == 420) {
                    int delay = 0;
                    int limit = 0;
                    try {
                        // If either header is missing or not numeric, parsing stops there; a bad
                        // x-tmd-delay leaves both delay and limit at 0.
                        delay = Integer.parseInt(
                                HttpUtil.getSingleHeaderFieldByKey(headers, "x-tmd-delay"));
                        limit = Integer.parseInt(
                                HttpUtil.getSingleHeaderFieldByKey(headers, "x-tmd-expire"));
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                    FlowControl.update(code, HttpUtil.getSingleHeaderFieldByKey(headers,
                            "x-tmd-api"), delay, limit);
                } else if (code == 419) {
                    String locationUrl = HttpUtil.getSingleHeaderFieldByKey(headers, "Location");
                    String antiAttackParam = HttpUtil.getSingleHeaderFieldByKey(headers, "x-location-ext");
                    // The extra parameter is appended to the Location URL as a further query
                    // argument.
                    if (antiAttackParam != null) {
                        locationUrl += "&" + antiAttackParam;
                    }
                    AntiAttack.handleAntiAttack(locationUrl, new AntiAttack.AntiAttackListener() {
                        @Override
                        public void onAntiAttackResult(boolean success, String cookies) {
                            // Cookies from a successful check are stored for the original request
                            // URL and synced so that later requests send them.
                            if (success) {
                                CookieManager.getInstance().setCookie(url.toString(), cookies);
                                CookieSyncManager.getInstance().sync();
                            }
                        }
                    });
                }
                // Forwarded for every code, so the caller still sees throttling and 419 responses
                // after the state update.
                cb.onResponseCode(code, headers);
            }

            @Override
            public void onDataReceive(byte[] data, long length, boolean isOver) {
                cb.onDataReceive(data, length, isOver);
            }

            @Override
            public void onException(int code, String throwable) {
                cb.onException(code, throwable);
            }
        };
    }

}

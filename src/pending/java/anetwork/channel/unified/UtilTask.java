/*
 * Handles the callbacks of one request task (response headers, body chunks, stream close and
 * finish) and passes them on to a ParcelableNetworkListener. For the main task it follows a
 * redirect by submitting a new h_2, answers a 304 from cacheEntry, and collects cacheable bodies
 * in cacheBuffer before writing them to the cache. When f.b_2.P() is true and the declared length
 * is at most 128 KB, a non-streaming response is held in a ResponseBuffer until more than 128 KB
 * arrive, a cache-mode data call comes, or the request finishes; meanwhile a BodyTimeoutChecker
 * may submit one g_2 on the backup pool. If the request fails before anything reached the
 * listener, onRequestFinished drops the buffer, records retry statistics and resubmits a new h_2.
 * The handlers share state through cacheEntry, cacheBuffer, responseBuffer and inputStream, so
 * handleResponseHeaders has to run before the data and finish handlers.
 */
package anetwork.channel.unified;

import android.os.RemoteException;

import anet.channel.AwcnConfig;
import anet.channel.GlobalAppRuntimeInfo;
import anet.channel.Session;
import anet.channel.appmonitor.AppMonitor;
import anet.channel.bytes.ByteArray;
import anet.channel.entity.SessionType;
import anet.channel.flow.FlowStat;
import anet.channel.flow.NetworkAnalysis;
import anet.channel.monitor.BandWidthSampler;
import anet.channel.request.Request;
import anet.channel.statist.ExceptionStatistic;
import anet.channel.statist.RequestStatistic;
import anet.channel.status.NetworkStatusHelper;
import anet.channel.thread.ThreadPoolExecutorFactory;
import anet.channel.util.ALog;
import anet.channel.util.ErrorConstant;
import anet.channel.util.HttpHelper;
import anet.channel.util.HttpUrl;

import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.ParcelableHeader;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.adapter.ParcelableInputStreamImpl;
import anetwork.channel.cache.Cache;
import anetwork.channel.entity.RequestConfig;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The handlers read request and session; request is used without a null check in redirect handling
 * and in onRequestFinished, so it has to be set before those run.
 */
public class UtilTask {
    /**
     * This code compares requestTask.k with TaskType ordinals and casts requestTask.e to h_2 for
     * the main-task paths.
     */
    j_2 requestTask;

    public UtilTask(j_2 requestTask) {
        this.requestTask = requestTask;
    }

    /**
     * When null, a fresh response skips every cache decision in handleResponseHeaders.
     */
    Cache responseCache = null;
    /**
     * When non-null on a 304 response its stored headers and body are replayed; on other responses
     * it is replaced by an entry parsed from the new headers, and its data is filled from
     * cacheBuffer later.
     */
    Cache.Entry cacheEntry = null;
    /**
     * Created only when a cache entry was parsed, with rs.contentLength as its initial capacity or
     * 5 * 1024 bytes when that length is 0.
     */
    ByteArrayOutputStream cacheBuffer = null;

    /**
     * Non-null only while a small response is held with body timeout checking on; the data handler
     * extends it and the finish handler cancels it.
     */
    volatile BodyTimeoutChecker bodyTimeoutChecker = null;

    /**
     * Watches a buffered response body; once the deadline passes without data, it marks the body timeout
     * and may start a multi-path task.
     */
    private class BodyTimeoutChecker implements Runnable {
        private h_2 networkTask;
        /**
         * Absolute wall-clock time in ms; volatile so that a deadline moved by extendDeadline on
         * another thread is seen by run.
         */
        private volatile long deadline = 0;
        private volatile boolean cancelled = false;

        BodyTimeoutChecker(h_2 networkTask) {
            this.networkTask = networkTask;
        }

        /**
         * Each call resets the deadline and submits this runnable once; extendDeadline never
         * schedules, so a chain has at most one pending run.
         */
        private void schedule(long delay) {
            deadline = System.currentTimeMillis() + delay;
            ThreadPoolExecutorFactory.submitScheduledTask(this, delay, TimeUnit.MILLISECONDS);
        }


        @Override
        public void run() {
            h_2 task = this.networkTask;
            // The chain ends when cancelled, or when the task's l, m or i flag is already set; in
            // that case nothing is rescheduled.
            if (this.cancelled || (task != null
                    && (task.l || task.m || task.i.get()))) {
                return;
            }
            long currTime = System.currentTimeMillis();
            // Example: the deadline is 10,000 ms because extendDeadline moved it, and the run
            // fires at 9,400; schedule(600) re-arms the checker for the remaining time with the
            // same deadline.
            if (currTime <= deadline) {
                schedule(deadline - currTime);
            } else {
                // Past the deadline it marks bodyTimeout and, if multipath is allowed and f_3 is
                // still null, submits a single g_2; the null check keeps it to one task.
                requestTask.a.g.bodyTimeout = 1;
                if (requestTask.a.g.allowMultiPath == 1 && requestTask.f_3== null) {
                    requestTask.f_3 = new g_2(requestTask);
                    ThreadPoolExecutorFactory.submitBackupTask(requestTask.f_3);
                    ALog.e("anet.UtilTask", "[bodyTimeoutChecker] run multi network task.", requestTask.c);
                }
            }
        }

        /**
         * Moves the deadline to f.b_2.f() ms from now without scheduling; the pending run sees the
         * new value and re-arms.
         */
        public void extendDeadline() {
            deadline = System.currentTimeMillis() + f.b_2.f();
        }

        public void start() {
            schedule(f.b_2.f());
        }

        /**
         * Only sets the flag; a run that is already scheduled still fires and then returns at
         * once.
         */
        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * Holds the status, headers and body chunks of a response that has not yet been passed to the
     * listener.
     */
    private static class ResponseBuffer {
        int responseCode;
        Map<String, List<String>> responseHeaders;
        List<ByteArray> bufferedData = new ArrayList<>();

        ResponseBuffer(int responseCode, Map<String, List<String>> responseHeaders) {
            this.responseCode = responseCode;
            this.responseHeaders = responseHeaders;
        }

        /**
         * Sends the headers first, then each chunk with indices 1, 2 and so on, and returns the
         * next index. Headers plus two chunks returns 3, and a throw in the header callback
         * returns 0. An exception stops the replay and returns the index reached so far.
         */
        int replayBuffered(ParcelableNetworkListener callback, int totalSize, boolean isStream,
                UtilTask task) {
            int index = 0;
            try {
                callback.E(responseCode, new ParcelableHeader(responseCode, responseHeaders));
                index = 1;
                for (ByteArray data : bufferedData) {
                    task.dispatchData(isStream, callback, index, totalSize, data);
                    index++;
                }
            } catch (Throwable t) {
                ALog.e("anet.UtilTask", "[ResponseBuffer] callback error " + t.toString(), task.requestTask.c);
            }
            return index;
        }

        /**
         * Recycles every chunk; used on retry, where the buffer is dropped without a replay.
         */
        void recycleBuffers() {
            for (ByteArray data : bufferedData) {
                data.recycle();
            }
        }
    }

    ResponseBuffer responseBuffer = null;

    /**
     * The ordinals are compared with requestTask.k, so reordering the constants changes which
     * branch each task takes.
     */
    public enum TaskType {
        NETWORK_TASK,      //主请求
        MULTI_PATH_TASK,
        VPN_DEGRADE_TASK,  //VPN降级重试
        OTHER_TASK
    }

    /**
     * Created on the first streamed chunk and given to the listener once; later chunks are
     * appended to it.
     */
    ParcelableInputStreamImpl inputStream = null;
    public Request request = null;
    public Session session = null;
    /**
     * receiveData passes this as isCacheReq, and each data call with it true replays the buffer
     * and writes the cache.
     */
    public boolean cacheEnabled = false;
    public boolean isCanceled = false;

    /**
     * OTHER_TASK headers go straight to the listener. For the main task, a redirect submits a new
     * h_2, a 304 is answered from cacheEntry, cacheable responses are prepared, and small
     * non-streaming responses are held back. Any other task type, or the main task with a null e,
     * gets the x-protocol header and the plain callback.
     */
    public void handleResponseHeaders(boolean isStream, ParcelableNetworkListener callback,
            int code, Map<String, List<String>> headers, RequestStatistic rs) {
        try {
            if (requestTask.k.get() == TaskType.OTHER_TASK.ordinal()) //其它任务不处理
            {
                callback.E(code, new ParcelableHeader(code, headers));
                return;
            }

            // Adds the compression type only when requestBodyCompressRet is 1.
            if (rs.requestBodyCompressRet == 1) {
                headers.put("x-uplink-encode", Arrays.asList(rs.requestBodyCompressType));
            }
            headers.put("x-protocol", Arrays.asList(rs.protocolType));
            if (requestTask.k.get() == TaskType.NETWORK_TASK.ordinal() && requestTask.e != null) {
                h_2 networkTask = (h_2) requestTask.e;
                if (HttpHelper.checkRedirect(this.request, code)) {
                    //do redirection
                    String location = HttpHelper.getSingleHeaderFieldByKey(headers,
                            "Location", HttpHelper.UseKeyType.IGNORE_CASE);
                    if (location != null) {
                        HttpUrl locationUrl = HttpUrl.parse(location);

                        if (locationUrl != null) {
                            // compareAndSet lets only one redirect through; the flag is then
                            // replaced so that the new h_2 starts with a fresh false flag.
                            if (requestTask.d.compareAndSet(false,
                                    true)) { // only first sync response with redirection will be processed
                                locationUrl.lockScheme(); //锁定重定向后的协议,禁止后续协议降级改变
                                // The config is pointed at the redirect target before the new h_2
                                // is created and submitted.
                                requestTask.a.W(locationUrl);
                                requestTask.d = new AtomicBoolean();

                                requestTask.e = new h_2(requestTask, null, null);
                                rs.recordRedirect(code, locationUrl.simpleUrlString());
                                rs.locationUrl = location;
                                ThreadPoolExecutorFactory.submitPriorityTask(requestTask.e,
                                        ThreadPoolExecutorFactory.Priority.HIGH);
                            }
                            // The redirect response itself is never passed to the listener.
                            return;
                        } else {
                            // A Location that cannot be parsed falls through, and the 3xx is then
                            // handled like any other response below.
                            ALog.e("anet.UtilTask", "redirect url is invalid!", this.request.getSeq(), "redirect url", location);
                        }
                    }
                }

                // Key for the 304 update, the no-store eviction and the later cache write.
                String urlString = requestTask.a.x();

                //Process CacheResponse
                if (cacheEntry != null && code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    //Read cache and callback
                    cacheEntry.responseHeaders.putAll(headers);

                    // The ttl is only raised: a stored 60 and a new 300 give 300, while a new 30
                    // keeps 60.
                    Cache.Entry cacheList = anetwork.channel.cache.a_2.b(headers);
                    if (cacheList != null) {
                        if (cacheList.ttl > cacheEntry.ttl) {
                            cacheEntry.ttl = cacheList.ttl;
                        }
                    }

                    // Replaces the x-protocol value that putAll copied in from the 304 headers
                    // with "cache".
                    rs.protocolType = "cache";
                    // 追加协议
                    if (cacheEntry.responseHeaders != null) {
                        cacheEntry.responseHeaders.put("x-protocol",
                                Arrays.asList(rs.protocolType));
                    }
                    // The listener sees a 200 and the whole cached body as one chunk with index 1
                    // and total equal to its length.
                    callback.E(HttpURLConnection.HTTP_OK, new ParcelableHeader(HttpURLConnection.HTTP_OK, cacheEntry.responseHeaders));
                    dispatchData(isStream, callback, 1, cacheEntry.data.length, ByteArray.wrap(cacheEntry.data));

                    //Update cache
                    long startWriteCache = System.currentTimeMillis();
                    // Stored again so that the merged headers and ttl persist.
                    responseCache.put(urlString, cacheEntry);
                    ALog.i("anet.UtilTask", "update cache", requestTask.c, "cost",
                            (System.currentTimeMillis() - startWriteCache), "key", urlString);

                    return;
                } else {
                    if (responseCache != null) {
                        // Only a single value exactly equal to "no-store" evicts the entry; any
                        // other value tries to build a new entry.
                        String value = HttpHelper.getSingleHeaderFieldByKey(headers, "Cache-Control", HttpHelper.UseKeyType.IGNORE_CASE);
                        if ("no-store".equals(value)) {
                            responseCache.remove(urlString);
                        } else {
                            cacheEntry = anetwork.channel.cache.a_2.b(headers);
                            if (cacheEntry != null) {
                                // When this response will be cached here, the listener gets
                                // Cache-Control: no-store in place of the original directive.
                                HttpHelper.removeHeaderFiledByKey(headers, "Cache-Control");
                                headers.put("Cache-Control", Arrays.asList("no-store"));
                                cacheBuffer = new ByteArrayOutputStream(rs.contentLength != 0 ? (int) rs.contentLength : 5 * 1024);
                            }
                        }
                    }
                }

                //Streaming session
                boolean openStreamParser = "open".equalsIgnoreCase(HttpHelper
                        .getSingleHeaderFieldByKey(headers, "streaming-parser",
                                HttpHelper.UseKeyType.IGNORE_CASE));
                // When rs.isSupportStreaming is set, M() is true, or the streaming-parser header
                // is "open", the headers are delivered now and l is set.
                if (rs.isSupportStreaming || requestTask.a.M() || openStreamParser) {
                    networkTask.l = true;
                } else {
                    // Holding needs f.b_2.P() and a declared length of at most 128 KB; a length of
                    // 0 also qualifies. Example: 100,000 bytes is held, 200,000 bytes is delivered
                    // at once.
                    if (f.b_2.P() && rs.contentLength <= 128 * 1024) {
                        //Buffer small responses until they are complete
                        responseBuffer = new ResponseBuffer(code, headers);
                        if (f.b_2.s() && !networkTask.l) {
                            //Start checking body timeout
                            bodyTimeoutChecker = new BodyTimeoutChecker(networkTask);
                            bodyTimeoutChecker.start();
                        }
                        // Returns before the header callback; replayBuffered sends the headers
                        // later.
                        return;
                    } else {
                        networkTask.l = true;
                    }
                }

            }

            callback.E(code, new ParcelableHeader(code, headers));

        } catch (Throwable t) {
            // Every error, including one thrown by the listener, is logged and swallowed.
            ALog.e("anet.UtilTask", "util task onResponseCode error = " + t.toString(), requestTask.c);
        }

    }

    /**
     * Feeds the response into the session's stream statistics, the config's Q, and g.a_2.h keyed
     * by o() and x(); the listener is not called.
     */
    public void handleResponseStat(int code, Map<String, List<String>> headers, RequestStatistic rs) {
        if (session != null) {
            session.processStreamResponseStat(request, code, headers, rs);
        }
        requestTask.a.Q(code, headers, session);

        g.a_2.h(requestTask.a.o(), requestTask.a.x(), headers);
    }

    /**
     * Both branches handle the data the same way; over a LONG_LINK session with a tnet statistic
     * callback, session.handleCallbacks(32, null) is called afterwards.
     */
    public void receiveData(boolean isStream, ParcelableNetworkListener callback, int size, int total, ByteArray data, RequestStatistic rs) {
        if (session != null && session.getConnType().getType() == SessionType.LONG_LINK && rs.tnetStat.callback != null) { //if tnet
            handleDataReceived(isStream, callback, size, total, data, rs, cacheEnabled);
            if (session != null) {
                session.handleCallbacks(32, null);
            }
        } else {
            handleDataReceived(isStream, callback, size, total, data, rs, cacheEnabled);
        }
    }

    /**
     * In non-stream mode each chunk becomes one DefaultProgressEvent carrying its index, length
     * and total. In stream mode the input stream is created on the first chunk and receives that
     * chunk before it is handed to the listener.
     */
    private void dispatchData(boolean isStream, ParcelableNetworkListener callback, int size, int total, ByteArray data) {
        if (!isStream) {
            DefaultProgressEvent dpe = new DefaultProgressEvent(size, data.getDataLength(), total,
                    data.getBuffer(), data.getRangeIndex());
            try {
                callback.W(dpe);
            } catch (RemoteException e) {
                ALog.e("anet.UtilTask", "[onDataReceiveSize] fail!", requestTask.c, "e", e);
            }
        } else {
            try {
                if (inputStream == null) {
                    inputStream = new ParcelableInputStreamImpl();
                    inputStream.M(requestTask.a, total);
                    inputStream.B0(data);
                    callback.o(inputStream);
                } else {
                    inputStream.B0(data);
                }
            } catch (Throwable e) {
                ALog.e("anet.UtilTask", "[onDataReceiveSize] fail!", requestTask.c, "e", e);
                // If the stream handoff or write fails, the stream is closed and the stack is
                // logged.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (RemoteException e1) {
                        ALog.e("anet.UtilTask", "[onDataReceiveSize] fail! close error ", requestTask.c, "e", e);
                    }
                }
                StackTraceElement[] stackTraceElementArray = e.getStackTrace();
                if (stackTraceElementArray != null) {
                    // Logs at most 41 frames, indices 0 to 40; the break is hit at index 41.
                    for (int i = 0; i < stackTraceElementArray.length; i++) {
                        if (i > 40) {
                            break;
                        }
                        String tempStr = stackTraceElementArray[i].toString();
                        ALog.e("anet.UtilTask", "[onDataReceiveSize] fail! i=" + i, requestTask.c, "str1", tempStr);
                    }
                }
            }
        }
    }

    /**
     * OTHER_TASK chunks go straight to dispatchData. For the main task, a chunk is either added to
     * the held buffer or dispatched, and is copied into cacheBuffer; a call with isCacheReq true
     * is handled as the final one.
     */
    public void handleDataReceived(boolean isStream, ParcelableNetworkListener callback, int size, int total, ByteArray data, RequestStatistic rs, boolean isCacheReq) {
        try {
            if (requestTask.k.get() == TaskType.OTHER_TASK.ordinal()) {
                dispatchData(isStream, callback, size, total, data);
                return;
            }
            if (requestTask.k.get() == TaskType.NETWORK_TASK.ordinal() && requestTask.e != null) {
                // Any chunk, even an empty one, pushes the body timeout back.
                if (bodyTimeoutChecker != null) {
                    bodyTimeoutChecker.extendDeadline();
                }
                h_2 networkTask = (h_2) requestTask.e;

                if (responseBuffer != null) {
                    // Empty chunks are not stored but can still trigger the replay below.
                    if (data.getDataLength() != 0) {
                        responseBuffer.bufferedData.add(data);
                    }
                    // Replays once rs.recDataSize exceeds 131,072, or on a cache-mode call.
                    // Example: chunks of 100,000 and 40,000 bytes bring it to 140,000, both are
                    // replayed after the headers, and count is 3.
                    if ((rs.recDataSize > 128 * 1024) || isCacheReq) {
                        //Replay buffered data
                        int count = responseBuffer.replayBuffered(callback, (int) rs.contentLength, isStream, this);
                        // k becomes the index for later direct chunks, l stops the timeout chain,
                        // and m is set only if at least one body chunk was replayed.
                        networkTask.k = count;  //callbackCount
                        networkTask.l = true;
                        networkTask.m = count > 1;
                        // Clearing the buffer sends later chunks down the direct path.
                        responseBuffer = null;
                    }
                } else {
                    if (data.getDataLength() != 0) {
                        // Direct chunks take their index from networkTask.k, which the replay
                        // sets.
                        dispatchData(isStream, callback, networkTask.k, (int) rs.contentLength, data);
                    }
                    // m is set even for an empty chunk, and that blocks a later retry in
                    // onRequestFinished.
                    networkTask.m = true;
                }

                //Buffer data for caching
                if (cacheBuffer != null) {
                    if (data.getDataLength() != 0) {
                        cacheBuffer.write(data.getBuffer(), 0, data.getDataLength());
                    }

                    // The body counts as complete only on a cache-mode call; cacheEntry.data then
                    // receives every byte collected so far.
                    if (isCacheReq) {
                        //Write cache
                        String urlString = requestTask.a.x();

                        cacheEntry.data = cacheBuffer.toByteArray();
                        long startWriteCache = System.currentTimeMillis();

                        responseCache.put(urlString, cacheEntry);
                        ALog.i("anet.UtilTask", "write cache", requestTask.c, "cost",
                                (System.currentTimeMillis() - startWriteCache), "size", cacheEntry.data.length, "key", urlString);

                    }
                }
            }
            // Records a YES_SUCCESS network-change request for every task type except OTHER_TASK,
            // which returned earlier.
            if (isCacheReq) {
                rs.setNetworkChangeRequest(rs.fisrtStart, System.currentTimeMillis(), GlobalAppRuntimeInfo
                        .NetworkChangeRequestStatus.YES_SUCCESS);
            }

        } catch (Throwable t) {
            // Errors are only logged; the listener gets no failure from here.
            ALog.e("anet.UtilTask", "[onDataReceive] error.", requestTask.c, t);
        }

    }

    /**
     * Closes out statistics: session end processing, a bandwidth sample for a non-negative status
     * while channel memory V2 is off, the network subtype on failure, then a FlowStat commit. F0
     * on the input stream runs even when rs is null.
     */
    public void onStreamClosed(int statusCode, RequestStatistic rs) {
        if (rs != null) {
            Session refSession = session;
            if (refSession != null) {
                refSession.processStreamCloseEnd(rs);
            }
            if (statusCode >= 0) {
                if (!AwcnConfig.isChannelMemoryV2Enable()) {
                    // The sample spans sendStart to rspEnd with the compressed header and body
                    // sizes added together.
                    BandWidthSampler.getInstance().onDataReceived(rs.sendStart, rs.rspEnd, rs.rspBodyDeflateSize + rs.rspHeadDeflateSize);
                }
            } else {
                rs.netType = NetworkStatusHelper.getNetworkSubType();
            }
            NetworkAnalysis.getInstance().commitFlow(new FlowStat(rs.f_refer, rs));
        }
        if (inputStream != null) {
            inputStream.F0();
        }
    }

    /**
     * Returns true only after submitting a retry h_2, so the caller can tell that a retry started;
     * it returns false for OTHER_TASK, for ordinary finishes and after a caught error.
     */
    public boolean onRequestFinished(boolean isStream, ParcelableNetworkListener callback, int statusCode, String msg, RequestStatistic rs) {
        try {
            if (requestTask.k.get() == TaskType.OTHER_TASK.ordinal()) {
                return false;
            }
            if (session != null) {
                session.processStreamCloseBefore(rs);
            }
            long now = System.currentTimeMillis();
            if (session != null) {
                rs.detectHttp3Status = session.detectHttp3Status;
                rs.deprecatedSessionType = session.getDeprecatedSessionType();
                rs.secondRefreshOpt = session.secondRefreshOpt;
            }
            // True when the network status changed at most f.b_2.g() ms before now.
            rs.isNetworkChangeThresholdTime = (now - GlobalAppRuntimeInfo.getNetworkStatusChangedTime()) <=
                    f.b_2.g();
            rs.setNetworkChangeRequest(rs.fisrtStart, System.currentTimeMillis(), GlobalAppRuntimeInfo
                    .NetworkChangeRequestStatus.YES_FAIL);
            // An empty string when the request has no header map, and null when the map has no
            // Content-Encoding.
            rs.reqContentEncode = request.getHeaders() != null ? request.getHeaders().get("Content-Encoding") : "";

            if (requestTask.k.get() == TaskType.NETWORK_TASK.ordinal() && requestTask.e != null) {
                if (bodyTimeoutChecker != null) {
                    // Stops the timeout chain before any replay or retry.
                    bodyTimeoutChecker.cancel();
                }

                h_2 networkTask = (h_2) requestTask.e;
                // A retry needs a negative status, D() true, and nothing delivered yet, meaning
                // neither l nor m is set.
                if (statusCode < 0 && requestTask.a.D()) {
                    if (networkTask.l || networkTask.m) {
                        //Error after onReponse/onData callback.
                        rs.msg += ":回调后触发重试"; //Cannot retry request after onHeader/onDataReceived callback
                        // m is checked first, so a task with both flags records 2.
                        if (networkTask.m) {
                            rs.roaming = 2; //beenSyncCallback
                        } else if (networkTask.l) {
                            rs.roaming = 1; //beenAsyncCallback
                        }
                        ALog.e("anet.UtilTask", "Cannot retry request after onHeader/onDataReceived callback!", requestTask.c);
                    } else {
                        // When the option is on and no cellular was forced, j.g_2.l gets the
                        // failure details and the statistic records the flag.
                        if (AwcnConfig.isWifiUnavailableUseCellOptOpened() && !rs.isSetForceCell) {
                            j.g_2.l(statusCode,
                                    rs.host, rs.isWifi, rs.forceCellular);
                            rs.useWifiFgForceCell = true;
                        }

                        //Try again
                        ALog.e("anet.UtilTask", "clear response buffer and retry", requestTask.c);
                        if (responseBuffer != null) {
                            // Records 3 for an empty buffer and 4 when it held chunks; the chunks
                            // are recycled because they were never delivered.
                            rs.roaming = responseBuffer.bufferedData.isEmpty() ? 3 : 4; //after callback
                            responseBuffer.recycleBuffers();
                            responseBuffer = null;
                        }
                        // Strategy is 0 for https or h2, 1 when ipRefer is 1, 2 when the session
                        // strategy is invalid, and 3 otherwise; retryType maps 0, 1, 2, 3 to 1, 2,
                        // 3, 0. Example: plain http with ipRefer 1 gives strategy 1 and retryType
                        // 2.
                        int strategyType = 0;
                        if ("https".equalsIgnoreCase(rs.protocolType) || "h2".equalsIgnoreCase(rs.protocolType)) {
                            strategyType = 0;
                        } else if (rs.ipRefer == 1) {
                            strategyType = 1;
                        } else if (this.session != null && this.session.isStrategyInvalid) {
                            strategyType = 2;
                        } else {
                            strategyType = 3;
                        }
                        rs.lastStrategyType = strategyType;
                        rs.retryType = strategyType == 0 ? 1 : strategyType == 1 ? 2 : strategyType == 2 ? 3 : 0;

                        // The first* fields are written only when requestTask.a.e is 0;
                        // firstErrorCode prefers a non-zero tnetErrorCode over the status.
                        if (requestTask.a.e == 0) {
                            rs.firstProtocol = rs.protocolType;
                            rs.firstStrategyType = ("https".equalsIgnoreCase(rs.protocolType) || "h2".equalsIgnoreCase(rs.protocolType)) ? 0 : rs.ipRefer == 1 ? 1 : (this.session != null && this.session.isStrategyInvalid) ? 2 : 3;
                            rs.firstErrorCode = rs.tnetErrorCode == 0 ? statusCode : rs.tnetErrorCode;
                            rs.firstBodyDeflatedType = rs.bodyDeflatedType;
                            rs.firstBodyDeflatedRet = rs.bodyDeflatedRet;
                            // C becomes false only when request.rs has first deflated ret 0 and
                            // type 4; otherwise it is true.
                            requestTask.a.C.set(!(request.rs.firstBodyDeflatedRet == 0 && request.rs.firstBodyDeflatedType == 4));
                        }

                        ALog.e("anet.UtilTask", "request fail", requestTask.c, "lS", rs.lastStrategyType, "r", rs.retryType, "fBDR", rs.firstBodyDeflatedRet, "fBD", rs.firstBodyDeflatedType, "fST", rs.firstStrategyType);
                        // X() runs before the retry h_2 is built, and a fresh redirect flag lets
                        // the retry follow a redirect again.
                        requestTask.a.X();
                        requestTask.d = new AtomicBoolean();

                        //retry
                        RequestConfig config = requestTask.a;
                        // With QoS update enabled and either I() or isQoSProcessReq true, b0 gets
                        // whether x is 0.
                        if (config.g.isQosUpdateEnable && (config.I() || requestTask.a.g.isQoSProcessReq)) {
                            config.b0(config.x == 0, 0);
                        }
                        // Unlike the redirect task, which gets nulls, the retry h_2 receives
                        // responseCache and cacheEntry.
                        requestTask.e = new h_2(requestTask, responseCache, cacheEntry);

                        // The trace entry is the status alone or status|protocol|tnetErrorCode,
                        // for example -401|h2|12; the tnet code is then reset to 0.
                        StringBuilder requestErr = new StringBuilder();
                        requestErr.append(statusCode);
                        if (rs.tnetErrorCode != 0) {
                            requestErr.append("|");
                            requestErr.append(rs.protocolType);
                            requestErr.append("|");
                            requestErr.append(rs.tnetErrorCode);
                            rs.tnetErrorCode = 0;
                        }
                        rs.appendErrorTrace(requestErr.toString());

                        // Adds the failed attempt's time to retryCostTime and moves start to now:
                        // a start of 1,000 and a retry at 1,800 add 800.
                        long retryStart = System.currentTimeMillis();
                        rs.retryCostTime += (retryStart - rs.start);
                        rs.start = retryStart;

                        ThreadPoolExecutorFactory.submitPriorityTask(requestTask.e, ThreadPoolExecutorFactory.Priority.HIGH);
                        return true;
                    }
                }

                // When no retry happens, a held buffer is delivered now, headers included.
                if (responseBuffer != null) {
                    //Callback with buffered response
                    responseBuffer.replayBuffered(callback, (int) rs.contentLength, isStream, this);
                }

                // With d0() true, a declared length that differs from the compressed body bytes
                // received marks the request -206 and reports an ExceptionStatistic. Example:
                // Content-Length 5,000 with 4,096 bytes received.
                if (requestTask.a.d0() && rs.contentLength != 0 && rs.contentLength != rs.rspBodyDeflateSize) {
                    rs.ret = 0;
                    rs.statusCode = -206;
                    rs.msg = ErrorConstant.getErrMsg(rs.statusCode);
                    ALog.e("anet.UtilTask", "receive length not match", requestTask.c, "content-len", rs.contentLength, "recDataLen", rs.rspBodyDeflateSize);
                    ExceptionStatistic exception = new ExceptionStatistic(-206, rs.msg, "rt");
                    exception.url = requestTask.a.x();
                    AppMonitor.getInstance().commitStat(exception);
                }
            }

        } catch (Throwable t) {
            ALog.e("anet.UtilTask", "[onFinish] error.", requestTask.c, t);
        }
        return false;
    }

}

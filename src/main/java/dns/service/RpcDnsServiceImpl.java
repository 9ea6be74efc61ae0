/*
 * Resolves host names to DNS records by sending hand-built DNS queries to a fixed list of public
 * resolvers, then hands the converted results to a caller-supplied callback. resolveWithType drops
 * servers whose type is excluded and walks the rest, calling queryDns for each. When the gray
 * switch is on, queryDns tries DNS-over-HTTPS first and falls back to TCP; when it is off, it uses
 * UDP. TCP and UDP retry a timeout by calling queryDns again with a higher attempt number. Every
 * attempt reports one "DNS_RPC" metric. A shared in-flight set, guarded by the instance lock,
 * drops a second request for the same host and type while the first is running.
 */
package dns.service;

import android.os.Build;
import android.text.TextUtils;

import com.android.dns.rpc.DnsServerType;
import com.android.dns.rpc.QueryType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dns.DnsQueryBuilder;
import dns.DnsRecord;
import dns.DnsResponseParser;
import dns.SuccessCallback;

import dns2.DnsResolver;

import gray.GrayConfig;

import http.HttpClientProvider;

import log.DnsLog;

import net.dns2.DnsIpModel;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import convert.DnsResultConverter;

import stats.StatisticsReporter;

import util.ExceptionFormatter;

/**
 * One process-wide instance is obtained through getInstance; the in-flight set is instance state,
 * so duplicate suppression only works across callers that share that instance.
 */
public class RpcDnsServiceImpl implements DnsResolver {

    /**
     * DNS-over-HTTPS endpoint; queryDoH appends the encoded query as the "dns" GET parameter.
     */
    private static final String ALIDNS = "https://dns.alidns.com/dns-query";

    private static final String[] GOOGLE_SERVERS = {"8.8.8.8"}; //Google DNS

    private static final String[] CLOUDFLARE_SERVERS = {"1.1.1.1"}; //Cloudflare DNS

    private static final String[] ALIDNS_SERVERS = {"223.5.5.5"}; //阿里公共DNS

    /**
     * Read timeout in milliseconds for the UDP socket; the TCP path sets the same 5000 ms as a
     * literal, so change both together.
     */
    private static final int READ_TIMEOUT = 5 * 1000;
    /**
     * Attempts are numbered from 0, and a call is refused once the number exceeds this, so a
     * timing-out server gets at most three TCP or UDP attempts (0, 1, 2).
     */
    private static final int MAX_RETRY_NUM = 2;
    private static final String TAG = "RpcDnsServiceImpl";

    /**
     * Keys are "host::TYPE", e.g. "example.com::A"; reads and writes happen only inside
     * synchronized (this) blocks.
     */
    private Set<String> resolvingHosts = new HashSet<>();

    /**
     * Servers queried in list order; resolveWithType copies this list before filtering, so
     * exclusions never change it.
     */
    private static final List<DnsServerWrapper> dnsServers = new ArrayList<>();
    static {
        for (String server : ALIDNS_SERVERS) {
            dnsServers.add(new DnsServerWrapper(server, DnsServerType.ALIDNS));
        }
    }

    /**
     * Returns the parsed records on success, the result of a retry after a socket timeout, or null
     * after any other failure or when retryNum is past the limit. The retry goes back through
     * queryDns, so with the gray switch on a DoH request is tried again before the next TCP
     * attempt.
     */
    private List<DnsRecord> queryTcp(String host, byte[] ipAddressBytes, DnsServerType dnsServerType, int retryNum, QueryType queryType) {
        if (retryNum > MAX_RETRY_NUM) {
            DnsLog.info(TAG, "ERROR\t" + "TCP Maximum number of retries " + MAX_RETRY_NUM + " exceeded, hostname: " + host);
            return null;
        }
        Throwable throwable = null;
        boolean retry = false;
        List<DnsRecord> retryResults = null;

        HashMap<String, String> metricTag = new HashMap<>();
        HashMap<String, Double> metric = new HashMap<>();

        metricTag.put("host", host);
        metricTag.put("server_type", dnsServerType.getType());
        metric.put("retry_count", (double) retryNum);
        long start = System.currentTimeMillis();
        Socket clientSocket = null;
        try {
            byte[] responseBytes;
            byte[] buf;
            InetAddress ipAddress = InetAddress.getByAddress(ipAddressBytes);
            DnsQueryBuilder Q = new DnsQueryBuilder(host, queryType);
            byte[] DnsBytes = Q.toBytes();
            // Add 2 byte of data to define how long the query really is
            buf = new byte[DnsBytes.length + 2];
            // DNS over TCP prefixes the message with its length as a big-endian 16-bit value; a
            // 29-byte query gives buf[0] = 0 and buf[1] = 29.
            buf[0] = (byte) ((DnsBytes.length >> 8) & 0xFF);
            buf[1] = (byte) (DnsBytes.length & 0xFF);
            System.arraycopy(DnsBytes, 0, buf, 2, DnsBytes.length);

            // Connects to port 53 on the literal address, so no name lookup happens here.
            clientSocket = new Socket(ipAddress, 53);
            clientSocket.setSoTimeout(5000);

            OutputStream dOut = clientSocket.getOutputStream();
            dOut.write(buf);
            dOut.flush();  // Send off the data

            InputStream dIn = clientSocket.getInputStream();

            // See how much data gets returned:
            int hi = dIn.read();
            // Both length-prefix bytes must arrive before the body length is known; an early end
            // of stream is reported as an error rather than treated as an empty reply.
            int lo = dIn.read();
            if (hi == -1 || lo == -1) throw new RuntimeException("ERROR\tTCP DNS response length bytes missing");
            // Rebuilds the 16-bit body length; hi = 0x01 and lo = 0x2C give 300 bytes.
            int resp_length = ((hi & 0xFF) << 8) | (lo & 0xFF);
            responseBytes = new byte[resp_length];

            int offset = 0;
            // A single read may return only part of the body, so this loops until all resp_length
            // bytes are in or the stream ends.
            while (offset < resp_length) {
                int n = dIn.read(responseBytes, offset, resp_length - offset);
                if (n == -1) throw new RuntimeException("ERROR\tTCP DNS response truncated");
                offset += n;
            }
            long end = System.currentTimeMillis();
            clientSocket.close();

            DnsLog.info(TAG, "TCP Response received after " + (end - start) + " msec (" + (retryNum - 1) + " retries), hostname: " + host);

            // The parser receives the length of the sent query together with the response bytes.
            DnsResponseParser r = new DnsResponseParser(responseBytes, DnsBytes.length, queryType);

            return r.parse();
        } catch (SocketException e) {
            throwable = e;
            DnsLog.error(TAG, "ERROR\tCould not create tcp socket, hostname: " + host, e);
        } catch (UnknownHostException e) {
            throwable = e;
            DnsLog.error(TAG, "ERROR\tTCP Unknown host, hostname: " + host, e);
        } catch (SocketTimeoutException e) {
            throwable = e;
            retry = true;
            DnsLog.error(TAG, "ERROR\tTCP Socket Timeout, hostname: " + host, e);
            DnsLog.info(TAG, "Reattempting request...");
        } catch (Exception e) {
            throwable = e;
            DnsLog.error(TAG, "TCP request dns exception, hostname: " + host, e);
        } finally {
            if (clientSocket != null) {
                try {
                    clientSocket.close();
                } catch (IOException ignored) {
                }
            }
            // Runs for every attempt, including ones that go on to retry, so each try is reported
            // on its own with its attempt number and elapsed time.
            if (throwable != null) {
                metric.put("success_count", 0.0);
                metricTag.put("errMsg", ExceptionFormatter.format(throwable));
            } else {
                metric.put("success_count", 1.0);
            }
            metric.put("cost", (double)(System.currentTimeMillis() - start));
            StatisticsReporter.report("DNS_RPC", metric, metricTag);
            // Only a timeout sets retry; the recursive call happens inside finally, after this
            // attempt's socket is closed and its metric is sent.
            if (retry) {
                retryResults = queryDns(host, ipAddressBytes, dnsServerType, retryNum + 1, queryType);
            }
        }

        return retryResults;
    }

    /**
     * Same result rules and retry path as queryTcp, but sends one datagram and waits for one reply
     * datagram.
     */
    private List<DnsRecord> queryUdp(String host, byte[] ipAddressBytes, DnsServerType dnsServerType, int retryNum, QueryType queryType) {
        if (retryNum > MAX_RETRY_NUM) {
            DnsLog.info(TAG, "ERROR\t" + "UDP Maximum number of retries " + MAX_RETRY_NUM + " exceeded, hostname: " + host);
            return null;
        }

        Throwable throwable = null;
        boolean retry = false;
        List<DnsRecord> retryResults = null;

        HashMap<String, String> metricTag = new HashMap<>();
        HashMap<String, Double> metric = new HashMap<>();

        metricTag.put("host", host);
        metricTag.put("server_type", dnsServerType.getType());
        metric.put("retry_count", (double) retryNum);
        long start = System.currentTimeMillis();
        DatagramSocket clientSocket = null;
        try {
            clientSocket = new DatagramSocket();
            clientSocket.setSoTimeout(READ_TIMEOUT);
            InetAddress ipAddress = InetAddress.getByAddress(ipAddressBytes);
            DnsQueryBuilder Q = new DnsQueryBuilder(host, queryType);
            byte[] sendData = Q.toBytes();
            // Replies longer than 1024 bytes are cut to the buffer size by the datagram socket.
            byte[] responseBytes = new byte[1024];
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, ipAddress, 53);
            DatagramPacket receivePacket = new DatagramPacket(responseBytes, responseBytes.length);
            clientSocket.send(sendPacket);
            clientSocket.receive(receivePacket);
            long end = System.currentTimeMillis();
            clientSocket.close();

            DnsLog.info(TAG, "UDP Response received after " + (end - start) + " msec (" + (retryNum - 1) + " retries), hostname: " + host);

            // getData returns the whole 1024-byte receive array, not only the
            // receivePacket.getLength() bytes that arrived.
            DnsResponseParser r = new DnsResponseParser(receivePacket.getData(), sendData.length, queryType);

            return r.parse();
        } catch (SocketException e) {
            throwable = e;
            DnsLog.error(TAG, "ERROR\tCould not create UDP socket, hostname: " + host, e);
        } catch (UnknownHostException e) {
            throwable = e;
            DnsLog.error(TAG, "ERROR\tUDP Unknown host, hostname: " + host, e);
        } catch (SocketTimeoutException e) {
            throwable = e;
            retry = true;
            DnsLog.error(TAG, "ERROR\tUDP Socket Timeout, hostname: " + host, e);
            DnsLog.info(TAG, "Reattempting request...");
        } catch (Exception e) {
            throwable = e;
            DnsLog.error(TAG, "UDP request dns exception, hostname: " + host, e);
        } finally {
            if (clientSocket != null) {
                clientSocket.close();
            }
            if (throwable != null) {
                metric.put("success_count", 0.0);
                metricTag.put("errMsg", ExceptionFormatter.format(throwable));
            } else {
                metric.put("success_count", 1.0);
            }
            metric.put("cost", (double)(System.currentTimeMillis() - start));
            StatisticsReporter.report("DNS_RPC", metric, metricTag);
            if (retry) {
                retryResults = queryDns(host, ipAddressBytes, dnsServerType, retryNum + 1, queryType);
            }
        }

        return retryResults;
    }

    /**
     * Sends one DoH GET with no retry and returns parsed records, or null when the platform or
     * HTTP client is not available or the request fails. The metric always reports retry_count 0
     * and the ALIDNS server type.
     */
    private List<DnsRecord> queryDoH(String host, QueryType queryType) {
        // java.util.Base64, used below, only exists from API level 26 (Android O), so older
        // devices stop here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        OkHttpClient client = HttpClientProvider.getClient();
        if (client == null) {
            return null;
        }

        HashMap<String, String> metricTag = new HashMap<>();
        HashMap<String, Double> metric = new HashMap<>();
        metricTag.put("host", host);
        metricTag.put("server_type", DnsServerType.ALIDNS.getType());
        metric.put("retry_count", 0.0);

        long start = System.currentTimeMillis();

        DnsQueryBuilder query = new DnsQueryBuilder(host, queryType);
        byte[] dnsBytes = query.toBytes();

        // DoH GET requests carry the raw DNS message encoded as URL-safe base64 without '='
        // padding.
        String encodeDnsStr = Base64.getUrlEncoder().withoutPadding().encodeToString(dnsBytes);

        // The accept header asks for a binary DNS message instead of a JSON answer.
        Request request = new Request.Builder()
                .url(ALIDNS + "?dns=" + encodeDnsStr)
                .header("accept", "application/dns-message")
                .build();

        Throwable throwable = null;
        try {
            Response response = client.newCall(request).execute();
            // A response with no body is parsed as an empty byte array rather than skipped.
            byte[] responseBytes = new byte[0];
            if (response.body() != null) {
                responseBytes = response.body().bytes();
            }
            DnsResponseParser r = new DnsResponseParser(responseBytes, dnsBytes.length, queryType);
            DnsLog.info(TAG, "doDoHRequest Response received after " + (System.currentTimeMillis() - start) + " msec, hostname: " + host);
            return r.parse();
        } catch (Throwable e) {
            throwable = e;
            DnsLog.error(TAG, "doDoHRequest exception", e);
        } finally {
            if (throwable != null) {
                metric.put("success_count", 0.0);
                metricTag.put("errMsg", ExceptionFormatter.format(throwable));
            } else {
                metric.put("success_count", 1.0);
            }
            metric.put("cost", (double)(System.currentTimeMillis() - start));
            StatisticsReporter.report("DNS_RPC", metric, metricTag);
        }

        return null;
    }

    /**
     * Chooses the transport for one attempt. A null or empty DoH result falls through to TCP with
     * the same retryNum, so the DoH step does not use up a retry.
     */
    private List<DnsRecord> queryDns(String host, byte[] ipAddressBytes, DnsServerType dnsServerType, int retryNum, QueryType queryType) {
        if (GrayConfig.isDnsResolveEnabled()) {
            // 优先使用 DOH 请求 DNS
            boolean doHSupport = HttpClientProvider.getClient() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
            // Checks the same conditions queryDoH checks itself, so the TCP fallback is reached
            // directly when DoH cannot run.
            if (doHSupport) {
                // DOH 如果请求失败，则使用 TCP 重试
                List<DnsRecord> results = queryDoH(host, queryType);
                if (results != null && !results.isEmpty()) {
                    return results;
                }
            }
            // 不支持 okhttp、 DOH 请求失败则使用 TCP 请求作为后续兜底条件
            return queryTcp(host, ipAddressBytes, dnsServerType, retryNum, queryType);
        } else {
            return queryUdp(host, ipAddressBytes, dnsServerType, retryNum, queryType);
        }
    }

    /**
     * volatile lets the unlocked first null check in getInstance see a fully built instance
     * published by another thread.
     */
    private static volatile RpcDnsServiceImpl instance;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two threads that both saw null from creating two instances.
     */
    public static RpcDnsServiceImpl getInstance() {
        if (instance == null) {
            synchronized (RpcDnsServiceImpl.class) {
                if (instance == null) {
                    instance = new RpcDnsServiceImpl();
                }
            }
        }

        return instance;
    }

    private byte[] ipToBytes(String server) {
        if (TextUtils.isEmpty(server)) {
            throw new IllegalArgumentException("resolveDns argument is invalide, server is empty");
        }
        // Holds exactly four bytes, so an address with more than four parts overflows the buffer
        // and throws.
        ByteBuffer buf = ByteBuffer.allocate(4);
        String[] split = server.split("\\."); //转义.
        int length = split.length;
        for (int i = 0; i < length; i++) {
            int n = Integer.parseInt(split[i]);
            if (n >= 0 && n <= 255) {
                buf.put((byte) n);
            } else {
                throw new NumberFormatException("ERROR\tIncorrect input syntax: IP Address numbers must be between 0 and 255, inclusive.");
            }
        }
        return buf.array();
    }

    /**
     * 对于host，当前仅解析v4的地址
     */
    @Override
    public void resolve(final String host, final Set<DnsServerType> excluded, final SuccessCallback<List<DnsIpModel>> callback) {
        // Always asks for A records, so only IPv4 addresses are resolved through this entry point.
        resolveWithType(host, QueryType.A, excluded, callback);
    }

    @Override
    public void resolveWithType(String host, QueryType queryType, Set<DnsServerType> excluded, SuccessCallback<List<DnsIpModel>> callback) {
        // An empty host or a null type returns without calling the callback, so callers get no
        // answer at all in these cases.
        if (TextUtils.isEmpty(host)) {
            DnsLog.info(TAG, "resolveDns return for hostname is empty, hostname: " + host);
            return;
        }

        if (queryType == null) {
            DnsLog.info(TAG, "resolveDns fail for QueryType is null, hostname: " + host);
            return;
        }

        // The same host can be resolved for different record types at once, because the type is
        // part of the key.
        String key = host + "::" + queryType.name();
        // Check and insert happen under one lock, so two threads cannot both pass for the same
        // key; the later caller returns without any callback.
        synchronized (this) {
            if (resolvingHosts.contains(key)) {
                DnsLog.info(TAG, "resolveDns for: " + host + " is requesting, so return, hostname: " + host);
                return;
            }
            resolvingHosts.add(key);
        }

        DnsLog.info(TAG, "begin dns rpc request, host: " + host + ", type: " + queryType);
        // Works on a copy so that removing excluded servers leaves the shared static list intact.
        ArrayList<DnsServerWrapper> dnsServerWrappers = new ArrayList<>();
        dnsServerWrappers.addAll(dnsServers);
        // Exclusion is by server type, so excluding a type drops every server of that type.
        if (excluded != null && !excluded.isEmpty()) {
            ArrayList<DnsServerWrapper> removeDnsServerWrappers = new ArrayList<>(excluded.size());
            for (DnsServerWrapper dnsServerWrapper : dnsServerWrappers) {
                if (dnsServerWrapper == null) {
                    continue;
                }

                if (excluded.contains(dnsServerWrapper.getServerType())) {
                    removeDnsServerWrappers.add(dnsServerWrapper);
                }
            }

            // DnsServerWrapper does not override equals, so removeAll matches by identity; this
            // works because the removal list holds the same objects as the copy.
            dnsServerWrappers.removeAll(removeDnsServerWrappers);
            DnsLog.info(TAG, "exclude dns" + " dnsServers: " + Arrays.asList(removeDnsServerWrappers) + ", hostname: " + host);
        }

        DnsLog.info(TAG, "dnsServers: " + Arrays.asList(dnsServerWrappers) + ", hostname: " + host);
        // When every server is excluded, the callback gets one null result so the caller still
        // hears back.
        if (dnsServerWrappers.isEmpty()) {
            if (callback != null) {
                DnsLog.info(TAG, "dnsServers empty callback null, hostname: " + host);
                callback.onSuccess(null);
            }
        } else {

            for (DnsServerWrapper dnsServerWrapper : dnsServerWrappers) {
                if (dnsServerWrapper == null) {
                    continue;
                }

                String dnsServer = dnsServerWrapper.getAddress();
                if (TextUtils.isEmpty(dnsServer)) {
                    continue;
                }

                // Runs on the caller's thread and blocks through all network attempts, timeouts
                // and retries for this server before the next server is tried.
                List<DnsRecord> dnsRecords = queryDns(host, ipToBytes(dnsServer), dnsServerWrapper.getServerType(), 0, queryType);

                // A failed or empty answer from one server is reported as a null callback, and the
                // loop moves on, so one request can produce several callbacks, one per server.
                if (dnsRecords == null || dnsRecords.isEmpty()) {
                    DnsLog.info(TAG, "end dns rpc request data is null, host: " + host + ", type: " + queryType);
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    continue;
                }

                // Records are converted with the server wrapper and query type, so each model can
                // carry which server answered.
                List<DnsIpModel> ipModelList = DnsResultConverter.convert(host, dnsRecords, dnsServerWrapper, queryType);
                DnsLog.info(TAG, "end dns rpc request, host: " + host + ", type: " + queryType + ", ipModelList: " + ipModelList);

                if (callback != null) {
                    callback.onSuccess(ipModelList);
                }

            }
        }
        // Clears the in-flight key after the loop ends so a later request for the same host and
        // type can run again.
        synchronized (this) {
            resolvingHosts.remove(key);
        }
    }

    /**
     * Pairs a server's dotted IPv4 address with its DnsServerType; resolveWithType filters on the
     * type and passes the address to ipToBytes.
     */
    public static class DnsServerWrapper {
        private String address;
        private DnsServerType serverType;

        /**
         * Both fields are set once and never changed; serverType must not be null, since toString
         * calls getType on it.
         */
        public DnsServerWrapper(String address, DnsServerType serverType) {
            this.address = address;
            this.serverType = serverType;
        }

        /**
         * Used only in log lines that list the configured and excluded servers.
         */
        @Override
        public String toString() {
            return "DnsServerWrapper: dnsServer: " + address + ", type: " + serverType.getType();
        }

        public String getAddress() {
            return this.address;
        }

        public DnsServerType getServerType() {
            return this.serverType;
        }
    }
}

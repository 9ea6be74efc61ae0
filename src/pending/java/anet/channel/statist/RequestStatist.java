/*
 * Collects timing, size and connection attributes of one request as string fields. It submits them
 * once through UTAdapter under event 65111 on the Page_Network page, keyed by host, one-way time
 * and the success flag.
 */
package anet.channel.statist;

import anet.channel.entity.ConnType;
import anet.channel.util.ALog;
import anet.channel.util.UTAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计每个Request请求的信息。
 *
 */
public class RequestStatist {
	private static final String TAG = "RequestStatist";

	public String sdkv;

	public String protocolType;


	public boolean isProxy;

	public String sendBeforeTime;// 请求耗时

	public String firstDataTime;// 发送数据前等待服务端响应时间

	public String sendDataTime;// 发送数据时间

	public String recDataTime;// 接收数据时间

	public String sendDataSize;

	public String recDataSize;

	public String oneWayTime;
	public String serverRT;
	//请求是否成功
	public String ret = "0";
	public String retryTimes;
	public String isDemote = "false";

	public String proxyType = "";
	public String isDNS = "0";

	public String tcpLinkDate = "0";

	private boolean isCommitted;
	private String host;
	private int port;
	private String ip;
	private String isSSL;
	private String url;


	/**
	 * Any exception is swallowed, so a null type or url leaves the fields after the failing
	 * assignment at their defaults; for example, isSSL stays null.
	 */
	public RequestStatist(String url, String host, String ip, int port, boolean isProxy, ConnType type) {
		super();
		try {
			this.isCommitted = false;
			this.host = host;
			this.url = url;
			this.ip = ip;
			this.port = port;
			this.isProxy = isProxy;
			this.protocolType = type.name();
			this.sdkv = "1.1.2";
			// isSSL becomes "true" only for URLs whose text starts with https.
			this.isSSL = String.valueOf(url.startsWith("https"));
		} catch (Throwable throwable) {
		}
	}

	public void onSucc() {
		// ret is "1" for success and "0" otherwise; "0" is also the default before onSucc is
		// called.
		this.ret = "1";
	}

	public void onFail() {
		this.ret = "0";
	}



	public void commit() {
		/**
		 * 避免多次提交
		 */

		if (isCommitted) {
			return;
		}
		// Set before the map is built, so a commit that throws is not retried by a later call.
		isCommitted = true;

		String arg = host;
		String arg1 = oneWayTime;
		String arg2 = ret;
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("URL", url);
			map.put("ip",ip);
			map.put("port", String.valueOf(port));
			map.put("isSSL",isSSL);
			map.put("isProxy", String.valueOf(isProxy));
			map.put("proxyType", proxyType);
			map.put("isDNS", isDNS);
			map.put("protocolType", protocolType);
			map.put("tcpLinkDate",tcpLinkDate);
			map.put("sdkv", sdkv);
			map.put("firstDataTime", firstDataTime);
			map.put("sendDataTime", sendDataTime);
			map.put("sendDataSize", sendDataSize);
			map.put("recDataTime", recDataTime);
			map.put("recDataSize", recDataSize);
			map.put("serverRT", serverRT);
			map.put("sendBeforeTime", sendBeforeTime);
			map.put("retryTimes", retryTimes);
			map.put("isDemote", isDemote);
			map.put("oneWayTime", oneWayTime);
			// The same arguments are logged before sending; on failure they are logged at error
			// level with the exception text.
			ALog.d("[commit]"
					+ UTAdapter.getCommitInfo(65111, arg, arg1, arg2,
					map.toString()), null);
			UTAdapter.commit("Page_Network", 65111, arg, arg1, arg2, map);
		} catch (Exception e) {
			ALog.e("[commit]"
					+ UTAdapter.getCommitInfo(65111, arg, arg1, arg2,
					map.toString()), "exception", e.toString());
		}
	}
}

/*
 * Handles a broadcast that carries resolved domain addresses, turns each entry's raw address bytes
 * into text IPs and passes non-empty lists to DnsCache. onReceive ignores any action other than
 * "setaobao.bbox.DNS" and asks AppStateManager to parse the intent. It then walks each DoaminIP
 * entry, and toHostAddress converts each byte array through InetAddress.
 */
package android.taobao.apirequest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.taobao.util.Logger2;

import com.taobao.securityjni.bcast.AppStateManager;
import com.taobao.statistic.TBS;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class DnsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (action == null) {
			return;
		}
		if (!action.equals("setaobao.bbox.DNS")) {
			return;
		}

		// A null result means nothing was parsed, and list elements that are not DoaminIP entries
		// are skipped.
		ArrayList ret = AppStateManager.ParserDomainIP(intent);
		if (ret !=null) {
			Logger2.logD("DnsReceiver", "ret :" + ret.toString());
			for (int i = 0; i < ret.size(); i++) {
				Object obj = ret.get(i);
				if(obj == null){
					continue;
				}
				if (obj instanceof AppStateManager.DoaminIP) {
					AppStateManager.DoaminIP doaminIP = (AppStateManager.DoaminIP) obj;
					String dnsName = doaminIP.name;
					byte[][] byteIp = doaminIP.ip;

					ArrayList<String> dnsIP = null;
					if (dnsName != null && byteIp != null) {
						dnsIP = new ArrayList<String>();
						int len = byteIp.length;
						for (int j = 0; j < len; j++) {// 拿取IP地址可能存在多个的情况
							byte[] o = byteIp[j];
							if (o == null) {
								continue;
							}
							// toHostAddress returns null when InetAddress rejects the byte length,
							// and that null is still added to the list.
							String ip = toHostAddress(o, dnsName);
							dnsIP.add(ip);
							Logger2.logD("TAG", "ip str:" + ip);
						}
					}
					if (dnsName != null && dnsIP!=null) {
						// Only a list with at least one entry is passed to DnsCache and reported
						// as a statistics event.
						if(dnsIP.size()>0){
							//解析成功ip
							DnsCache.putIpList(dnsName, dnsIP);
							TBS.Ext.commitEvent(29011, "tag2,DNS Receiver:"+dnsName+","+dnsIP.toString());
						}
					}
				}
			}
		}
	}

	private String toHostAddress(byte[] bytes, String name) {

		String ip = null;
		if (bytes != null && name != null) {
			try {
				InetAddress addr = InetAddress.getByAddress(bytes);
				ip = addr.getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		return ip;
	}

}

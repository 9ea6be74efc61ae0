/*
 * On each broadcast, asks the ApnUriGetter for candidate URIs and reads proxy settings from the
 * first URI that yields a map. It then applies that map's host and port through ApnProxyHelper.
 */
package android.taobao.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	private ApnUriGetter uriGetter;

	public ConnectionChangeReceiver(ApnUriGetter uriGetter) {
		this.uriGetter = uriGetter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri[] uris = uriGetter.getUris();
		HashMap<String, String> proxyMap = null;
		for (int i = 0; i < uris.length; ++i) {
			Uri uri = uris[i];
			if (uri != null) {
				proxyMap = ApnProxyHelper.getProxy(context, uri);
			}
			if (proxyMap != null) {
				break;
			}
		}

		// If no URI yields a map, the current proxy is left unchanged.
		if (proxyMap != null) {
			ApnProxyHelper.setProxy(proxyMap.get("host"), proxyMap.get("port"));
		}

	}
}

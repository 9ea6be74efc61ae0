/*
 * Tnet upload channel whose endpoint starts with a built-in host in mode 2, may be overridden by
 * "host:port" settings, and is withheld once consecutive failures reach StrategyConfig's maximum.
 * A single success resets the failure count.
 */
package net.talletra;

import android.text.TextUtils;

import common.ConfigReader;
import common.SystemConfigReader;
import core.AppRuntime;
import transport.Channel;
import transport.Endpoint;
import transport.Result2;

class TnetChannel implements Channel {
  private int failCount = 0;

  private Endpoint endpoint;


  public TnetChannel() {
    try {
      endpoint = new Endpoint();
      endpoint.setHost("tnet.analytics.example");
      endpoint.setMode(2);

      // a "host:port" value overrides the default host and port
      applyHostPort(ConfigReader.get(AppRuntime.getInstance().getContext(), "utanalytics_static_tnet_host_port"));
      // The system setting is applied second, so it wins when both are valid; any exception, such
      // as a non-numeric port, leaves whatever was set before it.
      applyHostPort(SystemConfigReader.get(AppRuntime.getInstance().getContext(), "utanalytics_static_tnet_host_port"));
    } catch (Throwable e) {
    }
  }

  /**
   * Splits at the first colon: "a:8080" sets host "a" and port 8080, while ":8080" or "a:0"
   * changes nothing and a value without a colon is ignored.
   */
  private void applyHostPort(String hostPort) {
    if (!TextUtils.isEmpty(hostPort)) {
      hostPort = hostPort.trim();
      int idx = hostPort.indexOf(":");
      if (idx != -1) {
        String host = hostPort.substring(0, idx);
        int port = Integer.parseInt(hostPort.substring(idx + 1, hostPort.length()));
        if (!TextUtils.isEmpty(host) && port > 0) {
          endpoint.setHost(host);
          endpoint.setPort(port);
        }
      }
    }
  }

  @Override
  public Endpoint getEndpoint() {
    // With a maximum of 3, three failures in a row make this return null until the next success
    // resets the count.
    if (failCount >= StrategyConfig.getInstance().getMaxFailCount()) {
      return null;
    }
    return endpoint;
  }


  @Override
  public void onResult(Result2 result) {
    if (result.isSuccess()) {
      failCount = 0;
    } else {
      failCount++;
    }
  }
}

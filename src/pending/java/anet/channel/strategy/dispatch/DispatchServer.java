/*
 * Builds the request URL for the mobile dispatch service, via a lazily created singleton. With a
 * connection strategy, the URL targets that strategy's IP and port. Without one, it uses the
 * configured domain.
 */
package anet.channel.strategy.dispatch;

import anet.channel.entity.ConnType;
import anet.channel.strategy.IConnStrategy;
import anet.channel.util.ALog;

class DispatchServer {

    /**
     * 访问请求path
     */
    private String serverPath = "/amdc/mobileDispatch";

    private String noSecServerPath = "/amdc/mobileDispatchNoSec";
    private DispatchServer() {}

    public static DispatchServer getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The JVM loads this holder class only when getInstance is first called, so the single
     * instance is created lazily and once.
     */
    private static class SingletonHolder {
        static DispatchServer instance = new DispatchServer();
    }

    /**
     * DNS请求url拼接
     * @param strategy   策略
     * @return  URL地址
     */
    public String getUrl(IConnStrategy strategy) {
        StringBuilder url = new StringBuilder(128);
        if (strategy != null) {
            if (strategy.getConnType() == ConnType.HTTP) {
                url.append("http://");
            } else {
                url.append("https://");
            }
            String ip = strategy.getIp();
            int port = strategy.getPort();
            url.append(ip);
            url.append(":");
            url.append(port);
        } else {
            // A null strategy falls back to plain http and the domain from DispatchConstants, with
            // no port.
            url.append("http://");
            url.append(DispatchConstants.getAmdcServerDomain());
        }

        url.append(serverPath);

        if (ALog.isPrintLog(1)) {
            ALog.d("amdc request url", null, "url", url);
        }
        return url.toString();
    }
}

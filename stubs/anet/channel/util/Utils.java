/*
 * Stand-in for the network SDK's Utils (anet, a vendor SDK with no public artifact): the system HTTP
 * proxy that HttpUtil routes its connections through (the http.proxyHost / http.proxyPort
 * properties Android sets from the active network's proxy).
 */
package anet.channel.util;

public class Utils {

    public static String getProxyIp() {
        return System.getProperty("http.proxyHost");
    }

    public static int getProxyPort() {
        try {
            return Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        } catch (NumberFormatException e) {
            return 80;
        }
    }
}

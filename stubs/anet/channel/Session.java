/*
 * Stand-in for the network SDK's Session (anet, a vendor SDK with no public artifact). The app only
 * configures the native TNET log at start; there is no native transport here, so nothing is logged.
 * Method names the HTTP methods that HttpUtil's requests send.
 */
package anet.channel;

import android.content.Context;

public class Session {

    public enum Method {
        GET("GET"),
        POST("POST");

        public final String httpMethod;

        Method(String httpMethod) {
            this.httpMethod = httpMethod;
        }
    }

    public static void configTnetALog(Context context, String logDir, int maxFileSize, int maxFileCount) {
    }
}

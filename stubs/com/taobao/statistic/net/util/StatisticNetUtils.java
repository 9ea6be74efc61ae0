/*
 * Stand-in for the UT statistic SDK's answer check (com.taobao.statistic, a vendor SDK with no public
 * artifact): an upload counts as taken when the server's answer says "success".
 */
package com.taobao.statistic.net.util;

public class StatisticNetUtils {

    public static boolean isSuccessResponse(String response) {
        return response != null && response.toLowerCase().contains("success");
    }
}

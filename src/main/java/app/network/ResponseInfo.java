/*
 * Read-only response details: description, HTTP status code and statistics data.
 */
package app.network;

import anetwork.channel.statist.StatisticData;

public interface ResponseInfo {
    String getDesc();

    int getHttpCode();

    StatisticData getStatisticData();
}

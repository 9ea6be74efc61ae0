/*
 * Stand-in for the network SDK's StatisticData (anetwork, a vendor SDK with no public artifact):
 * the statistics that travel with a response (app.network.ResponseInfo). Its callers only hand it on.
 */
package anetwork.channel.statist;

public class StatisticData {
}

/*
 * Marker interface with no methods, used only as a type for statistics monitoring.
 */
package anetwork.channel.statist;

public interface StatisticsMonitor {

}

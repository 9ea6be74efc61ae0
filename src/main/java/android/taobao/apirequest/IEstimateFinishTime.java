/*
 * Callback that takes a percent value and a description string.
 */
package android.taobao.apirequest;

public interface IEstimateFinishTime {
	public void onEstimate(int percent, String desc);
}

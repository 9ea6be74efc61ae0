/*
 * Like AsyncDataListener, but each callback also carries a sender object; ApiProxy passes its
 * target here.
 */
package android.taobao.apirequest;

public interface MultiTaskAsyncDataListener {
	public void onTaskProgress(Object sender, String stage,
			int currentProgress, int totalProgress);

	public void onResult(Object sender, ApiResult ret);
}

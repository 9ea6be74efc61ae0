/*
 * Callback contract that gets staged progress counts and then the finished ApiResult.
 */
package android.taobao.apirequest;

public interface AsyncDataListener {
	public void onProgress(String stage, int currentProgress,
			int totalProgress);

	public void onDataArrive(ApiResult ar);
}

/*
 * Runs in the background to fetch a JSON update descriptor from a CDN URL and convert it with
 * MtopConvert into a LanvaLioInfoResponse, then decides whether a newer patch than mVersion is
 * available. If support is off, the query listener gets notifyToDownload(false). It gets
 * queryNextGroup when there is no update info or the version is not newer. A newer entry with a
 * URL and a positive size gets notifyToDownload(true, info) and a statistics log. setQueryResult
 * has to be called before the task runs, because doInBackground reads that listener; any false or
 * null result makes onPostExecute call downloadResultListener.onFail.
 */
package com.taobao.updatecenter.query;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.updatecenter.hotpatch.DownloadResultListener;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.util.MtopConvert;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CDNLanvaLioInfoDownloader extends AsyncTask<String, Void, Boolean> {

	/**
	 * 当前已加载的补丁版本
	 */
	private int mVersion;

	/**
	 * Created on each run and shut down in the finally block.
	 */
	private HttpClient mClient;

	private HttpGet mHttpGet;

	private HttpResponse mResponse;
	/**
	 * 下载结果的监听器接口
	 */
	private DownloadResultListener downloadResultListener;
	
	/**
	 * 查询结果的监听器接口
	 */
	private QueryResultListener queryResultListener;
	
	/**
	 * Receives event 22064 logs, both for a found update and for 302 responses.
	 */
	private IStatisticsCDNListener statisticsCDNListener;
	

	public CDNLanvaLioInfoDownloader(int version,
			DownloadResultListener listener, IStatisticsCDNListener pStatisticsCDNListener) {
		this.mVersion = version;
		this.downloadResultListener = listener;
		this.statisticsCDNListener = pStatisticsCDNListener;
	}
	
	public void setQueryResult(QueryResultListener listener){
		queryResultListener = listener;
	}

	/**
	 * Only urls[0] is used.
	 */
	protected Boolean doInBackground(String[] urls) {
		boolean bresult = false;
		try {
			mClient = new DefaultHttpClient();
			String cdn_url = urls[0];
			if (TextUtils.isEmpty(cdn_url)) {
				// Null is treated as failure by onPostExecute, and the finally block still shuts
				// the client down.
				return null;
			}

			mHttpGet = new HttpGet(cdn_url);
			mResponse = mClient.execute(mHttpGet);
			if ((mResponse != null)
					&& (mResponse.getStatusLine().getStatusCode() == 200)) {
				String responseBody = EntityUtils.toString(mResponse.getEntity(),"utf-8");
				
				byte[] responseBytes = responseBody.getBytes();
				BaseOutDo outputDo = MtopConvert.jsonToOutputDO(responseBytes, LanvaLioInfoResponse.class);
				if(outputDo == null){
					Log.d("lanvaLio","outputDo == null");
					return false;
				}
				
				LanvaLioInfoResponse lanvaLioInfoResponse =	(LanvaLioInfoResponse) outputDo;
				LanvaLioResultData result = lanvaLioInfoResponse.getData();
				if (result == null) {
					Log.d("lanvaLio","result == null");
					bresult = false;
					return bresult;
				}
				String support = result.getUseSupport();
				// Only the exact lowercase string "true" enables support; null or "TRUE" counts as
				// off.
				boolean useSupport = "true".equals(support) ? true : false;

				if (!useSupport) {
					if(queryResultListener != null){
						Log.d("lanvaLio", "notifyToDownload support");
						queryResultListener.notifyToDownload("android_taobao_lanvalio", false, null);
						// Returning true means that telling the listener support is off is not
						// reported as a failure.
						return true;
					}
					bresult = false;
					return  bresult;
				}
				
				LanvaLioInfo updateInfo = result.getUpdateInfo();
				if(updateInfo == null){
					Log.d("lanvaLio", "updateList == null");
					if(queryResultListener != null){
						Log.d("lanvaLio", "notifyToDownload good");
						queryResultListener.queryNextGroup("android_taobao_lanvalio");
						return true;
					}
					bresult = false;
					return bresult;
				}
				
				String versionStr = updateInfo.getVersion();
				// A non-numeric version throws; the catch turns that into false, so onFail fires.
				int version = Integer.parseInt(versionStr);
				
				// With mVersion 3 and a server version of 3, the patch counts as loaded, so the
				// next group is queried; yet false is still returned, so onFail fires too.
				if(mVersion >= version){
					Log.d("lanvalio","the patch has been loaded!");
					if(queryResultListener != null){
						Log.d("lanvaLio", "notifyToDownload good");
						queryResultListener.queryNextGroup("android_taobao_lanvalio");
					}
					bresult = false;
					return bresult;
				}
				
				final String url;
				url = updateInfo.getPackageUrl();
				int size = 0;
				// A missing size stays 0 and is rejected by the check below.
				if(!TextUtils.isEmpty(updateInfo.getSize())){
					size = Integer.parseInt(updateInfo.getSize());
				}
				
				
				if (TextUtils.isEmpty(url) || size <= 0) {
					Log.d("lanvaLio","empty url");
					bresult = false;
					return bresult;
				}

				Log.d("lanvaLio", "queryResultListener = "
						+ (queryResultListener != null ? queryResultListener.getClass() : null));
				if(queryResultListener != null){
					Log.d("lanvaLio", "notifyToDownload good");
					queryResultListener.notifyToDownload("android_taobao_lanvalio", true, updateInfo);
					
					Map<String, String> aHashMap = new HashMap<String, String>();
					aHashMap.put("patchversion", updateInfo.getVersion());
					if(statisticsCDNListener != null){
						statisticsCDNListener.sendLog(22064, aHashMap);
					}
					return true;
				}
				
				// A valid update with no query listener is still reported as a failure.
				bresult = false;
				return bresult;
			}else{
				// Only a 302 is logged, with its body; other non-200 statuses end with false and
				// no log.
				if ((mResponse != null)&& (mResponse.getStatusLine().getStatusCode() == 302)) {
					String responseBody = EntityUtils.toString(mResponse.getEntity(),"utf-8");
					Map<String, String> aHashMap = new HashMap<String, String>();
					aHashMap.put("getStatusCode", "302");
					aHashMap.put("responseBody", responseBody);
					if(statisticsCDNListener != null){
						statisticsCDNListener.sendLog(22064, aHashMap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mClient != null) {
				// Runs on every exit path, including the early returns above.
				mClient.getConnectionManager().shutdown();
			}
		}
		return bresult;
	}

	/**
	 * 查询失败时通知下载结果监听器
	 */
	@Override
	protected void onPostExecute(Boolean success) {
		// Covers both the null from an empty URL and an explicit false.
		if ((success == null || !success) && downloadResultListener != null) {
			downloadResultListener.onFail();
		}
	}
}

/*
 * Fetches app lists and client configuration from the app-center server and installs app packages
 * under the application's files directory. Installation goes through an NBAppLoader whose
 * callbacks first save the downloaded stream to a file under NBAM_APP_CENTER_AMR_PATH, then unzip
 * it into a per-id, per-version directory and report the outcome to the caller's listener. The app
 * list and client config are cached as JSON files. Server URLs are built from
 * NBAppService.getAppEnvironment(), and an app counts as installed when <id>.tar exists in the
 * unzip directory for its stored version.
 */
package com.alipay.mobile.nebula.appcenter.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.appcenter.NBAppLoader;
import com.alipay.mobile.nebula.appcenter.NBHttpRequest;
import com.alipay.mobile.nebula.appcenter.service.NBAppService;
import com.alipay.mobile.nebula.appcenter.util.FileUtil;
import com.alipay.mobile.nebula.appcenter.util.H5AppCenterUtil;
import com.alipay.mobile.nebula.appcenter.util.ZipUtil;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NBAppCenterUtil {

	public final static String TAG = "NBAppCenterUtil";
	public static final String NBAM_APP_CENTER_AMR_PATH = H5AppCenterUtil.getApplicationDir() + "/files/h5container/apps/NBAM_APP_CENTER_AMR";//存放反回来的压缩包
	public static final String NBAM_APP_CENTER_UNZIP = H5AppCenterUtil.getApplicationDir() + "/files/h5container/apps/NBAM_APP_CENTER_UNZIP";//解压目录
	/**
	 * Cache of the app-list JSON, read by getAppListInfo and written by saveAppListInfo.
	 */
	public static final String NB_APP_STORGE_PATH = H5AppCenterUtil.getApplicationDir() + "/files/h5container/NBAppStorage.json";
	/**
	 * Cache of the client config, written by saveAppConfig as {"config": data}.
	 */
	public static final String NB_APP_CLIENT_CONFIG = H5AppCenterUtil.getApplicationDir() + "/files/h5container/config.json";

	public static void downloadApp(String appUrl, String nbId, String version, NBAppCenterListener listener, boolean logRecorded){
		String tarPath = NBAM_APP_CENTER_AMR_PATH + appUrl.substring(appUrl.lastIndexOf("/"));
		String upzipDir = NBAM_APP_CENTER_UNZIP + "/" + nbId + "/" + version;
		H5Log.d(TAG, "upzip path: " + upzipDir);
		installApp(appUrl, tarPath, upzipDir, listener, nbId, logRecorded);
	}

	/**
	 * Returns the whole cached list decoded with the platform default charset, null if the file is
	 * missing or reading fails, and "" for an empty file, since read returns -1 at end of stream.
	 */
	public static String getAppListInfo(){
		String appListPath = NB_APP_STORGE_PATH;

		if (!FileUtil.exists(appListPath))
			return null;
		FileInputStream fis = null;
		try{
			StringBuilder sb = new StringBuilder();
			fis = new FileInputStream(appListPath);
			BufferedInputStream bis = new BufferedInputStream(fis);
			InputStreamReader isr = new InputStreamReader(bis);
			char by[] = new char[1024];
			int len = 0;
			len = isr.read(by, 0, by.length);
			while (len > 0) {
				sb.append(by, 0, len);
				len = isr.read(by, 0, by.length);
			}
			return sb.toString();
		}catch(FileNotFoundException fe){
			fe.printStackTrace();
		}catch(IOException ie){
			ie.printStackTrace();
		}finally{
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Static synchronized, so calls on this class lock each other out while the lock is held.
	 * loader.run() is called directly on the current thread rather than started as a thread.
	 * targetTarPath receives the unzip directory from downloadApp.
	 */
	private static synchronized void installApp(final String appurl, final String targetAmrPath, final String targetTarPath, final NBAppCenterListener appCenterListener, final String nbId, final boolean logRecorded){
		NBAppLoader.AppListener listener = new NBAppLoader.AppListener(){

			@Override
			public String onDoSaveTar(InputStream in) {
				FileOutputStream os = null;
				if (!FileUtil.create(targetAmrPath)) {
					return null;
				}
				try {
					os = new FileOutputStream(targetAmrPath);
					int len = 0;
					byte[] b = new byte[1204];
					while ((len = in.read(b)) != -1) {
						os.write(b, 0, len);
					}
					return targetAmrPath;
				} catch (FileNotFoundException e) {
					H5Log.e(TAG, "input error" + e);
				} catch (IOException e) {
					H5Log.e(TAG, "io error " + e);
				} finally{
					if(os != null){
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}

			@Override
			public void onPostUnTar(String amrPath) {
				H5Log.d(TAG, "amr path:" + amrPath + " tar path:" + targetTarPath);
				upzipApp(amrPath, targetTarPath, nbId, appCenterListener);
			}
		};
		NBAppLoader loader = new NBAppLoader(appurl, listener, nbId, logRecorded);
		loader.run();
	}

	/**
	 * The id is set on NBAppService before its storage version is read; with id "a1" and version
	 * "2.0" this checks .../NBAM_APP_CENTER_UNZIP/a1/2.0/a1.tar.
	 */
	public static boolean isInstalled(String nbId) {
		NBAppService.setNblId(nbId);
		String nbAppUnzipPath = NBAM_APP_CENTER_UNZIP + "/" + nbId + "/" + NBAppService.getNbAppStorage().getAppVersion() + "/" + nbId + ".tar";
		return FileUtil.exists(nbAppUnzipPath);
	}

	/**
	 * Posts a form body to /api/app and returns {"appList": data} only when "stat" is "success",
	 * otherwise null; appList is null if "data" is absent.
	 */
	public static String requestAppList(List<String> nbIds) {
		String url = NBAppService.getAppEnvironment() + "/api/app";
		NBAppCenter appCenter = NBAppCenter.getInstance();

		Map<String, String> params = new HashMap<String, String>();
		params.put("system", "4.44");
		params.put("client", appCenter.getClientVersion());
		params.put("sdk", "1.02");
		params.put("platform", "android");
		params.put("preset", "1");
		params.put("env", "production");
		params.put("channel", appCenter.getEnvironment());
		// For ids ["a","b"] the query becomes {"a":{"nbl_id":"a"},"b":{"nbl_id":"b"}};
		// deleteCharAt removes the comma after the last entry. A null or empty list sends an empty
		// query.
		if (nbIds != null && nbIds.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			for (String id : nbIds) {
				sb.append("\"").append(id).append("\"").append(":{")
						.append("\"nbl_id\":").append("\"").append(id).append("\"")
						.append("},");
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.append("}");
			params.put("query", sb.toString());
		} else {
			params.put("query", "");
		}

		params.put("bundleid", appCenter.getBundleId());

		// Values are joined without URL encoding, in HashMap iteration order; the map is never
		// empty, so dropping the trailing '&' is always valid.
		StringBuffer requestParams = new StringBuffer();
		for (Map.Entry<String, String> entry :
				params.entrySet()) {
			requestParams.append(entry.getKey())
					.append("=")
					.append(entry.getValue())
					.append("&");
		}
		requestParams = requestParams.deleteCharAt(requestParams.length() - 1);

		String response = NBHttpRequest.sendPost(url, requestParams.toString());
		H5Log.d(TAG, response);
		JSONObject responseJson = H5Utils.parseObject(response);
		String status = H5Utils.getString(responseJson, "stat", "fail");
		JSONArray appJsonList = H5Utils.getJSONArray(responseJson, "data", null);
		if ("success".equals(status)) {
			JSONObject result = new JSONObject();
			result.put("appList", appJsonList);
			return result.toJSONString();
		}
		return null;
	}

	/**
	 * The raw response, which may be null, is handed on to saveAppConfig.
	 */
	public static void requestClientConfig() {
		String url = NBAppService.getAppEnvironment() + "/api/client/config";
		String appBundleId = NBAppCenter.getInstance().getBundleId();
		String requestParams = "bundleid=" + appBundleId;
		String response = NBHttpRequest.sendPost(url, requestParams);
		H5Log.d(TAG, "client config:" + response);
		saveAppConfig(response);
	}

	/**
	 * Same request and result as requestAppList, but always with an empty query, so no ids are
	 * named.
	 */
	public static String requstAllAppInfo() {
		String url = NBAppService.getAppEnvironment() + "/api/app";
		NBAppCenter appCenter = NBAppCenter.getInstance();

		Map<String, String> params = new HashMap<String, String>();
		params.put("system", "4.44");
		params.put("client", appCenter.getClientVersion());
		params.put("sdk", "1.02");
		params.put("platform", "android");
		params.put("preset", "1");
		params.put("env", "production");
		params.put("channel", appCenter.getEnvironment());
		params.put("query", "");

		params.put("bundleid", appCenter.getBundleId());

		StringBuffer requestParams = new StringBuffer();
		for (Map.Entry<String, String> entry :
				params.entrySet()) {
			requestParams.append(entry.getKey())
					.append("=")
					.append(entry.getValue())
					.append("&");
		}
		requestParams = requestParams.deleteCharAt(requestParams.length() - 1);

		String response = NBHttpRequest.sendPost(url, requestParams.toString());
		H5Log.d(TAG, response);
		JSONObject responseJson = H5Utils.parseObject(response);
		String status = H5Utils.getString(responseJson, "stat", "fail");
		JSONArray appJsonList = H5Utils.getJSONArray(responseJson, "data", null);
		if ("success".equals(status)) {
			JSONObject result = new JSONObject();
			result.put("appList", appJsonList);
			return result.toJSONString();
		}
		return null;
	}

	/**
	 * The config file is created even when the status is not "success"; only a successful response
	 * overwrites it.
	 */
	private static void saveAppConfig(String response) {
		if (response == null) {
			return;
		}
		JSONObject jsonResponse = H5Utils.parseObject(response);
		String status = H5Utils.getString(jsonResponse, "stat", "fail");

		String configPath = NB_APP_CLIENT_CONFIG;
		if (!FileUtil.exists(configPath)){
			FileUtil.create(configPath);
		}
		try {
			if (!response.isEmpty() && "success".equals(status)) {
				JSONObject result = new JSONObject();
				result.put("config", H5Utils.getJSONArray(jsonResponse, "data", null));
				// The false argument truncates the file rather than appending.
				FileWriter fw = new FileWriter(configPath, false);
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(result.toJSONString());
				bw.close();
			}
		} catch (IOException e) {
			H5Log.e(TAG, "write json error " + e);
		}
	}

	public static void saveAppListInfo(String json){
		if(json == null)
			return;
		String appListPath = NB_APP_STORGE_PATH;
		// Writes only a missing file: NBAppCenter.updataAppList reads the stored (old) list after
		// this call and deletes the file before saving a newer list.
		if (!FileUtil.exists(appListPath))
		{
			FileUtil.create(appListPath);
			try{
				// An empty json string leaves the newly created file empty.
				if (!json.isEmpty()){
					FileWriter fw = new FileWriter(appListPath, false);
					BufferedWriter bw = new BufferedWriter(fw);
					bw.write(json);
					bw.close();
				}
			} catch (IOException e) {
				H5Log.e(TAG, "write json error " + e);
			}
		}
	}

	/**
	 * The listener gets ZipUtil's result together with the id; a null listener means the result is
	 * dropped.
	 */
	private static void upzipApp(String amrPath, String tarPath, String nbId, NBAppCenterListener listener){
		if (amrPath == null || amrPath.isEmpty())
			return;
		boolean result = ZipUtil.unzip(amrPath, tarPath);
		if (listener != null)
			listener.installListener(result, nbId);
	}

	/**
	 * Reads the download URL and version from NBAppService storage after setting the id there, and
	 * never records a log.
	 */
	public static void installApp(String nbId, NBAppCenterListener listener) {
		NBAppService.setNblId(nbId);
		NBAppStorage storage = NBAppService.getNbAppStorage();
		NBAppCenterUtil.downloadApp(storage.getAppUrl(), nbId, storage.getAppVersion(), listener, false);
	}
}

/*
 * Keeps the application Context in a static field and prepares the Nebula container. init stores
 * the context here and in H5Global and H5Environment, picks the app-center host from an
 * environment id, and sets the app config.
 */
package com.alipay.android.nebulaapp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alipay.mobile.h5container.api.H5Global;
import com.alipay.mobile.nebula.appcenter.api.NBAppCenter;
import com.alipay.mobile.nebula.appcenter.service.NBAppService;
import com.alipay.mobile.nebulacore.env.H5Environment;

public class NebulaApp { 
	
	/**
	 * Null until setContext or init runs; getAppVersion dereferences it, so one of them must be
	 * called first.
	 */
	private static Context appContext;
	
	public static void setContext(Context context) {
		appContext = context.getApplicationContext();
	}
	
	public Context getAppContext() {
		return appContext;
	}
	
	public static String getAppVersion() { 
		String version = null;
		try {
			PackageManager pm = appContext.getPackageManager();
			String pkgName = appContext.getPackageName();
			PackageInfo info = pm.getPackageInfo(pkgName, 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	public static void init(Context appContext, int enviromentId)
	{
		setContext(appContext);
		H5Global.setContext(appContext);
		H5Environment.setContext(appContext);
		String host = null;
		// Ids 0, 1 and any unknown id pick the same host; only 2 picks a different one.
		switch (enviromentId) {
		case 0:
			host = "https://nebula.alipay.com";
			break;
		case 2:
			host = "http://wapcenter.stable.alipay.net";
			break;
		case 1:
		default:
			host = "https://nebula.alipay.com";
			break;
		}
        NBAppService.setAppEnvironment(host);
		NBAppCenter.getInstance().setAppConfig("com.alibaba.cloudmail","1.0","offical");
	}
 }

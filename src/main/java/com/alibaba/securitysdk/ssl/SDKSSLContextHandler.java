/*
 * Builds and caches one process-wide TLS SSLContext whose client key material depends on login
 * state. createEasySSLContext loads key managers either from a bundled PKCS12 raw resource or from
 * a PKCS12 file held in the database and opened with the stored password. The bundled resource is
 * used when no user id is stored, or when a user id exists but no password is stored.
 * getSSLContext fills the static cache lazily and recreateSSLContext overwrites it, so
 * recreateSSLContext must be called for a login or certificate change to take effect. Any
 * exception during creation yields null, and getSSLContext retries on its next call.
 */
package com.alibaba.securitysdk.ssl;

import android.content.ContextWrapper;

import com.alibaba.securitysdk.common.SDKGlobal;
import com.alibaba.securitysdk.common.SDKResource;
import com.alibaba.securitysdk.db.SDKDbHelper;
import com.alibaba.securitysdk.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/***
 * 动态SSL Context处理
 * @method getSSLContext: 获得SSL Context
 * @method recreateSSLContext: 重新创建SSL Context
 * 
 */
public class SDKSSLContextHandler {
	
	/**
	 * Shared cache: null means either not built yet or the last build failed. Access is not
	 * synchronized, so concurrent first calls may each build a context.
	 */
	private static SSLContext sslcontext = null;
	
	/*****
	 * 创建Easy SSL Context
	 */
	private static SSLContext createEasySSLContext()
	{
		 SSLContext sslContext = null;
		 try {
			 sslContext = SSLContext.getInstance("TLS");
			 // The same trust manager array is passed to init in all three branches below.
			 TrustManager[] trustManager = new TrustManager[] { new SDKX509TrustManager(null)};
			 
			 //客户端程序未登陆，则使用本地证书和信任管理器
			 if (StringUtils.isEmpty(SDKDbHelper.getInstance().getUserId())){
				 //本地证书文件
				 sslContext.init(getLocalCert(), trustManager, null);
			 } else {
				 //用户登陆后使用证书问题加密存储密码
				 String strPasswd = SDKDbHelper.getInstance().getP12Password();
				 
				 //未取得证书密码
				 if (StringUtils.isEmpty(strPasswd)){
					 // A user id exists but there is no stored password, so fall back to the
					 // bundled certificate, as in the logged-out branch.
					 sslContext.init(getLocalCert(), trustManager, null);
				 } else {
					 //获得动态证书文件
					 KeyStore keyStore=getClientCertKeyStore(SDKGlobal.getInstance().getCertFileName(), strPasswd);
					 KeyManagerFactory keyManager=KeyManagerFactory.getInstance("X509");
					 // The stored password opens both the keystore and its private key, so both
					 // must share it. If the keystore failed to load in getClientCertKeyStore,
					 // this init throws, and the catch below returns null.
					 keyManager.init(keyStore, strPasswd.toCharArray());
					 sslContext.init(keyManager.getKeyManagers(), trustManager, null);
				 }
				 
			 }
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in any branch discards the partly initialised context, so callers get
			// null rather than an uninitialised context.
			sslContext = null;
		} 
		return sslContext;
	}
	
	
	 /****
	  * 获得本地的证书KEY Manager
	  */
	private static KeyManager[] getLocalCert() {
			// Stays null if any step fails; errors are only printed.
			KeyManager[] keyManagers = null;
			InputStream mInputStream = null;
			try {
				KeyStore ks = KeyStore.getInstance("PKCS12");
				ContextWrapper context = SDKGlobal.getInstance().getContextWrapper();
				// The raw resource id is looked up by name through SDKResource.
				int iPickerId = SDKResource.getRaw(context,"alilang");
				mInputStream = context.getResources().openRawResource(iPickerId);
				// The same password opens the store here and its key entry in the factory below.
				ks.load(mInputStream, "<keystore-password>".toCharArray());
				KeyManagerFactory keyManagerFactory=KeyManagerFactory.getInstance("X509");
				keyManagerFactory.init(ks, "<keystore-password>".toCharArray());
				keyManagers=keyManagerFactory.getKeyManagers();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally {
				// Runs on success and on failure; errors from close are ignored.
				if(mInputStream != null) {
					try {
						mInputStream.close();
					} catch (IOException e) {
					}
				}
			}
			return keyManagers;
	}

	/***
	 * 获取数据库中保存的客户端证书KeyStore
	 * @param strCerName 证书文件名（未使用）
	 * @param strPasswd 证书密码
	 * @throws Exception
	 */
	private static KeyStore getClientCertKeyStore(String strCerName, String strPasswd) throws Exception
	{
		// strCerName is not read; the certificate bytes come from the database instead.
		KeyStore keyStore = null;
		//从数据库获得证书文件
		InputStream is = null;

		try
		{
			keyStore = KeyStore.getInstance("PKCS12");
			is = SDKDbHelper.getInstance().getP12File();
			// An IOException here (for example a wrong password) is printed, and the unloaded
			// keystore is still returned to the caller.
			keyStore.load(is, strPasswd.toCharArray());
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return keyStore;
	}
	
	/***
	 * 获取Easy SSL Context
	 */
	public static SSLContext getSSLContext()
	{
		// Build on first use, or again after a failed build left the cache null.
		if(null == sslcontext){
			sslcontext = createEasySSLContext();
		}
		return sslcontext;
	}
	
	/***
	 * 重新创建SSL Context
	 */
	public static void recreateSSLContext()
	{
		// Replaces the cache unconditionally, even with null on failure. Sockets created earlier
		// keep the context they were made from.
		sslcontext = createEasySSLContext();
	}
}

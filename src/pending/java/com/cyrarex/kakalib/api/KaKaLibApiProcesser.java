/*
 * Builds the parameter maps for each remote lookup (one-dimensional code, two-dimensional code,
 * parcel trace, URL check, logo) and passes them to KakaLibMTopParserHelper, which sends them and
 * parses the JSON reply into the given bean class. The barcode, QR and parcel lookups switch to a
 * .co api name and add a packId parameter when KaKaLibConfig.USE_CO_API is set, and the barcode
 * and parcel lookups also drop from version 2.0 to 1.0. initHttpConfig stores the client app key
 * and passes the ttid, the caller's config value, the base URL and the app key to the request
 * library's setup calls. Two plain HTTP reads return raw text. getBase64Encrypt and
 * getLoactionGpsString supply common parameters that the helper attaches to every request it
 * builds.
 */
package com.cyrarex.kakalib.api;

import android.app.Application;
import android.content.Context;
import android.taobao.apirequest.c;
import android.taobao.common.a_2;
import android.taobao.util.a;
import android.text.TextUtils;

import com.cyrarex.kaka.decode.LogoDecodeResult;
import com.cyrarex.kakalib.api.beans.DBarcodeInfoResult;
import com.cyrarex.kakalib.api.beans.DBarcodeResult;
import com.cyrarex.kakalib.api.beans.MailTraceWrapper;
import com.cyrarex.kakalib.api.beans.ProductInfo;
import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.api.beans.TBDBarcodeResult;
import com.cyrarex.kakalib.util.HttpPostUtils;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.decode.CodeType;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public class KaKaLibApiProcesser {
	
	/**
	 * getTTID returns this unchanged and initHttpConfig passes it on as the ttid. getMTopTTID uses
	 * it as a prefix.
	 */
	private static final String MTOP_TTID_KEY = "YOUR_TTID";
	public static final String V_1_0_API = "1.0";
	public static final String V_2_0_API = "2.0";
	
	public static String getTTID() {
		return MTOP_TTID_KEY;
	}

    /**
     * mtop请求使用的ttid
     */
    public static String getMTopTTID(Context context) {
        // Example: with app version name 3.2 the result is this key, then the fixed suffix, then
        // 3.2. initHttpConfig uses getTTID, not this value.
        String ttid = MTOP_TTID_KEY + "@taobaohuoyan_android_"
                + KaKaLibUtils.getAppVersionName(context);
        return ttid;
    }

	public static final String PRODUCT_INFO_TAOBAO_API = "mtop.etao.kaka.barcode4tb.search";
	/**
	 * 异步提交一维码到淘宝
	 */
	public static c asyncSearchBarCode4Taobao(Context c,int type, String content,
			HttpRequstCallback<TBBarcodeResult> requstCallback) {
		HashMap<String, String> apiParams = new HashMap<String, String>();
		apiParams.put("content", content);
		// type indexes CodeType.strTypes directly, so it must be a valid index. Otherwise this
		// throws ArrayIndexOutOfBoundsException before any request is built.
		apiParams.put("type", CodeType.strTypes[type]);
		// The version is fixed at 1.0 and does not depend on USE_CO_API.
		return KakaLibMTopParserHelper.requestMTopApi(c, PRODUCT_INFO_TAOBAO_API,
				V_1_0_API, apiParams, requstCallback, TBBarcodeResult.class);
	}
	
	public static final String QR_API4TAOBAO = "mtop.etao.kaka.dbarcode4tb.search";
	/**
	 * 异步提交二维码到淘宝
	 */
	public static c asyncSearchQRCode4Taobao(Context c, String content,
			HttpRequstCallback<TBDBarcodeResult> requstCallback) {
		HashMap<String, String> apiParams = new HashMap<String, String>();
		apiParams.put("content", content);
		return KakaLibMTopParserHelper.requestMTopApi(c, QR_API4TAOBAO,
				V_1_0_API, apiParams, requstCallback, TBDBarcodeResult.class);
	}
	
	public static final String BAR_API = "mtop.etao.kaka.barcode.search";
	public static final String BAR_API_CO = "mtop.etao.kaka.barcode.search.co";

	/**
	 * 异步提交一维码
	 */
	public static c asyncSearchBarCode(Context c, int type, String content,
			HttpRequstCallback<ProductInfo> requstCallback) {
		HashMap<String, String> apiParams = new HashMap<String, String>();
		apiParams.put("content", content);
		apiParams.put("type", CodeType.strTypes[type]);
		String apiName = BAR_API;
		String apiVersion = V_2_0_API;
		// Example: with USE_CO_API true the request goes to BAR_API_CO at version 1.0 with
		// content, type and packId. Otherwise it goes to BAR_API at version 2.0 with only content
		// and type.
		if (KaKaLibConfig.USE_CO_API) {
			apiName = BAR_API_CO;
			apiVersion = V_1_0_API;
			// packId is the host app's package name and is sent only on the co variants.
			apiParams.put("packId", c.getPackageName());
		}
		return KakaLibMTopParserHelper.requestMTopApi(c, apiName, apiVersion,
				apiParams, requstCallback, ProductInfo.class);
	}

	public static final String QR_API = "mtop.etao.kaka.dbarcode.search";
	public static final String QR_API_CO = "mtop.etao.kaka.dbarcode.search.co";

	/**
	 * 异步提交二维码
	 */
	public static c asyncSearchQRCode(Context c, String content,
			HttpRequstCallback<DBarcodeResult> requstCallback) {
		HashMap<String, String> apiParams = new HashMap<String, String>();
		apiParams.put("content", content);
		String apiName = QR_API;
		// Unlike the barcode lookup, the version stays 1.0 in both branches; only the api name and
		// packId change.
		if (KaKaLibConfig.USE_CO_API) {
			apiName = QR_API_CO;
			apiParams.put("packId", c.getPackageName());
		}
		return KakaLibMTopParserHelper.requestMTopApi(c, apiName, V_1_0_API,
				apiParams, requstCallback, DBarcodeResult.class);
	}

	
	public static final String EXPRESS_API = "mtop.etao.kaka.mailtrace";
	public static final String EXPRESS_API_CO = "mtop.etao.kaka.mailtrace.co";
			 
	/**
	 * 异步调用快递查询
	 */
	public static c asyncSearchExpress(Context c, String mailNo,
			HttpRequstCallback<MailTraceWrapper> requstCallback) {
		HashMap<String, String> apiParams = new HashMap<String, String>();
		apiParams.put("mailNo", mailNo);
		String apiName = EXPRESS_API;
		String apiVersion = V_2_0_API;
		// This follows the same switch as the barcode lookup: the version drops from 2.0 to 1.0 on
		// the co variant.
		if (KaKaLibConfig.USE_CO_API) {
			apiName = EXPRESS_API_CO;
			apiVersion = V_1_0_API;
			apiParams.put("packId", c.getPackageName());
		}
		return KakaLibMTopParserHelper.requestMTopApi(c, apiName, apiVersion,
				apiParams, requstCallback, MailTraceWrapper.class);
	}

	public static final String CHECK_URL_SAFE_API = "mtop.etao.dbarcode.search";

	/**
	 * 检测url是不是安全
	 */
	public static c asyncCheckUrlIsSafe(Context c, String url, HttpRequstCallback<DBarcodeInfoResult> requstCallback) {
		HashMap<String, String> apiParams = new HashMap<String, String>();
		// The URL travels under the same content key that the QR lookups use, and the reply is
		// parsed as DBarcodeInfoResult.
		apiParams.put("content", url);
		String apiName = CHECK_URL_SAFE_API;
		return KakaLibMTopParserHelper.requestMTopApi(c, apiName, V_1_0_API,
				apiParams, requstCallback, DBarcodeInfoResult.class);
	}

	
	
	public static final String READ_HUOYAN_PR_MSG_API = "http://www.cyrarex.com/go/rgn/iphone/taobao_huoyan_msg.php";

	/**
	 * 同步读取PR消息内容
	 */
	public static String readHuoyanPrMsg() throws HttpResponseException,
			ClientProtocolException, IOException {
		// Returns whatever getUrlContent yields for this address with null for both extra
		// arguments. The three I/O exceptions pass straight through to the caller.
		String prMsg = HttpPostUtils.getUrlContent(READ_HUOYAN_PR_MSG_API, null,
				null);
		return prMsg;
	}
	
	public static final String READ_WHITE_LIST_API = "http://www.cyrarex.com/go/rgn/kaka/whitelist.php";
	/**
	 * 读取白名单
	 */
	public static String readWhiteHosts() throws HttpResponseException, ClientProtocolException, IOException {
		// Same pattern as readHuoyanPrMsg: no parsing happens here, and the text comes back
		// exactly as getUrlContent returns it.
		String hosts = HttpPostUtils.getUrlContent(READ_WHITE_LIST_API, null, null);
		return hosts;
	}
	
	
	public static final String LOGO_SEARCH_API = "mtop.etao.kaka.logo.search";

	/*
	 * 同步调用识别logo
	 */
	public static LogoDecodeResult syncScanLogo(Context context, String content) {
		HashMap<String, String> apiParams = new HashMap<String, String>();
		apiParams.put("content", content);
		String apiName = LOGO_SEARCH_API;
		// This is the only synchronous lookup here. The parsed LogoDecodeResult is returned
		// directly, and null comes back when the helper cannot build a post body of more than one
		// byte.
		return KakaLibMTopParserHelper.syncPostMTopApi(context, apiName,
				V_1_0_API, apiParams, LogoDecodeResult.class);
	}

	
	
	/**
	 * base64加密
	 */
	public static String getBase64Encrypt(String content) {
		// Null or empty content yields "" without calling a.a. Otherwise the bytes of content in
		// the platform default charset go through a.a, and the result is turned back into a String
		// with that same default charset.
		return TextUtils.isEmpty(content) ? "" : new String(a
				.a(content.getBytes()));
	}

	/**
	 * 位置信息固定返回"0,0"
	 */
	public static String getLoactionGpsString() {
		// getCommonApiRequest sends this value as the gps parameter on every request it builds.
		return "0,0";
	}

	
	/**
	 * Writes the app key into KaKaLibConfig.clientAppkey and hands getTTID, globalConfigValue,
	 * MTOP_API3BASE and the app key to the request library's setup calls.
	 */
	public static void initHttpConfig(Context context, String clientAppkey,
			String globalConfigValue) {
		// set ttid
		a_2.a().d(getTTID()).b(globalConfigValue);
		// set app key and server url
		KaKaLibConfig.clientAppkey = clientAppkey;
		// The cast requires getApplicationContext to return an Application. Any other Context type
		// throws ClassCastException here, after the ttid and app key have already been set.
		android.taobao.common.c.a((Application)context.getApplicationContext(), KakaLibMTopParserHelper.MTOP_API3BASE,
				clientAppkey, "HuoYanAndroid","http");
	}
}

/*
 * Routes each decoded scan result by its type field to a barcode product lookup, QR handling or an
 * express-tracking lookup, and turns the answers into dialogs shown through the shared dialog
 * helper. Before starting an async API request, each barcode or express handler stores the code in
 * a callback field, and that callback's success or failure method passes the stored code back into
 * the on…Request… methods. The express and product success methods post their dialog work to the
 * UI thread with runOnUiThread. Non-DecodeResult input and unknown types only restart the camera
 * preview so scanning continues.
 */
package com.cyrarex.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;
import android.taobao.apirequest.ApiRequest;
import android.taobao.util.ApnProxyHelper;

import com.alibaba.cloudmail.R;
import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.api.KakaLibCodeHttpRequestCallBack;
import com.cyrarex.kakalib.api.KakaLibMTopRequestException;
import com.cyrarex.kakalib.api.beans.DBarcodeInfoResult;
import com.cyrarex.kakalib.api.beans.MailTraceWrapper;
import com.cyrarex.kakalib.api.beans.ProductInfo;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.dialoghelper.KakaLibBarCodeProductDialogHelper;

import java.util.ArrayList;

public class KakaLibDecodeResultAccessMtopProcesser extends KakaLibDecodeResultDefaultProcesser {
    protected static final String TAG = "AccessMtopProcesser";

    /**
     * The dialog helper is built here from the controller, so it exists as soon as any handler can
     * run; the setter below may replace it later.
     */
    public KakaLibDecodeResultAccessMtopProcesser(KakaLibScanController controller, FragmentActivity fragmentActivity) {
        super(controller, fragmentActivity);
        this.barCodeProductDialogHelper = new KakaLibBarCodeProductDialogHelper(controller);
    }
    /**
     * Shared by every handler and callback in this class and its subclasses.
     */
    protected KakaLibBarCodeProductDialogHelper barCodeProductDialogHelper;


    public KakaLibBarCodeProductDialogHelper getBarCodeProductDialogHelper() {
        return barCodeProductDialogHelper;
    }

    public void setBarCodeProductDialogHelper(KakaLibBarCodeProductDialogHelper barCodeProductDialogHelper) {
        this.barCodeProductDialogHelper = barCodeProductDialogHelper;
    }

    @Override
    public <T> boolean handleDecodeResult(T obj, KakaLibImageWrapper imageWrapper) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof DecodeResult)) {
            getScanController().restartPreviewModeAndRequestOneFrame();
            return false;
        }
        DecodeResult decodeResult = (DecodeResult)obj;

        switch (decodeResult.type) {
            case 0:
                handleBarCodeDecodeResult(decodeResult);
                break;
            case 1:
                handleQRCodeDecodeResult(decodeResult);
                break;
            case 2:
                handleExpressResult(decodeResult);
                break;
            default:
                getScanController().restartPreviewModeAndRequestOneFrame();
                break;
        }
        // 返回全部是false
        return false;
    }

    /**
     * With no network, only the error dialog is shown and no request starts.
     */
    protected void handleExpressResult(DecodeResult decodeResult) {
        if (!ApnProxyHelper.isNetworkAvailable(getFragmentActivity())) {
            barCodeProductDialogHelper.showNetWorkErrorDialog(getFragmentActivity());
        } else {
            String barCode = decodeResult.strCode;
            // The barcode is stored in the single callback instance before the request, so its
            // response handler can get it back with getBarCode(); a later call overwrites it.
            expressHttpRequestCallBack.setBarCode(barCode);
            ApiRequest request = KaKaLibApiProcesser
                    .asyncSearchExpress(getFragmentActivity(), barCode, expressHttpRequestCallBack);
            // The returned request is handed to the dialog helper along with the progress dialog.
            barCodeProductDialogHelper.showRequestDialog(getFragmentActivity(), request);
        }
    }

    /**
     * Only strings that isHttpUrl accepts are treated as links; anything else is shown as plain
     * text.
     */
    protected void handleQRCodeDecodeResult(DecodeResult decodeResult) {
        KakaLibLog.Logi(TAG, "result.type == CodeType.QR");
        String qrString = decodeResult.strCode;
        if (KaKaLibUtils.isHttpUrl(qrString)) {
            // A URL that passes the local check opens in the browser at once and scanning resumes;
            // any other URL starts a remote safety check whose answer reaches
            // qrHttpRequestCallBack.
            if (KaKaLibUtils.isSafeUrl(qrString, getFragmentActivity())) {
                KaKaLibUtils.openAnUrlByBrowser(getFragmentActivity(), qrString);
                getScanController().restartPreviewMode();
            }else{
                ApiRequest request = KaKaLibApiProcesser.asyncCheckUrlIsSafe(getFragmentActivity(), qrString, qrHttpRequestCallBack);
                barCodeProductDialogHelper.showQRUrlDialog(getFragmentActivity(), request, qrString);
            }
        } else {
            barCodeProductDialogHelper.showQRText(getFragmentActivity(), decodeResult);
        }
    }
    protected void handleBarCodeDecodeResult(DecodeResult decodeResult) {
        if(!ApnProxyHelper.isNetworkAvailable(getFragmentActivity())){
        	barCodeProductDialogHelper.showNetWorkErrorDialog(getFragmentActivity());
        }else{
        	// A code of length 13 or 8 that starts with '0' loses that first character before the
        	// lookup, e.g. "0123456789012" becomes "123456789012". The change is written back into
        	// decodeResult itself.
        	if(((decodeResult.strCode.length() == 13) || (decodeResult.strCode.length() == 8)) && decodeResult.strCode.indexOf("0") == 0){
        		decodeResult.strCode = decodeResult.strCode.substring(1);
        	}
        	productCallBack.setBarCode(decodeResult.strCode);
        	KakaLibLog.Logi(TAG, "prepare createKakaLibTextDialogFragment:");
        	// The decoded type is sent along with the trimmed code.
        	ApiRequest request = KaKaLibApiProcesser.asyncSearchBarCode(getFragmentActivity(), decodeResult.type, decodeResult.strCode, productCallBack);
        	barCodeProductDialogHelper.showRequestDialog(getFragmentActivity(), request);
        }
    }
    /**
     * Also used on failure with a null wrapper, in which case the express dialog gets null traces.
     */
    protected void onMailTraceRequestSuccess(MailTraceWrapper wrapper, final String barCode){
    	if(getFragmentActivity() != null){
            KakaLibLog.Logi(TAG, "KakaLibAsyncExpressListener onDataArrive");
            final MailTraceWrapper result = wrapper;
            getFragmentActivity().runOnUiThread(new Runnable() {
            	@Override
                public void run() {
                    // Stays null when the wrapper is null, so both outcomes share one dialog call.
                    ArrayList traces_result = null;
                    if (result != null) {
                        traces_result = result.getTraces();
                    }
                    barCodeProductDialogHelper.showExpressDialog(getFragmentActivity(), barCode, traces_result, 1);
                }
            });
        }
    }
    protected void onProductMessageRequestSuccess(ProductInfo result, String rawJson, String barCode){
    	if(getFragmentActivity() != null){
    		final ProductInfo decodeResult = result;
    		final String rawJsonStr = rawJson;
    		final String myBarCode = barCode;
    		getFragmentActivity().runOnUiThread(new Runnable() {
    			public void run() {
                    KakaLibLog.Logi(TAG, "asyncDataListener onDataArrive success");
                    // A result code that cannot be parsed keeps -1 and falls to the default case,
                    // which shows nothing; e.g. "0" gives 0, while "abc" gives -1.
                    int resultCode = -1;
                    try {
                        resultCode = Integer.parseInt(decodeResult.getResultCode());
                    } catch (Exception e) {
                    }
                    switch (resultCode) {
                        case 0:
                            if (decodeResult == null) {
                                KakaLibLog.Loge(TAG, "decodeResult 竟然空了？");
                                barCodeProductDialogHelper.showNetWorkErrorDialog(getFragmentActivity());
                            } else {
                                // Without a keyword, the unknown-code message is shown. With a
                                // keyword, a priced item gets the full product dialog with the raw
                                // JSON, and an unpriced one gets the no-price dialog.
                                if (!decodeResult.hasKeyWord()) {
                                    barCodeProductDialogHelper.showRequestProductMsgError(
                                            getFragmentActivity(), getFragmentActivity().getString(KakaLibResourceUtil.getStringIdByName(getFragmentActivity(), "kakalib_unknow_code", R.string.h5_browser_provider)), myBarCode);
                                } else {
                                    if (decodeResult.hasAnyPrice()) {
                                        if (getFragmentActivity() != null) {	
                                            barCodeProductDialogHelper.showProductMsgDialog(getFragmentActivity(), decodeResult, rawJsonStr);
                                        }
                                    } else {
                                    	barCodeProductDialogHelper.showHasNoPriceDialog(getFragmentActivity(), decodeResult.getKeyword(), decodeResult.getBarcode());
                                    }
                                }
                            }
                            break;
                        // Result code 2 shows the will-update dialog for the scanned code.
                        case 2:
                            barCodeProductDialogHelper.showWillUpdateDialog(getFragmentActivity(), myBarCode);
                            break;
                        default:
                            break;
                    }

                }
            });
        }
    }
    protected void onProductMessageRequestFailed(Throwable e, String barCode){
    	if(getFragmentActivity() == null) return;
    	// The request's own error info is shown when the failure is a KakaLibMTopRequestException;
    	// any other throwable gets the generic server-error string, resolved by name through
    	// KakaLibResourceUtil.
    	if(e instanceof KakaLibMTopRequestException){
            KakaLibMTopRequestException mTopException = (KakaLibMTopRequestException) e;
            barCodeProductDialogHelper.showRequestProductMsgError(getFragmentActivity(), mTopException.getErrorInfo(), barCode);
        }else{
            barCodeProductDialogHelper.showRequestProductMsgError(getFragmentActivity(), getFragmentActivity().getResources().getString(KakaLibResourceUtil.getStringIdByName(getFragmentActivity(), "kakalib_server_error", R.string.abc_searchview_description_query)), barCode);
        }
    }
    /**
     * Success and failure both end in onMailTraceRequestSuccess; failure passes null so the
     * express dialog still opens.
     */
    private KakaLibCodeHttpRequestCallBack<MailTraceWrapper> expressHttpRequestCallBack = new KakaLibCodeHttpRequestCallBack<MailTraceWrapper>(){
        @Override
        public void onHttpLoadingEnded(MailTraceWrapper result, String responseStr) {
            KakaLibLog.Logd(TAG, "result"+result.toString());
            onMailTraceRequestSuccess(result, getBarCode());
        }

        @Override
        public void onHttpLoadingFailed(Throwable e) {
            onMailTraceRequestSuccess(null, getBarCode());
        }
    };
    /**
     * Protected so subclasses can start URL checks with the same callback. A failure passes null
     * to updateStatusUrlResult.
     */
    protected KakaLibCodeHttpRequestCallBack<DBarcodeInfoResult> qrHttpRequestCallBack = new KakaLibCodeHttpRequestCallBack<DBarcodeInfoResult>(){

        @Override
        public void onHttpLoadingEnded(DBarcodeInfoResult result, String rawJson) {
        	// The success path skips the update when the activity is gone; the failure path does
        	// not check.
        	if(getFragmentActivity() != null){
        		barCodeProductDialogHelper.updateStatusUrlResult(getFragmentActivity(), result);
        	}
        }

        @Override
        public void onHttpLoadingFailed(Throwable e) {
        	barCodeProductDialogHelper.updateStatusUrlResult(getFragmentActivity(), null);
        }
    };
    /**
     * Forwards to the overridable on…Request… methods, passing the barcode stored before the
     * request.
     */
    private KakaLibCodeHttpRequestCallBack<ProductInfo> productCallBack = new KakaLibCodeHttpRequestCallBack<ProductInfo>(){

        @Override
        public void onHttpLoadingEnded(ProductInfo result, String rawJson) {
        	onProductMessageRequestSuccess(result, rawJson, getBarCode());
        }

        @Override
        public void onHttpLoadingFailed(Throwable e) {
            onProductMessageRequestFailed(e, getBarCode());
        }
    };
}

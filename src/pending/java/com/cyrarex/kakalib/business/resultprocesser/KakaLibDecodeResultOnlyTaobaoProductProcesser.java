/*
 * Specialises the mobile-API processor with a different barcode lookup and a different way to
 * handle QR links, and inherits express handling, network checks and dialogs. Barcodes use
 * asyncSearchBarCode4Taobao with a TBBarcodeResult callback. A priced item opens
 * KakaLibProductResultActivity instead of a product dialog. A QR link the local check accepts is
 * first handed to an item-detail launcher, and only if that launch reports failure does the remote
 * URL check with its dialog follow. Errors still go through the inherited dialog helper, read with
 * getBarCodeProductDialogHelper().
 */
package com.cyrarex.kakalib.business.resultprocesser;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.taobao.apirequest.ApiRequest;
import android.taobao.util.ApnProxyHelper;

import com.alibaba.cloudmail.R;
import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibProductResultActivity;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.api.KakaLibCodeHttpRequestCallBack;
import com.cyrarex.kakalib.api.KakaLibMTopRequestException;
import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibCallTaoBaoClientUtil;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibDecodeResultOnlyTaobaoProductProcesser extends KakaLibDecodeResultAccessMtopProcesser {
    protected static final String TAG = "OnlyTaobaoProductProcesser";

    public KakaLibDecodeResultOnlyTaobaoProductProcesser(KakaLibScanController controller, FragmentActivity fragmentActivity) {
        super(controller, fragmentActivity);
    }
    @Override
    protected void handleBarCodeDecodeResult(DecodeResult decodeResult) {
        if(!ApnProxyHelper.isNetworkAvailable(getFragmentActivity())){
        	getBarCodeProductDialogHelper().showNetWorkErrorDialog(getFragmentActivity());
        }else{
        	if (((decodeResult.strCode.length() == 13) || (decodeResult.strCode.length() == 8))
					&& decodeResult.strCode.indexOf("0") == 0) {
				decodeResult.strCode = decodeResult.strCode.substring(1);
			}
        	
        	// As in the parent, the callback field carries the barcode to the async response.
        	taobaoProductCallBack.setBarCode(decodeResult.strCode);
        	KakaLibLog.Logi(TAG, "prepare createKakaLibTextDialogFragment:");
        	ApiRequest request = KaKaLibApiProcesser.asyncSearchBarCode4Taobao(getFragmentActivity(), decodeResult.type, decodeResult.strCode, taobaoProductCallBack);
        	getBarCodeProductDialogHelper().showRequestDialog(getFragmentActivity(), request);
        }
    }

    @Override
    protected void handleQRCodeDecodeResult(DecodeResult decodeResult) {
        KakaLibLog.Logi(TAG, "result.type == CodeType.QR");
        String qrString = decodeResult.strCode;
        if (KaKaLibUtils.isHttpUrl(qrString)) {
            if (KaKaLibUtils.isSafeUrl(qrString, getFragmentActivity())) {
                // The preview restarts whether or not the launcher succeeds. On failure, the code
                // falls through to the remote safety check below, the same path an unsafe URL
                // takes.
                boolean goTaobaoClientItemDetailActivity = KakaLibCallTaoBaoClientUtil.goTaobaoClientItemDetailActivity(getFragmentActivity(), qrString);
                getScanController().restartPreviewMode();
                if(goTaobaoClientItemDetailActivity){
                    return;
                }
            }
            ApiRequest request = KaKaLibApiProcesser.asyncCheckUrlIsSafe(getFragmentActivity(), qrString, qrHttpRequestCallBack);
            barCodeProductDialogHelper.showQRUrlDialog(getFragmentActivity(), request, qrString);
        } else {
            barCodeProductDialogHelper.showQRText(getFragmentActivity(), decodeResult);
        }
    }
    /**
     * Unlike the parent's product path, both outcomes are handled inside this callback rather than
     * through overridable methods.
     */
    private KakaLibCodeHttpRequestCallBack<TBBarcodeResult> taobaoProductCallBack = new KakaLibCodeHttpRequestCallBack<TBBarcodeResult>() {
        @Override
        public void onHttpLoadingEnded(final TBBarcodeResult decodeResult, String rawJson) {
            if(getFragmentActivity() != null){
            	KakaLibLog.Logi(TAG, "asyncDataListener onDataArrive");
                getFragmentActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // When isSuccess is false the server error message is shown.
                        if (decodeResult.isSuccess()) {
                            KakaLibLog.Logi(TAG, "asyncDataListener onDataArrive success");
                            // A success without a keyword shows the unknown-code message and never
                            // opens the result page.
                            if (!decodeResult.hasKeyWord()) {
                            	getBarCodeProductDialogHelper().showRequestProductMsgError(getFragmentActivity(), getFragmentActivity().getString(KakaLibResourceUtil.getStringIdByName(getFragmentActivity(), "kakalib_unknow_code", R.string.h5_browser_provider)), getBarCode());
                            } else{
								if (decodeResult.hasAnyPrice()) {
	                                if (getFragmentActivity() != null) {
	                                    try {
	                                        Intent intent = new Intent(getFragmentActivity(), KakaLibProductResultActivity.class);
	                                        // The whole result object goes into the extra under
	                                        // "KEY_OF_PRODUCT", so TBBarcodeResult must be
	                                        // storable as an Intent extra.
	                                        intent.putExtra("KEY_OF_PRODUCT", decodeResult);
	                                        // The progress dialog is dismissed before the result
	                                        // page opens. The activity is checked again because
	                                        // the dismissal happens on the way.
	                                        getBarCodeProductDialogHelper().dismissRequestDialog(getFragmentActivity());
	                                        if(getFragmentActivity() != null){
		                                        getFragmentActivity().startActivity(intent);
		                                        getScanController().restartPreviewMode();
	                                        }
	                                    } catch (Exception ex) {
	                                        KakaLibLog.Loge(TAG, "打开结果页面失败，请在AndroidManifest.xml加入KakaLibProductResultActivity的配置" + ex.getLocalizedMessage());
	                                        throw new RuntimeException(ex);
	                                    }
	                                }
	                            } else {
	                            	getBarCodeProductDialogHelper().showHasNoPriceDialog(getFragmentActivity(), decodeResult.getKeyword(), decodeResult.getBarcode());
	                            }
								
							}
                        } else {
                            // A result whose isSuccess is false shows the generic server-error
                            // string with the stored barcode.
                            getBarCodeProductDialogHelper().showRequestProductMsgError(getFragmentActivity(), getFragmentActivity().getResources().getString(KakaLibResourceUtil.getStringIdByName(getFragmentActivity(), "kakalib_server_error", R.string.abc_searchview_description_query)),
                                    getBarCode());
                        }
                    }

                });
            }
        }

        @Override
        public void onHttpLoadingFailed(Throwable e) {
            // Mirrors the parent's onProductMessageRequestFailed: the exception's own error info
            // for a KakaLibMTopRequestException, otherwise the generic server-error string.
            if(getFragmentActivity() == null) return;
            if (e instanceof KakaLibMTopRequestException) {
                KakaLibMTopRequestException mTopException = (KakaLibMTopRequestException) e;
                getBarCodeProductDialogHelper().showRequestProductMsgError(getFragmentActivity(), mTopException.getErrorInfo(),
                		getBarCode());
            } else {
            	getBarCodeProductDialogHelper().showRequestProductMsgError(getFragmentActivity(), getFragmentActivity().getResources().getString(KakaLibResourceUtil.getStringIdByName(getFragmentActivity(), "kakalib_server_error", R.string.abc_searchview_description_query)),
            			getBarCode());
            }
        }
    };
}

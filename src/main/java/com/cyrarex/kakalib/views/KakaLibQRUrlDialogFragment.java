/*
 * Shows a scanned URL in a dialog, copies it to the clipboard, opens it in a browser on click, and
 * shows a safety verdict that arrives later. onCreateView reads the "url" argument and binds the
 * views. It then sets the status area to a checking state with a running loading animation, or to
 * a network-error state, depending on connectivity when the view is made. A verdict is delivered
 * from outside through updateStatusUrlResult, which ignores calls after onDestroyView and stops
 * the animation before showing a black, white or unknown status. The url field is shared by the
 * copy button, the result update and onClick, so a result's content replaces what is copied and
 * opened.
 */
package com.cyrarex.kakalib.views;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.cloudmail.R;
import com.cyrarex.kakalib.api.beans.DBarcodeInfoResult;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.ToastUtil;
import com.cyrarex.kakalib.util.common.NetWork;

/**
 * qrcode is url
 * **/
public class KakaLibQRUrlDialogFragment extends KaDialogFragment {
	private String url;
	private ImageView qrUrlImg;
	private TextView qrURlSafeStatusTextView;
	private ImageView qrUrlSafeStatusImageView;
	private TextView qrUrlTextView;
	private ImageView loadingImageView;
	/**
	 * Set once per view creation from the connectivity check. It picks only the initial status and
	 * is not re-evaluated when a result arrives.
	 */
	private boolean networkError;
	/**
	 * False from onCreateView and true after onDestroyView, so updateStatusUrlResult can drop
	 * results that arrive when no view exists; the view fields still point at the old views then.
	 */
	private boolean destroyView;

	/**
	 * Stores the URL under the "url" key that onCreateView reads back, so the two keys must stay
	 * identical.
	 */
	public static KakaLibQRUrlDialogFragment newInstance(String url) {
		KakaLibQRUrlDialogFragment dialogFragment = new KakaLibQRUrlDialogFragment();
		Bundle bundle= new Bundle();
		bundle.putString("url", url);
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		destroyView=false;
		url = getArguments().getString("url");
		// Connectivity is checked only here; if the network comes back later, the error state
		// stays until updateStatusUrlResult is called with a result.
		networkError = NetWork.isNetworkAvailable(getActivity())?false:true;

		View layoutView = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_dialog_qr_url_result", R.layout.abc_alert_dialog_button_bar_material), container, false);

		qrUrlImg = (ImageView) layoutView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_url_icon", R.style.TextAppearance_StatusBar_EventContent));
		qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(),"kakalib_text_icon", R.drawable.alm_actionbar_send_pressed));

		qrUrlSafeStatusImageView = (ImageView) layoutView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_url_icon_safe_status", R.style.TextAppearance_StatusBar_EventContent_Info));
		qrUrlSafeStatusImageView.setVisibility(View.INVISIBLE);

		loadingImageView= (ImageView) layoutView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "loadingImageView", R.style.leak_canary_LeakCanary_Base));

		qrUrlTextView = (TextView) layoutView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "dailog_qr_content", R.style.Platform_V14_AppCompat));
		qrUrlTextView.setText(url);
		qrUrlTextView.setTextColor(Color.BLUE);

		qrURlSafeStatusTextView = (TextView) layoutView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "dailog_qr_url_status", R.style.TextAppearance_StatusBar_EventContent_Title));


		ImageButton copyButton = (ImageButton) layoutView
				.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_text_copy", R.style.Platform_V14_AppCompat_Light));
		// The listener reads the url field at click time, so after updateStatusUrlResult replaces
		// it, the copied text is the result's content rather than the original argument.
		copyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isCopy = KaKaLibUtils.copyTextToClipboard(getActivity(), url);

				if(isCopy){
					ToastUtil.toastShortMsg(getActivity(), KakaLibResourceUtil.getStringIdByName(getActivity(),"kakalib_copyed", R.string.abc_shareactionprovider_share_with_application));
				}else{
					ToastUtil.toastShortMsg(getActivity(), KakaLibResourceUtil.getStringIdByName(getActivity(),"kakalib_copyError", R.string.abc_toolbar_collapse_description));
				}

			}
		});
		// The loading animation is started only in the checking branch; in the error branch the
		// loading image keeps whatever visibility the layout gives it.
		if(!networkError){
			updateStatusChecking();
		}else{
			updateStatusNetworkError();
		}
		return layoutView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Set after the superclass call; from here on, late asynchronous results are ignored
		// instead of touching the old views.
		destroyView = true;

	}

	/**
	 * Shows the checking text in gray, makes the loading image visible and starts its animation,
	 * shows the web icon and hides the safety icon until a verdict arrives. The loading image's
	 * drawable must be an AnimationDrawable, otherwise the cast throws ClassCastException.
	 */
	@SuppressLint("ResourceAsColor") 
	public void updateStatusChecking(){
		qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(),"kakalib_url_safe_checking", R.string.h5_SSL_certificate_error));
		qrURlSafeStatusTextView.setTextColor(KakaLibResourceUtil.getColorByName(getActivity(),"kakalib_color_gray", R.raw.bridge));		
		loadingImageView.setVisibility(View.VISIBLE);
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();

		animationDrawable.start();
		qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(),"kakalib_url_web_icon", R.drawable.alm_attachment_icon_pdf));
		qrUrlSafeStatusImageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Applies a verdict supplied by the caller and returns early once the view is destroyed, the
	 * fragment is detached or there is no activity. It hides and stops the loading animation
	 * first. A null result then shows the network-error state. Otherwise non-empty content
	 * replaces the displayed and stored url, and the black, white or unknown status is shown.
	 */
	@SuppressLint("ResourceAsColor") 
	public void updateStatusUrlResult(DBarcodeInfoResult barcodeInfoResult ) {
		if(destroyView||getActivity()==null ||this==null||this.isDetached()){
			return ;
		}
		loadingImageView.setVisibility(View.GONE);
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
		animationDrawable.stop();

		if(barcodeInfoResult==null){
			updateStatusNetworkError();
		}else{
			// Empty or null content keeps the original url, so copy and open still use the scanned
			// value.
			if(!TextUtils.isEmpty(barcodeInfoResult.getContent())){
				qrUrlTextView.setText(barcodeInfoResult.getContent());
				url = barcodeInfoResult.getContent();
			}
			// The blacklist check comes first, so a result flagged both black and white is shown
			// as black, in red, with the safety icon hidden.
			if(barcodeInfoResult.isUrlBlack()){
				qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(),"kakalib_url_black", R.string.h5_add_favorites_failed));
				qrURlSafeStatusTextView.setTextColor(Color.RED);
				qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(),"kakalib_url_black_icon", R.drawable.alm_attachment_icon_default));
				qrUrlSafeStatusImageView.setVisibility(View.INVISIBLE);
			}else{	
				qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(),"kakalib_url_web_icon", R.drawable.alm_attachment_icon_pdf));				
				qrUrlSafeStatusImageView.setVisibility(View.VISIBLE);
				KakaLibLog.Logd("TAG", "getActivity() =="+getActivity());
				qrURlSafeStatusTextView.setTextColor(KakaLibResourceUtil.getColorByName(getActivity(),"kakalib_color_gray", R.raw.bridge));				
				if(barcodeInfoResult.isUrlWhite()){
					qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(),"kakalib_url_white", R.string.h5_add_favorites_success));
					qrUrlSafeStatusImageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(),"kakalib_url_white", R.drawable.alm_attachment_icon_ppt));					
				}else{					
					qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(),"kakalib_url_unknow", R.string.h5_attachment_start_upload));
					qrUrlSafeStatusImageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(),"kakalib_url_unknown", R.drawable.alm_attachment_icon_img));					
				}
			}		
		}
	}
	/**
	 * Shows the network-wrong text with the unknown icon, leaving the text color unchanged. It
	 * does not stop the loading animation; updateStatusUrlResult stops it before calling this.
	 */
	private void updateStatusNetworkError() {
		qrUrlSafeStatusImageView.setVisibility(View.VISIBLE);
		qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(),"kakalib_url_safe_checking_netwrong", R.string.h5_URL_error));
		qrUrlSafeStatusImageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(),"kakalib_url_unknown", R.drawable.alm_attachment_icon_img));
	}


	/**
	 * After the base handling, opens the current url field, which may already hold a result's
	 * content instead of the original argument.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		KaKaLibUtils.openAnUrlByBrowser(getActivity(), url);

	}
}

/*
 * Shows a product's title, image and offline and online prices, with a savings hint, inside a
 * plain support Fragment. The factory returns null for a null product; otherwise it stores the
 * product as a Serializable argument that onCreateView reads back. Prices are parsed from strings,
 * and one that fails to parse counts as 0, which hides its row. The image binder and click
 * listener must be set before the view is created. Clicks on the root view are forwarded to the
 * listener.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.taobao.imagebinder.ImageBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.cloudmail.R;
import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class Product4TaobaoDialogFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "ProductDialogFragment";
	private TBBarcodeResult mProductInfo;
	private ImageBinder mImageBinder;
	/**
	 * Receives clicks on the root view; while null, those clicks are ignored.
	 */
	private View.OnClickListener onClickListener;

	/**
	 * 设置点击事件
	 * **/
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setImageBinder(ImageBinder mImageBinder) {
		this.mImageBinder = mImageBinder;
	}

	/**
	 * Callers must handle a null return when product is null.
	 */
	public static Product4TaobaoDialogFragment newInstance(TBBarcodeResult product) {
		Product4TaobaoDialogFragment dialogFragment = null;
		if (null != product) {
			dialogFragment = new Product4TaobaoDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("product", product);
			dialogFragment.setArguments(bundle);
		}
		return dialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mProductInfo = (TBBarcodeResult) getArguments().getSerializable("product");

		float offline = 0;
		float online = 0;

		// prices end with a one-character unit suffix that is cut off before parsing
		try {
			// A null price, an empty string (substring(0, -1) throws) or unparsable text ends in
			// the catch and leaves the value at 0. For example, "12.50" followed by its unit
			// character yields 12.5.
			offline = Float.valueOf(mProductInfo.getOffline().substring(0, mProductInfo.getOffline().length() - 1));
		} catch (Exception e) {

		}
		try {
			online = Float.valueOf(mProductInfo.getOnline().substring(0, mProductInfo.getOnline().length() - 1));
		} catch (Exception e) {
		}

		View contentView = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_product_4_taobao_info_dialog", R.layout.abc_search_view), container, false);

		View offlinecontainer = contentView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "offlinepricecontainer", R.style.Base_V21_Theme_AppCompat_Light));

		if (offline > 0) {
			TextView offlinePrice = (TextView) contentView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_offline_price", R.style.Platform_V11_AppCompat));

			// Float.toString formatting, so 12.5 shows as "￥12.5" and 12 as "￥12.0".
			offlinePrice.setText("￥" + offline);
			offlinecontainer.setVisibility(View.VISIBLE);
		} else {
			offlinecontainer.setVisibility(View.GONE);
		}

		TextView productSave = (TextView) contentView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_online_price_hint", R.style.Base_V12_Widget_AppCompat_AutoCompleteTextView));

		// The hint needs both prices above 0. Example: offline 30, online 12.3 gives about 17.7,
		// above 10, so "%.0f" gives "18". Offline 9.9, online 5 gives 4.9, shown with "%.2f" as
		// "4.90".
		if (online > 0 && offline > 0) {
			productSave.setVisibility(View.VISIBLE);
			if (online < offline) {
				String s = null;
				float v = offline - online;
				if (v > 10) {
					s = String.format("%.0f", v);
				} else {
					s = String.format("%.2f", v);
				}

				String saveString = getResources().getString(KakaLibResourceUtil.getStringIdByName(getActivity(),"kakalib_save", R.string.abc_activitychooserview_choose_application));
				saveString = String.format(saveString, s);
				productSave.setText(saveString);
			} else if (online >= 2 * offline) {
				productSave.setText(KakaLibResourceUtil.getStringIdByName(getActivity(),"kakalib_pieces", R.string.abc_capital_off));
			} else {
				productSave.setVisibility(View.GONE);
			}
		} else {
			productSave.setVisibility(View.GONE);
		}

		TextView productOnline = (TextView) contentView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_online_price", R.style.Platform_Widget_AppCompat_Spinner));
		// Only an exact 0 hides the online row; a negative parsed price would still be shown.
		if (online == 0) {
			contentView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "onlinepricecontainer", R.style.Platform_V11_AppCompat_Light)).setVisibility(View.GONE);
		} else {
			productOnline.setText("￥" + online);
		}
		final ImageView imageView = (ImageView) contentView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_loadingImageView", R.style.Platform_AppCompat));
		String pic = mProductInfo.getPic();
		// Without a binder the default goods icon is shown, even when a picture URL exists.
		if (pic != null && mImageBinder != null) {
			// Replaces a 60x60 thumbnail suffix with the 170x170 one; URLs without that suffix
			// pass through unchanged.
			pic = pic.replace("_60x60.jpg", "_170x170.jpg");

			KakaLibLog.Logi(TAG, "pic is =" + pic);
			mImageBinder.a(pic, imageView);
		} else {
			imageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(),"kakalib_goods_icon", R.drawable.abc_ic_menu_copy_material));
		}
		TextView textView = (TextView) contentView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "dialog_product_title", R.style.Platform_AppCompat_Light));
		// String.valueOf turns a null keyword into the text "null".
		textView.setText(String.valueOf(mProductInfo.getKeyword()));

		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Makes the whole root view clickable through this fragment's onClick, which forwards to
		// the listener set earlier.
		if (view != null) {
			view.setOnClickListener(this);
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if (onClickListener != null) {
			onClickListener.onClick(v);
		}
	}
}

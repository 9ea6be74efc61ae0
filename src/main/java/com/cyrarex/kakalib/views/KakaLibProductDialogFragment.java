/*
 * Shows a scanned product's card, with price rows, a savings or price-ratio hint, a picture and a
 * keyword title, and a tap opens the product in the companion app or leads to its download page.
 * newInstance stores the ProductInfo and a raw JSON string in the arguments; onCreateView reads
 * them back and fills the views, onViewCreated makes the root view clickable with this fragment as
 * listener, and onClick forwards the stored values to the app through an intent. setImageBinder
 * must be called before onCreateView, otherwise a default icon is shown and an error logged.
 */
package com.cyrarex.kakalib.views;

import android.content.Intent;
import android.os.Bundle;
import android.taobao.imagebinder.ImageBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.cloudmail.R;
import com.cyrarex.kakalib.api.beans.ProductInfo;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.TbCdn;

public class KakaLibProductDialogFragment extends KaDialogFragment implements
        View.OnClickListener {


    public static final String TAG = "ProductDialogFragment";
    private ProductInfo mProductInfo; // 商品详情的基本信息
    /**
     * Passed through unchanged as the intent's beanJson extra.
     */
    private String jsonString;
    //使用外部传入
    private ImageBinder mImageBinder;
    @Override
    public void setImageBinder(ImageBinder mImageBinder) {
        this.mImageBinder = mImageBinder;
    }

    public static KakaLibProductDialogFragment newInstance(ProductInfo product, String jsonString) {
        // A null product returns null instead of a fragment, so callers must check before showing
        // it.
        if (null == product) {
            return null;
        }
        KakaLibProductDialogFragment fragment = new KakaLibProductDialogFragment();
        Bundle args = new Bundle();
        args.putString("jsonString", jsonString);
        args.putSerializable("product", product); // 商品信息传递到
        // DialogFragment
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mProductInfo = (ProductInfo) getArguments().getSerializable("product");
        jsonString = getArguments().getString("jsonString");

        // -1 marks an unknown price: a failed read keeps -1, and any non-positive price hides its
        // row below.
        float offPrice = -1;
        try {
            offPrice = mProductInfo.getOffLinePrice();
        } catch (Exception e) {
            e.printStackTrace();
        }
        float onPrice = -1;
        try {
            onPrice = mProductInfo.getOnLinePrice();
        } catch (Exception e) {
            e.printStackTrace();
        }
        View mLayout = inflater.inflate(
                KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_product_info_dialog", R.layout.abc_select_dialog_material), container, false);

        View pf = mLayout.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
                "offlinepricecontainer", R.style.Base_V21_Theme_AppCompat_Light));
        // 柜台价
        if (offPrice > 0) {
            TextView offPriceText = (TextView) mLayout.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
                    "product_offline_price", R.style.Platform_V11_AppCompat));
            offPriceText.setText("\uffe5" + offPrice);
            pf.setVisibility(View.VISIBLE);
        } else {
            pf.setVisibility(View.GONE);
        }

        TextView onPricePromotionLabel = (TextView) mLayout.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
                "product_online_price_hint", R.style.Base_V12_Widget_AppCompat_AutoCompleteTextView));
        // The hint needs both prices positive. If online is lower the saving is shown, e.g.
        // offline 59.9 and online 45 give 14.9, which is above 10 and prints as "15", while a
        // saving of 3.5 prints "3.50" and exactly 10 prints "10.00". If online is at least double
        // offline a fixed string is shown; any other case hides the hint.
        if (onPrice <= 0 || offPrice <= 0) {
            onPricePromotionLabel.setVisibility(View.GONE);
        } else {
            onPricePromotionLabel.setVisibility(View.VISIBLE);
            if (onPrice < offPrice) {
                float save = offPrice - onPrice;
                String restring = (save > 10) ? String.format("%.0f", save)
                        : String.format("%.2f", save);
                // The looked-up string is used as a format pattern with the rounded saving as its
                // only argument.
                onPricePromotionLabel.setText(String.format(
                        getResources()
                                .getString(KakaLibResourceUtil.getStringIdByName(getActivity(),
                                        "kakalib_save", R.string.abc_activitychooserview_choose_application)),
                        restring));
            } else if (onPrice >= 2 * offPrice) {
                onPricePromotionLabel
                        .setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_pieces",
                                R.string.abc_capital_off));
            } else {
                onPricePromotionLabel.setVisibility(View.GONE);
            }
        }
        TextView onPriceText = (TextView) mLayout.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
                "product_online_price", R.style.Platform_Widget_AppCompat_Spinner));
        // 线上价
        if (onPrice <= 0) {
            // A non-positive online price hides the whole online row; otherwise only the price
            // text is set.
            View onlinepricecontainer = mLayout
                    .findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "onlinepricecontainer",
                            R.style.Platform_V11_AppCompat_Light));
            onlinepricecontainer.setVisibility(View.GONE);
        } else {
            onPriceText.setText("\uffe5" + onPrice);
        }

        ImageView productImageView = (ImageView) mLayout.findViewById(
                KakaLibResourceUtil.getIdByName(getActivity(), "product_loadingImageView", R.style.Platform_AppCompat));
        String url = mProductInfo.getPic();
        // The picture is loaded through the caller's binder only when both a URL and the binder
        // are present, after TbCdn.appendingCdnType rewrites the URL with type 13.
        if (null != url && mImageBinder != null) {
        	url = TbCdn.appendingCdnType(url,13);
            KakaLibLog.Logi(TAG,"pic is ="+url);
        	mImageBinder.a(url,productImageView );
        } else {
            if (mImageBinder == null) {
                KakaLibLog.Loge(TAG," mImageBinder == null ,must need init");
            }
            productImageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_goods_icon", R.drawable.abc_ic_menu_copy_material));
        }

        TextView product_titileText = (TextView) mLayout.findViewById(
                KakaLibResourceUtil.getIdByName(getActivity(), "dialog_product_title", R.style.Platform_AppCompat_Light));
        // String.valueOf turns a null keyword into the text "null" instead of throwing.
        product_titileText.setText(String.valueOf(mProductInfo.getKeyword()));
        return mLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view != null) {
            // Putting the listener on the root view makes a tap anywhere on the card that no child
            // handles reach onClick.
            view.setOnClickListener(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Whether the app is installed is checked again on every click rather than cached.
        boolean isHuoyanInstalled = KaKaLibUtils.isAppInstalled(getActivity(),
                getActivity().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_kaka_package_name", R.string.abc_action_bar_home_description)));
        if (isHuoyanInstalled) {
            try {
                if (mProductInfo != null) {
                    // Sends the barcode, title, picture and JSON to the app by intent action; if
                    // starting it throws, the catch opens the app by package name instead, and a
                    // null product sends nothing.
                    Intent mIntent = new Intent("com.cyrarex.kaka.CardList");
                    mIntent.putExtra("code", mProductInfo.getBarcode());
                    mIntent.putExtra("title", mProductInfo.getTitle());
                    mIntent.putExtra("img", mProductInfo.getPic());
                    mIntent.putExtra("beanJson", jsonString);
                    startActivity(mIntent);
                }
            } catch (Exception e) {
                KaKaLibUtils.openApp(getActivity(), getActivity().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_kaka_package_name", R.string.abc_action_bar_home_description)));
            }
        } else {
            // Without the app installed the download page is opened.
            KaKaLibUtils.openHuoyanDownloadPage(getActivity());
        }
    }

}

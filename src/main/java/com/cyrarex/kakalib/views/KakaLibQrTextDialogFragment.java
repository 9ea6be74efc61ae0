/*
 * Shows plain scanned text in a dialog with a copy button. onCreateView reads the "text" argument,
 * sets an icon and passes the text to setTextViewFilterUrl for display. The copy button puts the
 * same text on the clipboard and shows a success or error toast depending on the copy result. The
 * fragment's own onClick does nothing.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.cloudmail.R;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.ToastUtil;

public class KakaLibQrTextDialogFragment extends KaDialogFragment implements View.OnClickListener {
    /**
     * Read from the arguments in onCreateView; it is used both for display and by the copy button,
     * which reads it at click time.
     */
    private String mText;

    public static KakaLibQrTextDialogFragment newInstance(String text) {
        KakaLibQrTextDialogFragment dialogFragment = new KakaLibQrTextDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mText = getArguments().getString("text");

        View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_dialog_qr_text_result", R.layout.abc_activity_chooser_view_list_item), container, false);
        ImageView img = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_product_img", R.style.Base_Widget_AppCompat_EditText));
        img.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_text_icon", 0));

        TextView textView = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "dailog_qr_content", 0));
        KaKaLibUtils.setTextViewFilterUrl(getActivity(), textView, mText);

        ImageButton copyButton = (ImageButton) v
                .findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_text_copy", 0));
        // copyTextToClipboard's boolean picks the toast: the copied message when it returns true,
        // the copy-error message otherwise.
        copyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isCopy = KaKaLibUtils.copyTextToClipboard(getActivity(), mText);

                if (isCopy) {
                    ToastUtil.toastShortMsg(getActivity(), KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_copyed", R.string.abc_shareactionprovider_share_with_application));
                } else {
                    ToastUtil.toastShortMsg(getActivity(), KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_copyError", R.string.abc_toolbar_collapse_description));
                }

            }
        });
        return v;
    }


    /**
     * Empty, so clicks routed to this fragment as a listener have no effect.
     */
    @Override
    public void onClick(View v) {

    }
}

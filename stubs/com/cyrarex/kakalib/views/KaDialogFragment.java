/*
 * Stand-in for the kakalib scan SDK's dialog base (the SDK is not served): a support-library dialog
 * fragment whose views hand their taps to onClick; a tap the subclass does not take closes the dialog.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.taobao.imagebinder.ImageBinder;
import android.view.View;

public class KaDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    /** The host's image loader for the dialogs that show a picture; this base shows none. */
    public void setImageBinder(ImageBinder imageBinder) {
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
    }
}

/*
 * Thin BaseDialog subclass; create2 builds an animated instance, while the one-argument
 * constructor leaves animation to BaseDialog.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint ("NewApi")
public class BaseDialog2 extends BaseDialog {
    public BaseDialog2(Context context) {
        super(context);
    }

    public BaseDialog2(Context context, boolean animated) {
        super(context, animated);
    }

    public static BaseDialog2 create2(Context context) {
        return new BaseDialog2(context, true);
    }
}

/*
 * Holds drawable and other resource ids as static final ints, each set once in a static
 * initializer, so none is a compile-time constant or usable as a switch case label.
 */
package app.contact.res;

import com.alibaba.cloudmail.R;

/**
 * 资源 id 常量
 */
public final class ResourceIds {

	public static final int resIdA;

	public static final int resIdB;

	public static final int resIdC;

	public static final int resIdD;

	public static final int d;

	public static final int emptyContactImage;

	public static final int emptyIcon;

	public static final int emptyImage;

	public static final int networkErrorImage;

	public static final int searchEmpty;

	public static final int spinner_popup_background;

	static {
        // These four come from integer literals rather than R, so their values stay fixed when R
        // is regenerated.
        resIdA = 2131230852;

        resIdB = 2131230910;

        resIdC = 2131230921;

        resIdD = 2131231008;

        d = R.drawable.ct_d;
        emptyContactImage = R.drawable.ct_emptycontactimage;
        emptyIcon = R.drawable.ct_emptyicon;
        emptyImage = R.drawable.ct_emptyimage;
        networkErrorImage = R.drawable.ct_networkerrorimage;
        searchEmpty = R.drawable.ct_searchempty;
        spinner_popup_background = R.drawable.ct_spinner_popup_background;
}

}

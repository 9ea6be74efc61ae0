/*
 * Maps the negative, neutral and positive button text colours to resource ids, which a reader
 * resolves through a Context.
 */
package app.resource;

import com.alibaba.cloudmail.R;

/**
 * Color resources named by their readers.
 */
public final class ColorIds {

    public static final int negativeButtonText = R.color.negativeButtonText;
    public static final int neutralButtonText = R.color.neutralButtonText;
    public static final int positiveButtonText = R.color.positiveButtonText;

    private ColorIds() {
    }
}

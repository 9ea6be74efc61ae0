/*
 * Gives the image attachment preview's progress wheel its five dimension ids under short names
 * taken from the R class. The sizes are read from resources at run time and are not stored here.
 */
package res;

import com.alibaba.cloudmail.R;

/** Sizes of the image attachment preview's download progress wheel. */
public final class DimenRes {
    public static final int progress_bar_length = R.dimen.attachment_progress_bar_length;
    public static final int progress_bar_width = R.dimen.attachment_progress_bar_width;
    public static final int progress_rim_width = R.dimen.attachment_progress_rim_width;
    public static final int progress_text_size = R.dimen.attachment_progress_text_size;
    public static final int progress_contour_size = R.dimen.attachment_progress_contour_size;

    private DimenRes() {
    }
}

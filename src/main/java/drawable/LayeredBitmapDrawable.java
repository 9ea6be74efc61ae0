package drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A tab icon of two bitmaps: the selected one while the tab is selected, the normal one otherwise.
 */
public class LayeredBitmapDrawable extends StateListDrawable {

    public LayeredBitmapDrawable(Bitmap normal, Bitmap selected) {
        addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(null, selected));
        addState(new int[0], new BitmapDrawable(null, normal));
    }
}

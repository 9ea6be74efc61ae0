/*
 * Describes one swipe-menu button: background and icon drawables, a title, an int type, and int
 * width and height. Setters that take resource ids resolve them at once through the stored Context
 * with ContextCompat, so the Context given to the constructor must be able to load those
 * resources. Most accessors first offer the call to $ipChange when AndroidInstantRuntime reports
 * support for its key, and return the result of ipc$dispatch in that case.
 */
package app.swipemenu;

import androidx.core.content.ContextCompat;
import android.graphics.drawable.ColorDrawable;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class SwipeMenuItem {
    private static transient IpChange $ipChange;
    private Drawable background;
    private Context context;
    private Drawable icon;
    private int height;
    private String title;
    /**
     * A free int tag; this class attaches no meaning to its values.
     */
    private int type;
    /**
     * Starts at 0 until setWidth is called.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        // Kept only for resolving resource ids in setIcon and setBackground(int).
        this.context = context;
    }

    public Drawable getBackground() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1066762093") ? (Drawable) ipChange.ipc$dispatch("-1066762093", new Object[]{this}) : this.background;
    }

    public Drawable getIcon() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "470443934") ? (Drawable) ipChange.ipc$dispatch("470443934", new Object[]{this}) : this.icon;
    }

    public String getTitle() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "785106019") ? (String) ipChange.ipc$dispatch("785106019", new Object[]{this}) : this.title;
    }

    public int getWidth() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "1302349789") ? ((Integer) ipChange.ipc$dispatch("1302349789", new Object[]{this})).intValue() : this.width;
    }

    public int getHeight() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-48972273") ? ((Integer) ipChange.ipc$dispatch("-48972273", new Object[]{this})).intValue() : this.height;
    }

    public int getType() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "296819618")) {
            return ((Integer) ipChange.ipc$dispatch("296819618", new Object[]{this})).intValue();
        }
        return this.type;
    }

    public void setBackground(Drawable background) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1620778017")) {
            ipChange.ipc$dispatch("-1620778017", new Object[]{this, background});
            return;
        }
        // Holds a ready Drawable; the int overload below writes the same field, so whichever
        // setter runs last wins.
        this.background = background;
    }

    public void setTitle(String title) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1059850355")) {
            ipChange.ipc$dispatch("1059850355", new Object[]{this, title});
            return;
        }
        this.title = title;
    }

    public void setType(int type) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2134471256")) {
            ipChange.ipc$dispatch("-2134471256", new Object[]{this, Integer.valueOf(type)});
            return;
        }
        this.type = type;
    }

    public void setWidth(int width) {
        // Unlike most setters here, this one has no $ipChange check and writes the field directly.
        this.width = width;
    }

    /** The icon, from a drawable resource. */
    public void setIcon(int drawableRes) {
        // Resolved immediately with the stored Context; an id that Context cannot find makes the
        // resource lookup throw Resources.NotFoundException.
        this.icon = ContextCompat.getDrawable(context, drawableRes);
    }

    /** A plain background of a colour resource. */
    public void setBackground(int colorRes) {
        // The colour is read once at call time and wrapped in a new ColorDrawable, replacing any
        // Drawable set earlier.
        this.background = new ColorDrawable(ContextCompat.getColor(context, colorRes));
    }
}

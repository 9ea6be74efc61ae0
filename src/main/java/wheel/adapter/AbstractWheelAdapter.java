package wheel.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The items of a {@link com.alibaba.mail.base.widget.calendar.WheelView}: the numbers min..max,
 * each shown as a TextView (through the format when one is given, e.g. "%02d"). Subclasses change
 * the text of an item ({@link #getItemText}) and how its view looks ({@link #configureTextView},
 * the colours).
 */
public abstract class AbstractWheelAdapter {
    protected final Context context;
    private final int min;
    private final int max;
    private final String format;
    private int textSize = 18;

    public AbstractWheelAdapter(Context context, int min, int max, String format) {
        this.context = context;
        this.min = min;
        this.max = max;
        this.format = format;
    }

    public int getItemsCount() {
        return max - min + 1;
    }

    protected CharSequence getItemText(int index) {
        int value = min + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    /** The view of the item at index, reusing cachedView when the wheel hands one back. */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        TextView textView = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        configureTextView(textView);
        textView.setText(index >= 0 && index < getItemsCount() ? getItemText(index) : "");
        return textView;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    protected void configureTextView(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setGravity(Gravity.CENTER);
        textView.setLines(1);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        textView.setTextColor(getTextColor());
    }

    public int getTextColor() {
        return 0xFF888888;
    }

    public int getSelectedTextColor() {
        return 0xFF222222;
    }
}

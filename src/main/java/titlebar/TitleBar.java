/*
 * Builds in code a horizontal bar of three TextViews (left button, title, right button) that share
 * one text colour and padding, then lets callers set texts and click listeners on them. The title
 * takes all width the two buttons leave, and the right button stays gone until
 * showRightButton(true).
 */
package titlebar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title bar of three parts: a left button, the title and a right button (hidden until shown).
 */
public class TitleBar {
    private final LinearLayout view;
    private final TextView leftButton;
    private final TextView titleView;
    private final TextView rightButton;

    TitleBar(Context context, TitleBarConfig config) {
        float density = context.getResources().getDisplayMetrics().density;
        // 12 dp in pixels, e.g. density 2.0 gives 24 px on every side of each part.
        int padding = (int) (12 * density);
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        // A minimum, not a fixed height: the default 48 dp becomes 144 px at density 3.0, and
        // taller content can still grow the bar.
        view.setMinimumHeight((int) (config.heightDp * density));
        leftButton = newText(context, config, padding);
        titleView = newText(context, config, padding);
        titleView.setSingleLine(true);
        rightButton = newText(context, config, padding);
        // GONE rather than INVISIBLE, so the hidden button takes no width and the title reaches
        // the right edge.
        rightButton.setVisibility(View.GONE);
        view.addView(leftButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 makes the title fill whatever the wrap-content buttons leave;
        // single-line keeps a long title to one row.
        view.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        view.addView(rightButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private static TextView newText(Context context, TitleBarConfig config, int padding) {
        TextView text = new TextView(context);
        text.setTextColor(config.textColor);
        text.setGravity(Gravity.CENTER);
        text.setPadding(padding, padding, padding, padding);
        return text;
    }

    public View getView() {
        return view;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftButton(int textResId) {
        leftButton.setText(textResId);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightButton(int textResId) {
        rightButton.setText(textResId);
    }

    public void showRightButton(boolean show) {
        rightButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
}

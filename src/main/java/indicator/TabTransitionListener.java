package indicator;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.mail.base.indicator.view.indicator.Indicator;

/**
 * Colours a tab's text between the normal and the selected colour as the indicator reports how
 * selected the tab is (0 normal, 1 selected, between while paging).
 */
public class TabTransitionListener implements Indicator.OnTransitionListener {

    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    private int selectedColor;

    private int normalColor;

    public TabTransitionListener setColorRes(Context context, int selectedColorRes, int normalColorRes) {
        this.selectedColor = ContextCompat.getColor(context, selectedColorRes);
        this.normalColor = ContextCompat.getColor(context, normalColorRes);
        return this;
    }

    @Override
    public void onTransition(View view, int position, float selectPercent) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor((Integer) evaluator.evaluate(selectPercent, normalColor, selectedColor));
        }
    }
}

/*
 * Drives tab indicator transitions. As a tab moves between unselected and selected, it cross-fades
 * the unselect and select text views and shifts the desc and mask text colours along two
 * gradients. The fluent setters build one ColorGradient per role, from resource ids or raw
 * colours, and onTransition samples both at the transition fraction. Set both gradients before
 * transitions run: onTransition tests only the desc gradient for null, then uses the mask gradient
 * too.
 */
package com.alibaba.alimei.lanucher;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.alibaba.cloudmail.R;
import com.alibaba.mail.base.indicator.view.indicator.Indicator;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import color.ColorGradient;
import app.util2.ViewUtils2;

public class TabTextColorizer implements Indicator.OnTransitionListener {
    // Hot-patch dispatch hook, assigned by the runtime
    private static transient IpChange $ipChange;
    private ColorGradient descColorEvaluator;
    private ColorGradient maskColorEvaluator;
    private float minOffset = -1.0F;
    private float maxOffset = -1.0F;
    private float lastOffset = -1.0F;
    private boolean initialized = false;

    @Override
    public void onTransition(View view, int position, float fraction) {
        if (!AndroidInstantRuntime.support($ipChange, "-1547022155")) {
            // A NaN fraction returns before any view lookup, leaving the views as they were.
            if (Float.isNaN(fraction)) {
                return;
            }

            // The unselect and desc ids come from the app's R class, while select and mask come
            // from the ucrop library's R class; all four views must exist in the tab view.
            TextView unselectItem = (TextView)ViewUtils2.findView(view, R.id.unselect);
            TextView selectItem = (TextView)ViewUtils2.findView(view, com.yalantis.ucrop.R.id.select);
            TextView mask = (TextView)ViewUtils2.findView(view, com.yalantis.ucrop.R.id.mask);
            TextView descItem = (TextView)ViewUtils2.findView(view, R.id.desc_view);

            // With no desc gradient set, the views are looked up but left unchanged.
            if (this.descColorEvaluator != null) {
                // The fraction is scaled to the gradients' 100 steps and truncated. A fraction of
                // 0.37 gives progress 37, the unselect view alpha 0.63 and the select view alpha
                // 0.37; 0.999 gives progress 99.
                int progress = (int)(100.0F * fraction);
                int currDescColor = this.descColorEvaluator.getColor(progress);
                int currMaskColor = this.maskColorEvaluator.getColor(progress);
                descItem.setTextColor(currDescColor);
                mask.setTextColor(currMaskColor);
                unselectItem.setAlpha(1.0F - fraction);
                selectItem.setAlpha(fraction);
            }
        } else {
            $ipChange.ipc$dispatch("-1547022155", new Object[]{this, view, position, fraction});
        }
    }

    /**
     * Resolves both colour resource ids through Resources.getColor and hands them to
     * setDescColors, returning this so calls can chain.
     */
    public final TabTextColorizer setDescColorsFromResources(Context context, int startResId, int endResId) {
        if (AndroidInstantRuntime.support($ipChange, "1363806231")) {
            return (TabTextColorizer)$ipChange.ipc$dispatch("1363806231", new Object[]{this, context, startResId, endResId});
        } else {
            Resources resources = context.getResources();
            this.setDescColors(resources.getColor(startResId), resources.getColor(endResId));
            return this;
        }
    }

    public final TabTextColorizer setMaskColorsFromResources(Context context, int startResId, int endResId) {
        if (AndroidInstantRuntime.support($ipChange, "-1385811805")) {
            return (TabTextColorizer)$ipChange.ipc$dispatch("-1385811805", new Object[]{this, context, startResId, endResId});
        } else {
            Resources resources = context.getResources();
            this.setMaskColors(resources.getColor(startResId), resources.getColor(endResId));
            return this;
        }
    }

    public final TabTextColorizer setDescColors(int startColor, int endColor) {
        if (AndroidInstantRuntime.support($ipChange, "1413095744")) {
            return (TabTextColorizer)$ipChange.ipc$dispatch("1413095744", new Object[]{this, startColor, endColor});
        } else {
            // ColorGradient receives the end colour first and the start colour second, with 100
            // steps to match the 0 to 100 progress computed in onTransition.
            this.descColorEvaluator = new ColorGradient(endColor, startColor, 100);
            return this;
        }
    }

    public final TabTextColorizer setMaskColors(int startColor, int endColor) {
        if (AndroidInstantRuntime.support($ipChange, "280379444")) {
            return (TabTextColorizer)$ipChange.ipc$dispatch("280379444", new Object[]{this, startColor, endColor});
        } else {
            // Built the same way as the desc gradient; calling again replaces the previous
            // gradient.
            this.maskColorEvaluator = new ColorGradient(endColor, startColor, 100);
            return this;
        }
    }
}

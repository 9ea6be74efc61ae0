/*
 * Shows a loading or finished state for a mail operation: initViews inflates a layout holding a
 * progress wheel, a status icon and a text into this frame. setStatus switches which of the wheel
 * and the icon is visible, and setStatusText changes the text on its own. The status field
 * remembers the last requested state, so repeated calls with the same value do nothing.
 */
package com.alibaba.alimei.ui.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.mail.base.widget.IconFontTextView;
import com.alibaba.mail.base.widget.MatProgressWheel;

import app.util2.ViewUtils2;

public class CMailStatusView extends FrameLayout {

    /**
     * Callers pass these values as raw ints because the constants are private; any other value is
     * stored but leaves both views as they are.
     */
    private static final int STATUS_HIDDEN = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_LOAD_SUCCESS = 2;

    private MatProgressWheel progressWheel;
    private IconFontTextView statusIcon;
    private TextView statusText;

    /**
     * Starts at hidden, so a first setStatus(0) returns early and the wheel and icon keep whatever
     * visibility the inflated layout gives them.
     */
    private int status = STATUS_HIDDEN;

    public CMailStatusView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public CMailStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CMailStatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated without a parent, so the root's own layout params are dropped and addView falls
        // back to the frame's defaults.
        View root = View.inflate(getContext(), LayoutIds2.cmailStatusView, null);

        progressWheel = (MatProgressWheel) ViewUtils2.findView(root, ResourceIds.progressWheel);
        statusIcon = (IconFontTextView) ViewUtils2.findView(root, ResourceIds.statusIcon);
        statusText = (TextView) ViewUtils2.findView(root, ResourceIds.statusText);

        addView(root);
    }

    public void setStatus(int status) {
        if (this.status == status) {
            return;
        }
        this.status = status;

        switch (status) {
            case STATUS_HIDDEN:
                progressWheel.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                break;
            case STATUS_LOADING:
                progressWheel.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                break;
            case STATUS_LOAD_SUCCESS:
                progressWheel.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setStatusText(int messageResId) {
        statusText.setText(messageResId);
    }

    public void setStatusText(String text) {
        statusText.setText(text);
    }
}

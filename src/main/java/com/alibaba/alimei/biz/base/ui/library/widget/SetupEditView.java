/*
 * Labeled input row for a setup form: a title, an auto-complete text field, a clear button and an
 * extra action button, configured from XML attributes when constructed. The view registers itself
 * as the field's click, text and focus listener. It forwards text events to one optional outside
 * TextWatcher and hides the hint while the field holds text. Touches on the clear and action
 * buttons go to separately set listeners only on release or cancel, and are never consumed.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.context2.ArtifactRegistry;
import app.control.EventListener;
import app.util2.DimensionUtils;

import app.webview.FlowStyleable;
import app.webview.IdRes;
import app.webview.LayoutIds;

public class SetupEditView extends FrameLayout implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {
    private TextView clearView;
    private TextView opsView;
    private TextView titleView;
    private AutoCompleteTextView editText;

    private float titleWidth;
    private CharSequence titleText;
    private CharSequence hintText;

    private TextWatcher textWatcher;
    private View.OnTouchListener clearTouchListener;
    private View.OnTouchListener opsTouchListener;

    public SetupEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, -1);
    }

    public SetupEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, FlowStyleable.attrs, defStyleAttr, 0);
        titleText = ta.getString(FlowStyleable.titleAttr);
        hintText = ta.getString(FlowStyleable.hintAttr);
        // When the attribute is absent, the title width defaults to 100dp converted to pixels.
        titleWidth = ta.getDimension(FlowStyleable.titleWidthAttr,
                DimensionUtils.dpToPx(context, 100));
        ta.recycle();

        LayoutInflater.from(context).inflate(LayoutIds.setupEditView, this, true);
        titleView = (TextView) findViewById(IdRes.titleId);
        // Overrides the title's layout width with the attribute value, truncated to whole pixels.
        titleView.getLayoutParams().width = (int) titleWidth;
        editText = (AutoCompleteTextView) findViewById(IdRes.editTextId);

        clearView = (TextView) findViewById(IdRes.clearId);
        opsView = (TextView) findViewById(IdRes.opsId);
        // Both buttons use internal handlers that forward to listeners set later, so the listener
        // setters can be called at any time after construction.
        opsView.setOnTouchListener(opsTouchHandler);

        editText.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
        clearView.setOnTouchListener(clearTouchHandler);
        // Null or empty attribute values are skipped by updateTexts, which leaves the layout's own
        // title and hint.
        updateTexts(titleText, hintText, null);
    }

    /**
     * Only one outside watcher is kept: a second call replaces the first, and null stops the
     * forwarding.
     */
    public void setTextChangedListener(TextWatcher listener) {
        this.textWatcher = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (textWatcher != null) {
            textWatcher.beforeTextChanged(charSequence, i, i1, i2);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Hides the hint while the field has text and restores the latest stored hint when the
        // field is empty again.
        editText.setHint(TextUtils.isEmpty(charSequence) ? hintText : "");
        if (textWatcher != null) {
            textWatcher.onTextChanged(charSequence, i, i1, i2);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (textWatcher != null) {
            textWatcher.afterTextChanged(s);
        }
    }

    /**
     * The value becomes the field's text, not its hint, because it is passed to updateTexts as
     * data. An empty value is ignored, so this cannot clear the field.
     */
    public void setData(CharSequence hint) {
        updateTexts(null, null, hint);
    }

    public void setData(int resId) {
        setData(getResources().getString(resId));
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setText(int resId) {
        editText.setText(resId);
    }

    public void setThreshold(int threshold) {
        editText.setThreshold(threshold);
    }

    /**
     * Each argument is applied only when it is non-empty, so null leaves that part unchanged. A
     * new hint is also stored so that onTextChanged can restore it.
     */
    public void updateTexts(CharSequence title, CharSequence hint, CharSequence data) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(hint)) {
            hintText = hint;
            editText.setHint(hint);
        }

        if (!TextUtils.isEmpty(data)) {
            editText.setText(data);
        }
    }

    private View.OnTouchListener clearTouchHandler = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Forwards only release and cancel, so the outside listener sees the end of each
            // gesture. Returning false leaves the event unconsumed for the view's normal handling.
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    && clearTouchListener != null) {
                clearTouchListener.onTouch(v, event);
            }
            return false;
        }
    };

    /**
     * Does the same forwarding as clearTouchHandler, for the action button.
     */
    View.OnTouchListener opsTouchHandler = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    && opsTouchListener != null) {
                opsTouchListener.onTouch(v, event);
            }
            return false;
        }
    };

    public TextView getOpsView() {
        return opsView;
    }

    public void focusEditText() {
        // Moves the caret to the end only when focus is newly taken, so a tap inside an already
        // focused field keeps the caret where it is.
        if (!editText.hasFocus()) {
            editText.requestFocus();
            editText.setSelection(editText.length());
        }
    }

    public TextView getClearView() {
        return clearView;
    }

    public AutoCompleteTextView getEditText() {
        return editText;
    }

    @Override
    public void onClick(View v) {
        // Only the field's own clicks are registered here; a click on the field focuses it.
        int id = v.getId();
        if (IdRes.editTextId == id) {
            focusEditText();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        // Disabling removes the clear button from the layout (GONE), and enabling shows it again
        // regardless of any earlier setClearViewVisible call.
        clearView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public CharSequence getText() {
        return editText.getText();
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(editText.getText());
    }

    /** Reports a touch on the field, by the name given, to the app's user tracker as a control event. */
    public void trackTouch(String fieldName) {
        EventListener userTrack = ArtifactRegistry.getUserTrack();
        // Does nothing when no tracker is registered.
        if (userTrack != null) {
            userTrack.sendControlEvent(fieldName, null);
        }
    }

    public void setClearViewOnTouchListener(View.OnTouchListener clearTouchListener) {
        this.clearTouchListener = clearTouchListener;
    }

    public void setClearViewVisible(int visibility) {
        clearView.setVisibility(visibility);
    }

    public void setOpsViewOnTouchListener(OnTouchListener opsTouchListener) {
        this.opsTouchListener = opsTouchListener;
    }

    public void setOpsViewVisible(int visibility) {
        opsView.setVisibility(visibility);
    }

    public void setOpsViewIconRes(int resId) {
        // Sets the action button's icon as text taken from a string resource.
        opsView.setText(resId);
    }

    public void setOpsViewImageResource(int resId) {
        // Clears the text first, so the background resource is shown on its own.
        opsView.setText(null);
        opsView.setBackgroundResource(resId);
    }

    public void setImageTokenResource(int resId) {
        // Places the drawable to the left of the title; 0 for the other sides means no drawable
        // there.
        titleView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setOpsViewText(String opsText) {
        opsView.setText(opsText);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus puts the caret at the end and asks the input method to show the keyboard;
        // losing focus moves the caret back to the start.
        if (hasFocus) {
            editText.setSelection(editText.length());
            InputMethodManager ipm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            ipm.showSoftInput(editText, 0);
        } else {
            editText.setSelection(0);
        }
    }

    public enum Position {
        TOP,
        MIDDLE,
        BOTTOM,
        NORMAL
    }
}

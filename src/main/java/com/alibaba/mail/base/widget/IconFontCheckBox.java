/*
 * A check box drawn with the icon font: it keeps a checked flag, mirrors it into the selected and
 * activated view states so state-based drawables and colours can react, and tells one listener
 * only when the value changes. Clicks toggle it, and the base class's constructor applies an
 * initial value from XML.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.mail.base.ThrottledClickListener;

import app.resource.StyleableAttrs;

public class IconFontCheckBox extends IconFontTextView {

  /**
   * Set from XML while the base constructor runs; having no initializer, it keeps that value once
   * this class's constructor finishes.
   */
  private boolean                  checked;
  private OnCheckedChangeListener checkedChangeListener;
  public IconFontCheckBox(Context context) {
    super(context);
  }

  public IconFontCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public IconFontCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override protected void onInit() {
    setOnClickListener(new ThrottledClickListener() {
      @Override public void onThrottledClick(View v) {
        toggle();
      }
    });
  }

  @Override protected void applyAttribute(int attr, TypedArray array) {
    super.applyAttribute(attr, array);
    if (StyleableAttrs.iconFontCheckBoxChecked == attr) {
      setChecked(array.getBoolean(attr, false));
    }
  }

  public boolean isChecked() {
    return checked;
  }

  public void toggle() {
    setChecked(!checked);
  }

  public void setChecked(boolean checked) {
    boolean changed = checked != this.checked;
    this.checked = checked;
    setSelected(checked);
    setActivated(this.checked);
    invalidate();
    // The listener is still null during construction, so an initial value from XML fires no
    // callback.
    if (checkedChangeListener != null && changed) {
      checkedChangeListener.onCheckedChanged(this, this.checked);
    }
  }

  public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
    this.checkedChangeListener = checkedChangeListener;
  }

  public interface OnCheckedChangeListener {
    void onCheckedChanged(IconFontCheckBox checkBox, boolean isChecked);
  }

}

/*
 * A TextView that renders text in an icon font loaded from an asset whose path comes from a string
 * resource. The typeface is created once when the class loads. Each instance's constructor applies
 * the typeface, then passes its own XML attributes to applyAttribute, then calls the onInit hook,
 * so subclasses can override both and see attribute values before onInit runs.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.log4.Logger2;
import app.resource.StringRes2;
import app.resource.StyleableAttrs;
import com.alibaba.mail.base.BaseComponent;

public class IconFontTextView extends TextView {

  private static String fontPath = BaseComponent.getContext().getString(StringRes2.iconFontPath);

  private static Typeface iconTypeface = null;

  static {
    // If loading fails the error is only logged and iconTypeface stays null; applyTypeface then
    // retries for every instance without storing the result.
    try {
      iconTypeface = Typeface.createFromAsset(BaseComponent.getContext().getAssets(), fontPath);
    } catch (Throwable t) {
      Logger2.errorWithThrowable("IconFontTextView", t);    }
  }


  public IconFontTextView(Context context) {
    this(context, null);
  }

  public IconFontTextView(Context context, AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    parseAttributes(context, attrs);
    onInit();
  }

  protected void onInit() { }

  private void parseAttributes(Context context, AttributeSet attrs) {
    applyTypeface();
    if (attrs == null) {
      return;
    }
    TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.iconFontTextView);
    int N = array.getIndexCount();
    for (int i = 0; i < N; ++i) {
      int attr = array.getIndex(i);
      applyAttribute(attr, array);
    }
    // Recycling hands the TypedArray back to the framework, so it must not be read after this
    // point.
    array.recycle();
  }

  private void applyTypeface() {
    try {
      Typeface typeface = iconTypeface;
      if (typeface == null) {
        typeface = Typeface.createFromAsset(BaseComponent.getContext().getAssets(), fontPath);
      }
      setTypeface(typeface);
    } catch (Throwable t) {
      Logger2.errorWithThrowable("IconFontTextView", t);    }
  }

  protected void applyAttribute(int attr, TypedArray array) {
    if (StyleableAttrs.iconFontTextViewText == attr) {
      setText(array.getString(attr));
    }
  }
}

/*
 * Builds a vertical settings row: a horizontal top row holding an optional icon, a weighted title,
 * an optional description, an initially hidden arrow and a subclass-supplied right view, with a
 * divider view below it. Construction reads XML attributes into fields, builds the child views
 * from those fields, then applies the texts. After that, the public setters change the children in
 * place. Subclasses shape the row through getRightView, hasDescriptionView and createTitleView,
 * all of which run during construction. When the row is attached, a wrap-content or missing height
 * is replaced by a fixed height taken from resources.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mail.base.ThrottledClickListener;

import app.context2.ArtifactRegistry;
import app.resource.ColorRes2;
import app.resource.DimenRes;
import app.resource.StringRes2;
import app.resource.StyleableAttrs;

/**
 * 设置项，支持左、中、右的视图布局，以及下分隔线
 */
public abstract class AbsSettingItemView extends LinearLayout {

    /**
     * iconSize, iconColor, titleSize, descriptionSize and arrowSize hold resource ids read from
     * XML, not resolved values, and are resolved only in initViews; a size id of 0 falls back to a
     * built-in dimension.
     */
    private int iconResId;
    private int iconSize;
    private int iconColor;
    private TextView titleView;
    private TextView descriptionView;
    private IconFontTextView arrowView;
    /**
     * Stays null when rightViewEnabled is false, which is why the right-view setters check it
     * before use.
     */
    private View rightView;
    private View dividerView;
    private TextView iconView;

    /**
     * Divider height in pixels; it defaults to 1 when the attribute is absent.
     */
    private int dividerHeight;
    private boolean rightViewEnabled;
    private String title;
    private int titleSize;
    private String description;
    private int descriptionSize;
    private Drawable dividerDrawable;
    private int arrowSize;

    private boolean singleLine;

    public AbsSettingItemView(final Context context, final AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AbsSettingItemView(final Context context, final AttributeSet attrs,
                              final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Initialization runs inside the constructor, before any subclass field initializers have
        // run.
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        setOrientation(VERTICAL);
        setClickable(true);

        // The order matters: initViews reads every field set here, and applyTexts needs the views
        // that initViews creates.
        readAttributes(context, attrs);

        initViews(context);

        applyTexts();
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.AbsSettingItemView);

        iconResId = a.getResourceId(StyleableAttrs.AbsSettingItemView_icon, 0);
        // Sizes are read with getResourceId rather than as dimensions, so XML must reference a
        // dimen resource; a literal size yields 0 and the default is used instead.
        iconSize = a.getResourceId(StyleableAttrs.AbsSettingItemView_iconSize, 0);
        iconColor = a.getResourceId(StyleableAttrs.AbsSettingItemView_iconColor, ColorRes2.h);
        title = a.getString(StyleableAttrs.AbsSettingItemView_title);
        titleSize = a.getResourceId(StyleableAttrs.AbsSettingItemView_titleSize, 0);
        description = a.getString(StyleableAttrs.AbsSettingItemView_description);
        descriptionSize = a.getResourceId(StyleableAttrs.AbsSettingItemView_descriptionSize, 0);
        arrowSize = a.getResourceId(StyleableAttrs.AbsSettingItemView_arrowSize, 0);
        dividerDrawable = a.getDrawable(StyleableAttrs.AbsSettingItemView_divider);
        dividerHeight = a.getDimensionPixelSize(StyleableAttrs.AbsSettingItemView_dividerHeight, 1);
        rightViewEnabled = a.getBoolean(StyleableAttrs.AbsSettingItemView_rightViewEnabled, true);
        singleLine = a.getBoolean(StyleableAttrs.AbsSettingItemView_singleLine, false);

        // Releases the TypedArray after use; the fields above already hold every value that is
        // needed.
        a.recycle();
    }

    private void initViews(final Context context) {
        final Resources res = context.getResources();

        // The title text size is resolved inside createTitleView, so a subclass override receives
        // the raw resource id and must resolve it itself.
        titleView = createTitleView(context, res.getColor(ColorRes2.h), titleSize);
        titleView.setSingleLine(singleLine);

        // This is called during construction, so an override must not depend on subclass state;
        // when it returns false, descriptionView stays null.
        if (hasDescriptionView()) {
            descriptionView = new TextView(context);
            descriptionView.setTextColor(res.getColor(ColorRes2.i));
            // For example, descriptionSize 0 fails the > 0 test, so the text size comes from
            // DimenRes.t in pixels.
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionSize > 0 ? res
                    .getDimensionPixelSize(descriptionSize) : res.getDimensionPixelSize(DimenRes.t));
            descriptionView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            descriptionView.setSingleLine();
            descriptionView
                    .setPadding(getPaddingLeft(), getPaddingTop(),
                            res.getDimensionPixelSize(DimenRes.o),
                            getPaddingBottom());
            descriptionView.setSingleLine(singleLine);
        }

        arrowView = new IconFontTextView(context);
        arrowView.setTextColor(res.getColor(ColorRes2.k));
        arrowView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, arrowSize > 0
                        ? res.getDimensionPixelSize(arrowSize) : res.getDimensionPixelSize(DimenRes.A));
        arrowView.setText(StringRes2.m);
        arrowView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        arrowView.setEllipsize(TextUtils.TruncateAt.END);
        arrowView.setSingleLine();
        arrowView.setPadding(getPaddingLeft(), getPaddingTop(),
                res.getDimensionPixelSize(DimenRes.o), getPaddingBottom());
        // The arrow starts GONE and takes no space until setArrowVisible(true) is called.
        arrowView.setVisibility(View.GONE);

        // The row's own right padding is moved to topLayout and zeroed here, so the divider
        // reaches the right edge while the content keeps its right inset.
        final int rightPadding = getPaddingRight();

        setPadding(getPaddingLeft(), getPaddingTop(), 0, getPaddingBottom());

        final LinearLayout topLayout = new LinearLayout(context);
        topLayout.setOrientation(HORIZONTAL);
        topLayout.setGravity(Gravity.CENTER_VERTICAL);

        topLayout.setPadding(topLayout.getPaddingLeft(), topLayout.getPaddingTop(), rightPadding,
                topLayout.getPaddingBottom());

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        iconView = new IconFontTextView(context);
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                iconSize > 0 ? res.getDimensionPixelSize(iconSize) : res.getDimensionPixelSize(DimenRes.z));
        // The right padding separates the icon from the title.
        iconView.setPadding(0, 0, res.getDimensionPixelSize(DimenRes.f), 0);

        // Only a positive id is shown; otherwise the icon is GONE until setIcon is called with a
        // nonzero id.
        if (iconResId > 0) {
            iconView.setText(iconResId);
        } else {
            iconView.setVisibility(GONE);
        }

        // iconColor is a color resource id, resolved here.
        iconView.setTextColor(res.getColor(iconColor));

        topLayout.addView(iconView, params);
        // Children are added left to right: icon, title, description, arrow, right view. The
        // weighted title pushes everything after it to the right end.
        topLayout.addView(titleView);

        if (hasDescriptionView()) {
            params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            topLayout.addView(descriptionView, params);
        }

        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        topLayout.addView(arrowView, params);

        if (rightViewEnabled) {
            // getRightView runs during construction, so an implementation must not rely on
            // subclass fields being initialized.
            rightView = getRightView();
            topLayout.addView(rightView);
        }

        LayoutParams topLayoutParams =
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        topLayoutParams.weight = 1;

        addView(topLayout, topLayoutParams);

        dividerView = new View(context);
        params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
        params.gravity = Gravity.BOTTOM;

        addView(dividerView, params);
        // A null drawable leaves the divider without a background while it still takes
        // dividerHeight pixels.
        dividerView.setBackgroundDrawable(dividerDrawable);
    }

    /**
     * This is overridable; the default gives the title zero width with weight 1 so it absorbs the
     * free horizontal space, and an override that changes this can collapse or crowd the row.
     */
    protected TextView createTitleView(final Context context, final int textColor,
                                       final int textSize) {
        final Resources resources = context.getResources();
        final TextView titleView = new TextView(context);

        LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.weight = 1;
        titleView.setLayoutParams(params);

        titleView.setTextColor(textColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textSize > 0 ? resources.getDimensionPixelSize(textSize) : resources
                        .getDimensionPixelSize(DimenRes.v));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        return titleView;
    }

    public void setTitleEllipsizeAndLines(final int maxLines, final TextUtils.TruncateAt truncateAt) {
        titleView.setEllipsize(truncateAt);
        titleView.setMaxLines(maxLines);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewGroup.LayoutParams params = getLayoutParams();
        // For example, a row declared with wrap_content height gets exactly the DimenRes.p pixel
        // size, and a row with no layout params gets MATCH_PARENT width at that height.
        final int duMinHeight = getResources().getDimensionPixelSize(DimenRes.p);

        if (params != null) {
            if (ViewGroup.LayoutParams.WRAP_CONTENT == params.height) {
                params.height = duMinHeight;
            }
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    duMinHeight);
        }

        setLayoutParams(params);
    }

    private void applyTexts() {
        // An empty XML title leaves any text already in the title view untouched.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        setDescription(description);
    }

    /**
     * Returns true by default; subclasses override it to build the row without a description view.
     */
    protected boolean hasDescriptionView() {
        return true;
    }

    public void setTitle(final CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(final int resId) {
        titleView.setText(resId);
    }

    /**
     * Takes a pixel value and applies it directly, unlike the XML attribute, which is a resource
     * id.
     */
    public void setTitleSize(final int titleSize) {
        this.titleSize = titleSize;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
    }

    public void setTitleColor(final int color) {
        titleView.setTextColor(color);
    }

    public void setDescription(final String description) {
        if (descriptionView != null) {
            // An empty or null description makes the view INVISIBLE rather than GONE, so it keeps
            // its space, and its old text remains.
            if (!TextUtils.isEmpty(description)) {
                descriptionView.setText(description);
                descriptionView.setVisibility(View.VISIBLE);
            } else {
                descriptionView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setDescription(final int description) {
        // The string is resolved through ArtifactRegistry's context, not this view's context.
        setDescription(ArtifactRegistry.getContext().getString(description));
    }

    public void setDivider(final int backgroundResId) {
        if (dividerView != null) {
            dividerView.setBackgroundResource(backgroundResId);
        }
    }

    public void setIcon(final int resId) {
        if (iconView != null) {
            // A nonzero id makes the icon visible, but an id of 0 only clears the text and leaves
            // the visibility as it is.
            if ((resId != 0) && (iconView.getVisibility() != View.VISIBLE)) {
                iconView.setVisibility(VISIBLE);
            }

            iconView.setText(resId != 0 ? getResources().getText(resId) : "");
        }
    }

    public void setIconColor(final int color) {
        if (iconView != null) {
            // Expects a color resource id, while setTitleColor takes a resolved color value.
            iconView.setTextColor(getResources().getColor(color));
        }
    }

    public void setIconSizeResId(final int size) {
        if (iconView != null) {
            // This takes a dimen resource id; setIconSize below takes pixels.
            iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size));
        }
    }

    public void setIconSize(final int size) {
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setArrowVisible(final boolean isVisible) {
        // Uses GONE, so a hidden arrow frees its space.
        arrowView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setRightViewVisible(final int visibility) {
        if (rightView != null) {
            rightView.setVisibility(visibility);
        }
    }

    /**
     * Supplies the view placed at the right end of the row; it is called once, and only when
     * rightViewEnabled is true.
     */
    protected abstract View getRightView();

    public void setOnRightClickListener(final View.OnClickListener listener) {
        if (rightView != null) {
            // Each call replaces the previous listener with a throttled wrapper; a null listener
            // still installs the wrapper, which then does nothing on click.
            rightView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(final View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
    }
}

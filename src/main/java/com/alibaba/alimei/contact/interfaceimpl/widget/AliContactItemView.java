/*
 * A vertical LinearLayout, built entirely in code, that shows one contact row: an inner horizontal
 * row holding an icon-font glyph, a title, a right-aligned description and an optional right-side
 * glyph, with a divider view below it. Construction runs readAttributes first to copy XML
 * attributes into the fields, then initViews to build the children from those fields, then
 * applyText for the initial text. The public setters change those children afterwards. The view's
 * right padding is moved onto the inner row, and a minimum height is applied once it is attached.
 */
package com.alibaba.alimei.contact.interfaceimpl.widget;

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

import app.resource.ColorRes2;
import app.resource.StringRes2;
import app.contact.res.ColorIds;
import app.contact.res.ContactDimenRes;
import app.contact.res.ItemStyleableRes;

import com.alibaba.mail.base.widget.IconFontTextView;

/**
 * Desc: 联系人Item Layout
 */
public class AliContactItemView extends LinearLayout {

    /**
     * String resource id of the icon glyph text; 0 means the icon view is hidden.
     */
    private int iconRes;

    /**
     * Holds a dimension resource id read from XML until initViews overwrites it with a pixel width
     * or WRAP_CONTENT.
     */
    private int iconWidth;

    /**
     * Dimension resource id; 0 selects ContactDimenRes.iconSize.
     */
    private int iconSizeRes;

    /**
     * Color resource id; defaults to the title text color.
     */
    private int iconColorRes;

    private String titleText;

    private int titleSizeRes;

    private String descriptionText;

    private boolean showDescription;

    /**
     * Dimension resource id; 0 selects ContactDimenRes.descriptionSize.
     */
    private int descriptionSizeRes;

    private Drawable dividerDrawable;

    /**
     * Divider height in pixels, 1 when the attribute is absent.
     */
    private int dividerHeight;

    private boolean showRightView;

    private TextView iconView;

    private TextView titleView;

    private TextView descriptionView;

    private View dividerView;

    public AliContactItemView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style to the three-argument constructor.
        this(context, attrs, -1);
    }

    public AliContactItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reads every attribute field, so it must run after readAttributes.
     */
    private void initViews(Context context) {
        Resources mResources = context.getResources();
        TextView titleView = new TextView(context);
        this.titleView = titleView;
        titleView.setTextColor(mResources.getColor(ColorIds.titleTextColor));
        int titleSizeRes = this.titleSizeRes;
        // A size resource above 0 wins, otherwise the default dimension is used; the same pattern
        // applies to description and icon sizes.
        int titleSize = titleSizeRes > 0
                ? mResources.getDimensionPixelSize(titleSizeRes)
                : mResources.getDimensionPixelSize(ContactDimenRes.titleSize);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        TextView descriptionView = new TextView(context);
        this.descriptionView = descriptionView;
        descriptionView.setTextColor(mResources.getColor(ColorIds.descriptionTextColor));
        int descriptionSizeRes = this.descriptionSizeRes;
        int descriptionSize = descriptionSizeRes > 0
                ? mResources.getDimensionPixelSize(descriptionSizeRes)
                : mResources.getDimensionPixelSize(ContactDimenRes.descriptionSize);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionSize);
        // Right-aligned, single line and cut with an ellipsis at the end; its right padding is a
        // fixed dimension while left, top and bottom copy this view's padding.
        descriptionView.setGravity(Gravity.NO_GRAVITY | Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setSingleLine();
        descriptionView.setPadding(getPaddingLeft(), getPaddingTop(), mResources.getDimensionPixelSize(ContactDimenRes.descriptionPaddingRight), getPaddingBottom());

        // 右侧padding移到内部横向布局上
        int rightPadding = getPaddingRight();
        // The right padding is read before this call zeroes it, so it is not lost.
        setPadding(getPaddingLeft(), getPaddingTop(), 0, getPaddingBottom());
        LinearLayout layout = new LinearLayout(context);
        // 设置Orientation
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // 设置Gravity
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 设置Padding
        layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), rightPadding, layout.getPaddingBottom());

        // WRAP_CONTENT is -2 and any unset width falls here too, so only a real resource id is
        // turned into pixels and written back into the same field.
        if (iconWidth > 0) {
            iconWidth = mResources.getDimensionPixelOffset(iconWidth);
        } else {
            iconWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // LayoutParams here resolves to LinearLayout.LayoutParams, inherited as a nested type.
        LayoutParams mLlIconViewLp = new LayoutParams(iconWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLlIconViewLp.gravity = Gravity.CENTER_VERTICAL;

        IconFontTextView mIvIconView = new IconFontTextView(context);

        int iconSizeRes = this.iconSizeRes;
        int iconSize = iconSizeRes > 0
                ? mResources.getDimensionPixelSize(iconSizeRes)
                : mResources.getDimensionPixelSize(ContactDimenRes.iconSize);

        mIvIconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
        mIvIconView.setPadding(0, 0, mResources.getDimensionPixelSize(ContactDimenRes.iconPaddingRight), 0);

        // With no glyph the icon is GONE and takes no width; setIcon can show it later.
        if (iconRes > 0) {
            mIvIconView.setText(iconRes);
        } else {
            mIvIconView.setVisibility(View.GONE);
        }
        // The color is applied even when the icon is hidden, so a later setIcon shows it in this
        // color.
        mIvIconView.setTextColor(mResources.getColor(iconColorRes));
        this.iconView = mIvIconView;
        layout.addView(mIvIconView, mLlIconViewLp);

        // Width 0 with weights 2 and 1 splits the space left after the icon and right glyph; for
        // example 300px gives the title 200px and the description 100px.
        LayoutParams mTvTitleViewLp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTvTitleViewLp.gravity = Gravity.CENTER_VERTICAL;
        mTvTitleViewLp.weight = 2;
        layout.addView(titleView, mTvTitleViewLp);

        LayoutParams mTvDescViewLp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTvDescViewLp.gravity = Gravity.CENTER_VERTICAL;
        mTvDescViewLp.weight = 1;
        layout.addView(descriptionView, mTvDescViewLp);

        // The description is still added but GONE, so the title's weight alone takes all the spare
        // width.
        if (!showDescription) {
            descriptionView.setVisibility(View.GONE);
        }

        // getRightView is protected, so a subclass can swap in its own right-side view.
        if (showRightView) {
            layout.addView(getRightView());
        }
        // Height 0 with weight 1 lets the row fill whatever vertical space the divider does not
        // take.
        LayoutParams mLlMainLp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        mLlMainLp.weight = 1;
        addView(layout, mLlMainLp);
        // 底部分割线
        View lineView = new View(context);
        this.dividerView = lineView;
        LayoutParams lineLp = new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        lineLp.gravity = Gravity.BOTTOM;
        addView(lineView, lineLp);
        // A missing divider attribute leaves the drawable null, so the divider has no background.
        lineView.setBackgroundDrawable(dividerDrawable);
    }

    /**
     * Clickable is set here so the whole row reacts to touch without a listener being set first.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        readAttributes(context, attrs);
        initViews(context);
        applyText();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The TypedArray must be recycled once all values are read, as done at the end.
        TypedArray a = context.obtainStyledAttributes(attrs, ItemStyleableRes.styleable);
        iconRes = a.getResourceId(ItemStyleableRes.icon, 0);
        iconWidth = a.getResourceId(ItemStyleableRes.iconWidth, LayoutParams.WRAP_CONTENT);
        iconSizeRes = a.getResourceId(ItemStyleableRes.iconSize, 0);
        iconColorRes = a.getResourceId(ItemStyleableRes.iconColor, ColorIds.titleTextColor);

        titleText = a.getString(ItemStyleableRes.title);
        titleSizeRes = a.getResourceId(ItemStyleableRes.titleSize, 0);


        descriptionText = a.getString(ItemStyleableRes.description);
        showDescription = a.getBoolean(ItemStyleableRes.showDescription, true);
        descriptionSizeRes = a.getResourceId(ItemStyleableRes.descriptionSize, 0);

        dividerDrawable = a.getDrawable(ItemStyleableRes.divider);
        dividerHeight = a.getDimensionPixelSize(ItemStyleableRes.dividerHeight, 1);

        showRightView = a.getBoolean(ItemStyleableRes.showRightView, true);
        a.recycle();
    }

    /**
     * Empty or null text leaves the TextView untouched rather than clearing it.
     */
    private void applyText() {
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if (!TextUtils.isEmpty(descriptionText)) {
            descriptionView.setText(descriptionText);
        }
    }

    /**
     * Builds a new glyph view on every call, with fixed color, size, text and right padding taken
     * from resources.
     */
    protected View getRightView() {
        Resources mResources = getResources();
        IconFontTextView mIvRight = new IconFontTextView(getContext());
        mIvRight.setTextColor(mResources.getColor(ColorRes2.rightViewColor));
        mIvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources.getDimensionPixelSize(ContactDimenRes.rightViewSize));
        mIvRight.setText(mResources.getString(StringRes2.rightViewText));

        mIvRight.setPadding(0, 0, mResources.getDimensionPixelSize(ContactDimenRes.rightViewPadding), 0);

        mIvRight.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return mIvRight;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The minimum height is applied on attach, not in the constructor, and again on every
        // re-attach.
        setMinimumHeight(getResources().getDimensionPixelSize(ContactDimenRes.minHeight));
    }

    /**
     * 设置图标
     *
     * @param iconResId
     */
    public void setIcon(int iconResId) {
        if (iconView == null) {
            return;
        }
        // A nonzero id shows the icon; 0 clears its text but does not hide it.
        if (iconResId != 0 && iconView.getVisibility() != View.VISIBLE) {
            iconView.setVisibility(View.VISIBLE);
        }
        iconView.setText(iconResId != 0 ? getResources().getText(iconResId) : "");
    }

    /**
     * 设置图标颜色
     *
     * @param iconColorResId
     */
    public void setIconColor(int iconColorResId) {
        if (iconView == null) {
            return;
        }
        iconView.setTextColor(getResources().getColor(iconColorResId));
    }

    /**
     * 设置图标大小
     *
     * @param iconSizeResId
     */
    public void setIconSize(int iconSizeResId) {
        if (iconView == null) {
            return;
        }
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(iconSizeResId));
    }

    /**
     * 设置Title文字
     *
     * @param title
     */
    public void setTitle(String title) {
        // Unlike applyText, null or empty text is passed straight through; the same holds for
        // setDescription.
        titleView.setText(title);
    }

    /**
     * 设置Title文字
     *
     * @param titleResId
     */
    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    /**
     * 设置desc文字
     *
     * @param desc
     */
    public void setDescription(String desc) {
        descriptionView.setText(desc);
    }

    /**
     * 设置desc文字
     *
     * @param descResId
     */
    public void setDescription(int descResId) {
        descriptionView.setText(descResId);
    }

    /**
     * 设置分割线
     *
     * @param resId
     */
    public void setDivider(int resId) {
        // Replaces the divider background with a resource, keeping the divider height chosen at
        // construction.
        if (dividerView != null) {
            dividerView.setBackgroundResource(resId);
        }
    }
}

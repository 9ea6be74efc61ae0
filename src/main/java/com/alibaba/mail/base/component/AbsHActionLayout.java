/*
 * Horizontal, vertically centred LinearLayout that shows a list of MenuItem2 as child views and
 * reuses existing children where it can. Subclasses build each item view in createItemView, unless
 * setItemLayout supplies a layout resource. setItems rebinds the children already present, then
 * removes surplus ones or inflates missing ones. bindItem fills the icon and title views found by
 * id, applies the item style read in the constructor, and routes clicks to the listener.
 */
package com.alibaba.mail.base.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.widget.IconFontTextView;

import app.util2.ViewUtils2;

import java.util.Arrays;
import java.util.List;

import app.resource.IdRes;
import app.resource.StyleableAttrs;

import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;

public abstract class AbsHActionLayout extends LinearLayout {
    protected int itemLayoutRes;
    private MenuItemClickListener<View> menuItemListener;
    private int itemStyleRes;

    public AbsHActionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * initView is overridable and runs inside this constructor, so a subclass override executes
     * before the subclass's own constructor body and field initializers.
     */
    public AbsHActionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.actionLayout);
        itemStyleRes = a.getResourceId(StyleableAttrs.actionLayoutItemStyle, 0);
        a.recycle();
        initView();
    }

    protected void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /***
     * 设置菜单项 view 的布局资源，设置后会清空已有的 item view
     * @param res
     */
    public void setItemLayout(int res) {
        this.itemLayoutRes = res;
        // Dropping the children makes the next setItems inflate every item from the new layout
        // instead of rebinding views built from the old one.
        removeAllViews();
    }

    protected abstract View createItemView(Context context);

    private View inflateItemView(Context context) {
        // Zero, the default, means no layout was set, so the subclass builds the view. Inflating
        // with no parent leaves the XML root's layout params unapplied.
        if (itemLayoutRes > 0) {
            return View.inflate(context, itemLayoutRes, null);
        } else {
            return createItemView(context);
        }
    }

    public void setItems(List<MenuItem2> items) {
        // A null or empty list clears and hides the layout; a later non-empty call shows it again.
        if (items == null || items.isEmpty()) {
            removeAllViews();
            setVisibility(GONE);
            return;
        }

        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }

        final int newCount = items.size();
        final int oldCount = getChildCount();

        // 先更新旧的
        int bindupdateCount = newCount;
        // bindupdateCount ends as min(old, new). With 5 children and 3 items, the first 3 are
        // rebound and removeViews(3, 2) drops the rest. With 2 children and 4 items, 2 are rebound
        // and 2 new views are inflated.
        if (oldCount < newCount) {
            bindupdateCount = oldCount;
        }
        for (int i = 0 ; i < bindupdateCount; i++) {
            MenuItem2 item = items.get(i);
            View itemView = getChildAt(i);
            bindItem(itemView, item);
        }
        if (oldCount > bindupdateCount) {
            removeViews(bindupdateCount, oldCount - bindupdateCount);
        } else {
            for (int i = bindupdateCount; i < newCount; i++) {
                MenuItem2 item = items.get(i);
                View itemView = inflateItemView(getContext());
                bindItem(itemView, item);
                addView(itemView);
            }
        }
    }

    public void setItems(MenuItem2... items) {
        // A null or empty array does nothing and leaves the current items shown.
        if (items != null && items.length > 0) {
            setItems(Arrays.asList(items));
        }
    }

    /**
     * The listener is read at click time, so it also applies to items bound before it was set.
     */
    public void setOnMenuItemClickListener(MenuItemClickListener<View> listener) {
        this.menuItemListener = listener;
    }

    private void bindItem(View root, MenuItem2 item) {
        if (root == null || item == null) {
            return;
        }

        IconFontTextView iconView = (IconFontTextView) ViewUtils2.findView(root, IdRes.icon);
        // The appearance is applied before the item's colour, so a non-zero item style overrides
        // its text colour; a zero style leaves the current colour.
        if (iconView != null && itemStyleRes > 0) {
            iconView.setTextAppearance(getContext(), itemStyleRes);
        }
        if (iconView != null) {
            int iconRes = item.getIconResId();
            String cn = item.getText();
            // An icon resource takes precedence over the text; with neither, the icon view is
            // hidden.
            if (iconRes > 0 || !TextUtils.isEmpty(cn)) {
                if (iconRes > 0) iconView.setText(iconRes);
                else iconView.setText(cn);
                iconView.setVisibility(VISIBLE);
            } else {
                iconView.setVisibility(GONE);
            }
            int menuStyle = item.getStyle();
            if (menuStyle != 0) {
                iconView.setTextColor(menuStyle);
            }
        }
        TextView titleView = (TextView) ViewUtils2.findView(root, IdRes.title);
        if (titleView != null) {
            titleView.setText(item.getTitle());
        }
        // The listener is replaced on every bind and captures this item, so a reused view reports
        // the item it currently shows.
        root.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (menuItemListener != null) {
                    menuItemListener.onMenuItemClick(item, v);
                }
            }
        });
    }
}

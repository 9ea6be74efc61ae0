/*
 * Shows an action sheet of icon cells grouped into rows, with a cancel button that dismisses it.
 * Each list row of CellItemAdapter holds a group number whose MenuItem2 cells come from
 * itemsByGroup and sit inside a horizontal scroller. Binding a row reuses the cell views it
 * already has, trims the extras or inflates the missing ones, and when stretchItems is set and the
 * row needs no scrolling gives the cells equal weight. A cell click passes its item and the
 * clicked view to itemClickListener, and both animations take their duration from the
 * anim_duration integer resource.
 */
package com.alibaba.mail.base.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.mail.base.popup.base.basepopup.BasePopupWindow;
import com.alibaba.mail.base.popup.base.util.animation.AnimationBuilder;
import com.alibaba.mail.base.popup.base.util.animation.AnimationType;
import com.alibaba.mail.base.widget.IconFontTextView;

import app.util2.ViewUtils2;

import java.util.List;
import java.util.Map;

import app.resource.ColorRes2;
import app.resource.IdRes;
import resource.IntegerRes;
import app.resource.LayoutIds;

import app.adapter.SimpleAdapter;
import app.adapter.holder.ViewHolder;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;

public class CellPopupWindow extends BasePopupWindow {
    private CellItemAdapter adapter;
    private ListView listView;
    private View cancelView;

    /**
     * 回调接口
     *
     */
    private MenuItemClickListener itemClickListener;

    /**
     * Maps each group number held by the adapter to the cells of that row; a group with no entry
     * makes bindViewHolder return early and leaves the row view as it was.
     */
    private Map<Integer, List<MenuItem2>> itemsByGroup;
    /**
     * When true, rows narrow enough not to scroll spread their cells evenly across the full width.
     */
    private boolean stretchItems;

    /**
     * 构造函数
     *
     */
    protected CellPopupWindow() {
        super(null, 0, 0, 0);
    }

    @Override
    public void initView(@NonNull View view) {
        super.initView(view);
        listView = ViewUtils2.findView(view, IdRes.cell_list);
        // 取消按钮
        cancelView = ViewUtils2.findView(view, IdRes.cancel);
        adapter = new CellItemAdapter(getContext(), LayoutIds.app_item_task_group_detail);
        listView.setAdapter(adapter);
        cancelView.setOnClickListener(v -> onCancelClick(v));
    }

    @Override
    protected Animation createEnterAnimation() {
        return AnimationBuilder.create()
                .setType(AnimationType.ENTER
                        .duration(getContext().getResources().getInteger(IntegerRes.anim_duration))
                )
                .build();
    }

    @Override
    protected Animation createExitAnimation() {
        return AnimationBuilder.create()
                .setType(AnimationType.EXIT
                        .duration(getContext().getResources().getInteger(IntegerRes.anim_duration))
                )
                .buildInverted();
    }

    private void onCancelClick(View cancelView) {
        // 关闭弹窗
        dismiss();
    }

    /**
     * The adapter's data are group numbers, not items; each one is resolved to its cells through
     * itemsByGroup at bind time.
     */
    public final class CellItemAdapter extends SimpleAdapter<Integer> {
        public CellItemAdapter(Context context, int resId) {
            super(context, resId);
        }

        /**
         * A positive icon resource id wins over the item text; with neither, the icon is hidden.
         * Example: resId 0 and text "A" shows "A". A style of 0 falls back to the
         * cell_icon_default colour, and any other value is used directly as the colour.
         */
        private void bindItemView(View view, MenuItem2 item) {
            if (view == null || item == null) {
                return;
            }
            IconFontTextView icon = ViewUtils2.findView(view, IdRes.cell_icon);
            if (icon != null) {
                int resId = item.getIconResId();
                String string = item.getText();
                if (resId <= 0 && TextUtils.isEmpty(string)) {
                    icon.setVisibility(View.GONE);
                } else {
                    if (resId > 0) {
                        icon.setText(resId);
                    } else {
                        icon.setText(string);
                    }
                    icon.setVisibility(View.VISIBLE);
                }
                int iconColor = item.getStyle();
                if (iconColor != 0) {
                    icon.setTextColor(iconColor);
                } else {
                    icon.setTextColor(
                            view.getContext().getResources().getColor(ColorRes2.cell_icon_default)
                    );
                }
            }
            // 设置名称
            TextView titleTv = ViewUtils2.findView(view, IdRes.cell_title);
            if (titleTv != null) {
                titleTv.setText(item.getTitle());
            }
            // The listener is replaced on every bind and captures this item, so a reused cell view
            // always reports the item it was last bound to.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onMenuItemClick(item, v);
                    }
                }
            });
        }

        @Override
        protected void bindViewHolder(ViewHolder holder, Integer groupNumber) {
            List<MenuItem2> items = itemsByGroup.get(groupNumber);
            if (items == null) {
                return;
            }
            View separator = holder.findView(IdRes.divider);
            // Only the last group row hides its separator, so no line sits under the bottom row.
            if (holder.getPosition() == getCount() - 1) {
                separator.setVisibility(View.GONE);
            } else {
                separator.setVisibility(View.VISIBLE);
            }

            ViewGroup container = (ViewGroup) holder.findView(IdRes.cell_container);
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) holder.findView(IdRes.cell_scroll);

            int childViewCount = container.getChildCount();
            int groupItemCount = items != null ? items.size() : 0;

            // Example: a container with 5 cells and a group of 3 items rebinds 3 cells and removes
            // the last 2; a container with 2 cells and a group of 4 rebinds 2 and inflates and
            // appends 2.
            int reusableViewCount = groupItemCount > childViewCount ? childViewCount : groupItemCount;
            for (int i = 0; i < reusableViewCount; i++) {
                View view = container.getChildAt(i);
                MenuItem2 menuItem = items.get(i);
                // 填充内容
                bindItemView(view, menuItem);
            }

            if (childViewCount > reusableViewCount) {
                container.removeViews(reusableViewCount, childViewCount - reusableViewCount);
            } else {
                for (int i = reusableViewCount; i < groupItemCount; i++) {
                    MenuItem2 menuItem = items.get(i);
                    View child = createItemView(CellPopupWindow.this.getContext());
                    // 设置子view
                    bindItemView(child, menuItem);
                    container.addView(child);
                }
            }
            // Cells already weighted 1 are left alone; the rest get width 0 and weight 1, so the
            // LinearLayout splits the row width evenly among them.
            if (stretchItems && !ViewUtils2.isHorizontalScrollable(horizontalScrollView)) {
                // 不需要横向滚动，但可能短一点，需要平均分配宽度
                for (int i = 0; i < childViewCount; i++) {
                    View child = container.getChildAt(i);
                    if (child == null) {
                        continue;
                    }
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                    if (params != null) {
                        if (1.f == params.weight) {
                            continue;
                        }
                        params.width = 0;
                        params.weight = 1.f;
                    } else {
                        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.weight = 1.f;
                    }
                    child.setLayoutParams(params);
                }

                // 重新计算布局
                for (int i = 0; i < childViewCount; i++) {
                    View child = container.getChildAt(i);
                    if (child == null) {
                        continue;
                    }
                    // A spec of 0 equals MeasureSpec.UNSPECIFIED with size 0, so each cell is
                    // re-measured at its natural size after its params change.
                    child.measure(0, 0);
                }
            }
        }

        private View createItemView(Context context) {
            // Inflated without a parent, so the layout root's params are dropped and addView falls
            // back to the container's default params until the stretching step sets its own.
            return View.inflate(context, LayoutIds.app_item_task_cell_view, null);
        }
    }
}

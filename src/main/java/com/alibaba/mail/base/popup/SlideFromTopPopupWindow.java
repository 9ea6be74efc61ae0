/*
 * Shows a ListView of MenuItem2 rows through TopMenuAdapter. The content slides down from one
 * content height above its place when shown and back up when dismissed. A row click goes to the
 * listener along with this popup. selectItem stores one position, and binding uses it to mark that
 * row's title and check view.
 */
package com.alibaba.mail.base.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.mail.base.popup.base.basepopup.BasePopupWindow;

import java.util.List;

import app.adapter.holder.ViewHolder;
import app.menu.MenuAdapter;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.resource.ColorRes2;
import app.resource.IdRes;
import app.resource.LayoutIds;
import app.util2.ViewUtils2;

/**
 * A menu that drops down from its anchor (the mail list's filter bar): the rows of
 * SlideFromBottomPopupWindow, entering from the top. The selected row is marked.
 */
public class SlideFromTopPopupWindow extends BasePopupWindow {
    /**
     * In milliseconds, shared by the enter and exit slides.
     */
    private static final int ANIM_DURATION = 200;

    private TopMenuAdapter adapter;
    private MenuItemClickListener<SlideFromTopPopupWindow> itemClickListener;

    public SlideFromTopPopupWindow(Activity context, int width) {
        super(context, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The base class inflates the layout and calls initView right away, so the adapter exists
        // once the constructor returns.
        setContentView(LayoutIds.view_slide_from_bottom_popup);
    }

    @Override
    public void initView(@NonNull View view) {
        super.initView(view);
        ListView listView = ViewUtils2.findView(view, IdRes.menu_list);
        adapter = new TopMenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            MenuItem2 item = adapter.getItemAt(position);
            // A disabled row keeps the popup open but is still reported to the listener.
            if (item.isEnabled()) {
                dismiss();
            }
            if (itemClickListener != null) {
                // The listener gets the popup itself, so it can call selectItem or dismiss.
                itemClickListener.onMenuItemClick(item, SlideFromTopPopupWindow.this);
            }
        });
    }

    @Override
    public void configure() {
        // The options must be set before super.configure(), which applies them and shows the
        // popup. BOTTOM places the content at the bottom of the full-window mask.
        setOutSideDismiss(true)
                .setBackPressEnable(true)
                .setPopupFadeEnable(true)
                .setPopupGravity(Gravity.BOTTOM)
                .setBackgroundColor(getContext().getResources().getColor(ColorRes2.popup_background))
                .setPopupGravityMode(BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR, BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR);
        super.configure();
    }

    @Override
    protected Animation createEnterAnimation() {
        // A Y start of -1 of its own height begins the content one content height above its
        // resting place.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(ANIM_DURATION);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    @Override
    protected Animation createExitAnimation() {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(ANIM_DURATION);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    public void setItemList(List<MenuItem2> items) {
        adapter.setItems(items);
    }

    public void selectItem(int position) {
        // -1 means no row is marked, and so does any position no row has. notifyDataSetChanged
        // rebinds the rows so the mark moves.
        adapter.selectedPosition = position;
        adapter.notifyDataSetChanged();
    }

    public void setOnMenuItemClickListener(MenuItemClickListener<SlideFromTopPopupWindow> listener) {
        this.itemClickListener = listener;
    }

    private class TopMenuAdapter extends MenuAdapter {
        private int selectedPosition = -1;

        TopMenuAdapter() {
            super(getContext(), LayoutIds.item_slide_from_bottom_menu);
        }

        @Override
        protected void bindViewHolder(ViewHolder holder, MenuItem2 item) {
            super.bindViewHolder(holder, item);
            // Compared with the position the holder reports. Both views are null-checked, so a row
            // layout without a title or check view still binds.
            boolean selected = holder.getPosition() == selectedPosition;
            TextView title = holder.getView(IdRes.title);
            if (title != null) {
                title.setActivated(selected);
            }
            View check = holder.getView(IdRes.check);
            if (check != null) {
                check.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        }
    }
}

/*
 * Slides a menu sheet up from the bottom of the screen on top of BasePopupWindow. The constructor
 * sets the content layout; initView, given that content view, finds the title area and list and
 * installs a BottomMenuAdapter; configure sets bottom gravity, outside-tap dismissal and a
 * background colour. The translate animations move the sheet one full height in and out. Items fed
 * through setItems or setItemList go to the adapter, which marks one selected row with a check and
 * hides the divider on the last row, and row clicks reach the listener through onItemClick.
 */
package com.alibaba.mail.base.popup;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.mail.base.popup.base.basepopup.BasePopupWindow;

import app.util2.ViewUtils2;

import java.util.Arrays;
import java.util.List;

import app.resource.ColorRes2;
import app.resource.IdRes;
import resource.IntegerRes;
import app.resource.LayoutIds;

import app.adapter.holder.ViewHolder;
import app.menu.MenuAdapter;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;

/**
 * 从底部弹出(items)
 *
 */
public class SlideFromBottomPopupWindow extends BasePopupWindow {
    /**
     * Created in initView, so setItems, setItemList and selectItem work only once the content view
     * has been set up.
     */
    private BottomMenuAdapter adapter;
    private ListView listView;
    private View titleContainer;
    private TextView titleView;

    private MenuItemClickListener<SlideFromBottomPopupWindow> itemClickListener;

    // 构造函数
    public SlideFromBottomPopupWindow(Activity context) {
        // Width defaults to MATCH_PARENT and height to WRAP_CONTENT.
        this(context, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public SlideFromBottomPopupWindow(Activity context, int width) {
        this(context, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public SlideFromBottomPopupWindow(Activity context, int width, int height) {
        super(context, width, height);
        setContentView(LayoutIds.view_slide_from_bottom_popup);
    }

    @Override
    public void initView(@NonNull View view) {
        super.initView(view);
        listView = ViewUtils2.findView(view, IdRes.menu_list);
        titleContainer = ViewUtils2.findView(view, IdRes.title_layout);
        titleView = ViewUtils2.findView(view, IdRes.title);
        adapter = new BottomMenuAdapter(getContext(), LayoutIds.item_slide_from_bottom_menu);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> onItemClick(parent, view1, position, id));
    }

    /**
     * Only enabled items dismiss the sheet; the listener is still called for disabled ones, so it
     * must check isEnabled itself if it should ignore them.
     */
    private void onItemClick(AdapterView parent, View view, int position, long id) {
        if (adapter.getItemAt(position).isEnabled()) {
            dismiss();
        }
        if (itemClickListener != null) {
            itemClickListener.onMenuItemClick(adapter.getItemAt(position), SlideFromBottomPopupWindow.this);
        }
    }

    @Override
    public void configure() {
        // Outside taps dismiss the sheet but the back key does not; the background colour comes
        // from the popup_background colour resource.
        setOutSideDismiss(true)
                .setBackPressEnable(false)
                .setPopupFadeEnable(true)
                .setPopupGravity(Gravity.BOTTOM)
                .setBackgroundColor(
                        getContext().getResources().getColor(ColorRes2.popup_background)
                )
                .setPopupGravityMode(BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR, BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR);

        super.configure();
    }

    @Override
    protected Animation createEnterAnimation() {
        // Y starts at 1.0 of the sheet's own height below its resting place and ends at 0, so it
        // rises from just off the bottom edge; X never changes.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(getContext().getResources().getInteger(IntegerRes.anim_duration));
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    @Override
    protected Animation createExitAnimation() {
        // The reverse of the enter animation: Y goes from 0 to one full height down, sliding the
        // sheet off the bottom edge.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(getContext().getResources().getInteger(IntegerRes.anim_duration));
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    /**
     * 设置菜单数据（每次都是全新的，没有做过重用之类的优化）
     *
     */
    public void setItemList(List<MenuItem2> items) {
        adapter.setItems(items);
    }

    /**
     * 设置菜单数据（每次都是全新的，没有做过重用之类的优化）
     *
     */
    public void setItems(MenuItem2... items) {
        if (items != null && items.length > 0) {
            // Arrays.asList gives a fixed-size list backed by the varargs array rather than a
            // copy.
            List<MenuItem2> itemList = Arrays.asList(items);
            setItemList(itemList);
        }
    }

    /**
     * show title
     */
    public void showTitle(int text) {
        // The title area is made visible only here; nothing in this class hides it again. The int
        // is passed to TextView.setText as a string resource id.
        titleContainer.setVisibility(View.VISIBLE);
        titleView.setText(text);
    }

    /**
     * 选中条目
     */
    public void selectItem(int location) {
        // Only stores the position; a row shows the change when it is next bound.
        adapter.setSelectedPosition(location);
    }

    /**
     * 注册列表项点击事件
     *
     */
    public void setOnMenuItemClickListener(MenuItemClickListener<SlideFromBottomPopupWindow> l) {
        this.itemClickListener = l;
    }

    public class BottomMenuAdapter extends MenuAdapter {
        /**
         * -1 means no row is selected, since no adapter position matches it.
         */
        private int selectedPosition = -1;

        public BottomMenuAdapter(Context context, int resId) {
            super(context, resId);
        }

        @Override
        protected void bindViewHolder(ViewHolder holder, MenuItem2 menu) {
            super.bindViewHolder(holder, menu);
            int pos = holder.getPosition();
            TextView menuText = (TextView) holder.findView(IdRes.title);
            TextView check = (TextView) holder.findView(IdRes.check);
            if (menuText != null) {
                if (selectedPosition == pos) {
                    menuText.setActivated(true);
                    check.setVisibility(View.VISIBLE);
                } else {
                    menuText.setActivated(false);
                    check.setVisibility(View.GONE);
                }
            }

            // Example: with 4 items, row 3 hides its divider and rows 0 to 2 show it, so no line
            // sits under the last row.
            holder.setVisibility(IdRes.divider, pos == SlideFromBottomPopupWindow.this.adapter.getCount() - 1 ? View.GONE : View.VISIBLE);
        }

        /**
         * 选中位置
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }
    }
}

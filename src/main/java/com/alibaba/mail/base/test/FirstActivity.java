/*
 * A demo screen that wires the buttons of the activity_main layout to the library's dialogs,
 * popups and router. onCreate sets the layout, back icon, title and ops menu, then finds views and
 * attaches click handlers. setupFloatActionView runs last because it uses the actionView field
 * assigned earlier in onCreate. Each menu helper builds its own list of three titled MenuItem2
 * entries with actions 3, 0 and 5 and hands it to one dialog or popup type. Item clicks either
 * open another screen through ActivityRouter under AppInfo.schemeBase or show a further popup.
 */
package com.alibaba.mail.base.test;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.component.FloatActionView;
import com.alibaba.mail.base.component.ResourceIds;
import com.alibaba.mail.base.dialog.MenuDialog;
import com.alibaba.mail.base.log.Logger;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.mail.base.popup.MenuPopupWindow;
import com.alibaba.mail.base.popup.SlideFromBottomPopupWindow;
import com.alibaba.mail.base.popup.SlideFromTopPopupWindow;

import java.util.ArrayList;
import java.util.List;

import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.route.ActivityRouter;
import app.route.AppInfo;

public class FirstActivity extends BaseActivity {

    private FloatActionView actionView;
    private TextView descView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.LayoutIds.activity_main);
        setLeftButton(ResourceIds.DrawableIds.base_icon_back);
        setTitle("标题");

        setupOpsMenu();

        // This field must be assigned before setupFloatActionView at the end of onCreate calls
        // setItems on it; moving that call above this line would dereference a null field.
        actionView = (FloatActionView) findViewById(ResourceIds.ViewIds.action_view);

        // 多选
        descView = (TextView) findViewById(ResourceIds.ViewIds.desc_view);
        // Tapping the description opens the /mediaselect route with the extras bundle carrying
        // maxCount 3.
        descView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putInt("maxCount", 3);
                ActivityRouter.openUrlWithExtras(FirstActivity.this, AppInfo.schemeBase + "/mediaselect", extras);
            }
        });
        // 自定义对话框
        findViewById(ResourceIds.ViewIds.custom_dialog).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCustomDialog();
            }
        });

        // 自定义菜单
        findViewById(ResourceIds.ViewIds.menu_dialog).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenuDialog();
            }
        });

        // Popup from top
        findViewById(ResourceIds.ViewIds.slide_from_top).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSlideFromTopPopup(v);
            }
        });

        // Popup from bottom
        findViewById(ResourceIds.ViewIds.slide_from_bottom).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });

        // Normal Popup
        findViewById(ResourceIds.ViewIds.menu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenuPopup(v);
            }
        });

        // The home and login handlers have empty bodies, so taps on these views trigger nothing
        // from this class.
        findViewById(ResourceIds.ViewIds.home).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        findViewById(ResourceIds.ViewIds.richedit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityRouter.openUrl(FirstActivity.this, AppInfo.schemeBase + "/testrichedit");
            }
        });

        findViewById(ResourceIds.ViewIds.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The title bar's left button, given the back icon above, opens the same menu popup as the
        // menu button, anchored to the left button itself.
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenuPopup(view);
            }
        });

        setupFloatActionView();
    }

    /**
     * 自定义对话框
     */
    private void showCustomDialog() {
        // 自定义对话框
        CustomAlertDialog builder = new CustomAlertDialog(FirstActivity.this);
        // Title, message, cancelable flag and all three buttons are set before show(); each button
        // listener is empty, so a press adds no action of its own.
        builder.setTitle("对话框测试");
        builder.setMessage("设置内容");
        builder.setCancelable(true);
        builder.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        builder.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        builder.setNeutralButton("重置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        builder.show();
    }

    /**
     * The dialog is shown first and receives its items afterwards, so setItems acts on a dialog
     * that is already visible; no item click listener is attached here.
     */
    private void showMenuDialog() {
        MenuItem2 item1 = MenuItem2.ofTitle(3, "复制");
        MenuItem2 item2 = MenuItem2.ofTitle(0, "删除");
        MenuItem2 item3 = MenuItem2.ofTitle(5, "分享");

        MenuDialog dialog = new MenuDialog(FirstActivity.this);
        dialog.show();

        ArrayList<MenuItem2> items = new ArrayList<>();
        items.add(item1);
        items.add(item2);
        items.add(item3);
        dialog.setItems(items);
    }

    /**
     * 弹出菜单
     */
    private void showPopupMenu() {
        // The items are set and configure() is called before the click listener is attached; no
        // show method is called in this method.
        MenuItem2 item1 = MenuItem2.ofTitle(3, "复制");
        MenuItem2 item2 = MenuItem2.ofTitle(0, "删除");
        MenuItem2 item3 = MenuItem2.ofTitle(5, "分享");

        ArrayList<MenuItem2> items = new ArrayList<>();
        items.add(item1);
        items.add(item2);
        items.add(item3);
        SlideFromBottomPopupWindow popupMenu = new SlideFromBottomPopupWindow(FirstActivity.this);
        popupMenu.setItemList(items);
        popupMenu.configure();
        popupMenu.setOnMenuItemClickListener(new MenuItemClickListener<SlideFromBottomPopupWindow>() {

            @Override
            public void onMenuItemClick(MenuItem2 item, SlideFromBottomPopupWindow popupMenu) {
                // Every item, whichever was tapped, logs the popup content's current height and
                // then opens the /test route.
                Logger.log("FirstActivity", "popup height: " + popupMenu.getContentView().getHeight());
                openTest();
            }

        });
    }

    private void showSlideFromTopPopup(View v) {
        MenuItem2 item1 = MenuItem2.ofTitle(3, "复制");
        MenuItem2 item2 = MenuItem2.ofTitle(0, "删除");
        MenuItem2 item3 = MenuItem2.ofTitle(5, "分享");

        ArrayList<MenuItem2> items = new ArrayList<>();
        items.add(item1);
        items.add(item2);
        items.add(item3);
        // Besides the activity, the constructor takes ViewGroup.LayoutParams.MATCH_PARENT as a
        // size argument.
        SlideFromTopPopupWindow popupMenu = new SlideFromTopPopupWindow(FirstActivity.this, ViewGroup.LayoutParams.MATCH_PARENT);
        popupMenu.setItemList(items);
        // Both configure() and showAsDropDown(v) are called, in this order.
        popupMenu.configure();
        popupMenu.showAsDropDown(v);
    }

    /**
     * 菜单Popup
     */
    private void showMenuPopup(View v) {
        MenuItem2 item1 = MenuItem2.ofTitle(3, "复制");
        MenuItem2 item2 = MenuItem2.ofTitle(0, "删除");
        MenuItem2 item3 = MenuItem2.ofTitle(5, "分享");

        ArrayList<MenuItem2> items = new ArrayList<>();
        items.add(item1);
        items.add(item2);
        items.add(item3);
        // Unlike the two slide popups, this one gets no configure() call and no item listener; it
        // only receives the list and is anchored to the given view.
        MenuPopupWindow menuPopup = new MenuPopupWindow(FirstActivity.this);
        menuPopup.setItemList(items);
        menuPopup.showAnchoredTo(v);
    }

    /**
     * 操作菜单区域
     */
    private void setupOpsMenu() {
        // Ops items carry only an action id and an icon, so the listener below tells them apart by
        // getAction().
        MenuItem2 item1 = MenuItem2.ofActionAndIcon(3, ResourceIds.DrawableIds.base_icon_send);
        MenuItem2 item2 = MenuItem2.ofActionAndIcon(0, ResourceIds.DrawableIds.base_icon_inbox);

        ArrayList<MenuItem2> items = new ArrayList<>();
        items.add(item1);
        items.add(item2);
        MenuItemClickListener<View> listener = new MenuItemClickListener<View>() {

            @Override
            public void onMenuItemClick(MenuItem2 item, View v) {
                Toast.makeText(FirstActivity.this, "item action: " + item.getAction() + " clicked", Toast.LENGTH_SHORT).show();
                // The clicked view's parent is cast to View before reading its measured width, so
                // the ops item is expected to sit inside a View parent.
                Logger.log("FirstActivity", "parent width: " + ((View) v.getParent()).getMeasuredWidth());
                // Action 3 (send icon) opens the single-choice list; action 0 (inbox icon) shows
                // the menu popup anchored to the tapped item. Any other nonzero action would also
                // take the first branch.
                if (item.getAction() != 0) {
                    openSingleChoice();
                } else {
                    showMenuPopup(v);
                }
            }
        };
        addOpsItems(items, listener);
    }

    /**
     * 浮动操作区域
     */
    private void setupFloatActionView() {
        // Same two icon items as the ops menu, but the float view's listener below does not look
        // at which item was tapped.
        MenuItem2 item1 = MenuItem2.ofActionAndIcon(3, ResourceIds.DrawableIds.base_icon_send);
        MenuItem2 item2 = MenuItem2.ofActionAndIcon(0, ResourceIds.DrawableIds.base_icon_inbox);

        ArrayList<MenuItem2> items = new ArrayList<>();
        items.add(item1);
        items.add(item2);
        /**
         * 添加浮动图标按钮
         */
        actionView.setItems(items);
        actionView.setOnMenuItemClickListener(new MenuItemClickListener<View>() {

            @Override
            public void onMenuItemClick(MenuItem2 item, View v) {
                Bundle bundle = new Bundle();
                // 100 * 1024L = 102400; the L suffix makes the product a long, matching putLong.
                // Both items open /fileselect with this size and maxCount 10.
                bundle.putLong("extra_max_file_size", 100 * 1024L);
                bundle.putInt("maxCount", 10);
                ActivityRouter.openUrlWithExtras(FirstActivity.this, AppInfo.schemeBase + "/fileselect", bundle);
            }
        });
    }

    private void openSingleChoice() {
        ActivityRouter.openUrl(FirstActivity.this, AppInfo.schemeBase + "/singlechoicelistactivity");
    }

    private void openTest() {
        ActivityRouter.openUrl(FirstActivity.this, AppInfo.schemeBase + "/test");
    }

    /**
     * BaseActivity hook: a white status bar here, and the override below turns the action bar on
     * for this screen.
     */
    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isEnableActionBar() {
        return true;
    }
}

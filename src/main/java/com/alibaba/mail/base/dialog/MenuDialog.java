/*
 * Shows an Android dialog with no window title, an optional title view and a ListView of MenuItem2
 * entries backed by a MenuAdapter. Callers set items, title, gravity, listeners and the persistent
 * flag on the instance and then show it. onCreate reads the title, width and persistent flag once
 * at that point, while both listeners are read from their fields at each tap. A tap dismisses the
 * dialog only for enabled items but is always reported to the MenuItemClickListener with this
 * dialog. A long press goes to the optional AdapterView listener and is always consumed.
 */
package com.alibaba.mail.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;

import app.resource.DrawableIds;
import app.resource.LayoutIds;
import app.resource.IdRes;

import app.menu.MenuAdapter;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;

public class MenuDialog extends Dialog implements DialogInterface.OnKeyListener {

    /**
     * Every method first checks AndroidInstantRuntime.support for its key; when that returns true,
     * the arguments go to ipc$dispatch and the body below is skipped.
     */
    private static transient IpChange $ipChange;

    /**
     * Window attributes fetched in onCreate, adjusted for size and written back to the window.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Window width in pixels; 0, its initial value, means wrap content.
     */
    private int width;
    private TextView titleView;
    private ListView listView;
    private Context context;
    private MenuAdapter adapter;
    private String title;
    private MenuItemClickListener<MenuDialog> menuListener;
    private AdapterView.OnItemLongClickListener longClickListener;

    /**
     * When true, cancel, outside touches and the back key through onKey are all blocked.
     */
    private boolean persistent = false; // 是否能被物理按键取消?


    /**
     * Returns true in every case, so the long press is consumed and no click follows, even with no
     * listener; the listener's own return value is ignored.
     */
    private boolean dispatchLongClick(AdapterView parent, View view, int position, long id) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(parent, view, position, id);
        }
        return true;
    }

    public MenuDialog(Context context) {
        super(context);
        getWindow()
            .setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                      WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        this.context = context;
        // The adapter exists from construction, so items set before onCreate are bound once the
        // list is created.
        this.adapter = new MenuAdapter(context, LayoutIds.menu_dialog_item);
    }

    public MenuItem2 getItem(int index) {
        if (AndroidInstantRuntime.support($ipChange, "1329662068")) {
            return (MenuItem2) $ipChange.ipc$dispatch("1329662068",
                new Object[] {this, index});
        }
        if (adapter == null) {
            return null;
        }
        // Negative or out-of-range indices return null instead of throwing.
        if ((index >= 0) && (index < adapter.getCount())) {
            return adapter.getItem(index);
        }
        return null;
    }

    public void setItems(ArrayList<MenuItem2> items) {
        if (AndroidInstantRuntime.support($ipChange, "437831244")) {
            $ipChange.ipc$dispatch("437831244", new Object[] {this, items});
            return;
        }
        // Replaces the whole list; notifyDataSetChanged refreshes it if the dialog is already
        // showing.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public void addItems(MenuItem2... items) {
        if (AndroidInstantRuntime.support($ipChange, "-1955722929")) {
            $ipChange.ipc$dispatch("-1955722929", new Object[] {this, items});
            return;
        }
        // Null or empty input leaves the current items untouched.
        if ((items == null) || (items.length <= 0)) {
            // do nothing
            return;
        } else {
            // The varargs are copied into a list that then replaces, rather than extends, the
            // adapter's items.
            ArrayList<MenuItem2> new_items = new ArrayList<MenuItem2>(items.length);
            for (MenuItem2 item : items) {
                new_items.add(item);
            }
            adapter.setItems(new_items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AndroidInstantRuntime.support($ipChange, "1252222323")) {
            $ipChange.ipc$dispatch("1252222323", new Object[] {this, savedInstanceState});
            return;
        }
        // A window feature must be requested before content is added, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.menu_dialog);
        layoutParams = this.getWindow().getAttributes();
        // A width of 0 gives WRAP_CONTENT; the height always wraps.
        layoutParams.width = (width == 0) ? ViewGroup.LayoutParams.WRAP_CONTENT : width;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(layoutParams);
        titleView = (TextView) findViewById(IdRes.title);
        listView = (ListView) findViewById(IdRes.list);
        // The title is read only here, so setTitleText or setTitle called after creation does not
        // reach the view; a null or empty title leaves the view as the layout defines it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AndroidInstantRuntime.support($ipChange, "-406105048")) {
                    $ipChange.ipc$dispatch("-406105048",
                        new Object[] {this, parent, view, position, id});
                    return;
                }
                // Disabled items keep the dialog open but are still passed to menuListener; the
                // item is looked up by position on each tap.
                if (adapter.getItemAt(position).isEnabled()) {
                    dismiss();
                }
                if (menuListener != null) {
                    menuListener.onMenuItemClick(adapter.getItemAt(position),
                                                 MenuDialog.this);
                }
            }
        });
        listView.setOnItemLongClickListener(this::dispatchLongClick);
        // persistent is read only here, so it has to be set before the dialog is created.
        this.setCancelable(!persistent);
        this.setCanceledOnTouchOutside(!persistent);
        // Replaces the window's default background with the dialog drawable from the app's
        // resources.
        getWindow().setBackgroundDrawable(getContext().getResources()
            .getDrawable(DrawableIds.dialogBackground));
    }

    public static MenuDialog create(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "1582211986")) {
            return (MenuDialog) $ipChange.ipc$dispatch("1582211986",
                new Object[] {context});
        }
        return new MenuDialog(context);
    }

    public void setGravity2(int gravity) {
        if (AndroidInstantRuntime.support($ipChange, "730302067")) {
            $ipChange.ipc$dispatch("730302067", new Object[] {this, gravity});
            return;
        }
        // Applies straight to the window, so it works before or after the dialog is shown.
        this.getWindow().setGravity(gravity);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        if (AndroidInstantRuntime.support($ipChange, "-1709641588")) {
            $ipChange.ipc$dispatch("-1709641588", new Object[] {this, listener});
            return;
        }
        longClickListener = listener;
    }

    public void setMenuItemClickListener(MenuItemClickListener<MenuDialog> listener) {
        if (AndroidInstantRuntime.support($ipChange, "-235759392")) {
            $ipChange.ipc$dispatch("-235759392", new Object[] {this, listener});
            return;
        }
        this.menuListener = listener;
    }

    public void setTitleText(String title) {
        if (AndroidInstantRuntime.support($ipChange, "-498604848")) {
            $ipChange.ipc$dispatch("-498604848", new Object[] {this, title});
            return;
        }
        this.title = title;
    }

    /**
     * 是否可以被返回键/物理按键关闭？
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (AndroidInstantRuntime.support($ipChange, "-1365695083")) {
            return (Boolean) $ipChange.ipc$dispatch("-1365695083",
                new Object[] {this, dialog, keyCode, event});
        }
        // Returns true, consuming the event, only for the back key while persistent; otherwise the
        // key goes on to default handling.
        return persistent && (KeyEvent.KEYCODE_BACK == keyCode);
    }

    // 设置 title
    @Override
    public void setTitle(int titleId) {
        if (AndroidInstantRuntime.support($ipChange, "-908397763")) {
            $ipChange.ipc$dispatch("-908397763", new Object[] {this, titleId});
            return;
        }
        // Stores the string for the custom title view instead of setting the window title,
        // resolving the id through the constructor's context.
        this.title = context.getString(titleId);
    }
}

/*
 * Binds MenuItem2 values into menu rows inflated from the layout resource given to the
 * constructor. It fills an optional icon view, title view and subtitle view, and the layout may or
 * may not contain each of them.
 */
package app.menu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mail.base.widget.IconFontTextView;

import java.util.List;

import app.adapter.SimpleAdapter;
import app.adapter.holder.ViewHolder;

import app.resource.IdRes;

public class MenuAdapter extends SimpleAdapter<MenuItem2> {

    public MenuAdapter(Context context, int menuItemResId) {
        super(context, menuItemResId);
    }

    public MenuAdapter(Context context, int menuItemResId, List<MenuItem2> items) {
        super(context, menuItemResId, items);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, MenuItem2 item) {
        // Each view lookup is null-checked, so this one bind method serves layouts that lack the
        // icon, title or subtitle view.
        IconFontTextView iconTv = (IconFontTextView) holder.getView(IdRes.icon);
        if (iconTv != null) {
            int iconResId = item.getIconResId();
            String icon = item.getText();

            // A positive icon resource wins over the text. Items from ofTitle carry -1 and no
            // text, so ofTitle(5, "Reply") hides the icon view.
            if (iconResId > 0 || !TextUtils.isEmpty(icon)) {
                if (iconResId > 0) {
                    iconTv.setText(iconResId);
                } else {
                    iconTv.setText(icon);
                }

                // Visibility is set on both branches so the view reflects only the current item,
                // whatever state it had before.
                iconTv.setVisibility(View.VISIBLE);
            } else {
                iconTv.setVisibility(View.GONE);
            }
        }

        TextView titleTv = (TextView) holder.getView(IdRes.title);
        if (titleTv != null) {
            titleTv.setText(item.getTitle());
        }

        TextView subtitleTv = (TextView) holder.getView(IdRes.subtitle);
        if (subtitleTv != null) {
            // A null or empty subtitle hides the view, so items without one take no extra space.
            if (!TextUtils.isEmpty(item.getSubtitle())) {
                subtitleTv.setText(item.getSubtitle());
                subtitleTv.setVisibility(View.VISIBLE);

            } else {
                subtitleTv.setVisibility(View.GONE);
            }
        }

    }
}

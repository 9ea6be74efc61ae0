/*
 * Builds the rows of a navigation menu from the list given to setList, one row per index. setList
 * must come before getItemView, which reads the entry at the index and fills a freshly inflated
 * row with its name and, when present, its icon.
 */
package com.alipay.mobile.h5container.api;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.mobile.nebula.view.H5NavMenuItem;
import com.alipay.mobile.nebula.view.H5ToolMenuView;

import dc.ResIds;
import dc.ResLayouts;

import java.util.List;

public class H5ToolMenu implements H5ToolMenuView {
    List<H5NavMenuItem> menuList;

    @Override
    public void setList(List<H5NavMenuItem> list) {
        menuList = list;
    }

    @Override
    public View getItemView(int index, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against parent without attaching, so parent's layout params apply while the
        // caller adds the row itself.
        View itemView = inflater.inflate(ResLayouts.menu_item, parent, false);
        // Both the row and its text carry the index as a tag, so a click handler can map either
        // one back to the list entry.
        itemView.setTag(index);

        H5NavMenuItem item = menuList.get(index);
        TextView textView = (TextView) itemView.findViewById(ResIds.menu_item_text);
        textView.setText(item.name);
        textView.setTag(index);
        ImageView imageView = (ImageView) itemView.findViewById(ResIds.menu_item_icon);
        // Without an icon the image view keeps whatever visibility the layout gives it.
        if (item.icon != null && imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(item.icon);
        }

        return itemView;
    }
}

/*
 * Inflates a toolbar layout and turns taps on its back, close and reload views into named events
 * sent to the attached H5Page. setH5Page must be called before any of those views is clicked,
 * because onClick uses the page without a check. The show methods only toggle visibility. Close is
 * hidden with INVISIBLE, so it keeps its layout space, while the reload views and the whole bar
 * use GONE and give their space up.
 */
package com.alipay.mobile.h5container.api;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alipay.mobile.nebula.view.H5ToolBarView;

import dc.ResIds;
import dc.ResLayouts;

public class H5ToolBar implements H5ToolBarView, View.OnClickListener {
    public H5Page h5Page;
    public View content;
    public View llBack;
    public View tvClose;
    public ImageView ivMenu;
    public View ivReload;
    public View pbReload;

    public H5ToolBar(Context context) {
        // Inflated with a null parent, so the root comes back unattached and the caller places it
        // through getContentView.
        content = LayoutInflater.from(context).inflate(ResLayouts.toolbar, null);
        llBack = content.findViewById(ResIds.toolbar_back);
        tvClose = content.findViewById(ResIds.toolbar_close);
        ivMenu = (ImageView) content.findViewById(ResIds.toolbar_menu);
        ivReload = content.findViewById(ResIds.toolbar_reload);
        pbReload = content.findViewById(ResIds.toolbar_reload_progress);

        // The menu image view gets no click listener here, so its taps produce no toolbar event.
        llBack.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        ivReload.setOnClickListener(this);
        // Close starts hidden until showClose(true) is called.
        tvClose.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // View.equals is identity by default, so only these exact child views match, and any other
        // view sends nothing.
        if (v.equals(llBack)) {
            h5Page.sendEvent("h5ToolbarBack",null);
        } else if (v.equals(tvClose)) {
            h5Page.sendEvent("h5ToolbarClose",null);
        } else if (v.equals(ivReload)) {
            h5Page.sendEvent("h5ToolbarReload",null);
        }
    }

    @Override
    public View getContentView() {
        return content;
    }

    @Override
    public ImageView getMenuView() {
        return ivMenu;
    }

    @Override
    public void setH5Page(H5Page h5Page) {
        this.h5Page = h5Page;
    }

    @Override
    public void setMenuImageResource(int resId) {
        ivMenu.setImageResource(resId);
    }

    @Override
    public void showClose(boolean flag) {
        tvClose.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showImageViewReload(boolean flag) {
        ivReload.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgressBarReload(boolean flag) {
        pbReload.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showToolBar(boolean flag) {
        content.setVisibility(flag ? View.VISIBLE : View.GONE);
    }
}

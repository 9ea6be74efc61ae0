package com.alibaba.openim.demo.imkit.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The views of one list row: the row is inflated from getLayoutId, its views found once in
 * initView, and the holder kept as the row view's tag. parentView is the list the row is shown in;
 * the tag is what the row was last bound for.
 */
public abstract class ViewHolder {
    public View parentView;
    private Object tag;

    public View inflate(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        parentView = parent;
        initView(view);
        view.setTag(this);
        return view;
    }

    protected abstract void initView(View view);

    protected abstract int getLayoutId();

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}

/*
 * Measures every adapter item to find the widest, then forces the list to exactly that width plus
 * its horizontal padding, whatever width the parent offers. onMeasure calls getMaxItemWidth on
 * each measure pass, so every pass builds or rebinds a view for every item.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * 重写了onMeasure，遍历每一个子项View，找出最宽的那个，作为列表的宽度。
 */
public class WrapContentListView extends ListView {
    private static transient /* synthetic */ IpChange $ipChange;

    public WrapContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns 0 with no adapter or no items; otherwise the largest measured width, e.g. items 120,
     * 340 and 200 wide give 340.
     */
    public int getMaxItemWidth() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1158755075")) {
            return ((Integer) ipChange.ipc$dispatch("-1158755075", new Object[]{this})).intValue();
        }
        int maxWidth = 0;
        Adapter adapter = getAdapter();
        if (adapter == null) {
            return 0;
        }
        int itemCount = adapter.getCount();
        if (itemCount <= 0) {
            return 0;
        }
        View listItem = null;
        int i = 0;
        while (i < itemCount) {
            try {
                // The previous item view is passed back as convertView, so an adapter that reuses
                // it binds every position into one view.
                listItem = adapter.getView(i, listItem, this);
                if (listItem != null) {
                    // measure(0, 0) passes UNSPECIFIED specs, so each item takes its natural
                    // width.
                    listItem.measure(0, 0); // 计算子项View 的宽高
                    int itemWidth = listItem.getMeasuredWidth(); // 获取子项View 的宽
                    if (itemWidth > maxWidth) {
                        maxWidth = itemWidth;
                    }
                }
                i++;
            } catch (Throwable e) {
                e.fillInStackTrace();
                e.printStackTrace();
                break;
            }
        }
        return maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1539431572")) {
            ipChange.ipc$dispatch("1539431572", new Object[]{this, Integer.valueOf(widthMeasureSpec), Integer.valueOf(heightMeasureSpec)});
            return;
        }
        // 从最大的item中设置宽度
        widthMeasureSpec = MeasureSpec.makeMeasureSpec((getPaddingLeft() + getPaddingRight()) + getMaxItemWidth(), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public WrapContentListView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }
}

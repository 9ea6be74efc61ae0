/*
 * Top-level menu with up to four entries: the first component BarrierWndManager returns for MUVP,
 * the first for CFG, and two built-in entries for UED and performance. Construction runs
 * FloatMenu's private init first, which inflates the layout, then this class's own init, which
 * collects the entries and passes them to setButtons. The built-in entries read their click
 * listeners from fields that setComponentClickListeners sets.
 */
package com.taobao.barrier.fab;

import android.content.Context;
import android.util.AttributeSet;

import com.taobao.barrier.core.R;

import java.util.ArrayList;
import java.util.List;

public class LevelOneMenu extends FloatMenu {

    private IBarrierUIComponent.OnComponentClicked mUedClicked;
    private IBarrierUIComponent.OnComponentClicked mPerfClicked;

    public LevelOneMenu(Context context) {
        super(context);
        init(context);
    }

    public LevelOneMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LevelOneMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        // This yields two to four entries: 2 or 4 entries give two columns, and 3 give one row of
        // three.
        final List<IBarrierUIComponent> componetList = new ArrayList<>();
        // Each category adds at most its first item; a null or empty list is skipped.
        List<IBarrierUIComponent> muvpList = BarrierWndManager.getUIAwareBeanList(IBarrierUIComponent.Category.MUVP);
        if (null!=muvpList && muvpList.size()>0) {
            componetList.add(muvpList.get(0));
        }
        List<IBarrierUIComponent> configList = BarrierWndManager.getUIAwareBeanList(IBarrierUIComponent.Category.CFG);
        if (null!=configList && configList.size()>0) {
            componetList.add(configList.get(0));
        }
        // The title is read from string resources through the captured context on every title()
        // call.
        componetList.add(new IBarrierUIComponent() {
            @Override
            public int iconRes() {
                return R.drawable.ic_ued;
            }

            @Override
            public String title() {
                return context.getString(R.string.title_ued);
            }

            @Override
            public Category category() {
                return null;
            }

            @Override
            public OnComponentClicked getOnComponentClicked() {
                // Reads the field at call time, so it returns null until
                // setComponentClickListeners has run.
                return mUedClicked;
            }

            @Override
            public OnComponentActionClosed getOnComponentClosed() {
                return null;
            }
        });
        componetList.add(new IBarrierUIComponent() {
            @Override
            public int iconRes() {
                return R.drawable.ic_perf;
            }

            @Override
            public String title() {
                return context.getString(R.string.title_perf);
            }

            @Override
            public Category category() {
                return null;
            }

            @Override
            public OnComponentClicked getOnComponentClicked() {
                return mPerfClicked;
            }

            @Override
            public OnComponentActionClosed getOnComponentClosed() {
                return null;
            }
        });
        setButtons(componetList);
    }

    /**
     * From this call on, the built-in UED and performance entries return these listeners from
     * getOnComponentClicked.
     */
    public void setComponentClickListeners(IBarrierUIComponent.OnComponentClicked uedlistener,
            IBarrierUIComponent.OnComponentClicked perflistener) {
        mUedClicked = uedlistener;
        mPerfClicked = perflistener;
    }
}

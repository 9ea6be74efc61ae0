package com.alibaba.alimei.view.popdown;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A drop-down whose rows are single-choice: the chosen row stays checked; the point image beside
 * the title shows while the list is open.
 */
public class CheckBoxPopDownWindow extends DropDownPopWindow {

    private final ImageView mPoint;
    private int mSelection = 0;

    public CheckBoxPopDownWindow(Activity activity, View anchor, ImageView point,
                                 DropDownPopWindowListener listener) {
        super(activity, anchor, listener);
        mPoint = point;
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mPoint != null) {
                    mPoint.setSelected(false);
                }
            }
        });
    }

    @Override
    protected int rowLayout() {
        return android.R.layout.simple_list_item_single_choice;
    }

    @Override
    protected void onRowClick(AdapterView<?> parent, View view, int position, long id) {
        mSelection = position;
        updateSelection();
        super.onRowClick(parent, view, position, id);
    }

    /** Checks the chosen row again (after the items changed, the first row if it is gone). */
    public void updateSelection() {
        if (mSelection >= mItems.size()) {
            mSelection = 0;
        }
        if (!mItems.isEmpty()) {
            mListView.setItemChecked(mSelection, true);
        }
    }

    @Override
    public void show() {
        super.show();
        if (mPoint != null) {
            mPoint.setSelected(true);
        }
    }

    /** Checks the first row again. */
    public void resetSelection() {
        mSelection = 0;
        updateSelection();
    }
}

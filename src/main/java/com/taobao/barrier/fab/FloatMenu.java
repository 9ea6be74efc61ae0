/*
 * A menu that lays item components out as a grid of ripple cells and closes through
 * BarrierWndManager.MenuControl when the empty area, the quit view or the back key is used.
 * setButtons rebuilds the table from a component list, using two columns for an even count and
 * three for an odd one, and pads the last row with blank cells. Each filled cell reports its
 * component to MenuControl.onMenuItemClicked once its ripple finishes.
 */
package com.taobao.barrier.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.taobao.barrier.core.R;

import java.util.List;

class FloatMenu extends FrameLayout {
    private static final int COLUMN_NUM_3 = 3;
    private static final int COLUMN_NUM_2 = 2;

    private TableLayout  mTableLayout;
    private int          mColumnNum;
    private View         mCancalView;

    /**
     * Set on the frame itself, so clicks that no child consumes close the menu.
     */
    private final View.OnClickListener mOnEmptyAreaClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BarrierWndManager.MenuControl.closeMenu();
        }
    };

    public FloatMenu(Context context) {
        super(context);
        init(context);
    }

    public FloatMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setLayerType(LAYER_TYPE_HARDWARE, null);
        LayoutInflater.from(context).inflate(R.layout.layout_floatmenu, this);
        mTableLayout = (TableLayout) findViewById(R.id.fm_tablelayout);
        this.setOnClickListener(mOnEmptyAreaClicked);

        mCancalView = findViewById(R.id.fm_quit);
        mCancalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BarrierWndManager.MenuControl.closeMenu();
            }
        });
    }

    /**
     * Old rows are cleared first, so a null or empty list leaves an empty table.
     */
    public void setButtons(List<IBarrierUIComponent> items) {
        mTableLayout.removeAllViews();
        if (null == items || items.size()<=0) {
            return;
        }
        Context context = getContext();
        context.getResources();
        TableRow row = null;
        int ii = 0;
        final int COUNT = items.size();
        int emptyCount = 0;
        // For example, 4 items give 2 columns in 2 full rows, and 5 items give 3 columns: a full
        // row, then 2 items and 1 blank cell.
        if (COUNT % COLUMN_NUM_2 == 0) {
            mColumnNum = COLUMN_NUM_2;
        } else {
            mColumnNum = COLUMN_NUM_3;
        }

        for (int i = 0; i < COUNT ; i++) {
            final IBarrierUIComponent btn= items.get(i);
            RippleView view = inflateItemView(context, btn);
            if (null==row) {
                row = new TableRow(context);
            }
            row.addView(view, rowLayoutParams());
            // ii is the column index within the current row; when the row is full it is added to
            // the table and the next item starts a new one.
            if (ii==mColumnNum-1) {
                mTableLayout.addView(row, tableLayoutParams());
                row = null;
            }
            // At the last item this counts the cells left in its row; it is zero when that item
            // just filled the row, in which case row is already null.
            if (i == COUNT-1) {
                emptyCount = mColumnNum - ii -1;
            }
            ii++;
            if (ii>=mColumnNum) {
                ii = 0;
            }
        }
        // fill the last row with empty items
        if (emptyCount>0 && null!=row) {
            for (int i = 0; i < emptyCount; i++) {
                RippleView view = inflateItemView(context, null);
                row.addView(view, rowLayoutParams());
            }
            // A partial row has not been added inside the loop, so it is added here after padding.
            mTableLayout.addView(row, tableLayoutParams());
        }
    }

    //close menu on back key
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up closes the menu; the matching key-down still goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
            BarrierWndManager.MenuControl.closeMenu();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private TableRow.LayoutParams rowLayoutParams() {
        // A weight of 1 spreads the cells evenly across the row.
        TableRow.LayoutParams rowLf = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT, 1);
        rowLf.gravity = Gravity.CENTER;
        return rowLf;
    }

    private TableLayout.LayoutParams tableLayoutParams() {
        // A weight of 1 lets the rows share the table's height.
        return new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT, 1);
    }

    /**
     * A null component gives a blank filler cell with no text, icon or listener.
     */
    private RippleView inflateItemView(Context context, final IBarrierUIComponent btn) {
        RippleView rv = (RippleView) LayoutInflater.from(context).inflate(
                R.layout.layout_floatmenu_item, null);
        final TextView tv = (TextView) rv.findViewById(R.id.fm_item_tv);
        if (null!=btn) {
            // The tag stores the component's click listener as it is at inflation time.
            tv.setTag(btn.getOnComponentClicked());
            // An iconRes of 0 means no icon; otherwise the icon is drawn above the text.
            if (0!=btn.iconRes()) {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, btn.iconRes(), 0, 0);
            }
            tv.setText(btn.title());
            // The click is reported once the ripple animation completes, not on the touch itself.
            rv.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView tt) {
                    BarrierWndManager.MenuControl.onMenuItemClicked(btn, FloatMenu.this);
                }
            });
        }
        return rv;
    }
}

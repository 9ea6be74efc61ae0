/*
 * Full-width dialog with an optional title, then either a scrollable list of selectable items or a
 * single message, then an optional pair of buttons. onCreate sets the layout and looks up the
 * views. showDialog calls show() first so those views exist, then fills them and replaces the
 * earlier content of the item area. An item tap reports the chosen item's id to an
 * ItemChoiceSelectListener, and a button tap reports to a DialogInterface.OnClickListener. Callers
 * can also store a free string with the dialog through the bind-data getter and setter.
 */
package com.alipay.mobile.nebula.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import dc.ResColors;
import dc.ResDimens;
import dc.ResDrawables;
import dc.ResIds;
import dc.ResLayouts;
import dc.ResStyles;

import java.util.List;

public class H5CustomDialog extends Dialog {

    /**
     * A string attached by callers through the getter and setter; the dialog itself never reads
     * it.
     */
    private String            mBindData;
    private LinearLayout      mItemLayout;
    private Button            mRightBtn;
    private Button            mLeftBtn;
    private LinearLayout      mBtnLayout;
    private View              mBtnSeprator;
    private View              mTitleSeprator;
    private TextView          mTitle;
    /**
     * The activity builds the views and supplies the display width for the window size.
     */
    private Activity          mActivity;

    public H5CustomDialog(Activity activity) {
        super(activity, ResStyles.customDialog);
        mActivity = activity;
    }

    /**
     * Builds a vertical column with one TextView per item and a 1-pixel divider between
     * neighbours, wrapped in a ScrollView so the list can scroll when it is taller than the
     * dialog. Each row carries its MenuItem as a tag, and the click handler reads the tag back to
     * report mItemId. For three items the column holds row, line, row, line, row: five children.
     */
    private ViewGroup getChoiceDialogContentView(List<MenuItem> itemList,
                                                 final ItemChoiceSelectListener listener,
                                                 final boolean canceledOnItemClick) {
        ScrollView scrollView = new ScrollView(mActivity);
        scrollView.setVerticalFadingEdgeEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalFadingEdgeEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout contentView = new LinearLayout(mActivity);
        contentView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < itemList.size(); i++) {
            final MenuItem item = itemList.get(i);
            TextView menuItem = new TextView(mActivity);
            menuItem.setText(item.mItemText);

            // Both sides get the same horizontal padding from the itemPadding dimension, truncated
            // from float pixels to int.
            int marginLeft = (int) (mActivity.getResources().getDimension(ResDimens.itemPadding));
            menuItem.setPadding(marginLeft, 0, marginLeft, 0);

            menuItem.setGravity(Gravity.LEFT | Gravity.CENTER);

            menuItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            // Long labels are cut with an end ellipsis instead of wrapping, because the row height
            // is fixed.
            menuItem.setSingleLine(true);
            menuItem.setEllipsize(TextUtils.TruncateAt.END);
            menuItem.setBackgroundResource(ResDrawables.itemBackground);

            menuItem.setTextColor(getContext().getResources().getColor(ResColors.itemText));
            // The fixed row height in pixels comes from the itemHeight dimension and is applied
            // through the layout params below.
            int height = (int) getContext().getResources().getDimension(ResDimens.itemHeight);;
            menuItem.setTag(item);
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal happens before the listener call, so the listener runs while the
                    // dialog is already closing.
                    if (canceledOnItemClick) {
                        dismiss();
                    }
                    // The tag check guards the cast, so a row without a MenuItem tag is ignored.
                    if (listener != null && v.getTag() instanceof MenuItem) {
                        MenuItem selectItem = (MenuItem) v.getTag();
                        listener.onItemClick(selectItem.mItemId);
                    }
                }
            });
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            contentView.addView(menuItem, itemParams);
            // A divider goes only between rows, never after the last one.
            if (i < itemList.size() - 1) {
                View gapLine = new View(getContext());
                gapLine.setBackgroundColor(getContext().getResources().getColor(ResColors.divider));
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                contentView.addView(gapLine, lineParams);
            }
        }
        scrollView.addView(contentView);

        return scrollView;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up right after the layout is set. showDialog depends on these fields,
        // which is why it shows the dialog before touching them.
        super.onCreate(savedInstanceState);
        setContentView(ResLayouts.customDialog);
        mTitle = (TextView) findViewById(ResIds.title);
        mTitleSeprator = findViewById(ResIds.titleSeparator);
        mItemLayout = (LinearLayout) findViewById(ResIds.itemLayout);
        mLeftBtn = (Button) findViewById(ResIds.leftButton);
        mRightBtn = (Button) findViewById(ResIds.rightButton);
        mBtnSeprator = findViewById(ResIds.buttonSeparator);
        mBtnLayout = (LinearLayout) findViewById(ResIds.buttonLayout);
    }

    /**
     * Can be called again on a visible dialog to refresh its content. A list appears only when
     * itemList and listener are both non-null, and it takes precedence over msg. Otherwise a
     * non-empty msg replaces the content. If neither applies, the item area keeps whatever it held
     * before. Buttons appear when either label is non-empty, and both are made visible together
     * even if one label is empty.
     */
    public void showDialog(String title,
                           List<MenuItem> itemList,
                           ItemChoiceSelectListener listener,
                           String msg,
                           String negativeText,
                           String positiveText,
                           final DialogInterface.OnClickListener clickListener,
                           boolean cancelable,
                           boolean canceledOnItemClick) {
        // show() runs onCreate on first use, so the view fields are assigned before the code below
        // reads them.
        if (!isShowing()) {
            this.show();
        }
        // cancelable only controls touches outside the window; the back key is not changed here.
        this.setCanceledOnTouchOutside(cancelable);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams
                lp = this.getWindow().getAttributes();
        // The window width is set to the full display width in pixels.
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);
        // The title and its separator are hidden together when title is null or empty.
        if (TextUtils.isEmpty(title)) {
            mTitleSeprator.setVisibility(View.GONE);
            mTitle.setVisibility(View.GONE);
        } else {
            mTitleSeprator.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }

        if (itemList != null && listener != null) {
            // item list
            mItemLayout.removeAllViews();
            mItemLayout.addView(getChoiceDialogContentView(itemList, listener, canceledOnItemClick));
        } else if (!TextUtils.isEmpty(msg)) {
            // msg
            mItemLayout.removeAllViews();
            TextView msgTv = new TextView(mActivity);
            msgTv.setEllipsize(TextUtils.TruncateAt.END);
            msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            msgTv.setBackgroundResource(ResDrawables.itemBackground);
            msgTv.setTextColor(mActivity.getResources().getColor(ResColors.itemText));
            msgTv.setText(msg);
            int padding = (int) mActivity.getResources().getDimension(ResDimens.itemPadding);
            msgTv.setPadding(padding, padding, padding, padding);
            mItemLayout.addView(msgTv);
        }

        if (!TextUtils.isEmpty(negativeText) || !TextUtils.isEmpty(positiveText)) {
            // button
            mBtnLayout.setVisibility(View.VISIBLE);
            mBtnSeprator.setVisibility(View.VISIBLE);
            mLeftBtn.setVisibility(View.VISIBLE);
            mRightBtn.setVisibility(View.VISIBLE);
            mLeftBtn.setText(negativeText);
            mRightBtn.setText(positiveText);
            mLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(H5CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            });
            mRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(H5CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        } else {
            mBtnLayout.setVisibility(View.GONE);
            mBtnSeprator.setVisibility(View.GONE);
            mLeftBtn.setVisibility(View.GONE);
            mRightBtn.setVisibility(View.GONE);
        }
    }

    public String getmBindData() {
        return mBindData;
    }

    public void setmBindData(String mBindData) {
        this.mBindData = mBindData;
    }

    /**
     * Plain holder for one row: mItemText is displayed, and mItemId is passed to onItemClick when
     * the row is tapped.
     */
    public static final class MenuItem {
        public String mItemText;
        public int mItemId;
    }

    /**
     * The value passed is the tapped item's mItemId, not its position in the list.
     */
    public interface ItemChoiceSelectListener {
        void onItemClick(int index);
    }
}

/*
 * Wraps an AlertDialog whose content is a grid of action items laid out by DialogContainer with a
 * set number of columns. The constructor inflates the root layout, finds the containers and passes
 * the column count to the grid. show opens the dialog, then installs the root view and applies
 * corner backgrounds unless the adapter accepts the container or backgrounds are disabled. It then
 * sizes the grid height from the item count and fixes the window size. A tap on the root view
 * dismisses the dialog.
 */
package com.alibaba.alimei.util;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alibaba.alimei.dialog.ActionDialogAdapter;
import com.alibaba.alimei.dialog.ActionItem;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

public class ActionDialog {

    public interface OnShowListener {
        /**
         * 对话框弹出后调用
         */
        void onShow();
    }

    public interface OnItemClickListener {
        /**
         * 对话框条目点击时调用
         */
        void onItemClick(int id, View view, ActionItem item);
    }

    public AlertDialog dialog;
    Context context;
    private LayoutInflater inflater;
    protected ViewGroup rootView;
    protected DialogContainer container;
    protected ViewGroup expandContainer;
    protected ViewGroup extraExpandContainer;
    protected List<ActionItem> items = new ArrayList<ActionItem>();
    protected int itemCount;
    /**
     * Starts at 3, but the constructor always replaces it with its argument; DialogContainer
     * throws for values below 1.
     */
    protected int columnCount = 3;
    protected boolean backgroundDisabled;
    protected ActionDialogAdapter adapter;
    protected OnItemClickListener itemClickListener;
    protected OnShowListener showListener;

    public ActionDialog(Context context, int columnCount) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) inflater.inflate(R.layout.alm_action_dialog_root, null);
        container = (DialogContainer) rootView.findViewById(R.id.dialog_container);
        expandContainer = (ViewGroup) rootView.findViewById(R.id.expand_container);
        extraExpandContainer = (ViewGroup) rootView.findViewById(R.id.expand_container2);
        this.columnCount = columnCount;
        container.setChildCountPerLine(columnCount);
        // A tap on the root that no child consumes closes the dialog.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 添加点击事件
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 更新条目框 样式
     */
    public void updateItemBackgrounds() {
        // Picks a background from the child's position in the grid. Example with 3 columns and 5
        // children: lines is 2, index 0 is top-left, 2 is top-right, 3 is bottom-left, and 4 gets
        // the middle background because 5 is not a multiple of 3. The bottom-right background is
        // used only when the last row is full.
        int childNumber = container.getChildCount();
        int lines = (childNumber - 1) / columnCount + 1;
        for (int i = 0; i < childNumber; ++i) {
            View child = container.getChildAt(i);
            if (i == 0) {
                child.setBackgroundResource(R.drawable.dialog_item_left_top_coner_bg);
            } else if ((columnCount - 1) == i) {
                child.setBackgroundResource(R.drawable.dialog_item_right_top_coner_bg);
            } else if (((lines - 1) * columnCount) == i) {
                child.setBackgroundResource(R.drawable.dialog_item_left_bottom_coner_bg);
            } else if (((childNumber - 1) == i) && ((childNumber % columnCount) == 0)) {
                child.setBackgroundResource(R.drawable.dialog_item_right_bottom_coner_bg);
            } else {
                child.setBackgroundResource(R.drawable.dialog_item_middle_bg);
            }
        }

    }

    /**
     * 关闭条目框
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 显示条目框
     */
    public void show() {
        dialog.show();
        // The show listener runs before the root view is installed and before any sizing below.
        if (showListener != null) {
            showListener.onShow();
        }
        dialog.setContentView(rootView);

        // 多样式意外样式配置
        if (adapter != null && !adapter.accepts(container) && !backgroundDisabled) {
            updateItemBackgrounds();
        }

        // 根据条目数量计算高度
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Each row is 100 dp tall: 4 items in 3 columns give 2 lines and 200 dp. With no items
        // lines is still 1, because -1 / columnCount truncates to 0.
        int lines = (items.size() - 1) / columnCount + 1;
        container.getLayoutParams().height = (int) (lines * (100 * dm.density));

        // 宽高
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // The window is fixed at 300 by 500 dp, whatever the content, and centered.
        window.setLayout((int) (300 * dm.density), (int) (500 * dm.density));
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dailog_Animtion);
    }
}

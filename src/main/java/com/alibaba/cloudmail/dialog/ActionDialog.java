/*
 * Shows a set of actions as a grid of tiles in a centered AlertDialog. The constructor inflates a
 * root layout and finds the DialogContainer grid. addItem needs an adapter to be set first: it
 * asks the adapter for a tile view, attaches a click handler and appends the view to the grid.
 * show() displays the dialog, installs the root view, gives tiles corner or middle backgrounds
 * unless skipBackgrounds is set, and sizes the window.
 */
package com.alibaba.cloudmail.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

public class ActionDialog {

  private int itemCount;
  /**
   * Positions are handed out in the same order items are appended, so items.get(position) in a
   * click handler finds that tile's item.
   */
  private List<ActionItem> items = new ArrayList<ActionItem>();
   
  protected boolean skipBackgrounds;
  protected int columns = 3;
  Context context;

   
  protected ActionDialogAdapter adapter;
  protected View rootView;
  protected DialogContainer container;
  
  protected ViewGroup expandContainer;
  protected ViewGroup expandContainer2;
  AlertDialog dialog;
  
  
  public ActionDialog(Context context, int columns) {
   this.context = context;
   dialog =  new AlertDialog.Builder(context).create();
   final LayoutInflater inflater = (LayoutInflater) context
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   rootView = inflater.inflate(R.layout.alm_action_dialog_root, null);
   container = (DialogContainer) rootView.findViewById(R.id.dialog_container);
   expandContainer = (ViewGroup) rootView.findViewById(R.id.expand_container);
   expandContainer2 = (ViewGroup) rootView.findViewById(R.id.expand_container2);
   this.columns = 3;
   container.setColumns(3);
  }

  public final void setAdapter(ActionDialogAdapter adapter) {
    this.adapter = adapter;  
  }
  
  public final void addItem(ActionItem item) {
    if (item != null) {
      if (adapter == null) {
        throw new IllegalStateException("adapter can not be null");
      }
      View v = adapter.createView(itemCount, item);
      
      // Each click handler captures its own position, because itemCount keeps changing as more
      // items are added.
      final int position = itemCount;
      v.setClickable(true);
      v.setFocusable(true);
      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // With no listener set, a click does nothing, and the dialog does not close either.
          if (onItemClickListener != null) {
            ActionItem item = items.get(position);
            onItemClickListener.onItemClick(position, v, item);
            if (item.enabled) {
              dialog.dismiss();
            }
          }
        }
      });
      
      items.add(item);
      container.addView(v, itemCount);
      itemCount++;
    }
  }
  
  protected OnShowListener onShowListener;
  protected OnItemClickListener onItemClickListener;
  
  public final void setOnItemClickListener(OnItemClickListener l) {
    onItemClickListener = l;
  }
  

  void updateItemBackgrounds()
  {
    //set background object to items.
    int itemCounts = container.getChildCount();
    // Ceiling division: 5 tiles in 3 columns gives 4 / 3 + 1 = 2 rows.
    int rows = ( itemCounts - 1) /columns  + 1;
    for (int i = 0; i < itemCounts; i++)
    {
      View topItem = container.getChildAt(i);
      // The first matching branch wins. With 5 tiles in 3 columns, tile 0 is left-top, tile 2 is
      // right-top and tile 3 is left-bottom. Tiles 1 and 4 are middle, because the last row is not
      // full; a sixth tile would be right-bottom.
      if(i == 0) {
        topItem.setBackgroundResource(R.drawable.dialog_item_left_top_coner_bg);
      }
      else if((columns - 1) == i) {
        topItem.setBackgroundResource(R.drawable.dialog_item_right_top_coner_bg);
      }
      else if ( (rows - 1) *columns  == i) {
        topItem.setBackgroundResource(R.drawable.dialog_item_left_bottom_coner_bg);
      }
      else if((itemCounts -1 ) == i && itemCounts%columns == 0) {
        topItem.setBackgroundResource(R.drawable.dialog_item_right_bottom_coner_bg);
      }
      else {
        topItem.setBackgroundResource(R.drawable.dialog_item_middle_bg);
      } 
    }
  }

  public final void dismiss() {
    dialog.dismiss();
  }
  
  public final void show() {
    dialog.show();
    if (onShowListener != null) {
      OnShowListener listener = onShowListener;
    }
    // The content view and the window settings are applied after show(), replacing whatever
    // content the dialog had.
    dialog.setContentView(rootView);
    ActionDialogAdapter adpater = adapter;
    DialogContainer container = this.container;
    if (!skipBackgrounds) {
      updateItemBackgrounds();
    }
    dialog.setCanceledOnTouchOutside(true);
    Window window = dialog.getWindow();
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    final float density = metrics.density;
    // The window is 300 by 200 density-independent pixels, which at density 2.0 is 600 by 400
    // pixels.
    final int dialog_width = (int) (300* density );
    final int dialog_height = (int) (200* density );
    window.setLayout( dialog_width, dialog_height);
    
    window.setGravity(Gravity.CENTER);
    window.setWindowAnimations(R.style.dailog_Animtion);
  }

  public static interface OnItemClickListener {
    void onItemClick(int position, View view, ActionItem item);
  }

  public static interface OnShowListener {
  }
 
}

/*
 * Builds the view for each dialog item from its position.
 */
package com.alibaba.cloudmail.dialog;

import android.view.View;

public interface ActionDialogAdapter {

  
  View createView(int position, ActionItem item);

}

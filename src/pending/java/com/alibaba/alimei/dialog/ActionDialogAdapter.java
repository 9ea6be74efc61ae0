/*
 * Contract for checking whether a container fits and building each action's view.
 */
package com.alibaba.alimei.dialog;

import android.view.View;
import android.view.ViewGroup;

public interface ActionDialogAdapter {

    boolean accepts(ViewGroup group);

    View getView(int position, ActionItem action, boolean isFirst);

}

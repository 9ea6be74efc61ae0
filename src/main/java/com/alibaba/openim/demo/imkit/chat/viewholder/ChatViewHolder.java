/*
 * Base holder for chat rows, holding the time label, the divider overlay and a selection icon that
 * are found in initView. setSelect switches the icon between its selected and normal drawables.
 * updateSelectView shows or hides it. Subclasses supply getClickView.
 */
package com.alibaba.openim.demo.imkit.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.openim.demo.R;
import com.alibaba.openim.demo.imkit.base.ViewHolder;

/**
 * Chat的基类，包含时间
 *
 */
public abstract class ChatViewHolder extends ViewHolder {

    public TextView chatting_time_tv;
    public View tv_overlay;
    public ImageView chattting_select;

    @Override
    protected void initView(View view) {
        tv_overlay = view.findViewById(R.id.time_divider);
        chatting_time_tv = (TextView) view.findViewById(R.id.chatting_time_tv);
        // A layout may lack select_view, leaving this null; both selection methods check for null
        // before touching it.
        chattting_select = (ImageView) view.findViewById(R.id.select_view);
    }
    
    public void setSelect(boolean isSelected) {
    	if(chattting_select != null)
    		chattting_select.setImageResource(isSelected? R.drawable.alm_im_select : R.drawable.alm_im_select_normal);
    }
    
    public void updateSelectView(boolean show) {
    	if(chattting_select != null)
    		chattting_select.setVisibility(show? View.VISIBLE : View.GONE);

    }

    public abstract View getClickView();
}

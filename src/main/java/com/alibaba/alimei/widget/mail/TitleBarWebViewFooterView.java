/*
 * A LinearLayout footer that draws its children only after setVisiable(true), and reports changes
 * of its top edge to one listener. Setting the view's tag to Boolean true makes it refuse touch
 * events so they pass through. onLayout calls the listener only when the new top differs from the
 * last one it reported.
 */
package com.alibaba.alimei.widget.mail;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * {@link android.webkit.WebView WebView}的底部footer<br/>
 * FooterView的显示和隐藏由WebView自己控制<br/>
 */
public class TitleBarWebViewFooterView extends LinearLayout {
    
    /**
     * Read by dispatchDraw; false at start, so children stay undrawn until setVisiable(true).
     */
    boolean isVisiable;
    
    /**
     * Last top passed to the listener; -1 makes the first layout with any other top fire the
     * callback.
     */
    int top1 = -1;
    int top2 = -1;
    
    public OnLayoutChangedListener listener;

    public TitleBarWebViewFooterView(Context context) {
        super(context);
    }

    public TitleBarWebViewFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBarWebViewFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Only changes drawing and invalidates; the view still takes space and still lays out.
     */
    public void setVisiable(boolean isVisiable){
        this.isVisiable = isVisiable;
        invalidate();
    }

    /**
     * 设置回调
     * @param listener
     */
    public void setOnLayoutChangedListener(OnLayoutChangedListener listener){
        this.listener = listener;
    }
    
    
    /**
     * Returning false without dispatching means neither this view nor its children take the
     * gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Object tag = getTag();
        if(tag instanceof Boolean && tag != null && tag.equals(true)){
            // not to handle touch event, let the event go through.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(isVisiable){
            super.dispatchDraw(canvas);
        }
    }

    /**
     * A change in only l, r or b does not call the listener, even when changed is true.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Boolean tag = (Boolean) getTag();
        if (listener != null) {
            if (top1 != t) {
                listener.onLayoutChanged(changed, l, t, r, b);
                top1 = t;
            }
        }
    }

    /**
     * 外部通过此来获取位置变化
     */
    public interface OnLayoutChangedListener{
        
        /**
         * 状态改变状态回调
         * @param changed 是否ViewGroup的位置和大小发生变化
         * @param l layout
         * @param t layout
         * @param r layout
         * @param b layout
         */
        void onLayoutChanged(boolean changed, int l, int t, int r, int b);
        
    }

}

/*
 * A ListView that logs its drawing rate about once a second and tells an optional
 * AnrReasonAnalyzer when a touch starts or ends. Every scroll listener set on it is wrapped in a
 * Companion, and the touch handling reads that wrapper's scroll state so it reports "touching"
 * only while no scroll is active.
 */
package com.alibaba.mail.base.widget.VList;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import jb.Companion;
import jb.AnrReasonAnalyzer;

public class ScrollDirectionListView extends ListView {
    private long fpsWindowStart = -1;
    private long lastFrameTime = -1;
    private int frameCount;
    private Companion wrappedScrollListener;

    private AnrReasonAnalyzer scrollDirectionListener;

    public ScrollDirectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    public ScrollDirectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    /**
     * The first call only opens a window, so counting starts at the next draw. For example, with
     * the window opened at 0 ms and 61 draws by 1016 ms, it logs 61 × 1000 / 1016 ≈ 60.0, then
     * opens a new window.
     */
    private void measureFps(){
        long currentTimestamp = System.currentTimeMillis();
        if(fpsWindowStart < 0) {
            lastFrameTime = currentTimestamp;
            fpsWindowStart = currentTimestamp;
            frameCount = 0;
        } else {
            int frames = ++frameCount;
            long timeSpan = currentTimestamp - fpsWindowStart;
            lastFrameTime = currentTimestamp;
            if(timeSpan > 1000) {
                fpsWindowStart = currentTimestamp;
                frameCount = 0;
                Log.e("FPSListview", "FPS = " + frames * 1000f / timeSpan);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        measureFps();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Down and move report true only while the scroll state is idle (0). Up and cancel always
        // report false.
        switch(motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(!isScrollActive() && scrollDirectionListener != null){
                    scrollDirectionListener.onTouchStateChanged(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(!isScrollActive() && scrollDirectionListener != null){
                    scrollDirectionListener.onTouchStateChanged(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(scrollDirectionListener != null){
                    scrollDirectionListener.onTouchStateChanged(false);
                }
                break;
        }
        // The list's own scrolling and clicks still run after the listener has been told.
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        // Each new listener replaces the previous wrapper, so isScrollActive always reads the
        // latest one.
        wrappedScrollListener = new Companion(onScrollListener);
        super.setOnScrollListener(wrappedScrollListener);
    }

    /**
     * 扩展自己的事件，增加滚动方向监听
     */
    private void initScrollListener() {
        // Installing a no-op listener from both constructors ensures a wrapper exists before any
        // touch arrives.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private boolean isScrollActive(){
        // With no wrapper, the list counts as not scrolling.
        return wrappedScrollListener != null && wrappedScrollListener.getScrollState() != 0;
    }

    /**
     * 设置滚动方法监听器
     */
    public void setOnScrollDirectionListener(AnrReasonAnalyzer listener){
        this.scrollDirectionListener = listener;
    }
}

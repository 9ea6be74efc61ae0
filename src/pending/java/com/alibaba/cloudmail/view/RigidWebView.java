/*
 * Hosts its first added child as a fixed title bar over a web page built from an HTML template,
 * working with the page through javascript: URLs and @JavascriptInterface callbacks. On SDK levels
 * above 18, layout changes of the bar and the page's onScaleFinish call run
 * resetContentPaddingTop, which calls the page's setContentParddingTop with the bar height in page
 * units. dispatchTouchEvent decides whether a touch lies in the bar's visible strip, always feeds
 * it to the WebView's own touch handling, and also sends it to the bar or through child dispatch.
 * After each load, scrollTo and draw hold the vertical scroll until the first touch.
 */
package com.alibaba.cloudmail.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClassic;

import com.alibaba.cloudmail.util.FileUtils;
import com.android.util.reflect.ReflectionUtils;

import java.lang.reflect.Method;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "NewApi"})
public class RigidWebView extends WebView implements WebViewClassic.TitleBarDelegate {
    private Drawable scrollBarDrawable;
    // Counts setBarFillDivHeight runs that passed its gate; a delayed retry proceeds only if the
    // count has not moved since it was scheduled.
    private int invoke_num;
    // True from construction and after each loadDataWithBaseURL until the first touch; while set,
    // the vertical scroll is held at lastScrollY.
    private boolean isFrist = true;
    private float oldScale = 2f;
    private int oldScrollY;
    private boolean isOnZooming;
    private boolean isScroll;
    private boolean mTouchInTitleBar;
    private int lastScrollY;
    private boolean isDestory;
    private boolean isLoadFinished = false;

    public RigidWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RigidWebView(Context context) {
        super(context);
    }

    public RigidWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    Handler mHandler = new Handler();
    private View mTopView;

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mTopView != null || child == mTopView) {
            super.addView(child, index, params);
            return;
        }
        mTopView = child;
        // Before JELLY_BEAN the child is handed to WebView's setEmbeddedTitleBar by reflection and
        // not added as a plain child; if that lookup or call throws, it falls through to a normal
        // add.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Method m = WebView.class.getDeclaredMethod("setEmbeddedTitleBar", View.class);
                m.invoke(RigidWebView.this, child);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On SDK levels above 18 every layout change of the bar reruns
        // resetContentPaddingTop(true), so the page follows the bar's size.
        if (Build.VERSION.SDK_INT > 18) {
            mTopView.addOnLayoutChangeListener(new OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight,
                                           int oldBottom) {
                    resetContentPaddingTop(true);
                }
            });
        }
        super.addView(child, index, params);
    }

    @Override
    public void onSetEmbeddedTitleBar(View child) {

    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec,
                                int parentHeightMeasureSpec) {
        int childWidthMeasureSpec = parentWidthMeasureSpec;
        int childHeightMeasureSpec = parentHeightMeasureSpec;

        // The top view is measured with an at-most height instead of an exact or unspecified one.
        if (child == mTopView) {
            int mode = MeasureSpec.getMode(childHeightMeasureSpec);
            if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.UNSPECIFIED) {
                // e.g. EXACTLY 1000 becomes AT_MOST 1000, so the bar takes its own height up to
                // the web view's height.
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        MeasureSpec.getSize(childHeightMeasureSpec), MeasureSpec.AT_MOST);
            }
        }

        super.measureChild(child, childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        isFrist = false;
        if (mTopView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The bar's visible strip shrinks as the page scrolls: with a 150 px bar scrolled
                // by 100, only y below 50 counts as in the bar.
                mTouchInTitleBar = ev.getY() < (mTopView.getHeight() - getScrollY());
                oldScrollY = getScrollY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ev.getY() < (mTopView.getHeight() - getScrollY())) {
                    mTouchInTitleBar = true;
                } else {
                    mTouchInTitleBar = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (ev.getPointerCount() > 1) {
                    isOnZooming = true;
                } else if (isOnZooming)
                    isOnZooming = false;
                // More than 5 px of vertical scroll since the down or last mark counts as a
                // scroll, which routes the rest of the gesture to the bar too.
                if (Math.abs(oldScrollY - getScrollY()) > 5) {
                    oldScrollY = getScrollY();
                    isScroll = true;
                }

                break;
            default:
                if (ev.getPointerCount() < 2) {
                    isOnZooming = false;
                }
                break;
        }
        MotionEvent copy = null;
        if (mTouchInTitleBar) {
            // Remove the horizontal scroll offset from events in the title bar.
            ev = copy = MotionEvent.obtain(ev);
            ev.setLocation(ev.getX() - getScrollX(), ev.getY());
        }
        // The WebView's own handling always runs here; the onTouchEvent override does nothing, so
        // the child dispatch further down cannot feed the WebView a second time.
        boolean result = super.onTouchEvent(ev);
        if (isScroll && !mTouchInTitleBar) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP
                    || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                isScroll = false;
            }
            if (mTopView != null) {
                mTopView.dispatchTouchEvent(ev);
            }
        } else if (isScroll) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP
                    || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                isScroll = false;
            }
            if (mTopView != null) {
                mTopView.dispatchTouchEvent(ev);
            }
        } else {
            result = super.dispatchTouchEvent(ev);
        }
        if (copy != null) {
            copy.recycle();
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        // The visible extent is the view height and the range adds the title bar to the scaled
        // page, e.g. content 2000 at scale 1.5 with a 120 px bar gives 3120.
        return getHeight();
    }

    @Override
    protected int computeVerticalScrollRange() {
        if (mTopView == null)
            return super.computeVerticalScrollRange();
        return (int) (getContentHeight() * getScale() + mTopView.getHeight());
    }


    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        isFrist = true;
        initialScale = 0.0f;
        lastScrollY = getScrollY();
        // Every '%@' in the template from FileUtils.readFile is replaced by the message data
        // before loading.
        super.loadDataWithBaseURL(baseUrl, FileUtils.readFile("message_html_wrapper/reader.htm").replace("%@", data), mimeType, encoding, historyUrl);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, isFrist ? lastScrollY : y);
    }

    @JavascriptInterface
    public void log(String message) {
        System.out.println("log:" + message);
    }

    @Override
    public void draw(Canvas canvas) {
        // Reads View's mScrollY through ReflectionUtils and, when it is not zero, writes
        // lastScrollY back, so each frame while pinned draws at the saved position.
        if (isFrist) {
            int offset = (Integer) ReflectionUtils.getFieldValue(
                    View.class, this, "mScrollY");
            if (offset != 0) {
                ReflectionUtils
                        .setFieldValue(View.class, this, "mScrollY",
                                lastScrollY);
            }
        }
        super.draw(canvas);
    }

    private float initialScale = 0f;

    /* called from JavaScript when scaling has finished */
    @JavascriptInterface
    public void onScaleFinish() {
        // Methods called from page scripts run off the UI thread, so the padding update is posted
        // to the handler created with this view.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                resetContentPaddingTop(false);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Children are drawn shifted by the horizontal scroll so the title bar stays fixed while
        // the page pans sideways, matching the x adjustment made to title-bar touches.
        canvas.save();
        canvas.translate(getScrollX(), 0);
        // A scale change seen while no pinch is in progress records the new scale and calls
        // zoomBottomTable once.
        if (oldScale != getScale() && !isOnZooming) {
            oldScale = getScale();
            zoomBottomTable();
        }
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return result;
    }

    @JavascriptInterface
    public void saveScrollY(int scrollY) {
    }

    @JavascriptInterface
    public void setContentHeight(int height) {
    }

    @JavascriptInterface
    public void setRealContentHeight(int height) {
    }

    @JavascriptInterface
    public void resetContentHeight() {
    }

    @JavascriptInterface
    public void setScale(float scale, int scrollWidth) {
    }


    @Override
    protected void onDrawVerticalScrollBar(Canvas canvas, Drawable scrollBar,
                                           int l, int t, int r, int b) {
        if (scrollBarDrawable == null) {
            scrollBarDrawable = ScrollBarHelper.create(getContext());
        }
        int width = r - l;
        int right = (getScrollX() + getWidth() - 1);
        int left = right - width;
        // The scroll bar keeps its passed width but sits at the visible right edge; above SDK 18
        // its bottom grows by the title bar's share, e.g. a 120 px bar, view height 1000, content
        // 2000 at scale 1.5 adds 120 * 1000 / 3000 = 40 px.
        scrollBar.setBounds(left,
                t, right, Build.VERSION.SDK_INT > 18 && getContentHeight() > 0 ? (int) (b + getTitleHeight() * getHeight() / (getContentHeight() * getScale())) : b);
        scrollBar.draw(canvas);
    }

    @Override
    protected void onDrawHorizontalScrollBar(Canvas canvas, Drawable scrollBar,
                                             int l, int t, int r, int b) {
        if (scrollBarDrawable == null) {
            scrollBarDrawable = ScrollBarHelper.create(getContext());
        }
        scrollBar.setBounds(l, t - 1, r, b - 1);
        scrollBar.draw(canvas);
    }

    @Override
    public int getTitleHeight() {
        return mTopView != null ? mTopView.getHeight() : 0;
    }


    public boolean zoomBottomTable() {
        if (!isOnZooming)
            return setBarFillDivHeight(0, invoke_num);
        return false;
    }

    public boolean setBarFillDivHeight(final int titleHeight, int num) {
        // Runs only on SDK 19 and above and while num is not behind invoke_num: with invoke_num 3,
        // a call with num 3 runs and raises it to 4, and its delayed retry carries 4.
        if (Build.VERSION.SDK_INT >= 19 && invoke_num <= num) {
            invoke_num++;
            final int temp = getTitleHeight();
            // With no page layout yet (content height 0) the call retries after 200 ms with the
            // title bar height read now; otherwise, unless destroyed, the page gets that height
            // divided by the scale, e.g. 120 / 1.5 = 80.
            if (getContentHeight() == 0) {
                final int textNum = invoke_num;
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setBarFillDivHeight(temp, textNum);
                    }
                }, 200);
            } else if (!isDestory)
                loadUrl("javascript:setBarFillDivHeight(" + (temp / getScale()) + "," + 0 + ")");
            else return false;
            return true;
        } else
            return false;
    }


    public void resetContentPaddingTop(boolean isOnlyIntoView) {
        try {
            if (Build.VERSION.SDK_INT > 18 && mTopView != null) {
                // Layout changes pass true and reuse the scale first seen after the load;
                // onScaleFinish passes false and records the current scale.
                if (isOnlyIntoView) {
                    if (initialScale == 0) {
                        initialScale = getScale();
                    }
                    // Padding is the bar's measured height plus 10, in page units: a 150 px bar at
                    // scale 2 gives 80.
                    loadUrl("javascript:setContentParddingTop(" + ((mTopView.getMeasuredHeight() + 10) / initialScale) + ")");
                } else {
                    initialScale = getScale();
                    loadUrl("javascript:setContentParddingTop(" + ((mTopView.getMeasuredHeight() + 10) / getScale()) + ")");
                }
            }else if (mTopView != null) {
                loadUrl("javascript:setContentParddingTop(" + (10f / getScale()) + ")");
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void restoreScrollY() {
    }

    @Override
    public void destroy() {
        // Once set, setBarFillDivHeight stops sending calls to the page.
        isDestory = true;
        super.destroy();
    }

    public void setIsFrist(boolean isFrist) {
        this.isFrist = isFrist;
    }

    public void setIsLoadFinished(boolean isLoadFinished) {
        this.isLoadFinished = isLoadFinished;
        if (Build.VERSION.SDK_INT > 18)
            setBarFillDivHeight(0, invoke_num);
    }

    public boolean isLoadFinished() {
        return isLoadFinished;
    }
}

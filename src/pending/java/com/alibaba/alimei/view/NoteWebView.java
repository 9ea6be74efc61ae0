/*
 * A WebView that carries one embedded title bar child above the page, so the bar scrolls up with
 * the content but stays put sideways. The first child added becomes the bar. Below SDK 16 it goes
 * to WebView's setEmbeddedTitleBar by reflection; otherwise it stays a normal child whose height
 * is sent to the page as top padding through a JavaScript call. Loaded data is wrapped in an HTML
 * template from assets. After loadDataWithBaseURL, scrollTo and draw keep the vertical scroll at
 * its value from before the load until a touch clears firstLoad.
 */
package com.alibaba.alimei.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClassic;

import com.alibaba.alimei.base.utils.AssetUtils;
import com.alibaba.alimei.base.utils.DisplayUtils;
import com.alibaba.alimei.sdk.utils.ReflectionHelper;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * <p/>
 * 笔记中使用的Webview，标题栏随内容滚动
 */

@SuppressLint( { "SetJavaScriptEnabled", "JavascriptInterface", "NewApi" })
public class NoteWebView extends WebView implements WebViewClassic.TitleBarDelegate {

  /** 是否是第一次加载 */
  private boolean firstLoad = true;

  /** 当前的缩放比例 */
  private float scale = 2.0f;

  /** 是否加载完成 */
  private boolean isLoadFinished = false;

  // True while a MOVE has more than one pointer; drawChild does not refresh scale during such a
  // gesture.
  private boolean multiTouch;

  /** 与js通信的handler */
  Handler handler = new Handler();

  // Set when the page moved more than 5 px since the last check during a touch, and cleared on up
  // or cancel; meanwhile the title bar also gets each event.
  private boolean scrolledDuringTouch;

  // Whether the touch lies over the visible part of the bar, which is its height minus the
  // vertical scroll.
  private boolean touchInTitleBar;

  // Vertical scroll captured in loadDataWithBaseURL and held while firstLoad is true.
  private int savedScrollY;

  private int lastScrollY;

  private View embeddedTitleBar;
  // Page scale used for the title padding; 0 means none has been captured for the current load.
  private float paddingScale = 0;
  private boolean destroyed;

  private static final Pattern URL_PATTERN = Pattern.compile("<(?i)img\\s+");
  private static final Pattern URL_PATTERN2 = Pattern.compile("(?i)http|https://");

  public NoteWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public NoteWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();

  }

  private void initView() {
    // Scrollbars stay off until onScaleFinish turns them on.
    setScrollBarsEnabled(false);
  }

  private void setScrollBarsEnabled(boolean enabled) {
    setVerticalScrollBarEnabled(enabled);
    setHorizontalScrollBarEnabled(enabled);
  }

  /*
   * (non-Javadoc)
   *
   * @see android.webkit.WebView#addView(android.view.View, int,
   * android.view.ViewGroup.LayoutParams)
   */
  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    // Only the first child added becomes the title bar.
    if (embeddedTitleBar == null && child != embeddedTitleBar) {
      embeddedTitleBar = child;
      // Below SDK 16 the bar goes to WebView's own setEmbeddedTitleBar and is not added as a
      // child; if that call throws, it falls through to the normal add.
      if (Build.VERSION.SDK_INT < 16) {
        try {
          Method method = WebView.class.getDeclaredMethod("setEmbeddedTitleBar", View.class);
          method.invoke(this, child);
          return;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // Above SDK 18 every layout change of the bar sends its height to the page again.
      if (Build.VERSION.SDK_INT > 18) {
        embeddedTitleBar.addOnLayoutChangeListener(new OnLayoutChangeListener() {
          @Override
          public void onLayoutChange(View view, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7,
              int arg8) {
            updateTitlePadding(true);
          }


        });
      }
    }
    super.addView(child, index, params);
  }

  /*
   * (non-Javadoc)
   *
   * @see android.webkit.WebView#measureChild(android.view.View, int, int)
   */
  @Override
  protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
    if (child == embeddedTitleBar) {
      int mode = MeasureSpec.getMode(parentHeightMeasureSpec);
      if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.UNSPECIFIED) {
        // The bar gets at most the parent's height instead of exactly it, so it takes its own
        // content height; EXACTLY 1920 becomes AT_MOST 1920.
        parentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentHeightMeasureSpec), MeasureSpec.AT_MOST);
      }
    }
    super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {

    boolean dispatched = false;
    // Any touch ends the first-load scroll holding in scrollTo and draw.
    firstLoad = false;
    if (embeddedTitleBar == null) {
      dispatched = super.dispatchTouchEvent(ev);
      return dispatched;
    }

    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Example: bar 120 px with scrollY 50 puts y below 70 in the bar.
        touchInTitleBar = ev.getY() < (embeddedTitleBar.getHeight() - getScrollY());
        lastScrollY = getScrollY();
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        if (ev.getY() < (embeddedTitleBar.getHeight() - getScrollY())) {
          touchInTitleBar = true;
        } else {
          touchInTitleBar = false;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (ev.getPointerCount() > 1) {
          multiTouch = true;
        } else if (multiTouch) {
          multiTouch = false;
        }
        // More than 5 px since the last reference marks the touch as scrolling and moves the
        // reference.
        int scrollDifference = Math.abs(lastScrollY - getScrollY());
        if (scrollDifference > 5) {
          lastScrollY = getScrollY();
          scrolledDuringTouch = true;
        }
        break;
      default:
        if (ev.getPointerCount() < 2) {
          multiTouch = false;
        }
        break;
    }
    if (touchInTitleBar) {
      // The copy offsets the scrollX that child dispatch adds, matching drawChild's translate;
      // both the WebView and the bar get this shifted copy.
      ev = MotionEvent.obtain(ev);
      ev.setLocation(ev.getX() - getScrollX(), ev.getY());
    }
    // WebView handles the MotionEvent we just built in here.
    dispatched = super.onTouchEvent(ev);
    // While the page is scrolling, the title bar receives the event as well.
    if (scrolledDuringTouch && !touchInTitleBar) {
      if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
        // The user stopped scrolling.
        scrolledDuringTouch = false;
      }
      if (embeddedTitleBar != null) {
        embeddedTitleBar.dispatchTouchEvent(ev);
      }

    } else if (scrolledDuringTouch) {
      if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
        // The user stopped scrolling.
        scrolledDuringTouch = false;
      }
      if (embeddedTitleBar != null) {
        embeddedTitleBar.dispatchTouchEvent(ev);
      }
    } else {
      // Normal child dispatch. Because onTouchEvent here only returns true, the WebView's own
      // handling does not run a second time.
      dispatched = super.dispatchTouchEvent(ev);
    }
    return dispatched;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {


    // Consumes every event without acting; the WebView handling happens in dispatchTouchEvent.
    return true;
  }

  /*
   * (non-Javadoc)
   *
   * @see android.view.View#computeVerticalScrollExtent()
   */
  @Override
  protected int computeVerticalScrollExtent() {
    return getHeight();
  }

  /*
   * (non-Javadoc)
   *
   * @see android.view.View#computeVerticalScrollRange()
   */
  @Override
  protected int computeVerticalScrollRange() {
    // Scaled content height plus the embedded title bar
    return embeddedTitleBar == null ? super.computeVerticalScrollRange() : (int) ((float) getContentHeight()
        * (float) getScale() + embeddedTitleBar.getHeight());
  }

  @Override
  protected int computeVerticalScrollOffset() {
    // Together with a range that includes the bar, scrollbars account for the title bar's height.
    return getScrollY();
  }

  @Override
  public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
    firstLoad = true;
    paddingScale = 0;
    // Captured before loading, so the new page reopens at the same vertical position.
    savedScrollY = getScrollY();
    super.loadDataWithBaseURL(baseUrl, wrapContent(data), mimeType, encoding, historyUrl);
  }

  /**
   * 给加载的内容包一层html代码
   */
  public String wrapContent(String content) {
    String newContent = buildEditorHtml(content, 0);
    return newContent;
  }

  public String buildEditorHtml(String content, int mode) {
    // Subtracted from the screen width in dp before it fills $screenWidth$.
    int space = 96;
    String orientation = "true";
    // Placeholders in the asset template get the content, "true", "1" and the reduced width.
    String newContent = AssetUtils.readText(getContext(), "note/blEEditor.html")
        .replace("$HTML_CONTENT$", content)
        .replace("$isLandscape$", orientation).replace("$scale$", "1").replace(
            "$screenWidth$",
            String.valueOf(DisplayUtils.pxToDip(getContext(),
                DisplayUtils.getScreenWidth(getContext())) - space));
    return newContent;
  }

  @JavascriptInterface
  public void setContentHeight(final int height) {

  }

  @JavascriptInterface
  public void log(final String message) {

  }

  @JavascriptInterface
  public void setRealContentHeight(final int height) {

  }

  @JavascriptInterface
  public void resetContentHeight() {

  }

  @JavascriptInterface
  public void setScale(final float f, final int screenWidth) {

  }

  @JavascriptInterface
  public void saveScrollY(final int scrollY) {

  }

  @JavascriptInterface
  public void restoreScrollY() {

  }

  @JavascriptInterface
  public void onScaleFinish() {
    // JavaScript bridge calls arrive off the UI thread, so the work is posted to handler, which
    // belongs to the thread that built this view.
    handler.post(new Runnable() {
      @Override
      public void run() {
        updateTitlePadding(false);

        setScrollBarsEnabled(true);

      }
    });
  }

  public void updateTitlePadding(boolean needRun) {

    try {


      // With a bar above SDK 18 the padding is (10 + bar height) / scale in page units; a 110 px
      // bar at scale 2 gives 60.
      if (Build.VERSION.SDK_INT > 18 && embeddedTitleBar != null) {
        if (needRun) {
          // needRun keeps the first scale captured in each load, so repeated layout changes pad
          // the same; the other branch always takes the current scale.
          if (paddingScale == 0) {
            paddingScale = getScale();
          }
          loadUrl("javascript:setContentParddingTop(" + (10 + embeddedTitleBar.getMeasuredHeight()) / paddingScale + ")");
        } else {
          paddingScale = getScale();
          loadUrl("javascript:setContentParddingTop("
              + (10 + embeddedTitleBar.getMeasuredHeight()) / getScale() + ")");
        }
      } else {
        if (embeddedTitleBar != null) {
          // Other SDK levels send only the fixed 10 px part.
          loadUrl("javascript:setContentParddingTop(" + 10 / getScale() + ")");
        }
      }

    } catch (Exception e) {
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {

    super.onDraw(canvas);
  }

  @Override
  protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    canvas.save();
    // Shifting by scrollX keeps children fixed sideways, while vertical scroll still moves them
    // with the page.
    canvas.translate(getScrollX(), 0);
    if (scale != getScale()) {
      // The scale is refreshed only outside multi-touch.
      if (!multiTouch) {
        scale = getScale();
      }
    }
    boolean b = super.drawChild(canvas, child, drawingTime);
    canvas.restore();
    return b;
  }

  @Override
  public void draw(Canvas canvas) {
    if (firstLoad) {
      int mScrollY = (Integer) ReflectionHelper.getFieldValue(View.class, this, "mScrollY");

      // Only a nonzero scroll is reset to savedScrollY, read and written through ReflectionHelper
      // on the View field named mScrollY.
      if (mScrollY != 0) {
        ReflectionHelper.setFieldValue(View.class, this, "mScrollY", savedScrollY);
      }
    }
    super.draw(canvas);
  }

  @Override
  public int getTitleHeight() {
    // Reported to WebViewClassic as the title height, or 0 without a bar.
    return embeddedTitleBar != null ? embeddedTitleBar.getHeight() : 0;
  }

  @Override
  public void onSetEmbeddedTitleBar(final View title) {


  }

  @Override
  public void scrollTo(int x, int y) {
    // Vertical scroll requests are replaced by savedScrollY during the first load.
    super.scrollTo(x, firstLoad ? savedScrollY : y);
  }

  @Override
  public void destroy() {
    destroyed = true;
    super.destroy();
  }

  public void setIsFrist(boolean isFrist) {
    // Lets callers turn the first-load scroll holding on or off.
    this.firstLoad = isFrist;
  }

  public void setIsLoadFinished(boolean isLoadFinished) {
    this.isLoadFinished = isLoadFinished;
  }

}

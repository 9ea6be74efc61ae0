/*
 * Shows mail content in a WebView with a title bar embedded above the page and an optional footer
 * bar drawn just below the page content, and keeps both aligned with scrolling and zoom. A title
 * bar goes in through setEmbeddedTitleBarCompat, which first tries a reflected setEmbeddedTitleBar
 * and otherwise wraps the view in a child container at the top. The footer is an absolute child
 * that drawChild places at title height plus scaled content height. Page script reports content
 * height and scale through the @JavascriptInterface methods, and the view sends bar heights back
 * through javascript: URLs. Loading wraps content in an asset template; plain text first gets its
 * URLs turned into links.
 */
package com.alibaba.alimei.widget.mail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClassic;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.alibaba.alimei.base.f.d;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CopyOfTitleBarWebView2 extends WebView
        implements WebViewClassic.TitleBarDelegate {

    private static final String TAG = "TitleBarWebView";

    /**
     * Cached reflective handles to hidden WebView methods, shared by every instance; each stays
     * null when its lookup failed.
     */
    private static Method nativeGetVisibleTitleHeightMethod;
    private static Method nativeGetTitleHeightMethod;
    private static Method nativeSetEmbeddedTitleBarMethod;

    /**
     * Static flags, so each reflective lookup runs at most once per process; the
     * setEmbeddedTitleBar flag is set only after getMethod succeeds.
     */
    private static boolean checkedForNativeGetVisibleTitleHeightMethod = false;
    private static boolean checkedForNativeGetTitleHeightMethod = false;
    private static boolean checkedForNativeSetEmbeddedTitleBarMethod = false;



    /**
     * The caller's own title view, unwrapped; getTitleHeight measures it, while mTitleBar holds
     * the wrapper added by the fallback path.
     */
    private View mTitleBarView;
    /**
     * Scroll position at the last down event or the last counted scroll step; dispatchTouchEvent
     * compares against it to detect scrolling.
     */
    private int oldScrollY;
    private boolean isOnZooming;//正在进行双指缩放
    private boolean isScroll;
    private boolean isFrist = true;
    /**
     * Once saveScale has run, getScale returns mCurrentScale instead of the WebView's own scale.
     */
    private boolean isScaleChanged;
    private float mCurrentScale;
    /**
     * Content height reported by page script; zero until setRealContentHeight runs, and drawChild
     * skips the footer while it is zero.
     */
    private float mCurrentContentHeight;
    /**
     * Reused by the drawing methods so no Rect or Matrix is allocated per frame.
     */
    private Rect mClipBounds = new Rect();
    private Matrix mMatrix = new Matrix();
    View mTitleBar;
    View mFooterBar;
    int mTitleBarOffs;
    boolean mTouchInTitleBar;
    boolean mTouchMove;

    public CopyOfTitleBarWebView2(Context paramContext,
                                  AttributeSet paramAttributeSet,
                                  int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        init();
    }

    public CopyOfTitleBarWebView2(Context paramContext,
                                  AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init();
    }

    public CopyOfTitleBarWebView2(Context paramContext) {
        super(paramContext);
        init();
    }

    /**
     * Matches a case-insensitive "<img" followed by whitespace; loadContent(text, html) uses it
     * only to report whether the HTML has images.
     */
    private static final Pattern IMG_TAG_START_REGEX =
            Pattern.compile("<(?i)img\\s+"); // <img was found

    private static final Pattern WEB_URL_PROTOCOL =
            Pattern.compile("(?i)http|https://");

    /**
     * Tracks whether the gesture is over the title bar and whether it is scrolling, so the title
     * bar can get the same events as the page while the content moves.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mTitleBar == null)
            return super.dispatchTouchEvent(event);

        switch (event.getActionMasked()) {
            // The title bar's visible part is its height minus the scroll: with a 120px bar and
            // scrollY 50, touches with y below 70 count as title bar touches.
            case MotionEvent.ACTION_DOWN:
                // 按住操作
                mTouchInTitleBar = event.getY() < mTitleBar.getHeight() - getScrollY();
                // Sets the baseline scroll position for this gesture.
                oldScrollY = getScrollY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 抬起操作
                if (event.getY() < mTitleBar.getHeight() - getScrollY()) {
                    mTouchInTitleBar = true;
                } else {
                    mTouchInTitleBar = false;
                }
                break;
            // More than one pointer marks a pinch; a later single-pointer move clears it.
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    isOnZooming = true;
                } else if (isOnZooming) { // 恢复正常为1手指
                    isOnZooming = false;
                }
                // 滚动操作
                if (Math.abs(oldScrollY - getScrollY()) > 5) {
                    // Resetting the baseline means each further step of more than 5px is measured
                    // from here; isScroll stays set until up or cancel.
                    oldScrollY = getScrollY();
                    isScroll = true;
                }
                break;

            default:
                if (event.getPointerCount() < 2 ) {
                    isOnZooming = false; // 连续手指小于2则脱离放大状态
                }
            }

        /**
         * mTitleBar被点击时，将touch事件的X坐标减去当前的水平滚动偏移
         */
        if (mTouchInTitleBar) {
            // Works on a copy from obtain so the caller's event is untouched, then shifts x by the
            // horizontal scroll so it matches the title bar's coordinates.
            event = MotionEvent.obtain(event);
            event.setLocation(event.getX() - getScrollX(), event.getY());
        }

        // While scrolling, the same event goes both to the title bar and to the WebView; up or
        // cancel ends the scroll state for the next gesture.
        if (isScroll && !mTouchInTitleBar) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                isScroll = false;
            }

            if(mTitleBar != null) {
                mTitleBar.dispatchTouchEvent(event);
            }

            return super.dispatchTouchEvent(event);
        } else if (isScroll) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                isScroll = false;
            }
            if(mTitleBar != null) {
                mTitleBar.dispatchTouchEvent(event);
            }
            return super.dispatchTouchEvent(event);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Looks up a public setEmbeddedTitleBar on the runtime class once and invokes it; any
     * exception, lookup or invocation, falls back to the wrapper path.
     */
    public void setEmbeddedTitleBarCompat(View mTitleBar) {
        if (checkedForNativeSetEmbeddedTitleBarMethod
                && nativeSetEmbeddedTitleBarMethod == null) {
            setEmbeddedTitleBarJellyBean(mTitleBar);
        } else {
            try {
                if (nativeSetEmbeddedTitleBarMethod == null) {
                    nativeSetEmbeddedTitleBarMethod = getClass().getMethod(
                            "setEmbeddedTitleBar", View.class);
                    checkedForNativeSetEmbeddedTitleBarMethod = true;
                }
                nativeSetEmbeddedTitleBarMethod.invoke(this, mTitleBar);
            } catch (Exception e) {
                Log.d(TAG,
                        "Native setEmbeddedTitleBar not available. Starting workaround");
                setEmbeddedTitleBarJellyBean(mTitleBar);
            }
        }
        // Stored on every path, so getTitleHeight works whichever way the bar was embedded.
        mTitleBarView = mTitleBar;
    }

    /**
     * Passing the current footer does nothing; passing another view removes the old one first, and
     * passing null only removes it.
     */
    public void setEmbeddedFooterBar(View footerBar) {
        if (this.mFooterBar != footerBar) {
            if (this.mFooterBar != null) {
                removeView(this.mFooterBar);
            }

            // The footer is detached from any earlier parent first, since addView rejects a view
            // that already has one.
            if (footerBar != null) {
                //防止出现这个父view的异常问题
                if(footerBar.getParent() != null
                        && footerBar.getParent() instanceof ViewGroup)
                {
                    ((ViewGroup)footerBar.getParent()).removeView(footerBar);
                }
                // Added at 0,0; its real vertical position is set in drawChild.
                addView(footerBar, new AbsoluteLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
            }

            this.mFooterBar = footerBar;
        }

    }

    /**
     * For the bar views, an EXACTLY or UNSPECIFIED height spec is given AT_MOST mode, so the bars
     * are not sized to the WebView's full height.
     */
    protected void measureChild(View child, int widthMeasureSpec, int heightMeasureSpec) {
        if (child == this.mTitleBar || child == this.mFooterBar
                || child == mTitleBarView) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            if (mode == MeasureSpec.EXACTLY
                    || mode == View.MeasureSpec.UNSPECIFIED) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightMeasureSpec,
                        MeasureSpec.AT_MOST);
            }
        }

        super.measureChild(child, widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * With a title bar, the extent leaves out its visible part: view height 800, no horizontal
     * scrollbar and a fully visible 120px bar give 680.
     */
    protected int computeVerticalScrollExtent() {
        return this.mTitleBar == null ? super.computeVerticalScrollExtent()
                : this.getViewHeightWithTitle()
                - this.getVisibleTitleHeightCompat();
    }

    /**
     * The offset is measured from below the title and never goes below zero: title 120 with
     * scrollY 50 gives 0, scrollY 300 gives 180.
     */
    protected int computeVerticalScrollOffset() {
        return this.mTitleBar == null ? super.computeVerticalScrollOffset()
                : Math.max(this.getScrollY() - this.getTitleHeight(), 0);
    }

    /**
     * Each child is drawn between save and restore, so the offsets applied here do not affect
     * other children.
     */
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        canvas.save();
        if (child == this.mTitleBar) {
            // Moves the title bar sideways to the current scrollX so it stays in view when the
            // page scrolls horizontally.
            this.mTitleBar.offsetLeftAndRight(this.getScrollX()
                    - this.mTitleBar.getLeft());
            // Before Jelly Bean the canvas is shifted up by scrollY for the title bar.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                this.mMatrix.set(canvas.getMatrix());
                this.mMatrix.postTranslate(0.0F, (float) (-this.getScrollY()));
                canvas.setMatrix(this.mMatrix);
            }
        }

        if (child == this.mFooterBar) {
            this.mFooterBar.offsetLeftAndRight(this.getScrollX()
                    - this.mFooterBar.getLeft());
            // Until page script reports a content height the footer is not drawn; restore is still
            // needed to balance the earlier save.
            if (this.getContentHeight() <= 0) {
                canvas.restore();
                return false;
            }

            // KitKat: the footer bar is positioned absolutely
            if (Build.VERSION.SDK_INT >= 19) {
                // On API 19 and above the layout y is updated too, so the footer's layout position
                // matches where it is drawn.
                AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this.mFooterBar
                        .getLayoutParams();
                layoutParams.y = getFooterBarParddingTop();
                mFooterBar.setLayoutParams(layoutParams);
            }
            canvas.translate(0.0F, (float) this.getFooterBarParddingTop());
        }

        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return result;
    }


    /**
     * FooterBar的顶部位置：Title的高度加上按Scale缩放后的内容高度。
     * @return FooterBar的顶部位置
     */
    private int getFooterBarParddingTop() {
        // Title height plus scaled content height: title 120, content 1000 and scale 1.5 give
        // 1620.
        int paddingtop = getTitleHeightCompact()
                + (int) (getContentHeight() * getScale());
        if (mFooterBar != null) {
        }
        return paddingtop;
    }

    /**
     * With no wrapper title bar, asks the hidden getTitleHeight through reflection; a reflection
     * failure is printed and leaves 0, and with neither a bar nor the method the result is 0.
     */
    private int getTitleHeightCompact() {
        int titleHeight = 0;
        if (this.mTitleBar == null && nativeGetTitleHeightMethod != null) {
            try {
                titleHeight = (Integer) nativeGetTitleHeightMethod
                        .invoke(this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else if (mTitleBar != null) {
            titleHeight = mTitleBar.getHeight();
        }

        return titleHeight;
    }

    /**
     * Falls back to the title height minus any downward scroll, floored at zero: title 120 gives
     * 70 at scrollY 50, 0 at scrollY 200, and 120 at scrollY -30.
     */
    protected int getVisibleTitleHeightCompat() {
        if (this.mTitleBar == null && nativeGetVisibleTitleHeightMethod != null) {
            try {
                return (Integer) nativeGetVisibleTitleHeightMethod
                        .invoke(this);
            } catch (Exception e) {
            }
        }

        return Math.max(this.getTitleHeight() - Math.max(0, this.getScrollY()), 0);
    }

    /**
     * Each table is wrapped in a div of class qmTableArea, $0 keeping the matched tag: "<table
     * border=1>" becomes "<div class='qmTableArea'><table border=1>" and "</TABLE>" becomes
     * "</table></div>".
     */
    public void loadContent(String content) {
        String baseUrl =
            "file:///android_asset/other/template?contentWidth=361&scale=1&pageWidth=360&showimage=true&admail=false&showdownloadalldiv=false";
        String data = content.replaceAll("(?i)<table([> ])", "<div class='qmTableArea'>$0").replaceAll("(?i)<\\/table>", "</table></div>");
        this.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", (String) null);
    }

    /**
     * Every load through this method, including loadContent, is wrapped in the content template
     * before reaching the WebView.
     */
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        data = this.wrapContentData(data);
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public String wrapContentData(String content) {
        return this.wrapContentDataInternal(content, 0);
    }

    /**
     * Takes the template string returned by d.a for the asset path and substitutes the content and
     * the header padding; String.replace swaps every occurrence literally, and the content goes in
     * unchanged.
     */
    public String wrapContentDataInternal(String content, int headerPaddingTop) {
        String template = d.a(this.getContext(),
                "other/template/content.html");
        template = template.replace("%@", content);
        template = template.replace("@headerPardingTop@", String.valueOf(headerPaddingTop));
        return template;
    }

    /**
     * Returns true only when non-empty HTML contains an img tag; the plain-text path always
     * returns false.
     */
    public boolean loadContent(String text, String html) {
        boolean hasImage = false;
        StringBuffer buffer;
        if (html != null && html.length() > 0) {
            hasImage = IMG_TAG_START_REGEX.matcher(html).find();
        } else {
            // Plain text is escaped first, then each URL match becomes an anchor while the text
            // between matches is copied as it is.
            buffer = (new StringBuffer()).append("<html><body>");
            if (text != null) {
                html = EmailDataFormat.escapeCharacterToDisplay(text);
                Matcher matcher = Patterns.WEB_URL.matcher(html);

                while (matcher.find()) {
                    // The existing check compares the character code 64, which is '@'.
                    int start = matcher.start();
                    // a match preceded by '@' is part of an e-mail address
                    if (start != 0 && html.charAt(start - 1) == 64) {
                        // "$0" puts the match back unchanged, so addresses stay plain text.
                        matcher.appendReplacement(buffer, "$0");
                    } else {
                        String match = matcher.group();
                        String url;
                        Matcher protocolMatcher = WEB_URL_PROTOCOL.matcher(match);
                        if (protocolMatcher.find()) {
                            url = protocolMatcher.group().toLowerCase() + match.substring(protocolMatcher.end());
                        } else {
                            url = "http://" + match;
                        }

                        // quoteReplacement stops any $ or backslash in the URL from being read as
                        // a group reference.
                        matcher.appendReplacement(buffer, Matcher.quoteReplacement(String.format("<a href=\"%s\">%s</a>", new Object[]{url, match})));
                    }
                }

                // Copies the text after the last match.
                matcher.appendTail(buffer);
            }

            // With null text the page is just an empty html and body.
            html = buffer.append("</body></html>").toString();
        }

        if (html != null) {
            this.loadContent(html);
        }

        return hasImage;
    }

    /**
     * On KitKat and above, each layout sends the page the title height in dp divided by the scale:
     * a 180px bar at density 3 and scale 1.5 sends 40.
     */
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (this.mCurrentScale <= 0.0F) {
                this.mCurrentScale = this.getScale();
            }

            this.loadUrl("javascript:if(typeof window.updateTitleBar != \"undefined\"){window.updateTitleBar(" + (int) ((float) this.getTitleBarHeight() / this.mCurrentScale) + ");}");
        }

    }

    /**
     * Sends the footer height divided by the scale, twice, to the page: 300px at scale 2 sends
     * 150. A footer must be set, since its height is read directly.
     */
    public void requestLayoutFooterBar() {
        if (this.mCurrentScale <= 0.0F) {
            this.mCurrentScale = this.getScale();
        }

        int height = (int) ((float) this.getFooterBarHeight() / this.mCurrentScale);
        this.loadUrl("javascript:if(typeof window.setBarFillDivHeight != \"undefined\"){window.setBarFillDivHeight(" + height + ',' + height + ");}");
    }

    private float getFooterBarHeight() {
        return (float) this.mFooterBar.getHeight();
    }

    /**
     * Returns the height reported by page script, truncated, instead of the WebView's own value;
     * it is zero until setRealContentHeight runs.
     */
    public int getContentHeight() {
        return (int) this.mCurrentContentHeight;
    }

    /**
     * Before Jelly Bean, the page is clipped to the visible viewport and shifted down by the
     * visible title height, so it draws below the bar.
     */
    protected void onDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.onDraw(canvas);
        } else {
            canvas.save();
            if (this.mTitleBar != null) {
                int scrollY = this.getScrollY();
                int scrollX = this.getScrollX();
                mClipBounds.top = scrollY;
                mClipBounds.left = scrollX;
                mClipBounds.right = mClipBounds.left + this.getWidth();
                mClipBounds.bottom = mClipBounds.top + this.getHeight();
                canvas.clipRect(mClipBounds);
                mMatrix.set(canvas.getMatrix());
                int titleHeight = this.getVisibleTitleHeightCompat();
                if (titleHeight < 0) {
                    titleHeight = 0;
                }
                mMatrix.postTranslate(0.0F, (float) titleHeight);
                canvas.setMatrix(mMatrix);
            }

            super.onDraw(canvas);
            canvas.restore();
        }
    }

    /**
     * The scrollbar top is pushed below the visible title; when scrolled above the top (negative
     * scrollY), t is also moved down by that amount.
     */
    protected void onDrawVerticalScrollBar(Canvas canvas, Drawable scrollBar, int l, int t, int r, int b) {
        int scrollY = this.getScrollY();
        if (this.getScrollY() < 0) {
            t -= scrollY;
        }

        scrollBar.setBounds(l, t + this.getVisibleTitleHeightCompat(), r, b);
        scrollBar.draw(canvas);
    }

    /**
     * Measures the unwrapped title view; 0 when none was set.
     */
    public int getTitleHeight() {
        return this.mTitleBarView != null ? this.mTitleBarView.getHeight() : 0;
    }

    /**
     * Subtracts the horizontal scrollbar height only when that scrollbar is enabled and takes
     * layout space.
     */
    private int getViewHeightWithTitle() {
        int height = this.getHeight();
        return this.isHorizontalScrollBarEnabled()
                && !this.overlayHorizontalScrollbar() ? height
                - this.getHorizontalScrollbarHeight() :

                height;
    }

    /**
     * getDeclaredMethod on WebView finds its non-public methods; a failed lookup logs a warning
     * and leaves the handle null, and the flag stops any retry.
     */
    private void init() {
        if (!checkedForNativeGetVisibleTitleHeightMethod) {
            try {
                nativeGetVisibleTitleHeightMethod = WebView.class
                        .getDeclaredMethod("getVisibleTitleHeight");
            } catch (NoSuchMethodException e) {
                Log.w(TAG,
                        "Could not retrieve native hidden getVisibleTitleHeight method");
            }
            checkedForNativeGetVisibleTitleHeightMethod = true;
        }

        if (!checkedForNativeGetTitleHeightMethod) {
            try {
                nativeGetTitleHeightMethod = WebView.class
                        .getDeclaredMethod("getTitleHeight");
            } catch (NoSuchMethodException e) {
                Log.w(TAG,
                        "Could not retrieve native hidden getTitleHeight method");
            }
            checkedForNativeGetTitleHeightMethod = true;
        }
    }

    /**
     * Wraps the title in a FrameLayout child at 0,0 with full width and wrapped height; null only
     * removes the current bar.
     */
    private void setEmbeddedTitleBarJellyBean(View titleBar) {
        if (this.mTitleBar != titleBar) {
            if (this.mTitleBar != null) {
                removeView(this.mTitleBar);
            }

            if (titleBar != null) {
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
                TouchBlockView blockView = new TouchBlockView(this.getContext());
                blockView.addView(titleBar, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                this.addView(blockView, params);
                // mTitleBar keeps the wrapper, so a later replacement removes the wrapper and the
                // title view with it.
                titleBar = blockView;
            }

            this.mTitleBar = titleBar;
        }

    }

    /**
     * The scale from saveScale overrides the WebView's once set; the footer position and the
     * heights sent to the page use it.
     */
    public float getScale() {
        return this.isScaleChanged ? this.mCurrentScale : super.getScale();
    }

    public void onSetEmbeddedTitleBar(View view) {

    }

    /**
     * Called from page script with the current zoom; the second value is only logged.
     */
    @JavascriptInterface
    public void saveScale(float _nScale, float _nRestoreBodyScrollWidth) {
        Log.w(TAG, "saveScale: _nScale: " + _nScale + "  _nRestoreBodyScrollWidth: " + _nRestoreBodyScrollWidth);
        this.mCurrentScale = _nScale;
        this.isScaleChanged = true;
    }

    @JavascriptInterface
    public void setLoadsImagesAutomatically() {
    }

    /**
     * Returns the URL unchanged.
     */
    @JavascriptInterface
    public String getImageCachePath(String imageUrl) {
        return imageUrl;
    }

    @JavascriptInterface
    public void finish(String imageUrl) {
    }

    @JavascriptInterface
    public void log(String msg) {
        System.out.println("log:" + msg);
    }

    @JavascriptInterface
    public void logFile(String msg) {
        System.out.println("log:" + msg);
    }

    /**
     * The cast drops the fraction: 812.7 is stored as 812.
     */
    @JavascriptInterface
    public void setRealContentHeight(float height) {
        this.mCurrentContentHeight = (int) height;
        Log.w(TAG, "setRealContentHeight : " + height);
    }

    @JavascriptInterface
    public void resetContentHeight() {
        Log.w(TAG, "resetContentHeight");
        // postInvalidate can be called off the UI thread, so the redraw is queued for the UI
        // thread.
        this.postInvalidate();
    }

    @JavascriptInterface
    public void showToolBar() {
        Log.w(TAG, "showToolBar");
    }

    /**
     * Below API 19 this reports 0, so the page gets no title offset there.
     */
    @JavascriptInterface
    public float getTitleBarHeight() {
        return Build.VERSION.SDK_INT >= 19 ? (float) pxToDp(this.getContext(),
                this.getTitleHeight()) : 0.0F;
    }

    @JavascriptInterface
    public void selectionRange(float range) {
    }

    @JavascriptInterface
    public void hideLoadingTip() {
    }

    /**
     * Adds 0.5 before truncating, rounding halves up for positive values: 151px at density 2 gives
     * 75.5 plus 0.5, so 76.
     */
    public static int pxToDp(Context context, int px) {
        return (int) ((double) ((float) px / context.getResources().getDisplayMetrics().density) + 0.5D);
    }

    /**
     * Plain FrameLayout with no overrides, used to host the title bar as a single child of the
     * WebView.
     */
    private class TouchBlockView extends FrameLayout {
        public TouchBlockView(Context context) {
            super(context);
        }
    }



}

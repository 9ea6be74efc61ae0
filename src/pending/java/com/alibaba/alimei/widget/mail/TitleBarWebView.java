/*
 * Shows mail HTML inside an asset template in a WebView, and hosts a native title bar and footer
 * bar as child views that scroll with the page. Touches landing on either bar, or gestures that
 * have scrolled, are copied into the bar's own coordinates and dispatched to it, while the WebView
 * still handles the original event. loadContent either loads page content directly or wraps its
 * tables on a pooled thread and posts the load back to the UI thread; every load passes through
 * loadDataWithBaseURL, which fills the content template. Page script calls the
 * @JavascriptInterface methods to report content height, zoom scale and completion, which position
 * the footer and reach an OnTitleBarWebView listener. Hidden WebView methods are looked up by
 * reflection into static fields shared by all instances, and workarounds are used when they are
 * missing.
 */
package com.alibaba.alimei.widget.mail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClassic;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.alibaba.alimei.base.util.DensityUtil;
import com.alibaba.alimei.base.util.FileOperations;
import com.alibaba.alimei.base.util.Logger2;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.sdk.db.mail.entry.MailContentScale;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The title-bar delegate callback onSetEmbeddedTitleBar does nothing here; the title bar is
 * tracked in mTitleBar and mTitleBarView, which setEmbeddedTitleBarCompat sets.
 */
public class TitleBarWebView extends WebView implements WebViewClassic.TitleBarDelegate {
    /**
     * Every constructor ends in init so that the reflective lookups have run before any instance
     * measures or draws.
     */
    public TitleBarWebView(Context context) {
        super(context);
        init();
    }

    public TitleBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBarWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Animation behind smoothScrollTo; computeScroll reads it each frame, and each new smooth
     * scroll replaces it.
     */
    private Scroller mScroller;
    /**
     * True while a move event carries more than one pointer.
     */
    private boolean isOnZooming;
    /**
     * Set once a move has changed scrollY by more than 5 px; the forwarding branches of
     * dispatchTouchEvent clear it on up or cancel.
     */
    private boolean isScroll;
    /**
     * Scroll position at the last down event or at the last move that counted as scrolling.
     */
    private int oldScrollY;

    /**
     * TouchBlockView wrapper added as a child by the Jelly Bean workaround; stays null when the
     * reflective setEmbeddedTitleBar call succeeded.
     */
    View mTitleBar;
    /**
     * Child view placed at the bottom of the content by drawChild; null means no footer.
     */
    View mFooterBar;
    /**
     * The unwrapped view given to setEmbeddedTitleBarCompat; its height is what getTitleHeight
     * reports.
     */
    private View mTitleBarView;

    int mTitleBarOffs;
    boolean mTouchMove;
    /**
     * Whether the current gesture is in the title or footer region; decides where
     * dispatchTouchEvent forwards events.
     */
    boolean mTouchInTitleBar;
    boolean mTouchInFooterBar;
    /**
     * Set on the first dispatched event and not cleared anywhere in this class; until then
     * onScrollChanged pulls every scroll back to the top.
     */
    boolean hasTouchedView;
    /**
     * True from a down event until the matching up or cancel.
     */
    boolean isTouchedOnView;
    /**
     * Scale reported by the page through saveScale; getScale returns it once isScaleChanged is
     * set.
     */
    private float mCurrentScale;
    /**
     * Content height reported by the page through setRealContentHeight; getContentHeight returns
     * it in place of the WebView's own value.
     */
    private float mCurrentContentHeight;
    private boolean isScaleChanged;
    /**
     * Copied from the load config and stamped on every MailContentScale record sent to the
     * listener.
     */
    private String mailServerId;
    private Drawable scrollBarDrawable;
    /**
     * Tag values onInterceptTouchEvent puts on the footer bar.
     */
    private static final Boolean TRUE = new Boolean(true);
    private static final Boolean FALSE = new Boolean(false);

    private static final String TAG = "TitleBarWebView";
    /**
     * Joined around a number to build a javascript: URL that calls window.setBarFillDivHeight only
     * when the page defines it; a height of 100 gives "...setBarFillDivHeight(100,100);}".
     */
    private static final String FOOTERBAR_JAVASCRIPT1 = "javascript:if(typeof window.setBarFillDivHeight != \"undefined\"){window.setBarFillDivHeight(";
    private static final String FOOTERBAR_JAVASCRIPT2 = ");}";
    private static final String IMAGE_JAVASCRIPT1 = "javascript:if(typeof window.loadImage != \"undefined\"){window.loadImage(\"";
    private static final String IMAGE_JAVASCRIPT2 = "\",\"";
    private static final String IMAGE_JAVASCRIPT3 = "\");}";

    /**
     * Stores the single listener; passing null makes the bridge callbacks skip their listener
     * calls.
     */
    public void setOnTitleBarWebView(OnTitleBarWebView onTitleBarWebView) {
        mOnTitleBarWebView = onTitleBarWebView;
    }
    public OnTitleBarWebView mOnTitleBarWebView;
    /**
     * onLoadFinish, onContactClick and onNebulaHybridClick are posted to the view's Handler;
     * saveScaleResult is posted from finish but called directly on the bridge thread from
     * saveScale.
     */
    public static interface OnTitleBarWebView {
        void onLoadFinish();
        void onNebulaHybridClick(String href);
        void onContactClick(String email, String name);
        void saveScaleResult(ArrayList<MailContentScale> arrayList);
    }
    /**
     * Runs the title and footer routing on API 16 and up, or below it only when a footer exists. A
     * down event sets the region flags; the first matching branch below forwards a shifted copy of
     * the event to the bar and hands the original to onTouchEvent, which skips normal child
     * dispatch. Any Throwable is logged and the event reported as consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            hasTouchedView = true;
            if (Build.VERSION.SDK_INT >= 16 || mFooterBar != null) {
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isTouchedOnView = true;
                        // The title bar occupies view y values below its height minus scrollY;
                        // with a 200 px title and scrollY 50, a down at y 149 counts as title and
                        // y 150 does not.
                        if (mTitleBar != null && ev.getY() < mTitleBar.getHeight() - getScrollY()) {
                            this.mTouchInTitleBar = true;
                        } else if (mFooterBar != null && ev.getY() > getFooterBarParddingTop() - getScrollY() && ev.getY() <=
                                getFooterBarParddingTop() - getScrollY() + mFooterBar.getHeight()) {
                            this.mTouchInFooterBar = true;
                        }
                        oldScrollY = getScrollY();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Two or more pointers mark a pinch zoom; a single pointer clears the
                        // mark.
                        if (ev.getPointerCount() > 1) {
                            isOnZooming = true;
                        } else {
                            if (isOnZooming) {
                                isOnZooming = false;
                            }
                        }
                        // A move counts as scrolling only after scrollY moved more than 5 px from
                        // oldScrollY; smaller changes break out and leave isScroll as it was.
                        if (Math.abs(oldScrollY - getScrollY()) > 5) {
                            oldScrollY = getScrollY();
                        }else{
                            break;
                        }
                        isScroll = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isTouchedOnView = false;
                        // Up and cancel recompute both flags from the release point; the footer
                        // test here has no lower edge, so any point below the footer top counts.
                        if (mTitleBar != null && ev.getY() < mTitleBar.getHeight() - getScrollY()) {
                            this.mTouchInTitleBar = true;
                        } else {
                            this.mTouchInTitleBar = false;
                        }
                        if (mFooterBar != null && ev.getY() > getFooterBarParddingTop() - getScrollY()) {
                            this.mTouchInFooterBar = true;
                        } else {
                            this.mTouchInFooterBar = false;
                        }
                        break;
                    default:
                        if (ev.getPointerCount() < 2) {
                            isOnZooming = false;
                        }
                        break;
                }

                // The footer branch is checked first, so a gesture flagged for both regions goes
                // to the footer.
                if (mTouchInFooterBar && mFooterBar != null) {
                    if ((ev.getActionMasked() == MotionEvent.ACTION_UP) || (ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
                        isScroll = false;
                        mTouchInFooterBar = false;
                    }
                    // obtain makes a copy, so moving its location leaves ev unchanged for
                    // super.onTouchEvent.
                    MotionEvent footerBarEvent = MotionEvent.obtain(ev);
                    LayoutParams lp = (LayoutParams) mFooterBar.getLayoutParams();
                    footerBarEvent.setLocation(ev.getX(), lp.y + DensityUtil.dip2px(getContext(), 30.0F));
                    // Footer-local y is view y minus the footer's layout y plus scrollY; with lp.y
                    // 3000, scrollY 2500 and a touch at 600, the footer receives y 100.
                    footerBarEvent.setLocation(ev.getX(), ev.getY() - lp.y + getScrollY());
                    mFooterBar.dispatchTouchEvent(footerBarEvent);
                    return super.onTouchEvent(ev);
                } else if (mTouchInTitleBar && mTitleBar != null) {
                    if ((ev.getActionMasked() == MotionEvent.ACTION_UP) || (ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
                        isScroll = false;
                        mTouchInTitleBar = false;
                    }
                    MotionEvent titleBarEvent = MotionEvent.obtain(ev);
                    // The title bar is laid out at content top, so its local y is view y plus
                    // scrollY.
                    titleBarEvent.setLocation(ev.getX(), ev.getY() + getScrollY());
                    if (mTitleBar != null) {
                        mTitleBar.dispatchTouchEvent(titleBarEvent);
                    }
                    return super.onTouchEvent(ev);
                }else if(isScroll && !mTouchInTitleBar && mTitleBar != null){
                    if ((ev.getActionMasked() == MotionEvent.ACTION_UP) || (ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
                        isScroll = false;
                    }
                    MotionEvent titleBarEvent = MotionEvent.obtain(ev);
                    titleBarEvent.setLocation(ev.getX(), ev.getY() + getScrollY());
                    if (mTitleBar != null) {
                        mTitleBar.dispatchTouchEvent(titleBarEvent);
                    }
                    return super.onTouchEvent(ev);
                }else if(isScroll && mTitleBar != null){
                    if ((ev.getActionMasked() == MotionEvent.ACTION_UP) || (ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
                        isScroll = false;
                    }
                    MotionEvent titleBarEvent = MotionEvent.obtain(ev);
                    titleBarEvent.setLocation(ev.getX(), ev.getY() + getScrollY());
                    if (mTitleBar != null) {
                        mTitleBar.dispatchTouchEvent(titleBarEvent);
                    }
                    return super.onTouchEvent(ev);
                }else{
                    return super.dispatchTouchEvent(ev);
                }
            } else {
                return super.dispatchTouchEvent(ev);
            }
        } catch (Throwable t) {
            Logger2.error("TitleBarWebView dispatchTouchEvent fail", t);
            return true;
        }
    }
    /**
     * While the gesture is outside the title bar: on API 16 and up, any touch outside the footer
     * is intercepted, since dispatchTouchEvent already forwards to the bars; otherwise the footer
     * is tagged TRUE when the touch is above the title bar's bottom edge and FALSE elsewhere.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);
        if (!mTouchInTitleBar) {
            if (!mTouchInFooterBar && Build.VERSION.SDK_INT >= 16) {
                result = true;
            } else if (mTitleBarView != null && ev.getY() < mTitleBarView.getHeight() - getScrollY() && mFooterBar != null) {
                mFooterBar.setTag(TRUE);
            } else if (mFooterBar != null) {
                mFooterBar.setTag(FALSE);
            }
        }
        return result;
    }

    /**
     * Exceptions thrown by the WebView's own touch handling are dropped and the event reported as
     * unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
        }
        return false;
    }

    public boolean loadContent(String retryUrl, String html, TitleBarJsConfig jsConfig) {
        boolean containAttach = false;
        if (html != null && html.length() > 0) {
            if (IMG_TAG_START_REGEX.matcher(html).find()) {
                containAttach = true;
            }
        } else {
            StringBuffer contentBuffer = new StringBuffer("<html><body>");
            if (retryUrl != null) {
                retryUrl = EmailDataFormat.escapeHtml(retryUrl);
                // Escaping runs before any anchors are added, so the inserted tags are not passed
                // through escapeHtml.
                Matcher m = Patterns.WEB_URL.matcher(retryUrl);
                while (m.find()) {
                    int start = m.start();
                    // Leave the part after '@' of an e-mail address unlinked
                    if (start != 0 //
                            && retryUrl.charAt(start - 1) == '@') {
                        m.appendReplacement(contentBuffer, "$0");
                        continue;
                    }

                    String url = m.group();
                    String link = url;

                    Matcher p = WEB_URL_PROTOCOL.matcher(link);
                    if (!p.find()) {
                        link = "http://" + link;
                    } else {
                        link = p.group().toLowerCase() + url.substring(p.end());
                    }

                    // quoteReplacement stops '$' or '\' inside a URL from being read as group
                    // references.
                    m.appendReplacement(contentBuffer,
                            Matcher.quoteReplacement(String.format("<a href=\"%s\">%s</a>", link, url)));
                }
                m.appendTail(contentBuffer);
            }
            contentBuffer.append("</body></html>");
            html = contentBuffer.toString();
        }

        if (html != null) {
            loadContent(html, jsConfig);
        }
        return containAttach;
    }

    /**
     * Looks up a public setEmbeddedTitleBar(View) on the runtime class and caches it; the call is
     * skipped when the same child is already set. A failure in lookup or invocation falls back to
     * setEmbeddedTitleBarJellyBean, which adds the view as a wrapped child. A failed lookup leaves
     * the checked flag false, so the next call tries again.
     */
    public void setEmbeddedTitleBarCompat(View child) {
        if (checkedForNativeSetEmbeddedTitleBarMethod && nativeSetEmbeddedTitleBarMethod == null) {
            setEmbeddedTitleBarJellyBean(child);
        } else {
            try {
                if (nativeSetEmbeddedTitleBarMethod == null) {
                    nativeSetEmbeddedTitleBarMethod = this.getClass().
                            getMethod("setEmbeddedTitleBar", new Class[]{
                                    View.class});
                    checkedForNativeSetEmbeddedTitleBarMethod = true;
                }
                if (mTitleBarView != child) {
                    nativeSetEmbeddedTitleBarMethod.invoke(this, child);
                }
                mTitleBarView = child;
            } catch (Exception e) {
                // This is ok - we'll try workaround right away.
                Log.d("TitleBarWebView", "Native setEmbeddedTitleBar not available. Starting workaround");
                setEmbeddedTitleBarJellyBean(child);
            }
        }
        // On the fallback path a null child leaves the previous mTitleBarView in place, since only
        // non-null values are stored here.
        if (child != null) {
            mTitleBarView = child;
        }
    }

    /**
     * Replaces the footer child. A view can have only one parent, and addView throws
     * IllegalStateException otherwise, so the new child is first detached from any ViewGroup
     * parent. It is added at x 0, y 0; drawChild later moves its y to the bottom of the content.
     */
    public void setEmbeddedFooterBar(View child) {
        if (mFooterBar != child) {
            if (mFooterBar != null) {
                removeView(mFooterBar);
            }
            if (child != null) {
                if (child.getParent() != null && child.getParent() instanceof ViewGroup) {
                    ((ViewGroup) child.getParent()).removeView(child);
                }
                addView(child, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
            }
            mFooterBar = child;
        }
    }

    /**
     * The bars are measured with a very large AT_MOST height, so WRAP_CONTENT bars get their full
     * height instead of being capped at the WebView's height. Any Throwable is logged and the
     * child is left unmeasured.
     */
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        try {
            if (child == mTitleBar || child == mFooterBar || child == mTitleBarView) {
                int mode = MeasureSpec.getMode(parentHeightMeasureSpec);
                if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
                    parentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST);
                }
            }
            super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
        } catch (Throwable e) {
            DebugLog.error("TitleBarWebView", e);
        }
    }

    /**
     * With a title bar child, the scrollbar's visible extent leaves out the visible part of the
     * title: a 1000 px view with 150 px of title showing gives 850.
     */
    @Override
    protected int computeVerticalScrollExtent() {
        if (mTitleBar == null) {
            return super.computeVerticalScrollExtent();
        } else {
            return getViewHeightWithTitle() - getVisibleTitleHeightCompat();
        }
    }

    /**
     * Scrollbar offset counts from below the title: with a 200 px title, scrollY 120 gives 0 and
     * scrollY 500 gives 300.
     */
    @Override
    protected int computeVerticalScrollOffset() {
        if (mTitleBar == null) {
            return super.computeVerticalScrollOffset();
        } else {
            return Math.max(getScrollY() - getTitleHeight(), 0);
        }
    }

    /**
     * Both bars are shifted sideways to follow scrollX, so they stay in view when the page scrolls
     * horizontally. Below API 16 the title bar canvas is also moved up by scrollY. The footer's y
     * is reset to the content bottom on each draw, and the footer is not drawn while the page has
     * reported no height; each path restores the canvas it saved.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        canvas.save();
        if (child == mTitleBar) {
            mTitleBar.offsetLeftAndRight(getScrollX() - mTitleBar.getLeft());
            if (Build.VERSION.SDK_INT < 16) {
                mMatrix.set(canvas.getMatrix());
                mMatrix.postTranslate(0, -getScrollY());
                canvas.setMatrix(mMatrix);
            }
        }
        if (child == mFooterBar) {
            mFooterBar.offsetLeftAndRight(getScrollX() - mFooterBar.getLeft());
            int h = getContentHeight();
            if (h > 0) {
                LayoutParams lp = (LayoutParams) mFooterBar.getLayoutParams();
                lp.y = getFooterBarParddingTop();
                mFooterBar.setLayoutParams(lp);
            } else {
                canvas.restore();
                return false;
            }
        }
        boolean result = super.drawChild(canvas, child, drawingTime);

        canvas.restore();
        return result;
    }

    /**
     * Content height times the WebView's own scale, plus the title height below API 19, or 0 with
     * no footer. Content height 2000 at scale 1.5 gives 3000; below API 19 with a 150 px title it
     * gives 3150.
     */
    private int getFooterBarParddingTop() {
        int titleHeight = getTitleHeightCompact();
        int footerBarHeight = (int) (getContentHeight() * super.getScale());
        if (mFooterBar != null) {
            footerBarHeight += (Build.VERSION.SDK_INT < 19 ? titleHeight : 0);
        } else {
            footerBarHeight = 0;
        }
        return footerBarHeight;
    }

    /**
     * Uses the hidden getTitleHeight only when there is no wrapped title bar and the method was
     * found, falling to 0 on reflection errors; otherwise it uses the wrapper's height, then the
     * raw title view's height, then 0.
     */
    private int getTitleHeightCompact() {
        int titleHeight = 0;
        if (mTitleBar == null && nativeGetTitleHeightMethod != null) {
            try {
                titleHeight = (Integer) nativeGetTitleHeightMethod.invoke(this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                titleHeight = 0;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                titleHeight = 0;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                titleHeight = 0;
            }
        } else {
            if (mTitleBar != null) {
                titleHeight = mTitleBar.getHeight();
            } else if (mTitleBarView != null) {
                titleHeight = mTitleBarView.getHeight();
            }
        }
        return titleHeight;
    }

    /**
     * Return the visible height of the title bar.
     *
     * @return The visible height in pix.
     */
    protected int getVisibleTitleHeightCompat() {
        // The native value is used only without a wrapped title bar. Otherwise the fallback is
        // title height minus positive scroll, floored at 0: a 200 px title with scrollY 50 gives
        // 150, scrollY 300 gives 0, and a negative overscroll counts as 0, giving 200.
        if (mTitleBar == null && nativeGetVisibleTitleHeightMethod != null) {
            try {
                return (Integer) nativeGetVisibleTitleHeightMethod.invoke(this);
            } catch (Exception e) {
                // Do nothing - we will now use fallback
            }
        }

        // Fallback on workaround
        return Math.max(getTitleHeight() - Math.max(0, getScrollY()), 0);
    }

    /**
     * jsConfig must not be null, and its fields are overwritten here. When jsConfig.content is
     * null or the "<!--NotFixTable-->" marker, the content argument is loaded after table wrapping
     * on a background thread; otherwise jsConfig.content is loaded directly and the argument is
     * ignored. hasTableFixed records which path ran, and finish reads it.
     */
    public void loadContent(String content, TitleBarJsConfig jsConfig) {
        mailServerId = jsConfig.mailServerId;
        if(jsConfig.content == null || "<!--NotFixTable-->".equals(jsConfig.content)){
            jsConfig.tableFix = false;
            jsConfig.contentNull = false;
            hasTableFixed = false;
            loadContentAsync(content, jsConfig);
        }else{
            jsConfig.tableFix = true;
            jsConfig.contentNull = true;
            hasTableFixed = true;
            loadDataWithUrl(jsConfig.content,jsConfig);
        }
    }
    /**
     * Runs on the high-priority pool; loadDataWithUrl is reached later through a post to the UI
     * thread.
     */
    private void loadContentAsync(final String content, final TitleBarJsConfig jsConfig){
        ThreadPoolManager.getExecutor(ThreadPriority.HIGH).execute(new LoadContentAsync(this, content, jsConfig));
    }
    /**
     * Holds the view weakly so a queued task does not keep it alive; the result is dropped when
     * the view has been collected or detached from its window.
     */
    private static class LoadContentAsync implements Runnable {
        private WeakReference<TitleBarWebView> webViewRef;
        private String content;
        private TitleBarJsConfig jsConfig;

        private LoadContentAsync(TitleBarWebView webView, String content, TitleBarJsConfig jsConfig){
            this.webViewRef = new WeakReference<>(webView);
            this.content = content;
            this.jsConfig = jsConfig;
        }

        private TitleBarWebView getWebView() {
            TitleBarWebView webView = webViewRef.get();
            return webView;
        }

        @Override
        public void run() {
            // Empty or null content loads nothing at all. The wrapping turns "<TABLE
            // border=1>x</table>" into "<div class='mailTableArea'><TABLE
            // border=1>x</table></div>"; "<tablex" is left alone because '>' or a space must
            // follow the tag name.
            if (!TextUtils.isEmpty(content)) {
                // Wrap every table in a scrollable area
                this.content = content
                        .replaceAll("(?i)<table([> ])", "<div class='mailTableArea'>$0")
                        .replaceAll("(?i)<\\/table>", "</table></div>");
                // The post moves the load onto the UI thread, where WebView calls must run; the
                // Runnable reads the rewritten content field.
                final TitleBarWebView webView = getWebView();
                if (webView != null && webView.mIsAttachToWindow) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadDataWithUrl(content,jsConfig);
                        }
                    });
                }
            }
        }
    }
    /**
     * Load settings travel as query parameters of the base URL under the asset template path; a
     * contentWidth of 0 is replaced by the local 0, so the value written is 0 either way.
     */
    private void loadDataWithUrl(String content, TitleBarJsConfig jsConfig){
        float mContentWidth = 0;

        String url = new StringBuffer("file:///android_asset/other/template")
                .append("?")
                .append("contentWidth=")
                .append(jsConfig.contentWidth != 0 ? jsConfig.contentWidth : mContentWidth)
                .append("&")
                .append("scale=")
                .append(jsConfig.scale)
                .append("&")
                .append("tableFix=")
                .append(jsConfig.tableFix)
                .append("&")
                .append("contentNull=")
                .append(jsConfig.contentNull)
                .append("&")
                .append("pageWidth=")
                .append(jsConfig.pageWidth)
                .append("&")
                .append("showimage=true&admail=false&showdownloadalldiv=false")
                .toString();
        loadDataWithBaseURL(url, content, "text/html", "utf-8", null);
    }
    /**
     * Same base URL as loadDataWithUrl, but with showdownloadalldiv=true and empty content, so
     * only the wrapped template loads.
     */
    public void showloading(TitleBarJsConfig jsConfig){
        float mContentWidth = 0;

        String url = new StringBuffer("file:///android_asset/other/template")
                .append("?")
                .append("contentWidth=")
                .append(jsConfig.contentWidth != 0 ? jsConfig.contentWidth : mContentWidth)
                .append("&")
                .append("scale=")
                .append(jsConfig.scale)
                .append("&")
                .append("tableFix=")
                .append(jsConfig.tableFix)
                .append("&")
                .append("contentNull=")
                .append(jsConfig.contentNull)
                .append("&")
                .append("pageWidth=")
                .append(jsConfig.pageWidth)
                .append("&")
                .append("showimage=true&admail=false&showdownloadalldiv=true")
                .toString();
        loadDataWithBaseURL(url, "", "text/html", "utf-8", null);
    }

    /**
     * Every call, including calls from outside this class, has its data put into the content
     * template before the WebView receives it.
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        data = wrapContentData(data);
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public String wrapContentData(String data){
        return wrapContentDataInternal(data, 0);
    }

    public String wrapContentDataInternal(String data, int paddingHeader) {
        String template = FileOperations.readAsset(getContext(),"other/template/content.html");
        String result = template.replace("%@", data);
        result = result.replace("@headerPardingTop@", String.valueOf(paddingHeader));
        return result;
    }

    /**
     * Matches "<" then "img" in any case followed by whitespace: "<IMG src=..." matches, "<img/>"
     * does not.
     */
    private static final Pattern IMG_TAG_START_REGEX = Pattern.compile("<(?i)img\\s+");
    private static final Pattern WEB_URL_PROTOCOL = Pattern.compile("(?i)^(http|https)://");

    /**
     * Any running animation is stopped and replaced; computeScroll then steps it. From scrollY 800
     * to y 0 the animation runs dy -800.
     */
    private void smoothScrollTo(int x, int y) {
        if (mScroller != null) {
            mScroller.abortAnimation();
            mScroller = null;
        }
        mScroller = new Scroller(getContext());
        int dx = x - getScrollX();
        int dy = y - getScrollY();
        mScroller.startScroll(getScrollX(), getScrollY(), dx, dy);
        invalidate();
    }

    /**
     * While the scroller is running, each frame moves to its position and requests another frame;
     * after it ends, the WebView's own scrolling takes over.
     */
    @Override
    public void computeScroll() {
        if (mScroller != null && mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            requestLayout();
        } else {
            super.computeScroll();
        }
    }

    /**
     * The immediate scrollTo already reaches the top, so the following animation has zero distance
     * and only replaces any scroller still running.
     */
    public final void smoothToTop() {
        this.scrollTo(0, 0);
        this.smoothScrollTo(getScrollX(), 0);
    }

    /**
     * Targets the point where the footer's bottom meets the parent's bottom, floored at 0: footer
     * top 3000, parent 1000 and footer 300 give 2300. Does nothing without a ViewGroup parent.
     */
    public final void smoothToBottom() {
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            int y = getFooterBarParddingTop() - parent.getHeight();
            y = Math.max(0, y + (mFooterBar == null ? 0 : mFooterBar.getHeight()));
            this.smoothScrollTo(getScrollX(), y);
        }
    }

    /**
     * Before the first touch, any scroll away from the top, including one started by
     * smoothToBottom, is pulled back by smoothToTop.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(t!=0){
            if(!hasTouchedView){
                smoothToTop();
            }
        }
    }

    /**
     * Each layout pass sends the current title height to the page.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateTitleBar();
    }
    /**
     * On API 19 and up, mCurrentScale is seeded from getScale if still unset, and
     * window.updateTitleBar gets the title height in dp; 150 px at density 3 sends 50.
     */
    private void updateTitleBar(){
        if(Build.VERSION.SDK_INT >= 19){
            if (mCurrentScale <= 0) {
                mCurrentScale = getScale();
            }
            this.loadUrl("javascript:if(typeof window.updateTitleBar != \"undefined\"){window.updateTitleBar("+(int)getTitleBarHeight()+");}");
        }

    }
    /**
     * True when the last content was loaded directly from jsConfig.content; finish then sends no
     * scale records.
     */
    private boolean hasTableFixed;
    private boolean isFrist = true;
    /**
     * WebView scale floored at 1, saved by the last footer height request.
     */
    private float oldMaxScale = 1.0F;

    /**
     * Posts to the UI thread and nothing happens when the view has no Handler. The fill height is
     * footer px divided by max(1, WebView scale), then divided again by the page scale once
     * saveScale has run: a 300 px footer at scale 1.5 gives 200, and a page scale of 2 makes it
     * 100. Script errors are ignored.
     */
    public void requestLayoutFooterBar() {
        if (mFooterBar != null) {
            Handler handler = getHandler();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        oldMaxScale = Math.max(1.0F,getSuperScale());
                        int height = (int) (getFooterBarHeight() / oldMaxScale);
                        if(isScaleChanged){
                            height = (int) (height / getScale());
                        }
                        final String javaScript = FOOTERBAR_JAVASCRIPT1 + height + "," + height + FOOTERBAR_JAVASCRIPT2;
                        try {
                            loadUrl(javaScript);
                        }catch (Throwable e){

                        }

                    }
                });
            }
        }
    }
    /**
     * Calls the page's showLoadingAll if it is defined; any Throwable from loadUrl is ignored.
     */
    public void resetContent(){
        try {
            loadUrl("javascript:if(typeof window.showLoadingAll != \"undefined\"){window.showLoadingAll();}");
        }catch (Throwable t){

        }
    }
    /**
     * Posts to the UI thread, as the bridge may call from another thread; a null argument is
     * written as the text null. An id a"b is sent as a\"b.
     */
    public void requestLoadImage(final String sId, final String sPath) {
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String script = "javascript:if(typeof window.loadImage != \"undefined\"){window.loadImage(\"" + escapeJsString(sId) + "\",\"" + escapeJsString(sPath) + "\");}";
                    TitleBarWebView.this.loadUrl(script);
                }
            });
        }
    }

    /**
     * Escapes a value for use inside a double-quoted JavaScript string literal.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again: a\"b becomes a\\\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Gives the Runnable in requestLayoutFooterBar the WebView's own scale, bypassing the getScale
     * override; super there would refer to the Runnable.
     */
    private float getSuperScale(){
        return super.getScale();
    }
    private float getFooterBarHeight(){
        return mFooterBar == null ? 0 : mFooterBar.getHeight();
    }

    /**
     * Returns 0 until the page calls setRealContentHeight, and that keeps drawChild from drawing
     * the footer.
     */
    @Override
    public int getContentHeight() {
        return (int) mCurrentContentHeight;
    }

    /**
     * Below API 16 with a title bar, the canvas is clipped to the visible area and the page drawn
     * lower by the visible title height: a 200 px title at scrollY 50 moves it down 150.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= 16) {
            super.onDraw(canvas);
        } else {
            canvas.save();
            if (mTitleBar != null) {
                int top = getScrollY();
                int left = getScrollX();
                mClipBounds.top = top;
                mClipBounds.left = left;
                mClipBounds.right = mClipBounds.left + getWidth();
                mClipBounds.bottom = mClipBounds.top + getHeight();
                canvas.clipRect(mClipBounds);

                Matrix matrix = mMatrix;
                matrix.set(canvas.getMatrix());
                int titleHeight = getVisibleTitleHeightCompat();
                if (titleHeight < 0) {
                    titleHeight = 0;
                }
                matrix.postTranslate(0, titleHeight);
                canvas.setMatrix(matrix);
            }
            super.onDraw(canvas);
            canvas.restore();
        }
    }

    /**
     * Starts true and follows attach and detach; LoadContentAsync posts its load only while it is
     * true.
     */
    private boolean mIsAttachToWindow = true;
    /**
     * Reused on each draw instead of allocating new objects per frame.
     */
    private Rect mClipBounds = new Rect();
    private Matrix mMatrix = new Matrix();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttachToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAttachToWindow = false;
    }

    /**
     * The title view's raw height, or 0 with none; the scroll offset uses it and the page reads it
     * through getTitleBarHeight.
     */
    @Override
    public int getTitleHeight() {
        if (mTitleBarView != null) {
            return mTitleBarView.getHeight();
        }
        return 0;
    }

    /**
     * View height less the horizontal scrollbar height when that scrollbar takes layout space
     * instead of overlaying the page.
     */
    private int getViewHeightWithTitle() {
        int height = getHeight();
        if (isHorizontalScrollBarEnabled() && !overlayHorizontalScrollbar()) {

            height -= getHorizontalScrollbarHeight();

        }
        return height;
    }

    /**
     * The static checked flags make the lookups run once per process; a missing method stays null
     * and the compat getters use their fallbacks.
     */
    private void init() {
        if (!checkedForNativeGetVisibleTitleHeightMethod) {
            try {

                nativeGetVisibleTitleHeightMethod = WebView.class.
                        getDeclaredMethod("getVisibleTitleHeight");
            } catch (NoSuchMethodException ex) {
                Log.w("TitleBarWebView", "Could not retrieve native hidden getVisibleTitleHeight method");
            }
            checkedForNativeGetVisibleTitleHeightMethod = true;
        }
        if (!checkedForNativeGetTitleHeightMethod) {
            try {
                nativeGetTitleHeightMethod = WebView.class.
                        getDeclaredMethod("getTitleHeight");
            } catch (NoSuchMethodException ex) {
                Log.w("TitleBarWebView", "Could not retrieve native hidden getTitleHeight method");
            }
            checkedForNativeGetTitleHeightMethod = true;
        }
    }

    /**
     * Plain FrameLayout wrapper around the title view; mTitleBar holds the wrapper, so identity
     * checks in drawChild and measureChild compare against it.
     */
    private class TouchBlockView extends FrameLayout {

        public TouchBlockView(Context context) {
            super(context);
        }

    }

    /**
     * A null or unchanged child does nothing. Otherwise the old wrapper is removed and the child
     * is wrapped at x 0, y 0; the child must not already have a parent, since addView throws
     * IllegalStateException then.
     */
    private void setEmbeddedTitleBarJellyBean(View child) {

        if (mTitleBar != child && child != null) {
            if (mTitleBar != null) {
                removeView(mTitleBar);
            }
            if (child != null) {
                TouchBlockView blockView = new TouchBlockView(getContext());
                blockView.addView(child,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                addView(blockView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
                child = blockView;
            }
            mTitleBar = child;
        }
    }

    /**
     * After saveScale this returns the page-reported scale, otherwise the WebView's own. An
     * exception or a value of 0 yields 1 and also resets mCurrentScale to 1.
     */
    @Override
    public float getScale() {
        float scale = 0.0F;
        try {
            if(isScaleChanged){
                scale = mCurrentScale;
            }else{
                scale = super.getScale();
            }
        } catch (Exception e) {
        }
        if (scale == 0.0F) {
            mCurrentScale = 1;
            scale = 1;
        }
        return scale;
    }

    /**
     * Reflection results shared by every instance and filled in by init and
     * setEmbeddedTitleBarCompat.
     */
    private static Method nativeGetVisibleTitleHeightMethod;
    private static boolean checkedForNativeGetVisibleTitleHeightMethod;
    private static Method nativeGetTitleHeightMethod;
    private static boolean checkedForNativeGetTitleHeightMethod;
    private static Method nativeSetEmbeddedTitleBarMethod;
    private static boolean checkedForNativeSetEmbeddedTitleBarMethod;

    @Override
    public void onSetEmbeddedTitleBar(View titleBar) {

    }
    @JavascriptInterface
    public void setLoadsImagesAutomatically(){

    }
    /**
     * Hands the URL back unchanged.
     */
    @JavascriptInterface
    public String getImageCachePath(String imageUrl){
        return imageUrl;
    }
    /**
     * Bridge calls arrive off the UI thread, so the listener call is posted; it is dropped when
     * the view has no Handler.
     */
    @JavascriptInterface
    public void onContactClick(final String email, final String name) {
        Handler handler = getHandler();
        if(handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnTitleBarWebView != null) {
                        mOnTitleBarWebView.onContactClick(email, name);
                    }
                }
            });
        }

    }
    @JavascriptInterface
    public void onNebulaHybridClick(final String href) {
        Handler handler = getHandler();
        if(handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnTitleBarWebView != null) {
                        mOnTitleBarWebView.onNebulaHybridClick(href);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void showToolBar(){

    }

    /**
     * Tells the listener the page finished, through the UI thread.
     */
    @JavascriptInterface
    public void finishAll(){
        Handler handler = getHandler();
        if(handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnTitleBarWebView != null) {
                        mOnTitleBarWebView.onLoadFinish();
                    }
                }
            });
        }
    }
    /**
     * Does nothing without a footer. On the UI thread it shows a TitleBarWebViewFooterView footer
     * and, unless content was loaded with tables already fixed, sends two records: type 0 with
     * getScale() as text and type 3 with the footerHeight string as the page gave it.
     */
    @JavascriptInterface
    public void finish(final String footerHeight){
        if (mFooterBar != null) {
            Handler handler = getHandler();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mFooterBar instanceof TitleBarWebViewFooterView){
                            ((TitleBarWebViewFooterView) mFooterBar).setVisiable(true);
                        }
                        if (mOnTitleBarWebView != null && !hasTableFixed) {
                            ArrayList<MailContentScale> scaleArrayList = new ArrayList<>();
                            MailContentScale scale = new MailContentScale();
                            scale.mailServerId = mailServerId;
                            scale.type = 0;
                            scale.content = TitleBarWebView.this.getScale() + "";
                            scaleArrayList.add(scale);
                            MailContentScale headerPr = new MailContentScale();
                            headerPr.mailServerId = mailServerId;
                            headerPr.type = 3;
                            headerPr.content = footerHeight;
                            scaleArrayList.add(headerPr);
                            mOnTitleBarWebView.saveScaleResult(scaleArrayList);
                        }
                    }
                });
            }
        }
    }
    /**
     * Runs on the bridge thread. It stores the page scale, switches getScale to it and requests a
     * new footer fill height. With a mail id it sends type 1 with the scale and type 2 with the
     * width, so 1.5 becomes "1.5", directly to the listener on this thread.
     */
    @JavascriptInterface
    public void saveScale(final float scale, final float contentWidth){
        this.mCurrentScale = scale;
        isScaleChanged = true;
        requestLayoutFooterBar();
        if (!TextUtils.isEmpty(mailServerId)) {
            ArrayList<MailContentScale> scaleArrayList = new ArrayList<>();
            MailContentScale scale1 = new MailContentScale();
            scale1.mailServerId = mailServerId;
            scale1.type = 1;
            scale1.content = scale+"";
            scaleArrayList.add(scale1);
            MailContentScale scale2 = new MailContentScale();
            scale2.mailServerId = mailServerId;
            scale2.type = 2;
            scale2.content = contentWidth+"";
            scaleArrayList.add(scale2);
            if (mOnTitleBarWebView != null) {
                mOnTitleBarWebView.saveScaleResult(scaleArrayList);
            }
        }

    }
    /**
     * Writes page messages to standard output with a "log:" prefix.
     */
    @JavascriptInterface
    public void log(String m){
        System.out.println("log:" + m);
    }
    @JavascriptInterface
    public void hideLoadingTip(){}
    @JavascriptInterface
    public void logFile(String m){System.out.println("log:" + m);}
    /**
     * Drops the fraction, so 1234.7 is stored as 1234; the redraw comes from resetContentHeight.
     */
    @JavascriptInterface
    public void setRealContentHeight(final float height){
        mCurrentContentHeight = (int) height;
    }
    /**
     * postInvalidate may be called from any thread; requestLayout is posted to the UI thread.
     * Exceptions are ignored.
     */
    @JavascriptInterface
    public void resetContentHeight(){
        try {
            postInvalidate();
            Handler handler = getHandler();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                });
            }
        } catch (Exception e) {

        }
    }
    /**
     * Title height in dp on API 19 and up, 0 below; updateTitleBar sends the same value to the
     * page.
     */
    @JavascriptInterface
    public float getTitleBarHeight(){

        if(Build.VERSION.SDK_INT >= 19){
            int titleBarHeight = getTitleHeight();
            return pxToDp(getContext(),titleBarHeight);
        }
        return 0;
    }
    @JavascriptInterface
    public void selectionRange(float offsetleft){

    }
    /**
     * 根据手机的分辨率将像素转换成dp
     */
    public static int pxToDp(Context context, int px) {
        // Adding 0.5 before truncation rounds to the nearest dp for positive input: 150 px at
        // density 2.625 is 57.14, plus 0.5 gives 57.64, so 57.
        float density = context.getResources().getDisplayMetrics().density;
        int dp = (int) (px / density + 0.5);
        return dp;
    }
}

/*
 * Shows a mail body in a WebView whose native title bar and footer bar are child views that scroll
 * with the page. loadMailBody turns plain text into HTML with linked URLs and passes it to
 * loadContent. loadContent wraps tables, inserts the body into an asset template (on the caller's
 * thread or a background task), then posts the load to the main looper; loadMailContent passes the
 * config in the base URL's query string. The page reaches native code through the
 * @JavascriptInterface methods, most of which post to the view's handler and forward to
 * TitleBarListener. Native code pushes state back with javascript: URLs. The page-reported content
 * height places the footer in drawChild and drives touch hit tests, and a page-saved scale
 * overrides getScale.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import app.util2.ViewUtils2;
import app.util2.FileUtils2;
import app.util2.LanguageUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.mail.support.GeneralGrayConfigHelper;

import app.log3.AlimeilLogger;

import app.task.TaskRunnerFactory;

import app.util6.EmailDataFormat;

import app.log4.Logger2;

import app.mail.render.RingConfig;

/**
 * WebView is an AbsoluteLayout, so the embedded bars are added as children with
 * AbsoluteLayout.LayoutParams and positioned by x and y.
 */
public class TitleBarWebView extends WebView {
    /**
     * Set as the footer bar's tag in onInterceptTouchEvent: TRUE_TAG when a footer gesture falls
     * inside the embedded title view's height, FALSE_TAG otherwise.
     */
    private static final Boolean TRUE_TAG = new Boolean(true);
    private static final Boolean FALSE_TAG = new Boolean(false);

    /**
     * Takes config.tag from the most recent loadContent call.
     */
    private String hideQuoteText;

    /**
     * tablefix标记
     */
    protected boolean useTableFix = true;

    /**
     * l is the x change since the previous scroll step; t is the y distance from lastScrollY,
     * which is recorded on touch down and after moves of more than 5 px.
     */
    public interface OnScrollChangedListener {
        void onScroll(int l, int t);
    }

    /**
     * Wraps a title view passed to setEmbeddedTitleBarJellyBean so it is added as a single child
     * at (0,0); the wrapper, not the caller's view, is stored in embeddedTitleBar.
     */
    private class EmbeddedContainer extends FrameLayout {
        public EmbeddedContainer(Context context) {
            super(context);
        }
    }

    /**
     * onGlobalScale2, onImageClick2, onNebulaHybridClick2, onContactClick2 and onFinish(true) are
     * posted to the view's handler. onJsNativeCall, onJsCallback, onFinish(false) and the two
     * quote-text getters run directly on the thread that calls the bridge method.
     */
    public interface TitleBarListener {
        public void onGlobalScale2(float scale);

        public void onImageClick2(String url, List<String> imageList);

        public void onNebulaHybridClick2(String url);

        public void onFinish(boolean hasPrev);

        public void onJsNativeCall(String functionName, String msgId);

        public void onJsCallback(String tagName, String msgId);

        public void onContactClick2(String from, String email);

        public String getShowQuoteText2();

        public String getHideQuoteText2();
    }

    /**
     * Created lazily by smoothScrollTo and stepped by computeScroll.
     */
    private Scroller scroller;
    /**
     * Set by every dispatched touch event; onScrollChanged snaps a nonzero scroll back to the top
     * only while this is false.
     */
    boolean touching;
    boolean touchDown;
    /**
     * Hit-test results for the current gesture. They choose the forwarding branch in
     * dispatchTouchEvent and decide whether onInterceptTouchEvent always intercepts.
     */
    boolean touchOnTitle, touchOnFooter;
    /**
     * Becomes true once scrollY has moved more than 5 px from lastScrollY during a move. The
     * forwarding branches clear it on up or cancel.
     */
    private boolean scrollInProgress;
    private boolean multiTouch;

    /**
     * Non-null only after the container path of setEmbeddedTitleBarCompat. Its presence switches
     * the scroll offset, scroll extent and title hit test from WebView's own values to values
     * computed here.
     */
    View embeddedTitleBar;
    /**
     * Added at y 0; drawChild moves it to getFooterBarParddingTop on every draw.
     */
    View embeddedFooterBar;

    public TitleBarListener titleBarListener;

    /**
     * Reflective handles shared by all instances; a handle stays null when WebView does not
     * declare the method. The Resolved flags stop repeated lookups.
     */
    private static Method visibleTitleHeightMethod;
    private static Method titleHeightMethod;
    private static Method setEmbeddedTitleBarMethod;
    private static boolean visibleTitleHeightMethodResolved = false;
    private static boolean titleHeightMethodResolved = false;
    private static boolean setEmbeddedTitleBarResolved = false;

    /**
     * Matches "<" followed by "img" in any case and at least one whitespace character. For example
     * "<IMG src=a>" matches, but "<img>" does not.
     */
    private static final Pattern IMG_TAG_PATTERN = Pattern.compile("<(?i)img\\s+");
    private static final Pattern HTTP_PATTERN = Pattern.compile("(?i)^https?://");

    public TitleBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TitleBarWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Lookups run only for the first instance. Later instances reuse the static results, and a
     * failed lookup makes the compat getters use computed heights.
     */
    private void initView() {
        if (!visibleTitleHeightMethodResolved) {
            try {
                visibleTitleHeightMethod = WebView.class.getDeclaredMethod("getVisibleTitleHeight");
            } catch (NoSuchMethodException e) {
                // No big deal
            }
            visibleTitleHeightMethodResolved = true;
        }

        if (!titleHeightMethodResolved) {
            try {
                titleHeightMethod = WebView.class.getDeclaredMethod("getTitleHeight");
            } catch (NoSuchMethodException e) {
                // No big deal
            }
            titleHeightMethodResolved = true;
        }

        // With the horizontal scrollbar disabled, getViewHeightWithTitle subtracts nothing unless
        // something re-enables it.
        setHorizontalScrollBarEnabled(false);

        LanguageUtil.applyUserLanguage(getContext());
    }

    /**
     * A footer that is INVISIBLE still counts with its full height; only GONE or a missing footer
     * gives 0.
     */
    private float getFooterBarHeight() {
        return embeddedFooterBar == null || View.GONE == embeddedFooterBar.getVisibility() ? 0 : embeddedFooterBar.getHeight();
    }

    /**
     * Finds the y at which the footer is drawn. With a footer, this is the end of the content, but
     * the footer never sits higher than the view's bottom minus its height. For example, view
     * 1000, footer 100, content 500 at scale 1.5 gives max(750, 900) = 900, pinning the footer to
     * the bottom; content 2000 gives 3000, below the content.
     */
    private int getFooterBarParddingTop() {
        getTitleHeightCompact();
        // Uses WebView's own scale, not the overridden getScale, so a scale saved by the page does
        // not move the footer.
        int contentTop = (int) (getContentHeight() * super.getScale());
        int pardingTop = 0;

        View footerBar = embeddedFooterBar;
        if (footerBar != null) {
            pardingTop = contentTop;
        }
        return Math.max(pardingTop, (int) (getHeight() - getFooterBarHeight()));
    }

    /**
     * Returns the reflective WebView title height when no container exists and the method was
     * found. Otherwise it returns the container's height, then the embedded title view's height,
     * then 0; an invocation error is printed and also yields 0.
     */
    private int getTitleHeightCompact() {
        int ret = 0;
        if (embeddedTitleBar == null && titleHeightMethod != null) {
            try {
                ret = (Integer) titleHeightMethod.invoke(this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            if (embeddedTitleBar != null) {
                ret = embeddedTitleBar.getHeight();
            } else if (embeddedTitleBarView != null) {
                ret = embeddedTitleBarView.getHeight();
            }
        }
        return ret;
    }

    /**
     * Used as the vertical scroll extent while a title container exists.
     */
    private int getViewHeightWithTitle() {
        int height = getHeight();
        if (isHorizontalScrollBarEnabled() && !overlayHorizontalScrollbar()) {
            height -= getHorizontalScrollbarHeight();
        }
        return height;
    }

    /**
     * Returns the height reported by the page through setRealContentHeight, not WebView's own
     * value. It is 0 until the page reports, which keeps the footer from drawing.
     */
    @Override
    public int getContentHeight() {
        return (int) contentHeight;
    }

    /**
     * Height of the last non-null view passed to setEmbeddedTitleBarCompat, on either path; the
     * page reads it in dp through getTitleBarHeight.
     */
    public int getTitleHeight() {
        int h = 0;
        if (embeddedTitleBarView != null) {
            h = embeddedTitleBarView.getHeight();
        }
        return h;
    }

    /**
     * Without reflection, the visible part is the title height minus the scroll. For example,
     * title 120 and scrollY 50 give 70; scrollY 200 gives 0; a negative overscroll is clamped so
     * the full 120 shows.
     */
    protected int getVisibleTitleHeightCompat() {
        if (embeddedTitleBar == null && visibleTitleHeightMethod != null) {
            try {
                return (Integer) visibleTitleHeightMethod.invoke(this);
            } catch (Exception e) {
                // fall back to the computed height
            }
        }
        return Math.max(getTitleHeight() - Math.max(0, getScrollY()), 0);
    }

    private static final String TAG = "TitleBarWebView";
    private Rect tmpRect = new Rect();
    private Matrix tmpMatrix = new Matrix();
    /**
     * Starts true so a ContentLoadTask that runs before the first attach still loads;
     * onDetachedFromWindow sets it false.
     */
    private boolean attached = true;
    private boolean enabled = true;
    /**
     * Page scale saved by saveScale; once scaleApplied is set, getScale returns it instead of
     * WebView's scale.
     */
    private float scaleValue;
    private boolean scaleApplied;
    private String accountName;
    /**
     * Page-reported content height in px, set from the bridge thread by setRealContentHeight.
     */
    private float contentHeight;
    private boolean customContent;
    /**
     * Last title view given to setEmbeddedTitleBarCompat; it drives getTitleHeight and the footer
     * tag test in onInterceptTouchEvent.
     */
    private View embeddedTitleBarView;

    /**
     * The task holds this view weakly and does the regex work and asset read on a named
     * high-priority runner; the actual load is still posted back to the main looper.
     */
    private void loadAsync(String data, RingConfig config) {
        TaskRunnerFactory.createNamedWithPriority("TitleBarWebView", ThreadPriority.HIGH).execute(
                new ContentLoadTask(this, data, config));
    }

    /**
     * The guard calls showLoadingAll only if the page defines it, so nothing fails before the
     * template has loaded; any exception from loadUrl is logged.
     */
    public void showLoading() {
        try {
            loadUrl("javascript:if(typeof window.showLoadingAll != \"undefined\"){" +
                    "window.showLoadingAll();}");
        } catch (Throwable e) {
            Logger2.errorWithThrowable(TAG, e);
        }
    }

    /**
     * Changes the caller's config: enabled and visible are forced false, so the page URL always
     * gets tableFix=false and contentNull=false. config.clockwise selects table wrapping on the
     * calling thread; otherwise the work moves to a background task.
     */
    public void loadContent(String content, RingConfig config) {
        hideQuoteText = config.tag;
        config.enabled = false;
        config.visible = false;
        this.customContent = false;

        if (config.clockwise) {
            loadWithTableFix(content, config);
        } else {
            loadAsync(content, config);
        }
    }

    /**
     * Loads the mail body. Plain text is wrapped into html with its web links turned into anchors.
     *
     * @return whether the html body contains an image tag
     */
    public boolean loadMailBody(String plainText, String html, RingConfig config) {
        // Only HTML input is scanned for images; the plain-text path always returns false.
        boolean hasImage = false;
        if (html != null && html.length() > 0) {
            hasImage = IMG_TAG_PATTERN.matcher(html).find();
        } else {
            // Matcher.appendReplacement and appendTail take a StringBuffer, so the wrapped page is
            // built in one.
            StringBuffer sb = new StringBuffer("<html><body>");
            if (plainText != null) {
                String text = EmailDataFormat.escapeHtmlForDisplay(plainText);
                Matcher matcher = Patterns.WEB_URL.matcher(text);
                while (matcher.find()) {
                    int start = matcher.start();
                    if (start != 0) {
                        start--;
                        // part of an e-mail address, keep it as it is
                        if (text.charAt(start) == '@') {
                            matcher.appendReplacement(sb, "$0");
                            continue;
                        }
                    }
                    String url = matcher.group();
                    Matcher schemeMatcher = HTTP_PATTERN.matcher(url);
                    // quoteReplacement keeps a "$" or "\" inside a URL from being read as a group
                    // reference.
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(
                            String.format("<a href=\"%s\">%s</a>",
                                    schemeMatcher.find() ? schemeMatcher.group().toLowerCase() + url.substring(schemeMatcher.end())
                                            : "http://" + url, url)));
                }
                // Copies the text after the last match; with no matches, this is the whole escaped
                // text.
                matcher.appendTail(sb);
            }
            // A null plainText with empty html still loads an empty body page.
            html = sb.append("</body></html>").toString();
        }
        if (html != null) {
            loadContent(html, config);
        }
        return hasImage;
    }

    /**
     * The weak reference lets a queued task skip its work if the view was collected or detached
     * before it ran.
     */
    public static class ContentLoadTask implements Runnable {

        private String text;
        private RingConfig config;
        private WeakReference<TitleBarWebView> viewRef;

        private ContentLoadTask(TitleBarWebView view, String text, RingConfig config) {
            viewRef = new WeakReference<TitleBarWebView>(view);
            this.text = text;
            this.config = config;
        }

        private TitleBarWebView getView() {
            return viewRef.get();
        }

        public void run() {
            TitleBarWebView view = getView();
            if (view == null || !view.attached) {
                return;
            }

            // Runs on the task runner; loadWithTableFix posts the WebView call itself, so only
            // string work happens here.
            view.loadWithTableFix(text, config);
        }

    }

    /**
     * Null or empty text loads nothing and leaves the current page.
     */
    private void loadWithTableFix(String text, RingConfig config) {
        if (!TextUtils.isEmpty(text)) {
            // Each opening table tag (followed by '>' or a space) gets a wrapper div in front, and
            // each closing tag gets the div closed after it. For example, "<TABLE
            // border=1>x</table>" becomes "<div class='mailTableArea'><TABLE
            // border=1>x</table></div>"; "$0" keeps the tag's original case.
            text = text.replaceAll("(?i)<table([> ])", "<div class='mailTableArea'>$0").replaceAll("(?i)<\\/table>", "</table></div>");
            String html = useTableFix ? wrapHtml(text) : text;
            // WebView loads must run on the UI thread, and this method is also reached from the
            // background task, so the load is posted to the main looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    loadMailContent(html, config);
                }

            });
        }
    }

    private void loadMailContent(String content, RingConfig config) {
        // Maps config to query parameters: startAngle to contentWidth, speed to scale, enabled to
        // tableFix, visible to contentNull, sweepAngle to pageWidth. showimage, admail and
        // showdownloadalldiv are fixed, and mailFixOverflow is added only when the gray config
        // enables it for accountName.
        StringBuffer sb = new StringBuffer("file:///android_asset/other/readmail/content_new.html?contentWidth=").append(
                config.startAngle == 0 ? 0 : config.startAngle).append(
                "&scale=").append(config.speed).append("&tableFix=").append(config.enabled).append(
                "&contentNull=").append(config.visible).append("&pageWidth=").append(config.sweepAngle)
                .append("&showimage=").append(true)
                .append("&admail=").append(false)
                .append("&showdownloadalldiv=").append(false)
                .append(GeneralGrayConfigHelper.isOverflowFixEnabled(accountName) ? "&mailFixOverflow=true" : "");
        // The asset URL is the base for resolving relative references in the loaded markup; no
        // history URL is kept.
        loadDataWithBaseURL(sb.toString(), content, "text/html", "utf-8", null);
    }

    @JavascriptInterface
    public void logFile(String msg) {
        Logger2.verbose(TAG, msg);
    }

    @JavascriptInterface
    public void log(String msg) {
        Logger2.verbose(TAG, msg);
    }

    /**
     * Fixed answer to the page: quotes start hidden.
     */
    @JavascriptInterface
    public boolean isInitQuoteShow() {
        return false;
    }

    /**
     * For example, a 144 px title at density 3 gives 48.
     */
    @JavascriptInterface
    public float getTitleBarHeight() {
        return pxToDp(getContext(), getTitleHeight());
    }

    @JavascriptInterface
    public boolean isUseNewPhoneTransform() {
        return true;
    }

    /**
     * Adding 0.5 before truncation rounds non-negative values half up: 100 px at density 1.5 is
     * 66.67 dp and returns 67.
     */
    public static int pxToDp(Context context, int px) {
        float dp = (float) px / context.getResources().getDisplayMetrics().density;
        return (int) ((double) dp + 0.5D);
    }

    /**
     * Bridge calls arrive off the UI thread, so the listener is called through the view's handler.
     * getHandler is null while the view is detached, and the call is then dropped. The listener is
     * read when the runnable runs.
     */
    @JavascriptInterface
    public void onGlobalScale(final float scale) {
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    TitleBarListener listener = titleBarListener;
                    if (listener != null) {
                        listener.onGlobalScale2(scale);
                    }

                }

            });
        }
    }

    @JavascriptInterface
    public void onImageClick(String url, final String[] imgArray) {
        // Needs both a non-empty image list and a non-empty clicked URL; either failure is only
        // logged.
        if (imgArray != null && imgArray.length > 0) {
            if (TextUtils.isEmpty(url)) {
                Logger2.verbose(TAG, "onImageClick fail for url is empty");
                return;
            }
            Handler handler = getHandler();
            if (handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        TitleBarListener listener = titleBarListener;
                        if (listener != null) {
                            // Arrays.asList gives a fixed-size list backed by the page's array.
                            listener.onImageClick2(url, Arrays.asList(imgArray));
                        }
                    }
                });
            }
        } else {
            Logger2.verbose(TAG, "onImageClick fail for imgArray is null or length is zero");
        }
    }

    @JavascriptInterface
    public void onNebulaHybridClick(final String url) {
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    TitleBarListener listener = titleBarListener;
                    if (listener != null) {
                        listener.onNebulaHybridClick2(url);
                    }
                }

            });
        }
    }

    /**
     * Posted like the other UI callbacks; hasPrev is true here and false in finish.
     */
    @JavascriptInterface
    public void finishAll() {
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    TitleBarListener listener = titleBarListener;
                    if (listener != null) {
                        listener.onFinish(true);
                    }

                }

            });
        }
    }

    /**
     * The text argument is not used. The listener is called only while a footer bar is set, and it
     * runs on the bridge thread.
     */
    @JavascriptInterface
    public void finish(String text) {
        if (embeddedFooterBar != null) {
            TitleBarListener listener = titleBarListener;
            if (listener != null) {
                listener.onFinish(false);
            }
        }
    }

    /**
     * Set JS Function call Native .
     */
    @JavascriptInterface
    public void jsCallNative(final String functionName, final String msgId) {
        TitleBarListener listener = titleBarListener;
        if (listener != null) {
            listener.onJsNativeCall(functionName, msgId);
        }
    }

    /**
     * Set JS Function callback Native .
     */
    @JavascriptInterface
    public void jsCallbackNative(final String tagName, final String msgId) {
        TitleBarListener listener = titleBarListener;
        if (listener != null) {
            listener.onJsCallback(tagName, msgId);
        }
    }

    /**
     * 联系人点击事件
     */
    @JavascriptInterface
    public void onContactClick(final String from, final String email) {
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    TitleBarListener listener = titleBarListener;
                    if (listener != null) {
                        listener.onContactClick2(from, email);
                    }
                }

            });
        }
    }

    /**
     * The fraction is dropped on entry. A zero or negative value hides the footer in drawChild.
     */
    @JavascriptInterface
    public void setRealContentHeight(final float height) {
        contentHeight = (int) height;
    }

    /**
     * postInvalidate may be called from any thread, but requestLayout is posted to the UI thread;
     * failures are ignored.
     */
    @JavascriptInterface
    public void resetContentHeight() {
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
        } catch (Exception ex) {
            // nothing
        }
    }

    @JavascriptInterface
    public void hideLoadingTip() {
    }

    @JavascriptInterface
    public void showToolBar() {
    }

    @JavascriptInterface
    public void setLoadsImagesAutomatically() {
    }

    @JavascriptInterface
    public void selectionRange(float x) {
    }

    /**
     * Runs on the bridge thread and returns null when no listener is set.
     */
    @JavascriptInterface
    public String getShowQuoteText() {
        TitleBarListener listener = titleBarListener;
        if (listener != null) {
            return listener.getShowQuoteText2();
        }
        return null;
    }

    @JavascriptInterface
    public String getHideQuoteText() {
        TitleBarListener listener = titleBarListener;
        if (listener != null) {
            return listener.getHideQuoteText2();
        }
        return null;
    }

    /**
     * Returns the URL unchanged.
     */
    @JavascriptInterface
    public String getImageCachePath(String url) {
        return url;
    }

    /**
     * Read only when building the page URL, so it must be set before loadContent to affect
     * mailFixOverflow.
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    public void setOnTitleBarWebView(TitleBarListener listener) {
        titleBarListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    /**
     * Only scale is kept. After this, getScale returns the page's scale, and the footer fill
     * height is pushed again in that scale.
     */
    @JavascriptInterface
    public void saveScale(float scale, float superScale) {
        scaleValue = scale;
        scaleApplied = true;
        refreshFooterFill();
    }

    public void refreshFooterFill() {
        updateFillDivHeight(getFooterBarHeight());
    }

    /**
     * WebView scale from the last fill update, never below 1.
     */
    private float superScale = 1f;
    private float getSuperScale() {
        return super.getScale();
    }

    /**
     * Converts a px height into page units before passing it to setBarFillDivHeight. It divides by
     * WebView's scale (at least 1), then by the saved page scale once one exists. For example, 300
     * px at scale 1.5 gives 200, and with a saved scale of 2 gives 100. Nothing happens without a
     * footer or while detached.
     */
    public void updateFillDivHeight(final float px) {
        if (embeddedFooterBar != null) {
            Handler handler = getHandler();
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The runnable may run after destroy, so it skips loading into a destroyed
                    // WebView.
                    if (destroyed) {
                        return;
                    }
                    superScale = Math.max(1, getSuperScale());

                    int height = (int) (px / superScale);
                    if (scaleApplied) {
                        height = (int) (height / getScale());
                    }
                    String url = "javascript:if(typeof window.setBarFillDivHeight != \"undefined\"){window.setBarFillDivHeight(" + height + "," + height + ");}";
                    try {
                        TitleBarWebView.this.loadUrl(url);
                    } catch (Throwable ignore) {
                    }
                }

            });
        }
    }

    /**
     * Wraps view in a new full-width container at (0,0), replacing any earlier container; a null
     * view leaves the current bar in place.
     */
    private void setEmbeddedTitleBarJellyBean(View view) {
        View titleBar = embeddedTitleBar;
        if (titleBar != view && view != null) {
            if (titleBar != null) {
                removeView(titleBar);
            }
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 0);
            ViewGroup container = new EmbeddedContainer(getContext());
            container.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(container, params);
            embeddedTitleBar = container;
        }
    }

    /**
     * Empty hook.
     */
    public void onSetEmbeddedTitleBar(View view) {
    }

    /**
     * Re-setting the same view does nothing, and null removes the current footer. A view still
     * attached elsewhere is detached first, since addView rejects a child that has a parent.
     */
    public void setEmbeddedFooterBar(View v) {
        if (embeddedFooterBar == v) {
            return;
        }
        if (embeddedFooterBar != null) {
            removeView(embeddedFooterBar);
        }
        if (v != null) {
            if (v.getParent() != null && v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            addView(v, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 0));
        }
        embeddedFooterBar = v;
    }

    /**
     * Looks up a public setEmbeddedTitleBar(View) on the runtime class, caches it, and calls it
     * only when the view changes. If the lookup or the call throws, it uses the container path.
     */
    public void setEmbeddedTitleBarCompat(View view) {
        if (setEmbeddedTitleBarResolved && setEmbeddedTitleBarMethod == null) {
            setEmbeddedTitleBarJellyBean(view);
        } else {
            try {
                if (setEmbeddedTitleBarMethod == null) {
                    setEmbeddedTitleBarMethod = getClass().getMethod("setEmbeddedTitleBar", View.class);
                    setEmbeddedTitleBarResolved = true;
                }

                if (embeddedTitleBarView != view) {
                    setEmbeddedTitleBarMethod.invoke(this, view);
                }
                embeddedTitleBarView = view;
            } catch (Exception e) {
                setEmbeddedTitleBarJellyBean(view);
            }
        }
        // A non-null view is recorded on either path, so getTitleHeight reports its height.
        if (view != null) {
            embeddedTitleBarView = view;
        }
    }

    /**
     * With a title container, the offset is scrollY clamped at 0, ignoring overscroll above the
     * top.
     */
    @Override
    protected int computeVerticalScrollOffset() {
        if (embeddedTitleBar == null) {
            return super.computeVerticalScrollOffset();
        } else {
            return Math.max(getScrollY(), 0);
        }
    }

    /**
     * With a title container, the scrollbar thumb is sized from the full view height.
     */
    @Override
    protected int computeVerticalScrollExtent() {
        if (embeddedTitleBar == null) {
            return super.computeVerticalScrollExtent();
        } else {
            return getViewHeightWithTitle();
        }
    }

    /**
     * Embedded bars get an unbounded AT_MOST height, so their WRAP_CONTENT height is not capped by
     * the WebView's height. Other children are measured unchanged, and any failure is logged and
     * swallowed.
     */
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        try {
            if (child == embeddedTitleBar || child == embeddedFooterBar || child == embeddedTitleBarView) {
                int mode = MeasureSpec.getMode(parentHeightMeasureSpec);
                if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
                    parentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST);
                }
            }
            super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
        } catch (Throwable e) {
            AlimeilLogger.logDebugThrowable(TAG, e);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        canvas.save();
        // Shifts each bar by the difference between scrollX and its left edge, so it stays
        // horizontally in view while the page scrolls sideways.
        if (child == embeddedTitleBar) {
            child.offsetLeftAndRight(getScrollX() - embeddedTitleBar.getLeft());
        }
        if (child == embeddedFooterBar) {
            child.offsetLeftAndRight(getScrollX() - embeddedFooterBar.getLeft());
            // The footer is not drawn until the page has reported a positive content height.
            if (getContentHeight() <= 0) {
                canvas.restore();
                return false;
            }

            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) embeddedFooterBar.getLayoutParams();
            // The footer's y is recomputed on every draw; setLayoutParams also requests a layout
            // so the new y takes effect.
            int originY = getFooterBarParddingTop();
            lp.y = originY;
            embeddedFooterBar.setLayoutParams(lp);
        }

        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return result;
    }

    /**
     * Points the body's inline images that reference contentId (src "cid:contentId") at uri, once
     * the attachment is on the device.
     */
    public void updateInlineAttachment(String contentId, String uri) {
        if (TextUtils.isEmpty(contentId) || TextUtils.isEmpty(uri)) {
            return;
        }
        loadUrl("javascript:(function(){var cid=" + org.json.JSONObject.quote("cid:" + contentId)
                + ",uri=" + org.json.JSONObject.quote(uri)
                + ";var imgs=document.images;for(var i=0;i<imgs.length;i++){"
                + "if(imgs[i].getAttribute('src')===cid){imgs[i].src=uri;}}})()");
    }

    private void notifyTitleBarHeight() {
        // Seeds scaleValue from getScale when it is not yet positive; getScale itself falls back
        // to 1.
        if (scaleValue <= 0) {
            scaleValue = this.getScale();
        }

        // Sends the title height in whole dp, and only if the page defines updateTitleBar.
        loadUrl("javascript:if(typeof window.updateTitleBar != \"undefined\"){" +
                "window.updateTitleBar(" + (int) getTitleBarHeight() + ");}");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Every layout pass sends the current title height to the page.
        notifyTitleBarHeight();
    }

    /**
     * Scroll position at touch down, updated after moves of more than 5 px; onScrollChanged
     * reports y distances from it.
     */
    private int lastScrollY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            touching = true;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    touchDown = true;

                    // The title scrolls with the content, so a touch hits it only above its height
                    // minus scrollY. For example, title 150 and scrollY 100 hit for y below 50.
                    // The footer hit is the band from its top minus scrollY to its bottom minus
                    // scrollY.
                    if (embeddedTitleBar != null && ev.getY() < embeddedTitleBar.getHeight() - getScrollY()) {
                        touchOnTitle = true;
                    } else if (embeddedFooterBar != null && ev.getY() > getFooterBarParddingTop() - getScrollY()
                            && ev.getY() <= getFooterBarParddingTop() - getScrollY() + embeddedFooterBar.getHeight()) {
                        touchOnFooter = true;
                    }
                    lastScrollY = getScrollY();
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (ev.getPointerCount() > 1) {
                        multiTouch = true;
                    } else if (multiTouch) {
                        multiTouch = false;
                    }
                    // Counts a scroll only after more than 5 px since the last recorded position,
                    // then records the new position.
                    if (Math.abs(lastScrollY - getScrollY()) > 5) {
                        lastScrollY = getScrollY();
                        scrollInProgress = true;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    touchDown = false;

                    // At release, the flags are re-evaluated at the release point; the footer test
                    // here checks only the top edge.
                    if (embeddedTitleBar != null && ev.getY() < embeddedTitleBar.getHeight() - getScrollY()) {
                        touchOnTitle = true;
                    } else {
                        touchOnTitle = false;
                    }
                    if (embeddedFooterBar != null && ev.getY() > getFooterBarParddingTop() - getScrollY()) {
                        touchOnFooter = true;
                    } else {
                        touchOnFooter = false;
                    }
                    break;
                }

                // Pointer up and down events land here; multiTouch clears once fewer than two
                // pointers remain.
                default: {
                    if (ev.getPointerCount() < 2) {
                        multiTouch = false;
                    }
                    break;
                }
            }

            // Footer gestures go to the footer as a copy and are also handled by the WebView's own
            // onTouchEvent, skipping normal child dispatch.
            if (touchOnFooter && embeddedFooterBar != null) {
                // The flags are cleared at the end of the gesture, so the next ACTION_DOWN
                // hit-tests again.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    scrollInProgress = false;
                    touchOnFooter = false;
                }

                MotionEvent newEvent = MotionEvent.obtain(ev);
                AbsoluteLayout.LayoutParams params = (LayoutParams) embeddedFooterBar.getLayoutParams();
                final int offset = ViewUtils2.dpToPx(getContext(), 30);
                newEvent.setLocation(ev.getX(), params.y + offset);
                // Converts to footer coordinates: y minus the footer top plus scrollY. For
                // example, footer top 2000, scrollY 1500 and touch y 600 give 100 inside the
                // footer.
                newEvent.setLocation(ev.getX(), ev.getY() - params.y + getScrollY());
                embeddedFooterBar.dispatchTouchEvent(newEvent);
                // The copy came from the MotionEvent pool, so it is recycled after dispatch.
                newEvent.recycle();

                return super.onTouchEvent(ev);
            } else if (touchOnTitle && embeddedTitleBar != null) {
                if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    scrollInProgress = false;
                    touchOnTitle = false;
                }

                MotionEvent newEvent = MotionEvent.obtain(ev);
                // The container sits at y 0 of the content, so adding scrollY turns a screen y
                // into its coordinates.
                newEvent.setLocation(ev.getX(), ev.getY() + getScrollY());

                if (embeddedTitleBar != null) {
                    embeddedTitleBar.dispatchTouchEvent(newEvent);
                }
                newEvent.recycle();
                return super.onTouchEvent(ev);
            } else if (scrollInProgress && !touchOnTitle && embeddedTitleBar != null) {
                if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    scrollInProgress = false;
                }

                MotionEvent newEvent = MotionEvent.obtain(ev);
                newEvent.setLocation(ev.getX(), ev.getY() + getScrollY());

                if (embeddedTitleBar != null) {
                    embeddedTitleBar.dispatchTouchEvent(newEvent);
                }
                newEvent.recycle();
                return super.onTouchEvent(ev);
            } else if (scrollInProgress && embeddedTitleBar != null) {
                if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    scrollInProgress = false;
                }

                MotionEvent newEvent = MotionEvent.obtain(ev);
                newEvent.setLocation(ev.getX(), ev.getY() + getScrollY());

                if (embeddedTitleBar != null) {
                    embeddedTitleBar.dispatchTouchEvent(newEvent);
                }
                newEvent.recycle();
                return super.onTouchEvent(ev);
            }

            // Touches that match no branch get normal dispatch to children and the WebView.
            return super.dispatchTouchEvent(ev);
        } catch (Throwable e) {
            Logger2.errorWithThrowable("TitleBarWebView dispatchTouchEvent fail", e);
            return true;
        }
    }

    /**
     * A title gesture keeps the WebView's decision. Any non-footer gesture is always intercepted,
     * so the bars get events only through the forwarding in dispatchTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = super.onInterceptTouchEvent(ev);
        if (touchOnTitle) {
            return ret;
        }
        if (!touchOnFooter) {
            return true;
        }
        // For a footer gesture, the footer's tag records whether the touch lies within the
        // embedded title view's height above the scroll.
        if (embeddedTitleBarView != null && ev.getY() < embeddedTitleBarView.getHeight() - getScrollY() && embeddedFooterBar != null) {
            embeddedFooterBar.setTag(TRUE_TAG);
        } else {
            if (embeddedFooterBar != null)
                embeddedFooterBar.setTag(FALSE_TAG);
        }
        return ret;
    }

    /**
     * Exceptions from WebView touch handling are swallowed and the event is reported as not
     * handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Exception ex) {

        }
        return false;
    }

    public String buildPage(String html, int pardingTopDp) {
        // String.replace substitutes every "%@" with the body, then every "@headerPardingTop@"
        // with the dp padding.
        return FileUtils2.readAssetAsString(getContext(), "other/readmail/content_new.html")
                .replace("%@", html)
                .replace("@headerPardingTop@", String.valueOf(pardingTopDp));
    }

    public String wrapHtml(String html) {
        return buildPage(html, 0);
    }

    /**
     * -1 ensures the first scroller frame always applies.
     */
    private int lastScrollX = -1;
    private int lastScrollYOffset = -1;

    /**
     * While the scroller runs, each changed position is applied and another frame is requested, so
     * computeScroll runs again until computeScrollOffset returns false; after that, WebView's own
     * scrolling takes over.
     */
    @Override
    public void computeScroll() {
        if (scroller != null && scroller.computeScrollOffset()) {
            int tempScrollX = scroller.getCurrX();
            int tempScrollY = scroller.getCurrY();
            if (lastScrollX != tempScrollX || lastScrollYOffset != tempScrollY) {
                lastScrollX = tempScrollX;
                lastScrollYOffset = tempScrollY;
                scrollTo(tempScrollX, tempScrollY);
                postInvalidate();
                requestLayout();
            }
        } else {
            super.computeScroll();
        }
    }

    /**
     * Aborting first stops a running animation; the new one starts from the current scroll and
     * runs with Scroller's default duration.
     */
    private void smoothScrollTo(int x, int y) {
        if (scroller != null) {
            scroller.abortAnimation();
        }

        if (scroller == null) {
            scroller = new Scroller(getContext());
        }

        int dx = x - getScrollX();
        int dy = y - getScrollY();
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy);
        invalidate();
    }

    public final void scrollToFooter() {
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) getParent();
            int targetHeight = parentView.getHeight();
            // Chooses a scroll that lines up the footer's bottom with the parent's bottom. For
            // example, footer top 3000, parent 1000 and footer 100 give 2100, clamped at 0.
            int scrollY = getFooterBarParddingTop() - targetHeight;
            int backBtnHeight = (embeddedFooterBar == null ? 0 : embeddedFooterBar.getHeight());
            scrollY += backBtnHeight;
            scrollY = Math.max(0, scrollY);
            this.smoothScrollTo(getScrollX(), scrollY);
        }
    }

    public final void scrollToTop() {
        // scrollTo jumps at once; smoothScrollTo then replaces any running animation with a
        // zero-distance one at the top, so computeScroll does not carry the view away.
        scrollTo(0, 0);
        this.smoothScrollTo(getScrollX(), 0);
    }

    private boolean destroyed = false;

    @Override
    public void destroy() {
        super.destroy();
        // Queued runnables check this flag, and onDraw stops drawing once it is set.
        destroyed = true;
        Handler handler = getHandler();
        if (handler != null) {
            // A null token removes every pending callback and message on the handler returned by
            // getHandler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (destroyed) {
            return;
        }
        super.onDraw(canvas);
    }

    public void loadImage(final String src, final String id) {
        Handler handler = getHandler();
        if (handler != null) {
            // The script is built now and loaded later on the UI thread, only if the view is not
            // destroyed; src and id are placed between double quotes as given.
            final String url = "javascript:if(typeof window.loadImage != \"undefined\"){" +
                    "window.loadImage(\"" + src + "\",\"" + id + "\");}";
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    loadUrl(url);
                }

            });
        }
    }

    /**
     * Returns the page-saved scale once saveScale was called, else WebView's. A failure or zero
     * gives 1 and also sets scaleValue to 1, so a later saved-scale read returns 1.
     */
    @Override
    public float getScale() {
        float scale = 0;
        try {
            scale = scaleApplied ? scaleValue : super.getScale();
        } catch (Exception ex) {
            scale = 0;
        }
        if (scale == 0) {
            scaleValue = 1;
            scale = 1;
        }

        return scale;
    }

    /**
     * Exceptions from the load are logged, not thrown to the caller.
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        try {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        } catch (Exception ex) {
            Logger2.error(TAG, " loadDataWithBaseURL ", ex);
        }
    }

    private TitleBarWebView.OnScrollChangedListener mListener;

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);

        // A nonzero scroll before the first touch is undone with scrollToTop.
        if (y != 0 && !touching) {
            scrollToTop();
        }

        int delta = Math.abs(y - oldY);

        // Notifies only when this step's size differs from the previous step's. For example, two
        // steps of 10 px in a row report once.
        if (mListener != null && delta != lastScrollDelta) {
            mListener.onScroll(x - oldX, getScrollY() - lastScrollY);
        }
        lastScrollDelta = delta;
    }

    /**
     * Size of the previous scroll step, compared with the current one in onScrollChanged.
     */
    private int lastScrollDelta = 0;
}

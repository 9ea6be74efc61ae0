/*
 * A WebView that puts one header view above mail content and renders mail bodies through an HTML
 * template from the app assets. The first child added becomes the header (mTopView), and touch
 * dispatch, scroll range, title height and horizontal drawing all account for it. loadContent
 * turns plain text into linked HTML, or takes given HTML, and loadDataWithBaseURL wraps it in
 * reader.htm and saves the vertical scroll. Until the next touch, scrollTo and draw pin the view
 * to that saved position. On API levels above 18, header layout changes, scale changes and the
 * load-finished signal push header-derived sizes into the page through javascript: URLs.
 */
package com.alibaba.alimei.widget.mail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClassic;

import com.alibaba.alimei.base.file.FileOperations;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import com.alibaba.alimei.sdk.utils.ReflectionUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "NewApi" })
/**
 * WebView<br/>
 * TitleBar WebView
 */
public class RigidWebView extends WebView implements WebViewClassic.TitleBarDelegate {

    // The (?i) comes after '<', so "<IMG " and "<img " both match; it is only used to report
    // whether the HTML holds an image.
    private static final Pattern IMG_TAG_START_REGEX = Pattern.compile("<(?i)img\\s+");
    private static final Pattern WEB_URL_PROTOCOL = Pattern.compile("(?i)^(?:http|https)://");

    // Set only while it is still null, so later children never replace it.
    private View mTopView;
    private boolean mTouchInTitleBar;
    private boolean isScroll;
    private int oldScrollY;
    private boolean isOnZooming;
    // Generation counter for setBarFillDivHeight; a call carrying a number below the current count
    // is dropped, so only the newest retry chain keeps running.
    private int invoke_num;
    // True after construction and after each load, until the next touch; while true, scrollTo and
    // draw hold the vertical scroll at lastScrollY.
    private boolean isFrist = true;
    private int lastScrollY;
    
    private boolean isDestory;
    // Last scale seen by drawChild; a difference triggers zoomBottomTable.
    private float oldScale = 2.0f;
    
    private Drawable scrollBarDrawable;
    
    /**
     * when whether mail load completed
     */
    private boolean isLoadFinished = false;
    // Created with the constructing thread's looper, so posted work runs on that thread.
    Handler mHandler = new Handler();

    public RigidWebView(Context context) {
        super(context);
        init();
    }

    public RigidWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RigidWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        enableScrollBar(false);
    }
    
    private void enableScrollBar(boolean isEnable) {
        setVerticalScrollBarEnabled(isEnable);
        setHorizontalScrollBarEnabled(isEnable);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only the first child is captured as the header; every later child goes straight to
        // super.addView.
        if (mTopView == null) {
            if (child != mTopView) {
                mTopView = child;
                // Below API 16 the header goes to WebView's setEmbeddedTitleBar by reflection, and
                // the return skips super.addView; if reflection throws, the child is added
                // normally.
                if (Build.VERSION.SDK_INT < 16) {
                    try {
                        WebView.class.getDeclaredMethod("setEmbeddedTitleBar", View.class).invoke(this, child);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Each header layout change re-sends the content top padding using the scale
                // recorded first after the load.
                if (Build.VERSION.SDK_INT > 18) {
                    mTopView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                int oldRight, int oldBottom) {
                            resetContentPaddingTop(true);
                        }
                    });
                }
            }
        }
        super.addView(child, index, params);
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // For the header, an EXACTLY or UNSPECIFIED height spec becomes AT_MOST, so it measures to
        // its content instead of being stretched to the WebView.
        if (child == mTopView) {
            // change layout params to get the real height
            int mode = MeasureSpec.getMode(parentHeightMeasureSpec);
            if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.UNSPECIFIED) {
                parentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(parentHeightMeasureSpec, MeasureSpec.AT_MOST);
            }
        }
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch ends the pinned-scroll phase.
        isFrist = false;
        boolean result = false;
        if (mTopView == null) {
            result = super.dispatchTouchEvent(ev);
        } else {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The header's visible height is its height minus scrollY; with a 200px header
                    // scrolled by 50, a touch at y 120 lands in it (120 < 150).
                    if (ev.getY() < mTopView.getHeight() - getScrollY()) {
                        mTouchInTitleBar = true;
                    } else {
                        mTouchInTitleBar = false;
                    }
                    // Baseline for detecting a scroll during the following moves.
                    oldScrollY = getScrollY();
                break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (ev.getY() < mTopView.getHeight() - getScrollY()) {
                        mTouchInTitleBar = true;
                    } else {
                        mTouchInTitleBar = false;
                    }
                break;
                case MotionEvent.ACTION_MOVE:
                    if (ev.getPointerCount() > 1) {
                        isOnZooming = true;
                    } else {
                        if (isOnZooming) {
                            // last pointer is up
                            isOnZooming = false;
                        }
                    }
                    // A move counts as a scroll once scrollY differs from the baseline by more
                    // than 5px; the baseline then follows.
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
            // touch inside the title bar: shift the event by the horizontal scroll
            if (mTouchInTitleBar) {
                // The copy has x shifted left by scrollX so the header sees coordinates relative
                // to its own fixed position.
                MotionEvent obtain = MotionEvent.obtain(ev);
                obtain.setLocation(ev.getX() - getScrollX(), ev.getY());
                ev = obtain;
            }

            // Called on super directly because this class's onTouchEvent only returns true.
            result = super.onTouchEvent(ev);

            // While a scroll is in progress the event also goes to the header, and the flag clears
            // on UP or CANCEL; otherwise it is dispatched to children normally.
            if (isScroll && !mTouchInTitleBar) {
                if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    isScroll = false;
                }
                if (mTopView != null) {
                    mTopView.dispatchTouchEvent(ev);
                }
            } else if (isScroll) {
                if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    isScroll = false;
                }
                if (mTopView != null) {
                    mTopView.dispatchTouchEvent(ev);
                }
            } else {
                result = super.dispatchTouchEvent(ev);
            }
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims every event that reaches it; the real handling happens in dispatchTouchEvent.
        return true;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        /**
         * The view height is the minimum value for the scrolling height.
         */
        return getHeight();
    }

    // Range is scaled content height plus header height: content 1000 at scale 1.5 with a 120px
    // header gives 1620.
    @Override
    protected int computeVerticalScrollRange() {
        /**
         * the sum of top view and webview should be the real scrolling
         * height.
         */
        return mTopView == null ? super.computeVerticalScrollRange() : (int) (getContentHeight() * getScale() + mTopView.getHeight());
    }

    @Override
    protected int computeVerticalScrollOffset() {
        /**
         * the scrollY is the current offset we used in the webview.
         */
        return getScrollY();
    }

    public boolean loadContent(String text, String htmlWithQuoted) {
        /* desc: render string value to hyper text */
        boolean isHasImage = false;
        // Non-empty HTML is used as given and only scanned for images; otherwise an HTML body is
        // built from text, and the image flag stays false.
        if (htmlWithQuoted != null && htmlWithQuoted.length() > 0) {
            isHasImage = IMG_TAG_START_REGEX.matcher(htmlWithQuoted).find();
        } else {
            StringBuffer sb = new StringBuffer("<html><body>");
            if (text != null) {
                String cleanText = EmailDataFormat.formatPlainText(text);
                Matcher m = Patterns.WEB_URL.matcher(cleanText);
                while (m.find()) {
                    int start = m.start();
                    // A URL right after '@' is part of an email address, so "$0" writes the match
                    // back unchanged.
                    if (start != 0) {
                        char previousChar = cleanText.charAt(start - 1);
                        if (previousChar == '@') {
                            m.appendReplacement(sb, "$0");
                            continue;
                        }
                    }
                    String url = m.group();
                    Matcher match = WEB_URL_PROTOCOL.matcher(url);
                    String link;
                    if (match.find()) {
                        int protocolEnd = match.end();
                        link = match.group().toLowerCase() + url.substring(protocolEnd);
                    } else {
                        link = "http://" + url;
                    }
                    // quoteReplacement keeps '$' and '\' in the URL from being read as group
                    // references.
                    m.appendReplacement(sb, Matcher.quoteReplacement(String.format("<a href=\"%s\">%s</a>", link, url)));
                }
                m.appendTail(sb);
            }
            sb.append("</body></html>");
            htmlWithQuoted = sb.toString();
        }

        if (htmlWithQuoted != null) {
            loadContent(htmlWithQuoted);
        }
        return isHasImage;
    }
    
    private void loadContent(String htmlWithQuoted) {
        // The asset base URL lets relative references in the wrapper resolve inside the app's
        // message_html_wrapper assets.
        loadDataWithBaseURL("file:///android_asset/message_html_wrapper/", htmlWithQuoted, "text/html", "utf-8",
                null);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String failUrl) {
        // Every load re-arms the scroll pin, clears initialScale so the next padding call records
        // a fresh scale, and saves the current scroll to restore.
        isFrist = true;
        initialScale = 0.0f;
        lastScrollY = getScrollY();
        super.loadDataWithBaseURL(baseUrl, wrapContentData(data), mimeType, encoding, failUrl);
    }
    
    public String wrapContentData(String contentData) {
        return wrapContentDataInternal(contentData, 0);
    }
    
    // String.replace swaps every "%@" for the content and every "@headerPardingTop@" for
    // topHeight; wrapContentData always passes 0.
    public String wrapContentDataInternal(String contentData, int topHeight) {
        String html = FileOperations.readAssetFile(getContext(), "message_html_wrapper/reader.htm");
        html = html.replace("%@", contentData).replace("@headerPardingTop@", String.valueOf(topHeight));
        return html;
    }

    @Override
    public void scrollTo(int x, int y) {
        // keep the saved vertical position until the first touch
        super.scrollTo(x, isFrist ? lastScrollY : y);
    }

    @Override
    public void draw(Canvas canvas) {
        // restore the saved scroll position before the first touch
        if (isFrist) {
            // Reads View's private mScrollY by reflection and, when it is non-zero, overwrites it
            // with lastScrollY before drawing.
            int mScrollY = (Integer) ReflectionUtils.getFieldValue(View.class, this, "mScrollY");
            if (mScrollY != 0) {
                ReflectionUtils.setFieldValue(View.class, this, "mScrollY", lastScrollY);
            }
        }
        super.draw(canvas);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Adjust for scrolling horizontally
        boolean ret = false;
        // Translating by scrollX keeps children, the header, fixed horizontally while the page
        // scrolls sideways.
        canvas.save();
        canvas.translate(getScrollX(), 0);
        // when change the scale, then change bar_fill_div height
        if (oldScale != getScale()) {
            // Scale changes during a pinch are skipped; oldScale updates only after the pinch, so
            // zoomBottomTable runs once per settled change.
            if (!isOnZooming) {
                oldScale = getScale();
                zoomBottomTable();
            }
        }
        ret = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return ret;
    }

    private float initialScale = 0.0f;

    @Override
    public int getTitleHeight() {
        return mTopView != null ? mTopView.getHeight() : 0;
    }

    @Override
    public void onSetEmbeddedTitleBar(View child) {
    }
    
    @JavascriptInterface
    public void log(String msg) {
        System.out.println("log:" + msg);
    }

    @JavascriptInterface
    public void setRealContentHeight(int height) {
    }

    @JavascriptInterface
    public void resetContentHeight() {
    }

    @JavascriptInterface
    public void setContentHeight(int height) {
    }

    @JavascriptInterface
    public void setScale(float height, int h) {
    }
    
    @JavascriptInterface
    public void saveScrollY(int scrollY) {
    }
    
    @JavascriptInterface
    public void restoreScrollY() {
    }

    @JavascriptInterface
    public void onScaleFinish() {
        // Posted so padding and scrollbar updates run on mHandler's thread rather than the
        // caller's; scrollbars, off since init, are enabled only here.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                resetContentPaddingTop(false);
                enableScrollBar(true);
            }
        });
    }
    
    public boolean zoomBottomTable() {
        return !isOnZooming ? setBarFillDivHeight(0, invoke_num) : false;
    }

    // Does work only on API 19 and up; returns true when a javascript call was issued or a retry
    // was scheduled.
    public boolean setBarFillDivHeight(final int h, final int invoke_num2) {
        boolean isJsDone = false;
        if (Build.VERSION.SDK_INT >= 19) {
            if (invoke_num > invoke_num2) {
                return false;
            }

            invoke_num++;

            final int height = getTitleHeight();
            // With no content height yet, it retries in 200ms with the count just incremented,
            // which also makes any older pending retry stale.
            if (getContentHeight() == 0) {
                // content not laid out yet, retry later
                final int invoke_num_f = this.invoke_num;
                postDelayed(new Runnable() {
                    public void run() {
                        setBarFillDivHeight(height, invoke_num_f);
                    }
                }, 200);
                isJsDone = true;
            } else {
                if (!isDestory) {
                    // Dividing by scale turns view pixels into page units: a 300px header at scale
                    // 1.5 sends 200.
                    loadUrl("javascript:setBarFillDivHeight(" + height / getScale() + ",0)");
                    isJsDone = true;
                }
            }
        }
        return isJsDone;
    }

    public void resetContentPaddingTop(boolean lastFirst) {
        try {
            if (Build.VERSION.SDK_INT > 18 && mTopView != null) {
                if(lastFirst){
                    // With lastFirst, the first scale after a load is kept across calls; without
                    // it, the current scale replaces it. Padding is measured header height plus 10
                    // in page units: 190 + 10 at scale 2 sends 100.
                    if (initialScale == 0) {
                        initialScale = getScale();
                    } 
                    loadUrl("javascript:setContentParddingTop(" + (mTopView.getMeasuredHeight() + 10) / initialScale + ")");
                }else{
                    initialScale = getScale();
                    loadUrl("javascript:setContentParddingTop(" + (mTopView.getMeasuredHeight() + 10) / getScale() + ")");
                }
                
            } else {
                // At API 18 and below, only a fixed 10px top padding is sent, scaled to page
                // units.
                if (mTopView != null) {
                    loadUrl("javascript:setContentParddingTop(" + 10 / getScale() + ")");
                }
            }
        } catch (Exception ignoreException) {
        }
    }

    @Override
    public void destroy() {
        // Set before super.destroy so pending setBarFillDivHeight retries skip loadUrl.
        isDestory = true;
        super.destroy();
    }

    public void setIsFrist(boolean isFrist) {
        this.isFrist = isFrist;
    }
    
    public void setIsLoadFinished(boolean isLoadFinished){
        this.isLoadFinished = isLoadFinished;
        // Same API level gate as setBarFillDivHeight's own 19-and-up check.
        if (Build.VERSION.SDK_INT > 18) {
            setBarFillDivHeight(0, invoke_num);
        }
    }
    
    public boolean isLoadFinished(){
        return isLoadFinished ;
    }
}

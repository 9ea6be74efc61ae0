/*
 * WebView that shows mail content with a native title bar above it and a footer bar below it, both
 * living inside the scrolled page. Each bar is wrapped in a TouchBlockView; drawChild keeps the
 * wrappers pinned horizontally to the scroll position and puts the footer just under the scaled
 * content height. The scroll and draw overrides subtract the visible part of the title bar, found
 * through hidden WebView methods looked up once by reflection in init, or otherwise from the title
 * bar's own height and the scroll offset. Content goes through loadContent, which turns plain text
 * into linked HTML when needed, and then through loadDataWithBaseURL, which places it in an asset
 * template. The JavaScript-exposed methods let the page report its scale and read the title bar
 * height in dp.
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

import com.alibaba.alimei.base.util.AssetUtils;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CopyOfTitleBarWebView1 extends WebView implements
		WebViewClassic.TitleBarDelegate {
	private static final String TAG = "TitleBarWebView";

	// Method used for accessing internal title height value
	private static Method nativeGetVisibleTitleHeightMethod;
	private static Method nativeGetTitleHeightMethod;
	private static final Pattern IMG_TAG_START_REGEX = Pattern.compile(
			"<(?i)img\\s+");

	/** Pattern for recognizing a URL starting with http:// or https:// */
	private static final Pattern WEB_URL_PROTOCOL = Pattern
			.compile("(?i)^(http|https)://");

	/**
	 * Static flags so the reflection lookups in init run once per process, even when the method is
	 * not found.
	 */
	private static boolean checkedForNativeGetVisibleTitleHeightMethod = false;
	private static boolean checkedForNativeGetTitleHeightMethod = false;

	// Method used for setting embedded title bar
	private static Method nativeSetEmbeddedTitleBarMethod;

	/**
	 * mFooterBar and mTitleBar hold the TouchBlockView wrappers, while mTitleBarView keeps the raw
	 * title view passed to setEmbeddedTitleBarCompat, which getTitleHeight measures.
	 */
	View mFooterBar;
	View mTitleBar;
	private View mTitleBarView;

	private static boolean checkedForNativeSetEmbeddedTitleBarMethod = false;
	/**
	 * Reused by onDraw and drawChild on each draw rather than allocated per frame.
	 */
	private Rect mClipBounds = new Rect();

	private Matrix mMatrix = new Matrix();
	/**
	 * mTouchInTitleBar is recomputed on each down, up and cancel event from the title bar's
	 * visible height.
	 */
	int mTitleBarOffs;
	boolean mTouchInTitleBar;
	boolean mTouchMove;
	/**
	 * Page scale reported by saveScale; 0 until set, and getScale treats any value of 0 or below
	 * as 1.
	 */
	private float mCurrentScale;
	private float mRealContentHeight;

	/**
	 * oldScrollY is the scroll position at the last down event or last counted move; isScroll is
	 * set once it changes by more than 5 px and cleared on up or cancel.
	 */
	private int oldScrollY;
	private boolean isScroll;
	private boolean isOnZooming;

	public CopyOfTitleBarWebView1(Context context) {
		super(context);
		init();
	}

	public CopyOfTitleBarWebView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CopyOfTitleBarWebView1(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = false;
		if (mTitleBar == null) {
			return super.dispatchTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch is inside the title bar when it lies above the bar's visible bottom; for
			// example, with a 120 px bar and scrollY 50, any y below 70 counts.
			mTouchInTitleBar = event.getY() < mTitleBar.getHeight() - getScrollY();
			oldScrollY = getScrollY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (event.getY() < mTitleBar.getHeight() - getScrollY()) {
				mTouchInTitleBar = true;
			} else {
				mTouchInTitleBar = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if ((event.getPointerCount()) > 1) {
				isOnZooming = true;

			} else if (isOnZooming) {
				isOnZooming = false;
			}

			// Moves of 5 px or less in scroll position are not treated as scrolling.
			if (Math.abs(oldScrollY - getScrollY()) > 5) {
				oldScrollY = getScrollY();
				isScroll = true;
			}
			break;
		default:
			if ((event.getPointerCount()) < 2) {
				isOnZooming = false;
			}

			break;
		}

		if (mTouchInTitleBar) {
			// A copy is changed so the caller's event keeps its original coordinates; x is shifted
			// by scrollX into the title bar's coordinates.
			event = MotionEvent.obtain(event);
			event.setLocation(event.getX() - getScrollX(), event.getY());
		}

		// While scrolling, the title bar receives the same event as the page so both follow the
		// gesture until it ends.
		if (isScroll && !mTouchInTitleBar) {
			if (event.getActionMasked() == MotionEvent.ACTION_UP
					|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				isScroll = false;
			}
			if (mTitleBar != null) {
				mTitleBar.dispatchTouchEvent(event);
			}
			result = super.dispatchTouchEvent(event);
		} else if (isScroll) {
			if (event.getActionMasked() == MotionEvent.ACTION_UP
					|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				isScroll = false;
			}

			if (mTitleBar != null) {
				mTitleBar.dispatchTouchEvent(event);
			}
			result = super.dispatchTouchEvent(event);
		} else {
			result = super.dispatchTouchEvent(event);
		}

		return result;
	}

	/**
	 * Uses the platform setEmbeddedTitleBar when reflection finds it on the runtime class, and
	 * otherwise falls back to wrapping the view as a child of this WebView.
	 */
	public void setEmbeddedTitleBarCompat(View embeddedTitleBar) {
		// Assuming we have native setEmbeddedTitleBar, we should never wrap it
		// with
		// mTitleBar.
		if (!checkedForNativeSetEmbeddedTitleBarMethod
				|| nativeSetEmbeddedTitleBarMethod != null) {
			try {
				// The flag is set only after a successful lookup, so a failed lookup is tried
				// again on the next call.
				if (nativeSetEmbeddedTitleBarMethod == null) {
					nativeSetEmbeddedTitleBarMethod = this.getClass()
							.getMethod("setEmbeddedTitleBar",
									new Class[] { View.class });
					checkedForNativeSetEmbeddedTitleBarMethod = true;
				}
				nativeSetEmbeddedTitleBarMethod.invoke(this,
						new Object[] { embeddedTitleBar });
			} catch (Exception e) {
				Log.d(TAG,
						"Native setEmbeddedTitleBar not available. Starting workaround");
				setEmbeddedTitleBarJellyBean(embeddedTitleBar);
			}
		} else {
			setEmbeddedTitleBarJellyBean(embeddedTitleBar);
		}

		// The raw view is kept whichever path ran, so getTitleHeight measures the bar itself
		// rather than its wrapper.
		mTitleBarView = embeddedTitleBar;
	}

	private void setEmbeddedTitleBarJellyBean(View embeddedTitleBar) {
		// The old wrapper is removed before the new one is added at the page origin (0, 0), at
		// full width and its own height.
		if (mTitleBar != embeddedTitleBar) {
			if (mTitleBar != null) {
				this.removeView(mTitleBar);
			}
			if (embeddedTitleBar != null) {
				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.MATCH_PARENT,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
				TouchBlockView blockView = new TouchBlockView(getContext());
				blockView.addView(embeddedTitleBar,
						new FrameLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
				this.addView(blockView, lp);
				embeddedTitleBar = blockView;
			}
			mTitleBar = embeddedTitleBar;
		}
	}

	/**
	 * Frame that hosts a title or footer bar inside the WebView and tells the page the current
	 * title bar height after each layout.
	 */
	private class TouchBlockView extends FrameLayout {

		public TouchBlockView(Context context) {
			super(context);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);

			if (Build.VERSION.SDK_INT >= 19) {
				// 获取导航条高度并通知js调整footer的高度
				if (mCurrentScale <= 0) {
					mCurrentScale = getScale();
				}
				// The dp height is divided by the page scale to get CSS pixels; for example, a 96
				// px bar at density 2 gives 48 dp, and at scale 1.5 this becomes 32.
				int titleBarHeight = (int) (getTitleBarHeight() / mCurrentScale);
				loadUrl("javascript:if(typeof window.updateTitleBar != \"undefined\"){window.updateTitleBar("
						+ titleBarHeight + ");}");
			}
		}
	}

	public void setEmbeddedFooterBar(View embeddedFooterBar) {
		// Same wrapping as the title bar; drawChild later moves the footer below the content.
		if (mFooterBar != embeddedFooterBar) {
			if (mFooterBar != null) {
				this.removeView(mFooterBar);
			}
			if (embeddedFooterBar != null) {
				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.MATCH_PARENT,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);

				TouchBlockView blockView = new TouchBlockView(getContext());
				blockView.addView(embeddedFooterBar,
						new FrameLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
				this.addView(blockView, lp);
				embeddedFooterBar = blockView;
			}
			mFooterBar = embeddedFooterBar;
		}
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec,
			int parentHeightMeasureSpec) {
		// Only the bars are measured with an upper limit; page content still gets the WebView's
		// own measure spec.
		if (child == mTitleBar || child == mFooterBar
				|| child == mTitleBarView) {
			int mode = MeasureSpec.getMode(parentHeightMeasureSpec);
			if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.UNSPECIFIED) {
				// Undo the WebView thinking it is unlimited.
				parentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
						MeasureSpec.getSize(parentHeightMeasureSpec),
						MeasureSpec.AT_MOST);
			}
		}
		super.measureChild(child, parentWidthMeasureSpec,
				parentHeightMeasureSpec);
	}

	@Override
	protected int computeVerticalScrollExtent() {
		if (mTitleBar == null) {
			return super.computeVerticalScrollExtent();
		} else {
			// Scroll extent counts only the part of the view not covered by the visible title bar.
			return getViewHeightWithTitle() - getVisibleTitleHeightCompat();
		}
	}

	@Override
	protected int computeVerticalScrollOffset() {
		if (mTitleBar == null) {
			return super.computeVerticalScrollOffset();
		} else {
			// Scroll offset is measured from below the title bar; for example, with a 100 px bar,
			// scrollY 30 gives 0 and scrollY 250 gives 150.
			return Math.max(getScrollY() - getTitleHeight(), 0);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		canvas.save();

		if (child == mTitleBar) {
			// Moves the bar so its left edge equals scrollX, which keeps it fixed on screen during
			// horizontal scrolling.
			mTitleBar.offsetLeftAndRight(getScrollX() - mTitleBar.getLeft());

			// Below API 16 the canvas matrix is shifted up by scrollY before the title bar is
			// drawn.
			if (Build.VERSION.SDK_INT < 16) {
				mMatrix.set(canvas.getMatrix());
				mMatrix.postTranslate(0, -getScrollY());
				canvas.setMatrix(mMatrix);
			}
		}

		if (child == mFooterBar) {

			mFooterBar.offsetLeftAndRight(getScrollX() - mFooterBar.getLeft());
			// The footer is not drawn until the page reports a content height; the canvas is
			// restored first so save and restore stay balanced.
			if (getContentHeight() <= 0) {
				canvas.restore();
				return false;
			}

			if (Build.VERSION.SDK_INT >= 19) {
				ViewGroup.LayoutParams lp = mFooterBar.getLayoutParams();
				AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) lp;
				// On API 19 and above, the footer's layout y is set once, when it is still at its
				// initial 0.
				if (layoutParams.y == 0) {
					layoutParams.y = getFooterBarParddingTop();
					mFooterBar.setLayoutParams(layoutParams);
				}
			}

			canvas.translate(0, getFooterBarParddingTop());
		}

		boolean ret = super.drawChild(canvas, child, drawingTime);

		canvas.restore();
		return ret;
	}

	/**
	 * Computes the footer's top as the bottom of the scaled content minus the footer height, with
	 * the title height then removed on API 19 and above. Example: a 100 px title, content height
	 * 800 and scale 1.5 give a bottom of 1300; a 200 px footer gives 1100, or 1000 on API 19 and
	 * above. It returns 0 when there is no footer.
	 */
	private int getFooterBarParddingTop() {
		int footerBarTop = 0;
		int titleBarHeight = getTitleHeightCompact();
		int contentBottom = titleBarHeight + (int) (getContentHeight() * getScale());

		if (mFooterBar != null) {

			footerBarTop = contentBottom - mFooterBar.getHeight();
			if (Build.VERSION.SDK_INT >= 19) {
				footerBarTop -= titleBarHeight;
			}
		}

		return footerBarTop;
	}

	private int getTitleHeightCompact() {
		int titleHeight = 0;

		// The hidden platform method is used only when no title bar has been wrapped; reflection
		// errors are printed and leave the height at 0.
		if (mTitleBar == null && nativeGetTitleHeightMethod != null) {
			try {
				Object obj = nativeGetTitleHeightMethod.invoke(this);
				titleHeight = (Integer) obj;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			if (mTitleBar != null) {
				titleHeight = mTitleBar.getHeight();
			}
		}

		return titleHeight;
	}

	protected int getVisibleTitleHeightCompat() {
		// Any failure of the hidden method falls through to the computed value below.
		if (mTitleBar == null && nativeGetVisibleTitleHeightMethod != null) {
			try {

				Object obj = nativeGetVisibleTitleHeightMethod.invoke(this);
				int visibleTitleHeight = (Integer) obj;
				return visibleTitleHeight;
			} catch (Exception e) {
			}
		}
		{
			// The visible height is the title height minus any positive scroll, and never below 0;
			// for example, a 100 px title gives 60 at scrollY 40, 100 at scrollY -20 and 0 at
			// scrollY 150.
			return Math.max(getTitleHeight() - Math.max(0, getScrollY()), 0);
		}
	}

	/**
	 * Base URL used for loaded content, so relative resources resolve against the template asset
	 * folder.
	 */
	private static final String JS_INJECT_CONTENT_PREFIX = "file:///android_asset/other/template";
	public void loadContent(String html) {
		// Each opening table tag is preceded by a div with class qmTableArea, and each closing tag
		// is followed by the div's close; for example, "<table border=1>" becomes "<div
		// class='qmTableArea'><table border=1>".
		html = html.replaceAll("(?i)<table([> ])", "<div class='qmTableArea'>$0");
		html = html.replaceAll("(?i)<\\/table>", "</table></div>");
		// The query string passes fixed layout values to the template page.
		String baseUrl = JS_INJECT_CONTENT_PREFIX + "?contentWidth=" + 361
				+ "&scale=" + 1 + "&pageWidth=" + 360 + "&showimage=" + true
				+ "&admail=" + false
				+ "&showdownloadalldiv=false";
		loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
	}
	@Override
	public void loadDataWithBaseURL(String baseUrl, String data,
																	String mimeType, String encoding, String historyUrl) {
		// Every load of data with a base URL, including calls from outside this class, is wrapped
		// in the content template.
		super.loadDataWithBaseURL(baseUrl, wrapContentData(data), mimeType,
				encoding, historyUrl);
	}
	public String wrapContentData(String content) {
		return wrapContentDataInternal(content, 0);
	}
	
	public String wrapContentDataInternal(String content, int pTop) {
		// Reads the template asset on each call, puts the content at "%@" and the top padding at
		// "@headerPardingTop@"; String.replace substitutes every occurrence.
		String contentTemp = AssetUtils.readAssetText(getContext(),
       		 "other/template/content.html").replace("%@", content).replace("@headerPardingTop@", String.valueOf(pTop));
        return contentTemp;
	}
	
	/**
	 * Returns whether non-empty HTML contains an img tag; plain text is converted to HTML with
	 * links, and its result is always false.
	 */
	public boolean loadContent(String text, String html) {
		boolean hasImg = false;
		if (html != null && html.length() > 0) {
			// Matches "img" in any case followed by whitespace right after "<".
			Matcher matcher = IMG_TAG_START_REGEX.matcher(html);
			if (matcher.find()) {
				hasImg = true;
			}
		} else {
			StringBuffer result = new StringBuffer();
			result.append("<html><body>");
			if (text != null) {
				text = EmailDataFormat.escapeCharacterToDisplay(text);
				Matcher email = Patterns.WEB_URL.matcher(text);
				while (email.find()) {
					// URLs directly preceded by '@' belong to an e-mail address and stay unlinked
					if (email.start() == 0
							|| text.charAt(email.start() - 1) != '@') {
						String webURL = email.group();
						String protocol = null;
						Matcher m = WEB_URL_PROTOCOL.matcher(webURL);
						if (m.find()) {
							protocol = m.group().toLowerCase();
							webURL = protocol
									+ webURL.substring(m.end());
						} else {
							webURL = "http://" + webURL;
						}
						// quoteReplacement stops "$" or "\" in a URL from being read as group
						// references.
						email.appendReplacement(result,
								Matcher.quoteReplacement(String.format("<a href=\"%s\">%s</a>",
										webURL, email.group())));
					} else {
						email.appendReplacement(result, "$0");
					}
				}
				email.appendTail(result);
			}
			result.append("</body></html>");
			html = result.toString();
		}
		if (html != null) {
			loadContent(html);
		}
		return hasImg;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (Build.VERSION.SDK_INT >= 16) {
			super.onDraw(canvas);
		} else {
			canvas.save();
			// Below API 16, drawing is clipped to the visible scrolled rectangle and the content
			// is shifted down by the visible title height, so it starts under the bar.
			if (mTitleBar != null) {
				int dy = getScrollY();
				int dx = getScrollX();
				mClipBounds.top = dy;
				mClipBounds.left = dx;
				mClipBounds.right = mClipBounds.left + getWidth();
				mClipBounds.bottom = mClipBounds.top + getHeight();
				canvas.clipRect(mClipBounds);
				mMatrix.set(canvas.getMatrix());
				int viewTop = getVisibleTitleHeightCompat();
				if (viewTop < 0) {
					viewTop = 0;
				}
				mMatrix.postTranslate(0, viewTop);
				canvas.setMatrix(mMatrix);
			}
			super.onDraw(canvas);
			canvas.restore();
		}
	}

	@Override
	protected void onDrawVerticalScrollBar(Canvas canvas,
			Drawable scrollBar, int l, int t, int r, int b) {
		int dy = getScrollY();
		// When scrolled above the top (negative scrollY), the bar's top moves down by that amount;
		// it then starts under the visible title, so t=0, dy=-30 and a 100 px visible title give a
		// top of 130.
		if (dy < 0)
			t -= dy;

		int viewTop = getVisibleTitleHeightCompat();
		scrollBar.setBounds(l, t + viewTop, r, b);
		scrollBar.draw(canvas);
	}

	@Override
	public int getTitleHeight() {
		// Measures the raw title view, not its wrapper, and gives 0 when none has been set.
		return mTitleBarView == null ? 0 : mTitleBarView.getHeight();
	}

	// //////////////// Helpers ///////////////////////////////////////

	private int getViewHeightWithTitle() {
		// The horizontal scrollbar's height is removed only when that bar is enabled and does not
		// overlay the content.
		boolean floatScrollbar = overlayHorizontalScrollbar();
		int height = getHeight();
		if (isHorizontalScrollBarEnabled() && !floatScrollbar) {
			height -= getHorizontalScrollbarHeight();
		}
		return height;
	}

	/**
	 * Called by every constructor; lookups are limited to WebView's own declared methods, and a
	 * missing method is only logged.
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

	@Override
	public void onSetEmbeddedTitleBar(final View child) {

	}
	
	@JavascriptInterface
	public void saveScale(float _nScale, float _nRestoreBodyScrollWidth) {
		log("saveScale: _nScale: " + _nScale + "  _nRestoreBodyScrollWidth: "
				+ _nRestoreBodyScrollWidth);
		// Stored so that getScale and the title bar height sent to the page use the page's own
		// scale.
		mCurrentScale = _nScale;
	}

	@JavascriptInterface
	public void setLoadsImagesAutomatically() {
	}
	
	@JavascriptInterface
	public String getImageCachePath(String b3Path) {
		Log.e(TAG, "iamge path = " + b3Path);
		// Returns the path unchanged.
		return b3Path;
	}
	
	@JavascriptInterface
	public void finish(final String _salt) {

	}

	@Override
	@JavascriptInterface
	public float getScale() {
		// A scale that is unset or not positive is replaced with 1, which keeps later divisions by
		// it from using 0.
		if (mCurrentScale <= 0) {
			mCurrentScale = 1;
		}
		return mCurrentScale;
	}

	@JavascriptInterface
	public void log(String str) {
		System.out.println("log:"+str);
	}

	@JavascriptInterface
	public void logFile(String str) {
		System.out.println("log:"+str);
	}

	@JavascriptInterface
	public void setRealContentHeight(float _nRealContentHeight) {
		this.mRealContentHeight = _nRealContentHeight;
	}

	@JavascriptInterface
	public void resetContentHeight() {
	}

	@JavascriptInterface
	public void showToolBar() {
	}

	@JavascriptInterface
	public void selectionRange(float x) {
	}

	@JavascriptInterface
	public void hideLoadingTip() {
	}

	@JavascriptInterface
	public float getTitleBarHeight() {
		// Exposed to the page in dp, which is the unit TouchBlockView divides by the scale.
		int px = getTitleHeight();
		return pxToDp(getContext(), px);
	}
	
	/** 根据手机的分辨率从 px(像素) 的单位 转成为 dp */   
	public static int pxToDp(Context context, int pxValue) {   
	float scale = context.getResources().getDisplayMetrics().density;   
	// Adding 0.5 before truncating rounds to the nearest dp; for example, 75 px at density 2 gives
	// 37.5 + 0.5, which becomes 38.
	return (int) (pxValue / scale + 0.5);   
	}   
	 
}

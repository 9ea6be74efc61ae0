/*
 * Static helpers for Android views and activities. They find the hosting activity through context
 * wrappers and check whether it is still alive, convert units and read screen metrics, and walk
 * view trees to set visibility, clickability and enabled state. Others measure scroll content and
 * tear down web views. showHint ties several together: it checks the activity, finds or creates a
 * hint ImageView on the decor view by a fixed id, and keeps it above children added later. Many
 * methods return quietly on null input, but some dereference their argument directly.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.account4.AlimeiSdkProxy;
import app.resource.ColorRes2;
import app.resource.IdRes;
import com.alibaba.android.dingtalk.widget.DrawerPanelWrapperLayout;
import watermark.PathTextDrawable;

import java.lang.reflect.Field;

public class ViewUtils2
{
	/**
	 * A null activity counts as finished, so the result of getActivity can be passed straight in;
	 * an exception from isDestroyed is logged and the method returns false.
	 */
	public static boolean isActivityFinished(Activity activity)
	{
		if (activity == null)
			return true;
		if (activity.isFinishing())
		{
			return true;
		}
		try
		{
			if (activity.isDestroyed())
				return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static Activity getActivity(Context context)
	{
		// Unwrap at most 10 context wrappers looking for the hosting activity
		int count = 0;
		while (context instanceof  ContextWrapper)
		{
			if ( context instanceof Activity )
				return (Activity)context;

			Context baseContext = ((ContextWrapper)context).getBaseContext();
			// A wrapper whose base context is itself would loop forever, so the search ends there
			// with null.
			if ( context == baseContext )
				return null;

			// After 10 unwrapping steps without reaching an Activity, the loop stops and null is
			// returned.
			if ( ++count >= 10 )
				break;

			context = baseContext;
		}
		return null;
	}

	/**
	 * True only when the context unwraps to an activity that is neither finishing nor destroyed.
	 */
	public static boolean isActivityValid(Context context)
	{
		return !isActivityFinished(getActivity(context));
	}

	public static int getStatusBarHeight(Context context)
	{
		// Stays -1 when the platform defines no status_bar_height dimension, since getIdentifier
		// yields 0 for a missing resource.
		int result = -1;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static boolean isMainThread()
	{
		// Compares thread ids to decide whether the caller runs on the main looper's thread.
		return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
	}

	public static int  dpToPx(Context context, int dp)
	{
		// The float result is truncated; e.g. 10 dp at density 1.5 gives 15 px, and 3 dp gives
		// 4.5, truncated to 4.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static DrawerPanelWrapperLayout findDrawerPanelWrapper(View view)
	{
		if (view == null)
			throw new IllegalArgumentException("view cannot be null for find DrawerPanelWrapperLayout");

		// The given view must itself be a ViewGroup because of this cast; the walk then climbs
		// parents until it reaches a DrawerPanelWrapperLayout, or returns null at a parent that is
		// not a ViewGroup.
		ViewGroup parent = (ViewGroup) view;
		while (!(parent instanceof DrawerPanelWrapperLayout))
		{
			if ( parent == null )
				return null;
			if ( !( parent.getParent() instanceof ViewGroup ) )
				return null;
			parent = (ViewGroup) parent.getParent();
		}

		return (DrawerPanelWrapperLayout)parent;
	}

	public static int getDrawerMinMargin()
	{
		// Read DrawerLayout's private margin constant, falling back to 64
		int result = 64;
		try
		{
			// Reads a private constant by reflection; a missing field or denied access is logged
			// and leaves the default in place.
			Field field = DrawerLayout.class.getDeclaredField("MIN_DRAWER_MARGIN");
			field.setAccessible(true);
			result = (Integer) field.get(null);
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public static void showHint(final Activity activity, String hint, boolean show)
	{
		if ( isActivityFinished(activity) )
			return;
		if ( activity.getWindow() == null || activity.getWindow().getDecorView() == null )
			return;

		if ( TextUtils.isEmpty(hint) )
			return;

		ViewGroup rootView = (ViewGroup)activity.getWindow().getDecorView();
		// Looking the view up by IdRes.hintViewId lets repeated calls reuse one hint view rather
		// than adding another.
		final ImageView imageView = findView(rootView, IdRes.hintViewId);

		if ( show )
		{
			if ( imageView != null )
				imageView.setVisibility(View.VISIBLE);
			else
			{
				// Created only when no view with the hint id exists; its touch listener returns
				// false, so the listener itself consumes no touches.
				final ImageView hintView = new ImageView(activity);
				hintView.setId(IdRes.hintViewId);
				hintView.setOnTouchListener((v, event) -> consumeTouchEvent(v, event));

				rootView = (ViewGroup)activity.getWindow().getDecorView();
				rootView.addView(hintView);
				rootView = (ViewGroup)activity.getWindow().getDecorView();
				// Keep the hint view above any child added later
				rootView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

					@Override
					public void onChildViewAdded(View parent, View child) {
						hintView.bringToFront();
					}

					@Override
					public void onChildViewRemoved(View parent, View child) {
					}
				});

				// The hint text is drawn by a PathTextDrawable used as the background; the text is
				// set only here, so later calls with a different hint just toggle visibility.
				PathTextDrawable drawable = new PathTextDrawable(activity);
				drawable.setText(hint);
				drawable.setBackgroundColor(activity.getResources().getColor(ColorRes2.colorBackground));
				drawable.setTextColor(activity.getResources().getColor(ColorRes2.colorText));
				hintView.setBackground(drawable);
				hintView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// Hiding uses GONE and leaves the view attached for a later show.
			if ( imageView == null )
				return;

			imageView.setVisibility(View.GONE);
		}
	}

	private static boolean consumeTouchEvent(View v, MotionEvent event)
	{
		return false;
	}

	public static <T> T findView(View view, int res)
	{
		// Unchecked cast: T is not verified here, so a wrong expected type surfaces as
		// ClassCastException at the call site.
		return (T)view.findViewById(res);
	}

	public static void removeFromParent(View view)
	{
		if ( view == null )
			return;

		ViewParent parent = view.getParent();
		if ( parent == null )
			return;

		if ( !(parent instanceof ViewGroup) )
			return;

		((ViewGroup) parent).removeView(view);
	}

	public static boolean isScrolledToBottom(RecyclerView recyclerView)
	{
		// Direction 1 means downward, so this is also true for a list too short to scroll at all.
		return !recyclerView.canScrollVertically(1);
	}

	public static void setViewBackground(View view, Drawable drawable)
	{
		if ( view == null )
			return;

		view.setBackground(drawable);
	}

	public static void setChildrenClickable(ViewGroup viewGroup, boolean clickable)
	{
		if ( viewGroup == null )
			return;

		final int count = viewGroup.getChildCount();
		for ( int i = 0; i < count; ++i )
		{
			View child = viewGroup.getChildAt(i);
			// Only direct children change, unlike setChildrenEnabled, which recurses.
			child.setClickable(clickable);
		}
		viewGroup.setClickable(clickable);
	}

	public static void setChildrenEnabled(ViewGroup viewGroup, boolean enabled)
	{
		if ( viewGroup == null )
			return;

		final int count = viewGroup.getChildCount();
		for ( int i = 0; i < count; ++i )
		{
			View child = viewGroup.getChildAt(i);
			// Nested groups recurse and are enabled after their children; leaf views get
			// setEnabled directly.
			if ( child instanceof ViewGroup)
				setChildrenEnabled((ViewGroup)child, enabled);
			else
				child.setEnabled(enabled);
		}
		viewGroup.setEnabled(enabled);
	}

	public static void setViewSize(View view, int width, int height)
	{
		if ( view == null )
			return;

		ViewGroup.LayoutParams lp = view.getLayoutParams();

		// A view without layout params gets plain ViewGroup.LayoutParams; otherwise the existing
		// object keeps its type and other fields, and only width and height change.
		if (lp == null)
		{
			lp = new ViewGroup.LayoutParams(width, height);
		}
		else
		{
			lp.width = width;
			lp.height = height;
		}

		view.setLayoutParams(lp);
		view.requestLayout();
		view.invalidate();
	}

	public static void setVisibilityRecursive(View view, boolean visible)
	{
		if ( view == null )
			return;

		if ( view instanceof  ViewGroup)
		{
			ViewGroup viewGroup = (ViewGroup)view;
			// Hidden views use GONE, so they also give up their layout space.
			viewGroup.setVisibility(visible?View.VISIBLE:View.GONE);
			final int count = viewGroup.getChildCount();
			for ( int i = 0; i < count; ++i )
				setVisibilityRecursive(viewGroup.getChildAt(i), visible);
		}
		else
			view.setVisibility(visible? View.VISIBLE:View.GONE);
	}

	public static int getScreenHeight(Context context)
	{
		// Falls back to AlimeiSdkProxy.getContext(); the result is 0 when no context is available
		// or reading the metrics throws.
		if ( context == null )
			context = AlimeiSdkProxy.getContext();

		if ( context != null )
		{
			int result = 0;
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			try
			{
				wm.getDefaultDisplay().getMetrics(dm);
				result = dm.heightPixels;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return result;
		}
		else
			return 0;
	}

	public static int getScrollRange(ScrollView view)
	{
		if ( view == null )
			return 0;
		if ( view.getChildCount() <= 0 )
			return 0;

		View contentView = view.getChildAt(0);
		if ( contentView == null )
			return 0;
		// measure(0, 0) passes unspecified specs so the content reports its full height; e.g. 1500
		// px of content in a 1000 px view with 20 px top and bottom padding gives 1500 - 960 =
		// 540.
		contentView.measure(0, 0);
		view.measure(0, 0);
		return contentView.getMeasuredHeight() - (view.getHeight() - view.getPaddingBottom() - view.getPaddingTop());
	}

	public static boolean isHorizontalScrollable(HorizontalScrollView view)
	{
		if ( view == null )
			return false;
		if ( view.getChildCount() <= 0 )
			return false;

		View contentView = view.getChildAt(0);
		if ( contentView == null )
			return false;
		contentView.measure(0, 0);
		view.measure(0, 0);
		// Unlike getScrollRange, the viewport here is the measured width produced by the
		// unspecified measure just made.
		return contentView.getMeasuredWidth() > view.getMeasuredWidth() - view.getPaddingLeft() - view.getPaddingRight();
	}

	public static void alignScroll(View scrollView, View contentView)
	{
		if ( scrollView == null || contentView == null )
			return;

		// Posted to the view's message queue so the sizes are read later, not at call time; e.g.
		// content 1200 px in an 800 px view scrolls to 400, and shorter content clamps to 0.
		scrollView.post(new Runnable()
		{
			@Override
			public void run()
			{
				if ( scrollView == null || contentView == null )
					return;

				int offset = contentView.getMeasuredHeight() - scrollView.getHeight();
				if (offset < 0)
				{
					offset = 0;
				}

				scrollView.scrollTo(0, offset);
			}
		});
	}

	public static int getGridHorizontalSpacing(GridView gridView)
	{
		return gridView.getHorizontalSpacing();
	}

	public static int getColumnCount(GridView gridView)
	{
		return gridView.getNumColumns();
	}

	public static void destroyWebView(WebView webView)
	{
		if ( webView == null )
			return;

		// The WebView is detached from its parent and emptied of child views before destroy is
		// called.
		ViewParent parent = webView.getParent();
		if ( parent != null )
			((ViewGroup) parent).removeView(webView);

		webView.removeAllViews();
		webView.destroy();
	}

	/**
	 * Puts a row view back to rest after a swipe animation: no translation, full alpha and scale.
	 */
	public static void resetViewState(View view) {
		if (view == null) {
			return;
		}
		view.setTranslationX(0f);
		view.setTranslationY(0f);
		view.setAlpha(1f);
		view.setScaleX(1f);
		view.setScaleY(1f);
	}
}

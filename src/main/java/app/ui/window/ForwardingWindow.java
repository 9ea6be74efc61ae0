/*
 * Wraps an existing Window so that code holding this object drives a delegate Window instead.
 * Nearly every override passes its arguments straight to the delegate and returns its result
 * unchanged, so flags, content, panels, transitions and colors are all kept by the delegate. Two
 * protected members, onActive and setDefaultWindowFormat, cannot be called on another instance
 * from this package, so they go through callProtected, which looks them up on Window by
 * reflection. setCallback is the only override that also updates the wrapper's own state. Any
 * Window member not overridden here runs the base implementation against the wrapper's own fields,
 * not the delegate's.
 */
package app.ui.window;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.session.MediaController;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.transition.Scene;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.InputEvent;
import android.view.InputQueue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class ForwardingWindow extends Window {

	/**
	 * Receives every forwarded call and is set once at construction. It is marked NonNull only by
	 * annotation, so a null passed in surfaces as a NullPointerException at the first forwarded
	 * call.
	 */
	private final Window delegate;

	/**
	 * The context passed here is what the wrapper's own Window base state holds, and it need not
	 * be the same context the delegate was built with.
	 */
	public ForwardingWindow(@NonNull Window delegate, Context context) {
		super(context);
		this.delegate = delegate;
	}

	@Override
	public void setCallback(Callback callback) {
		// Storing the callback on the wrapper as well keeps getCallback, which is not overridden
		// here, returning the same object the delegate dispatches to. Dropping either line leaves
		// one side with no callback.
		super.setCallback(callback);
		delegate.setCallback(callback);
	}

	/**
	 * Like most overrides below, this passes through without calling super, so the wrapper's own
	 * Window state is never changed by the call.
	 */
	@Override
	public void setUiOptions(int uiOptions) {
		delegate.setUiOptions(uiOptions);
	}

	@Override
	public void setWindowManager(WindowManager wm, IBinder appToken, String appName) {
		delegate.setWindowManager(wm, appToken, appName);
	}

	@Override
	public void setUiOptions(int uiOptions, int mask) {
		delegate.setUiOptions(uiOptions, mask);
	}

	@Override
	public void setWindowManager(WindowManager wm, IBinder appToken, String appName, boolean hardwareAccelerated) {
		delegate.setWindowManager(wm, appToken, appName, hardwareAccelerated);
	}

	@Override
	protected void onActive() {
		// The empty type array selects the no-argument overload, and the empty varargs array
		// supplies no arguments to match it.
		callProtected("onActive", new Class<?>[0]);
	}

	// Calls a protected member of Window on the delegate, which this package may not call directly
	private void callProtected(String name, Class<?>[] types, Object... args) {
		try {
			// getDeclaredMethod searches only Window's own declarations, so the name and parameter
			// types must match exactly. Primitives must be given as int.class and not
			// Integer.class, and any mismatch raises NoSuchMethodException.
			java.lang.reflect.Method method = Window.class.getDeclaredMethod(name, types);
			// This is needed because the target is protected and lives in another package; without
			// it, invoke throws IllegalAccessException.
			method.setAccessible(true);
			// Invoking a Window method on the delegate still dispatches to the delegate's own
			// override if its class has one. Boxed arguments are unboxed to fit the parameter
			// types.
			method.invoke(delegate, args);
		} catch (ReflectiveOperationException e) {
			// Lookup failures and any exception thrown inside the invoked method both arrive here,
			// the latter wrapped by invoke as InvocationTargetException. Both leave as an
			// unchecked IllegalStateException that keeps the cause.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void alwaysReadCloseOnTouchAttr() {
		delegate.alwaysReadCloseOnTouchAttr();
	}

	@Override
	public void clearContentView() {
		delegate.clearContentView();
	}

	@Override
	public void onMultiWindowModeChanged() {
		delegate.onMultiWindowModeChanged();
	}

	@Override
	public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
		delegate.onPictureInPictureModeChanged(isInPictureInPictureMode);
	}

	/**
	 * The result is null when no view in the delegate's hierarchy holds focus.
	 */
	@Nullable
	@Override
	public View getCurrentFocus() {
		return delegate.getCurrentFocus();
	}

	@Override
	public void takeSurface(SurfaceHolder.Callback2 callback) {
		delegate.takeSurface(callback);
	}

	@Override
	public void takeInputQueue(InputQueue.Callback callback) {
		delegate.takeInputQueue(callback);
	}

	@Override
	public boolean isFloating() {
		return delegate.isFloating();
	}

	/**
	 * addFlags, setFlags, clearFlags, setAttributes, setType, setGravity and setLayout change only
	 * the delegate's layout attributes. The wrapper's own attributes stay as they were.
	 */
	@Override
	public void addFlags(int flags) {
		delegate.addFlags(flags);
	}

	@Override
	public void setAttributes(WindowManager.LayoutParams attrs) {
		delegate.setAttributes(attrs);
	}

	@Override
	public void setFlags(int flags, int mask) {
		// mask selects which bits are replaced. For example, flags 0x1 with mask 0x3 sets bit 0
		// and clears bit 1, leaving all other bits alone.
		delegate.setFlags(flags, mask);
	}

	@Override
	public void clearFlags(int flags) {
		delegate.clearFlags(flags);
	}

	@Override
	public void setType(int type) {
		delegate.setType(type);
	}

	@Override
	public void setGravity(int gravity) {
		delegate.setGravity(gravity);
	}

	@Override
	public void setLayout(int width, int height) {
		delegate.setLayout(width, height);
	}

	@Override
	protected void setDefaultWindowFormat(int format) {
		// The int format is boxed into the varargs array and unboxed again by invoke to match
		// int.class.
		callProtected("setDefaultWindowFormat", new Class<?>[] {int.class}, format);
	}

	@Override
	public void setFormat(int format) {
		delegate.setFormat(format);
	}

	@Override
	public void setWindowAnimations(int resId) {
		delegate.setWindowAnimations(resId);
	}

	@Override
	public void setSoftInputMode(int mode) {
		delegate.setSoftInputMode(mode);
	}

	/**
	 * Panel calls carry the feature id through unchanged, so the features available are those
	 * requested on the delegate.
	 */
	@Override
	public void openPanel(int featureId, KeyEvent event) {
		delegate.openPanel(featureId, event);
	}

	@Override
	public void togglePanel(int featureId, KeyEvent event) {
		delegate.togglePanel(featureId, event);
	}

	@Override
	public void closePanel(int featureId) {
		delegate.closePanel(featureId);
	}

	@Override
	public void invalidatePanelMenu(int featureId) {
		delegate.invalidatePanelMenu(featureId);
	}

	@Override
	public boolean performPanelShortcut(int featureId, int keyCode, KeyEvent event, int flags) {
		return delegate.performPanelShortcut(featureId, keyCode, event, flags);
	}

	@Override
	public boolean performPanelIdentifierAction(int featureId, int id, int flags) {
		return delegate.performPanelIdentifierAction(featureId, id, flags);
	}

	@Override
	public void closeAllPanels() {
		delegate.closeAllPanels();
	}

	@Override
	public void setFeatureDrawableResource(int featureId, int resId) {
		delegate.setFeatureDrawableResource(featureId, resId);
	}

	@Override
	public void setFeatureDrawableUri(int featureId, Uri uri) {
		delegate.setFeatureDrawableUri(featureId, uri);
	}

	@Override
	public void setFeatureDrawable(int featureId, Drawable drawable) {
		delegate.setFeatureDrawable(featureId, drawable);
	}

	@Override
	public void setFeatureDrawableAlpha(int featureId, int alpha) {
		delegate.setFeatureDrawableAlpha(featureId, alpha);
	}

	@Override
	public void setFeatureInt(int featureId, int value) {
		delegate.setFeatureInt(featureId, value);
	}

	/**
	 * Each superDispatch method hands the event to the delegate's view hierarchy, and the returned
	 * true or false says whether it was consumed there.
	 */
	@Override
	public boolean superDispatchKeyShortcutEvent(KeyEvent event) {
		return delegate.superDispatchKeyShortcutEvent(event);
	}

	@Override
	public boolean superDispatchTouchEvent(MotionEvent event) {
		return delegate.superDispatchTouchEvent(event);
	}

	@Override
	public boolean superDispatchTrackballEvent(MotionEvent event) {
		return delegate.superDispatchTrackballEvent(event);
	}

	@Override
	public boolean superDispatchGenericMotionEvent(MotionEvent event) {
		return delegate.superDispatchGenericMotionEvent(event);
	}

	@Override
	public boolean hasFeature(int feature) {
		return delegate.hasFeature(feature);
	}

	/**
	 * Because requestFeature goes to the delegate, its result and later hasFeature answers both
	 * describe the delegate's feature set.
	 */
	@Override
	public boolean requestFeature(int feature) {
		return delegate.requestFeature(feature);
	}

	@Override
	public void restoreHierarchyState(Bundle savedInstanceState) {
		delegate.restoreHierarchyState(savedInstanceState);
	}

	/**
	 * The Bundle comes from the delegate's hierarchy, and restoreHierarchyState feeds one back
	 * into it, so state saved through the wrapper round-trips through the same view tree.
	 */
	@Override
	public Bundle saveHierarchyState() {
		return delegate.saveHierarchyState();
	}

	@Override
	public void takeKeyEvents(boolean get) {
		delegate.takeKeyEvents(get);
	}

	@Override
	public boolean isShortcutKey(int keyCode, KeyEvent event) {
		return delegate.isShortcutKey(keyCode, event);
	}

	@Override
	public boolean performContextMenuIdentifierAction(int id, int flags) {
		return delegate.performContextMenuIdentifierAction(id, flags);
	}

	/**
	 * Configuration changes reach only the delegate; the wrapper's base state does not see them.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		delegate.onConfigurationChanged(newConfig);
	}

	@Override
	public void setVolumeControlStream(int streamType) {
		delegate.setVolumeControlStream(streamType);
	}

	@Override
	public int getVolumeControlStream() {
		return delegate.getVolumeControlStream();
	}

	/**
	 * This returns the delegate's manager, the one setWindowManager above handed to it, rather
	 * than anything stored in the wrapper.
	 */
	@Override
	public WindowManager getWindowManager() {
		return delegate.getWindowManager();
	}

	/**
	 * RequiresApi marks the lowest SDK level at which the forwarded Window method exists. Callers
	 * on older levels must guard these calls themselves, because the forwarding line does no
	 * check.
	 */
	@Override
	@RequiresApi(api = 21)
	public MediaController getMediaController() {
		return delegate.getMediaController();
	}

	@Override
	@RequiresApi(api = 21)
	public void setMediaController(MediaController controller) {
		delegate.setMediaController(controller);
	}

	@Override
	@RequiresApi(api = 19)
	public void setLocalFocus(boolean hasFocus, boolean inTouchMode) {
		delegate.setLocalFocus(hasFocus, inTouchMode);
	}

	@Override
	@RequiresApi(api = 19)
	public void injectInputEvent(InputEvent event) {
		delegate.injectInputEvent(event);
	}

	/**
	 * Each transition setter stores the value on the delegate, and the matching getter below reads
	 * it from the delegate. A transition set through the wrapper therefore reads back as the same
	 * object.
	 */
	@Override
	@RequiresApi(api = 21)
	public void setEnterTransition(Transition transition) {
		delegate.setEnterTransition(transition);
	}

	@Override
	@RequiresApi(api = 21)
	public void setReturnTransition(Transition transition) {
		delegate.setReturnTransition(transition);
	}

	@Override
	@RequiresApi(api = 21)
	public void setExitTransition(Transition transition) {
		delegate.setExitTransition(transition);
	}

	@Override
	@RequiresApi(api = 21)
	public void setReenterTransition(Transition transition) {
		delegate.setReenterTransition(transition);
	}

	@Override
	@RequiresApi(api = 21)
	public void setSharedElementEnterTransition(Transition transition) {
		delegate.setSharedElementEnterTransition(transition);
	}

	@Override
	@RequiresApi(api = 21)
	public void setSharedElementReturnTransition(Transition transition) {
		delegate.setSharedElementReturnTransition(transition);
	}

	@Override
	@RequiresApi(api = 21)
	public void setSharedElementExitTransition(Transition transition) {
		delegate.setSharedElementExitTransition(transition);
	}

	@Override
	@RequiresApi(api = 21)
	public void setSharedElementReenterTransition(Transition transition) {
		delegate.setSharedElementReenterTransition(transition);
	}

	@Override
	@RequiresApi(api = 21)
	public Transition getEnterTransition() {
		return delegate.getEnterTransition();
	}

	@Override
	@RequiresApi(api = 21)
	public Transition getReturnTransition() {
		return delegate.getReturnTransition();
	}

	@Override
	@RequiresApi(api = 21)
	public Transition getExitTransition() {
		return delegate.getExitTransition();
	}

	@Override
	@RequiresApi(api = 21)
	public Transition getReenterTransition() {
		return delegate.getReenterTransition();
	}

	@Override
	@RequiresApi(api = 21)
	public Transition getSharedElementEnterTransition() {
		return delegate.getSharedElementEnterTransition();
	}

	@Override
	@RequiresApi(api = 21)
	public Transition getSharedElementReturnTransition() {
		return delegate.getSharedElementReturnTransition();
	}

	@Override
	@RequiresApi(api = 21)
	public Transition getSharedElementExitTransition() {
		return delegate.getSharedElementExitTransition();
	}

	@Override
	@RequiresApi(api = 21)
	public Transition getSharedElementReenterTransition() {
		return delegate.getSharedElementReenterTransition();
	}

	@Override
	@RequiresApi(api = 21)
	public void setAllowEnterTransitionOverlap(boolean allow) {
		delegate.setAllowEnterTransitionOverlap(allow);
	}

	@Override
	@RequiresApi(api = 21)
	public boolean getAllowEnterTransitionOverlap() {
		return delegate.getAllowEnterTransitionOverlap();
	}

	@Override
	@RequiresApi(api = 21)
	public void setAllowReturnTransitionOverlap(boolean allowExitTransitionOverlap) {
		delegate.setAllowReturnTransitionOverlap(allowExitTransitionOverlap);
	}

	@Override
	@RequiresApi(api = 21)
	public boolean getAllowReturnTransitionOverlap() {
		return delegate.getAllowReturnTransitionOverlap();
	}

	@Override
	@RequiresApi(api = 21)
	public long getTransitionBackgroundFadeDuration() {
		return delegate.getTransitionBackgroundFadeDuration();
	}

	/**
	 * The delegate keeps this duration in milliseconds, and getTransitionBackgroundFadeDuration
	 * above returns it from there.
	 */
	@Override
	@RequiresApi(api = 21)
	public void setTransitionBackgroundFadeDuration(long fadeDurationMillis) {
		delegate.setTransitionBackgroundFadeDuration(fadeDurationMillis);
	}

	@Override
	public void setChildDrawable(int featureId, Drawable drawable) {
		delegate.setChildDrawable(featureId, drawable);
	}

	@Override
	public void setChildInt(int featureId, int value) {
		delegate.setChildInt(featureId, value);
	}

	@Override
	public void setDimAmount(float amount) {
		delegate.setDimAmount(amount);
	}

	@Override
	public void setTitle(CharSequence title) {
		delegate.setTitle(title);
	}

	@Override
	public void setTitleColor(int textColor) {
		delegate.setTitleColor(textColor);
	}

	@Override
	@RequiresApi(api = 21)
	public Scene getContentScene() {
		return delegate.getContentScene();
	}

	@Override
	@RequiresApi(api = 21)
	public void setSharedElementsUseOverlay(boolean sharedElementsUseOverlay) {
		delegate.setSharedElementsUseOverlay(sharedElementsUseOverlay);
	}

	@Override
	@RequiresApi(api = 21)
	public boolean getSharedElementsUseOverlay() {
		return delegate.getSharedElementsUseOverlay();
	}

	/**
	 * Color mode reads and writes both go to the delegate, so the two stay consistent with each
	 * other.
	 */
	@Override
	@RequiresApi(api = 26)
	public int getColorMode() {
		return delegate.getColorMode();
	}

	@RequiresApi(api = 26)
	@Override
	public void setColorMode(int colorMode) {
		delegate.setColorMode(colorMode);
	}

	@Override
	@RequiresApi(api = 19)
	public void setIcon(int resId) {
		delegate.setIcon(resId);
	}

	@Override
	@RequiresApi(api = 19)
	public void setLogo(int resId) {
		delegate.setLogo(resId);
	}

	@Override
	@RequiresApi(api = 24)
	public void setResizingCaptionDrawable(Drawable drawable) {
		delegate.setResizingCaptionDrawable(drawable);
	}

	@Override
	@RequiresApi(api = 24)
	public void setDecorCaptionShade(int decorCaptionShade) {
		delegate.setDecorCaptionShade(decorCaptionShade);
	}

	@Override
	@RequiresApi(api = 24)
	public void setSustainedPerformanceMode(boolean sustainedPerformanceMode) {
		delegate.setSustainedPerformanceMode(sustainedPerformanceMode);
	}

	/**
	 * This makes the delegate, not the wrapper, a child of the given container.
	 */
	@Override
	public void setContainer(Window container) {
		delegate.setContainer(container);
	}

	@Override
	@RequiresApi(api = 21)
	public TransitionManager getTransitionManager() {
		return delegate.getTransitionManager();
	}

	@Override
	@RequiresApi(api = 21)
	public void setTransitionManager(TransitionManager tm) {
		delegate.setTransitionManager(tm);
	}

	/**
	 * The NonNull promise here holds only as far as the delegate's own result honors it.
	 */
	@Override
	@NonNull
	@RequiresApi(api = 33)
	public OnBackInvokedDispatcher getOnBackInvokedDispatcher() {
		return delegate.getOnBackInvokedDispatcher();
	}

	@Override
	@RequiresApi(api = 21)
	public int getNavigationBarColor() {
		return delegate.getNavigationBarColor();
	}

	@Override
	@RequiresApi(api = 21)
	public int getStatusBarColor() {
		return delegate.getStatusBarColor();
	}

	/**
	 * Bar colors are set and read on the delegate, so a getter returns what the matching setter
	 * stored.
	 */
	@Override
	@RequiresApi(api = 21)
	public void setNavigationBarColor(int color) {
		delegate.setNavigationBarColor(color);
	}

	@Override
	@RequiresApi(api = 21)
	public void setStatusBarColor(int color) {
		delegate.setStatusBarColor(color);
	}

	@Override
	@RequiresApi(api = 22)
	public void setElevation(float elevation) {
		delegate.setElevation(elevation);
	}

	@Override
	@RequiresApi(api = 22)
	public void setClipToOutline(boolean clipToOutline) {
		delegate.setClipToOutline(clipToOutline);
	}

	/**
	 * Unlike getDecorView, this does not create the delegate's decor, so it can return null before
	 * any content has been set.
	 */
	@Override
	public View peekDecorView() {
		return delegate.peekDecorView();
	}

	/**
	 * This creates the delegate's decor on first use if needed, and content set through the
	 * wrapper ends up under this view.
	 */
	@Override
	public View getDecorView() {
		return delegate.getDecorView();
	}

	@Override
	public boolean superDispatchKeyEvent(KeyEvent event) {
		return delegate.superDispatchKeyEvent(event);
	}

	@Override
	public void setBackgroundDrawable(Drawable drawable) {
		delegate.setBackgroundDrawable(drawable);
	}

	@Override
	public LayoutInflater getLayoutInflater() {
		return delegate.getLayoutInflater();
	}

	/**
	 * addContentView appends to the delegate's content area and keeps any views already there,
	 * whereas the setContentView overloads below replace them.
	 */
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		delegate.addContentView(view, params);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		delegate.setContentView(view, params);
	}

	@Override
	public void setContentView(View view) {
		delegate.setContentView(view);
	}

	/**
	 * The layout resource is inflated inside the delegate, the same window whose inflater
	 * getLayoutInflater returns.
	 */
	@Override
	public void setContentView(int layoutResID) {
		delegate.setContentView(layoutResID);
	}
}

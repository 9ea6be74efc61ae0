/*
 * Hosts activity starts as fragments inside one container view of a host activity. Every start
 * method goes through startContainerActivity, which checks canStartContainer and further rules on
 * the target. It then either hands a new intent to a matching single-top or single-task fragment
 * already on top, or posts launchContainer to the main thread. launchContainer commits an
 * ActivityContainerFragment under the back-stack name ":fragment:pad:add" and pushes a
 * PadStackEntry. onBackStackChanged trims that mirror and restores the window flags once the stack
 * empties, while onResume and onPause bracket all of this work.
 */
package app.container;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.alibaba.android.dingtalk.app.ActivityContainerFragment;
import com.alibaba.android.dingtalk.app.ContainerDelegateActivity;
import com.alibaba.android.dingtalk.app.DTWindowCallbackWrapper;
import com.alibaba.android.dingtalk.app.StatusReportFragment;

import java.util.Stack;

import app.activity2.ActivityConfig;
import app.activity2.ActivityConfigs;
import app.pad.PadModeUtils;

public class PadContainerManager extends BasePadContainer implements FragmentManager.OnBackStackChangedListener {

	/**
	 * Launches are posted to the main looper, so the fragment transaction runs after the start
	 * call has already returned.
	 */
	private final Handler mainHandler;

	/**
	 * Mirrors the pad entries in the fragment back stack, with one PadStackEntry per launch;
	 * onBackStackChanged pops it down to the number of pad entries the fragment manager reports.
	 */
	protected final Stack<PadStackEntry> backStack = new Stack<PadStackEntry>();
	protected final Stack<Activity> activityStack = new Stack<Activity>();

	private boolean enabled = true;
	private DTWindowCallbackWrapper windowCallbackWrapper;
	private Activity attachedActivity;
	protected Activity activity;
	/**
	 * Id of the view that holds the container fragments; zero means there is no container, and
	 * every launch is refused.
	 */
	protected final int containerId;
	protected ActivityInfo activityInfo;
	/**
	 * Kept for the life of the manager so that onResume can restore activity and activityInfo
	 * after onPause cleared them.
	 */
	private final Activity hostActivity;
	private ActivityInfo hostActivityInfo;

	/**
	 * Loaded once per process by ensureConfigStore and shared by every manager instance.
	 */
	private static ActivityConfigs configStore;
	/**
	 * Host window flags saved before the first pad launch; null means none are saved, and it is
	 * reset to null after the flags are restored.
	 */
	private Integer savedWindowFlags;
	private Window.Callback originalCallback, initialCallback;

	public PadContainerManager(Activity activity, int containerId) {
		super();
		this.activity = activity;
		this.hostActivity = activity;
		this.containerId = containerId;
		this.mainHandler = new Handler(Looper.getMainLooper());
		if (activity != null) {
			try {
				// If this lookup fails, activityInfo stays null, and canStartContainer then
				// refuses every start.
				activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
				hostActivityInfo = activityInfo;
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
	}

	// 只拼接日志内容，不做输出
	private static void alilog(String msg) {
	}

	private static void ensureConfigStore(@NonNull Context context) {
		if(configStore != null) {
			return;
		}
		configStore = ActivityConfigs.load(context);
	}

	private boolean clearPadStack() {
		FragmentManager fm = getFragmentManager();
		if(fm == null) {
			return false;
		}
		// The pop is immediate, so the fragment manager's state is already updated when the caller
		// builds its next transaction. The inclusive flag removes the named entry itself as well
		// as anything above it, and backStack is cleared only when something was actually popped.
		boolean ret = fm.popBackStackImmediate(":fragment:pad:add", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		alilog("clearStack ret="+ret);
		if(ret) {
			backStack.clear();
		}
		return ret;
	}

	private boolean isSpecialWindow(@NonNull Configuration cfg) {
		try {
			String msg = cfg.toString();
			// Matches marker text in the string form of the configuration; any error while
			// building that string counts as an ordinary window.
			return msg.contains("hwMultiwindow-freeform")
					|| msg.contains("hwMultiwindow-magic")
					|| msg.contains("hw-magic-windows");
		} catch (Throwable e) {}
		return false;
	}

	@Override
	public void onActivityAttach(Activity activity) {
		if(activity == null) {
			return;
		}
		alilog("onActivityAttach->" + activity);
		this.attachedActivity = activity;
		if(windowCallbackWrapper != null) {
			// Window events are retargeted to the attached activity through the wrapper that
			// onResume installs; before the first onResume there is no wrapper, and only the stack
			// is updated.
			windowCallbackWrapper.setCallback(attachedActivity);
		}
		activityStack.push(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(activity == null) {
			activity = hostActivity;
			activityInfo = hostActivityInfo;
		}
		if(activity != null) {
			// Keeps the window's existing callback so that onPause can put it back; the wrapper is
			// built around it and is retargeted by onActivityAttach and onActivityDetach.
			originalCallback = activity.getWindow().getCallback();
			windowCallbackWrapper = new DTWindowCallbackWrapper(originalCallback);
			windowCallbackWrapper.setTouchCallback(initialCallback);
			activity.getWindow().setCallback(windowCallbackWrapper);
			StatusReportFragment.inject(activity);
		}
		FragmentManager fm = getFragmentManager();
		if(fm != null) {
			// The manager listens only while resumed. onPause unregisters before clearing
			// activity, because once activity is null getFragmentManager returns null.
			fm.addOnBackStackChangedListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		FragmentManager fm = getFragmentManager();
		if(fm != null) {
			fm.removeOnBackStackChangedListener(this);
		}
		if(activity != null) {
			activity.getWindow().setCallback(originalCallback);
			StatusReportFragment.eject(activity);
		}
		// With activity cleared, getFragmentManager returns null, so later starts and back presses
		// are declined until onResume restores it.
		activity = null;
		activityInfo = null;
	}

	@Override
	public boolean popBackStack(Activity activity, Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		if(fm == null) {
			return false;
		}
		if(!(fragment instanceof ActivityContainerFragment)) {
			return false;
		}
		ActivityContainerFragment containerFragment = (ActivityContainerFragment) fragment;
		// Guards against a second pop for the same fragment: the first call pops and sets the
		// flag, and later calls return false at once. The flag is set only when popBackStack did
		// not throw.
		if(containerFragment.consumeBackPress) {
			return false;
		}
		try {
			fm.popBackStack();
			containerFragment.consumeBackPress = true;
			alilog("popBackStack finish:" + containerFragment.getTargetClassName());
		} catch (IllegalStateException e) {
			alilog("popBackStack fail, illegal state:" + containerFragment.getTargetClassName());
		} catch (Throwable t) {
			t.printStackTrace();
			alilog("popBackStack fail unknown:" + containerFragment.getTargetClassName());
		}
		return super.popBackStack(activity, containerFragment);
	}

	@Override
	public void onActivityDetach(Activity activity) {
		if(activity == null) {
			return;
		}
		alilog("onActivityDetach->" + activity);
		// Only the activity currently receiving window events is unhooked; detaching any other
		// activity just removes it from activityStack, wherever it sits.
		if(attachedActivity == activity) {
			attachedActivity = null;
			if(windowCallbackWrapper != null) {
				windowCallbackWrapper.setCallback(null);
			}
		}
		activityStack.remove(activity);
	}

	public boolean hasActiveContainer() {
		if(!this.enabled) {
			return false;
		}
		ActivityContainerFragment fragment = getTopContainerFragment();
		// The result comes from the top fragment's handleBackPressed. It is false when the manager
		// is disabled or paused, or when the container holds no ActivityContainerFragment.
		return fragment != null && fragment.handleBackPressed();
	}

	protected ActivityContainerFragment getTopContainerFragment() {
		FragmentManager fm = getFragmentManager();
		if(fm == null) {
			return null;
		}
		Fragment fragment = fm.findFragmentById(containerId);
		return fragment instanceof ActivityContainerFragment ? (ActivityContainerFragment) fragment : null;
	}

	protected FragmentManager getFragmentManager() {
		return activity != null ? activity.getFragmentManager() : null;
	}

	@Override
	public void onBackStackChanged() {
		FragmentManager fm = getFragmentManager();
		if(fm == null) {
			return;
		}
		int count = fm.getBackStackEntryCount();
		if(count == 0) {
			backStack.clear();
		}else {
			int padStackCount = 0;
			for (int i = 0; i < count; i++) {
				FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(i);
				if (backStackEntry != null) {
					if (TextUtils.equals(":fragment:pad:add", backStackEntry.getName())) {
						padStackCount++;
					}
				}
			}
			// Pops only the surplus. For example, if backStack holds 3 entries and the manager now
			// lists 2 pad entries, POP_SIZE is 1 and one entry is popped; if the manager lists
			// more entries than the mirror, POP_SIZE is negative and nothing is popped.
			for(int i = 0, POP_SIZE = backStack.size() - padStackCount; i < POP_SIZE; i++) {
				backStack.pop();
			}
		}
		alilog("onBackStackChanged->" + count +"; stackSize=" + backStack.size() + "; flags=" + savedWindowFlags);
		if(count == 0) {
			// 恢复打开 PAD 容器前保存的窗口 flags
			if(savedWindowFlags != null && activity != null) {
				if(activity.getWindow().getAttributes().flags != savedWindowFlags) {
					// A mask of -1 covers every bit, so the window's flags become exactly the
					// saved value instead of being merged with the current ones.
					activity.getWindow().setFlags(savedWindowFlags, -1);
				}
				savedWindowFlags = null;
			}
		}
	}

	protected void launchContainer(@NonNull String className, @NonNull ActivityInfo target, @NonNull Context context, @NonNull Intent data) {
		try {
			// This runs later through mainHandler, so the checks are repeated: the manager may
			// have been disabled or paused since startContainerActivity accepted the intent.
			if(!this.enabled) {
				return;
			}
			if(activityInfo == null || containerId == 0) {
				return;
			}
			if(!isActivityAlive(activity)) {
				return;
			}
			FragmentManager fragmentManager = getFragmentManager();
			if(fragmentManager == null) {
				return;
			}
			ActivityContainerFragment currentFragment = getTopContainerFragment();
			View placeholder = activity.findViewById(containerId);
			// configStore must already be loaded here; startContainerActivity calls
			// ensureConfigStore before it posts this method.
			ActivityConfig config = configStore.getActivity(className);
			// A "clear" target first turns off animation on every recorded fragment, then pops all
			// pad entries; when that succeeds there is no current fragment left to hide.
			if(TextUtils.equals(config.backStack, "clear")) {
				for(PadStackEntry entry : backStack) {
					Fragment fragment = entry.fragment;
					if(fragment instanceof ActivityContainerFragment) {
						((ActivityContainerFragment) fragment).setAnimationDisabled(true);
					}
				}
				if(clearPadStack()) {
					currentFragment = null;
				}
			}
			// The flags are saved only on the first launch since the stack last emptied, so later
			// launches keep the original value until onBackStackChanged restores it at count zero.
			if(savedWindowFlags == null) {
				savedWindowFlags = activity.getWindow().getAttributes().flags;
			}

			ActivityContainerFragment containerFragment = ActivityContainerFragment.newInstance(className, data
					, savedWindowFlags
					, placeholder.getWidth(), placeholder.getHeight());
			FragmentTransaction ft = fragmentManager.beginTransaction();
			if(config.animal) {
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			}
			// "replace" swaps out the current fragment. Otherwise the new one is added on top and
			// the previous one is hidden unless the new one is translucent.
			if("replace".equals(config.mode)) {
				ft.replace(containerId, containerFragment, className);
			}else {
				ft.add(containerId, containerFragment, className);
				if (currentFragment != null) {
					boolean isTranslucent = false;
					// A theme id of 0 means the target declares no theme, so it is treated as
					// opaque and the current fragment is hidden.
					if (target.theme != 0) {
						TypedArray ta = new ContextThemeWrapper(context, target.theme).getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent });
						isTranslucent = ta.getBoolean(0, isTranslucent);
						ta.recycle();
					}
					if (!isTranslucent) {
						ft.hide(currentFragment);
					}
				}
			}
			ft.addToBackStack(":fragment:pad:add");
			ft.commit();
			// The entry is pushed right after commit, before the transaction runs. Its index is
			// the size before the push, so the first entry gets 0, the next gets 1, and so on.
			backStack.push(new PadStackEntry(containerFragment, backStack.size()));
			alilog("start pad container success:" + className + "; " + config);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	protected boolean canStartContainer(Context context, Intent data) {
		if(!this.enabled) {
			return false;
		}
		if(data == null) {
			return false;
		}
		if(activityInfo == null || containerId == 0) {
			return false;
		}
		if(context == null) {
			return false;
		}
		if(!isActivityAlive(activity)) {
			return false;
		}
		if(!PadModeUtils.isEnabled()) {
			return false;
		}
		final FragmentManager fragmentManager = getFragmentManager();
		if(fragmentManager == null) {
			return  false;
		}
		// From API 26 the fragment manager reports its saved state directly; older versions rely
		// on PadModeUtils.isBusy instead.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if(fragmentManager.isStateSaved()) {
				return false;
			}
		}else {
			if(PadModeUtils.isBusy()) {
				return false;
			}
		}

		// An implicit intent is resolved here. Only an activity in the caller's own package with a
		// non-empty name is accepted, and the intent is then given that explicit component, which
		// later steps and the caller read.
		ComponentName component = data.getComponent();
		if (component == null) {
			ResolveInfo info = context.getPackageManager().resolveActivity(data, 0);
			if (info == null) {
				return false;
			}
			final ActivityInfo activityInfo = info.activityInfo;
			if (activityInfo == null || !TextUtils.equals(context.getPackageName(), activityInfo.packageName) || TextUtils.isEmpty(activityInfo.name)) {
				return false;
			}
			component = new ComponentName(activityInfo.packageName, activityInfo.name);
			data.setComponent(component);
		}
		final String className = component.getClassName();
		Resources r = context.getResources();
		if(r == null) {
			alilog("start pad container fail, Resources null:" + className);
			return false;
		}
		Configuration cfg = r.getConfiguration();
		if(cfg == null) {
			alilog("start pad container fail, Configuration null:" + className);
			return false;
		}
		if(isSpecialWindow(cfg)) {
			alilog("start pad container fail, special window:" + className);
			return false;
		}
		return true;
	}

	protected boolean startContainerActivity(Context context, Intent data) {
		try {
			if (!canStartContainer(context, data)) {
				return false;
			}
			ComponentName component = data.getComponent();
			if (component == null) {
				return false;
			}
			final String className = component.getClassName();
			// Loads the target class by name, and it must extend ContainerDelegateActivity; a
			// class that cannot be loaded ends in the catch below, which returns false.
			if (!ContainerDelegateActivity.class.isAssignableFrom(Class.forName(className))) {
				alilog("start pad contain fail, not ContainerDelegateActivity:" + className);
				return false;
			}
			final ActivityInfo info = context.getPackageManager().getActivityInfo(component, 0);
			if (info == null) {
				alilog("start pad contain fail, activity info not found:" + className);
				return false;
			}
			if (!TextUtils.equals(info.processName, activityInfo.processName)) {
				alilog("start pad contain fail, activity not same process:" + className);
				return false;
			}
			ensureConfigStore(context);
			// 强制跳至原界面
			if(configStore.blackList.contains(className)) {
				return false;
			}
			alilog("start:" + className + "; flag:" + Integer.toHexString(data.getFlags()) + "; action:" + data.getAction());
			final FragmentManager fragmentManager = getFragmentManager();
			final Fragment topFragment = fragmentManager.findFragmentById(containerId);

			if(topFragment instanceof ActivityContainerFragment) {
				final ActivityContainerFragment currentFragment = (ActivityContainerFragment) topFragment;
				String currentClass = currentFragment.getTargetClassName();
				alilog("top activity :" + currentClass);
				// If the same class is already on top and its launch mode is singleTop or
				// singleTask, the intent goes to that fragment instead of stacking a duplicate.
				if(TextUtils.equals(className, currentClass) && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)) {
					alilog("launch onNewIntent:" + className);
					currentFragment.dispatchNewIntent(data);
					return true;
				}
			}
			// Returns true as soon as the launch is posted, so a later refusal inside
			// launchContainer is not reported back to the caller.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					launchContainer(className, info, context, data);
				}
			});
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			return  false;
		}
	}

	private boolean isActivityAlive(Activity activity) {
		if(activity == null) {
			return false;
		}
		return !(activity.isFinishing() || activity.isDestroyed());
	}

	@Override
	public boolean startActivity(Activity activity, Intent data) {
		return startContainerActivity(activity, data);
	}

	@Override
	public boolean startActivityForResult(Activity activity, Intent data, int requestCode) {
		// Any positive request code is declined. Zero or a negative code, such as the -1 used by a
		// plain start, goes on to startContainerActivity.
		if(requestCode > 0) {
			return false;
		}
		return startContainerActivity(activity, data);
	}

	@Override
	public boolean startActivityWithOptions(Activity activity, Intent data, Bundle options) {
		return startContainerActivity(activity, data);
	}

	@Override
	public boolean startActivityForResultWithOptions(Activity activity, Intent data, int requestCode, Bundle options) {
		if(requestCode > 0) {
			return false;
		}
		return startContainerActivity(activity, data);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		// Disabling makes hasActiveContainer and every start method return false, and a
		// launchContainer that is already posted returns without doing anything.
		this.enabled = enabled;
	}

	/**
	 * Records one pad launch. Equality and hash use only index, so two entries at the same
	 * position compare equal whatever fragment they hold.
	 */
	public static class PadStackEntry {
		final Fragment fragment;
		final int index;

		PadStackEntry(Fragment fragment, int index) {
			this.fragment = fragment;
			this.index = index;
		}

		@Override
		public boolean equals(Object o) {
			if(o instanceof PadStackEntry) {
				return index == ((PadStackEntry) o).index;
			}
			return super.equals(o);
		}

		@Override
		public int hashCode() {
			return index;
		}
	}
}

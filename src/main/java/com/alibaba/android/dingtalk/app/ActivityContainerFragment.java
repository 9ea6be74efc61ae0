/*
 * Runs an activity class inside a fragment: onCreateView builds the named
 * ContainerDelegateActivity by reflection, gives it the host's base context, a DialogHost window
 * and a FragmentActivityDelegate, and returns that window's decor view as the fragment's view.
 * Fragment lifecycle callbacks are then forwarded to the target in activity order, and hiding or
 * showing the fragment stands in for the activity leaving or returning to the foreground. The
 * targetActivity and containerWindow fields are shared by every callback; they stay null until
 * onCreateView succeeds and are nulled again in onDetach, so each forwarder checks them first.
 * Request codes too wide for a fragment are swapped and mapped back, and fragment transitions get
 * slide or fade animators.
 */
package com.alibaba.android.dingtalk.app;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.container.ContainerManager;
import app.container.PadLifecycleListener;
import app.ui.compat.ActivityReflector;

public class ActivityContainerFragment extends Fragment {
    /**
     * One interpolator with factor 1.5 is shared by every slide and fade animator of every
     * instance.
     */
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator(1.5f);

    /**
     * When true, handleBackPressed reports the press as handled without forwarding it to the
     * target.
     */
    public boolean consumeBackPress;
    /**
     * The hosted activity; null before onCreateView succeeds and after onDetach, so each lifecycle
     * forwarder is a no-op then.
     */
    private ContainerDelegateActivity targetActivity;
    /**
     * Window whose decor view is the fragment's view; its onStart and onStop follow that view's
     * attachment to a window.
     */
    private DialogHost containerWindow;
    /**
     * Set once the touch-forwarding content view has been added to the decor in onResume; reset in
     * onCreateView so each new decor gets exactly one.
     */
    private boolean contentAttached;
    /**
     * When true, onCreateAnimator returns null for every transition.
     */
    private boolean animationDisabled;

    /**
     * Maps a substituted 16-bit request code to the wider code the target asked for; the entry is
     * removed when the result comes back.
     */
    private final SparseIntArray pendingRequestCodes = new SparseIntArray();
    /**
     * Same mapping for permission requests; only codes found here are forwarded to the target.
     */
    private final SparseIntArray pendingPermissionCodes = new SparseIntArray();

    private Animator createFadeAnimator(float from, float to) {
        // Animates the fragment view's alpha over 220 ms between the given values.
        ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "alpha", from, to);
        animator.setDuration(220);
        animator.setInterpolator(decelerateInterpolator);
        return animator;
    }

    /**
     * Returns an animator whose value is a fraction of the view width, applied as horizontal
     * translation; null when the fragment has no view yet.
     */
    private Animator createSlideAnimator(float from, float to) {
        final View view = getView();
        if (view == null) {
            return null;
        }

        // Read once, as a fallback for a view that has not been laid out.
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setInterpolator(decelerateInterpolator);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Width is read on every frame, so a view that gets laid out mid-animation
                // switches from screen width to its own width; e.g. value 0.5 on an 800-pixel view
                // gives translationX 400.
                int width = view.getWidth();
                if (width == 0) {
                    width = screenWidth;
                }
                float value = (float) animation.getAnimatedValue();
                view.setTranslationX(width * value);
            }
        });
        return animator;
    }

    /**
     * Everything is stored in the arguments bundle, so a fragment recreated by the framework can
     * rebuild its target in onCreateView; width, height and flags later default to 0 if absent.
     */
    public static ActivityContainerFragment newInstance(String className, Intent intent, int windowFlags,
                                                                int windowWidth, int windowHeight) {
        ActivityContainerFragment fragment = new ActivityContainerFragment();
        Bundle arguments = new Bundle();
        arguments.putString("extract_class", className);
        arguments.putParcelable("extract_intent", intent);
        arguments.putInt("extract_width", windowWidth);
        arguments.putInt("extract_height", windowHeight);
        arguments.putInt("extract_window_flags", windowFlags);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Called when the decor view leaves its window, and when the fragment is hidden: stops the
     * dialog host and tells any registered lifecycle listener the target went away.
     */
    private void onDecorDetached() {
        DialogHost w = containerWindow;
        if (w != null) {
            w.onStop();
        }
        PadLifecycleListener listener = ContainerManager.getInstance().getLifecycleListener();
        if (listener != null) {
            listener.onActivityDetach(targetActivity);
        }
    }

    /**
     * Mirror of onDecorDetached for attach or show, and additionally copies the target window's
     * flags onto the host activity's window.
     */
    private void onDecorAttached() {
        DialogHost w = containerWindow;
        if (w != null) {
            w.onStart();
        }
        PadLifecycleListener listener = ContainerManager.getInstance().getLifecycleListener();
        if (listener != null) {
            listener.onActivityAttach(targetActivity);
        }

        Activity hostActivity = getActivity();
        if (hostActivity != null && targetActivity != null) {
            int targetWindowFlags = targetActivity.getWindow().getAttributes().flags;
            int activityWindowFlags = hostActivity.getWindow().getAttributes().flags;

            if (targetWindowFlags != activityWindowFlags) {
                // A mask of -1 replaces every flag bit, so the host window ends up with exactly
                // the target's flags, cleared bits included.
                hostActivity.getWindow().setFlags(targetWindowFlags, -1);

            }
        }
    }

    /**
     * @return true if the back press was handled.
     */
    public boolean handleBackPressed() {
        // Checked before the null test, so the press counts as handled even when no target exists.
        if (consumeBackPress) {
            return true;
        }
        if (targetActivity == null) {
            return false;
        }
        // The target's own onBackPressed decides what back means, for instance finishing itself
        // through its delegate.
        targetActivity.onBackPressed();
        return true;
    }

    public String getTargetClassName() {
        // A live target's runtime class wins; the argument is only a fallback before creation or
        // after detach.
        ContainerDelegateActivity activity = targetActivity;
        if (activity != null) {
            return activity.getClass().getName();
        }
        Bundle arguments = getArguments();
        if (arguments == null) {
            return null;
        }
        return arguments.getString("extract_class");
    }

    /**
     * Dropped silently when no target is attached.
     */
    public void dispatchNewIntent(Intent intent) {
        if (targetActivity != null) {
            targetActivity.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs the target's onCreate only after the host activity exists, since the target was
        // already wired to the host in onCreateView.
        ContainerDelegateActivity activity = targetActivity;
        if (activity != null) {
            try {
                activity.onCreate(savedInstanceState);
            } catch (Throwable e) {
                Log.e("DTContainer", "Target activity onCreate failed: " + getTargetClassName(), e);
                // A failed onCreate skips onPostCreate, so the target never sees post-creation on
                // a half-built state.
                return;
            }
            try {
                targetActivity.onPostCreate(savedInstanceState);
            } catch (Throwable e) {
                Log.e("DTContainer", "Target activity onPostCreate failed: " + getTargetClassName(), e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes not in the map come back as -1 and pass through unchanged; a matched code is
        // restored to the original the target used and forgotten.
        int newRequestCode = pendingRequestCodes.get(requestCode, -1);
        if (newRequestCode != -1) {
            pendingRequestCodes.delete(requestCode);
            requestCode = newRequestCode;
        }

        super.onActivityResult(requestCode, resultCode, data);
        if (targetActivity != null) {
            try {
                targetActivity.onActivityResult(requestCode, resultCode, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (targetActivity != null) {
            try {
                targetActivity.onConfigurationChanged(newConfig);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // TRANSIT_NONE or a global disable means no animator, letting the transaction run
        // instantly.
        if (transit == FragmentTransaction.TRANSIT_NONE || animationDisabled) {
            return null;
        }

        // Only types 1, 4, 5 and 6 produce animators: an opening fragment slides in from the
        // right, a closing one slides out to the right, and fades run both ways; types 2 and 3
        // yield null.
        int type = getTransitAnimationType(transit, enter);
        if (type < 0) {
            return null;
        }

        switch (type) {
            case 1:
                return createSlideAnimator(1.0f, 0.0f);
            case 4:
                return createSlideAnimator(0.0f, 1.0f);
            case 5:
                return createFadeAnimator(0.0f, 1.0f);
            case 6:
                return createFadeAnimator(1.0f, 0.0f);
            default:
                break;
        }

        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Any target from an earlier view is unhooked first, so a recreated view always builds a
        // fresh activity instance.
        if (targetActivity != null) {
            targetActivity.setContainerDelegate(null);
            targetActivity = null;
        }
        contentAttached = false;

        Bundle arguments = getArguments();
        if (arguments == null) {
            return null;
        }

        Activity hostActivity = getActivity();
        // Any exception in the steps below, such as an undeclared component, an unknown class or a
        // class that is not a ContainerDelegateActivity, is printed and the fragment gets no view,
        // leaving targetActivity null.
        try {
            Context hostContext = hostActivity.getBaseContext();

            String className = arguments.getString("extract_class");
            Intent intent = arguments.getParcelable("extract_intent");
            int width = arguments.getInt("extract_width", 0);
            int height = arguments.getInt("extract_height", 0);
            int windowFlags = arguments.getInt("extract_window_flags", 0);
            if (intent == null) {
                intent = new Intent();
            }

            // An intent without a component is pointed at the named class in the host package, so
            // the manifest lookup below and the target's getIntent both see it.
            ComponentName component = intent.getComponent();
            if (component == null) {
                component = new ComponentName(hostActivity.getPackageName(), className);
                intent.setComponent(component);
            }

            PackageManager pm = hostActivity.getPackageManager();
            // Throws if the class is not declared as an activity in the manifest; its theme and
            // label come from this entry.
            ActivityInfo activityInfo = pm.getActivityInfo(component, 0);
            CharSequence title = activityInfo.loadLabel(pm);

            Class<?> clazz = Class.forName(className);
            // The class needs a public no-argument constructor.
            ContainerDelegateActivity containerDelegate = (ContainerDelegateActivity) clazz.newInstance();
            containerDelegate.attachBaseContext_SuperContainer(hostContext);
            // Copies host activity state into the new instance before any of its own setup, so the
            // title check and later calls see an initialized activity.
            ActivityReflector.copyActivityState(hostActivity, containerDelegate, activityInfo, title);
            
            try {
                // The manifest label is applied only if copying state left a different title.
                if (!TextUtils.equals(title, containerDelegate.getTitle())) {
                    containerDelegate.setTitle_SuperContainer(title);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            containerDelegate.setIntent(intent);
            // The dialog host gets the activity's manifest theme, the requested window flags and
            // size, and the target as its owner.
            DialogHost win = new DialogHost(hostActivity, activityInfo.getThemeResource(), containerDelegate, windowFlags, width, height);
            final FragmentActivityDelegate activityDelegate = new FragmentActivityDelegate(containerDelegate, this, component, win.getWindow(), win.getWindowManager(), win.getResources2(), containerDelegate);
            containerDelegate.setContainerDelegate(activityDelegate);
            // Called only after the delegate is installed, so the target's context calls can be
            // routed through it.
            containerDelegate.attachBaseContext(hostContext);
            ActivityReflector.setWindow(containerDelegate, win.getWindow());
            containerDelegate.setTheme(activityInfo.getThemeResource());
            // The fields are set only after every step succeeded, so a failure never leaves a
            // partly built target visible to the lifecycle forwarders.
            targetActivity = containerDelegate;
            containerWindow = win;

            View topContentView = win.getDecorView2();
            // Attach and detach of the decor, not fragment callbacks, drive onDecorAttached and
            // onDecorDetached, so they follow the view actually entering or leaving a window.
            topContentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    onDecorAttached();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    onDecorDetached();
                }
            });
            return topContentView;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (targetActivity != null) {
            Activity owner = targetActivity;
            // The target is marked destroyed before its onDestroy runs, so isDestroyed() already
            // reports true inside it. This also runs while hidden.
            ActivityReflector.setBooleanFieldValue(Activity.class, "mDestroyed", owner, true);

            try {
                targetActivity.onDestroy();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (targetActivity != null) {
            // Marks the target as finished so its isFinishing reports true, then unhooks its
            // delegate; after this every forwarder does nothing.
            ActivityReflector.setBooleanFieldValue(Activity.class, "mFinished", targetActivity, true);
            targetActivity.setContainerDelegate(null);
        }
        targetActivity = null;
        containerWindow = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding plays the activity's path into the background: decor detach, then onPause and
        // onStop.
        if (hidden) {
            onDecorDetached();
            if (targetActivity != null) {
                try {
                    targetActivity.onPause();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                try {
                    targetActivity.onStop();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Showing replays the return to the foreground: onRestart, onStart, onResume,
            // onPostResume; each call is guarded on its own so one failure does not skip the rest.
            onDecorAttached();

            if (targetActivity != null) {
                try {
                    targetActivity.onRestart();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                try {
                    targetActivity.onStart();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                try {
                    targetActivity.onResume();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                try {
                    targetActivity.onPostResume();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (targetActivity != null) {
            try {
                targetActivity.onLowMemory();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Skipped while hidden because onHiddenChanged already delivered pause and stop;
        // forwarding again would call them twice.
        if (targetActivity != null && !isHidden()) {
            try {
                targetActivity.onPause();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results with codes absent from the map are not forwarded to the target.
        int newRequestCode = pendingPermissionCodes.get(requestCode, -1);
        if (newRequestCode != -1) {
            pendingPermissionCodes.delete(requestCode);

            if (targetActivity != null) {
                try {
                    targetActivity.onRequestPermissionsResult(newRequestCode, permissions, grantResults);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Clears the target's flag for an in-flight permission request, so it can issue
                // another one.
                ActivityReflector.setBooleanFieldValue(Activity.class, "mHasCurrentPermissionsRequest", targetActivity, false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // As in onPause, a hidden fragment already got resume handling from onHiddenChanged.
        if (targetActivity != null && !isHidden()) {
            try {
                targetActivity.onResume();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                targetActivity.onPostResume();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Runs on the first resume after each view creation, once the decor exists, adding a
        // full-size view that is the target's own view in the decor.
        if (targetActivity != null && !contentAttached
                && containerWindow != null) {


            final ViewGroup decor = (ViewGroup) containerWindow.getDecorView2();
            // The view's context is the target, and every method rechecks targetActivity because
            // the view can outlive onDetach.
            final View contentView = new View(targetActivity) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    // Touches are handed to the target's activity dispatch rather than handled by
                    // the view itself.
                    if (targetActivity == null) {
                        return false;
                    }
                    return targetActivity.dispatchTouchEvent(event);
                }

                @Override
                protected void onAttachedToWindow() {
                    // Gives the target the activity window attach and detach callbacks, following
                    // this view's attachment.
                    super.onAttachedToWindow();
                    if (targetActivity != null) {
                        targetActivity.onAttachedToWindow();
                    }
                }

                @Override
                protected void onDetachedFromWindow() {
                    super.onDetachedFromWindow();
                    if (targetActivity != null) {
                        targetActivity.onDetachedFromWindow();
                    }
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    if (targetActivity == null) {
                        return false;
                    }
                    return targetActivity.onTouchEvent(event);
                }
            };

            // -1 for both sizes is MATCH_PARENT, so the view covers the whole decor.
            decor.addView(contentView, new FrameLayout.LayoutParams(-1, -1));
            contentAttached = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The target writes into the fragment's own bundle, so its keys share a namespace with the
        // fragment's saved state.
        super.onSaveInstanceState(outState);

        if (targetActivity != null) {
            try {
                targetActivity.onSaveInstanceState(outState);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Same hidden guard as onResume and onPause.
        if (targetActivity != null && !isHidden()) {
            try {
                targetActivity.onStart();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // A hidden fragment was already stopped in onHiddenChanged.
        if (targetActivity != null && !isHidden()) {
            try {
                targetActivity.onStop();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Only a restored fragment has a bundle; on first creation the target gets no
        // onRestoreInstanceState, as with an activity.
        if (targetActivity != null && savedInstanceState != null) {
            try {
                targetActivity.onRestoreInstanceState(savedInstanceState);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Routed to the three-argument form so the wide-code remapping applies.
        startActivityForResult(intent, requestCode, null);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Fragment.startActivityForResult accepts only request codes that fit in the lower 16
        // bits. A larger code is swapped for 10000 plus its low 16 bits, wrapped so the sum stays
        // within 16 bits, and the original is
        // remembered. For example, 0x10005 (65541) is sent as 10005, and onActivityResult maps
        // 10005 back to 65541.
        if ((0xFFFF0000 & requestCode) != 0) {
            // Low 16 bits below 55536 give 10000 plus those bits; higher values wrap, e.g. low
            // bits 60000 give 10000 + 4464 = 14464.
            int newRequestCode = 10000 + ((0xFFFF & requestCode) % (0x10000 - 10000));
            pendingRequestCodes.put(newRequestCode, requestCode);
            requestCode = newRequestCode;
        }

        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Maps a fragment transition and its direction to an animation type, or -1 if none.
     */
    public static int getTransitAnimationType(final int fragmentTransit, final boolean enter) {
        // The three cases are FragmentTransaction's TRANSIT_FRAGMENT_FADE, TRANSIT_FRAGMENT_OPEN
        // and TRANSIT_FRAGMENT_CLOSE; any other transit returns -1.
        int type = -1;

        switch (fragmentTransit) {
            case 4099:
                type = enter ? 5 : 6;
                break;
            case 4097:
                type = enter ? 1 : 2;
                break;
            case 8194:
                type = enter ? 3 : 4;
                break;
        }
        return type;
    }

    public void setAnimationDisabled(boolean animationDisabled) {
        // Takes effect for the next transition, since onCreateAnimator reads it each time.
        this.animationDisabled = animationDisabled;
    }
}

/*
 * Hosts dialog-style UI inside an owner activity while taking theme, inflation and window
 * callbacks from a second activity. The constructor builds scaled resources and wraps them with
 * the theme activity in a ThemeContextWrapper. It then creates a Dialog from that context and
 * wraps the dialog's window in an anonymous DialogWindow. That window answers content, decor and
 * inflater calls from a view tree the host builds itself on first use, and it repeats flag changes
 * on the owner activity's own window. The window overrides, getDecorView2 and ensureDecorView all
 * share the decorView and contentParent fields, which are built once.
 */
package com.alibaba.android.dingtalk.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import app.ui.compat.ResourcesHelper;
import app.ui.window.ForwardingWindow;

public class DialogHost {
    /**
     * Root of the self-built view tree; null until ensureDecorView first runs, and the null check
     * there is what limits the build to one time.
     */
    private View decorView;
    /**
     * Middle layer of the tree that holds content and the window background; setContentView
     * replaces all of its children.
     */
    private ViewGroup contentParent;
    private final Activity ownerActivity;
    private final Activity themeActivity;
    /**
     * Scaled resources from ResourcesHelper, handed to ThemeContextWrapper and returned by
     * getResources2.
     */
    private Resources resources;
    private WindowManager windowManager;
    private ForwardingWindow window;

    public DialogHost(@NonNull Activity host, @StyleRes int themeResId, @NonNull Activity theme, int flags, int width, int height) {
        // Built before the Dialog because the context wrapper created for it must return these
        // from getResources.
        Resources resources = ResourcesHelper.createScaledResources(host, width, height);

        this.ownerActivity = host;
        this.themeActivity = theme;
        this.resources = resources;
        // Taken from the owner activity, not from the dialog, and exposed through
        // getWindowManager.
        this.windowManager = host.getWindowManager();

        // The dialog's context has the theme activity as its base but routes assets, system
        // services, the application context and resources to the host side; themeResId styles the
        // dialog itself.
        Dialog dialog = new Dialog(new ThemeContextWrapper(host, theme, this.resources), themeResId);
        // Wraps the dialog's window with the host's base context; the overrides below answer from
        // the tree built by ensureDecorView.
        this.window = new DialogWindow(dialog.getWindow(), host.getBaseContext()) {
            // Cached by getLayoutInflater; null until first requested.
            private LayoutInflater inflater;

            @Override
            public boolean superDispatchKeyEvent(KeyEvent event) {
                // Key events go to the self-built decor, so focused views in that tree receive
                // them.
                ensureDecorView();
                return decorView.dispatchKeyEvent(event);
            }

            @Override
            public boolean requestFeature(int featureId) {
                return super.requestFeature(featureId);
            }

            @Override
            public <T extends View> T findViewById(int id) {
                ensureDecorView();
                // Lookups search only the self-built tree; for example android.R.id.content finds
                // the frame made in ensureDecorView until a setContentView call removes it.
                return decorView.findViewById(id);
            }

            @Override
            public void setContentView(int layoutResID) {
                ensureDecorView();
                // Clearing first makes the call a replacement; this also removes the
                // android.R.id.content frame, leaving the new view as the only child.
                contentParent.removeAllViews();
                // Passing contentParent with attachToRoot false gives the inflated root layout
                // params from that parent without attaching it twice.
                contentParent.addView(getLayoutInflater().inflate(layoutResID, contentParent, false));
            }

            @Override
            public void setContentView(View view) {
                ensureDecorView();
                contentParent.removeAllViews();
                contentParent.addView(view);
            }

            @Override
            public void setContentView(View view, ViewGroup.LayoutParams params) {
                ensureDecorView();
                contentParent.removeAllViews();
                contentParent.addView(view, params);
            }

            @Override
            public void addContentView(View view, ViewGroup.LayoutParams params) {
                ensureDecorView();
                // Unlike setContentView, existing children stay, so views stack in the order they
                // are added.
                contentParent.addView(view, params);
            }

            @Override
            public void setBackgroundDrawable(Drawable drawable) {
                ensureDecorView();
                // Replaces any theme background that ensureDecorView set on this same view.
                contentParent.setBackgroundDrawable(drawable);
            }

            @Override
            public void setBackgroundDrawableResource(int resId) {
                ensureDecorView();
                contentParent.setBackgroundResource(resId);
            }

            @Override
            @NonNull
            public View getDecorView() {
                ensureDecorView();
                return decorView;
            }

            @Override
            public View peekDecorView() {
                // Builds the decor on first call like getDecorView, so it returns the same
                // non-null view.
                ensureDecorView();
                return decorView;
            }

            @Override
            @NonNull
            public LayoutInflater getLayoutInflater() {
                if (inflater == null) {
                    // Cloning the owner's inflater in the theme activity's context makes inflated
                    // views resolve that activity's theme.
                    inflater = ownerActivity.getLayoutInflater().cloneInContext(themeActivity);
                }
                return inflater;
            }

            @Override
            public void addFlags(int flags) {
                super.addFlags(flags);
                // Each change is applied to this window first, then repeated on the owner
                // activity's window.
                ownerActivity.getWindow().addFlags(flags);
            }

            @Override
            public void setFlags(int flags, int mask) {
                super.setFlags(flags, mask);
                ownerActivity.getWindow().setFlags(flags, mask);
            }

            @Override
            public void clearFlags(int flags) {
                super.clearFlags(flags);
                ownerActivity.getWindow().clearFlags(flags);
            }
        };
        // The constructor's flags replace the whole flag word and, unlike addFlags or setFlags,
        // are not copied to the owner activity's window.
        window.getAttributes().flags = flags;
        // Callbacks registered on this window target the theme activity.
        window.setCallback(theme);
    }

    // Lazily builds the decor: a root frame holding the content parent, which holds android.R.id.content.
    private void ensureDecorView() {
        if (decorView != null) {
            return;
        }
        // Views are created with the theme activity as context so they resolve that activity's
        // theme.
        contentParent = new FrameLayout(themeActivity);

        try {
            TypedArray ta = themeActivity.getTheme().obtainStyledAttributes(new int[] {
                    android.R.attr.windowIsTranslucent,
                    android.R.attr.windowBackground,
            });
            // A translucent theme gets no background. Otherwise windowBackground is read: a color
            // value arrives with a color type and becomes a ColorDrawable of its data, while
            // anything else is loaded through its resourceId.
            if (!ta.getBoolean(0, false)) {
                TypedValue oValue = ta.peekValue(1);
                if (oValue != null) {
                    Drawable drawable;
                    if (oValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && oValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                        drawable = new ColorDrawable(oValue.data);
                    } else {
                        drawable = themeActivity.getResources().getDrawable(oValue.resourceId);
                    }
                    contentParent.setBackground(drawable);
                }
            }
            ta.recycle();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        FrameLayout frame = new FrameLayout(themeActivity);
        frame.setId(android.R.id.content);
        contentParent.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The outer layout passes window focus changes on to the theme activity after its own
        // handling.
        FrameLayout layout = new FrameLayout(themeActivity) {
            @Override
            public void onWindowFocusChanged(boolean hasWindowFocus) {
                super.onWindowFocusChanged(hasWindowFocus);
                themeActivity.onWindowFocusChanged(hasWindowFocus);
            }
        };
        layout.addView(contentParent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Assigned last, so the early-return check sees a non-null decor only once the tree is
        // complete.
        decorView = layout;
    }

    /**
     * Returns the same instance as the window's getDecorView, building it if needed.
     */
    public View getDecorView2() {
        ensureDecorView();
        return decorView;
    }

    public Resources getResources2() {
        return resources;
    }

    public Window getWindow() {
        return window;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public static class DialogWindow extends ForwardingWindow {

        public DialogWindow(@NonNull Window baseWindow, Context baseContext) {
            super(baseWindow, baseContext);
        }
    }

    public static class ThemeContextWrapper extends ContextWrapper {
        /**
         * Source of the application context, assets and system services; the theme comes from the
         * base context passed to super.
         */
        private final Context hostContext;
        private final Resources hostResources;

        public ThemeContextWrapper(@NonNull Context hostContext, @NonNull Context themeContext, @NonNull Resources resources) {
            // The base is the theme activity, so getTheme and every call not overridden here
            // resolve there.
            super(themeContext);
            this.hostContext = hostContext;
            this.hostResources = resources;
        }

        @Override
        public Context getApplicationContext() {
            return hostContext.getApplicationContext();
        }

        @Override
        public AssetManager getAssets() {
            return hostContext.getAssets();
        }

        @Override
        public Resources getResources() {
            // Returns the scaled resources given at construction rather than either activity's
            // own.
            return hostResources;
        }

        @Override
        public Object getSystemService(String name) {
            return hostContext.getSystemService(name);
        }
    }
}

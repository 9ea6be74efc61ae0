/*
 * Tracks the app's chosen theme ("light", "dark", or "default" to follow the system) and turns it
 * into an AppCompat night mode, a resolved light/dark value, and forced night bits on the
 * application resources. applyTheme is the main path: it stores the choice, runs applyNightMode to
 * set resolvedTheme and AppCompatDelegate's default mode, rewrites the resources through
 * updateConfiguration, then saves via the callback. The static fields are shared state.
 * systemUiMode must be fed through recordSystemUiMode before "default" can follow the system. The
 * optional ThemeCallback supplies the saved theme and receives change and recreate broadcasts.
 */
package com.alibaba.mail.base.darkmode;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.context2.ArtifactRegistry;

import darktheme.ThemeCallback;

/**
 * 全局换肤帮助类
 */
public class ThemeHelper {

    /**
     * Every method first checks AndroidInstantRuntime.support for its key; when that returns true,
     * the arguments go to ipc$dispatch and the body below is skipped.
     */
    private static transient IpChange $ipChange;

    /**
     * 主题取值："dark"、"light"、"default"(跟随系统)
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ThemeMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DarkTheme {
    }

    /**
     * While this is null, the theme lives only in currentTheme, nothing is saved and nothing is
     * broadcast.
     */
    private static ThemeCallback listener;
    /**
     * Holds the chosen setting, which may be "default"; resolvedTheme holds what applyNightMode
     * derived from it, and isDarkTheme reads only that.
     */
    private static String currentTheme = "light";
    private static String resolvedTheme = "light";
    /**
     * Last uiMode passed to recordSystemUiMode. It stays 0 until then, and 0's night bits equal
     * UI_MODE_NIGHT_UNDEFINED, so "default" resolves to light.
     */
    private static int systemUiMode;

    static {
        // On Android 10 (Q) and later the starting setting follows the system; resolvedTheme is
        // also "default" here, which isDarkTheme treats as not dark until applyNightMode runs.
        if (ThemeHelper.supportsDarkMode()) {
            currentTheme = "default";
            resolvedTheme = "default";
        }
    }

    /**
     * 设置应用主题
     *
     * @param theme          主题，只能是 ThemeMode 下的若干主题之一
     * @param needReCreate   是否需要通知重建
     */
    public static void setThemeNotify(String theme, boolean needReCreate) {
        if (AndroidInstantRuntime.support($ipChange, "-1517609176")) {
            $ipChange.ipc$dispatch("-1517609176", new Object[] {theme, needReCreate});
            return;
        }
        // The theme is applied and saved before broadcasting, so receivers that call
        // getCurrentTheme or isDarkTheme already see the new values.
        applyTheme(theme);

        if (listener != null) {
            listener.broadcastThemeChange(theme);

            // Recreation is requested only through the listener; with no listener set, neither
            // broadcast happens even when needReCreate is true.
            if (needReCreate) {
                listener.broadcastRecreate();
            }
        }
    }

    /**
     * 系统的 Configuration 配置是否发生了变化？根据 uiMode 变更来判断的
     */
    public static boolean isNightModeChanged(int uiMode) {
        if (AndroidInstantRuntime.support($ipChange, "-235617852")) {
            return (Boolean) $ipChange.ipc$dispatch("-235617852",
                new Object[] {uiMode});
        }
        // Compares the given uiMode with the recorded system uiMode, not with the applied theme;
        // e.g. 0x21 against a recorded 0x11 reports a change.
        boolean oldIsDarkTheme = isDarkMode(uiMode);
        boolean newIsDarkMode = isDarkMode(systemUiMode);
        return oldIsDarkTheme != newIsDarkMode;
    }

    /**
     * 如果 Configuration 变化，同步
     */
    public static boolean updateNightModeIfChanged(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "-1591033757")) {
            return (Boolean) $ipChange.ipc$dispatch("-1591033757",
                new Object[] {context});
        }
        try {
            if (context != null && context.getResources() != null
                && context.getResources().getConfiguration() != null) {
                int uiMode = context.getResources().getConfiguration().uiMode;

                // Compares the resolved app theme with the night bits now in these resources and,
                // on a mismatch, rewrites the resources from the current setting and returns true;
                // null context, resources or configuration, or any exception, yields false.
                if (isDarkTheme() != isDarkMode(uiMode)) {
                    // 同步一下主题
                    updateAppTheme(getCurrentTheme());
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * 获取当前的主题设置
     *
     * @see ThemeMode
     */
    public static String getCurrentTheme() {
        if (AndroidInstantRuntime.support($ipChange, "-2011256932")) {
            return (String) $ipChange.ipc$dispatch("-2011256932",
                new Object[] {});
        }
        if (listener != null) {
            // The callback's saved value wins over currentTheme, so the listener's loadSavedTheme
            // decides what is reported.
            return listener.loadSavedTheme();
        }

        return currentTheme;
    }

    public static void applyTheme(String theme) {
        if (AndroidInstantRuntime.support($ipChange, "99345598")) {
            $ipChange.ipc$dispatch("99345598", new Object[] {theme});
            return;
        }
        // applyNightMode runs before updateAppTheme and the save, so resolvedTheme is current
        // before anything else happens. A null theme makes its switch throw NullPointerException
        // after currentTheme has already changed.
        currentTheme = theme;
        applyNightMode(theme);
        updateAppTheme(theme);
        if (listener != null) {
            listener.saveTheme(theme);
        }
    }

    private static void applyNightMode(String theme) {
        if (AndroidInstantRuntime.support($ipChange, "1993389390")) {
            $ipChange.ipc$dispatch("1993389390", new Object[] {theme});
            return;
        }

        // Becomes 2 only in the branches that set resolvedTheme to dark and is 1 otherwise; an
        // unknown theme string matches no case, leaving resolvedTheme as it was and the mode at 1.
        int defaultNightMode = 1;
        switch (theme) {
            case "default":
                // Follows the recorded system uiMode; e.g. systemUiMode 0x21 masks to
                // UI_MODE_NIGHT_YES and gives dark, while 0 (nothing recorded) gives light.
                switch (systemUiMode & Configuration.UI_MODE_NIGHT_MASK) {
                    case Configuration.UI_MODE_NIGHT_NO:
                        resolvedTheme = "light";
                        break;
                    case Configuration.UI_MODE_NIGHT_YES:
                        defaultNightMode = 2;
                        resolvedTheme = "dark";
                        break;
                    // Falls through to default, which only breaks, so an undefined system mode
                    // counts as light.
                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        resolvedTheme = "light";
                    default:
                        break;
                }
                break;
            case "light":
                defaultNightMode = 1;
                resolvedTheme = "light";
                break;
            case "dark":
                defaultNightMode = 2;
                resolvedTheme = "dark";
                break;
        }

        AppCompatDelegate.setDefaultNightMode(defaultNightMode);
    }

    public static void updateConfiguration(Context context, String theme) {
        if (AndroidInstantRuntime.support($ipChange, "702645810")) {
            $ipChange.ipc$dispatch("702645810", new Object[] {context, theme});
            return;
        }
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }
        Configuration config = resources.getConfiguration();
        if (config == null) {
            return;
        }
        // Clears only the night bits and keeps the rest; e.g. 0x11 with "dark" becomes 0x01 | 0x20
        // = 0x21, and an unknown theme leaves the night bits cleared.
        int mode = config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        switch (theme) {
            // Replaces the whole uiMode with the recorded system value, other bits included; this
            // is 0 if recordSystemUiMode was never called.
            case "default":
                // 重置为系统的配置值
                mode = systemUiMode;
                break;
            case "light":
                mode |= Configuration.UI_MODE_NIGHT_NO;
                break;
            case "dark":
                mode |= Configuration.UI_MODE_NIGHT_YES;
                break;
        }

        config.uiMode = mode;
        // The changed config is written back with the current display metrics, so only uiMode
        // differs.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * 设置应用主题
     *
     * @see ThemeMode
     */
    public static void setTheme(String theme) {
        if (AndroidInstantRuntime.support($ipChange, "-603145940")) {
            $ipChange.ipc$dispatch("-603145940", new Object[] {theme});
            return;
        }
        // This entry point always asks the listener for recreation.
        setThemeNotify(theme, true);
    }

    /**
     * 根据 uiMode 判断是否是 DarkMode
     */
    public static boolean isDarkMode(int uiMode) {
        if (AndroidInstantRuntime.support($ipChange, "1154832171")) {
            return (Boolean) $ipChange.ipc$dispatch("1154832171",
                new Object[] {uiMode});
        }
        // Only the night bits count: UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both give false.
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK)
               == Configuration.UI_MODE_NIGHT_YES;
    }

    public static String getResolvedTheme() {
        if (AndroidInstantRuntime.support($ipChange, "-1373802407")) {
            return (String) $ipChange.ipc$dispatch("-1373802407",
                new Object[] {});
        }
        return resolvedTheme;
    }

    public static boolean supportsDarkMode() {
        if (AndroidInstantRuntime.support($ipChange, "-1693311428")) {
            return (Boolean) $ipChange.ipc$dispatch("-1693311428",
                new Object[] {});
        }
        // Android 10 (API 29) added the system-wide dark theme; below that the starting setting
        // stays "light".
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * 判断当前是否是 DarkMode.
     */
    public static boolean isDarkTheme() {
        if (AndroidInstantRuntime.support($ipChange, "-2146175906")) {
            return (Boolean) $ipChange.ipc$dispatch("-2146175906",
                new Object[] {});
        }
        // TextUtils.equals tolerates null, and any value other than "dark", including the starting
        // "default", counts as light.
        return TextUtils.equals("dark", getResolvedTheme());
    }

    public static void recordSystemUiMode(Configuration newConfig) {
        if (AndroidInstantRuntime.support($ipChange, "-860913942")) {
            $ipChange.ipc$dispatch("-860913942", new Object[] {newConfig});
            return;
        }
        // A null configuration keeps the previously recorded value.
        if (newConfig != null) {
            systemUiMode = newConfig.uiMode;
        }
    }

    public static void setListener(@NonNull ThemeCallback listener) {
        if (AndroidInstantRuntime.support($ipChange, "65012071")) {
            $ipChange.ipc$dispatch("65012071", new Object[] {listener});
            return;
        }
        // Only one listener is held; a later call replaces the earlier one.
        ThemeHelper.listener = listener;
    }

    public static void updateAppTheme(String theme) {
        if (AndroidInstantRuntime.support($ipChange, "1484335305")) {
            $ipChange.ipc$dispatch("1484335305", new Object[] {theme});
            return;
        }
        // Always targets the context from ArtifactRegistry.getContext, not one passed by the
        // caller.
        updateConfiguration(ArtifactRegistry.getContext(), theme);
    }
}

/*
 * Keeps the app's dark theme in step with ThemeHelper and the system night setting. onAppCreate
 * records the system uiMode, installs a ThemeCallback that stores the theme in preferences and
 * announces changes by local broadcast, then applies the current theme. onConfigurationChanged
 * decides whether a system night-mode switch really changes the app theme, then either re-applies
 * the theme or only notifies.
 */
package darktheme;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.mail.base.darkmode.ThemeHelper;

import app.context2.ArtifactRegistry;
import app.util4.PreferenceStore;

public class DarkThemeManager {

    /**
     * Class initialization builds INSTANCE once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final DarkThemeManager INSTANCE = new DarkThemeManager();
    }

    private DarkThemeManager() {
    }

    public static DarkThemeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The listener is set before applyTheme(true), so the first apply already has the callback in
     * place.
     */
    public void onAppCreate(@NonNull Context context) {
        logContextThemeState("[runMethodOnCreate]start context isDark: ", context);
        setupThemeListener(context);
        applyTheme(true);
        logContextThemeState("[runMethodOnCreate]end context isDark: ", context);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // A null configuration is ignored, so nothing is logged, recorded or applied.
        if (newConfig != null) {
            // 检测系统深色模式是否变化
            boolean isSystemDarkModeChanged = ThemeHelper.isNightModeChanged(newConfig.uiMode);
            // 日志记录
            logThemeState("[onConfigurationChanged]start newConfig isDark: ", newConfig);
            // 仅在支持深色模式且主题跟随系统时，系统变化才算应用主题实际变化
            boolean isAppRealChanged = ThemeHelper.supportsDarkMode() && "default".equals(ThemeHelper.getCurrentTheme()) && isSystemDarkModeChanged;
            // For example, the system turns to night, dark mode is supported and the stored theme
            // is "default", so isAppRealChanged is true; with a stored "light" it stays false.
            ArtifactRegistry.getLogger().log("DarkThemeManager", "[onConfigurationChanged] isSystemDarkModeChanged: " + isSystemDarkModeChanged + " | isAppRealChanged: " + isAppRealChanged);
            // 记录当前系统模式
            ThemeHelper.recordSystemUiMode(newConfig);
            // A real app change passes false and takes the setThemeNotify path; every other
            // configuration change passes true and re-applies the current theme.
            applyTheme(!isAppRealChanged);
            logThemeState("[onConfigurationChanged]end newConfig isDark: ", newConfig);
        }
    }

    /**
     * 记录深色主题设置已应用
     */
    private void markThemeApplied() {
        // Shares the theme's preference file and is only ever set to true, once per recreate
        // broadcast, before that intent is sent.
        PreferenceStore.putBoolean(ArtifactRegistry.getContext(), "theme_pref_file", "pref_dark_theme_setting_applied", true);
    }

    /**
     * The callback uses the application context from ArtifactRegistry, not the passed context, for
     * preferences and broadcasts.
     */
    private void setupThemeListener(@NonNull Context context) {
        // 记录初始系统模式
        if (context.getResources() != null) {
            ThemeHelper.recordSystemUiMode(context.getResources().getConfiguration());
        }
        ThemeHelper.setListener(new ThemeCallback() {
            @Override
            public void broadcastRecreate() {
                //记录深色主题设置已应用
                markThemeApplied();
                ArtifactRegistry.getLogger().log("DarkThemeManager", "[onThemeChange] LocalBroadcastManager send :" + "com.workapp.action.darkthemechange.notify.recreate");
                LocalBroadcastManager.getInstance(ArtifactRegistry.getContext()).sendBroadcast(new Intent("com.workapp.action.darkthemechange.notify.recreate"));
            }

            @Override
            public String loadSavedTheme() {
                // When nothing is stored, the fallback is "light" where dark mode is unsupported
                // and otherwise "default", the value onConfigurationChanged treats as following
                // the system.
                String defualtModel = !ThemeHelper.supportsDarkMode() ? "light" : "default";
                String themePrefValue = PreferenceStore.getString(ArtifactRegistry.getContext(), "theme_pref_file", "theme_pref", defualtModel);
                return themePrefValue;
            }

            @Override
            public void broadcastThemeChange(String theme) {
                // The theme is only logged; the intent carries no extras, so receivers get no
                // theme value from it.
                ArtifactRegistry.getLogger().log("DarkThemeManager", "[onThemeChange] " + theme);
                ArtifactRegistry.getLogger().log("DarkThemeManager", "[onThemeChange] LocalBroadcastManager send :" + "com.workapp.action.darkthemechange");
                LocalBroadcastManager.getInstance(ArtifactRegistry.getContext()).sendBroadcast(new Intent("com.workapp.action.darkthemechange"));
            }

            @Override
            public void saveTheme(String theme) {
                PreferenceStore.putString(ArtifactRegistry.getContext(), "theme_pref_file", "theme_pref", theme);
            }
        });
    }

    private void applyTheme(boolean isRecreate) {
        String currentTheme = ThemeHelper.getCurrentTheme();
        if (isRecreate) {
            ThemeHelper.applyTheme(currentTheme);
        } else {
            ThemeHelper.setThemeNotify(currentTheme, false);

        }

    }


    public void logContextThemeState(String logPrefix, Context context) {
        // Any exception, for example from a null context, is logged instead of thrown.
        try {
            logThemeState(logPrefix, context.getResources().getConfiguration());
        } catch (Exception e) {
            ArtifactRegistry.getLogger().log("DarkThemeManager", e.toString());
        }
    }

    private void logThemeState(String logPrefix, Configuration configuration) {
        try {
            boolean isNightModeNew = ThemeHelper.isDarkMode(configuration.uiMode);
            boolean isNightModeContext = ThemeHelper.isDarkMode(ArtifactRegistry.getContext().getResources().getConfiguration().uiMode);
            ArtifactRegistry.getLogger().log("DarkThemeManager", logPrefix + isNightModeNew + "| ContextUtils isDark: " + isNightModeContext);
        } catch (Exception e) {
            ArtifactRegistry.getLogger().log("DarkThemeManager", e.toString());
        }
    }


}

/*
 * Helpers for display density, screen width, locale checks and finding the Activity behind a
 * Context.
 */
package app.util3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

import app.calendar.CalendarHolder;

public class DisplayUtils {
    /**
     * Rounds by adding 0.5 before the truncating cast, so 10 dp at density 2.75 is 27.5 + 0.5 = 28
     * px. Without a context or its display metrics, the dp value itself is returned, truncated.
     */
    public static int dpToPx(Context context, float f) {
        if (!(context == null || context.getResources() == null || context.getResources().getDisplayMetrics() == null)) {
            return (int) (f * context.getResources().getDisplayMetrics().density + 0.5f);
        }
        return (int) f;
    }

    public static float dpToPxFloat(Context context, float f) {
        if (!(context == null || context.getResources() == null || context.getResources().getDisplayMetrics() == null)) {
            return f * context.getResources().getDisplayMetrics().density;
        }
        return f;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity turns up. It stops when a base context is
     * itself or is not a wrapper, and checks depths 0 to 9 only. Returns null when no Activity is
     * found.
     */
    public static Activity getActivity(Context context) {
        int i = 0;
        while ((context instanceof ContextWrapper) && i < 10) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext == context) {
                break;
            }
            context = baseContext;
            i++;
        }
        return null;
    }

    /**
     * Returns the Locale.toString form, language_COUNTRY; en_US is used only when there is no
     * default.
     */
    public static String getLocaleName() {
        Locale locale = Locale.getDefault();
        return locale == null ? "en_US" : locale.toString();
    }

    /**
     * A null context falls back to the application, and any failure reading the display gives 0.
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            context = CalendarHolder.getApplication();
        }
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Only an Activity that is neither destroyed nor finishing counts; any other Context gives
     * false.
     */
    public static boolean isActivityAlive(Context context) {
        return context instanceof Activity && !((Activity) context).isDestroyed() && !((Activity) context).isFinishing();
    }

    /**
     * Compares language only, so every locale whose language is Chinese passes, whatever its
     * country.
     */
    public static boolean isChineseLocale() {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            return false;
        }
        return Locale.CHINA.getLanguage().equals(locale.getLanguage());
    }
}

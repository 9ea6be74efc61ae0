package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;

import com.alibaba.alimei.sdk.api.SettingApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;

import app.account4.MailFacade;

import app.log4.Logger2;

public class LandscapeUtils {
    private static final HashSet<String> landscapeModels = new HashSet<String>();

    static {
        // These are compared exactly and case-sensitively against Build.MODEL.
        landscapeModels.add("CMR-AL19");
        landscapeModels.add("CMR-W19");
    };

    /**
     * 是否开启横屏显示
     *
     */
    private static boolean defaultLandscape = true;

    /**
     * The stored setting wins whenever the setting API exists. The model check applies only when
     * the API is null.
     */
    public static boolean isLandscapeMode(Context mContext) {
        boolean defaultLandscape = (BrandUtils.isHuaweiFamily() && landscapeModels.contains(Build.MODEL));
        SettingApi settingApi  = MailFacade.getSettingApi();
        if (null != settingApi) {
            return settingApi.queryLandscapeMode();
        }
        return defaultLandscape;
    }

    /**
     * 设置页面横屏显示和竖屏显示
     */
    public static void setLandscapeMode(Context mContext, boolean isLandscape) {
        SettingApi settingApi = MailFacade.getSettingApi();
        if(null != settingApi){
            settingApi.updateLandscapeMode(isLandscape,null);
        } else {
        	Logger2.verbose("LandscapeUtils","setLandscapeMode fail for settingApi is null");
        }
    }

    /**
     * 是否需要使用横屏显示内容
     */
    public static boolean shouldUseLandscape() {
        // defaultLandscape is never changed from true in this class, so this returns true on every
        // device.
        return (BrandUtils.isHuaweiFamily() && landscapeModels.contains(Build.MODEL)) || defaultLandscape;
    }

    /**
     * 横屏模式
     */
    @Deprecated
    public static void applyLandscapeMode(Activity activity) {
        if (shouldUseLandscape()) {
            if (isLandscapeMode(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * 按需应用当前屏幕的朝向
     */
    public static void applyOrientation(Activity activity) {
        if (activity != null) {
            if (shouldUseLandscape()) {
                if (isLandscapeMode(activity)) {
                    // An explicit landscape request is left alone in both branches. UNSPECIFIED
                    // lets the system choose, while the other branch locks the screen to portrait.
                    if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        return;
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                } else {
                    if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        return;
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            } else {
                // Only BEHIND is replaced; any other requested orientation is kept.
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * 是否是平板
     */
    public static boolean isTablet(Context context) {
        if (context == null || context.getResources() == null || context.getResources().getConfiguration() == null) {
            return false;
        }

        // The mask keeps only the size bits. Values above XLARGE fall through to the final return
        // and count as tablets.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            /**
             * 0x00000000
             * Provided for cases where the attribute has not been specified in
             * the layout. Refer to the screen size attribute of the top level
             * ancestor of your view for its size.
             */
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:

                /**
                 * 0x00000001
                 * Phone screens. This is the most common screen type.
                 */
            case Configuration.SCREENLAYOUT_SIZE_SMALL:

                /**
                 * 0x00000002
                 * Normal handheld screens. The user interface probably won't need to be changed.
                 */
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return false;

            /**
             * 0x00000003
             * Tablet screens, or any screen hat is 6x4 or larger,
             * and should use user interfaces targeted toward tablet-sized devices.
             * Because tablet screens can vary significantly in size,
             * you can use the smallestWidth and/or screenWidth and screenHeight resource qualifiers to further refine your target screen sizes.
             */
            case Configuration.SCREENLAYOUT_SIZE_LARGE:

                /**
                 * 0x00000004
                 * Screens that are dramatically larger than the traditional handheld screen.
                 */
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return true;
        }

        // 更大的尺寸值同样视为平板
        return true;
    }


    /**
     * 是否为透明的activity
     */
    public static boolean isTranslucent(Activity activity) {
        boolean translucent = false;
        TypedArray typedArray = null;
        try {
            // Reads hidden platform fields by name. Any lookup or invoke failure is caught, and
            // the method returns false.
            Class<?> classType = Class.forName("com.android.internal.R$styleable");
            Field field = classType.getField("Window");
            typedArray = activity.obtainStyledAttributes((int[]) field.get(null));
            Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);
            translucent = (Boolean) method.invoke(null, typedArray);
            method.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        return translucent;
    }

    /**
     * 重置Activity为不固定屏幕方向——设置用户自己的屏幕方向
     */
    public static boolean resetActivityOrientation(Activity activity) {
        try {
            // This edits the activity's private ActivityInfo record directly instead of calling
            // setRequestedOrientation. Returns false if the field cannot be reached.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(activity);
            o.screenOrientation = -1;// SCREEN_ORIENTATION_UNSPECIFIED
            field.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}

/*
 * Reflection helpers that read and write private fields declared on android.app.Activity.
 * copyActivityState moves the main thread, instrumentation, token and application from one
 * Activity to another, then sets the activity info and title from its arguments. Each helper
 * returns quietly on null arguments and prints any reflection failure instead of throwing, so a
 * missing field leaves the target unchanged.
 */
package app.ui.compat;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Window;

import java.lang.reflect.Field;

public class ActivityReflector {
    public static void copyActivityState(Activity from, Activity to, ActivityInfo activityInfo, CharSequence title) {
        // When either activity is null, nothing is copied and no error is raised.
        if (from != null && to != null) {

            // Each copy reads then writes; if the read fails, null is written into the target
            // field.
            setFieldValue(Activity.class, "mMainThread",to, getFieldValue(Activity.class, "mMainThread",from));
            setFieldValue(Activity.class, "mInstrumentation", to,getFieldValue(Activity.class, "mInstrumentation",from));
            setFieldValue(Activity.class, "mToken", to,getFieldValue(Activity.class, "mToken",from));

            setFieldValue(Activity.class, "mApplication",to,getFieldValue(Activity.class, "mApplication",from));


            // The activity info and title come from the parameters, not from the source activity,
            // and null values are written as given.
            setFieldValue(Activity.class, "mActivityInfo", to,activityInfo);

            setFieldValue(Activity.class, "mTitle", to,title);
        }
    }


    /**
     * Null arguments, a missing field and a field holding null all yield null, so callers cannot
     * tell them apart.
     */
    public static Object getFieldValue(Class<?> cls, String fieldName, Object obj){
        if(cls == null
                || fieldName == null
                || obj == null){
            return null;
        }

        try {
            // getDeclaredField searches only cls itself, so the field must be declared on that
            // exact class, not a superclass.
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }

        return null;
    }

    public static void setFieldValue(Class<?> cls, String fieldName, Object obj, Object value){
        if(cls == null
                || fieldName == null
                || obj == null){
            return;
        }

        try {
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            // For a primitive field, field.set unwraps a boxed value; a mismatched type raises an
            // exception that is caught below.
            field.set(obj, value);
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }

    }

    public static void setBooleanFieldValue(Class<?> cls,String fieldName, Object obj,boolean value){
        if(cls == null
                || fieldName == null
                || obj == null){
            return;
        }

        try {
        Field fieldf = cls.getDeclaredField(fieldName);
        fieldf.setAccessible(true);
        // setBoolean works on a primitive boolean field; for any other field type the exception is
        // caught and printed.
        fieldf.setBoolean(obj,value);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    public static void setWindow(Activity activity, Window window) {
        // Replaces the Activity's own window reference.
        setFieldValue(Activity.class, "mWindow",activity,window);
    }
}

package com.alibaba.alimei.sdk.utils;

import android.os.Build;
import android.os.Environment;

import com.alibaba.alimei.framework.utils.FrameworkUtility;

public class CommonUtility extends FrameworkUtility {
    public static float density = 0f;

    /**
     * Parses the string form of the SDK level. A non-numeric value yields 0.
     */
    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }

    /**
     * Returns true if the given array contains the given element.
     *
     * @param array The array to check.
     * @param element The element to find.
     *
     * @return true if the array contains the element.
     */
    public static final boolean arrayContains(Object[] array, Object element) {
        return CommonUtility.arrayIndex(array, element) >= 0;
    }

    /**
     * Returns the first index of element in array. Returns -1 if element is not in array.
     *
     * @param array The array to check.
     * @param element The element to find.
     *
     * @return the index, or -1.
     */
    public static final int arrayIndex(Object[] array, Object element) {
        // The array and every slot checked must be non-null, because equals is called on each
        // slot. The search stops at the first match.
        for (int i = 0, count = array.length; i < count; i++) {
            if (array[i].equals(element)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Wraps in double quotes unless the string already starts and ends with one. For example, abc
     * becomes "abc" and "abc" is unchanged; null stays null. The regex dot does not cross line
     * breaks, so a quoted value containing one is wrapped again.
     */
    public static String quoteString(String str) {
        String result = null;

        if (str == null) {
            result = null;
        } else if (!str.matches("^\".*\"$")) {
            result = "\"" + str + "\"";
        } else {
            result = str;
        }
        return result;
    }

    public static boolean isExternalStorageMounted() {
        // True only for MEDIA_MOUNTED. A read-only mount gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}

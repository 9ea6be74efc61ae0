/*
 * Builds a Resources object that shares the context's assets and configuration but whose display
 * metrics report the given pixel width and height. If either dimension is zero, for example 1080
 * by 0, it returns the context's own Resources unchanged.
 */
package app.ui.compat;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

public class ResourcesHelper {
    public static Resources createScaledResources(@NonNull Context context, int screenWidth, int screenHeight) {
        Resources resources = context.getResources();
        if(screenHeight!=0&&screenWidth!=0){
            Configuration configuration = resources.getConfiguration();
            Resources newResources = new Resources(resources.getAssets(), resources.getDisplayMetrics(), configuration);
            DisplayMetrics metrics = newResources.getDisplayMetrics();
            // Only the width and height are overridden; density and the other metrics stay as
            // copied from the original.
            metrics.widthPixels = screenWidth;
            metrics.heightPixels = screenHeight;
            return newResources;
        }else {
            return resources;
        }

    }
}

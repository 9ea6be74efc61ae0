package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the camera app for a photo the note editor inserts.
 */
public final class CameraUtils {

    private CameraUtils() {
    }

    /**
     * Asks the camera app to write a photo to a new file of the app's picture folder, as a
     * result for the given request code; returns that file's uri, or null when no activity or
     * camera app is there.
     */
    public static Uri openCamera(Context context, int requestCode) {
        if (!(context instanceof Activity)) {
            return null;
        }
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File photo = new File(dir, "note_camera_" + System.currentTimeMillis() + ".jpg");
        Uri uri = Uri.fromFile(photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            return null;
        }
        return uri;
    }
}

/*
 * Launches the system camera with an output URI chosen here and returns that URI, so the caller
 * can read the photo once the result for requestCode comes back. Below Android N the target is a
 * timestamped JPEG in the public Pictures directory, passed as a file URI. From N on the target is
 * a new, empty row in the external image media store, passed as a content URI.
 */
package app.util2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class ImageCaptureUtil {
    //在媒体库中创建图片Uri并启动拍照
    private static Uri insertImageUri(Activity activity, int requestCode) {
        if (activity == null)
            return null;
        Uri uri = null;
        // If insert yields null, the camera still starts without EXTRA_OUTPUT and null is
        // returned. Any thrown failure, such as no app handling the capture intent, deletes the
        // empty media row so no blank image entry is left behind.
        try {
            uri =  activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            launchCameraIntent(activity, requestCode, uri);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            if (uri != null) {
                try {
                    activity.getContentResolver().delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
        }

        return null;
    }

    //启动系统拍照
    public static Uri startImageCapture(Activity activity, int requestCode) {
        if (activity == null)
            return null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!picturesDir.exists())
                picturesDir.mkdirs();
            // Millisecond timestamps give each capture its own file name, unless two captures
            // start in the same millisecond.
            File imageFile = new File(picturesDir, System.currentTimeMillis() + ".jpg");
            Uri uri = Uri.fromFile(imageFile);
            if (uri == null)
                return null;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // With no camera app, nothing is launched and null is returned.
            if (intent.resolveActivity(activity.getPackageManager()) == null)
                return null;
            activity.startActivityForResult(intent, requestCode);
            return uri;
        }
        return insertImageUri(activity, requestCode);
    }

    //启动照相
    private static void launchCameraIntent(Activity activity, int requestCode, Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags let the camera app read and write the content URI it is handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (uri != null)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
    }
}

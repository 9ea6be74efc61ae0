/*
 * Handles getting a photo for a contact screen. Once camera permission is granted it opens the
 * system camera, and results from the camera, a file picker and a uri selection come back through
 * onActivityResult. Before Android N the capture target is a timestamped file under the public
 * Pictures/AliMail folder, passed as a file uri; from N on it is a new MediaStore row. The target
 * is kept in imageUri, which both the launch and the result handling use. Decoded bitmaps go
 * through showBitmap, which processes them and shows them when an image view is set.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.alimei.restfulapi.utils.CollectionUtils;
import com.alibaba.alimei.contact.interfaceimpl.activity.base.AbsContactBaseActivity;
import com.alibaba.mail.base.util.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class PhotoBaseActivity extends AbsContactBaseActivity {

    private static final String TAG = "PhotoBaseActivity";

    protected Uri imageUri;

    private ImageView imageView;

    private int imageWidth = 80;

    private int imageHeight = 80;

    @Override
    public void onGranted(List<String> permissionList, boolean all) {
        // Nothing happens on an empty grant list, and the camera starts whenever CAMERA is among
        // the granted permissions, whatever the value of all.
        if (CollectionUtils.isEmpty(permissionList)) {
            return;
        }
        if (permissionList.contains(Manifest.permission.CAMERA)) {
            startCamera();
        }
    }

    private void startCamera() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = createOutputUri(MEDIA_TYPE_IMAGE);
            // A null uri means the Pictures/AliMail folder could not be created, so the camera is
            // not launched.
            if (imageUri == null) {
                return;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Checking for a camera app first keeps startActivityForResult from throwing when no
            // app can handle the intent.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            }
        } else {
            captureToMediaStore();
        }
    }

    private void captureToMediaStore() {
        try {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            // The inserted row's uri becomes the camera output target. Any exception from the
            // insert or the launch is only printed, so in that case no camera opens.
            imageUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            startImageCapture(this, REQUEST_IMAGE_CAPTURE, imageUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the camera app, writing the captured image to the given uri if one is set.
     */
    public static void startImageCapture(Activity activity, int requestCode, Uri imageUri) {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Both grant flags let the camera app write to the content uri that this activity owns.
        imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // With a null uri the camera runs without EXTRA_OUTPUT, so no target location is named.
        if (imageUri != null) {
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        }
        activity.startActivityForResult(imageCaptureIntent, requestCode);
    }

    protected static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;

    protected Uri createOutputUri(int captureType) {
        File file = createOutputFile(captureType);
        if (file != null) {
            return Uri.fromFile(file);
        }
        return null;
    }

    /**
     * Create a file for saving an image or video
     */
    private File createOutputFile(int captureType) {
        File mediaStorageDir = new File(Environment.
                getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AliMail");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.v(TAG, "failed to create directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (captureType == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_" + timeStamp + ".jpg");
        } else if (captureType == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_" + timeStamp + ".mp4");
        } else {
            // Any type other than image or video gives null, and createOutputUri passes that null
            // on.
            return null;
        }
        return mediaFile;
    }

    private static final int REQUEST_IMAGE_CAPTURE = 100;

    private static final int REQUEST_CODE_SELECT_URI = 200;

    private static final int REQUEST_GET_FILE = 10001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE: {
                if (resultCode == RESULT_OK) {
                } else if (resultCode == RESULT_CANCELED) {
                    Log.v(TAG, "image capture cancel");
                }
                break;
            }
            case REQUEST_GET_FILE: {
                handleFileResult(resultCode, data);
                break;
            }
            case REQUEST_CODE_SELECT_URI:
                // This branch decodes from the stored imageUri instead of the returned intent, so
                // imageUri must already be set before that request is launched.
                if (resultCode == RESULT_OK && imageUri != null) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                        showBitmap(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void handleFileResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // The fileUrl extra is read as a filesystem path. decodeFile gives null for a missing
            // or non-image file, and imageUri is replaced only when the path is non-empty and
            // decoding succeeded.
            String fileUri = data.getStringExtra("fileUrl");
            Bitmap bitmap = BitmapFactory.decodeFile(fileUri);
            if (!TextUtils.isEmpty(fileUri) && bitmap != null) {
                imageUri = Uri.parse(fileUri);
                showBitmap(bitmap);
            }
        }
    }

    protected void showBitmap(Bitmap photo) {
        if (photo == null) {
            return;
        }
        // The processed copy is what gets displayed, and a null result from processing leaves the
        // view unchanged.
        Bitmap photoBitmap = BitmapUtils.processBitmap(photo);
        if (imageView != null && photoBitmap != null) {
            imageView.setImageBitmap(photoBitmap);
        }
    }
}

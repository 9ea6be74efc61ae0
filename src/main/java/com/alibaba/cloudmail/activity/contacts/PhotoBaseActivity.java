/*
 * Lets a subclass turn an ImageView into an avatar picker: a popup menu offers the in-app photo
 * picker or the camera, and onActivityResult routes each result by request code until setPhoto
 * draws the picture, clipped to a circle, into that view. showPhotoMenu must run first, because it
 * stores the target view that setPhoto draws into. photoUri is shared by the camera, crop and
 * picker paths. It is saved with instance state so the camera's output file is still known if the
 * activity is recreated while the camera app is open.
 */
package com.alibaba.cloudmail.activity.contacts;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.CorpImageActivity;
import com.alibaba.cloudmail.activity.PhotoPickerActivity;
import com.alibaba.cloudmail.util.ThumbnailDecoder;
import com.alibaba.cloudmail.view.ActionMenu;

import app.util2.ImageUtils;
import app.util2.ToastUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 相册、相机选择图片的基类
 */
public class PhotoBaseActivity extends ContactsBaseActivity {

    private static final String LOG_TAG = PhotoBaseActivity.class.getSimpleName();

    /**
     * Set only by showPhotoMenu; setPhoto dereferences it, so calling setPhoto before
     * showPhotoMenu throws a NullPointerException.
     */
    private ImageView photoView;

    /**
     * Holds the camera's output file, the crop source and destination, or the path returned by the
     * picker, depending on which flow ran last.
     */
    protected Uri photoUri;

    /**
     * Crop output size in dp, scaled by the screen density when the crop is requested; with density 3.0
     * the crop is 240 by 240 pixels.
     */
    private int outputWidth = 80;

    /**
     * Kept equal to outputWidth so the requested pixel size matches the 1:1 aspect ratio sent to
     * the crop activity.
     */
    private int outputHeight = 80;

    /**
     * The view passed in must be an ImageView, or the cast throws ClassCastException.
     */
    protected final void showPhotoMenu(View view) {
        photoView = (ImageView) view;
        final ActionMenu menu = new ActionMenu(this, view);
        menu.addItem(getString(R.string.alm_attachment_photo),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.dismiss();
                        // Request code 106 is handled in onActivityResult by the same branch as
                        // 10001.
                        PhotoPickerActivity.launchForResult(PhotoBaseActivity.this, 1, 106);
                    }
                });

        menu.addItem(getString(R.string.alm_attachment_camara), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.dismiss();
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File pictureFile = null;

                // The photo goes into an AliMail folder under the public Pictures directory, which
                // is created on first use.
                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AliMail");
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Log.v(LOG_TAG, "failed to create directory");
                        // A failed mkdirs leaves pictureFile null, so the null check below shows a
                        // toast and the camera is never launched.
                        pictureFile = null;
                    } else {
                        // Create a media file name
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        // Names are stamped to the second, for example IMG_yyyyMMdd_HHmmss.jpg, so
                        // two captures within the same second reuse one file name.
                        pictureFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
                    }
                } else {
                    // Create a media file name
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    pictureFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
                }
                if (pictureFile == null) {
                    ToastUtils2.showShortToast(PhotoBaseActivity.this, "图片获取失败");
                    return;
                }
                // The URI is stored before launch because the camera writes to EXTRA_OUTPUT and
                // the request-100 branch reads the path back from photoUri.
                photoUri = Uri.fromFile(pictureFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Checking resolveActivity avoids an ActivityNotFoundException on devices with no
                // camera app.
                boolean imageAvailable = takePictureIntent.resolveActivity(getPackageManager()) != null;
                if (imageAvailable) {
                    startActivityForResult(takePictureIntent, 100);
                } else {
                    ToastUtils2.showShortToast(PhotoBaseActivity.this, "没有可用的相机");
                }
            }
        });
        menu.show();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only fills photoUri when it is still null, so a value already set in this instance is
        // not replaced by the saved one.
        if (photoUri == null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        switch (reqCode) {
            case 101:
                if (resCode == RESULT_OK && data != null) {
                    Uri selectedImageUri = data.getData();
                    // The file path is read from the DATA column of the first row; the code
                    // assumes the query returns a non-null cursor with at least one row.
                    Cursor cursor = managedQuery(selectedImageUri, new String[] {
                            MediaStore.Images.Media.DATA }, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    photoUri = ThumbnailDecoder.getImageUri(cursor.getString(column_index));

                    Uri srcFile = photoUri;
                    // Converts dp to pixels, for example 80 × 2.0 density = 160 pixels, truncated
                    // by the int cast.
                    int pixelsHeight = (int) (outputHeight * getResources().getDisplayMetrics().density);
                    int pixelsWidth = (int) (outputWidth * getResources().getDisplayMetrics().density);
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(srcFile, "image/*");
                    intent.putExtra("crop", true);
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", pixelsWidth);
                    intent.putExtra("outputY", pixelsHeight);
                    intent.putExtra("scale", true);
                    // The crop output overwrites the source file, which is why the request-200
                    // branch reloads the image from photoUri.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, srcFile);
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", true);

                    startActivityForResult(intent, 200);
                }
                break;
            case 10001:
            case 106:
                if (resCode == RESULT_OK && data != null) {
                    String fileUrl = data.getStringExtra("fileUrl");
                    Bitmap photo = BitmapFactory.decodeFile(fileUrl);
                    if (TextUtils.isEmpty(fileUrl) || photo == null) {
                        ToastUtils2.showShortToast(PhotoBaseActivity.this, "图片获取失败");
                        return;
                    }
                    // fileUrl is a plain path, so Uri.parse yields a URI whose path is that file
                    // path.
                    photoUri = Uri.parse(fileUrl);
                    setPhoto(photo);
                }

                break;
            case 100:
                if (resCode == RESULT_OK) {
                    // On success the captured file's path is handed to CorpImageActivity instead
                    // of being shown directly.
                    CorpImageActivity.start(this, photoUri.getPath());
                } else if (resCode == RESULT_CANCELED) {
                    Log.v(LOG_TAG, "image capture cancel");
                } else {
                    ToastUtils2.showShortToast(PhotoBaseActivity.this, "image get error");
                }
                break;
            case 200:
                // A load failure shows a toast and leaves the current photo in place.
                if (resCode == RESULT_OK) {
                    if (null != photoUri) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);
                            setPhoto(bitmap);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            ToastUtils2.showShortToast(PhotoBaseActivity.this, "图片获取失败");
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils2.showShortToast(PhotoBaseActivity.this, "图片获取失败");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null bitmap is ignored, and the view keeps its current image.
     */
    protected void setPhoto(Bitmap photo) {
        if (photo != null) {
            Bitmap photoComp = ImageUtils.createCircleBitmap(photo);
            photoView.setImageBitmap(photoComp);
        }
    }
}

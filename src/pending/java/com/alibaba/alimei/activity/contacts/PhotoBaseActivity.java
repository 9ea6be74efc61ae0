/*
 * Lets a subclass set a photo on an ImageView, taken either from a photo picker or from the
 * camera, and shows the result as a scaled bitmap. showPhotoMenu records the target view and
 * offers the two sources. A camera shot is written to a new file under the public Pictures
 * directory and handed to a crop screen. Picker results arrive under request code 106 or 10001 and
 * are decoded from a returned file path. photoUri is the shared state: it is set before capture,
 * replaced on pick, and kept in a protected field. onActivityResult dispatches by request code.
 */
package com.alibaba.alimei.activity.contacts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.alimei.crop.activity.CorpImageActivity;
import com.alibaba.alimei.crop.activity.PhotoPickerActivity;
import com.alibaba.alimei.sdk.utils.DensityUtils;
import com.alibaba.alimei.util.FileUriUtils;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.widget.MorePopupWindowV2;
import com.alibaba.cloudmail.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoBaseActivity extends ContactsBaseActivity {

    private static final String TAG = PhotoBaseActivity.class.getSimpleName();

    /**
     * Location of the current image, null until a capture or pick. Camera captures use a file Uri;
     * picker results use Uri.parse on the plain path.
     */
    protected Uri photoUri;

    /**
     * Sizes in dp, converted by toPixels only for the crop started under request 101.
     */
    private int outputWidth = 80;
    private int outputHeight = 80;

    private ImageView imageView;

    /**
     * v must be an ImageView, or the cast throws. It is stored so the later showBitmap knows which
     * view to fill.
     */
    protected void showPhotoMenu(View v) {
        imageView = (ImageView) v;
        final MorePopupWindowV2 popupWindow = new MorePopupWindowV2(this, v);
        popupWindow.addOperate(getString(R.string.alm_attachment_photo),
                R.drawable.alm_photo_dark, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.hide();
                        pickPhoto();
                    }
                });
        popupWindow.addOperate(getString(R.string.alm_attachment_camara),
                R.drawable.alm_camera_dark, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.hide();
                        startCamera();
                    }
                });
        popupWindow.show();
    }

    private void startCamera() {
        Intent imageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The Uri is created and stored before launch because the camera writes to it, and the
        // result handler for 100 reads it back. It is null when the directory cannot be made.
        photoUri = createImageUri(1);
        if (photoUri == null) {
            ToastUtils.show("图片获取失败");
            return;
        }
        imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Checking for a handling app first avoids a launch failure when no camera app is
        // installed.
        if (imageCapture.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(imageCapture, 100);
        } else {
            ToastUtils.show("没有可用的相机");
        }
    }

    private void pickPhoto() {
        PhotoPickerActivity.start(this, 1, 106);
    }

    private Uri createImageUri(int type) {
        File file = createImageFile(type);
        return file != null ? Uri.fromFile(file) : null;
    }

    // type 1 is an image, type 2 a video
    private File createImageFile(int type) {
        // Files are named to the second using the pattern yyyyMMdd_HHmmss, so two calls in the
        // same second give the same name. Any type other than 1 or 2 returns null.
        File dir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AliMail");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.v(TAG, "failed to create directory");
            return null;
        }

        String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = null;
        if (type == 1) {
            file = new File(dir.getPath() + File.separator + "IMG_" + time + ".jpg");
        } else if (type == 2) {
            file = new File(dir.getPath() + File.separator + "VID_" + time + ".mp4");
        }
        return file;
    }

    /**
     * The crop writes its output back over the source Uri as a square JPEG. The result comes back
     * under request 200, which reloads it from photoUri.
     */
    private void cropImage(Uri uri, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    if(photoUri != null){
                        // getPath turns the file Uri from startCamera into a filesystem path for
                        // the crop screen.
                        startCrop(photoUri.getPath());
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.v(TAG, "image capture cancel");
                } else {
                    ToastUtils.show("image get error");
                }
                break;
            case 101:
                if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                    String path = getPathFromUri(data.getData());
                    // The content Uri is resolved to a path and turned into a file Uri, so the
                    // crop has a file to overwrite.
                    photoUri = FileUriUtils.toFileUri(path);
                    cropImage(photoUri, toPixels(outputWidth), toPixels(outputHeight));
                }
                break;
            case 200:
                if (resultCode == Activity.RESULT_OK && photoUri != null) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                                photoUri);
                        showBitmap(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtils.show("图片获取失败");
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.show("图片获取失败");
                    }
                }
                break;
            // Both request codes carry a "fileUrl" path extra and share one handler.
            case 106:
            case 10001:
                handlePickResult(resultCode, data);
                break;
        }
    }

    private void startCrop(String path){
        CorpImageActivity.start(this, path);
    }

    private void handlePickResult(int resultCode, Intent data){
        if (resultCode == Activity.RESULT_OK && data != null) {
            String filePath = data.getStringExtra("fileUrl");
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            // An empty path or an undecodable file both give the same failure toast. photoUri
            // changes only on success.
            if (!TextUtils.isEmpty(filePath) && bitmap != null) {
                photoUri = Uri.parse(filePath);
                showBitmap(bitmap);
            } else {
                ToastUtils.show("图片获取失败");
            }
        }
    }

    /**
     * Truncates toward zero. For example, 80 dp at density 2.0 gives 160 px, and at 1.5 gives 120.
     */
    private int toPixels(int dip) {
        final float scale = DensityUtils.density;
        return (int) (dip * scale);
    }

    /**
     * Reads the DATA column from the first result row, which is taken as the image's file path.
     */
    private String getPathFromUri(Uri uri) {
        String image_uri = "";
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        image_uri = cursor.getString(column_index);
        return image_uri;
    }

    protected void showBitmap(Bitmap bitmap) {
        if(bitmap == null){
            return;
        }
        // Nothing is shown if showPhotoMenu has not yet set imageView, or if scaling returns null.
        Bitmap pic = FileUriUtils.scaleBitmap(bitmap);
        if (imageView != null && pic != null) {
            imageView.setImageBitmap(pic);
        }
    }

}

/*
 * Lets a subclass fragment pick an image, crop it and show it. Results arrive in onActivityResult
 * by request code: a data URI from request 101 is resolved to a file path and sent to the system
 * crop action under code 200, and a result of 100 passes mImageUri's path to CorpImageActivity.
 * Results of 106 or 10001 carry a cropped file path in the fileUrl extra. mImageUri is the state
 * shared across these steps, and showBitmap processes the final bitmap and sets it on mImageView
 * only when mAvatarEnabled is true.
 */
package com.alibaba.alimei.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.alimei.Email;
import com.alibaba.alimei.crop.activity.CorpImageActivity;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.util.BitmapUtils;
import com.alibaba.alimei.util.FileUriUtils;
import com.alibaba.alimei.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BaseFragment extends AbsBaseFragment implements View.OnClickListener {

    /**
     * Current image file: it is set to the picked file, replaced by the crop target in startCrop
     * or by the fileUrl path in handleCropResult, and must already be set when a result for
     * request 100 arrives.
     */
    protected Uri mImageUri;
    private boolean mAvatarEnabled;
    private ImageView mImageView;
    /**
     * Crop output size before density scaling; scaleToScreen turns these values into pixels for
     * the crop intent.
     */
    private int mOutputWidth = 80;
    private int mOutputHeight = 80;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
    }

    private void startCrop(Uri sourceUri, int outputX, int outputY) {
        // The crop result is written to a separate cache file with return-data false. Case 200 then
        // reloads the image from mImageUri rather than from the result intent.
        mImageUri = Uri.fromFile(new File(getActivity().getExternalCacheDir(), "crop_image.jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", true);
        // aspectX and aspectY of 1 ask for a square selection, which scale then sizes to outputX
        // by outputY.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 106 and 10001 share one handler, which reads the cropped file path from the fileUrl
            // extra.
            case 106://从图片选择器获取图片
            case 10001:
                handleCropResult(resultCode, data);
                break;
            case 101://从系统原始图片选择器获取图片
                if (resultCode == Activity.RESULT_OK && null != data) {
                    // An empty path shows a failure toast and skips the crop.
                    String path = getPathFromUri(data.getData());
                    if (TextUtils.isEmpty(path)) {
                        ToastUtils.show("图片获取失败");
                        break;
                    }
                    // The picked file is the crop source and stays in mImageUri until startCrop
                    // replaces it with the cache file.
                    mImageUri = FileUriUtils.fromPath(path);
                    startCrop(mImageUri, scaleToScreen(mOutputWidth), scaleToScreen(mOutputHeight));
                }

                break;
            case 200://裁剪图片
                // A non-OK result does nothing; both exception branches show the same failure
                // toast.
                if (resultCode == Activity.RESULT_OK && mImageUri != null) {
                    Bitmap bm;
                    try {
                        bm = MediaStore.Images.Media.getBitmap(getActivity()
                                .getContentResolver(), mImageUri);
                        showBitmap(bm);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtils.show("图片获取失败");
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.show("图片获取失败");
                    }
                }
                break;
            case 100://拍照
                // Only RESULT_OK with mImageUri already set goes on to CorpImageActivity; a cancel
                // is only logged.
                if (resultCode == Activity.RESULT_OK) {
                    if (mImageUri != null) {
                        cropImage(mImageUri.getPath());
                    } else {
                        ToastUtils.show("图像获取失败");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.v("BaseFragment", "image capture cancel");
                } else {
                    ToastUtils.show("image get error");
                }
            default:
                break;
        }
    }

    private void cropImage(String path) {
        CorpImageActivity.start(getActivity(), path);
    }


    /**
     * 从图片选择器获取图片，裁剪完成之后的回掉
     */

    private void handleCropResult(int resultCode, Intent data) {
        // A missing or undecodable file gives a null bitmap and ends in the failure toast.
        // mImageUri then comes from Uri.parse of a plain path, so it has no file scheme.
        if (resultCode == Activity.RESULT_OK && null != data) {

            Bitmap bm = null;
            String filePath = data.getStringExtra("fileUrl");
            bm = BitmapFactory.decodeFile(filePath);

            if (!TextUtils.isEmpty(filePath) && bm != null) {
                mImageUri = Uri.parse(filePath);
                showBitmap(bm);
            } else {
                ToastUtils.show("图片获取失败");
            }
        }
    }

    /**
     * The size is multiplied by the density and then truncated to int. At density 1.5 the 80
     * default becomes 120, and at 2.0 it becomes 160.
     */
    private int scaleToScreen(int scale) {
        return (int) (scale * Email.getDensity());
    }

    /**
     * Returns null when the query gives no cursor, the DATA column is missing, or there is no row;
     * managedQuery leaves the cursor to the activity, so it is not closed here.
     */
    private String getPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor mCursor = getActivity().managedQuery(uri, projection, null,
                null, null);

        int column_index = mCursor == null ? -1 : mCursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !mCursor.moveToFirst()) {
            return null;
        }
        return mCursor.getString(column_index);
    }

    /**
     * processBitmap's result replaces the argument before display; a null bitmap is ignored.
     */
    protected void showBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap = BitmapUtils.processBitmap(bitmap);

            if (mAvatarEnabled) {
                mImageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The fragment goes to the leak watcher only while it is still attached to an activity.
        if (this.getActivity() != null) {
            Email.getRefWatcher(this.getActivity())
                    .watch(this);
        }
    }

}

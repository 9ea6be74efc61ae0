/*
 * Turns attachment-menu choices into selector page launches or a camera capture, and routes what
 * comes back to three abstract hooks that subclasses implement. onMenuItemClick opens the file
 * selector (request code 2) or the media selector (request code 1), or asks for the camera
 * permission. onGranted then starts the camera with request code 3. Before the capture starts, its
 * output target is kept in cameraFile below Android N, or in cameraUri from N on, and
 * onActivityResult either hands that target to onCameraUriReady or clears it.
 */
package com.alibaba.mail.base.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.popup.SlideFromBottomPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.util4.CollectionUtils2;

public abstract class AttachmentPickerFragment extends BaseFragment implements
        MenuItemClickListener<SlideFromBottomPopupWindow> {

    /**
     * Set by openCamera below Android N and read back in onCameraResult; cleared once delivered or
     * when the capture does not return RESULT_OK.
     */
    protected File cameraFile; // sdk < 24 的相机文件返回缓存

    /**
     * Set from the MediaStore insert before launching; on a non-OK result the inserted row is
     * deleted through this Uri, so no empty image entry remains.
     */
    protected Uri cameraUri; // sdk >= 24 的相机 uri 返回缓存

    @Override
    public void onMenuItemClick(MenuItem2 menuItem2, SlideFromBottomPopupWindow slideFromBottomPopupWindow) {
        // Actions 27, 29 and 38 all open the media selector and forward the same value under the
        // "action" key; unknown actions do nothing.
        int action = menuItem2.getAction();
        Bundle args = new Bundle();
        switch (action) {
            case 30: // 文档
                openPageForResult("/fileselect", null, 2);
                break;
            case 27:
                args.putInt("action", 27);
                openPageForResult("/mediaselect", args, 1);
                break;
            case 29:
                args.putInt("action", 29);
                openPageForResult("/mediaselect", args, 1);
                break;
            case 28: // 相机
                // The camera does not open here; it opens only once onGranted reports the CAMERA
                // permission.
                requestCameraPermission();
                break;
            case 38:
                args.putInt("action", 38);
                openPageForResult("/mediaselect", args, 1);
                break;
            default:
                break;
        }
    }

    private void requestCameraPermission() {
        requestPermission(Manifest.permission.CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3: // 相机
                if (Activity.RESULT_OK == resultCode) {
                    onCameraResult();
                } else {
                    // On a cancelled or failed capture, remove the pre-inserted MediaStore row,
                    // then drop both cached targets so a later result cannot reuse them.
                    if (cameraUri != null) {
                        getActivity().getContentResolver().delete(cameraUri, null, null);
                    }
                    cameraUri = null;
                    cameraFile = null;
                }
                break;
            case 2: // 从文件选择器返回
                onFileSelectResult(resultCode, data);
                break;
            case 1: // 从媒体资源选择器返回
                onMediaSelectResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    private void onCameraResult() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (cameraFile != null) {
                onCameraUriReady(Uri.fromFile(cameraFile));
                cameraFile = null;
            }
        } else {
            if (cameraUri != null) {
                onCameraUriReady(cameraUri);
                cameraUri = null;
            }
        }
    }

    private void onMediaSelectResult(int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        // Both selectors return their choice as a Uri list under EXTRA_STREAM, which is passed on
        // unchanged.
        ArrayList<Uri> uriList = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        onMediaPicked(uriList);
    }

    private void onFileSelectResult(int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        ArrayList<Uri> uriList = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        onFilesPicked(uriList);
    }

    protected abstract void onMediaPicked(List<Uri> uriList);

    protected abstract void onFilesPicked(List<Uri> uriList);

    protected abstract void onCameraUriReady(Uri uri);

    @Override
    public void onGranted(List<String> permissionList, boolean isAllGranted) {
        // Only the presence of CAMERA in the granted list decides; isAllGranted is not read.
        if (CollectionUtils2.isCollectionEmpty(permissionList)) {
            return;
        }
        if (permissionList.contains(Manifest.permission.CAMERA)) {
            openCamera();
        }
    }

    private void openCamera() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Below Android N the photo goes to a file in the public Pictures directory, created
            // if missing, named from the current time in milliseconds plus ".jpg".
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!path.exists()) {
                path.mkdirs();
            }
            cameraFile = new File(path, System.currentTimeMillis() + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivityForResult(intent, 3);
        } else {
            launchCameraWithMediaStore();
        }
    }

    public static void startImageCapture(Fragment fragment, int requestCode, Uri capturedFileUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Grants the camera app read and write access to the output Uri; with a null Uri the
        // intent carries no EXTRA_OUTPUT.
        int grantPermissionFlag = Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION;
        intent.addFlags(grantPermissionFlag);
        if (capturedFileUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedFileUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * From Android N on, the output target is a new MediaStore image row; its Uri is stored in
     * cameraUri before launching so onActivityResult can deliver or delete it. If the insert or
     * launch throws, the exception is only printed.
     */
    private void launchCameraWithMediaStore() {
        // 通过 MediaStore 插入一条图片记录作为相机输出
        try {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg");
            Uri uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
            cameraUri = uri;
            startImageCapture(this, 3, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Shows a list of images starting at a chosen position. actionStart packs the list and the start
 * index into an Intent and launches the activity. onCreate reads both back, checks the index
 * against the list size, and puts an ImagePreviewFragment built from them into the content view.
 * If the list is missing or the index is out of range, the activity logs the problem and finishes.
 */
package com.alibaba.alimei.base.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends FragmentActivity {

    private static final String TAG = "ImagePreviewActivity";

    private static final String EXTRA_IMAGE_PARCEL = "extra_image_param";

    private static final String EXTRA_INDEX = "extra_index";

    public static final int IMAGE = 1;

    public static void actionStart(Context context, List<ImagePreviewData> list, int index) {
        Intent intent = new Intent();
        intent.setClass(context, ImagePreviewActivity.class);
        // The raw cast needs the caller to pass an ArrayList instance, because any other List
        // implementation throws ClassCastException here.
        intent.putParcelableArrayListExtra(EXTRA_IMAGE_PARCEL, (ArrayList) list);
        intent.putExtra(EXTRA_INDEX, index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        List<ImagePreviewData> arrayList = intent.getParcelableArrayListExtra(EXTRA_IMAGE_PARCEL);
        // -1 is the default when the extra is absent, and the check below treats it as no index
        // given.
        int index = intent.getIntExtra(EXTRA_INDEX, -1);

        if (arrayList == null) {
            Log.e(TAG, "image data list is null, so return");
            finish();
        } else if (-1 != index && index < arrayList.size()) {
            ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(arrayList, index);
            if (fragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(android.R.id.content, fragment);
                // commitAllowingStateLoss lets the commit run even after the activity state has
                // been saved, but the transaction may then be lost if the activity is restored.
                transaction.commitAllowingStateLoss();
            }
        } else {
            Log.e(TAG, "error params index = " + index + ", image data list size = " + arrayList.size());
            finish();
        }
    }

}

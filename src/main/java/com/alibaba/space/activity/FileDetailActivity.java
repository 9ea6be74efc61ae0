/*
 * Opens the detail screen of one space file. start packs the account name, target, file model and
 * permission into the intent extras, and onCreate passes those extras to FileDetailFragment as its
 * arguments, placed over the window's content view.
 */
package com.alibaba.space.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.alimei.space.model.SpacePermissionModel;
import com.alibaba.space.activity.base.BaseSpaceActivity;
import com.alibaba.space.fragment.FileDetailFragment;

/**
 * Hosts FileDetailFragment, the detail of one space file (download, open, preview, rename,
 * move, copy, delete, share).
 */
public class FileDetailActivity extends BaseSpaceActivity {

    public static void start(Context context, String accountName, String target, FileModel file,
                             SpacePermissionModel permission) {
        Intent intent = new Intent(context, FileDetailActivity.class);
        intent.putExtra("accountName", accountName);
        intent.putExtra("target", target);
        intent.putExtra("fileModel", file);
        intent.putExtra("permission", permission);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment it already holds, so adding one
        // here again would stack a second copy.
        if (savedInstanceState == null) {
            FileDetailFragment fragment = new FileDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}

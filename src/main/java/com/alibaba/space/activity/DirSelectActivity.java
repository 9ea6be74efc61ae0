package com.alibaba.space.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.space.activity.base.BaseSpaceActivity;
import com.alibaba.space.fragment.DirSelectFragment;

/**
 * Hosts DirSelectFragment, the folder picker that copies (action 1) or moves (action 2) the given
 * file ids into the folder chosen; the fragment sets this screen's result and finishes it.
 */
public class DirSelectActivity extends BaseSpaceActivity {

    public static void start(Fragment fragment, int requestCode, String accountName, String target,
                             String path, long[] fileIds, int action) {
        Intent intent = new Intent(fragment.getActivity(), DirSelectActivity.class);
        intent.putExtra("accountName", accountName);
        intent.putExtra("target", target);
        intent.putExtra("path", path);
        intent.putExtra("fileIds", fileIds);
        intent.putExtra("action", action);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            DirSelectFragment fragment = new DirSelectFragment();
            fragment.setArguments(getIntent().getExtras());
            // the fragment adds the sub folders over android.R.id.content too
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}

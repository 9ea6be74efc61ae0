/*
 * Hosts a scan fragment full-screen, but only once the camera permission is granted. onCreate sets
 * a container layout and requests CAMERA, and onGranted then places a fragment built from the
 * launching intent. On a denial the activity closes. A configuration change rewrites the display
 * metrics' pixel sizes and asks for the permission again, and that leads back to onGranted.
 */
package com.alibaba.alimei.lanucher.activity;

import android.Manifest;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import com.alibaba.alimei.lanucher.fragment.MailScanFragment;
import com.yalantis.ucrop.R;

import java.util.List;

import app.util4.CollectionUtils2;

import org.jetbrains.annotations.NotNull;

public class MailScanActivity extends BaseLauncherActivity {

    private MailScanFragment scanFragment;
    private void addScanFragment() {
        scanFragment = MailScanFragment.newInstance(getIntent());
        // Using replace means a second grant swaps out the current fragment instead of stacking
        // another; commitAllowingStateLoss lets the commit go through even after state has been
        // saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.base_parent,
                        scanFragment).commitAllowingStateLoss();
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Converts the new dp size to pixels, rounding to nearest: density 2.75 and 392 dp give
        // 1078.0, plus 0.5, truncated to 1078.
        int orientationWidth = (int)(getResources().getDisplayMetrics().density*newConfig.screenWidthDp + 0.5f);
        int orientationHeight = (int)(getResources().getDisplayMetrics().density*newConfig.screenHeightDp + 0.5f);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm != null) {
            dm.widthPixels = orientationWidth;
            dm.heightPixels = orientationHeight;
        }
        // Asking again sends a grant back through onGranted, which puts a fresh scan fragment in
        // place.
        requestPermission(Manifest.permission.CAMERA);
    }

    @Override
    protected boolean isFixedOrientation() {
        return true;
    }

    @Override
    public void onGranted(List<String> permissions, boolean isAll) {
        // An empty or missing list of grants leaves the screen without a fragment.
        if (CollectionUtils2.isCollectionEmpty(permissions)) {
            return;
        }

        if (permissions.contains(Manifest.permission.CAMERA)) {
            addScanFragment();
        }
    }

    @Override
    protected boolean isEnableActionBar() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_container);
        requestPermission(Manifest.permission.CAMERA);
    }

    @Override
    public void onDenied(List<String> permissions, boolean isAlwaysDenied) {
        finish();
    }
}

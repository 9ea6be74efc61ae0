/*
 * Hosts an ImagePickupFragment and copies the launching intent's extras into its arguments,
 * filling in defaults. An empty title falls back to the imagePickupTitle string, the camera option
 * and single choice both default to true, and maxCount defaults to Integer.MAX_VALUE. The activity
 * keeps a fixed orientation, shows no action bar and refuses slide gestures.
 */
package com.alibaba.mail.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.fragment.ImagePickupFragment;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.resource.IdRes;
import app.resource.StringRes2;

public class ImagePickupActivity extends BaseActivity {
    private static transient IpChange $ipChange;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1458650249")) {
            $ipChange.ipc$dispatch("-1458650249", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        // A FrameLayout with the fragmentContainer id is set as the content view, while the
        // fragment transaction targets android.R.id.content.
        View container = new FrameLayout(this);
        container.setId(IdRes.fragmentContainer);
        setContentView(container);
        Fragment fragment = new ImagePickupFragment();
        Bundle args = new Bundle();
        // 参数
        String title = getIntent().getStringExtra("title");
        boolean includeCamera = getIntent().getBooleanExtra("extra_include_camera", true);
        boolean singleChoice = getIntent().getBooleanExtra("extra_single_choice", true);
        int maxCount = getIntent().getIntExtra("maxCount", Integer.MAX_VALUE);
        args.putString("title", TextUtils.isEmpty(title) ? getString(StringRes2.imagePickupTitle) : title);
        args.putBoolean("extra_include_camera", includeCamera);
        // 是否单选，false为多选
        args.putBoolean("extra_single_choice", singleChoice);
        args.putInt("maxCount", maxCount);
        fragment.setArguments(args);
        // commitAllowingStateLoss still commits if the activity's state has already been saved,
        // but that change is not kept if the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    @Override
    protected boolean isFixedOrientation() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1985463126")) {
            return ((Boolean) $ipChange.ipc$dispatch("1985463126", new Object[]{this})).booleanValue();
        }
        return true;
    }

    @Override
    protected boolean isEnableActionBar() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "684464966")) {
            return ((Boolean) $ipChange.ipc$dispatch("684464966", new Object[]{this})).booleanValue();
        }
        return false;
    }

    /**
     * The base check still runs, but sliding is always refused.
     */
    @Override
    public boolean canSlide(float downX, float movedX) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1991093947")) {
            return ((Boolean) $ipChange.ipc$dispatch("1991093947", new Object[]{this, Float.valueOf(downX), Float.valueOf(movedX)})).booleanValue();
        }
        super.canSlide(downX, movedX);
        return false;
    }
}

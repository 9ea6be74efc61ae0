/*
 * Shows one preview-and-pickup fragment full screen. onCreate uses a bare FrameLayout as the
 * content view, passes the launching intent's extras to the fragment factory and commits the
 * fragment. The other overrides answer BaseActivity's window questions with fixed values: full
 * screen, fixed orientation, no action bar, no slide gesture, and status bar color and alpha of
 * zero.
 */
package com.alibaba.mail.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.fragment.ImagePreviewPickupFragment;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.resource.IdRes;

public class ImagePreviewPickupActivity extends BaseActivity {
  /**
   * Patch hook read at the top of each method. When AndroidInstantRuntime.support accepts it for
   * that method's key, ipc$dispatch gets the call and its arguments, and the local body is
   * skipped.
   */
  private static transient IpChange $ipChange;

  public ImagePreviewPickupActivity() {}

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "2125035517")) {
      change.ipc$dispatch("2125035517", new Object[]{this, savedInstanceState});
    } else {
      super.onCreate(savedInstanceState);
      View view = new FrameLayout(this);
      view.setId(IdRes.fragmentContainer);
      this.setContentView(view);
      // The extras pass through unchanged, so the caller's intent decides how the fragment is set
      // up.
      ImagePreviewPickupFragment fragment = ImagePreviewPickupFragment.newInstance(this.getIntent().getExtras());
      FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
      transaction.replace(16908290, fragment);
      // commitAllowingStateLoss still commits after state has been saved, but the transaction may
      // then be left out of that saved state.
      transaction.commitAllowingStateLoss();
    }
  }

  @Override
  protected boolean isFullScreenEnable() {
    IpChange change = $ipChange;
    return AndroidInstantRuntime.support(change, "-696953522") ? (Boolean)change.ipc$dispatch("-696953522", new Object[]{this}) : true;
  }

  @Override
  protected boolean isFixedOrientation() {
    IpChange change = $ipChange;
    return AndroidInstantRuntime.support(change, "-1728790512") ? (Boolean)change.ipc$dispatch("-1728790512", new Object[]{this}) : true;
  }

  @Override
  protected boolean isEnableActionBar() {
    IpChange change = $ipChange;
    return AndroidInstantRuntime.support(change, "10461004") ? (Boolean)change.ipc$dispatch("10461004", new Object[]{this}) : false;
  }

  @Override
  public boolean canSlide(float x, float y) {
    IpChange change = $ipChange;
    return AndroidInstantRuntime.support(change, "474482037") ? (Boolean)change.ipc$dispatch("474482037", new Object[]{this, x, y}) : false;
  }

  @Override
  protected int getStatusBarColor() {
    IpChange change = $ipChange;
    return AndroidInstantRuntime.support(change, "-389115565") ? (Integer)change.ipc$dispatch("-389115565", new Object[]{this}) : 0;
  }

  @Override
  protected float getStatusBarAlpha() {
    IpChange change = $ipChange;
    return AndroidInstantRuntime.support(change, "-2134734475") ? (Float)change.ipc$dispatch("-2134734475", new Object[]{this}) : 0.0F;
  }
}

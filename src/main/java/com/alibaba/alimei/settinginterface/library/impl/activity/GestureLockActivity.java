/*
 * Hosts the gesture-lock flows chosen by the integer "type" extra: creating a gesture, verifying
 * it to unlock, verifying before a change, and verifying before closing. onCreate reads the type
 * once into gestureType, and that value then also drives the action bar, back handling and
 * finger-verify mode for the life of the activity. Each flow sets up a fragment with a callback
 * and the default config. switchFragment then adds or shows that fragment in the single fragment
 * container and tracks the visible one in currentFragment. Outcomes leave the activity through
 * finish, an activity result, a local unlock broadcast, or logout.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import app.dialog.BaseDialog2;
import app.log4.Logger2;
import app.logout.LogoutHelper;
import app.res2.LayoutIds;
import app.res2.StringIds;
import app.res2.ViewIds;
import app.store.CacheManager;
import app.util2.ToastUtils2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.alimei.settinginterface.library.impl.gesturelock.fragment.GestureCreateFragment;
import com.alibaba.alimei.settinginterface.library.impl.gesturelock.fragment.GestureVerifyFragment;
import com.alibaba.alimei.settinginterface.library.impl.gesturelock.fragment.GestureWithFingerVerifyFragment;
import com.alibaba.alimei.settinginterface.library.impl.gesturelock.vo.ConfigGestureVO;
import com.alibaba.alimei.settinginterface.library.impl.gesturelock.vo.ResultVerifyVO;

public class GestureLockActivity extends BaseSettingActivity {
    private static final String TAG = "GestureLockActivity";

    /**
     * Action of the local broadcast sent after a successful unlock in verify mode; KEY_UNLOCK is
     * the boolean extra it carries.
     */
    private static final String ACTION_GESTURE_LOCK = "action.gesture.lock";

    private static final String KEY_UNLOCK = "key.unlock";

    /**
     * Fragment now shown in the container; switchFragment and replaceFragment hide it before
     * showing another, then point this field at the new one.
     */
    private Fragment currentFragment;

    private GestureCreateFragment createGestureFragment;

    /**
     * Shared by the verify, change and close flows. gestureType is fixed for the activity, so at
     * most one of those flows creates it. In verify mode it holds a
     * GestureWithFingerVerifyFragment.
     */
    private GestureVerifyFragment verifyGestureFragment;

    /**
     * 1 开启 2验证 3修改 4关闭
     */
    private int gestureType;

    /**
     * Reads the "type" extra into gestureType, defaulting to 1 (create) when the extra is absent;
     * it returns true in every case.
     */
    private boolean parseIntentType() {
        gestureType = getIntent().getIntExtra("type", 1);
        return true;
    }

    /**
     * Routes gestureType to its flow; any value other than 1 to 4, for example 0, finishes the
     * activity at once without showing a fragment.
     */
    private void showLayoutByType() {
        if (gestureType == 1) {
            showCreateGestureLayout();
        } else if (gestureType == 2) {
            // 清除验证页面切换动画
            overridePendingTransition(0, 0);
            showVerifyGestureLayout();
        } else if (gestureType == 3) {
            showModifyGestureLayout();
        } else if (gestureType == 4) {
            showCloseGestureLayout();
        } else {
            finish();
        }
    }

    /**
     * Shows newFragment under tag, but reuses a fragment the manager already holds under that tag
     * instead of the passed instance. If the fragment is not yet added, it is added, the current
     * fragment is hidden if one is added, and the transaction is committed here.
     */
    private void switchFragment(@NonNull Fragment newFragment,
                                @IdRes int layoutId, @NonNull String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = newFragment;
        }

        // An already added fragment found by tag goes to replaceFragment, which does nothing when
        // it is already current or when nothing is current.
        if (fragment.isAdded()) {
            replaceFragment(ft, fragment, layoutId, tag);
        } else {
            if (currentFragment != null && currentFragment.isAdded()) {
                ft.hide(currentFragment).add(layoutId, fragment, tag).commit();
            } else {
                ft.add(layoutId, fragment, tag).commit();
            }

            // Updated only on the add path; replaceFragment updates the field itself.
            currentFragment = fragment;
        }
    }

    /**
     * Close flow: verifies the stored gesture with the forgot-password option turned off, and on
     * success returns RESULT_OK with "result" 5 before finishing.
     */
    private void showCloseGestureLayout() {
        setTitle(StringIds.gestureVerifyTitle);

        if (verifyGestureFragment == null) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("show_forgot_password", false);
            verifyGestureFragment = new GestureVerifyFragment();
            verifyGestureFragment.setArguments(arguments);
            verifyGestureFragment.setVerifyCallback(new GestureVerifyFragment.VerifyCallback() {
                @Override
                public void onVerifyResult(ResultVerifyVO vo) {
                    // Result 5 is the value GestureLockSettingActivity.onActivityResult checks
                    // before releasing the stored key and unchecking its gesture switch. A failed
                    // attempt only shows a toast and logs, so the screen stays open for another
                    // try.
                    if (vo.isFinished()) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("result", 5);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    } else {
                        ToastUtils2.showLongToast(GestureLockActivity.this, StringIds.gestureVerifyFailed);

                        Logger2.debug(TAG, "showCloseGestureLayout:验证失败");
                    }
                }

                @Override
                public void onEventOccur(int event) {
                    new StringBuilder().append("onEventOccur:").append(event);
                }

                @Override
                public void onForgotPassword() {
                }

                @Override
                public void onCloseRequest() {
                    // Both a close request and a cancel leave without setting a result.
                    finish();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        }

        // The config is reset each time the flow is shown, before the fragment is switched in.
        verifyGestureFragment.setConfig(ConfigGestureVO.defaultConfig());

        switchFragment(verifyGestureFragment, ViewIds.fragmentContainer, "GestureVerifyFragment");

        // The stored key is read from CacheManager each time the flow is shown and handed to the
        // same fragment instance after the switch; it is not kept in the activity.
        verifyGestureFragment.setGestureKey(CacheManager.getInstance().getKey(GestureLockActivity.this));
    }

    /**
     * Create flow: the gesture passed to onGestureSet becomes the stored key in CacheManager and
     * the activity finishes. The change flow also lands here after a successful verification.
     */
    private void showCreateGestureLayout() {
        setTitle(StringIds.gestureCreateTitle);

        if (createGestureFragment == null) {
            createGestureFragment = new GestureCreateFragment();

            createGestureFragment.setCreateCallback(new GestureCreateFragment.CreateCallback() {

                @Override
                public void onVerified(ResultVerifyVO vo) {

                }

                @Override
                public void onGestureSet(String password) {
                    CacheManager.getInstance().setKey(GestureLockActivity.this, password);
                    finish();
                }

                @Override
                public void onEventOccur(int event) {

                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        }

        createGestureFragment.setConfig(ConfigGestureVO.defaultConfig());

        switchFragment(createGestureFragment, ViewIds.fragmentContainer, "GestureCreateFragment");
    }

    /**
     * Change flow: verifies the current gesture, then on success moves to the create fragment in
     * the same activity, so the new gesture overwrites the stored key.
     */
    private void showModifyGestureLayout() {
        setTitle(StringIds.gestureVerifyTitle);

        if (verifyGestureFragment == null) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("show_forgot_password", false);
            verifyGestureFragment = new GestureVerifyFragment();
            verifyGestureFragment.setArguments(arguments);
            verifyGestureFragment.setVerifyCallback(new GestureVerifyFragment.VerifyCallback() {
                @Override
                public void onEventOccur(int event) {
                    new StringBuilder().append("onEventOccur:").append(event);
                }

                @Override
                public void onForgotPassword() {
                    // do nothing
                }

                @Override
                public void onVerifyResult(ResultVerifyVO vo) {
                    if (vo.isFinished()) {
                        Logger2.debug(TAG, "showModifyGestureLayout:验证成功");
                        // switchFragment hides the verify fragment and adds the create fragment in
                        // the same container, and the title switches to the create title.
                        showCreateGestureLayout();
                    } else {
                        // Unlike the close flow, a failed attempt here finishes the activity
                        // instead of allowing a retry.
                        ToastUtils2.showLongToast(GestureLockActivity.this, StringIds.gestureVerifyFailed);

                        finish();
                        Logger2.debug(TAG, "showModifyGestureLayout:验证失败");
                    }
                }

                // A close request is ignored in this flow, while the close flow finishes on it.
                @Override
                public void onCloseRequest() {
                    // do nothing
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        }

        verifyGestureFragment.setConfig(ConfigGestureVO.defaultConfig());

        switchFragment(verifyGestureFragment, ViewIds.fragmentContainer, "GestureVerifyFragment");

        verifyGestureFragment.setGestureKey(CacheManager.getInstance().getKey(GestureLockActivity.this));
    }

    /**
     * Verify (unlock) flow, type 2: it uses the finger-capable fragment and sets no title, since
     * the action bar is turned off in this mode.
     */
    private void showVerifyGestureLayout() {
        if (verifyGestureFragment == null) {
            verifyGestureFragment = new GestureWithFingerVerifyFragment();
            verifyGestureFragment.setVerifyCallback(new GestureVerifyFragment.VerifyCallback() {
                @Override
                public void onEventOccur(int event) {
                    new StringBuilder().append("onEventOccur:").append(event);
                }

                @Override
                public void onForgotPassword() {
                }

                @Override
                public void onCloseRequest() {
                }

                @Override
                public void onVerifyResult(ResultVerifyVO vo) {
                    // Success tells listeners inside the app through a local broadcast with
                    // KEY_UNLOCK set to true, then finishes. Failure logs the user out and returns
                    // no result.
                    if (vo.isFinished()) {
                        Logger2.debug(TAG, "showVerifyGestureLayout:验证成功");
                        Intent intent = new Intent(ACTION_GESTURE_LOCK);
                        intent.putExtra(KEY_UNLOCK, true);
                        LocalBroadcastManager.getInstance(GestureLockActivity.this).sendBroadcast(intent);
                        finish();
                    } else {
                        Logger2.debug(TAG, "showVerifyGestureLayout:验证失败, 退出登录");
                        logout();
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling asks whether to log out instead of simply finishing.
                    showExitDialog();
                }
            });
        }

        verifyGestureFragment.setConfig(ConfigGestureVO.defaultConfig());

        switchFragment(verifyGestureFragment, ViewIds.fragmentContainer, "GestureVerifyFragment");

        verifyGestureFragment.setGestureKey(CacheManager.getInstance().getKey(GestureLockActivity.this));
    }

    /**
     * Confirmation for leaving the unlock screen. The positive button carries the cancel label and
     * only dismisses the dialog. The neutral button carries the confirm label, dismisses the
     * dialog and logs out.
     */
    private void showExitDialog() {

        BaseDialog2 exitDialog = BaseDialog2.create2(this);
        exitDialog.setTitle(StringIds.logoutDialogTitle);
        exitDialog.setMessage(StringIds.logoutDialogMessage);

        exitDialog.addPositiveButton(getString(StringIds.cancel),
                view -> exitDialog.dismiss());

        exitDialog.addNeutralButton(getString(StringIds.confirm), view -> {
            exitDialog.dismiss();

            logout();
        });

        exitDialog.show();
    }

    /**
     * Passes a null second argument to LogoutHelper; called on a failed unlock and on a confirmed
     * exit.
     */
    private void logout() {
        LogoutHelper.logout(this, null);
    }

    /**
     * In unlock mode, back moves the whole task to the background instead of finishing, so the
     * lock screen is not closed by back; the other modes finish. The callback is tied to this
     * activity's lifecycle and is enabled from the start.
     */
    private void initBackPressedCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (gestureType == 2) {
                    moveTaskToBack(true);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected boolean isFixedOrientation() {
        return true;
    }

    /**
     * Hides currentFragment and shows newFragment, adding it first if it is not yet added, then
     * moves the user-visible hint from the old fragment to the new one. Nothing happens, and the
     * transaction is not committed, when newFragment is already current or no fragment is current.
     */
    private void replaceFragment(FragmentTransaction ft, Fragment newFragment,
                                 @IdRes int layoutId, @NonNull String tag) {
        if (currentFragment != newFragment && currentFragment != null) {
            if (!newFragment.isAdded()) {
                ft.hide(currentFragment).add(layoutId, newFragment, tag).commit();
            } else {
                ft.hide(currentFragment).show(newFragment).commit();
            }

            currentFragment.setUserVisibleHint(false);
            currentFragment = newFragment;
            currentFragment.setUserVisibleHint(true);
        }
    }

    /**
     * The fragment container comes from the layout set here, so the content view is set before any
     * flow shows a fragment. initActionBar and the back callback both read gestureType, so they
     * run after parseIntentType.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!parseIntentType()) {
            finish();
            return;
        }

        setContentView(LayoutIds.gestureLock);

        showLayoutByType();
        initActionBar();
        initBackPressedCallback();
    }

    /**
     * The left action bar button takes the same path as the system back key, reaching the back
     * callback registered in initBackPressedCallback.
     */
    private void onLeftButtonClick(View v) {
        onBackPressed();
    }

    /**
     * Unlock mode gets no back button, matching isEnableActionBar returning false for type 2.
     */
    private void initActionBar() {
        if (gestureType == 2) {
            return;
        }

        setLeftButton(StringIds.back);
        setLeftClickListener(this::onLeftButtonClick);
    }

    @Override
    public boolean canSlide(float deltaX, float deltaY) {
        return false;
    }

    @Override
    protected boolean isEnableActionBar() {
        return gestureType != 2;
    }

    /**
     * True only for the unlock flow, the one that uses the finger-capable verify fragment.
     */
    public boolean isFingerVerifyMode() {
        return gestureType == 2;
    }
}

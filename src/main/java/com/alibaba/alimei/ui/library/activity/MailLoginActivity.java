/*
 * Hosts the login flow as a stack of fragments in one container. The first fragment depends on
 * whether an account is already logged in and whether third-party login is configured. The
 * activity tracks the top fragment in currentFragment, updated when fragments are shown and when
 * the back stack changes, and forwards activity results and redirect intents to it.
 */
package com.alibaba.alimei.ui.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.ui.library.fragment.AliMailOAuthLoginFragment;
import com.alibaba.alimei.ui.library.fragment.MailANMainLoginFragment;
import com.alibaba.alimei.ui.library.fragment.MailANNormalLoginFragment;
import com.alibaba.alimei.ui.library.fragment.ThirdLoginFragment;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.fragment.base.BaseFragment;

import app.util2.AppUtils;

import app.util4.CollectionUtils2;

import org.jetbrains.annotations.Nullable;

import app.account4.AlimeiSdkProxy;

/**
 * 登录界面
 */
public class MailLoginActivity extends BaseActivity {
    /**
     * Whichever fragment was last shown or is on top after a back-stack change; it receives
     * forwarded activity results and redirect intents.
     */
    private BaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No logged-in account gives third-party or main login; an existing account gives the
        // normal login fragment.
        if (!AlimeiSdkProxy.getAccountApi().hasAccountLogin()) {
            if (BaseComponent.getService().isThirdPartyLogin()) {
                currentFragment = new ThirdLoginFragment();
            } else {
                currentFragment = new MailANMainLoginFragment();
            }
        } else {
            currentFragment = new MailANNormalLoginFragment();
        }
        setContentView(LayoutIds2.activityMailLogin);
        // After recreation the fragment manager has already restored the container's fragment, so
        // it is reused and the fragment just built is discarded; adding it would stack a
        // duplicate.
        Fragment restored = getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer);
        if (restored instanceof BaseFragment) {
            currentFragment = (BaseFragment) restored;
        } else {
            addFragment(currentFragment);
        }
        // Keeps currentFragment pointing at the visible fragment after a back press pops the
        // stack.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment top = getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer);
                if (top instanceof BaseFragment) {
                    currentFragment = (BaseFragment) top;
                }
            }
        });
    }

    @Override
    protected void onNewIntent(@Nullable Intent intent) {
        super.onNewIntent(intent);
        // An OAuth redirect arriving as a new intent is only handled when the OAuth fragment is
        // current.
        if (currentFragment != null && currentFragment instanceof AliMailOAuthLoginFragment) {
            ((AliMailOAuthLoginFragment) currentFragment).handleRedirectIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20000 with RESULT_OK installs the new version file; every other result goes
        // to the current fragment.
        if (20000 == requestCode && Activity.RESULT_OK == resultCode) {
            AppUtils.installApk(this, AliMailMainInterface.getInterfaceImpl().getNewVersionFile(this));
        } else {
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean canSlide(float x, float y) {
        if (currentFragment != null) {
            // The fragment's answer is discarded; the method always returns false, so sliding is
            // never enabled here.
            currentFragment.canSlide(x, y);
        }
        return false;
    }

    @Override
    protected boolean isEnableActionBar() {
        return false;
    }

    public void addFragment(BaseFragment fragment) {
        showFragment(fragment, false);
    }

    /**
     * Replace swaps the container's fragment without touching the back stack. Add stacks the new
     * fragment and records a back-stack entry only when fragments already exist, so the first
     * fragment is never popped. commitAllowingStateLoss lets this run after the state has been
     * saved.
     */
    public void showFragment(BaseFragment fragment, boolean isReplace) {
        if (fragment == null) {
            return;
        }

        this.currentFragment = fragment;
        FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (isReplace) {
            ft.replace(ResourceIds.fragmentContainer,
                    currentFragment,
                    "MailLoginActivity");
        } else {
            ft.add(ResourceIds.fragmentContainer,
                    currentFragment,
                    "MailLoginActivity");
            if (!CollectionUtils2.isCollectionEmpty(fm.getFragments())) {
                ft.addToBackStack(null);
            }
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).setReorderingAllowed(true);
        }
        ft.commitAllowingStateLoss();

    }

}

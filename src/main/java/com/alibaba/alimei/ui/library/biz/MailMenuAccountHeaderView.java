/*
 * Shows the current mail account as an avatar, a display name and the account name, with an arrow
 * that flips on each tap. A single tap first notifies the registered HeaderClickCallback, then
 * animates the layout with a ToggleTransition and toggles the expanded flag. setAccount stores a
 * new account, bumps accountVersion and calls reloadAccount. reloadAccount queries the account API
 * by name and fills the views only if the reply still matches the latest account. A long press
 * copies the account name through CopyTextLongClickListener.
 */
package com.alibaba.alimei.ui.library.biz;

import android.content.Context;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.ui.library.LayoutIds;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.widget.common.AvatarImageView;

import app.util2.ViewUtils2;
import app.log4.Logger2;
import app.ui.longclick.CopyTextLongClickListener;
import app.account4.AlimeiSdkProxy;
import app.account.api.Callback2;
import transition.ToggleTransition;
import app.util6.MailUtils;

/**
 * 左图，右上左下布局<br/>
 * ---------------------<br/>
 * ---|      || Title<br/>
 * ---|AVATAR|| Subtitle<br/>
 * ---------------------<br/>
 */
public class MailMenuAccountHeaderView extends FrameLayout {

    private ViewGroup rootContainer;
    private AvatarImageView avatarView;
    private TextView displayNameView;
    private TextView accountNameView;
    private TextView arrowView;

    private HeaderClickCallback callback;

    /**
     * Tap state, 0 when collapsed and 1 when expanded; the first tap turns the arrow to 180
     * degrees and sets this to 1, and the next tap restores 0 degrees and 0.
     */
    private int expanded;

    private UserAccountModel account;
    /**
     * Incremented by setAccount; reloadAccount captures it before querying so a reply that lands
     * after a newer setAccount is dropped, e.g. captured 3 while the field is now 4.
     */
    private volatile long accountVersion;

    public MailMenuAccountHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public MailMenuAccountHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Passes -1 as defStyleAttr so both shorter constructors reach the same init path.
        this(context, attrs, -1);
    }

    public MailMenuAccountHeaderView(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflateViews(context);
        setupInteractions();
    }

    private void setupInteractions() {
        setClickable(true);
        GestureDetector gestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        Logger2.warn("MailMenuAccountHeaderView", "[onSingleTapUp] begin to switch account list and folderList");
                        if (callback != null) {
                            callback.onClick(MailMenuAccountHeaderView.this);
                        }

                        // Starting the transition before changing the rotation lets the arrow
                        // rotate smoothly instead of jumping.
                        TransitionManager.beginDelayedTransition(rootContainer, new ToggleTransition());
                        arrowView.setRotation(expanded == 0 ? 180 : 0);
                        expanded = expanded == 0 ? 1 : 0;
                        // Returning false reports the tap as unconsumed.
                        return false;
                    }
                }
        );
        // The detector's result becomes the touch listener's result; when it is false the view's
        // own onTouchEvent still runs, which the long-click listener below relies on.
        setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        setOnLongClickListener(new CopyTextLongClickListener() {
            @Nullable
            @Override
            public CharSequence getCopyText() {
                // Copies nothing while no account has been set.
                return account != null ? account.accountName : null;
            }
        });
    }

    private void inflateViews(Context context) {
        View v = View.inflate(context, LayoutIds.menuAccountHeader, null);
        avatarView = (AvatarImageView) ViewUtils2.findView(v, ResourceIds.resIdLowerM);
        displayNameView = (TextView) ViewUtils2.findView(v, ResourceIds.resIdLowerH);
        accountNameView = (TextView) ViewUtils2.findView(v, ResourceIds.resIdLowerI);
        arrowView = (TextView) ViewUtils2.findView(v, ResourceIds.resIdLowerL);

        // The inflated root doubles as the scene that tap transitions animate.
        rootContainer = (ViewGroup) v;

        // MATCH_PARENT width and WRAP_CONTENT height for the inflated header.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
        addView(v, lp);
    }

    public void reloadAccount() {
        if (account == null) {
            return;
        }

        // Name and version are captured now so the callback can tell whether the account was
        // replaced while the query ran.
        String name = account.accountName;
        long version = accountVersion;

        AlimeiSdkProxy.getAccountApi().queryAccountByName(name, new Callback2<UserAccountModel>() {
            @Override
            public void onSuccess(UserAccountModel userAccountModel) {
                // Each guard drops the reply: a null result, a version older than the latest
                // setAccount, a cleared account, or a name that no longer matches the held
                // account.
                if (userAccountModel == null) {
                    return;
                }

                if (version != accountVersion) {
                    return;
                }

                if (account == null) {
                    return;
                }

                if (!TextUtils.equals(name, account.accountName)) {
                    return;
                }
                //用新的昵称，头像覆盖旧的
                account.nickName = userAccountModel.nickName;

                // The queried model replaces the held one, so later reloads and long-press copies
                // use its name and nickname.
                account = userAccountModel;

                // Name and nickname feed both the avatar and MailUtils.getDisplayName for the
                // title line.
                avatarView.loadAvatar(account.accountName, account.nickName);
                displayNameView.setText(MailUtils.getDisplayName(
                        account.accountName, account.nickName));
                accountNameView.setText(account.accountName);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.errorWithThrowable("MailMenuAccountHeaderView", e);
            }
        });
    }

    public void setAccount(UserAccountModel account) {
        if (account == null) {
            return;
        }

        // Setting the same account name again is a no-op, with no version bump and no reload.
        if (this.account != null && TextUtils.equals(
                this.account.accountName, account.accountName)) {
            return;
        }

        this.account = account;
        this.accountVersion++;

        // The views keep their previous content until the query's reply arrives.
        reloadAccount();
    }

    public void setCallback(HeaderClickCallback callback) {
        this.callback = callback;
    }

    /**
     * Notified with this header view on every single tap, before the arrow toggles.
     */
    interface HeaderClickCallback {
        void onClick(View target);
    }

}

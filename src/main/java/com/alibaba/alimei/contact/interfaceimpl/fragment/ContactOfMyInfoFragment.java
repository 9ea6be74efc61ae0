/*
 * Runs the current account's own profile screen, a list of setting rows whose clicks log a
 * tracking event and then call ContactMyInfoPresenter or open a dialog. The presenter is built in
 * onCreate around an inner AccountInfoCallback, started in onActivityCreated and destroyed in
 * onDestroy. It reports back through that callback, which fills rows, toggles their visibility and
 * shows or dismisses the host's loading dialog. Avatar changes go through a menu dialog: picking
 * opens the image-pickup page for a result, and onActivityResult routes the gallery, crop and
 * camera results back to the presenter. Resetting shows a preview dialog and calls
 * presenter.resetAvatar only after the user confirms.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import app.analytics.ContactTracker;
import app.account2.GeneralFeatureConfigHelper;
import app.util2.ViewUtils2;
import app.dialog.BaseDialog2;
import app.account.api.FrameworkFacade;
import app.menu.MenuItem2;
import app.contact.res.ColorIds;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;
import app.util6.MailUtils;

import com.alibaba.alimei.contact.interfaceimpl.fragment.base.AbsContactBaseFragment;
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactDetailPresenter2;
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactMyInfoPresenter;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.h5interface.library.AliMailH5Interface;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.alimei.settinginterface.library.impl.activity.ImapAccountSettingsActivity;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.dialog.MenuDialog;
import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.widget.SettingAvatarItemView;
import com.alibaba.mail.base.widget.SettingItemView;

import java.util.List;

/**
 * Holds the row views found in initViews; every listener in initListeners and every callback
 * method reads them, so initViews must run before either.
 */
public class ContactOfMyInfoFragment extends AbsContactBaseFragment {

    private SettingAvatarItemView avatarItem;
    private SettingItemView nameItem;
    private SettingItemView emailItem;
    private SettingItemView accountItem;
    private SettingItemView signatureItem;
    private View syncView;
    private View feedbackView;
    private View helpView;
    private SettingItemView companyItem;

    private ContactMyInfoPresenter presenter;
    /**
     * Cached in onCreate and used for dialogs, navigation and the loading dialog, so it is null
     * until onCreate has run.
     */
    private Activity hostActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        // The presenter is assigned before the intent check, so later lifecycle methods still find
        // a non-null presenter even when parsing fails and the activity is being finished.
        presenter = new ContactMyInfoPresenter(new AccountInfoCallback());
        if (!presenter.parseIntent(hostActivity.getIntent())) {
            finishActivity();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.start();
        // The row is shown only when the feature check passes for this account. It runs after
        // start so the account name parsed in onCreate is used.
        accountItem.setVisibility(GeneralFeatureConfigHelper.isTranslationEnable(presenter.getAccountName()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the value passed to openPageForResult for the image-pickup page
        // in onAvatarMenuItemClick.
        if (1 == requestCode) {
            presenter.onGalleryResult(resultCode, data);
        } else if (69 == requestCode) {
            presenter.onCropResult(resultCode, data);
        } else if (2 == requestCode) {
            presenter.onCameraResult(resultCode, data);
        } else if (MailPageRouter.REQUEST_COMMON_SETTINGS == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            ImapAccountSettingsActivity.storeServers(presenter.getAccountName(), data);
        }
    }

    @Override
    protected int getLayoutId() {
        return ContactLayouts.myInfoFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with start in onActivityCreated.
        presenter.destroy();
    }

    @Override
    protected void initViews(View contentView) {
        avatarItem = findViewIn(contentView, ContactIds.avatarItem);
        nameItem = findViewIn(contentView, ContactIds.nameItem);
        emailItem = findViewIn(contentView, ContactIds.emailItem);
        accountItem = findViewIn(contentView, ContactIds.accountItem);
        signatureItem = findViewIn(contentView, ContactIds.signatureItem);
        companyItem = findViewIn(contentView, ContactIds.companyItem);
        syncView = findViewIn(contentView, ContactIds.syncView);
        feedbackView = findViewIn(contentView, ContactIds.feedbackView);
        helpView = findViewIn(contentView, ContactIds.helpView);
    }


    @Override
    protected void initListeners() {
        // Each listener is throttled, so rapid repeat taps do not open the same page or dialog
        // twice.
        avatarItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ContactTracker.trackMyInfoAvatarClick();
                showAvatarMenu();
            }
        });
        nameItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ContactTracker.trackMyInfoNickNameClick();
                presenter.openSendNickSettings();
            }
        });
        emailItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ContactTracker.trackSenderSettingClick();
                presenter.openDefaultSenderSettings();
            }
        });
        accountItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ContactTracker.trackTranslationSettingClick();
                presenter.openTranslationSettings();
            }
        });
        signatureItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ContactTracker.trackSmimeSettingClick();
                presenter.openSmimeSettings();
            }
        });
        companyItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ContactTracker.trackImapSettingClick();
                presenter.checkImapConfig2();
            }
        });

        syncView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ContactTracker.trackResetDataClick();
                // The reset-data row starts presenter.showAvatarDialog.
                presenter.showAvatarDialog();
            }
        });
        feedbackView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The theme color is appended as lowercase hex with no padding, so alpha is
                // included; for example, a color of 0xFF336699 adds "ff336699".
                String url = "https://support.example/freemail/detail.vm?knoId=1060213486&color="
                        + Integer.toHexString(getResources().getColor(ColorIds.feedbackColor));
                AliMailH5Interface.getInterfaceImpl().nav2FeedbackPage(hostActivity, url);
            }
        });
        helpView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ContactTracker.trackLogoutClick();
                // The logout row starts presenter.showResetAvatarDialog.
                presenter.showResetAvatarDialog();
            }
        });
    }

    @Override
    public void onGranted(List<String> permissions, boolean result) {
        // The result flag is dropped; only the permission list is passed to the presenter, which
        // must work out from it what was granted.
        presenter.onPermissionsResult(permissions);
    }

    private void showAvatarMenu() {
        MenuDialog dialog = MenuDialog.create(hostActivity);
        MenuItem2 pickItem = MenuItem2.ofTitle(77, getString(StringResIds.pickAvatar));
        MenuItem2 resetItem = MenuItem2.ofTitle(78, getString(StringResIds.resetAvatar));
        dialog.setTitleText(getString(StringResIds.avatarMenuTitle));
        dialog.addItems(pickItem, resetItem);
        // The listener receives the clicked item and the dialog, and onAvatarMenuItemClick
        // dispatches on the action ids set just above.
        dialog.setMenuItemClickListener((item, dialog1) -> onAvatarMenuItemClick(item, dialog1));
        dialog.show();
    }

    private void onAvatarMenuItemClick(MenuItem2 item, MenuDialog dialog) {
        // 77: pick a new avatar, 78: reset the avatar
        switch (item.getAction()) {
            case 77:
                ContactTracker.trackSetAvatar();
                // Request code 1 brings the picked image back through onActivityResult into
                // presenter.onGalleryResult.
                openPageForResult("/imagepickup", null, 1);
                break;
            case 78:
                ContactTracker.trackResetAvatar();
                // Resetting does not happen here; it waits for the confirm button in the preview
                // dialog.
                showProfileDialog();
                break;
        }
    }

    /**
     * Static because it touches only the dialog it is given: it closes it without resetting
     * anything.
     */
    private static void onDialogCancel(BaseDialog2 dialog, View clickedView) {
        dialog.dismiss();
    }

    private void showProfileDialog() {
        UserAccountModel userAccountModel = FrameworkFacade.getDataStore().getAccountByName(presenter.getAccountName());
        if (userAccountModel == null) {
            // With no stored account for the current name, no dialog is shown and the avatar stays
            // as it is.
            return;
        }

        String accountNickName = userAccountModel.nickName;
        // An empty nickname falls back to the part of the account address before the at sign, so
        // the preview has a name to draw from.
        String nickName = TextUtils.isEmpty(accountNickName) ? MailUtils.getLocalPart(userAccountModel.accountName) : accountNickName;

        BaseDialog2 dialog = BaseDialog2.create2(hostActivity);
        View contentView = View.inflate(hostActivity, ContactLayouts.avatarDialog, null);
        AvatarImageView imgCover = ViewUtils2.findView(contentView, ContactIds.avatarImage);
        // Draws a generated avatar from the name and address, previewing what the reset avatar
        // will look like.
        imgCover.selfDraw(nickName, userAccountModel.accountName);
        dialog.setCustomView(contentView);
        // The neutral button confirms the reset and the positive button cancels, so the button
        // roles are the reverse of their usual meaning.
        dialog.addNeutralButton(getString(StringResIds.confirmReset), (clickedView) -> onAvatarClearConfirmed(dialog, clickedView));
        dialog.addPositiveButton(getString(StringResIds.cancel), (clickedView) -> onDialogCancel(dialog, clickedView));
        dialog.show();
    }

    private void onAvatarClearConfirmed(BaseDialog2 dialog, View clickedView) {
        dialog.dismiss();
        presenter.resetAvatar();
    }

    /**
     * Receives the presenter's results and applies them to this fragment's views; it reaches the
     * outer fragment's fields directly, so it is only valid while the fragment's views exist.
     */
    public class AccountInfoCallback extends ContactDetailPresenter2 {

        AccountInfoCallback() {
        }

        @Override
        public void showEmpty() {
            // Skips the dialog call once the fragment is no longer active, so a late callback does
            // not touch a host that is going away.
            if (!isActive()) {
                return;
            }

            if (hostActivity instanceof BaseActivity) {
                ((BaseActivity) hostActivity).dismissLoadingDialog();
            }
        }

        @Override
        public void hideLoading() {
            // Fills the avatar row from the stored account's nickname; when no account is stored
            // under the name, the local part of the account name is used instead.
            String accountName = presenter.getAccountName();
            UserAccountModel userAccount = FrameworkFacade.getDataStore().getAccountByName(accountName);
            if (userAccount != null) {
                avatarItem.setAvatarWithSecondary(accountName, presenter.getAccountName(), userAccount.nickName);
            } else {
                avatarItem.setAvatarWithSecondary(accountName, presenter.getAccountName(),
                        MailUtils.getLocalPart(presenter.getAccountName()));
            }
        }

        @Override
        public void showError(String title) {
            setTitle(title);

            // The title string is used both as the screen title and as an account name to look up.
            UserAccountModel account = FrameworkFacade.getDataStore().getAccountByName(title);
            String name = account == null ? MailUtils.getLocalPart(title)
                    : account.nickName;
            // For a valid account the company row is hidden and the avatar shown; feedback appears
            // only for a stored account that is not a company account. For an invalid one, the
            // avatar, email and feedback rows are all hidden.
            if (app.account.util.MailUtils.isValidAccount(title)) {
                companyItem.setVisibility(View.GONE);
                avatarItem.setAvatar(title, name);
                if (account == null || account.isCompanyAccount()) {
                    feedbackView.setVisibility(View.GONE);
                } else {
                    feedbackView.setVisibility(View.VISIBLE);
                }
            } else {
                avatarItem.setVisibility(View.GONE);
                emailItem.setVisibility(View.GONE);
                feedbackView.setVisibility(View.GONE);
            }
        }

        @Override
        public void showContact(ContactModel contact) {
            if (contact == null) {
                return;
            }

            // The name row takes the first non-empty of mailDisplayName, name and defaultName; if
            // all three are empty, its previous text is kept.
            if (!TextUtils.isEmpty(contact.mailDisplayName)) {
                nameItem.setDescription(contact.mailDisplayName);
            } else if (!TextUtils.isEmpty(contact.name)) {
                nameItem.setDescription(contact.name);
            } else if (!TextUtils.isEmpty(contact.defaultName)) {
                nameItem.setDescription(contact.defaultName);
            }

            // The sender row prefers defaultSenderMail and falls back to contact.email, which is
            // set even when empty or null.
            if (!TextUtils.isEmpty(contact.defaultSenderMail)) {
                emailItem.setDescription(contact.defaultSenderMail);
            } else {
                emailItem.setDescription(contact.email);
            }
        }

        @Override
        public void showDescription(String title, String description) {
            if (!isActive()) {
                return;
            }
            // Only a BaseActivity host can show the loading dialog; any other host silently gets
            // nothing.
            if (hostActivity instanceof BaseActivity) {
                ((BaseActivity) hostActivity).showLoadingDialog(title, description);
            }
        }

        @Override
        public void onClose() {
            finishActivity();
        }

        @Override
        public Activity getHostActivity() {
            return hostActivity;
        }

        @Override
        public boolean isActive() {
            return ContactOfMyInfoFragment.this.isActive();
        }

        @Override
        public void showGroups(String... groups) {
            // The strings passed in are treated as permission names and requested through the
            // fragment, and the result arrives in onGranted.
            requestPermission(groups);
        }

        @Override
        public void setRefreshing(boolean show) {
            // Shows or hides the signature row rather than a refresh indicator.
            signatureItem.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

}

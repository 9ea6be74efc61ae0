/*
 * Opens the mail app's screens by building a URL from AppInfo.schemeBase plus a page path and
 * handing it to ActivityRouter, with each screen's inputs packed into a Bundle under fixed string
 * keys. Most methods build the Bundle and route in one step, and a few route for a result with a
 * caller-given request code. openCommonSettings first queries the stored account so it can prefill
 * server details. The attachment preview entry points all end in one method: the single-item and
 * header variants wrap or derive their arguments and delegate to it. The class keeps no state
 * besides one request-code constant.
 */
package com.alibaba.alimei.ui.library;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import app.account.api.FrameworkFacade;
import app.account.util.AttachmentForbiddenChecker;
import app.log3.AccountUtils;
import app.route.ActivityRouter;
import app.route.AppInfo;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.ui.library.imap.model.CommonConfig;
import com.alibaba.alimei.ui.library.imap.model.CommonSetting;
import com.alibaba.alimei.sdk.model.MailExtendHeaderModel;
import com.alibaba.alimei.sdk.model.MailTagModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MailPageRouter {

    public static void openAddOrUpdateTag(Context context, String accountName, MailTagModel tagModel) {
        // The capacity hint of 2 matches the two entries put below.
        Bundle extras = new Bundle(2);
        extras.putString("account_name", accountName);
        extras.putParcelable("mail_tag_model_key", tagModel);
        // schemeBase is concatenated inline here, which gives the same URL form buildRoutePath
        // returns.
        ActivityRouter.openUrlWithExtras(context, AppInfo.schemeBase + "/addorupdatetag", extras);
    }

    public static void openMailSearch(Context context, String accountName) {
        // Passes a null text and scope 0, so the search opens on the all tab with no preset text.
        openMailSearch(context, accountName, null, 0);
    }

    /** The search screen with a text to search for and its tab (0 all, 1 contact, 2 subject, 3 text, 4 attachment). */
    public static void openMailSearch(Context context, String accountName, String text, int scope) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        bundle.putString("search_text", text);
        bundle.putInt("search_scope", scope);
        ActivityRouter.openUrlWithExtras(context, buildRoutePath("/page/mailsearch"), bundle);
    }

    public static void openMailCommunicate(Context context, String accountName, String address) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        bundle.putString("mail_target_mail", address);
        ActivityRouter.openUrlWithExtras(context, buildRoutePath("/page/mailcommunicate"), bundle);
    }

    public static void openModifyPassword(Context context, String accountName) {
        Bundle extras = new Bundle(1);
        extras.putString("account_name", accountName);
        ActivityRouter.openUrlWithExtras(context, AppInfo.schemeBase + "/modifypassword", extras);
    }

    /**
     * The caller's Bundle goes through untouched, so the caller decides which keys the settings
     * page receives.
     */
    public static void openWriteMailSettings(Activity activity, Bundle bundle, int requestCode) {
        ActivityRouter.openUrlForResult(activity, AppInfo.schemeBase + "/writemailsetting", bundle, requestCode);
    }

    public static void openAddCommonPhraseForResult(Fragment fragment, String account, int requestCode) {
        Bundle extras = new Bundle(1);
        extras.putString("account_name", account);
        // Routes from the fragment rather than an activity, with the caller's request code.
        ActivityRouter.openUrlInFragmentForResult(fragment, AppInfo.schemeBase + "/mailaddcommonpharse", extras, requestCode);
    }

    /** The request code under which CommonSettingsActivity's CommonConfig result comes back. */
    public static final int REQUEST_COMMON_SETTINGS = 1011;

    /**
     * Opens the server settings page with what CommonSettingsActivity reads: the address, and for
     * a stored account its password and servers. From an activity it opens for a result.
     */
    public static void openCommonSettings(Context context, String account) {
        // Capacity 4 covers the most entries ever put: the two address keys, plus password and
        // config when a stored account has both ports.
        Bundle extras = new Bundle(4);
        extras.putString("account_name", account);
        // The same address is stored twice, under account_name and under the common email key.
        extras.putString("com.alibaba.alimei.demo.common.email", account);
        // The account lookup is synchronous, so it runs on the calling thread before anything
        // opens.
        UserAccountModel model = FrameworkFacade.getAccountApi().queryAccountByNameSync(account);
        // Prefill needs a stored account with both ports set. An unknown address, or one missing
        // either port, opens the page with only the two address entries.
        if (model != null && model.incomingPort != null && model.smtpPort != null) {
            extras.putString("com.alibaba.alimei.demo.common.password", model.incomingPassword);
            // The incoming security value is 2 when incomingSsl is true and 1 otherwise.
            // smtpSecurityType 1 maps to 2 and any other value maps to 1. A port string that isn't
            // a number makes Integer.parseInt throw, and then no page opens.
            extras.putParcelable("com.alibaba.alimei.demo.common.config", new CommonConfig(AccountUtils.getDomain(account),
                    new CommonSetting(model.incomingServer, Integer.parseInt(model.incomingPort), model.incomingSsl ? 2 : 1),
                    new CommonSetting(model.smtpServer, Integer.parseInt(model.smtpPort), model.smtpSecurityType == 1 ? 2 : 1), null));
        }
        // Only an Activity can open for a result, so any other Context, such as the application
        // context, opens the page without a result coming back.
        if (context instanceof Activity) {
            ActivityRouter.openUrlForResult((Activity) context, buildRoutePath("/commonsetting"), extras, REQUEST_COMMON_SETTINGS);
        } else {
            ActivityRouter.openUrlWithExtras(context, buildRoutePath("/commonsetting"), extras);
        }
    }

    public static void openTranslateSettings(Context context, String accountName) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        ActivityRouter.openUrlWithExtras(context, buildRoutePath("/page/translatesetting"), bundle);
    }

    public static void openSecondVerifyLogin(Activity activity, String mAccountName, String mMobile, String mFrom, int requestCode, String failure) {

        // Capacity 4 matches the four entries put below.
        Bundle bundle = new Bundle(4);
        bundle.putString("mail_failure_key", failure);
        bundle.putString("account_name", mAccountName);
        bundle.putString("mail_session_key", mMobile);
        bundle.putString("mail_phone_key", mFrom);
        ActivityRouter.openUrlForResult(activity, AppInfo.schemeBase + "/secondverifylogin", bundle, requestCode);
    }

    public static void openAttachmentPreview(Context context, String account, String mailId, List<AttachmentModel> attachments, int selectIndex, boolean isForbidden, boolean isLocalEml) {
        Bundle bundle = new Bundle();
        // The cast needs the list to be an ArrayList at runtime; any other List type throws
        // ClassCastException here.
        bundle.putParcelableArrayList("extra_attachment_param", (ArrayList<? extends Parcelable>) attachments);
        bundle.putInt("extra_index", selectIndex);
        bundle.putString("server_id", mailId);
        bundle.putString("account_name", account);
        // The caller's forbidden flag is passed under the save-forbidden key.
        bundle.putBoolean("extra_preview_forbidden_save", isForbidden);
        bundle.putBoolean("eml_mail", isLocalEml);
        ActivityRouter.openUrlWithExtras(context, buildRoutePath("/attachmentpreview"), bundle);
    }

    /**
     * Prefixes the scheme base, so "/attachmentpreview" becomes AppInfo.schemeBase followed by
     * "/attachmentpreview".
     */
    private static String buildRoutePath(String routePath) {
        return AppInfo.schemeBase + routePath;
    }

    public static void openAttachmentPreviewSingle(Context context, String account, String mailId, AttachmentModel model, MailExtendHeaderModel headModel) {
        // The item is wrapped in a new ArrayList so that the ArrayList cast in
        // openAttachmentPreview holds. Index 0 selects the only item.
        List<AttachmentModel> list = new ArrayList<>(Arrays.asList(model));
        openAttachmentPreviewWithHeader(context, account, mailId, list, 0, headModel);
    }

    public static void openAttachmentPreviewWithHeader(Context context, String account, String mailId, List<AttachmentModel> attachments, int selectIndex, MailExtendHeaderModel headModel) {
        // The forbidden flag comes from the mail's extended header, and this path always passes
        // false for a local eml.
        boolean isForbidden = AttachmentForbiddenChecker.isForbidden(headModel);
        openAttachmentPreview(context, account, mailId, attachments, selectIndex, isForbidden, false);
    }

    public static void openAccountSort(Context context) {
        // No extras are sent, so the sort page gets only the URL.
        ActivityRouter.openUrl(context, buildRoutePath("/page/mailaccountsort"));
    }

    public static void openLoginPage(Context context) {
        // An empty Bundle means the login page opens with no arguments.
        openLoginPageWithArgs(context, new Bundle());
    }

    public static void openLoginPageWithArgs(Context context, Bundle bundle) {
        ActivityRouter.openUrlWithExtras(context, buildRoutePath("/page/login"), bundle);
    }
}

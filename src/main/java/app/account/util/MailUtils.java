/*
 * Mail helpers for the signed-in account: they build a quoted-mail HTML header, join recipient
 * names, gather a user's alias addresses, test login and organisation, rewrite inline images, and
 * share text or links. Alias lookup starts in getAliasMailsLocalFirst. It seeds a set with the
 * lowercased account name and adds the local self-contact's aliases, POP and SMTP addresses. It
 * may then pass that same set to fetchAliasMailsFromServer, which clears and refills it from the
 * server, and each path ends by handing the caller a list copy. setCurrentAccountName fills the
 * static name and enterprise flag that getCurrentAccountName2 and isEnterpriseAccount read.
 */
package app.account.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alibaba.alimei.contact.api.ContactAdditionalApi;
import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.UserSelfContactModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.data.contact.PopAccounts;
import com.alibaba.alimei.restfulapi.data.contact.SmtpAccounts;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.contact.ContactFacade;
import app.account.api.Callback2;
import app.log4.Logger2;
import app.util4.CollectionUtils2;
import app.util4.NetworkUtils2;
import app.webview.StringResources;
import app.util2.AppUtils;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;

public class MailUtils {

    /**
     * When the runtime supports a method's key, most methods hand the call to this object with the
     * same arguments and return its result instead of running their own body.
     */
    private static transient IpChange $ipChange;

    /**
     * Cache written only by setCurrentAccountName; while it is empty or null,
     * getCurrentAccountName2 asks the account API instead.
     */
    private static String currentAccountName;

    /**
     * Set together with currentAccountName from isCommonAccount2; it stays false until a first
     * name has been set.
     */
    private static boolean enterpriseAccount;

    /**
     * Builds the header of a quoted mail inside a blockquote: sender, date, To list and subject,
     * each with its label taken from resources. A null context or model gives "". Only these lines
     * and the quotedMailHint text go into the quote; no mail body is appended here.
     */
    public static String buildQuotedMailHtml(Context context, MailDetailModel model) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2052466019")) {
            return (String) ipChange.ipc$dispatch("-2052466019", new Object[]{context, model});
        }
        // Stays empty when the mail has no sender model, so the encoded angle brackets then
        // enclose nothing.
        String replyTo = "";
        if (context == null || model == null) {
            return "";
        }
        String senderName = model.getFromName();
        AddressModel sender = model.getFrom();
        if (sender != null) {
            replyTo = sender.address;
        }
        Resources resources = context.getResources();
        StringBuilder builder = new StringBuilder();
        builder.append("<br>");
        builder.append("<br>");
        builder.append("<blockquote>");
        builder.append("--------------------------------------------");
        builder.append("<br>");
        // Name and address are HTML-escaped inside encoded angle brackets, so "Ann" and "a@x"
        // render as Ann&lt;a@x&gt;.
        builder.append(resources.getString(StringResources.mailFromLabel)).append(": ").append(htmlText(senderName) + "&lt;" + htmlText(replyTo) + "&gt;").append("<br>");
        // Shows the date, year and 24-hour time.
        builder.append(resources.getString(StringResources.mailDateLabel)).append(": ").append(DateUtils.formatDateTime(context, model.timeStamp, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_24HOUR)).append("<br>");
        builder.append(resources.getString(StringResources.mailToLabel)).append(": ").append(formatAddresses(model.to)).append("<br>");
        builder.append(resources.getString(StringResources.mailSubjectLabel)).append(htmlText(model.subject)).append("<br>");
        builder.append("<br>");
        builder.append("<div style=\"padding: 16px; line-height: 20px; color: rgb(51, 51, 51); background-color: rgb(242, 242, 242);\">");
        builder.append(resources.getString(StringResources.quotedMailHint));
        builder.append("</div>");
        builder.append("</blockquote>");
        return builder.toString();
    }

    /**
     * Delegates to AccountUtils.checkOverseaAccount; the answer reaches the caller only through
     * callback2.
     */
    public static void checkAccountExists(String accountName, Callback2<Boolean> callback2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1438486999")) {
            ipChange.ipc$dispatch("-1438486999", new Object[]{accountName, callback2});
        } else {
            AccountUtils.checkOverseaAccount(accountName, callback2);
        }
    }

    /**
     * Asks the server for the self-contact and rewrites aliasMails in place, so the set passed in
     * by getAliasMailsLocalFirst changes too. An empty account name or a null set returns without
     * any callback. Every success path hands callback2 a new ArrayList built from the set at that
     * moment.
     */
    private static void fetchAliasMailsFromServer(String accountName, Set<String> aliasMails, Callback2<List<String>> callback2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1220621202")) {
            ipChange.ipc$dispatch("1220621202", new Object[]{accountName, aliasMails, callback2});
            return;
        }
        if (TextUtils.isEmpty(accountName) || aliasMails == null) {
            return;
        }
        Callback2<UserSelfContactModel> callback = new Callback2<UserSelfContactModel>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(UserSelfContactModel result) {
                IpChange ipChange2 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange2, "156625484")) {
                    ipChange2.ipc$dispatch("156625484", new Object[]{this, result});
                    return;
                }
                // No server record: the set is delivered unchanged, still holding what the local
                // step collected.
                if (result == null) {
                    Logger2.verbose("MailUtils", "getAliasMailFromServer from server fail: aliasMails: " + String.valueOf(aliasMails));
                    if (callback2 != null) {
                        callback2.onSuccess(new ArrayList(aliasMails));
                        return;
                    }
                    return;
                }
                // Server data replaces the locally collected aliases
                aliasMails.clear();
                // After the clear, the account's own name remains only if the server lists it: a
                // local set {ann@x, a2@x} with server aliases [a3@x] gives [a3@x].
                if (result.aliases != null && !result.aliases.isEmpty()) {
                    aliasMails.addAll(result.aliases);
                }
                // POP and SMTP account addresses count as aliases too; the set keeps one copy of
                // any address that is repeated across the three lists.
                if (result.popAccounts != null && !result.popAccounts.isEmpty()) {
                    Iterator<PopAccounts> it = result.popAccounts.iterator();
                    while (it.hasNext()) {
                        aliasMails.add(it.next().getPopAccount());
                    }
                }
                if (result.smtpAccounts != null && !result.smtpAccounts.isEmpty()) {
                    Iterator<SmtpAccounts> it2 = result.smtpAccounts.iterator();
                    while (it2.hasNext()) {
                        aliasMails.add(it2.next().getSmtpAccounts());
                    }
                }
                Logger2.verbose("MailUtils", "getAliasMailFromServer from server fail: aliasMails: " + String.valueOf(aliasMails));
                if (callback2 != null) {
                    callback2.onSuccess(new ArrayList(aliasMails));
                }
            }

            @Override
            public void onException(AlimeiSdkException exp) {
                IpChange ipChange2 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange2, "-574328940")) {
                    ipChange2.ipc$dispatch("-574328940", new Object[]{this, exp});
                    return;
                }
                Logger2.error("MailUtils", "MailUtils.getAliasMailsFromServer", exp);
                // Failures reach the caller as onException, and no list is delivered in that case.
                if (callback2 != null) {
                    callback2.onException(exp);
                }
            }
        };
        ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
        // Without a ContactApi for the account, the current set is delivered as is.
        if (contactApi != null) {
            contactApi.getUserSelfContactFromServer(callback);
        } else {
            Logger2.verbose("MailUtils", "MailUtils.getAliasMailFromServer get ContactApi fail for accountName: " + accountName);
            if (callback2 != null) {
                callback2.onSuccess(new ArrayList(aliasMails));
            }
        }
    }

    /**
     * Runs the local-first lookup with fetchFromServer false, so local data is normally used;
     * getAliasMailsLocalFirst still asks the server when the local record is missing.
     */
    public static void getAliasMails(String account2, Callback2<List<String>> callback2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1246226383")) {
            ipChange.ipc$dispatch("-1246226383", new Object[]{account2, callback2});
        } else {
            getAliasMailsLocalFirst(account2, false, callback2);
        }
    }

    /**
     * Collects the addresses the account can send as; the list has no fixed order because it is
     * copied from a HashSet. An empty name gives an empty list. A name for which isValidAccount is
     * false gives only its lowercased form, e.g. "Ann@X" gives ["ann@x"].
     */
    public static void getAliasMailsLocalFirst(final String accountName, final boolean fetchFromServer, final Callback2<List<String>> callback2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "782187197")) {
            ipChange.ipc$dispatch("782187197", new Object[]{accountName, fetchFromServer, callback2});
            return;
        }
        if (TextUtils.isEmpty(accountName)) {
            if (callback2 != null) {
                callback2.onSuccess(new ArrayList(0));
                return;
            }
            return;
        }
        final Set<String> aliasSet = new HashSet<>();
        // Seeding keeps the account itself in the result even without contact data. Later entries
        // are added as given, and the set compares them case-sensitively.
        aliasSet.add(accountName.toLowerCase());
        if (!isValidAccount(accountName)) {
            if (callback2 != null) {
                callback2.onSuccess(new ArrayList(aliasSet));
                return;
            }
            return;
        }
        Callback2<UserSelfContactModel> callback = new Callback2<UserSelfContactModel>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(UserSelfContactModel result) {
                IpChange ipChange2 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange2, "1110854379")) {
                    ipChange2.ipc$dispatch("1110854379", new Object[]{this, result});
                    return;
                }
                // No local record: when fetchFromServer is false the caller first gets the seeded
                // set. The server fetch then runs either way and reports through the same
                // callback2.
                if (result == null) {
                    if (callback2 != null && !fetchFromServer) {
                        callback2.onSuccess(new ArrayList(aliasSet));
                    }
                    MailUtils.fetchAliasMailsFromServer(accountName, aliasSet, callback2);
                    return;
                }
                if (result.aliases != null && !result.aliases.isEmpty()) {
                    aliasSet.addAll(result.aliases);
                }
                if (result.popAccounts != null && !result.popAccounts.isEmpty()) {
                    Iterator<PopAccounts> it = result.popAccounts.iterator();
                    while (it.hasNext()) {
                        aliasSet.add(it.next().getPopAccount());
                    }
                }
                if (result.smtpAccounts != null && !result.smtpAccounts.isEmpty()) {
                    Iterator<SmtpAccounts> it2 = result.smtpAccounts.iterator();
                    while (it2.hasNext()) {
                        aliasSet.add(it2.next().getSmtpAccounts());
                    }
                }
                // Stops at local data when offline or when the server was not requested. With
                // fetchFromServer true and a network, the server's list replaces the local one.
                if (!NetworkUtils2.isNetworkAvailable(MailFacade.getContext()) || !fetchFromServer) {
                    if (callback2 != null) {
                        callback2.onSuccess(new ArrayList(aliasSet));
                        return;
                    }
                    return;
                }
                MailUtils.fetchAliasMailsFromServer(accountName, aliasSet, callback2);
            }

            @Override
            public void onException(AlimeiSdkException exp) {
                IpChange ipChange2 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange2, "534486259")) {
                    ipChange2.ipc$dispatch("534486259", new Object[]{this, exp});
                    return;
                }
                Logger2.error("MailUtils", "MailUtils.getAliasMails", exp);
                if (callback2 != null) {
                    callback2.onException(exp);
                }
            }
        };
        ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
        // Without a ContactApi, only the seeded lowercased name is delivered.
        if (contactApi != null) {
            contactApi.getUserSelfContactFromLocal(callback);
        } else {
            Logger2.verbose("MailUtils", "MailUtils.getAliasMails get ContactApi fail for accountName: " + accountName);
            if (callback2 != null) {
                callback2.onSuccess(new ArrayList(aliasSet));
            }
        }
    }

    /**
     * Joins the display names of the To and then the Cc recipients with "、", keeping the first
     * entry for each exact address string; a null mail gives "". Example: To [a@x, b@x] and Cc
     * [b@x, c@x] give "A、B、C" when those are their display names.
     */
    public static String getAllRecipients(MailDetailModel mailDetailModel) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1926877272")) {
            return (String) ipChange.ipc$dispatch("1926877272", new Object[]{mailDetailModel});
        }
        if (mailDetailModel == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Set<String> addressSet = new HashSet<>();
        List<AddressModel> userList = new ArrayList<>();
        if (!CollectionUtils2.isCollectionEmpty(mailDetailModel.to)) {
            for (AddressModel addressModel : mailDetailModel.to) {
                if (addressModel != null && !addressSet.contains(addressModel.address)) {
                    addressSet.add(addressModel.address);
                    userList.add(addressModel);
                }
            }
        }
        if (!CollectionUtils2.isCollectionEmpty(mailDetailModel.cc)) {
            for (AddressModel addressModel2 : mailDetailModel.cc) {
                if (addressModel2 != null && !addressSet.contains(addressModel2.address)) {
                    addressSet.add(addressModel2.address);
                    userList.add(addressModel2);
                }
            }
        }
        // index counts the entries already written, so the separator follows all of them but the
        // last.
        int index = 0;
        for (AddressModel addressModel3 : userList) {
            index++;
            if (addressModel3 != null) {
                sb.append(app.util6.MailUtils.getDisplayName(addressModel3.address, addressModel3.getName()));
                if (index < userList.size()) {
                    sb.append("、");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the cached name when it is non-empty; otherwise it asks the account API on each call
     * and does not cache the answer.
     */
    public static String getCurrentAccountName2() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "705458105") ? (String) ipChange.ipc$dispatch("705458105", new Object[0]) : !TextUtils.isEmpty(currentAccountName) ? currentAccountName : AlimeiSdkProxy.getAccountApi().getCurrentAccountName();
    }

    /**
     * Only null gets the default (the current account's nickname, else defaultNickname); an empty
     * nickname is returned as is.
     */
    public static String getDisplayNameOrDefault(String nickname) {
        IpChange ipChange = $ipChange;
        com.alibaba.alimei.framework.model.UserAccountModel account = nickname == null ? AlimeiSdkProxy.getAccountApi().getCurrentUserAccount() : null;
        return AndroidInstantRuntime.support(ipChange, "-419271075") ? (String) ipChange.ipc$dispatch("-419271075", new Object[]{nickname}) : nickname != null ? nickname
                : account != null && !TextUtils.isEmpty(account.nickName) ? account.nickName : AlimeiSdkProxy.getContext().getString(StringResources.defaultNickname);
    }

    /**
     * An empty name gives false without asking the account API.
     */
    public static boolean isAccountLoggedIn(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1886935970")) {
            return ((Boolean) ipChange.ipc$dispatch("1886935970", new Object[]{accountName})).booleanValue();
        }
        return (TextUtils.isEmpty(accountName) || !AlimeiSdkProxy.getAccountApi().hasLogin(accountName)) ? false : true;
    }

    /**
     * Returns the flag cached by setCurrentAccountName without recomputing it, so it follows the
     * last name set rather than getCurrentAccountName2's fallback.
     */
    public static boolean isEnterpriseAccount() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1580385355") ? ((Boolean) ipChange.ipc$dispatch("-1580385355", new Object[0])).booleanValue() : enterpriseAccount;
    }

    public static boolean isLoggedIn() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "787275930") ? ((Boolean) ipChange.ipc$dispatch("787275930", new Object[0])).booleanValue() : AlimeiSdkProxy.getAccountApi().hasAccountLogin();
    }

    public static boolean isSameOrg(String user, String contact) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1128669184")) {
            return ((Boolean) ipChange.ipc$dispatch("-1128669184", new Object[]{user, contact})).booleanValue();
        }
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(contact)) {
            return false;
        }
        if (!isValidAccount(user)) {
            return false;
        }
        if (TextUtils.equals(app.util6.MailUtils.getDomain(user), app.util6.MailUtils.getDomain(contact))) {
            return true;
        }
        ContactAdditionalApi contactAdditionalApi = ContactFacade.getContactAdditionalApi();
        if (contactAdditionalApi == null) {
            Logger2.verbose("MailUtils", "isSameOrg fail for contactAdditionalApi is null");
            return false;
        }
        return !contactAdditionalApi.isExternalArea(user, contact);
    }

    /**
     * True exactly when AlimeiSdkProxy.isCommonAccount2 is false; the same test sets the
     * enterprise flag in setCurrentAccountName.
     */
    public static boolean isValidAccount(String account2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1566098625")) {
            return ((Boolean) ipChange.ipc$dispatch("-1566098625", new Object[]{account2})).booleanValue();
        }
        return !AlimeiSdkProxy.isCommonAccount2(account2);
    }

    /**
     * Empty names are ignored and repeating the current name does nothing, so the flag update and
     * the URL refresh run only on a change.
     */
    public static void setCurrentAccountName(String name) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "352358213")) {
            ipChange.ipc$dispatch("352358213", new Object[]{name});
            return;
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (!TextUtils.equals(name, currentAccountName)) {
            currentAccountName = name;
            enterpriseAccount = !AlimeiSdkProxy.isCommonAccount2(name);
            AccountUtils.refreshMailAccountUrlsIfStale(name);
        }
    }

    /**
     * When the checked package is installed, sends the text to it as text/plain; otherwise it
     * opens the fixed download URL in whichever app handles it. A null context does nothing.
     */
    public static void shareToDingTalk(Context context, String text) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1286903898")) {
            ipChange.ipc$dispatch("1286903898", new Object[]{context, text});
            return;
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        if (AppUtils.isPackageInstalled("com.alibaba.android.rimet")) {
            intent.setAction("android.intent.action.SEND");
            intent.setPackage("com.alibaba.android.rimet");
            intent.putExtra("android.intent.extra.TEXT", text);
            intent.setType("text/plain");
        } else {
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://h5.dingtalk.com/base/download.html"));
        }
        // Binds the send intent to the package, while the view intent stays open to any handler.
        if ("android.intent.action.SEND".equals(intent.getAction())) {
            intent.setPackage("com.alibaba.android.rimet");
        }
        context.startActivity(intent);
    }

    /**
     * Starts the signature sync for the account. An empty name or a missing MailApi does nothing,
     * and no result is reported either way.
     */
    public static void startSyncSignature(String account2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1712419275")) {
            ipChange.ipc$dispatch("1712419275", new Object[]{account2});
        } else {
            if (TextUtils.isEmpty(account2)) {
                return;
            }
            MailApi mailApi = AlimeiSdkProxy.getMailApi(account2);
            if (mailApi != null) {
                mailApi.startSyncSignatureMais();
            }
        }
    }

    /**
     * Removes script elements, so that script in a sender's HTML does not run in a script-enabled
     * web view. Null stays null.
     */
    public static String removeScripts(String html) {
        return html == null ? null : html.replaceAll("<script[^>]*?>[\\s\\S]*?</script>", "");
    }

    /**
     * Points each src="cid:<contentId>" in the HTML at the contentUri of an attachment that has
     * both values. Empty HTML or null attachments return the input unchanged.
     */
    public static String replaceCidImages(String html, List<AttachmentModel> attachments) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1761450077")) {
            return (String) ipChange.ipc$dispatch("1761450077", new Object[]{html, attachments});
        }
        if (TextUtils.isEmpty(html)) {
            return html;
        }
        if (attachments != null) {
            try {
                // Point inline "cid:" image sources at the attachment's content URI
                for (AttachmentModel attachment : attachments) {
                    if (!TextUtils.isEmpty(attachment.contentId) && !TextUtils.isEmpty(attachment.contentUri)) {
                        html = html.replaceAll("\\s+(?i)src=\"cid(?-i):\\Q" + attachment.contentId + "\\E\"", " src=\"" + attachment.contentUri + "\"");
                    }
                }
            } catch (Exception ex) {
                Logger2.errorWithThrowable("MailUtils", ex);
            }
        }
        return html;
    }

    /**
     * Renders "Name &lt;addr&gt;" entries joined by ", ", skipping null entries; names come from
     * address and alias. Null, empty or failing input gives "". Example: two entries give "A
     * &lt;a@x&gt;, B &lt;b@y&gt;".
     */
    private static String formatAddresses(List<AddressModel> list) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1328296254")) {
            return (String) ipChange.ipc$dispatch("1328296254", new Object[]{list});
        }
        if (list != null && !list.isEmpty()) {
            try {
                StringBuilder builder = new StringBuilder();
                for (AddressModel mail : list) {
                    if (mail != null) {
                        builder.append(htmlText(app.util6.MailUtils.getDisplayName(mail.address, mail.alias)));
                        builder.append(" ");
                        builder.append("&lt;");
                        builder.append(htmlText(mail.address));
                        builder.append("&gt;");
                        builder.append(", ");
                    }
                }
                // Drop the trailing ", "
                if (builder.length() > 2) {
                    builder.delete(builder.length() - 2, builder.length());
                }
                return builder.toString();
            } catch (Throwable th) {
                Logger2.errorWithThrowable("MailUtils", th);
                return "";
            }
        }
        return "";
    }

    /**
     * String.valueOf turns null into the text "null" before encoding, so a null value renders as
     * "null" and nothing throws.
     */
    private static String htmlText(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Offers the link through the system share sheet.
     */
    public static void shareUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}

/*
 * Decides whether a link tapped in a mail opens straight in the in-app web view or only after a
 * warning the user must confirm. handleUrlJump checks its inputs and then picks one of three
 * checks by account kind and server version. These are a local domain check (checkAndJump), a
 * server-side URL validation that can return a notice and a final URL (validateAndJump), or a
 * server allow-list query. Successful paths end in showJumpDialog, which opens the link or asks
 * first, or in a direct open of the validated URL. The only shared state is the fixed domain
 * pattern.
 */
package app.account.util

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import app.account.api.Callback2
import app.account.api.FrameworkFacade
import app.account2.GeneralFeatureConfigHelper
import app.account4.AlimeiSdkProxy
import app.account4.MailFacade
import contact.ContactAdditionalDatasource
import app.log4.Logger2
import app.util4.StringUtils2
import app.webview.StringResources
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.maininterface.library.AliMailMainInterface
import com.alibaba.alimei.restfulapi.response.data.SafeUrlValidatePolicy
import com.alibaba.alimei.restfulapi.response.data.SafeUrlValidateResult
import com.alibaba.alimei.restfulapi.response.data.fromPolicy
import com.alibaba.alimei.sdk.api.GeneralApi
import mail.tracking.MailDetailTracker
import switches.ConfigSwitches
import java.util.regex.Pattern

object UrlJumpHelper {
    /**
     * Host suffix allow-list. A host matches when one of the listed domains ends it and begins
     * either at the start of the host or right after a dot. So 'yahoo.com' and 'm.yahoo.com'
     * match, while 'notyahoo.com' does not. It is compiled on each call to checkAndJump.
     */
    private val whiteDomainPattern =
        "(\\.|^)(((lendhub|shopmall|brandmall|cloudhost|paysvc|tradeco|" +
                "wholesale|tradeco-inc|finco-inc|fingroup-inc|logico|logico-inc|" +
                "chatwork|softco|adnet|imghost|cdnhost|shopmallcdn|bizdocs)\\.example)|" +
                "((huanqiu|globaltimes|kitco|" +
                "export-entreprises)\\.(com|net|org|com\\.cn))|(shortlink\\.example)|(mobileos-inc\\.example)|(localdeals\\.example)|(globalshop\\.example)|" +
                "(net\\.cn)|" +
                "(paysvc-cn\\.example)|" +
                "(payportal\\.example)|" +
                "(ba\\.domainreg\\.example)|" +
                "(govinfo\\.example)|" +
                "(yahoo\\.(com|com\\.cn))|" +
                "(makeracademy\\.example)|" +
                "(techforum\\.example)|" +
                "(softco-inc\\.example)|" +
                "(cloudhost-inc\\.example)|" +
                "(intranet\\.example)|" +
                "((iportal|fis|baoxiao|cg|hx)\\.tradeco-corp\\.example)|" +
                "(club\\.tradeco-tech\\.example)|" +
                "(ticketshop\\.example)|" +
                "(docs\\.finco\\.example)|" +
                "(wiki\\.finco\\.example)|" +
                "(verify\\.paysvc\\.example)|" +
                "(verify\\.finco\\.example)|" +
                "(verify\\.fingroup\\.example)|" +
                "(others\\.mapsvc\\.example))$"

    /**
     * Returns false and does nothing when context or uri is null or context is not an Activity,
     * which the dialogs need. Otherwise it returns true even when the chosen check fails or
     * throws, because the outcome is delivered through dialogs and callbacks rather than the
     * return value.
     */
    @JvmStatic
    fun handleUrlJump(
        context: Context?,
        accountName: String?,
        uri: Uri?,
        referrer: String?,
        serverId: String?
    ): Boolean {
        if (context == null) {
            Logger2.verbose("MailSecurityUtils", "handleUrlJump fail for context null")
            return false
        }
        if (uri == null) {
            Logger2.verbose("MailSecurityUtils", "handleUrlJump fail for uri null")
            return false
        }
        if (context !is Activity) {
            Logger2.verbose("MailSecurityUtils", "handleUrlJump fail for context is not activity")
            return false
        }
        try {
            // Common accounts use only the local domain check. Other accounts go to the server:
            // through the newer validation call when the version helper accepts the server, and
            // through the allow-list query otherwise.
            if (AlimeiSdkProxy.isCommonAccount2(accountName)) {
                checkAndJump(context, accountName, uri)
            } else {
                if (GeneralFeatureConfigHelper.isServerVersionAtLeast26_4_0(accountName)) {
                    validateAndJump(context, accountName, uri, referrer, serverId)
                } else {
                    val callback: Callback2<Boolean> = object : Callback2<Boolean> {
                        // A non-null answer is used directly as the jump decision. A null answer
                        // falls back to the local domain check.
                        override fun onSuccess(result: Boolean?) {
                            if (null != result) {
                                showJumpDialog(context, uri, result)
                            } else {
                                checkAndJump(context, accountName, uri)
                            }
                        }

                        // On failure the link is not opened directly; the user gets the warning
                        // dialog and can still confirm.
                        override fun onException(e: AlimeiSdkException?) {
                            Logger2.error("MailSecurityUtils", "[handleUrlJump] exception", e)
                            showJumpDialog(context, uri, false)
                        }
                    }
                    val generalApi = MailFacade.getGeneralApi(accountName)
                    generalApi.isLinkInAllowList(uri.toString(), callback)
                }
            }
        } catch (e: Throwable) {
            // Any throwable from the checks is logged and swallowed, and the method still returns
            // true.
            Logger2.errorWithThrowable("MailSecurityUtils", e)
        }
        return true
    }

    /**
     * When jump is true, the URL opens in the web view at once. When it is false, the reminder
     * event is tracked and a confirm dialog is shown. Only onConfirm opens the URL, so cancelling
     * leaves the user where they are.
     */
    private fun showJumpDialog(context: Context, uri: Uri, jump: Boolean) {
        if (jump) {
            AliMailMainInterface.getInterfaceImpl().handleWebviewUrl(context, uri.toString())
        } else if (!jump) {
            MailDetailTracker.trackSecurityReminderClick()
            val title = context.getString(StringResources.linkDialogTitle)
            val warp = """<div class="e_d_content_wrap e_l_component_wrap">
    <div class="e_fc_tab" style="word-break: break-all;line-height: 20px; overflow-y: auto;max-height: 68px;">
        %s
    </div>
    <div class="e_fs14" style="padding: 20px 0;line-height: 20px" data-spm-anchor-id="0.0.0.i2.4c972884lMpTNm">
        %s
    </div>
    <div class="e_fc_label" style="line-height: 20px">
        %s
    </div>
</div>"""
            // The URL is HTML-escaped before it fills the first %s, so characters such as < or &
            // show as text instead of becoming markup in Html.fromHtml. The other two slots take
            // the message and label strings.
            val message = String.format(
                warp,
                TextUtils.htmlEncode(uri.toString()),
                context.getString(StringResources.linkDialogMessage),
                context.getString(StringResources.linkDialogLabel)
            )
            DialogFactory.showDialog(
                context,
                title, Html.fromHtml(message),
                context.getString(StringResources.linkDialogConfirm),
                context.getString(StringResources.linkDialogCancel),
                object : DialogFactory.DialogCallback() {
                    override fun onConfirm() {
                        AliMailMainInterface.getInterfaceImpl()
                            .handleWebviewUrl(context, uri.toString())
                    }
                })
        }
    }

    /**
     * Asks the server to validate the URL for this account and mail (serverId), then acts on its
     * verdict. An empty accountName or serverId only logs and opens nothing. That check is also
     * what guarantees the later !! on both values.
     */
    private fun validateAndJump(
        context: Context,
        accountName: String?,
        uri: Uri,
        referrer: String?,
        serverId: String?
    ) {
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(serverId)) {
            Logger2.verbose(
                "MailSecurityUtils",
                "[newHandleUrlJumpInner] fail for accountName or serverId null, accountName: " + accountName + ", serverId: " + serverId
            )
        } else {
            val callback: Callback2<SafeUrlValidateResult> =
                object : Callback2<SafeUrlValidateResult> {
                    override fun onSuccess(result: SafeUrlValidateResult?) {
                        // A null verdict, like an exception below, opens nothing and shows
                        // nothing.
                        if (result == null) {
                            Logger2.verbose(
                                "MailSecurityUtils",
                                "[newHandleUrlJumpInner] fail for data null"
                            )
                            return
                        }
                        // CONFIRM shows the server's own notice title and content. The user's
                        // choice is reported back as CANCEL or ACCESS, and only ACCESS opens
                        // result.finalUrl, which may differ from the tapped uri.
                        if (fromPolicy(result.policy) == SafeUrlValidatePolicy.CONFIRM) {
                            DialogFactory.showDialog(
                                context,
                                result.notice.title,
                                result.notice.content,
                                context.getString(StringResources.linkDialogConfirm),
                                context.getString(StringResources.linkDialogCancel),
                                object : DialogFactory.DialogCallback() {
                                    override fun onCancel() {
                                        super.onCancel()
                                        val generalApi: GeneralApi =
                                            MailFacade.getGeneralApi(accountName)
                                        generalApi.reportVisitUrl(
                                            accountName!!,
                                            result.finalUrl,
                                            referrer ?: "",
                                            serverId!!,
                                            "CANCEL",
                                            null
                                        )
                                    }

                                    override fun onConfirm() {
                                        val generalApi: GeneralApi =
                                            MailFacade.getGeneralApi(accountName)
                                        generalApi.reportVisitUrl(
                                            accountName!!,
                                            result.finalUrl,
                                            referrer ?: "",
                                            serverId!!,
                                            "ACCESS",
                                            null
                                        )
                                        AliMailMainInterface.getInterfaceImpl()
                                            .handleWebviewUrl(context, result.finalUrl)
                                    }
                                })
                        } else {
                            // Any other policy counts as allowed: the visit is reported as ACCESS
                            // and finalUrl opens without a prompt.
                            val generalApi: GeneralApi = MailFacade.getGeneralApi(accountName)
                            generalApi.reportVisitUrl(
                                accountName!!,
                                result.finalUrl,
                                referrer ?: "",
                                serverId!!,
                                "ACCESS",
                                null
                            )
                            AliMailMainInterface.getInterfaceImpl()
                                .handleWebviewUrl(context, result.finalUrl)
                        }
                    }

                    override fun onException(e: AlimeiSdkException?) {
                        Logger2.error("MailSecurityUtils", "[newHandleUrlJumpInner] exception", e)
                    }
                }
            val generalApi: GeneralApi = MailFacade.getGeneralApi(accountName)
            // A null referrer is sent as an empty string, both here and in every visit report.
            generalApi.validateUrl(
                accountName!!,
                uri.toString(),
                referrer ?: "",
                serverId!!,
                callback
            )
        }
    }

    /**
     * Makes a local decision in three steps: match the host against the built-in pattern, then
     * against the configured pattern, then run the account's organisation domain check. The first
     * success marks the link as allowed, and showJumpDialog receives the final flag. Returns false
     * and opens nothing for a null context, a null uri, a non-Activity context, or a URI without a
     * host, such as a mailto: link.
     */
    @JvmStatic
    private fun checkAndJump(context: Context?, accountName: String?, uri: Uri?): Boolean {
        if (context == null) {
            Logger2.verbose("MailSecurityUtils", "handleUrlJump fail for context null")
            return false
        }
        if (uri == null) {
            Logger2.verbose("MailSecurityUtils", "handleUrlJump fail for uri null")
            return false
        }
        if (context !is Activity) {
            Logger2.verbose("MailSecurityUtils", "handleUrlJump fail for context is not activity")
            return false
        }
        val host = uri.host
        if (host == null) {
            Logger2.verbose("MailSecurityUtils", "handleUrlJump fail for host null, uri: $uri")
            return false
        }

        val pattern = Pattern.compile(whiteDomainPattern)
        var isMatch =
            pattern.matcher(host).find()
        Logger2.warn("MailSecurityUtils", "uri: $uri, is first match: $isMatch")
        if (!isMatch) {
            // The configured value is compiled as a regular expression, so an invalid one throws
            // PatternSyntaxException. An empty value skips this step and leaves isMatch false.
            val configWhiteDomain = ConfigSwitches.getSecurityDomains()
            if (!TextUtils.isEmpty(configWhiteDomain)) {
                val pattern1 =
                    Pattern.compile(configWhiteDomain)
                isMatch = pattern1.matcher(host).find()
            }
            Logger2.warn(
                "MailSecurityUtils",
                "uri: $uri, configWhiteDomain: $configWhiteDomain, is second match: $isMatch"
            )
        }
        if (!isMatch) {
            // Domains that are not external to the account's organisation are treated as trusted
            val alimeiStorage = FrameworkFacade.getDataStore()
            // If the data store or the account is missing, this step is skipped and the link stays
            // unmatched, which leads to the warning dialog.
            val accountModel = alimeiStorage?.getAccountByName(accountName)
            if (accountModel != null) {
                val contactAdditionalDatasource =
                    ContactAdditionalDatasource.getInstance()
                val result: Boolean = contactAdditionalDatasource.isExernalArea(
                    accountModel.id, StringUtils2.concatStrings("a@", host)
                )
                isMatch = !result
                Logger2.warn("MailSecurityUtils", "ismatch friend domain: " + isMatch)
            }
        }

        showJumpDialog(context, uri, isMatch)
        return true
    }
}

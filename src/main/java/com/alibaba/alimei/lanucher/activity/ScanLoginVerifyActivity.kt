/*
 * Screen that lets the user confirm or cancel a QR-code login for one account. onCreate reads the
 * QR text and account name from the intent and finishes at once if either is empty, so later code
 * relies on both being present. Confirming sends the QR text through the account's
 * MailAdditionalApi, and the callback shows a toast and closes the screen unless the activity has
 * already finished. Cancel and the action-bar back button just close the screen.
 */
package com.alibaba.alimei.lanucher.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.log4.Logger2
import app.account.api.Callback2
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.restfulapi.response.data.huoyan.LoginQrcodeResult
import com.alibaba.alimei.sdk.api.MailAdditionalApi
import com.yalantis.ucrop.R
import app.util2.ToastUtils2
import app.util2.ViewUtils2
import app.account4.AlimeiSdkProxy
import app.account4.MailFacade

/**
 * 扫码登录PC确认页面
 */
class ScanLoginVerifyActivity : BaseLauncherActivity() {

    private var okButton: View? = null

    private var cancelButton: View? = null

    private var accountName: String? = null

    private var qrCodeText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning right after finish keeps the layout and click listeners from being set up on a
        // screen that is already closing.
        if (!initArgs()) {
            Logger2.verbose(TAG, "[onCreate] initArgs fail")
            finish()
            return
        }
        setContentView(com.alibaba.cloudmail.R.layout.alm_activity_scan_verify)
        okButton = retrieveView(com.alibaba.cloudmail.R.id.ok_btn)
        cancelButton = retrieveView(com.alibaba.cloudmail.R.id.cancel_btn)

        initActionBar()
        bindButtons()
    }

    private fun initActionBar() {
        setLeftButton(R.string.alm_icon_left)
        setLeftClickListener(this@ScanLoginVerifyActivity::onBackClicked)
    }

    private fun doQrcodeLogin(qrcode: String) {
        // The assertion holds because the buttons are only bound after initArgs has rejected an
        // empty name.
        val name = accountName!!
        // For accounts that isCommonAccount2 accepts, confirming sends nothing and the screen
        // stays open.
        if (AlimeiSdkProxy.isCommonAccount2(name)) {
            return
        }
        // If no API is returned, the safe call skips the request and the screen stays open.
        val mailApi: MailAdditionalApi? = MailFacade.getMailAdditionalApi(name)
        mailApi?.requestQrcodeLogin(qrcode, object: Callback2<LoginQrcodeResult> {

            override fun onSuccess(data: LoginQrcodeResult?) {

                // The reply can arrive after the user has left the screen, and then the toast and
                // finish are skipped.
                if (ViewUtils2.isActivityFinished(this@ScanLoginVerifyActivity)) {
                    return
                }

                if (data == null) {
                    this@ScanLoginVerifyActivity.finish()
                    Logger2.verbose(TAG,"[doRequest] requestQrcodeLogin fail for data is null")
                    return
                }

                try {
                    // Only resultCode 200 counts as success. Any other code shows the server
                    // message, or a generic connectivity message when that message is empty, and
                    // then closes the screen.
                    if (data.resultCode == 200) {
                        ToastUtils2.showShortToast(this@ScanLoginVerifyActivity, this@ScanLoginVerifyActivity.getString(R.string.alm_setting_login_success))
                        this@ScanLoginVerifyActivity.finish()
                        return
                    }

                    if (!TextUtils.isEmpty(data.resultMsg)) {
                        ToastUtils2.showShortToast(this@ScanLoginVerifyActivity, data.resultMsg)
                    } else {
                        ToastUtils2.showShortToast(this@ScanLoginVerifyActivity, this@ScanLoginVerifyActivity.getString(R.string.alm_setting_connectivity_error))
                    }

                    this@ScanLoginVerifyActivity.finish()

                } catch (e: Exception) {
                    Logger2.errorWithThrowable(TAG, e)
                }
            }

            override fun onException(exception: AlimeiSdkException) {

                if (ViewUtils2.isActivityFinished(this@ScanLoginVerifyActivity)) {
                    return
                }

                // Unlike onSuccess, the screen closes here even when errorMsg is empty and no
                // toast is shown.
                Logger2.errorWithThrowable(TAG, exception)

                try {
                    if (!TextUtils.isEmpty(exception.errorMsg)) {
                        ToastUtils2.showShortToast(this@ScanLoginVerifyActivity, exception.errorMsg)
                    }
                    this@ScanLoginVerifyActivity.finish()
                } catch (tw: Throwable) {
                    Logger2.errorWithThrowable(TAG, tw)
                }
            }
        })
    }

    /**
     * 初始化页面需要的信息
     */
    private fun initArgs(): Boolean {
        // Missing extras become empty strings, so absent and empty values are treated alike. For
        // example, an intent carrying only account_name makes this return false.
        qrCodeText = intent?.getStringExtra("alimail.action.qr.code")?: ""
        accountName = intent?.getStringExtra("account_name")?: ""
        return !TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(qrCodeText)
    }

    /**
     * 绑定按钮事件
     */
    private fun bindButtons() {
        okButton?.setOnClickListener(this@ScanLoginVerifyActivity::onConfirmClicked)
        cancelButton?.setOnClickListener(this@ScanLoginVerifyActivity::onCancelClicked)
    }

    /**
     * This turns on the action bar whose left button initActionBar sets up.
     */
    override fun isEnableActionBar(): Boolean {
        return true
    }

    private fun onBackClicked(view: View?) {
        finish()
    }

    private fun onCancelClicked(view: View?) {
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onConfirmClicked(localString: View?) {
        // qrCodeText is never null here because initArgs always assigns it, falling back to an
        // empty string.
        doQrcodeLogin(qrCodeText!!)
    }

    companion object {
        private const val TAG = "ScanLoginVerifyActivity"
    }
}

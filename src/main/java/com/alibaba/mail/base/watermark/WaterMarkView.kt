/*
 * Shows a visible text watermark for the current account as the background drawable of a
 * non-clickable image view. Construction records the account name and, if there is one, creates
 * that account's watermark displayer and a coloured WatermarkDrawable. Attaching adds an account
 * listener, then either registers the observer and loads or switches to a new displayer. Each
 * displayer callback runs updateWatermark, which hides the view unless both models exist and the
 * main switch is on; otherwise it copies the user's fields and display flags into the drawable.
 * Detaching removes the listener and the observer.
 */
package com.alibaba.mail.base.watermark

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.account.api.FrameworkFacade
import app.resource.ColorRes2
import app.util2.PhoneTailExtractor
import app.util2.TimeUtils
import com.alibaba.alimei.framework.account.AccountListener
import com.alibaba.alimei.framework.displayer.SimpleDisplayerObserver
import com.alibaba.alimei.framework.model.UserAccountModel
import com.alibaba.alimei.sdk.displayer.AbsWaterMarkDisplayer
import app.account4.AlimeiSdkProxy
import watermark.WatermarkDrawable

/**
 * 可见水印
 */

class WaterMarkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var displayer: AbsWaterMarkDisplayer? = null
    private var watermarkDrawable: WatermarkDrawable? = null
    /**
     * Account the displayer was created for. It is compared with the account API's current name on
     * attach and on each account change.
     */
    private var accountName: String? = ""

    /**
     * Ignores notifications that leave the active account name unchanged, so only a real switch
     * rebuilds the displayer.
     */
    private var accountListener: AccountListener = object : AccountListener() {
        override fun onAccountChange(model: UserAccountModel?) {
            val currentlyActiveAccountName = AlimeiSdkProxy.getAccountApi().currentAccountName
            if (currentlyActiveAccountName != accountName) {
                accountName = currentlyActiveAccountName
                reloadDisplayer()
            }
        }
    }

    private val displayerObserver = object : SimpleDisplayerObserver() {
        override fun onDataChanged() {
            updateWatermark()
        }

        override fun onLoadSuccess() {
            updateWatermark()
        }
    }

    /**
     * Unregistering before release stops the old displayer's callbacks. The new displayer is
     * registered and loaded at once.
     */
    private fun reloadDisplayer() {
        displayer?.unregisterObserver(displayerObserver)
        displayer?.release()
        displayer = AlimeiSdkProxy.getWaterMarkDisplayer(accountName);
        // The drawable is created at most once. Later account switches reuse it, and only its text
        // changes through updateWatermark.
        if (watermarkDrawable == null && !TextUtils.isEmpty(accountName)) {
            watermarkDrawable = WatermarkDrawable(context)
            watermarkDrawable!!.setBackgroundColor(context.resources.getColor(ColorRes2.watermarkBackgroundColor))
            watermarkDrawable!!.setTextColor(context.resources.getColor(ColorRes2.watermarkTextColor))
            // account changes arrive on a worker thread
            post { setBackgroundDrawable(watermarkDrawable) }
        }
        registerDisplayer()
    }

    private fun updateWatermark() {
        // Both models come from the displayer. With no displayer yet, both are null and the view
        // is hidden.
        val companyModel = displayer?.userOrgInfoModel
        val waterMarkSwitchScopeModel = displayer?.waterMarkSwitchScopeModel

        if (companyModel == null || waterMarkSwitchScopeModel == null) {
            visibility = GONE
            return
        }

        if (!waterMarkSwitchScopeModel.isOn) {
            // 总开关未打开
            visibility = GONE
            return
        }

        // watermarkDrawable stays null until an account exists, and every assignment below
        // is then skipped.
        visibility = VISIBLE
        // Each show flag from the switch-scope model decides whether its paired text slot is
        // drawn. The first row holds the account name, name and work number, the second the
        // department, phone tail and date, and the third the custom text.
        watermarkDrawable?.setShowLine1Start(waterMarkSwitchScopeModel.showEmail)
        watermarkDrawable?.setLine1Start(companyModel.accountName)
        watermarkDrawable?.setShowLine1Middle(waterMarkSwitchScopeModel.showName)
        watermarkDrawable?.setLine1Middle(companyModel.name)
        watermarkDrawable?.setShowLine2Start(waterMarkSwitchScopeModel.showDepartment)
        watermarkDrawable?.setLine2Start(companyModel.departmentName)
        watermarkDrawable?.setShowLine2Middle(waterMarkSwitchScopeModel.showMobilePhone)
        // Only the last four digits of the mobile number, as returned by PhoneTailExtractor, are
        // shown.
        watermarkDrawable?.setLine2Middle(PhoneTailExtractor.getLastFourDigits(companyModel.mobile))
        watermarkDrawable?.setShowLine2End(waterMarkSwitchScopeModel.showTime)
        // The date is taken at the time of this update, with month and day unpadded, so it changes
        // only when a later callback runs.
        watermarkDrawable?.setLine2End(TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-M-d"))
        watermarkDrawable?.setShowLine1End(waterMarkSwitchScopeModel.showEmployeeId)
        watermarkDrawable?.setLine1End(companyModel.workNo)
        watermarkDrawable?.setLine3(waterMarkSwitchScopeModel.customText)
        // rotation is converted to float for the drawable's angle, and densitity is passed through
        // unchanged as its ratio.
        watermarkDrawable?.setAngle(waterMarkSwitchScopeModel.rotation.toFloat())
        watermarkDrawable?.setRatio(waterMarkSwitchScopeModel.densitity)
    }

    init {
        setup()
    }

    private fun setup() {
        accountName = AlimeiSdkProxy.getAccountApi().currentAccountName
        setupListeners()
        setupDrawable()
    }

    /**
     * With no account, neither displayer nor drawable is created. A later account change creates
     * both.
     */
    private fun setupDrawable() {
        if (TextUtils.isEmpty(accountName)) {
            return
        }
        displayer = AlimeiSdkProxy.getWaterMarkDisplayer(accountName)
        watermarkDrawable = WatermarkDrawable(context)
        watermarkDrawable!!.setBackgroundColor(context.resources.getColor(ColorRes2.watermarkBackgroundColor))
        watermarkDrawable!!.setTextColor(context.resources.getColor(ColorRes2.watermarkTextColor))
        // The background is set directly here during construction, while reloadDisplayer posts the
        // same call.
        setBackgroundDrawable(watermarkDrawable)
    }

    private fun setupListeners() {
        isClickable = false
        isLongClickable = false

        // Returning false on a view that is not clickable leaves touches unconsumed.
        setOnTouchListener { view, motionEvent -> onTouch(view, motionEvent) }
    }

    private fun registerDisplayer() {
        displayer?.registerObserver(displayerObserver)
        displayer?.executeLoad()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 监控账户更新或者登录
        FrameworkFacade.addAccountListener(accountListener)
        // The account may have changed while the view was detached and no listener was registered.
        // A mismatch rebuilds the displayer; otherwise the displayer from construction is
        // registered and loaded.
        val currentlyActiveAccountName = AlimeiSdkProxy.getAccountApi().currentAccountName
        if (currentlyActiveAccountName != accountName) {
            accountName = currentlyActiveAccountName
            reloadDisplayer()
        } else {
            registerDisplayer()
        }
    }

    /**
     * The observer and account listener are removed. The drawable remains.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        displayer?.unregisterObserver(displayerObserver)
        FrameworkFacade.removeAccountListener(accountListener)
    }

    private fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
        return false
    }
}

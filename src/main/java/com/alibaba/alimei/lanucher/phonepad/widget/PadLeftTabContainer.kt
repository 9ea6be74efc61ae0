/*
 * A side panel for pad layouts that inflates one layout holding an avatar, three tabs and scan and
 * setting views, and passes each click to one listener set from outside. Construction inflates the
 * layout, looks up the children, attaches click handlers, then fills the tabs and loads the
 * current account's avatar, leaving the mail tab selected. Callers move the highlight by position
 * through setTabSelect and can reload the avatar through bindAccount.
 */
package com.alibaba.alimei.lanucher.phonepad.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.alibaba.alimei.lanucher.widget.TabView
import com.alibaba.alimei.widget.common.AvatarImageView
import com.alibaba.cloudmail.R
import com.alibaba.mail.base.ThrottledClickListener
import tab.TabItem
import app.util2.TimeUtils
import app.util6.MailUtils
import app.account4.AlimeiSdkProxy

/**
 * When a caller leaves out def, -1 is passed straight to FrameLayout as the style attribute.
 */
class PadLeftTabContainer @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    def: Int = -1
) : FrameLayout(context, attributeSet, def) {
    private var avatarView: AvatarImageView? = null
    private var mailTab: TabView? = null
    private var calendarTab: TabView? = null
    private var contactTab: TabView? = null
    private var scanView: View? = null
    private var settingView: View? = null

    /**
     * Read only when a click happens, so it can be set or replaced after construction; while it is
     * null, clicks do nothing.
     */
    private var padTabClickListener: PadTabClickListener? = null

    init {
        // Each lookup may yield null if the id is missing from the layout, so every later use goes
        // through a safe call.
        View.inflate(context, R.layout.alm_pad_left_container_layout, this).let {
            avatarView = it.findViewById(R.id.avatar_view)
            mailTab = it.findViewById(R.id.mail_view)
            calendarTab = it.findViewById(R.id.calendar_view)
            contactTab = it.findViewById(R.id.contact_view)
            scanView = it.findViewById(R.id.scan_view)
            settingView = it.findViewById(R.id.setting_view)
            bindClickListeners()
            bindTabs()
        }

    }

    private fun bindTabs() {
        // The last TabItem argument, 0, 1 or 2, matches the positions setTabSelect maps to mail,
        // calendar and contact.
        mailTab?.data = TabItem(
            R.string.alm_icon_mail, R.string.alm_icon_mail_choose,
            R.string.email_label, 0
        )
        calendarTab?.data = TabItem(
            R.string.alm_icon_tab_calendar, R.string.alm_icon_tab_calendar_select,
            R.string.calendar_label, 1
        )
        contactTab?.data = TabItem(
            R.string.alm_icon_contact, R.string.alm_icon_contact_choose,
            R.string.contact_label, 2
        )
        // The calendar tab shows today's day of the month, while mail and contact are given an
        // empty string.
        calendarTab?.setMaskText(TimeUtils.currentDayOfMonth())
        mailTab?.setMaskText("")
        contactTab?.setMaskText("")

        // If the account API or current account is null, no avatar is loaded here and bindAccount
        // must be called later.
        AlimeiSdkProxy.getAccountApi()?.currentUserAccount?.run {
            bindAccount(this.accountName, this.nickName)
        }
        // Mail starts selected, the same state setTabSelect(0) produces.
        mailTab?.isSelect = true
    }

    private fun bindClickListeners() {
        avatarView?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                padTabClickListener?.onAvatarClick(v)
            }

        })
        mailTab?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                padTabClickListener?.onMailClick(v)
            }

        })
        calendarTab?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                padTabClickListener?.onCalendarClick(v)
            }

        })
        contactTab?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                padTabClickListener?.onContactClick(v)
            }

        })
        scanView?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                padTabClickListener?.onScanClick(v)
            }

        })
        settingView?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                padTabClickListener?.onSettingClick(v)
            }

        })
    }

    /**
     * All three tabs are cleared first so at most one stays selected; a position outside 0 to 2,
     * such as 3, leaves none selected.
     */
    fun setTabSelect(pos: Int) {
        mailTab?.isSelect = false
        calendarTab?.isSelect = false
        contactTab?.isSelect = false
        when (pos) {
            0 -> mailTab
            1 -> calendarTab
            2 -> contactTab
            else -> null
        }?.isSelect = true
    }

    fun bindAccount(userName: String?, userDispName: String?) {
        // Both values may be null; the shown name comes from MailUtils.getDisplayName given the
        // account name and display name.
        avatarView?.loadAvatar(userName, MailUtils.getDisplayName(userName, userDispName))
    }


    fun setPadTabClickListener(padTabClickListener: PadTabClickListener?) {
        this.padTabClickListener = padTabClickListener
    }

    /**
     * Each method gets the clicked view, which may be null.
     */
    interface PadTabClickListener {
        fun onScanClick(view: View?)

        fun onMailClick(view: View?)

        fun onSettingClick(view: View?)

        fun onAvatarClick(view: View?)

        fun onCalendarClick(view: View?)

        fun onContactClick(view: View?)
    }
}

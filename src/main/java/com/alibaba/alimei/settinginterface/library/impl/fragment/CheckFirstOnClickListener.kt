/*
 * Click handler for a pair of check views: on a throttled click it unchecks the view passed first
 * (secondCheck) and checks the view passed second (firstCheck).
 */
package com.alibaba.alimei.settinginterface.library.impl.fragment

import android.view.View
import com.alibaba.mail.base.ThrottledClickListener
import com.alibaba.mail.base.widget.SetupCheckView

class CheckFirstOnClickListener(
    private val secondCheck: SetupCheckView,
    private val firstCheck: SetupCheckView
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        secondCheck.setChecked(false)
        firstCheck.setChecked(true)
    }
}

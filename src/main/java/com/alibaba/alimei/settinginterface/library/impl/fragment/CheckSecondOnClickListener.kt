/*
 * Mirror of the first-check handler: on a throttled click it checks the view passed first
 * (secondCheck) and unchecks the view passed second (firstCheck).
 */
package com.alibaba.alimei.settinginterface.library.impl.fragment

import android.view.View
import com.alibaba.mail.base.ThrottledClickListener
import com.alibaba.mail.base.widget.SetupCheckView

class CheckSecondOnClickListener(
    private val secondCheck: SetupCheckView,
    private val firstCheck: SetupCheckView
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        secondCheck.setChecked(true)
        firstCheck.setChecked(false)
    }
}

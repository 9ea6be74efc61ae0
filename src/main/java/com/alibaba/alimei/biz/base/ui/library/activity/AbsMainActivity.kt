/*
 * Open base for main activities: setCurrentFragment does nothing unless overridden, and canSlide
 * refuses every touch point.
 */
package com.alibaba.alimei.biz.base.ui.library.activity

import com.alibaba.mail.base.activity.base.BaseActivity
import com.alibaba.mail.base.fragment.base.BaseFragment

open class AbsMainActivity : BaseActivity() {

    open fun setCurrentFragment(fragment: BaseFragment) {

    }

    override fun canSlide(x: Float, y: Float): Boolean {
        return false
    }
}

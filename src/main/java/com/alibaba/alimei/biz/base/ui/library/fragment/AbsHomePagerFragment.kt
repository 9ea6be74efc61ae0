package com.alibaba.alimei.biz.base.ui.library.fragment

import androidx.fragment.app.Fragment
import com.alibaba.mail.base.fragment.base.BaseFragment

/**
 * 首页抽象Fragment
 */
abstract class AbsHomePagerFragment : BaseFragment() {

    /**
     * Returns false for every touch point; subclasses override this to allow sliding.
     */
    override fun canSlide(x: Float, y: Float): Boolean {
        return false
    }

    /// <summary>
    /// 获取主页面Fragment
    /// </summary>
    public abstract fun getHomeFragment(): AbsHomeFragment?

    /// <summary>
    /// 添加Fragment
    /// </summary>
    /// <param name="fragment">The fragment to be added.</param>
    public abstract fun addFragment(fragment: Fragment)

    public abstract fun removeFragment(fragment: Fragment)

}

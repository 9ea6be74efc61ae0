/*
 * Gives the feedback module its UI pieces: icon-font checkbox and text view wrappers, plus strings
 * and colors resolved from the AlimeiSdkProxy context. Each method first asks
 * AndroidInstantRuntime whether the current $ipChange supports that method's id. If it does, the
 * call and its arguments, led by the receiver, go to ipc$dispatch and the result is cast back to
 * the declared type. If not, the local body runs.
 */
package app.feedback

import android.content.Context
import android.view.View
import com.alibaba.dingtalk.feedback.dependency.IFeedbackUiDep
import com.alibaba.dingtalk.feedback.dependency.viewinterface.IIconFontCheckbox
import com.alibaba.dingtalk.feedback.dependency.viewinterface.IIconFontTextView
import com.alibaba.mail.base.widget.IconFontCheckBox
import com.alibaba.mail.base.widget.IconFontTextView
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import app.account4.AlimeiSdkProxy

/**
 * ui依赖实现
 */
class FeedbackUiDepImpl : IFeedbackUiDep {
    /**
     * Each call builds a new wrapper, and so a new IconFontCheckBox, from the given context;
     * nothing is cached or shared between calls.
     */
    override fun createIconFontCheckbox(context: Context): IIconFontCheckbox {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "2049144497")) {
            ipChange!!.`ipc$dispatch`("2049144497", arrayOf(this, context)) as IIconFontCheckbox
        } else IconFontCheckboxWrapper(context)
    }

    override fun createIconFontTextView(context: Context): IIconFontTextView {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "989225619")) {
            ipChange!!.`ipc$dispatch`("989225619", arrayOf(this, context)) as IIconFontTextView
        } else IconFontTextViewWrapper(context)
    }

    /**
     * The string comes from the context held by AlimeiSdkProxy, not from any context a caller
     * holds.
     */
    override fun getString(res: Int): String {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "1366154666")) {
            ipChange!!.`ipc$dispatch`("1366154666", arrayOf(this, res)) as String
        } else AlimeiSdkProxy.getContext().getString(res)
    }

    /**
     * The color is read through the resources of the AlimeiSdkProxy context, with no theme passed,
     * so it is that context's value.
     */
    override fun getColor(res: Int): Int {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "-950112979")) {
            ipChange!!.`ipc$dispatch`("-950112979", arrayOf(this, res)) as Int
        } else AlimeiSdkProxy.getContext().resources.getColor(res)
    }

    /**
     * Adapts IconFontCheckBox to IIconFontCheckbox; the checkbox is created once in the
     * constructor and every member reads or writes that same instance.
     */
    private class IconFontCheckboxWrapper(context: Context?) : IIconFontCheckbox {
        private val mCheckBox: IconFontCheckBox = IconFontCheckBox(context)
        override fun getView(): View {
            val ipChange = `$ipChange`
            return if (AndroidInstantRuntime.support(ipChange, "1934683351")) {
                ipChange!!.`ipc$dispatch`("1934683351", arrayOf(this)) as View
            } else mCheckBox
        }

        /**
         * Both accessors delegate to the wrapped checkbox, so the checked state lives only in
         * mCheckBox and the wrapper keeps no copy.
         */
        override var isChecked: Boolean
            get() {
                    val ipChange = `$ipChange`
                    return if (AndroidInstantRuntime.support(ipChange, "-1807693353")) {
                        ipChange!!.`ipc$dispatch`("-1807693353", arrayOf(this)) as Boolean
                    } else mCheckBox.isChecked
                }
                set(checked) {
                    val ipChange = `$ipChange`
                    if (AndroidInstantRuntime.support(ipChange, "1265311807")) {
                        ipChange!!.`ipc$dispatch`("1265311807", arrayOf(this, checked))
                    } else mCheckBox.isChecked = checked
                }

            override fun setTextColor(color: Int) {
                val ipChange = `$ipChange`
                if (AndroidInstantRuntime.support(ipChange, "677526845")) {
                    ipChange!!.`ipc$dispatch`("677526845", arrayOf(this, color))
                } else mCheckBox.setTextColor(color)
            }

        /**
         * Each nested wrapper has its own $ipChange slot, separate from the outer class's, so its
         * methods are looked up on their own.
         */
        companion object {
            @Transient
            private var `$ipChange`: IpChange? = null
        }
    }

    /**
     * The same adaptation for IconFontTextView, exposing only the view itself and its text color.
     */
    private class IconFontTextViewWrapper(context: Context?) : IIconFontTextView {
        private val mTextView: IconFontTextView = IconFontTextView(context)
        override fun getView(): View {
            val ipChange = `$ipChange`
            return if (AndroidInstantRuntime.support(ipChange, "-835065210")) {
                ipChange!!.`ipc$dispatch`("-835065210", arrayOf(this)) as View
            } else mTextView
        }

        override fun setTextColor(color: Int) {
            val ipChange = `$ipChange`
            if (AndroidInstantRuntime.support(ipChange, "1913588076")) {
                ipChange!!.`ipc$dispatch`("1913588076", arrayOf(this, color))
            } else mTextView.setTextColor(color)
        }

        companion object {
            @Transient
            private var `$ipChange`: IpChange? = null
        }
    }

    /**
     * Read into a local at the start of every outer method, so one call sees a single value
     * throughout its check and dispatch.
     */
    companion object {
        @Transient
        private var `$ipChange`: IpChange? = null
    }
}

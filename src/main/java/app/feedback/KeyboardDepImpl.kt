/*
 * Hides the soft keyboard through KeyboardUtils using only the view; the context argument plays no
 * part.
 */
package app.feedback

import android.content.Context
import android.view.View
import app.util2.KeyboardUtils
import com.alibaba.dingtalk.feedback.dependency.IFeedbackKeyboardDep

class KeyboardDepImpl: IFeedbackKeyboardDep {
    override fun hideKeyboard(context: Context?, view: View?) {
        KeyboardUtils.hideSoftInput(view)
    }

}

/*
 * Returns the subject_names array entry at the index stored in reFwSubjectPrefixPosition. An
 * out-of-range index throws.
 */
package app.logout

import android.content.Context
import app.res2.ArrayIds
import kotlin.jvm.JvmStatic
import app.account4.MailFacade

object SubjectNames {
    @JvmStatic
    fun getSubjectName(context: Context): String {
        val index = MailFacade.getSettingApi().reFwSubjectPrefixPosition
        val array = context.resources.getStringArray(ArrayIds.subject_names)
        return array[index]
    }
}

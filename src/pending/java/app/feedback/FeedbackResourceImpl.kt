package app.feedback

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import app.account4.AlimeiSdkProxy
import com.alibaba.dingtalk.feedback.dependency.IFeedbackResourceDep
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

/**
 * Supplies the feedback module's colors and texts from this app's resources. Every getter has the
 * same shape. If AndroidInstantRuntime reports support for that getter's own key string, the call
 * goes to ipChange with this and the arguments, and the cast result is returned. Otherwise a
 * resource id is resolved: colors come from AccountConfig and texts from ResultCallback.
 */
class FeedbackResourceImpl : IFeedbackResourceDep {

    /**
     * There is one slot for the whole class, so a value held here affects dispatch for every
     * instance.
     */
    companion object {
        @Transient
        private var ipChange: IpChange? = null
    }

    /**
     * Colors are resolved through the application Context, so they come from app-level resources
     * without any activity theme. The one-argument getColor throws Resources.NotFoundException for
     * an id that does not exist.
     */
    private fun resolveColor(@ColorRes input: Int): Int {
        // The field is read once into a local so the support check and the !! dispatch see the
        // same value, even if the field changes in between.
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-1683619661")) {
            // The dispatched result is cast to Int. A result of any other type throws
            // ClassCastException here instead of falling back to the resource.
            ipChange!!.`ipc$dispatch`(
                "-1683619661",
                arrayOf(this, input)
            ) as Int
        } else AlimeiSdkProxy.getAppContext().resources.getColor(input)
    }

    /**
     * Strings are read from the application Context, so they follow that context's configuration.
     * getString throws Resources.NotFoundException for an unknown id.
     */
    private fun resolveString(@StringRes input: Int): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-1085940816")) {
            // A null or non-String dispatch result fails this cast, because the return type is
            // non-null String.
            ipChange!!.`ipc$dispatch`(
                "-1085940816",
                arrayOf<Any>(this, input)
            ) as String
        } else AlimeiSdkProxy.getAppContext().getString(input)
    }

    /**
     * Nothing is cached, so every call resolves the color again from the current resources.
     */
    override fun getWhite1Color(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-149740770")) {
            ipChange!!.`ipc$dispatch`("-149740770", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportWhite1Color)
    }

    override fun getLineLightColor(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-1837165962")) {
            ipChange!!.`ipc$dispatch`("-1837165962", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportLineLightColor)
    }

    override fun getLevel1BaseColor(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-485374700")) {
            ipChange!!.`ipc$dispatch`("-485374700", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportLevel1BaseColor)
    }

    override fun getLevel2BaseColor(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-778777707")) {
            ipChange!!.`ipc$dispatch`("-778777707", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportLevel2BaseColor)
    }

    override fun getLevel3BaseColor(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-1072180714")) {
            ipChange!!.`ipc$dispatch`("-1072180714", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportLevel3BaseColor)
    }

    override fun getLevel4BaseColor(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-1365583721")) {
            ipChange!!.`ipc$dispatch`("-1365583721", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportLevel4BaseColor)
    }

    override fun getLineHardColor(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "1948124597")) {
            ipChange!!.`ipc$dispatch`("1948124597", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportLineHardColor)
    }

    override fun getBgColor(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-1722086981")) {
            ipChange!!.`ipc$dispatch`("-1722086981", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportBgColor)
    }

    override fun getBgz1Color(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-1733301198")) {
            ipChange!!.`ipc$dispatch`("-1733301198", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportBgz1Color)
    }

    override fun getBlue1Color(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-1405007221")) {
            ipChange!!.`ipc$dispatch`("-1405007221", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportBlue1Color)
    }

    override fun getBlue3Color(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-724948851")) {
            ipChange!!.`ipc$dispatch`("-724948851", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportBlue3Color)
    }

    override fun getGray2Color(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-1960994397")) {
            ipChange!!.`ipc$dispatch`("-1960994397", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportGray2Color)
    }

    override fun getGreen1Color(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-390285948")) {
            ipChange!!.`ipc$dispatch`("-390285948", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportGreen1Color)
    }

    override fun getOrange1Color(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "1738150775")) {
            ipChange!!.`ipc$dispatch`("1738150775", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportOrange1Color)
    }

    override fun getRed1Color(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-340712458")) {
            ipChange!!.`ipc$dispatch`("-340712458", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportRed1Color)
    }

    /**
     * This getter reads ipExportNColorTheme1200, not a field named after the getter.
     */
    override fun getThemePrimaryColor(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-2134127569")) {
            ipChange!!.`ipc$dispatch`("-2134127569", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportNColorTheme1200)
    }

    /**
     * This getter reads ipExportNColorTheme11200. No alpha is applied in this code, so any
     * transparency comes from that color resource itself.
     */
    override fun getThemeBgColorAlpha12(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "1363740847")) {
            ipChange!!.`ipc$dispatch`("1363740847", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportNColorTheme11200)
    }

    override fun getStampColor(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "1036437303")) {
            ipChange!!.`ipc$dispatch`("1036437303", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportStampColor)
    }

    override fun getInverseContentFgColor(): Int {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-1847518080")) {
            ipChange!!.`ipc$dispatch`("-1847518080", arrayOf<Any>(this)) as Int
        } else resolveColor(AccountConfig.ipExportInverseContentFgColor)
    }

    /**
     * From here on, text ids come from ResultCallback rather than AccountConfig. Each call reads
     * the string fresh.
     */
    override fun getGoFeedbackText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "881581654")) {
            ipChange!!.`ipc$dispatch`("881581654", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportGoFeedbackText)
    }

    override fun getInteractionTipsText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "323819889")) {
            ipChange!!.`ipc$dispatch`("323819889", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportInteractionTipsText)
    }

    override fun getInteractionTipsL1Text(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "1043214742")) {
            ipChange!!.`ipc$dispatch`("1043214742", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportInteractionTipsL1Text)
    }

    override fun getInteractionTipsL2Text(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-1033994601")) {
            ipChange!!.`ipc$dispatch`("-1033994601", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportInteractionTipsL2Text)
    }

    override fun getInteractionTipsL3Text(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "1183763352")) {
            ipChange!!.`ipc$dispatch`("1183763352", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportInteractionTipsL3Text)
    }

    override fun getInteractionTipsL4Text(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-893445991")) {
            ipChange!!.`ipc$dispatch`("-893445991", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportInteractionTipsL4Text)
    }

    override fun getInteractionTipsL5Text(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "1324311962")) {
            ipChange!!.`ipc$dispatch`("1324311962", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportInteractionTipsL5Text)
    }

    override fun getGoodFillText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-1887699735")) {
            ipChange!!.`ipc$dispatch`("-1887699735", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportGoodFillText)
    }

    /**
     * The arrow icons are returned as plain strings, in the same way as the other texts.
     */
    override fun getIconDownArrowText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "589451477")) {
            ipChange!!.`ipc$dispatch`("589451477", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportIconDownArrowText)
    }

    override fun getCloseText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-931045441")) {
            ipChange!!.`ipc$dispatch`("-931045441", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportCloseText)
    }

    override fun getInputEmptyHintText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-466872557")) {
            ipChange!!.`ipc$dispatch`("-466872557", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportInputEmptyHintText)
    }

    override fun getInputOverLimitHintText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-1343398259")) {
            ipChange!!.`ipc$dispatch`("-1343398259", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportInputOverLimitHintText)
    }

    override fun getOtherProblemText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-726342408")) {
            ipChange!!.`ipc$dispatch`("-726342408", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportOtherProblemText)
    }

    override fun getRightFillText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "709356294")) {
            ipChange!!.`ipc$dispatch`("709356294", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportRightFillText)
    }

    override fun getIconUpArrowText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "396176124")) {
            ipChange!!.`ipc$dispatch`("396176124", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportIconUpArrowText)
    }

    override fun getEndText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-542551710")) {
            ipChange!!.`ipc$dispatch`("-542551710", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportEndText)
    }

    override fun getStarFillText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-1825046274")) {
            ipChange!!.`ipc$dispatch`("-1825046274", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportStarFillText)
    }

    override fun getRoundFillText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-281928840")) {
            ipChange!!.`ipc$dispatch`("-281928840", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportRoundFillText)
    }

    override fun getWillNotRecommendText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-1088859356")) {
            ipChange!!.`ipc$dispatch`("-1088859356", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportWillNotRecommendText)
    }

    override fun getWillRecommendText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-629048879")) {
            ipChange!!.`ipc$dispatch`("-629048879", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportWillRecommendText)
    }

    override fun getFeedbackSuccessText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "674430405")) {
            ipChange!!.`ipc$dispatch`("674430405", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportFeedbackSuccessText)
    }

    override fun getFeedbackGoodText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "1716996203")) {
            ipChange!!.`ipc$dispatch`("1716996203", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportFeedbackGoodText)
    }

    override fun getFeedbackBadText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "1693481159")) {
            ipChange!!.`ipc$dispatch`("1693481159", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportFeedbackBadText)
    }

    override fun getSubmitText(): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-1064781471")) {
            ipChange!!.`ipc$dispatch`("-1064781471", arrayOf<Any>(this)) as String
        } else resolveString(ResultCallback.ipExportSubmitText)
    }
}

/*
 * Supplies the feedback feature's colors and texts by turning Android resource ids into resolved
 * values on demand. Every color property reads an id from AccountConfig and passes it to
 * resolveColor. Every string property reads an id from ResultCallback and passes it to
 * resolveString. Both helpers resolve against the Context from AlimeiSdkProxy, and nothing is
 * cached, so each read resolves the resource again. Each getter and helper first asks
 * AndroidInstantRuntime.support whether the shared companion ipChange handles its string id; if
 * so, it returns whatever ipc$dispatch yields, cast to the property type.
 */
package app.feedback

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import app.account4.AlimeiSdkProxy
import com.alibaba.dingtalk.feedback.dependency.IFeedbackResourceDep
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

/**
 * Holds no state of its own; the only field is the companion's static ipChange, so every instance
 * answers alike and each property is computed fresh on each read.
 */
class FeedbackResourceImpl : IFeedbackResourceDep {

    companion object {
        /**
         * Shared by all instances, both helpers and every getter; each reader copies it to a local
         * once per call.
         */
        @Transient
        private var ipChange: IpChange? = null
    }

    /**
     * Turns a color resource id into a packed color int through the Resources of the context from
     * AlimeiSdkProxy; an id missing from those resources makes getColor throw
     * Resources.NotFoundException.
     */
    private fun resolveColor(@ColorRes input: Int): Int {
        // Read once into a local, so the support check and the dispatch below use the same
        // reference even if the shared field is replaced between them.
        val ipChange = ipChange
        // If support answers true, the dispatch result replaces the resource lookup; the !! throws
        // NullPointerException should support ever answer true while ipChange is null.
        return if (AndroidInstantRuntime.support(ipChange, "-1683619661")) {
            // The argument array carries the receiver first and then the resource id, and the
            // result must be an Int or the cast throws ClassCastException.
            ipChange!!.`ipc$dispatch`(
                "-1683619661",
                arrayOf(this, input)
            ) as Int
        } else AlimeiSdkProxy.getContext().resources.getColor(input)
    }

    /**
     * Resolves text through Context.getString, so the result follows that context's locale at the
     * time of the call; unknown ids throw Resources.NotFoundException.
     */
    private fun resolveString(@StringRes input: Int): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-1085940816")) {
            // Same dispatch shape as resolveColor, but the result is cast to String.
            ipChange!!.`ipc$dispatch`(
                "-1085940816",
                arrayOf<Any>(this, input)
            ) as String
        } else AlimeiSdkProxy.getContext().getString(input)
    }

    /**
     * Worked path: when neither this getter's id nor resolveColor's id is supported, each read
     * returns getColor(AccountConfig.ipExportWhite1Color), so a color read passes two support
     * checks in a row.
     */
    override val white1Color: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-149740770")) {
                // A dispatched result is returned as is and resolveColor is never called, so its
                // own dispatch check does not run.
                ipChange!!.`ipc$dispatch`("-149740770", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportWhite1Color)
        }

    /**
     * Backed by AccountConfig.ipExportLineLightColor; lineHardColor below uses a separate field,
     * so the two line colors can be changed independently.
     */
    override val lineLightColor: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-1837165962")) {
                ipChange!!.`ipc$dispatch`("-1837165962", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportLineLightColor)
        }

    /**
     * First of four level base colors; levels 2 to 4 below repeat this shape with their own
     * dispatch ids and AccountConfig fields, none derived from another.
     */
    override val level1BaseColor: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-485374700")) {
                ipChange!!.`ipc$dispatch`("-485374700", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportLevel1BaseColor)
        }

    override val level2BaseColor: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-778777707")) {
                ipChange!!.`ipc$dispatch`("-778777707", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportLevel2BaseColor)
        }

    override val level3BaseColor: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-1072180714")) {
                ipChange!!.`ipc$dispatch`("-1072180714", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportLevel3BaseColor)
        }

    override val level4BaseColor: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-1365583721")) {
                ipChange!!.`ipc$dispatch`("-1365583721", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportLevel4BaseColor)
        }

    override val lineHardColor: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "1948124597")) {
                ipChange!!.`ipc$dispatch`("1948124597", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportLineHardColor)
        }

    /**
     * bgColor and bgz1Color below read distinct AccountConfig fields, ipExportBgColor and
     * ipExportBgz1Color, despite their similar names.
     */
    override val bgColor: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-1722086981")) {
                ipChange!!.`ipc$dispatch`("-1722086981", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportBgColor)
        }

    override val bgz1Color: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-1733301198")) {
                ipChange!!.`ipc$dispatch`("-1733301198", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportBgz1Color)
        }

    /**
     * blue1Color and blue3Color below read their own fields; no color is derived from another by
     * arithmetic in this class.
     */
    override val blue1Color: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-1405007221")) {
                ipChange!!.`ipc$dispatch`("-1405007221", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportBlue1Color)
        }

    override val blue3Color: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-724948851")) {
                ipChange!!.`ipc$dispatch`("-724948851", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportBlue3Color)
        }

    /**
     * Each single-color getter such as gray2Color, green1Color, orange1Color and red1Color maps
     * one-to-one to the AccountConfig field of matching name.
     */
    override val gray2Color: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-1960994397")) {
                ipChange!!.`ipc$dispatch`("-1960994397", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportGray2Color)
        }

    override val green1Color: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-390285948")) {
                ipChange!!.`ipc$dispatch`("-390285948", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportGreen1Color)
        }

    override val orange1Color: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "1738150775")) {
                ipChange!!.`ipc$dispatch`("1738150775", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportOrange1Color)
        }

    override val red1Color: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-340712458")) {
                ipChange!!.`ipc$dispatch`("-340712458", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportRed1Color)
        }

    /**
     * Backed by AccountConfig.ipExportNColorTheme1200, a field not named after this property, so
     * renaming either side must keep the pairing.
     */
    override val themePrimaryColor: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-2134127569")) {
                ipChange!!.`ipc$dispatch`("-2134127569", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportNColorTheme1200)
        }

    /**
     * Backed by AccountConfig.ipExportNColorTheme11200; any transparency comes from that color
     * resource, since the getter applies no alpha itself.
     */
    override val themeBgColorAlpha12: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "1363740847")) {
                ipChange!!.`ipc$dispatch`("1363740847", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportNColorTheme11200)
        }

    override val stampColor: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "1036437303")) {
                ipChange!!.`ipc$dispatch`("1036437303", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportStampColor)
        }

    /**
     * Last color property; like the others it returns a plain color int, with no caching between
     * reads.
     */
    override val inverseContentFgColor: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-1847518080")) {
                ipChange!!.`ipc$dispatch`("-1847518080", arrayOf<Any>(this)) as Int
            } else resolveColor(AccountConfig.ipExportInverseContentFgColor)
        }

    /**
     * From here on the ids come from ResultCallback instead of AccountConfig and go through
     * resolveString, so each read returns text in the context's current locale.
     */
    override val goFeedbackText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "881581654")) {
                // The dispatched value is cast to String; any other type throws ClassCastException
                // at this line.
                ipChange!!.`ipc$dispatch`("881581654", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportGoFeedbackText)
        }

    /**
     * Resolved independently of the five numbered variants L1 to L5 that follow, each mapped to
     * its own ResultCallback field.
     */
    override val interactionTipsText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "323819889")) {
                ipChange!!.`ipc$dispatch`("323819889", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportInteractionTipsText)
        }

    override val interactionTipsL1Text: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "1043214742")) {
                ipChange!!.`ipc$dispatch`("1043214742", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportInteractionTipsL1Text)
        }

    override val interactionTipsL2Text: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-1033994601")) {
                ipChange!!.`ipc$dispatch`("-1033994601", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportInteractionTipsL2Text)
        }

    override val interactionTipsL3Text: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "1183763352")) {
                ipChange!!.`ipc$dispatch`("1183763352", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportInteractionTipsL3Text)
        }

    override val interactionTipsL4Text: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-893445991")) {
                ipChange!!.`ipc$dispatch`("-893445991", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportInteractionTipsL4Text)
        }

    /**
     * The numbered tips stop at L5; each number maps only to the ResultCallback field with the
     * same number.
     */
    override val interactionTipsL5Text: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "1324311962")) {
                ipChange!!.`ipc$dispatch`("1324311962", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportInteractionTipsL5Text)
        }

    override val goodFillText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-1887699735")) {
                ipChange!!.`ipc$dispatch`("-1887699735", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportGoodFillText)
        }

    /**
     * Despite the icon in its name, this is a string resource and reaches the caller as text, as
     * does iconUpArrowText further down.
     */
    override val iconDownArrowText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "589451477")) {
                ipChange!!.`ipc$dispatch`("589451477", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportIconDownArrowText)
        }

    /**
     * Nothing here stores the string, so the caller receives a new lookup result on each read.
     */
    override val closeText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-931045441")) {
                ipChange!!.`ipc$dispatch`("-931045441", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportCloseText)
        }

    /**
     * inputEmptyHintText and inputOverLimitHintText below read separate ids; the class only
     * resolves them and applies no input-length rule itself.
     */
    override val inputEmptyHintText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-466872557")) {
                ipChange!!.`ipc$dispatch`("-466872557", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportInputEmptyHintText)
        }

    override val inputOverLimitHintText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-1343398259")) {
                ipChange!!.`ipc$dispatch`("-1343398259", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportInputOverLimitHintText)
        }

    override val otherProblemText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-726342408")) {
                ipChange!!.`ipc$dispatch`("-726342408", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportOtherProblemText)
        }

    override val rightFillText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "709356294")) {
                ipChange!!.`ipc$dispatch`("709356294", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportRightFillText)
        }

    override val iconUpArrowText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "396176124")) {
                ipChange!!.`ipc$dispatch`("396176124", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportIconUpArrowText)
        }

    override val endText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-542551710")) {
                ipChange!!.`ipc$dispatch`("-542551710", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportEndText)
        }

    /**
     * starFillText and roundFillText below are resolved as plain strings, like the other icon-like
     * names.
     */
    override val starFillText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-1825046274")) {
                ipChange!!.`ipc$dispatch`("-1825046274", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportStarFillText)
        }

    override val roundFillText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-281928840")) {
                ipChange!!.`ipc$dispatch`("-281928840", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportRoundFillText)
        }

    /**
     * willNotRecommendText and willRecommendText below read separate ResultCallback ids; neither
     * text is built from the other.
     */
    override val willNotRecommendText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-1088859356")) {
                ipChange!!.`ipc$dispatch`("-1088859356", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportWillNotRecommendText)
        }

    override val willRecommendText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-629048879")) {
                ipChange!!.`ipc$dispatch`("-629048879", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportWillRecommendText)
        }

    /**
     * feedbackSuccessText, feedbackGoodText and feedbackBadText each read their own ResultCallback
     * id; their dispatch ids also differ, so one can be intercepted without the others.
     */
    override val feedbackSuccessText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "674430405")) {
                ipChange!!.`ipc$dispatch`("674430405", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportFeedbackSuccessText)
        }

    override val feedbackGoodText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "1716996203")) {
                ipChange!!.`ipc$dispatch`("1716996203", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportFeedbackGoodText)
        }

    override val feedbackBadText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "1693481159")) {
                ipChange!!.`ipc$dispatch`("1693481159", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportFeedbackBadText)
        }

    /**
     * As with every string getter here, an id missing from the context's resources surfaces as
     * Resources.NotFoundException thrown from resolveString.
     */
    override val submitText: String
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-1064781471")) {
                ipChange!!.`ipc$dispatch`("-1064781471", arrayOf<Any>(this)) as String
            } else resolveString(ResultCallback.ipExportSubmitText)
        }
}

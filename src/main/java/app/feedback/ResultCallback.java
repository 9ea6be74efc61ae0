/*
 * Maps each text of the feedback module to its string resource id under an ipExport name. The
 * fields hold ids, not text. A reader passes one to Context.getString or to a view's setText(int)
 * to get the string in the current locale. The simple name is shared with the presenter base in
 * app.feature, so an import must name the package.
 */
package app.feedback;

import com.alibaba.cloudmail.R;

/** Text resources of the feedback module. */
public final class ResultCallback {
    public static final int ipExportCloseText = R.string.feedback_close_text;
    public static final int ipExportEndText = R.string.feedback_end_text;
    public static final int ipExportFeedbackBadText = R.string.feedback_feedback_bad_text;
    public static final int ipExportFeedbackGoodText = R.string.feedback_feedback_good_text;
    public static final int ipExportFeedbackSuccessText = R.string.feedback_feedback_success_text;
    public static final int ipExportGoFeedbackText = R.string.feedback_go_feedback_text;
    public static final int ipExportGoodFillText = R.string.feedback_good_fill_text;
    public static final int ipExportIconDownArrowText = R.string.feedback_icon_down_arrow_text;
    public static final int ipExportIconUpArrowText = R.string.feedback_icon_up_arrow_text;
    /**
     * The two input hints are separate strings: this one is for empty input, and the next one is
     * for input over the length limit.
     */
    public static final int ipExportInputEmptyHintText = R.string.feedback_input_empty_hint_text;
    public static final int ipExportInputOverLimitHintText = R.string.feedback_input_over_limit_hint_text;
    /**
     * Tips L1 to L5 are five separate strings, and the general tips text follows them. Code that
     * picks one by level must map each level to its field, because the ids are not known to be
     * consecutive.
     */
    public static final int ipExportInteractionTipsL1Text = R.string.feedback_interaction_tips_l1_text;
    public static final int ipExportInteractionTipsL2Text = R.string.feedback_interaction_tips_l2_text;
    public static final int ipExportInteractionTipsL3Text = R.string.feedback_interaction_tips_l3_text;
    public static final int ipExportInteractionTipsL4Text = R.string.feedback_interaction_tips_l4_text;
    public static final int ipExportInteractionTipsL5Text = R.string.feedback_interaction_tips_l5_text;
    public static final int ipExportInteractionTipsText = R.string.feedback_interaction_tips_text;
    public static final int ipExportOtherProblemText = R.string.feedback_other_problem_text;
    public static final int ipExportRightFillText = R.string.feedback_right_fill_text;
    public static final int ipExportRoundFillText = R.string.feedback_round_fill_text;
    public static final int ipExportStarFillText = R.string.feedback_star_fill_text;
    public static final int ipExportSubmitText = R.string.feedback_submit_text;
    /**
     * The will-not-recommend and will-recommend texts are two separate strings, each looked up by
     * its own field.
     */
    public static final int ipExportWillNotRecommendText = R.string.feedback_will_not_recommend_text;
    public static final int ipExportWillRecommendText = R.string.feedback_will_recommend_text;

    /**
     * Private so that no instance is made; the class only carries ids.
     */
    private ResultCallback() {
    }
}

/*
 * Builds the rating widget for a feedback session and keeps it in step with the chosen level. The
 * constructor reads the interaction style from the session config. It inflates one of four layouts
 * (two thumbs, five stars, five emojis or an eleven-step score) and collects the tappable views,
 * in level order, into one list and any caption views into another. A click turns the tapped
 * view's position into a level, redraws the widget at once and passes both values to the session's
 * data center, while refreshView redraws from the index stored in the session's result. Every
 * drawing pass relies on the list order matching the level order.
 */
package com.alibaba.dingtalk.feedback.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.dingtalk.feedback.FeedbackDepRegistry
import com.alibaba.dingtalk.feedback.IFeedbackSession
import feedback.R

/**
 * Acts as the click listener for every selector view it creates, so one onClick handles all
 * styles. parent supplies the context and layout params for inflation, but the inflated view is
 * not attached to it.
 */
class FeedbackSelectLevelComponent(val parent: ViewGroup, private val mSession: IFeedbackSession) :
    View.OnClickListener {

    companion object {
        /**
         * Pixel sizes are converted once, when the companion is first initialized, so
         * FeedbackDepRegistry.baseDep must be ready before this class is first used.
         */
        private val DP_1 = FeedbackDepRegistry.baseDep.dp2px(1.0f)
        private val DP_4 = FeedbackDepRegistry.baseDep.dp2px(4.0f)
        private val DP_40 = FeedbackDepRegistry.baseDep.dp2px(40.0f)
        private val DP_60 = FeedbackDepRegistry.baseDep.dp2px(60.0f)
    }

    /**
     * Selectable views in level order: index 0 is the bad button, the first star or emoji, or
     * score 0. onClick turns a view's position here into the level index.
     */
    private val mLevelSelectorViewList: MutableList<View> = java.util.ArrayList()
    /**
     * Caption views, whose content depends on style: the bad and good captions at positions 0 and
     * 1 for style 0, the single tips view for styles 1 and 2, and nothing for style 4.
     */
    private val mSubViewList: MutableList<View> = java.util.ArrayList()
    /**
     * Emoji artwork for level indexes 0 to 4. Style 2 draws the picked level's image on every
     * emoji up to and including it.
     */
    private val mDrawableId: List<Int> = listOf(
        R.drawable.emoji_level1, R.drawable.emoji_level2, R.drawable.emoji_level3,
        R.drawable.emoji_level4, R.drawable.emoji_level5
    )

    /**
     * Assigned only by the style 0, 1, 2 or 4 branch of init. Reading itemView when none of those
     * branches ran throws UninitializedPropertyAccessException.
     */
    private lateinit var mItemView: View

    /**
     * Both thumbs buttons use this same factory and glyph. The colors set here are replaced by
     * refreshLevelUI, which init runs at its end.
     */
    private fun createGoodIconView(context: Context): TextView {
        val view: TextView = FeedbackDepRegistry.viewDep.createIconFontTextView(context)
        view.setLayoutParams(FrameLayout.LayoutParams(DP_60, DP_60))
        val gradientDrawable = GradientDrawable()
        // A circular background behind the 60dp icon.
        gradientDrawable.setShape(GradientDrawable.OVAL)
        gradientDrawable.setColor(FeedbackDepRegistry.resourceDep.bgColor)
        view.setBackground(gradientDrawable)
        view.setGravity(Gravity.CENTER)
        view.setText(FeedbackDepRegistry.resourceDep.goodFillText)
        view.setTextColor(FeedbackDepRegistry.resourceDep.level2BaseColor)
        // The size is in dp, not sp, and ignores the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f)
        return view
    }

    /**
     * Star glyph in a 40dp box, in the unselected color. refreshLevelUI recolors the stars up to
     * the picked index.
     */
    private fun createStartIconView(context: Context): TextView {
        val view: TextView = FeedbackDepRegistry.viewDep.createIconFontTextView(context)
        view.setLayoutParams(FrameLayout.LayoutParams(DP_40, DP_40))
        view.setGravity(Gravity.CENTER)
        view.setText(FeedbackDepRegistry.resourceDep.starFillText)
        view.setTextColor(FeedbackDepRegistry.resourceDep.level4BaseColor)
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36.0f)
        return view
    }

    init {
        // Each branch must add its selector views in ascending level order, and for styles 0, 1
        // and 2 also fill mSubViewList, because refreshLevelUI and onClick read both lists by
        // position.
        when (mSession.dataCenter.dataConfig.interactionObj.style) {
            0 -> {
                // attachToRoot is false, so parent only supplies layout params and the view is not
                // added to it here.
                val inflateView = LayoutInflater.from(parent.context).inflate(R.layout.feedback_select_good, parent, false)
                mItemView = inflateView
    
                // The bad button goes in first so it sits at index 0, with the good button at
                // index 1, matching the order of the captions added below.
                val badView = createGoodIconView(mItemView.context)
                inflateView.findViewById<FrameLayout>(R.id.btn_bad_feedback)!!.addView(badView)
                mLevelSelectorViewList.add(badView)
                val goodView = createGoodIconView(mItemView.context)
                inflateView.findViewById<FrameLayout>(R.id.btn_good_feedback)!!.addView(goodView)
                mLevelSelectorViewList.add(goodView)
    
                // The captions are added in the same bad-then-good order, so mSubViewList[i]
                // labels mLevelSelectorViewList[i].
                val top = inflateView.findViewById<View>(R.id.btn_bad_feedback_sub) as TextView
                top.setTextColor(FeedbackDepRegistry.resourceDep.level3BaseColor)
                mSubViewList.add(top)
    
                val bom = inflateView.findViewById<View>(R.id.btn_good_feedback_sub) as TextView
                bom.setTextColor(FeedbackDepRegistry.resourceDep.level3BaseColor)
                mSubViewList.add(bom)
    
                (mSubViewList.get(0) as TextView).setText(mSession.dataCenter.dataConfig.interactionObj.badText)
                (mSubViewList.get(1) as TextView).setText(mSession.dataCenter.dataConfig.interactionObj.goodText)
            }
        
            // Five stars, star1 to star5 in that order, giving level indexes 0 to 4.
            1 -> {
                val inflateView = LayoutInflater.from(parent.context).inflate(R.layout.feedback_select_stars, parent, false)
                mItemView = inflateView
    
                var startView = createStartIconView(mItemView.context)
                inflateView.findViewById<FrameLayout>(R.id.star1)!!.addView(startView)
                mLevelSelectorViewList.add(startView)
                startView = createStartIconView(mItemView.context)
                inflateView.findViewById<FrameLayout>(R.id.star2)!!.addView(startView)
                mLevelSelectorViewList.add(startView)
                startView = createStartIconView(mItemView.context)
                inflateView.findViewById<FrameLayout>(R.id.star3)!!.addView(startView)
                mLevelSelectorViewList.add(startView)
                startView = createStartIconView(mItemView.context)
                inflateView.findViewById<FrameLayout>(R.id.star4)!!.addView(startView)
                mLevelSelectorViewList.add(startView)
                startView = createStartIconView(mItemView.context)
                inflateView.findViewById<FrameLayout>(R.id.star5)!!.addView(startView)
                mLevelSelectorViewList.add(startView)
    
                // The single tips view shows either the general tips text or the tag of the picked
                // star.
                val titleTextView = inflateView.findViewById<View>(R.id.tips) as TextView
                titleTextView.setTextColor(FeedbackDepRegistry.resourceDep.level3BaseColor)
                mSubViewList.add(titleTextView)
            }
            2 -> {
                // Emoji views come straight from the layout. refreshLevelUI casts them to
                // ImageView, so these ids must name ImageViews.
                val inflateView = LayoutInflater.from(parent.context).inflate(R.layout.feedback_select_emojis, parent, false)
                mItemView = inflateView
    
                var ivView = inflateView.findViewById<View>(R.id.emoji1)!!
                mLevelSelectorViewList.add(ivView)
                ivView = inflateView.findViewById(R.id.emoji2)!!
                mLevelSelectorViewList.add(ivView)
                ivView = inflateView.findViewById(R.id.emoji3)!!
                mLevelSelectorViewList.add(ivView)
                ivView = inflateView.findViewById(R.id.emoji4)!!
                mLevelSelectorViewList.add(ivView)
                ivView = inflateView.findViewById(R.id.emoji5)!!
                mLevelSelectorViewList.add(ivView)
                val titleTextView = inflateView.findViewById<View>(R.id.tips) as TextView
                titleTextView.setTextColor(FeedbackDepRegistry.resourceDep.level3BaseColor)
                mSubViewList.add(titleTextView)
            }
            // Eleven score views, score_0 to score_10, so list indexes run from 0 to 10 in id
            // order.
            4 -> {
                val inflateView = LayoutInflater.from(parent.context).inflate(R.layout.feedback_select_score, parent, false)
                mItemView = inflateView
    
                // The end captions are set only here and belong to neither list, so refreshLevelUI
                // never recolors them.
                var titleText: TextView = inflateView.findViewById<TextView>(R.id.not_recommend_text)!!
                titleText.setText(FeedbackDepRegistry.resourceDep.willNotRecommendText)
                titleText.setTextColor(FeedbackDepRegistry.resourceDep.level3BaseColor)
    
                titleText = inflateView.findViewById<TextView>(R.id.recommend_text)!!
                titleText.setText(FeedbackDepRegistry.resourceDep.willRecommendText)
                titleText.setTextColor(FeedbackDepRegistry.resourceDep.level3BaseColor)
    
                val score0 = inflateView.findViewById<View>(R.id.score_0) as TextView
                score0.setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
                mLevelSelectorViewList.add(score0)
    
                val score1 = inflateView.findViewById<View>(R.id.score_1) as TextView
                score1.setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
                mLevelSelectorViewList.add(score1)
    
                val score2 = inflateView.findViewById<View>(R.id.score_2) as TextView
                score2.setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
                mLevelSelectorViewList.add(score2)
                val score3 = inflateView.findViewById<View>(R.id.score_3) as TextView
                score3.setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
                mLevelSelectorViewList.add(score3)
                val score4 = inflateView.findViewById<View>(R.id.score_4) as TextView
                score4.setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
                mLevelSelectorViewList.add(score4)
                val score5 = inflateView.findViewById<View>(R.id.score_5) as TextView
                score5.setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
                mLevelSelectorViewList.add(score5)
                val score6 = inflateView.findViewById<View>(R.id.score_6) as TextView
                score6.setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
                mLevelSelectorViewList.add(score6)
                val score7 = inflateView.findViewById<View>(R.id.score_7) as TextView
                score7.setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
                mLevelSelectorViewList.add(score7)
                val score8 = inflateView.findViewById<View>(R.id.score_8) as TextView
                score8.setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
                mLevelSelectorViewList.add(score8)
                val score9 = inflateView.findViewById<View>(R.id.score_9) as TextView
                score9.setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
                mLevelSelectorViewList.add(score9)
                val score10 = inflateView.findViewById<View>(R.id.score_10) as TextView
                score10.setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
                mLevelSelectorViewList.add(score10)
            }
        }
        // Listeners are set after the branch, so every selector of the chosen style, and only
        // those, reports to onClick.
        for (selectorView in mLevelSelectorViewList) {
            selectorView.setOnClickListener(this)
        }
        // Runs after the lists are filled because refreshLevelUI indexes them. It also restores
        // any level already stored in the session.
        refreshView()
    }

    val itemView: View
        get() = mItemView

    /**
     * Redraws every selector for the given level index, where null means nothing is picked, using
     * one of three drawing schemes chosen by style. It is called with the stored index from
     * refreshView and with the tapped index from onClick.
     */
    private fun refreshLevelUI(index: Int?) {
        val interactionObj = mSession.dataCenter.dataConfig.interactionObj
        // Style 0: only the picked button gets the highlight text color and tinted circle. The
        // other button, or both when index is null, goes back to the plain look, and each caption
        // follows the same rule.
        if (interactionObj.style == 0) {
            for (i in mLevelSelectorViewList.indices) {
                val iconView = mLevelSelectorViewList[i]
                // Relies on mSubViewList being as long as mLevelSelectorViewList, which holds for
                // style 0 with two of each.
                val subView = mSubViewList[i]
                val iconTextView: TextView = iconView as TextView
                iconTextView.setTextColor(
                    if (index == null || i != index) FeedbackDepRegistry.resourceDep.level2BaseColor
                    else FeedbackDepRegistry.resourceDep.blue1Color
                )
                // A new drawable is built per view and per pass, so no two views share one
                // background object.
                val gradientDrawable: GradientDrawable = if (index == null || i != index) {
                    val normalDrawable = GradientDrawable()
                    normalDrawable.setShape(GradientDrawable.OVAL)
                    normalDrawable.setColor(FeedbackDepRegistry.resourceDep.bgColor)
                    normalDrawable
                } else {
                    val selectedDrawable = GradientDrawable()
                    selectedDrawable.setShape(GradientDrawable.OVAL)
                    selectedDrawable.setColor(FeedbackDepRegistry.resourceDep.themeBgColorAlpha12)
                    selectedDrawable
                }
                iconTextView.setBackground(gradientDrawable)
                ((subView as TextView).setTextColor(
                    if (index == null || i != index) FeedbackDepRegistry.resourceDep.level3BaseColor
                    else FeedbackDepRegistry.resourceDep.blue1Color
                ))
            }
        } else if (4 == interactionObj.style) {
            // Style 4: only the picked score gets the blue border and fill. With index 3, only
            // score_3 is highlighted and the other ten keep the grey outline.
            for (i in mLevelSelectorViewList.indices) {
                val scoreView = mLevelSelectorViewList[i] as TextView
                scoreView.setTextColor(
                    if (index == null || i != index) FeedbackDepRegistry.resourceDep.level1BaseColor
                    else FeedbackDepRegistry.resourceDep.blue1Color
                )
                val gradientDrawable: GradientDrawable = if (index == null || i != index) {
                    val normalDrawable = GradientDrawable()
                    normalDrawable.setStroke(DP_1, FeedbackDepRegistry.resourceDep.lineHardColor)
                    normalDrawable.setCornerRadius(DP_4.toFloat())
                    normalDrawable
                } else {
                    val selectedDrawable = GradientDrawable()
                    selectedDrawable.setStroke(DP_1, FeedbackDepRegistry.resourceDep.blue1Color)
                    selectedDrawable.setColor(FeedbackDepRegistry.resourceDep.blue3Color)
                    selectedDrawable.setCornerRadius(DP_4.toFloat())
                    selectedDrawable
                }
                scoreView.setBackground(gradientDrawable)
            }
        } else {
            // Styles 1 and 2 share the tips logic: with a level the text is that level's tag,
            // otherwise it is the general tips.
            val tipsView = mSubViewList.get(0) as TextView
            var tipText: CharSequence? = null
            if (index != null) {
                // getOrNull returns null for an index past the end of tipTags, which hides the
                // tips view instead of throwing.
                tipText = interactionObj.tipTags.getOrNull(index)
            } else {
                tipText = interactionObj.tips
            }
    
            // A null or empty text hides the view with GONE, so it takes no space in the layout.
            if (tipText != null && tipText.length > 0) {
                tipsView.setText(tipText)
                // The orange color is applied only when a level is picked. With no level, the text
                // keeps whatever color it already has.
                if (index != null) {
                    tipsView.setTextColor(FeedbackDepRegistry.resourceDep.orange1Color)
                }
                tipsView.setVisibility(View.VISIBLE)
            } else {
                tipsView.setVisibility(View.GONE)
            }
            // Using -1 for no selection makes every i <= intValue test below false, so all stars
            // stay plain and all emojis show the default image.
            val intValue = index ?: -1
            // Stars fill cumulatively: with index 2, stars 0, 1 and 2 turn orange and stars 3 and
            // 4 keep the base color.
            if (1 == interactionObj.style) {
                for (i in mLevelSelectorViewList.indices) {
                    val starView: TextView = mLevelSelectorViewList[i] as TextView
                    starView.setTextColor(
                        if (i <= intValue) FeedbackDepRegistry.resourceDep.orange1Color
                        else FeedbackDepRegistry.resourceDep.level4BaseColor
                    )
                }
            } else if (2 == interactionObj.style) {
                // Emojis up to the picked one all show the picked level's image, not their own.
                // With index 3, emojis 0 to 3 show emoji_level4 and emoji 4 shows emoji_default.
                // Because i starts at 0, intValue is a valid index into mDrawableId whenever the
                // check passes.
                for (i in mLevelSelectorViewList.indices) {
                    val emojiView: ImageView = mLevelSelectorViewList[i] as ImageView
                    emojiView.setImageDrawable(
                        emojiView.context.getResources().getDrawable(
                            if (i <= intValue) mDrawableId[intValue] else R.drawable.emoji_default
                        )
                    )
                }
            }
        }
    }

    /**
     * Redraws from the session's stored interactionLevelIndex rather than from the last click, so
     * the widget reflects whatever the data center holds.
     */
    fun refreshView() {
        refreshLevelUI(mSession.dataCenter.result.interactionLevelIndex)
    }

    override fun onClick(v: View) {
        // Listeners are set only on views in this list, so indexOf finds the tapped view.
        val indexOf = mLevelSelectorViewList.indexOf(v)
        // The level follows each style's own scale: thumbs give 0 for bad and 1 for good, and
        // stars and emojis give 1 to 5 (the third star, index 2, gives 3). Scores give 0 to 10,
        // and any other style gives -1.
        val level = when (mSession.dataCenter.dataConfig.interactionObj.style) {
            0 -> indexOf
            1, 2 -> indexOf + 1
            4 -> indexOf
            else -> -1
        }

        // The UI is redrawn from the tapped index before the session is told, so the highlight
        // does not depend on what selectLevel stores.
        refreshLevelUI(indexOf)
        // Both the list index and the style's level are passed on.
        mSession.dataCenter.selectLevel(indexOf, level)
    }

}

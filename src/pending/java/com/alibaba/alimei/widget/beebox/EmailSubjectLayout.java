/*
 * Places a tag view either on the last line of a subject text view or on its own line below it,
 * inside this relative layout. setTextView wires two listeners: the tag's width goes to the text
 * view as right-bottom padding, and the text view's callback moves the tag and resizes this
 * layout. The callback's work is posted, so it runs later on the UI thread rather than inside the
 * caller.
 */
package com.alibaba.alimei.widget.beebox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.alimei.lib.res.R;

public class EmailSubjectLayout extends RelativeLayout {

    EmailTagTextView mTag;
    MTextView mTextView;

    public EmailSubjectLayout(Context context) {
        super(context);
    }

    public EmailSubjectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailSubjectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * Read in each posted callback, so a change takes effect on the next callback; false hides the
     * tag as GONE whatever hasSubject says.
     */
    boolean isShowTagView = true;
    
    public void setTagViewVisiable(boolean visiable) {
        isShowTagView = visiable;
    }

    public void setTextView(MTextView textview, EmailTagTextView tagview) {
        mTextView = textview;
        mTag = tagview;

        // Must be registered before the tag's setAndMearsueText runs, or its width never reaches
        // the text view.
        mTag.setOnEmailTagTextViewListener(new EmailTagTextView.OnEmailTagTextViewListener() {
            @Override
            public void getTagWidth(float width) {
                mTextView.setRightBottonPadding(width);
            }
        });

        mTextView.setOnEmailSubjectLayoutListener(new MTextView.OnEmailSubjectLayoutListener() {

            @Override
            public void canLayoutBeeboxTag(final boolean canLayout, final int heigt, final float singleHeight, final int tagViewPaddingRight, final boolean hasSubject) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowTagView) {
                            // With no subject the tag is INVISIBLE, so it still takes up space,
                            // unlike GONE.
                            mTag.setVisibility(hasSubject ? View.VISIBLE : View.INVISIBLE);
                        } else {
                            mTag.setVisibility(View.GONE);
                        }
                        // When canLayout is true, the tag sits bottom-right and the layout takes
                        // the text height. When it is false, the tag sits bottom-left and the
                        // layout grows by one line.
                        if (canLayout) {

                            RelativeLayout.LayoutParams param = (LayoutParams) mTag.getLayoutParams();
                            // addRule with 0 clears a rule and -1 (RelativeLayout.TRUE) sets it.
                            // The opposite anchors are cleared first so rules left by an earlier
                            // callback do not conflict.
                            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                            param.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

                            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                            param.height = (int) singleHeight;
                            param.topMargin = 0;
                            param.bottomMargin = 0;
                            param.rightMargin = tagViewPaddingRight;
                            param.leftMargin = 0;
                            mTag.setLayoutParams(param);
                            mTag.requestLayout();

                            ViewGroup.LayoutParams svgParam = getLayoutParams();
                            svgParam.height = heigt;
                            setLayoutParams(svgParam);
                        } else {
                            RelativeLayout.LayoutParams param = (LayoutParams) mTag.getLayoutParams();
                            mTag.getLayoutParams();
                            param.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

                            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                            param.height = (int) singleHeight;
                            param.topMargin = 0;
                            param.bottomMargin = 0;
                            param.rightMargin = tagViewPaddingRight;
                            param.leftMargin = 0;
                            mTag.setLayoutParams(param);
                            mTag.requestLayout();

                            // The tag goes on its own line below the text
                            ViewGroup.LayoutParams svgParam = getLayoutParams();
                            // For example, heigt 80 and singleHeight 40.5 give 80 + 40 = 120.
                            svgParam.height = heigt + (int) singleHeight;
                            setLayoutParams(svgParam);

                        }
                        // Mark the text view as measured
                        mTextView.setTag(R.id.key_has_mtextview_measure, "value_has_mearsure");
                        // Relays out this layout after both the tag's and this layout's params
                        // have changed.
                        requestLayout();
                    }
                });

            }
        });

    }

}

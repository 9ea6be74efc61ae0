/*
 * Draws a title bar with a back button, a centred title, a right-hand "next" button and a
 * left-hand "next" button, and forwards their clicks to one OnTitleBarClickListener. The child
 * views are looked up once in onFinishInflate, so the setters and the measure and layout overrides
 * can only run after inflation. When back and title are both visible and next is gone, onMeasure
 * narrows the back or title views so that together they fit the bar. onLayout then packs the title
 * right after the back view whenever a centred title would run into it. Each text setter hides its
 * view for null or empty text and shows it otherwise.
 */
package com.alibaba.alimei.cspace;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.alimei.ui.res.R;

import java.util.HashSet;

public class CSpaceActionBar extends RelativeLayout implements OnClickListener {

    /**
     * Callbacks for the three clickable views. onClick calls at most one of them per click, and
     * only when a listener is set.
     */
    public static interface OnTitleBarClickListener {
        void onBackClicked();

        void onNextClicked();

        void onLeftNextClicked();
    }

    private HashSet<Integer> idSet = new HashSet<Integer>();

    private TextView backView;

    private TextView nextView;

    private View titleView;

    private TextView titleText;

    private OnTitleBarClickListener listener;

    private TextView leftNextView;

    /**
     * An optional animation that onClick plays on the next view just before calling onNextClicked.
     */
    private Animation nextAnimation;

    private LinearLayout leftActions;

    private LinearLayout actions;
    
    private RelativeLayout topTipView;
    
    private TextView topTipText;

    public CSpaceActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CSpaceActionBar(Context context) {
        this(context, null);
    }

    public CSpaceActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        backView = (TextView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        titleView = findViewById(R.id.titleView);
        nextView = (TextView) findViewById(R.id.title_next);
        leftNextView = (TextView) findViewById(R.id.title_left_next);
        actions = (LinearLayout) findViewById(R.id.alm_actionbar_actions);
        leftActions = (LinearLayout) findViewById(R.id.alm_left_actionbar_actions);
        topTipView = (RelativeLayout) findViewById(R.id.top_tip);
        topTipText = (TextView) findViewById(R.id.tv_top_tip);

        if (backView != null) {
            backView.setOnClickListener(this);
        }
        if (nextView != null) {
            nextView.setOnClickListener(this);
        }
        if (leftNextView != null) {
            leftNextView.setOnClickListener(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is split into thirds of the space left after margins. The title may take at
        // most two thirds, and the back view one third when it is wider than that. Example: bar
        // 300, margins 0, averWidth 100. With back 80 and title 250, 330 is over 300 and 80 is
        // under 100, so the title is re-measured to exactly 200. With back 120 and title 250, back
        // becomes 100 and the title, being over 200, becomes 200.
        if (backView.getVisibility() == VISIBLE && titleText.getVisibility() == VISIBLE
                && nextView.getVisibility() == GONE) {
            LayoutParams backParams = (LayoutParams) backView.getLayoutParams();
            LayoutParams titleParams = (LayoutParams) titleView.getLayoutParams();

            int allMargin = backParams.leftMargin + backParams.rightMargin + titleParams.leftMargin
                    + titleParams.rightMargin;
            int backWidth = backView.getMeasuredWidth();
            int width = titleText.getMeasuredWidth();
            int averWidth = (getMeasuredWidth() - allMargin) / 3;
            // Nothing is re-measured when the two widths already fit. The bar's own measured size
            // is never changed; only the children's sizes are, and the layout pass uses them.
            if (backWidth + width > (getMeasuredWidth() - allMargin)) {
                if (backWidth < averWidth) {
                    int widthSpec = MeasureSpec.makeMeasureSpec(averWidth * 2,
                            MeasureSpec.EXACTLY);
                    int heightSpec = MeasureSpec.makeMeasureSpec(titleText.getMeasuredHeight(),
                            MeasureSpec.EXACTLY);
                    titleText.measure(widthSpec, heightSpec);
                } else {
                    int widthSpec = MeasureSpec.makeMeasureSpec(averWidth, MeasureSpec.EXACTLY);
                    int heightSpec = MeasureSpec.makeMeasureSpec(backView.getMeasuredHeight(),
                            MeasureSpec.EXACTLY);
                    backView.measure(widthSpec, heightSpec);
                    if (width > averWidth * 2) {
                        widthSpec = MeasureSpec.makeMeasureSpec(averWidth * 2, MeasureSpec.EXACTLY);
                        heightSpec = MeasureSpec.makeMeasureSpec(titleText.getMeasuredHeight(),
                                MeasureSpec.EXACTLY);
                        titleText.measure(widthSpec, heightSpec);
                    }
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // super.onLayout positions the children first. This pass moves them only when the title,
        // centred in the bar, would start left of the point where the back view ends.
        if (backView.getVisibility() == VISIBLE && titleText.getVisibility() == VISIBLE
                && nextView.getVisibility() == GONE) {
            LayoutParams backParams = (LayoutParams) backView.getLayoutParams();
            LayoutParams titleParams = (LayoutParams) titleView.getLayoutParams();

            int backWidth = backView.getMeasuredWidth();
            int width = titleText.getMeasuredWidth();
            int actionBarWidth = getMeasuredWidth();
            // Example: bar 300, back margins 10 and 10, back 80, title left margin 0, title 150.
            // Then 10+80+10+0+75 = 175, which is over 150, so the views are packed to the left.
            // The back view sits at l+10, and the title starts at l+100.
            if (backParams.leftMargin + backWidth + backParams.rightMargin
                    + titleParams.leftMargin + width / 2 > actionBarWidth / 2) {
                int actionBarHeight = getMeasuredHeight();
                int backHeight = backView.getMeasuredHeight();
                int titleHeight = titleText.getMeasuredHeight();
                int backViewleft = l + backParams.leftMargin;
                // Both views are centred vertically inside the bar's measured height, keeping
                // their measured heights.
                int backViewtop = t + (actionBarHeight - backHeight) / 2;
                backView.layout(backViewleft, backViewtop, backViewleft + backWidth, backViewtop
                        + backHeight);

                int titleTextleft = backViewleft + backWidth + backParams.rightMargin
                        + titleParams.leftMargin;
                int titleTexttop = t + (actionBarHeight - titleHeight) / 2;
                titleText.layout(titleTextleft, titleTexttop, titleTextleft + width, titleTexttop
                        + titleHeight);
            }
        }

    }

    /**
     * Hides each of back, title and next whose text is null or empty, and replaces any listener
     * set before.
     */
    public void setTitleBar(String back, String title, String next, OnTitleBarClickListener _listener) {
        setBackText(back);
        setTitleText(title);
        setNextText(next);
        setOnTitleClickListener(_listener);
    }

    public void setBackText(String mBackText) {
        if (TextUtils.isEmpty(mBackText)) {
            backView.setVisibility(View.GONE);
        } else {
            backView.setVisibility(View.VISIBLE);
            backView.setText(mBackText);
        }
    }

    public void setNextText(String mNextText) {
        if (TextUtils.isEmpty(mNextText)) {
            nextView.setVisibility(View.GONE);
        } else {
            nextView.setVisibility(View.VISIBLE);
            nextView.setText(mNextText);
        }
    }

    public void setTitleText(String mTitleText) {
        if (TextUtils.isEmpty(mTitleText)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(mTitleText);
        }
    }
    
    public void setBackViewColor(int color){
        
    }

    public void setBackViewVisible(boolean visible) {
        backView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNextDrawable(int resId) {
        // -1 hides the view. Any other value, 0 included, is applied as the left compound
        // drawable, and the view is shown.
        if (resId != -1) {
            nextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            nextView.setVisibility(View.VISIBLE);
        } else {
            nextView.setVisibility(View.GONE);
        }
    }

    /**
     * Always makes the view visible, even when the drawable is null.
     */
    public void setLeftNextDrawable(Drawable mDrawable) {
        leftNextView.setVisibility(View.VISIBLE);
        leftNextView.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
    }

    public void setNextAnimation(Animation animation) {
        nextAnimation = animation;
    }

    /**
     * The argument is a color resource id. It is resolved through the context's resources, not
     * used as a raw color value.
     */
    public void setTitleFontStyle(int color) {
        titleText.setTextColor(getContext().getResources().getColor(color));
    }
    
    /**
     * A null drawable hides the next view. Otherwise the drawable goes on the left and the view is
     * shown.
     */
    public void setNextDrawable(Drawable mDrawable){
        if (mDrawable!=null) {
            nextView.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
            nextView.setVisibility(View.VISIBLE);
        } else {
            nextView.setVisibility(View.GONE);
        }
    }
    
    public View getNextView() {
        return nextView;
    }

    public void setNextEnabled(boolean enabled) {
        nextView.setEnabled(enabled);
    }

    public void setOnTitleClickListener(OnTitleBarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (null != listener) {
            if (v.getId() == R.id.title_back) {
                listener.onBackClicked();

            } else if (v.getId() == R.id.title_next) {
                if (nextAnimation != null) {
                    Log.d("aliedu", "here start animation");
                    nextView.startAnimation(nextAnimation);
                }
                listener.onNextClicked();
            } else if (v.getId() == R.id.title_left_next) {
                listener.onLeftNextClicked();
            }
        }
    }

}

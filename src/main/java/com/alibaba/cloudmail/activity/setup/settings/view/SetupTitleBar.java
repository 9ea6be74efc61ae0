/*
 * A settings title bar with back text, a title and next text, each hidden when given no text.
 * onFinishInflate finds the three children and routes back and next clicks to an optional
 * OnTitleBarClickListener. onMeasure and onLayout step in only when back and title are visible and
 * next is gone. They first cap the measured widths so both views fit, then place the title right
 * after the back text when its centre there would pass the bar's middle.
 */
package com.alibaba.cloudmail.activity.setup.settings.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.cloudmail.R;

/**
 * 设置页面的标题条
 */
public class SetupTitleBar extends RelativeLayout implements
        View.OnClickListener {

    public interface OnTitleBarClickListener {
        void onBackClick();
        void onNextClick();
    }

    private TextView backButton;
    private TextView titleView;
    private TextView nextButton;
    private OnTitleBarClickListener clickListener;

    public SetupTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetupTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These references are set only here, so onMeasure, onLayout and the setters need the bar
        // to have been inflated from XML.
        backButton = (TextView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_text);
        nextButton = (TextView) findViewById(R.id.title_next);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (backButton.getVisibility() == View.VISIBLE
                && titleView.getVisibility() == View.VISIBLE
                && nextButton.getVisibility() == View.GONE) {
            // 解决标题条太长时文字显示不全的问题
            LayoutParams backLp = (LayoutParams) backButton.getLayoutParams();
            LayoutParams titleLp = (LayoutParams) titleView.getLayoutParams();
            // rm is the sum of all four horizontal margins, and mm is the width left for the two
            // views. Example: width 720, back margins 20 and 10 and title margins 0 give rm 30, mm
            // 690 and maxWidth 230.
            int lm = backLp.leftMargin;
            int rm = backLp.rightMargin + lm + titleLp.leftMargin + titleLp.rightMargin;
            int backViewWidth = backButton.getMeasuredWidth();
            int titleViewWidth = titleView.getMeasuredWidth();
            int mm = getMeasuredWidth() - rm;
            int maxWidth = mm / 3;
            // 如果title太宽就截断
            if (backViewWidth + titleViewWidth > mm) {
                // back view较窄，让title占2/3
                if (backViewWidth < maxWidth) {
                    // A back view narrower than a third leaves the title more than two thirds, so
                    // measuring it at exactly 2 * maxWidth shrinks it; with the numbers above,
                    // back 100 and title 700 make the title 460 wide.
                    final int maxTitleWidthSpec = MeasureSpec.makeMeasureSpec(
                            2 * maxWidth, MeasureSpec.EXACTLY);
                    // The height spec reuses the height just measured, so only the width changes.
                    final int maxTitleHeightSpec = MeasureSpec.makeMeasureSpec(
                            titleView.getMeasuredHeight(), MeasureSpec.EXACTLY);
                    titleView.measure(maxTitleWidthSpec, maxTitleHeightSpec);
                }
                // title view显示不全或backview太长
                else {
                    // back view占1/ 3
                    final int maxBackWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
                    final int maxBackHeightSpec = MeasureSpec.makeMeasureSpec(backButton.getMeasuredHeight(), MeasureSpec.EXACTLY);
                    // Here back is at least a third wide and is forced to exactly maxWidth; the
                    // title shrinks only if wider than 2 * maxWidth. For example, back 300 and
                    // title 500 become 230 and 460, while a title of 400 keeps its width.
                    backButton.measure(maxBackWidthSpec, maxBackHeightSpec);
                    if (titleViewWidth > 2 * maxWidth) {
                        // title占2/3
                        final int maxTitleWidthSpec = MeasureSpec.makeMeasureSpec(2 * maxWidth,
                                MeasureSpec.EXACTLY);
                        final int maxTitleHeightSpec = MeasureSpec.makeMeasureSpec(
                                titleView.getMeasuredHeight(), MeasureSpec.EXACTLY);
                        titleView.measure(maxTitleWidthSpec, maxTitleHeightSpec);
                    }
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (backButton.getVisibility() == View.VISIBLE
                && titleView.getVisibility() == View.VISIBLE
                && nextButton.getVisibility() == View.GONE) {
            LayoutParams backLp = (LayoutParams) backButton.getLayoutParams();
            LayoutParams titleLp = (LayoutParams) titleView.getLayoutParams();
            int backViewWidth = backButton.getMeasuredWidth();
            int titleViewWidth = titleView.getMeasuredWidth();
            int mm = getMeasuredWidth();
            // Tests whether the title, laid right after the back text, would have its centre past
            // the middle of the bar. Example: width 720, back margins 20 and 10, back 200, title
            // left margin 0 and title 400 give 430 > 360. Otherwise the positions from
            // super.onLayout stay.
            if (backLp.leftMargin + backViewWidth + backLp.rightMargin
                    + titleLp.leftMargin + titleViewWidth / 2 > mm / 2) {
                final int h = getMeasuredHeight();
                int backHeight = backButton.getMeasuredHeight();
                int titleHeight = titleView.getMeasuredHeight();
                int tmpd = backLp.leftMargin;
                // Both views are centred vertically and placed left to right, so in the example
                // back spans 20 to 220 and the title spans 230 to 630.
                int tmpt = (h - backHeight) / 2;
                backButton.layout(tmpd, tmpt, tmpd + backViewWidth, tmpt + backHeight);
                tmpd = backLp.leftMargin + backViewWidth
                        + backLp.rightMargin + titleLp.leftMargin;
                tmpt = (h - titleHeight) / 2;
                titleView.layout(tmpd, tmpt, tmpd + titleViewWidth, tmpt + titleHeight);
            }
        }
    }

    public final void setTitles(int backStringId, int titleIString, int nextStringId,
                                OnTitleBarClickListener clickListener) {
        // -1 means no string; it becomes null and hides that view. The listener given here
        // replaces one set by setClickListener, and the reverse is also true.
        this.setBackText(backStringId == -1 ? null : getContext().getResources()
                .getString(backStringId));
        this.setTitleText(titleIString == -1 ? null : getContext().getResources()
                .getString(titleIString));
        this.setNextText(nextStringId == -1 ? null : getContext().getResources()
                .getString(nextStringId));
        this.clickListener = clickListener;
    }

    public final void setBackText(String back) {
        // Null or empty text hides the view with GONE so it takes no space; any other text shows
        // it.
        if (TextUtils.isEmpty(back)) {
            backButton.setVisibility(View.GONE);
        }
        else {
            backButton.setVisibility(View.VISIBLE);
            backButton.setText(back);
        }
    }

    public final void setNextText(String next) {
        if (TextUtils.isEmpty(next)) {
            // A hidden next view is what turns on the width capping in onMeasure and the re-layout
            // in onLayout.
            nextButton.setVisibility(View.GONE);
        }
        else {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(next);
        }
    }

    public final void setTitleText(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        }
        else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public final void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    public final void setClickListener(OnTitleBarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when there is no listener, and views other than back and next are
        // ignored.
        if (clickListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.title_back:
                clickListener.onBackClick();
                break;
            case R.id.title_next:
                clickListener.onNextClick();
                break;
        }
    }
}

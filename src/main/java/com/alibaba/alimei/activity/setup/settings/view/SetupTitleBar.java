/*
 * Provides the title bar for setup screens: a back button, a title, a right and a left next
 * button, and two rows of icon actions, all found by id after inflation. The setTitles family
 * fills in the texts, and an empty or missing text hides the matching button. It also stores one
 * OnTitleBarClickListener, which onClick calls according to the clicked view's id. When back and
 * title are shown and next is gone, onMeasure caps the back and title widths and onLayout moves
 * them to the left so a long title keeps clear of the back button. Icon actions are kept unique
 * through one set of icon ids shared by both rows.
 */
package com.alibaba.alimei.activity.setup.settings.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.alimei.sdk.utils.DensityUtils;
import com.alibaba.cloudmail.R;

import java.util.HashSet;

public class SetupTitleBar extends RelativeLayout implements View.OnClickListener {

	private View titleView;
	private TextView backButton;
	private TextView titleText;
	private TextView nextButton;
	private TextView leftNextButton;

	private LinearLayout actionsLayout;
	private LinearLayout leftActionsLayout;

	private OnTitleBarClickListener titleClickListener;
	/**
	 * Icon resource ids added by addAction or addLeftAction. Both rows share this one set, so an
	 * icon can appear at most once across them until clearActions empties it.
	 */
	private HashSet<Integer> actionIds = new HashSet<Integer>();
	/**
	 * Density-scaled action icon paddings, truncated to whole pixels: at density 2.0, rightPadding
	 * is 24 px and iconPadding is 16 px.
	 */
	private int rightPadding = (int) (12 * DensityUtils.density);
	private int iconPadding = (int) (8 * DensityUtils.density);

	/**
	 * Optional animation that onClick plays on the next button before it calls onNextClick.
	 */
	private Animation nextAnimation;

	public SetupTitleBar(Context context) {
		this(context, null);
	}

	public SetupTitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SetupTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The null checks below let a layout leave out a button. However, onMeasure and onLayout
		// read backButton, titleText, titleView and nextButton without checks, so the layout must
		// contain those.
		backButton = (TextView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_text);
		titleView = findViewById(R.id.titleView);

		nextButton = (TextView) findViewById(R.id.title_next);
		leftNextButton = (TextView) findViewById(R.id.title_left_next);
		actionsLayout = (LinearLayout) findViewById(R.id.alm_actionbar_actions);
		leftActionsLayout = (LinearLayout) findViewById(R.id.alm_left_actionbar_actions);

		if (backButton != null) {
			backButton.setOnClickListener(this);
		}

		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		if (leftNextButton != null) {
			leftNextButton.setOnClickListener(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default pass runs first; the code below only re-measures children, and this bar's
		// own measured size stays as super set it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Widths are adjusted only when back and title are visible and next is GONE; in any other
		// case the default measurement stands.
		if (backButton.getVisibility() != View.VISIBLE
				|| titleText.getVisibility() != View.VISIBLE
				|| nextButton.getVisibility() != View.GONE) {
			return;
		}
		LayoutParams backParams = (LayoutParams) backButton
				.getLayoutParams();
		LayoutParams titleParams = (LayoutParams) titleView
				.getLayoutParams();
		// The margins of the back button and of the title container are subtracted, but the view
		// that gets re-measured is titleText itself.
		int extra = backParams.leftMargin + backParams.rightMargin
				+ titleParams.leftMargin + titleParams.rightMargin;
		int backWidth = backButton.getMeasuredWidth();
		int titleWidth = titleText.getMeasuredWidth();
		int remain = getMeasuredWidth() - extra;
		// Integer division: a remain of 320 gives 106, so the title is capped at 212.
		int threeOfOne = remain / 3;
		// Example: width 360 with margins totalling 40, back 150 and title 250. Then 400 > 320 and
		// back is not below 106, so back is forced to 106 and the title, being wider than 212, is
		// forced to 212.
		if (backWidth + titleWidth > remain) {
			// A narrow back keeps its width. In this branch the title must be wider than two
			// thirds of remain, so it is shrunk to exactly two thirds.
			if (backWidth < threeOfOne) {
				titleText
						.measure(MeasureSpec.makeMeasureSpec(
								threeOfOne * 2,
								MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(
										titleText
												.getMeasuredHeight(),
										MeasureSpec.EXACTLY));
			} else {
				// A wide back is capped at one third. Heights are kept by passing the current
				// measured height back as EXACTLY.
				backButton
						.measure(MeasureSpec.makeMeasureSpec(
								threeOfOne,
								MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(
										backButton
												.getMeasuredHeight(),
										MeasureSpec.EXACTLY));
				if (titleWidth > threeOfOne * 2) {
					titleText
							.measure(MeasureSpec.makeMeasureSpec(
									threeOfOne * 2,
									MeasureSpec.EXACTLY),
									MeasureSpec.makeMeasureSpec(
											titleText
													.getMeasuredHeight(),
											MeasureSpec.EXACTLY));
				}
			}
			return;
		}
	}

	/**
	 * Same condition as onMeasure. If the back button plus half the title fits left of the center,
	 * the default layout is kept. Otherwise back goes at its left margin and the title right after
	 * it, both centred vertically. Example: margins 10+10+10, back 80, title 200, width 360 gives
	 * 210 > 180, so the title starts 110 from the bar's left edge.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (backButton.getVisibility() != View.VISIBLE
				|| titleText.getVisibility() != View.VISIBLE
				|| nextButton.getVisibility() != View.GONE) {
			return;
		}
		LayoutParams backParams = (LayoutParams) backButton
				.getLayoutParams();
		LayoutParams titleParams = (LayoutParams) titleView
				.getLayoutParams();
		int backWidth = backButton.getMeasuredWidth();
		int titleWidth = titleText.getMeasuredWidth();
		int width = this.getMeasuredWidth();
		if (backParams.leftMargin + backWidth + backParams.rightMargin
				+ titleParams.leftMargin + titleWidth / 2 <= width / 2) {
			return;
		}
		int height = getMeasuredHeight();
		int backHeight = backButton.getMeasuredHeight();
		int titleHeight = titleText.getMeasuredHeight();
		int backtop = (height - backHeight) / 2;
		int backleft = backParams.leftMargin;
		backButton.layout(backleft, backtop, backleft + backWidth,
				backtop + backHeight);
		int titleright = backleft + backWidth + backParams.rightMargin
				+ titleParams.leftMargin;
		int titletop = (height - titleHeight) / 2;
		// the title text lies in titleView, which starts right of the back button
		titleright -= titleView.getLeft();
		titletop -= titleView.getTop();
		titleText.layout(titleright, titletop, titleright + titleWidth,
				titletop + titleHeight);
	}

	/**
	 * Set Header title
	 * 
	 * @param backId
	 * @param titleId
	 * @param nextId
	 */
	public void setTitles(int backId, int titleId, int nextId,
			OnTitleBarClickListener titleClickListener) {
		// NO_ID passes null, which hides that button; any other id is resolved as a string
		// resource.
		setBackText(backId == NO_ID ? null : getContext()
				.getResources().getString(backId));
		setTitleText(titleId == NO_ID ? null : getContext()
				.getResources().getString(titleId));
		setNextText(nextId == NO_ID ? null : getContext()
				.getResources().getString(nextId));
		setOnTitleClickListener(titleClickListener);
	}

	public void setTitlesWithDrawable(int backId, String titleId,
			Drawable nextId,
			OnTitleBarClickListener titleClickListener) {
		// Here NO_ID yields a single space, which TextUtils.isEmpty does not count as empty, so
		// the back button stays visible with blank text.
		setBackText(backId == NO_ID ? " " : getContext()
				.getResources().getString(backId));
		setTitleText(titleId);
		// The drawable goes through setNextIconOnly, which clears the next text but does not
		// change its visibility.
		setNextIconOnly(nextId);
		setOnTitleClickListener(titleClickListener);
	}

	public void setTitlesWithResource(String backId, String titleId,
			int nextId,
			OnTitleBarClickListener titleClickListener) {
		setBackText(backId);
		setTitleText(titleId);
		setNextText(nextId == NO_ID ? null : getContext()
				.getResources().getString(nextId));
		setOnTitleClickListener(titleClickListener);
	}

	public void setTitlesText(String backId, String titleId, String nextId,
			OnTitleBarClickListener titleClickListener) {
		setBackText(backId);
		setTitleText(titleId);
		setNextText(nextId);
		setOnTitleClickListener(titleClickListener);
	}

	public void setTitlesWithNext(String backId, String titleId,
			String nextId, String leftNextId,
			OnTitleBarClickListener titleClickListener) {
		// A null back text becomes a space, so the back button stays visible.
		setBackText(backId == null ? " " : backId);
		setTitleText(titleId);
		setNextText(nextId);
		setLeftNextText(leftNextId);
		setOnTitleClickListener(titleClickListener);
	}

	public void setLeftNextText(String text) {
		// Null or empty text hides the button, and any other text shows it. setBackText,
		// setNextText and setTitleText follow the same rule.
		if (TextUtils.isEmpty(text)) {
			leftNextButton.setVisibility(View.GONE);
		} else {
			leftNextButton.setVisibility(View.VISIBLE);
			leftNextButton.setText(text);
		}
	}

	public void setBackText(String text) {
		if (TextUtils.isEmpty(text)) {
			backButton.setVisibility(View.GONE);
		} else {
			backButton.setVisibility(View.VISIBLE);
			backButton.setText(text);
		}
	}

	public void setNextText(String text) {
		if (TextUtils.isEmpty(text)) {
			nextButton.setVisibility(View.GONE);
		} else {
			nextButton.setVisibility(View.VISIBLE);
			nextButton.setText(text);
		}
	}

	public void setNextIconOnly(Drawable iconId) {
		nextButton.setText("");
		// The icon goes in the bottom compound slot, and visibility is left unchanged, so a hidden
		// next button stays hidden.
		nextButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, iconId);
	}

	public void setNextColor(int colorId) {
		// The argument goes straight to setTextColor as a color value, whereas setTitleFontStyle
		// resolves a color resource id.
		nextButton.setTextColor(colorId);
	}

	public void setBackIconOnly(Drawable iconId) {
		backButton.setText("");
		backButton.setCompoundDrawablesWithIntrinsicBounds(iconId, null,
				null, null);
	}

	public void setTitleText(String text) {
		if (TextUtils.isEmpty(text)) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(text);
		}
	}

	public void setBackTextNoHide(String text) {
		// Unlike setBackText, empty text only blanks the button and keeps its current visibility.
		if (TextUtils.isEmpty(text)) {
			backButton.setText("");
		} else {
			backButton.setVisibility(View.VISIBLE);
			backButton.setText(text);
		}
	}

	public void setBackViewColor(int colorId) {
	}

	public ImageView addAction(int iconId, OnClickListener listener) {
		// Returns null when the icon id is already in actionIds from either row, so nothing is
		// added twice.
		if (actionIds.contains(iconId)) {
			return null;
		}
		actionIds.add(iconId);
		actionsLayout.setVisibility(View.VISIBLE);
		// Showing right-hand actions hides the title and both next buttons. They stay hidden until
		// one of the setters shows them again.
		titleText.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		leftNextButton.setVisibility(View.GONE);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ImageView imageView = new ImageView(getContext());
		imageView.setLayoutParams(params);
		imageView.setPadding(iconPadding, iconPadding, rightPadding,
				iconPadding);
		imageView.setImageResource(iconId);
		// The icon id also becomes the view id, so the ImageView can be looked up with
		// findViewById(iconId).
		imageView.setId(iconId);
		imageView.setOnClickListener(listener);
		actionsLayout.addView(imageView);
		return imageView;
	}

	public ImageView addLeftAction(int iconId, OnClickListener listener) {
		// Because this uses the same actionIds as addAction, an icon already in the right row is
		// rejected here.
		if (actionIds.contains(iconId)) {
			return null;
		}
		actionIds.add(iconId);
		leftActionsLayout.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ImageView imageView = new ImageView(getContext());
		imageView.setLayoutParams(params);
		imageView.setPadding(iconPadding, iconPadding, rightPadding,
				iconPadding);
		imageView.setImageResource(iconId);
		imageView.setOnClickListener(listener);
		leftActionsLayout.addView(imageView);
		return imageView;
	}

	public void clearActions() {
		// Emptying the set lets every icon id, from either row, be added again. Any exception
		// thrown while removing the right row's views is ignored.
		actionIds.clear();
		try {
			actionsLayout.removeAllViews();
		} catch (Exception e) {
		}
	}

	public void setBackViewVisible(boolean visible) {
		backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setNextDrawable(int resId) {
		// -1 hides the next button. Any other value is used as a drawable resource in the left
		// slot, and the button is shown.
		if (resId != -1) {
			nextButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0,
					0, 0);
			nextButton.setVisibility(View.VISIBLE);
		} else {
			nextButton.setVisibility(View.GONE);
		}

	}

	public void setLeftNextDrawable(Drawable id) {
		// The left next button is always made visible here, whatever drawable is passed.
		leftNextButton.setVisibility(View.VISIBLE);
		leftNextButton.setCompoundDrawablesWithIntrinsicBounds(id, null,
				null, null);
	}

	public void setNextAnimation(Animation animation) {
		nextAnimation = animation;
	}

	public void setTitleFontStyle(int colorId) {
		titleText.setTextColor(getContext().getResources().getColor(
				colorId));
	}

	public void setNextDrawable(Drawable backgroundId) {
		// A null drawable hides the next button instead of clearing its icon.
		if (backgroundId != null) {
			nextButton
					.setCompoundDrawablesWithIntrinsicBounds(
							backgroundId, null, null, null);
			nextButton.setVisibility(View.VISIBLE);
		} else {
			nextButton.setVisibility(View.GONE);
		}
	}

	public View getNextView() {
		return nextButton;
	}

	public void setBackIcon(int iconId, boolean disablePadding) {
		backButton
				.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
	}

	public void setNextEnabled(boolean enabled) {
		nextButton.setEnabled(enabled);
	}

	public void setOnTitleClickListener(
			OnTitleBarClickListener onTitleClickListener) {
		titleClickListener = onTitleClickListener;
	}

	@Override
	public void onClick(View v) {
		// Without a listener every click is ignored, including the next-button animation.
		if (titleClickListener == null) {
			return;
		}
		// Dispatch goes by the clicked view's id, which matches the three buttons wired in
		// onFinishInflate.
		switch (v.getId()) {
		case R.id.title_back:
			titleClickListener.onBackClick();
			break;
		case R.id.title_next:
			// The animation is started before onNextClick is called.
			if (nextAnimation != null) {
				Log.d("aliedu", "here start animation");
				nextButton.startAnimation(nextAnimation);
			}
			titleClickListener.onNextClick();
			break;
		case R.id.title_left_next:
			titleClickListener.onLeftNextClick();
		}
	}

	/**
	 * Keeps the listener, the button click listeners and all action views. onFinishInflate does
	 * not run again, so a re-attached instance keeps its existing click wiring.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public interface OnTitleBarClickListener {
		public void onBackClick();

		public void onNextClick();

		public void onLeftNextClick();
	}
}

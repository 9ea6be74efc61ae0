/*
 * Builds a vertical card for a calendar invitation entirely in code. A header holds the subject,
 * and below it a details block holds a location row, a date row, a row of three response buttons
 * and a hidden response row. The constructor first reads styled attributes into fields and only
 * then builds the views, because every build step takes its sizes, colors and backgrounds from
 * those fields. The public setters restyle or refill the built views, so they only work after
 * construction. Button clicks reach one ActionListener with an integer action id. Every method
 * first offers its call to an IpChange hook and skips its own body when the hook takes it.
 */
package com.alibaba.mail.base.biz.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.widget.IconFontTextView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.ViewUtils2;

import app.resource.ColorRes2;
import app.resource.DrawableRes;
import app.resource.StringRes2;
import app.resource.StyleableAttrs;

/**
 * Every child view is created during construction and stored in the protected fields below, which
 * the setters and subclasses then use directly.
 */
public class CalendarCardView extends LinearLayout {
    // --------------------------------- fields ------------------------------
    public transient static final int AcceptCalendarInviteButton_ID = 8;
    public transient static final int TentativeCalendarInviteButton_ID = 9;
    public transient static final int DelineCalendarInviteButton_ID = 10;
    /**
     * Static hook shared by all instances. Each method checks it with
     * AndroidInstantRuntime.support under a fixed string key. When the check succeeds, the method
     * hands the receiver and its arguments to ipc$dispatch and returns without running its own
     * body.
     */
    private static transient IpChange $ipChange;
    protected TextView delineView;
    /**
     * Top and bottom padding in pixels for each of the three buttons, set to 12dp in applyAttrs.
     * At density 2 that is 24 px above and 24 px below the label.
     */
    protected int buttonPadding;
    /**
     * Read at click time rather than when the click listener is bound, so it can be set or
     * replaced at any point after construction. While it is null, clicks do nothing.
     */
    protected ActionListener actionListener;
    protected View headerContainer;
    protected TextView subjectView;
    protected TextView acceptView;
    protected TextView tentativeView;
    protected ColorStateList acceptRippleColors;
    protected ColorStateList tentativeRippleColors;
    protected ColorStateList delineRippleColors;
    /**
     * Used once by the create methods while the buttons are built. Assigning new lists to these
     * fields later does not restyle buttons that already exist; use the setTextColor setters for
     * that.
     */
    protected ColorStateList acceptTextColors;
    protected ColorStateList tentativeTextColors;
    protected ColorStateList delineTextColors;
    /**
     * Drawable resource ids for the buttons, 0 when the attribute is unset. Passing 0 to
     * setBackgroundResource leaves the button with no background.
     */
    protected int acceptBackground;
    protected int tentativeBackground;
    protected int delineBackground;
    private IconFontTextView dateIcon;
    protected View detailsContainer;
    protected TextView locationView;
    IconFontTextView locationIcon;
    protected TextView dateView;
    protected View buttonRow;
    protected int actionTextColor;
    /**
     * Pixel size of the glyph in the response-row icon, applied with COMPLEX_UNIT_PX.
     */
    protected int iconTextSize;
    protected TextView responseTextView;
    protected IconFontTextView responseIcon;
    /**
     * Drawable resource id for the response row, 0 when unset.
     */
    protected int responseRowBackground;
    protected View responseRow;
    /**
     * Pixel size of the response-row text, which is colored with actionTextColor.
     */
    protected int actionTextSize;
    /**
     * The size fields hold pixel values from getDimensionPixelSize and are applied with
     * COMPLEX_UNIT_PX. The public size setters instead pass plain floats to TextView.setTextSize,
     * which reads them as sp.
     */
    protected float subjectTextSize;
    protected int subjectTextColor;
    /**
     * Pixel margins from attributes, each defaulting to 0. dateTopMargin and dateBottomMargin sit
     * above and below the date row, and locationTopMargin sits above the location row.
     */
    protected int dateTopMargin;
    protected int locationTopMargin;
    protected int dateBottomMargin;
    protected float dateTextSize;
    protected int dateTextColor;
    protected float locationTextSize;
    protected int locationTextColor;
    /**
     * One pixel size shared by all three buttons.
     */
    protected float buttonTextSize;

    // =============================== ctor =================================

    public CalendarCardView(Context context, AttributeSet attrs) {
        // Forwards -1 as the defStyle value to the three-argument constructor.
        this(context, attrs, -1);
    }

    public CalendarCardView(Context context, AttributeSet attrs, int defStyle) {
        // applyAttrs must run before init. The build methods read every size, color and background
        // from the fields it sets, and would otherwise get zeros and nulls.
        super(context, attrs, defStyle);
        applyAttrs(context, attrs, defStyle);
        init(context);
    }

    // =============================== public methods =======================

    public void setAcceptBackgroundColor(@ColorInt int color) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1691820441")) {
            ipChange.ipc$dispatch("-1691820441", new Object[]{this, (int) color});
            return;
        }
        acceptView.setBackgroundColor(color);
    }

    /**
     * Uses one color for every state. The ColorStateList overload below keeps separate colors per
     * state.
     */
    public void setAcceptTextColor(@ColorInt int color) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1070254008")) {
            ipChange.ipc$dispatch("-1070254008", new Object[]{this, Integer.valueOf(color)});
            return;
        }
        acceptView.setTextColor(color);
    }

    public void setAcceptTextColor(ColorStateList colors) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "298416921")) {
            ipChange.ipc$dispatch("298416921", new Object[]{this, colors});
            return;
        }
        acceptView.setTextColor(colors);
    }

    /**
     * TextView.setTextSize(float) reads the value as sp, while creation applied buttonTextSize as
     * pixels. So the same number gives different results: 28 at creation is 28 px, but 28 here is
     * 56 px at density 2.
     */
    public void setAcceptTextSize(float textSize) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1024336725")) {
            ipChange.ipc$dispatch("1024336725", new Object[]{this, Float.valueOf(textSize)});
            return;
        }
        acceptView.setTextSize(textSize);
    }

    /**
     * The listener is looked up on each click, so it takes effect for buttons that were built
     * before this call.
     */
    public void setActionListener(ActionListener listener) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1342000748")) {
            ipChange.ipc$dispatch("-1342000748", new Object[]{this, listener});
            return;
        }
        this.actionListener = listener;
    }

    /**
     * true shows the button row and false hides it with GONE. Both branches set responseTextView
     * to GONE, and neither branch changes responseRow, which buildResponseRow leaves GONE.
     */
    public void setCanResponse(boolean canResponse) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "91650748")) {
            ipChange.ipc$dispatch("91650748", new Object[]{this, canResponse});
            return;
        }
        if (canResponse) {
            responseTextView.setVisibility(GONE);
            buttonRow.setVisibility(VISIBLE);
        } else {
            responseTextView.setVisibility(GONE);
            buttonRow.setVisibility(GONE);
        }
    }

    /**
     * dateView is the single-line, end-ellipsized text in the second row of the details block.
     */
    public void setDateText(String text) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2138459408")) {
            ipChange.ipc$dispatch("-2138459408", new Object[]{this, text});
            return;
        }
        dateView.setText(text);
    }

    public void setDateTextColor(int color) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1089687138")) {
            ipChange.ipc$dispatch("1089687138", new Object[]{this, Integer.valueOf(color)});
            return;
        }
        dateView.setTextColor(color);
    }

    /**
     * The size is read as sp, unlike the pixel dateTextSize used when the view was built.
     */
    public void setDateTextSize(float size) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1954029061")) {
            ipChange.ipc$dispatch("-1954029061", new Object[]{this, Float.valueOf(size)});
            return;
        }
        dateView.setTextSize(size);
    }

    /**
     * Replaces the drawable from delineBackground with a plain color, as in
     * setAcceptBackgroundColor.
     */
    public void setDelineBackgroundColor(int color) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "702854746")) {
            ipChange.ipc$dispatch("702854746", new Object[]{this, Integer.valueOf(color)});
            return;
        }
        delineView.setBackgroundColor(color);
    }

    public void setDelineTextColor(int color) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "518177403")) {
            ipChange.ipc$dispatch("518177403", new Object[]{this, Integer.valueOf(color)});
            return;
        }
        delineView.setTextColor(color);
    }

    public void setDelineTextColor(ColorStateList colors) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1224207366")) {
            ipChange.ipc$dispatch("1224207366", new Object[]{this, colors});
            return;
        }
        delineView.setTextColor(colors);
    }

    /**
     * The size is read as sp, not as pixels.
     */
    public void setDelineTextSize(float newTextSize) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1002633534")) {
            ipChange.ipc$dispatch("-1002633534", new Object[]{this, Float.valueOf(newTextSize)});
            return;
        }
        delineView.setTextSize(newTextSize);
    }

    /**
     * Sets the left margin, in pixels, of the whole details block inside this card. It changes the
     * existing params object in place. The cast holds because buildDetailsSection added the block
     * to this LinearLayout with LinearLayout params. The new margin is used the next time the view
     * is laid out.
     */
    public void setIconMargin(int i) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2027963479")) {
            ipChange.ipc$dispatch("-2027963479", new Object[]{this, Integer.valueOf(i)});
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LayoutParams) this.detailsContainer.getLayoutParams();
        layoutParams.leftMargin = i;
    }

    /**
     * Sets the top margin, in pixels, of the location text inside its row, not of the row itself.
     * The 12dp left margin set in buildDetailsSection stays as it is.
     */
    public void setLocDateMargin(int i) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-676476778")) {
            ipChange.ipc$dispatch("-676476778", new Object[]{this, Integer.valueOf(i)});
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LayoutParams) this.locationView.getLayoutParams();
        layoutParams.topMargin = i;
    }

    public void setLocationText(String text) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "614818505")) {
            ipChange.ipc$dispatch("614818505", new Object[]{this, text});
            return;
        }
        locationView.setText(text);
    }

    public void setLocationTextColor(int color) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-235062341")) {
            ipChange.ipc$dispatch("-235062341", new Object[]{this, Integer.valueOf(color)});
            return;
        }
        locationView.setTextColor(color);
    }

    public void setLocationTextSize(float size) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-749836926")) {
            ipChange.ipc$dispatch("-749836926", new Object[]{this, Float.valueOf(size)});
            return;
        }
        locationView.setTextSize(size);
    }

    /**
     * Sets the top margin, in pixels, of the date text inside its row. The dateTopMargin attribute
     * applies to the enclosing row instead.
     */
    public void setSubDateMargin(int i) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-69033066")) {
            ipChange.ipc$dispatch("-69033066", new Object[]{this, Integer.valueOf(i)});
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LayoutParams) this.dateView.getLayoutParams();
        layoutParams.topMargin = i;
    }

    /**
     * The subject sits in the header on one line and is cut with an ellipsis at the end.
     */
    public void setSubjectText(String text) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-142591078")) {
            ipChange.ipc$dispatch("-142591078", new Object[]{this, text});
            return;
        }
        subjectView.setText(text);
    }

    public void setSubjectTextColor(int color) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "809633292")) {
            ipChange.ipc$dispatch("809633292", new Object[]{this, Integer.valueOf(color)});
            return;
        }
        subjectView.setTextColor(color);
    }

    /**
     * The size is read as sp, whereas subjectTextSize was applied as pixels.
     */
    public void setSubjectTextSize(float size) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-854684399")) {
            ipChange.ipc$dispatch("-854684399", new Object[]{this, Float.valueOf(size)});
            return;
        }
        subjectView.setTextSize(size);
    }

    /**
     * Replaces the drawable from tentativeBackground with a plain color.
     */
    public void setTentativeBackgroundColor(@ColorInt int color) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-913423383")) {
            ipChange.ipc$dispatch("-913423383", new Object[]{this, Integer.valueOf(color)});
            return;
        }
        tentativeView.setBackgroundColor(color);
    }

    public void setTentativeTextColor(@ColorInt int color) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1777166154")) {
            ipChange.ipc$dispatch("1777166154", new Object[]{this, Integer.valueOf(color)});
            return;
        }
        tentativeView.setTextColor(color);
    }

    public void setTentativeTextColor(ColorStateList colors) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-790012713")) {
            ipChange.ipc$dispatch("-790012713", new Object[]{this, colors});
            return;
        }
        tentativeView.setTextColor(colors);
    }

    /**
     * The size is read as sp, not as pixels.
     */
    public void setTentativeTextSize(float size) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-269284333")) {
            ipChange.ipc$dispatch("-269284333", new Object[]{this, Float.valueOf(size)});
            return;
        }
        tentativeView.setTextSize(size);
    }

    /**
     * Builds the accept button and stores it in acceptView before returning, so the accept setters
     * can reach it. An override must also assign acceptView. It is called once, from
     * buildButtonRow, which supplies the weighted layout params.
     */
    protected TextView createAcceptView(Context context) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-852665828")) {
            return (TextView) ipChange.ipc$dispatch("-852665828", new Object[]{this, context});
        }
        TextView textView = new TextView(context);
        // buttonTextSize already holds pixels, so the unit is given explicitly.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        if (acceptTextColors != null) {
            textView.setTextColor(acceptTextColors);
        }
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(acceptBackground);
        // Only top and bottom padding is set, because the button's width comes from its weight in
        // the row.
        textView.setPadding(0, buttonPadding, 0, buttonPadding);
        acceptView = textView;
        textView.setText(context.getResources().getString(StringRes2.calendar_accept));
        textView.setClickable(true);
        // The id, not the view, tells the listener which response was chosen.
        bindClickListener(textView, AcceptCalendarInviteButton_ID);
        return textView;
    }

    /**
     * Same construction as createAcceptView, with the deline colors, background, label and id 10.
     * Assigning delineView after setText makes no difference here.
     */
    protected TextView createDelineView(Context context) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-531988422")) {
            return (TextView) ipChange.ipc$dispatch("-531988422", new Object[]{this, context});
        }
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        if (delineTextColors != null) {
            textView.setTextColor(delineTextColors);
        }
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(delineBackground);
        textView.setPadding(0, buttonPadding, 0, buttonPadding);
        textView.setText(context.getResources().getString(StringRes2.calendar_decline));
        delineView = textView;
        textView.setClickable(true);
        bindClickListener(textView, DelineCalendarInviteButton_ID);
        return textView;
    }

    /**
     * Same construction as createAcceptView, with the tentative colors, background, label and id
     * 9. tentativeView must be assigned for the tentative setters to work.
     */
    protected TextView createTentativeView(Context context) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2105043314")) {
            return (TextView) ipChange.ipc$dispatch("2105043314", new Object[]{this, context});
        }
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        if (tentativeTextColors != null) {
            textView.setTextColor(tentativeTextColors);
        }
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(tentativeBackground);
        textView.setPadding(0, buttonPadding, 0, buttonPadding);
        tentativeView = textView;
        textView.setText(context.getResources().getString(StringRes2.calendar_tentative));
        textView.setClickable(true);
        bindClickListener(textView, TentativeCalendarInviteButton_ID);
        return textView;
    }

    /**
     * Called when the attributes have been parsed. Hook for subclasses.
     */
    protected void onAttributesLoaded() {
        // Runs at the end of applyAttrs, during construction. At that point every attribute field
        // is set but no child view exists yet, so an override must not touch the view fields. In
        // Java it also runs before a subclass's own field initializers.
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1377462000")) {
            ipChange.ipc$dispatch("-1377462000", new Object[]{this});
        }
    }

    /**
     * Installs a ThrottledClickListener, and that base class decides when onThrottledClick runs.
     * The handler passes the fixed actionId and the view that was bound, not its rootView
     * argument.
     */
    protected void bindClickListener(final View clickable, final int actionId) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-484849578")) {
            ipChange.ipc$dispatch("-484849578", new Object[]{this, clickable, Integer.valueOf(actionId)});
            return;
        }
        // The anonymous listener has its own static $ipChange and checks it the same way before
        // handling the click.
        clickable.setOnClickListener(new ThrottledClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onThrottledClick(View rootView) {
                final IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1198173593")) {
                    ipChange.ipc$dispatch("1198173593", new Object[]{this, rootView});
                    return;
                }
                // Copying the field into a local makes the null check and the call use the same
                // listener, even if setActionListener runs in between.
                ActionListener listener = actionListener;
                if (listener != null) {
                    listener.onAction(actionId, clickable);
                }
            }
        });

    }

    /**
     * Creates the details block and its four rows, from top to bottom: location, date, buttons,
     * response. The order of the addView calls is the display order. It also stores
     * detailsContainer, locationView and dateView for the setters.
     */
    private void buildDetailsSection(Context context) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1771346779")) {
            ipChange.ipc$dispatch("1771346779", new Object[]{this, context});
            return;
        }
        LinearLayout detailsContainer = new LinearLayout(context);
        detailsContainer.setOrientation(VERTICAL);
        ViewUtils2.setViewBackground(detailsContainer,
                ContextCompat.getDrawable(context, DrawableRes.calendar_card_details_bg));
        // Added after the header, so the details block sits below it in this vertical layout.
        addView(detailsContainer, new LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        this.detailsContainer = detailsContainer;
        // Add the location row.
        LinearLayout locationContainer = new LinearLayout(context);
        locationContainer.setOrientation(LinearLayout.HORIZONTAL);
        locationContainer.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams layoutParamsLocation = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutParamsLocation.topMargin = locationTopMargin;
        // 16dp horizontal inset shared by the location and date rows, for example 32 px at density
        // 2.
        int lr = ViewUtils2.dpToPx(context, 16);
        layoutParamsLocation.leftMargin = lr;
        layoutParamsLocation.rightMargin = lr;
        detailsContainer.addView(locationContainer, layoutParamsLocation);
        IconFontTextView locationIcon = new IconFontTextView(context);
        // The glyph size is 16dp converted to pixels, which is why the PX unit is given.
        locationIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils2.dpToPx(context, 16));
        locationIcon.setTextColor(ContextCompat.getColor(context, ColorRes2.calendar_card_icon));
        // TextView.setText with an int argument loads the string resource of that id.
        locationIcon.setText(StringRes2.calendar_location_icon);
        locationContainer.addView(locationIcon, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        this.locationIcon = locationIcon;
        TextView locationView = new TextView(context);
        locationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, locationTextSize);
        locationView.setTextColor(locationTextColor);
        LayoutParams layoutParams3 = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // 12dp gap between the icon and the location text.
        layoutParams3.leftMargin = ViewUtils2.dpToPx(context, 12);
        locationContainer.addView(locationView, layoutParams3);
        // Together with setSingleLine, this keeps a long location on one line, cut with an
        // ellipsis at the end.
        locationView.setEllipsize(TextUtils.TruncateAt.END);
        locationView.setSingleLine();
        this.locationView = locationView;
        // The second row holds the date icon and the date text. dateTopMargin sits above it,
        // dateBottomMargin below it, and it shares the 16dp side inset.
        LinearLayout subjectContainer = new LinearLayout(context);
        subjectContainer.setOrientation(HORIZONTAL);
        subjectContainer.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams subjectContainerLayoutParams =
                new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        subjectContainerLayoutParams.topMargin = dateTopMargin;
        subjectContainerLayoutParams.leftMargin = lr;
        subjectContainerLayoutParams.rightMargin = lr;
        subjectContainerLayoutParams.bottomMargin = dateBottomMargin;
        detailsContainer.addView(subjectContainer, subjectContainerLayoutParams);
        TextView subjectIcon = new IconFontTextView(context);
        // The date icon uses the same 16dp pixel size and icon color as the location icon.
        subjectIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils2.dpToPx(context, 16));
        subjectIcon.setTextColor(ContextCompat.getColor(context, ColorRes2.calendar_card_icon));
        subjectIcon.setText(StringRes2.calendar_date_icon);
        subjectContainer.addView(subjectIcon, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        this.dateIcon = locationIcon;
        TextView subjectTextView = new TextView(context);
        subjectTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize);
        // The text in this row is styled from the date attributes and stored as dateView.
        subjectTextView.setTextColor(dateTextColor);
        LayoutParams dateViewLp =
                new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        dateViewLp.leftMargin = ViewUtils2.dpToPx(context, 12);
        subjectContainer.addView(subjectTextView, dateViewLp);
        subjectTextView.setEllipsize(TextUtils.TruncateAt.END);
        subjectTextView.setSingleLine();
        this.dateView = subjectTextView;

        // The button and response rows go into the same details block, below the date row.
        // buildButtonRow runs first, so the buttons appear above the response row.
        buildButtonRow(context, detailsContainer);
        buildResponseRow(context, detailsContainer);
    }

    /**
     * Builds a horizontal row with a fixed 40dp height. It holds the three buttons made by the
     * overridable create methods, in the order accept, tentative, deline.
     */
    private void buildButtonRow(Context context, LinearLayout container) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "680079051")) {
            ipChange.ipc$dispatch("680079051", new Object[]{this, context, container});
            return;
        }
        getResources();
        // Add the button row
        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams layoutParamsButtons =
                new LayoutParams(MATCH_PARENT, ViewUtils2.dpToPx(context, 40));
        container.addView(buttonRow, layoutParamsButtons);
        this.buttonRow = buttonRow;
        // Each button gets weight 1 so the three share the row evenly
        TextView acceptView = createAcceptView(context);
        // A width of 0 with weight 1 splits the whole row evenly. In a 300 px wide row each button
        // gets 100 px.
        LayoutParams layoutParams = new LayoutParams(0, WRAP_CONTENT);
        layoutParams.weight = 1f;
        buttonRow.addView(acceptView, layoutParams);
        TextView tentativeView = createTentativeView(context);
        LayoutParams layoutParams2 =
                new LayoutParams(0, WRAP_CONTENT);
        layoutParams2.weight = 1f;
        buttonRow.addView(tentativeView, layoutParams2);
        TextView delineView = createDelineView(context);
        LayoutParams layoutParams3 =
                new LayoutParams(0, WRAP_CONTENT);
        layoutParams3.weight = 1f;
        buttonRow.addView(delineView, layoutParams3);
    }

    /**
     * Builds the row that shows a response icon and text. It starts as GONE and so takes no space.
     * This class never makes it visible, so callers and subclasses reach it through responseRow,
     * responseIcon and responseTextView.
     */
    private void buildResponseRow(final Context context, LinearLayout container) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1917468673")) {
            ipChange.ipc$dispatch("1917468673", new Object[]{this, context, container});
            return;
        }
        LinearLayout responseRow = new LinearLayout(context);
        responseRow.setOrientation(LinearLayout.HORIZONTAL);
        responseRow.setGravity(Gravity.CENTER);
        // A resource id of 0, the default when the attribute is unset, leaves the row without a
        // background.
        responseRow.setBackgroundResource(responseRowBackground);
        LayoutParams layoutParamsResponseRow = new LayoutParams(MATCH_PARENT, ViewUtils2.dpToPx(context, 40));
        responseRow.setLayoutParams(layoutParamsResponseRow);
        container.addView(responseRow, layoutParamsResponseRow);
        this.responseRow = responseRow;
        responseRow.setVisibility(GONE);
        IconFontTextView responseImage = new IconFontTextView(context);
        // iconTextSize is in pixels, hence COMPLEX_UNIT_PX.
        responseImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSize);
        responseImage.setGravity(Gravity.CENTER);
        // The icon gets a fixed 24dp square, and its glyph is centered inside it.
        responseRow.addView(responseImage,
                new LayoutParams(ViewUtils2.dpToPx(context, 24),
                        ViewUtils2.dpToPx(context, 24)));
        this.responseIcon = responseImage;
        TextView responseTextView = new TextView(context);
        // The response text uses the action size and color attributes and the same 40dp height as
        // the row.
        responseTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionTextSize);
        responseTextView.setTextColor(actionTextColor);
        responseTextView.setGravity(Gravity.CENTER);
        LayoutParams layoutParamsResponse =
                new LayoutParams(WRAP_CONTENT, ViewUtils2.dpToPx(context, 40));
        // 8dp gap between the response icon and the response text.
        layoutParamsResponse.leftMargin = ViewUtils2.dpToPx(context, 8);
        responseRow.addView(responseTextView, layoutParamsResponse);
        responseTextView.setEllipsize(TextUtils.TruncateAt.END);
        responseTextView.setSingleLine();
        this.responseTextView = responseTextView;
    }

    /**
     * The header is built before the details block, so it is the card's first child. It has 16dp
     * padding on every side around the subject.
     */
    private void buildHeaderSection(Context context) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1293023615")) {
            ipChange.ipc$dispatch("1293023615", new Object[]{this, context});
            return;
        }
        LinearLayout headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        ViewUtils2.setViewBackground(headerContainer, ContextCompat.getDrawable(context,
                DrawableRes.calendar_card_header_bg));
        addView(headerContainer, new LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        int lr = ViewUtils2.dpToPx(context, 16);
        headerContainer.setPadding(lr, lr, lr, lr);
        this.headerContainer = headerContainer;
        TextView subjectView = new TextView(context);
        // subjectTextSize holds pixels from applyAttrs, so the unit is set explicitly.
        subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subjectTextSize);
        subjectView.setTextColor(subjectTextColor);
        LayoutParams subjectLayoutParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        headerContainer.addView(subjectView, subjectLayoutParams);
        subjectView.setEllipsize(TextUtils.TruncateAt.END);
        subjectView.setSingleLine();
        this.subjectView = subjectView;
    }

    /**
     * Reads every styled attribute into a field and falls back to density-scaled defaults. For
     * example, at density 2.75 the default subjectTextSize is (int)(15 * 2.75) = 41 px, and a 14dp
     * default becomes (int)38.5 = 38 px.
     */
    private void applyAttrs(Context context, AttributeSet attrs, int defStyle) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1774300148")) {
            ipChange.ipc$dispatch("-1774300148", new Object[]{this, context, attrs, Integer.valueOf(defStyle)});
            return;
        }
        Resources resources = getResources();
        float density = resources.getDisplayMetrics().density;
        // Attributes are looked up in the XML set first and then through the defStyle theme
        // attribute, with no default style resource.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.CalendarCardView, defStyle, 0);
        // getDimensionPixelSize returns whole pixels. Some are stored in float fields, and all are
        // later applied with COMPLEX_UNIT_PX.
        subjectTextSize = a.getDimensionPixelSize(StyleableAttrs.CalendarCardView_subjectTextSize, (int) (15 * density));
        subjectTextColor = a.getColor(StyleableAttrs.CalendarCardView_subjectTextColor, resources.getColor(ColorRes2.calendar_card_subject_text));
        dateTopMargin = a.getDimensionPixelSize(StyleableAttrs.CalendarCardView_dateTopMargin, 0);
        dateTextSize = a.getDimensionPixelSize(StyleableAttrs.CalendarCardView_dateTextSize, (int) (15 * density));
        dateTextColor = a.getColor(StyleableAttrs.CalendarCardView_dateTextColor, resources.getColor(ColorRes2.calendar_card_detail_text));
        locationTopMargin = a.getDimensionPixelSize(StyleableAttrs.CalendarCardView_locationTopMargin, 0);
        locationTextSize = a.getDimensionPixelSize(StyleableAttrs.CalendarCardView_locationTextSize, (int) (14 * density));
        locationTextColor = a.getColor(StyleableAttrs.CalendarCardView_locationTextColor, resources.getColor(ColorRes2.calendar_card_detail_text));
        dateBottomMargin = a.getDimensionPixelSize(StyleableAttrs.CalendarCardView_dateBottomMargin, 0);
        buttonTextSize = a.getDimensionPixelSize(StyleableAttrs.CalendarCardView_buttonTextSize, (int) (14 * density));
        // getResourceId returns 0 when the attribute is absent, and the create methods pass that
        // value to setBackgroundResource.
        acceptBackground = a.getResourceId(StyleableAttrs.CalendarCardView_acceptBackground, 0);
        // getColorStateList returns null when the attribute is not set; the button then keeps its
        // default text color.
        acceptTextColors = a.getColorStateList(StyleableAttrs.CalendarCardView_acceptTextColor);
        tentativeBackground = a.getResourceId(StyleableAttrs.CalendarCardView_tentativeBackground, 0);
        tentativeTextColors = a.getColorStateList(StyleableAttrs.CalendarCardView_tentativeTextColor);
        delineBackground = a.getResourceId(StyleableAttrs.CalendarCardView_delineBackground, 0);
        delineTextColors = a.getColorStateList(StyleableAttrs.CalendarCardView_delineTextColor);
        iconTextSize = a.getDimensionPixelSize(StyleableAttrs.CalendarCardView_iconTextSize, (int) (14 * density));
        actionTextSize = a.getDimensionPixelSize(StyleableAttrs.CalendarCardView_actionTextSize, (int) (14 * density));
        actionTextColor = a.getColor(StyleableAttrs.CalendarCardView_actionTextColor, resources.getColor(ColorRes2.calendar_card_response_text));
        responseRowBackground = a.getResourceId(StyleableAttrs.CalendarCardView_responseRowBackground, 0);
        // Recycled only after the last read. The TypedArray must not be used after this call.
        a.recycle();
        // Fixed 12dp, not read from an attribute.
        this.buttonPadding = ViewUtils2.dpToPx(context, 12);
        // All three ripple lists are loaded from the same color resource.
        this.acceptRippleColors =
                ContextCompat.getColorStateList(context, ColorRes2.calendar_card_ripple);
        this.tentativeRippleColors =
                ContextCompat.getColorStateList(context, ColorRes2.calendar_card_ripple);
        this.delineRippleColors =
                ContextCompat.getColorStateList(context, ColorRes2.calendar_card_ripple);
        // Called last, after recycle, so an override sees every attribute field but cannot read
        // the TypedArray.
        onAttributesLoaded();
    }

    private void init(Context context) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1827347537")) {
            ipChange.ipc$dispatch("1827347537", new Object[]{this, context});
            return;
        }
        // Vertical orientation stacks the header above the details block.
        setOrientation(VERTICAL);
        buildViews(context);
    }

    private void buildViews(Context context) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1114849942")) {
            ipChange.ipc$dispatch("1114849942", new Object[]{this, context});
            return;
        }
        // The header must be built before the details block, because each is appended to this
        // layout in call order.
        buildHeaderSection(context);
        buildDetailsSection(context);
    }

    // =============================== inner class =========================

    public interface ActionListener {
        /**
         * Receives the action id (8, 9 or 10) and the button view that was bound to that id.
         */
        void onAction(int actionId, View view);
    }
}

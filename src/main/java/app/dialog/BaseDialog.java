/*
 * Builds a card-style dialog on an AlertDialog: the constructor inflates one layout and keeps its
 * title, message, progress, custom-content and button views, the setters fill those views, and
 * show attaches the layout to the dialog window at 85% of screen width. Buttons are TextViews in
 * one LinearLayout; the negative one is only attached during show, which also styles every button
 * and hides an empty button row. Resources, strings and animations come from getContext, which
 * prefers ArtifactRegistry's context. Most methods first hand the call to $ipChange when it claims
 * the method's key, and then skip their own body. Nothing is shown when useDialog is false.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.widget.MatProgressWheel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.anim.AnimLoader;
import app.context2.ArtifactRegistry;
import app.resource.AnimIds;
import app.resource.ColorIds;
import app.resource.DrawableIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.util2.DimensionUtils;

/**
 * Base Dialog
 */
public class BaseDialog implements DialogInterface.OnKeyListener {
    private static transient IpChange $ipChange;
    protected Context context;
    /**
     * False leaves dialog null and makes show a no-op; dismiss then only records the request.
     */
    protected boolean useDialog;
    protected AlertDialog dialog;
    /**
     * When true, show plays the enter animation on contentView, and dismiss waits for the exit
     * animation before closing.
     */
    private boolean animated;
    /**
     * Holds the flag from setBackKeyBlocked; while it is true, onKey consumes back-key events.
     */
    private boolean cancelable;
    /**
     * Set by every dismiss call and cleared nowhere here, so isDismissed reports true from then
     * on, even while an exit animation is still running.
     */
    private boolean dismissRequested;

    protected View titleBar;
    protected View contentView;
    protected TextView titleView;
    protected View messageLayout;
    protected TextView messageView;
    protected MatProgressWheel progressWheel;
    protected ViewGroup customContainer;
    protected LinearLayout buttonContainer;

    /**
     * Pixel sizes converted once from 16, 8 and 36 dp in the constructor and reused for each
     * button's side padding, left margin and height.
     */
    private int padding;
    private int smallPadding;
    private int buttonHeight;

    /**
     * Null until the matching add method runs; the enable setters and arrangeButtons check for
     * null before use.
     */
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView neutralButton;

    public BaseDialog(Context context) {
        this(context, true);
    }

    public BaseDialog(Context context, boolean useDialog) {
        this(context, useDialog, -1);
    }

    public BaseDialog(Context context, boolean useDialog, int style) {
        this.context = context;
        this.useDialog = useDialog;
        if (useDialog) {
            // A style of -1 selects the builder's default theme; any other value is passed as the
            // theme resource.
            if (style != -1) {
                dialog = new AlertDialog.Builder(context, style).create();
            } else {
                dialog = new AlertDialog.Builder(context).create();
            }
        }

        padding = DimensionUtils.dpToPx(context, 16.0F);
        smallPadding = DimensionUtils.dpToPx(context, 8.0F);
        buttonHeight = DimensionUtils.dpToPx(context, 36.0F);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent and only attached to a window in show, so every view can be
        // filled in before the dialog appears.
        contentView = inflater.inflate(LayoutIds.dialog, null);
        titleBar = contentView.findViewById(ViewIds.titleBar);
        titleView = (TextView) contentView.findViewById(ViewIds.title);
        messageLayout = contentView.findViewById(ViewIds.messageLayout);
        messageView = (TextView) contentView.findViewById(ViewIds.message);
        progressWheel = (MatProgressWheel) contentView.findViewById(ViewIds.progress);
        customContainer = (ViewGroup) contentView.findViewById(ViewIds.customContainer);
        buttonContainer = (LinearLayout) contentView.findViewById(ViewIds.buttonContainer);
        // Lets long messages scroll inside the TextView once setMessage caps its height.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Runs from show after arrangeButtons, so the negative button is already attached and gets the
     * same background as the others; an empty container is set to GONE so no blank button row is
     * left.
     */
    private void updateButtonBackgrounds() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1950439224")) {
            ipChange.ipc$dispatch("-1950439224", new Object[]{this});
            return;
        }
        int count = buttonContainer.getChildCount();
        if (count > 0) {
            buttonContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < count; ++i) {
                buttonContainer.getChildAt(i).setBackgroundResource(DrawableIds.dialogButtonBackground);
            }
        } else {
            buttonContainer.setVisibility(View.GONE);
        }
    }

    private void arrangeButtons() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1666430826")) {
            ipChange.ipc$dispatch("1666430826", new Object[]{this});
            return;
        }
        // The negative button is only inserted here: at index 1 when all three buttons exist, else
        // after the others; once, as show may run again.
        int N = (positiveButton != null ? 1 : 0) + (negativeButton != null ? 1 : 0) + (neutralButton != null ? 1 : 0);
        if (negativeButton != null && negativeButton.getParent() == null) {
            // For example, with positive, neutral and negative all added, the container holds
            // positive, neutral before show, and inserting at 1 gives positive, negative, neutral;
            // with only positive and negative, negative is appended after positive.
            buttonContainer.addView(negativeButton, N == 3 ? 1 : buttonContainer.getChildCount());
        }
    }

    /**
     * Returns ArtifactRegistry's context whenever it is non-null and falls back to the
     * constructor's. It feeds the resource, string, drawable and animation lookups, while new
     * button views are still created with the constructor's context.
     */
    private Context getContext() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1994070832")) {
            return (Context) ipChange.ipc$dispatch("1994070832", new Object[]{this});
        }
        if (ArtifactRegistry.getContext() != null) {
            return ArtifactRegistry.getContext();
        }
        return context;
    }

    /**
     * True makes the dialog non-cancelable and not closable by an outside touch, and makes onKey
     * swallow back presses; false restores all three. It needs the dialog that only useDialog true
     * creates.
     */
    public void setBackKeyBlocked(boolean flag) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "200765514")) {
            ipChange.ipc$dispatch("200765514", new Object[]{this, Boolean.valueOf(flag)});
            return;
        }
        cancelable = flag;
        dialog.setOnKeyListener(this);
        dialog.setCancelable(!flag);
        setCanceledOnTouchOutside(!flag);
    }

    public void dismiss() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1586239823")) {
            ipChange.ipc$dispatch("1586239823", new Object[]{this});
            return;
        }
        // Any Throwable from loading or starting the animation or from dismissing is swallowed, so
        // dismiss never throws to its caller.
        try {
            // Recorded before any check, so isDismissed turns true even in non-dialog mode or when
            // a later step throws.
            dismissRequested = true;
            if (!useDialog) {
                return;
            }
            // Without a context no animation can be loaded, so the dialog closes at once.
            if (context == null) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
            AnimationSet animationSet = (AnimationSet) AnimLoader.loadAnimation(getContext(), AnimIds.dialogExit);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                private static transient IpChange $ipChange;

                @Override
                public void onAnimationStart(Animation animation) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "210111268")) {
                        ipChange.ipc$dispatch("210111268", new Object[]{this, animation});
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-1330057589")) {
                        ipChange.ipc$dispatch("-1330057589", new Object[]{this, animation});
                        return;
                    }
                    // The real dismiss is posted to contentView's message queue, so it runs after
                    // this animation callback has returned rather than inside it.
                    contentView.post(new Runnable() {
                        private static transient IpChange $ipChange;

                        @Override
                        public void run() {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1196941749")) {
                                ipChange.ipc$dispatch("-1196941749", new Object[]{this});
                                return;
                            }
                            dialog.dismiss();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "1110032649")) {
                        ipChange.ipc$dispatch("1110032649", new Object[]{this, animation});
                    }
                }
            });

            // When animated, the dialog stays open until the exit animation ends and the posted
            // dismiss runs; otherwise it closes immediately.
            if (animated) {
                if (contentView != null) {
                    contentView.startAnimation(animationSet);
                }
            } else if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Throwable throwable) {
            // nop
        }
    }

    public Window getWindow() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2053727158")) {
            return (Window) ipChange.ipc$dispatch("-2053727158", new Object[]{this});
        }
        // Null in non-dialog mode.
        if (dialog != null) {
            return dialog.getWindow();
        }
        return null;
    }

    /**
     * True for a requested dismiss, a missing context or dialog, and otherwise whenever the
     * AlertDialog is not on screen, so it is also true before the first show.
     */
    public boolean isDismissed() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2103213341")) {
            return ((Boolean) ipChange.ipc$dispatch("2103213341", new Object[]{this})).booleanValue();
        } else if (dismissRequested) {
            return true;
        } else if (context == null) {
            return true;
        } else if (dialog == null) {
            return true;
        } else {
            return !dialog.isShowing();
        }
    }

    /**
     * Switches the body to message mode and hides any custom views; setCustomView does the
     * reverse, so whichever runs last decides what the body shows.
     */
    public void setMessage(CharSequence message) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2142434928")) {
            ipChange.ipc$dispatch("-2142434928", new Object[]{this, message});
            return;
        }
        messageLayout.setVisibility(View.VISIBLE);
        customContainer.setVisibility(View.GONE);
        messageView.setText(message);
        // Caps the message at half the screen height: a 1920 px tall screen gives 960 px. Longer
        // text scrolls through the movement method set in the constructor.
        messageView.setMaxHeight(getContext().getResources().getDisplayMetrics().heightPixels >> 1);
        messageView.setVisibility(View.VISIBLE);
    }

    public void addPositiveButton(String title, final View.OnClickListener listener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1606518399")) {
            ipChange.ipc$dispatch("1606518399", new Object[]{this, title, listener});
            return;
        }
        this.positiveButton = new TextView(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
        param.gravity = Gravity.CENTER;
        param.setMargins(smallPadding, 0, 0, 0);
        this.positiveButton.setLayoutParams(param);
        this.positiveButton.setPadding(padding, 0, padding, 0);
        this.positiveButton.setTextSize(14);

        this.positiveButton.setTextColor(getContext().getResources().getColor(ColorIds.positiveButtonText));
        // The background is cleared only for now; updateButtonBackgrounds gives every button the
        // shared background during show.
        this.positiveButton.setBackground(null);
        this.positiveButton.setGravity(Gravity.CENTER);

        // Index 0 puts positive first whatever the call order: adding it after the neutral button
        // gives positive, neutral.
        if (buttonContainer.getChildCount() > 0) {
            buttonContainer.addView(this.positiveButton, 0);
        } else {
            buttonContainer.addView(this.positiveButton);
        }

        this.positiveButton.setText(title);
        // Clicks reach the listener through ThrottledClickListener's onThrottledClick; a null
        // listener makes a click do nothing.
        this.positiveButton.setOnClickListener(new ThrottledClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onThrottledClick(View v) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1404731523")) {
                    ipChange.ipc$dispatch("1404731523", new Object[]{this, v});
                } else if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void addNegativeButton(String title, final View.OnClickListener listener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "731313429")) {
            ipChange.ipc$dispatch("731313429", new Object[]{this, title, listener});
            return;
        }
        // The view is built only once and is not put into the container here; arrangeButtons
        // attaches it during show, so later calls only replace its text and listener.
        if (negativeButton == null) {
            this.negativeButton = new TextView(context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
            param.gravity = Gravity.CENTER;
            param.setMargins(smallPadding, 0, 0, 0);
            this.negativeButton.setPadding(padding, 0, padding, 0);
            this.negativeButton.setTextSize(14);
            this.negativeButton.setTextColor(getContext().getResources().getColor(ColorIds.negativeButtonText));
            this.negativeButton.setLayoutParams(param);
            this.negativeButton.setGravity(Gravity.CENTER);
        }
        this.negativeButton.setText(title);
        this.negativeButton.setOnClickListener(new ThrottledClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onThrottledClick(View v) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "32924225")) {
                    ipChange.ipc$dispatch("32924225", new Object[]{this, v});
                } else if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void addNeutralButton(String title, final View.OnClickListener listener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1910871363")) {
            ipChange.ipc$dispatch("1910871363", new Object[]{this, title, listener});
            return;
        }
        if (neutralButton == null) {
            this.neutralButton = new TextView(context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
            param.gravity = Gravity.CENTER;
            param.setMargins(smallPadding, 0, 0, 0);
            this.neutralButton.setTextColor(getContext().getResources().getColor(ColorIds.neutralButtonText));
            this.neutralButton.setLayoutParams(param);
            this.neutralButton.setGravity(Gravity.CENTER);
            this.neutralButton.setPadding(padding, 0, padding, 0);
            this.neutralButton.setTextSize(14);

            // Index 1 places neutral right after the first child, for example after the positive
            // button; when it is added first it becomes the only child, and a later positive
            // button goes in front of it.
            if (buttonContainer.getChildCount() > 0) {
                buttonContainer.addView(this.neutralButton, 1);
            } else {
                buttonContainer.addView(this.neutralButton);
            }
        }
        this.neutralButton.setText(title);
        this.neutralButton.setOnClickListener(new ThrottledClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onThrottledClick(View v) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1428655774")) {
                    ipChange.ipc$dispatch("-1428655774", new Object[]{this, v});
                } else if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * No effect before addNeutralButton.
     */
    public void setNeutralButtonEnabled(boolean enabled) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-126224745")) {
            ipChange.ipc$dispatch("-126224745", new Object[]{this, Boolean.valueOf(enabled)});
        } else if (neutralButton != null) {
            neutralButton.setEnabled(enabled);
        }
    }

    /**
     * Has no effect before addPositiveButton.
     */
    public void setPositiveButtonEnabled(boolean enabled) {
        if (positiveButton != null) {
            positiveButton.setEnabled(enabled);
        }
    }

    /**
     * Also makes the wheel visible, so this one call is enough to show progress; the value goes to
     * MatProgressWheel unchanged.
     */
    public void setProgress(float percentage) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-246268426")) {
            ipChange.ipc$dispatch("-246268426", new Object[]{this, Float.valueOf(percentage)});
            return;
        }
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.setProgress(percentage);
    }

    public void setTitle(int title) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1314207256")) {
            ipChange.ipc$dispatch("-1314207256", new Object[]{this, Integer.valueOf(title)});
            return;
        }
        // Resolves the string through getContext and then follows the String version, so an empty
        // resource string hides the title.
        setTitle(getContext().getString(title));
    }

    public void setTitle(String title) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-221193851")) {
            ipChange.ipc$dispatch("-221193851", new Object[]{this, title});
            return;
        }
        // Null or empty hides the title view entirely instead of leaving a blank line.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void setTitleCentered(boolean centered) {
        // Centered on both axes when true; otherwise aligned to the start edge and centered
        // vertically.
        titleView.setGravity(centered ? Gravity.CENTER : (Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void setPositiveButton(String title, View.OnClickListener listener) {
        // Same effect as addPositiveButton.
        addPositiveButton(title, listener);
    }

    public void setNegativeButton(String title, View.OnClickListener listener) {
        // Same effect as addNegativeButton, so the button is still attached only at show.
        addNegativeButton(title, listener);
    }

    public void setContentView(View contentView) {
        // Adds the view to the custom container; the inflated dialog layout itself is kept.
        setCustomView(contentView);
    }

    public TextView getMessageView() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1541278737")) {
            return (TextView) ipChange.ipc$dispatch("-1541278737", new Object[]{this});
        }
        return messageView;
    }

    public boolean isShowing() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1433181694")) {
            return ((Boolean) ipChange.ipc$dispatch("-1433181694", new Object[]{this})).booleanValue();
        }
        // False in non-dialog mode, where dialog is null.
        return dialog != null && dialog.isShowing();
    }

    public void setCustomView(View customView) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1752734464")) {
            ipChange.ipc$dispatch("1752734464", new Object[]{this, customView});
            return;
        }
        // Each call appends another child, and earlier custom views stay in the container.
        customContainer.addView(customView);
        customContainer.setVisibility(View.VISIBLE);

        messageLayout.setVisibility(View.GONE);
    }

    public void show() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-78991052")) {
            ipChange.ipc$dispatch("-78991052", new Object[]{this});
            return;
        }
        // Non-dialog mode shows nothing.
        if (!useDialog) {
            return;
        }
        // Exceptions are swallowed, so show never throws; any step after the one that failed is
        // skipped.
        try {
            // Buttons are finished before the window is built, so the negative button is attached
            // and every button has its background when the dialog first appears.
            arrangeButtons();
            updateButtonBackgrounds();

            // Show comes before setContentView, so the AlertDialog has already created its own
            // layout, which the inflated contentView then replaces.
            dialog.show();
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(getContext().getDrawable(DrawableIds.dialogBackground));
            window.setContentView(contentView);

            //set width
            Display display = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The float product is truncated by the int cast: a display 1080 px wide gives 918 px.
            lp.width = (int) (display.getWidth() * 0.85F);//占屏幕85%宽度
            window.setAttributes(lp);

            // The enter animation starts only after the content is set, so it runs on the attached
            // view.
            if (animated) {
                contentView.startAnimation((AnimationSet) AnimLoader.loadAnimation(getContext(), AnimIds.dialogEnter));
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Only stored here; the next show or dismiss reads it.
     */
    public void setAnimated(boolean flag) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2038428699")) {
            ipChange.ipc$dispatch("-2038428699", new Object[]{this, Boolean.valueOf(flag)});
            return;
        }
        animated = flag;
    }

    public void setTitleBarColor(int color) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-889830043")) {
            ipChange.ipc$dispatch("-889830043", new Object[]{this, Integer.valueOf(color)});
        } else {
            // Colors only the title bar view, not the whole dialog background.
            titleBar.setBackgroundColor(color);
        }
    }

    public void setCancelable(boolean flag) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2042449231")) {
            ipChange.ipc$dispatch("-2042449231", new Object[]{this, Boolean.valueOf(flag)});
        } else {
            // Changes only the AlertDialog's own cancel flag, not the field that onKey reads;
            // setBackKeyBlocked is the method that also blocks the back key.
            dialog.setCancelable(flag);
        }
    }

    public void setCanceledOnTouchOutside(boolean flag) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1147977659")) {
            ipChange.ipc$dispatch("1147977659", new Object[]{this, Boolean.valueOf(flag)});
        } else {
            dialog.setCanceledOnTouchOutside(flag);
        }
    }

    public void setProgressVisible(boolean flag) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1402509156")) {
            ipChange.ipc$dispatch("-1402509156", new Object[]{this, Boolean.valueOf(flag)});
            return;
        }
        // Hides or shows the wheel without changing its progress value.
        progressWheel.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void setMessage(int resId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-351311977")) {
            ipChange.ipc$dispatch("-351311977", new Object[]{this, Integer.valueOf(resId)});
        } else {
            // Resolves through getContext and then follows setMessage(CharSequence).
            setMessage(getContext().getString(resId));
        }
    }

    /**
     * Returning true consumes the event: back-key events are swallowed only while
     * setBackKeyBlocked(true) is in force, and other keys always fall through. Only
     * setBackKeyBlocked registers this listener.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-161438774")) {
            return ((Boolean) ipChange.ipc$dispatch("-161438774", new Object[]{this, dialog, Integer.valueOf(keyCode), event})).booleanValue();
        }
        return cancelable && KeyEvent.KEYCODE_BACK == keyCode;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "994708387")) {
            ipChange.ipc$dispatch("994708387", new Object[]{this, listener});
        } else {
            // Forwarded to the AlertDialog, so it needs useDialog true.
            dialog.setOnCancelListener(listener);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "388631511")) {
            ipChange.ipc$dispatch("388631511", new Object[]{this, listener});
        } else {
            // Fires when the AlertDialog really closes, which in animated mode is after the exit
            // animation and the posted dismiss.
            dialog.setOnDismissListener(listener);
        }
    }
}

/*
 * Draws one message-list row entirely on a Canvas instead of using child views: the timestamp,
 * then a right-to-left run of status icons, the sender, subject, snippet, an optional
 * message-count badge, one avatar or a 2x2 grid of small avatars, a checkmark and a divider.
 * Bitmaps, paints, colors and sizes are static and loaded once by the first instance, so every row
 * shares them. A caller binds the row with bind() and the setters, onMeasure derives the height
 * from the width's layout type, and each onDraw fetches an InviteItemLayout, ellipsizes the text
 * and paints everything. A touch listener opens a ContactCardPopup when the avatar is tapped
 * outside threaded mode.
 */
package com.alibaba.alimei.messagelist.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.alibaba.alimei.activity.ViewHitTester;
import com.alibaba.alimei.base.util.TimeFormatter;
import com.alibaba.alimei.messagelist.MessageListAdapter;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.utils.CharsetConverter;
import com.alibaba.alimei.view.ContactCardPopup;
import com.alibaba.alimei.widget.drawable.BeeBoxTagDrawable;
import com.alibaba.cloudmail.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The static fields below are process-wide: initResources fills them once and every instance reads
 * them. A draw that changes a shared paint's size or color therefore changes it for the next row
 * too, which is why every draw step sets size and color before it uses a paint.
 */
public class InviteEmailItem extends View {
    /**
     * Avatar background palette. getAvatarColor picks an entry from the hash of the trimmed,
     * lower-cased address, so one address keeps one color. Changing the order or count of entries
     * reassigns colors for every contact.
     */
    public static final String[] AVATAR_COLORS = new String[] {
        "#07a9ea", "#fb7560", "#ffb500", "#82c188", "#59ccce", "#ab97c2", "#50a5f2",
    };
    /**
     * One RectF reused for every count badge so onDraw does not allocate it. It is shared by all
     * rows and only holds a value during a single draw call.
     */
    private static RectF sBadgeRect;
    private static int dateTextColorRead;
    private static int dateTextColorUnread;
    private static int contactDefaultBgColor;
    private static int sendersTextColorUnread;

    /** The system-wide height for message list items in normal layout */
    private static int normalItemHeight;
    /** The system-wide height for message list items in wide layout */
    private static int wideItemHeight;
    /**
     * Decoded once in initResources. defaultContactPhoto is never drawn itself; its width and
     * height set the avatar size, the tile size and the avatar hit area.
     */
    private static Bitmap reminderTokenBitmap;
    private static Bitmap defaultContactPhoto;
    private static Bitmap attachmentBitmap;
    private static Bitmap inviteBadgeBitmap;
    /**
     * Pixel gap used on each side of the count text inside its badge and after a label tag.
     */
    private static int badgeMargin;
    private static Bitmap unreadBitmap;
    private static Bitmap starBitmap;
    private static Bitmap checkmarkBitmap;
    private static Bitmap replyTokenBitmap;
    private static Bitmap forwardTokenBitmap;
    private static Bitmap replyForwardBadgeBitmap;
    /**
     * These three values and dividerStartX start as unscaled numbers and are multiplied by
     * scaledDensity only once, guarded by resourcesLoaded. A second pass would scale them twice.
     */
    private static int badgeSpacing = 2;
    private static int badgeRadiusX = 3;
    private static int badgeRadiusY = 3;
    private static BeeBoxTagDrawable beeBoxTagDrawable;
    /**
     * False until the first initResources call finishes loading the statics. Later instances skip
     * the loading and only set up their own per-instance objects.
     */
    private static boolean resourcesLoaded = false;
    /**
     * Shared by the subject (when read), the snippet and the sender (when read). Its text size is
     * reset before each of those uses because each part has its own size.
     */
    private static final TextPaint regularPaint = new TextPaint();
    public static String noSenderText;
    public static String noSubjectText;
    public static String noSnippetText;

    /** Description text for contentDescription */
    private static String subjectDescription;

    /** Description text for contentDescription when subject message empty */
    private static String emptyDescription;
    /**
     * Null until the first onDraw. The touch listener ignores touches while it is null because the
     * avatar position is not known yet.
     */
    private InviteItemLayout layoutConfig;
    /**
     * Initial shown in the single large avatar. bind sets it to null when group avatars are used
     * with anything other than one address. An empty or null value makes onDraw use the four-tile
     * grid when mailNumber > 1, and stops the contact card from opening.
     */
    private String avatarText = "";
    /** Contact photo that represents the sender */
    public Bitmap contactPhoto = null;

    /**
     * Photos for the four group tiles. A photo is drawn, scaled into its half-size tile, only when
     * the matching contactInitials entry is not empty.
     */
    public Bitmap contactPhoto1 = null;

    public Bitmap contactPhoto2 = null;

    public Bitmap contactPhoto3 = null;

    public Bitmap contactPhoto4 = null;

    /**
     * Initials of the first four group addresses. bind stores "" when there are fewer addresses,
     * and an empty entry makes its tile a plain default-colored circle.
     */
    public String[] contactInitials = new String[4];

    /**
     * Set by bind. Used to detect threaded mode, which disables the avatar tap, and to decide
     * whether the checkmark is drawn.
     */
    private MessageListAdapter adapter;

    public String messageId;

    public String itemKey;

    public String accountName;

    public String senderName;

    private static final TextPaint avatarTextPaintSmall = new TextPaint();

    /**
     * Per-instance Rect reused for each avatar or tile in one draw, so no Rect is allocated per
     * frame.
     */
    private Rect avatarRect;

    private static final TextPaint avatarTextPaint = new TextPaint();

    private static final TextPaint senderPaintBold = new TextPaint();

    private static final TextPaint timestampPaint = new TextPaint();

    private static final TextPaint countPaint = new TextPaint();

    private static int mailNumberBgColor;

    /**
     * Color comes from getAvatarColor for the bound address. The four numbered paints get the
     * colors of the first four group addresses.
     */
    private Paint avatarPaint = new Paint();

    private Paint avatarPaint1 = new Paint();

    private Paint avatarPaint2 = new Paint();

    private Paint avatarPaint3 = new Paint();

    private Paint avatarPaint4 = new Paint();

    private static int subjectColorRead;

    private static int subjectColorUnread;

    private static int snippetColorRead;

    private static int snippetColorUnread;

    private static int sendersColorRead;

    /**
     * Fill for empty group tiles, using contactDefaultBgColor.
     */
    private Paint defaultAvatarPaint = new Paint();

    /**
     * Address used by the touch listener for the contact card. It is the one given to bind, not an
     * entry of the group list.
     */
    private AddressModel addressModel;

    /**
     * Chooses between read and unread colors and between the regular and the bold paint for the
     * subject and the sender.
     */
    public boolean read;

    /**
     * When not null, onDraw fills the layout's background rectangle with it before anything else.
     */
    public Paint backgroundPaint;
    public boolean showAttachment = false;
    public boolean showInvite = true;
    public boolean showStar = false;
    public boolean showLabel = false;
    /**
     * Must hold at least one id whenever showLabel is true, since onDraw reads element 0. Only
     * that first label is drawn.
     */
    public List<String> labelIds;

    public boolean showReply = false;

    public boolean showForward = false;

    private Paint dividerPaint;

    /**
     * Holds the layout type from computeLayoutForWidth, not a width. It starts at -1 and is passed
     * to resolveMeasuredSize to pick the row height.
     */
    private int lastMeasuredWidth = -1;

    /** The measured dimensions of this view */
    private int measuredWidth = 0;

    /**
     * Cached so that a later measure pass with a zero width spec reuses the earlier result.
     */
    private int measuredHeight = 0;

    /**
     * Raw subject as set by setSubjectAndSnippet. subjectText holds the ellipsized form that is
     * rebuilt each draw.
     */
    public String subject;

    public CharSequence snippet;

    /**
     * Rebuilt by layoutText on every draw, then possibly charset-converted by applyEncoding in
     * multiline mode.
     */
    public CharSequence subjectText;

    public CharSequence snippetText;

    public long sortKey;

    /**
     * Formatted form of timestamp. It stays "" until setTimestamp receives a value other than the
     * current one.
     */
    private CharSequence timestampText = "";

    /**
     * Text of the count badge. It is drawn only when mailNumber > 1.
     */
    private CharSequence mailNumberText = "";

    /**
     * Ellipsized sender, rebuilt on each draw from senderName or noSenderText.
     */
    private CharSequence senderText;
    /**
     * Values above 1 add the count badge, shorten the subject's width and switch the avatar
     * drawing to the group branch.
     */
    public int mailNumber = 0;

    /**
     * When not empty, multiline draws pass the sender, subject and snippet through
     * CharsetConverter with this encoding.
     */
    private String encoding;

    private boolean showDivider = false;

    /**
     * Divider start in pixels after density scaling. For example, with scaledDensity 2.0 it
     * becomes 144.
     */
    private static int dividerStartX = 72;
    public int layoutType = 1;
    private Context context;

    public int listPosition;
    public boolean showReminder = false;

    /**
     * Each constructor ends in initResources, so a row created in code or inflated from XML loads
     * the shared statics if needed and sets up its divider paint, avatar rect and touch listener.
     */
    public InviteEmailItem(Context context) {
        super(context);
        initResources(context);
    }

    public InviteEmailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public InviteEmailItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources(context);
    }

    /**
     * The first call fills every static from this context's resources, and later calls reuse them
     * whatever context they get. Each call still keeps its context for time formatting and layout
     * lookups, and creates the per-instance divider paint, rect and touch listener.
     */
    private void initResources(Context context) {
        this.context = context;
        if (!resourcesLoaded) {
            Resources resources = context.getResources();
            noSenderText = resources.getString(R.string.message_no_sender);
            noSubjectText = resources.getString(R.string.message_no_subject);
            noSnippetText = resources.getString(R.string.message_no_snippet);
            subjectDescription = resources.getString(R.string.message_subject_description)
                    .concat(", ");
            emptyDescription = resources.getString(R.string.message_is_empty_description);
            wideItemHeight = resources
                    .getDimensionPixelSize(R.dimen.message_list_item_height_wide);
            normalItemHeight = resources
                    .getDimensionPixelSize(R.dimen.message_list_item_height_normal);
            avatarTextPaint.setTextSize(resources.getDimension(R.dimen.avatar_font_size));
            avatarTextPaint.setColor(Color.WHITE);
            avatarTextPaint.setTypeface(Typeface.DEFAULT);
            avatarTextPaint.setAntiAlias(true);
            // The tile initials use half the large avatar's font size because each tile is half
            // the avatar's width.
            avatarTextPaintSmall.setTextSize(resources.getDimension(R.dimen.avatar_font_size) / 2);
            avatarTextPaintSmall.setColor(Color.WHITE);
            avatarTextPaintSmall.setTypeface(Typeface.DEFAULT);
            avatarTextPaintSmall.setAntiAlias(true);
            regularPaint.setTypeface(Typeface.DEFAULT);
            regularPaint.setAntiAlias(true);
            timestampPaint.setTypeface(Typeface.DEFAULT);
            timestampPaint.setAntiAlias(true);
            countPaint.setTypeface(Typeface.DEFAULT);
            countPaint.setAntiAlias(true);
            senderPaintBold.setTypeface(Typeface.DEFAULT_BOLD);
            senderPaintBold.setAntiAlias(true);
            senderPaintBold.setFakeBoldText(true);
            reminderTokenBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.alm_email_reminder_token);

            attachmentBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.new_list_item_attachment);
            defaultContactPhoto = BitmapFactory.decodeResource(resources,
                    R.drawable.alm_contact_photo_default);
            inviteBadgeBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.ic_badge_invite_holo_light);
            badgeMargin = resources.getDimensionPixelSize(R.dimen.message_list_badge_margin);
            unreadBitmap = BitmapFactory.decodeResource(resources, R.drawable.alm_unread);
            starBitmap = BitmapFactory.decodeResource(resources, R.drawable.alm_star);
            checkmarkBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.alm_checkmark);
            replyTokenBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.alm_reply_token);
            forwardTokenBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.alm_forward_token);
            replyForwardBadgeBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.ic_badge_reply_forward_holo_light);
            mailNumberBgColor = resources.getColor(R.color.alm_mail_number_backgroud);
            subjectColorRead = resources.getColor(R.color.new_list_item_subject_text_color);
            subjectColorUnread = resources
                    .getColor(R.color.new_list_item_subject_text_color);
            snippetColorRead = resources.getColor(R.color.new_list_item_snippet_text_color);
            snippetColorUnread = resources.getColor(R.color.new_list_item_snippet_text_color);
            sendersColorRead = resources.getColor(R.color.senders_text_color_read);
            sendersTextColorUnread = resources.getColor(R.color.senders_text_color_unread);
            dateTextColorRead = resources.getColor(R.color.new_list_item_date_text_color);
            dateTextColorUnread = resources.getColor(R.color.new_list_item_date_text_color);
            contactDefaultBgColor = resources.getColor(R.color.new_thread_contact_default_bg_color);
            // A single tag drawable reused for every label. onDraw sets its color and bounds right
            // before each draw.
            beeBoxTagDrawable = new BeeBoxTagDrawable(0);
            // Converts the unscaled spacing, radii and divider offset to pixels. Example: with
            // scaledDensity 1.5, badgeRadiusX 3 becomes (int) 4.5 = 4.
            float f = resources.getDisplayMetrics().scaledDensity;
            badgeSpacing = (int)(badgeSpacing * f);
            badgeRadiusX = (int)(badgeRadiusX * f);
            badgeRadiusY = (int)(badgeRadiusY * f);
            dividerStartX = (int)(dividerStartX * f);
            sBadgeRect = new RectF();
            // Cache all the resources
            resourcesLoaded = true;
        }
        // Per-instance light gray paint for the bottom divider line.
        dividerPaint = new Paint();
        dividerPaint.setColor(0xFFCCCCCC);
        avatarRect = new Rect();
        // Routes touches through touchListener first, so avatar taps can be consumed before the
        // View's own click handling.
        setOnTouchListener(touchListener);
    }

    /**
     * Only stores the values. The ellipsized text is rebuilt at the next onDraw, and the content
     * description is refreshed only when the subject actually changes.
     */
    public void setSubjectAndSnippet(String mSubject, String mSnippet, boolean forceRefresh) {

        if (!equalsSafe(this.subject, mSubject)) {
            this.subject = mSubject;
            updateContentDescription();
        }
        if (!equalsSafe(this.snippet, mSnippet)) {
            this.snippet = mSnippet;
        }
    }

    /** Returns true if {@code o1} is the same object as {@code o2} or if both are non-null and equal */
    private static boolean equalsSafe(Object o1, Object o2) {
        // Examples: (null, null) gives true, ("a", null) gives false, and (null, "a") gives false
        // without calling equals on null.
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }

    /**
     * Starts at 0, so setTimestamp(0) on a fresh row leaves timestampText as "".
     */
    long timestamp = 0;

    /**
     * Formats through TimeFormatter only when the value changes, so rebinding with the same time
     * skips the formatting work.
     */
    public void setTimestamp(long message) {
        if (timestamp != message) {
            timestampText = TimeFormatter.formatTime(context, message);
            timestamp = message;
        }
    }

    /**
     * Rebuilds the count text only when the number changes. The badge is drawn only for numbers
     * above 1.
     */
    public void setMailNumber(int number) {
        if (this.mailNumber != number) {
            this.mailNumberText = String.valueOf(number);
            mailNumber = number;
        }
    }

    /**
     * Set by bind. It selects wrapped StaticLayout drawing and applyEncoding in onDraw, and is
     * passed to InviteItemLayout for layout lookup.
     */
    private boolean multiline = false;

    private int computeLayoutForWidth(int width) {
        return InviteItemLayout.getLayoutType(context, width, multiline);
    }

    /**
     * Builds subjectText and snippetText for this draw. The subject's width is the row width minus
     * textLeft, further reduced by the count badge when there is one. Example: rowWidth 600, count
     * text 20 px wide and badgeMargin 4 give 600 - 20 - 8 = 572, so the subject gets 572 -
     * textLeft. The snippet uses the layout's fixed snippetWidth instead.
     */
    private void layoutText() {
        TextPaint paint1, paint2;
        int Width;
        Width = layoutConfig.rowWidth;
        if (mailNumber > 1) {
            countPaint.setTextSize(layoutConfig.mailNumberTextSize);
            Width = layoutConfig.rowWidth
                    - (int)countPaint.measureText(mailNumberText, 0, mailNumberText.length())
                    - badgeMargin * 2;
        }

        // Sets the count paint size whether or not a badge is shown. onDraw relies on this size
        // when it measures and draws the badge.
        countPaint.setTextSize(layoutConfig.mailNumberTextSize);
        int consumedWidth = layoutConfig.textLeft;
        int subjectWidth = Width - consumedWidth;
        // Layout subject
        regularPaint.setTextSize(layoutConfig.subjectTextSize);
        int subjectColor = read ? subjectColorRead : subjectColorUnread;
        subjectColor = getTextColor(subjectColor);
        // Unread subjects use the bold paint. The width passed to ellipsize must be measured with
        // the same paint that draws the text, or the result could overflow.
        paint1 = read ? regularPaint : senderPaintBold;
        paint1.setTextSize(layoutConfig.subjectTextSize);
        paint1.setColor(subjectColor);
        // An empty or null subject is replaced by noSubjectText before it is ellipsized.
        subjectText = TextUtils.ellipsize(TextUtils.isEmpty(subject) ? noSubjectText : subject,
                paint1, subjectWidth, TextUtils.TruncateAt.END);

        // Layout snippet
        regularPaint.setTextSize(layoutConfig.snippetTextSize);
        // The snippet always uses regularPaint at snippet size. An empty snippet becomes
        // noSnippetText.
        snippetText = TextUtils.ellipsize(
                TextUtils.isEmpty(snippet) ? noSnippetText : snippet, regularPaint,
                layoutConfig.snippetWidth, TextUtils.TruncateAt.END);

        // Layout sender
        paint2 = read ? regularPaint : senderPaintBold;
        int consumedWidth2 = layoutConfig.senderInset;
        paint2.setTextSize(layoutConfig.senderTextSize);
        paint2.setColor(getTextColor(read ? sendersColorRead : sendersTextColorUnread));
    }

    /**
     * Runs only in multiline draws, after senderText is set in onDraw, so none of the three texts
     * is null here. If the converter throws, the stack trace is printed and any texts converted
     * before the failure keep their new value.
     */
    private void applyEncoding() {
        if (!TextUtils.isEmpty(encoding)) {
            try {
                this.senderText = CharsetConverter.convert(senderText.toString(), encoding, false);
                this.subjectText = CharsetConverter.convert(subjectText.toString(), encoding, false);
                this.snippetText = CharsetConverter.convert(snippetText.toString(), encoding, false);
            } catch (IOException E) {
                E.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero width spec reuses the cached size, except on the very first measure. A real width
        // recomputes the layout type and the height.
        if (widthMeasureSpec != 0 || measuredWidth == 0) {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            final int layoutType = computeLayoutForWidth(measuredWidth);

            if (layoutType != lastMeasuredWidth) {
                lastMeasuredWidth = layoutType;
            }

            // Height is always a function of width

            measuredHeight = resolveMeasuredSize(heightMeasureSpec, lastMeasuredWidth);
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Returns the resolved measurement given the specification and the layout type.
     */
    private int resolveMeasuredSize(int spec, int layoutType) {
        // With EXACTLY the spec size is returned as is. With AT_MOST the item height is capped by
        // the spec, and otherwise the item height is used. Example: AT_MOST 200 with
        // normalItemHeight 72 gives 72. Layout type 0 selects wideItemHeight.
        int mode = MeasureSpec.getMode(spec);
        int result = MeasureSpec.getSize(spec);

        // If the size isn't constrained exactly, figure it's dimensions
        // from the layout type
        if (mode != MeasureSpec.EXACTLY) {
            final int itemHeight = layoutType == 0 ? wideItemHeight : normalItemHeight;

            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(itemHeight, result);
            } else {
                result = itemHeight;
            }
        }

        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * A null model or address hashes "" to 0 and uses the first color. Math.abs is needed because
     * hashCode % 7 can be negative: -10 % 7 = -3, which becomes index 3.
     */
    private int getAvatarColor(AddressModel address) {
        String addressStr = (address != null && address.address != null) ? address.address : "";
        addressStr = addressStr.trim().toLowerCase();
        return Color.parseColor(AVATAR_COLORS[Math.abs(addressStr.hashCode()
                % AVATAR_COLORS.length)]);
    }

    /**
     * Returns the color unchanged. Every text color is passed through it before it is set on a
     * paint.
     */
    private int getTextColor(int color) {
        return color;
    }

    /**
     * Takes the first character of the alias, else of the address, else returns "". An empty
     * result later suppresses the initial or the contact card.
     */
    public String getAvatarInitial(AddressModel addressModel) {
        String initial = "";
        if (addressModel != null) {
            String tmpText = addressModel.alias;
            String tmpAddress = addressModel.address;
            if (!TextUtils.isEmpty(tmpText)) {
                initial = tmpText.substring(0, 1);
            } else if (!TextUtils.isEmpty(tmpAddress)) {
                initial = tmpAddress.substring(0, 1);
            }
        }
        return initial;
    }

    /**
     * The order matters: layoutText runs first, then the background, then the timestamp. Icons are
     * placed leftward from it by dx, and the sender is ellipsized to the space left between its
     * start and dx. The count badge, subject, snippet and badges follow, then avatars, checkmark
     * and divider.
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // Looked up on every draw from the current width and multiline flag. The touch listener
        // reads the same object to find the avatar.
        layoutConfig = InviteItemLayout.getLayout(context, measuredWidth, multiline);

        layoutText();
        if (backgroundPaint != null) {
            canvas.drawRect(layoutConfig.backgroundX, layoutConfig.backgroundY,
                    layoutConfig.backgroundX + layoutConfig.backgroundWidth,
                    layoutConfig.backgroundY + layoutConfig.backgroundHeight, backgroundPaint);
        }

        timestampPaint.setTextSize(layoutConfig.timestampTextSize);
        timestampPaint.setColor(read ? dateTextColorRead : dateTextColorUnread);
        // dx starts at the timestamp's left edge, and each icon shown subtracts its width.
        // Example: timestampRight 700 and text width 80 give dx 620. A star with iconWidth 40
        // moves it to 580, and an attachment to 540.
        int dx = layoutConfig.timestampRight
                - (int)timestampPaint.measureText(timestampText, 0, timestampText.length());
        canvas.drawText(timestampText, 0, timestampText.length(), dx, layoutConfig.timestampBaseline
                - layoutConfig.timestampDescent, timestampPaint);

        if (showStar) {
            dx -= layoutConfig.iconWidth;
            canvas.drawBitmap(starBitmap, dx, layoutConfig.iconTop, null);
        }
        if (showAttachment) {
            dx -= layoutConfig.iconWidth;
            canvas.drawBitmap(attachmentBitmap, dx, layoutConfig.iconTop, null);
        }
        // Looks up the first label through the SDK mail API for accountName. If no model is found,
        // nothing is drawn and dx does not move.
        if (showLabel) {
            String labelId = labelIds.get(0);
            LabelModel labelModel = AlimeiSdk.getMailApi(accountName).getLabelModel(labelId);
            if (labelModel != null) {
                dx -= layoutConfig.labelWidth;
                int color = labelModel.getColor();
                beeBoxTagDrawable.setColor(color);
                beeBoxTagDrawable.setBounds(dx, layoutConfig.labelTop, dx + layoutConfig.labelWidth,
                        layoutConfig.labelTop + layoutConfig.labelHeight);
                beeBoxTagDrawable.draw(canvas);
                // Leaves a gap after the tag so the next icon or the sender's limit does not touch
                // it.
                dx -= badgeMargin;
            }
        }
        if (showReminder) {
            dx -= layoutConfig.badgeWidth;
            canvas.drawBitmap(reminderTokenBitmap, dx, layoutConfig.iconTop, null);
        }
        if (showInvite) {
            dx -= layoutConfig.badgeWidth;
            canvas.drawBitmap(inviteBadgeBitmap, dx, layoutConfig.iconTop, null);
        }

        // Measure sender
        TextPaint paint2 = read ? regularPaint : senderPaintBold;
        paint2.setColor(getTextColor(read ? sendersColorRead : sendersTextColorUnread));
        paint2.setTextSize(layoutConfig.senderTextSize);
        int dx2 = layoutConfig.senderLeft;

        // Read rows start the sender further left by readSenderIndent.
        if (read) {
            dx2 -= layoutConfig.readSenderIndent;
        }

        // The sender is limited to the space between its start and the leftmost icon, so each icon
        // shown shortens the visible sender.
        senderText = TextUtils.ellipsize(
                TextUtils.isEmpty(senderName) ? noSenderText : senderName, paint2, (dx - dx2),
                TextUtils.TruncateAt.END);

        // Encoding conversion happens here, after the sender is ellipsized and before the subject
        // and snippet are drawn, so all three converted texts are used below.
        if (multiline) {
            applyEncoding();

            StaticLayout tmpLayout = new StaticLayout(senderText, paint2, (dx - dx2),
                    Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            // StaticLayout draws at the origin, so the canvas is moved to the sender position and
            // moved back afterwards. Leaving it moved would shift every later draw.
            canvas.translate(dx2, layoutConfig.senderBaseline);
            tmpLayout.draw(canvas);
            canvas.translate(-dx2, -layoutConfig.senderBaseline);
        } else {
            canvas.drawText(senderText, 0, senderText.length(), dx2,
                    layoutConfig.senderBaseline - layoutConfig.senderDescent, paint2);
        }
        // Defaults to the full row width when there is no badge. The multiline subject also wraps
        // at countLeft, so it stays clear of the badge.
        int countLeft = layoutConfig.rowWidth;
        if (mailNumber > 1) {
            countPaint.setTextSize(layoutConfig.mailNumberTextSize);
            int paddingTop = layoutConfig.mailNumberBadgeHeight - layoutConfig.mailNumberPadding;
            countLeft = layoutConfig.rowWidth
                    - (int)countPaint.measureText(mailNumberText, 0, mailNumberText.length())
                    - badgeMargin * 2;
            int badgeTop = layoutConfig.mailNumberBadgeTop - paddingTop;
            int badgeRight = layoutConfig.rowWidth;
            int badgeBottom = layoutConfig.mailNumberBadgeTop - paddingTop
                    + layoutConfig.mailNumberBadgeHeight;
            countPaint.setColor(mailNumberBgColor);
            sBadgeRect.set(countLeft, badgeTop, badgeRight, badgeBottom);
            canvas.drawRoundRect(sBadgeRect, badgeRadiusX, badgeRadiusY, countPaint);
            countPaint.setColor(Color.WHITE);

            // Centers the digits vertically in the badge. Example: badge top 10, height 20, fm.top
            // -16 and fm.bottom 4 give (20 - 4 - 16) / 2 = 0, so the baseline is 10 - (-16) = 26,
            // and the text spans 10 to 30, matching the badge.
            Paint.FontMetricsInt fm = countPaint.getFontMetricsInt();
            int baseLineHeight = layoutConfig.mailNumberBadgeTop
                    - paddingTop
                    + (layoutConfig.mailNumberBadgeHeight - fm.bottom + fm.top) / 2
                    - fm.top;
            // The text starts one badgeMargin inside the badge. The badge width was computed as
            // the text width plus two margins.
            canvas.drawText(mailNumberText, 0, mailNumberText.length(), countLeft + badgeMargin,
                    baseLineHeight, countPaint);
        }

        // Position subject and snippet
        int subjectX = layoutConfig.textLeft;
        int subjectColor = read ? subjectColorRead : subjectColorUnread;
        subjectColor = getTextColor(subjectColor);
        paint2 = read ? regularPaint : senderPaintBold;
        paint2.setTextSize(layoutConfig.subjectTextSize);
        paint2.setColor(subjectColor);

        if (multiline) {
            StaticLayout tmpLayout = new StaticLayout(subjectText, paint2, countLeft
                    - layoutConfig.textLeft, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            // Same translate-and-restore as the sender, so the later snippet and avatar draws keep
            // the view's own origin.
            canvas.translate(layoutConfig.textLeft, layoutConfig.subjectBaseline);
            tmpLayout.draw(canvas);
            canvas.translate(-layoutConfig.textLeft, -layoutConfig.subjectBaseline);
        } else {

            canvas.drawText(subjectText.toString(), 0, subjectText.length(), subjectX,
                    layoutConfig.subjectBaseline - layoutConfig.subjectDescent, paint2);
        }

        int snippetColor = read ? snippetColorRead : snippetColorUnread;
        snippetColor = getTextColor(snippetColor);
        // The typeface is reset before the snippet is drawn, since the snippet always uses the
        // regular face.
        regularPaint.setTypeface(Typeface.DEFAULT);
        regularPaint.setTextSize(layoutConfig.snippetTextSize);
        regularPaint.setColor(snippetColor);

        if (multiline) {
            StaticLayout layout = new StaticLayout(snippetText, regularPaint,
                    layoutConfig.snippetWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            canvas.translate(subjectX, layoutConfig.snippetBaseline);
            layout.draw(canvas);
            canvas.translate(-subjectX, -layoutConfig.snippetBaseline);
        } else {
            canvas.drawText(snippetText, 0, snippetText.length(), subjectX,
                    layoutConfig.snippetBaseline - layoutConfig.snippetDescent, regularPaint);
        }
        // The unread marker is drawn only for unread rows, at the layout's fixed position.
        Bitmap draftBadge = read ? null : unreadBitmap;
        // Reply and forward share one token image at a fixed position. The unread marker is drawn
        // in both branches.
        if (showReply || showForward) {
            int unreadPosX = dx - layoutConfig.replyOffset - badgeMargin;

            canvas.drawBitmap(replyTokenBitmap, layoutConfig.replyX, layoutConfig.replyY, null);
            if (draftBadge != null) {
                canvas.drawBitmap(draftBadge, layoutConfig.unreadX, layoutConfig.unreadY, null);
            }
        } else {
            if (draftBadge != null) {
                canvas.drawBitmap(draftBadge, layoutConfig.unreadX, layoutConfig.unreadY, null);
            }
        }

        // With more than one message, a non-empty avatarText draws one large avatar. Otherwise the
        // row uses a grid of four half-size tiles at the contact1 to contact4 positions.
        if (mailNumber > 1) {
            if (!TextUtils.isEmpty(avatarText)) {
                if (contactPhoto != null) {
                    canvas.drawBitmap(contactPhoto, layoutConfig.photoX, layoutConfig.photoY, null);
                } else {
                    // Without a photo, a circle filled with the address color is drawn inside the
                    // default photo's bounds. Example: a 96x96 default gives a center offset of
                    // (48, 48) and radius 48.
                    int photoWidth = defaultContactPhoto.getWidth();
                    int photoHeight = defaultContactPhoto.getHeight();
                    canvas.drawCircle(layoutConfig.photoX + (photoWidth >> 1), layoutConfig.photoY
                            + (photoHeight >> 1), photoHeight >> 1, avatarPaint);
                    float avatarTextWidth = avatarTextPaint.measureText(avatarText);
                    this.avatarRect.set(layoutConfig.photoX, layoutConfig.photoY, layoutConfig.photoX
                            + photoWidth, layoutConfig.photoY + photoHeight);
                    final Rect r = this.avatarRect;
                    Paint.FontMetricsInt fontMetricsInt = avatarTextPaint.getFontMetricsInt();
                    // Same vertical centering as the count badge: half the rect height less the
                    // font height, minus fm.top. The x position centers the measured text width on
                    // the rect.
                    int baseline = r.top
                            + ((r.bottom - r.top - fontMetricsInt.bottom + fontMetricsInt.top) >> 1)
                            - fontMetricsInt.top;
                    canvas.drawText(avatarText, r.centerX() - avatarTextWidth / 2, baseline,
                            avatarTextPaint);
                }
            } else {
                // Tile 1 is drawn as its photo scaled into a square half the default photo's
                // width, as a colored circle with its initial, or as a plain default circle when
                // there is no initial.
                if (contactPhoto1 != null && !TextUtils.isEmpty(contactInitials[0])) {
                    int photoWidth = defaultContactPhoto.getWidth() >> 1;
                    int photoHeight = defaultContactPhoto.getWidth() >> 1;
                    this.avatarRect.set(layoutConfig.contact1X, layoutConfig.contact1Y,
                            layoutConfig.contact1X + photoWidth, layoutConfig.contact1Y + photoHeight);
                    final Rect r = this.avatarRect;
                    canvas.drawBitmap(contactPhoto1, null, r, null);
                } else if (!TextUtils.isEmpty(contactInitials[0])) {
                    int photoWidth = defaultContactPhoto.getWidth() >> 1;
                    int photoHeight = defaultContactPhoto.getWidth() >> 1;
                    canvas.drawCircle(layoutConfig.contact1X + (photoWidth >> 1),
                            layoutConfig.contact1Y + (photoHeight >> 1), photoHeight >> 1,
                            avatarPaint1);
                    float avatarTextWidth = avatarTextPaintSmall.measureText(contactInitials[0]);
                    this.avatarRect.set(layoutConfig.contact1X, layoutConfig.contact1Y,
                            layoutConfig.contact1X + photoWidth, layoutConfig.contact1Y + photoHeight);
                    final Rect r = this.avatarRect;
                    Paint.FontMetricsInt fontMetricsInt = avatarTextPaintSmall.getFontMetricsInt();
                    int baseline = r.top
                            + ((r.bottom - r.top - fontMetricsInt.bottom + fontMetricsInt.top) >> 1)
                            - fontMetricsInt.top;
                    canvas.drawText(contactInitials[0], r.centerX() - avatarTextWidth / 2, baseline,
                            avatarTextPaintSmall);
                } else {
                    // An empty tile uses a radius of a quarter width, centered a quarter width in.
                    // Example: width 96 gives a 48 px tile and a circle of radius 24 at (+24,
                    // +24), the same circle as a tile with an initial.
                    int photoWidth = defaultContactPhoto.getWidth() >> 1;
                    int photoHeight = defaultContactPhoto.getWidth() >> 1 >> 1;
                    canvas.drawCircle(layoutConfig.contact1X + (photoWidth >> 1),
                            layoutConfig.contact1Y + photoHeight, photoHeight, defaultAvatarPaint);
                }
                // Tile 2 follows the same three cases as tile 1, using contactPhoto2,
                // contactInitials[1] and avatarPaint2.
                if (contactPhoto2 != null && !TextUtils.isEmpty(contactInitials[1])) {
                    int photoWidth = defaultContactPhoto.getWidth() >> 1;
                    int photoHeight = defaultContactPhoto.getWidth() >> 1;
                    this.avatarRect.set(layoutConfig.contact2X, layoutConfig.contact2Y,
                            layoutConfig.contact2X + photoWidth, layoutConfig.contact2Y + photoHeight);
                    final Rect r = this.avatarRect;
                    canvas.drawBitmap(contactPhoto2, null, r, null);
                } else if (!TextUtils.isEmpty(contactInitials[1])) {
                    int photoWidth = defaultContactPhoto.getWidth() >> 1;
                    int photoHeight = defaultContactPhoto.getWidth() >> 1;
                    canvas.drawCircle(layoutConfig.contact2X + (photoWidth >> 1),
                            layoutConfig.contact2Y + (photoHeight >> 1), photoHeight >> 1,
                            avatarPaint2);
                    float avatarTextWidth = avatarTextPaintSmall.measureText(contactInitials[1]);
                    this.avatarRect.set(layoutConfig.contact2X, layoutConfig.contact2Y,
                            layoutConfig.contact2X + photoWidth, layoutConfig.contact2Y + photoHeight);
                    final Rect r = this.avatarRect;
                    Paint.FontMetricsInt fontMetricsInt = avatarTextPaintSmall.getFontMetricsInt();
                    int baseline = r.top
                            + ((r.bottom - r.top - fontMetricsInt.bottom + fontMetricsInt.top) >> 1)
                            - fontMetricsInt.top;
                    canvas.drawText(contactInitials[1], r.centerX() - avatarTextWidth / 2, baseline,
                            avatarTextPaintSmall);
                } else {
                    int photoWidth = defaultContactPhoto.getWidth() >> 1;
                    int photoHeight = defaultContactPhoto.getWidth() >> 1 >> 1;
                    canvas.drawCircle(layoutConfig.contact2X + (photoWidth >> 1),
                            layoutConfig.contact2Y + photoHeight, photoHeight, defaultAvatarPaint);
                }

                // Tile 3 follows the same three cases, using contactPhoto3, contactInitials[2] and
                // avatarPaint3.
                if (contactPhoto3 != null && !TextUtils.isEmpty(contactInitials[2])) {
                    int photoWidth = defaultContactPhoto.getWidth() >> 1;
                    int photoHeight = defaultContactPhoto.getWidth() >> 1;
                    this.avatarRect.set(layoutConfig.contact3X, layoutConfig.contact3Y,
                            layoutConfig.contact3X + photoWidth, layoutConfig.contact3Y + photoHeight);
                    final Rect r = this.avatarRect;
                    canvas.drawBitmap(contactPhoto3, null, r, null);
                } else if (!TextUtils.isEmpty(contactInitials[2])) {
                    int photoWidth = defaultContactPhoto.getWidth() >> 1;
                    int photoHeight = defaultContactPhoto.getWidth() >> 1;
                    canvas.drawCircle(layoutConfig.contact3X + (photoWidth >> 1),
                            layoutConfig.contact3Y + (photoHeight >> 1), photoHeight >> 1,
                            avatarPaint3);
                    float avatarTextWidth = avatarTextPaintSmall.measureText(contactInitials[2]);
                    this.avatarRect.set(layoutConfig.contact3X, layoutConfig.contact3Y,
                            layoutConfig.contact3X + photoWidth, layoutConfig.contact3Y + photoHeight);
                    final Rect r = this.avatarRect;
                    Paint.FontMetricsInt fontMetricsInt = avatarTextPaintSmall.getFontMetricsInt();
                    int baseline = r.top
                            + ((r.bottom - r.top - fontMetricsInt.bottom + fontMetricsInt.top) >> 1)
                            - fontMetricsInt.top;
                    canvas.drawText(contactInitials[2], r.centerX() - avatarTextWidth / 2, baseline,
                            avatarTextPaintSmall);
                } else {
                    int photoWidth = defaultContactPhoto.getWidth() >> 1;
                    int photoHeight = defaultContactPhoto.getWidth() >> 1 >> 1;
                    canvas.drawCircle(layoutConfig.contact3X + (photoWidth >> 1),
                            layoutConfig.contact3Y + photoHeight, photoHeight, defaultAvatarPaint);
                }
                // Tile 4 follows the same three cases, using contactPhoto4, contactInitials[3] and
                // avatarPaint4.
                if (contactPhoto4 != null && !TextUtils.isEmpty(contactInitials[3])) {
                    int photoWidth = defaultContactPhoto.getWidth() >> 1;
                    int photoHeight = defaultContactPhoto.getWidth() >> 1;
                    this.avatarRect.set(layoutConfig.contact4X, layoutConfig.contact4Y,
                            layoutConfig.contact4X + photoWidth, layoutConfig.contact4Y + photoHeight);
                    final Rect r = this.avatarRect;
                    canvas.drawBitmap(contactPhoto4, null, r, null);
                } else if (!TextUtils.isEmpty(contactInitials[3])) {
                    int photoWidth = defaultContactPhoto.getWidth() >> 1;
                    int photoHeight = defaultContactPhoto.getWidth() >> 1;
                    canvas.drawCircle(layoutConfig.contact4X + (photoWidth >> 1),
                            layoutConfig.contact4Y + (photoHeight >> 1), photoHeight >> 1,
                            avatarPaint4);
                    float avatarTextWidth = avatarTextPaintSmall.measureText(contactInitials[3]);
                    this.avatarRect.set(layoutConfig.contact4X, layoutConfig.contact4Y,
                            layoutConfig.contact4X + photoWidth, layoutConfig.contact4Y + photoHeight);
                    final Rect r = this.avatarRect;
                    Paint.FontMetricsInt fontMetricsInt = avatarTextPaintSmall.getFontMetricsInt();
                    int baseline = r.top
                            + ((r.bottom - r.top - fontMetricsInt.bottom + fontMetricsInt.top) >> 1)
                            - fontMetricsInt.top;
                    canvas.drawText(contactInitials[3], r.centerX() - avatarTextWidth / 2, baseline,
                            avatarTextPaintSmall);
                } else {
                    int photoWidth = defaultContactPhoto.getWidth() >> 1;
                    int photoHeight = defaultContactPhoto.getWidth() >> 1 >> 1;
                    canvas.drawCircle(layoutConfig.contact4X + (photoWidth >> 1),
                            layoutConfig.contact4Y + photoHeight, photoHeight, defaultAvatarPaint);
                }
            }
        } else {
            // Single-message rows always use the large avatar. A null avatarText, left by group
            // binding, is drawn as an empty string on the colored circle.
            if (contactPhoto != null) {
                canvas.drawBitmap(contactPhoto, layoutConfig.photoX, layoutConfig.photoY, null);
            } else {
                int photoWidth = defaultContactPhoto.getWidth();
                int photoHeight = defaultContactPhoto.getHeight();
                canvas.drawCircle(layoutConfig.photoX + (photoWidth >> 1), layoutConfig.photoY
                        + (photoHeight >> 1), photoHeight >> 1, avatarPaint);
                float avatarTextWidth = avatarTextPaint.measureText(avatarText == null ? "" : avatarText);
                this.avatarRect.set(layoutConfig.photoX, layoutConfig.photoY, layoutConfig.photoX + photoWidth,
                        layoutConfig.photoY + photoHeight);
                final Rect r = this.avatarRect;
                Paint.FontMetricsInt fontMetricsInt = avatarTextPaint.getFontMetricsInt();
                int baseline = r.top + ((r.bottom - r.top - fontMetricsInt.bottom + fontMetricsInt.top) >> 1)
                        - fontMetricsInt.top;
                canvas.drawText(avatarText == null ? "" : avatarText, r.centerX() - avatarTextWidth / 2, baseline,
                        avatarTextPaint);
            }
        }
        // The checkmark appears only in threaded mode for the expanded messageId, and only when an
        // adapter has been bound.
        if (adapter != null && adapter.isThreadedMode() && adapter.isExpanded(messageId)) {
            canvas.drawBitmap(checkmarkBitmap, layoutConfig.checkmarkX, layoutConfig.checkmarkY,
                    null);
        }
        if (showDivider) {
            // Offsetting by the scroll x keeps the line aligned with the visible area. It is drawn
            // on the last pixel row, getHeight() - 1, so it stays inside the view.
            int left = getScrollX() + dividerStartX;
            int bottom = getHeight() - 1;
            canvas.drawLine(left, bottom, getScrollX() + getWidth(), bottom, dividerPaint);
        }
    }

    /**
     * Resets the per-bind avatar state and ends with invalidate. With groupAvatars the list must
     * not be null. Exactly one address gives the large avatar's initial, otherwise avatarText is
     * null and the tiles are used. Example: two addresses give avatarText null, initials [a, b,
     * "", ""], and tiles 3 and 4 become plain circles.
     */
    public void bind(MessageListAdapter adapter, boolean groupAvatars, AddressModel addressModel,
            ArrayList<AddressModel> avatarAddressModels, boolean multiLine, String encoding) {
        this.adapter = adapter;
        this.multiline = multiLine;
        this.addressModel = addressModel;
        this.encoding = encoding;

        if (avatarPaint == null) {
            avatarPaint = new Paint();
        }
        avatarPaint.setAntiAlias(true);
        // The large avatar's color always comes from addressModel, even when its initial comes
        // from the group list.
        avatarPaint.setColor(getAvatarColor(addressModel));
        if (defaultAvatarPaint == null) {
            defaultAvatarPaint = new Paint();
        }
        defaultAvatarPaint.setAntiAlias(true);
        defaultAvatarPaint.setColor(contactDefaultBgColor);
        if (groupAvatars) {
            if (avatarAddressModels.size() == 1) {
                avatarText = getAvatarInitial(avatarAddressModels.size() > 0 ? avatarAddressModels
                        .get(0) : null);
            } else {
                avatarText = null;
            }
            contactInitials[0] = getAvatarInitial(avatarAddressModels.size() > 0 ? avatarAddressModels
                    .get(0) : null);
            contactInitials[1] = getAvatarInitial(avatarAddressModels.size() > 1 ? avatarAddressModels
                    .get(1) : null);
            contactInitials[2] = getAvatarInitial(avatarAddressModels.size() > 2 ? avatarAddressModels
                    .get(2) : null);
            contactInitials[3] = getAvatarInitial(avatarAddressModels.size() > 3 ? avatarAddressModels
                    .get(3) : null);

            avatarPaint1.setAntiAlias(true);
            avatarPaint2.setAntiAlias(true);
            avatarPaint3.setAntiAlias(true);
            avatarPaint4.setAntiAlias(true);

            avatarPaint1
                    .setColor(getAvatarColor(avatarAddressModels.size() > 0 ? avatarAddressModels
                            .get(0) : null));
            avatarPaint2
                    .setColor(getAvatarColor(avatarAddressModels.size() > 1 ? avatarAddressModels
                            .get(1) : null));
            avatarPaint3
                    .setColor(getAvatarColor(avatarAddressModels.size() > 2 ? avatarAddressModels
                            .get(2) : null));
            avatarPaint4
                    .setColor(getAvatarColor(avatarAddressModels.size() > 3 ? avatarAddressModels
                            .get(3) : null));

        } else {
            avatarText = getAvatarInitial(addressModel);
        }
        invalidate();
    }

    /**
     * Delegates unchanged. touchListener runs before this, and when it returns true this method is
     * not called for that event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Fills the event from this view's content description, set by updateContentDescription, and
     * returns true to mark it as fully populated.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        event.setClassName(getClass().getName());
        event.setPackageName(getContext().getPackageName());
        event.setEnabled(true);
        event.setContentDescription(getContentDescription());
        return true;
    }

    /**
     * A non-empty subject gives subjectDescription (which already ends in ", ") followed by the
     * subject. Otherwise emptyDescription is used.
     */
    private void updateContentDescription() {
        if (!TextUtils.isEmpty(subject)) {
            setContentDescription(subjectDescription + subject);
        } else {
            setContentDescription(emptyDescription);
        }
    }

    /**
     * Only stores the flag. It takes effect at the next draw.
     */
    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    /**
     * Sets the contact photo on the UI thread and redraws this item.
     */
    public void setContactPhotoInvalide(Bitmap contact) {
        // Posting lets a background loader call this. The field write and invalidate then run
        // together on the UI thread, the same thread onDraw reads the photo on.
        this.post(new Runnable() {
            @Override
            public void run() {
                contactPhoto = contact;
                invalidate();
            }
        });
    }

    /**
     * Same posted update for the first group tile. The photo is shown only if contactInitials[0]
     * is not empty.
     */
    public void setContactPhoto1Invalide(Bitmap contact) {
        this.post(new Runnable() {
            @Override
            public void run() {
                contactPhoto1 = contact;
                invalidate();
            }
        });
    }

    /**
     * Same posted update for the second group tile, gated by contactInitials[1].
     */
    public void setContactPhoto2Invalide(Bitmap contact) {
        this.post(new Runnable() {
            @Override
            public void run() {
                contactPhoto2 = contact;
                invalidate();
            }
        });
    }

    /**
     * Same posted update for the third group tile, gated by contactInitials[2].
     */
    public void setContactPhoto3Invalide(Bitmap contact) {
        this.post(new Runnable() {
            @Override
            public void run() {
                contactPhoto3 = contact;
                invalidate();
            }
        });
    }

    /**
     * Same posted update for the fourth group tile, gated by contactInitials[3].
     */
    public void setContactPhoto4Invalide(Bitmap contact) {
        this.post(new Runnable() {
            @Override
            public void run() {
                contactPhoto4 = contact;
                invalidate();
            }
        });
    }

    /**
     * Assigns directly without posting or invalidating. The photo appears only when the row is
     * next drawn.
     */
    public void setContactPhoto(Bitmap contact) {
        this.contactPhoto = contact;
    }

    /**
     * Direct, non-posting setters for the four tiles. Like setContactPhoto, they do not trigger a
     * redraw.
     */
    public void setContactPhoto1(Bitmap contact) {
        this.contactPhoto1 = contact;
    }

    public void setContactPhoto2(Bitmap contact) {
        this.contactPhoto2 = contact;
    }

    public void setContactPhoto3(Bitmap contact) {
        this.contactPhoto3 = contact;
    }

    public void setContactPhoto4(Bitmap contact) {
        this.contactPhoto4 = contact;
    }

    /** Opens the contact card when the avatar is tapped. */
    private OnTouchListener touchListener = new OnTouchListener() {
        // Remembers whether the current gesture began on the avatar. A tap counts only if both
        // down and up land inside it.
        private boolean pressed;
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // In threaded mode the listener passes every event on to the View's own handling.
            if (adapter != null && adapter.isThreadedMode()) {
                return false;
            }
            // Before the first draw there is no layout, so the avatar position is unknown and the
            // touch is passed on.
            if (defaultContactPhoto == null || layoutConfig == null) {
                return false;
            }
            int action = event.getAction();
            float touchX = event.getX();
            float touchY = event.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The hit area is the default photo's size at photoX and photoY, the large
                    // avatar's bounds. Group tiles have no separate hit test.
                    pressed = ViewHitTester.isInside(touchX, touchY, layoutConfig.photoX, layoutConfig.photoY,
                            defaultContactPhoto.getWidth(), defaultContactPhoto.getHeight());
                    break;
                case MotionEvent.ACTION_UP:
                    if (!pressed) {
                        break;
                    }
                    pressed = ViewHitTester.isInside(touchX, touchY, layoutConfig.photoX, layoutConfig.photoY,
                            defaultContactPhoto.getWidth(), defaultContactPhoto.getHeight());

                    // A release outside the avatar, or a row with no avatarText (group grid or no
                    // initial), opens nothing.
                    if (!pressed || TextUtils.isEmpty(avatarText)) {
                        break;
                    }

                    // Uses the address bound by bind, so the card shows that contact, not one from
                    // the group list.
                    final String address = addressModel.address;
                    final String personalName = addressModel.getName();
                    new ContactCardPopup(InviteEmailItem.this.context, InviteEmailItem.this, address,
                            personalName).show();
                    break;
                default:
                    break;
            }
            // Returning true while pressed consumes the gesture, so a tap on the avatar does not
            // also act as a row click. Touches that start elsewhere return false and reach
            // onTouchEvent normally.
            return pressed;
        }
    };

}

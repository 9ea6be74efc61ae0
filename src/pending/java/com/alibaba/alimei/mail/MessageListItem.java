/*
 * Draws one row of a mail list straight onto a Canvas, without child views. Callers bind data with
 * bindSender or bindRecipients and with the subject, time and count setters. onMeasure picks a
 * height from the view mode for the width, and onDraw gets ListItemMetrics for that width,
 * ellipsizes the texts in layoutTexts, then paints the date, badges, sender, count, subject,
 * snippet, icons, avatars and divider. The first init loads static paints, bitmaps, colors and
 * sizes, which every instance shares until clearCache resets them, so each draw sets a paint's
 * size and color before using it. Outside threaded mode, a press that starts and ends on the
 * avatar opens a contact card.
 */
package com.alibaba.alimei.mail;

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
import com.alibaba.alimei.base.util.ActivityCleaner;
import com.alibaba.alimei.base.util.DensityUtil;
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
 * Displays a single entry in a list of the user's messages.
 */
public class MessageListItem extends View {

    private static final int DEFAULT_AVATAR_TEXT_COLOR = Color.WHITE;

    /**
     * Set only by bindRecipients. While it is null or not in threaded mode, the touch listener
     * handles avatar taps and no check icon is drawn.
     */
    private MessageListAdapter adapter;
    private ItemActionListener listener;
    /**
     * Chooses in onDraw between single-line drawText calls and wrapped StaticLayout text. It is
     * also passed to ListItemMetrics, and both bind methods set it.
     */
    private boolean multiLine = false;
    /**
     * Charset name passed to CharsetConverter; a null or empty value makes applyTextEncoding do
     * nothing.
     */
    private String textCharset;
    public long messageId;
    public String conversationId;
    public String accountName;
    public String senderEmail;
    public String senderName;
    /**
     * Large avatar bitmap. When it is null, onDraw paints a colored circle with senderInitial
     * instead.
     */
    public Bitmap contactPhoto = null;
    /**
     * Grid avatars for the first four recipients, used only when mailCount exceeds 1 and
     * senderInitial is empty. Each is drawn only if the matching recipientNames slot is non-empty.
     */
    public Bitmap contactPhoto1 = null;
    public Bitmap contactPhoto2 = null;
    public Bitmap contactPhoto3 = null;
    public Bitmap contactPhoto4 = null;
    /**
     * Holds the letters returned by getInitial, one per grid slot, rather than full names; an
     * empty slot draws a placeholder circle.
     */
    public String[] recipientNames = new String[4];

    /**
     * Sender text after ellipsizing to the space left of the badge row; it is rebuilt on every
     * draw.
     */
    private CharSequence ellipsizedSender;

    /**
     * Fill for the large avatar circle; the bind methods set its color with avatarColorFor.
     */
    private Paint avatarBackgroundPaint = new Paint();
    /**
     * Fills for the four grid circles, colored by bindRecipients in threaded mode.
     */
    private Paint avatarPaint1 = new Paint();
    private Paint avatarPaint2 = new Paint();
    private Paint avatarPaint3 = new Paint();
    private Paint avatarPaint4 = new Paint();
    /**
     * Fill for empty grid slots, set to defaultAvatarColor at bind time.
     */
    private Paint placeholderPaint = new Paint();

    public String subject;
    /**
     * layoutTexts rebuilds these on every draw from subject and snippet, using the fallback texts
     * when those are empty.
     */
    public CharSequence subjectText;
    public CharSequence snippet;
    public CharSequence snippetText;
    public boolean isRead;
    public boolean hasAttachment = false;
    /**
     * Starts true, so the invite badge is drawn unless a caller clears it.
     */
    public boolean hasInvite = true;
    public boolean isStarred = false;
    public boolean hasLabel = false;
    public boolean isReplied = false;
    public boolean isForwarded = false;
    /**
     * When hasLabel is true this list must hold at least one entry; only the first label is drawn.
     */
    public List<String> labels;
    /**
     * When non-null, onDraw fills a rectangle at the metrics highlight bounds with it before
     * drawing anything else.
     */
    public Paint highlightPaint;

    /**
     * View mode from ListItemMetrics.getViewMode, where -1 means no measure has run yet and 0
     * selects the wide height.
     */
    private int measuredHeightMode = -1;

    /**
     * Cached measure results, reused when onMeasure receives a width spec of 0 after a first
     * measure.
     */
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    /**
     * Formatted forms of timestamp and mailCount, recomputed only when those values change.
     */
    private CharSequence dateText = "";
    private CharSequence countText = "";

    private Context context;

    /**
     * Reused for avatar bounds on each draw so that onDraw does not allocate a Rect.
     */
    private Rect mTempRect;

    /**
     * When true, onDraw draws a one-pixel line along the bottom edge.
     */
    private boolean showDivider = false;

    public int displayState = 1;

    public boolean hasReminder = false;
    /**
     * Null until the first onDraw; the touch listener ignores events while it is null.
     */
    private ListItemMetrics metrics;

    /**
     * Guards the one-time load of every static resource below. clearCache sets it back to false,
     * so the next item constructed reloads them.
     */
    private static boolean resourcesLoaded = false;

    /**
     * Fallback texts shown for an empty sender, subject or snippet.
     */
    public static String noSenderText;
    public static String noSubjectText;
    public static String noSnippetText;
    /**
     * Prefix ending in a comma and a space; the subject follows it in the content description.
     */
    private static String subjectDescription;
    private static String emptyDescription;

    // Mail number background
    private static int countBackgroundColor;
    // Snippet color
    private static int snippetColorRead;
    private static int snippetColorUnread;
    // Senders color
    private static int sendersColorRead;
    private static int unreadSendersColor;
    // Subject color
    private static int subjectColorRead;
    private static int subjectColorUnread;
    // Date color
    private static int dateColorRead;
    private static int dateColorUnread;

    private static int defaultAvatarColor;

    /**
     * Every instance shares these paints, so onDraw and layoutTexts set size and color each time
     * before measuring or drawing. No item may rely on a value another item left behind.
     */
    private static final TextPaint regularPaint = new TextPaint();
    private static final TextPaint avatarLetterPaint = new TextPaint();
    private static final TextPaint smallAvatarLetterPaint = new TextPaint();
    private static final TextPaint boldPaint = new TextPaint();
    private static final TextPaint datePaint = new TextPaint();
    private static final TextPaint countPaint = new TextPaint();

    /**
     * Its width and height define the large avatar box and, halved, the grid slot size, even when
     * a contact photo is drawn.
     */
    private static Bitmap defaultContactPhoto;
    private static Bitmap checkIcon;
    private static Bitmap unreadIcon;
    private static Bitmap starIcon;
    private static BeeBoxTagDrawable labelDrawable;
    private static Bitmap attachmentIcon;
    private static Bitmap reminderIcon;
    private static Bitmap inviteIcon;
    private static Bitmap replyIcon;
    private static Bitmap forwardIcon;
    private static Bitmap replyForwardIcon;
    /**
     * Base values replaced by scaled pixel values in the first init.
     */
    private static int dividerInset = 72;
    private static int badgeMargin;

    private static int normalItemHeight;
    /**
     * measureHeight chooses between these heights from the view mode.
     */
    private static int wideItemHeight;
    private static int baseSpacing = 2;
    /**
     * Corner radii of the count badge.
     */
    private static int badgeRadiusX = 3;

    private static int badgeRadiusY = 3;
    /**
     * Amount pulled in from the right and bottom edges of the label drawable.
     */
    private static int tagPadding = 2;

    /**
     * Rounded rectangle reused for the count badge on each draw.
     */
    private static RectF badgeRect;
    /**
     * Letter for the large avatar. When mailCount exceeds 1, an empty value switches onDraw to the
     * four-slot grid, and an empty value always keeps the touch listener from opening the contact
     * card.
     */
    private String senderInitial = "";
    /**
     * Palette indexed by avatarColorFor from a hash of the address, so a given address always maps
     * to the same entry.
     */
    public static final String[] avatarColors = {
            "#07a9ea",
            "#fb7560",
            "#ffb500",
            "#82c188",
            "#59ccce",
            "#ab97c2",
            "#50a5f2",
    };

    /**
     * All three constructors hand off to init once the View superclass is set up.
     */
    public MessageListItem(Context context) {
        super(context);
        init(context);
    }

    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Loads static strings, dimensions, paints, bitmaps and colors only while resourcesLoaded is
     * false, then sets up per-instance state on every call.
     */
    private void init(Context context) {
        this.context = context;
        if (!resourcesLoaded) {
            final Resources resources = context.getResources();
            noSenderText = resources.getString(R.string.message_no_sender);
            noSubjectText = resources.getString(R.string.message_no_subject);
            noSnippetText = resources.getString(R.string.message_no_snippet);
            subjectDescription = resources.getString(R.string.message_subject_description) + ", ";
            emptyDescription = resources.getString(R.string.message_is_empty_description);
            wideItemHeight =
                    resources.getDimensionPixelSize(R.dimen.message_list_item_height_wide);
            normalItemHeight = resources.getDimensionPixelSize(R.dimen.message_list_item_height_normal);
            avatarLetterPaint.setTextSize(resources.getDimension(R.dimen.avatar_font_size));
            avatarLetterPaint.setColor(DEFAULT_AVATAR_TEXT_COLOR);
            avatarLetterPaint.setTypeface(Typeface.DEFAULT);
            avatarLetterPaint.setAntiAlias(true);
            // The small paint uses half the large letter size, for the grid slots.
            smallAvatarLetterPaint.setTextSize(resources.getDimension(R.dimen.avatar_font_size) / 2F);
            smallAvatarLetterPaint.setColor(DEFAULT_AVATAR_TEXT_COLOR);
            smallAvatarLetterPaint.setTypeface(Typeface.DEFAULT);
            smallAvatarLetterPaint.setAntiAlias(true);
            regularPaint.setTypeface(Typeface.DEFAULT);
            regularPaint.setAntiAlias(true);
            datePaint.setTypeface(Typeface.DEFAULT);
            datePaint.setAntiAlias(true);
            countPaint.setTypeface(Typeface.DEFAULT);
            countPaint.setAntiAlias(true);

            // The bold typeface together with fake bold serves unread subjects and senders.
            boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
            boldPaint.setAntiAlias(true);
            boldPaint.setFakeBoldText(true);

            reminderIcon = BitmapFactory.decodeResource(resources,
                    R.drawable.alm_email_reminder_token);
            attachmentIcon = BitmapFactory.decodeResource(resources,
                    R.drawable.new_list_item_attachment);
            defaultContactPhoto = BitmapFactory.decodeResource(resources,
                    R.drawable.alm_contact_photo_default);
            inviteIcon = BitmapFactory.decodeResource(resources,
                    R.drawable.ic_badge_invite_holo_light);
            badgeMargin =
                    resources.getDimensionPixelSize(R.dimen.message_list_badge_margin);
            unreadIcon = BitmapFactory.decodeResource(resources, R.drawable.alm_unread);
            starIcon = BitmapFactory.decodeResource(resources, R.drawable.alm_star);
            checkIcon = BitmapFactory.decodeResource(resources, R.drawable.alm_checkmark);
            replyIcon = BitmapFactory.decodeResource(resources, R.drawable.alm_reply_token);
            forwardIcon = BitmapFactory.decodeResource(resources, R.drawable.alm_forward_token);
            replyForwardIcon = BitmapFactory.decodeResource(resources,
                    R.drawable.ic_badge_reply_forward_holo_light);

            countBackgroundColor = resources.getColor(R.color.alm_mail_number_backgroud);

            subjectColorRead = resources.getColor(R.color.new_list_item_subject_text_color);
            // The read and unread subject colors load the same resource, as do the snippet pair
            // and the date pair; only the senders pair loads two different colors.
            subjectColorUnread = resources.getColor(R.color.new_list_item_subject_text_color);

            snippetColorRead = resources.getColor(R.color.new_list_item_snippet_text_color);
            snippetColorUnread = resources.getColor(R.color.new_list_item_snippet_text_color);

            sendersColorRead = resources.getColor(R.color.senders_text_color_read);
            unreadSendersColor = resources.getColor(R.color.senders_text_color_unread);

            dateColorRead = resources.getColor(R.color.new_list_item_date_text_color);
            dateColorUnread = resources.getColor(R.color.new_list_item_date_text_color);

            defaultAvatarColor =
                    resources.getColor(R.color.new_thread_contact_default_bg_color);

            labelDrawable = new BeeBoxTagDrawable(0);

            float fdensity = resources.getDisplayMetrics().scaledDensity;
            // Scales the base values to pixels. The fields are ints, so each product is
            // truncated. For example, baseSpacing 2 at scaledDensity 1.5 becomes 3, and
            // dividerInset 72 at 2.0 becomes 144.
            baseSpacing = (int) (2 * fdensity);
            badgeRadiusX = (int) (3 * fdensity);
            badgeRadiusY = (int) (3 * fdensity);

            dividerInset = (int) (72 * fdensity);
            // tagPadding is converted by DensityUtil.dip2px rather than by multiplying by
            // scaledDensity.
            tagPadding = DensityUtil.dip2px(this.context, 2);

            badgeRect = new RectF();

            resourcesLoaded = true;
        }
        // This per-instance setup runs on every construction, outside the guard.
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.LTGRAY);

        mTempRect = new Rect();
        // touchListener is already assigned here, because Java runs field initializers before the
        // constructor body that calls init.
        setOnTouchListener(touchListener);
    }

    private Paint dividerPaint;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        // Remembers across the DOWN and UP events whether the current gesture began on the avatar.
        private boolean pressed;

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            boolean handled = false;

            // Avatar taps only work outside threaded mode; in threaded mode the listener returns
            // false and View's normal touch handling runs.
            if (adapter == null || !adapter.isThreadedMode()) {
                // metrics is set by onDraw, so touches that arrive before the first draw are not
                // handled.
                if (defaultContactPhoto != null && null != metrics) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // The avatar box is taken at metrics.avatarX and avatarY with the
                            // default photo's size, whichever bitmap is actually shown.
                            pressed = ViewHitTester
                                    .hitTest(event.getX(), event.getY(), metrics.avatarX,
                                            metrics.avatarY,
                                            defaultContactPhoto.getWidth(),
                                            defaultContactPhoto.getHeight());
                            break;
                        }

                        case MotionEvent.ACTION_UP: {
                            if (pressed) {
                                // The release point is tested again, so a press that slides off
                                // the avatar before lifting opens nothing.
                                pressed = ViewHitTester
                                        .hitTest(event.getX(), event.getY(), metrics.avatarX,
                                                metrics.avatarY,
                                                defaultContactPhoto.getWidth(),
                                                defaultContactPhoto.getHeight());

                                // An empty senderInitial, as in the grid layout, blocks the popup.
                                if (pressed && !TextUtils.isEmpty(senderInitial)) {
                                    // The sender email and name are read from keyed tags stored on
                                    // this view; a tag that holds a non-String would throw
                                    // ClassCastException here.
                                    final String fromEmail =
                                            (String) getTag(R.id.message_from_email);
                                    final String fromName =
                                            (String) getTag(R.id.message_from_name);
                                    new ContactCardPopup(context, MessageListItem.this,
                                            fromEmail, fromName).show();
                                }
                            }
                            break;
                        }

                        default:
                            break;
                    }
                    // The touch is consumed as long as it started on the avatar.
                    handled = pressed;
                }
            } else {
                handled = false;
            }

            // Returning true tells the framework the OnTouchListener consumed the event, so
            // onTouchEvent is not called for it.
            return handled;
        }
    };

    /**
     * Posting defers the assignment and the redraw to the view's UI thread queue, so a caller on
     * another thread does not change a bitmap while it is being drawn.
     */
    public void setContactPhotoInvalide(final Bitmap photo) {
        post(new Runnable() {
            @Override
            public void run() {
                contactPhoto = photo;
                invalidate();
            }
        });
    }

    /**
     * Same deferred assign-and-redraw as the large avatar setter, for grid slot 1.
     */
    public void setContactPhoto1Invalide(final Bitmap photo) {
        post(new Runnable() {
            @Override
            public void run() {
                contactPhoto1 = photo;
                invalidate();
            }
        });
    }

    public void setContactPhoto2Invalide(final Bitmap photo) {
        post(new Runnable() {
            @Override
            public void run() {
                contactPhoto2 = photo;
                invalidate();
            }
        });
    }

    public void setContactPhoto3Invalide(final Bitmap photo) {
        post(new Runnable() {
            @Override
            public void run() {
                contactPhoto3 = photo;
                invalidate();
            }
        });
    }

    public void setContactPhoto4Invalide(final Bitmap photo) {
        post(new Runnable() {
            @Override
            public void run() {
                contactPhoto4 = photo;
                invalidate();
            }
        });
    }

    /**
     * Plain setters with no invalidate; the new bitmap appears at the next draw, for example one
     * requested by a bind method.
     */
    public void setContactPhoto(final Bitmap photo) {
        contactPhoto = photo;
    }

    public void setContactPhoto1(final Bitmap photo) {
        contactPhoto1 = photo;
    }

    public void setContactPhoto2(final Bitmap photo) {
        contactPhoto2 = photo;
    }

    public void setContactPhoto3(final Bitmap photo) {
        contactPhoto3 = photo;
    }

    public void setContactPhoto4(final Bitmap photo) {
        contactPhoto4 = photo;
    }

    /**
     * Resets the ListItemMetrics cache and marks the static resources for reload by the next init;
     * until then every item keeps the old static values.
     */
    public static void clearCache() {
        com.alibaba.alimei.mail.ListItemMetrics.resetCache();
        resourcesLoaded = false;
    }

    /**
     * Returns true if two objects are equal.
     */
    private static boolean objectsEqual(Object a, Object b) {
        // Two nulls count as equal, and a null first argument with a non-null second counts as
        // unequal.
        return a == b || (a != null && a.equals(b));
    }

    /**
     * When the incoming subject differs from the stored one, the subject is stored after
     * ActivityCleaner.clean and the content description is refreshed; layoutTexts reads both
     * stored values on the next draw.
     */
    public void setSubjectAndSnippet(String newSubject, String newSnippet) {
        if (!objectsEqual(subject, newSubject)) {
            subject = ActivityCleaner.clean(newSubject);
            updateContentDescription();
        }
        if (!objectsEqual(snippet, newSnippet)) {
            snippet = newSnippet;
        }
    }

    long timestamp = 0;

    /**
     * Formats the date only when the value changes. Because timestamp starts at 0, a first call
     * with 0 leaves dateText empty.
     */
    public void setTimestamp(long newTimestamp) {
        if (timestamp != newTimestamp) {
            dateText =
                    TimeFormatter.formatTime(context, newTimestamp);
            timestamp = newTimestamp;
        }
    }

    public int mailCount = 0;

    /**
     * Caches like setTimestamp. A first call with 0 leaves countText empty, which onDraw never
     * shows, since the badge needs mailCount above 1.
     */
    public void setMailNumber(int mailNumber) {
        if (mailCount != mailNumber) {
            countText = String.valueOf(mailNumber);
            mailCount = mailNumber;
        }
    }

    /**
     * Delegates to ListItemMetrics.getViewMode with the current multiLine flag; onMeasure stores
     * the result as the height mode.
     */
    private int resolveDimension(int width) {
        return com.alibaba.alimei.mail.ListItemMetrics.getViewMode(context, width, multiLine);
    }

    /**
     * Must run after metrics is fetched, as onDraw does, since every size here comes from it. When
     * mailCount exceeds 1, the subject width shrinks by the count text width plus two badge
     * margins. For example, subjectRight 600, count text 20 wide, badgeMargin 4 and subjectX 100
     * leave 600 - 20 - 8 - 100 = 472 pixels for the subject.
     */
    private void layoutTexts() {
        int textWidth = metrics.subjectRight;
        if (mailCount > 1) {
            countPaint.setTextSize(metrics.countFontSize);
            textWidth = metrics.subjectRight
                    - (int)
                    countPaint.measureText(countText, 0, countText.length()) - badgeMargin * 2;
        }

        countPaint.setTextSize(metrics.countFontSize);
        textWidth -= metrics.subjectX;
        regularPaint.setTextSize(metrics.subjectFontSize);
        final TextPaint subjectPaint;
        final int subjectColor = resolveColor(isRead ? subjectColorRead : subjectColorUnread);
        // Unread subjects use the shared bold paint and read ones the regular paint.
        subjectPaint = isRead ? regularPaint : boldPaint;
        subjectPaint.setTextSize(metrics.subjectFontSize);
        subjectPaint.setColor(subjectColor);
        subjectText =
                TextUtils.ellipsize(TextUtils.isEmpty(subject) ? noSubjectText : subject,
                        subjectPaint, textWidth, TextUtils.TruncateAt.END);

        // The snippet width is fixed by metrics and does not shrink for the count badge.
        regularPaint.setTextSize(metrics.snippetFontSize);
        snippetText =
                TextUtils.ellipsize(TextUtils.isEmpty(snippet) ? noSnippetText : snippet,
                        regularPaint, metrics.snippetWidth, TextUtils.TruncateAt.END);

        // Prepares the senders paint, although onDraw sets the same size and color again before
        // drawing the sender.
        final Paint sendersPaint;
        sendersPaint = isRead ? regularPaint : boldPaint;
        final int sendersOffset = metrics.sendersOffset;
        sendersPaint.setTextSize(metrics.sendersFontSize);
        sendersPaint.setColor(resolveColor(isRead ? sendersColorRead : unreadSendersColor));
    }

    /**
     * Reads ellipsizedSender, so it must run after onDraw has ellipsized the sender; onDraw calls
     * it only in multi-line mode.
     */
    private void applyTextEncoding() {
        if (!TextUtils.isEmpty(textCharset)) {
            try {
                ellipsizedSender = CharsetConverter.convert(ellipsizedSender.toString(),
                        textCharset, false);
                subjectText = CharsetConverter.convert(subjectText.toString(),
                        textCharset, false);
                snippetText = CharsetConverter.convert(snippetText.toString(),
                        textCharset, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero width spec after a first measure reuses the cached width and height, so the item
        // keeps its previous size.
        if (widthMeasureSpec != 0 || measuredWidth == 0) {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

            final int desiredHeightMode = resolveDimension(measuredWidth);
            if (desiredHeightMode != measuredHeightMode) {
                measuredHeightMode = desiredHeightMode;
            }
            // measureHeight reads the field measuredHeightMode, which has just been updated above.
            measuredHeight = measureHeight(heightMeasureSpec, measuredHeightMode);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * EXACTLY returns the spec's size unchanged. Otherwise the desired height is the wide height
     * for mode 0 and the normal height for any other mode. AT_MOST caps it, so a limit of 100 with
     * a desired 120 gives 100, and UNSPECIFIED gives the desired height.
     */
    private int measureHeight(final int measureSpec, final int heightMode) {
        int measuredHeight = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);

        if (specMode != MeasureSpec.EXACTLY) {
            int desiredHeight;
            if (measuredHeightMode == 0) {
                desiredHeight = wideItemHeight;
            } else {
                desiredHeight = normalItemHeight;
            }

            // At most: return the minimum of the desired size and the amount specified.
            if (specMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(desiredHeight, measuredHeight);
            } else {
                // No spec at all, so return the desired height.
                measuredHeight = desiredHeight;
            }
        }

        return measuredHeight;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
                            final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Hashes the trimmed, lower-cased address, so case and surrounding spaces do not change the
     * color. The remainder by 7 lies in -6..6 and Math.abs folds it into 0..6, so the index is
     * always valid: a hashCode of -10 gives -10 % 7 = -3, which becomes index 3. A null model or
     * address hashes the empty string.
     */
    private int avatarColorFor(AddressModel addressModel) {
        String address = addressModel == null || addressModel.address == null ? "" : addressModel.address;
        int index = Math.abs(address.trim().toLowerCase().hashCode() % avatarColors.length);
        return Color.parseColor(avatarColors[index]);
    }

    /**
     * Returns its argument unchanged; the subject, sender and snippet colors pass through it.
     */
    private int resolveColor(final int rawColor) {
        return rawColor;
    }

    /**
     * Takes the first UTF-16 char of the alias, or of the address if the alias is empty, so an
     * alias "support" gives "s". It returns an empty string for a null model or when both fields
     * are empty.
     */
    public String getInitial(AddressModel from) {
        if (from != null) {
            String alias = from.alias;
            String address = from.address;
            String letter = "";
            if (!TextUtils.isEmpty(alias)) {
                letter = alias.substring(0, 1);
            } else if (!TextUtils.isEmpty(address)) {
                letter = address.substring(0, 1);
            }
            return letter;
        }

        return "";
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(final Canvas canvas) {

        // Metrics are fetched on every draw for the width from onMeasure, and every later step
        // depends on them, starting with layoutTexts.
        metrics = com.alibaba.alimei.mail.ListItemMetrics.getInstance(context, measuredWidth, multiLine);

        layoutTexts();

        // The highlight is painted first so that all text and icons land on top of it.
        if (null != highlightPaint) {
            canvas.drawRect(metrics.highlightX, metrics.highlightY,
                    metrics.highlightX + metrics.highlightWidth, metrics.highlightY + metrics.highlightHeight,
                    highlightPaint);
        }

        datePaint.setTextSize(metrics.dateFontSize);
        datePaint.setColor(isRead ? dateColorRead : dateColorUnread);

        // The date is right-aligned at metrics.dateRight, and x2 then walks left as each badge is
        // placed. For example, dateRight 700 and a date 60 wide put the date at 640. With
        // badgeMargin 8 and a star 24 wide, the star sits at 608 and x2 becomes 600.
        int tempX =
                metrics.dateRight -
                        (int) datePaint.measureText(dateText, 0, dateText.length());

        canvas.drawText(dateText, 0, dateText.length(), tempX,
                metrics.dateY - metrics.dateAscent, datePaint);

        int x2 = tempX - badgeMargin;
        int x3;
        int x0;

        if (isStarred) {
            x3 = x2 - metrics.badgeIconWidth;
            canvas.drawBitmap(starIcon, x3, metrics.badgeIconY, null);
            x2 = x3 - badgeMargin;
        }

        if (hasAttachment) {
            x3 = x2 - metrics.badgeIconWidth;
            canvas.drawBitmap(attachmentIcon, x3, metrics.badgeIconY, null);
            x2 = x3 - badgeMargin;      // update latest attachment badge position
        }

        if (hasLabel) {
            // Looks up the label model through the SDK label service for accountName on every
            // draw; if that returns null, the label is skipped and x2 does not move.
            String label = labels.get(0);
            LabelModel labelModel = AlimeiSdk.getLabelService(accountName)
                    .getLabelModel(label);
            if (null != labelModel) {
                x3 = x2 - metrics.labelWidth;

                int color = labelModel.getColor();
                labelDrawable.setColor(color);
                // The drawable's right and bottom edges are pulled in by tagPadding.
                labelDrawable
                        .setBounds(x3, metrics.labelY, metrics.labelWidth + x3 - tagPadding,
                                metrics.labelY + metrics.labelHeight - tagPadding);
                labelDrawable.draw(canvas);

                x2 = x3 - badgeMargin;
            }
        }

        if (hasReminder) {
            x3 = x2 - metrics.tokenIconWidth;
            canvas.drawBitmap(reminderIcon, x3, metrics.badgeIconY, null);
            x2 = x3 - badgeMargin;
        }
        if (hasInvite) {
            // The invite badge steps left by an extra badgeMargin, which leaves a double gap to
            // its right.
            x3 = x2 - metrics.tokenIconWidth - badgeMargin;
            canvas.drawBitmap(inviteIcon, x3, metrics.badgeIconY, null);
            x2 = x3 - badgeMargin;
        }

        final TextPaint sendersPaint;
        sendersPaint = isRead ? regularPaint : boldPaint;
        sendersPaint.setColor(resolveColor(isRead ? sendersColorRead : unreadSendersColor));
        sendersPaint.setTextSize(metrics.sendersFontSize);

        // Read items start the sender further left, by senderReadOffset.
        x0 = metrics.sendersX
                - (isRead ? metrics.senderReadOffset : 0);

        // The sender gets exactly the space between x0 and the leftmost badge, so more badges
        // leave a shorter sender.
        ellipsizedSender = TextUtils.ellipsize(
                TextUtils.isEmpty(senderName) ?
                        noSenderText : senderName,
                sendersPaint, x2 - x0, TextUtils.TruncateAt.END);

        // applyTextEncoding runs here, after the sender is ellipsized and before any text is
        // drawn; single-line items skip the conversion.
        if (multiLine) {
            applyTextEncoding();
            StaticLayout staticLayout =
                    new StaticLayout(
                            ellipsizedSender,
                            sendersPaint, x2 - x0,
                            Layout.Alignment.ALIGN_NORMAL, 1, 0,
                            false);
            // StaticLayout draws at the origin, so the canvas is moved to the sender position and
            // then moved back, keeping later coordinates absolute.
            canvas.translate(x0, metrics.sendersY);
            staticLayout.draw(canvas);
            canvas.translate(-x0, -metrics.sendersY);

        } else {
            canvas.drawText(ellipsizedSender, 0, ellipsizedSender.length(), x0,
                    metrics.sendersY - metrics.sendersAscent,
                    sendersPaint);
        }

        // textCount0 ends up as the left edge of the count badge, or as subjectRight when there is
        // no badge, and it bounds the multi-line subject width.
        int textCount0 = metrics.subjectRight;

        if (mailCount > 1) {

            countPaint.setTextSize(metrics.countFontSize);
            // The badge box starts at countY minus this offset and is countHeight tall, and its
            // text is centered vertically. With countHeight 40, font top -30 and font bottom 8,
            // the baseline is the box top plus (40 - 38) / 2 + 30 = 31.
            final int heightOffset = metrics.countHeight - metrics.countBadgeOffset;

            textCount0 = metrics.subjectRight
                    - (int)
                    countPaint.measureText(countText, 0, countText.length()) - badgeMargin * 2;

            // The badge spans from textCount0 to subjectRight, and its text starts one badgeMargin
            // in, leaving one margin on each side.
            badgeRect.set(textCount0, metrics.countY - heightOffset, metrics.subjectRight,
                    metrics.countY - heightOffset + metrics.countHeight);

            countPaint.setColor(countBackgroundColor);
            canvas.drawRoundRect(badgeRect, badgeRadiusX, badgeRadiusY, countPaint);

            countPaint.setColor(Color.WHITE);

            final Paint.FontMetricsInt metricsInt = countPaint.getFontMetricsInt();
            final int offset =
                    metrics.countY - heightOffset
                            + (metrics.countHeight - metricsInt.bottom + metricsInt.top) / 2
                            - metricsInt.top;

            canvas.drawText(countText, 0, countText.length(), textCount0 + badgeMargin, offset, countPaint);

        }

        final int subjectX = metrics.subjectX;
        final Paint subjectPaint;
        final int subjectColor = resolveColor(isRead ? subjectColorRead : subjectColorUnread);
        subjectPaint = isRead ? regularPaint : boldPaint;
        subjectPaint.setTextSize(metrics.subjectFontSize);
        subjectPaint.setColor(subjectColor);

        // The multi-line subject is laid out with sendersPaint, so it takes the senders size and
        // color rather than those just set on subjectPaint.
        if (multiLine) {
            StaticLayout staticLayout =
                    new StaticLayout(subjectText,
                            sendersPaint, textCount0 - metrics.subjectX,
                            Layout.Alignment.ALIGN_NORMAL,
                            1, 0, false);
            canvas.translate(metrics.subjectX, metrics.subjectY);
            staticLayout.draw(canvas);
            canvas.translate(-metrics.subjectX, -metrics.subjectY);
        } else {
            canvas.drawText(subjectText.toString(),
                    0, subjectText.length(), subjectX,
                    metrics.subjectY - metrics.subjectAscent, subjectPaint);
        }
        final int snippetColor = resolveColor(isRead ? snippetColorRead : snippetColorUnread);
        // regularPaint is shared, so its typeface, size and color are all set again for the
        // snippet.
        regularPaint.setTypeface(Typeface.DEFAULT);
        regularPaint.setTextSize(metrics.snippetFontSize);
        regularPaint.setColor(snippetColor);

        // The snippet wraps at metrics.snippetWidth and starts at the subject's x.
        if (multiLine) {
            StaticLayout staticLayout =
                    new StaticLayout(
                            snippetText, regularPaint,
                            metrics.snippetWidth,
                            Layout.Alignment.ALIGN_NORMAL, 1, 0,
                            false);

            canvas.translate(subjectX, metrics.snippetY);

            staticLayout.draw(canvas);
            canvas.translate(-subjectX, -metrics.snippetY);
        } else {
            canvas.drawText(snippetText, 0, snippetText.length(), subjectX,
                    metrics.snippetY - metrics.snippetAscent, regularPaint);
        }

        final Bitmap unreadIconBmp;
        unreadIconBmp = isRead ? null : unreadIcon;

        // Replied and forwarded items both show replyIcon at a fixed metrics position, and the
        // unread icon is drawn in either branch.
        if (isReplied || isForwarded) {
            x2 -= metrics.replyIconWidth + badgeMargin;

            canvas.drawBitmap(replyIcon, metrics.replyIconX, metrics.replyIconY, null);

            if (null != unreadIconBmp) {
                canvas.drawBitmap(unreadIconBmp, metrics.unreadIconX, metrics.unreadIconY, null);
            }
        } else {
            if (null != unreadIconBmp) {
                canvas.drawBitmap(unreadIconBmp, metrics.unreadIconX, metrics.unreadIconY, null);
            }
        }

        // When mailCount exceeds 1, a non-empty senderInitial gives one large avatar and an empty
        // one gives the four-slot grid; otherwise the single large avatar is drawn.
        if (mailCount > 1) {
            if (!TextUtils.isEmpty(senderInitial)) {

                if (null != contactPhoto) {
                    canvas.drawBitmap(contactPhoto, metrics.avatarX, metrics.avatarY, null);
                } else {
                    int px0 = defaultContactPhoto.getWidth();
                    int py0 = defaultContactPhoto.getHeight();

                    // The circle's radius is half the default photo's height, and it is centered
                    // in the box the default photo would fill.
                    int py1 = py0 >> 1;
                    canvas.drawCircle(metrics.avatarX + (px0 >> 1), metrics.avatarY + py1, py1,
                            avatarBackgroundPaint);

                    final float fw =
                            avatarLetterPaint.measureText(senderInitial);

                    mTempRect.set(metrics.avatarX, metrics.avatarY, metrics.avatarX + px0,
                            metrics.avatarY + py0);
                    final Rect rect = mTempRect;

                    final Paint.FontMetricsInt fontMetricsInt =
                            avatarLetterPaint.getFontMetricsInt();

                    // Centers the letter vertically: the box top, plus half the space left after
                    // the font height, minus the font's negative top, gives the baseline.
                    // rect.centerX() - fw / 2 centers it horizontally.
                    int offsetY =
                            rect.top +
                                    (((rect.bottom - rect.top) - fontMetricsInt.bottom + fontMetricsInt.top) >> 1)
                                    - fontMetricsInt.top;

                    canvas.drawText(senderInitial,
                            rect.centerX() - fw / 2, offsetY, avatarLetterPaint);
                }
            } else {
                //contacts
                if (null != contactPhoto1 && !TextUtils.isEmpty(recipientNames[0])) {

                    // Each grid slot is a square half the default photo's width, since both sides
                    // use getWidth, and the photo is scaled into it. With a 96-pixel default
                    // photo, a slot is 48 by 48.
                    int px0 = defaultContactPhoto.getWidth() >> 1;
                    int py0 = defaultContactPhoto.getWidth() >> 1;

                    mTempRect.set(metrics.avatar1X, metrics.avatar1Y, metrics.avatar1X + px0,
                            metrics.avatar1Y + py0);
                    final Rect rect = mTempRect;

                    canvas.drawBitmap(contactPhoto1, null, rect, null);
                } else if (!TextUtils.isEmpty(recipientNames[0])) {

                    int px0 = defaultContactPhoto.getWidth() >> 1;
                    int py0 = defaultContactPhoto.getWidth() >> 1;

                    // The colored circle has a radius of a quarter of the default photo's width,
                    // so it fills the slot.
                    int py1 = py0 >> 1;
                    canvas.drawCircle(metrics.avatar1X + (px0 >> 1), metrics.avatar1Y + py1, py1,
                            avatarPaint1);

                    final float fw =
                            smallAvatarLetterPaint
                                    .measureText(recipientNames[0]);

                    mTempRect.set(metrics.avatar1X, metrics.avatar1Y, metrics.avatar1X + px0,
                            metrics.avatar1Y + py0);

                    final Rect rect = mTempRect;

                    final Paint.FontMetricsInt fontMetricsInt =
                            smallAvatarLetterPaint.getFontMetricsInt();

                    int offsetY =
                            rect.top +
                                    (((rect.bottom
                                            - rect.top)
                                            -
                                            fontMetricsInt.bottom + fontMetricsInt.top) >> 1)
                                    - fontMetricsInt.top;

                    canvas.drawText(recipientNames[0],
                            rect.centerX() - fw / 2, offsetY,
                            smallAvatarLetterPaint);
                } else {

                    // An empty slot gets a placeholder circle of the same size. With a 96-pixel
                    // default photo, px0 is 48 and the radius is 24, centered 24 pixels into the
                    // slot.
                    int px0 =
                            (defaultContactPhoto.getWidth() >> 1);
                    int py0 =
                            (defaultContactPhoto.getWidth() >> 1) >> 1;
                    int py1 = py0;

                    canvas.drawCircle(metrics.avatar1X + (px0 >> 1), metrics.avatar1Y + py1, py1,
                            placeholderPaint);
                }

                // Slots 2 to 4 repeat slot 1's three cases with their own metrics positions,
                // photos and paints.
                if (null != contactPhoto2 && !TextUtils.isEmpty(recipientNames[1])) {

                    int px0 = defaultContactPhoto.getWidth() >> 1;
                    int py0 = defaultContactPhoto.getWidth() >> 1;

                    mTempRect.set(metrics.avatar2X, metrics.avatar2Y, metrics.avatar2X + px0,
                            metrics.avatar2Y + py0);
                    final Rect rect = mTempRect;

                    canvas.drawBitmap(contactPhoto2, null, rect, null);
                } else if (!TextUtils.isEmpty(recipientNames[1])) {

                    int px0 = defaultContactPhoto.getWidth() >> 1;
                    int py0 = defaultContactPhoto.getWidth() >> 1;

                    int py1 = py0 >> 1;
                    canvas.drawCircle(metrics.avatar2X + (px0 >> 1), metrics.avatar2Y + py1, py1,
                            avatarPaint2);

                    final float fw =
                            smallAvatarLetterPaint
                                    .measureText(recipientNames[1]);

                    mTempRect.set(metrics.avatar2X, metrics.avatar2Y, metrics.avatar2X + px0,
                            metrics.avatar2Y + py0);
                    final Rect rect = mTempRect;

                    final Paint.FontMetricsInt fontMetricsInt =
                            smallAvatarLetterPaint.getFontMetricsInt();

                    int offsetY =
                            rect.top +
                                    (((rect.bottom
                                            - rect.top)
                                            -
                                            fontMetricsInt.bottom + fontMetricsInt.top) >> 1)
                                    - fontMetricsInt.top;

                    canvas.drawText(recipientNames[1],
                            rect.centerX() - fw / 2, offsetY,
                            smallAvatarLetterPaint);
                } else {

                    int px0 =
                            (defaultContactPhoto.getWidth() >> 1);
                    int py0 =
                            (defaultContactPhoto.getWidth() >> 1) >> 1;
                    int py1 = py0;

                    canvas.drawCircle(metrics.avatar2X + (px0 >> 1), metrics.avatar2Y + py1, py1,
                            placeholderPaint);
                }

                if (null != contactPhoto3 && !TextUtils.isEmpty(recipientNames[2])) {

                    int px0 = defaultContactPhoto.getWidth() >> 1;
                    int py0 = defaultContactPhoto.getWidth() >> 1;

                    mTempRect.set(metrics.avatar3X, metrics.avatar3Y, metrics.avatar3X + px0,
                            metrics.avatar3Y + py0);
                    final Rect rect = mTempRect;

                    canvas.drawBitmap(contactPhoto3, null, rect, null);
                } else if (!TextUtils.isEmpty(recipientNames[2])) {

                    int px0 = defaultContactPhoto.getWidth() >> 1;
                    int py0 = defaultContactPhoto.getWidth() >> 1;

                    int py1 = py0 >> 1;
                    canvas.drawCircle(metrics.avatar3X + (px0 >> 1), metrics.avatar3Y + py1, py1,
                            avatarPaint3);

                    final float fw =
                            smallAvatarLetterPaint
                                    .measureText(recipientNames[2]);

                    mTempRect.set(metrics.avatar3X, metrics.avatar3Y, metrics.avatar3X + px0,
                            metrics.avatar3Y + py0);
                    final Rect rect = mTempRect;

                    final Paint.FontMetricsInt fontMetricsInt =
                            smallAvatarLetterPaint.getFontMetricsInt();

                    int offsetY =
                            rect.top +
                                    (((rect.bottom
                                            - rect.top)
                                            -
                                            fontMetricsInt.bottom + fontMetricsInt.top) >> 1)
                                    - fontMetricsInt.top;

                    canvas.drawText(recipientNames[2],
                            rect.centerX() - fw / 2, offsetY,
                            smallAvatarLetterPaint);
                } else {

                    int px0 =
                            (defaultContactPhoto.getWidth() >> 1);
                    int py0 =
                            (defaultContactPhoto.getWidth() >> 1) >> 1;
                    int py1 = py0;

                    canvas.drawCircle(metrics.avatar3X + (px0 >> 1), metrics.avatar3Y + py1, py1,
                            placeholderPaint);
                }

                if (null != contactPhoto4 && !TextUtils.isEmpty(recipientNames[3])) {

                    int px0 = defaultContactPhoto.getWidth() >> 1;
                    int py0 = defaultContactPhoto.getWidth() >> 1;

                    mTempRect.set(metrics.avatar4X, metrics.avatar4Y, metrics.avatar4X + px0,
                            metrics.avatar4Y + py0);

                    final Rect rect = mTempRect;

                    canvas.drawBitmap(contactPhoto4, null, rect, null);
                } else if (!TextUtils.isEmpty(recipientNames[3])) {

                    int px0 = defaultContactPhoto.getWidth() >> 1;
                    int py0 = defaultContactPhoto.getWidth() >> 1;

                    int py1 = py0 >> 1;
                    canvas.drawCircle(metrics.avatar4X + (px0 >> 1), metrics.avatar4Y + py1, py1,
                            avatarPaint4);

                    final float fw =
                            smallAvatarLetterPaint
                                    .measureText(recipientNames[3]);

                    mTempRect.set(metrics.avatar4X, metrics.avatar4Y, metrics.avatar4X + px0,
                            metrics.avatar4Y + py0);
                    final Rect rect = mTempRect;

                    final Paint.FontMetricsInt fontMetricsInt =
                            smallAvatarLetterPaint.getFontMetricsInt();

                    int offsetY =
                            rect.top +
                                    (((rect.bottom
                                            - rect.top)
                                            -
                                            fontMetricsInt.bottom + fontMetricsInt.top) >> 1)
                                    - fontMetricsInt.top;

                    canvas.drawText(recipientNames[3],
                            rect.centerX() - fw / 2, offsetY,
                            smallAvatarLetterPaint);
                } else {

                    int px0 =
                            (defaultContactPhoto.getWidth() >> 1);
                    int py0 =
                            (defaultContactPhoto.getWidth() >> 1) >> 1;
                    int py1 = py0;

                    canvas.drawCircle(metrics.avatar4X + (px0 >> 1), metrics.avatar4Y + py1, py1,
                            placeholderPaint);
                }
            }
        } else {
            // A single item draws senderInitial even when it is empty, which leaves a plain
            // colored circle.
            if (null != contactPhoto) {
                canvas.drawBitmap(contactPhoto, metrics.avatarX, metrics.avatarY, null);
            } else {

                int px0 = defaultContactPhoto.getWidth();
                int py0 = defaultContactPhoto.getHeight();

                int py1 = py0 >> 1;
                canvas.drawCircle(metrics.avatarX + (px0 >> 1), metrics.avatarY + py1, py1,
                        avatarBackgroundPaint);

                final float fw =
                        avatarLetterPaint.measureText(senderInitial);

                mTempRect.set(metrics.avatarX, metrics.avatarY, metrics.avatarX + px0,
                        metrics.avatarY + py0);
                final Rect rect = mTempRect;

                final Paint.FontMetricsInt fontMetricsInt =
                        avatarLetterPaint.getFontMetricsInt();

                int offsetY =
                        rect.top +
                                (((rect.bottom - rect.top) - fontMetricsInt.bottom + fontMetricsInt.top) >> 1)
                                - fontMetricsInt.top;

                canvas.drawText(senderInitial,
                        rect.centerX() - fw / 2, offsetY, avatarLetterPaint);
            }
        }

        // In threaded mode, a check icon marks items whose senderEmail the adapter reports as
        // expanded.
        if (adapter != null && adapter.isThreadedMode() &&
                adapter.isExpanded(senderEmail)) {
            canvas.drawBitmap(checkIcon, metrics.checkX, metrics.checkY, null);
        }

        if (showDivider) {
            // The divider is shifted by the horizontal scroll and starts dividerInset pixels in.
            // With width 720 and inset 144, it runs from 144 to 720 on the last pixel row.
            final int startX = getScrollX() + dividerInset;
            final int stopX = getScrollX() + getWidth();

            final int height = getHeight();
            canvas.drawLine(startX, height - 1, stopX, height - 1, dividerPaint);
        }
    }

    /**
     * Binds a row from a single sender: stores the listener, layout flag and charset, derives the
     * large avatar's letter and color from the sender, and requests a redraw.
     */
    public void bindSender(ItemActionListener listener, AddressModel sender,
                           boolean multiline, final String newCharset) {
        this.listener = listener;
        this.multiLine = multiline;
        this.textCharset = newCharset;

        if (avatarBackgroundPaint == null) {
            avatarBackgroundPaint = new Paint();
        }

        avatarBackgroundPaint.setAntiAlias(true);

        senderInitial = getInitial(sender);
        avatarBackgroundPaint.setColor(avatarColorFor(sender));

        if (placeholderPaint == null) {
            placeholderPaint = new Paint();
        }
        placeholderPaint.setAntiAlias(true);
        placeholderPaint.setColor(defaultAvatarColor);
        invalidate();
    }

    /**
     * Stores the adapter that onDraw and the touch listener consult, then takes the large avatar
     * color from fromRecipient.
     */
    public void bindRecipients(MessageListAdapter adapter, boolean isThreadedMode, AddressModel
            fromRecipient, ArrayList<AddressModel> recipientModels,
                               boolean multiline, final String newCharset) {
        this.adapter = adapter;
        this.multiLine = multiline;
        this.textCharset = newCharset;

        if (avatarBackgroundPaint == null) {
            avatarBackgroundPaint = new Paint();
        }

        avatarBackgroundPaint.setAntiAlias(true);

        avatarBackgroundPaint.setColor(avatarColorFor(fromRecipient));

        if (placeholderPaint == null) {
            placeholderPaint = new Paint();
        }
        placeholderPaint.setAntiAlias(true);
        placeholderPaint.setColor(defaultAvatarColor);

        // In threaded mode, one recipient gets a single large initial, and any other count,
        // including none, sets it to empty to select the grid. recipientModels must then be
        // non-null.
        if (isThreadedMode) {
            if (recipientModels.size() == 1) {
                senderInitial = getInitial(recipientModels.size() > 0 ? recipientModels.get(0) : null);
            } else {
                senderInitial = "";
            }
            // Every slot is rewritten, so slots past the list's size become empty and draw as
            // placeholders.
            recipientNames[0] = getInitial(recipientModels.size() > 0 ? recipientModels.get(0) : null);
            recipientNames[1] = getInitial(recipientModels.size() > 1 ? recipientModels.get(1) : null);
            recipientNames[2] = getInitial(recipientModels.size() > 2 ? recipientModels.get(2) : null);
            recipientNames[3] = getInitial(recipientModels.size() > 3 ? recipientModels.get(3) : null);

            avatarPaint1.setAntiAlias(true);
            avatarPaint2.setAntiAlias(true);
            avatarPaint3.setAntiAlias(true);
            avatarPaint4.setAntiAlias(true);
            // Missing slots take the color for a null model, which is the hash of the empty
            // string.
            avatarPaint1.setColor(avatarColorFor(recipientModels.size() > 0 ? recipientModels.get(0) : null));
            avatarPaint2.setColor(avatarColorFor(recipientModels.size() > 1 ? recipientModels.get(1) : null));
            avatarPaint3.setColor(avatarColorFor(recipientModels.size() > 2 ? recipientModels.get(2) : null));
            avatarPaint4.setColor(avatarColorFor(recipientModels.size() > 3 ? recipientModels.get(3) : null));
        } else {
            // Outside threaded mode, recipientNames and the slot paints keep their previous
            // values.
            senderInitial = getInitial(fromRecipient);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        // Returns true without calling super, so the event carries only this class name, the
        // package, the enabled flag and the subject-based description.
        event.setClassName(getClass().getName());
        event.setPackageName(getContext().getPackageName());
        event.setEnabled(true);
        event.setContentDescription(getContentDescription());
        return true;
    }

    /**
     * Updates the accessibility content description from the subject.
     */
    private void updateContentDescription() {
        // Uses the cleaned subject stored by setSubjectAndSnippet; a null or empty subject gives
        // the empty description.
        if (!TextUtils.isEmpty(subject)) {
            setContentDescription(subjectDescription
                    + subject);
        } else {
            setContentDescription(emptyDescription);
        }
    }

    /**
     * Takes effect at the next draw; no invalidate is requested here.
     */
    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }
}

/*
 * A custom View that draws one sent-mail list row straight onto a Canvas: date and icons, label,
 * sender, subject, snippet, a mail-count badge, one or four avatars, a send-status text and an
 * optional divider. Strings, colors, bitmaps and text paints are static, loaded once by the first
 * instance and shared by every row, so each draw sets a paint's size and color before using it.
 * Callers fill the public fields and setters and then call bind, which picks avatar initials and
 * colors and invalidates. onMeasure picks a height from a width-derived mode, and onDraw asks
 * BeeboxItemLayout for positions, ellipsizes the texts and paints the top row from right to left.
 * A touch listener maps taps on the avatar or the status text, using the layout from the last
 * draw, to a contact card popup or the participants screen.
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

import com.alibaba.alimei.activity.MailParticipantActivity;
import com.alibaba.alimei.activity.ViewHitTester;
import com.alibaba.alimei.base.utils.DensityUtil;
import com.alibaba.alimei.base.utils.TimeFormatter;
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
 * 邮件列表的Item显示（发件箱）
 */
public class BeeboxSendListItem extends View {

    /**
     * Reused rectangle for the mail-count badge background; it is created once in init and
     * overwritten on each draw, so it holds no per-row state.
     */
    private static RectF badgeRect;

    private static int unreadTextColor;

    private static int readTextColor;

    private static int dateColorPrimary;

    private static int dateColorSecondary;

    private static int avatarDefaultBgColor;

    private static int sendStatusColor;

    private static int wideItemHeight;

    private static int normalItemHeight;

    private static Bitmap reminderBitmap;

    private static Bitmap defaultContactPhoto;

    private static Bitmap attachmentBitmap;

    private static Bitmap inviteBadgeBitmap;

    private static int badgeMargin;

    private static Bitmap unreadBitmap;

    private static Bitmap starBitmap;

    private static Bitmap checkmarkBitmap;

    private static Bitmap replyBitmap;

    private static Bitmap forwardBitmap;

    private static Bitmap replyForwardBitmap;

    /**
     * padding and the two badge radii start as unscaled units and are multiplied by scaledDensity
     * once in init; int fields truncate, so 2 at a scaledDensity of 1.5 becomes 3.
     */
    private static int padding = 2;

    private static int badgeRadiusX = 3;

    private static int badgeRadiusY = 3;

    private static BeeBoxTagDrawable labelDrawable;

    private static String subjectDescriptionPrefix;

    private static String emptySubjectDescription;

    private static int mailNumberBgColor;

    private static int subjectColorRead;

    private static int subjectColorUnread;

    private static int snippetColorRead;

    private static int snippetColorUnread;

    /**
     * Guards the one-time load of every static string, color, bitmap and scaled size; without it a
     * second instance would scale the sizes again, so lineStartOffset 72 would become 216 and then
     * 648 at a density of 3.
     */
    private static boolean resourcesLoaded = false;

    /**
     * These paints are static and shared by all rows, so any draw or layout step must set text
     * size and color before it uses one, because another row may have changed them since.
     */
    private static final TextPaint readPaint = new TextPaint();

    private static final TextPaint avatarTextPaint = new TextPaint();

    private static final TextPaint avatarSmallTextPaint = new TextPaint();

    private static final TextPaint boldTextPaint = new TextPaint();

    private static final TextPaint datePaint = new TextPaint();

    private static final TextPaint badgePaint = new TextPaint();

    private static final TextPaint statusPaint = new TextPaint();
    
    /**
     * Left start of the bottom divider in pixels after init; 72 becomes 198 at a scaledDensity of
     * 2.75.
     */
    private static int lineStartOffset = 72;

    public static String noSenderText;

    public static String noSubjectText;

    public static String noSnippetText;

    public static String sendStatusText;

    /**
     * Extra height added above the status text's box in hitTest, so a tap slightly above the text
     * still counts; 16 becomes 48 at a scaledDensity of 3.
     */
    private static int statusTextOffset = 16;

    /**
     * Passed unchanged to the participants screen when the status text is tapped.
     */
    public String threadId;

    public long messageId;

    public String senderName;

    public String senderEmail;

    public List<String> labels;

    public String accountName;

    public String subject;

    public CharSequence snippet;

    public boolean read;

    private boolean multiLine = false;

    /**
     * Large avatar bitmap; when null, onDraw draws a colored circle with avatarInitial instead.
     * contactPhoto1 to contactPhoto4 fill the four small cells of the grid.
     */
    public Bitmap contactPhoto = null;
    public Bitmap contactPhoto1 = null;
    public Bitmap contactPhoto2 = null;
    public Bitmap contactPhoto3 = null;
    public Bitmap contactPhoto4 = null;

    /**
     * One initial per grid cell, filled by bind from the first four senders; an empty entry makes
     * that cell a placeholder circle.
     */
    public String[] initials = new String[4];

    /**
     * Each paint gets its color in bind from an email hash: the background paint follows the
     * account, the numbered ones follow senders one to four, and placeholderPaint uses
     * avatarDefaultBgColor.
     */
    private Paint contactPhotoBgPaint = new Paint();
    private Paint avatarPaint1 = new Paint();
    private Paint avatarPaint2 = new Paint();
    private Paint avatarPaint3 = new Paint();
    private Paint avatarPaint4 = new Paint();
    private Paint placeholderPaint = new Paint();

    public boolean hasAttachment = false;

    /**
     * Starts true, so the invite badge is drawn and takes space beside the date unless a caller
     * clears it.
     */
    public boolean showInviteBadge = true;

    public boolean starred = false;

    /**
     * When set, labels must hold at least one entry, because onDraw reads labels.get(0).
     */
    public boolean hasLabel = false;

    private Context context;

    public boolean replied = false;

    public boolean forwarded = false;

    private static int labelInset = 2;

    /**
     * Width mode from BeeboxItemLayout.getMode; -1 until the first measure. Mode 0 selects the
     * wide item height in measureSize.
     */
    private int listMode = -1;

    /**
     * Cached from the last measure pass that recomputed; onDraw also passes measuredWidth when it
     * fetches the layout.
     */
    private int measuredWidth = 0;

    private int measuredHeight = 0;

    /**
     * Charset name passed to CharsetConverter in applyTextTransform; a null or empty value skips
     * the conversion.
     */
    private String format;

    /**
     * Scratch rectangle reused for every avatar destination and text box during a draw, so none of
     * its values survive between steps.
     */
    private Rect tempRect;

    /**
     * Set by setTimestamp and drawn right-aligned at layout.dateRight.
     */
    private CharSequence timeText = "";

    private CharSequence senderDisplay;

    /**
     * Text form of mailNumber, kept in step by setMailNumber and measured to size the badge.
     */
    private CharSequence mailNumberText = "";

    public CharSequence subjectDisplay;

    public CharSequence snippetDisplay;

    private boolean showDivider = false;

    private Paint dividerPaint;

    /**
     * Set by bind; when the adapter reports threaded mode, touches are ignored and a checkmark may
     * be drawn.
     */
    private MessageListAdapter listAdapter;

    public int lineCount = 1;

    public int mailNumber = 0;

    public boolean showReminder = false;

    /**
     * Positions and sizes from the most recent onDraw; it is null before the first draw, and the
     * touch listener declines events until then.
     */
    private BeeboxItemLayout layout;

    /**
     * Optional; when non-null, onDraw fills the layout's background rectangle with it before
     * anything else.
     */
    public Paint backgroundPaint;

    /**
     * Tappable zones reported by hitTest; None means the touch fell outside both.
     */
    enum HitArea {
        None,
        Photo,
        ViewStatus
    }

    /**
     * Empty means no single large avatar; bind sets it.
     */
    private String avatarInitial = "";
    /**
     * Fires an action only when DOWN and UP land in the same area. pressed keeps the area found on
     * DOWN, and returning true whenever it is not None keeps this view receiving the gesture so
     * the UP arrives. Moves leave pressed unchanged.
     */
    private View.OnTouchListener touchListener = new OnTouchListener() {
        private HitArea pressed = HitArea.None;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = false;

            // In threaded mode the row claims no touches and leaves them to the list.
            if (listAdapter != null && listAdapter.isThreadedMode()) {
                return false;
            }

            // layout stays null until onDraw has run, and hitTest reads its fields and the default
            // photo size, so touches before the first draw are declined.
            if (defaultContactPhoto == null || layout == null) {
                return false;
            }

            final int action = event.getAction();
            final float x = event.getX();
            final float y = event.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    pressed = hitTest(x, y);
                    break;

                case MotionEvent.ACTION_UP:
                    HitArea hit = hitTest(x, y);
                    if (pressed != HitArea.None && hit == pressed) {
                        switch (pressed) {

                            case Photo:
                                openContactCard();
                                break;

                            case ViewStatus:
                                openParticipants();
                                break;
                        }

                    }
                    // After an UP, pressed takes the area where the finger lifted, so the return
                    // value reflects that area.
                    pressed = hit;
                    break;
            }

            if (pressed != HitArea.None) {
                handled = true;
            }

            return handled;
        }
    };

    public BeeboxSendListItem(Context context) {
        super(context);
        init(context);
    }

    public BeeboxSendListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BeeboxSendListItem(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }

    /**
     * All three constructors call this. Static resources load only on the first call; the divider
     * paint, the scratch rect and the touch listener are set up for each instance.
     */
    private void init(Context context) {
        this.context = context;

        if (!resourcesLoaded) {
            // Read through the application context so the shared statics do not depend on the
            // resources of any one activity.
            final Resources res = context.getApplicationContext().getResources();

            noSenderText = res.getString(R.string.message_no_sender);
            noSubjectText = res.getString(R.string.message_no_subject);
            noSnippetText = res.getString(R.string.message_no_snippet);
            sendStatusText = res.getString(R.string.alm_view_send_status);

            // The separator is appended here so updateContentDescription can join the prefix and
            // the subject directly.
            subjectDescriptionPrefix = res.getString(R.string.message_subject_description)
                    .concat(", ");
            emptySubjectDescription = res.getString(R.string.message_is_empty_description);

            wideItemHeight = res.getDimensionPixelSize(R.dimen.message_list_item_height_wide);
            normalItemHeight = res.getDimensionPixelSize(R.dimen.message_beebox_item_height_normal);

            avatarTextPaint.setTextSize(res.getDimension(R.dimen.avatar_font_size));
            avatarTextPaint.setColor(0xffffffff);
            avatarTextPaint.setTypeface(Typeface.DEFAULT);
            avatarTextPaint.setAntiAlias(true);

            avatarSmallTextPaint.setTextSize(res.getDimension(R.dimen.avatar_font_size) / 2f);
            avatarSmallTextPaint.setColor(0xffffffff);
            avatarSmallTextPaint.setTypeface(Typeface.DEFAULT);
            avatarSmallTextPaint.setAntiAlias(true);

            readPaint.setTypeface(Typeface.DEFAULT);
            readPaint.setAntiAlias(true);

            datePaint.setTypeface(Typeface.DEFAULT);
            datePaint.setAntiAlias(true);

            badgePaint.setTypeface(Typeface.DEFAULT);
            badgePaint.setAntiAlias(true);

            statusPaint.setTypeface(Typeface.DEFAULT);
            statusPaint.setAntiAlias(true);

            boldTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            boldTextPaint.setAntiAlias(true);
            boldTextPaint.setFakeBoldText(true);

            reminderBitmap = BitmapFactory
                    .decodeResource(res, R.drawable.alm_email_reminder_token);
            attachmentBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.new_list_item_attachment);
            defaultContactPhoto = BitmapFactory.decodeResource(res,
                    R.drawable.alm_contact_photo_default);
            inviteBadgeBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.ic_badge_invite_holo_light);
            badgeMargin = res.getDimensionPixelSize(R.dimen.message_list_badge_margin);
            unreadBitmap = BitmapFactory.decodeResource(res, R.drawable.alm_unread);
            starBitmap = BitmapFactory.decodeResource(res, R.drawable.alm_star);
            checkmarkBitmap = BitmapFactory.decodeResource(res, R.drawable.alm_checkmark);
            replyBitmap = BitmapFactory.decodeResource(res, R.drawable.alm_reply_token);
            forwardBitmap = BitmapFactory.decodeResource(res, R.drawable.alm_forward_token);
            replyForwardBitmap = BitmapFactory.decodeResource(res,
                    R.drawable.ic_badge_reply_forward_holo_light);

            mailNumberBgColor = res
                    .getColor(R.color.alm_mail_number_backgroud);
            subjectColorRead = res
                    .getColor(R.color.new_list_item_subject_text_color);
            subjectColorUnread = res
                    .getColor(R.color.new_list_item_subject_text_color);
            snippetColorRead = res.getColor(R.color.new_list_item_snippet_text_color);
            snippetColorUnread = res.getColor(R.color.new_list_item_snippet_text_color);
            readTextColor = res.getColor(R.color.senders_text_color_read);
            unreadTextColor = res.getColor(R.color.senders_text_color_unread);
            dateColorPrimary = res.getColor(R.color.new_list_item_date_text_color);
            dateColorSecondary = res.getColor(R.color.new_list_item_date_text_color);
            avatarDefaultBgColor = res.getColor(R.color.new_thread_contact_default_bg_color);
            sendStatusColor = res.getColor(R.color.alm_mail_send_status_color);

            labelDrawable = new BeeBoxTagDrawable(0);

            // scaledDensity includes the user's font scale, so these offsets grow with the text
            // size as well as with screen density.
            final float textSizeDensity = res.getDisplayMetrics().scaledDensity;
            padding *= textSizeDensity;
            badgeRadiusX *= textSizeDensity;
            badgeRadiusY *= textSizeDensity;

            lineStartOffset *= textSizeDensity;
            statusTextOffset *= textSizeDensity;

            // Unlike the sizes above, labelInset is converted from dp by DensityUtil instead of
            // being scaled by scaledDensity.
            labelInset = DensityUtil.dip2px(this.context, 2);

            badgeRect = new RectF();
            // The status paint's color is set only here; onDraw changes only its size.
            statusPaint.setColor(sendStatusColor);
            resourcesLoaded = true;
        }

        dividerPaint = new Paint();
        dividerPaint.setColor(0xFFCCCCCC);

        tempRect = new Rect();
        setOnTouchListener(touchListener);
    }

    /**
     * Email and name come from view tags that must hold Strings, since they are cast; a
     * ContactCardPopup anchored on this view then opens.
     */
    private void openContactCard() {
        String email = (String) getTag(R.id.message_from_email);
        String name = (String) getTag(R.id.message_from_name);
        ContactCardPopup cardPopup = new ContactCardPopup(context, this, email, name);
        cardPopup.show();
    }

    private void openParticipants() {
        String mail = threadId;
        MailParticipantActivity.start(getContext(), mail, false);
    }

    /**
     * Photo wins when both boxes contain the point. The photo box uses the default photo's size at
     * photoLeft and photoTop, whatever avatar is drawn. The status box extends statusTextOffset
     * above statusTop, so statusTop 100 with an offset of 48 gives a box starting at 52 with
     * height statusHeight + 48.
     */
    private HitArea hitTest(final float x, final float y) {
        HitArea area = HitArea.None;

        if (ViewHitTester.isInside(x, y, layout.photoLeft, layout.photoTop,
                defaultContactPhoto.getWidth(), defaultContactPhoto.getHeight())) {
            area = HitArea.Photo;
        } else if (ViewHitTester.isInside(x, y, layout.statusLeft, layout.statusTop - statusTextOffset,
                layout.statusWidth, layout.statusHeight + statusTextOffset)) {
            area = HitArea.ViewStatus;
        }

        return area;
    }

    /**
     * Posts the assignment and the redraw to the view's queue, so a caller on another thread can
     * hand over a loaded bitmap; the four numbered variants below work the same way.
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
     * The plain setters assign without redrawing; they suit calls made before bind, which
     * invalidates.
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
     * True when both are null or the same reference; otherwise it delegates to equals on a.
     */
    private static boolean equalsNullSafe(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Only a change of subject refreshes the content description, and the snippet is stored as
     * given. Both display texts are rebuilt at the next draw.
     */
    public void setSubjectAndSnippet(String subject, String snippet) {
        if (!equalsNullSafe(this.subject, subject)) {
            this.subject = subject;
            updateContentDescription();
        }

        if (!equalsNullSafe(this.snippet, snippet)) {
            this.snippet = snippet;
        }
    }

    long timestamp = 0;

    /**
     * Formats only when the value changes; since timestamp starts at 0, a first call with 0 leaves
     * timeText empty.
     */
    public void setTimestamp(long timestamp) {
        if (this.timestamp != timestamp) {
            this.timeText = TimeFormatter.formatTime(context, timestamp);
            this.timestamp = timestamp;
        }
    }

    /**
     * mailNumberText likewise stays empty for 0, which is never drawn because the badge needs a
     * count above 1.
     */
    public void setMailNumber(int mailNumber) {
        if (this.mailNumber != mailNumber) {
            this.mailNumberText = String.valueOf(mailNumber);
            this.mailNumber = mailNumber;
        }
    }

    /**
     * Delegates to BeeboxItemLayout.getMode with the current multiLine flag.
     */
    private int dimensionFor(final int widthPixels) {
        return BeeboxItemLayout.getMode(context, widthPixels, multiLine);
    }

    /**
     * Builds subjectDisplay and snippetDisplay by ellipsizing them to the space the layout gives.
     * The subject width is subjectRight, less the badge when mailNumber is above 1, less
     * subjectLeft: with subjectRight 600, badge text 20, badgeMargin 8 and subjectLeft 100, the
     * subject gets 600 - 20 - 16 - 100 = 464 pixels. layout must already be set, as it is in
     * onDraw.
     */
    private void layoutTexts() {
        int left = layout.subjectRight;

        if (mailNumber > 1) {
            badgePaint.setTextSize(layout.mailNumberTextSize);

            final int badgeWidth = (int) badgePaint.measureText(mailNumberText, 0,
                    mailNumberText.length());
            left = layout.subjectRight - badgeWidth - badgeMargin * 2;
        }

        badgePaint.setTextSize(layout.mailNumberTextSize);
        left -= layout.subjectLeft;

        readPaint.setTextSize(layout.subjectTextSize);
        int subjectColor = read ? subjectColorRead : subjectColorUnread;
        // Read rows use the regular paint and unread rows the bold one.
        final TextPaint subjectPaint =read ? readPaint : boldTextPaint;
        subjectPaint.setTextSize(layout.subjectTextSize);
        subjectPaint.setColor(resolveColor(subjectColor));

        // An empty or null subject shows noSubjectText; the snippet below falls back to
        // noSnippetText the same way.
        final String subject = (TextUtils.isEmpty(this.subject) ? noSubjectText : this.subject);
        subjectDisplay = TextUtils.ellipsize(subject, subjectPaint, left, TextUtils.TruncateAt.END);

        readPaint.setTextSize(layout.snippetTextSize);
        final CharSequence snippet = (TextUtils.isEmpty(this.snippet) ? noSnippetText : this.snippet);
        snippetDisplay = TextUtils.ellipsize(snippet, readPaint, layout.snippetWidth,
                TextUtils.TruncateAt.END);

         final TextPaint paint = read ? readPaint : boldTextPaint;
         final int senderLeft = layout.senderStart;
        paint.setTextSize(layout.senderTextSize);
        paint.setColor(resolveColor(read ? readTextColor : unreadTextColor));
    }

    /**
     * Replaces the three display texts with CharsetConverter output for the charset in format. On
     * IOException the stack trace is printed, and any text converted before the failure keeps its
     * converted value. senderDisplay must already be set, so onDraw calls this only after
     * ellipsizing the sender.
     */
    private void applyTextTransform() {
        if (!TextUtils.isEmpty(format)) {
            try {
                final String charset = format;
                senderDisplay = CharsetConverter.convert(senderDisplay.toString(),
                        charset, false);
                subjectDisplay = CharsetConverter.convert(subjectDisplay.toString(),
                        charset, false);
                snippetDisplay = CharsetConverter.convert(snippetDisplay.toString(),
                        charset, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width spec of 0 after an earlier measure keeps the cached size; any other spec
        // recomputes width, mode and height.
        if (widthMeasureSpec != 0 || measuredWidth == 0) {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            final int widthMode = dimensionFor(measuredWidth);

            if (widthMode != listMode) {
                listMode = widthMode;
            }

            measuredHeight = measureSize(heightMeasureSpec, listMode);
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * EXACTLY returns the given size. Otherwise the height comes from the list mode (0 gives wide,
     * any other value normal) and is capped by the size under AT_MOST: a normal height of 120
     * gives 100 with AT_MOST 100 and 120 with UNSPECIFIED.
     */
    private int measureSize(int spec, int listMode) {
        int size = MeasureSpec.getSize(spec);
        int mode = MeasureSpec.getMode(spec);

        if (mode != MeasureSpec.EXACTLY) {
            int height = listMode == 0 ? wideItemHeight : normalItemHeight;
            if (mode == MeasureSpec.AT_MOST) {
                height = Math.min(height, size);
            }

            size = height;
        }

        return size;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Picks one of avatarColors by hashing the trimmed, lower-cased email; a null model or address
     * hashes the empty string. A hash of -15 gives 15 % 7 = 1, the second color.
     */
    private int avatarColorFor(AddressModel model) {
        String email = "";

        if (model != null && model.address != null) {
            email = model.address;
        }

        final String normalized = email.trim().toLowerCase();
        int colorIndex = normalized.hashCode();
        colorIndex = Math.abs(colorIndex) % avatarColors.length;

        return Color.parseColor(avatarColors[colorIndex]);
    }

    private int resolveColor(int color) {
        return color;
    }

    /**
     * Seven hex colors indexed by avatarColorFor; changing their count changes which color each
     * address maps to.
     */
    public static final String[] avatarColors = new String[] {
            "#07a9ea", "#fb7560", "#ffb500", "#82c188", "#59ccce", "#ab97c2", "#50a5f2"
    };

    /**
     * First character of the alias, else of the address, else empty. In grid cells an empty
     * initial makes onDraw draw a placeholder circle.
     */
    public String avatarInitialFor(AddressModel model) {
        String initial = "";
        if (model != null) {
            String alias = model.alias;
            String address = model.address;
            if (!TextUtils.isEmpty(alias)) {
                initial = alias.substring(0, 1);
            } else if (!TextUtils.isEmpty(address)) {
                initial = address.substring(0, 1);
            }
        }
        return initial;
    }

    @Override
 @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // The layout is fetched again on every draw from the measured width and multiLine, and it
        // is also what the touch listener tests against.
        layout = BeeboxItemLayout.getInstance(context, measuredWidth, multiLine);

        layoutTexts();

        if (backgroundPaint != null) {
            canvas.drawRect(layout.backgroundLeft, layout.backgroundTop,
                    layout.backgroundLeft + layout.backgroundWidth,
                    layout.backgroundTop + layout.backgroundHeight, backgroundPaint);
        }

        // The date is drawn right-aligned by measuring it and subtracting the width from
        // dateRight. Icons then stack leftward, each taking its width plus badgeMargin: dateRight
        // 700, a date 60 wide and a margin of 8 give rightX 632, and a 24-pixel star goes at 608,
        // leaving rightX 600.
        datePaint.setTextSize(layout.dateTextSize);
        datePaint.setColor(read ? dateColorPrimary : dateColorSecondary);
        final int dateWidth = (int) datePaint.measureText(timeText, 0, timeText.length());
        final int dateLeft = layout.dateRight - dateWidth;

        canvas.drawText(timeText, 0, timeText.length(), dateLeft,
                layout.dateTop - layout.dateBaselineOffset, datePaint);

        int rightX = dateLeft - badgeMargin;

        if (starred) {
            rightX -= layout.iconWidth;
            canvas.drawBitmap(starBitmap, rightX, layout.iconTop, null);
            rightX -= badgeMargin;
        }

        if (hasAttachment) {
            rightX -= layout.iconWidth;
            canvas.drawBitmap(attachmentBitmap, rightX, layout.iconTop, null);
            rightX -= badgeMargin;
        }

        // Only the first label is shown, colored from the label model looked up for accountName;
        // if no model is found, no space is taken.
        if (hasLabel) {
            final String label = labels.get(0);
            final LabelModel model = AlimeiSdk.getLabelApi(accountName)
                    .getLabelModel(label);
            if (model != null) {
                rightX -= layout.labelWidth;
                final int labelColor = model.getColor();
                labelDrawable.setColor(labelColor);
                // The bounds are shrunk by labelInset on the right and bottom edges.
                labelDrawable
                        .setBounds(rightX, layout.labelTop, rightX
                                + layout.labelWidth - labelInset,
                                layout.labelTop + layout.labelHeight - labelInset);
                labelDrawable.draw(canvas);
                rightX -= badgeMargin;
            }
        }

        if (showReminder) {
            rightX -= layout.reminderWidth;
            canvas.drawBitmap(reminderBitmap, rightX, layout.iconTop, null);
            rightX -= badgeMargin;
        }

        // The invite badge subtracts badgeMargin before it is drawn as well as after, so it sits
        // one margin further from the previous item than the other icons do; its width is taken as
        // reminderWidth.
        if (showInviteBadge) {
            rightX -= layout.reminderWidth;
            rightX -= badgeMargin;
            canvas.drawBitmap(inviteBadgeBitmap, rightX, layout.iconTop, null);
            rightX -= badgeMargin;
        }

        int paintLeft;

        final TextPaint paint = read ? readPaint : boldTextPaint;
        paint.setColor(resolveColor(read ? readTextColor : unreadTextColor));
        paint.setTextSize(layout.senderTextSize);

        // Read rows start the sender senderReadOffset further left.
        paintLeft = layout.senderLeft;

        if (read) {
            paintLeft -= layout.senderReadOffset;
        }

        final String sender = (TextUtils.isEmpty(senderName) ? noSenderText : senderName);
        // The sender is ellipsized to the space left of the last icon, so every icon above must be
        // placed first.
        senderDisplay = TextUtils.ellipsize(sender, paint, rightX - paintLeft,
                TextUtils.TruncateAt.END);

        // Multi-line mode converts the texts and wraps the sender in a StaticLayout; the canvas is
        // translated to the text origin and back by the negated amounts, so later draws keep their
        // coordinates.
        if (multiLine) {
            applyTextTransform();

            final StaticLayout textLayout = new StaticLayout(senderDisplay, paint,
                    rightX - paintLeft, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            canvas.translate(paintLeft, layout.senderTop);
            textLayout.draw(canvas);
            canvas.translate(-paintLeft, -layout.senderTop);
        } else {
            // Single-line text is drawn on a baseline at senderTop minus the layout's baseline
            // offset; the subject and snippet below do the same with their own offsets.
            canvas.drawText(senderDisplay, 0, senderDisplay.length(),
                    paintLeft, layout.senderTop - layout.senderBaselineOffset, paint);
        }

        int subjectRight = layout.subjectRight;

        // The badge width is computed the same way as in layoutTexts, so the badge lines up with
        // the width the subject was ellipsized to.
        if (mailNumber > 1) {
            badgePaint.setTextSize(layout.mailNumberTextSize);
            final int bgPadding = layout.mailNumberHeight - layout.mailNumberInset;
            final int badgeWidth = (int) badgePaint.measureText(mailNumberText, 0,
                    mailNumberText.length());
            final int badgeLeft = layout.subjectRight - badgeWidth - badgeMargin * 2;
            // the subject ends where the mail number badge starts
            subjectRight = badgeLeft;
            final int badgeTop = layout.mailNumberTop - bgPadding;
            final int badgeRight = layout.subjectRight;
            final int badgeBottom = layout.mailNumberHeight + badgeTop;

            final Paint bgPaint = badgePaint;
            bgPaint.setColor(mailNumberBgColor);
            badgeRect.set(badgeLeft, badgeTop, badgeRight, badgeBottom);

            canvas.drawRoundRect(badgeRect, badgeRadiusX, badgeRadiusY, badgePaint);

            final TextPaint textPaint = badgePaint;
            textPaint.setColor(0xffffffff);

            final Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
            final int top = layout.mailNumberTop - bgPadding;
            // Centers the text vertically: with a height of 30, fmi.top -20 and fmi.bottom 5, (30
            // - 5 - 20) / 2 = 2, so the baseline is top + 22 and the glyphs span top + 2 to top +
            // 27.
            final int baseline = top + (layout.mailNumberHeight - fmi.bottom + fmi.top)
                    / 2 - fmi.top;
            canvas.drawText(mailNumberText, 0, mailNumberText.length(), badgeLeft
                    + badgeMargin, baseline, textPaint);
        }

        final int subjectLeft = layout.subjectLeft;
        // From here on subjectRight holds a width, not a coordinate.
        subjectRight -= subjectLeft;

        int subjectColor = read ? subjectColorRead : subjectColorUnread;
        final TextPaint subjectPaint = read ? readPaint : boldTextPaint;
        subjectPaint.setTextSize(layout.subjectTextSize);
        subjectPaint.setColor(resolveColor(subjectColor));
        if (multiLine) {
            final StaticLayout textLayout = new StaticLayout(subjectDisplay, paint,
                    subjectRight, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            canvas.translate(layout.subjectLeft, layout.subjectTop);
            textLayout.draw(canvas);
            canvas.translate(-layout.subjectLeft, -layout.subjectTop);
        } else {
            canvas.drawText(subjectDisplay.toString(), 0, subjectDisplay.length(),
                    subjectLeft, layout.subjectTop - layout.subjectBaselineOffset, subjectPaint);
        }

        int snippetColor = read ? snippetColorRead : snippetColorUnread;

        // Snippets always use the regular paint with the default typeface, whatever the read
        // state.
        final TextPaint snippetPaint = readPaint;
        snippetPaint.setTypeface(Typeface.DEFAULT);
        readPaint.setTextSize(layout.snippetTextSize);
        snippetPaint.setColor(resolveColor(snippetColor));
        if (multiLine) {
            final StaticLayout textLayout = new StaticLayout(snippetDisplay, snippetPaint,
                    layout.snippetWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            canvas.translate(subjectLeft, layout.snippetTop);
            textLayout.draw(canvas);
            canvas.translate(-subjectLeft, -layout.snippetTop);
        } else {
            canvas.drawText(snippetDisplay, 0, snippetDisplay.length(), subjectLeft,
                    layout.snippetTop - layout.snippetBaselineOffset, snippetPaint);
        }

        // Null for read rows, so only unread rows get the unread mark.
        final Bitmap status = read ? null : (unreadBitmap);

        // Replied and forwarded both show the reply token at the layout's reply position; both
        // branches draw the unread mark when there is one.
        if (replied || forwarded) {
            final Bitmap replyToken = replyBitmap;
            final Bitmap conversationIcon = replyToken;
            final int wMargin = badgeMargin;
            final int replyWidth = layout.replyIconWidth;
            final int conversationIconRightX = rightX - replyWidth - wMargin;
            canvas.drawBitmap(conversationIcon, layout.replyIconLeft, layout.replyIconTop, null);

            if (status != null) {
                canvas.drawBitmap(status, layout.unreadIconLeft, layout.unreadIconTop, null);
            }
        } else if (status != null) {
            canvas.drawBitmap(status, layout.unreadIconLeft, layout.unreadIconTop,
                    null);
        }

        // With a count above 1, a non-empty avatarInitial (a single sender) gives one large avatar
        // and an empty one gives the four-cell grid. With a count of 1 or less, the large avatar
        // is always drawn with whatever avatarInitial holds.
        if (mailNumber > 1) {
            if (!TextUtils.isEmpty(avatarInitial)) {
                if (contactPhoto != null) {
                    canvas.drawBitmap(contactPhoto, layout.photoLeft, layout.photoTop, null);
                } else {
                    int cWidth = defaultContactPhoto.getWidth();
                    int cHeight = defaultContactPhoto.getHeight();
                    // The fallback is a circle the size of the default photo in the account color,
                    // with the initial centered in it. The shift binds after the subtraction, so
                    // the text offset is (height - bottom + top) halved, as in the badge.
                    float radius = cHeight >> 1;
                    canvas.drawCircle((cWidth >> 1) + layout.photoLeft, radius + layout.photoTop, radius,
                            contactPhotoBgPaint);

                    float width = avatarTextPaint.measureText(avatarInitial);
                    tempRect.set(layout.photoLeft, layout.photoTop, cWidth + layout.photoLeft,
                            cHeight + layout.photoTop);
                    final Paint initialPaint = avatarTextPaint;
                    final Rect outRect = tempRect;
                    final Paint.FontMetricsInt fmi = initialPaint.getFontMetricsInt();
                    final int textY = outRect.top + (outRect.bottom - outRect.top -
                            fmi.bottom + fmi.top >> 1) - fmi.top;
                    canvas.drawText(avatarInitial, outRect.centerX() - width / 2, textY,
                            initialPaint);
                }
            } else {
                // up to four small avatars, one per recipient
                if (contactPhoto1 != null && !TextUtils.isEmpty(initials[0])) {
                    // Each cell is a square half as wide as the default photo, and the bitmap is
                    // scaled into it; a bitmap is used only when the cell also has an initial.
                    // With a width of 80, the cell is 40 by 40 and the circle radius is 20.
                    tempRect.set(layout.photo1Left, layout.photo1Top,
                            (defaultContactPhoto.getWidth() >> 1) + layout.photo1Left,
                            (defaultContactPhoto.getWidth() >> 1) + layout.photo1Top);
                    canvas.drawBitmap(contactPhoto1, null, tempRect, null);
                } else if (!TextUtils.isEmpty(initials[0])) {
                    float radius = defaultContactPhoto.getWidth() >> 1 >> 1;
                    canvas.drawCircle((defaultContactPhoto.getWidth() >> 1 >> 1) + layout.photo1Left, radius
                            + layout.photo1Top, radius, avatarPaint1);

                    float width = avatarSmallTextPaint.measureText(initials[0]);
                    tempRect.set(layout.photo1Left, layout.photo1Top,
                            (defaultContactPhoto.getWidth() >> 1) + layout.photo1Left,
                            (defaultContactPhoto.getWidth() >> 1) + layout.photo1Top);
                    final Paint initialPaint = avatarSmallTextPaint;
                    final Rect outRect = tempRect;
                    final Paint.FontMetricsInt fmi = initialPaint.getFontMetricsInt();
                    final int textY = outRect.top + (outRect.bottom - outRect.top -
                            fmi.bottom + fmi.top >> 1) - fmi.top;
                    canvas.drawText(initials[0], outRect.centerX() - width / 2, textY,
                            initialPaint);
                } else {
                    // A cell without an initial, as when there are fewer than four senders, gets a
                    // plain circle in placeholderPaint.
                    float radius = defaultContactPhoto.getWidth() >> 1 >> 1;
                    canvas.drawCircle((defaultContactPhoto.getWidth() >> 1 >> 1) + layout.photo1Left, radius
                            + layout.photo1Top, radius, placeholderPaint);
                }
                if (contactPhoto2 != null && !TextUtils.isEmpty(initials[1])) {
                    tempRect.set(layout.photo2Left, layout.photo2Top,
                            (defaultContactPhoto.getWidth() >> 1) + layout.photo2Left,
                            (defaultContactPhoto.getWidth() >> 1) + layout.photo2Top);
                    canvas.drawBitmap(contactPhoto2, null, tempRect, null);
                } else if (!TextUtils.isEmpty(initials[1])) {
                    float radius = defaultContactPhoto.getWidth() >> 1 >> 1;
                    canvas.drawCircle((defaultContactPhoto.getWidth() >> 1 >> 1) + layout.photo2Left, radius
                            + layout.photo2Top, radius, avatarPaint2);

                    float width = avatarSmallTextPaint.measureText(initials[1]);
                    tempRect.set(layout.photo2Left, layout.photo2Top,
                            (defaultContactPhoto.getWidth() >> 1) + layout.photo2Left,
                            (defaultContactPhoto.getWidth() >> 1) + layout.photo2Top);
                    final Paint initialPaint = avatarSmallTextPaint;
                    final Rect outRect = tempRect;
                    final Paint.FontMetricsInt fmi = initialPaint.getFontMetricsInt();
                    final int textY = outRect.top + (outRect.bottom - outRect.top -
                            fmi.bottom + fmi.top >> 1) - fmi.top;
                    canvas.drawText(initials[1], outRect.centerX() - width / 2, textY,
                            initialPaint);
                } else {
                    float radius = defaultContactPhoto.getWidth() >> 1 >> 1;
                    canvas.drawCircle((defaultContactPhoto.getWidth() >> 1 >> 1) + layout.photo2Left, radius
                            + layout.photo2Top, radius, placeholderPaint);
                }
                if (contactPhoto3 != null && !TextUtils.isEmpty(initials[2])) {
                    tempRect.set(layout.photo3Left, layout.photo3Top,
                            (defaultContactPhoto.getWidth() >> 1) + layout.photo3Left,
                            (defaultContactPhoto.getWidth() >> 1) + layout.photo3Top);
                    Rect dstRect = tempRect;
                    canvas.drawBitmap(contactPhoto3, null, dstRect, null);
                } else if (!TextUtils.isEmpty(initials[2])) {
                    float radius = defaultContactPhoto.getWidth() >> 1 >> 1;
                    canvas.drawCircle((defaultContactPhoto.getWidth() >> 1 >> 1) + layout.photo3Left, radius
                            + layout.photo3Top, radius, avatarPaint3);

                    float width = avatarSmallTextPaint.measureText(initials[2]);
                    tempRect.set(layout.photo3Left, layout.photo3Top,
                            (defaultContactPhoto.getWidth() >> 1) + layout.photo3Left,
                            (defaultContactPhoto.getWidth() >> 1) + layout.photo3Top);
                    final Paint initialPaint = avatarSmallTextPaint;
                    final Rect outRect = tempRect;
                    final Paint.FontMetricsInt fmi = initialPaint.getFontMetricsInt();
                    final int textY = outRect.top + (outRect.bottom - outRect.top -
                            fmi.bottom + fmi.top >> 1) - fmi.top;
                    canvas.drawText(initials[2], outRect.centerX() - width / 2, textY,
                            initialPaint);
                } else {
                    float radius = defaultContactPhoto.getWidth() >> 1 >> 1;
                    canvas.drawCircle((defaultContactPhoto.getWidth() >> 1 >> 1) + layout.photo3Left, radius
                            + layout.photo3Top, radius, placeholderPaint);
                }
                if (contactPhoto4 != null && !TextUtils.isEmpty(initials[3])) {
                    tempRect.set(layout.photo4Left, layout.photo4Top,
                            (defaultContactPhoto.getWidth() >> 1) + layout.photo4Left,
                            (defaultContactPhoto.getWidth() >> 1) + layout.photo4Top);
                    final Rect dstRect = tempRect;
                    canvas.drawBitmap(contactPhoto4, null, dstRect, null);
                } else if (!TextUtils.isEmpty(initials[3])) {
                    float radius = defaultContactPhoto.getWidth() >> 1 >> 1;
                    canvas.drawCircle((defaultContactPhoto.getWidth() >> 1 >> 1) + layout.photo4Left, radius
                            + layout.photo4Top, radius, avatarPaint4);

                    float width = avatarSmallTextPaint.measureText(initials[3]);
                    tempRect.set(layout.photo4Left, layout.photo4Top,
                            (defaultContactPhoto.getWidth() >> 1) + layout.photo4Left,
                            (defaultContactPhoto.getWidth() >> 1) + layout.photo4Top);
                    final Paint initialPaint = avatarSmallTextPaint;
                    final Rect outRect = tempRect;
                    final Paint.FontMetricsInt fmi = initialPaint.getFontMetricsInt();
                    final int textY = outRect.top + (outRect.bottom - outRect.top -
                            fmi.bottom + fmi.top >> 1) - fmi.top;
                    canvas.drawText(initials[3], outRect.centerX() - width / 2, textY,
                            initialPaint);
                } else {
                    float radius = defaultContactPhoto.getWidth() >> 1 >> 1;
                    canvas.drawCircle((defaultContactPhoto.getWidth() >> 1 >> 1) + layout.photo4Left, radius
                            + layout.photo4Top, radius, placeholderPaint);
                }
            }
        } else {
            if (contactPhoto != null) {
                canvas.drawBitmap(contactPhoto, layout.photoLeft, layout.photoTop, null);
            } else {
                final int w = defaultContactPhoto.getWidth();
                final int h = defaultContactPhoto.getHeight();
                float radius = h >> 1;
                canvas.drawCircle((w >> 1) + layout.photoLeft, radius + layout.photoTop, radius,
                        contactPhotoBgPaint);

                float width = avatarTextPaint.measureText(avatarInitial);
                tempRect.set(layout.photoLeft, layout.photoTop, w + layout.photoLeft, h + layout.photoTop);
                final Paint initialPaint = avatarTextPaint;
                final Rect outRect = tempRect;
                final Paint.FontMetricsInt fmi = initialPaint.getFontMetricsInt();
                final int textY = outRect.top + (outRect.bottom - outRect.top -
                        fmi.bottom + fmi.top >> 1) - fmi.top;
                canvas.drawText(avatarInitial, outRect.centerX() - width / 2, textY,
                        initialPaint);
            }
        }

        // The checkmark is drawn only in threaded mode, for a sender email that the adapter
        // reports as expanded.
        if (listAdapter != null && listAdapter.isThreadedMode()
                && listAdapter.isExpanded(senderEmail)) {
            int dx = layout.checkmarkLeft;
            int dy = layout.checkmarkTop;
            canvas.drawBitmap(checkmarkBitmap, dx, dy, null);
        }
        // The status text is always drawn, and its box is what hitTest treats as the ViewStatus
        // area.
        statusPaint.setTextSize(layout.statusTextSize);
        canvas.drawText(sendStatusText, 0, sendStatusText.length(), layout.statusLeft,
                layout.statusTop - layout.statusBaselineOffset, statusPaint);

        // Drawn one pixel above the bottom edge, from lineStartOffset to the right edge, with both
        // ends shifted by the scroll offset.
        if (showDivider) {
            int left = lineStartOffset + getScrollX();
            int bottom = getHeight() - 1;
            canvas.drawLine(left, bottom, getScrollX() + getWidth(), bottom, dividerPaint);
        }
    }

    /**
     * Stores the adapter, multiLine and format, then picks the avatar initials and colors and
     * invalidates. The account always sets the large avatar's color. With hideThreadUI the senders
     * set the initials and grid colors; otherwise the account gives the initial and the grid
     * arrays keep their earlier values.
     */
    public void bind(MessageListAdapter adapter, boolean hideThreadUI,
            AddressModel account, ArrayList<AddressModel> senderList,
            boolean multiLine, String format) {
        listAdapter = adapter;

        this.multiLine = multiLine;

        this.format = format;
        if (contactPhotoBgPaint == null) {
            contactPhotoBgPaint = new Paint();
        }
        contactPhotoBgPaint.setAntiAlias(true);
        contactPhotoBgPaint.setColor(avatarColorFor(account));
        if (placeholderPaint == null) {
            placeholderPaint = new Paint();
        }
        placeholderPaint.setAntiAlias(true);
        placeholderPaint.setColor(avatarDefaultBgColor);
        if (hideThreadUI) {
            // Only a single sender gives a large-avatar initial. Any other count sets it to empty,
            // which leads the grid to be drawn when mailNumber is above 1. senderList must be
            // non-null here.
            if (senderList.size() == 1) {
                avatarInitial = avatarInitialFor(senderList.size() > 0 ? senderList.get(0) : null);
            } else {
                avatarInitial = "";
            }
            // Each slot reads a sender only when the list is long enough, so a short list gives
            // empty initials and the color of an empty address.
            initials[0] = avatarInitialFor(senderList.size() > 0 ? senderList.get(0) : null);
            initials[1] = avatarInitialFor(senderList.size() > 1 ? senderList.get(1) : null);
            initials[2] = avatarInitialFor(senderList.size() > 2 ? senderList.get(2) : null);
            initials[3] = avatarInitialFor(senderList.size() > 3 ? senderList.get(3) : null);
            avatarPaint1.setAntiAlias(true);
            avatarPaint2.setAntiAlias(true);
            avatarPaint3.setAntiAlias(true);
            avatarPaint4.setAntiAlias(true);
            avatarPaint1.setColor(avatarColorFor(senderList.size() > 0 ? senderList.get(0) : null));
            avatarPaint2.setColor(avatarColorFor(senderList.size() > 1 ? senderList.get(1) : null));
            avatarPaint3.setColor(avatarColorFor(senderList.size() > 2 ? senderList.get(2) : null));
            avatarPaint4.setColor(avatarColorFor(senderList.size() > 3 ? senderList.get(3) : null));
        } else {
            avatarInitial = avatarInitialFor(account);
        }

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only delegates; taps on the avatar and status are handled by touchListener, which the
        // framework runs first, and this method is skipped when that listener returns true.
        return super.onTouchEvent(event);
    }

    /**
     * Fills the event with this view's class name, package and content description, then returns
     * true, which marks population of the event as complete.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        event.setClassName(getClass().getName());
        event.setPackageName(getContext().getPackageName());
        event.setEnabled(true);
        event.setContentDescription(getContentDescription());
        return true;
    }

    /**
     * The description is the prefix plus the subject, or the empty-subject text when the subject
     * is empty or null.
     */
    private void updateContentDescription() {
        if (!TextUtils.isEmpty(subject)) {
            setContentDescription(subjectDescriptionPrefix + subject);
        } else {
            setContentDescription(emptySubjectDescription);
        }
    }

    /**
     * Takes effect at the next draw, since no invalidate is made here.
     */
    public void setShowDivider(boolean set) {
        showDivider = set;
    }
}

/*
 * Draws one message-list row for a calendar invitation on a canvas instead of using child views,
 * and turns taps on its avatar or on three RSVP buttons into contact-card popups or calendar
 * replies. The adapter calls bind, the setters and the photo setters to fill public and private
 * fields. onMeasure picks the row size, and onDraw rebuilds a ListItemLayout from the measured
 * width on every pass, ellipsizes the texts and paints everything from right to left. The touch
 * listener hit-tests against the layout kept by the last onDraw, so taps do nothing until the row
 * has been drawn once. Paints, bitmaps, labels and colors are static and loaded once for all rows,
 * so each draw step must set size and color on a shared paint before using it.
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
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.alibaba.alimei.activity.ViewHitTester;
import com.alibaba.alimei.base.util.TimeFormatter;
import com.alibaba.alimei.messagelist.MessageListAdapter;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.MailApi;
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
 * Row view with an invite badge and accept, reject and tentative buttons. Text fields are set by
 * the adapter, and the whole row is repainted in onDraw.
 */
public class InviteActionEmailItem extends View {

    /**
     * Starts in dp-like units and is multiplied once by the scaled density in initResources, with
     * the result truncated to an int.
     */
    private static int textPadding = 2;

    private static int dateColorUnread;

    private static int dateColorRead;

    private static int sendersColorUnread;

    private static int sendersColorRead;

    private static int subjectColorUnread;

    private static int subjectColorRead;

    public static String noSenderText;

    public static String noSubjectText;

    public static String noSnippetText;

    private static int snippetColorUnread;

    private static int snippetColorRead;

    private static int contactDefaultBgColor;

    /**
     * Guards the one-time load of every static resource below, so later rows reuse what the first
     * constructed row loaded from its own context.
     */
    private static boolean resourcesInitialized = false;

    private static Bitmap contactPhotoDefault;

    private static Bitmap attachmentBitmap;

    private static Bitmap reminderBitmap;

    private static Bitmap inviteBadgeBitmap;

    private static int badgeMargin;

    private static Bitmap unreadBitmap;

    private static Bitmap starBitmap;

    private static Bitmap replyTokenBitmap;

    private static Bitmap forwardTokenBitmap;

    private static Bitmap checkmarkBitmap;

    private static Bitmap replyForwardBadgeBitmap;

    private static int mailNumberBackground;

    private static RectF mailNumberRect;

    private static int badgeRadiusX = 3;

    private static int badgeRadiusY = 3;

    private static BeeBoxTagDrawable tagDrawable;

    private static int listItemHeight;

    private static int actionHeight;

    private static String subjectPrefix;

    private static String emptyDescription;

    private static String acceptLabel;

    private static String rejectLabel;

    private static String tentativeLabel;

    private static Paint actionTextPaint;

    /**
     * Hold the ellipsized subject and snippet produced by layoutTexts. In multi-line mode
     * applyKeywordHighlight may replace them with converted text before they are drawn.
     */
    public CharSequence subjectText;

    public CharSequence snippetText;

    public Paint highlightPaint;

    public long messageId;

    public int position;

    public CharSequence snippet;

    public String calendarEventId;

    public String threadId;

    public String mailId;

    public boolean isRead;

    public int maxLines = 1;

    public String subject;

    public String senderName;

    public String accountName;

    public List<String> labelNames;

    public boolean hasLabels;

    public boolean showReminder;

    /**
     * Chosen by bind. It switches measuring, layout creation and drawing between single drawText
     * calls and wrapped StaticLayouts.
     */
    private boolean multiLine = false;

    public Bitmap contactPhoto = null;

    public Bitmap contactPhoto1 = null;

    public Bitmap contactPhoto2 = null;

    public Bitmap contactPhoto3 = null;

    public Bitmap contactPhoto4 = null;

    /**
     * Initials of up to four senders, filled only by the secondary branch of bind and drawn in the
     * 2x2 avatar grid. A slot holding "" draws a plain placeholder circle.
     */
    public String[] senderInitials = new String[4];

    private Paint avatarPaint = new Paint();

    private Paint firstAvatarPaint = new Paint();

    private Paint secondAvatarPaint = new Paint();

    private Paint thirdAvatarPaint = new Paint();

    private Paint fourthAvatarPaint = new Paint();

    private Paint placeholderPaint = new Paint();

    private Context context;

    public boolean showAttachment = false;

    public boolean showInvite = true;

    public boolean showStar = false;

    public boolean showReply = false;

    public boolean showForward = false;

    /**
     * Row height cached by onMeasure. Its zero or non-zero value picks the fallback height in
     * measureDimension.
     */
    private int measuredRowHeight = -1;

    /**
     * Rebuilt at the start of every onDraw. The touch listener reads it, so it is null until the
     * first draw, and touches are ignored until then.
     */
    private ListItemLayout layout;

    private MessageListAdapter adapter;

    private String keyword;

    /**
     * Width and height kept from the last real measure pass and reused when onMeasure is called
     * with a zero width spec.
     */
    private int measuredWidth = 0;

    private int measuredHeight = 0;

    private CharSequence senderText = "";

    private CharSequence timestampText = "";

    private CharSequence mailNumberText = "";

    private AddressModel senderAddress;

    /**
     * These paints are static and shared by every row, so each use sets its text size and color
     * first. Otherwise a value left by another row or another step would leak in.
     */
    private static final TextPaint textPaint = new TextPaint();

    private static final TextPaint avatarTextPaint = new TextPaint();

    private static final TextPaint avatarInitialPaint = new TextPaint();

    private static final TextPaint boldTextPaint = new TextPaint();

    private static final TextPaint dateTextPaint = new TextPaint();

    private static final TextPaint mailNumberPaint = new TextPaint();

    private Paint dividerPaint;

    /**
     * Left start of the bottom divider, scaled by density once, so 72 becomes 216 at a scaled
     * density of 3.
     */
    private static int contentLeftInset = 72;

    /**
     * Avatar fill colors. colorFor picks one by hashing the sender address, so the same address
     * always gets the same color.
     */
    public static final String[] AVATAR_COLORS = { "#07a9ea",
            "#fb7560",
            "#ffb500",
            "#82c188",
            "#59ccce",
            "#ab97c2",
            "#50a5f2"
    };

    /**
     * Tracks which target got ACTION_DOWN and acts on ACTION_UP only if the finger is released on
     * that same target, so sliding off a button cancels the tap.
     */
    private View.OnTouchListener touchListener = new OnTouchListener() {
        // Target under the last DOWN or UP. It also decides the listener's return value for every
        // event, including MOVE and CANCEL.
        private TouchTarget pressedTarget = TouchTarget.None;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Taps are handled only outside threaded mode, and only after the static bitmaps exist
            // and onDraw has built a layout. Otherwise the event goes on to the normal View
            // handling.
            if ((adapter == null || !adapter.isThreadedMode()) && contactPhotoDefault != null && layout != null) {
                final int action = event.getAction();
                final float x = event.getX();
                final float y = event.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Only the first contact is recorded. Moves in between do not change it.
                        pressedTarget = hitTarget(x, y);
                        break;

                    case MotionEvent.ACTION_UP:
                        final TouchTarget newTarget = hitTarget(x, y);
                        // Dispatch needs a real target on both DOWN and UP, and they must match. A
                        // DOWN on Accept and an UP on Reject does nothing.
                        if (pressedTarget != TouchTarget.None && newTarget == pressedTarget) {
                            switch (pressedTarget) {
                                case Photo:
                                    showContactCard();
                                    break;
                                case Accept:
                                    acceptInvite();
                                    break;
                                case Reject:
                                    rejectInvite();
                                    break;
                                case Tentative:
                                    tentativeInvite();
                                    break;
                            }
                        }
                        // After UP this holds where the finger was lifted, so the listener still
                        // returns true for that event if it ended on any target.
                        pressedTarget = newTarget;
                        break;
                }

                // If there was a touch on any of the touch targets (regardless of which ones),
                // return true to prevent the event from propagating and to capture all touch events.
                return pressedTarget != TouchTarget.None;
            } else {
                // Returning false lets View fall back to its own click and long-press handling.
                return false;
            }
        }

        // The targets are tested in a fixed order: photo, accept, reject, tentative. The first one
        // that matches wins. The photo hit area uses the default avatar bitmap's size, whatever
        // photo is actually drawn.
        private TouchTarget hitTarget(float x, float y) {
            TouchTarget target = TouchTarget.None;
            // The photo box starts at layout.photoX/photoY, so in the 2x2 grid mode the whole grid
            // area still counts as a single Photo target.
            if (ViewHitTester.hitTest(x, y, layout.photoX, layout.photoY,
                    contactPhotoDefault.getWidth(), contactPhotoDefault.getHeight())) {
                target = TouchTarget.Photo;
            } else if (ViewHitTester.hitTest(x, y, layout.acceptX, layout.acceptY, layout.acceptWidth,
                    layout.acceptHeight)) {
                target = TouchTarget.Accept;
            } else if (ViewHitTester.hitTest(x, y, layout.rejectX, layout.rejectY, layout.rejectWidth,
                    layout.rejectHeight)) {
                target = TouchTarget.Reject;
            } else if (ViewHitTester.hitTest(x, y, layout.tentativeX, layout.tentativeY, layout.tentativeWidth,
                    layout.tentativeHeight)) {
                target = TouchTarget.Tentative;
            }
            return target;
        }

        private void showContactCard() {
            // The card opens only for a single-sender row. In the multi-address mode bind sets
            // avatarInitial to null, and isEmpty treats that like "".
            if (!TextUtils.isEmpty(avatarInitial)) {
                String address = senderAddress.address;
                String name = senderAddress.getName();
                new ContactCardPopup(context, InviteActionEmailItem.this, address, name).show();
            }
        }

        // The RSVP status and the read flag are sent only when a mail API exists for the row's
        // account. The toast is shown either way.
        private void replyToInvite(String text, int status) {
            // Set calendar RSVP response and update status
            MailApi api = AlimeiSdk.getMailApi(TextUtils.isEmpty(accountName)
                    ? AlimeiSdk.getAccountManager().getDefaultAccountName() : accountName);
            // The RSVP status and the read flag are sent together through the same account API,
            // with null passed as the callback argument in both calls.
            if(null != api) {
                api.changeCalendarStatus(mailId, calendarEventId, status, null);
                api.changeMailReadStatus(true, null, mailId);
            }
            // The application context is used for the toast, so it does not hold on to this view's
            // context.
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }

        private void acceptInvite() {
            String text = context.getApplicationContext().getString(
                            R.string.message_view_invite_toast_yes);
            // The accept path sends status 1 to changeCalendarStatus.
            replyToInvite(text, 1);
        }

        private void rejectInvite() {
            String text = context.getApplicationContext().getString(
                            R.string.message_view_invite_toast_no);
            // The reject path sends status 2.
            replyToInvite(text, 2);
        }

        private void tentativeInvite() {
            String text = context.getApplicationContext().getString(
                            R.string.message_view_invite_toast_maybe);
            // The tentative path sends status 4.
            replyToInvite(text, 4);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener set in initResources runs before this method. When it returns true, View
        // does not call onTouchEvent for that event.
        return super.onTouchEvent(event);
    }

    /**
     * Touch areas the listener can tell apart. None means the touch missed all of them.
     */
    enum TouchTarget {
        None, Photo, Accept, Reject, Tentative
    }

    public InviteActionEmailItem(Context context) {
        super(context);
        // Every constructor goes through initResources, so the static resources and the touch
        // listener are ready whichever way the view is inflated.
        initResources(context);
    }

    public InviteActionEmailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public InviteActionEmailItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources(context);
    }

    /**
     * Saves the context, loads the shared static resources once per process, and then sets up the
     * per-instance divider paint, rects, touch listener and button background.
     */
    private void initResources(Context context) {
        this.context = context;

        // Runs only for the first row created. Later rows reuse the strings, bitmaps, colors and
        // density-scaled sizes loaded here.
        if (!resourcesInitialized) {
            Resources r = context.getResources();

            noSenderText = r.getString(R.string.message_no_sender);
            noSubjectText = r.getString(R.string.message_no_subject);
            noSnippetText = r.getString(R.string.message_no_snippet);

            acceptLabel = r.getString(R.string.alm_event_action_accept);
            tentativeLabel = r.getString(R.string.alm_event_action_pause);
            rejectLabel = r.getString(R.string.alm_event_action_reject);

            // The ", " suffix is part of the prefix, so updateContentDescription can append the
            // subject directly.
            subjectPrefix = r.getString(R.string.message_subject_description) + ", ";
            emptyDescription = r.getString(R.string.message_is_empty_description);

            listItemHeight = r.getDimensionPixelSize(R.dimen.message_list_item_height_wide);

            actionHeight = r.getDimensionPixelSize(R.dimen.message_list_item_action_height_normal);

            avatarTextPaint.setTextSize(r.getDimension(R.dimen.avatar_font_size));
            avatarTextPaint.setColor(0xffffffff);
            avatarTextPaint.setTypeface(Typeface.DEFAULT);
            avatarTextPaint.setAntiAlias(true);

            // The grid avatars are half the size of the single avatar, so their initials use half
            // the font size.
            avatarInitialPaint.setTextSize(r.getDimension(R.dimen.avatar_font_size) / 2);
            avatarInitialPaint.setColor(0xffffffff);
            avatarInitialPaint.setTypeface(Typeface.DEFAULT);
            avatarInitialPaint.setAntiAlias(true);

            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setAntiAlias(true);

            dateTextPaint.setTypeface(Typeface.DEFAULT);
            dateTextPaint.setAntiAlias(true);

            // for mail number marker paint
            mailNumberPaint.setTypeface(Typeface.DEFAULT);
            mailNumberPaint.setAntiAlias(true);

            // Bold variant of textpaint for use when email has not been read.
            boldTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            boldTextPaint.setAntiAlias(true);
            // Fake bold is used on top of the bold typeface for unread rows.
            boldTextPaint.setFakeBoldText(true);

            reminderBitmap = BitmapFactory.decodeResource(r, R.drawable.alm_email_reminder_token);
            attachmentBitmap = BitmapFactory.decodeResource(r, R.drawable.new_list_item_attachment);
            contactPhotoDefault = BitmapFactory.decodeResource(r, R.drawable.alm_contact_photo_default);

            inviteBadgeBitmap = BitmapFactory.decodeResource(r,
                    com.alibaba.cloudmail.R.drawable.ic_badge_invite_holo_light);
            badgeMargin = r.getDimensionPixelSize(R.dimen.message_list_badge_margin);

            unreadBitmap = BitmapFactory.decodeResource(r, R.drawable.alm_unread);
            starBitmap = BitmapFactory.decodeResource(r, R.drawable.alm_star);
            checkmarkBitmap = BitmapFactory.decodeResource(r, R.drawable.alm_checkmark);

            replyTokenBitmap = BitmapFactory.decodeResource(r, R.drawable.alm_reply_token);
            forwardTokenBitmap = BitmapFactory.decodeResource(r, R.drawable.alm_forward_token);
            replyForwardBadgeBitmap = BitmapFactory.decodeResource(
                    r, R.drawable.ic_badge_reply_forward_holo_light);

            mailNumberBackground = r.getColor(R.color.alm_mail_number_backgroud);
            subjectColorRead = r.getColor(R.color.new_list_item_subject_text_color);
            subjectColorUnread = r.getColor(R.color.new_list_item_subject_text_color);
            snippetColorRead = r.getColor(R.color.new_list_item_snippet_text_color);
            snippetColorUnread = r.getColor(R.color.new_list_item_snippet_text_color);
            sendersColorRead = r.getColor(R.color.senders_text_color_read);
            sendersColorUnread = r.getColor(R.color.senders_text_color_unread);
            dateColorRead = r.getColor(R.color.new_list_item_date_text_color);
            dateColorUnread = r.getColor(R.color.new_list_item_date_text_color);

            contactDefaultBgColor = r.getColor(R.color.new_thread_contact_default_bg_color);

            tagDrawable = new BeeBoxTagDrawable(0);

            mailNumberRect = new RectF();

            final float density = r.getDisplayMetrics().scaledDensity;
            // Compound assignment on an int field truncates. With a scaled density of 1.5, 2
            // becomes 3 and 72 becomes 108.
            textPadding *= density;
            badgeRadiusX *= density;
            badgeRadiusY *= density;
            contentLeftInset *= density;

            // Labels are drawn centered on the button's centerX because of the CENTER alignment,
            // with a 14-unit size scaled by density.
            actionTextPaint = new Paint();
            actionTextPaint.setTextAlign(Paint.Align.CENTER);
            actionTextPaint.setTextSize(14 * density);

            // Set last, so the flag turns true only after every load above has run.
            resourcesInitialized = true;
        }

        // Everything from here on is per instance and runs for every constructed row, even when
        // the static block was skipped.
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.LTGRAY);

        contactRect = new Rect();
        actionRect = new Rect();

        // Touches go through the listener first, which is how the photo and the buttons react
        // without any child views.
        setOnTouchListener(touchListener);
        actionBackground = getResources().getDrawable(R.drawable.alm_cal_event_action_bg);
    }


    /**
     * Posting runs the assignment and invalidate on the view's own message queue, so a photo
     * loaded on another thread can be handed over and shown on the next draw. The four numbered
     * variants do the same for the grid slots.
     */
    public void setContactPhotoInvalide(final Bitmap bmp ){
        this.post(new Runnable() {
            @Override
            public void run() {
                contactPhoto = bmp;
                invalidate();
            }
        });
    }

    public void setContactPhoto1Invalide(final Bitmap bmp ){
        this.post(new Runnable() {
            @Override
            public void run() {
                contactPhoto1 = bmp;
                invalidate();
            }
        });
    }

    public void setContactPhoto2Invalide(final Bitmap bmp ){
        this.post(new Runnable() {
            @Override
            public void run() {
                contactPhoto2 = bmp;
                invalidate();
            }
        });
    }

    public void setContactPhoto3Invalide(final Bitmap bmp ){
        this.post(new Runnable() {
            @Override
            public void run() {
                contactPhoto3 = bmp;
                invalidate();
            }
        });
    }

    public void setContactPhoto4Invalide(final Bitmap bmp ){
        this.post(new Runnable() {
            @Override
            public void run() {
                contactPhoto4 = bmp;
                invalidate();
            }
        });
    }

    /**
     * Plain setters only store the bitmap and do not redraw. They suit binding before the row is
     * drawn, while the Invalide variants are for updates later on.
     */
    public void setContactPhoto(final Bitmap bmp ){
        contactPhoto = bmp;
    }

    public void setContactPhoto1(final Bitmap bmp ){
        contactPhoto1 = bmp;
    }

    public void setContactPhoto2(final Bitmap bmp ){
        contactPhoto2 = bmp;
    }

    public void setContactPhoto3(final Bitmap bmp ){
        contactPhoto3 = bmp;
    }

    public void setContactPhoto4(final Bitmap bmp ){
        contactPhoto4 = bmp;
    }

    /**
     * Null-tolerant equality: two nulls are equal, and a null on one side only makes them differ.
     */
    private static boolean equalsSafe(final Object a, final Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Only a real change to the subject refreshes the content description. The read argument is
     * not stored here.
     */
    public void setSubjectAndSnippet(final String subject, final String snippet, final boolean read) {
        // Skipping equal values avoids rebuilding the accessibility description when the same text
        // is bound again.
        if (!equalsSafe(this.subject, subject)) {
            this.subject = subject;

            updateContentDescription();
        }

        if (!equalsSafe(this.snippet, snippet)) {
            this.snippet = snippet;
        }
    }

    long timestamp = 0;

    /**
     * Formats only when the value changes. Because the field starts at 0, a first call with 0
     * leaves timestampText as "".
     */
    public void setTimestamp(final long timestamp) {
        if (this.timestamp != timestamp) {
            this.timestampText = TimeFormatter.formatTimestamp(context, timestamp);

            this.timestamp = timestamp;
        }
    }

    /**
     * Count shown in the badge. The badge and the 2x2 avatar grid appear only when it is above 1.
     */
    public int mailNumber = 0;
    public void setMailNumber(final int mailNumber) {
        if(this.mailNumber != mailNumber) {
            // The string is cached so onDraw can measure and draw it without converting on every
            // frame.
            this.mailNumberText = String.valueOf(mailNumber);
            this.mailNumber = mailNumber;
        }
    }

    /**
     * Delegates to ListItemLayout, so the row height depends only on width and multiLine.
     */
    private int computeItemHeight(int width) {
        return ListItemLayout.getItemHeight(this.context, width, this.multiLine);
    }

    /**
     * Fits subject and snippet into the space left for them and stores the results in subjectText
     * and snippetText. onDraw calls it right after rebuilding the layout.
     */
    private void layoutTexts() {
        // Layout mail number text
        int mailNumberTextWidth = 0;
        int textContentWidth = layout.contentWidth;
        // A badge takes its text width plus a margin on each side out of the subject area. For
        // example, contentWidth 600, text width 20 and badgeMargin 8 leave 564.
        if(mailNumber > 1) {
            mailNumberPaint.setTextSize(layout.mailNumberTextSize);
            mailNumberTextWidth = (int) mailNumberPaint.measureText(mailNumberText, 0, mailNumberText.length());
            textContentWidth = layout.contentWidth - mailNumberTextWidth
                    - badgeMargin * 2;
        }

        // Set again even when no badge is drawn, so later measurements of the badge paint use this
        // layout's size.
        mailNumberPaint.setTextSize(layout.mailNumberTextSize);

        // The subject ends where the badge begins. It spans from subjectLeft to the reduced
        // content width.
        int subjectMaxWidth = textContentWidth - layout.subjectLeft;
        // Setup and layout subject and snippet
        textPaint.setTextSize(layout.subjectTextSize);

        // Unread rows use the bold paint. Since the paints are shared, color and size must be set
        // before ellipsize measures with them.
        final int subjectColor = identityColor(isRead ? subjectColorRead : subjectColorUnread);
        final TextPaint paint = isRead ? textPaint : boldTextPaint;// Paint for the subject line.
        paint.setTextSize(layout.subjectTextSize);
        paint.setColor(subjectColor);

        // Layout the subject
        CharSequence tempText = null;
        tempText = TextUtils.isEmpty(subject) ? noSubjectText : subject;
        // The ellipsis is cut at END, so a long subject keeps its start and ends in an ellipsis
        // within subjectMaxWidth pixels.
        subjectText = TextUtils.ellipsize(tempText, paint, subjectMaxWidth,
                TextUtils.TruncateAt.END);

        // Layout the snippet
        textPaint.setTextSize(layout.snippetTextSize);
        tempText = TextUtils.isEmpty(snippet) ? noSnippetText : snippet;
        // The snippet always uses the plain paint and the layout's fixed snippet width. Its width
        // is not reduced by the mail-number badge.
        snippetText = TextUtils.ellipsize(tempText, textPaint, layout.snippetWidth,
                TextUtils.TruncateAt.END);

        // Paint for the sender.
        final TextPaint sendersPaint = isRead ? textPaint : boldTextPaint;
        final int senderXpos = layout.senderLeft;
        sendersPaint.setTextSize(layout.senderTextSize);
        sendersPaint.setColor(identityColor(isRead ? sendersColorRead : sendersColorUnread));
    }

    // use alimei util to add keyword highlight
    private void applyKeywordHighlight() {
        // Runs only when a keyword was bound. On an IOException the fields already converted keep
        // their new text and the rest stay as they were.
        if (!TextUtils.isEmpty(keyword)) {
            try {
                // Must run after ellipsizing, because it replaces the ellipsized text with
                // converted text that is then handed to the StaticLayouts.
                senderText = CharsetConverter.convert(senderText.toString(), keyword, false);
                subjectText = CharsetConverter.convert(subjectText.toString(), keyword, false);
                snippetText = CharsetConverter.convert(snippetText.toString(), keyword, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Re-use the saved measured width and height unless a width spec is given.
        if (widthMeasureSpec != 0 || measuredWidth == 0) {
            // A zero width spec reuses the saved size. Any other spec, or the first pass,
            // recomputes width, row height and height.
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Check to see if the row should change heights, based on the width of the row
            final int h = computeItemHeight(measuredWidth);
            // Updated only when the value changes, and measureDimension then reads it to pick the
            // fallback height.
            if (h != measuredRowHeight) {
                measuredRowHeight = h;
            }

            // The height follows the parent's spec when it is exact. Otherwise it falls back to a
            // fixed dimension resource.
            measuredHeight = measureDimension(heightMeasureSpec, measuredRowHeight);
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * EXACTLY returns the spec size. Otherwise the height is listItemHeight when the row height is
     * 0 and actionHeight otherwise, capped by the spec size under AT_MOST. For example, AT_MOST
     * 300 with actionHeight 400 gives 300.
     */
    private int measureDimension(int measureSpec, int mMeasuredRowHeight) {
        int measureMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result;
        if (measureMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (mMeasuredRowHeight == 0) {
                result = listItemHeight;
            } else {
                result = actionHeight;
            }
            if (measureMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // No children are laid out. All positions come from the ListItemLayout built in onDraw.
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * A null address or a null address string hashes "", so all such rows share one color.
     */
    private int colorFor(AddressModel address) {
        String key = (address == null || address.address == null) ? "" : address.address;
        // The key is trimmed and lower-cased so case or stray spaces do not change the color. The
        // remainder can be negative, so abs maps it into 0..6. A hash of -10 gives -3, then 3,
        // which is the fourth color.
        return Color.parseColor(AVATAR_COLORS[Math.abs(key.trim().toLowerCase().hashCode() % AVATAR_COLORS.length)]);
    }

    /**
     * Returns the color unchanged. Every color passes through here before being set on a paint.
     */
    private int identityColor(int color) {
        return color;
    }

    /**
     * Gives the first UTF-16 char of the alias, or of the address when the alias is empty. It
     * gives "" for a null model or when both are empty.
     */
    public String initialOf(AddressModel addr) {
        String result;
        if (addr == null) {
            result = "";
        } else {
            final String alias = addr.alias;
            final String address = addr.address;
            if (!TextUtils.isEmpty(alias)) {
                result = alias.substring(0, 1);
            } else {
                result = TextUtils.isEmpty(address) ? "" : address.substring(0, 1);
            }
        }
        return result;
    }

    /**
     * Initial for the single large avatar. A non-empty value also enables the contact-card tap,
     * and null in multi-address mode selects the 2x2 grid.
     */
    private String avatarInitial = "";

    /**
     * Reused scratch rects for avatar and button bounds, so no Rect is allocated per frame.
     */
    private Rect contactRect;
    private Rect actionRect;

    /**
     * One drawable is shared by all three buttons. Its bounds are reset before each of them is
     * drawn.
     */
    private Drawable actionBackground;

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(final Canvas canvas) {
        // The layout is rebuilt on every draw from the width saved in onMeasure. The touch
        // listener's hit boxes therefore always match the last frame drawn.
        layout = ListItemLayout.create(this.context, measuredWidth, this.multiLine);
        // Must follow the layout rebuild, since the text widths and sizes come from the new
        // layout.
        layoutTexts();

        // Draw highlight
        if (highlightPaint != null) {
            // An optional full-row highlight is painted first so everything else draws on top of
            // it.
            canvas.drawRect(layout.highlightX, layout.highlightY, layout.highlightX
                            + layout.highlightWidth, layout.highlightY + layout.highlightHeight,
                    highlightPaint
            );
        }

        // Draw from right to left - date, star, attachment, label, reminder, invite
        int rightPosition = layout.dateRight;

        // Layout date text
        dateTextPaint.setTextSize(layout.dateTextSize);
        dateTextPaint.setColor(isRead ? dateColorRead : dateColorUnread);
        final int timestampWidth = (int) dateTextPaint.measureText(
                timestampText, 0, timestampText.length());

        // rightPosition is a cursor moving left. For example, dateRight 700 minus a 60-pixel date
        // gives 640, and each icon drawn below moves it further left.
        rightPosition -= timestampWidth;

        canvas.drawText(
                timestampText, 0, timestampText.length(),
                rightPosition, layout.dateTop - layout.dateBaselineOffset, dateTextPaint
        );

        // Each shown icon moves the cursor by layout.iconSpacing and draws at the new position.
        // Hidden icons take no space.
        if (showStar) {
            rightPosition -= layout.iconSpacing;
            canvas.drawBitmap(starBitmap, rightPosition, layout.iconTop, null);
        }

        if (showAttachment) {
            rightPosition -= layout.iconSpacing;
            canvas.drawBitmap(attachmentBitmap, rightPosition, layout.iconTop, null);
        }

        // Only the first label is shown. Its color comes from the account's label model, and the
        // tag is drawn only when the model is found.
        if(hasLabels) {
            final String accountName = this.accountName;
            final String labelName = labelNames.get(0);
            // An account name that is empty or null is passed here unchanged.
            LabelModel label = AlimeiSdk.getMailApiForAccount(accountName).getLabelModel(labelName);
            if (label != null) {
                // Room is taken for the tag width and then a badge margin to its left. When the
                // label model is null no space is taken.
                rightPosition -= layout.labelWidth;
                final int color = label.getColor();
                tagDrawable.setColor(color);
                tagDrawable.setBounds(rightPosition, layout.labelTop,
                        rightPosition + layout.labelWidth,
                        layout.labelTop + layout.labelHeight);
                tagDrawable.draw(canvas);
                rightPosition -= badgeMargin;
            }
        }

        // The reminder and invite badges each take layout.badgeWidth, and the invite badge ends up
        // leftmost of the right-hand icons.
        if(showReminder) {
            rightPosition -= layout.badgeWidth;
            canvas.drawBitmap(reminderBitmap, rightPosition, layout.iconTop, null);
        }

        if (showInvite) {
            rightPosition -= layout.badgeWidth;
            canvas.drawBitmap(inviteBadgeBitmap, rightPosition, layout.iconTop, null);
        }

        final TextPaint paint = isRead ? textPaint : boldTextPaint;
        paint.setColor(identityColor(isRead ? sendersColorRead : sendersColorUnread));
        paint.setTextSize(layout.senderTextSize);

        int readWidth = 0;
        if (isRead) {
            // On read rows the sender text starts further left, by layout.readIndentX.
            readWidth = layout.readIndentX;
        }

        // Whatever space the right-hand icons left over becomes the sender's width, from
        // senderXpos to rightPosition.
        final int senderXpos = layout.senderX - readWidth;

        final CharSequence tempText = TextUtils.isEmpty(senderName) ? noSenderText : senderName;
        // Ellipsizing here uses the final cursor, so more visible icons mean a shorter sender
        // name.
        senderText = TextUtils.ellipsize(tempText, paint, rightPosition - senderXpos,
                TextUtils.TruncateAt.END);

        if (multiLine) {
            // Keyword conversion runs only in multi-line mode, because only that path draws
            // through StaticLayout. The single-line drawText calls use the unconverted text.
            applyKeywordHighlight();
            // The StaticLayout draws at the origin, so the canvas is moved to the sender position
            // and moved back afterwards, leaving the later steps unaffected.
            final StaticLayout sender = new StaticLayout(senderText, paint, rightPosition
                    - senderXpos, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

            canvas.translate(senderXpos, layout.senderTop);
            sender.draw(canvas);
            canvas.translate(-senderXpos, -layout.senderTop);
        } else {
            // Single-line text is drawn on a baseline, found by subtracting the layout's baseline
            // offset from the top.
            canvas.drawText(senderText, 0, senderText.length(), senderXpos,
                    layout.senderTop - layout.senderBaselineOffset, paint
            );
        }

        // Starts as the full content width and shrinks by the same badge rule as in layoutTexts,
        // so the subject width here matches its ellipsized width.
        int textContentWidth = layout.contentWidth;

        // Draw mail number marker
        if(mailNumber > 1) {
            mailNumberPaint.setTextSize(layout.mailNumberTextSize);

            // The badge's upper edge lies mailNumberHeight minus mailNumberTextInset above
            // mailNumberTop.
            int textAscent = layout.mailNumberHeight - layout.mailNumberTextInset;
            int mailNumberTextWidth = (int) mailNumberPaint.measureText(mailNumberText, 0, mailNumberText.length());
            textContentWidth = layout.contentWidth - mailNumberTextWidth
                    - badgeMargin * 2;

            // The badge box runs from the reduced content width to the content right edge, with
            // rounded corners of the density-scaled radii.
            int top = layout.mailNumberTop - textAscent;
            int right = layout.contentWidth;
            int bottom = top + layout.mailNumberHeight;

            mailNumberPaint.setColor(mailNumberBackground);
            mailNumberRect.set(textContentWidth, top, right, bottom);
            canvas.drawRoundRect(mailNumberRect, badgeRadiusX, badgeRadiusY, mailNumberPaint);

            mailNumberPaint.setColor(Color.WHITE);
            Paint.FontMetricsInt fmi = mailNumberPaint.getFontMetricsInt();
            // Centers the text vertically in the badge. For height 40, font top -30 and bottom 8,
            // (40 - 38) / 2 is 1, and subtracting the top puts the baseline 31 pixels below the
            // badge top.
            int yTextPosition = top + (layout.mailNumberHeight - fmi.bottom + fmi.top) / 2 - fmi.top;
            // The text starts one margin inside the badge's left edge, which matches the two
            // margins reserved around the text width.
            canvas.drawText(mailNumberText, 0, mailNumberText.length(),
                    textContentWidth + badgeMargin, yTextPosition, mailNumberPaint);
        }

        final int subjectXpos = layout.subjectLeft;
        // Must match the width used when layoutTexts ellipsized the subject, or the wrapped text
        // would break at a different place.
        final int subjectMaxWidth = textContentWidth - subjectXpos;

        final int subjectColor = identityColor(
                isRead ? subjectColorRead : subjectColorUnread
        );

        final TextPaint subjectPaint = isRead ? textPaint : boldTextPaint;
        subjectPaint.setTextSize(layout.subjectTextSize);
        subjectPaint.setColor(subjectColor);

        // paint and subjectPaint are the same shared object chosen by isRead, so the multi-line
        // subject uses the size and color set just above.
        if (multiLine) {
            final StaticLayout subject = new StaticLayout(subjectText, paint,
                    subjectMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false
            );

            canvas.translate(layout.subjectLeft, layout.subjectTop);
            subject.draw(canvas);
            canvas.translate(-layout.subjectLeft, -layout.subjectTop);
        } else {
            canvas.drawText(subjectText.toString(), 0, subjectText.length(), subjectXpos,
                    layout.subjectTop - layout.subjectBaselineOffset, subjectPaint
            );
        }

        final int snippetXpos = layout.subjectLeft;
        final int snippetMaxWidth = layout.snippetWidth;
        final int snippetColor = identityColor(
                isRead ? snippetColorRead : snippetColorUnread);

        // The typeface is set back to default here, since the shared plain paint also serves
        // sender and subject text on read rows.
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(layout.snippetTextSize);
        textPaint.setColor(snippetColor);

        // The snippet is drawn at subjectLeft, so it lines up with the subject in both modes.
        if (multiLine) {
            final StaticLayout snippet = new StaticLayout(snippetText, textPaint, snippetMaxWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1, 0, false
            );

            canvas.translate(snippetXpos, layout.snippetTop);
            snippet.draw(canvas);
            canvas.translate(-snippetXpos, -layout.snippetTop);
        } else {
            canvas.drawText(snippetText, 0, snippetText.length(), snippetXpos,
                    layout.snippetTop - layout.snippetBaselineOffset, textPaint
            );
        }

        Bitmap unreadBitmapToDraw = null;
        // The unread marker is drawn only for unread rows, and always at the layout's fixed unread
        // position.
        if (!isRead) {
            unreadBitmapToDraw = unreadBitmap;
        }

        // A reply or forward flag draws the reply token at its fixed layout spot. The unread
        // marker is still drawn with it when the row is unread.
        if(showReply || showForward) {
            int replyOffset = layout.replyOffset;
            int replyWidth = badgeMargin;
            int xPos = rightPosition - replyOffset - replyWidth;
            canvas.drawBitmap(replyTokenBitmap, layout.replyTokenX, layout.replyTokenY, null);
            if(unreadBitmapToDraw != null) {
                canvas.drawBitmap(unreadBitmapToDraw, layout.unreadX, layout.unreadY, null);
            }
        } else if (unreadBitmapToDraw != null) {
            canvas.drawBitmap(unreadBitmapToDraw, layout.unreadX, layout.unreadY, null);
        }

        // With more than one mail, a non-empty avatarInitial gives one large avatar. A null or
        // empty one gives a 2x2 grid of half-size avatars, one per bound address.
        if(mailNumber > 1) {
            if (!TextUtils.isEmpty(avatarInitial)) {

                if (contactPhoto != null) {

                    canvas.drawBitmap(contactPhoto, layout.photoX, layout.photoY, null);
                } else {
                    int defaultBmpW = contactPhotoDefault.getWidth();
                    int defaultBmpH = contactPhotoDefault.getHeight();

                    // With no photo, a circle of radius half the default bitmap's height is filled
                    // in the sender color, and the initial is centered inside it.
                    final int radius = defaultBmpH >> 1;
                    int cx = (defaultBmpW >> 1) + layout.photoX;
                    int cy = layout.photoY + radius;
                    canvas.drawCircle(cx, cy, radius, avatarPaint);
                    float initialTextWidth = avatarTextPaint.measureText(avatarInitial);

                    contactRect.set(layout.photoX, layout.photoY, layout.photoX + defaultBmpW, layout.photoY + defaultBmpH);
                    Paint.FontMetricsInt fmi = avatarTextPaint.getFontMetricsInt();
                    // Same baseline centering as the badge. It puts the middle of the font's
                    // top-to-bottom box at the middle of the avatar rect.
                    int bl = contactRect.top + ((contactRect.bottom - contactRect.top - fmi.bottom + fmi.top) >> 1) - fmi.top;
                    canvas.drawText(avatarInitial, contactRect.centerX() - initialTextWidth / 2, bl, avatarTextPaint);
                }
            } else {
                //sender1
                if (contactPhoto1 != null && !TextUtils.isEmpty(senderInitials[0])) {

                    // Grid slots are squares half the default width wide. The height also uses the
                    // width, so a slot stays square even if the default bitmap is not.
                    int defaultBmpW = contactPhotoDefault.getWidth() >> 1;
                    int defaultBmpH = contactPhotoDefault.getWidth() >> 1;

                    contactRect.set(layout.photo1X, layout.photo1Y, layout.photo1X + defaultBmpW, layout.photo1Y + defaultBmpH);
                    canvas.drawBitmap(contactPhoto1, null, contactRect, null);
                } else if (!TextUtils.isEmpty(senderInitials[0])) {
                    // Without a photo the slot shows a circle in this sender's own color with the
                    // small initial. If the slot has no initial at all, a plain placeholder circle
                    // is drawn instead.
                    int defaultBmpW = contactPhotoDefault.getWidth() >> 1;
                    int defaultBmpH = contactPhotoDefault.getWidth() >> 1;

                    final int radius = defaultBmpH >> 1;
                    int cx = (defaultBmpW >> 1) + layout.photo1X;
                    int cy = layout.photo1Y + radius;
                    canvas.drawCircle(cx, cy, radius, firstAvatarPaint);
                    float initialTextWidth = avatarInitialPaint.measureText(senderInitials[0]);

                    contactRect.set(layout.photo1X, layout.photo1Y, layout.photo1X + defaultBmpW, layout.photo1Y + defaultBmpH);
                    Paint.FontMetricsInt fmi = avatarInitialPaint.getFontMetricsInt();
                    int bl = contactRect.top + ((contactRect.bottom - contactRect.top - fmi.bottom + fmi.top) >> 1) - fmi.top;
                    canvas.drawText(senderInitials[0], contactRect.centerX() - initialTextWidth / 2, bl, avatarInitialPaint);
                } else {
                    int defaultBmpW = contactPhotoDefault.getWidth() >> 1;

                    // Shifting twice gives a quarter of the default width, which is half the slot
                    // size, so the placeholder circle fills the slot.
                    final int radius = contactPhotoDefault.getWidth() >> 1 >> 1;
                    int cx = (defaultBmpW >> 1) + layout.photo1X;
                    int cy = layout.photo1Y + radius;
                    canvas.drawCircle(cx, cy, radius, placeholderPaint);
                }


                //sender2
                if (contactPhoto2 != null && !TextUtils.isEmpty(senderInitials[1])) {
                    int defaultBmpW = contactPhotoDefault.getWidth() >> 1;
                    int defaultBmpH = contactPhotoDefault.getWidth() >> 1;

                    contactRect.set(layout.photo2X, layout.photo2Y, layout.photo2X + defaultBmpW, layout.photo2Y + defaultBmpH);
                    canvas.drawBitmap(contactPhoto2, null, contactRect, null);
                } else if (!TextUtils.isEmpty(senderInitials[1])) {
                    int defaultBmpW = contactPhotoDefault.getWidth() >> 1;
                    int defaultBmpH = contactPhotoDefault.getWidth() >> 1;

                    final int radius = defaultBmpH >> 1;
                    int cx = (defaultBmpW >> 1) + layout.photo2X;
                    int cy = layout.photo2Y + radius;
                    canvas.drawCircle(cx, cy, radius, secondAvatarPaint);
                    float initialTextWidth = avatarInitialPaint.measureText(senderInitials[1]);

                    contactRect.set(layout.photo2X, layout.photo2Y, layout.photo2X + defaultBmpW, layout.photo2Y + defaultBmpH);
                    Paint.FontMetricsInt fmi = avatarInitialPaint.getFontMetricsInt();
                    int bl = contactRect.top + ((contactRect.bottom - contactRect.top - fmi.bottom + fmi.top) >> 1) - fmi.top;
                    canvas.drawText(senderInitials[1], contactRect.centerX() - initialTextWidth / 2, bl, avatarInitialPaint);
                } else {
                    int defaultBmpW = contactPhotoDefault.getWidth() >> 1;

                    final int radius = contactPhotoDefault.getWidth() >> 1 >> 1;
                    int cx = (defaultBmpW >> 1) + layout.photo2X;
                    int cy = layout.photo2Y + radius;
                    canvas.drawCircle(cx, cy, radius, placeholderPaint);
                }


                //sender3
                if (contactPhoto3 != null && !TextUtils.isEmpty(senderInitials[2])) {
                    int defaultBmpW = contactPhotoDefault.getWidth() >> 1;
                    int defaultBmpH = contactPhotoDefault.getWidth() >> 1;

                    contactRect.set(layout.photo3X, layout.photo3Y, layout.photo3X + defaultBmpW, layout.photo3Y + defaultBmpH);
                    canvas.drawBitmap(contactPhoto3, null, contactRect, null);
                } else if (!TextUtils.isEmpty(senderInitials[2])) {
                    int defaultBmpW = contactPhotoDefault.getWidth() >> 1;
                    int defaultBmpH = contactPhotoDefault.getWidth() >> 1;

                    final int radius = defaultBmpH >> 1;
                    int cx = (defaultBmpW >> 1) + layout.photo3X;
                    int cy = layout.photo3Y + radius;
                    canvas.drawCircle(cx, cy, radius, thirdAvatarPaint);
                    float initialTextWidth = avatarInitialPaint.measureText(senderInitials[2]);

                    contactRect.set(layout.photo3X, layout.photo3Y, layout.photo3X + defaultBmpW, layout.photo3Y + defaultBmpH);
                    Paint.FontMetricsInt fmi = avatarInitialPaint.getFontMetricsInt();
                    int bl = contactRect.top + ((contactRect.bottom - contactRect.top - fmi.bottom + fmi.top) >> 1) - fmi.top;
                    canvas.drawText(senderInitials[2], contactRect.centerX() - initialTextWidth / 2, bl, avatarInitialPaint);
                } else {
                    int defaultBmpW = contactPhotoDefault.getWidth() >> 1;

                    final int radius = contactPhotoDefault.getWidth() >> 1 >> 1;
                    int cx = (defaultBmpW >> 1) + layout.photo3X;
                    int cy = layout.photo3Y + radius;
                    canvas.drawCircle(cx, cy, radius, placeholderPaint);
                }


                //sender4
                if (contactPhoto4 != null && !TextUtils.isEmpty(senderInitials[3])) {
                    int defaultBmpW = contactPhotoDefault.getWidth() >> 1;
                    int defaultBmpH = contactPhotoDefault.getWidth() >> 1;

                    contactRect.set(layout.photo4X, layout.photo4Y, layout.photo4X + defaultBmpW, layout.photo4Y + defaultBmpH);
                    canvas.drawBitmap(contactPhoto4, null, contactRect, null);
                } else if (!TextUtils.isEmpty(senderInitials[3])) {
                    int defaultBmpW = contactPhotoDefault.getWidth() >> 1;
                    int defaultBmpH = contactPhotoDefault.getWidth() >> 1;

                    final int radius = defaultBmpH >> 1;
                    int cx = (defaultBmpW >> 1) + layout.photo4X;
                    int cy = layout.photo4Y + radius;
                    canvas.drawCircle(cx, cy, radius, fourthAvatarPaint);
                    float initialTextWidth = avatarInitialPaint.measureText(senderInitials[3]);

                    contactRect.set(layout.photo4X, layout.photo4Y, layout.photo4X + defaultBmpW, layout.photo4Y + defaultBmpH);
                    Paint.FontMetricsInt fmi = avatarInitialPaint.getFontMetricsInt();
                    int bl = contactRect.top + ((contactRect.bottom - contactRect.top - fmi.bottom + fmi.top) >> 1) - fmi.top;
                    canvas.drawText(senderInitials[3], contactRect.centerX() - initialTextWidth / 2, bl, avatarInitialPaint);
                } else {
                    int defaultBmpW = contactPhotoDefault.getWidth() >> 1;

                    final int radius = contactPhotoDefault.getWidth() >> 1 >> 1;
                    int cx = (defaultBmpW >> 1) + layout.photo4X;
                    int cy = layout.photo4Y + radius;
                    canvas.drawCircle(cx, cy, radius, placeholderPaint);
                }


            }
        } else {
            // Single-mail rows always use the single large avatar, whatever mode bind ran in.
            if (contactPhoto != null) {
                canvas.drawBitmap(contactPhoto, layout.photoX, layout.photoY, null);
            } else {
                int defaultBmpW = contactPhotoDefault.getWidth();
                int defaultBmpH = contactPhotoDefault.getHeight();

                final int radius = defaultBmpH >> 1;
                final int cx = (defaultBmpW >> 1) + layout.photoX;
                final int cy = layout.photoY + radius;
                canvas.drawCircle(cx, cy, radius, avatarPaint);
                float initialTextWidth = avatarTextPaint.measureText(avatarInitial);

                contactRect.set(layout.photoX, layout.photoY, layout.photoX + defaultBmpW, layout.photoY + defaultBmpH);
                Paint.FontMetricsInt fmi = avatarTextPaint.getFontMetricsInt();
                int bl = contactRect.top + ((contactRect.bottom - contactRect.top - fmi.bottom + fmi.top) >> 1) - fmi.top;
                canvas.drawText(avatarInitial, contactRect.centerX() - initialTextWidth / 2, bl, avatarTextPaint);
            }
        }

        // In threaded mode the checkmark marks a row whose thread the adapter reports as expanded.
        if(adapter != null && adapter.isThreadedMode() && adapter.isExpanded(threadId)) {
            canvas.drawBitmap(checkmarkBitmap, layout.checkmarkX, layout.checkmarkY, null);
        }

        // The buttons are drawn after all other content, so they stay on top.
        drawActionButtons(canvas);

        if (dividerVisible) {
            // The divider sits on the bottom pixel row and is offset by scrollX, so it stays fixed
            // in view coordinates when the view scrolls.
            int dividerStartX = getScrollX() + contentLeftInset;
            int dividerY = getHeight() - 1;
            canvas.drawLine(dividerStartX, dividerY, getScrollX() + getWidth(), dividerY,
                    dividerPaint);
        }
    }

    /**
     * Draws each of the three RSVP buttons as background plus centered label, using the same rects
     * the touch listener tests against.
     */
    private void drawActionButtons(Canvas canvas) {
        Paint.FontMetricsInt fmi = actionTextPaint.getFontMetricsInt();
        Rect rect = actionRect;
        int top, pos;
        rect.set(layout.acceptX, layout.acceptY,
                layout.acceptX + layout.acceptWidth, layout.acceptY + layout.acceptHeight);
        actionBackground.setBounds(rect);
        actionBackground.draw(canvas);
        // The baseline is computed once from the accept rect and reused, so all three labels share
        // one baseline. They are centered only when the three rects share top and height.
        top = rect.top + ((rect.bottom - rect.top - fmi.bottom + fmi.top) >> 1) - fmi.top;
        pos = rect.centerX();
        canvas.drawText(acceptLabel, pos, top, actionTextPaint);
        // The shared rect and drawable are reset for each button. Reusing them without the new
        // bounds would paint over the previous button.
        rect.set(layout.rejectX, layout.rejectY,
                layout.rejectX + layout.rejectWidth, layout.rejectY + layout.rejectHeight);
        actionBackground.setBounds(rect);
        actionBackground.draw(canvas);
        pos = rect.centerX();
        canvas.drawText(rejectLabel, pos, top, actionTextPaint);
        rect.set(layout.tentativeX, layout.tentativeY,
                layout.tentativeX + layout.tentativeWidth, layout.tentativeY + layout.tentativeHeight);
        actionBackground.setBounds(rect);
        actionBackground.draw(canvas);
        pos = rect.centerX();
        canvas.drawText(tentativeLabel, pos, top, actionTextPaint);
    }

    /**
     * Binds one row. It stores the adapter, mode, sender and keyword, picks avatar colors and
     * initials, then invalidates. Text, time and counts come from the separate setters.
     */
    public void bind(MessageListAdapter messageListAdapter, boolean secondarySecire, AddressModel addressFinal, ArrayList<AddressModel> addresses, boolean multiLine, String keyword) {
        adapter = messageListAdapter;
        this.multiLine = multiLine;
        senderAddress = addressFinal;
        this.keyword = keyword;
        // The paint fields are initialized where declared, so these null checks only matter if a
        // field was cleared.
        if(avatarPaint == null){
            avatarPaint = new Paint();
        }
        avatarPaint.setAntiAlias(true);
        avatarPaint.setColor(colorFor(addressFinal));
        if(placeholderPaint == null){
            placeholderPaint = new Paint();
        }
        placeholderPaint.setAntiAlias(true);
        placeholderPaint.setColor(contactDefaultBgColor);


        // In secondary mode, one address yields a single avatar initial. Any other count gives
        // null, which makes onDraw use the 2x2 grid when mailNumber is above 1.
        if(secondarySecire) {
            if(addresses.size() == 1) {
                avatarInitial = initialOf(addresses.size() > 0 ? addresses.get(0) : null);
            } else {
                // Null rather than "" also disables the contact-card tap, since isEmpty treats
                // both alike.
                avatarInitial = null;
            }

            // Up to four addresses fill the slots in order. Missing ones become "" through
            // initialOf(null), so their slots show placeholder circles.
            senderInitials[0] = initialOf(addresses.size() > 0 ? addresses.get(0) : null);
            senderInitials[1] = initialOf(addresses.size() > 1 ? addresses.get(1) : null);
            senderInitials[2] = initialOf(addresses.size() > 2 ? addresses.get(2) : null);
            senderInitials[3] = initialOf(addresses.size() > 3 ? addresses.get(3) : null);

            firstAvatarPaint.setAntiAlias(true);
            secondAvatarPaint.setAntiAlias(true);
            thirdAvatarPaint.setAntiAlias(true);
            fourthAvatarPaint.setAntiAlias(true);
            // Missing addresses pass null and get the color for the empty key. Those slots draw
            // only placeholder circles, though, so that color is not seen.
            firstAvatarPaint.setColor(colorFor(addresses.size()  > 0 ? addresses.get(0) : null));
            secondAvatarPaint.setColor(colorFor(addresses.size() > 1 ? addresses.get(1) : null));
            thirdAvatarPaint.setColor(colorFor(addresses.size() > 2 ? addresses.get(2) : null));
            fourthAvatarPaint.setColor(colorFor(addresses.size() > 3 ? addresses.get(3) : null));
        }else {
            // The single-avatar initial comes from the sender address passed in, not from the
            // address list.
            avatarInitial = initialOf(addressFinal);
        }

        // Requests a redraw so onDraw can rebuild the layout with the new mode and colors.
        invalidate();
    }

    /**
     * Fills the event with this row's class, package and content description in place of any child
     * content.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        event.setClassName(getClass().getName());
        event.setPackageName(getContext().getPackageName());
        event.setEnabled(true);
        event.setContentDescription(getContentDescription());
        // Returning true marks the event as fully populated, so no further population takes place.
        return true;
    }

    /**
     * Spoken text is the localized prefix plus the subject, or the empty-message text when there
     * is no subject.
     */
    private void updateContentDescription() {
        if(!TextUtils.isEmpty(subject)) {
            setContentDescription(subjectPrefix + subject);
        } else {
            setContentDescription(emptyDescription);
        }
    }

    private boolean dividerVisible = false;

    /**
     * Only stores the flag. The change shows on the next draw, since nothing here calls
     * invalidate.
     */
    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
    }
}

/*
 * Renders one message-list row from a database cursor row that may carry calendar data, with
 * accept, decline or tentative tokens. The first construction fills the static labels, colors,
 * bitmaps, contact controller, tokenizer and divider insets, and every later row shares them.
 * onFinishInflate caches the child views, and bind must come after it because it writes into those
 * views on each call. bind reads fixed cursor column indexes, turns flag bits into icons, fills
 * time and location from the calendar column, and asks the contact controller for the sender
 * photo. dispatchDraw adds a divider line, and a touch listener on the photo opens a contact
 * popup.
 */
package com.alibaba.cloudmail.messagelist;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.ViewFinder;
import com.alibaba.cloudmail.contacts.ContactController;
import com.alibaba.cloudmail.util.AddressUtils;
import com.alibaba.cloudmail.view.ContactPopup;
import com.android.emailcommon.mail.a;
import com.android.emailcommon.mail.j;
import com.android.emailcommon.utility.m;

/**
 * Message list item for a meeting invitation that has been answered
 * (accepted, declined or tentative).
 */
public class MessageInviteProcessedItem extends LinearLayout {

    /**
     * Fallback texts shown when the sender, subject or location comes out empty.
     */
    private static String noSenderLabel;
    private static String noSubjectLabel;
    private static String noLocationLabel;

    /**
     * Each read/unread pair is chosen by the read state in bind. The subject pair and the date
     * pair each come from a single color resource, so among these only the sender color changes
     * with read state.
     */
    private static int subjectReadColor;
    private static int subjectUnreadColor;

    private static int snippetReadColor;
    private static int snippetUnreadColor;

    private static int sendersReadColor;
    private static int sendersUnreadColor;

    private static int dateReadColor;
    private static int dateUnreadColor;

    /**
     * Shared photo loader used by every row; it is obtained once from the first Context.
     */
    private static ContactController contactController;

    private static Bitmap defaultContactPhoto;

    /**
     * divider bitmap, sourceRect and destRect are shared by all rows; destRect is overwritten on
     * every draw.
     */
    private static Bitmap dividerBitmap;

    private static Rect sourceRect;

    private static Rect destRect;

    /**
     * Guards the one-time static setup; once true, later instances skip it even when built with
     * another Context.
     */
    private static boolean initialized = false;

    /**
     * Starts in dp and is replaced in place by its pixel value on first construction, e.g. 60 at
     * density 2.0 becomes 120.
     */
    private static int leftInset = 60;

    private static int rightInset = 10;

    /**
     * messageId, mailboxId and accountId are public and overwritten from cursor columns 0 to 2 on
     * every bind.
     */
    public long messageId;

    public long mailboxId;

    public long accountId;

    public boolean selected;

    private boolean read;

    private boolean starred = false;

    private boolean hasAttachment = false;

    /**
     * Overwritten from flag bit 0x4 in every bind, so the initial value matters only before the
     * first bind.
     */
    private boolean hasInviteFlag = true;

    private boolean replyFlag = false;

    private boolean forwardFlag = false;

    private boolean hasReminder;

    private ImageView readStatusIcon;

    private ImageView starIcon;

    private TextView senderText;

    private TextView subjectText;

    private TextView dateText;

    private ImageView paperclipIcon;

    private ImageView acceptStatusIcon;

    private ImageView contactPhotoView;

    private long timestamp;

    private String subject;

    private String fromAddress;

    /**
     * Raw cursor column 18; when null, the time text stays empty and the location shows its
     * fallback label.
     */
    private String calendarData;

    public String searchText;

    public int highlightMode;

    private String displayName;

    private ImageView replyStateIcon;

    private TextView timeText;

    private ImageView reminderIcon;

    private TextView locationText;

    /**
     * One instance shared by every row, so each bind loads it with that row's calendarData before
     * reading keys.
     */
    private static j tokenizer;

    public MessageInviteProcessedItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Initialize shared resources once
        if (!initialized) {
            // Everything set in this block is static, so it stays loaded after this view is gone
            // and comes from whichever Context arrived first.
            Resources res = context.getResources();
            noSenderLabel = res.getString(R.string.message_no_sender);
            noSubjectLabel = res.getString(R.string.message_no_subject);
            noLocationLabel = res.getString(R.string.no_location_label);
            subjectReadColor = res.getColor(R.color.new_list_item_subject_text_color);
            subjectUnreadColor = res.getColor(R.color.new_list_item_subject_text_color);
            snippetReadColor = res.getColor(R.color.new_list_item_snippet_text_color);
            snippetUnreadColor = res.getColor(R.color.new_list_item_snippet_text_color);
            sendersReadColor = res.getColor(R.color.senders_text_color_read);
            sendersUnreadColor = res.getColor(R.color.senders_text_color_unread);
            dateReadColor = res.getColor(R.color.new_list_item_date_text_color);
            dateUnreadColor = res.getColor(R.color.new_list_item_date_text_color);

            defaultContactPhoto = BitmapFactory.decodeResource(res,
                    R.drawable.alm_default_contact_photo);

            contactController = ContactController.getInstance(context);
            tokenizer = new j(null);

            // divider bitmap drawn at the bottom of each item
            dividerBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.list_line);
            // convert to px
            leftInset = toPx(leftInset);
            rightInset = toPx(rightInset);
            sourceRect = new Rect();
            destRect = new Rect();
            // The source spans the whole bitmap, so drawBitmap stretches it into whatever destRect
            // gives.
            sourceRect.set(0, 0, dividerBitmap.getWidth(), dividerBitmap.getHeight());

            initialized = true;
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 gives 15.5,
     * cast to 15; 60 dp gives 90.5, cast to 90.
     */
    private int toPx(int dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The divider is drawn after the children, in the bottom one-pixel row; scrollX is added
        // so it stays put on screen when the content scrolls, and the insets trim both ends.
        int left = getScrollX() + leftInset;
        int top = getHeight() - 1;
        int right = getScrollX() + getWidth() - rightInset;
        int bottom = getHeight();

        destRect.set(left, top, right, bottom);
        canvas.drawBitmap(dividerBitmap, sourceRect, destRect, null);
    }

    /**
     * Get references to all child views.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each id must exist in the inflated layout, because bind calls methods on every one of
        // these fields without null checks.
        starIcon = (ImageView) ViewFinder.findView(this, R.id.alm_star);
        replyStateIcon = (ImageView) ViewFinder.findView(this, R.id.reply_state);
        senderText = (TextView) ViewFinder.findView(this, R.id.sender);
        subjectText = (TextView) ViewFinder.findView(this, R.id.subject);
        paperclipIcon = (ImageView) ViewFinder.findView(this, R.id.paperclip);
        acceptStatusIcon = (ImageView) ViewFinder.findView(this, R.id.accept_status);
        dateText = (TextView) ViewFinder.findView(this, R.id.date);
        contactPhotoView = (ImageView) ViewFinder.findView(this, R.id.alm_contact_photo);
        readStatusIcon = (ImageView) ViewFinder.findView(this, R.id.read_status);
        locationText = (TextView) ViewFinder.findView(this, R.id.location);
        timeText = (TextView) ViewFinder.findView(this, R.id.time);
        reminderIcon = (ImageView) ViewFinder.findView(this, R.id.reminder);

        // Attached once per inflated view rather than in bind, so a recycled row keeps the same
        // listener.
        contactPhotoView.setOnTouchListener(touchListener);
    }

    /**
     * Populate the view with content from the cursor.
     */
    public final void bind(Cursor cursor, boolean selected, String searchString,
            int highlightMode, int position) {
        // Every field is reassigned on each call so a recycled row shows only the current message.
        this.selected = selected;
        searchText = searchString;
        this.highlightMode = highlightMode;

        // Column indexes are fixed: 0 id, 1 mailbox, 2 account, 4 subject, 5 timestamp, 6 read, 7
        // starred, 8 attachment, 9 flags, 15 reminder, 17 from, 18 calendar data.
        messageId = cursor.getLong(0);
        mailboxId = cursor.getLong(1);
        accountId = cursor.getLong(2);
        read = cursor.getInt(6) != 0;
        starred = cursor.getInt(7) != 0;
        int flags = cursor.getInt(9);
        // Bit 0x4 drives the invite badge, 0x40000 the reply badge and 0x80000 the forward badge.
        if ((flags & 4) != 0) {
            hasInviteFlag = true;
        } else {
            hasInviteFlag = false;
        }
        if ((flags & 0x40000) != 0) {
            replyFlag = true;
        } else {
            replyFlag = false;
        }
        if ((flags & 0x80000) != 0) {
            forwardFlag = true;
        } else {
            forwardFlag = false;
        }
        hasAttachment = cursor.getInt(8) != 0;
        timestamp = cursor.getLong(5);

        // Only a stored value of exactly 1 shows the reminder icon.
        hasReminder = (cursor.getInt(15) == 1) ? true : false;

        // When a.f returns null, displayName stays null and the sender falls back to
        // noSenderLabel; otherwise a non-empty a.b() wins over a.a().
        a address = a.f(cursor.getString(17));
        this.displayName = null;
        if (address != null) {
            if (!TextUtils.isEmpty(address.b())) {
                this.displayName = address.b();
            } else {
                this.displayName = address.a();
            }
        }

        subject = cursor.getString(4);
        fromAddress = cursor.getString(17);
        calendarData = cursor.getString(18);

        readStatusIcon.setVisibility(read ? View.GONE : View.VISIBLE);
        starIcon.setVisibility(starred ? View.VISIBLE : View.GONE);
        reminderIcon.setVisibility(hasReminder ? View.VISIBLE : View.GONE);

        int imageId;
        // response state bits of the flags
        switch (flags & 0x1f0) {
            case 64:
                imageId = R.drawable.alm_email_accept_token;
                break;
            case 128:
                imageId = R.drawable.alm_email_decline_token;
                break;
            case 256:
                imageId = R.drawable.alm_email_tentative_token;
                break;
            default:
                imageId = 0;
                break;
        }

        // Resource id 0 clears the image, and the view is then hidden as well.
        acceptStatusIcon.setImageResource(imageId);
        acceptStatusIcon.setVisibility(imageId == 0 ? View.GONE : View.VISIBLE);

        CharSequence startTime = null;
        CharSequence endTime = null;
        String location = null;
        // Cleared first because the row may be recycled; it stays empty when there is no calendar
        // data.
        timeText.setText("");
        if (calendarData != null) {
            // Long.valueOf needs both DTSTART and DTEND to be numeric strings; DateFormat.format
            // treats each as epoch milliseconds, and both use the same pattern, joined with "-".
            tokenizer.a(calendarData);
            startTime = DateFormat.format("M月d日 kk:mm",
                    Long.valueOf(tokenizer.b("DTSTART")).longValue()).toString();
            endTime = DateFormat.format("M月d日 kk:mm",
                    Long.valueOf(tokenizer.b("DTEND")).longValue()).toString();
            location = tokenizer.b("LOC");
            timeText.setText(startTime + "-" + endTime);
        }
        locationText.setText(TextUtils.isEmpty(location) ? noLocationLabel : location);

        // Both flags give the combined badge and one flag gives its own; with neither, the view is
        // hidden and its old image is left in place.
        replyStateIcon.setVisibility(replyFlag || forwardFlag ? View.VISIBLE : View.GONE);
        if (replyFlag && forwardFlag) {
            replyStateIcon.setImageResource(R.drawable.ic_badge_reply_forward_holo_light);
        } else if (replyFlag) {
            replyStateIcon.setImageResource(R.drawable.alm_reply_token);
        } else if (forwardFlag) {
            replyStateIcon.setImageResource(R.drawable.alm_forward_token);
        }

        CharSequence sender = displayName;
        CharSequence subject = this.subject;
        // Highlighting applies only with a non-empty search: mode 1 marks the sender only, mode 2
        // marks both sender and subject, and mode 0 marks neither.
        if (!TextUtils.isEmpty(this.searchText)) {
            if ((this.highlightMode & 3) != 0) {
                sender = m.a(displayName, this.searchText);
            }
            if ((this.highlightMode & 2) != 0) {
                subject = m.a(this.subject, this.searchText);
            }
        }

        // The empty check runs after highlighting, so the fallback labels themselves are never
        // highlighted.
        sender = TextUtils.isEmpty(sender) ? noSenderLabel : sender;
        subject = TextUtils.isEmpty(subject) ? noSubjectLabel : subject;
        senderText.setText(sender);
        subjectText.setText(subject);

        // Unread rows draw sender and subject in fake bold.
        senderText.getPaint().setFakeBoldText(!read);
        senderText.setTextColor(read ? sendersReadColor : sendersUnreadColor);

        subjectText.getPaint().setFakeBoldText(read ? false : true);
        subjectText.setTextColor(read ? subjectReadColor : subjectUnreadColor);

        // When both are set, the attachment icon wins over the invite badge.
        if (hasAttachment || hasInviteFlag) {
            paperclipIcon.setVisibility(View.VISIBLE);
            paperclipIcon.setImageResource(hasAttachment ? R.drawable.new_list_item_attachment
                    : R.drawable.ic_badge_invite_holo_light);
        } else {
            paperclipIcon.setVisibility(View.GONE);
        }

        // date
        dateText.setText(DateUtils.getRelativeTimeSpanString(getContext(), timestamp));
        // The date text is a relative time span built from the column 5 timestamp.
        dateText.setTextColor(read ? dateReadColor : dateUnreadColor);

        // user photo
        contactPhotoView.setImageBitmap(defaultContactPhoto);
        // The raw column 17 string is reduced to a bare address, which is used as the photo lookup
        // key.
        String emailAddress = AddressUtils.getAddress(fromAddress);

        // The placeholder is reset before loadPhoto, so a recycled row shows the previous sender's
        // photo only until loadPhoto sets another.
        contactPhotoView.setImageResource(R.drawable.alm_default_contact_photo);
        contactController.loadPhoto(contactPhotoView, emailAddress);
    }

    /**
     * Shows the sender's contact popup when the contact photo is tapped.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // True only while the last ACTION_DOWN landed inside the photo's bounds.
        private boolean pressed;

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // A tap counts only when both the down and the up fall inside the view; all other
            // actions are ignored.
            int action = event.getAction();
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    this.pressed = ViewFinder.isTouchInside(view, rawX, rawY);
                    break;

                case MotionEvent.ACTION_UP:
                    if (this.pressed) {
                        this.pressed = ViewFinder.isTouchInside(view, rawX, rawY);
                        if (this.pressed) {
                            // Starts as the display name and falls back to the first parsed
                            // address when that is empty.
                            String nickname = displayName;
                            // Index 0 is read only when fromAddress yields at least one entry.
                            a[] addresses = a.c(MessageInviteProcessedItem.this.fromAddress);
                            if (addresses == null || addresses.length == 0) {
                                break;
                            }
                            String emailAddress = addresses[0].a();
                            if (TextUtils.isEmpty(nickname)) {
                                nickname = emailAddress;
                            }
                            new ContactPopup(view.getContext(), view, emailAddress, nickname).show();
                            // hide soft input
                            InputMethodManager imm = (InputMethodManager) getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the soft keyboard through this row's window token, only while
                            // an input method is active.
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(
                                        MessageInviteProcessedItem.this.getApplicationWindowToken(),
                                        0);
                            }
                        }
                    }
                    break;
            }
            // Returning true for every event consumes the whole touch sequence on the photo.
            return true;
        }
    };
}

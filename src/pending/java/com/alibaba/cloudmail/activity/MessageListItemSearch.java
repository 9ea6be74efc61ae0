/*
 * Renders one row of the mail search result list. It fills sender, subject, snippet, date and
 * status badges from either a ShortMessage (bindMessage) or a cursor row (bindCursor), highlights
 * the search text in chosen fields, and starts a contact photo load. The first constructor loads
 * colors and placeholder strings into static fields, and every row shares them. onFinishInflate
 * must run before either bind method, because both write into the child views it looks up. The
 * touch listener on the photo later reads the fields that the last bind stored, and opens a
 * contact dialog for that message's sender.
 */
package com.alibaba.cloudmail.activity;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimei.model.ShortMessage;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.contacts.ContactController;
import com.alibaba.cloudmail.view.ContactOverrideDialog;
import com.android.emailcommon.mail.EmailAddress;
import com.android.emailcommon.utility.TextHighlighter;

/**
 * 
 * 搜索结果邮件列表item
 *
 */
public class MessageListItemSearch extends LinearLayout  {

    /**
     * These are public so a caller can read back which message, mailbox and account the row is
     * bound to, and with what search settings. Every bind overwrites all of them.
     */
    public boolean selected;
    public String searchText;
    public int searchFlags;
    public long messageId;
    public long mailboxKey;
    public long accountKey;
    /**
     * These hold values from the last bind. The photo touch listener also reads fromList and
     * displayName when the photo is tapped.
     */
    private long timestamp;
    private String displayName;
    private String subject;
    private String snippet;
    private String fromList;

    /**
     * Each bind sets all six badge flags, so the initial values only matter before the first bind.
     */
    private boolean read;
    private boolean starred = false;
    private boolean hasAttachment = false;
    private boolean hasInvite = true;
    private boolean replied = false;
    private boolean forwarded = false;

    private TextView sendersView;
    private TextView subjectView;
    private TextView snippetView;
    private TextView dateView;

    /**
     * These are static and loaded once, under the guard of resourcesLoaded, by the first
     * constructor to run. Nothing shown resets that guard, so all later rows reuse what the first
     * context's resources gave.
     */
    private static String noSenderText;
    private static String noSubjectText;
    private static String noSnippetText;

    private static int readSubjectColor;
    private static int unreadSubjectColor;
    private static int readSnippetColor;
    private static int unreadSnippetColor;
    private static int readSenderColor;
    private static int readDateColor;
    private static int unreadSenderColor;
    private static int unreadDateColor;

    private static Bitmap defaultContactPhoto;
    private static boolean resourcesLoaded = false;

    private ImageView contactPhotoView;
    private ImageView starView;
    private ImageView paperclipView;
    private ImageView readStatusView;
    private ImageView replyStateView;
    private static ContactController contactController;

    private Drawable placeholderDrawable = null;

    public MessageListItemSearch(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!resourcesLoaded) {
            Resources resources = context.getResources();
            noSenderText = resources.getString(R.string.message_no_sender);
            noSubjectText = resources.getString(R.string.message_no_subject);
            noSnippetText = resources.getString(R.string.message_no_snippet);
            // Subject, snippet and date each take one color resource for both read and unread.
            // Only the sender color differs by read state, and the bind methods also mark unread
            // sender and subject with fake bold.
            readSubjectColor = resources.getColor(R.color.new_list_item_subject_text_color);
            unreadSubjectColor = resources.getColor(R.color.new_list_item_subject_text_color);
            readSnippetColor = resources.getColor(R.color.new_list_item_snippet_text_color);
            unreadSnippetColor = resources.getColor(R.color.new_list_item_snippet_text_color);
            readSenderColor = resources.getColor(R.color.senders_text_color_read);
            unreadSenderColor = resources.getColor(R.color.senders_text_color_unread);
            readDateColor = resources.getColor(R.color.new_list_item_date_text_color);
            unreadDateColor = resources.getColor(R.color.new_list_item_date_text_color);
            defaultContactPhoto = BitmapFactory.decodeResource(resources,
                    R.drawable.alm_default_contact_photo);
            // One controller, taken from the first context, serves photo loading for every row.
            contactController = ContactController.getInstance(context);
            resourcesLoaded = true;
        }
    }

    /**
     * Looks up the child views once, after inflation. Both bind methods use these fields without
     * null checks, so the layout must contain every id listed.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        starView = (ImageView) ViewFinder.findView(this, R.id.star);
        replyStateView = (ImageView) ViewFinder.findView(this, R.id.reply_state);
        sendersView = (TextView) ViewFinder.findView(this, R.id.senders);
        subjectView = (TextView) ViewFinder.findView(this, R.id.subject);
        snippetView = (TextView) ViewFinder.findView(this, R.id.snippet);
        paperclipView = (ImageView) ViewFinder.findView(this, R.id.paperclip);
        dateView = (TextView) ViewFinder.findView(this, R.id.date);
        contactPhotoView = (ImageView) ViewFinder.findView(this, R.id.contact_photo);
        readStatusView = (ImageView) ViewFinder.findView(this, R.id.read_status);

        // Only the photo gets the listener, so only a tap on the photo can open the contact
        // dialog.
        contactPhotoView.setOnTouchListener(touchListener);
    }

    /**
     * Bind a MessageListItemSearch to backing data (a short message).
     */
    public static void bindMessage(Context context, ShortMessage message, MessageListItemSearch target, boolean isSelected, String searchText,
            int searchFlags, int colorFilter) {
        // This is the static counterpart of bindCursor. It reads from a ShortMessage and writes
        // into target instead of this.
        target.selected = isSelected;
        target.searchText = searchText;
        target.searchFlags = searchFlags;
        target.messageId = message.mId;
        target.mailboxKey = message.mMailboxKey;
        target.accountKey = message.mAccountKey;
        target.read = message.mRead != 0;
        target.starred = message.mFavorite != 0;
        // Only the low 32 bits of mFlags are tested: 4 marks an invite, 0x40000 a reply and
        // 0x80000 a forward. For example, flags 0xC0004 set all three, which gives the combined
        // reply-forward badge and, when there is no attachment, the invite icon.
        int msgFlags = (int) message.mFlags;
        target.hasInvite = (0 != (msgFlags & 4));
        target.replied = (0 != (msgFlags & 0x40000));
        target.forwarded = (0 != (msgFlags & 0x80000));
        target.hasAttachment = (message.mHasAttachment != 0);
        target.timestamp = message.mTimeStamp;

        EmailAddress address = EmailAddress.parseFirst(message.mFromList);

        if (address != null) {
            if (!TextUtils.isEmpty(address.getPersonal())) {
                target.displayName = address.getPersonal();
            } else {
                target.displayName = address.getAddress();
            }
        } else {
            target.displayName = null;
        }

        target.subject = message.mSubject;
        target.snippet = message.mSnippet;

        target.fromList = message.mFromList;

        // The read-status indicator is shown only for unread messages.
        target.readStatusView.setVisibility(target.read ? View.GONE : View.VISIBLE);
        target.starView.setVisibility(target.starred ? View.VISIBLE : View.GONE);
        target.replyStateView.setVisibility((target.replied || target.forwarded) ? View.VISIBLE : View.GONE);
        // A message both replied to and forwarded gets the combined badge; otherwise it gets the
        // badge for whichever flag is set. With neither flag the view is already GONE and its old
        // image is left in place.
        if (target.replied && target.forwarded) {
            target.replyStateView.setImageResource(R.drawable.ic_badge_reply_forward_holo_light);
        } else if (target.replied) {
            target.replyStateView.setImageResource(R.drawable.alm_reply_token);
        } else if (target.forwarded) {
            target.replyStateView.setImageResource(R.drawable.alm_forward_token);
        }


        CharSequence senders;
        CharSequence subject;
        CharSequence snippet;

        senders = target.displayName;
        subject = target.subject;
        snippet = target.snippet;

        // Highlight the search text in the fields selected by the search flags
        if (!TextUtils.isEmpty(target.searchText)) {
            // Here searchFlags is compared by equality. 3 highlights only the senders, 2 only the
            // subject, and 0 all three fields; any other value, such as 1, highlights nothing.
            // bindCursor reads the same argument as bits instead.
            if (target.searchFlags == 3) {
                senders = TextHighlighter.highlight(target.displayName, target.searchText);
            }

            if (target.searchFlags == 2) {
                subject = TextHighlighter.highlight(target.subject, target.searchText);
            }

            if (target.searchFlags == 0) {
                senders = TextHighlighter.highlight(target.displayName, target.searchText);
                subject = TextHighlighter.highlight(target.subject, target.searchText);
                snippet = TextHighlighter.highlight(target.snippet, target.searchText);
            }
        }

        // If a field is empty, indicate this by using a "no subject" (etc.) string
        final CharSequence displaySubject = TextUtils.isEmpty(subject) ? noSubjectText : subject;
        final CharSequence displaySnippet = TextUtils.isEmpty(snippet) ? noSnippetText : snippet;
        final CharSequence displaySenders = TextUtils.isEmpty(senders) ? noSenderText : senders;

        target.sendersView.setText(displaySenders);
        target.subjectView.setText(displaySubject);
        target.snippetView.setText(displaySnippet);

        // Set the text colors based on whether this message has been read.
        // FAKE_BOLD_TEXT is done for sender and subject.
        target.sendersView.getPaint().setFakeBoldText(!target.read);
        target.sendersView.setTextColor(target.read ? readSenderColor : unreadSenderColor);
        target.subjectView.getPaint().setFakeBoldText(!target.read);
        target.subjectView.setTextColor(target.read ? readSubjectColor : unreadSubjectColor);
        target.snippetView.setTextColor(target.read ? readSnippetColor : unreadSnippetColor);
        // One image slot serves both badges, and the attachment wins. A message with an attachment
        // and an invite shows only the attachment icon.
        if (target.hasAttachment || target.hasInvite) {
            target.paperclipView.setVisibility(View.VISIBLE);
            target.paperclipView.setImageResource(target.hasAttachment ?
                    R.drawable.new_list_item_attachment : R.drawable.ic_badge_invite_holo_light);
        } else {
            target.paperclipView.setVisibility(View.GONE);
        }

        // getRelativeTimeSpanString formats the millisecond timestamp relative to the current
        // time, not as a fixed date.
        target.dateView.setText(DateUtils.getRelativeTimeSpanString(context, target.timestamp));
        target.dateView.setTextColor(target.read ? readDateColor : unreadDateColor);

        // The photo is looked up by the first address in the full from list; with no address the
        // default photo stays.
        EmailAddress[] fromAddresses = EmailAddress.parse(target.fromList);
        // Show the default photo, then let the contact controller load the sender's photo
        target.contactPhotoView.setImageResource(R.drawable.alm_default_contact_photo);
        if (fromAddresses.length > 0) {
            String senderNameOrEmail = fromAddresses[0].getAddress();
            // The default image set just above shows until loadPhoto replaces it. A rebound row
            // therefore starts from the default again instead of the previous sender's photo. Only
            // the bare address of the first sender is passed, never the personal name.
            contactController.loadPhoto(target.contactPhotoView, senderNameOrEmail);
        }
    }

    /**
     * Binds from the cursor's current row by fixed column index: 0 id, 1 mailbox, 2 account, 4
     * subject, 5 timestamp, 6 read, 7 favorite, 8 attachment, 9 flags, 10 snippet, 17 from list.
     * The cursor's projection must put those columns at exactly those indices.
     */
    public final void bindCursor(Cursor c, boolean isSelected, String searchText, int searchFlags,
            int colorFilter) {
        this.selected = isSelected;
        this.searchText = searchText;
        this.searchFlags = searchFlags;
        this.messageId = c.getLong(0);
        this.mailboxKey = c.getLong(1);
        this.accountKey = c.getLong(2);
        this.read = c.getInt(6) != 0;
        this.starred = c.getInt(7) != 0;
        // Uses the same bit values as bindMessage: 4 for invite, 0x40000 for replied, 0x80000 for
        // forwarded.
        int msgFlags = c.getInt(9);
        this.hasInvite = (0 != (msgFlags & 4));
        this.replied = (0 != (msgFlags & 0x40000));
        this.forwarded = (0 != (msgFlags & 0x80000));
        this.hasAttachment = (c.getInt(8) != 0);
        this.timestamp = c.getLong(5);

        final EmailAddress address = EmailAddress.parseFirst(c.getString(17));

        if (address != null) {
            if (!TextUtils.isEmpty(address.getPersonal())) {
                this.displayName = address.getPersonal();
            } else {
                this.displayName = address.getAddress();
            }
        } else {
            this.displayName = null;
        }

        this.subject = c.getString(4);
        this.snippet = c.getString(10);

        this.fromList = c.getString(17);

        this.readStatusView.setVisibility(read ? View.GONE : View.VISIBLE);
        this.starView.setVisibility(starred ? View.VISIBLE : View.GONE);
        this.replyStateView.setVisibility((this.replied || this.forwarded) ? View.VISIBLE : View.GONE);
        if (this.replied && this.forwarded) {
            this.replyStateView.setImageResource(R.drawable.ic_badge_reply_forward_holo_light);
        } else if (this.replied) {
            this.replyStateView.setImageResource(R.drawable.alm_reply_token);
        } else if (this.forwarded) {
            this.replyStateView.setImageResource(R.drawable.alm_forward_token);
        }

        CharSequence senders;
        CharSequence subject;
        CharSequence snippet;


        senders = this.displayName;
        subject = this.subject;
        snippet = this.snippet;


        // Highlight the search text in the fields selected by the search flag bits
        if (!TextUtils.isEmpty(this.searchText)) {
            // Here searchFlags is a bit set. Either of the low two bits highlights the senders,
            // value 2 the subject and value 1 the snippet. So 3 highlights all three fields, 2
            // senders and subject, 1 senders and snippet, and 0 nothing.
            if ((this.searchFlags & 3) != 0) {
                    senders = TextHighlighter.highlight(this.displayName, this.searchText);
            }
            if ((this.searchFlags & 2) != 0) {
                subject = TextHighlighter.highlight(this.subject, this.searchText);
            }
            if ((this.searchFlags & 1) != 0) {
                snippet = TextHighlighter.highlight(this.snippet, this.searchText);
            }
        }

        // If a field is empty, indicate this by using a "no subject" (etc.) string
        final CharSequence displaySubject = TextUtils.isEmpty(subject) ? noSubjectText : subject;
        final CharSequence displaySnippet = TextUtils.isEmpty(snippet) ? noSnippetText : snippet;
        final CharSequence displaySenders = TextUtils.isEmpty(senders) ? noSenderText : senders;

        this.sendersView.setText(displaySenders);
        this.subjectView.setText(displaySubject);
        this.snippetView.setText(displaySnippet);

        // Set the text colors based on whether this message has been read.
        // FAKE_BOLD_TEXT is done for sender and subject.
        this.sendersView.getPaint().setFakeBoldText(!read);
        this.sendersView.setTextColor(read ? readSenderColor : unreadSenderColor);
        this.subjectView.getPaint().setFakeBoldText(!read);
        this.subjectView.setTextColor(read ? readSubjectColor : unreadSubjectColor);
        this.snippetView.setTextColor(read ? readSnippetColor : unreadSnippetColor);
        if (this.hasAttachment || this.hasInvite) {
            this.paperclipView.setVisibility(View.VISIBLE);
            this.paperclipView.setImageResource(this.hasAttachment ?
                    R.drawable.new_list_item_attachment : R.drawable.ic_badge_invite_holo_light);
        } else {
            this.paperclipView.setVisibility(View.GONE);
        }

        // No context is passed in, so the view's own context is used for date formatting.
        this.dateView.setText(DateUtils.getRelativeTimeSpanString(getContext(), this.timestamp));
        this.dateView.setTextColor(this.read ? readDateColor : unreadDateColor);

        EmailAddress[] fromAddresses = EmailAddress.parse(this.fromList);
        // Show the default photo, then let the contact controller load the sender's photo
        this.contactPhotoView.setImageResource(R.drawable.alm_default_contact_photo);
        // parse's result is checked for null before its length is read, so a null result leaves
        // the default photo in place.
        if (fromAddresses != null && fromAddresses.length > 0) {
            String senderNameOrEmail = fromAddresses[0].getAddress();
            contactController.loadPhoto(contactPhotoView, senderNameOrEmail);
        }
    }

    // A tap that starts and ends on the contact photo opens the contact dialog for the sender
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Carries the ACTION_DOWN result to the matching ACTION_UP. The listener is an instance
        // field, so each row keeps its own flag.
        private boolean touchStarted = false;

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            // Raw screen coordinates are used and passed, with the view, to
            // ViewFinder.isTouchInView, so the test does not depend on the view's local offset.
            float x = event.getRawX();
            float y = event.getRawY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchStarted = ViewFinder.isTouchInView(view, x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    if (touchStarted) {
                        // The release must also land on the photo, so sliding off before lifting
                        // cancels the tap. The result is stored back, leaving the flag false after
                        // an up outside.
                        touchStarted = ViewFinder.isTouchInView(view, x, y);
                        // fromList is parsed at tap time, so the dialog describes whichever
                        // message was bound last. With no parsable address, nothing opens.
                        if (touchStarted && EmailAddress.parse(fromList).length > 0) {
                            String contactName = displayName;
                            String contactEmail = EmailAddress.parse(fromList)[0].getAddress();
                            // If the bound message had no display name, the dialog shows the email
                            // address in its place.
                            if (TextUtils.isEmpty(contactName)) {
                                contactName = contactEmail;
                            }
                            ContactOverrideDialog dialog = new ContactOverrideDialog(view.getContext(), view, contactEmail, contactName);
                            dialog.show();
                            // Hides the soft keyboard if an input method is active, so it does not
                            // sit over the dialog.
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
                            }
                        }
                    }
                    break;
            }
            // Returns true for every action, including DOWN, so the photo keeps receiving the rest
            // of the gesture and its own default touch handling is skipped.
            return true;
        }
    };
}

/*
 * A list-row layout for an invitation message, with the same sender, subject, date, status and
 * photo views as the pending invite row but no response buttons. The first construction loads
 * shared strings, colors, bitmaps and dp-converted margins into static fields, and every later
 * instance reuses them. onFinishInflate binds the child views and the contact-photo touch
 * listener, and dispatchDraw paints a one-pixel divider bitmap along the bottom edge after the
 * children. Tapping the photo opens a contact popup for the sender and hides the soft keyboard.
 */
package com.alibaba.alimei.messagelist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimei.activity.ViewUtils;
import com.alibaba.alimei.contacts.ContactManager;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.view.ContactPopup;
import com.alibaba.cloudmail.R;

public class MessageInviteProcessedItem extends LinearLayout {

    /**
     * Guards initResources so the shared statics load once for all instances and the margins are
     * not rescaled on each construction.
     */
    private static boolean initialized = false;

    private TextView senderView;
    private AddressModel senderAddress;
    private String senderName;
    private TextView subjectView;
    private TextView dateView;
    private ImageView contactPhotoView;
    private ImageView readStatusIcon;
    private TextView locationView;
    private TextView timeView;
    private ImageView reminderIcon;
    private ImageView acceptStatusIcon;
    private ImageView replyStateIcon;
    private ImageView starIcon;
    private ImageView attachmentIcon;
    /**
     * Holds dp values until initResources converts them in place to pixels.
     */
    private static int leftMargin = 60;
    private static int rightMargin = 10;

    private static String noSenderText;
    private static String noSubjectText;
    private static String noLocationText;
    /**
     * The source rect spans the whole divider bitmap; lineDrawRect is the destination rect reused
     * on every draw.
     */
    private static Rect lineBounds;
    private static Rect lineDrawRect;

    private static int subjectColorUnread;
    private static int subjectColorRead;
    private static int snippetColorUnread;
    private static int snippetColorRead;
    private static int senderColorUnread;
    private static int senderColorRead;
    private static int dateColorUnread;
    private static int dateColorRead;
    private static ContactManager contactManager;
    private static Bitmap defaultContactPhoto;
    private static Bitmap lineBitmap;

    private boolean isRead = false;
    private boolean isReminderSet = false;
    private boolean showContactPhoto = true;
    private boolean isChecked = false;

    private boolean isSelected = false;

    /**
     * Opens the popup only when both the press and the release fall inside the photo view;
     * touchDown carries the press result over to the release.
     */
    private View.OnTouchListener contactClickListener = new View.OnTouchListener() {
        private boolean touchDown;
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            float x = event.getRawX();
            float y = event.getRawY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchDown = ViewUtils.isPointInsideView(view, x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    // If the finger is dragged outside the view, cancel
                    // the touch.
                    if (touchDown) {
                        // A release outside the view clears touchDown, so a drag off the photo
                        // cancels the tap.
                        touchDown = ViewUtils.isPointInsideView(view, x, y);
                        if (touchDown) {
                            // Without a sender address the email falls back to an empty string,
                            // and an empty senderName then falls back to that email.
                            String email = senderAddress == null ? "" : senderAddress.address;
                            String name = TextUtils.isEmpty(senderName) ? email : senderName;
                            ContactPopup popup = new ContactPopup(view.getContext(), view,
                                    email, name);
                            popup.show();
                            // Hides the soft keyboard only when the input method is active, using
                            // this row's application window token.
                            InputMethodManager inputManager =  (InputMethodManager)
                                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputManager.isActive()) {
                                inputManager.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
                            }
                        }
                    }
                    break;
            }
            // consume touch event so onClickListener of parent is not called.
            return true;
        }
    };

    public MessageInviteProcessedItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Loads the shared resources before inflation reaches onFinishInflate.
        initResources(context);
    }

    private int dpToPx(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 10 dp at
        // density 2.0 gives (int)(20.5) = 20.
        int offset = (int) (dp * scale + 0.5f);
        return offset;
    }

    private void initResources(Context context) {
        if (!initialized) {
            Resources res = context.getResources();
            noSenderText = res.getString(R.string.message_no_sender);
            noSubjectText = res.getString(R.string.message_no_subject);
            noLocationText = res.getString(R.string.no_location_label);
            subjectColorRead = res.getColor(R.color.new_list_item_subject_text_color);
            // Read and unread subject colors share one resource, as do the two date colors.
            subjectColorUnread = res.getColor(R.color.new_list_item_subject_text_color);
            // same snippet color for read and unread messages
            snippetColorRead = res.getColor(R.color.new_list_item_snippet_text_color);
            snippetColorUnread = res.getColor(R.color.new_list_item_snippet_text_color);
            senderColorRead = res.getColor(R.color.senders_text_color_read);
            senderColorUnread = res.getColor(R.color.senders_text_color_unread);
            dateColorRead = res.getColor(R.color.new_list_item_date_text_color);
            dateColorUnread = res.getColor(R.color.new_list_item_date_text_color);
            defaultContactPhoto = BitmapFactory.decodeResource(res, R.drawable.alm_default_contact_photo);
            contactManager = ContactManager.getInstance(context);
            // The divider must be decoded before lineBounds is set from its width and height.
            lineBitmap =  BitmapFactory.decodeResource(getContext().getResources(), R.drawable.list_line);
            // Converts 60 dp and 10 dp in place, e.g. at density 2.0 they become 120 px and 20 px;
            // the initialized guard keeps them from being scaled twice.
            leftMargin = dpToPx(leftMargin);
            rightMargin = dpToPx(rightMargin);
            lineBounds = new Rect();
            lineDrawRect = new Rect();
            lineBounds.set(0, 0, lineBitmap.getWidth(), lineBitmap.getHeight());

            initialized = true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draws after the children so the divider lies on top. The rect covers the single pixel
        // row from height - 1 to height and is offset by getScrollX so it follows horizontal
        // scrolling; e.g. width 480 at density 2 gives a span from 120 to 460.
        super.dispatchDraw(canvas);
        int left = getScrollX() + leftMargin;
        int bottom = getHeight() - 1;
        int right = getScrollX() + getWidth() - rightMargin;
        int top = getHeight();

        lineDrawRect.set(left, bottom, right, top);
        canvas.drawBitmap(lineBitmap, lineBounds, lineDrawRect, null);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation, so the lookups happen here. The contact photo must
        // be in the layout, because its listener is set without a null check.
        super.onFinishInflate();
        starIcon = (ImageView)ViewUtils.findView(this, R.id.alm_star);
        replyStateIcon = (ImageView)ViewUtils.findView(this, R.id.reply_state);
        senderView = (TextView)ViewUtils.findView(this, R.id.sender);
        subjectView = (TextView)ViewUtils.findView(this, R.id.subject);
        attachmentIcon = (ImageView)ViewUtils.findView(this,R.id.paperclip);
        acceptStatusIcon = (ImageView)ViewUtils.findView(this,R.id.accept_status);
        dateView = (TextView)ViewUtils.findView(this, R.id.date);
        contactPhotoView = (ImageView)ViewUtils.findView(this, R.id.alm_contact_photo);
        readStatusIcon = (ImageView)ViewUtils.findView(this, R.id.read_status);
        locationView = (TextView)ViewUtils.findView(this, R.id.location);
        timeView = (TextView)ViewUtils.findView(this, R.id.time);
        reminderIcon = (ImageView)ViewUtils.findView(this, R.id.reminder);
        contactPhotoView.setOnTouchListener(contactClickListener);
    }

    void setContactPhoto(Bitmap bitmap) {
        // A null bitmap falls back to the shared default photo decoded in initResources.
        if (bitmap == null) {
            bitmap = defaultContactPhoto;
        }
        contactPhotoView.setImageBitmap(bitmap);
    }
}

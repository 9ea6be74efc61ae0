/*
 * A list-row layout for a meeting invitation message, with accept, decline and tentative buttons.
 * The first construction loads shared strings, colors, bitmaps and dp-converted margins into
 * static fields, and every later instance reuses them. onFinishInflate finds the child views and
 * attaches the touch listeners, and dispatchDraw paints a one-pixel divider bitmap along the
 * bottom edge after the children. The invite buttons only swap their top image between hover and
 * normal and show a toast on release. Tapping the contact photo opens a contact popup for the
 * sender and hides the soft keyboard.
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
import android.widget.Toast;

import com.alibaba.alimei.activity.ViewUtils;
import com.alibaba.alimei.contacts.ContactManager;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.view.ContactPopup;
import com.alibaba.cloudmail.R;

public class MessageInviteItem extends LinearLayout {
    /**
     * Guards initResources so the static resources load once for all instances; without it the
     * margins would be scaled again on every construction.
     */
    private static boolean initialized = false;

    /**
     * Holds a dp value until initResources converts it in place to pixels; from then on it holds
     * pixels for every instance.
     */
    private static int leftMargin = 60;
    private static int rightMargin = 10;
    /**
     * Covers the whole divider bitmap as the source rect, while lineDrawRect is the destination
     * rect reused on every draw; both are shared across instances.
     */
    private static Rect lineBounds;
    private static Rect lineDrawRect;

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
    private TextView inviteAcceptView;
    private TextView inviteDeclineView;
    private TextView inviteTentativeView;

    private static String noSenderText;
    private static String noSubjectText;
    private static String noLocationText;
    private static int subjectColorUnread;
    private static int subjectColorRead;
    private static int snippetColorUnread;
    private static int snippetColorRead;
    private static int senderColorUnread;
    private static int senderColorRead;
    private static int dateColorUnread;
    private static int dateColorRead;
    private static ContactManager contactManager;
    private static Bitmap lineBitmap;
    private static Bitmap defaultContactPhoto;

    private boolean isRead = false;
    private boolean isReminderSet = false;
    private boolean showContactPhoto = true;
    private boolean isChecked = false;
    private boolean isSelected = false;

    /**
     * Opens the popup only when both the press and the release land inside the photo view;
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
                        // A release outside the view clears touchDown, so a drag that starts on
                        // the photo and ends elsewhere opens nothing.
                        touchDown = ViewUtils.isPointInsideView(view, x, y);
                        if (touchDown) {
                            // Without a sender address the email is null, and an empty senderName
                            // falls back to that email, so the popup can receive null for both.
                            String email = senderAddress != null ?
                                    senderAddress.address : null;
                            String name = TextUtils.isEmpty(senderName) ? email : senderName;
                            ContactPopup popup = new ContactPopup(view.getContext(), view,
                                    email, name);
                            popup.show();
                            // Hides the soft keyboard only if the input method is active, using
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

    /**
     * Shared by all three invite buttons, it picks the top image from the view id and the action:
     * press or move shows the hover image, and release or cancel restores the normal one.
     */
    private View.OnTouchListener inviteButtonTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int viewId = v.getId();
            int action = event.getAction();
            // Both stay 0 for any other action or view id, and a 0 drawable id clears the top
            // image.
            int drawableIdCurrent = 0;
            int toastTextId = 0;

            switch (viewId) {
                case R.id.alm_invite_accept:
                    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                        drawableIdCurrent = R.drawable.alm_event_accept_hover;
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        drawableIdCurrent = R.drawable.alm_event_accept;
                        toastTextId = R.string.message_view_invite_toast_yes;
                    }
                    break;
                case R.id.alm_invite_decline:
                    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                        drawableIdCurrent = R.drawable.alm_event_decline_hover;
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        drawableIdCurrent = R.drawable.alm_event_decline;
                        toastTextId = R.string.message_view_invite_toast_no;
                    }
                    break;
                case R.id.alm_invite_tentative:
                    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                        drawableIdCurrent = R.drawable.alm_event_maybe_hover;
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        drawableIdCurrent = R.drawable.alm_event_maybe;
                        toastTextId = R.string.message_view_invite_toast_maybe;
                    }
                    break;
            }

            // Only a release shows a toast; a cancel restores the image without one.
            if (action == MotionEvent.ACTION_UP) {
                Toast.makeText(getContext(), toastTextId, Toast.LENGTH_SHORT).show();
            }

            TextView inviteButton = (TextView) v;
            // The image goes in the top slot, and the left, right and bottom slots are cleared.
            inviteButton.setCompoundDrawablesWithIntrinsicBounds(0, drawableIdCurrent, 0, 0);

            // Returning true consumes the event, so the button's own touch handling does not run.
            return true;
        }

    };

    /**
     * Inflation from XML uses this constructor; the shared resources are loaded here, before
     * onFinishInflate runs.
     */
    public MessageInviteItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initResources(context);
    }

    private void initResources(Context context) {
        if (!initialized) {
            Resources res = context.getResources();
            noSenderText = res.getString(R.string.message_no_sender);
            noSubjectText = res.getString(R.string.message_no_subject);
            noLocationText = res.getString(R.string.no_location_label);
            subjectColorRead = res.getColor(R.color.new_list_item_subject_text_color);
            // Read and unread subject colors come from the same resource, and so do the two date
            // colors.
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
            // The divider must be decoded before lineBounds is set from its size below.
            lineBitmap =  BitmapFactory.decodeResource(getContext().getResources(), R.drawable.list_line);
            // Converts the static dp values in place, e.g. 60 dp at density 2.0 gives (int)(120 +
            // 0.5) = 120 px; the initialized guard keeps a converted value from being scaled
            // twice.
            leftMargin = dpToPx(leftMargin);
            rightMargin = dpToPx(rightMargin);
            lineBounds = new Rect();
            lineDrawRect = new Rect();
            lineBounds.set(0, 0, lineBitmap.getWidth(), lineBitmap.getHeight());

            initialized = true;
        }
    }

    /**
     * Draws after the children so the divider lies on top of them. The rect is one pixel high,
     * from height - 1 to height, and it is offset by getScrollX so it follows horizontal
     * scrolling; e.g. width 480, scrollX 0 and density 2 give left 120 and right 480 - 20 = 460.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int left = getScrollX() + leftMargin;
        int bottom = getHeight() - 1;
        int right = getScrollX() + getWidth() - rightMargin;
        int top = getHeight();

        lineDrawRect.set(left, bottom, right, top);
        canvas.drawBitmap(lineBitmap, lineBounds, lineDrawRect, null);
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 10 dp at density
     * 1.75 gives (int)(17.5 + 0.5) = 18.
     */
    private int dpToPx(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        int offset = (int) (dp * scale + 0.5f);
        return offset;
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation, so the lookups happen here. The layout must contain
        // the three invite buttons and the contact photo, because listeners are set on them
        // without null checks.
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
        inviteAcceptView = (TextView)ViewUtils.findView(this, R.id.alm_invite_accept);
        inviteDeclineView = (TextView)ViewUtils.findView(this, R.id.alm_invite_decline);
        inviteTentativeView = (TextView)ViewUtils.findView(this, R.id.alm_invite_tentative);

        inviteAcceptView.setOnTouchListener(inviteButtonTouchListener);
        inviteDeclineView.setOnTouchListener(inviteButtonTouchListener);
        inviteTentativeView.setOnTouchListener(inviteButtonTouchListener);

        contactPhotoView.setOnTouchListener(contactClickListener);
    }

    private void setContactPhoto(Bitmap bitmap) {
        // A null bitmap falls back to the shared default photo decoded in initResources.
        if (bitmap == null) {
            bitmap = defaultContactPhoto;
        }
        contactPhotoView.setImageBitmap(bitmap);
    }
}

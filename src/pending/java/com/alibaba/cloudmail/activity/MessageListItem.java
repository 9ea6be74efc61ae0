/*
 * Draws one row of a message list as a single custom View: sender, subject, snippet, relative
 * date, count badge, status icons and the contact photo are painted directly on the canvas.
 * Bitmaps, colours, strings and TextPaints are static and loaded once for all rows; because the
 * paints are shared, each draw step sets size and colour before using a paint. onMeasure fixes
 * width and height, onLayout fetches the dimens for that width and ellipsizes the text to fit, and
 * onDraw paints the cached strings. Either a MessagesAdapter or a MessageListAdapter supplies
 * selection state, and a touch listener opens a contact popup on the photo.
 */
package com.alibaba.cloudmail.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.listitemslide.SlideListItemController;
import com.alibaba.cloudmail.messagelist.MessageListAdapter;
import com.alibaba.cloudmail.util.TrackUtil;
import com.alibaba.cloudmail.view.ContactPopup;

public class MessageListItem extends View {
	public String accountName;
	public String labelName;
	public long messageId;
	public long conversationId;
	public String threadKey;

	public Paint backgroundPaint;
	public String subject;
	public CharSequence snippet;
	public CharSequence displayedSubject, displayedSnippet;
	public boolean unread;

	public String sender;

	public int reminderState;

	/**
	 * Starts true, so the invite badge is drawn unless a caller clears it.
	 */
	public boolean hasInvite = true;

	private MessagesAdapter messagesAdapter;
	private MessageListAdapter messageListAdapter;
	/**
	 * Set in onLayout; onDraw and the touch listener read its positions, so they depend on a
	 * layout pass having run first.
	 */
	private MessageListItemDimens dimens;

	public boolean starred = false;
	public boolean replied = false;
	public boolean forwarded = false;

	public boolean showSender = true;

	private boolean compactMode = false;

	/** The relative date text to show */
	private CharSequence dateText = "";
	/**
	 * Cached text of count, rebuilt only when setCount receives a different value.
	 */
	private CharSequence countText = "";

	/**
	 * Contact photo state
	 */
	public Bitmap contactPhoto = null;

	// Static
	/** String representing the empty subject line */
	public static String noSubjectText;
	public static String noSnippetText;

	/** String representing the empty sender line */
	public static String noSenderText;
	private static String subjectDescriptionPrefix;
	private static String emptyDescription;
	private static String subjectSnippetDivider;
	private String filterText;

	private static SharedPreferences threadTopicPrefs;

	// Static
	private static Bitmap checkOffIcon;
	private static Bitmap checkmarkIcon;
	private static Bitmap starIcon;
	private static Bitmap starOnIcon;
	private static Bitmap starOffIcon;
	private static Bitmap unreadIcon;
	private static Bitmap attachmentIcon;
	private static Bitmap reminderIcon;
	private static Bitmap defaultContactPhoto;
	private static Bitmap listArrowIcon;
	private static Bitmap inviteBadge;
	/** Icon indicating a message has been replied to */
	private static Bitmap replyIcon;
	/** Icon indicating a message has been forwarded */
	private static Bitmap forwardIcon;
	private static Bitmap replyForwardBadge;
	private static int badgeMargin;
	private static int itemHeightNormal;
	private static int itemHeightWide;
	private static int defaultTextColor;
	private static int mailNumberBackground;
	private static int whiteColor;

	private static String readActionLabel = null;
	/**
	 * Static guard: the first constructed item loads the shared resources and later items reuse
	 * them until releaseResources clears the flag.
	 */
	private static boolean resourcesLoaded = false;

	/**
	 * Shared by every row, so each draw and layout step resets text size and colour before use.
	 */
	private static final TextPaint sendersPaintUnread = new TextPaint();
	private static final TextPaint subjectPaintUnread = new TextPaint();
	private static final TextPaint datePaintUnread = new TextPaint();
	private static final TextPaint countPaint = new TextPaint();
	private static int sendersColorRead;
	private static int sendersColorUnread;
	private static int subjectColorPrimary;
	private static int subjectColorSecondary;
	private static int snippetColorPrimary;
	private static int snippetColorSecondary;
	private static int dateColorPrimary;
	private static int dateColorSecondary;
	/**
	 * Unscaled defaults; initResources overwrites these three with values scaled by the display
	 * density.
	 */
	private static int countTextOffsetY = 2;
	private static int badgeRadiusX = 10;
	private static int badgeRadiusY = 10;
	/**
	 * Reused for each count badge drawn, so no rectangle is allocated per draw.
	 */
	private static RectF badgeRect;
	private Context context;

	public int swipeState = 1;

	public int snippetLines = 2;

	private int layoutMode = -1;
	/**
	 * Cached so onMeasure can reuse the last size when it gets a zero width spec.
	 */
	private int measuredWidth = 0, measuredHeight = 0;

	long dateMillis = 0;

	private CharSequence displayedSender;

	public int count = 0;
	public int itemPosition;

	public String selectionKey;

	/**
	 * Handles taps on the contact photo: a press must start and end inside the photo's area for
	 * the popup to open. Returning false in selection mode or while a search is pending leaves the
	 * event for other handlers.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		private boolean pressed = false;

		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			if (messageListAdapter != null && messageListAdapter.isSelectionMode()) {
				return false;
			}
			if (messagesAdapter != null && messagesAdapter.isSearchPending()) {
				return false;
			}
			final int action = event.getAction();
			final float eventX = event.getX(), eventY = event.getY();
			switch (action) {
				case MotionEvent.ACTION_DOWN: {
					// The photo area uses the default photo's size even when a contact photo is
					// shown; returning true on a hit claims the rest of the gesture.
					pressed = ViewFinder.isInArea(eventX, eventY, dimens.photoX, dimens.photoY,
							MessageListItem.defaultContactPhoto.getWidth(),
							MessageListItem.defaultContactPhoto.getHeight());
					return pressed;
				}
				case MotionEvent.ACTION_UP: {
					if (pressed) {
						// Rechecking on release means a press that slides off the photo opens
						// nothing.
						pressed = ViewFinder.isInArea(eventX, eventY, dimens.photoX, dimens.photoY,
								MessageListItem.defaultContactPhoto.getWidth(),
								MessageListItem.defaultContactPhoto.getHeight());
						if (pressed) {
							// The view's tag is expected to hold the account name as a String.
							String account = (String) getTag();
							TrackUtil.track(context.getString(R.string.track_mail_item_photo));
							ContactPopup popup = new ContactPopup(context, MessageListItem.this, account, sender);
							popup.show();
							return true;
						}
					}
					break;
				}
			}
			// Any other action keeps reporting whether the photo is being pressed
			return pressed;
		}
	};
	public boolean hasAttachment = false;

	public MessageListItem(Context context, AttributeSet atts) {
		super(context, atts);
		initResources(context);
	}

	public MessageListItem(Context context, AttributeSet atts, int defStyle) {
		super(context, atts, defStyle);
		initResources(context);
	}

	/**
	 * Every instance stores its own context and installs the touch listener, while the static
	 * resources are loaded only when resourcesLoaded is false.
	 */
	private void initResources(Context context) {

		this.context = context;
		if (!resourcesLoaded) {
			Resources res = context.getResources();
			noSenderText = res.getString(R.string.message_no_sender);
			noSubjectText = res.getString(R.string.message_no_subject);
			noSnippetText = res.getString(R.string.message_no_snippet);
			readActionLabel = res.getString(R.string.read_action);
			// The trailing ", " lets the subject be appended directly when building the content
			// description.
			subjectDescriptionPrefix = res.getString(R.string.message_subject_description) + ", ";
			emptyDescription = res.getString(R.string.message_is_empty_description);
			subjectSnippetDivider = res.getString(R.string.message_list_subject_snippet_divider);

			itemHeightWide = res.getDimensionPixelSize(R.dimen.message_list_item_height_wide);
			itemHeightNormal = res.getDimensionPixelSize(R.dimen.message_list_item_height_normal);

			sendersPaintUnread.setTypeface(Typeface.DEFAULT);
			sendersPaintUnread.setAntiAlias(true);

			datePaintUnread.setTypeface(Typeface.DEFAULT);
			datePaintUnread.setAntiAlias(true);

			countPaint.setTypeface(Typeface.DEFAULT);
			countPaint.setAntiAlias(true);

			subjectPaintUnread.setTypeface(Typeface.DEFAULT_BOLD);
			subjectPaintUnread.setAntiAlias(true);
			subjectPaintUnread.setFakeBoldText(true);

			reminderIcon = BitmapFactory.decodeResource(res, R.drawable.alm_email_reminder_token);
			attachmentIcon = BitmapFactory.decodeResource(res, R.drawable.new_list_item_attachment);
			defaultContactPhoto = BitmapFactory.decodeResource(res, R.drawable.alm_default_contact_photo);
			inviteBadge = BitmapFactory.decodeResource(res, R.drawable.ic_badge_invite_holo_light);
			badgeMargin = res.getDimensionPixelSize(R.dimen.message_list_badge_margin);
			unreadIcon = BitmapFactory.decodeResource(res, R.drawable.alm_unread);
			starIcon = BitmapFactory.decodeResource(res, R.drawable.alm_star);
			starOffIcon = BitmapFactory.decodeResource(res, R.drawable.new_list_item_star_unfavorite);
			starOnIcon = BitmapFactory.decodeResource(res, R.drawable.new_favorite_on);
			checkOffIcon = BitmapFactory.decodeResource(res, R.drawable.btn_check_off_normal_holo_light);
			checkmarkIcon = BitmapFactory.decodeResource(res, R.drawable.alm_checkmark);
			replyIcon = BitmapFactory.decodeResource(res, R.drawable.alm_reply_token);
			forwardIcon = BitmapFactory.decodeResource(res, R.drawable.alm_forward_token);
			replyForwardBadge = BitmapFactory.decodeResource(res, R.drawable.ic_badge_reply_forward_holo_light);
			listArrowIcon = BitmapFactory.decodeResource(res, R.drawable.list_arrow);

			defaultTextColor = res.getColor(R.color.default_text_color);
			mailNumberBackground = res.getColor(R.color.alm_mail_number_backgroud);
			whiteColor = res.getColor(android.R.color.white);

			subjectColorPrimary = res.getColor(R.color.new_list_item_subject_text_color);
			subjectColorSecondary = res.getColor(R.color.new_list_item_subject_text_color);
			snippetColorPrimary = res.getColor(R.color.new_list_item_snippet_text_color);
			snippetColorSecondary = res.getColor(R.color.new_list_item_snippet_text_color);

			sendersColorRead = res.getColor(R.color.senders_text_color_read);
			sendersColorUnread = res.getColor(R.color.senders_text_color_unread);

			dateColorPrimary = res.getColor(R.color.new_list_item_date_text_color);
			dateColorSecondary = res.getColor(R.color.new_list_item_date_text_color);

			float density = res.getDisplayMetrics().scaledDensity;

			// These are scaled from their unscaled values on every load, so a reload gives the same
			// result. With scaledDensity 1.5, offset 2 becomes 3 and radius 10 becomes 15.
			// The int cast truncates, so 10 × 1.75 gives 17.
			countTextOffsetY = (int) (2 * density);
			badgeRadiusX = (int) (10 * density);
			badgeRadiusY = (int) (10 * density);

			// Shared preferences opened with MODE_PRIVATE under a fixed name.
			threadTopicPrefs = context.getSharedPreferences("thread_topic_reminder", Context.MODE_PRIVATE);
			badgeRect = new RectF();

			resourcesLoaded = true;
		}
		// Set outside the guard, so each item gets the listener, not only the first one.
		setOnTouchListener(touchListener);
	}

	/**
	 * Posting runs the assignment and invalidate on the view's UI thread, so a caller on another
	 * thread does not touch drawing state directly.
	 */
	public final void setContactPhoto(final Bitmap bitmap) {
		post(new Runnable() {
			public void run() {
				MessageListItem.this.contactPhoto = bitmap;
				invalidate();
			}
		});
	}

	/**
	 * Clearing the flag makes the next constructed item reload every static string, bitmap and
	 * colour.
	 */
	public static void releaseResources() {
		MessageListItemDimens.release();
		resourcesLoaded = false;
	}

	public final void setSubjectAndSnippet(String subj, String snip, boolean read) {
		if (!com.google.common.base.d.a(this.subject, subj)) {
			this.subject = subj;
			// The content description is refreshed only when the subject field is replaced; an
			// empty or null subject gets the generic empty-message description.
			if (!TextUtils.isEmpty(this.subject)) {
				this.setContentDescription(subjectDescriptionPrefix + this.subject);
			} else {
				this.setContentDescription(emptyDescription);
			}
		}
		if (!com.google.common.base.d.a(this.snippet, snip)) {
			this.snippet = snip;
		}
	}

	/**
	 * Formatting runs only when the timestamp changes; the relative text (such as "5 minutes ago")
	 * is computed against the time of that call.
	 */
	public final void setDate(long date) {
		if (this.dateMillis != date) {
			CharSequence sp = DateUtils.getRelativeTimeSpanString(context, date);
			dateText = sp.toString();
			this.dateMillis = date;
		}
	}

	public final void setCount(int count) {
		if (this.count != count) {
			CharSequence sp = String.valueOf(count);
			countText = sp.toString();
			this.count = count;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A zero width spec reuses the cached size, unless nothing has been measured yet.
		final boolean needsMeasurement = (widthMeasureSpec != 0)
				|| (measuredWidth == 0);
		boolean cautionItem = false;
		if (needsMeasurement) {
			measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
			int newMode = MessageListItemDimens.getLayoutMode(context, measuredWidth, compactMode);
			if (newMode != layoutMode) {
				layoutMode = newMode;
			}
			int layoutMode = this.layoutMode;

			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			// An EXACTLY height is taken as given. Otherwise the resource height is used, capped
			// by the spec under AT_MOST: with AT_MOST 100 and a normal height of 72 the row is 72
			// high, with AT_MOST 60 it is 60.
			if (heightMode != MeasureSpec.EXACTLY) {
				// Layout mode 0 uses the wide item height
				cautionItem = layoutMode == 0;
				int resHeight = cautionItem ? itemHeightWide : itemHeightNormal;
				if (heightMode == MeasureSpec.AT_MOST) {
					heightSize = Math.min(resHeight, heightSize);
				} else {
					heightSize = resHeight;
				}
			}
			measuredHeight = heightSize;
		}
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	public void draw(Canvas canvas) {
		// Selection state is refreshed from whichever adapter is set before the base draw, so the
		// selected state is current when the base class draws.
		if (messagesAdapter != null) {
			setSelected(messagesAdapter.isSelected(this));
		} else if (messageListAdapter != null) {
			setSelected(messageListAdapter.isChecked(selectionKey));
		}
		super.draw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Dimens depend on measuredWidth and compactMode, so they are refetched on each layout.
		dimens = MessageListItemDimens.getDimens(context, measuredWidth, compactMode);
		TextPaint sendersPaint = unread ? sendersPaintUnread : subjectPaintUnread;
		{
			// Subject and snippet leave room for the count badge
			countPaint.setTextSize(dimens.countFontSize);

			// Subject and snippet widths give up room for the count text and padding: with
			// subjectWidth 300, a count "12" measuring 20 and padding 8, the subject is ellipsized
			// to 272 pixels.
			int maxwidth = (int) (dimens.subjectWidth - countPaint.measureText(countText.toString()))
					- dimens.countPadding;
			{
				TextPaint paint = sendersPaintUnread;
				paint.setTextSize(dimens.subjectFontSize);
				// An empty or null subject falls back to the shared no-subject text before
				// ellipsizing; the snippet and sender below do the same.
				String subject = TextUtils.isEmpty(this.subject) ? noSubjectText : this.subject;
				displayedSubject = TextUtils.ellipsize(subject, paint, maxwidth,
						TextUtils.TruncateAt.END);
			}
			maxwidth = (int) (dimens.snippetWidth - countPaint.measureText(countText.toString()))
					- dimens.countPadding;
			{
				TextPaint paint = sendersPaintUnread;
				paint.setTextSize(dimens.snippetFontSize);
				CharSequence snippet = TextUtils.isEmpty(this.snippet) ? noSnippetText : this.snippet;
				displayedSnippet = TextUtils.ellipsize(snippet, paint, maxwidth,
						TextUtils.TruncateAt.END);

			}
		}
		{
			final int sendersWidth = dimens.sendersWidth;
			final TextPaint paint = sendersPaint;
			paint.setTextSize(dimens.sendersFontSize);
			paint.setColor(unread ? sendersColorRead : sendersColorUnread);
			String sender = TextUtils.isEmpty(this.sender) ? noSenderText : this.sender;
			displayedSender = TextUtils.ellipsize(sender, paint, sendersWidth,
					TextUtils.TruncateAt.END);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final TextPaint datePaint = datePaintUnread;
		final Paint backgroundPaint = this.backgroundPaint;

		// Without a background paint no rectangle is drawn and the canvas keeps what the base draw
		// left.
		if (backgroundPaint != null) {
			canvas.drawRect(dimens.backgroundX, dimens.backgroundY, dimens.backgroundX + dimens.backgroundWidth,
					dimens.backgroundY + dimens.backgroundHeight, backgroundPaint);
		}

		// While the slide controller is in mode 1 and this row's swipeState is 2, only the
		// read-action label is drawn in place of the row's normal content.
		if (SlideListItemController.getInstance().getMode() == 1
				&& swipeState == 2) {
			// Render the "read" action that appears when swiping.

			final TextPaint paint = sendersPaintUnread;
			paint.setTextSize(dimens.sendersFontSize);
			paint.setColor(sendersColorRead);
			final int x = dimens.sendersX - dimens.readActionOffset;
			final int height = getHeight();
			final Paint.FontMetrics metrics = paint.getFontMetrics();
			// Centres the text vertically: with height 80, top -20 and bottom 5 the text is 25
			// high, paddedHeight is 80 - 27.5 = 52.5 and the baseline is 52.5 - 5 = 47.5.
			final float paddedHeight = height - (height - (metrics.bottom - metrics.top)) / 2;
			canvas.drawText(readActionLabel, x, paddedHeight - metrics.bottom, paint);
		} else {
			TextPaint sendersPaint = unread ? sendersPaintUnread : subjectPaintUnread;
			sendersPaint.setColor(unread ? sendersColorRead : sendersColorUnread);
			sendersPaint.setTextSize(dimens.sendersFontSize);
			// The sender start moves left by readSendersShift when unread and by compactShift in
			// compact mode, and both shifts can apply together.
			final int sendersx = dimens.sendersX - (unread ? dimens.readSendersShift : 0)
					- (compactMode ? dimens.compactShift : 0);
			canvas.drawText(displayedSender, 0, displayedSender.length(), sendersx,
					dimens.sendersY - dimens.sendersOffsetY, sendersPaint);

			final TextPaint subjectPaint = unread ? sendersPaintUnread : subjectPaintUnread;
			final int subjectx = dimens.subjectX - (compactMode ? dimens.compactShift : 0);
			final int subjectColor = unread ? subjectColorPrimary : subjectColorSecondary;
			subjectPaint.setTextSize(dimens.subjectFontSize);
			subjectPaint.setColor(subjectColor);
			canvas.drawText(displayedSubject.toString(), 0, displayedSubject.length(), subjectx,
					dimens.subjectY - dimens.subjectOffsetY, subjectPaint);

			final TextPaint snippetPaint = sendersPaintUnread;
			final int snippetColor = unread ? snippetColorPrimary : snippetColorSecondary;
			// The typeface is reset because this shared paint may hold a different typeface from
			// earlier drawing.
			snippetPaint.setTypeface(Typeface.DEFAULT);
			snippetPaint.setTextSize(dimens.snippetFontSize);
			snippetPaint.setColor(snippetColor);
			canvas.drawText(displayedSnippet, 0, displayedSnippet.length(), subjectx,
					dimens.snippetY - dimens.snippetOffsetY, snippetPaint);

			// A count of 0 or 1 draws no badge. The badge spans from countPadding left of the text
			// to countPadding right of countRight: with countRight 400, text width 14 and padding
			// 6 it covers 380 to 406.
			if (count > 1) {
				countPaint.setTextSize(dimens.countFontSize);
				int countTextWidth = (int) countPaint.measureText(countText, 0, countText.length());
				int startx = dimens.countRight - countTextWidth;
				int left = startx - dimens.countPadding;
				int top = dimens.countTop;
				int right = dimens.countRight + dimens.countPadding;
				int bottom = top + dimens.countHeight;
				countPaint.setColor(mailNumberBackground);
				badgeRect.set(left, top, right, bottom);

				canvas.drawRoundRect(badgeRect, badgeRadiusX, badgeRadiusY, countPaint);
				countPaint.setColor(Color.WHITE);
				canvas.drawText(countText, 0, countText.length(), startx, dimens.countTop - dimens.countOffsetY
						+ countTextOffsetY, countPaint);
			}

			datePaint.setTextSize(dimens.dateFontSize);
			datePaint.setColor(unread ? dateColorPrimary : dateColorSecondary);
			// Icons to the left of the date are laid out from right to left starting here
			int dateOffset = dimens.dateRight - (int) datePaint.measureText(dateText, 0, dateText.length());
			final CharSequence dateString = this.dateText;
			canvas.drawText(dateString, 0, dateString.length(), dateOffset, dimens.dateY - dimens.dateOffsetY,
					datePaint);
			if (reminderState == 1) {
				dateOffset = dateOffset - dimens.reminderWidth - badgeMargin;
				canvas.drawBitmap(MessageListItem.reminderIcon, dateOffset, dimens.reminderY, null);
			}
			if (!compactMode) {
				// The unread bitmap is chosen when unread is false, and is drawn at fixed dimens
				// positions whether or not a reply or forward icon is shown.
				final Bitmap unreadBitmap = !unread ? MessageListItem.unreadIcon : null;
				if (!replied && !forwarded) {
					if (unreadBitmap != null) {
						canvas.drawBitmap(unreadBitmap, dimens.unreadIconX, dimens.unreadIconY, null);
					}
				} else {
					// Replied and forwarded share one slot; both flags together pick the combined
					// badge.
					dateOffset = dateOffset - dimens.replyIconWidth - MessageListItem.badgeMargin;
					if (replied && forwarded) {
						canvas.drawBitmap(MessageListItem.replyForwardBadge, dateOffset, dimens.replyIconY, null);
					} else if (replied) {
						canvas.drawBitmap(MessageListItem.replyIcon, dateOffset, dimens.replyIconY, null);
					} else if (forwarded) {
						canvas.drawBitmap(MessageListItem.forwardIcon, dateOffset, dimens.replyIconY, null);
					}
					if (unreadBitmap != null) {
						canvas.drawBitmap(unreadBitmap, dimens.unreadIconX, dimens.unreadIconY, null);
					}
				}
			}
			if (starred) {
				final int y = dimens.starY;
				final int x = dimens.starX;
				canvas.drawBitmap(starIcon, x, y, null);
			}

			final Bitmap attachment = attachmentIcon;
			if (hasAttachment) {
				dateOffset = dateOffset - attachment.getWidth() - MessageListItem.badgeMargin;
				canvas.drawBitmap(attachment, dateOffset, dimens.badgeY, null);
			}
			Bitmap invite = MessageListItem.inviteBadge;
			if (hasInvite) {
				// The invite badge is drawn left of the current offset without a margin, and the
				// offset is not moved further.
				int inviteOffset = dateOffset - invite.getWidth();
				canvas.drawBitmap(invite, inviteOffset, dimens.badgeY, null);
			}
			// The default photo is drawn when no contact photo has been posted.
			if (contactPhoto != null) {
				final int y = dimens.photoY;
				final int x = dimens.photoX;
				canvas.drawBitmap(contactPhoto, x, y, null);
			} else {
				final int x = dimens.photoX;
				final int y = dimens.photoY;
				canvas.drawBitmap(MessageListItem.defaultContactPhoto, x, y, null);
			}
			// A MessagesAdapter shows the checkmark only during a pending search; a
			// MessageListAdapter shows it in selection mode for checked keys.
			if (messagesAdapter != null && messagesAdapter.isSearchPending()
					&& messagesAdapter.isSelected(this)) {
				canvas.drawBitmap(checkmarkIcon, dimens.checkmarkX, dimens.checkmarkY, null);
			} else if (messageListAdapter != null && messageListAdapter.isSelectionMode()) {
				if (messageListAdapter.isChecked(selectionKey)) {
					canvas.drawBitmap(MessageListItem.checkmarkIcon, dimens.checkmarkX, dimens.checkmarkY, null);
				}
			}
		}
	}

	/**
	 * requestLayout triggers a new layout pass, which refetches dimens and re-ellipsizes the text
	 * for the new mode.
	 */
	public final void setMessagesAdapter(final MessagesAdapter adapter, final boolean compactMode,
			final String filterText) {
		this.messagesAdapter = adapter;
		this.compactMode = compactMode;
		this.filterText = filterText;
		requestLayout();
	}

	public final void setMessageListAdapter(final MessageListAdapter adapter,
			final boolean compactMode, final String filterText) {
		this.messageListAdapter = adapter;
		this.compactMode = false;
		this.filterText = null;
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
		event.setClassName(getClass().getName());
		event.setPackageName(getContext().getPackageName());
		event.setEnabled(true);
		event.setContentDescription(getContentDescription());
		return true;
	}
}

/*
 * Builds one row of a mail list in code and fills it from a MailSnippetModel each time the row is
 * reused. The row is a horizontal layout with two parts. The left part is an avatar column holding
 * the avatar, a checkmark mask for selection and a reply marker. The right part is a vertical
 * column: a sender row with its icons and date, a subject row with a count badge, the snippet,
 * optional event and attachment rows from subclass hooks, a send-status link and a divider.
 * Construction fills static resource fields once and then builds every child view; setAdapter has
 * to run before bindItem, because bindItem reaches the label displayer that setAdapter looks up.
 * Sender names come from a display-name cache. Lookups that finish later redraw only the sender
 * line, and only when the row's tag still matches the mail.
 */
package com.alibaba.alimei.messagelist.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.activity.MailParticipantActivity;
import com.alibaba.alimei.activity.contacts.ContactDetailActivity;
import com.alibaba.alimei.base.util.ActivityCleaner;
import com.alibaba.alimei.base.util.DateFormats;
import com.alibaba.alimei.base.util.LocaleUtils;
import com.alibaba.alimei.base.util.Logger2;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.mail.activity.MessageComposeOpen;
import com.alibaba.alimei.messagelist.MailListAdapter;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.displayer.AbsMailProxyDisplayer;
import com.alibaba.alimei.sdk.displayer.FolderDisplayer;
import com.alibaba.alimei.sdk.displayer.LabelDisplayer;
import com.alibaba.alimei.sdk.displayer.name.DisplayNameListener;
import com.alibaba.alimei.sdk.displayer.name.IDisplayNameCache;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.utils.TextHighlighter;
import com.alibaba.alimei.widget.SingleLineView;
import com.alibaba.alimei.widget.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.alimei.widget.drawable.BeeBoxTagDrawable;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

public class MailItemView extends LinearLayout {
	/**
	 * Guards loadResources, so the resource lookups below run once per process and every later
	 * instance, subclasses included, reads these shared statics. The static helpers
	 * createAttachmentPanel and createEventActionButtons read them too, so they only get real
	 * sizes after at least one MailItemView has been constructed.
	 */
	protected static boolean resourcesLoaded;
	protected static String noSnippetText;
	protected static String noSenderText;
	protected static String noSubjectText;
	protected static int itemMarginTop;
	protected static int itemPaddingLeft;
	protected static int itemPaddingRight;
	protected static int avatarWidth;
	protected static int avatarHeight;
	protected static int replyMarginTop;
	protected static int iconPadding;
	protected static int sendersFontSize;
	protected static int sendersTextColorRead;
	protected static int dateFontSize;
	protected static int dateTextColor;
	protected static int subjectFontSize;
	protected static int subjectTextColor;
	protected static int snippetFontSize;
	protected static int snippetTextColor;
	protected static int iconSize;
	protected static int textMarginTop;

	protected static int grayColor;
	protected static int attachmentPanelHeight;

	protected static int eventWidth;
	protected static int eventHeight;
	protected static int eventFontSize;
	protected static int eventActionColor;
	protected static int eventMargin;

	protected static int sendStatusFontSize;
	protected static int sendStatusColor;

	/**
	 * Child view references, each assigned once by the create methods during construction.
	 * bindItem only changes their text, tag and visibility and never replaces them.
	 */
	public View replyStateView;

	public SingleLineView snippetView;

	public View starIcon;
	public View attachmentIcon;
	public View reminderIcon;

	public SingleLineView subjectView;
	public SingleLineView dateView;

	public AvatarImageView avatarView;
	public View avatarMask;
	public SingleLineView senderView;

	public SingleLineView mailNumberView;

	public View readImage;

	public View sendStatusView;

	public ImageView beeBoxView;
	public BeeBoxTagDrawable tagDrawable;

	/**
	 * Scratch buffer that bindItem and updateSenderText share, used to join recipient names and to
	 * build the calendar snippet. Each use reads it with toString and then deletes its whole
	 * content, so the next use starts empty.
	 */
	public StringBuilder recipientBuilder;

	/**
	 * List position passed to the last bindItem call.
	 */
	protected int position;

	/**
	 * Mail currently bound to the row. The avatar and send-status click listeners read it and do
	 * nothing while it is null, which is the case before the first bind and after detach.
	 */
	protected MailSnippetModel snippetModel;
	protected UserAccountModel account;
	protected String accountName;
	/**
	 * Application context rather than the activity context, used for resource strings and the
	 * avatar cache lookup.
	 */
	private Context appContext;
	/**
	 * Fetched for the account name on the first setAdapter call and reused afterwards; later
	 * setAdapter calls keep the displayer they find here.
	 */
	private LabelDisplayer labelDisplayer;

	public MailItemView(Context context) {
		this(context, null);
	}

	public MailItemView(Context context, AttributeSet attrs) {
		// Delegates with a defStyle of -1 to the three-argument constructor, where all building
		// happens.
		this(context, attrs, -1);
	}

	public MailItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Order matters: loadResources must run first because setupRoot and every create method read
	 * the static sizes and colors. The avatar column is added before the content column so it sits
	 * at the left of the horizontal root.
	 */
	private void init(Context context) {
		this.appContext = context.getApplicationContext();
		this.recipientBuilder = new StringBuilder();
		this.tagDrawable = new BeeBoxTagDrawable(0);
		loadResources(context);
		setupRoot(context);
		createAvatarColumn(context);
		createContentColumn(context);
	}


	/**
	 * Copies the adapter's current account into the row and then gives subclasses the onAdapterSet
	 * hook.
	 */
	public void setAdapter(MailListAdapter adapter) {
		this.accountName = adapter.currentAccount.accountName;
		this.account = adapter.currentAccount;

		if (this.labelDisplayer == null) {
			this.labelDisplayer = AlimeiSdk.getLabelDisplayer(this.accountName);
		}
		onAdapterSet(adapter);
	}

	/**
	 * Empty hook for subclasses, called at the end of setAdapter.
	 */
	protected void onAdapterSet(MailListAdapter adapter) {

	}

	/**
	 * On the first call, reads strings, pixel sizes (getDimensionPixelSize rounds to whole pixels)
	 * and colors from the application resources into the statics. The flag is a plain boolean and
	 * is never reset, so values loaded once are kept for the rest of the process.
	 */
	private void loadResources(Context context) {

		if (!resourcesLoaded) {
			final Context appContext = context.getApplicationContext();
			final Resources res = appContext.getResources();

			noSnippetText = appContext.getString(R.string.message_no_snippet);
			noSenderText = res.getString(R.string.message_no_sender);
			noSubjectText = res.getString(R.string.message_no_subject);

			itemMarginTop = res.getDimensionPixelSize(R.dimen.alm_mail_item_marginTop);
			itemPaddingLeft = res.getDimensionPixelSize(R.dimen.alm_mail_item_paddingLeft);
			itemPaddingRight = res.getDimensionPixelSize(R.dimen.alm_mail_item_paddingRight);
			avatarWidth = res.getDimensionPixelSize(R.dimen.alm_mail_item_avatar_width);
			avatarHeight = res.getDimensionPixelSize(R.dimen.alm_mail_item_avatar_height);
			replyMarginTop = res.getDimensionPixelSize(R.dimen.alm_mail_item_reply_margin_top);

			iconPadding = res.getDimensionPixelSize(R.dimen.alm_mail_item_icon_padding);

			sendersFontSize = res.getDimensionPixelSize(R.dimen.senders_font_size);
			sendersTextColorRead = res.getColor(R.color.senders_text_color_read);

			iconSize = res.getDimensionPixelSize(R.dimen.alm_mail_item_icon_size);

			dateTextColor = res.getColor(R.color.new_list_item_date_text_color);
			dateFontSize = res.getDimensionPixelSize(R.dimen.date_font_size);
			textMarginTop = res.getDimensionPixelSize(R.dimen.alm_mail_item_text_marginTop);
			subjectFontSize = res.getDimensionPixelSize(R.dimen.subject_font_size);
			subjectTextColor = res.getColor(R.color.new_list_item_subject_text_color);
			snippetFontSize = res.getDimensionPixelSize(R.dimen.snippet_font_size);
			snippetTextColor = res.getColor(R.color.new_list_item_snippet_text_color);

			sendStatusFontSize = res.getDimensionPixelSize(R.dimen.alm_font_size_s12);
			sendStatusColor = res.getColor(R.color.alm_mail_send_status_color);

			attachmentPanelHeight = res.getDimensionPixelSize(R.dimen.alm_mail_attachment_panel_height);

			grayColor = res.getColor(R.color.lt_gray);

			eventWidth = res.getDimensionPixelSize(R.dimen.alm_mail_item_event_width);
			eventHeight = res.getDimensionPixelSize(R.dimen.alm_mail_item_event_height);
			eventFontSize = res.getDimensionPixelSize(R.dimen.alm_font_size_s13);
			eventActionColor = res.getColor(R.color.alm_cal_event_action_color_selector);
			eventMargin = res.getDimensionPixelSize(R.dimen.alm_mail_item_event_margin);
			

			resourcesLoaded = true;
		}
	}

	/**
	 * The root is neither clickable nor focusable and blocks descendant focus, so the hosting list
	 * view receives row clicks while the avatar and send-status views keep their own click
	 * listeners. AbsListView.LayoutParams is used because the row is placed directly in a list.
	 * Only left and top padding are set here; each inner row adds its own right padding.
	 */
	private void setupRoot(Context context) {
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setOrientation(LinearLayout.HORIZONTAL);
		setClickable(false);
		setFocusable(false);
		setFocusableInTouchMode(false);
		setPadding(itemPaddingLeft, itemMarginTop, 0, 0);
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		setLayoutParams(params);
	}

	/**
	 * Stacks three children in a FrameLayout. The avatar and the checkmark mask share the same
	 * size, so the mask covers the avatar when bindItem shows it for a selected mail. The reply
	 * marker is centered horizontally and pushed down by replyMarginTop. The returned layout is
	 * not used by init.
	 */
	private View createAvatarColumn(Context context) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		FrameLayout layout = new FrameLayout(context);
		layout.setPadding(0, 0, itemPaddingRight, 0);
		layout.setId(R.id.avatar_layout);

		/////////////////////////////////////////////// 头像 ///////////////////////////////////////////////////////
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(avatarWidth, avatarHeight);
		AvatarImageView avatarView = new AvatarImageView(context);
		avatarView.setId(R.id.avatar_view);
		avatarView.setScaleType(ImageView.ScaleType.CENTER);
		this.avatarView = avatarView;
		layout.addView(avatarView, imageParams);
		// Opens the contact screen with request code 101. The email set on the avatar by bindItem
		// wins and is passed as both name and address. An exception on that path is printed and
		// falls through to the model's address: the first sender entry when the sender list is not
		// empty, otherwise from. The click does nothing when no mail is bound.
		avatarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(snippetModel != null) {
					AddressModel address = snippetModel.from;
					if(snippetModel.sender != null && snippetModel.sender.size() >0) {
						address = snippetModel.sender.get(0);
					}
					try {
						if(!TextUtils.isEmpty(((AvatarImageView)v).email)) {
							ContactDetailActivity.openContact(getContext(), ((AvatarImageView)v).email, ((AvatarImageView)v).email, 101);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(address != null) {
						ContactDetailActivity.openContact(getContext(), address.getName(), address.address, 101);
					}
				}
			}
		});
		////////////////////////////////////////////// 头像蒙板 ///////////////////////////////////////////////////
		FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(avatarWidth, avatarHeight);
		ImageView avatarMask = new ImageView(context);
		avatarMask.setId(R.id.avatar_mask);
		avatarMask.setScaleType(ImageView.ScaleType.CENTER);
		avatarMask.setImageResource(R.drawable.alm_checkmark);
		avatarMask.setVisibility(View.GONE);
		this.avatarMask = avatarMask;
		layout.addView(avatarMask, maskParams);

		/////////////////////////////////////////////// 回复标志 //////////////////////////////////////////////////
		FrameLayout.LayoutParams replyParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ImageView replyStateView = new ImageView(context);
		replyStateView.setId(R.id.reply_state);
		replyStateView.setScaleType(ImageView.ScaleType.CENTER);
		replyStateView.setImageResource(R.drawable.alm_reply_token);
		replyStateView.setVisibility(View.GONE);
		replyParams.setMargins(0, replyMarginTop, 0, 0);
		replyParams.gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(replyStateView, replyParams);
		this.replyStateView = replyStateView;

		addView(layout, params);
		return layout;
	}
	
	

	/**
	 * The addView calls set the vertical order: sender row, subject row, snippet, optional event
	 * row, optional attachment row, send status, divider. Null results from the hook methods are
	 * skipped. With MATCH_PARENT width, the column takes the width the avatar column leaves.
	 */
	private View createContentColumn(Context context) {
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP;
		column.addView(createSenderRow(context));
		column.addView(createSubjectRow(context));
		column.addView(createSnippetView(context));
		View eventRow = createEventRow(context);
		if (eventRow != null) { column.addView(eventRow); }
		View attachmentRow = createAttachmentRow(context);
		if (attachmentRow != null) { column.addView(attachmentRow); }
		View sendStatusView = createSendStatusView(context);
		if(sendStatusView != null) { column.addView(sendStatusView); }

		column.addView(createDividerView(context));

		addView(column, params);
		return column;
	}

	/**
	 * The sender view has width 0 and weight 1, so it takes the leftover width and pushes the
	 * unread dot's neighbours (label tag, paperclip, reminder, star and date) to the right edge.
	 * All icons start visible, and bindItem sets the visibility of each one for every mail.
	 */
	private View createSenderRow(Context context) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP;
		LinearLayout layout = new LinearLayout(context);
		layout.setId(R.id.sender_layout);
		layout.setPadding(0, 0, itemPaddingRight, 0);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(params);

		//////////////////////////////////////////// 邮件已读状态 ///////////////////////////////////////////////////////
		ImageView unReadImage = new ImageView(context);
		unReadImage.setId(R.id.read_img);
		unReadImage.setScaleType(ImageView.ScaleType.CENTER);
		unReadImage.setPadding(0, 0, iconPadding, 0);
		unReadImage.setImageResource(R.drawable.alm_unread);

		LinearLayout.LayoutParams unReadImageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		unReadImageParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		layout.addView(unReadImage, unReadImageParams);
		readImage = unReadImage;

		//////////////////////////////////////////////// 邮件发件人 ////////////////////////////////////////////////////////
		SingleLineView sendersView = new SingleLineView(context);
		sendersView.setId(R.id.sender);
		sendersView.setTextSize(sendersFontSize);
		sendersView.setTextColor(sendersTextColorRead);
		LinearLayout.LayoutParams sendersParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		sendersParams.weight = 1;
		sendersParams.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(sendersView, sendersParams);
		this.senderView = sendersView;

		//////////////////////////////////////////////// 标签图标 ////////////////////////////////////////////////////////
		ImageView labelIcon = new ImageView(context);
		labelIcon.setId(R.id.beebox);
		labelIcon.setScaleType(ImageView.ScaleType.CENTER);

		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		labelParams.gravity = Gravity.CENTER_VERTICAL;
		labelParams.setMargins(iconPadding, 0, 0, 0);
		layout.addView(labelIcon, labelParams);
		this.beeBoxView = labelIcon;
		
		//////////////////////////////////////////// 邮件是否带附件 ///////////////////////////////////////////////////////
		ImageView paperClip = new ImageView(context);
		paperClip.setId(R.id.paperclip);
		paperClip.setScaleType(ImageView.ScaleType.CENTER);
		paperClip.setPadding(iconPadding, 0, 0, 0);
		paperClip.setImageResource(R.drawable.new_list_item_attachment);

		LinearLayout.LayoutParams paperClipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paperClipParams.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(paperClip, paperClipParams);
		attachmentIcon = paperClip;


		//////////////////////////////////////////// 邮件是否带提醒 ///////////////////////////////////////////////////////
		ImageView reminder = new ImageView(context);
		reminder.setId(R.id.reminder);
		reminder.setPadding(iconPadding, 0, 0, 0);
		reminder.setScaleType(ImageView.ScaleType.CENTER);
		reminder.setImageResource(R.drawable.alm_email_reminder_token);

		LinearLayout.LayoutParams reminderParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		reminderParams.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(reminder, reminderParams);
		reminderIcon = reminder;

		//////////////////////////////////////////// 邮件是否带星标 ///////////////////////////////////////////////////////
		ImageView starImageView = new ImageView(context);
		starImageView.setId(R.id.star);
		starImageView.setPadding(iconPadding, 0, 0, 0);
		starImageView.setScaleType(ImageView.ScaleType.CENTER);

		starImageView.setImageResource(R.drawable.alm_star);

		LinearLayout.LayoutParams starViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		starViewParams.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(starImageView, starViewParams);
		this.starIcon = starImageView;

		/////////////////////////////////////////////////// 收件时间 //////////////////////////////////////////////////////
		SingleLineView dateView = new SingleLineView(context);
		dateView.setId(R.id.date);
		dateView.setPadding(iconPadding, 0, 0, 0);
		dateView.setTextSize(dateFontSize);
		dateView.setTextColor(dateTextColor);
		LinearLayout.LayoutParams dateViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dateViewParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		layout.addView(dateView, dateViewParams);
		this.dateView = dateView;

		return layout;
	}

	/**
	 * The subject has weight 1 and a right margin, so the count badge (white text on its
	 * background, padded on both sides) stays at the right end of the line.
	 */
	private View createSubjectRow(Context context) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, textMarginTop, 0, 0);

		LinearLayout layout = new LinearLayout(context);
		layout.setId(R.id.subject_layout);
		layout.setPadding(0, 0, itemPaddingRight, 0);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(params);

		///////////////////////////////////////////// 邮件标题 ////////////////////////////////////////////////////////
		SingleLineView subjectView = new SingleLineView(context);
		subjectView.setId(R.id.subject);
		subjectView.setTextSize(subjectFontSize);
		subjectView.setTextColor(subjectTextColor);
		LinearLayout.LayoutParams subjectParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		subjectParams.setMargins(0, 0, iconPadding, 0);
		subjectParams.weight = 1;
		subjectParams.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(subjectView, subjectParams);
		this.subjectView = subjectView;

		///////////////////////////////////////////// 邮件数量 ////////////////////////////////////////////////////////
		SingleLineView mailNumberView = new SingleLineView(context);
		mailNumberView.setId(R.id.mail_number);
		mailNumberView.setPadding(iconPadding, 0, iconPadding, 0);
		mailNumberView.setTextSize(subjectFontSize);
		mailNumberView.setTextColor(Color.WHITE);
		mailNumberView.setBackgroundResource(R.drawable.alm_mail_number_bg);
		LinearLayout.LayoutParams mailNumberParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mailNumberParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		layout.addView(mailNumberView, mailNumberParams);
		this.mailNumberView = mailNumberView;

		return layout;
	}

	/**
	 * The snippet is a single full-width line below the subject, indented from the right edge by
	 * itemPaddingRight.
	 */
	private View createSnippetView(Context context) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.setMargins(0, textMarginTop, 0, 0);
		SingleLineView snippetView = new SingleLineView(context);
		snippetView.setId(R.id.content);
		snippetView.setPadding(0, 0, itemPaddingRight, 0);
		snippetView.setTextSize(snippetFontSize);
		snippetView.setTextColor(snippetTextColor);
		snippetView.setLayoutParams(params);
		this.snippetView = snippetView;
		return snippetView;
	}

	/**
	 * Hook for subclasses to add an event row; returning null adds nothing. It runs inside the
	 * superclass constructor, so subclass field initializers have not run yet when it is called.
	 */
	protected View createEventRow(Context context) {
		return null;
	}

	/**
	 * Same kind of hook for an attachment row, also called during construction before subclass
	 * fields are initialized; createAttachmentPanel can build the panel.
	 */
	protected View createAttachmentRow(Context context) {
		return null;
	}

	/**
	 * Builds the send-status line hidden; updateSendStatus decides per mail whether it shows.
	 * Clicking it opens the participant screen for the bound mail's server id and does nothing
	 * when no mail is bound.
	 */
	protected View createSendStatusView(Context context) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.setMargins(0, itemMarginTop, 0, 0);
		SingleLineView sendStatusView = new SingleLineView(context);
		sendStatusView.setId(R.id.view_send_status);
		sendStatusView.setPadding(0, 0, itemPaddingRight, 0);
		sendStatusView.setTextSize(sendStatusFontSize);
		sendStatusView.setTextColor(sendStatusColor);
		sendStatusView.setText(R.string.alm_view_send_status);
		sendStatusView.setVisibility(View.GONE);
		sendStatusView.setLayoutParams(params);
		this.sendStatusView = sendStatusView;

		sendStatusView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(snippetModel != null) {
					MailParticipantActivity.start(getContext(), snippetModel.serverId, false);
				}
			}
		});
		return sendStatusView;
	}

	/**
	 * A 1 px high gray line, spaced from the row content by itemMarginTop, closes every row.
	 */
	private View createDividerView(Context context) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		params.setMargins(0, itemMarginTop, 0, 0);
		View dividerView = new View(context);
		dividerView.setLayoutParams(params);
		dividerView.setBackgroundColor(grayColor);
		return dividerView;
	}

	/**
	 * For a conversation, asks the current account's mail proxy displayer for the conversation's
	 * mails and joins their distinct sender names with ", " in list order. Each name is the cached
	 * display name in the current language when there is one, otherwise the from alias. It falls
	 * back to the single-sender path when the snippet is not a conversation, any lookup returns
	 * null or no name was collected. When addcache is true, a cache miss starts getTranslateName.
	 * A successful result redraws the sender line only if the row still shows this mail.
	 */
	public String resolveSenderName(MailListAdapter adapter,final MailSnippetModel snippet, boolean addcache) {
		String value = "";
		if (snippet.isConversation) {
			final AccountApi accountApi = AlimeiSdk.getAccountApi();
			if (accountApi != null) {
				final AbsMailProxyDisplayer mailProxyDisplayer = DisplayNameCacheProvider.getMailProxyDisplayer(
						accountApi.getCurrentAccountName());
				if (mailProxyDisplayer != null) {
					List<MailSnippetModel> snippets = mailProxyDisplayer.getConversationMailList(snippet.conversationId);
					if (snippets != null) {
						List<String> names = new ArrayList<String>(5);
						for (MailSnippetModel sni : snippets) {
							if (sni.from == null) {
								continue;
							}
							String name = sni.from.alias;
							// Skips a mail whose alias is already listed, before any cache lookup
							// is made for it.
							if(names.contains(name)) {
								continue;
							}
							if(!TextUtils.isEmpty(sni.from.address)) {
								IDisplayNameCache cache = DisplayNameCacheProvider.getDisplayNameCache();
								if(cache != null) {
									String cacheName = cache.getCacheName(sni.from.address, LocaleUtils.getLanguage());
									if(!TextUtils.isEmpty(cacheName)) {
										name = cacheName;
									} else if(addcache){
										// The row may have been rebound to another mail by the
										// time this callback runs, so the row tag is compared with
										// this snippet's hash before updateSenderText redraws the
										// sender line.
										cache.getTranslateName(sni.from.address, LocaleUtils.getLanguage(), new DisplayNameListener(sni.from.address){
											@Override
											public void onSuccess(String data) {
												if(Integer.valueOf(senderView.getTag().toString()) == snippet.hashCode() && !TextUtils.isEmpty(data)) {									
													updateSenderText(adapter, snippet);
												}
											}

											@Override
											public void onException(SdkException e) {
											}});
									}
								}
							}
							// Checked again because a cached name for one address can equal a name
							// already added for another address.
							if(!names.contains(name)) {
								names.add(name);
							}
						}
						
						// Example: a conversation whose mails come from aliases "A", "B", "A" with
						// no cached names gives the list ["A","B"] and the value "A, B". Returning
						// here means the single-sender code below runs only when no name was
						// collected.
						if (names != null && names.size() >= 1) {
							value = names.get(0);
							for (int i = 1; i < names.size(); i++) {
								value += ", " + names.get(i);
							}
							return value;
						}
					}
				}
			}
		}
		// Single-sender path. It starts from the alias, prefers a cached display name, and with
		// addcache true starts a lookup on a miss. A null from gives "", which bindItem shows as
		// noSenderText.
		AddressModel from = snippet.from;
		if(from == null) {
			value = "";
		} else {
			value = from.alias;
			if(!TextUtils.isEmpty(from.address)) {
				IDisplayNameCache cache = DisplayNameCacheProvider.getDisplayNameCache();
				if(cache != null) {
					String cacheName = cache.getCacheName(from.address, LocaleUtils.getLanguage());
					if(!TextUtils.isEmpty(cacheName)) {
						value = cacheName;
					} else if(addcache){
						cache.getTranslateName(from.address, LocaleUtils.getLanguage(), new DisplayNameListener(from.address){
							@Override
							public void onSuccess(String data) {
								try {
									// The tag is only set in bindItem after this method returns,
									// so a result that arrives before any tag exists is ignored.
									// Errors are logged so a failing callback cannot break the
									// caller.
									if(senderView != null && senderView.getTag() != null){
										if(Integer.valueOf(senderView.getTag().toString()) == snippet.hashCode() && !TextUtils.isEmpty(data)) {									
											updateSenderText(adapter, snippet);
										}
									}
								} catch (Throwable e) {
									DebugLog.logError("MailItemView", e);
								}
							}

							@Override
							public void onException(SdkException e) {
							}});
					}
				}
			}
			
			// With no alias and no cached name, the model's own getName supplies the text.
			if(TextUtils.isEmpty(value)) {
				value = from.getName();
			}
		}
		return value;
	}
	/**
	 * Recomputes only the sender line, using the same rules as bindItem. Drafts and sent mail show
	 * their recipients. A first sender whose address differs from from replaces the text.
	 * Otherwise the text falls back to resolveSenderName with addcache false, so a name callback
	 * cannot start another lookup. It runs from the display-name callbacks once a name arrives.
	 */
	private void updateSenderText(MailListAdapter adapter, MailSnippetModel item){
		AddressModel from = item.from;
		String senderText = "";
		if (adapter.currentFolder != null && (adapter.currentFolder.isDraftFolder() || adapter.currentFolder.isSendFolder())) {
			List<AddressModel> to = item.to;
			if (to == null || to.size() == 0) {
				senderText = appContext.getResources().getString(R.string.no_recipient);
				recipientBuilder.append(senderText);
			} else {
				int totalCount = to.size();

				String addr = "";
				if (totalCount > 0) {
					addr = to.get(0).address;
				}
				// At most the first four recipients are shown: with 6 recipients maxCount is 4,
				// giving "n1、n2、n3、n4". The separator follows every shown entry except the last,
				// even when that entry added no name. When the cache is null nothing is appended,
				// so the text stays empty and the fallback below decides.
				int maxCount = totalCount > 4 ? 4 : totalCount;
				for (int i = 0; i < maxCount; i++) {
					AddressModel address = to.get(i);
					String alias = address.getName();
					IDisplayNameCache cache = DisplayNameCacheProvider.getDisplayNameCache();
					if(cache != null) {
						String cacheName = cache.getCacheName(address.address, LocaleUtils.getLanguage());
						if (!TextUtils.isEmpty(cacheName)) {
							recipientBuilder.append(cacheName);
						} else {
							if (!TextUtils.isEmpty(alias)) {
								recipientBuilder.append(alias);
							}
						}
						if (i != maxCount - 1) {
							recipientBuilder.append("、");
						}
					}

				}
			}
			senderText = recipientBuilder.toString();
			recipientBuilder.delete(0, recipientBuilder.length());

		}
		
		if (item.sender != null && item.sender.size() > 0) {
			AddressModel ad = item.sender.get(0);
			if (item.from != null && !item.from.address.equals(ad.address)) {
				senderText = ad.getName();
				String address = ad.address;
				
			}
		}
		if (TextUtils.isEmpty(senderText)) {
			senderText = resolveSenderName(adapter, item, false);
			if (item.from != null) {
				String address = item.from.address;
			}
		}
		
		String subject = item.subject;
		String snippet = item.snippet;
		CharSequence senderSequence = "";
		if (subject != null) {
			subject = subject.trim();
		}
		if (senderText != null) {
			senderText = senderText.trim();
		}
		if (snippet != null) {
			snippet = snippet.trim();
		}
		// Highlighting is only used in selection mode with a filter keyword. If it throws,
		// senderSequence stays "" and the sender view falls back to noSenderText.
		if (adapter.selectionMode && !TextUtils.isEmpty(adapter.filterKeyword)) {
			try {
					senderSequence = TextHighlighter.highlight(senderText, adapter.filterKeyword, false);
				
			} catch (Throwable t) {
				Logger2.error("MailItemView", "highlight error", t);
			}
		} else {
			senderSequence = senderText;
		}
		
		
		if (!TextUtils.isEmpty(senderSequence)) {
			// formatSender receives the row's bound snippetModel, which the tag check has matched
			// to this item.
			senderView.setText(ActivityCleaner.formatSender(senderSequence.toString(), snippetModel, getContext()));
		} else {
			senderView.setText(noSenderText);
		}
	}
	

	/**
	 * Copies one mail into the row. The steps run in order: compute the sender text and the
	 * address used for the avatar; trim; optionally highlight; replace the snippet for calendar
	 * mail; set read styling and texts with placeholders; tag the sender view; set the icons and
	 * label; run the hooks; then set send status, date, count badge, avatar, snippet and selection
	 * mask. Every visibility is set in both directions, so a reused row keeps nothing from the
	 * mail it showed before.
	 */
	public void bindItem(MailListAdapter adapter, int position, MailSnippetModel item) {
		this.snippetModel = item;
		this.position = position;
		// Address that picks the avatar: the first recipient in drafts and sent mail, the first
		// sender entry when it differs from from, or the from address when the fallback resolves
		// the name.
		String address = null;
		String senderText;
		int maxCount = 0;
		AddressModel from = item.from;
		// Drafts and sent mail list their recipients instead of the sender, using the same
		// four-name cap and "、" separator as updateSenderText. With no recipients, the
		// no_recipient string is shown.
		if (adapter.currentFolder != null && (adapter.currentFolder.isDraftFolder() || adapter.currentFolder.isSendFolder())) {
			List<AddressModel> to = item.to;
			if (to == null || to.size() == 0) {
				senderText = appContext.getResources().getString(R.string.no_recipient);
				recipientBuilder.append(senderText);
			} else {
				int totalCount = to.size();

				address = totalCount > 0 ? to.get(0).address : null;

				maxCount = totalCount > 4 ? 4 : totalCount;

				for (int i = 0; i < maxCount; i++) {
					AddressModel recipient = to.get(i);
					String alias = recipient.getName();
					IDisplayNameCache cache = DisplayNameCacheProvider.getDisplayNameCache();
					if(cache != null) {
						String cacheName = cache.getCacheName(recipient.address, LocaleUtils.getLanguage());
						if (!TextUtils.isEmpty(cacheName)) {
							recipientBuilder.append(cacheName);
						} else {
							if (!TextUtils.isEmpty(alias)) {
								recipientBuilder.append(alias);
							}
						}
						if (i != maxCount - 1) {
							recipientBuilder.append("、");
						}
					}

				}
			}
			senderText = recipientBuilder.toString();
			recipientBuilder.delete(0, recipientBuilder.length());

		} else {
			// Other folders start with empty text, so the sender resolution below always runs for
			// them unless a differing first sender fills it.
			senderText = "";
		}
		
		AddressModel ad = null;
		if (item.sender != null && item.sender.size() > 0) {
			ad = item.sender.get(0);
			// When the first sender entry's address differs from from, that entry's name and
			// address are shown and used for the avatar. An empty address empties the text again
			// so the fallback below runs.
			if (item.from != null && !item.from.address.equals(ad.address)) {
				senderText = ad.getName();
				address = ad.address;
				if(TextUtils.isEmpty(address)) {
					// 没有地址时交给下面重新解析发件人
					senderText = address;
				}
			}
		}
		// Fallback with addcache true, so uncached names start asynchronous lookups that later
		// redraw this line. It also takes from's address for the avatar, even in a draft whose
		// recipients gave no names.
		if (TextUtils.isEmpty(senderText)) {
			senderText = resolveSenderName(adapter, item, true);
			if (item.from != null) {
				address = item.from.address;
			}
		}
		
		String subject = item.subject;
		String snippet = item.snippet;
		CharSequence snippetText = snippet;
		if (subject != null) {
			subject = subject.trim();
		}
		// Only the displayed copy is trimmed; senderText keeps its original form and is what
		// selfDraw and loadAvatar receive below.
		String trimmedSender = senderText;
		if (senderText != null) {
			trimmedSender = senderText.trim();
		}
		if (snippet != null) {
			snippet = snippet.trim();
			snippetText = snippet;
		}

		CharSequence senderSequence;
		CharSequence subjectSequence;
		// In selection mode with a keyword, sender, subject and snippet are all highlighted. If
		// highlighting throws, any of sender and subject not yet assigned stays "" and the snippet
		// is cleared, so the placeholders show.
		if (adapter.selectionMode && !TextUtils.isEmpty(adapter.filterKeyword)) {
			senderSequence = "";
			subjectSequence = "";
			try {
					senderSequence = TextHighlighter.highlight(trimmedSender, adapter.filterKeyword, false);
					subjectSequence = TextHighlighter.highlight(subject, adapter.filterKeyword, false);
					snippetText = TextHighlighter.highlight(snippet, adapter.filterKeyword, false);
			} catch (Throwable t) {
				Logger2.error("MailItemView", "highlight error", t);
				snippetText = "";
			}
		} else {
			senderSequence = trimmedSender;
			subjectSequence = subject;
		}
		
		// Calendar mail shows "time range, locate label, location" instead of its snippet, with
		// no_location_label when the location is empty. This runs after highlighting, so it
		// replaces any highlighted snippet. The buffer is emptied first in case it still holds
		// text.
		if(item.calendar != null) {
			if(recipientBuilder.length() > 0) {
				recipientBuilder.delete(0, recipientBuilder.length());
			}
			Context context = getContext();
			final Context appContext = context.getApplicationContext();
			snippet = DateFormats.formatTimeRange(appContext, item.calendar.startTime, item.calendar.endTime, 1);
			String locate = item.calendar.location;
			if(TextUtils.isEmpty(locate)) {
				locate = appContext.getResources().getString(R.string.no_location_label);
			}
			String loca = String.valueOf(appContext.getResources().getString(R.string.alm_locate_string));
			recipientBuilder.append(snippet).append(" ").append(loca).append(" ").append(locate);
			snippetText = recipientBuilder.toString();
			recipientBuilder.delete(0, recipientBuilder.length());
		}
		
		// Unread mail gets fake-bold sender and subject and a visible unread dot; read mail clears
		// all three.
		if (item.isRead) {// 已读
			senderView.setFakeBoldText(false);
			subjectView.setFakeBoldText(false);
			readImage.setVisibility(View.GONE);
		} else {
			senderView.setFakeBoldText(true);
			subjectView.setFakeBoldText(true);
			readImage.setVisibility(View.VISIBLE);
		}
		
		if (!TextUtils.isEmpty(senderSequence)) {
			senderView.setText(ActivityCleaner.formatSender(senderSequence.toString(), snippetModel, getContext()));
		} else {
			senderView.setText(noSenderText);
		}
		
		// The boxed hash of this item marks which mail the row shows. The display-name callbacks
		// parse it back with toString and compare it with their snippet's hashCode. It is set
		// after resolveSenderName, so a callback that fires during that call still sees the
		// previous tag.
		senderView.setTag(item.hashCode());

		// A null subject becomes "" before formatSubject; an empty result shows noSubjectText.
		String subjectText = ActivityCleaner.formatSubject(subjectSequence == null ? "" : subjectSequence.toString());
		if (!TextUtils.isEmpty(subjectText)) {
			subjectView.setText(subjectText);
		} else {
			subjectView.setText(noSubjectText);
		}

		if (!TextUtils.isEmpty(snippetText)) {
			snippetView.setText(snippetText);
		} else {
			snippetView.setText(noSnippetText);
		}

		if (item.hasBeenRepliedTo) {
			replyStateView.setVisibility(View.VISIBLE);
		} else {
			replyStateView.setVisibility(View.GONE);
		}

		if (item.isReminder) {
			reminderIcon.setVisibility(View.VISIBLE);
		} else {
			reminderIcon.setVisibility(View.GONE);
		}
		if (item.hasAttachment) {
			attachmentIcon.setVisibility(View.VISIBLE);
		} else {
			attachmentIcon.setVisibility(View.GONE);
		}
		if(item.isFavorite) {
			starIcon.setVisibility(View.VISIBLE);
		} else {
			starIcon.setVisibility(View.GONE);
		}

		// Only the first tag of the mail decides the label icon.
		updateLabelIcon(item.tags);

		// Subclass hooks run after the base fields are set and before send status, date, avatar
		// and selection mask are updated.
		onBindModel(adapter, item);

		onBindItem(adapter, position, item);

		this.updateSendStatus(adapter, item);
		
		// The adapter formats the timestamp into the date text.
		String time = adapter.getNameText(item.timeStamp);
		
		this.dateView.setText(time);
		
		// The count badge shows only for a positive itemCount; 0 or a negative count hides it.
		if (item.itemCount > 0) {
			this.mailNumberView.setText(String.valueOf(item.itemCount));
			this.mailNumberView.setVisibility(View.VISIBLE);
		} else {
			this.mailNumberView.setVisibility(View.GONE);
		}

		// A cached bitmap is shown at once. Without one, a scrolling list gets selfDraw with the
		// sender text and address, and an idle list gets loadAvatar. With no address,
		// loadAvatar(null, null) is called and setEmail is skipped.
		if (address != null) {
			Bitmap bitmap = AvatarImageView.getAvatarCache(appContext, address);
			avatarView.setEmail(address);
			if(bitmap != null) {
				avatarView.setImageBitmap(bitmap);
			} else if(adapter.scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
				avatarView.selfDraw(senderText, address);
			} else {
				avatarView.loadAvatar(address, senderText);
			}
		} else {
			avatarView.loadAvatar(null, null);
		}

		// This writes the snippet text again. While scrolling it shows the text computed above only.
		// When idle, an empty snippet asks for it to be loaded and shows the computed text for now.
		String key = String.valueOf(item.uid);
		// Both branches write the same text; while idle, an empty raw snippet also asks
		// DisplayNameCacheProvider to load it for this account, uid and folder. The check uses
		// item.snippet, so a calendar mail with a built snippet text still triggers the load when
		// its own snippet is empty.
		if(adapter.scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
			snippetView.setText(TextUtils.isEmpty(snippetText) ? noSnippetText : snippetText);
		} else {
			if(TextUtils.isEmpty(item.snippet)) {
				DisplayNameCacheProvider.loadSnippet(adapter.currentAccount.accountName, item.accountId, item.uid, item.folderId);
				snippetView.setText(TextUtils.isEmpty(snippetText) ? noSnippetText : snippetText);
			} else {
				snippetView.setText(TextUtils.isEmpty(snippetText) ? noSnippetText : snippetText);
			}
		}

		// The checkmark mask covers the avatar while the adapter has this mail's server id
		// selected.
		if (adapter.isSelected(item.serverId)) {
			this.avatarMask.setVisibility(View.VISIBLE);
		} else {
			this.avatarMask.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up only the first label id in the label displayer and paints this row's own tag
	 * drawable with that label's color. No labels, or an id the displayer does not know, hide the
	 * icon. labelDisplayer is set by setAdapter, which has to have run before a tagged mail is
	 * bound.
	 */
	private void updateLabelIcon(List<String> labels) {
		boolean shouldShowLabel = labels != null && labels.size() > 0;
		if (shouldShowLabel) {
			String labelid = labels.get(0);
			LabelModel label = this.labelDisplayer.getLabelModel(labelid);
			if (label != null) {
				tagDrawable.setColor(label.getColor());
				beeBoxView.setImageDrawable(tagDrawable);
				beeBoxView.setVisibility(View.VISIBLE);
			} else {
				beeBoxView.setVisibility(View.GONE);
			}
		} else {
			beeBoxView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the send-status line only when four things hold: from equals the account name, the
	 * folder displayer exists, the mail's folder is not a draft folder (an unknown folder counts
	 * as not a draft), and the account has send status enabled. Example: a mail from the account
	 * itself in the sent folder shows it; the same mail in drafts, or a mail from anyone else,
	 * hides it.
	 */
	private void updateSendStatus(MailListAdapter adapter, MailSnippetModel model) {

		boolean showSendStatus = false;

		if (model.from != null && adapter.currentAccount.accountName.equals(model.from.address)) {
			long folderId = model.folderId;
			FolderDisplayer displayer = AlimeiSdk.getFolderDisplayer(adapter.currentAccount.accountName);
			if (displayer != null) {
				FolderModel folderModel = displayer.getFolderModel(folderId);
				showSendStatus = !(folderModel != null && folderModel.isDraftFolder());
			}
		}

		if (showSendStatus && adapter.currentAccount.isSendStatusEnabled()) {
			sendStatusView.setVisibility(View.VISIBLE);
		} else {
			sendStatusView.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		/**
		 * 当view从窗口移除的时候，也清理 所有关联的 数据，尽早申明释放；
		 */
		snippetModel = null;
	}


	/**
	 * Unchecked cast to whatever type the caller assigns to; a wrong type fails with
	 * ClassCastException where the result is used, not here.
	 */
	protected <T>T findChild(View parent, int resId) {
		return (T) parent.findViewById(resId);
	}

	/**
	 * Empty hook called from bindItem after onBindModel.
	 */
	protected void onBindItem(MailListAdapter adapter, int position, MailSnippetModel item) {
		;
	}

	/**
	 * Empty hook called from bindItem before onBindItem.
	 */
	protected void onBindModel(MailListAdapter adapter, MailSnippetModel item) {
		;
	}

	/**
	 * Builds a full-width attachment panel of the loaded panel height with iconPadding above and
	 * below. It reads the static sizes, which are filled when it is called from construction of a
	 * row.
	 */
	protected static AttachmentHorizontalListPanel createAttachmentPanel(Context context) {
		AttachmentHorizontalListPanel attachmentPanel = new AttachmentHorizontalListPanel(context, null);
		attachmentPanel.setId(R.id.hsvAttachmentView);
		attachmentPanel.setPadding(0, 0, itemPaddingRight, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, attachmentPanelHeight);
		params.setMargins(0, iconPadding, 0, iconPadding);
		attachmentPanel.setLayoutParams(params);
		return attachmentPanel;
	}

	/**
	 * Builds three equal-weight buttons in one line, with ids accept, decline and tentative and a
	 * margin after each of the first two. Text size is a fixed 13 sp rather than eventFontSize.
	 * The buttons are clickable but get no listeners here, and the row is padded by textMarginTop
	 * above and itemPaddingRight on the right.
	 */
	protected static View createEventActionButtons(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(0, textMarginTop, itemPaddingRight, 0);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		//////////////////////////////////////////// 接受按钮 //////////////////////////////////////////////////////////////
		TextView acceptButton = new TextView(context);
		acceptButton.setId(R.id.accept);
		acceptButton.setGravity(Gravity.CENTER);
		acceptButton.setBackgroundResource(R.drawable.alm_cal_event_action_normal_bg);
		acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		acceptButton.setTextColor(eventActionColor);
		acceptButton.setClickable(true);
		acceptButton.setText(R.string.alm_event_action_accept);
		LinearLayout.LayoutParams acceptParams = new LinearLayout.LayoutParams(0, eventHeight);
		acceptParams.setMargins(0, 0, eventMargin, 0);
		acceptParams.weight = 1;
		layout.addView(acceptButton, acceptParams);

		//////////////////////////////////////////// 拒绝按钮 //////////////////////////////////////////////////////////////
		TextView rejectButton = new TextView(context);
		rejectButton.setId(R.id.decline);
		rejectButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		rejectButton.setTextColor(eventActionColor);
		rejectButton.setGravity(Gravity.CENTER);
		rejectButton.setBackgroundResource(R.drawable.alm_cal_event_action_normal_bg);
		rejectButton.setClickable(true);
		rejectButton.setText(R.string.alm_event_action_reject);
		LinearLayout.LayoutParams rejectParams = new LinearLayout.LayoutParams(0, eventHeight);
		rejectParams.setMargins(0, 0, eventMargin, 0);
		rejectParams.weight = 1;
		layout.addView(rejectButton, rejectParams);

		//////////////////////////////////////////////// 保留按钮 //////////////////////////////////////////////////////////////
		TextView pauseButton = new TextView(context);
		pauseButton.setId(R.id.tentative);
		pauseButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		pauseButton.setTextColor(eventActionColor);
		pauseButton.setGravity(Gravity.CENTER);
		pauseButton.setBackgroundResource(R.drawable.alm_cal_event_action_normal_bg);
		pauseButton.setText(R.string.alm_event_action_pause);
		pauseButton.setClickable(true);
		LinearLayout.LayoutParams pauseParams = new LinearLayout.LayoutParams(0, eventHeight);
		pauseParams.weight = 1;
		layout.addView(pauseButton, pauseParams);

		return layout;
	}

	/**
	 * In selection mode the list position is turned into an adapter index by subtracting the
	 * header count: position 5 with one header toggles index 4. Nothing happens there without a
	 * listener. Time-divider items ignore clicks outside selection mode. Draft folders open the
	 * draft composer. Other folders notify the listener and mark an unread single mail read, first
	 * on the model so the redraw shows it read, then through MailApi. Every non-divider click then
	 * records selectedMailId and redraws the list.
	 */
	void handleItemClick(MailListAdapter adapter, int position, MailSnippetModel snippet, boolean selectionMode) {
		if (selectionMode) {
			if (adapter.listener != null) {
				adapter.toggleSelection(position - adapter.listener.getHeaderCount());
			}
		} else if (!snippet.isTimeDivider) {
			if (adapter.currentFolder != null && adapter.currentFolder.isDraftFolder()) {
				MessageComposeOpen.openDraft(getContext(), snippet.getId());
			} else {
				if (adapter.listener != null) {
					adapter.listener.onMailClick(snippet, adapter.currentFolder);
				}
				if (!snippet.isConversation && !snippet.isRead) {
					// 未读邮件打开时标记为已读
					snippet.isRead = true;
					MailApi mailApi = DisplayNameCacheProvider.getMailApi(adapter.currentAccount.accountName);
					if(mailApi != null) {
						mailApi.changeMailReadStatus(true, null, snippet.serverId);
					}
				}
			}
			if (adapter.listener != null) {
				adapter.listener.afterItemClick();
			}
			adapter.selectedMailId = snippet.serverId;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Maps action code 1, 2 or 4 to the yes, no or maybe toast string. Through the current
	 * account's MailApi it sends the calendar status and marks the message read; when no MailApi
	 * is found, only the toast is shown. The toast uses the application context, so it does not
	 * hold on to the calling screen.
	 */
	void respondToInvite(Context context, final int requestCode, final int actionCode, final String messageId, final String calendarId) {
		int messageId2 = 0;
		switch (actionCode) {
			case 1:
				messageId2 = R.string.message_view_invite_toast_yes;
				break;
			case 2:
				messageId2 = R.string.message_view_invite_toast_no;
				break;
			case 4:
				messageId2 = R.string.message_view_invite_toast_maybe;
				break;
		}

		MailApi mailApi = DisplayNameCacheProvider.getMailApi(AlimeiSdk.getAccountApi().getCurrentAccountName());
		if(mailApi != null) {
			mailApi.changeCalendarStatus(messageId, calendarId, requestCode, actionCode, null);
			mailApi.changeMailReadStatus(true, null, messageId);
		}

		final Context appContext = context.getApplicationContext();
		Toast.makeText(appContext, messageId2, Toast.LENGTH_SHORT).show();
	}
}

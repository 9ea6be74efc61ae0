/*
 * Lists the messages exchanged with one contact and opens them in the message view. The intent
 * supplies the contact and a MessageListContext. bindIntent binds the views, rebuilds the adapter
 * and restarts loader 1, which finds messages in the account's inbox or sent mailbox that the
 * contact sent or that the account sent to the contact, newest first. toMails turns the rows into
 * MailSnippetModel items, and the fragment variant reuses it. Tapping a row records selectedId and
 * starts MessageViewActivity for a result; a successful result sets selectedId, and a delayed
 * handler message clears it again.
 */
package com.alibaba.cloudmail.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.adapter.MailSearchAdapter;
import com.alibaba.cloudmail.AccountObserverHub;
import com.alibaba.cloudmail.MessageListContext;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.data.ThrottlingCursorLoader;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

/*
 * 进入通信录，展现对应的mail，供浏览
 */
public class CommunicatedEmailActivity extends BaseUserTrackFragmentActivity
								implements LoaderManager.LoaderCallbacks, 
										   View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
	private Account account;
	/**
	 * Supplies the account and mailbox ids; it is read from the intent in bindIntent and used by
	 * the loader query and the message view extras.
	 */
	private MessageListContext listContext;

    private ImageView backButton;
    private TextView contactNameView;
    private TextView contactEmailView;
    private Button writeButton;
    private ListView messageListView;
    
    private String contactAddress;
    private String contactName;
    private Drawable contactHead;
	private MailSearchAdapter messagesAdapter;
	/**
	 * Id of the message last opened from the list, or -1 when none is selected.
	 */
	private long selectedId = -1;
	private AccountObserverHub appContext;
	/*
	 * 用于承载邮件内容页的
	 */
	private MessageViewFragment messageViewFragment = null;
	private long pendingMessageId = -1;

	// Clears the selection shortly after returning from the message view
    @SuppressLint("HandlerLeak")
	private Handler feedbackHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message message) {
			switch (message.what) {
			case 0:
				Log.d("xxx", "feedback");
				selectedId = -1;
				messagesAdapter.notifyDataSetChanged();
				break;
			}
		};

	};

	
	@Override
	public void onLoadFinished(Loader loader, Object message)
	{
		// Loader 1 delivers the contact's message rows (PROJECTION).
		messagesAdapter.setItems(toMails((Cursor) message));
	}

	/** The columns the list reads: message id, its server id, subject, sender and snippet. */
	static final String[] PROJECTION = {"_id", "syncServerId", "subject", "fromList", "snippet"};

	/** The loaded rows as the mails the list shows (the message id kept as the mail's id). */
	static List<MailSnippetModel> toMails(Cursor cursor) {
		List<MailSnippetModel> mails = new ArrayList<MailSnippetModel>();
		// A loader hands the same cursor again after a restart, so reading starts from the top.
		if (cursor != null) {
			cursor.moveToPosition(-1);
		}
		// A null cursor yields an empty list, which clears the adapter.
		while (cursor != null && cursor.moveToNext()) {
			MailSnippetModel mail = new MailSnippetModel();
			// Column indexes follow PROJECTION: 0 id, 1 server id, 2 subject, 3 sender list, 4
			// snippet.
			mail.setId(cursor.getLong(0));
			mail.serverId = cursor.getString(1);
			mail.subject = cursor.getString(2);
			// Only the first parsed address of the sender list is kept; when none parses,
			// mail.from stays unset.
			com.android.emailcommon.mail.EmailAddress from = com.android.emailcommon.mail.EmailAddress.parseFirst(cursor.getString(3));
			if (from != null) {
				mail.from = new AddressModel(from.getAddress(), from.getPersonal());
			}
			mail.snippet = cursor.getString(4);
			mails.add(mail);
		}
		return mails;
	}
    
    
    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Registers the page before onResume reports entering it.
		createPage(CommunicatedEmailActivity.class.getSimpleName());
		setContentView(R.layout.communicated_email);
		bindIntent(getIntent());
	}

	/*
	 * When the activity is reused for a new intent, the views are bound again.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		// setIntent runs first because bindIntent reads listContext through getIntent(), which
		// would otherwise still return the old intent.
		setIntent(intent);
		super.onNewIntent(intent);
		bindIntent(intent);
	}
	


	/**
	 * Reads the contact from the intent, binds views and listeners, creates a fresh adapter and
	 * reloads the list; it runs from both onCreate and onNewIntent, so each step here must
	 * tolerate being done again.
	 */
	private void bindIntent(Intent intent) {
        appContext = AccountObserverHub.getInstance(this);
        contactName = intent.getStringExtra("contact_name");
        contactAddress = intent.getStringExtra("contact_address");
        contactHead = (Drawable)intent.getSerializableExtra("contact_head");

        
		backButton = (ImageView) ViewFinder.findView(this, R.id.tv_home_title);
		backButton.setOnClickListener(this);
		contactNameView = (TextView)ViewFinder.findView(this, R.id.tv_contact_name);
		contactEmailView = (TextView)ViewFinder.findView(this, R.id.tv_contact_email_address);
		contactNameView.setText(contactName);
		contactEmailView.setText(contactAddress);
		
		writeButton = (Button)ViewFinder.findView(this, R.id.btn_write_email);
		writeButton.setOnClickListener(this);
		
		
		messageListView = (ListView) ViewFinder.findView(this, R.id.lv_list);
		messageListView.setOnItemClickListener(this);
		messageListView.setBackgroundColor(Color.WHITE);
		messageListView.setItemsCanFocus(false);

		messagesAdapter = new MailSearchAdapter(this, null);
		messageListView.setAdapter(messagesAdapter);
		messageListView.setDivider(null);
		messageListView.setOnScrollListener(this);
		listContext = (MessageListContext) getIntent().getParcelableExtra(
				"listContext");
		// account must be set before the loader is created, since onCreateLoader reads its email
		// address.
		account = Account.restoreAccountWithId(this, listContext.accountId);
		// restartLoader, not initLoader, so a new intent's contact discards any loader built for
		// the previous contact.
		super.getSupportLoaderManager().restartLoader(1, null, this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.getSupportLoaderManager().destroyLoader(1);
	}

	/*
	 * @see
	 * android.widget.AdapterView$OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		arg1.setBackgroundResource(R.drawable.new_list_item_pressed);
		
		// The item's model id, which toMails took from the message row id, is what the message
		// view receives as MESSAGE_ID.
		selectedId = ((MailSnippetModel) messagesAdapter.getItem(arg2)).getId();
		messagesAdapter.notifyDataSetChanged();
		Intent intent = new Intent(this, MessageViewActivity.class);
		intent.putExtra("ACCOUNT_ID", listContext.accountId);
		intent.putExtra("MAILBOX_ID", listContext.mailboxId);
		intent.putExtra("MESSAGE_ID", selectedId);
        intent.putExtra("contact_address", contactAddress);
        intent.putExtra("from", 1); //指定消息来源(通信联系人处查看)
        // Request code 0; the result comes back in onActivityResult.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_right_exit);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK the returned message id becomes selectedId, then message 0 is posted 300 ms
		// later so the handler resets it to -1 and refreshes the list.
		if(resultCode == RESULT_OK)
		{
			long messageId = data.getLongExtra("messageId", -1);
			selectedId = messageId;
			android.os.Message msg = new android.os.Message();
			msg.what = 0;
			feedbackHandler.sendMessageDelayed(msg, 300);
			
		}
	}
	
	

	@Override
	public void onClick(View v)
	{
		if(v == writeButton)
		{
			/*
			 * 写邮件
			 */
			com.alibaba.alimei.ui.library.activity.MessageComposeOpen.openComposeToAddress(this, contactAddress);
		}
		else if(v == backButton)
		{
			this.onBackPressed();
		}
	}

	/**
	 * Placeholders bind in order: the contact pattern for the sender; the account address pattern
	 * for the sender together with the contact pattern for the recipients; then two mailbox ids. A
	 * message matches when the contact sent it, or when the account sent it to the contact, in
	 * either mailbox.
	 */
	private static final String MESSAGE_AND_SCORE_SELECTION = "(fromList like ? "
			+ "or (fromList like ? and toList like ?))"
			+ " and (mailboxKey = ? or mailboxKey = ?)";

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1)
	{
		// The inbox and sent mailbox ids of the list context's account fill the two mailbox
		// placeholders.
		long iMailboxId = Mailbox.getMailboxIdByType(this,listContext.accountId,
					com.alibaba.alimei.sdk.db.mail.entry.Mailbox.MailboxType.TYPE_INBOX);
		long otherMailboxId = Mailbox.getMailboxIdByType(this,listContext.accountId,
				com.alibaba.alimei.sdk.db.mail.entry.Mailbox.MailboxType.TYPE_SENT);
		
		String[] AND_ADDITIONAL_STRING_DATA = new String[5];
		AND_ADDITIONAL_STRING_DATA[0] = "%" + contactAddress + "%";
		AND_ADDITIONAL_STRING_DATA[1] = "%" + account.emailAddress + "%";
		AND_ADDITIONAL_STRING_DATA[2] = "%" + contactAddress + "%";
		AND_ADDITIONAL_STRING_DATA[3] = String.valueOf(iMailboxId);
		AND_ADDITIONAL_STRING_DATA[4] = String.valueOf(otherMailboxId);
		CursorLoader loader = new ThrottlingCursorLoader(
				this, EmailContent.Message.CONTENT_URI, PROJECTION, MESSAGE_AND_SCORE_SELECTION, AND_ADDITIONAL_STRING_DATA,
				"timeStamp DESC");
		
		// Content changes reload the cursor at most once every 500 ms.
		loader.setUpdateThrottle(500);
		return loader;
	}

	@Override
	public void onLoaderReset(Loader arg0)
	{
		// Drops the items when the loader's cursor is released.
		messagesAdapter.setItems(null);
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Applies the reverse slide after the default back handling, mirroring the transition used
		// when a message is opened.
		overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_left_exit);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount)
	{

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}
	
	
	
	
	
}

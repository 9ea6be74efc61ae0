/*
 * Shows the same contact message list inside a fragment. onStart finds the list in the host
 * activity's layout and builds a fresh adapter. It then reads listContext and contact_address from
 * the fragment arguments and starts loader 1 in the activity's LoaderManager. The query,
 * projection and row conversion match CommunicatedEmailActivity, whose toMails and PROJECTION are
 * reused. Item clicks are forwarded to the host, which must be a CommunicatedEmailActivity for the
 * cast in onItemClick to succeed.
 */
package com.alibaba.cloudmail.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.alimei.ui.library.adapter.MailSearchAdapter;
import com.alibaba.cloudmail.MessageListContext;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.data.ThrottlingCursorLoader;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

public final class CommunicatedEmailFragment extends Fragment
												implements LoaderManager.LoaderCallbacks,
												AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
	private MailSearchAdapter messagesAdapter;
	private MessageListContext listContext = null;
	private Account account = null;
	private ListView listView;
	private String contactAddress = null;

    
	@Override
	public final void onLoadFinished(final Loader loader, final Object message)
	{
		messagesAdapter.setItems(CommunicatedEmailActivity.toMails((Cursor) message));
	}
	
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.communicated_email_list, container, false);
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		// The list is looked up in the activity's view hierarchy, not in the view that
		// onCreateView inflated.
		listView = (ListView)getActivity().findViewById(R.id.lv_list);
		listView.setOnItemClickListener(this);
		listView.setBackgroundColor(Color.WHITE);
		listView.setItemsCanFocus(false);

		messagesAdapter = new MailSearchAdapter(getActivity(), null);
		listView.setAdapter(messagesAdapter);
		listView.setOnScrollListener(this);
		// The arguments must hold listContext and contact_address; onCreateLoader needs
		// listContext, account and contactAddress, and all are set before initLoader.
		listContext = (MessageListContext) getArguments().getParcelable("listContext");
		account = Account.restoreAccountWithId(getActivity(), listContext.accountId);
		contactAddress = getArguments().getString("contact_address");
		// initLoader keeps an existing loader with id 1 in the activity's LoaderManager rather
		// than starting a new query.
		super.getActivity().getSupportLoaderManager().initLoader(1, null, this);
	}
	
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// The loader is removed from the activity's LoaderManager when the fragment's view goes
		// away.
		super.getActivity().getSupportLoaderManager().destroyLoader(1);
	}
	

	/**
	 * Same selection as the activity's: the contact sent the message, or the account sent it with
	 * the contact among the recipients, limited to the inbox and sent mailboxes.
	 */
	private static final String MESSAGE_AND_SCORE_SELECTION = "(fromList like ? "
			+ "or (fromList like ? and toList like ?))"
			+ " and (mailboxKey = ? or mailboxKey = ?)";

	@Override
	public final Loader<Cursor> onCreateLoader(int arg0, Bundle arg1)
	{
		long iMailboxId = Mailbox.getMailboxIdByType(super.getActivity(),listContext.accountId,
					com.alibaba.alimei.sdk.db.mail.entry.Mailbox.MailboxType.TYPE_INBOX);
		long otherMailboxId = Mailbox.getMailboxIdByType(super.getActivity(),listContext.accountId,
				com.alibaba.alimei.sdk.db.mail.entry.Mailbox.MailboxType.TYPE_SENT);
		
		String[] AND_ADDITIONAL_STRING_DATA = new String[5];
		// Each address is wrapped in % so it matches anywhere in the field; the mailbox ids are
		// bound as strings.
		AND_ADDITIONAL_STRING_DATA[0] = "%" + contactAddress + "%";
		AND_ADDITIONAL_STRING_DATA[1] = "%" + account.emailAddress + "%";
		AND_ADDITIONAL_STRING_DATA[2] = "%" + contactAddress + "%";
		AND_ADDITIONAL_STRING_DATA[3] = String.valueOf(iMailboxId);
		AND_ADDITIONAL_STRING_DATA[4] = String.valueOf(otherMailboxId);
		CursorLoader loader = new ThrottlingCursorLoader(
						super.getActivity(), EmailContent.Message.CONTENT_URI, CommunicatedEmailActivity.PROJECTION,
						MESSAGE_AND_SCORE_SELECTION, AND_ADDITIONAL_STRING_DATA, "timeStamp DESC");
		
		loader.setUpdateThrottle(500);
		return loader;
	}

	/**
	 * Nothing is cleared here, so the adapter keeps its last items.
	 */
	@Override
	public final void onLoaderReset(final Loader arg0)
	{
	}
	

	/*
	 * @see
	 * android.widget.AdapterView$OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public final void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3)
	{
		arg1.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
		messagesAdapter.notifyDataSetChanged();
		CommunicatedEmailActivity  act = (CommunicatedEmailActivity)super.getActivity();
		// The host opens the message view for the tapped position and tracks the selection.
		act.onItemClick(arg0, arg1, arg2, arg3);
		
	}
	
	@Override
	public final void onScroll(final AbsListView view, final int firstVisibleItem,
            int visibleItemCount, int totalItemCount)
	{

	}

	@Override
	public final void onScrollStateChanged(final AbsListView view, final int scrollState)
	{

	}
	

	

}

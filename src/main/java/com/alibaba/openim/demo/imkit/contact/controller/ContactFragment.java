/*
 * Fragment listing contacts through ContactServiceFacade. On a fresh start it loads the list once
 * and subscribes to contact changes. The empty view shows loading text while a load runs, then
 * hides on success or shows the error text on failure. refresh reloads the list the same way, and
 * later change events pass the new contacts to the adapter.
 */
package com.alibaba.openim.demo.imkit.contact.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.contact.interfaceimpl.activity.ContactSearchActivity;
import com.alibaba.openim.demo.R;
import com.alibaba.openim.demo.imkit.base.Functional;
import com.alibaba.openim.demo.imkit.base.ListAdapter;
import com.alibaba.openim.demo.imkit.base.ListFragment;
import com.alibaba.openim.demo.imkit.business.ContactServiceFacade;
import com.alibaba.openim.demo.imkit.contact.model.Contact;
import com.alibaba.wukong.Callback;

import java.util.List;

import javax.inject.Inject;

/**
 * 联系人
 **/
public class ContactFragment extends ListFragment {
	@Inject
	public ContactServiceFacade mService;

	private ContactAdapter mContactAdapter;
	private TextView mListEmptyView;

	@Override
	public int getLayoutResId() {
		return R.layout.contact_list;
	}

	@Override
	public ListView findListView(View view) {
		return (ListView) view.findViewById(R.id.contact_list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwrites any injected value with the facade singleton, so mService is set before
		// onActivityCreated uses it.
		mService = ContactServiceFacade.getInstance();
	}

	@Override
	public ListAdapter buildAdapter(Activity context) {
		mContactAdapter = new ContactAdapter(context);
		return mContactAdapter;
	}

	@Override
	public void  onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loading and the change subscription run only when there is no saved state; a recreated
		// fragment skips both.
		if (savedInstanceState == null) {
			loadData();
			mService.onChange(onContactChange);
		}
	}

	@Override
	protected void onInitViews(View root) {
		mListEmptyView = (TextView) root.findViewById(R.id.list_empty);
		mListView.setEmptyView(mListEmptyView);
	}

	private void loadData() {
		// The empty view is forced visible with loading text before the request, so the list shows
		// progress even if it already had rows.
		mListEmptyView.setVisibility(View.VISIBLE);
		mListEmptyView.setText(getString(R.string.load_data1));
		mService.listContacts(11, new Callback<List<Contact>>() {

			@Override
			public void onSuccess(List<Contact> result) {
				mContactAdapter.setList(result);
				mListEmptyView.setVisibility(View.GONE);
			}

			@Override
			public void onProgress(List<Contact> data, int progress) {
			}

			@Override
			public void onException(String errCod, String error) {
				// On failure the error message replaces the loading text and the empty view stays
				// visible.
				mListEmptyView.setText(error);
			}
		});
	}

	/**
	 * Reloads the contact list; every refresh type reloads it whole.
	 */
	public void refresh(long refreshType) {
		loadData();
	}

	/**
	 * Opens the contact search screen.
	 */
	public void startSearch() {
		startActivity(new Intent(getActivity(), ContactSearchActivity.class));
	}

	private Functional.Action<List<Contact>> onContactChange = new Functional.Action<List<Contact>>() {
		@Override
		public void action(List<Contact> contacts) {
			// Hands the changed contacts to the adapter's two-argument refresh along with an empty
			// second argument.
			mContactAdapter.notifyDataSetChanged(contacts, "");
		}
	};

}

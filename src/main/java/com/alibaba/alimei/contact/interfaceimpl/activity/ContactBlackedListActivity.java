/*
 * Shows the default account's blacklisted contacts in a list and opens a contact's detail page
 * when a row is tapped. onCreate starts a server sync of black contacts when the network is up,
 * and in every case loads the stored list through ContactManager. Loaded results are kept in
 * blackContacts and handed to the handler as message 100, which shows either the list or the empty
 * view. While the activity is resumed, a listener waits for a finished sync event and sends
 * message 102, which reloads the list, so the screen refreshes after syncing.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.util4.NetworkUtils2;
import app.util2.ToastUtils2;
import app.account4.AlimeiSdkProxy;
import app.contact.res.ContactRouter;
import app.event.EventListener;
import app.event.EventMessage;
import com.alibaba.alimei.contact.interfaceimpl.R;
import com.alibaba.alimei.contact.interfaceimpl.adapter.ContactBlackListAdapter;
import com.alibaba.alimei.contact.interfaceimpl.activity.base.AbsContactBaseActivity;
import com.alibaba.alimei.biz.base.ui.library.contact.ContactManager;
import com.alibaba.alimei.biz.base.ui.library.contact.ContactQueryCallback;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.BlackContactModel;
import com.alibaba.mail.base.component.listview.CommonListView;

import java.util.List;

/**
 * Description :黑名单列表
 */

public class ContactBlackedListActivity extends AbsContactBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private CommonListView listView;
	private ContactBlackListAdapter blackListAdapter;
	private List<BlackContactModel> blackContacts;
	private String email;
	private String contactName;

	/**
	 * No extras are put on the intent, because the screen reads the default account from the SDK
	 * itself.
	 */
	public static void launch(final Context launcher) {
		launcher.startActivity(new Intent(launcher, ContactBlackedListActivity.class));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alm_contact_blacked_list);
		initActionBar();
		listView = (CommonListView) retrieveView(R.id.contact_list);
		listView.setOnItemClickListener(this);
		// Pull-to-refresh and the footer are off, so the list is refreshed only by the sync event.
		listView.setRefreshEnabled(false);
		listView.setFooterEnabled(false);
		// Without a network, only a toast is shown and the sync is skipped, but the stored list is
		// still loaded below.
		if (NetworkUtils2.isNetworkAvailable(this)) {
			AccountApi api = AlimeiSdkProxy.getAccountApi();
			if (api != null) {
				ContactApi contactApi = AlimeiSdkProxy.getContactApi(api.getDefaultAccountName());
				if (contactApi != null) {
					contactApi.startSyncBlackContacts();
				}
			}
		} else {
			ToastUtils2.showShortToast(getApplicationContext(),
					getString(R.string.connectivity_error));
		}
		listView.setEmptyImageAndText(R.drawable.alm_contact_no_content,
				R.string.no_content_blacked);
		loadBlackContacts();
	}
	private void initActionBar() {
		setLeftButton(R.string.alm_icon_back_android);
		setTitle(R.string.alm_settings_black_list_contacts);
		setLeftClickListener(this);
	}
	private void loadBlackContacts(){
		ContactManager.getInstance().queryBlackContacts(new ContactQueryCallback() {
			@Override
			public void onBlackContactsLoaded(List<BlackContactModel> models) {
				super.onBlackContactsLoaded(models);
				blackContacts = models;
				// The callback only stores the models and posts message 100, so all view changes
				// are made inside the handler.
				handler.sendEmptyMessage(100);
			}
		});
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (R.id.leftButton == id) {
			finish();
		}
	}
	/**
	 * Only the black contact sync action with status 1 triggers a reload, so a sync with any other
	 * status leaves the current list unchanged.
	 */
	EventListener syncListener = new EventListener() {
		@Override
		public void onEvent(EventMessage message) {
			// status 1 marks a finished black contact sync
			if ("basic_SyncBlackContact".equals(message.action) && message.status == 1) {
				handler.sendEmptyMessage(102);
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered here and removed in onPause, so a sync that finishes while
		// paused is not seen and does not reload the list.
		AlimeiSdkProxy.getAccountConfig().registerEventListener(syncListener, "basic_SyncBlackContact");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AlimeiSdkProxy.getAccountConfig().unregisterEventListener(syncListener);
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has finished are dropped, so no view on a
			// closed screen is touched.
			if (isFinished()) {
				return;
			}
			switch (msg.what) {
				case 100:
					// A null or empty result shows the empty image and text set in onCreate;
					// otherwise a new adapter is built on every load.
					if(blackContacts != null && blackContacts.size() > 0){
						listView.showList();
						blackListAdapter = new ContactBlackListAdapter(ContactBlackedListActivity.this,
							blackContacts);
						listView.setAdapter(blackListAdapter);
					}else{
						listView.showEmpty();
					}
					break;
				case 101:
					ToastUtils2.showShortToast(getApplicationContext(),
							getString(R.string.contact_sync_error));
					break;
				case 102:
					loadBlackContacts();
					break;
			}
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BlackContactModel contact = (BlackContactModel)parent.getItemAtPosition(position);
		if(contact != null){
			// The name is read from the row's text view, and everything from its last @ is cut, so
			// "name@host" becomes "name".
			contactName = ((TextView) view.findViewById(
					R.id.contact_name)).getText().toString();
			if (contactName != null) {
				int index = contactName.lastIndexOf("@");
				if (index != -1) {
					contactName = contactName.substring(0, index);
				}
			}
			email = contact.email;
			// Opens the detail page with the default account, the model's email and the trimmed
			// display name.
			ContactRouter.openContactDetail(this, AlimeiSdkProxy.getAccountApi().getDefaultAccountName(), email, contactName);
		}
	}
	@Override
	protected boolean isEnableActionBar() {
		return true;
	}
	@Override
	public boolean canSlide(float x, float y) {
		return true;
	}
}

/*
 * Searches contacts as the user types and either opens a contact's details or, in selection mode,
 * collects addresses into a chip bar that is returned to the caller as a packed string. Each text
 * change restarts a 500 ms timer; when it fires, a background task fills the shared contacts list
 * from the app's provider and the platform email table, then message 100 shows the results and
 * starts a paged server search whose reply is merged in and posts message 101. More server pages
 * are requested by tapping the footer or scrolling to the list end until the search is marked
 * done. The selection lives in the adapter's map, keyed by email, and is mirrored by the chips.
 */
package com.alibaba.cloudmail.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.alimei.contacts.model.ContactViewModel;
import com.alibaba.alimei.contacts.provider.ContactsProvider;
import com.alibaba.almpush.syncapi.entity.contact.SearchContactItem;
import com.alibaba.almpush.syncapi.entity.contact.SearchContactResponseEntity;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.BaseUserTrackActivity;
import com.alibaba.cloudmail.chips.ContactChip;
import com.alibaba.cloudmail.contacts.ContactController;
import com.alibaba.cloudmail.util.TrackUtil;
import com.alibaba.cloudmail.view.SelectContactsHListView;
import com.android.emailcommon.mail.EmailAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 联系人搜索界面
 *
 */
public class ContactSearchActivity extends BaseUserTrackActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Pending debounced search for the latest text; it is cancelled and replaced on every text
	 * change, so only the text left unchanged for 500 ms is searched.
	 */
	protected TimerTask searchTask;

	protected Timer searchTimer;

	private EditText searchEdit;
	private Button cancelButton;
	private ListView listView;
	private TextView saveTip;

	private RelativeLayout listContainer;
	private LinearLayout bgMain;

	private SelectContactsHListView addressContainer;
	private View bottomBar;

	/**
	 * Results shared by the local load, the server replies and the adapter; the local load
	 * replaces this list with a new one for each key.
	 */
	private ArrayList<ContactViewModel> contacts = new ArrayList<ContactViewModel>();
	/**
	 * Emails already in the results, used to skip server entries that duplicate them.
	 */
	private HashSet<String> emails = new HashSet<String>();

	/**
	 * Once true, no further server pages are requested; it is reset when a new key is searched and
	 * set when a server reply leaves the results empty.
	 */
	private boolean serverSearchDone = false;
	/**
	 * True only when the last server page came back full (20 or more items), so another page may
	 * exist.
	 */
	private boolean hasMoreServerResults;
	/**
	 * Key of the current search; server replies carrying any other key are dropped.
	 */
	private String lastSearchKey;
	private TextView footerText;
	private View footerView;
	/**
	 * Scroll position recorded by onScroll and read when scrolling stops, to detect that the last
	 * row is visible.
	 */
	private int firstVisibleItem;
	private int visibleItemCount;
	private ImageView searchTip;
	private ProgressBar progressBar;

	InputMethodManager inputMethodManager;

	// 是否为选择模式
	private boolean selectionMode;

	/**
	 * Addresses passed in by the caller; null when the extra is absent, in which case
	 * restoreSelection keeps the adapter's selection as it is.
	 */
	EmailAddress[] selectedAddresses;

	private ContactListAdapter2 adapter;

	// 本地数据库查询相关
	private Uri contactsUri;
	/**
	 * These query fields are rebuilt on every call to loadLocalContacts and only read there.
	 */
	private String[] contactProjection;
	private String selection;
	private String[] selectionArgs;
	private String sortOrder;
	private String accountName;
	/**
	 * Next server page to request; zeroed for each new key and advanced only after a full page.
	 */
	private int serverPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		createPage(ContactSearchActivity.class.getSimpleName());

		setContentView(R.layout.contact_search_activity);

		// Same extra name that createIntent writes.
		selectionMode = getIntent().getBooleanExtra("is_selection_mode", false);

		selectedAddresses = EmailAddress.unpack(getIntent().getStringExtra(
				"PACKED_ADDRESSES_STRING"));

		bottomBar = (View) findViewById(R.id.bottom_bar);
		addressContainer = (SelectContactsHListView) findViewById(R.id.select_address_contanier);

		saveTip = (TextView) findViewById(R.id.save_tip);
		// A color of 0 is fully transparent, so tapping a chip shows no highlight.
		addressContainer.setSelector(new ColorDrawable(0));
		if (selectionMode) {
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			bottomBar.setVisibility(View.GONE);
		}

		addressContainer
				.setOnItemClickListener(new com.alibaba.cloudmail.view.HList.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							com.alibaba.cloudmail.view.HList.widget.AdapterView<?> parent,
							View view, int position, long id) {
						// Tapping a chip deselects it: the entry is removed from the adapter's map
						// by email and the chip is removed from the bar.
						String email = addressContainer.getEmailAt(position);
						if (adapter.getSelected().containsKey(email)) {
							EmailAddress address = (EmailAddress) adapter.getSelected().remove(email);
							adapter.notifyDataSetChanged();
							addressContainer.removeContact(new ContactChip(address
									.getPersonal(), email));
						}
						updateSaveLabel();
					}
				});

		searchEdit = (EditText) findViewById(R.id.search_edit);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		listView = (ListView) findViewById(R.id.list);
		listContainer = (RelativeLayout) findViewById(R.id.list_container);
		bgMain = (LinearLayout) findViewById(R.id.bg_main);

		cancelButton.setOnClickListener(this);
		listContainer.setOnClickListener(this);

		saveTip.setOnClickListener(this);

		bgMain.setOnClickListener(this);

		accountName = com.alibaba.cloudmail.contacts.ContactAccounts.getAccountName(this);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		searchEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The adapter filter is applied at once on every keystroke, while the slower
				// searches below wait for the debounce.
				adapter.setFilter(s.toString().trim().toLowerCase());

				// Cancels both the pending task and its timer so a quick edit such as typing "a"
				// then "ab" leaves only the "ab" search scheduled.
				if (searchTask != null) {
					searchTask.cancel();
					searchTask = null;
				}
				if (searchTimer != null) {
					searchTimer.cancel();
					searchTimer.purge();
					searchTimer = null;
				}

				final String key = s.toString().trim().toLowerCase();
				if (!TextUtils.isEmpty(key)) {
					searchTask = new TimerTask() {
						@Override
						public void run() {
							// TimerTask runs on the timer's thread, so the view updates and the
							// task start are posted to the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									serverSearchDone = false;
									serverPage = 0;
									footerView.setVisibility(View.VISIBLE);
									searchTip.setVisibility(View.VISIBLE);
									footerText.setText("从网络中搜索 “"
											+ key + "”");
									LocalSearchTask asyncTask = new LocalSearchTask();
									if (Build.VERSION.SDK_INT <= 12) {
										asyncTask.execute(new String[] { key });
									} else {
										asyncTask.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												new String[] { key });
									}

									// Assigned in the same UI-thread runnable that starts the
									// local task, so it is set before that task's message 100 is
									// handled and used as the server key.
									lastSearchKey = key;
								}
							});
						}
					};
					searchTimer = new Timer();
					searchTimer.schedule(searchTask, 500);
				} else {
					// An empty key hides the results without running any search.
					listContainer.setVisibility(View.INVISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
		});
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(this);

		footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.alm_search_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.search_server);
		progressBar = (ProgressBar) footerView.findViewById(R.id.progress);
		searchTip = (ImageView) footerView.findViewById(R.id.search_tip);

		// The footer sits after the adapter rows and serves as the "search the network" and "load
		// more" trigger.
		listView.addFooterView(footerView);

		// The delay gives the window time to take focus before the keyboard is requested.
		searchEdit.postDelayed(new Runnable() {

			public void run() {
				showKeyboard();
			}
		}, 200);

		// The adapter must exist before restoreSelection and updateSaveLabel, which both read its
		// selected map.
		adapter = new ContactListAdapter2(this, selectionMode);
		listView.setAdapter(adapter);

		restoreSelection();
		updateSaveLabel();
	}

	/**
	 * Rebuilds the selection map and the chips from the caller's addresses, clearing both first so
	 * each address appears once.
	 */
	private void restoreSelection() {
		if (selectedAddresses != null) {
			adapter.getSelected().clear();
			addressContainer.clearContacts();
			for (int i = 0; i < selectedAddresses.length; i++) {
				adapter.getSelected().put(selectedAddresses[i].getAddress(),
						selectedAddresses[i]);
				addressContainer.addContact(new ContactChip(selectedAddresses[i]
						.getPersonal(), selectedAddresses[i].getAddress()));
			}
		}
	}

	public void showKeyboard() {
		if (searchEdit.requestFocus()) {
			inputMethodManager.showSoftInput(searchEdit, 0);
		}
	}

	class LocalSearchTask extends com.android.emailcommon.utility.AsyncTask {

		/**
		 * Runs the local query off the UI thread; its result is left in the contacts field rather
		 * than returned.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			String key = ((String[]) params)[0];
			loadLocalContacts(key);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Message 100 makes the handler show the local results and start the server search.
			handler.sendEmptyMessage(100);
		}
	}

	class SearchServerTask extends com.android.emailcommon.utility.AsyncTask {
		// The page is taken on the UI thread when the task is created.
		private final int page = serverPage;
		private String key;

		@Override
		protected Object doInBackground(Object[] params) {
			key = ((String[]) params)[0];
			return ContactController.getInstance(
					ContactSearchActivity.this).searchContacts(key, 20,
					page);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Runs on the UI thread. A reply for an older key or an already loaded page is dropped.
			if (!TextUtils.equals(key, lastSearchKey) || page != serverPage) {
				return;
			}
			SearchContactResponseEntity entity = (SearchContactResponseEntity) result;
			// Cleared before parsing so a failed or empty reply ends paging.
			hasMoreServerResults = false;
			if (entity != null && entity.getStatus() == 1
					&& entity.getSearchContactItems() != null
					&& entity.getSearchContactItems().size() > 0) {
				for (SearchContactItem contact : entity
						.getSearchContactItems()) {
					ContactViewModel model = new ContactViewModel(
							contact.getName(), contact.getEmail(),
							contact.getType());
					// Server results are marked with type 2, local ones with type 1.
					model.setType(2);
					if (!emails.contains(model.getEmail())) {
						contacts.add(model);
						emails.add(model.getEmail());
					}
				}
				// Example: a page of 20 items sets serverPage from 0 to 1, so a late second reply
				// for page 0 fails the page check above; a page of 7 leaves it at 0 and hides the
				// footer.
				if (entity.getSearchContactItems().size() >= 20) {
					hasMoreServerResults = true;
					serverPage++;
				}
			}

			handler.sendEmptyMessage(101);
		}
	}

	/**
	 * Replaces the contacts and emails collections, so server results from an earlier key are
	 * dropped before the new local results are added.
	 */
	private synchronized void loadLocalContacts(String key) {
		contactsUri = Uri.withAppendedPath(ContactsProvider.CONTENT_URI,
				"view_raw_contacts");

		contactProjection = new String[] { "_id", "display_name", "sort_key",
				"photo_file_id", "contact_type", "default_email" };

		// Limits rows to undeleted user contacts of the current account with types 14 or 15 whose
		// name or sort key contains the key.
		selection = "deleted=0 AND is_user_contact=1 AND account_name=? AND (display_name LIKE ? OR sort_key LIKE ?) "
				+ "AND (contact_type=14 OR contact_type=15)";

		// Wrapping in % makes LIKE match anywhere, e.g. "li" becomes "%li%".
		String keys = "%" + key + "%";

		selectionArgs = new String[] { this.accountName, keys, keys };

		// Higher contact types come first, then alphabetical by sort key; sortByMatch then
		// reorders by match position.
		sortOrder = "contact_type DESC,sort_key ASC";

		Cursor cursor = getContentResolver().query(contactsUri,
				contactProjection, selection, selectionArgs, sortOrder);

		contacts = new ArrayList<ContactViewModel>();
		emails = new HashSet<String>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor
						.getColumnIndex("display_name"));
				String email = cursor.getString(cursor
						.getColumnIndex("default_email"));
				String sortKey = cursor.getString(cursor
						.getColumnIndex("sort_key"));

				ContactViewModel model = new ContactViewModel(name, email, 0);
				model.setSortKey(sortKey);
				model.setLocal(true);
				model.setType(1);
				contacts.add(model);
				emails.add(email);
			}
			cursor.close();
		}
		// Rows from the platform email table are appended by queryEmailContacts itself, so the
		// returned list adds nothing here.
		List<ContactViewModel> emailContacts = queryEmailContacts(key);
		if (emailContacts != null && emailContacts.size() > 0) {
			contacts.addAll(emailContacts);
		}

		// Example with key "li" and sort keys wang, li, ali: the result is li, ali, wang.
		sortByMatch(contacts, key);
	}

	/**
	 * Queries the platform contacts email table for the key in the name, the address (data1) or
	 * the sort key; returns null if the cursor is null or the query throws.
	 */
	private List<ContactViewModel> queryEmailContacts(String key) {
		try {
			Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

			String[] projection = { ContactsContract.CommonDataKinds.Email._ID,
					ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Email.ADDRESS,
					ContactsContract.CommonDataKinds.Email.SORT_KEY_PRIMARY,
					ContactsContract.CommonDataKinds.Email.CONTACT_ID };

			String keys = "%" + key + "%";

			Cursor cur = getContentResolver().query(uri, projection,
					"display_name like ? OR data1 like ? OR sort_key like ?",
					new String[] { keys, keys, keys },
					"sort_key COLLATE LOCALIZED asc");

			if (cur != null) {
				List<ContactViewModel> contacts = new ArrayList<ContactViewModel>();
				while (cur.moveToNext()) {
					// Columns are read by index in projection order: 1 name, 2 address, 3 sort
					// key.
					String displayName = cur.getString(1);
					String email = cur.getString(2);

					String sortKey = cur.getString(3);
					Log.v("localsearch", "localsearch=" + displayName + " email="
							+ email + " sorkkey=" + sortKey);

					// Rows without an address are skipped since selection and details are keyed by
					// email.
					if(!TextUtils.isEmpty(email)) {
						ContactViewModel model = new ContactViewModel(displayName, email, 0);
						model.setSortKey(sortKey);
						model.setLocal(true);
						model.setType(1);
						// added straight to the result field, so the returned list stays empty
						this.contacts.add(model);
						emails.add(email);
					}
				}
				cur.close();
				return contacts;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// The text is checked again because it may have been cleared while the local query
				// ran.
				if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
					listContainer.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
				} else {
					listContainer.setVisibility(View.INVISIBLE);
					listView.setVisibility(View.GONE);
				}

				adapter.setContacts(contacts);
				adapter.notifyDataSetChanged();

				// The first server page is requested automatically after each local search unless
				// the search is already marked done.
				if (!serverSearchDone) {
					TrackUtil.track(
							getString(R.string.track_contact_search_fromserver));
					progressBar.setVisibility(View.VISIBLE);
					SearchServerTask asyncTask = new SearchServerTask();
					if (Build.VERSION.SDK_INT <= 12) {
						asyncTask.execute(new String[] { lastSearchKey });
					} else {
						asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								new String[] { lastSearchKey });
					}
				}
				break;

			case 101:
				searchTip.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				// "Load more" is offered only when the last page was full and the box still has
				// text.
				if (hasMoreServerResults
						&& !TextUtils.isEmpty(searchEdit.getText().toString()
								.trim())) {
					footerText.setText("加载更多...");
					footerView.setVisibility(View.VISIBLE);
				} else {
					footerView.setVisibility(View.GONE);
				}

				// Empty results end the search for this key, blocking further requests from
				// scrolling or tapping the footer.
				if (contacts.size() == 0) {
					footerView.setVisibility(View.VISIBLE);
					footerText.setText("暂时无结果");
					serverSearchDone = true;
				}
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A footer row yields no item here, so only the server check below applies to it.
			ContactViewModel contact = (ContactViewModel) parent
					.getItemAtPosition(position);
			// Items of type 3 are not selectable or openable.
			if (contact != null && contact.getType() != 3) {
				if (selectionMode) {
					// Toggles the contact in the selection map and chip bar, keeping both keyed by
					// the same email.
					if (adapter.getSelected().containsKey(contact.getEmail())) {
						adapter.getSelected().remove(contact.getEmail());
						adapter.notifyDataSetChanged();
						addressContainer.removeContact(new ContactChip(contact
								.getDisplayName(), contact.getEmail()));
					} else {

						adapter.getSelected().put(contact.getEmail(),
								new EmailAddress(contact.getEmail(), contact
										.getDisplayName()));
						adapter.notifyDataSetChanged();
						addressContainer.addContact(new ContactChip(contact
								.getDisplayName(), contact.getEmail()));
					}
					updateSaveLabel();
				} else {
					ContactDetailActivity.startWithEmail(
							ContactSearchActivity.this,
							contact.getDisplayName(), contact.getEmail(), 101);
				}
			}

			// A position equal to the number of loaded contacts is where the footer sits when
			// every contact is shown, so this tap requests the next server page.
			if (position == contacts.size() && !serverSearchDone) {
				TrackUtil.track(getString(R.string.track_contact_search_fromserver));
				progressBar.setVisibility(View.VISIBLE);
				SearchServerTask asyncTask = new SearchServerTask();
				if (Build.VERSION.SDK_INT <= 12) {
					asyncTask.execute(new String[] { lastSearchKey });
				} else {
					asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] { lastSearchKey });
				}
			}
		}
	};

	/**
	 * Label suffix by count: 0 gives "", 5 gives "(5)", 21 gives "(20+)".
	 */
	private void updateSaveLabel() {
		saveTip.setText(String
				.format(getString(R.string.contact_selection_save_num),
						adapter.getSelected().size() > 20 ? "(20+)"
								: (adapter.getSelected().size() == 0 ? ""
										: ("(" + adapter.getSelected().size() + ")"))));
	}

	// Insertion sort moving entries whose sort key contains the key ahead of
	// non-matching ones and of matches found later in the sort key.
	private static void sortByMatch(ArrayList<ContactViewModel> list, String key) {
		// Only a matching entry moves, and only past a non-matching one or one whose match starts
		// later; ties keep their order.
		int total = list.size();
		for (int i = 1; i < total; i++) {
			ContactViewModel data = list.get(i);

			int j = i;
			for (; j > 0; j--) {
				ContactViewModel after = list.get(j - 1);
				boolean dataMatches = data != null
						&& data.getSortKey() != null
						&& data.getSortKey().contains(key);
				boolean afterMatches = after != null
						&& after.getSortKey() != null
						&& after.getSortKey().contains(key);
				if (!(dataMatches && (!afterMatches || data.getSortKey()
						.indexOf(key) < after.getSortKey().indexOf(key)))) {
					break;
				} else {
					list.set(j, list.get(j - 1));
				}
			}

			list.set(j, data);
		}
	}

	/**
	 * Calls the superclass back handler directly so the override below does not replace this
	 * result code with its own.
	 */
	private synchronized void confirmSelection() {
		if (selectionMode) {
			Intent intent = new Intent();
			if (adapter != null && adapter.getSelected() != null) {
				Collection<EmailAddress> collection = adapter
						.getSelected().values();

				intent.putExtra("PACKED_ADDRESSES_STRING",
						EmailAddress.pack(collection
								.toArray(new EmailAddress[collection.size()])));
				setResult(10003, intent);
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Leaving by back also returns the current selection, with result code 10004 instead of
		// 10003.
		if (selectionMode) {
			Intent intent = new Intent();
			if (adapter != null && adapter.getSelected() != null) {
				Collection<EmailAddress> collection = adapter
						.getSelected().values();

				intent.putExtra("PACKED_ADDRESSES_STRING",
						EmailAddress.pack(collection
								.toArray(new EmailAddress[collection.size()])));
				setResult(10004, intent);
			}
		}
		super.onBackPressed();
	}

	/**
	 * The save label confirms; the cancel button and the background areas leave like back.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.save_tip:
			confirmSelection();
			break;
		case R.id.list_container:
		case R.id.cancel_button:
		case R.id.bg_main:
			onBackPressed();
			break;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// Any drag or fling hides the keyboard so it does not cover the results.
			if (inputMethodManager.isAcceptingText()) {
				inputMethodManager.hideSoftInputFromWindow(
						searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			break;
		}

		// The count includes the footer, so this holds when the footer row is on screen.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& (firstVisibleItem + visibleItemCount == listView.getCount())
				&& !serverSearchDone) {// 滚动停止
			TrackUtil.track(getString(R.string.track_contact_search_fromserver));
			progressBar.setVisibility(View.VISIBLE);
			SearchServerTask asyncTask = new SearchServerTask();
			if (Build.VERSION.SDK_INT <= 12) {
				asyncTask.execute(new String[] { lastSearchKey });
			} else {
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { lastSearchKey });
			}
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		this.firstVisibleItem = firstVisibleItem;
	}

	/**
	 * Builds the launch intent; the caller can add the packed addresses extra to preselect
	 * contacts.
	 */
	public static Intent createIntent(Context context, boolean selectionMode) {
		Intent intent = new Intent(context, ContactSearchActivity.class);
		intent.putExtra("is_selection_mode", selectionMode);
		return intent;
	}
}

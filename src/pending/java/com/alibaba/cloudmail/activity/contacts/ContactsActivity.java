/*
 * Shows the current account's contacts from ContactsProvider in one of two modes: a browse list
 * that opens contact details, or, when started with is_selection_mode, a picker that returns the
 * checked addresses to its caller. onCreate builds the query for the chosen mode and starts it on
 * ContactQueryHandler, whose onQueryComplete installs a new ContactListAdapter and cursor and
 * toggles the empty-state search box. The selection lives in the adapter's selected map, keyed by
 * email, and is mirrored in the chip strip. List clicks, chip clicks and results from the group,
 * local-contact and search screens all keep those two in step. Syncing goes through
 * ContactController with SyncCallback, which posts message codes to messageHandler so refresh
 * state is updated on the main thread.
 */
package com.alibaba.cloudmail.activity.contacts;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.alimei.contacts.model.Account;
import com.alibaba.alimei.contacts.provider.ContactsProvider;
import com.alibaba.alimei.contacts.util.AccountUtil;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.SlideView;
import com.alibaba.cloudmail.activity.TabRefreshManager;
import com.alibaba.cloudmail.chips.ContactChip;
import com.alibaba.cloudmail.contacts.ContactCallback;
import com.alibaba.cloudmail.contacts.ContactController;
import com.alibaba.cloudmail.net.NetworkChecker;
import com.alibaba.cloudmail.pullrefresh.PullToRefreshAttacher;
import com.alibaba.cloudmail.util.AndroidVersion;
import com.alibaba.cloudmail.util.ToastUtils;
import com.alibaba.cloudmail.util.TrackUtil;
import com.alibaba.cloudmail.view.ContactListView;
import com.alibaba.cloudmail.view.QuickAlphabeticBar;
import com.alibaba.cloudmail.view.SelectContactsHListView;
import com.android.emailcommon.mail.Address;

import java.util.Collection;

public class ContactsActivity extends ContactsBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, SlideView.Callback,
		TabRefreshManager.OnRefreshListener,
		PullToRefreshAttacher.OnRefreshListener {
	private RelativeLayout searchView;
	private LinearLayout groupView, localContactView;
	private TextView searchContent;
	private AsyncQueryHandler queryHandler;
	private Uri queryUri;
	private String[] projection;
	private View bottomBar, saveContainer;
	private SlideView slideView;
	private Button cancelButton;
	private boolean selectionMode;
	InputMethodManager inputMethodManager;
	private String selection;
	private String[] selectionArgs;
	private String sortOrder;
	private RelativeLayout selectionContainer, topContainer;
	private TextView saveTip;
	ContactListAdapter adapter;
	private Cursor adapterCursor;
	private String pickType;
	private QuickAlphabeticBar quickBar;
	private ListView listView;
	private ImageView addButton;
	private ContactListView contactListView;
	private Account account;
	/**
	 * One listener instance is reused for every loadContacts call, both from requestSync and from
	 * messageHandler.
	 */
	private ContactCallback syncListener = new SyncCallback();
	private PullToRefreshAttacher refreshAttacher;
	private View searchHeader;
	private String accountName;
	private boolean syncSuccess;
	boolean noContacts = false;
	/**
	 * Set by the first onQueryComplete; together with noContacts it lets onResume requery an empty
	 * list without firing a second query while the first is still running.
	 */
	boolean queryCompleted = false;
	boolean searchStubInflated = false;
	private ViewStub mainSearchStub;
	private RelativeLayout inflatedSearchView;

	/**
	 * Handles the header entries. In selection mode each sub-screen gets the current selection
	 * under PACKED_ADDRESSES_STRING, and its result is read back in onActivityResult by request
	 * code: 10001 group, 10002 search, 10005 local.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.search_view:
				TrackUtil.trackEvent(getString(R.string.track_contact_search));
				startContactSearch();
				break;
			case R.id.group_view: {
				Intent intent = GroupActivity.createIntent(
						ContactsActivity.this, selectionMode);
				if (selectionMode) {
					Collection<Address> selected = adapter.getSelectedMap()
							.values();
					intent.putExtra(
							"PACKED_ADDRESSES_STRING",
							Address.c(selected
									.toArray(new Address[selected.size()])));
				}
				startActivityForResult(intent, 10001);
				break;
			}
			case R.id.local_contact: {
				Intent intent = LocalContactActivity.createIntent(
						ContactsActivity.this, selectionMode);
				if (selectionMode) {
					Collection<Address> selected = adapter.getSelectedMap()
							.values();
					intent.putExtra(
							"PACKED_ADDRESSES_STRING",
							Address.c(selected
									.toArray(new Address[selected.size()])));
				}
				startActivityForResult(intent, 10005);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Builds the picker-mode intent; the pick_type extra becomes the mimetype filter of the
	 * selection-mode query in onCreate.
	 */
	public static Intent createPickIntent(Context context, String type,
			boolean all) {
		Intent intent = new Intent(context, ContactsActivity.class);
		intent.putExtra("is_selection_mode", true);
		intent.putExtra("pick_type", type);
		return intent;
	}

	private SelectContactsHListView selectedContactsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(ContactsActivity.class.getSimpleName());
		setContentView(R.layout.alm_contact_main);
		// Both queries filter on this account name, so it is read before either query starts.
		accountName = AccountUtil.getAccountName(this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (getIntent() != null) {
			selectionMode = getIntent().getBooleanExtra("is_selection_mode",
					false);
			if (getIntent().hasExtra("pick_type")) {
				pickType = getIntent().getStringExtra("pick_type");
			} else {
				// Without a pick_type extra the picker lists email data rows.
				pickType = "vnd.android.cursor.item/email_v2";
			}
		}
		cancelButton = (Button) findViewById(R.id.cancel);
		saveTip = (TextView) findViewById(R.id.save_tip);
		topContainer = (RelativeLayout) findViewById(R.id.top);
		bottomBar = findViewById(R.id.bottom_bar);
		saveContainer = findViewById(R.id.save_container);
		mainSearchStub = (ViewStub) findViewById(R.id.main_search);
		selectionContainer = (RelativeLayout) findViewById(R.id.selection_container);
		// Selection mode swaps the title bar for the selection bar and shows the save bar; browse
		// mode hides both.
		if (selectionMode) {
			topContainer.setVisibility(View.GONE);
			selectionContainer.setVisibility(View.VISIBLE);
			saveContainer.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			topContainer.setVisibility(View.VISIBLE);
			selectionContainer.setVisibility(View.GONE);
			saveContainer.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
		}

		addButton = (ImageView) findViewById(R.id.contact_add);
		addButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		saveTip.setOnClickListener(this);
		slideView = (SlideView) findViewById(R.id.slide_view);
		slideView.setCallback(this);
		quickBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		queryHandler = new ContactQueryHandler(getContentResolver());

		selectedContactsView = (SelectContactsHListView) findViewById(R.id.select_address_contanier);
		selectedContactsView.setSelector(new ColorDrawable(0));
		selectedContactsView
				.setOnItemClickListener(new com.alibaba.cloudmail.view.HList.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							com.alibaba.cloudmail.view.HList.widget.AdapterView<?> parent,
							View view, int position, long id) {
						// A chip tap removes that address only while it is still in the selected
						// map, then refreshes the list checkmarks and the save count.
						String email = selectedContactsView
								.getEmailAt(position);
						if (adapter.getSelectedMap().containsKey(email)) {
							Address removed = adapter.getSelectedMap().remove(email);
							adapter.notifyDataSetChanged();
							selectedContactsView.removeChip(new ContactChip(
									removed.b(), removed.a()));
						}
						updateSelectionCount();
					}
				});
		contactListView = (ContactListView) findViewById(R.id.contact_list);
		listView = contactListView.getListView();
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		refreshAttacher = PullToRefreshAttacher.attach(this);
		refreshAttacher.addRefreshableView(listView, this);
		// Search, group and local-contact sit in a list header, so they scroll with the list;
		// onItemClick reads rows through getItemAtPosition, which accounts for the header offset.
		searchHeader = getLayoutInflater().inflate(
				R.layout.contact_search_view, listView, false);
		searchContent = (TextView) searchHeader
				.findViewById(R.id.search_content);
		searchView = (RelativeLayout) searchHeader.findViewById(R.id.search_view);
		groupView = (LinearLayout) searchHeader.findViewById(R.id.group_view);
		localContactView = (LinearLayout) searchHeader
				.findViewById(R.id.local_contact);
		searchView.setOnClickListener(clickListener);
		groupView.setOnClickListener(clickListener);
		localContactView.setOnClickListener(clickListener);
		listView.addHeaderView(searchHeader);
		if (!selectionMode) {
			loadRawContacts();
		} else {
			// The picker queries the data view instead of raw contacts, so each row carries an
			// address in data1 and its mimetype; onItemClick uses data1 as the selection key.
			// Pull-to-refresh is off in this mode.
			refreshAttacher.setRefreshable(false);
			queryUri = Uri.withAppendedPath(ContactsProvider.CONTENT_URI,
					"view_data");
			projection = new String[] { "_id", "display_name", "sort_key",
					"sort_key", "photo_file_id", "data1", "mimetype",
					"contact_type", "default_email" };
			selection = "deleted=0 AND is_user_contact=1 AND mimetype=? AND account_name=? AND (contact_type=14 OR contact_type=15)";
			selectionArgs = new String[] { pickType, accountName };

			sortOrder = "contact_type DESC,sort_key ASC";

			queryHandler.startQuery(0, null, queryUri, projection, selection,
					selectionArgs, sortOrder);
		}
		// First run only: when sync_success is false a sync starts and the flag is written true at
		// once, before the sync reports a result, so later launches skip this sync whatever its
		// outcome.
		SharedPreferences sp = getSharedPreferences("Email", Context.MODE_PRIVATE);
		syncSuccess = sp.getBoolean("sync_success", false);
		if (!syncSuccess) {
			refreshContacts();
			sp.edit().putBoolean("sync_success", true).commit();
		}

		// Registered here and removed in onDestroy, so tab refresh events reach this screen for
		// its whole lifetime.
		TabRefreshManager.getInstance().addListener(this);
		if (AndroidVersion.getSdkInt() > 9) {
			listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
	}

	/**
	 * Browse-mode query, one row per raw contact of this account. Ordering by contact_type DESC
	 * puts type 15 rows before type 14 rows, and each group is sorted by sort_key.
	 */
	private void loadRawContacts() {

		projection = new String[] { "_id", "display_name", "sort_key",
				"photo_file_id", "contact_type", "default_email" };

		selection = "deleted=0 AND is_user_contact=1 AND account_name=? AND (contact_type=14 OR contact_type=15)";

		queryUri = Uri.withAppendedPath(ContactsProvider.CONTENT_URI,
				"view_raw_contacts");
		selectionArgs = new String[] { accountName };

		sortOrder = "contact_type DESC,sort_key ASC";

		queryHandler.startQuery(0, null, queryUri, projection, selection,
				selectionArgs, sortOrder);
	}

	private void startContactSearch() {
		// In selection mode the current selection travels to the search screen, which returns the
		// whole updated selection under request code 10002.
		Intent intent = ContactSearchActivity.createIntent(this, selectionMode);
		if (selectionMode) {
			Collection<Address> selected = adapter.getSelectedMap().values();
			intent.putExtra("PACKED_ADDRESSES_STRING",
					Address.c(selected.toArray(new Address[selected.size()])));
		}
		startActivityForResult(intent, 10002);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!selectionMode) {
			searchContent.clearFocus();
			// Requeries on return only when the last completed query came back empty, for example
			// after the first contact is added from ContactAddActivity.
			if (noContacts && queryCompleted) {
				loadRawContacts();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The returned cursor is already moved to the clicked row, so the column reads below come
		// from that contact.
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		if (selectionMode) {
			long rawContactId = cursor.getLong(cursor.getColumnIndex("_id"));
			String address = cursor.getString(cursor.getColumnIndex("data1"));
			view.findViewById(R.id.contact_photo);
			view.findViewById(R.id.contact_selection);
			// Toggles the address: an already selected address is removed along with its chip,
			// otherwise it is added under its email key. Both paths call notifyDataSetChanged so
			// the row checkmarks update.
			if (adapter.getSelectedMap().containsKey(address)) {
				adapter.getSelectedMap().remove(address);
				adapter.notifyDataSetChanged();
				selectedContactsView.removeChip(new ContactChip(rawContactId,
						cursor.getString(cursor
								.getColumnIndex("display_name")),
						address));
			} else {
				String displayName = cursor.getString(cursor
						.getColumnIndex("display_name"));
				adapter.getSelectedMap().put(
						address,
						new Address(address, displayName));
				adapter.notifyDataSetChanged();
				selectedContactsView.addChip(new ContactChip(rawContactId,
						displayName, address));
			}
			updateSelectionCount();
		} else {
			TrackUtil.trackEvent(getString(R.string.track_contact_detail_view));
			int type = cursor.getInt(cursor.getColumnIndex("contact_type"));
			// Both queries only return contact_type 14 or 15. Type 14 rows open by raw contact id,
			// except the user's own address, which opens ContactOfMyInfoActivity instead. Type 15
			// rows open by display name and email.
			if (type == 14) {
				String email = cursor.getString(cursor
						.getColumnIndex("default_email"));
				if (!TextUtils.isEmpty(email)
						&& AccountUtil.isOwnEmail(this, email)) {
					ContactOfMyInfoActivity.start(this);
				} else {
					ContactDetailActivity.startWithContactId(
							this,
							cursor.getLong(cursor.getColumnIndex("_id")),
							email,
							cursor.getString(cursor
									.getColumnIndex("display_name")),
							102);
				}
			} else {
				ContactDetailActivity.startWithEmail(
						this,
						cursor.getString(cursor
								.getColumnIndex("display_name")),
						cursor.getString(cursor
								.getColumnIndex("default_email")),
						101);
			}
		}

	}

	/**
	 * Fills the save label with the selection count. For example, 0 gives "", 5 gives "(5)", 20
	 * gives "(20)" and 21 gives "(20+)".
	 */
	private void updateSelectionCount() {
		saveTip.setText(String.format(getString(R.string.contact_selection_save_num),
				adapter.getSelectedMap().size() > 20 ? "(20+)"
						: (adapter.getSelectedMap().size() == 0 ? ""
								: "(" + adapter.getSelectedMap().size() + ")")));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel:
			setResult(Activity.RESULT_CANCELED);
			// Goes through onBackPressed rather than finish so the exit slide animation from the
			// base class plays.
			onBackPressed();
			break;
		case R.id.save_tip:
			finishWithSelection();
			break;
		case R.id.contact_add:
			TrackUtil.trackEvent(getString(R.string.track_contact_add));
			ContactAddActivity.startContactAdd(this);
			break;
		}
	}

	/**
	 * Returns the selection as RESULT_OK. The adapter is created only by a query result with a
	 * non-null cursor; before that it is null, and the result is RESULT_CANCELED.
	 */
	private synchronized void finishWithSelection() {
		Intent intent = new Intent();
		if (adapter != null && adapter.getSelectedMap() != null) {
			Collection<Address> selected = adapter.getSelectedMap()
					.values();
			intent.putExtra(
					"PACKED_ADDRESSES_STRING",
					Address.c(selected
							.toArray(new Address[selected.size()])));
			setResult(Activity.RESULT_OK, intent);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		onBackPressed();
	}

	@Override
	public void onRefreshStarted(View view) {
		TrackUtil.trackEvent(getString(R.string.track_contact_refresh));
		refreshContacts();
	}

	private void refreshContacts() {
		// The account is read again on each refresh; if there is none, the sync is requested for
		// id 0.
		account = AccountUtil.getAccount(this);
		requestSync();
	}

	private void requestSync() {
		// When offline, a toast is shown and the pull-to-refresh spinner is ended at once, since
		// no sync callback will come to end it.
		if (!NetworkChecker.isNetworkAvailable(null)) {
			ToastUtils.show(R.string.connectivity_error);
			refreshAttacher.setRefreshComplete();
		} else {
			ContactController.getInstance(this).loadContacts(
					(account != null ? account.getId() : 0L), syncListener);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends a spinner that is still running when the screen is no longer visible; a sync that
		// finishes later calls stopRefreshing again, which does nothing if the spinner is already
		// done.
		stopRefreshing();
	}

	private void stopRefreshing() {
		if (refreshAttacher.isRefreshing()) {
			refreshAttacher.setRefreshComplete();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TabRefreshManager.getInstance().removeListener(this);
		// The activity owns the adapter's cursor, so it closes the last one here; onQueryComplete
		// closes each earlier one when it is replaced.
		if (adapterCursor != null) {
			adapterCursor.close();
			adapterCursor = null;
		}
	}

	final class ContactQueryHandler extends AsyncQueryHandler {
		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			// Set for every result, including a null cursor, so onResume may requery after any
			// completed query that left the list empty.
			queryCompleted = true;
			if (cursor != null) {
				if (cursor.getCount() == 0) {
					// An empty result hides the alphabet bar. In browse mode it also shows a
					// standalone search box so search stays reachable.
					noContacts = true;
					quickBar.setVisibility(View.GONE);
					contactListView.showList(searchHeader.getHeight());
					if (!selectionMode) {
						// A ViewStub can be inflated only once, so this flag ensures that later
						// empty results only make it visible again.
						if (!searchStubInflated) {
							searchStubInflated = true;
							mainSearchStub.inflate();
							inflatedSearchView = (RelativeLayout) findViewById(R.id.search_view);
							inflatedSearchView
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											TrackUtil
													.trackEvent(getString(R.string.track_contact_search));
											Intent intent = ContactSearchActivity
													.createIntent(
															ContactsActivity.this,
															selectionMode);
											if (selectionMode) {
												Collection<Address> selected = adapter
														.getSelectedMap()
														.values();
												intent.putExtra(
														"PACKED_ADDRESSES_STRING",
														Address.c(selected
																.toArray(new Address[selected
																		.size()])));

											}
											startActivityForResult(intent,
													10002);
										}
									});
						}
						mainSearchStub.setVisibility(View.VISIBLE);
					}
				} else {
					noContacts = false;
					quickBar.setVisibility(View.VISIBLE);
					contactListView.showProgress();
					mainSearchStub.setVisibility(View.GONE);
				}
				// The new adapter is set before the old cursor is closed, so the list never binds
				// to a closed cursor. If the same cursor is returned again, it is not closed.
				Cursor oldCursor = adapterCursor;
				adapterCursor = cursor;
				adapter = new ContactListAdapter(ContactsActivity.this, cursor,
						quickBar, selectionMode);
				listView.setAdapter(adapter);
				if (oldCursor != null && oldCursor != cursor) {
					oldCursor.close();
				}
				// The alphabet bar is bound again to each new adapter's list.
				quickBar.init(ContactsActivity.this);
				quickBar.setListView(listView);
				quickBar.setBarHeight(quickBar.getHeight());
				if (!selectionMode) {
					// In browse mode the header's search field takes focus once the list is
					// loaded.
					searchContent.setFocusable(true);
					searchContent.setFocusableInTouchMode(true);
					searchContent.requestFocus();
				}
			} else {
				// A null cursor shows the empty state but keeps the previous adapter and cursor.
				noContacts = true;

				quickBar.setVisibility(View.GONE);
				contactListView.showList(searchHeader.getHeight());
				if (!selectionMode) {
					if (!searchStubInflated) {
						searchStubInflated = true;
						mainSearchStub.inflate();
						inflatedSearchView = (RelativeLayout) findViewById(R.id.search_view);
						inflatedSearchView
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										TrackUtil
												.trackEvent(getString(R.string.track_contact_search));
										Intent intent = ContactSearchActivity
												.createIntent(
														ContactsActivity.this,
														selectionMode);
										if (selectionMode) {
											Collection<Address> selected = adapter
													.getSelectedMap().values();
											intent.putExtra(
													"PACKED_ADDRESSES_STRING",
													Address.c(selected
															.toArray(new Address[selected
																	.size()])));

										}
										startActivityForResult(intent, 10002);
									}
								});
					}
					mainSearchStub.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	/**
	 * May be called off the main thread, so it only posts codes to messageHandler: 103 on start,
	 * 101 on success, 102 on failure, and 104 with the account name on contact update.
	 */
	final class SyncCallback extends ContactCallback {
		@Override
		public final void onSyncStart() {
			super.onSyncStart();
			messageHandler.sendEmptyMessage(103);
		}

		@Override
		public final void onSyncSuccess() {
			super.onSyncSuccess();
			messageHandler.sendEmptyMessage(101);
		}

		@Override
		public final void onSyncFailure() {
			super.onSyncFailure();
			messageHandler.sendEmptyMessage(102);
		}

		@Override
		public final void onContactUpdated(String account) {
			super.onContactUpdated(account);
			Message message = new Message();
			message.what = 104;
			message.obj = account;
			messageHandler.sendMessage(message);
		}
	}

	private String contactSyncKey;
	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and can
	 * safely change views and the refresh spinner.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 103) {
				// A sync start or a contact update calls loadContacts again with the same
				// listener.
				ContactController.getInstance(ContactsActivity.this)
						.loadContacts(14, syncListener);
			} else if (msg.what == 104) {
				ContactController.getInstance(ContactsActivity.this)
						.loadContacts(14, syncListener);
			} else if (msg.what == 101) {
				// On success the spinner ends, and the stored contact_sync_key is cleared along
				// with the field.
				stopRefreshing();
				SharedPreferences sp = getSharedPreferences("Email", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				if (!syncSuccess)
					editor.putBoolean("sync_success", true);
				editor.putString("contact_sync_key", null).commit();
				contactSyncKey = null;
			} else if (msg.what == 102) {
				// On failure the spinner ends and an error toast is shown; nothing is retried.
				stopRefreshing();
				ToastUtils.show(getString(R.string.contact_sync_error));
			} else if (msg.what == 422) {
				requestSync();
			}
		}
	};

	@Override
	public long getRefreshMask() {
		return 2L;
	}

	@Override
	public void onRefresh(long periodicRefreshMask) {
		// When the list is already at the top and the network is up, this starts the
		// pull-to-refresh state. Otherwise it only scrolls to the top, so a second trigger is
		// needed to refresh.
		if (listView.getFirstVisiblePosition() == 0) {
			if (!NetworkChecker.isNetworkAvailable(null)) {
				ToastUtils.show(R.string.connectivity_error);
			} else {
				refreshAttacher.setRefreshing(listView, true);
			}
		} else {
			listView.setSelection(0);
		}
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisibleItemIndex,
			int visibleItems, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {

		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// Hides the keyboard from the search field once the list starts scrolling, but only in
			// browse mode, where that field is used.
			if (inputMethodManager.isAcceptingText() && !selectionMode) {
				inputMethodManager.hideSoftInputFromWindow(
						searchContent.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		}
	}

	@Override
	public boolean canSlide(float velocityX, float velocityY) {
		// Swipe-to-dismiss works only in picker mode. A dismissal ends through onBackPressed, just
		// like cancel.
		return selectionMode;
	}

	@Override
	public void onSlideStart() {

	}

	@Override
	public void onViewDissmissed(View view) {
		if (view instanceof SlideView) {
			onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (selectionMode) {
			// Each sub-screen returns the whole selection, so the map and chips are cleared and
			// rebuilt rather than merged. A missing result or null array leaves the current
			// selection as it is.
			if (requestCode == 10001 || requestCode == 10002
					|| requestCode == 10005) {
				if (data != null) {
					Address[] selected = Address
							.g(data.getStringExtra("PACKED_ADDRESSES_STRING"));
					if (selected != null) {
						selectedContactsView.clearChips();
						adapter.getSelectedMap().clear();
						for (int i = 0; i < selected.length; i++) {
							adapter.getSelectedMap().put(
									selected[i].a(), selected[i]);
							selectedContactsView
									.addChip(new ContactChip(selected[i]
											.b(), selected[i]
											.a()));
						}
						updateSelectionCount();
					}
				}
			}
			// Result code 10003 from a sub-screen means this picker should finish too, so it
			// returns the current selection.
			if (resultCode == 10003) {
				finishWithSelection();
			}
		}
	}
}

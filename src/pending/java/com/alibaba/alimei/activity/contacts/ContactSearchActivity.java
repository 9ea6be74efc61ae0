/*
 * Searches contacts as the user types and, in selection mode, lets the user pick addresses to hand
 * back to the caller. Each text change goes through a 500 ms debounce into refreshSearch, which
 * asks ContactSearchManager for matches according to searchType. The callbacks fill the shared
 * contacts list and emails set, then post message 100 (local results) or 101 (server results) to
 * the handler, which binds the adapter and drives paging. When local results are shown, the first
 * server page starts unless exhausted is set; further pages come from the footer row or from
 * scrolling to the bottom. The keyword, page, exhausted and hasMoreResults fields carry this
 * paging state between calls.
 */
package com.alibaba.alimei.activity.contacts;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.alimei.activity.BaseUserTrackActivity;
import com.alibaba.alimei.base.contact.ContactSearchListener;
import com.alibaba.alimei.base.contact.ContactSearchManager;
import com.alibaba.alimei.contacts.SearchItem;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.contact.SearchContactModel;
import com.alibaba.alimei.sdk.model.contact.SearchContactResultModel;
import com.alibaba.alimei.util.AppState;
import com.alibaba.alimei.view.SelectContactsHListView;
import com.alibaba.alimei.widget.MatProgressWheel;
import com.alibaba.alimei.widget.SearchView;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ContactSearchActivity extends BaseUserTrackActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, SearchView.OnSearchListener {
	private MatProgressWheel progressWheel;
	private TextView saveTip;
	/**
	 * Cached from onScroll, together with firstVisibleItem, so onScrollStateChanged can tell when
	 * the last row is on screen.
	 */
	private int visibleItemCount;
	/**
	 * Set when a server reply leaves contacts empty; it blocks further server requests until
	 * refreshSearch clears it for a new keyword.
	 */
	private boolean exhausted;
	private SearchSession searchSession;
	private int firstVisibleItem;
	private TabSwitcher tabSwitcher;
	private SearchView searchView;
	/**
	 * Addresses from the PACKED_ADDRESSES_STRING extra, or null when the extra is absent; they are
	 * loaded into the adapter and the chip list on create.
	 */
	ArrayList<AddressModel> selectedAddresses;
	private ListView listView;
	private LinearLayout bgMain;

	private RelativeLayout listContainer;
	private View footerView;
	private TextView footerText;
	private ImageView searchTip;
	/**
	 * Pending debounced search and its timer; both are replaced on every keystroke and cancelled
	 * in onDestroy.
	 */
	protected TimerTask searchTask;
	protected Timer searchTimer;
	/**
	 * Keyword of the latest non-empty refreshSearch; callbacks compare replies against it to drop
	 * results for older queries, and server paging reuses it.
	 */
	private String keyword;
	private boolean selectionMode;
	private boolean singleSelect;
	private int defaultSearchType;
	/**
	 * 0 queries the server only, while 1 and 2 both call searchAll; 2 is also the fallback when
	 * the extra is missing.
	 */
	private int searchType = 2;

	private SearchCallback searchCallback = new SearchCallback();
	/**
	 * contacts backs the list, and emails dedupes addresses across local, address-book and server
	 * results.
	 */
	private ArrayList<SearchItem> contacts = new ArrayList<SearchItem>();
	private HashSet<String> emails = new HashSet<String>();
	/**
	 * Zero-based server page; searchServer requests 20 rows starting at page * 20.
	 */
	private int page = 0;
	private ContactListAdapter contactAdapter;
	private EditText searchEdit;
	/**
	 * True only when the last server reply returned at least 20 rows, so the footer offers to load
	 * more.
	 */
	private boolean hasMoreResults;
	private boolean showSearchTypeBar = true;
	InputMethodManager inputMethodManager;

	private SelectContactsHListView selectedList;

	private View bottomBar;

	/**
	 * contact_search_type is not put here, so readIntentExtras falls back to 2 for this intent.
	 */
	public static Intent createIntent(final Context context, int defaultSearchType, boolean showSearchTypeBar,
			boolean isSelectionMode, boolean single) {
		final Intent intent = new Intent(context, ContactSearchActivity.class);
		intent.putExtra("is_selection_mode", isSelectionMode);
		intent.putExtra("is_single", single);
		intent.putExtra("default_search_type", defaultSearchType);
		intent.putExtra("is_show_search_type_bar", showSearchTypeBar);

		return intent;
	}

	public static Intent createIntentWithType(final Context context, int defaultSearchType, int searchType, boolean showSearchTypeBar,
			boolean isSelectionMode, boolean single) {
		final Intent intent = new Intent(context, ContactSearchActivity.class);
		intent.putExtra("is_selection_mode", isSelectionMode);
		intent.putExtra("is_single", single);
		intent.putExtra("contact_search_type", searchType);
		intent.putExtra("default_search_type", defaultSearchType);
		intent.putExtra("is_show_search_type_bar", showSearchTypeBar);

		return intent;
	}

	private class DelayedSearch implements ISearch {
		@Override
		public void search(final String s) {
			// The trimmed lower-case text is both the adapter filter and the search keyword, so
			// "Li " and "li" run the same query.
			final String keyword = s.trim().toLowerCase();
			contactAdapter.setFilter(keyword);
			// Dropping the waiting task and its timer restarts the delay; for example, typing "a"
			// and then "ab" within 500 ms runs only the search for "ab".
			if (searchTask != null) {
				searchTask.cancel();
				searchTask = null;
			}

			if (searchTimer != null) {
				searchTimer.cancel();
				searchTimer.purge();
				searchTimer = null;
			}
			// An empty keyword skips the delay, so the list hides at once when the field is
			// cleared.
			if (TextUtils.isEmpty(keyword)) {
				refreshSearch(keyword);
				
			} else {
				// debounce typing: search 500 ms after the last change
				searchTask = new TimerTask() {
					@Override
					public void run() {
						// TimerTask runs on the timer's own thread, so the refresh is handed back
						// to the UI thread before any view is touched.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshSearch(keyword);
							}
						});
					}
				};
				searchTimer = new Timer();
				searchTimer.schedule(searchTask, 500);
			}

		}
	}

	private interface ISearch {
		void search(String s);
	}

	@Override
	public void onSubmitSearch(String keyword) {
		// A submitted keyword searches immediately in the current tab, through the same path as
		// typing.
		query = keyword;
		performSearch(tabSwitcher.getCurrentTab(), query);
	}

	@Override
	public void onFinishSearch() {
	}

	@Override
	public void onCancelSearch() {
		// Cancelling behaves like Back, so any selection is still returned.
		onBackPressed();
	}

	@Override
	public void beforeSearch() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_search_activity);

		// Extras are read first because selectionMode and singleSelect decide the bottom bar
		// below, and defaultSearchType goes to the TabSwitcher.
		readIntentExtras();
		initSearchers();

		
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		footerView = inflater.inflate(R.layout.alm_search_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.search_server);
		progressWheel = (MatProgressWheel) footerView.findViewById(R.id.progress);
		searchTip = (ImageView) footerView.findViewById(R.id.search_tip);
		searchView = (SearchView) findViewById(R.id.search_container);
		searchView.setOnSearchListener(this);
		bottomBar = findViewById(R.id.bottom_bar);
		selectedList = (SelectContactsHListView) findViewById(R.id.select_address_contanier);
		saveTip = (TextView) findViewById(R.id.save_tip);
		selectedList.setSelector(new ColorDrawable(0));
		
		// The bottom bar with chips and the save tip appears only in multi-select, since single
		// select finishes on the first pick.
		if(selectionMode && !singleSelect){
			bottomBar.setVisibility(View.VISIBLE);
		}else{
			bottomBar.setVisibility(View.GONE);
		}
		
		// The tab bar stays hidden, and tabs are switched only in code.
		findViewById(R.id.search_result_tab).setVisibility(View.GONE);
		
		
		searchEdit = (EditText) findViewById(R.id.search_edit);
		selectedList.setOnItemClickListener(new com.alibaba.alimei.view.HList.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(com.alibaba.alimei.view.HList.widget.AdapterView<?> adapterView, View view, int position, long id) {

                // Removing a chip also deselects that address in the result list, so the two views
                // stay in step.
                String email = selectedList.removeContactAt(position);
                if(contactAdapter.isSelected(email)){
                	contactAdapter.removeSelected(email);
                	contactAdapter.notifyDataSetChanged();
                }
                updateSaveTip();
            
            }

        });
		listView = (ListView) findViewById(R.id.list);
		listContainer = (RelativeLayout) findViewById(R.id.list_container);
		bgMain = (LinearLayout) findViewById(R.id.bg_main);

		listContainer.setOnClickListener(this);
		saveTip.setOnClickListener(this);
		bgMain.setOnClickListener(this);
		

		inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

		// The TabSwitcher constructor calls updateFooter, which needs listView and footerView, so
		// both are assigned above.
		tabSwitcher = new TabSwitcher(defaultSearchType);
		// query is still "" here, because field initializers run before onCreate.
		searchSession = new SearchSession(tabSwitcher.getCurrentTab(), query);
		
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence keyword, int start, int before, int count) {
				// Every edit reruns the search for the current tab; DelayedSearch does the
				// debouncing.
				performSearch(tabSwitcher.getCurrentTab(), keyword.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(this);

		// The adapter must exist before restoreSelectedAddresses and updateSaveTip, which both
		// read it; the text watcher fires only on later edits.
		initAdapter();
		restoreSelectedAddresses();
		
		updateSaveTip();
	}

	private void initSearchers() {
		// Only the Contact tab has a searcher, so performSearch for any other tab just clears the
		// list.
		searchers.put(SearchSession.SearchTabType.Contact, new DelayedSearch());
	}

	private <T> T findTypedView(int id) {
		return (T) findViewById(id);
	}

	private class TabSwitcher implements RadioGroup.OnCheckedChangeListener {
		/**
		 * The constructor checks the contact tab and sets Contact whatever defaultSearchType
		 * holds; after that, the current tab changes only through the radio group listener.
		 */
		private SearchSession.SearchTabType currentTab = SearchSession.SearchTabType.Conversation;

		public TabSwitcher(int defaultSearchType) {
			RadioGroup tabGroup = findTypedView(R.id.search_result_tab);
			
			tabGroup.check(R.id.contact_tab);
			currentTab = SearchSession.SearchTabType.Contact;
			
			tabGroup.setOnCheckedChangeListener(this);

			updateFooter(currentTab);
		}

		/**
		 * In selection mode every id maps to Contact; otherwise contact_tab maps to Contact and
		 * any other id maps to Conversation.
		 */
		private SearchSession.SearchTabType tabForId(int id) {
			SearchSession.SearchTabType result = null;
			if (!selectionMode) {
				switch (id) {
				case R.id.contact_tab:
					result = SearchSession.SearchTabType.Contact;
					break;
				default:
					result = SearchSession.SearchTabType.Conversation;
				}
			} else {
				result = SearchSession.SearchTabType.Contact;
			}
			return result;
		}

		public SearchSession.SearchTabType getCurrentTab() {
			return currentTab;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			currentTab = tabForId(checkedId);
			ContactSearchActivity.this.performSearch(currentTab, query);
			updateFooter(currentTab);

		}
	}

	/**
	 * The footer shows only on the Contact tab; the count check stops it from being added twice
	 * when the tab is re-selected.
	 */
	private void updateFooter(SearchSession.SearchTabType currentTab) {
		if (SearchSession.SearchTabType.Conversation == currentTab) { // 搜索联系人就显示，不显示搜索邮件了
			listView.removeFooterView(footerView);

		} else if (SearchSession.SearchTabType.Contact == currentTab) {
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView);

			}

		}
	}

	/**
	 * The visible list is cleared before searching so that rows from the old keyword do not stay
	 * on screen during the debounce.
	 */
	private void performSearch(SearchSession.SearchTabType tab, String keyword) {
		query = keyword;
		contactAdapter.setList(null);
		if (SearchSession.SearchTabType.Conversation == tab) {
			
		} else if (SearchSession.SearchTabType.Contact == tab) {
			listView.setOnItemClickListener(itemClickListener);
		}
		final ISearch searcher1 = searchers.get(tab);
		if (searcher1 != null)
			searcher1.search(keyword);

	}

	private EnumMap<SearchSession.SearchTabType, ISearch> searchers = new EnumMap<SearchSession.SearchTabType, ISearch>(
			SearchSession.SearchTabType.class);
	private String query = "";

	/**
	 * Missing extras default to a browsing, multi-select screen with searchType 2, default type 0
	 * and the type bar shown.
	 */
	private void readIntentExtras() {
		selectionMode = getIntent().getBooleanExtra("is_selection_mode", false);
		singleSelect = getIntent().getBooleanExtra("is_single", false);
		selectedAddresses = getIntent().getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
		searchType = getIntent().getIntExtra("contact_search_type",2);
		defaultSearchType = getIntent().getIntExtra("default_search_type", 0);
		showSearchTypeBar = getIntent().getBooleanExtra("is_show_search_type_bar", true);
	}

	private void initAdapter() {
		contactAdapter = new ContactListAdapter(this, selectionMode);
		
		
	}

	/**
	 * Both selection stores are cleared first, so a repeated call does not duplicate entries.
	 */
	private void restoreSelectedAddresses() {
		if (selectedAddresses != null) {
			contactAdapter.clearSelected();
			selectedList.clearContacts();
			int N = selectedAddresses.size();
			for (int i = 0; i < N; i++) {
				AddressModel p = selectedAddresses.get(i);
				contactAdapter.addSelected(p);
				selectedList.addContact(p);
			}
		}
	}
	
	
	
	@TargetApi(11)
	private void refreshSearch(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			listContainer.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			// A new keyword restarts paging at page 0 and re-enables server requests.
			exhausted = false;
			page = 0;
			footerView.setVisibility(View.VISIBLE);
			searchTip.setVisibility(View.VISIBLE);
			footerText.setText("从网络中搜索 “" + keyword + "”");
			// Type 0 starts from fresh lists and goes straight to the server; types 1 and 2 use
			// searchAll, whose local callback rebuilds the lists itself.
			if (0 == searchType) {
				contacts = new ArrayList<SearchItem>();
				emails = new HashSet<String>();
				searchServer(keyword);
			} else if (2 == searchType) {
				ContactSearchManager.getInstance().searchAll(keyword, searchCallback);
			} else if (1 == searchType) {
				ContactSearchManager.getInstance().searchAll(keyword, searchCallback);
			}
			this.keyword = keyword;
		}
		
	}

	/**
	 * Rebuilds contacts and emails from scratch: local models first, marked local with type 1,
	 * then address-book matches not already present, then a reorder by sortByMatch.
	 */
	private void handleLocalResults(List<SearchContactModel> searchResultModels) {
		contacts = new ArrayList<SearchItem>();
		emails = new HashSet<String>();
		
		if (searchResultModels != null && searchResultModels.size()>0) {
			for (SearchContactModel c : searchResultModels) {
				SearchItem it = new SearchItem(c.name, c.email, 0);
				it.setLocal(true);
				it.setType(1);
				contacts.add(it);
				emails.add(c.email);
			}
		}
		
		List<SearchItem> items =queryLocalEmails(keyword);
		 if (items != null && items.size()>0) {
			contacts.addAll(items);
		}
		
		
		sortByMatch(contacts, keyword);
	}

	

	
	/**
	 * Queries the device's contact email table for rows whose name, address or sort key contains
	 * the keyword, ordered by sort key. Each row with a non-empty address that is not yet in
	 * emails goes straight into contacts and emails, carrying its sort key. Exceptions are printed
	 * and null is returned.
	 */
	private List<SearchItem> queryLocalEmails(String keyword){
	 
	try{
		Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
	      String[] projection = new String[]{"_id", "display_name", "data1", "sort_key", "contact_id"}; 
	
	      String selection = "display_name like ? OR data1 like ? OR sort_key like ?";
	      // The keyword is passed as a bound LIKE argument wrapped in %, so "li" becomes "%li%"
	      // and matches anywhere in the column.
	      String keyword2 = "%"+keyword+"%";
	      String[] selectionArgs= {keyword2, keyword2, keyword2};
	      String sortOrder = "sort_key COLLATE LOCALIZED asc";
			Cursor cursor = this.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
			if(cursor != null){
				ArrayList<SearchItem> list = new ArrayList<SearchItem>();
	
			      while (cursor.moveToNext()) { 
			          String name = cursor.getString(1); 
			          String email = cursor.getString(2);
			          String sortKey = cursor.getString(3);
			          Log.v("localsearch","localsearch="+name+" email="+email+" sorkkey="+sortKey);
			          if(!TextUtils.isEmpty(email) && !emails.contains(email)){
				          SearchItem it = new SearchItem(name, email, 0);
				          it.setSortKey(sortKey);
						it.setLocal(true);
						it.setType(1);
						contacts.add(it);
						emails.add(email);
						
			          }
			      } 
			      cursor.close();
			      return list;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
			
			return null;
		}
	
	
	/**
	 * Formats the selected count into the save label: 0 gives "", 5 gives "(5)", and 21 or more
	 * gives "(20+)".
	 */
	private void updateSaveTip(){
		int N = contactAdapter.getSelectedCount();
		String tip = null;
		if(N > 20){
			tip = "(20+)";
			saveTip.setText(String.format(getString(R.string.contact_selection_save_num), tip));
		}else{
			if(N==0){
				tip = "";
			}else{
				tip = "(" + N+")";
			}
			
			saveTip.setText(String.format(getString(R.string.contact_selection_save_num), tip));
		}
	}
	
	/**
	 * Stable insertion sort: an item moves ahead of its predecessors only while isCloserMatch says
	 * it matches better, so ties keep their query order.
	 */
	private void sortByMatch(ArrayList<SearchItem> list, String keyword){
		int sz = list.size();

		for(int i=1;i<sz;i++){
			SearchItem si = list.get(i);
			int j=i;
			while (j>0 && isCloserMatch(si, list.get(j-1), keyword)){
				list.set(j, list.get(j-1));
				j--;
			}
			list.set(j, si);
		}
	
		
		
	}
	
	/**
	 * An item wins only if its sort key contains the keyword and the other's does not, or if the
	 * keyword occurs earlier in it. For example, with "li", the key "li ming" (index 0) moves
	 * ahead of "zhang li" (index 6).
	 */
	private boolean isCloserMatch(SearchItem si, SearchItem si1, String keyword) {
		if(si == null || si.getSortKey() == null || !si.getSortKey().contains(keyword)){
			return false;
		}
		
		if(si1 == null || si1.getSortKey() == null || !si1.getSortKey().contains(keyword)){
			return true;
		}
		if(si == null || si.getSortKey() == null || !si.getSortKey().contains(keyword)
				|| si1 == null || si1.getSortKey() == null || !si1.getSortKey().contains(keyword)){
			return false;
		}
		
		int i1 = si.getSortKey().indexOf(keyword);
		int i2 = si1.getSortKey().indexOf(keyword);
		
		if(i1<i2){
			return true;
		}
		return false;
	}

	/**
	 * Both callbacks ignore replies whose keyword differs from the current one or that arrive
	 * while another tab is active; view work is posted to the handler.
	 */
	class SearchCallback extends ContactSearchListener {

		@Override
		public void searchFromLocal(String keyword, List<SearchContactModel> list) {
			super.searchFromLocal(keyword, list);
			
			
		
				
				if (ContactSearchActivity.this.keyword != null
						&& ContactSearchActivity.this.keyword.equals(keyword)
						&& ContactSearchActivity.this.tabSwitcher != null
						&& ContactSearchActivity.this.tabSwitcher.getCurrentTab() == SearchSession.SearchTabType.Contact) {
					handleLocalResults(list);
					// Message 100 shows these results and then starts the server search.
					handler.sendEmptyMessage(100);
				}
				
			
		}


		@Override
		public void searchFromServer(String keyword, SearchContactResultModel result) {
			super.searchFromServer(keyword, result);
			
			
				
				if (ContactSearchActivity.this.keyword != null
						&& ContactSearchActivity.this.keyword.equals(keyword)
						&& ContactSearchActivity.this.tabSwitcher != null
						&& ContactSearchActivity.this.tabSwitcher.getCurrentTab() == SearchSession.SearchTabType.Contact) {
					
					
			
					if (result != null && result.searchResut != null) {

						for (SearchContactModel c : result.searchResut) {
							// Server rows whose address is already listed are skipped; the rest
							// are added with type 2.
							if (!emails.contains(c.email)) {
								SearchItem si = new SearchItem(c.name, c.email, 2);
								si.setType(2);
								contacts.add(si);
								emails.add(si.getEmail());
							}
						}

						// A full page of 20 means more may exist, so page advances and the next
						// request starts at offset 20.
						if (result.searchResut.size() >= 20) {
							hasMoreResults = true;
							page++;
						}
					}
	
					handler.sendEmptyMessage(101);
					
					
				}
				
			
		}
	}

	private void searchServer(String keyword) {
		// hasMoreResults is cleared before each request, so it stays false unless the reply sets
		// it.
		hasMoreResults = false;
		
		ContactSearchManager.getInstance().searchRemote(keyword, page * 20, 20, AppState.getCurrentAccountId(), searchCallback);
	}

	
	
	/**
	 * Created during activity construction on the main thread, so messages are handled there.
	 * Message 100 follows local results and 101 follows server results.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				if (tabSwitcher != null
						&& tabSwitcher.getCurrentTab() == SearchSession.SearchTabType.Contact) {
					
					// The list shows only while the field still has text, since the user may have
					// cleared it while the search ran.
					if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
						listContainer.setVisibility(View.VISIBLE);
						listView.setVisibility(View.VISIBLE);

					} else {
						listContainer.setVisibility(View.INVISIBLE);
						listView.setVisibility(View.GONE);
					}
					contactAdapter.setList(contacts);
					contactAdapter.notifyDataSetChanged();
					if (listView.getAdapter() != contactAdapter) {
						listView.setAdapter(contactAdapter);
					}
					// After local results, the first server page is fetched automatically unless a
					// previous reply found nothing.
					if (!exhausted) {
						progressWheel.setVisibility(View.VISIBLE);
						searchServer(keyword);
					}
					
				}
				break;
			case 101:
				if (tabSwitcher != null
						&& tabSwitcher.getCurrentTab() == SearchSession.SearchTabType.Contact) {
					searchTip.setVisibility(View.GONE);
					progressWheel.setVisibility(View.GONE);
					if (hasMoreResults
							&& !TextUtils.isEmpty(searchEdit.getText()
									.toString().trim())) {
						footerText.setText("加载更多...");
						footerView.setVisibility(View.VISIBLE);
					} else {
						footerView.setVisibility(View.GONE);
					}
					
					// An empty list after a server reply shows the no-results text and sets
					// exhausted, which stops later paging requests.
					if (contacts.size() == 0) {
						footerView.setVisibility(View.VISIBLE);
						footerText.setText("暂时无结果");
						exhausted = true;
					} 
					 
					if (listView.getVisibility() != View.VISIBLE) {
						listView.setVisibility(View.VISIBLE);
					}
					if (listView.getAdapter() != contactAdapter) {
						listView.setAdapter(contactAdapter);
					}
					contactAdapter.setList(contacts);
					contactAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}

	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@TargetApi(11)
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			SearchItem si = (SearchItem) parent.getItemAtPosition(position);
			if (si != null) {
				// Items of type 3 neither toggle selection nor open details.
				if (si.getType() != 3) {
					if (selectionMode) {
						if(contactAdapter.isSelected(si.getEmail())){
							//删除点选地址列表
							contactAdapter.removeSelected(si.getEmail());
							// Single select skips the refresh because the screen finishes right
							// after.
							if(!singleSelect){
								contactAdapter.notifyDataSetChanged();
							}
							selectedList.removeContact(si.getEmail());
						}else{
							//加入点选地址列表
							AddressModel p = new AddressModel();
							p.address = si.getEmail();
							p.alias = si.getName();
							contactAdapter.addSelected(p);
							if(!singleSelect){
								contactAdapter.notifyDataSetChanged();
							}
							
							selectedList.addContact(p);
						}
						updateSaveTip();
						// In single select the first pick ends the screen with the result.
						if(singleSelect){
							finishWithResult();
						}
						
					} else {
						// Outside selection mode a tap opens the contact's detail screen with
						// request code 101.
						ContactDetailActivity.openContact(ContactSearchActivity.this,
								si.getName(), si.getEmail(), 101);
						
					}
					
				}
			}
			
			// a click on the footer row loads more results from the server
			if (position == contacts.size()
					&& !exhausted
					) {
				// For example, with 12 contacts the footer sits at position 12.
				progressWheel.setVisibility(View.VISIBLE);
								searchServer(keyword);
				
			}
			}
	};

	/**
	 * Returns the selection with result code 10003, then calls the superclass's onBackPressed
	 * directly, so this class's override does not replace the result with code 10004.
	 */
	private synchronized void finishWithResult() {
		if (selectionMode) {
			Intent i = new Intent();
			if (contactAdapter != null && contactAdapter.hasSelection()) {
				
				i.putParcelableArrayListExtra("PACKED_ADDRESSES_STRING", contactAdapter.getSelectedAddresses());
				setResult(10003, i);
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back also returns the selection, with code 10004; no result is set when nothing is
		// selected.
		if (selectionMode) {
			Intent i = new Intent();
			if (contactAdapter != null && contactAdapter.hasSelection()) {
				i.putParcelableArrayListExtra("PACKED_ADDRESSES_STRING", contactAdapter.getSelectedAddresses());
				setResult(10004, i);
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_tip:
			finishWithResult();
			break;
		case R.id.bg_main:
		case R.id.list_container:
			// Tapping the background closes the keyboard and leaves the screen.
			searchView.hideSoftInput();
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// The keyboard is hidden as soon as the list starts moving, so more rows are visible.
			if (inputMethodManager.isAcceptingText()) {
				inputMethodManager.hideSoftInputFromWindow(
						searchEdit.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		}
		// 监听是否滑到最底部
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& firstVisibleItem + visibleItemCount == listView.getCount()) { // 全部显示结束，在底部
			// When the last row is visible and idle, the next server page loads, unless paging is
			// exhausted.
			if (!exhausted) {
				progressWheel.setVisibility(View.VISIBLE);
				searchServer(keyword);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// These are only cached here; the bottom check runs when scrolling stops.
		this.visibleItemCount = visibleItemCount;
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	protected void onDestroy() {
		// Cancelling the pending debounce stops refreshSearch from running after the activity is
		// destroyed.
		if (searchTask != null) {
			searchTask.cancel();
			searchTask = null;
		}
		if (searchTimer != null) {
			searchTimer.cancel();
			searchTimer.purge();
			searchTimer = null;
		}
		super.onDestroy();
	}



}

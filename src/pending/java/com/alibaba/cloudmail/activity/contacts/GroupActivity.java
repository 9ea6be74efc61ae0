/*
 * Shows one group of the contact directory: its sub-departments and members in a paged list, plus
 * a horizontal strip of parent departments. loadGroup resets to page 0 and asks ContactController
 * for the group through initialLoadCallback, which replaces both lists. Tapping the footer, or
 * scrolling to the end, requests the next page through loadMoreCallback, which appends rows. Both
 * callbacks post their list changes to the UI thread. In selection mode, tapping a member toggles
 * an entry in memberAdapter's selected-address map and a chip in selectedContactsView. That map
 * goes to ContactSearchActivity and back to the caller under the PACKED_ADDRESSES_STRING extra.
 * Outside selection mode, tapping a member opens its detail page.
 */
package com.alibaba.cloudmail.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.alimei.contacts.helper.AccountHelper;
import com.alibaba.alimei.contacts.model.Account;
import com.alibaba.alimei.contacts.model.Department;
import com.alibaba.alimei.contacts.model.GroupChildData;
import com.alibaba.alimei.contacts.model.GroupDisplay;
import com.alibaba.alimei.contacts.model.Member;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.SlideView;
import com.alibaba.cloudmail.chips.ContactChip;
import com.alibaba.cloudmail.contacts.ContactCallback;
import com.alibaba.cloudmail.contacts.ContactController;
import com.alibaba.cloudmail.view.ContactListView;
import com.alibaba.cloudmail.view.HList.widget.AdapterView;
import com.alibaba.cloudmail.view.HList.widget.HListView;
import com.alibaba.cloudmail.view.SelectContactsHListView;

import java.util.ArrayList;
import java.util.Collection;

public class GroupActivity extends ContactsBaseActivity implements
    SlideView.Callback {

  private View searchView;
  private View bottomBar;
  private TextView saveTip;

  ImageView backButton;

  ContactListView contactListView;
  ListView listView;

  /**
   * Not sent with requests. It is only compared with a page's row count: 12 rows hides the footer
   * as the last page, 20 keeps it.
   */
  private static final int PAGE_SIZE = 20;
  SlideView slideView;

  View footerView;
  ProgressBar progressBar;
  TextView footerText;
  /**
   * Index of the last page requested for groupId. loadGroup resets it to 0, each load-more request
   * increments it first, and a failed load-more decrements it again.
   */
  int pageIndex = 0;
  /**
   * Copied from the latest onScroll, because onScrollStateChanged gets no positions.
   * listView.getCount includes the footer row.
   */
  int visibleItemCount;
  int firstVisibleItem;

  HListView groupPager;
  SelectContactsHListView selectedContactsView;

  MemberAdapter memberAdapter;
  ParentAdapter parentAdapter;
  LayoutInflater inflater;

  /**
   * Backing list shared with memberAdapter. For each page, its departments come before its
   * members.
   */
  ArrayList<GroupChildData> childData = new ArrayList<GroupChildData>();
  /**
   * Shared with parentAdapter and filled in reverse of display.parents.
   */
  ArrayList<Department> parentDepartments = new ArrayList<Department>();

  Account account;
  String groupId;

  boolean selectionMode;
  /**
   * Selection handed in by the caller; restoreSelection applies it. When it is null, nothing is
   * preselected.
   */
  com.android.emailcommon.mail.a[] packedAddresses;

  public static Intent createIntent(Context context, boolean isSelection) {
    Intent intent = new Intent(context, GroupActivity.class);

    // Read back in onCreate as selectionMode, which defaults to false when the extra is absent.
    intent.putExtra("is_selection_mode", isSelection);

    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setPageName(GroupActivity.class.getSimpleName());

    setContentView(R.layout.alm_contact_group_main);

    selectionMode = getIntent().getBooleanExtra("is_selection_mode", false);
    packedAddresses = com.android.emailcommon.mail.a.g(getIntent().getStringExtra(
        "PACKED_ADDRESSES_STRING"));

    inflater = LayoutInflater.from(this);
    slideView = (SlideView) findViewById(R.id.slide_view);
    slideView.setCallback(this);

    backButton = (ImageView) findViewById(R.id.back);

    bottomBar = (View) findViewById(R.id.bottom_bar);
    // The bottom bar holding the save tip exists only in selection mode.
    bottomBar.setVisibility(selectionMode ? View.VISIBLE : View.GONE);

    searchView = (View) findViewById(R.id.search_view);
    searchView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = ContactSearchActivity.createIntent(GroupActivity.this,
            selectionMode);

        // The current selection travels to the search screen, and its result comes back through
        // onActivityResult under request code 10002.
        if (selectionMode) {
          Collection<com.android.emailcommon.mail.a> collection = memberAdapter
              .getSelectedAddresses().values();
          com.android.emailcommon.mail.a[] array = new com.android.emailcommon.mail.a[collection
              .size()];
          collection.toArray(array);
          intent.putExtra("PACKED_ADDRESSES_STRING",
              com.android.emailcommon.mail.a.c(array));
        }

        startActivityForResult(intent, 10002);
      }
    });

    saveTip = (TextView) findViewById(R.id.save_tip);
    saveTip.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finishWithResult();
      }
    });

    backButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    selectedContactsView = (SelectContactsHListView) findViewById(R.id.select_address_contanier);
    // A fully transparent selector, so tapped chips show no highlight.
    selectedContactsView.setSelector(new ColorDrawable(0));
    selectedContactsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // If the chip's key is in the selection map, it is dropped and the rows are redrawn. The
        // save tip is refreshed either way.
        String key = selectedContactsView.getAddressAt(position);
        if (memberAdapter.getSelectedAddresses().containsKey(key)) {
          memberAdapter.getSelectedAddresses().remove(key);

          memberAdapter.notifyDataSetChanged();
        }

        updateSaveTip();
      }
    });

    contactListView = (ContactListView) findViewById(R.id.group_list);
    listView = contactListView.getListView();

    footerView = this.getLayoutInflater().inflate(
        R.layout.message_list_item_footer, listView, false);
    progressBar = (ProgressBar) footerView.findViewById(R.id.progress);
    footerText = (TextView) footerView.findViewById(R.id.main_text);
    // Added before the setAdapter call further down, which older Android releases require for
    // footer views.
    listView.addFooterView(footerView);

    groupPager = (HListView) findViewById(R.id.groupPager);
    groupPager.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // Loads the tapped parent, which replaces the list and the strip.
        loadGroup(parentAdapter.getDepartment(position).getId());
      }
    });

    listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(android.widget.AdapterView<?> parent, View view, int position,
          long id) {
        // The footer is itself a list row, so its taps arrive here. It requests the next page of
        // the same groupId.
        if (view == footerView) {
          pageIndex++;
          ContactController.getInstance(GroupActivity.this).loadGroupDisplay(account, groupId,
              pageIndex, loadMoreCallback);
        } else {
          GroupChildData child = memberAdapter.getChild(position);
          if (child instanceof Department) {
            Department dept = (Department) child;
            loadGroup(dept.getId());
          } else if (child instanceof Member) {
            Member member = (Member) child;

            // The selection is keyed by member email. A tap on an unselected member adds the entry
            // and a chip; a tap on a selected one removes both.
            if (selectionMode) {
              if (memberAdapter.getSelectedAddresses().containsKey(member.getEmail())) {
                memberAdapter.getSelectedAddresses().remove(member.getEmail());

                memberAdapter.notifyDataSetChanged();

                selectedContactsView.removeChip(new ContactChip(member.getName(),
                    member.getEmail()));
              } else {
                String displayName = member.getName();
                String emailAddress = member.getEmail();

                memberAdapter.getSelectedAddresses().put(emailAddress,
                    new com.android.emailcommon.mail.a(emailAddress, displayName));

                memberAdapter.notifyDataSetChanged();

                selectedContactsView.addChip(new ContactChip(displayName,
                    emailAddress));
              }

              updateSaveTip();
            } else {
              // Falls back to the nickname when the name is null or empty, using request code 101.
              ContactDetailActivity.startWithEmail(
                  GroupActivity.this,
                  TextUtils.isEmpty(member.getName()) ? member.getNickName()
                      : member.getName(), member.getEmail(), 101);
            }
          }
        }
      }
    });

    listView.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // load the next page once scrolling stops at the end of the list
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
            && (firstVisibleItem + visibleItemCount == listView.getCount())) {
          // Incremented before the request; loadMoreCallback's onLoadFailed undoes this.
          pageIndex++;
          ContactController.getInstance(GroupActivity.this).loadGroupDisplay(account, groupId,
              pageIndex, loadMoreCallback);
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {
        GroupActivity.this.visibleItemCount = visibleItemCount;
        GroupActivity.this.firstVisibleItem = firstVisibleItem;
      }
    });

    // The selection map lives in memberAdapter, so restoreSelection and updateSaveTip must run
    // after this line.
    memberAdapter = new MemberAdapter(this, inflater, childData,
        selectionMode);
    listView.setAdapter(memberAdapter);

    parentAdapter = new ParentAdapter(this, parentDepartments, selectionMode);
    groupPager.setAdapter(parentAdapter);

    restoreSelection();
    updateSaveTip();

    // The account must be set before loadGroup, because the request reads this.account. The first
    // load starts from a null groupId.
    account = AccountHelper.getCurrentAccount(this);
    groupId = null;
    loadGroup(groupId);
  }

  /**
   * Replaces the selection rather than merging it. The map and chips are cleared, then each
   * element adds one map entry keyed by a() and one chip built from b() and a(). With duplicate
   * keys, the map keeps the last element.
   */
  private void restoreSelection() {
    if (packedAddresses != null) {
      memberAdapter.getSelectedAddresses().clear();
      selectedContactsView.removeAllChips();

      for (int i = 0; i < packedAddresses.length; i++) {
        memberAdapter.getSelectedAddresses().put(packedAddresses[i].a(),
            packedAddresses[i]);

        selectedContactsView.addChip(new ContactChip(packedAddresses[i]
            .b(), packedAddresses[i].a()));
      }
    }
  }

  /**
   * Hides the footer until the first page arrives, and resets pageIndex so load-more continues
   * from page 0 of the new group.
   */
  final void loadGroup(String groupId) {
    updateFooter(false, false);

    this.groupId = groupId;
    this.pageIndex = 0;
    ContactController.getInstance(this).loadGroupDisplay(this.account, groupId, pageIndex,
        initialLoadCallback);
  }

  ContactCallback initialLoadCallback = new ContactCallback() {

    @Override
    public final void onGroupLoaded(final GroupDisplay display) {
      super.onGroupLoaded(display);
      runOnUiThread(new Runnable() {

        @Override
        public final void run() {
          // Both lists are cleared and refilled inside this single UI-thread runnable, so the
          // adapters never draw a half-updated list.
          contactListView.showProgress();
          childData.clear();
          parentDepartments.clear();
          childData.addAll(display.departments);
          childData.addAll(display.members);
          memberAdapter.notifyDataSetChanged();

          // parents are added in reverse order
          for (int i = display.parents.size() - 1; i >= 0; i--) {
            parentDepartments.add(display.parents.get(i));
          }

          parentAdapter.notifyDataSetChanged();
          // Scrolls the strip to its last entry, which is the first element of display.parents
          // after the reversal.
          groupPager.setSelection(parentAdapter.getCount() - 1);

          // Example: 5 departments plus 15 members makes 20, which is not below PAGE_SIZE, so the
          // footer stays. A total of 19 hides it.
          if (display.members.size() + display.departments.size() < PAGE_SIZE) {
            updateFooter(false, false);
          } else {
            updateFooter(true, false);
          }
        }
      });
    }

    @Override
    public final void onLoadFailed() {
      super.onLoadFailed();
      runOnUiThread(new Runnable() {

        @Override
        public final void run() {
          // Shows the empty state and leaves the footer visible.
          contactListView.showNoContent();
          updateFooter(true, false);
        }
      });
    }
  };

  ContactCallback loadMoreCallback = new ContactCallback() {

    @Override
    public final void onGroupLoaded(final GroupDisplay display) {
      super.onGroupLoaded(display);
      runOnUiThread(new Runnable() {

        @Override
        public final void run() {
          contactListView.showProgress();
          // Appends without clearing, so earlier pages stay. parentDepartments is not changed.
          childData.addAll(display.departments);
          childData.addAll(display.members);
          memberAdapter.notifyDataSetChanged();

          parentAdapter.notifyDataSetChanged();
          groupPager.setSelection(parentAdapter.getCount() - 1);

          // As on the first page, a page with fewer than PAGE_SIZE rows hides the footer, and a
          // full page keeps it.
          if (display.members.size() + display.departments.size() < PAGE_SIZE) {
            updateFooter(false, false);
          } else {
            updateFooter(true, false);
          }
        }
      });
    }

    @Override
    public final void onLoadFailed() {
      super.onLoadFailed();
      runOnUiThread(new Runnable() {

        @Override
        public final void run() {
          // Undoes the increment so the next load-more asks for the same page again.
          pageIndex--;
          updateFooter(true, false);
        }
      });
    }
  };

  final void updateSaveTip() {
    // The count fills the save_num template: 0 gives "", 7 gives "(7)", and anything above 20
    // gives "(20+)".
    if (memberAdapter.getSelectedAddresses().size() > 20) {
      saveTip.setText(String.format(
          getString(R.string.contact_selection_save_num), "(20+)"));
    } else {
      saveTip.setText(String.format(
          getString(R.string.contact_selection_save_num),
          memberAdapter.getSelectedAddresses().size() == 0 ? "" : "("
              + memberAdapter.getSelectedAddresses().size() + ")"));
    }
  }

  private void updateFooter(boolean show, boolean isChangedFromSync) {
    // Every call resets the progress bar to hidden and the label to the load-more text. show only
    // decides the visibility of the whole footer.
    progressBar.setVisibility(View.GONE);
    footerText.setText(R.string.group_list_load_more_action);

    if (show) {
      footerView.setVisibility(View.VISIBLE);
    } else {
      footerView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onBackPressed() {
    // In selection mode, the selection goes back with result code 10004. Otherwise the default
    // result is left as is.
    if (selectionMode) {
      Intent data = new Intent();

      if (memberAdapter != null && memberAdapter.getSelectedAddresses() != null) {
        Collection<com.android.emailcommon.mail.a> collection = memberAdapter
            .getSelectedAddresses().values();
        com.android.emailcommon.mail.a[] array = new com.android.emailcommon.mail.a[collection
            .size()];
        collection.toArray(array);
        data.putExtra("PACKED_ADDRESSES_STRING",
            com.android.emailcommon.mail.a.c(array));
        this.setResult(10004, data);
      }
    }

    super.onBackPressed();
  }

  /**
   * Called from the save tip. It returns the current selection with result code 10003, or
   * RESULT_CANCELED when memberAdapter or its map is null.
   */
  final synchronized void finishWithResult() {
    Intent data = new Intent();

    if (memberAdapter != null && memberAdapter.getSelectedAddresses() != null) {
      Collection<com.android.emailcommon.mail.a> collection = memberAdapter
          .getSelectedAddresses().values();
      com.android.emailcommon.mail.a[] array = new com.android.emailcommon.mail.a[collection
          .size()];
      collection.toArray(array);
      data.putExtra("PACKED_ADDRESSES_STRING",
          com.android.emailcommon.mail.a.c(array));
      this.setResult(10003, data);
    } else {
      this.setResult(RESULT_CANCELED);
    }

    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request 10002 with data is handled, and resultCode is not consulted. A non-null
    // returned array replaces the whole selection, chips included.
    if (requestCode == 10002 && data != null) {
      com.android.emailcommon.mail.a[] addresses = com.android.emailcommon.mail.a.g(data
          .getStringExtra("PACKED_ADDRESSES_STRING"));

      if (addresses != null) {
        selectedContactsView.removeAllChips();
        memberAdapter.getSelectedAddresses().clear();

        for (int i = 0; i < addresses.length; i++) {
          memberAdapter.getSelectedAddresses().put(addresses[i].a(), addresses[i]);

          selectedContactsView.addChip(new ContactChip(addresses[i].b(),
              addresses[i].a()));
        }

        memberAdapter.notifyDataSetChanged();
        updateSaveTip();
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public final boolean shouldStartSlide(float downX, float downY) {
    // Returning true lets a slide start from any touch point.
    return true;
  }

  @Override
  public final void onSlideStarted() {
  }

  @Override
  public void onViewDissmissed(View view) {
    // Sliding the view away goes through onBackPressed, so selection mode still returns its
    // result.
    if (view instanceof SlideView) {
      onBackPressed();
    }
  }
}

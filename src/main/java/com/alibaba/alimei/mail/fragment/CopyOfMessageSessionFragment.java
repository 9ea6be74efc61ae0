/*
 * Shows every mail of one conversation as a list inside MessageSessionActivity. It offers paging
 * to neighbouring mails, swipe actions on each row, and a multi-select edit mode whose footer
 * buttons star, mark read, move or delete the chosen mails. The host must call bindSession before
 * the fragment is created, because onCreate uses the folder to switch the mail displayer and
 * onActivityCreated loads the rows by the conversation id. Data flows from the account's
 * AbsMailDisplayer into the MailListAdapter, and the displayer observer calls refreshContent on
 * each change to reload the rows, update titles and page buttons, and leave the screen when the
 * conversation is empty. Row swipes go out as MessageController events and come back through
 * handle, which turns them into displayer calls on the affected server ids. Taps, long presses,
 * scrolls and the slide-to-close gesture all read and write the same state: isEditMode,
 * currentMail and the selected row tag.
 */
package com.alibaba.alimei.mail.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.alimei.activity.ViewUtils;
import com.alibaba.alimei.folder.MailboxMoveToActivity;
import app.account.api.Callback2;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.ui.library.activity.MessageSessionActivity;
import com.alibaba.alimei.messagelist.MessageController;
import com.alibaba.alimei.ui.library.adapter.MailListAdapter;
import com.alibaba.alimei.messagelist.PinnedSectionMessageListView;
import app.swipemenu.SwipeMenu;
import app.swipemenu.SwipeMenuCreator;
import app.swipemenu.SwipeMenuItem;
import com.alibaba.mail.base.component.listview.swipemenulistview.SwipeMenuListView;
import app.account4.MailFacade;
import com.alibaba.alimei.sdk.displayer.AbsMailDisplayer;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.util.AndroidVersion;
import com.alibaba.mail.base.widget.SlideView;
import app.util2.ViewUtils2;
import utils.DensityUtils;
import com.alibaba.cloudmail.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for clicks, scrolls, item taps and long presses, controller
 * events, adapter selection changes and the slide gesture, so every handler below works on the
 * same fields.
 */
@SuppressLint("InflateParams")
public class CopyOfMessageSessionFragment extends ListFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,MessageController.EventHandler, MailListAdapter.Callback, SlideView.SlideCallback {

    private View footerView;
    private View listMaskView;
    private ImageView readToggleButton;
    private ImageView starToggleButton;
    private ImageView moveToFolderButton;
    private ImageView deleteMessageButton;
    private TextView doneButton;
    private TextView cancelButton;
    private View normalActionBar;
    private View editActionBar;
    private TextView actionBarTitleView;
    private TextView sessionTitleView;
    private ImageView pageUpButton;
    private ImageView pageDownButton;

    private SlideView contentSlideView;

    private MailListAdapter adapter = null;

    /**
     * True while multi-select is on. It decides whether taps toggle marks or open mails, turns
     * swipe menus off and blocks the slide-to-close gesture; it changes only through enterEditMode
     * and exitEditMode.
     */
    private boolean isEditMode = false;

    /**
     * The mail the screen is centred on. Page up and down replace it, and refreshContent and
     * updatePageButtons look up neighbours and the conversation from it, so bindSession must set
     * it before any refresh.
     */
    private MailSnippetModel currentMail;
    private AbsMailDisplayer mailDisplayer = null;

    /**
     * Taken from the bound mail. Only onActivityCreated uses it for the first load; later
     * refreshes read currentMail.conversationId instead.
     */
    private String conversationId = null;
    private FolderModel folder = null;

    /**
     * Passed as the first argument to every displayer change call and to the move screen; nothing
     * in this class assigns it, so it stays false.
     */
    private boolean isNetworkRequest = false;
    /**
     * Server id of the row opened last, used as a view tag to find that row again so its highlight
     * can be cleared after returning.
     */
    private String selectedItemTag;
    private UserAccountModel userAccount;

    /**
     * Cached in onCreateView from getActivity(). It is the target for opening mails, starting the
     * move screen and setting the title.
     */
    private MessageSessionActivity hostActivity;

    /**
     * Only data changes matter here: each one reloads the conversation through refreshContent, and
     * the load callbacks are left empty.
     */
    private DisplayerObserver displayerObserver = new DisplayerObserver() {
        @Override
        public void onDataChanged() {
            refreshContent();
        }

        @Override
        public void onLoadStarted() {

        }

        @Override
        public void onLoadError(AlimeiSdkException e) {

        }

        @Override
        public void onPreloadSuccess() {

        }

        @Override
        public void onLoadSuccess() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The displayer belongs to the default account, so every read and change below acts on
        // that account's mail data.
        userAccount = MailFacade.getAccountApi().getDefaultUserAccount();
        this.mailDisplayer = MailFacade.getMailDisplayer(userAccount.accountName);
        // Registered here and removed in onDestroy. refreshContent can therefore run at any point
        // in between, including before the view exists, which is why it checks isAdded and the
        // adapter.
        this.mailDisplayer.registerObserver(displayerObserver);
        // No built list screen loads this displayer, so it loads the folder the conversation was
        // opened from (in conversation mode); the same folder loaded already is left as it is.
        if (folder != null) {
            this.mailDisplayer.switchToFolder(folder, true);
        }
        // Registers under key 1001 for events matching getEventMask; onDestroy unregisters the
        // same key.
        MessageController.getInstance(getActivity()).registerHandler(1001, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        if (hostActivity == null) {
            hostActivity = (MessageSessionActivity) getActivity();
        }
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        View contentView = inflater.inflate(R.layout.message_session_fragment_layout,null);
        contentSlideView = (SlideView) contentView.findViewById(R.id.content_view);
        contentSlideView.setCallback(this);

        ((ImageView)contentView.findViewById(R.id.tv_home_title)).setOnClickListener(this);
        normalActionBar = contentView.findViewById(R.id.alm_actionbar_normal);
        editActionBar = contentView.findViewById(R.id.alm_actionbar_edit);
        pageUpButton = (ImageView) contentView.findViewById(R.id.iv_page_up);
        pageUpButton.setOnClickListener(this);
        // Both page buttons stay visible; updatePageButtons only enables or disables them.
        pageUpButton.setVisibility(View.VISIBLE);
        actionBarTitleView = (TextView) contentView.findViewById(R.id.alm_actionbar_title);
        sessionTitleView = (TextView) contentView.findViewById(R.id.alm_session_title);
        pageDownButton = (ImageView) contentView.findViewById(R.id.iv_page_down);
        pageDownButton.setOnClickListener(this);
        pageDownButton.setVisibility(View.VISIBLE);

        footerView = contentView.findViewById(R.id.message_list_action_footer);
        // Footer and edit bar are wired here, before any refresh, since refreshContent and
        // updateEditModeViews touch these views.
        initFooterButtons();

        listMaskView = contentView.findViewById(R.id.alm_list_view_mask);
        initEditActionButtons();

        return contentView;
    }

    /** Hands in the mail whose conversation this screen shows and the folder it was opened from. */
    public void bindSession(MailSnippetModel mail, FolderModel folder) {
        this.currentMail = mail;
        this.conversationId = mail.conversationId;
        this.folder = folder;
    }

    /**
     * Only a PinnedSectionMessageListView gets a swipe menu; any other list view leaves rows
     * without one.
     */
    private void setupSwipeMenu() {
        if (getListView() instanceof PinnedSectionMessageListView) {
            PinnedSectionMessageListView messageListView = (PinnedSectionMessageListView) getListView();
            messageListView.setMenuCreator(new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {

                    // When the folder is known and is not drafts, move is added first, so index 0
                    // means move and index 1 means delete; otherwise delete is the only item, at
                    // index 0.
                    if (folder != null && !folder.isDraftFolder()) {
                        SwipeMenuItem openItem = new SwipeMenuItem(getActivity().getApplicationContext());
                        openItem.setWidth(DensityUtils.dpToPx(getActivity(),90));
                        openItem.setIcon(R.drawable.alm_left_slide_short_icon);
                        openItem.setTitle(getString(R.string.move));
                        openItem.setBackground(R.color.action_slide_long_color);
                        menu.addItem(openItem);
                    }

                    SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
                    deleteItem.setWidth(DensityUtils.dpToPx(getActivity(),90));
                    deleteItem.setBackground(R.color.action_slide_short_color);
                    deleteItem.setTitle(getString(R.string.delete));
                    deleteItem.setIcon(R.drawable.trash_white);
                    menu.addItem(deleteItem);
                }

                @Override
                public int getItemViewType() {
                    // Reports the menu layout as a type: 1 for the move-and-delete menu, 0 for the
                    // delete-only menu used with no folder or with drafts, matching the choice
                    // made in create.
                    int itemSize = 1;

                    if (folder == null || folder.isDraftFolder()) {
                        itemSize = 0;
                    }

                    return itemSize;
                }
            });

            messageListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                    MessageController.MessageEvent event = null;
                    // Uses the same folder test as the creator, so with the delete-only menu every
                    // index means delete. Mask 1024 (0x400) is the delete bit in handle, and
                    // populateEvent copies the snippet's fields onto the event.
                    if (folder == null || folder.isDraftFolder()) {
                        event = new MessageController.MessageEvent();
                        MailSnippetModel snippetModel = adapter.getItem(position);
                        MessageController.populateEvent(event, snippetModel);
                        event.payload = snippetModel;
                        event.eventMask = 1024L;
                        MessageController.getInstance(getActivity()).dispatch(event);
                    } else {
                        if (index == 0) {
                            // move
                            event = new MessageController.MessageEvent();
                            // 512 is the move bit (0x200) handled in handle. itemType is 1 for a
                            // conversation and 2 for a single mail, and the payload's
                            // isConversation makes handle move every mail of the conversation.
                            event.eventMask = 512L;
                            MailSnippetModel snippetModel = adapter.getItem(position);
                            event.isConversation = snippetModel.isConversation;
                            event.itemType = snippetModel.isConversation ? 1 : 2;
                            event.payload = snippetModel;
                            MessageController.getInstance(getActivity()).dispatch(event);
                        } else if (index == 1) {
                            // delete
                            event = new MessageController.MessageEvent();
                            MailSnippetModel snippetModel = adapter.getItem(position);
                            MessageController.populateEvent(event, snippetModel);
                            event.payload = snippetModel;
                            event.eventMask = 1024L;
                            MessageController.getInstance(getActivity()).dispatch(event);
                        }
                    }
                    return false;
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The highlight of the row opened last is cleared only when rows exist.
        if (adapter != null && adapter.getCount() > 0) {
            scheduleClearSelection();
        }
    }

    private void scheduleClearSelection() {
        // Code 0 is the only one the handler acts on, and the 300 ms delay keeps the highlight
        // visible that long after returning.
        Message message = new Message();
        message.what = 0;
        clearSelectionHandler.sendMessageDelayed(message, 300);
    }

    @SuppressLint("HandlerLeak")
    private Handler clearSelectionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Finds the row by its server-id tag among the current list children. If the row has
            // scrolled away, no view matches and only the tag is reset.
            if (msg.what == 0) {
                View selectedView = getListView().findViewWithTag(selectedItemTag);
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                selectedItemTag = null;
            }
        }


    };

    private void initFooterButtons() {
        readToggleButton = (ImageView) this.footerView.findViewById(R.id.token_read);
        starToggleButton = (ImageView) this.footerView.findViewById(R.id.token_star);
        moveToFolderButton = (ImageView) this.footerView.findViewById(R.id.move_to_folder);
        deleteMessageButton = (ImageView) this.footerView.findViewById(R.id.delete_message);
        readToggleButton.setOnClickListener(this);
        starToggleButton.setOnClickListener(this);
        moveToFolderButton.setOnClickListener(this);
        deleteMessageButton.setOnClickListener(this);
    }

    private void updateFooterIcons() {
        // Icons come from the same two adapter queries that onClick uses to decide whether a tap
        // sets or clears each flag, so they follow the current selection.
        if (adapter.isSelectionFavorite()) {
            starToggleButton.setImageResource(R.drawable.alm_flag_normal);
        } else {
            starToggleButton.setImageResource(R.drawable.alm_flag_selected);
        }
        if (adapter.isAnySelectedUnread()) {
            readToggleButton.setImageResource(R.drawable.alm_unread_big);
        } else {
            readToggleButton.setImageResource(R.drawable.alm_read_big);
        }
    }

    private void initEditActionButtons() {
        cancelButton = (TextView) editActionBar.findViewById(R.id.cancel);
        doneButton = (TextView) editActionBar.findViewById(R.id.done);
        // The button with id cancel is labelled "select all" and the one with id done is labelled
        // "cancel". onClick dispatches by id, so cancel selects all and done leaves edit mode.
        cancelButton.setText(R.string.select_all);
        doneButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts empty and is filled right away for the bound conversation id. The
        // displayer may return null if it has not loaded the conversation yet.
        adapter = new MailListAdapter(getActivity(), null);
        adapter.setCallback(this);
        List<MailSnippetModel> snippets= mailDisplayer.getConversationMailList(conversationId);
        adapter.setItems(snippets);
        selectedItemTag = null;

        PinnedSectionMessageListView listView = (PinnedSectionMessageListView) getListView();
        listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        listView.setLongClickable(true);
        listView.setFastScrollEnabled(false);
        listView.setScrollingCacheEnabled(true);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setOnItemLongClickListener(this);
        listView.setAnimationDurationFactor(.5f);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setDivider(new ColorDrawable(0));
        listView.setDividerHeight(0);
        // Runs after the adapter is set, because the swipe menu callbacks read rows through it.
        setupSwipeMenu();

        // Over-scroll is turned off only on SDK levels above Gingerbread (API 9).
        if(AndroidVersion.getSdkInt() > Build.VERSION_CODES.GINGERBREAD){
            getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Not loaded yet: the displayer's data change fills (or, empty, closes) the screen then.
        if (snippets != null) {
            refreshContent();
        }
    }


    private void refreshContent() {
        // The observer can fire before onActivityCreated builds the adapter or after the fragment
        // is detached; in both cases this returns without touching views.
        if(!isAdded() || adapter == null) {
            return;
        }

        adapter.folder = folder;
        updatePageButtons();
        // Reloads by currentMail's conversation, which follows page up and down, not by the id
        // bound at the start.
        List<MailSnippetModel> sessionMails = mailDisplayer.getConversationMailList(currentMail.conversationId);
        adapter.setItems(sessionMails);
        int mailCount = (sessionMails == null ? 0 : sessionMails.size());
        // A null or empty list closes the screen through the activity's back handling.
        if(mailCount == 0){
            getActivity().onBackPressed();
        }else {
            StringBuilder sb = new StringBuilder();
            // Builds the count title from resources; for 3 mails it gives the session label, left
            // bracket, 3, right bracket. The view is then hidden, so this text is not shown.
            sb.append(getResources().getString(R.string.alm_session)).append(getResources().getString(R.string.alm_left_bracket)).append(mailCount)
                    .append(getResources().getString(R.string.alm_right_bracket));
            actionBarTitleView.setText(sb.toString());
            actionBarTitleView.setVisibility(View.GONE);
            if(mailCount > 0){

                // The title and session header both use the subject of the last mail in the list,
                // or the no-subject string when it is null or empty (TextUtils.isEmpty covers
                // both).
                setActivityTitle(TextUtils.isEmpty(sessionMails.get(mailCount - 1).subject) ? getString(R.string.message_no_subject) : sessionMails.get(mailCount - 1).subject);
                sessionTitleView.setText(TextUtils.isEmpty(sessionMails.get(mailCount - 1).subject) ? getString(R.string.message_no_subject) : sessionMails.get(mailCount - 1).subject);
                // Enables the select-all button now that rows exist.
                cancelButton.setEnabled(true);
            }else {
                cancelButton.setEnabled(false);
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Drops any pending clear, because the handler calls getListView, which needs the
        // fragment's view.
        clearSelectionHandler.removeMessages(0);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the two registrations made in onCreate.
        MessageController.getInstance(getActivity()).unregisterHandler(1001);
        this.mailDisplayer.unregisterObserver(displayerObserver);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // In edit mode a tap toggles the row's mark; a null view is ignored.
        if (isEditMode && view != null) {
            adapter.toggleSelection(position);
        } else if(!isEditMode){
            MailSnippetModel item = adapter.getItem(position);
            // Opens the tapped mail in a new session screen with the same folder.
            MessageSessionActivity.open(hostActivity, item, folder);
            if (!item.isRead) {
                // update read status
                item.isRead = true;
                this.mailDisplayer.changeMailReadStatus(isNetworkRequest, true, null, item.serverId);
            }
            // Remembers and highlights the opened row; onResume schedules clearing it on return.
            selectedItemTag = item.serverId;
            View selectView = view.findViewWithTag(selectedItemTag);
            if (selectView != null) {
                selectView.setSelected(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId){
            case R.id.tv_home_title:
                getActivity().onBackPressed();
                break;
            case R.id.iv_page_up:
                // The neighbour is looked up relative to currentMail through the displayer. At
                // either end it comes back null and nothing changes.
                MailSnippetModel previous = mailDisplayer.getPreviousMail(currentMail);
                if (previous != null) {
                    ((MessageSessionActivity) getActivity()).setCurrentMail(previous);
                    currentMail = previous;
                    hostActivity.setCurrentMail(previous);
                }
                break;
            case R.id.iv_page_down:
                MailSnippetModel next = mailDisplayer.getNextMail(currentMail);
                if (next != null) {
                    ((MessageSessionActivity) getActivity()).setCurrentMail(next);
                    currentMail = next;
                    hostActivity.setCurrentMail(next);
                }
                break;
            case R.id.cancel:
                adapter.selectAll();
                break;
            case R.id.done:
                exitEditMode();
                break;
            default:
                // The remaining ids are the four footer buttons, each acting on the server ids of
                // the marked rows. With no marks, edit mode simply ends.
                ArrayList<String> selectedMessageServerIds = adapter.getSelectedServerIds();
                if (selectedMessageServerIds.size() == 0) {
                    exitEditMode();
                    break;
                }
                String[] messageSeverIds = selectedMessageServerIds.toArray(new String[selectedMessageServerIds.size()]);
                // One callback serves all footer actions: success redraws the rows, and failures
                // are ignored.
                Callback2<Callback2.Singleton> listener = new Callback2<Callback2.Singleton>() {
                    @Override
                    public void onSuccess(Callback2.Singleton result) {
                        adapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onException(AlimeiSdkException exception) {

                    }
                };
                switch (viewId) {
                    case R.id.token_star:
                        // The star direction is the opposite of adapter.isSelectionFavorite(). For
                        // read, isAnySelectedUnread() true sends read=true and false sends
                        // read=false.
                        boolean isFavorite = !adapter.isSelectionFavorite();
                        this.mailDisplayer.changeMailFavorite(this.isNetworkRequest, isFavorite, listener, messageSeverIds);
                        break;
                    case R.id.token_read:
                        boolean isRead = adapter.isAnySelectedUnread();
                        this.mailDisplayer.changeMailReadStatus(this.isNetworkRequest, isRead, listener, messageSeverIds);
                        break;
                    case R.id.move_to_folder:
                        // Starts the move screen with request code 2. Edit mode stays on here, and
                        // onActivityResult ends it when request 2 returns RESULT_OK.
                        MailboxMoveToActivity.start(hostActivity, 2, isNetworkRequest, messageSeverIds);
                        break;
                    case R.id.delete_message:
                        this.mailDisplayer.deleteMailByServerId(this.isNetworkRequest, listener, messageSeverIds);
                        break;
                }
                // Every other footer action leaves edit mode right after issuing its call.
                if (viewId != R.id.move_to_folder) {
                    exitEditMode();
                }
                break;
        }
    }

    private void updatePageButtons(){
        // Runs on each refresh; each button is enabled only when the displayer has a mail before
        // or after currentMail.
        MailSnippetModel previous = mailDisplayer.getPreviousMail(currentMail);
        MailSnippetModel next = mailDisplayer.getNextMail(currentMail);
        actionBarTitleView.setVisibility(View.GONE);
        pageUpButton.setEnabled(previous != null);
        pageDownButton.setEnabled(next != null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2 is the request code used when starting the move screen.
        if (2 == requestCode && resultCode == Activity.RESULT_OK) {
            exitEditMode();
        }
    }

    private void exitEditMode() {
        // Guarded, so repeated calls do nothing. Marks are cleared before mark mode is turned off.
        if (isEditMode) {
            adapter.clearMarks();
            isEditMode = false;
            adapter.setMarkMode(isEditMode);
            updateEditModeViews();
        }
    }

    private void enterEditMode() {
        if (!isEditMode) {
            isEditMode = true;
            adapter.setMarkMode(isEditMode);
            updateEditModeViews();
        }
    }

    /**
     * Swaps the action bars, footer and list mask together, and turns swipe menus off in edit mode
     * so a swipe cannot act on one row while marks are in use. The final notify redraws rows with
     * or without their marks.
     */
    private void updateEditModeViews() {
        if (isEditMode) {
            footerView.setVisibility(View.VISIBLE);
            if (getListView() instanceof PinnedSectionMessageListView) {
                ((PinnedSectionMessageListView) getListView()).setSwipeEnabled(false);
            }
            editActionBar.setVisibility(View.VISIBLE);
            normalActionBar.setVisibility(View.GONE);
            listMaskView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
            adapter.clearMarks();
            if (getListView() instanceof PinnedSectionMessageListView) {
                ((PinnedSectionMessageListView) getListView()).setSwipeEnabled(true);
            }
            editActionBar.setVisibility(View.GONE);
            normalActionBar.setVisibility(View.VISIBLE);
            listMaskView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press starts edit mode only from normal mode and only when both the row and the
        // list report pressed; the pressed row is marked at once. Returning true consumes the long
        // press, so no item click follows.
        if (!isEditMode && view.isPressed() && getListView().isPressed()) {
            enterEditMode();
            adapter.toggleSelection(position);
            return true;
        }
        return false;
    }

    // Bit mask of the actions handled in onEvent: read, star, reminder, move and delete
    @Override
    public long getEventMask() {
        // 1555 = 1024 + 512 + 16 + 2 + 1, the same five bits (0x400, 0x200, 0x10, 0x2, 0x1) that
        // handle tests.
        return 1555L;
    }

    @Override
    public void handle(MessageController.MessageEvent event) {
        // Events are acted on only while this fragment is resumed and only when they carry a
        // snippet payload.
        if (isResumed() && event.payload instanceof MailSnippetModel) {
            MailSnippetModel snippetModel = (MailSnippetModel) event.payload;
            String[] serverIds;
            // A conversation payload expands to the id of every mail in it, taken from the
            // displayer, so a conversation of 3 mails gives 3 ids. A single mail uses just its own
            // id.
            if (snippetModel.isConversation) {
                List<MailSnippetModel> snippetModels = this.mailDisplayer.getConversationMailList(snippetModel.conversationId);
                int messageCount = snippetModels.size();
                serverIds = new String[messageCount];
                for (int i = 0; i < messageCount; i++) {
                    serverIds[i] = snippetModels.get(i).serverId;
                }
            } else {
                serverIds = new String[]{snippetModel.serverId};
            }
            Callback2<Callback2.Singleton> listener = new Callback2<Callback2.Singleton>() {
                @Override
                public void onSuccess(Callback2.Singleton result) {
                    adapter.notifyDataSetChanged();
                }
                @Override
                public void onException(AlimeiSdkException exception) {

                }
            };
            // Only the first matching bit is handled, in the order read, reminder, star, move,
            // delete. Read, reminder and star send the opposite of the event's current flag, so a
            // read mail becomes unread.
            if ((event.eventMask & 1L) != 0) {
                this.mailDisplayer.changeMailReadStatus(this.isNetworkRequest, !event.isRead, listener, serverIds);
            } else if ((event.eventMask & 0x10L) != 0) {
                this.mailDisplayer.changeMailReminder(this.isNetworkRequest, !event.hasReminder, listener, serverIds);
            } else if ((event.eventMask & 2L) != 0) {
                this.mailDisplayer.changeMailFavorite(this.isNetworkRequest, !event.isFavorite, listener, serverIds);
            } else if ((event.eventMask & 0x200L) != 0) {
                MailboxMoveToActivity.start(hostActivity, 2, isNetworkRequest, serverIds);
            } else if ((event.eventMask & 0x400L) != 0) {
                this.mailDisplayer.deleteMailByServerId(this.isNetworkRequest, listener, serverIds);
            }
        }
    }

    @Override
    public void onSelectionChanged(int messageCount) {
        updateFooterIcons();
        // Footer buttons are enabled only when at least one row is marked. The description uses
        // the plural resource with the count, so 1 and 5 pick different quantity strings.
        if (messageCount > 0) {
            ViewUtils2.setChildrenEnabled((ViewGroup) footerView, true);
        } else {
            ViewUtils2.setChildrenEnabled((ViewGroup) footerView, false);
        }
        ((TextView) this.editActionBar.findViewById(R.id.description)).setText(getActivity().getResources().getQuantityString(R.plurals.message_view_selected_message_count, messageCount, Integer.valueOf(messageCount)));
    }

    @Override
    public boolean fullSlide() {
        return false;
    }

    @Override
    public void onSlideProgress(float percent) {
    }

    @Override
    public boolean canSlide(float x, float y) {
        // No slide is allowed in edit mode. With no rows, any point may start a slide; otherwise
        // only points outside the span of the first and last visible rows, as
        // ViewUtils.isPointWithinViews judges, so touches on rows stay with the list.
        if (isEditMode) {
            return false;
        }

        int childCount = this.getListView().getChildCount();
        if(childCount == 0){
            return true;
        }

        View firstChild = this.getListView().getChildAt(0);
        View lastChild = this.getListView().getChildAt(childCount - 1);
        return !ViewUtils.isPointWithinViews(firstChild, lastChild, x, y);
    }

    @Override
    public void onSlideStart() {
    }

    @Override
    public void onSlideFinished(View view) {
        // Only a finished slide of a SlideView closes the screen. Close mode 1 is set on the host
        // first when it is a MessageSessionActivity, then back handling closes it.
        if (view instanceof SlideView) {
            if(getActivity() instanceof MessageSessionActivity){
                ((MessageSessionActivity)getActivity()).setCloseMode(1);
            }
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll callbacks pass straight to the adapter, which exists by then because
        // onActivityCreated creates it before setting this listener.
        adapter.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        adapter.onScrollStateChanged(view,scrollState);
    }

    public void setActivityTitle(String newTitle) {
        try {
            // Looks up a public setTitle(String) on MessageSessionActivity by class name and calls
            // it on hostActivity. getMethod finds only public methods, so without one a
            // NoSuchMethodException is printed and the title stays as it was; the four caught
            // reflection errors are only printed.
            Class<?> clazz = CopyOfMessageSessionFragment.class.getClassLoader().loadClass("com.alibaba.alimei.ui.library.activity.MessageSessionActivity");
            Method mt = clazz.getMethod("setTitle", String.class);
            mt.setAccessible(true);
            mt.invoke(hostActivity, newTitle);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}

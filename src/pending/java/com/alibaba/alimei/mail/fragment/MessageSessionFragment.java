/*
 * Shows the mails of one conversation in a list and lets the user open, mark read, star, move or
 * delete them. The host passes the conversation's snippet and folder in; onCreate obtains the
 * default account's displayer and registers for its data changes and for MessageController events.
 * onActivityCreated fills a MailListAdapter from the displayer, and every displayer change re-runs
 * updateSessionTitle, which reloads the list, retitles the bar and backs out when the conversation
 * is empty. A long press enters edit mode, where taps toggle a multi-selection that the footer
 * actions apply to; reset leaves edit mode and restores the normal bar.
 */
package com.alibaba.alimei.mail.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.activity.ActivityUtils;
import com.alibaba.alimei.activity.actionbar.ITitleBar;
import com.alibaba.alimei.base.util.Logger2;
import com.alibaba.alimei.base.util.StringUtils;
import com.alibaba.alimei.folder.MailboxMoveToActivity;
import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.perf.IPerfLogger;
import com.alibaba.alimei.framework.perf.PerfLevel;
import com.alibaba.alimei.mail.activity.MessageSessionActivity;
import com.alibaba.alimei.messagelist.MailListAdapter;
import com.alibaba.alimei.messagelist.MessageController;
import com.alibaba.alimei.messagelist.PinnedSectionMessageListView;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.displayer.AbsMailProxyDisplayer;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.util.DeviceUtils;
import com.alibaba.alimei.widget.SlideView;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息会话fragment
 * 
 */
@Deprecated
@SuppressLint("InflateParams")
public class MessageSessionFragment extends ListFragment implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ITitleBar, MailListAdapter.Callback, MessageController.EventHandler, SlideView.Callback {

    /**
     * Told about the mail the user taps, before the fragment marks it read.
     */
    private OnMessageSessionFragmentListener sessionListener;
    private MailListAdapter listAdapter = null;
    /**
     * True while the multi-selection UI is shown; taps toggle selection instead of opening a mail,
     * and sliding the page away is blocked.
     */
    private boolean editMode = false;
    /**
     * Conversation whose mails fill the list when the activity is created; taken from the snippet
     * given to setSessionData.
     */
    private String conversationId = null;
    /**
     * Set by setSessionData, or from getActivity in onCreateView when that was not called; used to
     * start the move-to-folder screen and checked in canSlide.
     */
    private Activity hostActivity;
    private View actionFooter;
    private ImageView readToggleView;
    private TextView actionBarTitleView;
    private ImageView pageUpView;
    private ImageView pageDownView;
    private TextView sessionTitleView;
    private TextView cancelView;
    private TextView doneView;
    private MailSnippetModel snippetModel;
    private ImageView starToggleView;
    private ImageView moveToFolderView;
    private ImageView deleteView;
    private View editActionBar;
    private View normalActionBar;
    private View listViewMask;

    /**
     * Name-cache displayer for the default account; it supplies the conversation's mail list, and
     * the observer registered on it drives title and list refreshes.
     */
    private AbsMailProxyDisplayer displayer = null;
    private FolderModel folder = null;
    /**
     * Passed unchanged to MailboxMoveToActivity.start for both footer and event-driven moves.
     */
    private boolean moveToFolderFlag = false;
    private UserAccountModel userAccount;
    /**
     * Of its callbacks only onDataChanged acts, rebuilding the list and title through
     * updateSessionTitle.
     */
    private DisplayerObserver displayerObserver = new DisplayerObserver() {
        @Override
        public void onDataChanged() {
            updateSessionTitle();
        }

        @Override
        public void onLoadStarted() {

        }

        @Override
        public void onLoadError(SdkException exception) {

        }

        @Override
        public void onLoadSuccess() {

        }

        @Override
        public void onPreloadSuccess() {

        }
    };

    /**
     * Page container whose drag-to-dismiss gesture reports back through canSlide and
     * onViewDissmissed.
     */
    private SlideView slideView;

    /**
     * The title-bar methods return null because the fragment inflates its own normal and edit
     * action bars from its layout.
     */
    @Override
    public View getTitleView() {
        return null;
    }

    @Override
    public View getCustomView() {
        return null;
    }

    @Override
    public View getLeftView() {
        return null;
    }

    @Override
    public List<View> getMenuViews() {
        return null;
    }

    @Override
    public View getRightView() {
        return null;
    }

    /**
     *
     * Callback when the selected message is changed
     *
     */
    public static interface OnMessageSessionFragmentListener {
        /**
         * Receives the tapped mail from onItemClick.
         */
        public void onSessionItemSelected(MailSnippetModel snippetModel);
    }

    public void setSessionListener(OnMessageSessionFragmentListener sessionListener) {
        this.sessionListener = sessionListener;
    }

    /**
     * Must run before onActivityCreated, since the stored conversationId selects the initial list;
     * the snippet must be non-null because its conversationId is read here.
     */
    public void setSessionData(MessageSessionActivity activity, MailSnippetModel snippetModel) {
        this.hostActivity = activity;
        this.snippetModel = snippetModel;
        this.conversationId = snippetModel.conversationId;
    }

    public void setFolder(FolderModel folderModel) {
        this.folder = folderModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no default account the host activity is finished; onActivityCreated repeats the
        // check and returns early.
        userAccount = AlimeiSdk.getInstance().getDefaultUserAccount();
        if (userAccount == null && getActivity() != null) {
            getActivity().finish();
        } else {
            displayer = DisplayNameCacheProvider.getDisplayer(userAccount.accountName);
            displayer.registerObserver(displayerObserver);

            // Key 1001 is the one onDestroy unregisters; delivered events reach onMessageEvent,
            // filtered by getEventMask.
            MessageController.getInstance(getActivity()).registerHandler(1001, this);
        }
    }

    /**
     * Creates and registers the displayer lazily if onCreate did not, so later callers always get
     * one.
     */
    private AbsMailProxyDisplayer getDisplayer() {
        if (displayer == null) {
            displayer = DisplayNameCacheProvider.getDisplayer(userAccount.accountName);
            displayer.registerObserver(displayerObserver);
        }
    	return displayer;
    }
    
    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the delayed clear posted by scheduleUpdate; it drops the highlighted
            // mail and redraws the list.
            if (msg.what == 0) {
                listAdapter.selectedMailId = null;
                listAdapter.notifyDataSetChanged();
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (hostActivity == null) {
            hostActivity = getActivity();
        }
        // A null parent means the layout's root parameters are not applied; the ListFragment finds
        // its list inside this view.
        View view = inflater.inflate(R.layout.message_session_fragment_layout, null);
        slideView = (SlideView) view.findViewById(R.id.content_view);
        slideView.setCallback(this);
        ImageView homeIcon = (ImageView) view.findViewById(R.id.tv_home_title);
        homeIcon.setOnClickListener(this);

        normalActionBar = view.findViewById(R.id.alm_actionbar_normal);
        editActionBar = view.findViewById(R.id.alm_actionbar_edit);

        pageUpView = (ImageView) view.findViewById(R.id.iv_page_up);
        pageUpView.setOnClickListener(this);
        // Both page buttons start visible but resetPageControls disables them on every title
        // update.
        pageUpView.setVisibility(View.VISIBLE);

        actionBarTitleView = (TextView) view.findViewById(R.id.alm_actionbar_title);
        sessionTitleView = (TextView) view.findViewById(R.id.alm_session_title);

        pageDownView = (ImageView) view.findViewById(R.id.iv_page_down);
        pageDownView.setOnClickListener(this);
        pageDownView.setVisibility(View.VISIBLE);

        actionFooter = view.findViewById(R.id.message_list_action_footer);

        // Must follow the actionFooter lookup, since the footer buttons are looked up inside it.
        initFooterViews();

        listViewMask = view.findViewById(R.id.alm_list_view_mask);
        // Runs after editActionBar is found, for the same reason.
        initEditActionBar();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment clears the highlight left from the previously opened mail.
        refreshIfHasData();
    }

    public void refreshIfHasData() {
        // Skipped before onActivityCreated has built the adapter or while the list is empty.
        if (listAdapter != null && listAdapter.getCount() > 0) {
            scheduleUpdate();
        }
    }

    // Clears the highlighted mail after a short delay
    private void scheduleUpdate() {
        // 200 ms after this call the handler clears selectedMailId; onItemClick cancels the
        // pending clear so a fresh tap keeps its highlight.
        updateHandler.sendEmptyMessageDelayed(0, 200);
    }

    private void cancelScheduledUpdate() {
        updateHandler.removeMessages(0);
    }

    private void initFooterViews() {
        readToggleView = (ImageView) actionFooter.findViewById(R.id.token_read);
        starToggleView = (ImageView) actionFooter.findViewById(R.id.token_star);
        moveToFolderView = (ImageView) actionFooter.findViewById(R.id.move_to_folder);
        deleteView = (ImageView) actionFooter.findViewById(R.id.delete_message);

        readToggleView.setOnClickListener(this);
        starToggleView.setOnClickListener(this);
        moveToFolderView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

    }

    private void updateFooterIcons() {
        // The icons show the action a tap will take: with any favourite among the selection the
        // star icon offers clearing, otherwise setting; likewise any unread mail offers marking
        // read.
        if (listAdapter.hasFavoriteMail()) {
            starToggleView.setImageResource(R.drawable.alm_flag_normal);
        } else {
            starToggleView.setImageResource(R.drawable.alm_flag_selected);
        }
        if (listAdapter.hasUnreadMail()) {
            readToggleView.setImageResource(R.drawable.alm_new_mail);
        } else {
            readToggleView.setImageResource(R.drawable.alm_read_big);
        }
    }

    private void initEditActionBar() {
        cancelView = (TextView) editActionBar.findViewById(R.id.cancel);
        doneView = (TextView) editActionBar.findViewById(R.id.done);

        // The left button is labelled select all and calls selectAll; the right one, labelled
        // cancel, leaves edit mode through reset.
        cancelView.setText(R.string.select_all);
        doneView.setText(R.string.cancel);

        cancelView.setOnClickListener(this);
        doneView.setOnClickListener(this);
    }

    @TargetApi(9)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created before the account check, so it exists even when the activity is
        // being finished.
        listAdapter = new MailListAdapter(getActivity(), this);
        if (userAccount == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        // Uses the conversationId stored by setSessionData; a null id passes straight to the
        // displayer.
        List<MailSnippetModel> snippetModels = getDisplayer().getConversationMailList(conversationId);
        listAdapter.setList(snippetModels);
        PinnedSectionMessageListView listView = (PinnedSectionMessageListView) getListView();
        listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        listView.setLongClickable(true);
        listView.setFastScrollEnabled(false);
        listView.setScrollingCacheEnabled(true);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setOnItemLongClickListener(this);
        listView.setAnimationDurationFactor(0.5f);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(0);
        // Over-scroll mode is set only on API 9 or later.
        if (DeviceUtils.getApiLevel() >= 9) {
            getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Sets the title and subject from the list just loaded.
        updateSessionTitle();
    }

    private void updateSessionTitle() {
        try {
            // Ends the performance phase on every call, including the early returns below.
            IPerfLogger perfLogger = AlimeiFramework.getInstance().getPerfLogger();
            if (perfLogger != null) {
                perfLogger.endPhase(PerfLevel.High, "Alimei", "mail.session.fragment");
            }

            // Displayer changes can arrive before the adapter exists or after the fragment is
            // detached; nothing is touched then.
            if (!isAdded() || listAdapter == null) {
                return;
            }

            listAdapter.updateFolderAndAccount(folder);
            // Hides the count title and disables page buttons; the title is shown again below only
            // when the conversation still has mails.
            resetPageControls();
            if (snippetModel == null) {
                try {
                    getActivity().onBackPressed();
                } catch(Throwable throwable) {
                    throwable.printStackTrace();
                }
            } else {
                // Reloads from the displayer on each change so deleted or moved mails disappear
                // from the list.
                List<MailSnippetModel> snippetModels = getDisplayer().getConversationMailList(snippetModel.conversationId);
                listAdapter.setList(snippetModels);
                int count = snippetModels == null ? 0 : snippetModels.size();
                // An empty conversation, for example after its last mail is deleted, closes the
                // page.
                if (count == 0) {
                    getActivity().onBackPressed();
                } else {
                    // With three mails the title is the session string, the left bracket, 3 and
                    // the right bracket, in that order.
                    StringBuilder builder = new StringBuilder();
                    builder.append(getResources().getString(R.string.alm_session));
                    builder.append(getResources().getString(R.string.alm_left_bracket));
                    builder.append(count);
                    builder.append(getResources().getString(R.string.alm_right_bracket));
                    actionBarTitleView.setText(builder.toString());
                    actionBarTitleView.setVisibility(View.VISIBLE);
                    if (count > 0) {
                        // The subject is taken from the list's last mail, cleaned, and replaced by
                        // the no-subject string when empty.
                        MailSnippetModel sessionSnippet = snippetModels.get(count - 1);
                        String subject = StringUtils.cleanSubject(sessionSnippet.subject);
                        sessionTitleView.setText(TextUtils.isEmpty(subject) ? getString(R.string.message_no_subject) : subject);
                        cancelView.setEnabled(true);
                    } else {
                        cancelView.setEnabled(false);
                    }
                }
            }
        } catch(Throwable throwable) {
            // Any failure while refreshing is printed and logged rather than thrown into the
            // displayer's callback.
            throwable.printStackTrace();
            Logger2.error("exception for messageSessionFragment", throwable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the handler key and observer added in onCreate or getDisplayer.
        MessageController.getInstance(getActivity()).unregisterHandler(1001);
        if (displayer != null) {
            displayer.unregisterObserver(displayerObserver);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemID) {
        // In edit mode a tap only toggles that row's selection and never opens the mail.
        if (editMode) {
            if (view != null) {
                listAdapter.toggleSelection(position);
            }
            return;
        }
        
        // List positions include header rows, so the header count is subtracted to get the adapter
        // index.
        MailSnippetModel messageEnvelope = (MailSnippetModel) listAdapter.getItem(position
                - getListView().getHeaderViewsCount());
        if (sessionListener != null) {
            sessionListener.onSessionItemSelected(messageEnvelope);
        }
        // The mail is marked read locally at once and on the server without a callback, so the row
        // shows read immediately.
        if (!messageEnvelope.isRead) {
            messageEnvelope.isRead = true;
            MailApi mailApi = AlimeiSdk.getMailApi(userAccount.accountName);
            if (mailApi != null) {
                mailApi.changeMailReadStatus(true, null, messageEnvelope.serverId);
            }
        }
        Log.d("MessageSessionFragment", "serverId = " + messageEnvelope.serverId);
        // A pending delayed clear would otherwise wipe the highlight set just below.
        cancelScheduledUpdate();
        listAdapter.selectedMailId = messageEnvelope.serverId;
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        MailApi mailApi;
        final int viewId = view.getId();
        // Navigation and edit-bar buttons finish here; the footer buttons fall through to the
        // selection actions below.
        switch (viewId) {
            case R.id.tv_home_title:
                getActivity().onBackPressed();
                return;
            case R.id.iv_page_up:
                if (null != null) {
                    snippetModel = null;
                    if (null != sessionListener) {
                        sessionListener.onSessionItemSelected(snippetModel);
                    }
                }
                return;
            case R.id.iv_page_down:
                if (null != null) {
                    snippetModel = null;
                    if (null != sessionListener) {
                        sessionListener.onSessionItemSelected(snippetModel);
                    }
                }
                return;
            case R.id.cancel:
                listAdapter.selectAll();
                return;
            case R.id.done:
                reset();
                return;
            default:
                break;
        }

        // With nothing selected the footer action does nothing except leave edit mode.
        ArrayList<String> checked = listAdapter.getSelectedIds();
        if (checked.size() == 0) {
            reset();
            return;
        }
        String[] messIds = checked.toArray(new String[checked.size()]);
        final String[] mailIds = messIds;
        // On success the list is redrawn only while the fragment is still attached, since the
        // result is reported through this callback after the request is made.
        SDKListener<SDKListener.InstanceHolder> listener = new SDKListener<SDKListener.InstanceHolder>() {
            @Override
            public void onSuccess(SDKListener.InstanceHolder instanceHolder) {
                if (isAttachedWithActivity()) {
                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onException(SdkException exception) {

            }
        };
        mailApi = AlimeiSdk.getMailApi(userAccount.accountName);
        switch (viewId) {
            case R.id.token_read:
                // If any selected mail is unread all are marked read; if none are, all are marked
                // unread.
                boolean readStatus = listAdapter.hasUnreadMail();
                if (mailApi != null) {
                    mailApi.changeMailReadStatus(readStatus, listener, mailIds);
                }
                break;
            case R.id.token_star:
                // If any selected mail is a favourite all are unstarred; otherwise all are
                // starred.
                boolean favoriteStatus = !listAdapter.hasFavoriteMail();
                if (mailApi != null) {
                    mailApi.changeMailFavorite(favoriteStatus, listener, mailIds);
                }
                break;
            case R.id.move_to_folder:
                // Request code 2 is matched in onActivityResult, which leaves edit mode once the
                // move succeeds.
                MailboxMoveToActivity.start(hostActivity, 2, moveToFolderFlag, mailIds);
                break;
            case R.id.delete_message:
                if (mailApi != null) {
                    mailApi.deleteMailByServerId(listener, mailIds);
                }
                break;
            default:
                break;
        }
        // Other actions leave edit mode at once; a move keeps the selection until the folder
        // screen returns.
        if (viewId != R.id.move_to_folder) {
            reset();
        }
    }


    /**
     * Called at the start of each title update, before the new count is known.
     */
    private void resetPageControls() {
        actionBarTitleView.setVisibility(View.GONE);
        pageUpView.setEnabled(false);
        pageDownView.setEnabled(false);
    }

    /**
     * Lets the host consume back presses: in edit mode back only leaves edit mode and returns
     * true.
     */
    public boolean handleBackPressed() {
        if (editMode) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 2, the move screen, ends edit mode.
        if (2 == requestCode && resultCode == Activity.RESULT_OK) {
            reset();
        }
    }

    @Override
    public void reset() {
        // Does nothing outside edit mode; otherwise clears the selection, tells the adapter to
        // stop reporting selection and swaps the bars back.
        if (editMode) {
            listAdapter.clearSelection();
            editMode = false;
            listAdapter.setReportSelection(editMode);
            updateEditModeViews();
        }
    }

    /**
     * Ignored when already in edit mode, so a second long press does not reset the adapter's
     * reporting.
     */
    private void enterEditMode() {
        if (!editMode) {
            editMode = true;
            listAdapter.setReportSelection(editMode);
            updateEditModeViews();
        }
    }

    /**
     * Switches footer, action bars, list mask and pinned section headers between the two modes,
     * then redraws rows so selection marks appear or vanish.
     */
    private void updateEditModeViews() {
        if (editMode) {
            actionFooter.setVisibility(View.VISIBLE);
            if (getListView() instanceof PinnedSectionMessageListView) {
                ((PinnedSectionMessageListView) getListView()).setSectionHeaderEnabled(false);
            }
            editActionBar.setVisibility(View.VISIBLE);
            normalActionBar.setVisibility(View.GONE);
            listViewMask.setVisibility(View.VISIBLE);
        } else {
            actionFooter.setVisibility(View.GONE);
            // Clears the selection again here so any path that ends edit mode leaves no selected
            // rows behind.
            listAdapter.clearSelection();
            if (getListView() instanceof PinnedSectionMessageListView) {
                ((PinnedSectionMessageListView) getListView()).setSectionHeaderEnabled(true);
            }
            editActionBar.setVisibility(View.GONE);
            normalActionBar.setVisibility(View.VISIBLE);
            listViewMask.setVisibility(View.GONE);
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!editMode) {
            // Edit mode starts only for a long press while both the row and the list are pressed;
            // the pressed row becomes the first selection.
            if (view.isPressed() && getListView().isPressed()) {
                enterEditMode();
                listAdapter.toggleSelection(position);
                return true;
            }
        }
        return false;
    }

    @Override
    public long getEventMask() {
        // 1555 is 0x1 + 0x2 + 0x10 + 0x200 + 0x400, the bits onMessageEvent tests.
        return 1555L;
    }

    @Override
    public void onMessageEvent(MessageController.MessageEvent messageEvent) {
        // Events are ignored while the fragment is not resumed or when the payload is not a mail
        // snippet.
        if (isResumed() && messageEvent.payload instanceof MailSnippetModel) {
            MailSnippetModel snippetModel = (MailSnippetModel) messageEvent.payload;
            String[] mailIds = null;
            // A conversation payload expands to the server ids of every mail in it; a single mail
            // yields a one-element array.
            if (snippetModel.isConversation) {
                List<MailSnippetModel> mailSnippetModels = getDisplayer().getConversationMailList(snippetModel.conversationId);
                mailIds = new String[mailSnippetModels.size()];
                for (int i = 0; i < mailIds.length; i++) {
                    mailIds[i] = mailSnippetModels.get(i).serverId;
                }
            } else {
                mailIds = new String[] { snippetModel.serverId };
            }
            SDKListener<SDKListener.InstanceHolder> listener = new SDKListener<SDKListener.InstanceHolder>() {
                @Override
                public void onSuccess(SDKListener.InstanceHolder instanceHolder) {
                    if (isAttachedWithActivity()) {
                        listAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onException(SdkException exception) {

                }
            };
            MailApi mailApi = AlimeiSdk.getMailApi(userAccount.accountName);
            // Bits are checked in this order and only the first one set is acted on; each flag is
            // negated to give the new state, for example allDay false marks the mails read.
            if ((messageEvent.eventMask & 1L) != 0L) {
                if (mailApi != null) {
                    mailApi.changeMailReadStatus(!messageEvent.allDay, listener, mailIds);
                }
            } else if ((messageEvent.eventMask & 0x10L) != 0L) {
                if (mailApi != null) {
                    mailApi.changeMailReminder(!messageEvent.isUpdate, listener, mailIds);
                }
            } else if ((messageEvent.eventMask & 2L) != 0L) {
                if (mailApi != null) {
                    mailApi.changeMailFavorite(!messageEvent.recurring, listener, mailIds);
                }
            } else if ((messageEvent.eventMask & 0x200L) != 0L) {
                // Uses the same request code 2 as the footer move, so a successful move also
                // reaches onActivityResult.
                MailboxMoveToActivity.start(hostActivity, 2, moveToFolderFlag, mailIds);
            } else if ((messageEvent.eventMask & 0x400L) != 0L) {
                if (mailApi != null) {
                    mailApi.deleteMailByServerId(listener, mailIds);
                }
            }
        }
    }

    @Override
    public void onSelectionCountChanged(int selectedCount) {
        updateFooterIcons();
        if (selectedCount > 0) {
            ActivityUtils.setViewEnabled((ViewGroup) actionFooter, true);
        } else {
            ActivityUtils.setViewEnabled((ViewGroup) actionFooter, false);
        }
        TextView description = (TextView) editActionBar.findViewById(R.id.description);
        description.setText(getActivity().getResources().getQuantityString(
                R.plurals.message_view_selected_message_count, selectedCount, selectedCount));

    }

    @Override
    public int getHeaderViewCount() {
        ListView listView = getListView();
        return listView == null ? 0 : listView.getHeaderViewsCount();
    }

    @Override
    public void cancelPendingUpdate() {
        cancelScheduledUpdate();
    }

    @Override
    public void openSessionDetail(MailSnippetModel mailSnippetModel, FolderModel folder) {
        MessageSessionActivity.startWithSnippet(getActivity(), mailSnippetModel, folder);
    }

    private boolean isAttachedWithActivity() {
        return isAdded() && getActivity() != null;
    }

    @Override
    public boolean canSlide(float startX, float startY) {
        // Sliding the page away is refused in edit mode; with no rows it is allowed.
        if (editMode) {
            return false;
        }
        int childCount = getListView().getChildCount();
        if (childCount == 0) {
            return true;
        }
        View first = getListView().getChildAt(0);
        View last = getListView().getChildAt(childCount - 1);
        // A touch at the list's edge rows is kept for the list while pinned section headers are
        // enabled and a host activity is set.
        if (ActivityUtils.isListEdgeTouch(first, last, startX, startY)) {
            PinnedSectionMessageListView listView = (PinnedSectionMessageListView) getListView();
            if (listView.isSectionHeaderEnabled() && hostActivity != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDragBegin() {

    }

    @Override
    public void onViewDissmissed(View view) {
        // A dismissal by the slide container selects exit animation type 1 on the session activity
        // before going back.
        if (view instanceof SlideView) {
            if (getActivity() instanceof MessageSessionActivity) {
                ((MessageSessionActivity) getActivity()).setExitAnimType(1);
            }
        }
        getActivity().onBackPressed();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll events are forwarded unchanged to the adapter.
        listAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        listAdapter.onScrollStateChanged(view, scrollState);
    }
}

/*
 * Shows the mails of one conversation as a list. Tapping a row opens that mail. Long-pressing a
 * row enters an edit mode, where a footer applies read, favorite, reminder, move or delete actions
 * to the selected mails. The conversation is supplied through setSession, and its mails come from
 * a per-account displayer whose observer callbacks rebuild the list through updateSessionView.
 * Lifecycle order matters: onCreate resolves the account and registers the displayer observer, a
 * MessageController handler and an account listener; onCreateView binds the views;
 * onActivityCreated builds the adapter and list; onDestroy undoes the registrations. Actions
 * raised elsewhere arrive through handleEvent, and an account change swaps the account and drops
 * the displayer so getDisplayer rebuilds it lazily.
 */
package com.alibaba.alimei.mail.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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
import com.alibaba.alimei.activity.HomeActivity;
import com.alibaba.alimei.activity.actionbar.ITitleBar;
import com.alibaba.alimei.base.util.ActivityCleaner;
import com.alibaba.alimei.base.util.Logger2;
import com.alibaba.alimei.folder.MailboxMoveToActivity;
import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.perf.IPerfLogger;
import com.alibaba.alimei.framework.perf.PerfLevel;
import com.alibaba.alimei.messagelist.MailListAdapter;
import com.alibaba.alimei.messagelist.MessageController;
import com.alibaba.alimei.messagelist.PinnedSectionListView;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.displayer.AbsMailProxyDisplayer;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.util.DeviceUtils;
import com.alibaba.alimei.util.DialogUtils;
import com.alibaba.cloudmail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class MessageSessionFragmentEx extends ListFragment implements
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ITitleBar,
        MailListAdapter.Callback, MessageController.EventHandler {

    /**
     * Host activity, set by setSession or onAttach and filled in onCreateView if still null; used
     * to launch the move-to-folder screen so its result returns through onActivityResult.
     */
    private Activity activity;
    private ImageView homeTitleView, pageUpView, pageDownView;// actionbar
    /**
     * The footer holds the batch action buttons and is shown only in edit mode; the edit bar
     * doubles as the right view of the title bar.
     */
    private View normalActionBar, editActionBar, footerView;
    private TextView cancelButton, doneButton, sessionTitle, actionBarTitle;// edit
    private TextView readButton, starButton, moveToFolderButton, alarmButton, deleteButton;

    private View listMask;

    /**
     * Receives open, home and edit-mode notifications; when the host is a HomeActivity it is
     * replaced in onAttach and restoreState.
     */
    private OnMessageSessionFragmentListener mListener;

    private MailListAdapter listAdapter = null;
    /**
     * True while rows are being selected for batch actions; changed only through enterEditMode and
     * reset so that the adapter, footer, edit bar and mask stay in step.
     */
    private boolean editMode = false;
    /**
     * Account whose name keys every displayer and MailApi lookup here; replaced by
     * AccountChangeListener when the account changes.
     */
    private UserAccountModel userAccount;

    /**
     * Created lazily per account and observed by displayerObserver; unregisterDisplayer sets it
     * back to null, so code should reach it through getDisplayer.
     */
    private AbsMailProxyDisplayer displayer = null; //消息displayer
    private String conversationId = null;
    /**
     * Conversation whose mails are listed; updateSessionView rebuilds the list only while this is
     * non-null.
     */
    private MailSnippetModel conversationModel;
    /**
     * Folder handed to the adapter on every view update.
     */
    private FolderModel folder = null;
    /**
     * Passed unchanged to MailboxMoveToActivity.start for both footer and event-driven moves.
     */
    private boolean moveToFolderFlag = false;
    private AccountChangeListener eventListener;

    /**
     * Rebuilds the list when a load finishes or the displayer data changes; start, preload and
     * error callbacks are ignored.
     */
    private DisplayerObserver displayerObserver = new DisplayerObserver() {
        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onLoadSuccess() {
            updateSessionView();
        }

        @Override
        public void onDataChanged() {
            updateSessionView();
        }

        @Override
        public void onPreloadSuccess() { }

        @Override
        public void onLoadError(SdkException e) { }
    };

    @Override
    public View getLeftView() {
        return homeTitleView;
    }

    @Override
    public View getTitleView() {
        return actionBarTitle;
    }

    @Override
    public List<View> getMenuViews() {
        // No menu views are supplied to the title bar.
        return null;
    }

    @Override
    public View getRightView() {
        return editActionBar;
    }

    @Override
    public View getCustomView() {
        return footerView;
    }

    public interface OnMessageSessionFragmentListener {
        public void onHomeClicked();

        public void onMailOpened(MailSnippetModel mailModel);

        public void onEditModeChanged(final boolean isInEditMode);

    }

    /**
     * Overwritten by onAttach when the host is a HomeActivity, so a listener set before attaching
     * to such a host is lost.
     */
    public void setListener(OnMessageSessionFragmentListener listener) {
        this.mListener = listener;
    }

    /**
     * Precondition: model must be non-null, because its conversationId is read at once. The view
     * update is a no-op until the fragment is added and the adapter exists; onActivityCreated
     * repeats it later.
     */
    public void setSession(final Activity activity, final MailSnippetModel model, final FolderModel folder){
        this.activity = activity;
        this.conversationModel = model;
        this.conversationId = this.conversationModel.conversationId;
        this.folder = folder;
        updateSessionView();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if(getActivity() != null && getActivity() instanceof HomeActivity){
            final HomeActivity homeActivity = (HomeActivity)getActivity();
            this.mListener = homeActivity.getMessageSessionFragmentListener();
            homeActivity.setMessageSessionFragment(this);
            DebugLog.log("MessageSessionFragment" , " MessageSessionFragmentEx onAttach reset listener");
        }
    }

    /**
     * Repeats the HomeActivity re-binding done in onAttach; the bundle is not read.
     */
    public void restoreState(final Bundle outState){
        final FragmentActivity activity = getActivity();
        DebugLog.log("MessageSessionFragment" , " MessageSessionFragmentEx restoreInstanceState");
        if(activity != null && activity instanceof HomeActivity){
            final HomeActivity homeActivity = (HomeActivity)getActivity();
            this.mListener = homeActivity.getMessageSessionFragmentListener();
            homeActivity.setMessageSessionFragment(this);
            DebugLog.log("MessageSessionFragment" , " MessageSessionFragmentEx restoreInstanceState reset listener");
        }



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userAccount = AlimeiSdk.getAccountApi().getCurrentUserAccount();
        if(userAccount == null && getActivity() != null){
            DebugLog.log("MessageSessionFragment" , "onCreate mUserAccount is null, finish activity");
            getActivity().finish();
        }else {
            displayer = DisplayNameCacheProvider.getMailDisplayer(userAccount.accountName); //初始化Displayer
            displayer.registerObserver(displayerObserver); //注册Displayer监听器
            MessageController.getInstance(getActivity()).registerHandler(1001, this);

            eventListener = new AccountChangeListener(this);
            AlimeiSdk.getEventCenter().registerEventListener(eventListener, new String[0]);
        }
    }

    /**
     * Re-creates and observes a displayer for the current account after unregisterDisplayer has
     * cleared it, as happens after an account change.
     */
    private AbsMailProxyDisplayer getDisplayer(){
        if(displayer == null){
            displayer = DisplayNameCacheProvider.getMailDisplayer(userAccount.accountName);
            displayer.registerObserver(displayerObserver); //注册Displayer监听器
        }
        return displayer;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(activity == null){
            activity = getActivity();
        }
        View view = inflater.inflate(
                R.layout.message_session_fragment_ex_layout, null);
        homeTitleView = (ImageView) view.findViewById(R.id.tv_home_title);
        homeTitleView.setOnClickListener(this);

        normalActionBar = view.findViewById(R.id.alm_actionbar_normal);
        normalActionBar.setVisibility(View.GONE);

        editActionBar = view.findViewById(R.id.alm_actionbar_edit);

        pageUpView = (ImageView) view.findViewById(R.id.iv_page_up);
        pageUpView.setOnClickListener(this);
        pageUpView.setVisibility(View.VISIBLE);

        actionBarTitle = (TextView) view.findViewById(R.id.alm_actionbar_title);
        sessionTitle = (TextView) view.findViewById(R.id.alm_session_title);

        pageDownView = (ImageView) view.findViewById(R.id.iv_page_down);
        pageDownView.setOnClickListener(this);
        pageDownView.setVisibility(View.VISIBLE);

        footerView = view.findViewById(R.id.message_list_action_footer);
        footerView.setVisibility(View.GONE);
        bindFooterButtons();

        listMask = view.findViewById(R.id.alm_list_view_mask);

        bindEditButtons();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Does nothing when the adapter has not been built or the list is empty; otherwise it
     * schedules clearing of the highlighted mail.
     */
    public void refresh() {
        if (listAdapter != null) {
            if (listAdapter.getCount() > 0) {
                scheduleRefresh();
            } 
        }
    }

    /**
     * Posts message 0, which the handler turns into clearing the adapter's highlighted mail; with
     * the 200 ms delay, a call at time t clears the highlight at about t+200 ms.
     */
    private void scheduleRefresh() {
        handler.sendEmptyMessageDelayed(0, 200);
    }

    /**
     * Removes any pending message 0 so a scheduled clear cannot wipe a highlight set after it.
     */
    private void cancelRefresh() {
        handler.removeMessages(0);
    }

    private void bindFooterButtons() {
        readButton = (TextView) footerView.findViewById(R.id.token_read);
        starButton = (TextView) footerView.findViewById(R.id.token_star);
        moveToFolderButton = (TextView) footerView.findViewById(R.id.move_to_folder);
        alarmButton = (TextView) footerView.findViewById(R.id.set_alarm);
        deleteButton = (TextView) footerView.findViewById(R.id.delete_message);

        readButton.setOnClickListener(this);
        starButton.setOnClickListener(this);
        moveToFolderButton.setOnClickListener(this);
        alarmButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Labels mirror the toggles in onClick. If any selected mail is favorite, the star button
     * offers unfavorite; if any is unread, the read button offers mark as read. The reminder
     * button is hidden once more than one mail is selected, because the reminder action uses only
     * the first selected mail.
     */
    private void updateFooterButtons() {
        if (listAdapter.hasFavoriteMail()) {
            starButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.alm_flag_normal, 0, 0);
            starButton.setText(getString(R.string.unfavorite_action));
        } else {
            starButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.alm_flag_selected, 0,
                    0);
            starButton.setText(getString(R.string.favorite_action));
        }

        if (listAdapter.hasUnreadMail()) {
            readButton
                    .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.alm_read_normal, 0, 0);
            readButton.setText(getString(R.string.read_action));
        } else {
            readButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.alm_unread_normal, 0,
                    0);
            readButton.setText(getString(R.string.unread_action));
        }

        moveToFolderButton.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.alm_move_normal, 0, 0);
        moveToFolderButton.setText(getString(R.string.move_action));

        if (listAdapter.getSelectedCount() > 1) {
            alarmButton.setVisibility(View.GONE);
        } else {
            alarmButton.setVisibility(View.VISIBLE);
            alarmButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.alm_reminder_normal, 0, 0);
            alarmButton.setText(getString(R.string.reminder_action));
        }

        deleteButton.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.alm_delete_normal, 0, 0);
        deleteButton.setText(getString(R.string.delete_action));
    }

    /**
     * The view with id cancel is labelled select all and selects every row. The view with id done
     * is labelled cancel and leaves edit mode through reset.
     */
    private void bindEditButtons() {
        cancelButton = (TextView) editActionBar.findViewById(R.id.cancel);
        doneButton = (TextView) editActionBar.findViewById(R.id.done);
        cancelButton.setText(R.string.select_all);
        doneButton.setText(R.string.cancel);

        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @TargetApi(9)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listAdapter = new MailListAdapter(getActivity(),this);
        if(userAccount == null && getActivity() != null){
            DebugLog.log("MessageSessionFragment" , "onActivityCreated mUserAccount is null, finish activity");
            getActivity().finish();
        }else if(userAccount != null){
            List<MailSnippetModel> list = getDisplayer().getConversationMailList(conversationId);
            listAdapter.setList(list);
            ListView listView = (PinnedSectionListView)getListView();
            listView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
            listView.setLongClickable(true);
            listView.setFastScrollEnabled(false);
            listView.setScrollingCacheEnabled(true);
            listView.setVerticalScrollBarEnabled(false);
            listView.setHorizontalScrollBarEnabled(false);
            listView.setOnItemLongClickListener(this);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(this);
            listView.setOnScrollListener(this);
            listView.setItemsCanFocus(false);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setDivider(new ColorDrawable(0));
            listView.setDividerHeight(0);

            if(DeviceUtils.getSdkVersion() > 9){
                getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
            }

            updateSessionView();
        }

    }

    /**
     * Ends the perf phase, then refills the adapter from the displayer. The title is taken from
     * the last mail in the list: with three mails, index 2 supplies it, and an empty normalized
     * subject shows the no-subject text. Select-all is disabled when the list is empty. Any
     * Throwable is logged rather than thrown, so displayer callbacks never crash the UI.
     */
    private void updateSessionView(){
        try{
            IPerfLogger perfLogger = AlimeiFramework.getInstance().getPerfLogger();
            if (perfLogger != null) {
                perfLogger.endPhase(PerfLevel.High, "Alimei",
                        "mail.session.fragment");
            }
            // Guards against observer callbacks or setSession arriving before the fragment is
            // added or the adapter is built.
            if(isAdded() && listAdapter != null){

                listAdapter.updateFolderAndAccount(folder);
                resetHeader();

                if(conversationModel != null){
                    List<MailSnippetModel> list = getDisplayer().getConversationMailList(conversationModel.conversationId);
                    listAdapter.setList(list);
                    int size = list != null ? list.size() : 0;
                    if(size > 0){
                        String subject  = ActivityCleaner.normalize(list.get(size -1).subject);

                        sessionTitle.setText(TextUtils.isEmpty(subject) ? getString(R.string.message_no_subject) : subject);
                        cancelButton.setEnabled(true);
                    }else{
                        cancelButton.setEnabled(false);
                    }
                }

            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
            Logger2.error("exception for messageSessionFragment", throwable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MessageController.getInstance(getActivity()).unregisterHandler(1001);
        // If an account change cleared the displayer, there is no observer left to unregister.
        unregisterDisplayer(); //注销Displayer监听器
        AlimeiSdk.getEventCenter().unregisterEventListener(eventListener);
    }

    /**
     * Nulling the field after unregistering lets getDisplayer build a fresh displayer for whatever
     * account is current.
     */
    private void unregisterDisplayer(){
        if(displayer != null){
            displayer.unregisterObserver(displayerObserver); //注销Displayer监听器
            Logger2.debug("MessageSessionFragment", "----------unregisterMailDisplayer-----------");
            displayer = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (editMode) {
            if (view != null) {
                listAdapter.toggleSelection(position);
            }
        } else {
            MailSnippetModel mail = (MailSnippetModel) listAdapter.getItem((int)(position - getListView().getHeaderViewsCount()));
            if (mListener != null) {
                mListener.onMailOpened(mail);
            }
            if (!mail.isRead) {
                mail.isRead = true;
                MailApi mailApi = DisplayNameCacheProvider.getMailApi(userAccount.accountName);
                if(mailApi != null){
                    mailApi.changeMailReadStatus(true, null, mail.serverId);
                }
            }
            MailApi messageApi = AlimeiSdk.getMailApi(userAccount.accountName);
            if(messageApi != null){
                messageApi.changeMailReadTimestamp(null, mail.messageId, System.currentTimeMillis());
            }
            Log.d("MessageSessionFragment" , "serverId = " + mail.serverId);
            // Cancelled before the highlight is set, so a clear scheduled earlier by refresh does
            // not remove the new highlight.
            cancelRefresh();
            listAdapter.selectedMailId = mail.serverId;
            listAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_home_title:
                if (mListener != null) {
                    mListener.onHomeClicked();
                }
                break;
            case R.id.iv_page_up:
                if (false) {
                    conversationModel = null;
                    if (mListener != null) {
                        mListener.onMailOpened(null);
                    }
                }
                break;
            case R.id.iv_page_down:
                if (false) {
                    conversationModel = null;
                    if (mListener != null) {
                        mListener.onMailOpened(null);
                    }
                }
                break;
            case R.id.cancel:
                listAdapter.selectAll();
                break;
            case R.id.done:
                reset();
                break;

            default:
                // With nothing selected, a footer tap just leaves edit mode.
                ArrayList<String> mailList = listAdapter.getSelectedIds();
                if (mailList.size() == 0) {
                    reset();
                    break;
                }

                final int id = v.getId();
                String[] serverIds = mailList.toArray(new String[mailList.size()]);

                // Refreshes rows after a server call succeeds, but only while the fragment is
                // still attached; failures are ignored.
                SDKListener<SDKListener.InstanceHolder> listener = new SDKListener<SDKListener.InstanceHolder>() {
                    @Override
                    public void onSuccess(SDKListener.InstanceHolder result) {
                        if (isActive()) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onException(SdkException exception) {
                    }
                };

                MailApi baseMailApi = DisplayNameCacheProvider.getMailApi(userAccount.accountName);

                switch (id) {
                    case R.id.move_to_folder:
                        // Request code 2 matches the case handled in onActivityResult.
                        MailboxMoveToActivity.start(activity,
                                2,
                                moveToFolderFlag,
                                serverIds);
                        break;

                    case R.id.set_alarm:
                        // Only the first selected mail is used. Its server id, reminder flag,
                        // subject, snippet, folder id and account id are carried in the event
                        // fields passed to the reminder dialog.
                        MailSnippetModel firstSelected = listAdapter.getFirstSelected();

                        if (firstSelected != null) {
                            MessageController.MessageEvent messageEvent = new MessageController.MessageEvent();
                            messageEvent.eventMask = 256L;
                            messageEvent.isRead = false;
                            messageEvent.priority = 2;
                            messageEvent.payload = firstSelected;
                            messageEvent.summary = firstSelected.serverId;
                            messageEvent.isUpdate = firstSelected.isReminder;
                            messageEvent.location = firstSelected.subject;
                            messageEvent.organizer = firstSelected.snippet;
                            messageEvent.startTime = firstSelected.folderId;
                            messageEvent.endTime = firstSelected.accountId;
                            DialogUtils.showReminderDialog(getActivity(), messageEvent);
                        }
                        break;

                    case R.id.delete_message:
                        if(baseMailApi != null){
                            baseMailApi.deleteMailByServerId(listener, serverIds);
                        }
                        break;

                    case R.id.token_star:
                        if(baseMailApi != null){
                            // Toggles as a group: if any selected mail is favorite, all are
                            // unfavorited; otherwise all are favorited.
                            baseMailApi.changeMailFavorite(!(listAdapter.hasFavoriteMail()), listener, serverIds);
                        }
                        break;

                    case R.id.token_read:
                        if(baseMailApi != null){
                            // Marks every selected mail read if any is unread, and every one
                            // unread otherwise.
                            baseMailApi.changeMailReadStatus(listAdapter.hasUnreadMail(), listener, serverIds);
                        }
                        break;
                }
                // A move keeps edit mode until the move screen returns; onActivityResult resets on
                // success.
                if (id != R.id.move_to_folder) {
                    reset();
                }
                break;
        }

    }

    /**
     * Hides the action-bar title and disables both page buttons; called on every view update.
     */
    private void resetHeader() {
        actionBarTitle.setVisibility(View.GONE);
        pageUpView.setEnabled(false);
        pageDownView.setEnabled(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2: {
                if (Activity.RESULT_OK == resultCode) {
                    reset();
                    try{
                        List<MailSnippetModel> list = getDisplayer().getConversationMailList(conversationModel.conversationId);
                        if((list == null || list.size() <= 1) && mListener != null){
                            mListener.onHomeClicked();//移到文件夹中，只有一封邮件，跳转至root
                        }

                    }catch (Throwable throwable){}


                }
            }
        }
    }

    @Override
    public void reset() {
        if (editMode) {
            listAdapter.clearSelection();
            editMode = false;
            listAdapter.setReportSelection(editMode);
            updateEditMode();
        }
    }

    /**
     * Does nothing if edit mode is already on, so a repeated long press does not re-notify the
     * listener.
     */
    private void enterEditMode() {
        if (!editMode) {
            editMode = true;
            listAdapter.setReportSelection(editMode);
            updateEditMode();
        }
    }

    /**
     * Tells the listener first, then shows or hides the footer, edit bar and list mask together.
     * Leaving edit mode also clears the selection. The final notify redraws rows in their new
     * mode.
     */
    private void updateEditMode() {
        if (editMode) {
            if (mListener != null) {
                mListener.onEditModeChanged(true);
            }
            footerView.setVisibility(View.VISIBLE);
            editActionBar.setVisibility(View.VISIBLE);
            listMask.setVisibility(View.VISIBLE);
        } else {
            if (mListener != null) {
                mListener.onEditModeChanged(false);
            }
            footerView.setVisibility(View.GONE);
            listAdapter.clearSelection();
            editActionBar.setVisibility(View.GONE);
            listMask.setVisibility(View.GONE);
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        boolean handled = false;
        if (!editMode) {
            if (view.isPressed() && getListView().isPressed()) {
                enterEditMode();
                listAdapter.toggleSelection(position);
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public long getEventMask() {
        return 1555L;
    }


    @Override
    public void handleEvent(MessageController.MessageEvent event) {
        if (!isResumed() || !(event.payload instanceof MailSnippetModel)) {
            return;
        }

        final String[] ids;

        MailSnippetModel source = (MailSnippetModel)event.payload;
        if (source.isConversation) {
            List<MailSnippetModel> modelList = getDisplayer().getConversationMailList(source.conversationId);
            ids = new String[modelList.size()];
            for (int i = 0; i < ids.length; i++) {
                MailSnippetModel target = modelList.get(i);
                ids[i] = target.serverId;
            }
        } else {
            ids = new String[] { source.serverId };
        }

        SDKListener<SDKListener.InstanceHolder> listener = new SDKListener<SDKListener.InstanceHolder>() {
            @Override
            public void onSuccess(SDKListener.InstanceHolder result) {
                if (isActive()) {
                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onException(SdkException exception) {
            }
        };

        MailApi mailApi = DisplayNameCacheProvider.getMailApi(userAccount.accountName);
        if ((event.eventMask & 1L) != 0) {
            boolean read = !event.allDay;
            if(mailApi != null){
                mailApi.changeMailReadStatus(read, listener, ids);
            }

        } else if ((event.eventMask & 0x10L) != 0) {
            boolean reminder = !event.isUpdate;
            if(mailApi != null){
                mailApi.changeMailReminder(reminder, listener, ids);
            }

        } else if ((event.eventMask & 2L) != 0) {
            boolean favorite = !event.recurring;
            if(mailApi != null){
                mailApi.changeMailFavorite(favorite, listener, ids);
            }

        } else if ((event.eventMask & 0x200L) != 0) {
            MailboxMoveToActivity.start(
                    activity,
                    2,
                    moveToFolderFlag,
                    ids);

        } else if ((event.eventMask & 0x400L) != 0) {
            if(mailApi != null){
                mailApi.deleteMailByServerId(listener, ids);
            }

        }
    }

    @Override
    public void updateSelectionCount(int selectedCount) {
        updateFooterButtons();
        if (selectedCount > 0) {
            ActivityUtils.setViewGroupEnabled((ViewGroup) footerView, true);
        } else {
            ActivityUtils.setViewGroupEnabled((ViewGroup) footerView, false);
        }
        TextView title = (TextView) editActionBar.findViewById(R.id.description);
        title.setText(getActivity().getResources().getQuantityString(
                R.plurals.message_view_selected_message_count, selectedCount, selectedCount));
    }

    @Override
    public int getHeaderCount() {
        // Returns 0 when there is no list view; the adapter uses this to offset row positions.
        ListView listView = this.getListView();
        return (listView == null ? 0 : listView.getHeaderViewsCount());
    }

    @Override
    public void onDetachList() {
        cancelRefresh();
    }

    @Override
    public void onMailSelected(MailSnippetModel mailModel, FolderModel model) {
        if (mListener != null) {
            mListener.onMailOpened(mailModel);
        }
    }

    /**
     * Runs on the thread that created the fragment. Message 0, posted by scheduleRefresh, clears
     * the highlighted mail and redraws the list.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                listAdapter.selectedMailId = null;
                listAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        listAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        listAdapter.onScrollStateChanged(view, scrollState);
    }

    /**
     * Guards asynchronous callbacks so they touch views only while the fragment is attached.
     */
    private boolean isActive() {
        return isAdded() && getActivity() != null;
    }

    /**
     * Holds the fragment weakly, so the event-center registration does not keep a destroyed
     * fragment alive.
     */
    private static class AccountChangeListener implements EventListener {
        private WeakReference<MessageSessionFragmentEx> ownerRef;

        public AccountChangeListener(MessageSessionFragmentEx owner) {
            ownerRef = new WeakReference<MessageSessionFragmentEx>(owner);
        }

        private MessageSessionFragmentEx getOwner() {
            return ownerRef.get();
        }

        @Override
        public void onEvent(EventMessage message) {
            MessageSessionFragmentEx owner = getOwner();
            if (owner == null) {
                return;
            }
            if (owner.isActive()) {
                if ("account_changed".equals(message.type)) {
                    owner.userAccount = (UserAccountModel)message.data;
                    owner.unregisterDisplayer();
                }
            }
        }
    }
}

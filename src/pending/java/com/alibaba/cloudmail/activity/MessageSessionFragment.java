/*
 * Lists the messages of one conversation and supports a batch edit mode. The conversation's
 * ShortMessage must be handed in through setMessage before the fragment is shown. callback()
 * rebuilds the adapter from it and updates the title count, the subject and the page buttons; it
 * runs once on activity creation and again each time the mail item model calls this registered
 * callback. Tapping a row marks it read and opens it in a new MessageSessionActivity.
 * Long-pressing enters edit mode, where footer buttons apply read, star, move or delete to the
 * checked server ids. MessageController events under handler id 1001 trigger the same actions
 * while the fragment is resumed; registrations are undone in onDestroyView and onDestroy.
 */
package com.alibaba.cloudmail.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.task.BackgroundExecutor;
import com.alibaba.alimei.model.ModelManager;
import com.alibaba.alimei.model.ShortMessage;
import com.alibaba.cloudmail.AccountObserverHub;
import com.alibaba.cloudmail.MessageListContext;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.messagelist.MessageController;
import com.alibaba.cloudmail.messagelist.MessageListAdapter;
import com.alibaba.cloudmail.messagelist.SmoothListView;
import com.alibaba.cloudmail.util.AndroidVersion;
import com.alibaba.cloudmail.util.TrackUtil;
import com.aliyun.calendar.CalendarMailBridge;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.Utility;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageSessionFragment extends ListFragment
        implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, com.alibaba.alimei.model.Callback, SlideView.Callback, MessageController.EventHandler, MessageListAdapter.Callback {

    /**
     * Created in onActivityCreated. Click, scroll, handler and controller callbacks all
     * dereference it, so they assume that step has run.
     */
    private MessageListAdapter adapter = null;

    /**
     * Switched only by toggleEditMode, which keeps the adapter's selection mode, the footer, the
     * action bars and the list mask in step with it.
     */
    private boolean editMode = false;
    private ImageView deleteButton, moveButton, starToken, readToken;
    private View actionFooter;
    private View listMask;
    private View normalActionBar;
    private View editActionBar;
    ImageView pageUpButton;
    ImageView pageDownButton;
    TextView titleView;
    TextView subjectView;
    private MessageListContext listContext = null;
    private AccountObserverHub readTimeStore;
    /**
     * The conversation being listed. callback() reads its messages and updateNavButtons reads its
     * ids; page-up and page-down replace it.
     */
    private ShortMessage currentMessage;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private SlideView contentView;
    private TextView cancelView;
    private TextView doneView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Must be called before onActivityCreated. With a null message, callback() throws inside its
     * try block and only prints the error.
     */
    public final void setMessage(ShortMessage message){
        currentMessage = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readTimeStore = AccountObserverHub.getInstance(getActivity());
        MessageController controller = MessageController.getInstance(getActivity());
        // Paired with unregisterHandler(1001) in onDestroy.
        controller.registerHandler(1001, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_session_fragment_layout, null);
        contentView = (SlideView) ViewFinder.findView(view, R.id.content_view);
        contentView.setCallback(this);

        ImageView listTitle = (ImageView) ViewFinder.findView(view, R.id.tv_home_title);
        listTitle.setOnClickListener(this);

        normalActionBar = view.findViewById(R.id.alm_actionbar_normal);
        editActionBar = view.findViewById(R.id.alm_actionbar_edit);

        pageUpButton = (ImageView) ViewFinder.findView(view, R.id.iv_page_up);
        pageUpButton.setOnClickListener(this);
        pageUpButton.setVisibility(View.VISIBLE);
        titleView = (TextView) ViewFinder.findView(view, R.id.alm_actionbar_title);
        subjectView = (TextView) ViewFinder.findView(view, R.id.alm_session_title);
        pageDownButton = (ImageView) ViewFinder.findView(view, R.id.iv_page_down);
        pageDownButton.setOnClickListener(this);
        pageDownButton.setVisibility(View.VISIBLE);
        // Every footer action and every navigation click reads listContext.mailboxId, so the
        // fragment needs this argument.
        listContext = getArguments().getParcelable("listContext");


        actionFooter = view.findViewById(R.id.message_list_action_footer);
        readToken = (ImageView) actionFooter.findViewById(R.id.token_read);
        starToken = (ImageView) actionFooter.findViewById(R.id.token_star);
        moveButton = (ImageView) actionFooter.findViewById(R.id.move_to_folder);
        deleteButton = (ImageView) actionFooter.findViewById(R.id.delete_message);

        readToken.setOnClickListener(this);
        starToken.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        listMask = view.findViewById(R.id.alm_list_view_mask);

        cancelView = (TextView)editActionBar.findViewById(R.id.cancel);
        doneView = (TextView)editActionBar.findViewById(R.id.done);
        // In this layout the edit bar's cancel view acts as select all (handled in onClick), and
        // the done view is labelled cancel; its click falls through to toggleEditMode and leaves
        // edit mode.
        cancelView.setText(R.string.select_all);
        doneView.setText(R.string.cancel);
        cancelView.setOnClickListener(this);
        doneView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new MessageListAdapter(getActivity(), this, false);
        // A null selectedMessageId means no row is highlighted.
        adapter.selectedMessageId = null;
        getListView().setAdapter(adapter);
        adapter.setListView(getListView());
        getListView().setOnItemClickListener(this);
        getListView().setOnItemLongClickListener(this);
        getListView().setOnScrollListener(this);
        // Over-scroll is turned off only on SDK levels above 9.
        if (AndroidVersion.getSdkInt() > 9) {
            getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // The fragment registers first so later model changes reach it, then calls callback() at
        // once to fill the list from currentMessage.
        ModelManager.getInstance(getActivity()).getMailItemModel().registerCallback(this);
        callback();

    }

    @Override
    public void onResume() {
        super.onResume();
        // clear the highlighted item shortly after resuming
        android.os.Message mesg = new android.os.Message();
        mesg.what = 0;
        // After 300 ms, message 0 clears the highlight that onItemClick set, so the row is no
        // longer marked once the user returns from the detail page.
        handler.sendMessageDelayed(mesg, 300);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                adapter.selectedMessageId = null;
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops model callbacks from running callback() against views that no longer exist.
        ModelManager.getInstance(getActivity()).getMailItemModel().unregisterCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageController controller = MessageController.getInstance(getActivity());
        controller.unregisterHandler(1001);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap only toggles the row's check mark.
        if (editMode) {
            if (view != null) {
                toggleItemSelection(position);
            }
        } else {
            final ShortMessage message = (ShortMessage) adapter.getItem(position);
            adapter.selectedMessageId = message.mServerId;
            adapter.notifyDataSetChanged();
            /* mark as read */
            ModelManager.getInstance(getActivity()).getMailItemModel()
                    .modifyMailItemReadByServerId(message.mServerId, true);

            // fromSearchResult=false becomes first_level_detail=false, so the new activity shows
            // this single message instead of looking up the conversation again.
            MessageSessionActivity.launchDetail(getActivity(),listContext,message.mServerId,false,false);

            /* mark message read time */
            BackgroundExecutor.execute(new AsyncTask() {
                @Override
                protected final Object doInBackground(Object[] params) {
                    long mReadTime = System.currentTimeMillis();
                    ModelManager.getInstance(getActivity()).getMailItemModel()
                            .modifyMailItemReadTimeByServerId(message.mServerId, mReadTime);
                    readTimeStore.saveReadTime(message.mServerId, mReadTime);
                    return null;
                }
            });
        }
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        String[] ids;
        // Computed on every click, including navigation clicks that do not use it.
        final Set<String> selectedSet = adapter.getCheckedServerIds();
        switch (id) {
            case R.id.token_read:
                // If any checked message is unread, all checked messages are marked read;
                // otherwise all are marked unread. For example, 2 checked with 1 unread gives
                // readValue true and both become read.
                boolean readValue = adapter.hasUnreadChecked();
                MailSyncManager.getInstance(getActivity()).setRead(readValue, listContext.mailboxId, selectedSet,false);
                adapter.notifyDataSetChanged();
                break;
            case R.id.token_star:
                // If hasFavoriteChecked is true the checked messages are unstarred; otherwise they
                // are starred.
                boolean favoriteValue = !adapter.hasFavoriteChecked();
                MailSyncManager.getInstance(getActivity()).setFavorite(favoriteValue,listContext.mailboxId,selectedSet);
                adapter.notifyDataSetChanged();
                break;
            case R.id.move_to_folder:
                ids = Utility.a(selectedSet);
                Bundle args = new Bundle();
                args.putStringArray("serverIds", ids);

                // Request code 2 comes back through onActivityResult, which leaves edit mode on
                // RESULT_OK. Returning here keeps edit mode while the picker is open.
                MailboxMoveToActivity.startForResult(getActivity(), args, 2);
                return;
            case R.id.delete_message:
                if (com.alibaba.alimei.MailSettings.isDeleteConfirmEnabled(getActivity())) {
                    // With confirmation on, the dialog gets the count and this fragment, and the
                    // method returns while still in edit mode. Without confirmation, deletion runs
                    // on its own thread and the break below leaves edit mode.
                    DeleteMessageConfirmationDialog dialog = DeleteMessageConfirmationDialog.newInstance(selectedSet.size(), this);
                    dialog.show(getFragmentManager(), "dialog");
                    return;
                } else {
                    new DeleteMessagesThread(selectedSet).start();
                }
                break;
            case R.id.iv_page_up:
                TrackUtil.track(getString(R.string.track_email_detail_up));
                // The activity ignores a null neighbour, and currentMessage changes only when a
                // message exists.
                ShortMessage lastMail = ModelManager.getInstance(getActivity()).getMailItemModel().getLastMailItem(currentMessage.mServerId,true,true);
                ((MessageSessionActivity)getActivity()).showMessage(lastMail,listContext.mailboxId);
                if (lastMail != null) {
                    currentMessage = lastMail;
                }
                return;
            case R.id.iv_page_down:
                TrackUtil.track(getString(R.string.track_email_detail_down));
                ShortMessage nextMail = ModelManager.getInstance(getActivity()).getMailItemModel().getNextMailItem(currentMessage.mServerId,true,true);
                ((MessageSessionActivity)getActivity()).showMessage(nextMail,listContext.mailboxId);
                // Unlike page-up, the result is assigned even when it is null.
                currentMessage = nextMail;
                return;
            case R.id.cancel:
                adapter.checkAll();
                return;
            case R.id.tv_home_title:
                getActivity().onBackPressed();
                return;
            case R.id.action_back:
                getActivity().onBackPressed();
                return;
        }

        // Reached by read, star, delete without confirmation and any id not handled above, such as
        // done; in edit mode this leaves it.
        toggleEditMode();
    }

    public final void updateNavButtons() {
        // Both neighbours and the conversation are looked up again on every call, because
        // callback() runs this after each model change.
        ShortMessage older = ModelManager.getInstance(getActivity()).getMailItemModel().getLastMailItem(currentMessage.mServerId,true,true);
        ShortMessage newer = ModelManager.getInstance(getActivity()).getMailItemModel().getNextMailItem(currentMessage.mServerId,true,true);
        boolean exist = ModelManager.getInstance(getActivity()).getMailItemModel().getMailItemConversationByServerId(currentMessage.mServerId,currentMessage.mMailboxKey,currentMessage.mConversationId)!=null;
        // If the conversation can no longer be found, for example after all of its messages were
        // deleted, the page backs out. Exceptions from that back press are swallowed.
        if(!exist){
            //go back
            try {
                getActivity().onBackPressed();
            }catch(Exception e){
            }
        } else {
            titleView.setVisibility(View.VISIBLE);
            // Each page button is enabled only when a message exists in its direction.
            pageUpButton.setEnabled(older!=null);
            pageDownButton.setEnabled(newer!=null);
        }

    }


    /**
     * Returns true when it consumed the back press by leaving edit mode; MessageSessionActivity
     * then skips its own back handling.
     */
    public final boolean handleBackInEdit() {
        if (editMode) {
            toggleEditMode();
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 2 is the move-to-folder picker started from onClick or handle. A successful
            // move leaves edit mode, which also clears the check marks.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    if (editMode) {
                        toggleEditMode();
                    }
                }
                break;
        }
    }

    private void toggleEditMode() {
        editMode = !editMode;
        // The adapter switches first so the views and the refresh below draw in the new mode.
        // SmoothListView gets mode 0 on entry and mode 1 on exit.
        adapter.setSelectionMode(editMode);
        if (editMode) {
            actionFooter.setVisibility(View.VISIBLE);
            if(getListView() instanceof SmoothListView){
                ((SmoothListView)getListView()).setMode(0);
            }
            editActionBar.setVisibility(View.VISIBLE);
            normalActionBar.setVisibility(View.GONE);
            listMask.setVisibility(View.VISIBLE);
        } else {
            actionFooter.setVisibility(View.GONE);
            // Checks are cleared on exit so the next edit session starts with nothing selected.
            adapter.clearChecked();
            if(getListView() instanceof SmoothListView){
                ((SmoothListView)getListView()).setMode(1);
            }
            editActionBar.setVisibility(View.GONE);
            normalActionBar.setVisibility(View.VISIBLE);
            listMask.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    private void toggleItemSelection(int pos) {
        adapter.toggleChecked(pos);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false here lets normal click handling go on: during edit mode, or while a
        // SmoothListView is being dragged.
        if (editMode || (parent instanceof SmoothListView && ((SmoothListView)parent).isDragging())) {
            return false;
        }
        // Both the row and the list must still be pressed, so long clicks fired after the touch
        // has ended are ignored.
        if(!view.isPressed()) return false;
        if (!getListView().isPressed()) return false;
        ShortMessage item = (ShortMessage) adapter.getItem(position);
        // Entering edit mode and checking the pressed row happen together, so the footer opens
        // with that row selected.
        if (!adapter.isChecked(item.getId())) {
            toggleEditMode();
            toggleItemSelection(position);
        }
        adapter.notifyDataSetChanged();

        return true;
    }


    @Override
    public final long getEventMask() {
        // read, favorite, change, move and delete events
        return 1555L;
    }

    @Override
    public final void handle(MessageController.MessageInfo info) {

        // Events that arrive while the fragment is not resumed are dropped, not queued.
        if (!isResumed()) {
            return;
        }
        Set<String> serverIds = new HashSet<String>();
        // One message id can map to several server ids in the adapter; every action below applies
        // to all of them.
        serverIds.addAll(adapter.getServerIdsForId(info.messageId));

        // The bits are tested in a fixed order and only the first match acts. For example, flags
        // 0x3 run only the read branch.
        if ((info.flags & 0x1L) != 0) {
            // read state toggled
            for (String serverId : serverIds) {
                // Each message is written locally with the inverse of info.read, and then the same
                // value is sent through MailSyncManager.
                ModelManager.getInstance(getActivity()).getMailItemModel()
                        .modifyMailItemReadByServerId(serverId, !info.read);
            }
            MailSyncManager.getInstance(getActivity()).setRead(!info.read, info.mailboxKey, serverIds,false);
        } else if ((info.flags & 0x10L) != 0) {
            adapter.notifyDataSetChanged();
        } else if ((info.flags & 0x2L) != 0) {
            // favorite state toggled
            for (String serverId : serverIds) {
                ModelManager.getInstance(getActivity()).getMailItemModel()
                        .modifyMailItemFavoriteByServerId(serverId, !info.favorite);
            }
            MailSyncManager.getInstance(getActivity()).setFavorite(!info.favorite, info.mailboxKey, serverIds);
        } else if ((info.flags & 0x200L) != 0) {
            // move requested
            Bundle args = new Bundle();
            // Uses the same request code 2 as the footer move, so a successful result also leaves
            // edit mode.
            args.putStringArray("serverIds", Utility.a(serverIds));
            MailboxMoveToActivity.startForResult(getActivity(), args, 2);
        } else if ((info.flags & 0x400L) != 0) {
            // delete requested
            if (com.alibaba.alimei.MailSettings.isDeleteConfirmEnabled(getActivity())) {
                DeleteMessageConfirmationDialog dialog = DeleteMessageConfirmationDialog.newInstance(serverIds.size(), this);
                dialog.show(getFragmentManager(), "dialog");
            } else {
                new DeleteMessagesThread(serverIds).start();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public final void onSelectionChanged(int position, boolean checked, int total) {
        // The star icon follows hasFavoriteChecked, the same test onClick uses to choose the value
        // it writes.
        if (adapter.hasFavoriteChecked()) {
            starToken.setImageResource(R.drawable.alm_new_footer_action_bar_favorite_selector);
        } else {
            starToken.setImageResource(R.drawable.alm_new_footer_action_bar_favorited_selector);
        }

        if (adapter.hasUnreadChecked()) {
            readToken.setImageResource(R.drawable.alm_token_read_selector);
        } else {
            readToken.setImageResource(R.drawable.alm_token_unread_selector);
        }

        // With zero checked rows every footer button is disabled, so no action can run on an empty
        // selection.
        if (total > 0) {
            ViewFinder.setChildrenEnabled((ViewGroup) actionFooter, true);
        } else {
            ViewFinder.setChildrenEnabled((ViewGroup) actionFooter, false);
        }

        TextView description = (TextView) editActionBar.findViewById(R.id.description);
        Resources resources = getActivity().getResources();
        // total is both the plural quantity and the format argument, so 3 selects the plural form
        // and shows 3.
        description.setText(resources.getQuantityString(R.plurals.message_view_selected_message_count, total, total));
    }

    @Override
    public final boolean canSlide(float x, float y) {
        // No sliding in edit mode, so swipes there cannot dismiss the page.
        if (editMode) {
            return false;
        }

        int count = getListView().getChildCount();
        // With no visible rows the slide may start anywhere.
        if (count == 0) {
            return true;
        }

        View first = getListView().getChildAt(0);
        View last = getListView().getChildAt(count - 1);

        // Otherwise the slide may start only outside the area spanned by the first and last
        // visible rows, as ViewFinder.containsPoint decides.
        return !ViewFinder.containsPoint(first, last, x, y);
    }

    @Override
    public final void onSlideStart() {
    }

    @Override
    public void onViewDissmissed(View v) {
        if (v instanceof SlideView) {
            // The long animation is set before the back press because
            // MessageSessionActivity.onBackPressed picks its animation at that moment.
            if (getActivity() instanceof MessageSessionActivity) {
                ((MessageSessionActivity) getActivity()).setBackAnimLong(1);
            }
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The last scroll state is kept and also forwarded to the adapter.
        this.scrollState = scrollState;
        adapter.onScrollStateChanged(view, scrollState);
    }


    @Override
    public void callback() {
        // runOnUiThread runs at once when already on the UI thread, as in onActivityCreated, and
        // posts otherwise, so model callbacks from other threads touch views safely.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    updateNavButtons();
                    // The list is always rebuilt from currentMessage, so it shows whatever
                    // currentMessage.getShortMessages returns at this moment.
                    List<ShortMessage> messages = currentMessage.getShortMessages();
                    adapter.setMessages(messages);
                    adapter.notifyDataSetChanged();
                    int size = 0;
                    if(messages!=null){
                        size = messages.size();
                    }

                    // A null or empty list closes the page.
                    if(size==0){
                        getActivity().onBackPressed();
                    } else {
                        StringBuilder sb = new StringBuilder();
                        // The title is the session label with the count in brackets, for example
                        // the label followed by (3) for three messages.
                        sb.append(getResources().getString(R.string.alm_session)).append(getResources().getString(R.string.alm_left_bracket)).append(size).append(getResources().getString(R.string.alm_right_bracket));
                        titleView.setText(sb.toString());
                        if(size>0) {
                            // The subject line shows the last message's subject.
                            subjectView.setText(messages.get(size - 1).mSubject);
                            cancelView.setEnabled(true);
                        } else {
                            cancelView.setEnabled(false);
                        }
                    }
                } catch (Exception e){
                    // Any failure, such as a null currentMessage, is only printed, and the views
                    // keep their previous state.
                    e.printStackTrace();
                }

            }

        });
    }


    /**
     * Deletes a fixed set of server ids off the UI thread. Any reminder on those messages is
     * cleared first, then the items and their read times are removed.
     */
    final class DeleteMessagesThread extends Thread {
        private Set<String> serverIds;
        private final Context appContext;

        public DeleteMessagesThread(Set<String> serverIds) {
            // The ids are copied, so later changes to the caller's set, such as the adapter's
            // checked set, do not affect the deletion.
            this.serverIds = new HashSet<String>(serverIds);
            // The application context is captured on the creating thread, and run() uses it for
            // the removal and the toast.
            this.appContext = getActivity().getApplicationContext();
        }

        @Override
        public final void run() {
            for (String id : serverIds) {
                ShortMessage message = ModelManager.getInstance(getActivity().getApplicationContext()).getMailItemModel()
                        .getMailItemByServerId(id);
                // Messages with mReminder 1 have the reminder cleared in the model, in the
                // provider row that matches syncServerId, and in the calendar bridge, before the
                // item is deleted.
                if (message != null && message.mReminder == 1) {
                    ModelManager.getInstance(getActivity().getApplicationContext()).getMailItemModel()
                            .modifyMailItemReminderByServerId(message.mServerId, false, false);

                    ContentValues remindCV = new ContentValues();
                    remindCV.put("reminder", 0);
                    getActivity().getApplicationContext().getContentResolver().update(EmailContent.Message.a_5,
                            remindCV, "syncServerId=?", new String[]{id});
                    CalendarMailBridge.updateReminder(getActivity().getApplicationContext(), id, false);
                }
            }
            final String[] ids = Utility.a(serverIds);
            // Nothing is removed when there is no current message or the set is empty.
            if (currentMessage == null || ids.length == 0) {
                return;
            }

            ModelManager.getInstance(appContext).getMailItemModel()
                    .removeMailItemBySeverIds(Arrays.asList(ids));
            readTimeStore.removeReadTimes(ids);
            // The toast is posted through the fragment's handler so it is shown on that handler's
            // thread, not on this worker thread.
            handler.post(new Runnable() {
                public final void run() {
                    Toast.makeText(appContext, appContext.getResources()
                            .getQuantityString(R.plurals.message_deleted_toast, ids.length), Toast.LENGTH_SHORT).show();
                }
            });
            serverIds.clear();

        }
    }
}

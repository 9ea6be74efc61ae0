/*
 * Shows one conversation's messages in a swipe-to-refresh list and lets the user select messages
 * to email, forward or delete. The host calls setConversation, and optionally setInitialLoadCount,
 * before onActivityCreated. That method then loads the newest page and subscribes to the message
 * service. A pull-down fetches older pages and places them above the current rows while keeping
 * the scroll position. Engine callbacks and the local quit broadcast go through static nested
 * classes that hold the fragment weakly and ignore results once it is gone or invalid. Selected
 * rows feed three actions: an HTML email body, a forward that creates a conversation with picked
 * contacts and resends each message, and a removal through ChatManager.
 */
package com.alibaba.alimei.im.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.alimei.activity.im.ImContactDisplayer;
import com.alibaba.alimei.base.util.TimeFormatter;
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.im.activity.SingleChatActivity;
import com.alibaba.alimei.ui.library.activity.MessageComposeOpen;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.alimei.util.ConversationHelper;
import com.alibaba.cloudmail.R;
import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.imkit.base.ListAdapter;
import com.alibaba.openim.demo.imkit.base.ListFragment;
import com.alibaba.openim.demo.imkit.business.ChatMessageFactory;
import com.alibaba.openim.demo.imkit.business.SessionServiceFacade;
import com.alibaba.openim.demo.imkit.chat.ChatHelper;
import com.alibaba.openim.demo.imkit.chat.ChatManager;
import com.alibaba.openim.demo.imkit.chat.controller.ChatAdapter;
import com.alibaba.openim.demo.imkit.chat.controller.ChatWindowManager;
import com.alibaba.openim.demo.imkit.chat.model.ChatMessage;
import com.alibaba.openim.demo.util.DemoUtil;
import com.alibaba.openim.demo.util.MessageUtils;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.MessageListener;
import com.alibaba.wukong.im.MessageService;
import com.alibaba.openim.demo.util.AndTools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Acts as its own refresh, click and message-removal listener. It relies on the base list fragment
 * for mFragmentView and mListView, which are used only after super.onCreateView has run.
 */
public class ChatFragment extends ListFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ChatManager.OnMessageRemoveListener {
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created in initRefreshLayout on the thread that builds the view. onRefresh posts its load
     * through it, and onDestroy removes every pending callback before dropping it.
     */
    private Handler handler;

    /**
     * Overwritten in onCreate with the shared factory instance, so any injected value is replaced.
     * It converts engine Message lists into ChatMessage rows for the adapter.
     */
    @Inject
    ChatMessageFactory messageFactory;
    /**
     * Also replaced in onCreate, with the engine's MessageService; the message listener is added
     * to and removed from this instance.
     */
    @Inject
    MessageService messageService;

    /**
     * Created by buildAdapter and kept so the callbacks can set, prepend, append, update and
     * remove rows. onDestroy clears it and sets it to null.
     */
    private ChatAdapter chatAdapter;

    /**
     * 正在刷新中
     */
    private boolean refreshing = false;
    /**
     * 历史消息加载完毕
     */
    private boolean historyExhausted = false;
    /**
     * Both listeners are created with the fragment and reach it only through a WeakReference, so
     * registering them elsewhere does not hold the fragment strongly.
     */
    private QuitReceiver quitReceiver = new QuitReceiver(this);
    private ChatMessageListener messageListener = new ChatMessageListener(this);
    /**
     * Set by the host through setConversation. Loading, listening, resuming and destroying the
     * view all dereference it, so it must be set before onActivityCreated runs.
     */
    private Conversation conversation;
    /**
     * Page size for the first load. Zero or a negative value means the default of 18, and only a
     * negative value makes that first load scroll to the last row.
     */
    private int initialLoadCount;
    /** 编辑状态下的操作容器  */
    private View operateContainer;
    private View emailButton;
    private View forwardButton;
    private View removeButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageFactory = ChatMessageFactory.getInstance();
        messageService = IMEngine.getIMService(MessageService.class);
        // Listens from onCreate until onDestroyView for the local quit broadcast, which
        // QuitReceiver answers by finishing the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("quit.conversation");
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(quitReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class inflates getLayoutResId here and sets mFragmentView, which must exist
        // before the refresh layout and the buttons are looked up.
        super.onCreateView(inflater, container, savedInstanceState);
        initRefreshLayout(mFragmentView);
        operateContainer = mFragmentView.findViewById(R.id.operate_container);
        initButtons(operateContainer);
        return mFragmentView;
    }

    /**
     * The three buttons live inside the edit-mode container, and all of them route to onClick,
     * which dispatches by view id.
     */
    private void initButtons(View operateContainer) {
        emailButton = operateContainer.findViewById(R.id.email);
        forwardButton = operateContainer.findViewById(R.id.forward);
        removeButton = operateContainer.findViewById(R.id.remove);
        emailButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.chat_list;
    }

    @Override
    public ListView findListView(View view) {
        return (ListView) view.findViewById(R.id.chat_list);
    }

    private long getSelfOpenId() {
        return IM.getOpenId();
    }

    /**
     * Call before onActivityCreated; the value is read only by the first load and by its callback.
     */
    public void setInitialLoadCount(int initialLoadCount) {
        this.initialLoadCount = initialLoadCount;
    }

    @Override
    public ListAdapter buildAdapter(Activity activity) {
        chatAdapter = new ChatAdapter(activity);
        return chatAdapter;
    }

    /**
     * Also publishes the id to the shared SessionServiceFacade field, which onDestroyView resets
     * to null. A null conversation leaves that field unchanged.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        if (conversation != null) {
            SessionServiceFacade.mCurrentConversationId = conversation.conversationId();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a fresh start loads the first page and subscribes to new messages. After a restore
        // neither happens, while the remove listener and the touch listener are attached every
        // time.
        if (null == savedInstanceState) {
            loadRecentMessages();
            addMessageListener();
        }
        ChatManager.getInstance().addMessageRemoveListener(this);
        // Opening the chat clears the conversation's unread at-me flag.
        if (conversation != null && conversation.hasUnreadAtMeMessage()) {
            conversation.updateAtMeStatus(false);
        }
        attachTouchListener();
    }

    private void attachTouchListener() {
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the down event is broadcast, once per gesture. Returning false lets the
                // list still scroll and handle taps.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent("listview_touch_action");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }

                return false;
            }
        };
        mListView.setOnTouchListener(onTouchListener);
    }

    protected void initRefreshLayout(View view) {
        // The handler is created here, so onRefresh can post only after the view exists.
        handler = new Handler();
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        refreshLayout.setOnRefreshListener(this);
        // 设置下拉圆圈上的颜色，白色、绿色、橙色、红色
        refreshLayout.setColorScheme(android.R.color.white,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Each path that adds rows to the adapter passes them through here, so every ChatMessage holds
     * the current list view.
     */
    private void attachListView(List<ChatMessage> messages) {
        for(ChatMessage message : messages) {
            message.setParentListView(mListView);
        }
    }

    private void scrollToBottom() {
        // Selects the last row.
        Log.d("ChatFragment", "list count = " + mListView.getAdapter().getCount());
        // For 20 rows this selects index 19; with an empty adapter the index passed is -1.
        mListView.setSelection(mListView.getAdapter().getCount() - 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels any pending notification for this conversation each time the chat comes to the
        // foreground.
        DemoUtil.cancelNotification(conversation.conversationId());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Audio playback stops whenever the fragment is no longer visible.
        ChatHelper.getInstance().stopAllAudio();
    }

    private void addMessageListener() {
        messageService.addMessageListener(messageListener);
    }

    private void removeMessageListener() {
        messageService.removeMessageListener(messageListener);
    }

    /**
     * A null anchor asks for the newest messages. For example, initialLoadCount 30 fetches 30,
     * while 0 or -1 fetches 18.
     */
    private void loadRecentMessages() {
        if(initialLoadCount > 0) {
            conversation.listPreviousMessages(null, initialLoadCount, new HistoryLoadCallback(this));
        } else {
            conversation.listPreviousMessages(null, 18, new HistoryLoadCallback(this));
        }
    }

    /**
     * Handles the first page. It replaces the adapter's whole list rather than prepending, and on
     * failure it only dismisses any progress dialog and logs.
     */
    private static class HistoryLoadCallback implements Callback<List<Message>> {
        private WeakReference<ChatFragment> fragmentRef;

        public HistoryLoadCallback(ChatFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private ChatFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void onSuccess(List<Message> messages) {
            handleLoaded(messages);
        }

        @Override
        public void onProgress(List<Message> messages, int i) {
            reportProgress(messages, i);
        }

        @Override
        public void onException(String code, String reason) {
            ChatFragment fragment = getFragment();
            if(fragment != null && fragment.isFragmentValid()) {
                DemoUtil.dismissProgressDialog();
                Log.d("ChatFragment", "exception = " + reason);
            }
        }

        protected void reportProgress(List<Message> messages, int progress) {

        }

        /**
         * A null or empty result leaves the list untouched. Otherwise rows are converted, bound to
         * the list and set as the full adapter content. The scroll to the last row happens only
         * when initialLoadCount is negative.
         */
        protected void handleLoaded(List<Message> messages) {
            ChatFragment fragment = getFragment();
            if(fragment == null || !fragment.isFragmentValid()) {
                return;
            }
            if (messages != null && messages.size() > 0) {
                // convert message to chat message
                List<ChatMessage> chatMessages = fragment.messageFactory.createList(messages);
                fragment.attachListView(chatMessages);
                fragment.chatAdapter.setList(chatMessages);
                if(fragment.initialLoadCount < 0) {
                    fragment.scrollToBottom();
                }
                Log.d("ChatFragment", "list size = " + messages.size());
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the shared current-conversation id, leaves the chat window and turns the shared
        // editor flag off. It then detaches every listener and receiver this fragment registered
        // before the base teardown runs; the view fields are set to null afterwards.
        SessionServiceFacade.mCurrentConversationId = null;
        ChatWindowManager.getInstance().exitChatWindow(conversation.conversationId());
        ChatHelper.getInstance().setEidtor(false);
        ChatManager.getInstance().removeMessageRemoveListener(this);
        LocalBroadcastManager.getInstance(getActivity()).
                unregisterReceiver(quitReceiver);
        removeMessageListener();
        super.onDestroyView();
        refreshLayout = null;
        operateContainer = null;
        emailButton = null;
        forwardButton = null;
        removeButton = null;
    }

    @Override
    public void onDestroy() {
        // Pending posts from onRefresh are removed so none runs after destruction; the adapter is
        // cleared and the service references are dropped.
        super.onDestroy();
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(chatAdapter != null) {
            chatAdapter.clear();
            chatAdapter = null;
        }

        conversation = null;
        messageFactory = null;
        messageService = null;
    }

    /**
     * Loads the page of messages older than msg. Transcript mode is disabled first so the list
     * does not jump to the bottom while rows are prepended; every path that ends the load restores
     * normal mode.
     */
    private void loadMessagesBefore(Message msg) {
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        if (msg == null) {
            List<Message> messages = new ArrayList<>();
            if (messages != null && messages.size() > 0) {
                // 记录插入之前的第一条可见列表项
                int position = mListView.getFirstVisiblePosition();
                // 当前插入数据数目
                int length = messages.size();
                // 排除掉头部
                int headerViewCount = mListView.getHeaderViewsCount();
                // 转换Message到ChatMessage
                List<ChatMessage> chatMessages = messageFactory.createList(messages);
                attachListView(chatMessages);
                chatAdapter.addChatMessageFront(chatMessages);
                historyExhausted = false;
                // 因为加入了length条数据，所以之前的第position项在现在的位置为position+length（前面插入N条）。
                // 而之所以加上headerViewCount是为了排除headerView的表面看到的，实际上ListView内部的position是从headerview开始算的。
                // 所以之前的第position项应该在position+length+headerViewCount的位置上
                mListView.setSelectionFromTop(position + length + headerViewCount, 0);
            } else {
                historyExhausted = true;
            }
            // Ends the refresh and hides the spinner in the same way the remote callback does.
            refreshing = false;
            refreshLayout.setRefreshing(false);
            mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        } else {
            // With an anchor, up to 18 older messages load asynchronously, and RefreshLoadCallback
            // ends the refresh.
            conversation.listPreviousMessages(msg, 18, new RefreshLoadCallback(this));
        }
    }

    @Override
    public void onRefresh() {
        // The refreshing flag drops repeated pulls until the current load ends, and every path
        // that ends a load resets it.
        if (!refreshing) {
            refreshing = true;

            // Posted with zero delay, so the load starts on a later pass of the handler's loop
            // rather than inside the refresh listener call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Once history is exhausted no more requests are made. Otherwise the first
                    // adapter row, the oldest shown message, becomes the anchor.
                    if (historyExhausted) {
                        refreshing = false;
                        refreshLayout.setRefreshing(false);
                    } else if (chatAdapter == null || chatAdapter.getItem(0) == null) {
                        loadMessagesBefore(null);
                    } else {
                        loadMessagesBefore(((ChatMessage) chatAdapter.getItem(0)).getMessage());
                    }
                }
            }, 0);

        }
    }

    /**
     * Ends a pull-down load. It prepends older rows while keeping the visible row in place, or it
     * marks history exhausted when nothing older comes back.
     */
    private static class RefreshLoadCallback implements Callback<List<Message>> {
        private WeakReference<ChatFragment> fragmentRef;

        public RefreshLoadCallback(ChatFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private ChatFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void onSuccess(List<Message> messages) {
            handleLoaded(messages);
        }

        @Override
        public void onProgress(List<Message> messages, int i) {
            reportProgress(messages, i);
        }

        @Override
        public void onException(String code, String reason) {
            // On failure the refresh state is reset so the user can pull again; historyExhausted
            // is left unchanged.
            ChatFragment fragment = getFragment();
            if(fragment != null && fragment.isFragmentValid()) {
                AndTools.showToast(fragment.getActivity(), "刷新失败");
                fragment.refreshing = false;
                fragment.refreshLayout.setRefreshing(false);
                fragment.mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }
        }

        protected void reportProgress(List<Message> messages, int progress) {

        }

        protected void handleLoaded(List<Message> messages) {
            ChatFragment fragment = getFragment();
            if(fragment == null || !fragment.isFragmentValid()) {
                return;
            }
            if (messages != null && messages.size() > 0) {
                // Captured before the insert. For example, with first visible position 2, 18
                // loaded messages and 1 header, that same row sits at 2 + 18 + 1 = 21 after
                // prepending, and row 21 is selected below.
                int position = fragment.mListView.getFirstVisiblePosition();
                int length = messages.size();
                int headerViewCount = fragment.mListView.getHeaderViewsCount();

                // 如果数据太少了，没法取消息的时间，那么就不多其他处理，直接使用默认的值
                // 这里主要为了防止消息少的时候，消息显示为闪烁的或者其他崩溃等
                int cutHeight = 0;
                try {
                    // The last element of the loaded page is compared with the adapter's first
                    // row; crossTime is the gap between their creation times in milliseconds.
                    Message firstMessage = messages.get(length - 1);
                    ChatMessage chatMessage = (ChatMessage)fragment.chatAdapter.getItem(0);
                    long crossTime = chatMessage.getMessage()
                            .createdAt() - firstMessage.createdAt();
                    // 表示消息时间相反，不需要刷新上方的消息了
                    if (crossTime < 0) {
                        // A negative gap means the page is not older than what is shown. Loading
                        // then stops for good, and nothing is inserted.
                        fragment.historyExhausted = true;
                        fragment.refreshing = false;
                        fragment.refreshLayout.setRefreshing(false);
                        fragment.mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                        return;
                    }
                    // At a gap of at least a minute, cutHeight stays 0.
                    boolean isNeedCut = Math.abs(crossTime) >= DateUtils.MINUTE_IN_MILLIS;

                    // 如果消息间隔大于1分钟，那么消息的时间item会显示为非gone的显示，而不是默认的gone模式
                    // 所以在加载数据的时候，需要默认减掉时间设置为gone的高度
                    if (!isNeedCut) {
                        // Within the minute, the measured height of the time divider in the first
                        // child on screen becomes cutHeight. For example, a 24-pixel divider gives
                        // a top offset of 48 below.
                        View timeDividerView = fragment.mListView.getChildAt(0);
                        if (timeDividerView != null) {
                            View timeDivider = timeDividerView.findViewById(R.id.time_divider);
                            if (timeDivider != null) {
                                cutHeight = timeDivider.getMeasuredHeight();
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // convert message to chat message
                List<ChatMessage> chatMessages = fragment.messageFactory.createList(messages);
                fragment.attachListView(chatMessages);
                fragment.chatAdapter.addChatMessageFront(chatMessages);
                fragment.historyExhausted = false;
                // The row that was first visible is restored near the top, pushed down by twice
                // cutHeight.
                fragment.mListView.setSelectionFromTop(position + length + headerViewCount, cutHeight * 2);
            } else {
                fragment.historyExhausted = true;
            }

            // Reached both after an insert and after an empty page, ending the refresh either way.
            fragment.refreshing = false;
            fragment.refreshLayout.setRefreshing(false);
            fragment.mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }
    }

    /**
     * Builds a text notice from the quit-message resource and the user's nickname, then quits the
     * conversation with it. Success finishes the activity captured at call time, and failure shows
     * an error toast. Does nothing without a conversation.
     */
    public void quitConversation() {
        if (conversation != null) {
            final Activity activity = getActivity();
            String detail = getString(R.string.message_conversation_quit, IM.getNickerName());
            Message msg = IMEngine.getIMService(MessageBuilder.class).buildTextMessage(detail);
            conversation.quit(msg, new Callback<Void>(){
                @Override
                public void onSuccess(Void object) {
                    if (isFragmentValid() && activity != null) {
                        activity.finish();
                    }
                }

                @Override
                public void onProgress(Void object, int progress) {

                }

                @Override
                public void onException(String code, String reason) {
                    if(isFragmentValid()) {
                        AndTools.showToast(activity, getString(R.string.err_conversation_quit));
                    }
                }
            });
        }
    }

    /**
     * Returns true only if edit mode was on, after switching it off through the shared ChatHelper
     * flag.
     */
    public boolean cancelEditing() {
        boolean cancel = false;
        if(ChatHelper.getInstance().getEidtor()) {
            cancel = true;
            ChatHelper.getInstance().setEidtor(false);
        }
        return cancel;
    }

    /**
     * Finishes the host activity on the local quit broadcast, but only while the fragment is still
     * valid and attached.
     */
    private static class QuitReceiver extends BroadcastReceiver {
        private WeakReference<ChatFragment> fragmentRef;

        public QuitReceiver(ChatFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private ChatFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ChatFragment fragment = getFragment();
            if(fragment == null || !fragment.isFragmentValid()) {
                return;
            }
            if ("quit.conversation".equals(intent.getAction())
                    && fragment.getActivity() != null) {
                fragment.getActivity().finish();
            }
        }
    }

    /**
     * Receives message events from the service, which may belong to any conversation. Every
     * incoming list is converted first and then filtered down to this conversation.
     */
    private static class ChatMessageListener implements MessageListener {
        private WeakReference<ChatFragment> fragmentRef;

        public ChatMessageListener(ChatFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private ChatFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void onAdded(List<Message> messages, MessageListener.DataType dataType) {
            ChatFragment fragment = getFragment();
            if(fragment == null || !fragment.isFragmentValid()) {
                return;
            }
            // For example, if three messages arrive and two belong to this conversation, only
            // those two are appended and bound to the list. If none match, the adapter is
            // untouched.
            List<ChatMessage> chatMessages = fragment.messageFactory.createList(messages);
            List<ChatMessage> applyChatMessages = new ArrayList<>();
            for(ChatMessage item : chatMessages) {
                Log.d("ChatFragment", "item conversationId = "
                        + item.getConversationId() + ", currentConversationId = "
                        + fragment.conversation.conversationId());
                if(item.getConversationId().equals(fragment.conversation.conversationId())) {
                    applyChatMessages.add(item);
                }
            }
            if(applyChatMessages.size() > 0) {
                fragment.chatAdapter.addChatMessage(applyChatMessages);
                fragment.attachListView(applyChatMessages);
            }
        }

        @Override
        public void onRemoved(List<Message> messages) {

        }

        @Override
        public void onChanged(List<Message> messages) {
            // Only changes to messages in this conversation that the current user sent update
            // existing rows; changes to other senders' messages are ignored.
            ChatFragment fragment = getFragment();
            if(fragment == null || !fragment.isFragmentValid()) {
                return;
            }
            List<ChatMessage> chatMessages = fragment.messageFactory.createList(messages);
            List<ChatMessage> applyChatMessages = new ArrayList<>();
            for(ChatMessage item : chatMessages) {
                Log.d("ChatFragment", "onChanged item conversationId = "
                        + item.getConversationId() + ", currentConversationId = "
                        + fragment.conversation.conversationId());
                if(item.getConversationId().equals(fragment.conversation.conversationId())
                        && item.getSenderId() == fragment.getSelfOpenId()) {
                    applyChatMessages.add(item);
                }
            }

            if(applyChatMessages.size() > 0) {
                fragment.chatAdapter.updateChatMessage(applyChatMessages);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each id belongs to one of the three edit-mode buttons; other views do nothing.
        switch (v.getId()) {
            case R.id.email:
                sendAsEmail();
                break;
            case R.id.forward:
                startContactPicker();
                break;
            case R.id.remove:
                deleteSelectedMessages();
                break;
        }
    }

    /**
     * Toggles the adapter's selection mode and shows the operation container only while editing.
     * It needs the view, since operateContainer is null after onDestroyView.
     */
    public void setEditMode(boolean edit) {
        chatAdapter.setEditor(edit);
        operateContainer.setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    /**
     * Requires at least one selected row. Any conversation type other than 2 or 1 sends nothing.
     */
    private void sendAsEmail() {
        List<ChatMessage> selectMessages = getSelectedMessages();
        if(selectMessages.isEmpty()) {
            AndTools.showToast(IM.getContext(), "请选择聊天记录");
            return;
        }
        // 2: 群聊，1: 单聊
        if(2 == conversation.type()) {
            emailGroupChat();
        } else if(1 == conversation.type()) {
            emailSingleChat();
        }
    }

    /**
     * The conversation title must hold the peer's numeric open id, since it is parsed with
     * Long.parseLong. The subject uses the peer's alias when a contact model exists, and otherwise
     * the raw id. Recipients are the peer and then the current user, each added only when
     * getDisplayName returns a non-empty name.
     */
    private void emailSingleChat() {
        StringBuilder subject = new StringBuilder("我与");
        String chatOpenId = conversation.title();
        // 单聊时只有两个人
        List<String> displayNames = new ArrayList<>();
        EmailOpenIdsModel openIdsModel = ImContactDisplayer.getInstance().
                getModelByOpenId(Long.parseLong(chatOpenId));
        String displayName = getDisplayName(openIdsModel);
        if(!TextUtils.isEmpty(displayName)) {
            displayNames.add(displayName);
        }
        if(openIdsModel != null) {
            subject.append(openIdsModel.getAlias());
        } else {
            subject.append(chatOpenId);
        }
        subject.append("的聊天记录");
        String subjectText = subject.toString();
        openIdsModel = ImContactDisplayer.getInstance().getModelByOpenId(IM.getOpenId());
        displayName = getDisplayName(openIdsModel);
        if(!TextUtils.isEmpty(displayName)) {
            displayNames.add(displayName);
        }
        subject.delete(0, subject.length());
        String body = buildChatHtml();
        String[] to = new String[displayNames.size()];
        // Opens the compose screen with the recipients, subject and HTML body, then leaves edit
        // mode.
        MessageComposeOpen.openComposeFull(getActivity(), displayNames.toArray(to),
                null, null, subjectText, body, null);
        ChatHelper.getInstance().setEidtor(false);
    }

    /**
     * Requests members from offset 0 with Integer.MAX_VALUE as the count, so the whole member list
     * is fetched; the email itself is composed in ListMembersCallback.
     */
    private void emailGroupChat() {
        IMEngine.getIMService(ConversationService.class)
                .listMembers(new ListMembersCallback(), conversation.conversationId(), 0, Integer.MAX_VALUE);
    }

    /**
     * A non-static inner class, so it reads this fragment's conversation and activity directly. On
     * failure it shows the code and reason in a toast.
     */
    private class ListMembersCallback implements Callback<List<Member>> {
        @Override
        public void onSuccess(List<Member> members) {
            handleMembers(members);
        }

        @Override
        public void onProgress(List<Member> members, int i) {
            reportProgress(members, i);
        }

        @Override
        public void onException(String code, String reason) {
            com.alibaba.openim.demo.util.AndTools.showToast(getActivity(), "s = " + code + ", s1 = " + reason);
        }

        protected void reportProgress(List<Member> members, int progress) {

        }

        /**
         * Each member whose contact model yields a display name becomes a recipient. The subject
         * is the conversation title followed by a fixed suffix.
         */
        protected void handleMembers(List<Member> members) {
            if(!isFragmentValid()) {
                return;
            }
            List<String> displayNames = new ArrayList<>();
            List<Long> openIds = new ArrayList<>();
            StringBuilder html = new StringBuilder();
            html.append(" <div class=\"chat_message\" >");
            for(Member member : members) {
                openIds.add(member.user().openId());
                EmailOpenIdsModel openIdsModel = ImContactDisplayer.getInstance()
                        .getModelByOpenId(member.user().openId());
                String displayName = getDisplayName(openIdsModel);
                if(!TextUtils.isEmpty(displayName)) {
                    displayNames.add(displayName);
                }
            }
            html.delete(0, html.length());
            StringBuilder subject = new StringBuilder();
            subject.append(conversation.title());
            subject.append("快聊的聊天记录");
            html.delete(0, html.length());
            String body = buildChatHtml();
            String[] to = new String[displayNames.size()];
            MessageComposeOpen.openComposeFull(getActivity(), displayNames.toArray(to), null, null,
                    subject.toString(), body, null);
            ChatHelper.getInstance().setEidtor(false);
        }
    }

    /**
     * Walks the selected rows in adapter order. A row whose sender has a contact model gets a
     * bold, HTML-encoded alias and a formatted time. Text and audio rows add their encoded
     * content, and image rows add an img tag with the encoded URL, each followed by two line
     * breaks.
     */
    private String buildChatHtml() {
        StringBuilder builder = new StringBuilder();
        List<ChatMessage> messages = getSelectedMessages();
        int size = messages.size();
        for(int index = 0; index < size; index++) {
            ChatMessage message = messages.get(index);
            if(message == null || !message.isSelected()) {
                continue;
            }
            EmailOpenIdsModel userModel = ImContactDisplayer
                    .getInstance().getModelByOpenId(message
                    .getSenderId());
            String userName = null;
            if(userModel != null) {
                userName = userModel.getAlias();
                builder.append("<strong>");
                builder.append(TextUtils.htmlEncode(String.valueOf(userName))).append("&nbsp;&nbsp;")
                        .append(TimeFormatter.format(getActivity(),
                                message.getTime() , 0));
                builder.append("</strong>");
                builder.append("<br>");
                builder.append("<br>");
            }
            if(message.isTextMessage() || message.isAudioMessage()) {
                builder.append(TextUtils.htmlEncode(String.valueOf(message.getMessageContent())));
                builder.append("<br>");
                builder.append("<br>");
            } else if(message.isAudioMessage()) {
                builder.append(TextUtils.htmlEncode(String.valueOf(message.getMessageContent())));
                builder.append("<br>");
                builder.append("<br>");
            } else if(message.isImageMessage()) {
                String url = ((MessageContent.ImageContent) message.getMessage().messageContent()).url();
                builder.append("<img src=\"")
                        .append(TextUtils.htmlEncode(String.valueOf(url))).append("\"/>");
                builder.append("<br>");
                builder.append("<br>");
            }
        }
        builder.append("</div>");
        return builder.toString();
    }

    /**
     * Returns the alias, or the email's part before '@' when the alias is empty, followed by ':'
     * and the full email. For example, with no alias and '@' at index 3, the result is the first
     * three characters, ':' and the email. An email with no '@', or starting with it, is used
     * whole. A null model yields an empty string, which callers skip.
     */
    private String getDisplayName(EmailOpenIdsModel model) {
        String displayName = "";
        if(model != null) {
            StringBuilder builder = new StringBuilder();
            if(!TextUtils.isEmpty(model.getAlias())) {
                builder.append(model.getAlias());
            } else {
                int index = model.getEmail().indexOf("@");
                if(index > 0) {
                    builder.append(model.getEmail().substring(0, index));
                } else {
                    builder.append(model.getEmail());
                }
            }
            builder.append(":").append(model
                    .getEmail());
            displayName = builder.toString();
        }
        return displayName;
    }

    /**
     * Asks ChatManager to remove each selected message and then leaves edit mode. The rows
     * themselves leave the adapter through onMessageRemove.
     */
    private void deleteSelectedMessages() {
        List<ChatMessage> selectMessages = getSelectedMessages();
        for(ChatMessage item : selectMessages) {
            ChatManager.getInstance().removeMessage(item);
            Log.d("ChatFragment", "removeMessage thread id = " + Thread.currentThread().getId());
        }
        ChatHelper.getInstance().setEidtor(false);
    }

    /**
     * Scans every adapter row in order, skipping nulls and unselected rows. An empty result means
     * nothing is selected.
     */
    private List<ChatMessage> getSelectedMessages() {
        List<ChatMessage> selectMessages = new ArrayList<>();
        int count = chatAdapter.getCount();
        for(int index = 0; index < count; index++) {
            ChatMessage message = (ChatMessage) chatAdapter.getItem(index);
            if(message == null || !message.isSelected()) {
                continue;
            }
            selectMessages.add(message);
        }
        return selectMessages;
    }

    /**
     * Registered from onActivityCreated until onDestroyView; the adapter finds the row to drop by
     * its message id.
     */
    @Override
    public void onMessageRemove(ChatMessage message) {
        chatAdapter.removeChatMessage(message.getMessageId());
    }

    private void startContactPicker() {
        Activity activity = getActivity();
        // Request code 1 is the one onActivityResult checks before handling the picked contacts.
        AliMailContactInterface.getInterfaceImpl().nav2PickContact(activity, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ChatFragment", "onActivityResult");
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            handleContactsResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads picked addresses from the PACKED_ADDRESSES_STRING extra and maps each email to an open
     * id; only ids above 0 are kept. With no ids left the forward stops. Otherwise a conversation
     * is created with those ids, and its callback resends the selected messages into it.
     */
    private void handleContactsResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        List<AddressModel> addressModels =
                data.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
        if (addressModels == null || addressModels.size() == 0) {
            return;
        }
        final List<Long> openIds = new ArrayList<>();
        long openId = 0;
        for (AddressModel addressModel : addressModels) {
            openId = ImContactDisplayer.getInstance().getOpenIdByEmail(addressModel.address);
            if(openId > 0) {
                openIds.add(openId);
            }
        }
        if(openIds.isEmpty()) {
            return;
        }
        Callback<Conversation> callback = new Callback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                handleConversation(conversation);
            }

            @Override
            public void onProgress(Conversation conversation, int i) {
                reportProgress(conversation, i);
            }

            @Override
            public void onException(String code, String reason) {

            }

            protected void reportProgress(Conversation conversation, int progress) {

            }

            // Runs once the conversation exists. Each selected non-null row is resent as audio,
            // image or, by default, text, and all sends share one callback.
            protected void handleConversation(final Conversation conversation) {
                if(!isFragmentValid()) {
                    return;
                }
                final List<ChatMessage> selectMessages = getSelectedMessages();
                final int size = selectMessages.size();
                Callback<Message> sendCallback = new Callback<Message>() {

                    // Counts successful sends only; a failed send is never counted.
                    private int sentCount = 0;

                    @Override
                    public void onSuccess(Message message) {
                        handleMessageSent(message);
                    }

                    @Override
                    public void onProgress(Message message, int i) {
                        reportProgress(message, i);
                    }

                    @Override
                    public void onException(String s, String s1) {

                    }

                    protected void reportProgress(Message message, int progress) {

                    }

                    protected void handleMessageSent(Message sentMessage) {
                        if (isFragmentValid()) {
                            Log.d("ChatFragment", "sendMessage success");
                            sentCount++;
                            // Acts only when the successes reach the number of selected rows; for
                            // example, with 3 selected messages it acts after the third success.
                            // It then ends edit mode, resets the unread count and syncs the
                            // conversation.
                            if (sentCount == size) {
                                ChatHelper.getInstance().setEidtor(false);
                                conversation.resetUnreadCount();
                                ConversationHelper.syncConversation(conversation);
                                // With more than one recipient and no existing title, a title is
                                // built from the picked open ids.
                                if(openIds.size() > 1) {
                                    if(TextUtils.isEmpty(conversation.title())) {
                                        Long[] accountIds = new Long[openIds.size()];
                                        String title = ConversationHelper.buildTitle(openIds.toArray(accountIds));
                                        conversation.updateTitle(title, null, null);
                                    }
                                }
                                // Opens the new conversation in the single-chat screen, passing it
                                // as the session_conversation extra.
                                Intent intent = new Intent(getActivity(), SingleChatActivity.class);
                                intent.putExtra("session_conversation", conversation);
                                startActivity(intent);
                            }
                        }
                    }
                };
                for (ChatMessage item : selectMessages) {
                    if(item != null) {
                        MessageUtils.MessageType messageType = MessageUtils.MessageType.TEXT;
                        if(item.isAudioMessage()) {
                            messageType = MessageUtils.MessageType.AUDIO;
                        } else if(item.isImageMessage()) {
                            messageType = MessageUtils.MessageType.IMAGE;
                        }
                        MessageUtils.sendMessage(item.getMessage(), conversation,
                                sendCallback, messageType);
                    }
                }
            }
        };
        // createConversation takes an array, so the id list is copied into a Long array of the
        // same size.
        Long[] accountIds = new Long[openIds.size()];
        ConversationHelper.createConversation(openIds.toArray(accountIds), callback);
    }
}

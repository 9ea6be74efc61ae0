/*
 * Backs a ListView of mail search results with three row layouts: messages without meeting info,
 * meeting invitations with no status bits set that the user did not send, and invitations whose
 * status bits are set or that the user sent. getItemViewType sorts each ShortMessage by its
 * meeting info, the status bits under mask 496 and its sender address. It creates one renderer per
 * type on first use and caches it in a SparseArray, and getView then hands the row to that
 * renderer's bindView. The renderers read the adapter's message list, checked-id set, selection
 * mode and reminder preferences directly. Pressing accept, decline or tentative on an invitation
 * row rewrites the message's status bits, updates the calendar and local model, marks it read and
 * refreshes the list, which moves the row to the answered layout.
 */
package com.alibaba.cloudmail.messagelist;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.model.ModelManager;
import com.alibaba.alimei.model.ShortMessage;
import com.alibaba.cloudmail.AccountChecker;
import com.alibaba.cloudmail.Email;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.MailSyncManager;
import com.alibaba.cloudmail.activity.MessageListItemSearch;
import com.alibaba.cloudmail.activity.ViewFinder;
import com.alibaba.cloudmail.contacts.ContactController;
import com.alibaba.cloudmail.view.ContactCardPopup;
import com.android.common.content.CalendarContract;
import com.android.emailcommon.mail.j;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.m;
import com.aliyun.calendar.CalendarAsyncHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The adapter is also meant to be the list's scroll listener, so it can rebind rows when scrolling
 * stops. replaceMessages, addMessages and setMessages only change the data and never notify the
 * list, so callers must call notifyDataSetChanged afterwards.
 */
public final class MessageSearchListAdapter extends BaseAdapter implements AbsListView.OnScrollListener
{
    private Context context;

    private MessageSearchListAdapter.Callback callback;

    /**
     * Rows are read by position from this list. setMessages can install null, and getCount then
     * reports zero rows, so no row is bound from it.
     */
    private ArrayList<ShortMessage> messages;
    
    private HashMap <Long, Integer>reminderStates;
    
    /**
     * Ids of the messages the user has checked. The invite renderers test message.getId() against
     * this set to draw the photo mask and the pressed background. getCheckedIds returns this live
     * set itself.
     */
    private final HashSet<String> checkedIds;
    
    private int pendingCount;
    
    private ListView listView;

    /**
     * Handed to every bindView. In the invite renderers, when a keyword is present, value 3 sends
     * the sender text through m.a and value 2 sends the subject. Any other value leaves both as
     * plain text.
     */
    private int filterType;

    /**
     * An empty or null keyword skips the m.a step in the invite renderers. SearchItemType forwards
     * the keyword unchanged to bindMessage.
     */
    private String searchKeyword;
    
    private int lastViewType = 2;
    
    /**
     * Holds one renderer for each view type 0 to 2. getItemViewType creates an entry the first
     * time its type appears, and getView relies on that call having run before it looks up the
     * entry.
     */
    private SparseArray <ItemTypeRenderer>viewTypeRenderers;
    
    /**
     * Id of the message drawn with the pressed background in both invite layouts. It is compared
     * with String.equals, so a null value matches no row.
     */
    public String selectedMessageId;

    /**
     * Passed to each bindView as showCheckbox. Only SearchItemType forwards it, to
     * MessageListItemSearch.bindMessage.
     */
    private boolean showCheckboxes = false;

    /**
     * Latest value reported to onScrollStateChanged. It starts idle, before any scrolling has
     * happened.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Copied onto each row's SlideItemView.swipeable flag. It also decides whether the invite
     * renderers read reminderPrefs at all.
     */
    private boolean swipeEnabled = true; // 是否可以滑动

    /**
     * Private preferences file that maps a message id to a boolean reminder flag. Only the two
     * invite renderers read it.
     */
    private SharedPreferences reminderPrefs;

    private MailSyncManager mailSyncManager;

    private final AccountChecker accountManager;

    /**
     * While true, the photo and invite-button touch listeners return false and do not act on the
     * event. Checked rows also show the photo mask.
     */
    private boolean inSelectionMode; // true: 进入选择模式

    public static interface Callback {

    }

    /**
     * Base class for the three row renderers. It holds the owning adapter, the helpers that each
     * renderer instance reuses for every row it binds, and the fallback texts shown for a blank
     * sender, subject or location.
     */
    @SuppressLint("UseSparseArrays")
    private static abstract class ItemTypeRenderer
    {
        /**
         * One instance is reused for every row this renderer binds. Each bind passes that row's
         * meeting string to a, then reads DTSTART, DTEND and LOC through b.
         */
        protected j addressParser;
        
        /**
         * Static, so all renderers of all adapters in the process share one copy of each fallback
         * text.
         */
        static protected String noSenderText;

        static protected String noSubjectText;

        static protected String noLocationText;

        private static boolean stringsLoaded = false;

        /**
         * The owning adapter. Nested renderers read its private fields directly, such as messages,
         * context, swipeEnabled, inSelectionMode and reminderPrefs.
         */
        protected MessageSearchListAdapter adapter;

        private long lastTimestamp;

        private String cachedRelativeTime;
        
        /**
         * Used both by the invite button listener and by InviteUpdateThread to issue updates with
         * ContentValues.
         */
        protected com.aliyun.calendar.CalendarAsyncHandler calendarHelper;

        /**
         * Singleton for the adapter's context. bindView calls loadContactPhoto with it after
         * setting the default drawable.
         */
        protected ContactController contactController;
        
        protected ItemTypeRenderer(MessageSearchListAdapter adapter)
        {
            this.adapter = adapter;
            // The texts are fetched only by the first renderer built in the process, guarded by
            // the static stringsLoaded flag. Later renderers reuse them, even those built for
            // another adapter and context.
            if (!stringsLoaded)
            {
                noSenderText = this.adapter.context.getString(R.string.message_no_sender);
                noSubjectText = this.adapter.context.getString(R.string.message_no_subject);
                noLocationText = this.adapter.context.getString(R.string.no_location_label);
                stringsLoaded = true;
            }
            if(calendarHelper == null)
            {           
                calendarHelper = new CalendarAsyncHandler(this.adapter.context);
            }
            addressParser = new j(null);
            contactController = ContactController.getInstance(this.adapter.context);
        }

        /**
         * bind view with message
         */
        public abstract View bindView(int pos, View convertView, ViewGroup parent, boolean showCheckbox, int filterType, String searchKeyword);

        public String formatTimestamp(long timestamp)
        {
            // 时间戳与上次相同时复用缓存的文字
            if(lastTimestamp != timestamp)
            {
               // DateUtils phrases the time relative to the current moment. For example, a
               // timestamp from two hours ago is shown as a count of hours, not as a clock time.
               cachedRelativeTime = DateUtils.getRelativeTimeSpanString(adapter.context, timestamp).toString();
            }
            return cachedRelativeTime;
        }
    }

    /**
     * Starts with empty collections, so getCount is zero until messages are supplied. The reminder
     * flags are read from the private thread_topic_reminder preferences file.
     */
    public MessageSearchListAdapter(Context context, MessageSearchListAdapter.Callback callback,
            boolean showCheckboxes)
    {
        viewTypeRenderers = new SparseArray<ItemTypeRenderer>();
        messages = new ArrayList<ShortMessage>();
        reminderStates = new HashMap<Long,Integer>();
        checkedIds = new HashSet<String>();
        pendingCount = 0;
        this.context = context;
        this.callback = null;
        this.mailSyncManager = MailSyncManager.getInstance(context);
        this.accountManager = AccountChecker.getInstance(context);
        this.reminderPrefs = context.getSharedPreferences("thread_topic_reminder", Context.MODE_PRIVATE);
    }


    /**
     * Only stores the flag. Visible rows pick it up on their next bind, so the list has to be
     * notified before the change shows.
     */
    public void setShowCheckboxes(boolean showCheckboxes)
    {
        // 切换到选择模式
        this.showCheckboxes = showCheckboxes;
    }

    public void setFilterType(int filterType)
    {
        this.filterType = filterType;
    }

    /**
     * Like setFilterType, this only stores the value for the next bind of each row.
     */
    public void setSearchKeyword(String searchKeyword)
    {
        this.searchKeyword = searchKeyword;
    }
    
    public void setListView(ListView listView)
    {
        this.listView = listView;
    }

    public ArrayList<ShortMessage> getMessages()
    {
        return this.messages;
    }

    /**
     * Keeps the caller's list object itself rather than a copy. Later changes the caller makes
     * show up here, and replaceMessages or addMessages will modify the caller's list.
     */
    public void setMessages(ArrayList<ShortMessage> messages)
    {
        this.messages = messages;
    }
    
    /**
     * get view type
     */
    @Override
    public int getItemViewType(int position)
    {
        // Sorts the row into a type. Type 0 is a message with no meeting info. Type 2 is a meeting
        // whose status bits under mask 496 (0x1F0) are set, or whose sender is the current
        // account. Type 1 is any other meeting.
        ShortMessage message = (ShortMessage)messages.get(position);
        int viewType = 0;// default type

        if (message == null)
        {
            super.getItemViewType(position);
        }

        if (message.mMeetingInfo != null)
        {
            // Account.a is called with the result of Account.e, and the h field of its result is
            // taken as the user's own address. This runs on every call for a meeting row.
            String myAddress = Account.a(context, Account.e(context)).h;
            boolean isSelf = false;         
            // Any set bit under the mask sends the row straight to type 2 without comparing
            // addresses. For example, flags 64 give 64 & 496 = 64, which is nonzero.
            if (((message.mFlags) & 496) == 0)
            {
                if(myAddress != null)
                {
                    String address = message.mFromEmail;
                    if ((null == myAddress) || (null == address))
                    {
                        isSelf = false;
                    }
                    else {

                        // Takes the text between the angle brackets. For "Ann <x>" the indexes are
                        // 4 and 6, so "x" is compared. With no brackets both indexes are -1, and 0
                        // > -1 makes the whole string be compared. The same happens when only '<'
                        // is present.
                        int leftTagPos = address.indexOf('<');
                        int rightTagPos = address.indexOf('>');
                        if (leftTagPos + 1 > rightTagPos) {
                            isSelf = myAddress.equals(address);
                        } else {
                            if (myAddress.equals(address.subSequence(leftTagPos + 1, rightTagPos)))
                            {
                                isSelf = true;
                            }                         
                        } 
                    }    
                }
            
                if (isSelf)// 自己发出的会议邀请
                {
                    viewType = 2;
                }else{
                    viewType = 1;
                }
            }else{
                viewType = 2;
            }
        }
        
        // A renderer is created once per type and then reused for every row of that type. State
        // held on it, such as the touch listeners' pressed flag, is shared across those rows.
        if(viewTypeRenderers.get(viewType, null) == null){
            ItemTypeRenderer viewTypeRenderer = null;
            switch(viewType){
            case 0:
                viewTypeRenderer = new SearchItemType(this);    
                break;
            case 1:
                viewTypeRenderer = new InviteItemType(this);
                break;
            case 2:
                viewTypeRenderer = new ProcessedInviteItemType(this);
                break;
            }
            
            // Unreachable for types 0 to 2. It guards against a new type value being added without
            // a matching case.
            if(viewTypeRenderer == null){
                throw new IllegalStateException(
                        "invalidate email type, throw Exception!!!");
            }
            viewTypeRenderers.put(viewType, viewTypeRenderer);
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount()
    {
        // Must cover every value getItemViewType returns (0, 1 and 2). The ListView then recycles
        // a convertView only within its own type, and each renderer relies on that when it casts
        // the row tag to its own holder class.
        return 3;
    }
    
    @Override
    public int getCount()
    {
        // A null list counts as empty.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position)
    {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is simply the position, so an id does not stay with a message when the list
        // changes.
        return (position < 0 ? position : position);
    }

    /**
     * bind view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Calls getItemViewType first, which creates the renderer for the type if needed, and only
        // then reads the cache. The current checkbox, filter and keyword settings are passed on
        // every bind.
        return viewTypeRenderers.get(getItemViewType(position))
                .bindView(position, convertView, parent, showCheckboxes, filterType, searchKeyword);
    }

    /**
     * 替换消息列表
     * 
     * @param messages
     */
    public void replaceMessages(List<ShortMessage> messages)
    {
        // Clears and refills the existing list, keeping the same object. A null argument leaves
        // the adapter empty.
        this.messages.clear();
        if (messages != null)
        {
            this.messages.addAll(messages);
        }
    }

    
    /**
     * 追加消息列表
     * 
     * @param messages
     */
    public void addMessages(List<ShortMessage> messages)
    {
        // Appends at the end without filtering duplicates. A null argument changes nothing.
        if (messages != null)
        {
            this.messages.addAll(messages);
        }
    }

    public Set<String> getCheckedIds()
    {
        return checkedIds;
    }

    public boolean isChecked(String id)
    {
        return checkedIds.contains(id);
    }

    public void restoreCheckedState(Bundle savedInstanceState)
    {
        // Expects the Bundle to hold a String array under the MessageListAdapter.checkedItems key.
        // The set is cleared first, so only the restored ids stay checked.
        HashSet<String> checkedItems = checkedIds;
        checkedItems.clear();
        String checkedItemIds[] = savedInstanceState
                .getStringArray("com.alibaba.alimei.messagelist.MessageListAdapter.checkedItems");
        for (String checkedItemId : checkedItemIds)
        {
            checkedItems.add(checkedItemId);
        }
    }


    /**
     * onScroll
     */
    @Override
    public void onScroll(AbsListView
    view, int
    firstVisibleItem, int
    visibleItemCount, int
    totalItemCount)
    {
    }

    /**
     * onScrollStateChanged
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Each return to SCROLL_STATE_IDLE calls notifyDataSetChanged, so the visible rows are
        // rebound with current data. Other states only record the value.
        this.scrollState = scrollState;
        if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            notifyDataSetChanged();
        }
    }

    /**
     * Renders type 0 rows, which are messages without meeting info. All field binding is handed to
     * MessageListItemSearch.bindMessage.
     */
    public final static class SearchItemType extends ItemTypeRenderer
    {
        public SearchItemType(MessageSearchListAdapter adapter)
        {
            super(adapter);
        }

        public final class SearchViewHolder
        {
            public MessageListItemSearch messageItemView;
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent, boolean showCheckbox,
                int filterType, String searchKeyword)
        {
            View itemView = convertView;
            SearchViewHolder sharedHolder = new SearchViewHolder();
            if (itemView == null)
            {
                // The inflated root is cast to SlideItemView, so the layout's root must be that
                // class. In this renderer the swipe flag is applied only when a row is inflated.
                itemView = View.inflate(this.adapter.context, R.layout.message_search_list_item,
                        null);

                SearchViewHolder holder = new SearchViewHolder();
                ((SlideItemView)itemView).swipeable = adapter.swipeEnabled;
                // The holder keeps the slide view's content child, so rebinding a recycled row
                // needs no lookup.
                holder.messageItemView = (MessageListItemSearch)((SlideItemView)itemView).getContentView();

                itemView.setTag(holder);
            }

            // A recycled view reaches this renderer only for type 0, because getViewTypeCount
            // keeps the types apart. Its tag is therefore a SearchViewHolder.
            sharedHolder = (SearchViewHolder)itemView.getTag();
            ShortMessage message = (ShortMessage)this.adapter.messages.get(position);
            // Storing the message under message_data_tag lets code that holds only the row view
            // find its message.
            itemView.setTag(R.id.message_data_tag, message);
            // The keyword and filterType are passed in the opposite order from this method's own
            // parameters.
            MessageListItemSearch.bindMessage(this.adapter.context, message,
                    sharedHolder.messageItemView, showCheckbox, searchKeyword, filterType, 1);
            return itemView;
        }
    }

    /**
     * 已经处理过的会议邀请, 类似“回复”后的会议邀请邮件
     */
    public final static class ProcessedInviteItemType extends ItemTypeRenderer
    {
        /**
         * Renders type 2 rows: invitations with a status bit set, or sent by the user, shown
         * without response buttons. The status icon shows which of accept (64), decline (128) or
         * tentative (256) is recorded.
         */
        public ProcessedInviteItemType(MessageSearchListAdapter eachParentAdapter)
        {
            super(eachParentAdapter);
        }
        
        /**
         * Keeps the child views of one inflated row. It is created once per inflation and stored
         * as the row's plain tag.
         */
        public final class ProcessedInviteViewHolder
        {
            View itemView;

            ImageView contactPhoto;

            ImageView contactPhotoMask;

            ImageView starIcon;

            ImageView readStatusIcon;

            TextView senderText;

            ImageView attachmentIcon;

            ImageView reminderIcon;

            ImageView acceptStatusIcon;

            ImageView replyStateIcon;

            TextView dateText;

            TextView subjectText;

            TextView locationText;

            TextView timeText;

            ImageView leftItemView;

            ImageView rightItemView;

            TextView mailNumberText;
        }

        /**
         * 用于打开联系人详情界面
         */
        private View.OnTouchListener touchListener = new View.OnTouchListener()
        {
            // One flag shared by every contact photo this renderer binds. It is set on ACTION_DOWN
            // and checked again on ACTION_UP, so a press that slides off the photo before release
            // opens nothing.
            private boolean pressed;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // In selection mode, returning false passes the event on to other handlers and no
                // contact card opens.
                if (adapter.inSelectionMode)
                {
                    return false;
                }
                final int action = event.getAction();

                // Screen coordinates are passed to ViewFinder.isInView together with the view
                // itself.
                final float x = event.getRawX();
                final float y = event.getRawY();

                switch (action)
                {
                case MotionEvent.ACTION_DOWN:
                    this.pressed = ViewFinder.isInView(v, x, y);
                    break;

                case MotionEvent.ACTION_UP:
                    if (this.pressed)
                    {
                        this.pressed = ViewFinder.isInView(v, x, y);
                        if (this.pressed)
                        {
                            // 打开联系人详情界面
                            ShortMessage m = (ShortMessage)v.getTag(R.id.item_data_tag);
                            // The message comes from the item_data_tag that bindView sets on every
                            // bind, so it is always the row's current message. The card uses the
                            // email address when there is no display name.
                            String name = m.mFromName;
                            if (TextUtils.isEmpty(name))
                            {
                                name = m.mFromEmail;
                            }
                            new ContactCardPopup(v.getContext(), v, m.mFromEmail, name)
                                    .show();
                        }
                    }
                    break;
                }
                // Returning true consumes every event on the photo, including MOVE and CANCEL, so
                // a tap there is not also taken as a tap on the row.
                return true;
            }
        };
        
        /**
         * bind View
         */
        @Override
        public View bindView(int position, View convertView, ViewGroup parent, boolean showCheckbox,
                int filterType, String searchKeyword)
        {
            View itemView = convertView;

            ProcessedInviteViewHolder sharedHolder = null;
            // A null convertView means a new row: the processed layout is inflated and every child
            // is cached in a holder. Recycled rows reuse that holder.
            if (convertView == null)
            {
                itemView = View.inflate(this.adapter.context,
                    R.layout.alm_message_invite_processed_layout, null);

                ProcessedInviteViewHolder holder = new ProcessedInviteViewHolder();
                holder.itemView = itemView.findViewById(R.id.middle_item_view);
                holder.contactPhoto = (ImageView)itemView.findViewById(R.id.alm_contact_photo);
                holder.contactPhotoMask = (ImageView)itemView
                        .findViewById(R.id.alm_contact_photo_mask);
                holder.starIcon = (ImageView)itemView.findViewById(R.id.alm_star);
                holder.readStatusIcon = (ImageView)itemView.findViewById(R.id.read_status);
                holder.senderText = (TextView)itemView.findViewById(R.id.sender);
                holder.attachmentIcon = (ImageView)itemView.findViewById(R.id.paperclip);
                holder.reminderIcon = (ImageView)itemView.findViewById(R.id.reminder);
                holder.acceptStatusIcon = (ImageView)itemView.findViewById(R.id.accept_status);
                holder.replyStateIcon = (ImageView)itemView.findViewById(R.id.reply_state);
                holder.dateText = (TextView)itemView.findViewById(R.id.date);
                holder.subjectText = (TextView)itemView.findViewById(R.id.subject);
                holder.locationText = (TextView)itemView.findViewById(R.id.location);
                holder.timeText = (TextView)itemView.findViewById(R.id.time);
                holder.leftItemView = (ImageView)itemView.findViewById(R.id.left_item_view);
                holder.rightItemView = (ImageView)itemView.findViewById(R.id.right_item_view);

                // The listener is attached once per inflated row. It reads the current message
                // from the photo's item_data_tag, which is reset on each bind.
                holder.contactPhoto.setOnTouchListener(this.touchListener);
                holder.mailNumberText = (TextView)itemView.findViewById(R.id.mail_number);

                itemView.setTag(holder);
            }

            sharedHolder = (ProcessedInviteViewHolder)itemView.getTag();
            ((SlideItemView)itemView).swipeable = adapter.swipeEnabled;
            ShortMessage message = (ShortMessage)this.adapter.messages.get(position);
            itemView.setTag(R.id.message_data_tag, message);

            // 设置星标的状态
            if (message.mFavorite == 1)
            {
                sharedHolder.starIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                sharedHolder.starIcon.setVisibility(View.GONE);
            }

            // A size above 1 shows the count badge, for example "3" for three messages. A single
            // message hides the badge.
            if (message.size() > 1)
            {
                sharedHolder.mailNumberText.setText(String.valueOf(message.size()));
                sharedHolder.mailNumberText.setVisibility(View.VISIBLE);
            }
            else
            {
                sharedHolder.mailNumberText.setVisibility(View.GONE);
            }

            // 读取未读状态
            final boolean read = (message.mRead == 1);
            // Fake bold on the paints marks unread rows. Both branches set the flag because a
            // recycled view keeps the previous row's paint state.
            TextPaint senderPaint = sharedHolder.senderText.getPaint();
            TextPaint subjectPaint = sharedHolder.subjectText.getPaint();

            // 未读设置为粗体
            if (read)
            {
                senderPaint.setFakeBoldText(false);
                subjectPaint.setFakeBoldText(false);
                sharedHolder.readStatusIcon.setVisibility(View.GONE);
            }
            else
            {
                senderPaint.setFakeBoldText(true);
                subjectPaint.setFakeBoldText(true);
                sharedHolder.readStatusIcon.setVisibility(View.VISIBLE);
            }

            String urlJson = message.mMeetingInfo;
            String eventTime = null;
            String eventLocation = null;
            if (urlJson != null)
            {
                // 解析会议信息
                addressParser.a(urlJson);
                // DTSTART and DTEND read through b must be decimal millisecond strings, or
                // Long.valueOf throws NumberFormatException. A one-hour meeting is shown as "3月5日
                // 09:30-3月5日 10:30", where kk gives hours 01 to 24.
                long dtStart = Long.valueOf(addressParser.b("DTSTART"));
                String stStart = DateFormat.format("M月d日 kk:mm", dtStart).toString();

                long dtEnd = Long.valueOf(addressParser.b("DTEND"));
                String stEnd = DateFormat.format("M月d日 kk:mm", dtEnd).toString();

                // LOC may be empty or missing, and then noLocationText is shown instead.
                eventLocation = addressParser.b("LOC");
                eventTime = stStart + "-" + stEnd;
                sharedHolder.timeText.setText(eventTime);
            }
            if (TextUtils.isEmpty(eventLocation))
            {
                eventLocation = noLocationText;
            }
            sharedHolder.locationText.setText(eventLocation);

            // The mask shows only when selection mode is on and this id is checked. Otherwise it
            // is hidden, so a recycled row does not keep a stale mask.
            if (adapter.inSelectionMode && (adapter.isChecked(message.getId())))
            {
                // 选择模式, 显示选择状态图标
                sharedHolder.contactPhotoMask.setVisibility(View.VISIBLE);
            }
            else
            {
                sharedHolder.contactPhotoMask.setVisibility(View.GONE);
            }

            int drawableId = R.drawable.alm_default_contact_photo;
            int isReminder = 0;

            String fromAddress = message.mFromEmail;

            if(adapter.swipeEnabled)
            {            
                // Reminder flags are read only while swiping is enabled, keyed by the message id.
                isReminder = adapter.reminderPrefs.getBoolean(message.getId(), false) == true ? 1 : 0;
            }

            // The OR writes onto the ShortMessage itself. With mReminder 0 and a stored true it
            // becomes 1, and nothing in this method sets it back to 0.
            message.mReminder = message.mReminder | isReminder;

            sharedHolder.contactPhoto.setTag(R.id.item_data_tag, message);
            // The default drawable is set first, so a recycled row starts from it rather than from
            // the previous sender's picture.
            sharedHolder.contactPhoto.setImageResource(drawableId);
            contactController.loadContactPhoto(sharedHolder.contactPhoto, fromAddress);

            // 设置闹铃图标是否显示
            sharedHolder.reminderIcon.setVisibility((message.mReminder == 1) ? View.VISIBLE : View.GONE);

            // 设置发件人
            sharedHolder.senderText.setText(TextUtils.isEmpty(message.mFromName) ? message.mFromEmail
                    : message.mFromName);

            // 设置主题
            sharedHolder.subjectText.setText(TextUtils.isEmpty(message.mSubject) ? noSubjectText
                    : message.mSubject);

            // 设置是否有附件
            sharedHolder.attachmentIcon.setVisibility(message.mHasAttachment == 1 ? View.VISIBLE
                    : View.GONE);

            // 设置是否有回复或转发的标志
            if ((message.mFlags & 0x40000L) != 0)
            {
                // Bit 0x40000 is tested before 0x80000, so a message with both bits shows the
                // reply token.
                sharedHolder.replyStateIcon.setVisibility(View.VISIBLE);
                sharedHolder.replyStateIcon.setImageResource(R.drawable.alm_reply_token);
            }
            else if ((message.mFlags & 0x80000L) != 0)
            {
                sharedHolder.replyStateIcon.setVisibility(View.VISIBLE);
                sharedHolder.replyStateIcon.setImageResource(R.drawable.alm_forward_token);
            }
            else
            {
                sharedHolder.replyStateIcon.setVisibility(View.GONE);
            }

            // 设置时间显示
            sharedHolder.dateText.setText(this.formatTimestamp(message.mTimeStamp));
            
            //设置右侧接受状态
            int resId = 0;
            // Only an exact value under the 496 mask maps to an icon: 64 for accept, 128 for
            // decline, 256 for tentative. Any other combination, such as 64|128 = 192 or 16 alone,
            // leaves resId 0 and hides the icon.
            switch((int)(message.mFlags)&496){
            case 64:
                resId = R.drawable.alm_email_accept_token;
                break;
            case 128:
                resId = R.drawable.alm_email_decline_token;
                break;
            case 256:
                resId = R.drawable.alm_email_tentative_token;
                break;
            }
            // setImageResource(0) drops the previous row's image before the view is hidden.
            sharedHolder.acceptStatusIcon.setImageResource(resId);
            sharedHolder.acceptStatusIcon.setVisibility(resId == 0 ? View.GONE: View.VISIBLE);          

            // 设置左侧已读框
            if (read)
            {
                sharedHolder.leftItemView.setImageResource(R.drawable.alm_token_read);
            }
            else
            {
                sharedHolder.leftItemView.setImageResource(R.drawable.alm_token_unread);
            }

            // 设置右侧闹铃框
            if (message.mReminder == 1)
            {
                sharedHolder.rightItemView.setImageResource(R.drawable.alm_reminder);
            }
            else
            {
                sharedHolder.rightItemView.setImageResource(R.drawable.alm_calendar_reminder);
            }

            // Both the selected id and the checked set choose the pressed background. The checked
            // test runs last, so it overrides the selector even on a row that is not selected.
            if (message.getId().equals(adapter.selectedMessageId))
            {
                sharedHolder.itemView.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
            }
            else
            {
                sharedHolder.itemView.setBackgroundResource(R.drawable.new_conversation_read_selector);
            }
            // 根据当前邮件所处的选择状态设置邮件的背景
            if (adapter.isChecked(message.getId()))
            {
                sharedHolder.itemView.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
            }

            
            // 通过searchKeyword进行关键字码标
            if (TextUtils.isEmpty(searchKeyword))
            {
                // Without a keyword, the final sender and subject come from these helpers and
                // replace the plain values set earlier. When the sender has neither a name nor an
                // email address, noSenderText is shown.
                CharSequence fromNameCs = getSenderDisplayName(message);
                CharSequence subjectCs = getSubjectDisplayName(message);

                if (!TextUtils.isEmpty(fromNameCs))
                {
                    sharedHolder.senderText.setText(fromNameCs);
                }
                else
                {
                    sharedHolder.senderText.setText(noSenderText);
                }
                if (!TextUtils.isEmpty(subjectCs))
                {
                    sharedHolder.subjectText.setText(subjectCs);
                }
                else
                {
                    sharedHolder.subjectText.setText(noSubjectText);
                }
            }
            else
            {
                String fromName = getSenderDisplayName(message);
                String subject = getSubjectDisplayName(message);
                CharSequence fromNameCs = fromName;
                CharSequence subjectCs = subject;

                if (filterType == 3)// search from field
                {
                    // m.a receives the plain text and the keyword, and whatever CharSequence it
                    // returns is displayed as is. At most one field goes through it, since
                    // filterType holds a single value.
                    fromNameCs = m.a(fromName, searchKeyword);
                }

                if (filterType == 2)// search subject field
                {
                    subjectCs = m.a(subject, searchKeyword);
                }

                if (!TextUtils.isEmpty(fromNameCs))
                {
                    sharedHolder.senderText.setText(fromNameCs);
                }
                else
                {
                    sharedHolder.senderText.setText(noSenderText);
                }
                if (!TextUtils.isEmpty(subjectCs))
                {
                    sharedHolder.subjectText.setText(subjectCs);
                }
                else
                {
                    sharedHolder.subjectText.setText(noSubjectText);
                }
            }
            return itemView;
        }

        
        /**
         * Uses the name first and the email second. It can return empty or null when both are
         * missing, and the caller then shows noSenderText.
         */
        private String getSenderDisplayName(ShortMessage message)
        {
            String name = message.mFromName;
            if (TextUtils.isEmpty(name))
            {
                name = message.mFromEmail;
            }
            return name;
        }

        /**
         * A blank subject becomes noSubjectText, so the subject line is never left blank.
         */
        private String getSubjectDisplayName(ShortMessage message)
        {
            String subject;
            if (TextUtils.isEmpty(message.mSubject))
            {
                subject = noSubjectText;
            }
            else
            {
                subject = message.mSubject;
            }
            return subject;
        }
    }

    /**
     * 未处理过的会议邀请
     */
    private final static class InviteItemType extends ItemTypeRenderer
    {
        /**
         * Renders type 1 rows: invitations with no status bit set whose sender is not the current
         * account. They add accept, decline and tentative buttons driven by inviteButtonListener.
         */
        public InviteItemType(MessageSearchListAdapter eachParentAdapter)
        {
            super(eachParentAdapter);
        }

        /**
         * Holds the same child views as the processed holder, plus the invite-status group and the
         * three response buttons.
         */
        public final class InviteViewHolder
        {
            View itemView;

            ImageView contactPhoto;

            ImageView contactPhotoMask;

            ImageView starIcon;

            ImageView readStatusIcon;

            TextView senderText;

            ImageView attachmentIcon;

            ImageView reminderIcon;

            ImageView acceptStatusIcon;

            ImageView replyStateIcon;

            TextView dateText;

            TextView subjectText;

            TextView locationText;

            TextView timeText;

            ImageView leftItemView;

            ImageView rightItemView;

            ViewGroup inviteStatusGroup;

            TextView acceptButton;

            TextView declineButton;

            TextView tentativeButton;

            TextView mailNumberText;
        }

        /**
         * 用于打开联系人详情界面
         */
        private View.OnTouchListener touchListener = new View.OnTouchListener()
        {
            // Shared by every contact photo this renderer binds. It follows the same
            // press-then-release check as the processed renderer's photo listener.
            private boolean pressed;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (adapter.inSelectionMode)
                {
                    return false;
                }
                final int action = event.getAction();

                final float x = event.getRawX();
                final float y = event.getRawY();

                switch (action)
                {
                case MotionEvent.ACTION_DOWN:
                    this.pressed = ViewFinder.isInView(v, x, y);
                    break;

                case MotionEvent.ACTION_UP:
                    if (this.pressed)
                    {
                        this.pressed = ViewFinder.isInView(v, x, y);
                        if (this.pressed)
                        {
                            // 打开联系人详情界面
                            ShortMessage m = (ShortMessage)v.getTag(R.id.item_data_tag);
                            String name = m.mFromName;
                            if (TextUtils.isEmpty(name))
                            {
                                name = m.mFromEmail;
                            }
                            new ContactCardPopup(v.getContext(), v, m.mFromEmail, name)
                                    .show();
                        }
                    }
                    break;
                }
                return true;
            }
        };

        /**
         * 接受或拒绝会议邀请的按钮
         */
        private View.OnTouchListener inviteButtonListener = new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // In selection mode the buttons neither change their image nor record an answer.
                if (adapter.inSelectionMode)
                {
                    return false;
                }
                // status and textId stay 0 unless the action is ACTION_UP on one of the three
                // buttons. For any action not listed below, imgId stays 0 and the button's top
                // drawable is cleared at the end.
                int status = 0;
                int imgId = 0;
                int textId = 0;

                int btnId = v.getId();
                // bindView sets the message as each button's plain tag, so the listener acts on
                // the message the row currently shows.
                final ShortMessage tag = (ShortMessage)v.getTag();

                int action = event.getAction();
                switch (btnId)
                {
                case R.id.alm_invite_accept:
                    switch (action)
                    {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        imgId = R.drawable.alm_event_accept_hover;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Status codes 1, 2 and 4 are sent as attendeeStatus and later mapped to
                        // flag bits 64, 128 and 256.
                        status = 1;
                        imgId = R.drawable.alm_event_accept;
                        textId = R.string.message_view_invite_toast_yes;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        imgId = R.drawable.alm_event_accept;
                        break;
                    }
                    break;

                case R.id.alm_invite_decline:
                    switch (action)
                    {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        imgId = R.drawable.alm_event_decline_hover;
                        break;
                    case MotionEvent.ACTION_UP:
                        status = 2;
                        imgId = R.drawable.alm_event_decline;
                        textId = R.string.message_view_invite_toast_no;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        imgId = R.drawable.alm_event_decline;
                        break;
                    }
                    break;

                case R.id.alm_invite_tentative:
                    switch (action)
                    {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        imgId = R.drawable.alm_event_maybe_hover;
                        break;
                    case MotionEvent.ACTION_UP:
                        status = 4;
                        imgId = R.drawable.alm_event_maybe;
                        textId = R.string.message_view_invite_toast_maybe;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        imgId = R.drawable.alm_event_maybe;
                        break;
                    }
                    break;
                }

                // Only a release commits the answer. DOWN, MOVE and CANCEL just swap the button
                // image between its hover and normal forms.
                if (action == MotionEvent.ACTION_UP)
                {
                    ContentValues values = new ContentValues();
                    // The user's address is the h field of Account.a's result, looked up through
                    // Email.app rather than the adapter's context.
                    String myAddress = Account.a(Email.app, Account.e(Email.app)).h;
                    values.put("calendarId", tag.mCalendarServerId);
                    values.put("attendeeEmail", myAddress);
                    values.put("attendeeStatus", status);
                    // 更新日历参与状态
                    calendarHelper.startUpdate(0, null, CalendarContract.a.b, values, null, null, 0L);
                    
                    // 更新数据库
                    ContentValues otherValues = new ContentValues();
                    // Maps the status to the bit that getItemViewType and both status icons read:
                    // 1 becomes 64, 2 becomes 128 and 4 becomes 256.
                    long flag = 0L; 
                    switch(status){
                    case 1:     
                        flag = 64L;
                        break;
                    case 2:
                        flag = 128L;
                        break;
                    case 4:
                        flag = 256L;
                        break;     
                    }

                    // Clears every bit under the 496 mask and sets the new one. For example,
                    // mFlags 0x40040 (reply bit plus accept) answered tentative gives 256 |
                    // (0x40040 & ~0x1F0) = 256 | 0x40000 = 0x40100.
                    flag = flag | ((int)tag.mFlags & (~496));
                    // The flag must be written back before notifyDataSetChanged. The next
                    // getItemViewType then sees a set status bit and returns 2, so the row is
                    // rebound by ProcessedInviteItemType and the buttons disappear.
                    tag.mFlags = flag;

                    // The model is updated by server id, so the message must carry mServerId.
                    ModelManager.getInstance(adapter.context).getMailItemModel().modifyMailItemFlagByServerId(tag.mServerId, flag);

                    otherValues.put("flags", flag);
                    adapter.notifyDataSetChanged();
                    
                    // The provider update runs on its own thread with a copy of otherValues, which
                    // holds only the flags.
                    new InviteUpdateThread(tag, otherValues).start();
                    
                    HashSet<String> serverId = new HashSet<String>();
                    serverId.add(tag.mServerId);
                    // An answer also marks the message read, both through the sync manager for its
                    // mailbox and in the local model. The list is then notified a second time.
                    MailSyncManager.getInstance(adapter.context).setMessagesRead(true, tag.mMailboxKey,
                            serverId, false);
                    ModelManager.getInstance(adapter.context).getMailItemModel().modifyMailItemReadByServerId(tag.mServerId, true);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(adapter.context.getApplicationContext(), textId, Toast.LENGTH_SHORT).show();
                }

                ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(0, imgId, 0, 0);
                // Returning true consumes the whole gesture on the button, so the row does not
                // also receive the tap.
                return true;
            }
        };

        /**
         * bind view message
         */
        @Override
        public View bindView(int position, View convertView, ViewGroup parent, boolean showCheckbox,
                int filterType, String searchKeyword)
        {
            View itemView = convertView;

            InviteViewHolder sharedHolder = null;
            if (itemView == null)
            {
                // Type 1 rows inflate alm_invite_email. All three buttons share one
                // inviteButtonListener, which tells them apart by view id.
                itemView = View.inflate(this.adapter.context, R.layout.alm_invite_email, null);

                InviteViewHolder holder = new InviteViewHolder();
                holder.itemView = itemView.findViewById(R.id.middle_item_view);
                holder.contactPhoto = (ImageView)itemView.findViewById(R.id.alm_contact_photo);
                holder.contactPhotoMask = (ImageView)itemView
                        .findViewById(R.id.alm_contact_photo_mask);
                holder.starIcon = (ImageView)itemView.findViewById(R.id.alm_star);
                holder.readStatusIcon = (ImageView)itemView.findViewById(R.id.read_status);
                holder.senderText = (TextView)itemView.findViewById(R.id.sender);
                holder.attachmentIcon = (ImageView)itemView.findViewById(R.id.paperclip);
                holder.reminderIcon = (ImageView)itemView.findViewById(R.id.reminder);
                holder.acceptStatusIcon = (ImageView)itemView.findViewById(R.id.accept_status);
                holder.replyStateIcon = (ImageView)itemView.findViewById(R.id.reply_state);
                holder.dateText = (TextView)itemView.findViewById(R.id.date);
                holder.subjectText = (TextView)itemView.findViewById(R.id.subject);
                holder.locationText = (TextView)itemView.findViewById(R.id.location);
                holder.timeText = (TextView)itemView.findViewById(R.id.time);
                holder.leftItemView = (ImageView)itemView.findViewById(R.id.left_item_view);
                holder.rightItemView = (ImageView)itemView.findViewById(R.id.right_item_view);
                holder.inviteStatusGroup = (ViewGroup)itemView.findViewById(R.id.invite_status);
                holder.acceptButton = (TextView)itemView.findViewById(R.id.alm_invite_accept);
                holder.declineButton = (TextView)itemView.findViewById(R.id.alm_invite_decline);
                holder.tentativeButton = (TextView)itemView.findViewById(R.id.alm_invite_tentative);

                holder.contactPhoto.setOnTouchListener(this.touchListener);
                holder.acceptButton.setOnTouchListener(this.inviteButtonListener);
                holder.declineButton.setOnTouchListener(this.inviteButtonListener);
                holder.tentativeButton.setOnTouchListener(this.inviteButtonListener);
                holder.mailNumberText = (TextView)itemView.findViewById(R.id.mail_number);

                itemView.setTag(holder);
            }

            sharedHolder = (InviteViewHolder)itemView.getTag();
            ((SlideItemView)itemView).swipeable = adapter.swipeEnabled;
            ShortMessage message = (ShortMessage)this.adapter.messages.get(position);
            itemView.setTag(R.id.message_data_tag, message);
            // The message is reset on each button every bind, so after recycling the buttons act
            // on the row's new message.
            sharedHolder.acceptButton.setTag(message);
            sharedHolder.declineButton.setTag(message);
            sharedHolder.tentativeButton.setTag(message);

            // 设置星标的状态
            if (message.mFavorite == 1)
            {
                sharedHolder.starIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                sharedHolder.starIcon.setVisibility(View.GONE);
            }

            if (message.size() > 1)
            {
                sharedHolder.mailNumberText.setText(String.valueOf(message.size()));
                sharedHolder.mailNumberText.setVisibility(View.VISIBLE);
            }
            else
            {
                sharedHolder.mailNumberText.setVisibility(View.GONE);
            }

            // 设置右侧接受状态
            int imgId = 0;
            // Uses the same exact-value mapping as the processed renderer. A row classified as
            // type 1 has no status bit set, so imgId stays 0 and the icon is hidden.
            switch((int)message.mFlags & 496){
            case 64:
                imgId = R.drawable.alm_email_accept_token;
                break;
            case 128:
                imgId = R.drawable.alm_email_decline_token;
                break;
            case 256:
                imgId = R.drawable.alm_email_tentative_token;
                break;
            }
            sharedHolder.acceptStatusIcon.setImageResource(imgId);
            sharedHolder.acceptStatusIcon.setVisibility(imgId == 0 ? View.GONE: View.VISIBLE); 
            
            // 读取未读状态
            final boolean read = (message.mRead == 1);
            TextPaint senderPaint = sharedHolder.senderText.getPaint();
            TextPaint subjectPaint = sharedHolder.subjectText.getPaint();

            // 未读设置为粗体
            if (read)
            {
                senderPaint.setFakeBoldText(false);
                subjectPaint.setFakeBoldText(false);
                sharedHolder.readStatusIcon.setVisibility(View.GONE);
            }
            else
            {
                senderPaint.setFakeBoldText(true);
                subjectPaint.setFakeBoldText(true);
                sharedHolder.readStatusIcon.setVisibility(View.VISIBLE);
            }

            String urlJson = message.mMeetingInfo;
            String eventTime = null;
            String eventLocation = null;
            if (urlJson != null)
            {
                // 解析会议信息
                addressParser.a(urlJson);
                // Parsed the same way as in ProcessedInviteItemType. A missing or non-numeric
                // DTSTART or DTEND makes Long.valueOf throw.
                long dtStart = Long.valueOf(addressParser.b("DTSTART"));
                String stStart = DateFormat.format("M月d日 kk:mm", dtStart).toString();

                long dtEnd = Long.valueOf(addressParser.b("DTEND"));
                String stEnd = DateFormat.format("M月d日 kk:mm", dtEnd).toString();

                eventLocation = addressParser.b("LOC");
                eventTime = stStart + "-" + stEnd;
                sharedHolder.timeText.setText(eventTime);
            }
            if (TextUtils.isEmpty(eventLocation))
            {
                eventLocation = noLocationText;
            }
            sharedHolder.locationText.setText(eventLocation);

            // getItem returns the same list element as message above.
            ShortMessage item = (ShortMessage)this.adapter.getItem(position);
            if (adapter.inSelectionMode && (adapter.isChecked(item.getId())))
            {
                // 选择模式, 显示选择状态图标
                sharedHolder.contactPhotoMask.setVisibility(View.VISIBLE);
            }
            else
            {
                sharedHolder.contactPhotoMask.setVisibility(View.GONE);
            }

            int drawableId = R.drawable.alm_default_contact_photo;
            int isReminder = 0;
            // Reminder handling matches the processed renderer: it is read only while swiping is
            // enabled, and the OR writes onto the message.
            if(adapter.swipeEnabled)
            {
                isReminder = adapter.reminderPrefs.getBoolean(message.getId(), false) == true ? 1 : 0;
            }
            message.mReminder = message.mReminder | isReminder;

            String fromAddress = message.mFromEmail;

            sharedHolder.contactPhoto.setTag(R.id.item_data_tag, message);
            sharedHolder.contactPhoto.setImageResource(drawableId);
            contactController.loadContactPhoto(sharedHolder.contactPhoto, fromAddress);

            // 设置闹铃图标是否显示
            sharedHolder.reminderIcon.setVisibility((message.mReminder == 1) ? View.VISIBLE : View.GONE);

            // 设置发件人
            sharedHolder.senderText.setText(TextUtils.isEmpty(message.mFromName) ? message.mFromEmail
                    : message.mFromName);

            // 设置主题
            sharedHolder.subjectText.setText(TextUtils.isEmpty(message.mSubject) ? noSubjectText
                    : message.mSubject);

            // 设置是否有附件
            sharedHolder.attachmentIcon.setVisibility(message.mHasAttachment == 1 ? View.VISIBLE
                    : View.GONE);

            // 设置是否有回复或转发的标志
            if ((message.mFlags & 0x40000L) != 0)
            {
                sharedHolder.replyStateIcon.setVisibility(View.VISIBLE);
                sharedHolder.replyStateIcon.setImageResource(R.drawable.alm_reply_token);
            }
            else if ((message.mFlags & 0x80000L) != 0)
            {
                sharedHolder.replyStateIcon.setVisibility(View.VISIBLE);
                sharedHolder.replyStateIcon.setImageResource(R.drawable.alm_forward_token);
            }
            else
            {
                sharedHolder.replyStateIcon.setVisibility(View.GONE);
            }

            // 设置时间显示
            sharedHolder.dateText.setText(this.formatTimestamp(message.mTimeStamp));

            // 设置左侧已读框
            if (read)
            {
                sharedHolder.leftItemView.setImageResource(R.drawable.alm_token_read);
            }
            else
            {
                sharedHolder.leftItemView.setImageResource(R.drawable.alm_token_unread);
            }

            // 设置右侧闹铃框
            if (message.mReminder == 1)
            {
                sharedHolder.rightItemView.setImageResource(R.drawable.alm_reminder);
            }
            else
            {
                sharedHolder.rightItemView.setImageResource(R.drawable.alm_calendar_reminder);
            }

            // The selected background is set first and the checked background last, so a checked
            // row always shows pressed.
            if (message.getId().equals(adapter.selectedMessageId))
            {
                sharedHolder.itemView.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
            }
            else
            {
                sharedHolder.itemView
                        .setBackgroundResource(R.drawable.new_conversation_read_selector);
            }
            // 根据当前邮件所处的选择状态设置邮件的背景
            if (adapter.isChecked(message.getId()))
            {
                sharedHolder.itemView.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
            }
            
            // The sender and subject fallbacks are computed inline here. They give the same
            // results as the processed renderer's helper methods.
            String fromName = TextUtils.isEmpty(message.mFromName) ? message.mFromEmail : message.mFromName;
            String subject = TextUtils.isEmpty(message.mSubject) ? noSubjectText : message.mSubject;
            if (TextUtils.isEmpty(searchKeyword))
            {
                CharSequence fromNameCs = fromName;
                CharSequence subjectCs = subject;

                if (!TextUtils.isEmpty(fromNameCs))
                {
                    sharedHolder.senderText.setText(fromNameCs);
                }
                else
                {
                    sharedHolder.senderText.setText(noSenderText);
                }
                if (!TextUtils.isEmpty(subjectCs))
                {
                    sharedHolder.subjectText.setText(subjectCs);
                }
                else
                {
                    sharedHolder.subjectText.setText(noSubjectText);
                }
            }
            else
            {
                CharSequence fromNameCs = fromName;
                CharSequence subjectCs = subject;

                if (filterType == 3)// search from field
                {
                    fromNameCs = m.a(fromName, searchKeyword);
                }

                if (filterType == 2)// search subject field
                {
                    subjectCs = m.a(subject, searchKeyword);
                }

                if (!TextUtils.isEmpty(fromNameCs))
                {
                    sharedHolder.senderText.setText(fromNameCs);
                }
                else
                {
                    sharedHolder.senderText.setText(noSenderText);
                }
                if (!TextUtils.isEmpty(subjectCs))
                {
                    sharedHolder.subjectText.setText(subjectCs);
                }
                else
                {
                    sharedHolder.subjectText.setText(noSubjectText);
                }
            }
            return itemView;
        }

        /**
         * Runs the provider update of a message's flags once, away from the UI thread, using the
         * values built by the button listener.
         */
        final class InviteUpdateThread extends Thread
        {
            private ContentValues values;

            private WeakReference<ShortMessage> messgeRef;

            public InviteUpdateThread(ShortMessage messge, ContentValues values)
            {
                super();
                // The ContentValues copy constructor gives the thread its own values, apart from
                // the listener's object.
                this.values = new ContentValues(values);
                // A weak reference: if the ShortMessage has already been collected when run
                // starts, no update is made.
                this.messgeRef = new WeakReference<ShortMessage>(messge);
            }

            @Override
            public void run()
            {
                ShortMessage messge = messgeRef.get();
                if (messge != null)
                {
                    // Looks up the stored message by server id through EmailContent.Message.a. A
                    // null result skips the update.
                    final EmailContent.Message message = EmailContent.Message.a(
                            adapter.context, messge.mServerId);
                    if (message != null)
                    {
                        // The target URI is EmailContent.Message.a_5 with the found message's ae
                        // appended by ContentUris.withAppendedId; an id of 42 adds "/42". The
                        // update itself is issued through calendarHelper.
                        calendarHelper.startUpdate(0, null, 
                                ContentUris.withAppendedId(EmailContent.Message.a_5, message.ae),
                                this.values, null, null, 0L);
                    }
                }
            }

        }
    }
}

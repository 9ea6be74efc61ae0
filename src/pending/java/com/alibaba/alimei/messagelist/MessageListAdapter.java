/*
 * Backs the mail list view by sorting each entry of mList into one of five row kinds: plain
 * message, calendar invite, invite the user can respond to, pinned date divider, and a tagged mail
 * sent by the account itself. getView asks getItemViewType for the kind, which also builds that
 * kind's renderer on first use, then hands the row to the renderer stored in rendererCache.
 * Renderers read the adapter's fields directly and share two scratch lists that every bind
 * rebuilds from the conversation's mails. Cached avatars are shown at once, but new avatar loads
 * start only while the list is idle; returning to idle redraws the rows. Mails are added and
 * removed by serverId, and in threaded mode every data change reports the mail count to a
 * Callback.
 */
package com.alibaba.alimei.messagelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.alimei.base.adapter.BaseListAdapter;
import com.alibaba.alimei.base.util.AppEnvironment;
import com.alibaba.alimei.base.util.TimeFormatter;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.mail.BeeboxSendListItem;
import com.alibaba.alimei.mail.MessageListItem;
import com.alibaba.alimei.messagelist.view.InviteActionEmailItem;
import com.alibaba.alimei.messagelist.view.InviteEmailItem;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.displayer.name.DisplayNameCache;
import com.alibaba.alimei.sdk.displayer.name.DisplayNameDisplayer;
import com.alibaba.alimei.sdk.displayer.name.DisplayNameListener;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSearchResultModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.utils.TimeUtils;
import com.alibaba.alimei.view.CustomFastScrollView;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.alimei.widget.common.AvatarImageView.AvatarCallback;
import com.alibaba.cloudmail.R;
import com.aliyun.calendar.CalendarHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The lint check is silenced because snippetCache is a HashMap keyed by Long rather than a sparse
 * array.
 */
@SuppressLint({"UseSparseArrays"})
public class MessageListAdapter
        extends BaseListAdapter
        implements AbsListView.OnScrollListener, PinnedSectionMessageListView.PinnedSectionListAdapter, CustomFastScrollView.SectionIndexer {

    // Used to inflate rows, read resources and format times; renderers reach it through their
    // adapter field, and the first renderer also loads the shared static texts from it.
    private Context context;

    // Default account, read once in the constructor and kept for the adapter's lifetime. Its email
    // marks the user's own mails for type 4, excludes events the user organizes from the action
    // row, and is copied onto every row view as accountName.
    private UserAccountModel userAccount;

    // Receives the mail count after each data change, but only in threaded mode.
    private Callback listener;

    // Fixed at construction; decides whether notifyDataSetChanged reports counts to the listener.
    private boolean threadedMode;

    // serverId of the row drawn with the pressed background. Renderers compare it with equals on
    // the mail's serverId, so null highlights no row.
    public String selectedServerId;

    // Last state passed to onScrollStateChanged. Renderers start avatar loads only when it is 0,
    // the platform's idle state; during a fling they show cached bitmaps only.
    private int scrollState = 0;

    // Returned by countMails when time dividers are not excluded.
    private int totalMailCount = 0;

    // Holds one renderer per view type, keyed by the type number 0 to 4 and filled on demand by
    // createRenderer. A single instance binds every row of its type.
    private SparseArray<ItemRenderer> rendererCache = new SparseArray<>();

    // serverIds that isExpanded reports as expanded while time dividers are not excluded.
    private HashSet<String> expandedIds = new HashSet<>();

    // Emptied and released in clear() together with the other caches.
    private HashMap<Long, MailSnippetModel> snippetCache = new HashMap<>();

    // Scratch list shared by all renderers. It holds the distinct senders of the conversation
    // bound last, in order of first appearance, and the first four fill the four avatar slots.
    // Every bind that rebuilds it replaces the previous row's content.
    private ArrayList<AddressModel> conversationSenders = new ArrayList<>(5);

    // Companion of conversationSenders with each sender's address, or an empty string for a null
    // sender. contains() on it detects senders already seen.
    private ArrayList<String> conversationAddresses = new ArrayList<>(5);

    // Package-visible switch. When false, rows skip collecting conversation senders and use the
    // single-sender avatar path.
    boolean conversationEnabled = false;

    // When true, countMails counts the non-divider entries itself and isExpanded treats every id
    // as expanded.
    private boolean timeDividersExcluded = false;

    // Folder on screen. When it is a draft or sent folder, rows name the recipients instead of the
    // sender.
    private FolderModel currentFolder;

    // Passed unchanged to every bindView call from getView.
    private boolean selectMode;

    // Passed to every bindView; the message, invite and action renderers forward it to the row
    // view's bind.
    private String searchText;

    // Passed to every bindView call; none of the renderers shown reads it.
    private MailSearchResultModel.MailSearchType searchType;

    // Base of the per-type row binders. It keeps the owning adapter and the texts for a missing
    // sender, subject and location. Those texts are static, so they are loaded from the first
    // adapter's context and then shared by every renderer and adapter in the process.
    private static abstract class ItemRenderer {
        /**
         * Static guard, so the shared texts are read from resources once per class load rather
         * than once per renderer.
         */
        private static boolean initialized = false;

        protected MessageListAdapter adapter;

        protected static String noSubjectText;

        /**
         * Timestamp compared against in getRelativeTime before it formats again.
         */
        private long lastRelativeTime;

        private String cachedRelativeTime;

        protected static String noSenderText;

        /**
         * Shown after the time range in invite rows whose event has no location.
         */
        protected static String noLocationText;

        /**
         * Per-renderer helper, built from the adapter's context when the renderer is created.
         */
        protected CalendarHelper calendarHelper;

        /**
         * Requires adapter.context to be set already. MessageListAdapter's constructor assigns it
         * before any renderer can exist, because renderers are only built from getItemViewType.
         */
        protected ItemRenderer(MessageListAdapter adapter) {
            this.adapter = adapter;
            if (!initialized) {
                noSenderText = adapter.context.getString(R.string.message_no_sender);
                noSubjectText = adapter.context.getString(R.string.message_no_subject);
                noLocationText = adapter.context.getString(R.string.no_location_label);
                initialized = true;
            }
            if (calendarHelper == null) {
                calendarHelper = new CalendarHelper(adapter.context);
            }
        }

        /**
         * Formats the timestamp with DateUtils as a span relative to now, such as "3 days ago",
         * and returns the text held in cachedRelativeTime. The date divider uses it for days older
         * than yesterday.
         */
        public String getRelativeTime(long timestamp) {
            if (lastRelativeTime != timestamp) {
                cachedRelativeTime = android.text.format.DateUtils.getRelativeTimeSpanString(adapter.context, timestamp).toString();
            }
            return cachedRelativeTime;
        }

        /**
         * Fills the row view for mList[position] and returns it. A renderer reuses convertView
         * only when it already has the renderer's own view class, and showDivider asks for the
         * separator under the row.
         */
        public abstract View bindView(int position, View convertView, final ViewGroup parent, boolean selectMode, String searchText, MailSearchResultModel.MailSearchType searchType, boolean showDivider);
    }

    // No data is loaded here. Rows are added through add, addMail or the base class, and the count
    // callback only fires when threadedMode is true.
    public MessageListAdapter(Context context, Callback listener, boolean threadedMode) {
        super(context);
        this.listener = listener;
        this.threadedMode = threadedMode;
        this.userAccount = AlimeiSdk.getAccountApi().getDefaultUserAccount();
        this.context = context;
    }

    // Builds a type's renderer only when rendererCache has none, so repeated calls for each row
    // are just lookups. The mapping is 0 message, 1 invite, 2 invite with action, 3 time divider
    // and 4 the own tagged mail. Any other number throws IllegalStateException, so a new row kind
    // needs a case here, a branch in getItemViewType and a higher getViewTypeCount.
    private void createRenderer(int type) {
        ItemRenderer renderer = null;
        if(rendererCache.get(type, null)==null){

            switch (type) {
                case 0:
                    renderer = new MessageItemRenderer(this);
                    break;
                case 1:
                    renderer = new InviteEmailRenderer(this);
                    break;
                case 2:
                    renderer = new ActionEmailRenderer(this);
                    break;
                case 3:
                    renderer = new TimeDividerRenderer(this);
                    break;
                case 4:
                    renderer = new BeeboxRenderer(this);
                    break;
                default:
                    break;
            }
            // Only the default branch leaves renderer null, since every listed case assigns one.
            if(renderer == null){
                throw new IllegalStateException("invalidate email type, throw Exception!!!");
            }

            rendererCache.put(type, renderer);
        }
    }

    // Chooses the row kind from the mail's fields and makes sure its renderer exists, a side
    // effect getView depends on. The order of the tests decides ties: the own tagged mail wins
    // over a calendar, and a calendar wins over the divider flag.
    @Override
    public int getItemViewType(int position) {
        // An out-of-range position is logged and reported as a divider row rather than throwing.
        if (position >= mList.size()) {
            Log.e("MessageListAdapter","error position = "+position+", size = "+mList.size());
            return 3;
        }
        MailSnippetModel mail = (MailSnippetModel) mList.get(position);
        if (mail == null) {
            super.getItemViewType(position);
        }
        int type = 0;

        // Type 4 needs all three: the sender address equals the account email, at least one tag,
        // and a folder that is unknown or not a draft folder. For example, an own mail with one
        // tag in the sent folder becomes 4. The same mail in drafts falls through to the calendar
        // and divider tests.
        boolean isBeebox = mail.from != null && userAccount.email.equals(mail.from.address);
        isBeebox &= (mail.tags != null && mail.tags.size() > 0);
        if (isBeebox) {
            long folderId = mail.folderId;
            // The folder query runs only after the cheaper address and tag tests have passed,
            // which keeps it off most rows.
            FolderModel folder = AlimeiSdk.getFolderApi(userAccount.email).getFolderModel(folderId);
            isBeebox &= folder == null || !folder.isDraftFolder();
        }
        if (isBeebox) {
            type = 4;
        } else if (mail.calendar != null) {
            // A calendar mail becomes the action row (2) when the user is not the organizer and
            // isResponsableCalendar returns true for the current time; otherwise it becomes the
            // invite row (1). Both kinds are set only when mail.calendar is non-null, and the
            // invite renderers read calendar fields on that basis.
            if (!userAccount.email.equals(mail.calendar.organizerEmail) && mail.calendar.isResponsableCalendar(System.currentTimeMillis())) {
                type = 2;
            } else {
                type = 1;
            }
        } else if (mail.isTimeDivider) {
            type = 3;
        } else {
            type = 0;
        }

        // Runs before getView reads rendererCache; without it the lookup there would return null
        // for a type seen for the first time.
        createRenderer(type);

        return type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 3;
    }

    @Override
    public int getViewTypeCount() {
        // Covers types 0 to 4. The list keeps a separate pool of recycled views for each type.
        return 5;
    }

    // Steps in order: find the type (which also creates the renderer), decide the separator, check
    // that the recycled view matches, then delegate the binding to the renderer.
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        int type = getItemViewType(position);
        ItemRenderer renderer = rendererCache.get(type);

        // The separator shows only when a next entry exists and is not a divider. For the list
        // [divider, mail, mail, divider, mail], position 1 gets a separator, position 2 does not
        // because a divider follows, and the last position does not because nothing follows.
        boolean showDivider = false;
        if (mList != null && mList.size() > 0) {
            if((position+1) <= mList.size()-1){
                showDivider = !mList.get(position+1).isTimeDivider;
            }
        }

        // Divider rows tag their view with a ViewTypeHolder. If such a view comes back for another
        // type, it is discarded so the renderer inflates a new one. Views tagged with anything
        // else, such as message rows tagged with their serverId, pass through, and each renderer
        // checks the view class itself.
        if(convertView != null){
            Object tag = convertView.getTag();
            if(tag != null && tag instanceof ViewTypeHolder){
                if(((ViewTypeHolder)tag).viewType != type){
                    convertView = null;
                }
            }
        }

        View convertViewNew = renderer.bindView(position, convertView, parent, selectMode, searchText, searchType, showDivider);
        return convertViewNew;
    }

    public boolean isThreadedMode() {
        return threadedMode;
    }

    // With dividers excluded, this walks mList and counts the entries whose isTimeDivider is
    // false; [divider, mail, mail, divider, mail] gives 3. Otherwise it returns totalMailCount
    // without walking the list.
    public int countMails() {
        int count = 0;
        if (timeDividersExcluded) {
            count = 0;
            for (MailSnippetModel item : mList) {
                if (item.isTimeDivider) {
                    continue;
                }
                count++;
            }
        } else {
            count = totalMailCount;
        }
        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (threadedMode) {
            listener.onItemCountChanged(countMails());
        }
    }

    // With dividers excluded every id counts as expanded, even null or unknown ones. Otherwise the
    // answer is membership in expandedIds.
    public boolean isExpanded(String serverId) {
        if (timeDividersExcluded) {
            return true;
        } else {
            return expandedIds.contains(serverId);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (this.scrollState == 0) {
            refreshList();
        }
    }

    // Goes through the overridden notifyDataSetChanged, so in threaded mode each idle transition
    // also reports the count to the listener.
    private void refreshList() {
        notifyDataSetChanged();
    }

    // Binds type 4 rows, own mails that carry tags, into BeeboxSendListItem views. It extends
    // MessageItemRenderer only for the shared base and replaces bindView entirely.
    private static class BeeboxRenderer extends MessageItemRenderer {

        public BeeboxRenderer(MessageListAdapter adapter) {
            super(adapter);
        }

        @Override
        public View bindView(int position,
                             View convertView,
                             final ViewGroup parent,
                             boolean selectMode,
                             String searchText,
                             MailSearchResultModel.MailSearchType searchType,
                             boolean showDivider) {
            // Reuses convertView only when it is already this view class. Anything else, including
            // null, is replaced by a fresh inflation of the layout.
            final BeeboxSendListItem itemView;
            if (convertView != null && convertView instanceof BeeboxSendListItem) {
                itemView = (BeeboxSendListItem) convertView;
            } else {
                itemView = (BeeboxSendListItem) View.inflate(adapter.context, R.layout.beebox_list_item, null);
            }

            itemView.setShowDivider(showDivider);
            MailSnippetModel mail = (MailSnippetModel) adapter.mList.get(position);
            // The plain tag holds the serverId of the mail this view shows now.
            itemView.setTag(mail.serverId);

            // Fetches every mail of the conversation through the default account's mail API on
            // each bind. The call returns the list directly, so it runs on the thread doing the
            // binding.
            List<MailSnippetModel> conversationMailList = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getDefaultAccountName()).getConversationMailList(mail.conversationId);
            // The shared lists are rebuilt only when conversations are enabled and the lookup
            // returned a list; in every other case they keep what the previous bind left there.
            if (conversationMailList != null && adapter.conversationEnabled) {
                if (adapter.conversationSenders == null) {
                    adapter.conversationSenders = new ArrayList<>(5);
                } else {
                    adapter.conversationSenders.clear();
                }
                if (adapter.conversationAddresses == null) {
                    adapter.conversationAddresses = new ArrayList<>(5); //防止重复头像
                } else {
                    adapter.conversationAddresses.clear();
                }

                // Keeps the first mail from each distinct address. For senders a, b, a and one
                // mail with no from, the result is senders [a, b, null] and addresses ["a", "b",
                // ""]. Because a missing sender maps to the empty string, only one null entry can
                // ever be added.
                for (int i = 0; i < conversationMailList.size(); i++) {
                    MailSnippetModel item = conversationMailList.get(i);
                    String fromAddress = item.from == null ? "" : item.from.address;
                    if (!adapter.conversationAddresses.contains(fromAddress)) {
                        adapter.conversationSenders.add(item.from);
                        adapter.conversationAddresses.add(fromAddress);
                    }
                }
            }
            // Hands the view the shared sender list as it is at this moment, together with the
            // select and search state.
            itemView.bind(adapter, adapter.conversationEnabled, mail.from, adapter.conversationSenders, selectMode, searchText);
            itemView.contactPhoto = null;
            itemView.setTag(R.id.message_data_tag, mail);
            // serverId is stored in both senderEmail and threadId, and folderId in messageId; code
            // reading these view fields receives those values.
            itemView.senderEmail = mail.serverId;
            itemView.messageId = mail.folderId;
            itemView.threadId = mail.serverId;
            itemView.showReminder = mail.isReminder;
            itemView.setMailNumber(mail.itemCount);

            itemView.accountName = adapter.userAccount.email;
            itemView.read = mail.isRead;
            itemView.starred = mail.isFavorite;
            // A non-empty tag list turns on the label flag, and the list itself goes into labels.
            itemView.hasLabel = (mail.tags != null && mail.tags.size() > 0);
            itemView.labels = mail.tags;
            itemView.showInviteBadge = mail.hasInvite;
            itemView.replied = mail.hasBeenRepliedTo;
            itemView.forwarded = mail.hasBeenForwarded;
            itemView.hasAttachment = mail.hasAttachment;
            itemView.setTimestamp(mail.timeStamp);

            // In draft and sent folders the row lists recipients, because the sender is the user.
            if (adapter.currentFolder != null
                    && (adapter.currentFolder.isDraftFolder() || adapter.currentFolder.isSendFolder())) {

                List<AddressModel> tos = mail.to;
                int tosSize = tos == null ? 0 : tos.size();
                // An empty or missing to-list shows the no_recipient string.
                if (tos == null || tosSize == 0) {
                    itemView.senderName = adapter.context.getResources().getString(R.string.no_recipient);
                } else {
                    itemView.senderName = "";
                    for (int i = 0; i < tos.size(); i++) {
                        AddressModel addressModel = tos.get(i);
                        // Each recipient contributes its alias, or its address when the alias is
                        // null. An empty but non-null alias is appended as is and adds nothing.
                        if (addressModel.alias != null) {
                            itemView.senderName += addressModel.alias;
                        } else {
                            itemView.senderName += addressModel.address;
                        }
                        // The separator goes between names only, never after the last one:
                        // recipients [alias "Ann", address "b@x"] give "Ann、b@x".
                        if (itemView.senderName != null) {
                            if (i != (tosSize - 1)) {
                                itemView.senderName += "、";
                            }

                        }
                    }
                }

            } else {
                // Outside draft and sent folders the name comes from getSendersName, replaced by
                // the raw from address when the from alias is empty. mail.from is dereferenced
                // here, so a type 4 row always needs a sender, which its type test already
                // required.
                itemView.senderName = mail.getSendersName();
                if (TextUtils.isEmpty(mail.from.alias)) {
                    itemView.senderName = mail.from.address;
                }
            }

            itemView.setSubjectAndSnippet(mail.subject, mail.snippet);

            // fromAddress serves as the key for the single-avatar path and is stored in a tag that
            // AvatarLoadCallback checks when its result arrives.
            String fromAddress = mail.from.address;
            itemView.setTag(R.id.message_from_email, fromAddress);
            itemView.setTag(R.id.message_from_name, mail.getFromName());
            // Writes up to four sender addresses into the slot tags, with "" for a null sender.
            // Avatar callbacks later compare against these tags to tell whether the view still
            // shows the same conversation.
            if (mail.isConversation && adapter.conversationEnabled && adapter.conversationSenders != null) {
                for (int i = 0; i < adapter.conversationSenders.size() && i < 4; i++) {
                    if (i == 0) {
                        String address = adapter.conversationSenders.get(i) == null ? "" : adapter.conversationSenders.get(i).address;
                        itemView.setTag(R.id.contact_photo_1, address);
                    } else if (i == 1) {
                        String address = (adapter.conversationSenders.get(i) == null) ? "" : adapter.conversationSenders.get(i).address;
                        itemView.setTag(R.id.contact_photo_2, address);
                    } else if (i == 2) {
                        String address = adapter.conversationSenders.get(i) == null ? "" : adapter.conversationSenders.get(i).address;
                        itemView.setTag(R.id.contact_photo_3, address);
                    } else if (i == 3) {
                        String address = (adapter.conversationSenders.get(i) == null) ? "" : adapter.conversationSenders.get(i).address;
                        itemView.setTag(R.id.contact_photo_4, address);
                    }
                }
            }
            // Each of the four avatar slots runs the same steps. A cached bitmap is shown at once.
            // With no cached bitmap and the list idle, a load starts with a callback. While
            // scrolling the slot is cleared until the idle redraw.
            if (mail.isConversation && adapter.conversationEnabled) {
                if (adapter.conversationSenders != null && adapter.conversationSenders.size() > 0 && adapter.conversationSenders.get(0) != null) {
                    Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, adapter.conversationSenders.get(0).address);
                    if (cacheAvatar != null) {
                        itemView.setContactPhoto1(cacheAvatar);
                    } else if (adapter.scrollState == 0) {
                        // The callback's field initializer runs when the callback is created.
                        // expectedAddress is therefore copied from the shared list now, before a
                        // later row's bind clears and refills it.
                        AvatarCallback avatarCallback =
                                new AvatarCallback() {

                                    String expectedAddress = adapter.conversationSenders.get(0).address;

                                    @Override
                                    public void onLoadAvatarSuccess(String url, Bitmap bitmap) {
                                        // The slot tag holds the address this view shows now. A
                                        // matching tag with a bitmap displays the bitmap, a
                                        // matching tag with a null bitmap displays the logo
                                        // drawable, and a different tag, meaning the view was
                                        // rebound to another conversation, clears the slot.
                                        String address = (String) itemView.getTag(R.id.contact_photo_1);
                                        if (bitmap != null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            itemView.setContactPhoto1Invalide(bitmap);
                                        } else if (bitmap == null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            Bitmap bt = BitmapFactory.
                                                    decodeResource(adapter.context.getResources(),
                                                            R.drawable.alimei_logo);
                                            itemView.setContactPhoto1Invalide(bt);
                                        } else {
                                            itemView.setContactPhoto1Invalide(null);
                                        }
                                    }
                                };
                        AvatarImageView.loadAvatarForDefaultAccount(adapter.context, adapter.conversationSenders
                                .get(0).address, avatarCallback);
                    } else {
                        itemView.setContactPhoto1(null);
                    }
                }
                // Second slot, same steps as the first; only reached when the conversation has at
                // least two distinct senders and the second is non-null.
                if (adapter.conversationSenders != null && adapter.conversationSenders.size() > 1
                        && adapter.conversationSenders.get(1) != null) {
                    Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, adapter.conversationSenders.get(1).address);
                    if (cacheAvatar != null) {
                        itemView.setContactPhoto2(cacheAvatar);
                    } else if (adapter.scrollState == 0) {
                        AvatarCallback avatarCallback =
                                new AvatarCallback() {

                                    String expectedAddress = adapter.conversationSenders.get(1).address;

                                    @Override
                                    public void onLoadAvatarSuccess(String url, Bitmap bitmap) {
                                        String address = (String) itemView.getTag(R.id.contact_photo_2);
                                        if (bitmap != null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            itemView.setContactPhoto2Invalide(bitmap);
                                        } else if (bitmap == null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            Bitmap bt = BitmapFactory.
                                                    decodeResource(adapter.context.getResources(),
                                                            R.drawable.alimei_logo);
                                            itemView.setContactPhoto2Invalide(bt);
                                        } else {
                                            itemView.setContactPhoto2Invalide(null);
                                        }
                                    }
                                };
                        AvatarImageView.loadAvatarForDefaultAccount(adapter.context, adapter.conversationSenders
                                .get(1).address, avatarCallback);
                    } else {
                        itemView.setContactPhoto2(null);
                    }
                }
                // Third slot, checked against contact_photo_3 when the result arrives.
                if (adapter.conversationSenders != null && adapter.conversationSenders.size() > 2
                        && adapter.conversationSenders.get(2) != null) {
                    Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, adapter.conversationSenders.get(2).address);
                    if (cacheAvatar != null) {
                        itemView.setContactPhoto3(cacheAvatar);
                    } else if (adapter.scrollState == 0) {
                        AvatarCallback avatarCallback = new AvatarCallback() {

                            String expectedAddress = adapter.conversationSenders.get(2).address;

                            @Override
                            public void onLoadAvatarSuccess(String url, Bitmap bitmap) {
                                String address = (String) itemView.getTag(R.id.contact_photo_3);
                                if (bitmap != null && expectedAddress != null
                                        && expectedAddress.equals(address)) {
                                    itemView.setContactPhoto3Invalide(bitmap);
                                } else if (bitmap == null && expectedAddress != null
                                        && expectedAddress.equals(address)) {
                                    Bitmap bt = BitmapFactory
                                            .decodeResource(adapter.context.getResources(),
                                                    R.drawable.alimei_logo);
                                    itemView.setContactPhoto3Invalide(bt);
                                } else {
                                    itemView.setContactPhoto3Invalide(null);
                                }
                            }
                        };
                        AvatarImageView.loadAvatarForDefaultAccount(adapter.context, adapter.conversationSenders
                                .get(2).address, avatarCallback);
                    } else {
                        itemView.setContactPhoto3(null);
                    }
                }
                // Fourth and last slot. Senders beyond the fourth get no avatar, matching the tag
                // loop's limit of four.
                if (adapter.conversationSenders != null && adapter.conversationSenders.size() > 3
                        && adapter.conversationSenders.get(3) != null) {
                    Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, adapter.conversationSenders
                            .get(3).address);
                    if (cacheAvatar != null) {
                        itemView.setContactPhoto4(cacheAvatar);
                    } else if (adapter.scrollState == 0) {
                        AvatarCallback avatarCallback =
                                new AvatarCallback() {
                                    String expectedAddress = adapter.conversationSenders.get(3).address;


                                    @Override
                                    public void onLoadAvatarSuccess(String url, Bitmap bitmap) {
                                        String address = (String) itemView.getTag(R.id.contact_photo_4);
                                        if (bitmap != null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            itemView.setContactPhoto4Invalide(bitmap);
                                        } else if (bitmap == null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            Bitmap bt = BitmapFactory.
                                                    decodeResource(adapter.context.getResources(),
                                                            R.drawable.alimei_logo);
                                            itemView.setContactPhoto4Invalide(bt);
                                        } else {
                                            itemView.setContactPhoto4Invalide(null);
                                        }
                                    }
                                };
                        AvatarImageView.loadAvatarForDefaultAccount(adapter.context, adapter.conversationSenders
                                .get(3).address, avatarCallback);
                    } else {
                        itemView.setContactPhoto4(null);
                    }
                }
            } else {
                // Without conversation avatars only the sender's photo is used. It comes from the
                // cache first, or from a load started while idle; while scrolling the view is left
                // unchanged until the idle redraw binds it again.
                Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, fromAddress);
                if (cacheAvatar != null) {
                    itemView.setContactPhoto(cacheAvatar);
                } else if (adapter.scrollState == 0) {
                    // The weak-reference callback applies the result only if the view's
                    // message_from_email tag still equals this address.
                    AvatarImageView.loadAvatarForDefaultAccount(adapter.context, fromAddress, new AvatarLoadCallback<BeeboxSendListItem>(adapter, itemView, fromAddress));
                }
            }

            // Marks the row whose serverId matches selectedServerId with the pressed background.
            // Every other row gets the normal selector, which also resets recycled views.
            if (mail.serverId.equals(adapter.selectedServerId)) {
                itemView.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
            } else {
                itemView.setBackgroundResource(R.drawable.new_conversation_read_selector);
            }

            return itemView;
        }

    }


    // Binds type 0 rows into MessageListItem views. It also serves as the base class of the type 4
    // renderer.
    private static class MessageItemRenderer extends ItemRenderer {

        public MessageItemRenderer(MessageListAdapter adapter) {
            super(adapter);
        }

        @Override
        public View bindView(int position,
                             View convertView,
                             final ViewGroup parent,
                             final boolean selectMode,
                             final String searchText,
                             MailSearchResultModel.MailSearchType searchType,
                             boolean showDivider) {

            // Same reuse rule as the other renderers: a convertView of another class is discarded
            // and the layout is inflated anew.
            final MessageListItem itemView;
            if (convertView != null && convertView instanceof MessageListItem) {
                itemView = (MessageListItem) convertView;
            } else {
                itemView = (MessageListItem) View.inflate(adapter.context, R.layout.message_list_item,
                        null);
            }

            itemView.setShowDivider(showDivider);
            // Declared final so the display-name listener below can still check this mail after
            // bindView has returned.
            final MailSnippetModel mail = (MailSnippetModel) adapter.mList.get(position);
            itemView.setTag(mail.serverId);

            // The shared sender lists are rebuilt here before bindRecipients, so the recipients
            // binding further down receives this conversation's senders when the rebuild runs.
            List<MailSnippetModel> conversationMailList = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getDefaultAccountName()).getConversationMailList(mail.conversationId);
            if (conversationMailList != null && adapter.conversationEnabled) {
                if (adapter.conversationSenders == null) {
                    adapter.conversationSenders = new ArrayList<>(5);
                } else {
                    adapter.conversationSenders.clear();
                }
                if (adapter.conversationAddresses == null) {
                    adapter.conversationAddresses = new ArrayList<>(5); //防止重复头像
                } else {
                    adapter.conversationAddresses.clear();
                }

                for (int i = 0; i < conversationMailList.size(); i++) {
                    MailSnippetModel item = conversationMailList.get(i);
                    String fromAddress = item.from == null ? "" : item.from.address;
                    if (!adapter.conversationAddresses.contains(fromAddress)) {
                        adapter.conversationSenders.add(item.from);
                        adapter.conversationAddresses.add(fromAddress);
                    }
                }
            }

            // When the sender has an address, a cached display name is written into
            // mail.from.alias, which changes the shared model object and not only the view. If no
            // name is cached, a lookup starts and the row is rebound when it succeeds.
            if ((mail.from != null) && (!TextUtils.isEmpty(mail.from.address))) {
                final DisplayNameCache displayNameCache = DisplayNameDisplayer.getInstance();
                if (displayNameCache != null) {
                    String displayName = displayNameCache.getCacheName(mail.from.address, AppEnvironment.getAppContext());
                    if (!TextUtils.isEmpty(displayName)) {
                        mail.from.alias = displayName;
                    } else {
                        displayNameCache.getTranslateName(mail.from.address, AppEnvironment.getAppContext(), new DisplayNameListener(mail.from.address) {
                            @Override
                            public void onSuccess(String displayName) {
                                // The answer can arrive after the view was recycled. Comparing the
                                // view's plain tag with this mail's serverId ensures that only a
                                // view still showing this mail is rebound, and an empty name
                                // causes no rebind.
                                if (mail.serverId.equals(itemView.getTag())) {
                                    if (!TextUtils.isEmpty(displayName)) {
                                        itemView.bindRecipients(adapter, adapter.conversationEnabled, mail.from, adapter.conversationSenders, selectMode, searchText);
                                        itemView.invalidate();
                                    }
                                }
                            }

                            // A failed lookup leaves the row as already bound, with the alias the
                            // mail had.
                            @Override
                            public void onException(SdkException e) {

                            }
                        });
                    }
                }
            }


            // Binds at once with the alias the mail has now; the listener above may bind again
            // later.
            itemView.bindRecipients(adapter, adapter.conversationEnabled, mail.from, adapter.conversationSenders, selectMode, searchText);


            itemView.contactPhoto = null;
            itemView.setTag(R.id.message_data_tag, mail);
            // serverId goes into both conversationId and senderEmail, and folderId into messageId.
            itemView.conversationId = mail.serverId;
            itemView.messageId = mail.folderId;
            itemView.senderEmail = mail.serverId;
            itemView.hasReminder = mail.isReminder;
            itemView.setMailNumber(mail.itemCount);

            itemView.accountName = adapter.userAccount.email;
            itemView.isRead = mail.isRead;
            itemView.isStarred = mail.isFavorite;
            itemView.hasLabel = (mail.tags != null && mail.tags.size() > 0);
            itemView.labels = mail.tags;
            itemView.hasInvite = mail.hasInvite;
            itemView.isReplied = mail.hasBeenRepliedTo;
            itemView.isForwarded = mail.hasBeenForwarded;
            itemView.hasAttachment = mail.hasAttachment;
            // The view formats the timestamp itself.
            itemView.setTimestamp(mail.timeStamp);

            // In draft and sent folders the row names recipients, using the same joining rule as
            // the type 4 renderer.
            if (adapter.currentFolder != null
                    && (adapter.currentFolder.isDraftFolder() || adapter.currentFolder.isSendFolder())) {

                List<AddressModel> tos = mail.to;
                int tosSize = (tos == null ? 0 : tos.size());
                if (tos == null || tosSize == 0) {
                    itemView.senderName = adapter.context.getResources().getString(R.string.no_recipient);
                } else {
                    itemView.senderName = "";
                    // With three recipients, aliases "A" and "B" and one with only the address
                    // "c@x", the name becomes "A、B、c@x".
                    for (int i = 0; i < tos.size(); i++) {
                        AddressModel addressModel = tos.get(i);
                        if (addressModel.alias != null) {
                            itemView.senderName += addressModel.alias;
                        } else {
                            itemView.senderName += addressModel.address;
                        }
                        if (itemView.senderName != null) {
                            if (i != (tosSize - 1)) {
                                itemView.senderName += "、";
                            }

                        }
                    }
                }

            } else {
                // getSendersName gives the normal name; an empty from alias falls back to the from
                // address. mail.from must be non-null for type 0 rows to bind.
                itemView.senderName = mail.getSendersName();
                if (TextUtils.isEmpty(mail.from.alias)) {
                    itemView.senderName = mail.from.address;
                }
            }

            itemView.setSubjectAndSnippet(mail.subject, mail.snippet);

            // fromAddress is shared by the tag below and the single-avatar path;
            // AvatarLoadCallback compares the two.
            String fromAddress = mail.from.address;
            itemView.setTag(R.id.message_from_email, fromAddress);
            itemView.setTag(R.id.message_from_name, mail.getFromName());
            // Slot tags are written before any load starts, so a callback that finishes at once
            // still finds the address it expects.
            if (mail.isConversation && adapter.conversationEnabled && adapter.conversationSenders != null) {
                for (int i = 0; i < adapter.conversationSenders.size() && i < 4; i++) {
                    if (i == 0) {
                        String address = adapter.conversationSenders.get(i) == null ? "" : adapter.conversationSenders.get(i).address;
                        itemView.setTag(R.id.contact_photo_1, address);
                    } else if (i == 1) {
                        String address = (adapter.conversationSenders.get(i) == null) ? "" : adapter.conversationSenders.get(i).address;
                        itemView.setTag(R.id.contact_photo_2, address);
                    } else if (i == 2) {
                        String address = adapter.conversationSenders.get(i) == null ? "" : adapter.conversationSenders.get(i).address;
                        itemView.setTag(R.id.contact_photo_3, address);
                    } else if (i == 3) {
                        String address = (adapter.conversationSenders.get(i) == null) ? "" : adapter.conversationSenders.get(i).address;
                        itemView.setTag(R.id.contact_photo_4, address);
                    }
                }
            }
            // Conversation avatars replace the single sender photo only when the mail is a
            // conversation and conversations are enabled.
            if (mail.isConversation && adapter.conversationEnabled) {
                if (adapter.conversationSenders != null && adapter.conversationSenders.size() > 0 && adapter.conversationSenders.get(0) != null) {
                    Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, adapter.conversationSenders.get(0).address);
                    if (cacheAvatar != null) {
                        itemView.setContactPhoto1(cacheAvatar);
                    } else if (adapter.scrollState == 0) {
                        AvatarCallback avatarCallback =
                                new AvatarCallback() {

                                    // Taken from the shared list when the callback is built, not
                                    // when it fires, so a later row rebuilding the list does not
                                    // change it.
                                    String expectedAddress = adapter.conversationSenders.get(0).address;

                                    @Override
                                    public void onLoadAvatarSuccess(String url, Bitmap bitmap) {
                                        // A mismatch with the slot tag means the view now shows
                                        // another conversation; the slot is cleared rather than
                                        // filled with this result.
                                        String address = (String) itemView.getTag(R.id.contact_photo_1);
                                        if (bitmap != null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            itemView.setContactPhoto1Invalide(bitmap);
                                        } else if (bitmap == null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            Bitmap bt = BitmapFactory.
                                                    decodeResource(adapter.context.getResources(),
                                                            R.drawable.alimei_logo);
                                            itemView.setContactPhoto1Invalide(bt);
                                        } else {
                                            itemView.setContactPhoto1Invalide(null);
                                        }
                                    }
                                };
                        AvatarImageView.loadAvatarForDefaultAccount(adapter.context, adapter.conversationSenders
                                .get(0).address, avatarCallback);
                    } else {
                        itemView.setContactPhoto1(null);
                    }
                }
                // The second slot requires at least two distinct senders; with one sender the
                // second slot is not touched in this bind.
                if (adapter.conversationSenders != null && adapter.conversationSenders.size() > 1
                        && adapter.conversationSenders.get(1) != null) {
                    Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, adapter.conversationSenders.get(1).address);
                    if (cacheAvatar != null) {
                        itemView.setContactPhoto2(cacheAvatar);
                    } else if (adapter.scrollState == 0) {
                        AvatarCallback avatarCallback =
                                new AvatarCallback() {

                                    String expectedAddress = adapter.conversationSenders.get(1).address;

                                    @Override
                                    public void onLoadAvatarSuccess(String url, Bitmap bitmap) {
                                        String address = (String) itemView.getTag(R.id.contact_photo_2);
                                        if (bitmap != null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            itemView.setContactPhoto2Invalide(bitmap);
                                        } else if (bitmap == null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            Bitmap bt = BitmapFactory.
                                                    decodeResource(adapter.context.getResources(),
                                                            R.drawable.alimei_logo);
                                            itemView.setContactPhoto2Invalide(bt);
                                        } else {
                                            itemView.setContactPhoto2Invalide(null);
                                        }
                                    }
                                };
                        AvatarImageView.loadAvatarForDefaultAccount(adapter.context, adapter.conversationSenders
                                .get(1).address, avatarCallback);
                    } else {
                        itemView.setContactPhoto2(null);
                    }
                }
                // Third slot: a cached bitmap is shown at once; otherwise a load starts while
                // idle, and the slot is cleared while scrolling.
                if (adapter.conversationSenders != null && adapter.conversationSenders.size() > 2
                        && adapter.conversationSenders.get(2) != null) {
                    Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, adapter.conversationSenders.get(2).address);
                    if (cacheAvatar != null) {
                        itemView.setContactPhoto3(cacheAvatar);
                    } else if (adapter.scrollState == 0) {
                        AvatarCallback avatarCallback =
                                new AvatarCallback() {

                                    String expectedAddress = adapter.conversationSenders.get(2).address;

                                    @Override
                                    public void onLoadAvatarSuccess(String url, Bitmap bitmap) {
                                        String address = (String) itemView.getTag(R.id.contact_photo_3);
                                        if (bitmap != null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            itemView.setContactPhoto3Invalide(bitmap);
                                        } else if (bitmap == null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            Bitmap bt = BitmapFactory.
                                                    decodeResource(adapter.context.getResources(),
                                                            R.drawable.alimei_logo);
                                            itemView.setContactPhoto3Invalide(bt);
                                        } else {
                                            itemView.setContactPhoto3Invalide(null);
                                        }
                                    }
                                };
                        AvatarImageView.loadAvatarForDefaultAccount(adapter.context, adapter.conversationSenders
                                .get(2).address, avatarCallback);
                    } else {
                        itemView.setContactPhoto3(null);
                    }
                }
                // Fourth slot; any senders after the fourth are ignored.
                if (adapter.conversationSenders != null && adapter.conversationSenders.size() > 3
                        && adapter.conversationSenders.get(3) != null) {
                    Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, adapter.conversationSenders
                            .get(3).address);
                    if (cacheAvatar != null) {
                        itemView.setContactPhoto4(cacheAvatar);
                    } else if (adapter.scrollState == 0) {
                        AvatarCallback avatarCallback =
                                new AvatarCallback() {
                                    String expectedAddress = adapter.conversationSenders.get(3).address;

                                    @Override
                                    public void onLoadAvatarSuccess(String url, Bitmap bitmap) {
                                        String address = (String) itemView.getTag(R.id.contact_photo_4);
                                        if (bitmap != null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            itemView.setContactPhoto4Invalide(bitmap);
                                        } else if (bitmap == null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            Bitmap bt = BitmapFactory.
                                                    decodeResource(adapter.context.getResources(),
                                                            R.drawable.alimei_logo);
                                            itemView.setContactPhoto4Invalide(bt);
                                        } else {
                                            itemView.setContactPhoto4Invalide(null);
                                        }
                                    }
                                };
                        AvatarImageView.loadAvatarForDefaultAccount(adapter.context, adapter.conversationSenders
                                .get(3).address, avatarCallback);
                    } else {
                        itemView.setContactPhoto4(null);
                    }
                }
            } else {
                // Single-sender path: the cache first, then a weak-reference load while idle;
                // while scrolling the view is left as is.
                Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, fromAddress);
                if (cacheAvatar != null) {
                    itemView.setContactPhoto(cacheAvatar);
                } else if (adapter.scrollState == 0) {
                    AvatarImageView.loadAvatarForDefaultAccount(adapter.context, fromAddress, new AvatarLoadCallback<MessageListItem>(adapter, itemView, fromAddress));
                }
            }

            // Rows are highlighted by comparing their serverId with selectedServerId.
            if (mail.serverId.equals(adapter.selectedServerId)) {
                itemView.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
            } else {
                itemView.setBackgroundResource(R.drawable.new_conversation_read_selector);
            }

            return itemView;
        }
    }


    // Binds type 1 rows, calendar mails that do not get the action layout, into InviteEmailItem
    // views. The snippet line is replaced by the event's time range and location.
    private static class InviteEmailRenderer extends ItemRenderer {

        public InviteEmailRenderer(MessageListAdapter adapter) {
            super(adapter);
        }

        @Override
        public View bindView(int position,
                             View convertView,
                             final ViewGroup parent,
                             boolean selectMode,
                             final String searchText,
                             MailSearchResultModel.MailSearchType searchType,
                             boolean showDivider) {

            final InviteEmailItem itemView;
            if (convertView != null && convertView instanceof InviteEmailItem) {
                itemView = (InviteEmailItem) convertView;
            } else {
                itemView = (InviteEmailItem) View.inflate(adapter.context, R.layout.alm_invite_email_item, null);
            }

            itemView.setShowDivider(showDivider);
            // The data tag is set right after the plain tag here, before the conversation fetch.
            MailSnippetModel mail = (MailSnippetModel) adapter.mList.get(position);
            itemView.setTag(mail.serverId);
            itemView.setTag(R.id.message_data_tag, mail);

            // Rebuilds the shared sender lists with the same distinct-address rule as the message
            // renderer.
            List<MailSnippetModel> conversationMailList = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getDefaultAccountName()).getConversationMailList(mail.conversationId);
            if (conversationMailList != null && adapter.conversationEnabled) {
                if (adapter.conversationSenders == null) {
                    adapter.conversationSenders = new ArrayList<>(5);
                } else {
                    adapter.conversationSenders.clear();
                }
                if (adapter.conversationAddresses == null) {
                    adapter.conversationAddresses = new ArrayList<>(); //防止重复头像
                } else {
                    adapter.conversationAddresses.clear();
                }

                for (int i = 0; i < conversationMailList.size(); i++) {
                    MailSnippetModel item = conversationMailList.get(i);
                    String fromAddress = item.from == null ? "" : item.from.address;
                    if (!adapter.conversationAddresses.contains(fromAddress)) {
                        adapter.conversationSenders.add(item.from);
                        adapter.conversationAddresses.add(fromAddress);
                    }
                }
            }


            // serverId goes into itemKey and messageId, and folderId into sortKey.
            itemView.itemKey = mail.serverId;
            itemView.sortKey = mail.folderId;
            itemView.messageId = mail.serverId;
            itemView.showReminder = mail.isReminder;
            itemView.setMailNumber(mail.itemCount);


            boolean isRead = mail.isRead;
            // True when the mail's read flag differs from what this view showed before being
            // rebound; setSubjectAndSnippet receives it below.
            boolean slightlyMode = isRead != itemView.read;
            itemView.read = isRead;
            itemView.showStar = mail.isFavorite;
            itemView.showInvite = mail.hasInvite;
            itemView.showLabel = (mail.tags != null && mail.tags.size() > 0);
            itemView.labelIds = mail.tags;
            itemView.showReply = mail.hasBeenRepliedTo;
            itemView.showForward = mail.hasBeenForwarded;
            itemView.showAttachment = mail.hasAttachment;
            itemView.setTimestamp(mail.timeStamp);
            // Type 1 is assigned only when mail.calendar is non-null, which is what allows reading
            // eventStatus here without a check.
            itemView.listPosition = mail.calendar.eventStatus;

            itemView.accountName = adapter.userAccount.email;

            // Names the row in three steps: recipients in draft and sent folders; otherwise the
            // first entry of mail.sender when its address differs from the from address; and the
            // from name as the fallback when the earlier steps leave the name empty.
            String fromName = "";
            String fromAddress = mail.from.address;
            AddressModel subject = mail.from;
            if (adapter.currentFolder != null && (adapter.currentFolder.isDraftFolder() || adapter.currentFolder.isSendFolder())) {
                List<AddressModel> persons = mail.to;
                // No recipients shows the no_recipient text, and the recipients are joined with
                // the same separator rule as in the other renderers.
                if (persons == null || persons.size() == 0) {
                    fromName = adapter.context.getResources().getString(R.string.no_recipient);
                } else {
                    int tosSize = persons.size();
                    fromName = "";

                    for (int i = 0; i < tosSize; ++i) {
                        AddressModel addressModel = persons.get(i);
                        if (addressModel.alias != null) {
                            fromName = fromName + addressModel.alias;
                        } else {
                            fromName = fromName + addressModel.address;
                        }

                        if (fromName != null) {
                            if (i != tosSize - 1) {
                                fromName = fromName + "、";
                            }
                        }
                    }
                }
            } else if (mail.sender != null && mail.sender.size() > 0) {
                // Whenever a sender list exists, its first entry becomes the address passed to
                // bind, even when its address equals the from address.
                AddressModel from = mail.sender.get(0);
                subject = from;
                // From x@a with sender y@b shows y's name and loads y@b's avatar. If the sender is
                // also x@a, the name stays empty and the fallback below uses the from data.
                if (mail.from != null && !mail.from.address.equals(from.address)) {
                    fromName = from.getName();
                    fromAddress = from.address;
                }
            }

            //如果上述流程拿到的fromName为空，转为获取发件人作为显示名
            if (TextUtils.isEmpty(fromName)) {
                // An empty name from the earlier steps, including an empty getName() of a
                // differing sender, resets both name and avatar address to the from data.
                fromName = mail.getSendersName();
                if (TextUtils.isEmpty(mail.from.alias)) {
                    fromName = mail.from.address;
                }
                fromAddress = mail.from.address;
            }

            itemView.senderName = fromName;
            // subject is the sender entry or the from address chosen above.
            itemView.bind(adapter, adapter.conversationEnabled, subject, adapter.conversationSenders, selectMode, searchText);


            itemView.contactPhoto = null;
            String timeString = "";
            String locationString = "";
            if (mail.calendar != null) {
                // The event's start and end pass through TimeFormatter with flag 1, and then a
                // fixed connecting word joins the time to the location.
                timeString = TimeFormatter.formatTimeRange(adapter.context, mail.calendar.startTime, mail.calendar.endTime, 1);
                locationString = mail.calendar.location;
                timeString = timeString + " 在 ";
            }

            // A missing or empty location falls back to noLocationText. For an event with no
            // location the text is the formatted range, the connecting word and noLocationText.
            timeString = timeString + (TextUtils.isEmpty(locationString) ? noLocationText : locationString);

            // Uses the event text in place of the snippet and passes the read-change flag computed
            // above.
            itemView.setSubjectAndSnippet(mail.subject, timeString, slightlyMode);
            // The avatar key stored here is the address chosen above, which may be the sender's
            // rather than the from address.
            itemView.setTag(R.id.message_from_email, fromAddress);
            itemView.setTag(R.id.message_from_name, mail.getFromName());

            // Slot tags for up to four conversation senders, which the avatar callbacks check.
            if (mail.isConversation && adapter.conversationEnabled && adapter.conversationSenders != null) {
                for (int i = 0; i < adapter.conversationSenders.size() && i < 4; i++) {
                    if (i == 0) {
                        String address = adapter.conversationSenders.get(i) == null ? "" : adapter.conversationSenders.get(i).address;
                        itemView.setTag(R.id.contact_photo_1, address);
                    } else if (i == 1) {
                        String address = (adapter.conversationSenders.get(i) == null) ? "" : adapter.conversationSenders.get(i).address;
                        itemView.setTag(R.id.contact_photo_2, address);
                    } else if (i == 2) {
                        String address = adapter.conversationSenders.get(i) == null ? "" : adapter.conversationSenders.get(i).address;
                        itemView.setTag(R.id.contact_photo_3, address);
                    } else if (i == 3) {
                        String address = (adapter.conversationSenders.get(i) == null) ? "" : adapter.conversationSenders.get(i).address;
                        itemView.setTag(R.id.contact_photo_4, address);
                    }
                }
            }
            // Same four-slot avatar logic as the message rows: a cached bitmap, a load while idle,
            // or an empty slot while scrolling.
            if (mail.isConversation && adapter.conversationEnabled) {
                if (adapter.conversationSenders != null && adapter.conversationSenders.size() > 0 && adapter.conversationSenders.get(0) != null) {
                    Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, adapter.conversationSenders.get(0).address);
                    if (cacheAvatar != null) {
                        itemView.setContactPhoto1(cacheAvatar);
                    } else if (adapter.scrollState == 0) {
                        AvatarCallback avatarCallback =
                                new AvatarCallback() {

                                    // Copied from the shared list when this callback is created.
                                    String expectedAddress = adapter.conversationSenders.get(0).address;

                                    @Override
                                    public void onLoadAvatarSuccess(String url, Bitmap bitmap) {
                                        // Fills slot 1 only if the view still shows this address;
                                        // otherwise it clears the slot.
                                        String address = (String) itemView.getTag(R.id.contact_photo_1);
                                        if (bitmap != null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            itemView.setContactPhoto1Invalide(bitmap);
                                        } else if (bitmap == null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            Bitmap bt = BitmapFactory.
                                                    decodeResource(adapter.context.getResources(),
                                                            R.drawable.alimei_logo);
                                            itemView.setContactPhoto1Invalide(bt);
                                        } else {
                                            itemView.setContactPhoto1Invalide(null);
                                        }
                                    }
                                };
                        AvatarImageView.loadAvatarForDefaultAccount(adapter.context, adapter.conversationSenders
                                .get(0).address, avatarCallback);
                    } else {
                        itemView.setContactPhoto1(null);
                    }
                }
                // Second slot follows the first.
                if (adapter.conversationSenders != null && adapter.conversationSenders.size() > 1
                        && adapter.conversationSenders.get(1) != null) {
                    Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, adapter.conversationSenders.get(1).address);
                    if (cacheAvatar != null) {
                        itemView.setContactPhoto2(cacheAvatar);
                    } else if (adapter.scrollState == 0) {
                        AvatarCallback avatarCallback =
                                new AvatarCallback() {

                                    String expectedAddress = adapter.conversationSenders.get(1).address;

                                    @Override
                                    public void onLoadAvatarSuccess(String url, Bitmap bitmap) {
                                        String address = (String) itemView.getTag(R.id.contact_photo_2);
                                        if (bitmap != null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            itemView.setContactPhoto2Invalide(bitmap);
                                        } else if (bitmap == null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            Bitmap bt = BitmapFactory.
                                                    decodeResource(adapter.context.getResources(),
                                                            R.drawable.alimei_logo);
                                            itemView.setContactPhoto2Invalide(bt);
                                        } else {
                                            itemView.setContactPhoto2Invalide(null);
                                        }
                                    }
                                };
                        AvatarImageView.loadAvatarForDefaultAccount(adapter.context, adapter.conversationSenders
                                .get(1).address, avatarCallback);
                    } else {
                        itemView.setContactPhoto2(null);
                    }
                }
                // Third slot.
                if (adapter.conversationSenders != null && adapter.conversationSenders.size() > 2
                        && adapter.conversationSenders.get(2) != null) {
                    Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, adapter.conversationSenders.get(2).address);
                    if (cacheAvatar != null) {
                        itemView.setContactPhoto3(cacheAvatar);
                    } else if (adapter.scrollState == 0) {
                        AvatarCallback avatarCallback =
                                new AvatarCallback() {

                                    String expectedAddress = adapter.conversationSenders.get(2).address;

                                    @Override
                                    public void onLoadAvatarSuccess(String url, Bitmap bitmap) {
                                        String address = (String) itemView.getTag(R.id.contact_photo_3);
                                        if (bitmap != null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            itemView.setContactPhoto3Invalide(bitmap);
                                        } else if (bitmap == null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            Bitmap bt = BitmapFactory.
                                                    decodeResource(adapter.context.getResources(),
                                                            R.drawable.alimei_logo);
                                            itemView.setContactPhoto3Invalide(bt);
                                        } else {
                                            itemView.setContactPhoto3Invalide(null);
                                        }
                                    }
                                };
                        AvatarImageView.loadAvatarForDefaultAccount(adapter.context, adapter.conversationSenders
                                .get(2).address, avatarCallback);
                    } else {
                        itemView.setContactPhoto3(null);
                    }
                }
                // Fourth slot; senders past the fourth get no avatar.
                if (adapter.conversationSenders != null && adapter.conversationSenders.size() > 3
                        && adapter.conversationSenders.get(3) != null) {
                    Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, adapter.conversationSenders
                            .get(3).address);
                    if (cacheAvatar != null) {
                        itemView.setContactPhoto4(cacheAvatar);
                    } else if (adapter.scrollState == 0) {
                        AvatarCallback avatarCallback =
                                new AvatarCallback() {
                                    String expectedAddress = adapter.conversationSenders.get(3).address;

                                    @Override
                                    public void onLoadAvatarSuccess(String url, Bitmap bitmap) {
                                        String address = (String) itemView.getTag(R.id.contact_photo_4);
                                        if (bitmap != null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            itemView.setContactPhoto4Invalide(bitmap);
                                        } else if (bitmap == null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            Bitmap bt = BitmapFactory.
                                                    decodeResource(adapter.context.getResources(),
                                                            R.drawable.alimei_logo);
                                            itemView.setContactPhoto4Invalide(bt);
                                        } else {
                                            itemView.setContactPhoto4Invalide(null);
                                        }
                                    }
                                };
                        AvatarImageView.loadAvatarForDefaultAccount(adapter.context, adapter.conversationSenders
                                .get(3).address, avatarCallback);
                    } else {
                        itemView.setContactPhoto4(null);
                    }
                }
            } else {
                // Single avatar keyed by the chosen fromAddress, which matches the
                // message_from_email tag set above so the callback's check can pass.
                Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, fromAddress);
                if (cacheAvatar != null) {
                    itemView.setContactPhoto(cacheAvatar);
                } else if (adapter.scrollState == 0) {
                    AvatarImageView.loadAvatarForDefaultAccount(adapter.context, fromAddress, new AvatarLoadCallback<InviteEmailItem>(adapter, itemView, fromAddress));
                }
            }

            // Rows matching selectedServerId get the pressed background.
            if (mail.serverId.equals(adapter.selectedServerId)) {
                itemView.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
            } else {
                itemView.setBackgroundResource(R.drawable.new_conversation_read_selector);
            }

            return itemView;
        }

    }


    // Binds type 2 rows into InviteActionEmailItem views: invites whose organizer is not the user
    // and that isResponsableCalendar accepted when the type was chosen. It follows the invite
    // renderer and also passes the event's server id to the view.
    public static class ActionEmailRenderer extends ItemRenderer {


        public ActionEmailRenderer(MessageListAdapter adapter) {
            super(adapter);
        }

        @Override
        public View bindView(int position,
                             View convertView,
                             final ViewGroup parent,
                             boolean selectMode,
                             final String searchText,
                             MailSearchResultModel.MailSearchType searchType,
                             boolean showDivider) {

            final InviteActionEmailItem itemView;
            if (convertView != null && convertView instanceof InviteActionEmailItem) {
                itemView = (InviteActionEmailItem) convertView;
            } else {
                itemView = (InviteActionEmailItem) View.inflate(adapter.context, R.layout.alm_message_list_action_item, null);
            }

            // This view class sets its separator through setDividerVisible rather than
            // setShowDivider.
            itemView.setDividerVisible(showDivider);
            MailSnippetModel mail = (MailSnippetModel) adapter.mList.get(position);
            itemView.setTag(mail.serverId);
            itemView.setTag(R.id.message_data_tag, mail);

            // Rebuilds the shared sender lists for this conversation, as the other renderers do.
            List<MailSnippetModel> conversationMailList = AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getDefaultAccountName()).getConversationMailList(mail.conversationId);
            if (conversationMailList != null && adapter.conversationEnabled) {
                if (adapter.conversationSenders == null) {
                    adapter.conversationSenders = new ArrayList<>(5);
                } else {
                    adapter.conversationSenders.clear();
                }
                if (adapter.conversationAddresses == null) {
                    adapter.conversationAddresses = new ArrayList<>(); //防止重复头像
                } else {
                    adapter.conversationAddresses.clear();
                }

                for (int i = 0; i < conversationMailList.size(); i++) {
                    MailSnippetModel item = conversationMailList.get(i);
                    String fromAddress = item.from == null ? "" : item.from.address;
                    if (!adapter.conversationAddresses.contains(fromAddress)) {
                        adapter.conversationSenders.add(item.from);
                        adapter.conversationAddresses.add(fromAddress);
                    }
                }
            }


            // serverId goes into both mailId and threadId, and folderId into messageId.
            itemView.mailId = mail.serverId;
            itemView.messageId = mail.folderId;
            itemView.threadId = mail.serverId;
            itemView.showReminder = mail.isReminder;
            itemView.setMailNumber(mail.itemCount);


            boolean isRead = mail.isRead;
            // True when the read flag changed compared with what this recycled view last showed.
            boolean slightlyMode = isRead != itemView.isRead;
            itemView.isRead = isRead;

            boolean isStared = mail.isFavorite;

            itemView.hasLabels = mail.tags != null && mail.tags.size() > 0;
            itemView.showStar = isStared;
            itemView.showInvite = mail.hasInvite;
            itemView.showReply = mail.hasBeenRepliedTo;
            itemView.showForward = mail.hasBeenForwarded;
            itemView.showAttachment = mail.hasAttachment;
            itemView.setTimestamp(mail.timeStamp);
            // mail.calendar is present for every type 2 row, so the event status and calendar
            // server id can be copied without checks.
            itemView.position = mail.calendar.eventStatus;
            itemView.calendarEventId = mail.calendarServerId;

            itemView.accountName = adapter.userAccount.email;
            itemView.labelNames = mail.tags;

            String fromName = "";
            String fromAddress = mail.from.address;
            AddressModel subject = mail.from;
            // Draft and sent folders list recipients. Otherwise a first sender with an address
            // different from the from address supplies the name and avatar key.
            if (adapter.currentFolder != null && (adapter.currentFolder.isDraftFolder() || adapter.currentFolder.isSendFolder())) {

                List<AddressModel> tos = mail.to;
                if (tos == null || tos.size() == 0) {
                    fromName = adapter.context.getResources().getString(R.string.no_recipient);
                } else {
                    int tosSize = tos.size();
                    fromName = "";
                    for (int i = 0; i < tosSize; i++) {
                        AddressModel addressModel = tos.get(i);
                        if (addressModel.alias != null) {
                            fromName += addressModel.alias;
                        } else {
                            fromName += addressModel.address;
                        }
                        if (fromName != null) {
                            if (i != (tosSize - 1)) {
                                fromName += "、";
                            }
                        }
                    }
                }

            } else if (mail.sender != null && mail.sender.size() > 0) {
                // The first sender becomes the bind subject whenever the sender list is non-empty.
                AddressModel from = mail.sender.get(0);
                subject = from;
                if (mail.from != null && !mail.from.address.equals(from.address)) {
                    fromName = from.getName();
                    fromAddress = from.address;
                }
            }
            // An empty name falls back to the from data and resets the avatar key to the from
            // address.
            if (TextUtils.isEmpty(fromName)) {
                fromName = mail.getSendersName();
                if (TextUtils.isEmpty(mail.from.alias)) {
                    fromName = mail.from.address;
                }
                fromAddress = mail.from.address;
            }
            itemView.senderName = fromName;
            itemView.bind(adapter, adapter.conversationEnabled, subject, adapter.conversationSenders, selectMode, searchText);

            itemView.contactPhoto = null;
            String timeString = "";
            String locationString = "";
            if (mail.calendar != null) {
                // Same event text as the invite row: the formatted range, a connecting word, and
                // the location or noLocationText.
                timeString = TimeFormatter.formatTimeRange(adapter.context, mail.calendar.startTime, mail.calendar.endTime, 1);
                locationString = mail.calendar.location;
                timeString = timeString + " 在 ";
            }

            timeString = timeString + (TextUtils.isEmpty(locationString) ? noLocationText : locationString);

            itemView.setSubjectAndSnippet(mail.subject, timeString, slightlyMode);
            itemView.setTag(R.id.message_from_email, fromAddress);
            itemView.setTag(R.id.message_from_name, mail.getFromName());

            // Records up to four conversation sender addresses in the slot tags.
            if (mail.isConversation && adapter.conversationEnabled && adapter.conversationSenders != null) {
                for (int i = 0; i < adapter.conversationSenders.size() && i < 4; i++) {
                    if (i == 0) {
                        String address = adapter.conversationSenders.get(i) == null ? "" : adapter.conversationSenders.get(i).address;
                        itemView.setTag(R.id.contact_photo_1, address);
                    } else if (i == 1) {
                        String address = (adapter.conversationSenders.get(i) == null) ? "" : adapter.conversationSenders.get(i).address;
                        itemView.setTag(R.id.contact_photo_2, address);
                    } else if (i == 2) {
                        String address = adapter.conversationSenders.get(i) == null ? "" : adapter.conversationSenders.get(i).address;
                        itemView.setTag(R.id.contact_photo_3, address);
                    } else if (i == 3) {
                        String address = (adapter.conversationSenders.get(i) == null) ? "" : adapter.conversationSenders.get(i).address;
                        itemView.setTag(R.id.contact_photo_4, address);
                    }
                }
            }
            // Avatar slots for conversation senders, filled from the cache or loaded while idle.
            if (mail.isConversation && adapter.conversationEnabled) {
                if (adapter.conversationSenders != null && adapter.conversationSenders.size() > 0 && adapter.conversationSenders.get(0) != null) {
                    Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, adapter.conversationSenders.get(0).address);
                    if (cacheAvatar != null) {
                        itemView.setContactPhoto1(cacheAvatar);
                    } else if (adapter.scrollState == 0) {
                        AvatarCallback avatarCallback =
                                new AvatarCallback() {

                                    // Address snapshot for slot 1, taken when the callback is
                                    // created.
                                    String expectedAddress = adapter.conversationSenders.get(0).address;

                                    @Override
                                    public void onLoadAvatarSuccess(String url, Bitmap bitmap) {
                                        String address = (String) itemView.getTag(R.id.contact_photo_1);
                                        if (bitmap != null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            itemView.setContactPhoto1Invalide(bitmap);
                                        } else if (bitmap == null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            Bitmap bt = BitmapFactory.
                                                    decodeResource(adapter.context.getResources(),
                                                            R.drawable.alimei_logo);
                                            itemView.setContactPhoto1Invalide(bt);
                                        } else {
                                            itemView.setContactPhoto1Invalide(null);
                                        }
                                    }
                                };
                        AvatarImageView.loadAvatarForDefaultAccount(adapter.context, adapter.conversationSenders
                                .get(0).address, avatarCallback);
                    } else {
                        itemView.setContactPhoto1(null);
                    }
                }
                // Second slot.
                if (adapter.conversationSenders != null && adapter.conversationSenders.size() > 1
                        && adapter.conversationSenders.get(1) != null) {
                    Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, adapter.conversationSenders.get(1).address);
                    if (cacheAvatar != null) {
                        itemView.setContactPhoto2(cacheAvatar);
                    } else if (adapter.scrollState == 0) {
                        AvatarCallback avatarCallback =
                                new AvatarCallback() {

                                    String expectedAddress = adapter.conversationSenders.get(1).address;

                                    @Override
                                    public void onLoadAvatarSuccess(String url, Bitmap bitmap) {
                                        String address = (String) itemView.getTag(R.id.contact_photo_2);
                                        if (bitmap != null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            itemView.setContactPhoto2Invalide(bitmap);
                                        } else if (bitmap == null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            Bitmap bt = BitmapFactory.
                                                    decodeResource(adapter.context.getResources(),
                                                            R.drawable.alimei_logo);
                                            itemView.setContactPhoto2Invalide(bt);
                                        } else {
                                            itemView.setContactPhoto2Invalide(null);
                                        }
                                    }
                                };
                        AvatarImageView.loadAvatarForDefaultAccount(adapter.context, adapter.conversationSenders
                                .get(1).address, avatarCallback);
                    } else {
                        itemView.setContactPhoto2(null);
                    }
                }
                // Third slot.
                if (adapter.conversationSenders != null && adapter.conversationSenders.size() > 2
                        && adapter.conversationSenders.get(2) != null) {
                    Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, adapter.conversationSenders.get(2).address);
                    if (cacheAvatar != null) {
                        itemView.setContactPhoto3(cacheAvatar);
                    } else if (adapter.scrollState == 0) {
                        AvatarCallback avatarCallback =
                                new AvatarCallback() {

                                    String expectedAddress = adapter.conversationSenders.get(2).address;

                                    @Override
                                    public void onLoadAvatarSuccess(String url, Bitmap bitmap) {
                                        String address = (String) itemView.getTag(R.id.contact_photo_3);
                                        if (bitmap != null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            itemView.setContactPhoto3Invalide(bitmap);
                                        } else if (bitmap == null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            Bitmap bt = BitmapFactory.
                                                    decodeResource(adapter.context.getResources(),
                                                            R.drawable.alimei_logo);
                                            itemView.setContactPhoto3Invalide(bt);
                                        } else {
                                            itemView.setContactPhoto3Invalide(null);
                                        }
                                    }
                                };
                        AvatarImageView.loadAvatarForDefaultAccount(adapter.context, adapter.conversationSenders
                                .get(2).address, avatarCallback);
                    } else {
                        itemView.setContactPhoto3(null);
                    }
                }
                // Fourth slot.
                if (adapter.conversationSenders != null && adapter.conversationSenders.size() > 3
                        && adapter.conversationSenders.get(3) != null) {
                    Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, adapter.conversationSenders
                            .get(3).address);
                    if (cacheAvatar != null) {
                        itemView.setContactPhoto4(cacheAvatar);
                    } else if (adapter.scrollState == 0) {
                        AvatarCallback avatarCallback =
                                new AvatarCallback() {
                                    String expectedAddress = adapter.conversationSenders.get(3).address;

                                    @Override
                                    public void onLoadAvatarSuccess(String url, Bitmap bitmap) {
                                        String address = (String) itemView.getTag(R.id.contact_photo_4);
                                        if (bitmap != null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            itemView.setContactPhoto4Invalide(bitmap);
                                        } else if (bitmap == null && expectedAddress != null
                                                && expectedAddress.equals(address)) {
                                            Bitmap bt = BitmapFactory.
                                                    decodeResource(adapter.context.getResources(),
                                                            R.drawable.alimei_logo);
                                            itemView.setContactPhoto4Invalide(bt);
                                        } else {
                                            itemView.setContactPhoto4Invalide(null);
                                        }
                                    }
                                };
                        AvatarImageView.loadAvatarForDefaultAccount(adapter.context, adapter.conversationSenders
                                .get(3).address, avatarCallback);
                    } else {
                        itemView.setContactPhoto4(null);
                    }
                }
            } else {
                // Single-sender avatar for rows without conversation avatars, keyed by the address
                // chosen above.
                Bitmap cacheAvatar = AvatarImageView.getAvatarCache(adapter.context, fromAddress);
                if (cacheAvatar != null) {
                    itemView.setContactPhoto(cacheAvatar);
                } else if (adapter.scrollState == 0) {
                    AvatarImageView.loadAvatarForDefaultAccount(adapter.context, fromAddress, new AvatarLoadCallback<InviteActionEmailItem>(adapter, itemView, fromAddress));
                }
            }

            // Highlights the selected mail's row.
            if (mail.serverId.equals(adapter.selectedServerId)) {
                itemView.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
            } else {
                itemView.setBackgroundResource(R.drawable.new_conversation_read_selector);
            }

            return itemView;
        }

    }

    // Tag object that records which view type a row view was built for. getView discards a
    // recycled view whose holder names a different type.
    private static abstract class ViewTypeHolder {

        public final int viewType;

        public ViewTypeHolder(int type) {
            this.viewType = type;
        }
    }

    // Binds type 3 date divider rows using the holder pattern. Divider views carry a
    // DividerViewHolder as their plain tag, which lets getView recognise and filter them.
    private static class TimeDividerRenderer extends ItemRenderer {

        /**
         * Fixed to type 3. It also caches the date TextView, so findViewById runs only when the
         * view is inflated.
         */
        public class DividerViewHolder extends ViewTypeHolder {

            TextView dateText;

            public DividerViewHolder() {
                super(3);
            }
        }

        public TimeDividerRenderer(MessageListAdapter adapter) {
            super(adapter);
        }

        @Override
        public View bindView(int position,
                             View convertView,
                             final ViewGroup parent,
                             boolean selectMode,
                             String searchText,
                             MailSearchResultModel.MailSearchType searchType,
                             boolean showDivider) {

            DividerViewHolder holder;
            // Inflates when there is no view or the view's tag is not a divider holder, for
            // example a message row handed over by the list.
            if (convertView == null || !(convertView.getTag() instanceof DividerViewHolder)) {
                convertView = View.inflate(adapter.context, R.layout.alm_email_time_divider, null);
                holder = new DividerViewHolder();
                holder.dateText = (TextView) convertView.findViewById(R.id.dateView);
                convertView.setTag(holder);
            }
            // The tag is read back in both paths, so the holder always belongs to the view being
            // returned.
            holder = (DividerViewHolder) convertView.getTag();

            MailSnippetModel mail = (MailSnippetModel) adapter.mList.get(position);
            // The data tag lets code holding only the view find the divider's model.
            convertView.setTag(R.id.message_data_tag, mail);

            if (mail.isTimeDivider) {
                // The same calendar day as now shows "today", and the same day as 24 hours ago
                // shows "yesterday". Any other day gets the relative span from getRelativeTime; a
                // divider stamped three days back, for example, gets that relative text.
                if (TimeUtils.isSameDay(System.currentTimeMillis(), mail.timeStamp)) {
                    holder.dateText.setText(R.string.today);
                } else if (TimeUtils.isSameDay(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS,
                        mail.timeStamp)) {
                    holder.dateText.setText(R.string.yesterday);
                } else {
                    holder.dateText.setText("" + getRelativeTime(mail.timeStamp));
                }
            } else {
                // An entry not flagged as a divider shows a fixed marker text instead of a date.
                holder.dateText.setText("" + "error");
            }
            return convertView;
        }
    }


    // No section index is offered: every section maps to position 0.
    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    // Returns null, so the fast scroller has no section labels.
    @Override
    public Object[] getSections() {
        return null;
    }

    // Implemented by the screen that owns the list. It is called with countMails() after each data
    // change, and only in threaded mode.
    public interface Callback {

        void onItemCountChanged(int count);
    }

    @Override
    public void add(Object object) {
        addMail((MailSnippetModel) object);
    }

    // Linear scan by serverId. A null argument returns false, and entries with a null serverId
    // never match, so such mails are never treated as duplicates of each other.
    private boolean containsMail(MailSnippetModel m) {
        if (m != null) {
            for (MailSnippetModel i : mList) {
                if (i.serverId != null && i.serverId.equals(m.serverId)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Removes only the first entry whose serverId equals itemKey. A null list or an empty key
    // returns at once.
    public void removeMail(String itemKey) {
        if (mList == null || TextUtils.isEmpty(itemKey)) {
            return;
        }
        int index = -1;
        for (int i = 0; i < mList.size(); i++) {
            if (itemKey.equals(mList.get(i).serverId)) {
                index = i;
                break;
            }
        }

        // Notifies only when an entry was removed, so removing an unknown key causes no redraw or
        // count callback.
        if (index > -1) {
            mList.remove(index);
            notifyDataSetChanged();
        }
    }

    // Appends to the end without sorting or inserting dividers; the caller is responsible for the
    // order.
    public void addMail(MailSnippetModel mail) {
        if (mList == null) {
            mList = new ArrayList();
        }

        // A mail already present by serverId is not added again, but the hooks below still run, so
        // a duplicate add still causes a redraw and, in threaded mode, a count report.
        if (!containsMail(mail)) {
            mList.add(mail);
        }

        // The base class hook runs before the list is notified.
        onDataPreChanged();
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        super.clear();
        if (rendererCache != null) {
            rendererCache.clear();
            rendererCache = null;
        }
        if (expandedIds != null) {
            expandedIds.clear();
            expandedIds = null;
        }
        if (snippetCache != null) {
            snippetCache.clear();
            snippetCache = null;
        }
        if (conversationSenders != null) {
            conversationSenders.clear();
            conversationSenders = null;
        }
        if (conversationAddresses != null) {
            conversationAddresses.clear();
            conversationAddresses = null;
        }
        currentFolder = null;
        userAccount = null;
        listener = null;
    }

    // Takes effect on the next getView; this setter does not refresh the list itself.
    public void setSelectMode(boolean mode) {
        this.selectMode = mode;
    }

    // Stored for later binds; call notifyDataSetChanged to apply it to visible rows.
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    // Stored and passed to renderers on the next bind, with no refresh triggered here.
    public void setSearchType(MailSearchResultModel.MailSearchType searchType) {
        this.searchType = searchType;
    }

    // Avatar result handler for the single-sender path. All three references are weak, so a
    // pending load keeps neither the adapter nor the row view alive. If any of them has been
    // collected when the result arrives, the result is dropped.
    private static class AvatarLoadCallback<T extends View> implements AvatarCallback {

        private WeakReference<MessageListAdapter> adapterRef;

        private WeakReference<T> viewRef;

        /**
         * The renderers pass the same String object they store in the view's message_from_email
         * tag, so the key stays reachable while the view still shows that sender.
         */
        private WeakReference<String> keyRef;

        public AvatarLoadCallback(MessageListAdapter adapter, T view, String emailAccount) {
            this.adapterRef = new WeakReference<>(adapter);
            this.viewRef = new WeakReference<>(view);
            this.keyRef = new WeakReference<>(emailAccount);
        }

        private MessageListAdapter getAdapter() {
            return adapterRef.get();
        }

        private T getView() {
            return viewRef.get();
        }

        private String getKey() {
            return keyRef.get();
        }

        /**
         * Applies the bitmap only to a live view that still shows the sender the load was started
         * for.
         */
        @Override
        public void onLoadAvatarSuccess(String url, Bitmap bitmap) {
            MessageListAdapter adapter = getAdapter();
            T itemView = getView();
            String key = getKey();

            if (adapter == null
                    || itemView == null
                    || key == null) {
                return;
            }

            // A view rebound to another sender fails the equals check and is left alone. A null
            // bitmap is ignored as well, so the view keeps whatever it showed before.
            String fromAddress = (String) itemView.getTag(R.id.message_from_email);
            if (bitmap != null && key != null && key.equals(fromAddress)) {
                // Dispatches by the concrete row class to its photo setter; a view of any other
                // class is left unchanged.
                if (itemView instanceof MessageListItem) {
                    ((MessageListItem) itemView).setContactPhotoInvalide(bitmap);
                } else if (itemView instanceof InviteEmailItem) {
                    ((InviteEmailItem) itemView).setContactPhotoInvalide(bitmap);
                } else if (itemView instanceof InviteActionEmailItem) {
                    ((InviteActionEmailItem) itemView).setContactPhotoInvalide(bitmap);
                } else if (itemView instanceof BeeboxSendListItem) {
                    ((BeeboxSendListItem) itemView).setContactPhotoInvalide(bitmap);
                }
            }
        }
    }
}

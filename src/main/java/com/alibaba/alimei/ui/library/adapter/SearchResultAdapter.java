/*
 * Builds a flat, sectioned list of mail search results (contacts, mail snippets, an extra mail
 * section and attachments) and binds each row by its class. Each set* method clears the flat list
 * items3 and its own section list, keeps up to three non-null inputs, then calls rebuildItems,
 * which appends every non-empty section again and passes items3 to setItems. getItemType maps each
 * object's class to a view type id, and createCreator picks the creator that binds that type. The
 * creators hold the adapter weakly and read its keyword, mode, account and time caches while
 * binding. The "more" rows take the keyword current at rebuild time, so setKeyword must run before
 * the set* call for its text to appear.
 */
package com.alibaba.alimei.ui.library.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LongSparseArray;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentImageLoader;
import com.alibaba.alimei.biz.base.ui.library.attachment.FileTypeUtils;
import com.alibaba.alimei.biz.base.ui.library.attachment.GlideAttachmentImageLoader;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.MailAttachmentSearchModel;
import com.alibaba.alimei.sdk.model.MailContactSearchModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.ColorRes2;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.MailSupport;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.widget.TagView;
import com.alibaba.alimei.widget.common.AvatarImageView;

import app.account.util.MailUtils;
import app.account4.AlimeiSdkProxy;
import app.adapter.MultiTypeAdapter;
import app.log4.Logger2;
import app.util.FileUtil2;
import app.util2.MimeTypeUtil;
import app.util2.TextHighlighter;
import app.util2.TimeUtils;
import app.util4.StringUtils2;
import app.util2.ViewUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.adapter.holder.ViewHolder;
import app.adapter.creator.ItemCreator;

public class SearchResultAdapter extends MultiTypeAdapter<Object> {
    /**
     * View type ids, one per row kind; getViewTypeCount returns 9, so the ids cover 0 to 8, and a
     * new kind needs that count raised too.
     */
    private static final int AT_SECTION_HEADER = 0;
    private static final int AT_DIVIDER = 1;
    private static final int AT_CONTACT = 2;
    private static final int AT_ATTACHMENT = 4;
    private static final int AT_CONTACTS_HEADER = 5;
    private static final int AT_SNIPPET = 3;
    private static final int AT_SNIPPETS_MORE = 6;
    private static final int AT_SNIPPET_EXTRA_MORE = 7;
    private static final int AT_ATTACHMENTS_MORE = 8;
    /**
     * Account name passed to the flag, tag and validity checks made while binding mail and
     * attachment rows.
     */
    private String account;
    /**
     * Read when binding avatars: 0 turns off the detail text avatar, and any other value turns it
     * on.
     */
    private int mode = 0;
    /**
     * The one list instance handed to setItems on every rebuild; it is filled only by
     * rebuildItems.
     */
    private List<Object> items3;
    /**
     * Formatted dates keyed by exact timestamp in milliseconds; onClear leaves this and timeCache
     * in place, so entries stay for the adapter's life.
     */
    private LongSparseArray<String> dateCache = new LongSparseArray<>();
    /**
     * A cache of formatted times of mails from today.
     */
    private LongSparseArray<String> timeCache = new LongSparseArray<>();

    /**
     * Creates all section lists and the four "more" rows up front, with null text, so rebuildItems
     * can reuse the same row objects and only rewrite their text.
     */
    public SearchResultAdapter(Context context, String account) {
        super(context);
        this.account = account;
        items3 = new ArrayList<Object>();
        snippets = new ArrayList<MailSnippetModel>();
        extraSnippets = new ArrayList<MailSnippetModel>();
        attachments = new ArrayList<MailAttachmentSearchModel>();
        contacts = new ArrayList<MailContactSearchModel>();
        contactsHeader = new ContactsHeaderItem(null);
        snippetsMore = new SnippetsMoreItem(null);
        extraMore = new ExtraMoreItem(null);
        attachmentsMore = new AttachmentsMoreItem(null);
    }

    /**
     * Appends to items3 without clearing it, so every caller must clear items3 first or the
     * sections are duplicated. The sections that have rows are emitted in this fixed order (contacts,
     * mail, extra, attachments), each as a title string, its rows, a "more" row and a divider.
     */
    private void rebuildItems() {
        // Contacts section: title string, up to three contacts, then the "more contacts" row,
        // whose text does not include the keyword.
        if (!contacts.isEmpty()) {
        items3.add(context.getString(UiResourceIds.contactsSectionTitle));
        items3.addAll(contacts);
        contactsHeader.text =context.getString(UiResourceIds.moreContacts);
        items3.add(contactsHeader);
        items3.add(new DividerItem());
        }

        // Mail section; the "more" text is formatted from the mail section title and the current
        // keyword.
        if (!snippets.isEmpty()) {
        items3.add(context.getString(UiResourceIds.mailSectionTitle));
        items3.addAll(snippets);
        snippetsMore.text = String.format(context.getString(UiResourceIds.moreResultsFormat), context.getString(UiResourceIds.mailSectionTitle), keyword);
        items3.add(snippetsMore);
        items3.add(new DividerItem());
        }

        // Extra section, laid out like the mail section but with its own title and its own "more"
        // row class, so a click can be told apart by type.
        if (!extraSnippets.isEmpty()) {
        items3.add(context.getString(UiResourceIds.extraSectionTitle));
        items3.addAll(extraSnippets);
        extraMore.text = String.format(context.getString(UiResourceIds.moreResultsFormat), context.getString(UiResourceIds.extraSectionTitle), keyword);
        items3.add(extraMore);
        items3.add(new DividerItem());
        }

        // Attachments section; its "more" text uses a separate format that takes only the keyword.
        if (!attachments.isEmpty()) {
        items3.add(context.getString(UiResourceIds.attachmentsSectionTitle));
        items3.addAll(attachments);
        attachmentsMore.text = String.format(context.getString(UiResourceIds.moreAttachmentsFormat), keyword);
        items3.add(attachmentsMore);
        items3.add(new DividerItem());
        }

        // Called even when every section is empty, so the list shows no rows at all.
        setItems(items3);
    }

    private List<MailSnippetModel> snippets;
    private List<MailSnippetModel> extraSnippets;
    private List<MailAttachmentSearchModel> attachments;
    private List<MailContactSearchModel> contacts;
    private TextItem contactsHeader;
    private TextItem snippetsMore;
    private TextItem extraMore;
    private TextItem attachmentsMore;

    /**
     * Keeps at most the first three non-null contacts in input order. A null or empty list empties
     * the section, which is then left out.
     */
    public void setContacts(List<MailContactSearchModel> aContacts) {
        // items3 must be cleared before the rebuild because rebuildItems only appends. The lists
        // of the other sections are kept, so their rows come back unchanged.
        items3.clear();

        contacts.clear();
        // Empty branch: a null or empty input leaves contacts cleared, and rebuildItems then skips
        // the section.
        if (aContacts == null || aContacts.isEmpty()) {
        } else {
            // keep at most three non-null results
            int n = 0;
            // n counts only added entries. For example, [null, a, b, null, c, d] gives [a, b, c]:
            // the nulls are skipped and the loop stops after c.
            for (MailContactSearchModel contact : aContacts) {
                if (contact == null) {
                    continue;
                }
                ++n;
                contacts.add(contact);
                if (n >= 3) {
                    break;
                }
            }
        }
        rebuildItems();
    }

    /**
     * Same rule as setContacts: at most three non-null attachments, and a null or empty list
     * leaves the section out.
     */
    public void setAttachments(List<MailAttachmentSearchModel> list) {
        items3.clear();
        attachments.clear();
        if (list == null || list.isEmpty()) {
        } else {
            int n = 0;
            for (MailAttachmentSearchModel item : list) {
                if (item == null) {
                    continue;
                }
                ++n;
                attachments.add(item);
                if (n >= 3) {
                    break;
                }
            }
        }
        rebuildItems();
    }

    /**
     * Same cap as setContacts, applied to the mail section only; extraSnippets is left untouched.
     */
    public void setSnippets(List<MailSnippetModel> mails) {
        items3.clear();
        snippets.clear();
        if (mails == null || mails.isEmpty()) {
        } else {
            int n = 0;
            for (MailSnippetModel mail : mails) {
                if (mail == null) {
                    continue;
                }
                ++n;
                snippets.add(mail);
                if (n >= 3) {
                    break;
                }
            }
        }
        rebuildItems();
    }

    @Override
    protected void onClear() {
        super.onClear();
        items3.clear();
        snippets.clear();
        extraSnippets.clear();
        attachments.clear();
        contacts.clear();
    }

    /**
     * Search text that is highlighted in bound rows and placed in the "more" row text.
     */
    private String keyword;

    @Override
    protected ItemCreator createCreator(int viewType) {
        // The four "more" kinds share TextItemHolder because each only shows its text; an unknown
        // id falls back to a section title.
        switch (viewType) {
            case AT_SECTION_HEADER:
                return new StringHolder();
            case AT_DIVIDER:
                return new DividerHolder();
            case AT_CONTACT:
                return new ContactHolder(this);
            case AT_SNIPPET_EXTRA_MORE:
            case AT_ATTACHMENTS_MORE:
            case AT_SNIPPETS_MORE:
            case AT_CONTACTS_HEADER:
                return new TextItemHolder();
            case AT_SNIPPET:
                return new SnippetHolder(this);
            case AT_ATTACHMENT:
                return new AttachmentHolder(this);
            default:
                return new StringHolder();
        }
    }

    @Override
    protected int getItemType(Object item) {
        // Section titles are plain Strings, so a String is checked first. Each TextItem subclass
        // maps to its own id, and any other object falls back to the section title type.
        if (item instanceof String) {
            return AT_SECTION_HEADER;
        }
        if (item instanceof DividerItem) {
            return AT_DIVIDER;
        }
        if (item instanceof ContactsHeaderItem) {
            return AT_CONTACTS_HEADER;
        }
        if (item instanceof SnippetsMoreItem) {
            return AT_SNIPPETS_MORE;
        }
        if (item instanceof ExtraMoreItem) {
            return AT_SNIPPET_EXTRA_MORE;
        }
        if (item instanceof AttachmentsMoreItem) {
            return AT_ATTACHMENTS_MORE;
        }
        if (item instanceof MailContactSearchModel) {
            return AT_CONTACT;
        }
        if (item instanceof MailSnippetModel) {
            return AT_SNIPPET;
        }
        if (item instanceof MailAttachmentSearchModel) {
            return AT_ATTACHMENT;
        }
        return AT_SECTION_HEADER;
    }

    /**
     * Only stored; it takes effect on the next bind of contact and mail rows.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay one above the largest view type id, AT_ATTACHMENTS_MORE = 8.
        return 9;
    }

    /**
     * Binds a section title string into the section title layout. Like most creators here, it
     * returns null from createView and names a layout, unlike DividerHolder, which builds its view
     * in code and returns 0 as its layout id.
     */
    public static final class StringHolder implements ItemCreator<String> {
        private StringHolder() {}

        @Override
        public View createView(Context context) {
            return null;
        }

        @Override
        public int getLayoutId() {
            return LayoutIds2.sectionTitleItem;
        }

        @Override
        public void bind(ViewHolder holder, String item, Object... extras) {
            holder.setText(ResourceIds.sectionTitle, item);
        }
    }

    public static final class DividerHolder implements ItemCreator<DividerItem> {
        private DividerHolder() {}

        @Override
        public View createView(Context context) {
            // The divider is a bare View whose height comes from the divider dimension and whose
            // background is the divider colour; bind has nothing to set.
            final View view = new View(context);
            view.setMinimumHeight(context.getResources().getDimensionPixelSize(DimenRes.dividerHeight));
            view.setBackgroundResource(ColorRes2.dividerColor);
            return view;
        }

        @Override
        public int getLayoutId() {
            return 0;
        }

        @Override
        public void bind(ViewHolder holder, DividerItem item, Object... extras) {
        }
    }

    public static final class ContactHolder implements ItemCreator<MailContactSearchModel> {
        /**
         * Held weakly so a holder does not keep the adapter alive; bind returns early once the
         * adapter has been collected.
         */
        private WeakReference<SearchResultAdapter> ownerRef;

        @Override
        public View createView(Context context) {
            return null;
        }

        private ContactHolder(SearchResultAdapter owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        private SearchResultAdapter getOwner() {
            return ownerRef.get();
        }

        @Override
        public int getLayoutId() {
            return LayoutIds2.contactItem;
        }

        @Override
        public void bind(ViewHolder holder, MailContactSearchModel item, Object... extras) {
            SearchResultAdapter owner = getOwner();
            if (owner == null) {
                return;
            }
            if (item == null) {
                return;
            }
            if (holder == null) {
                return;
            }
            String address = item.address;
            // Display name comes from address and alias; both are trimmed before the search
            // keyword is highlighted in them.
            String name = app.util6.MailUtils.getDisplayName(address, item.alias);
            if (name != null) {
                name = name.trim();
            }
            if (address != null) {
                address = address.trim();
            }
            CharSequence nameStr = TextHighlighter.highlight(name, owner.keyword);
            CharSequence addressStr = TextHighlighter.highlight(address, owner.keyword);
            holder.setText(ResourceIds.itemName, nameStr);
            holder.setText(ResourceIds.itemAddress, addressStr);

            final AvatarImageView imgAvatar = (AvatarImageView) holder.findView(ResourceIds.avatar);
            // The trimmed name is passed back as the alias for the avatar label; the last argument
            // is true whenever mode is not 0.
            imgAvatar.loadAvatar(address, app.util6.MailUtils.getDisplayName(address, name), !(owner.mode == 0));
        }
    }

    public static final class TextItemHolder implements ItemCreator<TextItem> {
        private TextItemHolder() {}

        @Override
        public View createView(Context context) {
            return null;
        }

        @Override
        public int getLayoutId() {
            return LayoutIds2.moreItem;
        }

        @Override
        public void bind(ViewHolder holder, TextItem item, Object... extras) {
            // The "more" layout shows its text in the platform text1 view.
            holder.setText(android.R.id.text1, item.text);
        }
    }

    public static final class SnippetHolder implements ItemCreator<MailSnippetModel> {
        private WeakReference<SearchResultAdapter> ownerRef;

        @Override
        public View createView(Context context) {
            return null;
        }

        private SnippetHolder(SearchResultAdapter owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        private SearchResultAdapter getOwner() {
            return ownerRef.get();
        }

        @Override
        public int getLayoutId() {
            return LayoutIds2.mailItem;
        }

        /**
         * Same formatter as formatTime, but it uses dateCache. A timestamp is formatted once and
         * then read from the cache; two mails with the same millisecond share one entry.
         */
        private String formatDate(long time) {
            SearchResultAdapter owner = getOwner();
            if (owner == null) {
                return "";
            }

            String result = owner.dateCache.get(time);
            if (result == null) {
                result = TimeUtils.formatSmartTime(owner.context, time);
                owner.dateCache.put(time, result);
            }
            return result;
        }

        /**
         * Used only for mails dated today, caching in timeCache by exact timestamp.
         */
        private String formatTime(long time) {
            SearchResultAdapter owner = getOwner();
            if (owner == null) {
                return "";
            }

            String result = owner.timeCache.get(time);
            if (result == null) {
                result = TimeUtils.formatSmartTime(owner.context, time);
                owner.timeCache.put(time, result);
            }
            return result;
        }

        @Override
        public void bind(ViewHolder holder, MailSnippetModel item, Object... extras) {
            SearchResultAdapter owner = getOwner();
            if (owner == null) {
                return;
            }
            if (holder == null) {
                return;
            }
            if (item == null) {
                return;
            }
            android.content.Context context = holder.getContext();
            // Here keyword is a local holding the sender text (alias, or address when the alias is
            // empty); the search text is owner.keyword.
            String subject = item.subject;
            CharSequence keyword = null;
            // Writes the result of getFrom back into the model's from field, which the rest of
            // bind reads.
            item.from = item.getFrom();
            if (item.from != null) {
                if (TextUtils.isEmpty(item.from.alias)) {
                    keyword = item.from.address;
                } else {
                    keyword = item.from.alias;
                }
            }
            CharSequence snippet = item.snippet;
            if (subject != null) {
                subject = subject.trim();
            }
            CharSequence subjectText = subject;
            if (keyword != null) {
                keyword = keyword.toString().trim();
            }
            if (snippet != null) {
                snippet = snippet.toString().trim();
            }
            // Highlighting runs only with a non-empty search text. subjectText and the sender are
            // replaced only after all three calls succeed, so on any Throwable they stay plain and
            // trimmed; snippet keeps its plain text unless its own call finished.
            if (!TextUtils.isEmpty(owner.keyword)) {
                try {
                    CharSequence highlightedSubject = TextHighlighter.highlightWithFlag(subject, owner.keyword, false);
                    CharSequence highlightedSender = TextHighlighter.highlightWithFlag(
                            keyword != null ? keyword.toString() : null, owner.keyword, false);
                    snippet = TextHighlighter.highlightWithFlag(
                            snippet != null ? snippet.toString() : null, owner.keyword, false);
                    subjectText = highlightedSubject;
                    keyword = highlightedSender;
                } catch (Throwable error) {
                    Logger2.errorWithThrowable("CMailAllSearchAdapter", error);
                }
            }

            // A mail with no from shows the no-sender label instead of the sender text.
            TextView fromView = (TextView) holder.findView(ResourceIds.mailSender);
            if (item.from != null) {
                fromView.setText(keyword);
            } else {
                fromView.setText(UiResourceIds.noSender);
            }
            Paint fromPaint = fromView.getPaint();

            TextView repliedOrForwardedView = (TextView) holder.findView(ResourceIds.mailState);
            // The state label is hidden only for a read mail that is neither replied to nor
            // forwarded. Unread wins over both states, and for read mail "replied" wins over
            // "forwarded".
            if (item.isRead && !item.hasBeenRepliedTo && !item.hasBeenForwarded) {
                repliedOrForwardedView.setVisibility(View.GONE);
            } else {
                repliedOrForwardedView.setVisibility(View.VISIBLE);
                if (!item.isRead) {
                    repliedOrForwardedView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            repliedOrForwardedView.getContext().getResources().getDimensionPixelSize(DimenRes.unreadLabelTextSize));
                    repliedOrForwardedView.setText(UiResourceIds.unreadLabel);
                    repliedOrForwardedView.setTextColor(repliedOrForwardedView.getContext().getResources().getColor(ColorRes2.highlightColor));
                } else {
                    repliedOrForwardedView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            repliedOrForwardedView.getContext().getResources().getDimensionPixelSize(DimenRes.stateLabelTextSize));
                    repliedOrForwardedView.setTextColor(repliedOrForwardedView.getContext().getResources().getColor(ColorRes2.stateLabelColor));
                    if (item.hasBeenRepliedTo) {
                        repliedOrForwardedView.setText(UiResourceIds.repliedLabel);
                    } else {
                        repliedOrForwardedView.setText(UiResourceIds.forwardedLabel);
                    }
                }
            }
            // Unread mail draws the sender in fake bold on the view's paint, set after the label
            // branch so every bind resets it.
            fromPaint.setFakeBoldText(!item.isRead);

            TextView flagView = (TextView) holder.findView(ResourceIds.mailFlag);
            // Flagged takes precedence: a mail both flagged and important shows only the flagged
            // label.
            if (MailSupport.isFlagged(owner.account, item)) {
                flagView.setVisibility(View.VISIBLE);
                flagView.setText(UiResourceIds.flaggedLabel);
                flagView.setTextColor(flagView.getResources().getColor(ColorRes2.highlightColor));
            } else if (MailSupport.isMarkedImportant(owner.account, item)) {
                flagView.setVisibility(View.VISIBLE);
                flagView.setText(UiResourceIds.importantLabel);
                flagView.setTextColor(flagView.getResources().getColor(ColorRes2.importantLabelColor));
            } else {
                flagView.setVisibility(View.GONE);
            }

            bindTags(item, holder);

            TextView markedTag11View = (TextView) holder.findView(ResourceIds.markedTag11Indicator);
            if (MailSupport.isMarkedTag11(owner.account, item)) {
                markedTag11View.setVisibility(View.VISIBLE);
            } else {
                markedTag11View.setVisibility(View.GONE);
            }

            TextView commendCddView = (TextView) holder.findView(ResourceIds.calendarIndicator);
            if (MailSupport.hasCalendarEvent(item)) {
                commendCddView.setVisibility(View.VISIBLE);
            } else {
                commendCddView.setVisibility(View.GONE);
            }

            TextView encryptView = (TextView) holder.findView(ResourceIds.encryptIndicator);
            if (item.isEncryptMail()) {
                encryptView.setVisibility(View.VISIBLE);
            } else {
                encryptView.setVisibility(View.GONE);
            }

            // For sent mail the avatar shows the first To recipient, or the first Cc recipient
            // when the To list is null or empty. If the chosen entry is null, the address stays
            // empty and the avatar falls back to the sender.
            boolean enableDetailTextAvatar = !(owner.mode == 0);
            String avatarAddress = "";
            String avatarName = "";
            if (item.isSendFolder()) {
                List<AddressModel> toModels = item.getTo();
                if (toModels != null && toModels.size() > 0) {
                    AddressModel addressModel = toModels.get(0);
                    if (addressModel != null) {
                        avatarAddress = addressModel.address;
                        avatarName = addressModel.alias;
                    }
                } else {
                    List<AddressModel> ccModels = item.getCc();
                    if (ccModels != null && ccModels.size() > 0) {
                        AddressModel addressModel = ccModels.get(0);
                        if (addressModel != null) {
                            avatarAddress = addressModel.address;
                            avatarName = addressModel.alias;
                        }
                    }
                }
            }
            AvatarImageView imgAvatar = (AvatarImageView) holder.findView(ResourceIds.avatar);
            // Fallback path: sender address and name, with the no-sender string used as the
            // address when from is null.
            if (item.isSendFolder() && !TextUtils.isEmpty(avatarAddress)) {
                imgAvatar.loadAvatar(avatarAddress, avatarName, enableDetailTextAvatar);
            } else {
                avatarAddress = item.from == null ? context.getString(UiResourceIds.noSender) : item.from.address;
                avatarName = item.getFromName();
                imgAvatar.loadAvatar(avatarAddress, avatarName, enableDetailTextAvatar);
            }

            TextView dateView = (TextView) holder.findView(ResourceIds.mailDate);
            dateView.setVisibility(View.VISIBLE);
            // Mails from today go through formatTime and timeCache, older ones through formatDate
            // and dateCache.
            if (DateUtils.isToday(item.timeStamp)) {
                dateView.setText(formatTime(item.timeStamp));
            } else {
                dateView.setText(formatDate(item.timeStamp));
            }

            // Starts empty and becomes "[" + draft label + "]" only when draftLocalId is positive,
            // so for other mails it adds nothing to the subject.
            String draftPrefix = "";
            if (item.draftLocalId > 0) {
                draftPrefix = StringUtils2.concatStrings("[", context.getString(UiResourceIds.draftLabel), "]");
            }

            SpannableString subjectString;
            // An empty subject shows the no-subject text, still after the draft prefix.
            if (subjectText == null || subjectText.length() == 0) {
                subject = context.getString(UiResourceIds.noSubject);
                if (draftPrefix != null) {
                    subjectString = new SpannableString(draftPrefix + subject);
                } else {
                    subjectString = new SpannableString(subject);
                }
            } else {
                if (draftPrefix != null) {
                    subjectString = new SpannableString(draftPrefix + subjectText);
                } else {
                    subjectString = new SpannableString(subjectText);
                }
            }
            // Colours only the prefix characters, from 0 to the prefix length; with an empty
            // prefix the span covers no characters.
            if (draftPrefix != null) {
                subjectString.setSpan(new ForegroundColorSpan(context.getResources().getColor(ColorRes2.draftPrefixColor)), 0, draftPrefix.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            TextView subjectView = (TextView) holder.findView(ResourceIds.mailSubject);
            subjectView.setText(subjectString);

            TextView previewView = (TextView) holder.findView(ResourceIds.mailPreview);
            // Encrypted mail always shows the fixed encrypted preview, whatever its snippet holds.
            if (item.isEncryptMail()) {
                previewView.setText(UiResourceIds.encryptedMailPreview);
            } else {
                // No snippet: a valid account shows the empty-snippet text; otherwise the preview
                // is blanked and a sync window is set for this mail's account, uid and folder.
                if (snippet == null || snippet.length() == 0) {
                    if (MailUtils.isValidAccount(owner.account)) {
                        previewView.setText(UiResourceIds.emptySnippet);
                    } else {
                        previewView.setText("");
                        AlimeiSdkProxy.setSyncWindow(owner.account, item.accountId, item.uid, item.folderId);
                    }
                } else {
                    if (TextUtils.isEmpty(item.snippet)) {
                        previewView.setText(UiResourceIds.emptySnippet);
                    } else {
                        previewView.setText(snippet);
                    }
                }
            }

            TextView convCountView = (TextView) holder.findView(ResourceIds.conversationCount);
            // The count shows only for conversations with at least one item and is capped in
            // display: 7 shows "7", while 150 shows "99+".
            if (item.isConversation && item.itemCount > 0) {
                convCountView.setText(
                        (item.itemCount > 99) ? "99+" : String.valueOf(item.itemCount));
                convCountView.setVisibility(View.VISIBLE);
            } else {
                convCountView.setVisibility(View.GONE);
            }

            View impV = holder.findView(ResourceIds.priorityIndicator);
            // The priority indicator shows only when priority equals 1.
            impV.setVisibility(item.priority == 1 ? View.VISIBLE : View.GONE);

            // The calendar panel and the preview container take turns: the calendar branch hides
            // the preview, and the other branch hides the panel and shows the preview again.
            View calendarV = holder.findView(ResourceIds.previewContainer);
            if (MailSupport.hasCalendarEvent(item)) {
                // the calendar panel starts as a ViewStub and is inflated on first use
                View calendarHeaderV = holder.getItemView().findViewById(ResourceIds.calendarPanel);
                // On the first bind the stub is inflated. setInflatedId keeps the same id, so
                // later binds of this row find the inflated panel and skip inflation.
                if (calendarHeaderV instanceof ViewStub) {
                    ViewStub calendarStub = (ViewStub) calendarHeaderV;
                    calendarStub.setInflatedId(ResourceIds.calendarPanel);
                    calendarStub.setLayoutResource(LayoutIds2.calendarPanel);
                    calendarHeaderV = calendarStub.inflate();
                }
                TextView titleView = (TextView) ViewUtils2.findView(calendarHeaderV, ResourceIds.calendarLocation);
                TextView descView = (TextView) ViewUtils2.findView(calendarHeaderV, ResourceIds.calendarTime);
                calendarV.setVisibility(View.GONE);
                calendarHeaderV.setVisibility(View.VISIBLE);

                String location = item.calendar.location;
                if (TextUtils.isEmpty(location)) {
                    // An empty location is replaced by the no-location text inside the same
                    // location format.
                    titleView.setText(String.format(owner.context.getString(UiResourceIds.calendarLocationFormat), owner.context.getString(UiResourceIds.noLocation)));
                } else {
                    titleView.setText(String.format(owner.context.getString(UiResourceIds.calendarLocationFormat), location));
                }
                // The time line formats the event's start and end into one range string.
                descView.setText(String.format(owner.context.getString(UiResourceIds.calendarTimeFormat), TimeUtils.formatDateTimeRange(owner.context, item.calendar.startTime, item.calendar.endTime)));
            } else {
                if (calendarV.getVisibility() != View.VISIBLE) {
                    calendarV.setVisibility(View.VISIBLE);
                }

                // Depending on earlier binds this finds either the uninflated stub or the inflated
                // panel; the null check covers a row where neither is found.
                View calendarRoot = holder.findView(ResourceIds.calendarPanel);
                if (calendarRoot != null) {
                    calendarRoot.setVisibility(View.GONE);
                }
            }

            View attachmentView = holder.findView(ResourceIds.attachmentRow);
            // Search rows never show the attachment row.
            attachmentView.setVisibility(View.GONE);
        }

        /**
         * Tags show only for an enterprise account whose mail has tags and a non-empty colour
         * list. The view is looked up before the owner check, so it is hidden even when the
         * adapter is gone.
         */
        public void bindTags(MailSnippetModel mail, ViewHolder holder) {
            SearchResultAdapter owner = getOwner();
            final TagView tags = (TagView) holder.findView(ResourceIds.mailTags);
            if (owner == null || mail == null) {
                tags.setVisibility(View.GONE);
                return;
            }
            if (!MailUtils.isEnterpriseAccount()) {
                tags.setVisibility(View.GONE);
                return;
            }
            if (MailSupport.hasTags(mail)) {
                final List<Integer> colors = MailSupport.getTagColors(owner.account, mail);
                if (colors == null || colors.isEmpty()) {
                    tags.setVisibility(View.GONE);
                    return;
                } else {
                    tags.setVisibility(View.VISIBLE);
                    tags.setColors(colors);
                }
            } else {
                tags.setVisibility(View.GONE);
            }
        }
    }

    public static final class AttachmentHolder implements ItemCreator<MailAttachmentSearchModel> {
        private WeakReference<SearchResultAdapter> ownerRef;

        @Override
        public View createView(Context context) {
            return null;
        }

        private AttachmentHolder(SearchResultAdapter owner) {
            this.ownerRef = new WeakReference<>(owner);
        }
        private SearchResultAdapter getOwner() {
            return ownerRef.get();
        }

        @Override
        public int getLayoutId() {
            return LayoutIds2.attachmentItem;
        }

        @Override
        public void bind(ViewHolder holder, MailAttachmentSearchModel item, Object... extras) {
            SearchResultAdapter owner = getOwner();
            if (owner == null) {
                return;
            }
            if (item == null) {
                return;
            }
            if (holder == null) {
                return;
            }

            android.content.Context context = holder.getContext();
            String name = item.attachmentModel.name;
            String extension = "";
            boolean isImage = false;
            if (!TextUtils.isEmpty(name)) {
                // The extension is the text after the last dot: "report.final.JPG" gives "JPG",
                // and a name with no dot gives "".
                int dotIndex = name.lastIndexOf(".");
                if (dotIndex != -1) {
                    extension = name.substring(dotIndex + 1);
                }
            } else {
                name = "";
            }
            isImage = FileTypeUtils.isImage(extension);

            // The file type value from the name is used directly as the icon image resource when
            // no preview is loaded.
            int fileType = MimeTypeUtil.getFileType(name);
            AttachmentImageLoader imageLoader = GlideAttachmentImageLoader.getInstance();
            ImageView imageView = (ImageView) holder.findView(ResourceIds.attachmentIcon);
            // Enterprise accounts load a 256 by 256 preview only for images, and only with a
            // context and a non-empty access token; otherwise the file type icon is shown.
            if (MailUtils.isEnterpriseAccount()) {
                String authToken = AlimeiSdkProxy.getAccountApi().getCurrentAccessToken();
                if (context != null && !TextUtils.isEmpty(authToken)) {
                    if (isImage) {
                        imageLoader.loadImage(imageView.getContext(), MailUtils.getCurrentAccountName2(), authToken, item.serverId,
                                256, 256, imageView, item.attachmentModel, null);
                    } else {
                        holder.setImageResource(ResourceIds.attachmentIcon, fileType);
                    }
                } else {
                    holder.setImageResource(ResourceIds.attachmentIcon, fileType);
                }
            } else {
                // Other accounts preview only images whose content URI is a local path, loading
                // without a token.
                if (FileUtil2.isLocalPath(item.attachmentModel.contentUri)) {
                    if (isImage) {
                        imageLoader.loadImage(imageView.getContext(), MailUtils.getCurrentAccountName2(), null, item.serverId,
                                256, 256, imageView, item.attachmentModel, null);
                    } else {
                        holder.setImageResource(ResourceIds.attachmentIcon, fileType);
                    }
                } else {
                    holder.setImageResource(ResourceIds.attachmentIcon, fileType);
                }
            }

            // Attachment dates are formatted on every bind; they do not use the snippet time
            // caches.
            holder.setText(ResourceIds.attachmentDate, TimeUtils.formatSmartTime(holder.getContext(), item.date));

            String subject = item.subject;
            // name is never null here, since an empty name was replaced by "" above; the check
            // only guards the trim.
            if (name != null) {
                name = name.trim();
            }
            if (subject != null) {
                subject = subject.trim();
            }
            CharSequence nameStr = TextHighlighter.highlight(name, owner.keyword);
            CharSequence subjectStr = TextHighlighter.highlight(subject, owner.keyword);
            holder.setText(ResourceIds.itemName, nameStr);
            holder.setText(ResourceIds.attachmentSubject, subjectStr);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Section titles and dividers cannot be clicked; result rows and "more" rows can.
        int itemViewType = getItemViewType(position);
        return itemViewType != AT_SECTION_HEADER && itemViewType != AT_DIVIDER;
    }

    /**
     * Marker for a divider row; rebuildItems adds a new instance after each section, and it
     * carries no data.
     */
    private static class DividerItem {
    }

    /**
     * Base of the "more" rows. text is public so rebuildItems can rewrite it on each rebuild, and
     * the subclasses differ only in class, which getItemType uses to choose the view type.
     */
    private abstract static class TextItem {
        public TextItem(String text) {
            this.text = text;
        }
        public String text;
    }

    public static class AttachmentsMoreItem extends TextItem {
        public AttachmentsMoreItem(String text) {
            super(text);
        }
    }

    public static class ExtraMoreItem extends TextItem {
        public ExtraMoreItem(String text) {
            super(text);
        }
    }

    public static class SnippetsMoreItem extends TextItem {
        public SnippetsMoreItem(String text) {
            super(text);
        }
    }

    /**
     * Used as the row after the contact rows; its text is set to the "more contacts" string on
     * each rebuild.
     */
    public static class ContactsHeaderItem extends TextItem {
        public ContactsHeaderItem(String text) {
            super(text);
        }
    }
}

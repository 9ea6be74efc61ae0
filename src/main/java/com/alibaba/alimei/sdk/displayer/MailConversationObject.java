/*
 * Groups the mail snippets of one conversation and maintains firstMail as its summary row.
 * firstMail carries the fields of the newest item plus aggregate flags: it counts as read only
 * when no item is unread, and as favorite, with attachment, or reminder when any item is. Items
 * live in three structures that are kept in step: the list, a map by server id and a map by local
 * id. Five flag maps act as sets of mail ids. Each mutator first updates those sets through
 * handleConversationStatus or removeConversationStatus, then calls handleConversationMailStatus to
 * recompute firstMail's aggregates.
 */
package com.alibaba.alimei.sdk.displayer;

import android.text.TextUtils;

import com.alibaba.alimei.sdk.model.MailSnippetModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MailConversationObject {
    public final String conversationId;
    public final MailSnippetModel firstMail;

    private final List<MailSnippetModel> conversationItems;
    private final Map<String, MailSnippetModel> itemServerIdMap;
    private final HashMap<Long, MailSnippetModel> itemIdMap;

    /**
     * Used as sets: a mail id is present, mapped to true, exactly while that mail has the flag, so
     * the has* checks reduce to "map not empty".
     */
    private HashMap<Long, Boolean> unreadMailMap = new HashMap<Long, Boolean>();
    private HashMap<Long, Boolean> favoriteMailMap = new HashMap<Long, Boolean>();
    private HashMap<Long, Boolean> hasAttachmenteMailMap = new HashMap<Long, Boolean>();
    private HashMap<Long, Boolean> hasResourceAttachmenteMailMap = new HashMap<Long, Boolean>();
    private HashMap<Long, Boolean> reminderMailMap = new HashMap<Long, Boolean>();

    public MailConversationObject(String conversationId, MailSnippetModel mail) {
        this.conversationId = conversationId;
        // firstMail is the caller's object and also the only list entry; addConversationItem later
        // swaps that entry for a copy so the summary and the item are no longer the same object.
        this.firstMail = mail;

        conversationItems = new ArrayList<MailSnippetModel>();
        itemServerIdMap = new HashMap<String, MailSnippetModel>();
        itemIdMap = new HashMap<Long, MailSnippetModel>();

        itemServerIdMap.put(mail.serverId, mail);
        itemIdMap.put(mail.getId(), mail);
        conversationItems.add(mail);
        handleConversationStatus(mail);
        handleConversationMailStatus();
    }

    public static MailConversationObject create(String conversationId, MailSnippetModel model) {
        return new MailConversationObject(conversationId, model);
    }

    public boolean isEmpty() {
        return conversationItems == null || conversationItems.isEmpty();
    }

    /**
     * Sorts the stored list in place, so the order persists for getConversationItems() and for
     * deleteConversationItem, which takes the earliest of the newest items as the next first mail.
     */
    public List<MailSnippetModel> getConversationItems(Comparator<MailSnippetModel> comparator) {
        if (conversationItems != null) {
            Collections.sort(conversationItems, comparator);
        }
        return conversationItems;
    }

    public List<String> getConversationItemServerIds() {
        ArrayList<String> items = new ArrayList<String>();
        // The server id map is empty only after clearAllConversationItems, and then the summary
        // mail's server id is returned alone.
        if (itemServerIdMap.size() == 0) {
            items.add(firstMail.serverId);
        } else {
            items.addAll(itemServerIdMap.keySet());
        }
        return items;
    }

    public List<MailSnippetModel> getConversationItems() {
        return this.conversationItems;
    }

    public int itemCounts() {
        return conversationItems.size();
    }

    public boolean isConversationGroup() {
        return itemCounts() >= 2;
    }

    private boolean hasUnreadMail() {
        return unreadMailMap.size() > 0;
    }

    private boolean hasReminderMail() {
        return reminderMailMap.size() > 0;
    }

    private boolean hasFavoriteMail() {
        return favoriteMailMap.size() > 0;
    }

    private boolean hasAttachmentMail() {
        return hasAttachmenteMailMap.size() > 0;
    }

    private boolean hasResourceAttachmentMail() {
        return hasResourceAttachmenteMailMap.size() > 0;
    }

    private void handleConversationStatus(MailSnippetModel model) {
        Long mailId = model.getId();
        // The unread map works in reverse: ids are stored when the mail is not read, so firstMail
        // is read only when the map is empty.
        if (model.isRead) {
            unreadMailMap.remove(mailId);
        } else {
            unreadMailMap.put(mailId, true);
        }

        if (model.isFavorite) {
            favoriteMailMap.put(mailId, true);
        } else {
            favoriteMailMap.remove(mailId);
        }

        if (model.hasAttachment) {
            hasAttachmenteMailMap.put(mailId, true);
        } else {
            hasAttachmenteMailMap.remove(mailId);
        }

        if (model.hasResourceAttachment) {
            hasResourceAttachmenteMailMap.put(mailId, true);
        } else {
            hasResourceAttachmenteMailMap.remove(mailId);
        }

        if (model.isReminder) {
            reminderMailMap.put(mailId, true);
        } else {
            reminderMailMap.remove(mailId);
        }
    }

    private void removeConversationStatus(Long mailId) {
        hasAttachmenteMailMap.remove(mailId);
        hasResourceAttachmenteMailMap.remove(mailId);
        unreadMailMap.remove(mailId);
        favoriteMailMap.remove(mailId);
        reminderMailMap.remove(mailId);
    }

    public boolean deleteConversationItem(MailSnippetModel model) {
        // Removal goes through the id map's stored server id and also the passed model's server
        // id, so the entry goes even if the caller's copy has a different server id.
        removeConversationStatus(model.getId());

        MailSnippetModel oldModel = itemIdMap.get(model.getId());
        if (oldModel != null) {
            itemIdMap.remove(model.getId());
            itemServerIdMap.remove(oldModel.serverId);
        }
        itemServerIdMap.remove(model.serverId);
        if (conversationItems != null) {
            for (Iterator<MailSnippetModel> it = conversationItems.iterator(); it.hasNext(); ) {
                MailSnippetModel mail = it.next();
                if (mail.getId() == model.getId()) {
                    it.remove();
                    break;
                }
            }
        }
        int lastCount = itemCounts();
        // When the removed mail was the one firstMail mirrored, firstMail takes the fields of
        // the newest remaining item. Returns false once the conversation is empty.
        if (lastCount >= 1 && firstMail.getId() == model.getId()) {
            // Example: remaining timestamps 5, 9, 7 select the item with 9; on ties the earlier
            // list position wins.
            MailSnippetModel first = conversationItems.get(0);
            for (MailSnippetModel mail : conversationItems) {
                if (mail.timeStamp > first.timeStamp) {
                    first = mail;
                }
            }
            copyWithoutConversationStatus(first, firstMail);
        }

        handleConversationMailStatus();
        return lastCount < 1 ? false : true;
    }

    public boolean hasTag(String tag) {
        boolean result = false;
        Iterator<MailSnippetModel> snippetModelIterator = conversationItems.iterator();
        while (snippetModelIterator.hasNext()) {
            MailSnippetModel snippetModel = snippetModelIterator.next();
            if (snippetModel.tags == null) {
                continue;
            }
            // The break only leaves this item's tag loop; the result is true if any item carries
            // the tag.
            for (String imTag : snippetModel.tags) {
                if (imTag.equals(tag)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public boolean contain(MailSnippetModel model) {
        if (conversationItems != null) {
            Iterator<MailSnippetModel> iterator = conversationItems.iterator();
            while (iterator.hasNext()) {
                MailSnippetModel sModel = iterator.next();
                // Matching prefers message id; items without one are skipped here and can only
                // match through the server id map below.
                if (sModel != null && sModel.messageId != null && sModel.messageId.equals(model.messageId)) {
                    return true;
                }
            }
        }
        // no message id match: fall back to the server id lookup
        return (model != null && itemServerIdMap != null && itemServerIdMap.containsKey(model.serverId));
    }

    public boolean contains(long folderId) {
        if (conversationItems != null) {
            for (MailSnippetModel mail : conversationItems) {
                // True when at least one mail of the conversation lies in the given folder.
                if (mail.folderId == folderId) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addConversationItem(MailSnippetModel model) {
        MailSnippetModel newFirstMailValue = null;
        handleConversationStatus(model);
        // A known server id updates the stored item in place. firstMail takes the new fields if
        // the mail is newer or is the one firstMail already mirrors.
        if (itemServerIdMap.containsKey(model.serverId)) {
            MailSnippetModel target = itemServerIdMap.get(model.serverId);
            boolean mirrored = TextUtils.equals(model.serverId, firstMail.serverId);
            copyWithoutConversationStatus(model, target);
            if (model.timeStamp > firstMail.timeStamp || mirrored) {
                newFirstMailValue = model;
            }
        }
        else {
            int size = itemCounts();
            itemServerIdMap.put(model.serverId, model);
            itemIdMap.put(model.getId(), model);
            // With at most one item, that item may be firstMail itself. It is replaced by a copy
            // so the copy into firstMail below cannot overwrite a list entry. Example: firstMail
            // at 10 plus a new mail at 12 gives [new, copy] and firstMail takes the new fields; at
            // 8 it gives [copy, new].
            if (size <= 1) {
                conversationItems.clear();
                MailSnippetModel oldFirstMail = newMailCopy(firstMail);
                itemServerIdMap.put(oldFirstMail.serverId, oldFirstMail);
                itemIdMap.put(oldFirstMail.getId(), oldFirstMail);
                if (model.timeStamp <= firstMail.timeStamp) {
                    conversationItems.add(0, oldFirstMail);
                    conversationItems.add(1, model);
                }
                else {
                    newFirstMailValue = model;
                    conversationItems.add(0, model);
                    conversationItems.add(1, oldFirstMail);
                }
            }
            else {
                // With two or more items, a newer mail goes to the front and any other mail is
                // appended, not placed by timestamp; getConversationItems(comparator) sorts on
                // demand.
                if (model.timeStamp > firstMail.timeStamp) {
                    newFirstMailValue = model;
                    conversationItems.add(0, model);
                }
                else {
                    conversationItems.add(model);
                }
            }
        }

        if (newFirstMailValue != null) {
            copyWithoutConversationStatus(newFirstMailValue, firstMail);
        }

        handleConversationMailStatus();
    }

    public void updateConversationItem(MailSnippetModel model) {
        if (itemServerIdMap.containsKey(model.serverId)) {
            MailSnippetModel newFirstMailValue = null;
            handleConversationStatus(model);
            MailSnippetModel target = itemServerIdMap.get(model.serverId);
            boolean mirrored = TextUtils.equals(model.serverId, firstMail.serverId);
            copyWithoutConversationStatus(model, target);
            if (model.timeStamp > firstMail.timeStamp || mirrored) {
                newFirstMailValue = model;
            }

            if (newFirstMailValue != null) {
                copyWithoutConversationStatus(newFirstMailValue, firstMail);
            }

            handleConversationMailStatus();
        }
        else if (!TextUtils.isEmpty(model.messageId) && itemServerIdMap.containsKey(model.messageId)) {
            MailSnippetModel oldModel = itemServerIdMap.remove(model.messageId);
            if (oldModel != null) {
                conversationItems.remove(oldModel);
                conversationItems.add(model);
                itemIdMap.remove(oldModel.getId());
                removeConversationStatus(oldModel.getId());
            }

            itemServerIdMap.put(model.serverId, model);
            itemIdMap.put(model.getId(), model);
            handleConversationStatus(model);
            handleConversationMailStatus();
        }
    }

    public boolean updateConversationItems(ArrayList<MailSnippetModel> models) {
        boolean shouldDelete = false;
        for (MailSnippetModel model : models) {
            if (itemServerIdMap.containsKey(model.serverId)) {
                MailSnippetModel newFirstMailValue = null;
                handleConversationStatus(model);
                MailSnippetModel target = itemServerIdMap.get(model.serverId);
                boolean mirrored = TextUtils.equals(model.serverId, firstMail.serverId);
                copyWithoutConversationStatus(model, target);
                if (model.timeStamp > firstMail.timeStamp || mirrored) {
                    newFirstMailValue = model;
                }

                if (newFirstMailValue != null) {
                    copyWithoutConversationStatus(newFirstMailValue, firstMail);
                }
            }
            else {
                // An unknown server id replaces any item with the same message id: it is deleted
                // and the model is added. Either way the method returns true.
                for (MailSnippetModel snippetModel : conversationItems) {
                    if (snippetModel != null && snippetModel.messageId != null && snippetModel.messageId.equals(model.messageId)) {
                        deleteConversationItem(snippetModel);
                        break;
                    }

                }
                addConversationItem(model);
                shouldDelete = true;
            }
        }
        // Needed for models whose server id was already known, since that branch does not refresh
        // the aggregates itself; the add and delete paths already did.
        handleConversationMailStatus();

        return shouldDelete;
    }

    public void clearAllConversationItems() {
        conversationItems.clear();
        itemServerIdMap.clear();
        itemIdMap.clear();
        hasAttachmenteMailMap.clear();
        hasResourceAttachmenteMailMap.clear();
        unreadMailMap.clear();
        favoriteMailMap.clear();
        reminderMailMap.clear();
    }

    public void handleConversationMailStatus() {
        firstMail.itemCount = itemCounts();
        firstMail.isConversation = firstMail.itemCount > 1;
        firstMail.isRead = !hasUnreadMail();
        firstMail.hasAttachment = hasAttachmentMail();
        firstMail.hasResourceAttachment = hasResourceAttachmentMail();
        firstMail.isFavorite = hasFavoriteMail();
        firstMail.isReminder = hasReminderMail();

        // itemCount ends as the list size only for real conversations and is 0 otherwise. Example:
        // one item gives isConversation false and itemCount 0, three items give 3.
        if (firstMail.isConversation) {
            firstMail.itemCount =  conversationItems != null ? conversationItems.size() : 0;
        }
        else {
            firstMail.itemCount = 0;
        }
    }

    private static MailSnippetModel newMailCopy(MailSnippetModel model) {
        MailSnippetModel newModel = new MailSnippetModel(model.getId());
        copyWithoutConversationStatus(model, newModel);
        return newModel;
    }

    /**
     * Copies every per-mail field, including the read, favorite, attachment and reminder flags,
     * but not itemCount or isConversation. When the target is firstMail,
     * handleConversationMailStatus then overwrites those flags with aggregates. The tags reference
     * is shared, not copied.
     */
    private static void copyWithoutConversationStatus(MailSnippetModel source, MailSnippetModel target) {
        target.setId(source.getId());
        target.accountId = source.accountId;
        target.folderId = source.folderId;
        target.serverId = source.serverId;
        target.messageId = source.messageId;
        target.conversationId = source.conversationId;
        target.snippet = source.snippet;

        target.subject = source.subject;
        target.timeStamp = source.timeStamp;
        target.from = source.from;
        target.to = source.to;

        target.isRead = source.isRead;
        target.isFavorite = source.isFavorite;

        target.hasAttachment = source.hasAttachment;
        target.hasResourceAttachment = source.hasResourceAttachment;

        target.isReminder = source.isReminder;
        target.calendar = source.calendar;

        target.lastReadTimeStamp = source.lastReadTimeStamp;
        target.hasBeenRepliedTo = source.hasBeenRepliedTo;
        target.hasBeenForwarded = source.hasBeenForwarded;

        target.tags = source.tags;
    }
}

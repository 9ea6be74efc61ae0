/*
 * Groups ShortMessage items into one conversation that is itself a ShortMessage. The cached list
 * is kept sorted newest first by timestamp. Every flag setter, add and remove ends with reset(),
 * which copies the newest message's fields onto the conversation and recomputes its own flags:
 * read only when all messages are read, favorite or reminder when any message has one. Neighbour
 * lookups walk this order, with index 0 as the newest.
 */
package com.alibaba.alimei.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MailItemConversation extends ShortMessage
{
  /**
   * Kept newest first only because additions go through addShortMessage2Cache, which re-sorts
   * after each add.
   */
  List<ShortMessage> mCacheMailItems = new ArrayList<ShortMessage>();
  /**
   * Orders by descending mTimeStamp; equal stamps compare as 0, and since Collections.sort is
   * stable, ties keep their insertion order.
   */
  private Comparator<ShortMessage> mComparator = new Comparator<ShortMessage>() {
    public int compare(ShortMessage lhs, ShortMessage rhs) {
      if (lhs.mTimeStamp > rhs.mTimeStamp) {
        return -1;
      }
      if (lhs.mTimeStamp < rhs.mTimeStamp) {
        return 1;
      }
      return 0;
    }
  };

  public synchronized void setReadFlag(ShortMessage paramShortMessage, boolean paramBoolean)
  {
    int i = paramBoolean ? 1 : 0;
    paramShortMessage.mRead = i;
    reset();
  }

  /**
   * With isUpdateSync false only the given message changes; with it true every cached message gets
   * the flag and the argument is touched only if it is in the cache.
   */
  public synchronized void setReminderFlag(ShortMessage paramShortMessage, boolean isReminder, boolean isUpdateSync)
  {
    if (!isUpdateSync) {
      paramShortMessage.mReminder = (isReminder ? 1 : 0);
    } else {
      Iterator<ShortMessage> localIterator = mCacheMailItems.iterator();
      while (localIterator.hasNext()) {
          ShortMessage localShortMessage = localIterator.next();
          localShortMessage.mReminder = (isReminder ? 1 : 0);
      }
    }
    reset();
  }

  public synchronized void setFavoriteFlag(ShortMessage paramShortMessage, boolean isFavorite)
  {
    paramShortMessage.mFavorite = (isFavorite ? 1 : 0);
    reset();
  }

  public synchronized void setFlags(ShortMessage paramShortMessage, long paramLong)
  {
    paramShortMessage.mFlags = paramLong;
    reset();
  }

  public synchronized int getIndexByShortMessage(ShortMessage paramShortMessage)
  {
    return mCacheMailItems.indexOf(paramShortMessage);
  }

  public synchronized int getCount()
  {
    return mCacheMailItems.size();
  }

  public synchronized ShortMessage getFirstShortMessage()
  {
    int i = mCacheMailItems.size();
    if (i > 0) {
      return mCacheMailItems.get(0);
    }
    return null;
  }

  /**
   * Re-sorts after each add, so a message with the newest timestamp moves to index 0 and reset()
   * then copies its fields onto the conversation.
   */
  synchronized void addShortMessage2Cache(ShortMessage shortMessage)
  {
    mCacheMailItems.add(shortMessage);
    Collections.sort(mCacheMailItems, mComparator);
    reset();
  }

  /**
   * Returns the newer neighbour (index minus one); null for index 0 or an uncached message, where
   * indexOf gives -1. For [c(30), b(20), a(10)], b gives c.
   */
  ShortMessage getLastShortMessage(ShortMessage shortMessage)
  {
    ShortMessage localMailItemConversation = null;
    int i = mCacheMailItems.indexOf(shortMessage);
    if (i > 0) {
      localMailItemConversation = mCacheMailItems.get(i - 1);
    }
    return localMailItemConversation;
  }

  /**
   * Returns the older neighbour; for [c(30), b(20), a(10)], b gives a, while a or an uncached
   * message gives null.
   */
  ShortMessage getNextShortMessage(ShortMessage shortMessage)
  {
    ShortMessage localMailItemConversation = null;
    int i = mCacheMailItems.indexOf(shortMessage);
    if (i >= 0 && i < mCacheMailItems.size() - 1) {
      localMailItemConversation = mCacheMailItems.get(i + 1);
    }
    return localMailItemConversation;
  }

  // 1 when every cached message is read, otherwise 0
  private int isRead()
  {
    // An empty cache falls through to 1, and any nonzero mRead counts as read.
    Iterator<ShortMessage> itlt = this.mCacheMailItems.iterator();
    do
    {
    if (!itlt.hasNext())
    {
      return 1;
    }
    } while (itlt.next().mRead != 0);
    return 0;
  }

  // 1 when any cached message is a favorite, otherwise 0
  private int isFavorite()
  {
   // Only mFavorite equal to 1 counts; an empty cache gives 0.
   Iterator<ShortMessage> itlt = this.mCacheMailItems.iterator();
    do
    {
    if (!itlt.hasNext())
    {
      return 0;
    }
    } while (itlt.next().mFavorite != 1);
    return 1;
  }

  // 1 when any cached message has a reminder, otherwise 0
  private int isHasReminder()
  {
    Iterator<ShortMessage> itlt = this.mCacheMailItems.iterator();
    do
    {
    if (!itlt.hasNext())
    {
      return 0;
    }
    } while (itlt.next().mReminder != 1);
    return 1;
  }

  /**
   * Matches by List.remove's equals check; flags are recomputed even when nothing was removed.
   */
  synchronized boolean removeShortMessageFromCache(ShortMessage shortMessage)
  {
    boolean isSucceed = mCacheMailItems.remove(shortMessage);
    reset();
    return isSucceed;
  }

  synchronized boolean isEmpty()
  {
    return mCacheMailItems.size() <= 0;
  }

  public int size()
  {
    return mCacheMailItems.size();
  }

  /**
   * Returns the live list itself, so adding to it directly skips the sort and reset that the cache
   * methods perform.
   */
  public List<ShortMessage> getShortMessages()
  {
    return mCacheMailItems;
  }

  /**
   * Pushes the flag to every message, then sets the conversation's own mFavorite directly rather
   * than recomputing it through reset().
   */
  void setMessageFavoriteSync(Context context, String accountKey, boolean isFavorite)
  {
    for (ShortMessage shortItem: mCacheMailItems) {
      shortItem.setMessageFavoriteSync(context, accountKey, isFavorite);
    }
    int i = isFavorite ? 1 : 0;
    if (i != mFavorite) {
      mFavorite = i;
    }
  }

  void setMessageReadSync(Context context, String accountKey, boolean isRead)
  {
    for (ShortMessage shortItem: mCacheMailItems) {
      shortItem.setMessageReadSync(context, accountKey, isRead);
    }
    int i = isRead ? 1 : 0;
    if (i != mRead) {
      mRead = i;
    }
  }

  public void resetReadFlag()
  {
    mRead = isRead();
  }

  public void resetFavoriteFlag()
  {
    mFavorite = isFavorite();
  }

  public void resetReminderFlag()
  {
    mReminder = isHasReminder();
  }

  /**
   * update gets the newest message, or null when the cache is empty; the three aggregates are set
   * afterwards, so they override whatever update copied.
   */
  public void reset()
  {
    ShortMessage localMailItemConversation = getFirstShortMessage();
    update(localMailItemConversation);
    mRead = isRead();
    mFavorite = isFavorite();
    mReminder = isHasReminder();
  }

  public boolean isSession()
  {
    return true;
  }

  /**
   * An empty or null mConversationId is replaced by mServerId and kept; with no conversation id,
   * server id 42 and mailbox key 7 the result is 42:7.
   */
  public String getId()
  {
    if (TextUtils.isEmpty(mConversationId)) {
        mConversationId = mServerId;
    }
    return this.mConversationId + ":" + this.mMailboxKey;
  }

  /**
   * The set collapses duplicate server ids from the cached messages.
   */
  public HashSet<String> getServerIds()
  {
    HashSet<String> localHashSet = new HashSet<String>();
    for (ShortMessage shortItem: mCacheMailItems) {
      localHashSet.add(shortItem.mServerId);
    }
    return localHashSet;
  }
}

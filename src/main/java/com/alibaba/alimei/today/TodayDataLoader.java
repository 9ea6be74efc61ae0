/*
 * Gathers three sources for one account's Today rows and tells observers whenever one of them
 * answers. executeLoad sends onLoadStarted, subscribes once to the account's IMDisplayer and
 * queries the mail and calendar APIs. Every answer, failure or chat change goes through
 * notifyLoaded, which posts onLoadSuccess to the main thread. getAllDatas then builds rows from
 * what the latest answers left in mails, events and the displayer, filtered by removedMailIds and
 * TodayConfig's dismissed ids. Each source reports on its own, so one load can bring several
 * onLoadSuccess calls, some before the other sources have answered.
 */
package com.alibaba.alimei.today;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.CalendarApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.DisplayerObserver;
import com.alibaba.alimei.sdk.model.EventInstanceModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.openim.demo.displayer.IMDisplayer;
import com.alibaba.openim.demo.displayer.IMDisplayerObserver;
import com.alibaba.openim.demo.imkit.session.model.Session;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;

/**
 * Loads the Today rows of one account: today's mails, today's calendar events and the chats with a
 * message today (from the account's IMDisplayer), each section
 * followed by its "more" row, in the order and visibility TodayConfig holds. One loader per
 * account, kept here; observers hear of each finished load on the main thread.
 */
public class TodayDataLoader {

    /**
     * Loaders by account name; nothing here removes an entry, so a loader and its observers stay
     * for the life of the process.
     */
    private static final Map<String, TodayDataLoader> LOADERS = new HashMap<>();

    /**
     * Synchronized so two threads asking for the same account get one loader, not two.
     */
    public static synchronized TodayDataLoader getInstance(String accountName) {
        TodayDataLoader loader = LOADERS.get(accountName);
        if (loader == null) {
            loader = new TodayDataLoader(accountName);
            LOADERS.put(accountName, loader);
        }
        return loader;
    }

    private final String accountName;
    /**
     * notifyLoaded posts through this main-looper handler, so observers run on the main thread
     * whatever thread the SDK answers on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DisplayerObserver> observers = new ArrayList<>();
    /** Mails swiped away from the Today list in this run; they stay in their folder. */
    private final Set<String> removedMailIds = new HashSet<>();
    /**
     * Replaced whole by each successful answer; a failed or skipped query keeps the previous list,
     * so rows stay as last loaded.
     */
    private List<MailSnippetModel> mails = new ArrayList<>();
    private List<EventInstanceModel> events = new ArrayList<>();
    /**
     * Null until the first executeLoad; until then getAllDatas adds no chat rows, only the chats
     * section's more row.
     */
    private IMDisplayer imDisplayer;

    private TodayDataLoader(String accountName) {
        this.accountName = accountName;
    }

    public void registerObserver(DisplayerObserver observer) {
        observers.add(observer);
    }

    public void unregisterObserver(DisplayerObserver observer) {
        observers.remove(observer);
    }

    /**
     * Only hides the mail from this loader's getAllDatas, matched by serverId; no observer is
     * notified here.
     */
    public void removeMailByServerId(String serverId) {
        removedMailIds.add(serverId);
    }

    /** Queries today's mails and events; each answer refreshes the rows. */
    public void executeLoad() {
        // onLoadStarted goes out at once on the caller's thread, before any query; onLoadSuccess
        // follows later through the handler.
        for (DisplayerObserver observer : observers) {
            observer.onLoadStarted();
        }
        if (imDisplayer == null) {
            // The chat list is asked once; the displayer then reports each change itself.
            imDisplayer = IMDisplayer.getInstance(accountName);
            imDisplayer.registerObserver(new IMDisplayerObserver() {
                @Override
                public void onLoadStarted() {
                }

                @Override
                public void onLoadSuccess() {
                    notifyLoaded();
                }

                @Override
                public void onPreloadSuccess() {
                }

                @Override
                public void onLoadError(String errCode, String errMsg) {
                }

                @Override
                public void onDataChanged() {
                    notifyLoaded();
                }
            });
            imDisplayer.listSessions();
        }
        MailApi mailApi = MailFacade.getMailApi(accountName);
        // With no mail API for the account no query runs and no mail notification follows; mails
        // keeps its last value.
        if (mailApi != null) {
            mailApi.queryAllLocalMails(startOfToday(), new Callback2<List<MailSnippetModel>>() {
                @Override
                public void onSuccess(List<MailSnippetModel> result) {
                    mails = result != null ? result : new ArrayList<MailSnippetModel>();
                    notifyLoaded();
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    // A failure still notifies, so observers redraw with the mails of the last
                    // successful load.
                    notifyLoaded();
                }
            });
        }
        CalendarApi calendarApi = MailFacade.getCalendarApi(accountName);
        if (calendarApi != null) {
            calendarApi.queryToadyEvents(false, new ResultCallback<List<EventInstanceModel>>() {
                @Override
                public void onSuccess(List<EventInstanceModel> result) {
                    events = result != null ? result : new ArrayList<EventInstanceModel>();
                    notifyLoaded();
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    notifyLoaded();
                }
            });
        }
    }

    private void notifyLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Iterates a copy, so an observer may unregister itself inside onLoadSuccess
                // without a ConcurrentModificationException.
                for (DisplayerObserver observer : new ArrayList<>(observers)) {
                    observer.onLoadSuccess();
                }
            }
        });
    }

    /** The rows of every shown section, sections sorted by their TodayConfig order. */
    public List<TodayItem> getAllDatas() {
        // Example: saved orders Email 2, Calender 0, Im 1, BeeboxEmail unsaved (default ordinal +
        // 1 = 4) drop Calender and sort the rest to Im, Email, BeeboxEmail.
        List<TodayItem.ItemType> types = new ArrayList<>();
        for (TodayItem.ItemType type : TodayItem.ItemType.values()) {
            if (TodayConfig.getOrder(type) > 0) {
                types.add(type);
            }
        }
        Collections.sort(types, new Comparator<TodayItem.ItemType>() {
            @Override
            public int compare(TodayItem.ItemType a, TodayItem.ItemType b) {
                return TodayConfig.getOrder(a) - TodayConfig.getOrder(b);
            }
        });
        Set<String> dismissed = TodayConfig.getDismissedIds(AlimeiSdkProxy.getContext());
        List<TodayItem> items = new ArrayList<>();
        for (TodayItem.ItemType type : types) {
            if (type == TodayItem.ItemType.Email) {
                for (MailSnippetModel mail : mails) {
                    // Time-divider entries are skipped, as are mails passed to
                    // removeMailByServerId.
                    if (!mail.isTimeDivider && !removedMailIds.contains(mail.serverId)) {
                        items.add(new TodayItem(type, mail, false));
                    }
                }
            } else if (type == TodayItem.ItemType.Calender) {
                for (EventInstanceModel event : events) {
                    // Dismissed ids are stored as strings, so the event id is compared through
                    // String.valueOf.
                    if (!dismissed.contains(String.valueOf(event.id))) {
                        items.add(new TodayItem(type, event, false));
                    }
                }
            } else if (type == TodayItem.ItemType.Im && imDisplayer != null) {
                for (Session session : new ArrayList<>(imDisplayer.getAllData())) {
                    items.add(new TodayItem(type, session, false));
                }
            }
            // Each shown section ends with a more row (data null, isMore true), even with no rows;
            // BeeboxEmail has no branch above, so it yields only this row.
            items.add(new TodayItem(type, null, true));
        }
        return items;
    }

    /**
     * Local midnight of today in the default time zone; called at 14:37:12.345 it returns the
     * millis of 00:00:00.000 that day.
     */
    private static long startOfToday() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }
}

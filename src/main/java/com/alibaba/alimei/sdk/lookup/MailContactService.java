/*
 * Keeps a recipient search table in step with stored mail. An Android service starts a worker
 * HandlerThread, wraps a LookupRunnable in a BackoffScheduler on that thread, and registers an
 * observer whose change callbacks ask the scheduler to run it. The runnable pages through the
 * Message table by _id, parses the from, to and bcc lists, and builds one RecipientLookup for each
 * new name and address pair, with collation sort keys plus pinyin keys for Chinese names. It saves
 * each block and stores the highest _id handled in shared preferences, so every run resumes where
 * the last one stopped.
 */
package com.alibaba.alimei.sdk.lookup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.sdk.db.lookup.entry.RecipientLookup;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;

import pinyin.PinyinConverter;

import app.mail.api.DatasourceManager;
import app.mail.api.MailDatasource;

import app.account.api.AccountChangeListener;

import app.log3.AlimeilLogger;

import app.util6.BackoffScheduler;
import app.util6.ChineseTextDetector;
import app.util6.CollationKeys;
import app.util6.EmailDataFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Owns the worker thread, the scheduler and the observer for its lifetime; onCreate builds them
 * and clear, called from onDestroy, releases them.
 */
public class MailContactService extends Service {

    /**
     * Width of one _id window; because both bounds are exclusive, a window holds at most 99 ids.
     */
    private static final int BLOCK_COUNT = 100;
    /**
     * Preferences file that holds the resume index, shared by every LookupRunnable in the process.
     */
    private static final String EMAIL_CONTACTS_LOOKUP = "MailContactsLookup";

    private static final String LAST_INDEX = "lastIndex";

    private LookupRunnable mLookupRunnable = null;
    private MailContentObserver mObserver;
    /**
     * Runs mLookupRunnable on the worker thread's Handler whenever the observer calls schedule.
     */
    private BackoffScheduler mThrottle;
    private HandlerThread mHandlerThread = null;
    /**
     * The same map object is handed to the runnable, which fills it on its first run and reads
     * account names from it.
     */
    private HashMap<Long, String> mAccountMap = null;

    private static final String TAG = MailContactService.class.getSimpleName();

    /**
     * Fills the map from account id to account name; on a null map or a null account list it
     * leaves the map as it was.
     */
    private static final void buildAccountCache(HashMap<Long, String> accountMap) {
        if (null == accountMap) {
            return;
        }

        List<UserAccountModel> accountList = FrameworkDatasourceCenter.getAccountDatasource().queryAllAccount();
        if (accountList == null) {
            if (AlimeilLogger.isEnabled()) {
                AlimeilLogger.logWarning("query account is null");
            }
            return;
        }
        for (UserAccountModel account : accountList) {
            accountMap.put(account.getId(), account.accountName);
        }
    }

    /**
     * Returns 0 when nothing has been stored yet, so the first scan starts below the lowest
     * positive _id.
     */
    private static long getLastIndex(Context context) {
        SharedPreferences sp = context.getSharedPreferences(EMAIL_CONTACTS_LOOKUP, Context.MODE_PRIVATE);
        return sp.getLong(LAST_INDEX, 0);
    }

    /**
     * commit writes synchronously, so the index is on disk before the next block's query reads it
     * back.
     */
    private static void setLastIndex(Context context, long index) {
        SharedPreferences sp = context.getSharedPreferences(EMAIL_CONTACTS_LOOKUP, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(LAST_INDEX, index).commit();
    }

    /**
     * Resetting to 0 makes the next run rescan every message; lookups already saved are not added
     * twice because getAddedList checks isRecipientExists.
     */
    public static void clearLastIndex(Context context) {
        SharedPreferences sp = context.getSharedPreferences(EMAIL_CONTACTS_LOOKUP, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(LAST_INDEX, 0).commit();
    }

    /**
     * An empty or null list counts as success, so the caller still advances the index.
     */
    private static boolean insertDB(List<RecipientLookup> lookups) {
        if (lookups == null || lookups.size() == 0) {
            return true;
        }
        return DatasourceManager.getMailDatasource().saveRecipients(lookups);
    }

    /**
     * The order matters: the map must exist before the runnable takes it, the thread must be
     * started before its looper backs the Handler, and the throttle must exist before the observer
     * is registered, because onChanged calls mThrottle.schedule.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AlimeilLogger.logDebug("MailContactService onCreate");
        if (mAccountMap == null) {
            mAccountMap = new HashMap<Long, String>();
        }
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();

        if (mLookupRunnable == null) {
            mLookupRunnable = new LookupRunnable(getApplicationContext(), mAccountMap);
        }

        if (mThrottle == null) {
            mThrottle = new BackoffScheduler(TAG, mLookupRunnable, new Handler(mHandlerThread.getLooper()));
        }

        if (mObserver == null) {
            mObserver = new MailContentObserver(this);
            DatasourceManager.getInstance().registerObserver(MailGroupModel.class, mObserver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlimeilLogger.logDebug("MailContactService onCreate");
        clear();
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, which rebuilds the
     * observer in onCreate.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        AlimeilLogger.logDebug("MailContactService onStartCommand");
        return START_STICKY;
    }

    /**
     * Binding is not supported; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The observer is unregistered before mThrottle is nulled, so no callback arriving afterwards
     * reaches a null scheduler.
     */
    private void clear() {
        if (mObserver != null) {
            DatasourceManager.getInstance().unregisterObserver(MailGroupModel.class, mObserver);
            mObserver = null;
        }

        if (mThrottle != null) {
            mThrottle.cancel();
            mThrottle = null;
        }

        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }

        // The map is not cleared: a scan still running on the worker reads it, and it goes with
        // the runnable.
        if (mAccountMap != null) {
            mAccountMap = null;
        }
    }

    /**
     * Scans messages and writes lookup rows; it runs on the service's worker thread or wherever a
     * caller of the public constructor runs it.
     */
    public static final class LookupRunnable implements Runnable {
        private final Context mAppContext;

        private final HashMap<Long, String> mAccountMap;

        /**
         * Builds a one-entry map, so run skips buildAccountCache, and getAddedList drops every
         * address whose message belongs to another account; the resume index it advances is still
         * the shared one.
         */
        public LookupRunnable(Context context, long accountId, String accountName) {
            this(context, new HashMap<Long, String>(1));
            mAccountMap.put(accountId, accountName);
        }

        /**
         * Keeps the application context when one exists and falls back to the given context
         * otherwise.
         */
        private LookupRunnable(Context context, HashMap<Long, String> accountMap) {
            mAccountMap = accountMap;
            final Context applicationContext = context.getApplicationContext();
            if (applicationContext == null) {
                mAppContext = context;
            } else {
                mAppContext = applicationContext;
            }
        }

        @Override
        public void run() {
            // Locking on the class serializes every runnable, so two scans never read and write
            // the shared resume index at the same time.
            synchronized (MailContactService.class) {
                // The account cache is loaded only while the map is empty; later runs reuse the
                // names it already holds.
                if (mAccountMap != null && mAccountMap.size() == 0) {
                    buildAccountCache(mAccountMap);
                }

                // With no known accounts no lookup could be named, so the scan is skipped.
                if (mAccountMap == null || mAccountMap.isEmpty()) {
                    return;
                }

                Select select = new Select(Message.class, "EmailProvider.db", "Message");
                // Only the address lists, the id and the owning account are read from each row.
                select.addColumns("_id", "toList", "fromList", "bccList", "accountKey");
                List<RecipientLookup> lookups = new ArrayList<RecipientLookup>();
                int count = 0;
                // The loop ends only when the query returns null or a save fails.
                boolean isTryNext = true;
                HashSet<String> emails = new HashSet<String>();
                while (isTryNext) {
                    long index = getLastIndex(mAppContext);
                    long lastMaxIndex = index;
                    select.resetSelectAndKeepColumns();
                    // Example: with a stored index of 0 this selects ids 1 to 99; if 97 is the
                    // largest id found, the next window covers 98 to 196.
                    select.where("_id>? AND _id<?", new Object[] {
                            index, (index + BLOCK_COUNT)
                    });
                    List<Message> messages = select.execute();
                    // A null result ends the run without moving the stored index.
                    if (messages == null) {
                        isTryNext = false;
                        if (AlimeilLogger.isEnabled()) {
                            AlimeilLogger.logWarning("MailContactService no more message found");
                        }
                        continue;
                    }
                    lookups.clear();
                    // The duplicate set covers one block only; pairs seen in earlier blocks are
                    // caught by the database check in getAddedList.
                    emails.clear();
                    for (Message message : messages) {
                        String from = message.mFrom;
                        String to = message.mTo;
                        String bcc = message.mBcc;
                        long id = message.mId;
                        // Tracks the largest id in the block, which becomes the next resume point.
                        if (id > lastMaxIndex) {
                            lastMaxIndex = id;
                        }

                        // All three lists share one emails set, so a pair appearing in both from
                        // and to yields a single row.
                        List<RecipientLookup> fromLookups = getAddedList(from, message.mAccountKey, emails);
                        List<RecipientLookup> toLookups = getAddedList(to, message.mAccountKey, emails);
                        List<RecipientLookup> bccLookups = getAddedList(bcc, message.mAccountKey, emails);

                        // 保存解析到的seachkey
                        if (fromLookups != null && fromLookups.size() > 0) {
                            lookups.addAll(fromLookups);
                        }

                        if (toLookups != null && toLookups.size() > 0) {
                            lookups.addAll(toLookups);
                        }

                        if (bccLookups != null && bccLookups.size() > 0) {
                            lookups.addAll(bccLookups);
                        }
                    }
                    if (!lookups.isEmpty()) {
                        // 保存解析到的SearchKey到表中
                        if (!insertDB(lookups)) {
                            isTryNext = false;
                            continue;
                        }
                    }
                    // Saved after every block whose save did not fail, even when nothing was
                    // inserted, so a later run resumes after the last id seen.
                    setLastIndex(mAppContext, lastMaxIndex);
                    count++;
                    if (AlimeilLogger.isEnabled()) {
                        AlimeilLogger.logWarning("execute count = " + count);
                    }
                }
                if (AlimeilLogger.isEnabled()) {
                    AlimeilLogger.logWarning("final execute count = " + count);
                }
            }

        }

        /**
         * Returns null for a blank list, an empty list when the datasource is missing, and
         * otherwise one lookup for each new pair; keys added are also put into emails.
         */
        private List<RecipientLookup> getAddedList(String addresses, long account, HashSet<String> emails) {
            if (addresses == null || TextUtils.isEmpty(addresses)) {
                return null;
            }
            List<AddressModel> addressList = EmailDataFormat.parseAddressModels(addresses);
            List<RecipientLookup> lookups = new ArrayList<RecipientLookup>();
            if (addressList != null) {
                MailDatasource postMailDatasource = DatasourceManager.getMailDatasource();
                if (postMailDatasource == null) {
                    return lookups;
                }
                for (AddressModel address : addressList) {
                    RecipientLookup lookup = new RecipientLookup();
                    // A message from an account that is not in the map produces no lookups.
                    String accountName = mAccountMap.get(account);
                    if (TextUtils.isEmpty(accountName)) {
                        continue;
                    }
                    lookup.account = accountName;
                    lookup.email = address.address;

                    lookup.name = address.alias;
                    // Without an alias the name becomes the part of the address before the first
                    // @, or the whole address when @ is missing or comes first; with neither an
                    // alias nor an address, the entry is skipped.
                    if (TextUtils.isEmpty(lookup.name)) {
                        if (TextUtils.isEmpty(lookup.email)) {
                            continue;
                        }
                        int index = lookup.email.indexOf("@");
                        if (index > 0) {
                            lookup.name = lookup.email.substring(0, index);
                        } else {
                            lookup.name = lookup.email;
                        }
                    }

                    // The key joins name and address, so one address with two display names gives
                    // two rows.
                    lookup.key = lookup.name + ":" + address.address;
                    // Checked against this block first and then against saved rows for the
                    // account, so repeated scans add nothing new.
                    if (emails.contains(lookup.key) || postMailDatasource.isRecipientExists(accountName, lookup.key)) {
                        continue;
                    }
                    emails.add(lookup.key);
                    if (AlimeilLogger.isEnabled()) {
                        AlimeilLogger.logError(TAG + " add key = " + lookup.key);
                    }
                    final StringBuilder result = new StringBuilder();
                    final String recipientName = lookup.name;
                    // For a Chinese name, each space-separated part adds its own sort key, then
                    // the sort key of its pinyin initials, then the sort key of its full pinyin,
                    // each followed by a space.
                    if (ChineseTextDetector.containsChinese(recipientName)) {
                        final String[] nameParts = recipientName.split(" ");
                        for (int i = 0, length = nameParts.length; i < length; i++) {
                            final String name = nameParts[i];
                            result.append(CollationKeys.getSortKey(name));
                            result.append(" ");

                            final List<PinyinConverter.PinyinToken> tokens = PinyinConverter.getInstance().toPinyinTokens(name);
                            final StringBuilder initials = new StringBuilder();
                            final StringBuilder fullPinyin = new StringBuilder();
                            for (int j = 0; j < tokens.size(); j++) {
                                final PinyinConverter.PinyinToken token = tokens.get(j);
                                // Only tokens of type 2 contribute initials and full pinyin.
                                if (token.type == 2) {
                                    // Initials take the first letter of each lowercased pinyin
                                    // syllable, so a two-syllable name gives two initials.
                                    initials.append(token.pinyin.toLowerCase().charAt(0));
                                    fullPinyin.append(token.pinyin.toLowerCase());
                                }
                            }
                            result.append(CollationKeys.getSortKey(initials.toString()));
                            result.append(" ");
                            result.append(CollationKeys.getSortKey(fullPinyin.toString()));
                            result.append(" ");
                        }
                    } else {
                        // Non-Chinese names get a single sort key with no trailing space.
                        result.append(CollationKeys.getSortKey(recipientName));
                    }
                    // A lookup whose built key text is empty is not saved.
                    if (!TextUtils.isEmpty(result.toString())) {
                        lookup.lookup = result.toString();
                        lookups.add(lookup);
                    }
                }
            }
            return lookups;
        }
    }

    /**
     * Turns data change notifications into scan requests through the service's scheduler.
     */
    public static class MailContentObserver implements AccountChangeListener {

        /**
         * The weak reference keeps a still-registered observer from holding a destroyed service in
         * memory.
         */
        private WeakReference<MailContactService> mailContactServiceRef;

        private MailContentObserver(MailContactService mailContactService) {
            this.mailContactServiceRef = new WeakReference<MailContactService>(mailContactService);
        }

        @Override
        public void onChanged(Class<? extends DataGroupModel> class1, DataGroupModel object) {
            final MailContactService mailContactService = mailContactServiceRef.get();
            if (mailContactService == null) {
                AlimeilLogger.logError("mailContactService is null, so return");
                return;
            }
            // Uses the scheduler rather than running the scan here, so the work moves to the
            // worker thread and bursts of changes go through the BackoffScheduler.
            mailContactService.mThrottle.schedule();
        }
    }

}

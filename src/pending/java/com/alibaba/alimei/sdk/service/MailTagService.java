/*
 * Runs a background service that scans stored messages for tags and keeps a tag table in step with
 * them. onCreate starts a worker HandlerThread, wraps a TagRunnable in a TaskQueue bound to that
 * thread's looper, and registers a ServiceChangeListener for MailGroupModel changes, and each
 * change calls trigger on that queue. TagRunnable reads messages in id order past a key saved in
 * SharedPreferences. It inserts tags not yet stored, raises the timestamps of known ones, and
 * notifies observers with one TagGroupModel per account per batch. Both inner classes hold the
 * service weakly and stop once it is gone.
 */
package com.alibaba.alimei.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import log.Logger2;

import com.alibaba.alimei.framework.DataContentObserver;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.restfulapi.data.Beebox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.alibaba.alimei.sdk.model.TagGroupModel;

import util.AddressParser;
import util.TagUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import task.TaskQueue;

import datasource.ContactDatabaseManager;
import datasource.MailDatasource;

/**
 * Mail Tag Service
 */
public class MailTagService extends Service {

    /**
     * 邮件变化的监听
     */
    ServiceChangeListener changeListener;

    /**
     * 工作线程
     */
    HandlerThread workerThread = null;

    /**
     * 异步任务队列
     */
    TaskQueue taskQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        if (workerThread == null) {
            workerThread = new HandlerThread("MailTagService");
        }
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive, and the TaskQueue handler below needs that looper.
        workerThread.start();

        if (taskQueue == null) {
            taskQueue = new TaskQueue("MailTagService", new TagRunnable(this), new Handler(workerThread.getLooper()));
        }

        if (changeListener == null) {
            changeListener = new ServiceChangeListener(this);
        }

        // Registration comes after taskQueue exists, because the listener calls taskQueue.trigger
        // on every change.
        ContactDatabaseManager.getDataCenter().registerObserver(MailGroupModel.class, changeListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Logger2.info("MailTagService onStartCommand");
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }

    /**
     * Work item that taskQueue runs on the worker thread; it holds the service through a weak
     * reference, so a queued run does not keep the service reachable.
     */
    private static class TagRunnable implements Runnable {

        private WeakReference<MailTagService> serviceRef;

        enum Operation {
            Add,
            Update,
            Delete
        }

        /**
         * Maps account id to account name and is used to label each TagGroupModel;
         * loadAccountNames adds to it on every run, and names from earlier runs remain.
         */
        HashMap<Long, String> accountNames = null;

        TagRunnable(MailTagService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void run() {
            // Locks on the class object, so runs from any TagRunnable instance never overlap.
            synchronized (MailTagService.class) {
                if (accountNames == null) {
                    accountNames = new HashMap<>();
                }
                MailTagService service = serviceRef.get();
                if (service == null) {
                    return;
                }

                loadAccountNames();
                // Without any private account, nothing is scanned.
                if (accountNames.isEmpty()) {
                    return;
                }

                Select select = new Select(Message.class, "EmailProvider.db", "Message");
                HashMap<Long, TagGroupModel> tagGroups = new HashMap<>();

                ArrayList<MailTagModel> changedTags = new ArrayList<>();

                try {
                    // Each pass handles a batch of at most 100 messages; the loop ends when a
                    // query finds no more messages, when lastKey is negative, or when an exception
                    // is thrown.
                    while (true) {
                        select.resetSelectAndKeepColumns();
                        // lastKey is re-read from SharedPreferences on each pass; it defaults to
                        // 0, so a first run starts from the lowest id.
                        long lastKey = getLastKey(service);
                        if (lastKey < 0) {
                            Logger2.error("MailTagService lastKey = " + lastKey + ", error");
                            return;
                        }

                        select.addColumns("accountKey", "messageTag", "timeStamp", "syncServerId", "_id", "beebox_list");
                        select.offset(0);
                        select.limit(100);
                        // Ids above lastKey in ascending order act as a cursor: with a saved key
                        // of 0 and ids 1 to 250, the passes read 1–100, 101–200 and 201–250, then
                        // find nothing and return.
                        select.where("_id>" + lastKey);
                        select.orderBy("_id");
                        List<Message> messages = select.execute();
                        if (messages == null || messages.isEmpty()) {
                            Logger2.error("no more message is found");
                            return;
                        }

                        // Groups are rebuilt for each batch, so observers get one notification per
                        // account per batch.
                        tagGroups.clear();

                        HashMap<Long, List<MailTagModel>> addedModels = new HashMap<>();
                        HashMap<Long, List<MailTagModel>> updateModels = new HashMap<>();
                        for (Message msg : messages) {
                            long id = msg.mId;
                            // Because rows come ordered by _id, lastKey ends at the largest id in
                            // the batch.
                            if (id > lastKey) {
                                lastKey = id;
                            }

                            changedTags.clear();
                            // changedTags is cleared and refilled for each message;
                            // appendTagModels adds its entries to the per-account list with
                            // addAll, so the next clear does not lose them.
                            List<MailTagModel> added = collectMessageTags(msg, changedTags);

                            // add tags
                            appendTagModels(msg.mAccountKey, addedModels, added);

                            // update tags
                            appendTagModels(msg.mAccountKey, updateModels, changedTags);
                        }
                        // Progress is saved before observers are told, so a batch whose
                        // notification throws is not scanned again.
                        saveLastKey(service, lastKey);

                        // Add runs before Update, and both fill the same per-account TagGroupModel
                        // in tagGroups.
                        dispatchTagGroups(Operation.Add, addedModels, tagGroups);
                        dispatchTagGroups(Operation.Update, updateModels, tagGroups);

                        saveTagGroups(tagGroups);

                    }
                } catch (Exception e) {
                    // Any failure ends this run after logging; batches already finished keep their
                    // saved lastKey.
                    Logger2.logThrowable("error msg = ", e);
                }

            }
        }

        private static void appendTagModels(long accountId, Map<Long, List<MailTagModel>> dstModels, List<MailTagModel> models) {
            // Empty lists are skipped, so an account with no added or changed tags gets no map
            // entry and therefore no TagGroupModel.
            if (models.isEmpty()) {
                return;
            }
            List<MailTagModel> mtm = dstModels.get(accountId);
            if (mtm == null) {
                mtm = new ArrayList<>();
                dstModels.put(accountId, mtm);
            }

            mtm.addAll(models);
        }

        private void loadAccountNames() {
            List<UserAccountModel> accountModels = FrameworkDatasourceCenter.getAccountDatasource().queryAllPrivateAccount();
            // A null result is only logged; run then returns if the map is still empty.
            if (accountModels == null) {
                if (Logger2.isDebugEnabled()) {
                    Logger2.debug("query account is null");
                }
                return;
            }

            for (UserAccountModel model : accountModels) {
                accountNames.put(model.getId(), model.accountName);
            }
        }

        private long getLastKey(MailTagService service) {
            if (service == null) {
                return -1;
            }
            SharedPreferences preferences = service.getSharedPreferences("MailTag", MODE_PRIVATE);
            // Returns 0 when nothing is saved yet, and -1 when no service is given.
            return preferences.getLong("lastKey", 0);
        }

        private void saveLastKey(MailTagService service, long lastKey) {
            if (service == null) {
                return;
            }
            new StringBuilder().append("saveLastKey = ").append(lastKey);
            SharedPreferences preferences = service.getSharedPreferences("MailTag", MODE_PRIVATE);
            // commit writes synchronously, so the key is stored before dispatch starts.
            preferences.edit().putLong("lastKey", lastKey).commit();
        }

        private void dispatchTagGroups(Operation operation, Map<Long, List<MailTagModel>> mModels, Map<Long, TagGroupModel> tagGroups) {
            if (mModels.isEmpty()) {
                return;
            }
            for (Map.Entry<Long, List<MailTagModel>> entry : mModels.entrySet()) {
                long accountId = entry.getKey();
                List<MailTagModel> models = entry.getValue();

                TagGroupModel groupModel = tagGroups.get(accountId);
                if (groupModel == null) {
                    // Creates the account's group on first use; the name comes from accountNames
                    // and is null for an account the map does not hold.
                    groupModel = new TagGroupModel(accountId, accountNames.get(accountId));
                    tagGroups.put(accountId, groupModel);
                }

                // Each operation sets that account's whole list for one kind of label on the
                // group.
                switch (operation) {
                    case Add:
                        groupModel.setAddedLabels(models);
                        break;
                    case Update:
                        groupModel.setChangedLabels(models);
                        break;
                    case Delete:
                        groupModel.setDeletedLabels(models);
                        break;
                }
            }
        }

        /**
         * Returns the tags newly inserted for the message, and appends to labels the existing tags
         * whose timestamp it raised. A non-empty beebox string is the sole tag source when
         * present; messageTags is parsed only otherwise.
         */
        private List<MailTagModel> collectMessageTags(final Message message, List<MailTagModel> labels) {
            if (message == null) {
                return new ArrayList<>(0);
            }
            final ArrayList<MailTagModel> addedList = new ArrayList<>();
            final String beeboxes = message.beebox;
            if (!TextUtils.isEmpty(beeboxes)) {
                final List<Beebox> beeboxList = AddressParser.parseBeeboxList(beeboxes);
                if (beeboxList != null && beeboxList.size() > 0) {
                    for (final Beebox beebox : beeboxList) {
                        processMessageTag(message, beebox.getId(), addedList, labels);
                    }
                }
            } else {
                final String tagStr = message.messageTags;
                final List<String> tagStrList = ContactDatabaseManager.getMailDatasource().parseTagIds(tagStr);
                if (tagStrList != null && !tagStrList.isEmpty()) {
                    for (final String tagStrItem : tagStrList) {
                        processMessageTag(message, tagStrItem, addedList, labels);
                    }
                }
            }
            return addedList;
        }

        static void processMessageTag(final Message message, final String tagIdStr, final List<MailTagModel> addedList,
                                      final List<MailTagModel> updatedList) {
            // Null messages and empty tag ids are ignored.
            if (message == null || TextUtils.isEmpty(tagIdStr)) {
                return;
            }
            final MailDatasource databaseManager = ContactDatabaseManager.getMailDatasource();
            if (!databaseManager.hasTag(message.mAccountKey, tagIdStr)) {
                MailTagModel labelModel = createTagModel(message.mAccountKey, tagIdStr, message);
                // The new tag is reported only when insertTag returns a positive id, which
                // replaces the -1 set by createTagModel.
                long id = databaseManager.insertTag(labelModel);
                if (id > 0 && labelModel != null) {
                    labelModel.mId = id;
                    addedList.add(labelModel);
                }
            } else {
                final MailTagModel labelModel = databaseManager.queryTag(message.mAccountKey, tagIdStr);
                new StringBuilder().append("labelModel timeStamp = ").append(labelModel.mTimeStamp)
                        .append(", msg.mTimeStamp = ").append(message.mTimeStamp);
                // Timestamps only move forward: a stored tag at 1000 seen on a message at 1500
                // becomes 1500 and is listed as updated, while a message at 900 leaves it
                // unchanged.
                if (labelModel.mTimeStamp < message.mTimeStamp) {
                    labelModel.mTimeStamp = message.mTimeStamp;
                    databaseManager.updateTag(labelModel);
                    updatedList.add(labelModel);
                }
            }

        }

        /**
         * Builds an unsaved, visible, non-system tag with count 0, whose timestamp and oldest
         * server id come from the message that introduced it; returns null for an empty tag id.
         */
        static MailTagModel createTagModel(long accountId, String tagId, final Message message) {
            if (TextUtils.isEmpty(tagId)) {
                return null;
            }
            final MailTagModel labelModel = new MailTagModel();
            labelModel.mId = -1L;
            labelModel.mAccountKey = accountId;
            labelModel.mSystemTag = false;
            labelModel.mCount = 0;
            // The display name is derived from the tag id by TagUtils.
            labelModel.mDisplayName = TagUtils.getTagDisplayName(tagId);
            labelModel.mTagId = tagId;
            labelModel.mHidden = false;
            labelModel.mTimeStamp = message.mTimeStamp;
            labelModel.mOldestSerId = message.mServerId;
            labelModel.mHasMoreMail = true;
            return labelModel;
        }

        private void saveTagGroups(Map<Long, TagGroupModel> tagGroups) {
            if (tagGroups.isEmpty()) {
                return;
            }

            // Each account's group is sent to the data center observers separately.
            for (Map.Entry<Long, TagGroupModel> entry : tagGroups.entrySet()) {
                TagGroupModel model = entry.getValue();
                if (!tagGroups.isEmpty()) {
                    ContactDatabaseManager.getDataCenter().notifyObservers(model);
                }
            }
        }
    }

    /**
     * Listens for MailGroupModel changes and calls trigger on the service's task queue; the weak
     * reference means registering the listener does not keep the service reachable.
     */
    private static class ServiceChangeListener implements DataContentObserver {
        private WeakReference<MailTagService> serviceRef;

        ServiceChangeListener(MailTagService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void onChanged(Class<? extends DataGroupModel> groupModelClass, DataGroupModel dataGroup) {
            MailTagService service = serviceRef.get();
            if (service == null) {
                Logger2.error("mailContactService is null, so return");
                return;
            }
            // taskQueue is set in onCreate before this listener is registered.
            service.taskQueue.trigger();
        }
    }
}

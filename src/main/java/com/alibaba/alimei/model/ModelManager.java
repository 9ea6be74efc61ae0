/*
 * Keeps one process-wide manager, with its Context and MailItemModel held in static fields. init
 * stores the callback and starts a background task that runs buildModel, then on success calls
 * whichever callback is stored at that moment. clearAll clears the model and drops the singleton,
 * so the next getInstance builds a fresh one with a new context.
 */
package com.alibaba.alimei.model;

import android.content.Context;

import com.android.emailcommon.utility.EmailAsyncTask;

public class ModelManager {

    static Context mContext;
    static MailItemModel mMailItemModel;

    private ModelManager() {
    }

    static ModelManager mInstance;
    private LoadFinishedCallback mLoadFinishedCallback;

    /**
     * A context passed after the first call is ignored until clearAll resets mInstance.
     */
    public static synchronized ModelManager getInstance(Context context) {
        if (mInstance == null) {
            mContext = context;
            mInstance = new ModelManager();
            mMailItemModel = MailItemModel.getInstance(mContext);
        }
        return mInstance;
    }

    /**
     * Re-fetches the model after clearAll has nulled it, using the static context kept from the
     * first getInstance.
     */
    public synchronized MailItemModel getMailItemModel() {
        if (mMailItemModel == null) {
            mMailItemModel = MailItemModel.getInstance(mContext);
        }
        return mMailItemModel;
    }

    public synchronized void clearAll() {
        MailItemModel.getInstance(mContext).clear();
        mInstance = null;
        mMailItemModel = null;
    }

    /**
     * Clears model data but keeps this manager and its model reference, unlike clearAll.
     */
    public synchronized void clearData() {
        MailItemModel.getInstance(mContext).clearData();
    }

    public synchronized void rebuildModelData(LoadFinishedCallback callback) {
        MailItemModel localMailItemModel = MailItemModel.getInstance(mContext);
        localMailItemModel.clear();
        init(callback);
    }

    /**
     * The callback lives in a field, so a later init replaces it for any task still running.
     */
    public void init(LoadFinishedCallback callback) {
        this.mLoadFinishedCallback = callback;
        new InitModelDataAsyncTask(null).executeSerial(null);
    }

    public interface LoadFinishedCallback {
        void onLoadFinshed();
    }

    private class InitModelDataAsyncTask extends EmailAsyncTask<Void, Void, Void> {
        public InitModelDataAsyncTask(EmailAsyncTask.Tracker tracker) {
            super(null);
        }

        protected Void doInBackground(Void[] params) {
            getMailItemModel().buildModel();
            return null;
        }

        protected void onSuccess(Void result) {
            if (mLoadFinishedCallback != null) {
                mLoadFinishedCallback.onLoadFinshed();
            }
        }
    }

}

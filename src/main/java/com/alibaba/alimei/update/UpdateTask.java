package com.alibaba.alimei.update;

/**
 * One data migration step of the upgrade, named UpdateTask&lt;version&gt; (dots as underscores) and
 * made by UpdateManager with its version. run() does the work, sets success and reports to the
 * listener when done.
 */
public abstract class UpdateTask implements Runnable {

    protected final String version;

    protected String description;

    protected int progress;

    public boolean success;

    private UpdateManager.OnUpdateListener listener;

    public UpdateTask(String version) {
        this.version = version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOnUpdateListener(UpdateManager.OnUpdateListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    /** The migration itself; true when it went through. */
    protected abstract boolean update();

    @Override
    public void run() {
        success = update();
        progress = 100;
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}

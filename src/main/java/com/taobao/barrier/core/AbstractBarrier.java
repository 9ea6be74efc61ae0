package com.taobao.barrier.core;

import android.app.Application;

import com.taobao.barrier.core.driver.IBarrierDriver;
import com.taobao.barrier.env.IHostEnvironment;

/**
 * Base class for all Barrier
 */
public abstract class AbstractBarrier {

    /**
     * The application instance
     */
    protected Application mApp;

    /**
     * Index of the Barrier
     */
    private int mIndex;

    /**
     * Whether current barrier is enabled
     */
    private boolean mIsEnabled;

    /**
     * Constructor method for Barrier
     * @param app the application instance
     */
    public AbstractBarrier(Application app) {
        // Subclasses reach the application through mApp.
        this.mApp = app;
    }

    /**
     * @return the drivers dispatched by the Barrier
     */
    public abstract IBarrierDriver[] getDrivers();

    /**
     * @return the name of the barrier, unchangeable
     */
    public final String getName() {
        // Uses the simple class name, so two barrier classes with the same simple name in
        // different packages report the same name.
        return getClass().getSimpleName();
    }

    /**
     * @return readable name of the barrier
     */
    public abstract String getReadableName();

    /**
     * @return description of the barrier
     */
    public abstract String getDescription();

    /**
     * check if the barrier supports current environment
     * @param current host environment
     * @return True if supports
     */
    public abstract boolean isEnvironmentSupported(IHostEnvironment current);

    /**
     * set the index of the barrier
     * @param index the index of the barrier
     */
    void setIndex(int index) {
        // Package-private: only code in the core package assigns the index.
        this.mIndex = index;
    }

    /**
     * @return index of the barrier
     */
    public final int getIndex() {
        return mIndex;
    }

    /**
     * @return true if the barrier is enabled
     */
    public final boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * set whether the barrier is enabled
     * @param isEnabled true to mark the barrier as enabled
     */
    final void setEnabled(boolean isEnabled) {
        // Package-private and final: subclasses can read the flag through isEnabled() but cannot
        // set it.
        this.mIsEnabled = isEnabled;
    }

    /**
     * Callback when the barrier is enabled
     */
    public abstract void onEnabled();

    /**
     * Callback when the barrier is disabled
     */
    public abstract void onDisabled();
}

/*
 * A static front for HardwareUtil. init keeps the Application and starts a background task that
 * calls each HardwareUtil reader once, so their static caches are usually filled before the
 * getters ask. A getter that runs before that still reads the value itself, on the calling thread.
 */
package com.taobao.barrier.utils;

import android.app.Application;
import android.os.AsyncTask;

public class DevicePropery {
    private static Application mApp;

    public static void init(Application app) {
        mApp = app;
        HardWareInfoTask task = new HardWareInfoTask(mApp);
        task.execute();
    }

    public static long getRAM() {
        return HardwareUtil.getTotalMemory(mApp);
    }

    public static long getCores() {
        return HardwareUtil.getCores();
    }

    public static long getCpuFreq() {
        return HardwareUtil.getCpuFreq();
    }

    /**
     * Width and height need init to have run, because getResolution reads the display metrics
     * through the stored Application.
     */
    public static int getWidth() {
        return HardwareUtil.getResolution(mApp)[0];
    }

    public static int getHeight() {
        return HardwareUtil.getResolution(mApp)[1];
    }

    static class HardWareInfoTask extends AsyncTask<Void, Void, Void> {
        private Application mApp;

        public HardWareInfoTask(Application mApp) {
            this.mApp = mApp;
        }

        /**
         * The results are thrown away; the calls only fill HardwareUtil's static caches.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            HardwareUtil.getTotalMemory(mApp);
            HardwareUtil.getCores();
            HardwareUtil.getCpuFreq();
            HardwareUtil.getResolution(mApp);
            return null;
        }
    }

}

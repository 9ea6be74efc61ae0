/*
 * Contract for handling a service's start and incoming intents by action, and reporting whether it
 * runs.
 */
package com.alibaba.alimei.framework;

import android.content.Context;
import android.content.Intent;

public interface ServiceIntentHandler {

    void handleStart(Context context);

    void handleIntent(Context context, String action, Intent intent);

    boolean isRunning();

}

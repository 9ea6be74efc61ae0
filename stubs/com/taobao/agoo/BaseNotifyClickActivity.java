/*
 * Stand-in for the Agoo push SDK's notification-click activity (a vendor SDK with no public
 * artifact). It keeps only the parser type that the phone makers' channels implement: each reads
 * the message text that its channel put into the click intent.
 */
package com.taobao.agoo;

import android.app.Activity;
import android.content.Intent;

public class BaseNotifyClickActivity extends Activity {

    public interface INotifyListener {
        String parseMsgFromIntent(Intent intent);

        String getMsgSource();
    }
}

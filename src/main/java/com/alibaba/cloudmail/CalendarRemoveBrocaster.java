/*
 * Switches calendar auto-sync for EAS accounts when the calendar provider package is removed or
 * installed. onReceive stores its Context in a field and starts an AccountSyncTask on a new
 * thread. The task reads that field to query the account table and restore each account. For EAS
 * accounts it sets the system auto-sync setting and writes the calendar flag back to the provider.
 * The task clears the shared field when it finishes, so it must start only after onReceive has set
 * it.
 */
package com.alibaba.cloudmail;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import android.provider.CalendarContract;
import com.android.emailcommon.provider.Account;

/**
 * Turns calendar sync on or off for every EAS account when a package is removed or added. Removal
 * and addition act only when the package name equals the calendar authority.
 */
public class CalendarRemoveBrocaster extends BroadcastReceiver{
    /**
     * Shared with AccountSyncTask; set on every broadcast and reset to null in the task's finally
     * block.
     */
    Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
            Uri uri = intent.getData();
            // A package broadcast carries a package: URI whose scheme-specific part is the package
            // name.
            String packageName = uri.getSchemeSpecificPart();
            if(CalendarContract.AUTHORITY.equals(packageName)){
                Log.d("CalendarRemoveBrocaster", "remove --------------packageName " + packageName);
                // 将设置不同步日历
                new Thread(new AccountSyncTask(false)).start();
            }
        }else if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
            Uri uri = intent.getData();
            String packageName = uri.getSchemeSpecificPart();
            Log.d("CalendarRemoveBrocaster", "add --------------packageName " + packageName);
            if(CalendarContract.AUTHORITY.equals(packageName)){
                // The provider query and updates run on this worker thread instead of inside
                // onReceive.
                new Thread(new AccountSyncTask(true)).start();
            }
        }
    }
    
    private final class AccountSyncTask implements Runnable {
    	/**
    	 * Target state for both the system auto-sync setting and the stored calendar flag (1 or
    	 * 0).
    	 */
    	boolean enable = false;
    	
    	AccountSyncTask(boolean enable){
    		this.enable = enable;
    	}
    	
		@Override
		public final void run() {
		    Log.d("CalendarRemoveBrocaster", "CalendarRemoveBrocaster-----run---------------------");    
		    Cursor c = context.getContentResolver().query(Account.CONTENT_URI, Account.ID_PROJECTION, null, null, null);
		    
                try {
                    while (c.moveToNext()) {
                        // Column 0 of the ID projection is the account id passed to restoreWithId.
                        long id = c.getLong(0);
                        Account account = Account.restoreWithId(context, id);
                        Log.d("CalendarRemoveBrocaster", "CalendarRemoveBrocaster-------account.mHostAuthRecv.mProtocol---------=" + account.getHostAuthRecv(context).protocol);
                        // Accounts whose receive protocol is anything other than "eas" are left
                        // untouched.
                        if("eas".equals(account.getHostAuthRecv(context).protocol)){
                            Log.d("CalendarRemoveBrocaster", "CalendarRemoveBrocaster----------------account name =" + account.displayName);
                            
                            // The system account is matched by email address and the push account
                            // type, so the toggle reaches only accounts registered under that
                            // type.
                            android.accounts.Account syncAccount = new android.accounts.Account(account.emailAddress, "com.alibaba.alimei.push");
                            ContentResolver.setSyncAutomatically(syncAccount, CalendarContract.AUTHORITY, enable);
                           
                            account.syncCalendarOn = enable ? 1:0;
                            
                            // 保存账户的同步开关
                            ContentValues values = new ContentValues();
                            // All three flags are written; the email and contact values come from
                            // the restored row and are saved unchanged.
                            values.put("isSyncEmailOn", Integer.valueOf(account.syncEmailOn));
                            values.put("isSyncCalendarOn", Integer.valueOf(account.syncCalendarOn));
                            values.put("isSyncContactOn", Integer.valueOf(account.syncContactOn));
                            Uri uri = ContentUris.withAppendedId(Account.CONTENT_URI, account.id);
                            context.getContentResolver().update(uri, values, null, null);
                        }
                    }
                } finally {
                    // Runs even if a restore or update throws, so the cursor is always closed and
                    // the shared context reset.
                    c.close();
                    context = null;
                }
        }
    	
    }
}

/*
 * Reads email entries from the Android contacts provider into contact models, with no UI work.
 * getSystemMailContacts loads every email row, sorted by sort key, into a new list and drops
 * repeated addresses. searchMailContacts runs a substring match over name, address and sort key
 * and appends hits to a list the caller passes in, deduplicating against a set the caller also
 * passes in. Both methods close their cursor through closeCursor on every path, and both log
 * failures instead of throwing them.
 */
package app.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.TextUtils;

import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.contact.model.SearchContactModel;

import app.account.api.AppInfoProvider;
import app.account.api.FrameworkFacade;
import app.account4.MailFacade;
import app.log3.AlimeilLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 手机通讯录电话相关操作，这里全部都不包含UI操作
 */
public class MailContactQuery {

    /** 静默关闭结果集 */
    private static void closeCursor(Cursor cursor) {
        // Close failures are logged and swallowed, so cleanup in a finally block never replaces
        // the method's own result or exception.
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Throwable e) {
            AlimeilLogger.logErrorTaggedThrowable("PhoneUtils", "closeCursor exception", e);
        }
    }

    /**
     * 查询系统联系人
     * 
     * @return 联系人数据列表
     */
    public static List<ContactModel> getSystemMailContacts(Context context) {
        // A null context yields null, the same value returned when the query fails, so the result
        // alone does not tell the two cases apart.
        if (context == null) {
            return null;
        }
        
        Context inner = context.getApplicationContext();
        
        Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        AppInfoProvider accountConfig = FrameworkFacade.getAccountConfig();
        final String[] PROJECTION = new String[] { 
                Email._ID,
                Email.DISPLAY_NAME,
                Email.ADDRESS,
                "sort_key",
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
        };

        Cursor cursor = null;
        try {
            // Tracks the addresses already emitted. Rows arrive in ascending sort_key order, so
            // the first row for an address is the one kept.
            Set<String> containedEmails = new HashSet<String>();
            cursor = inner.getContentResolver().query(uri, PROJECTION, null, new String[] {}, "sort_key asc");

            if (cursor == null) {
                return null;
            }

            List<ContactModel> list = new ArrayList<ContactModel>(cursor.getCount());
            while (cursor.moveToNext()) {
                ContactModel model = new ContactModel();
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                long contactId = cursor.getLong(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));

                // The stored sort key is whatever accountConfig.getServerUrl returns for the row's
                // raw sort_key value, not the raw value itself.
                String sortKey = accountConfig.getServerUrl(cursor
                        .getString(cursor.getColumnIndex("sort_key")));

                if (containedEmails.contains(email)) {
                    continue;
                }

                containedEmails.add(email);

                model.name = name;
                model.email = email;
                model.setId(contactId);
                model.sortKey = sortKey;
                list.add(model);
            }

            return list;
        } catch (Throwable e) {
            AlimeilLogger.logErrorTaggedThrowable("PhoneUtils", "querySystemMailContacts exception", e);
        } finally {
            closeCursor(cursor);
        }

        return null;
    }
    
    /**
     * 查询联系人信息
     * @param searchKey 搜索关键词
     * @param searchWithEmails 结果列表
     * @param hashSet 内容去重
     */
    public static void searchMailContacts(String searchKey, List<SearchContactModel> searchWithEmails, Set<String> hashSet){
        
        Cursor cursor = null;
        try {
            Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
            String[] projection = { 
                    ContactsContract.CommonDataKinds.Email._ID,
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Email.DATA,
                    "sort_key",
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID,
            };
        	String selection = ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " like ? OR " +
        			ContactsContract.CommonDataKinds.Email.DATA + " like ? OR " +
        			"sort_key" + " like ?"
        			;
        	// Wraps the key in SQL wildcards so each of the three columns matches on a substring;
        	// for searchKey "li", every bound argument is "%li%". The key is bound as an argument
        	// rather than placed in the SQL text.
        	String key = "%" + searchKey + "%";
        	String[] selectionArgs = new String[]{key, key, key};
        	String sortOrder = "sort_key" + " COLLATE LOCALIZED asc";
        	
        	cursor = MailFacade.getContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                if(searchWithEmails == null){
                    searchWithEmails = new ArrayList<SearchContactModel>();
                }
                
                if(hashSet == null){
                	hashSet = new HashSet<String>();
                }
                
                // Columns are read by position, so indexes 1 and 2 must match the projection
                // order: display name, then address.
                while (cursor.moveToNext()) {
                    final String displayName = cursor.getString(1);
                    final String address = cursor.getString(2);
                    
                    // Rows with an empty or already seen address are skipped. Because the set
                    // comes from the caller, addresses collected by earlier searches that share
                    // the set are excluded too.
                    if (!TextUtils.isEmpty(address) && !hashSet.contains(address)) {
                    	SearchContactModel searchContactModel = new SearchContactModel();
                    	searchContactModel.email = address;
                    	searchContactModel.name =  displayName;
                    	searchContactModel.type = 0;
                        searchWithEmails.add(searchContactModel);
                        hashSet.add(address);
                    }
                }
            }
        } catch (Exception e) {
        	AlimeilLogger.logErrorThrowable("PhoneUtils", e);
        } finally {
        	closeCursor(cursor);
        }
    }
}

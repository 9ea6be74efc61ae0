/*
 * Serves a contacts SQLite database through content URIs under AUTHORITY. sUriMatcher turns each
 * URI into an integer code, and query, getType and the insert, update and delete transaction hooks
 * switch on that code to pick a table or view. Writes go to base tables such as raw_contacts,
 * data, accounts, groups, mimetypes, photo_files and recent_contacts, while reads can also use
 * views such as view_data and view_raw_contacts. onCreate must run first: it sets the
 * databaseHelper that every one of these methods uses, and it starts a background worker thread.
 */
package com.alibaba.alimei.contacts.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.android.emailcommon.utility.SortKeyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ContactsProvider extends AbstractContactsProvider {
	/**
	 * Turns request URIs into the codes below. It is filled once in the static block, and a
	 * registered code that a method has no case for falls to that method's default branch and
	 * throws.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * For raw_contacts, data, accounts, groups, mimetypes, photo_files, view_contacts and
	 * view_raw_contacts, the code ending in 0 matches the bare path and the code ending in 1
	 * matches the path plus a numeric id. view_data is the other way round, and 1000/1001 are two
	 * different tables.
	 */
	private static final int RECENT_CONTACTS = 1000;
	private static final int VIEW_RECENT_CONTACTS = 1001;
	private static final int RAW_CONTACTS = 2000;
	private static final int RAW_CONTACTS_ID = 2001;
	private static final int RAW_CONTACT_ENTITIES = 2002;
	private static final int DATA = 3000;
	private static final int DATA_ID = 3001;
	private static final int ACCOUNTS = 4000;
	private static final int ACCOUNTS_ID = 4001;
	private static final int GROUPS = 5000;
	private static final int GROUPS_ID = 5001;
	private static final int MIMETYPES = 6000;
	private static final int MIMETYPES_ID = 6001;
	private static final int PHOTO_FILES = 7000;
	private static final int PHOTO_FILES_ID = 7001;
	private static final int CONTACTS = 8000;
	private static final int CONTACTS_ID = 8001;
	private static final int VIEW_RAW_CONTACTS = 9000;
	private static final int VIEW_RAW_CONTACTS_ID = 9001;
	private static final int VIEW_DATA = 10000;
	private static final int VIEW_DATA_CONTENT = 10001;
	private static final int EMAIL_FILTER_CONTACTS = 30001;

	/**
	 * Created in onCreate on workerThread's looper, and passes each message's what and obj to
	 * handleWorkerMessage.
	 */
	private Handler workerHandler;
	private HandlerThread workerThread;
	/**
	 * Set to true when a single raw contact is deleted by id, and set back to false by
	 * notifyContactsChanged.
	 */
	private boolean needsNotify;
	public static String AUTHORITY = "com.alibaba.cloudmail.provider.contacts";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * Assigned in onCreate and null until then, so every query, insert, update and delete depends
	 * on onCreate having succeeded.
	 */
	private ContactsDatabaseHelper databaseHelper;
	/**
	 * A ThreadLocal holds a value only for the thread that set it, so only the thread that ran
	 * onCreate sees the helper here; other threads get null.
	 */
	private final ThreadLocal<ContactsDatabaseHelper> threadDatabaseHelper = new ThreadLocal<>();

	@Override
	protected final SQLiteOpenHelper getDatabaseHelper(Context context) {
		return ContactsDatabaseHelper.getInstance(context);
	}

	// Transaction listener
	@Override
	public void onBegin() {

	}

	@Override
	protected final synchronized Uri insertInTransaction(Uri uri,
			ContentValues values) {
		// This logs the full ContentValues, so the contents of each inserted row appear in the
		// verbose log.
		Log.v("ContactsProvider",
				"insertInTransaction: uri=" + uri + " values=[" + values + "]");
		final SQLiteDatabase db = databaseHelper.getWritableDatabase();

		// Holds the new row id for whichever table is written, not only raw_contacts.
		// SQLiteDatabase.insert returns -1 on failure, so a failed insert returns a URI ending in
		// -1 instead of throwing.
		long rawContactId = 0;
		int id = sUriMatcher.match(uri);
		switch (id) {
		case RECENT_CONTACTS: {
			// Replaces any caller-supplied time with the current epoch milliseconds, and changes
			// the caller's ContentValues object.
			values.put("last_contact_time", new Date().getTime());
			rawContactId = db.insert("recent_contacts",
					null, values);
		}
			break;
		case RAW_CONTACTS: {
			// Insert a short key for display names
			if (values.containsKey("display_name") 
					&& !TextUtils.isEmpty(values.getAsString("display_name"))) {
				if (values.containsKey("contact_type")){
					// short_sort_key is computed only when contact_type is 15 and display_name is
					// non-empty; other rows are inserted without it.
					if (values.getAsInteger("contact_type") == 15) {
						values.put("short_sort_key",
								SortKeyHelper.getInstance()
										.getSortKey(values
												.getAsString("display_name")).toLowerCase());
					}
				}
			}
			rawContactId = db.insert(
					"raw_contacts", null, values);
		}
			break;
		case DATA: {
			final String mimeType = values.getAsString("mimetype");
			// The mimetype string is needed to look up mimetype_id below, so a data row without
			// one is rejected before any write.
			if (TextUtils.isEmpty(mimeType)) {
					throw new IllegalArgumentException("mimetype is required");
				}
			
			// data11 is filled from the lowercased sort key of data3 only when the caller did not
			// supply data11, so a caller-supplied value is kept.
			if (mimeType.equals("vnd.android.cursor.item/name") && !values.containsKey("data11")){
				values.put("data11",
						SortKeyHelper.getInstance()
						.getSortKey(values
								.getAsString("data3")).toLowerCase());
			}
			// Replaces the mimetype string with its numeric id from the helper, and removes the
			// string key so that only the id column is written.
			values.put("mimetype_id", databaseHelper.getMimetypeId(mimeType));
			values.remove("mimetype");
			rawContactId = db.insert("data", null,
					values);
		}
			break;
        case ACCOUNTS:
            rawContactId = db.insert("accounts", null, values);
            break;
        case GROUPS:
            rawContactId = db.insert("groups", null, values);
            break;
        case MIMETYPES:
            rawContactId = db.insert("mimetypes", null, values);
            break;
        case PHOTO_FILES:
            rawContactId = db.insert("photo_files", null, values);
            break;
		default:
			throw new UnsupportedOperationException("The insert uri" + uri
					+ " has not matched");
		}

		// Appends the new row id to the request URI, so an insert on the data path that creates
		// row 12 returns data/12. Paths that end in an id are not accepted for insert.
		return ContentUris.withAppendedId(uri, rawContactId);
	}

	@Override
	protected final int deleteInTransaction(Uri uri, String selection,
			String[] selectionArgs) {
		Log.v("ContactsProvider",  "deleteInTransaction: uri=" + uri + "  selection=[" + selection
                + "]  args=" + Arrays.toString(selectionArgs));

        final SQLiteDatabase db = databaseHelper.getWritableDatabase();

        final int matchedUriId = sUriMatcher.match(uri);
        int count = 0;
        switch (matchedUriId) {
        case RECENT_CONTACTS:
            count = db.delete("recent_contacts",selection,selectionArgs);
            break;
        case RAW_CONTACTS_ID: {
            // Deleting by raw contact id uses only the id from the path; the caller's selection
            // and selectionArgs are not applied here.
            final long rawContactId = ContentUris.parseId(uri);
            needsNotify = true;
            count = db.delete("raw_contacts", "_id=" + rawContactId, null);
            break;
        }
        case RAW_CONTACTS:
            count = db.delete("raw_contacts", selection, selectionArgs);
            break;
        case DATA:
            count = db.delete("data", selection, selectionArgs);
            break;
        case DATA_ID:
            // The id is written into the SQL itself, so selectionArgs bind only to the
            // placeholders in the caller's selection.
            count = db.delete("data", withIdSelection(uri, selection), selectionArgs);
            break;
        case ACCOUNTS:
            count = db.delete("accounts", selection,selectionArgs);
            break;
        case ACCOUNTS_ID: {
            final long accountId = ContentUris.parseId(uri);
            // The id is bound as the single argument through the shared singleArgs array, which is
            // overwritten on every such delete.
            this.singleArgs[0] = Long.toString(accountId);
            count = db.delete("accounts", "_id=?", singleArgs);
            break;
        }
        case MIMETYPES:
            count = db.delete("mimetypes", selection, selectionArgs);
            break;
        case MIMETYPES_ID: {
            final long mimetypeId = ContentUris.parseId(uri);
            this.singleArgs[0] = Long.toString(mimetypeId);
            count = db.delete("mimetypes", "_id=?", singleArgs);
            break;
        }
        case GROUPS:
            count = db.delete("groups", selection, selectionArgs);
            break;
        case GROUPS_ID: {
            final long groupId = ContentUris.parseId(uri);
            this.singleArgs[0] = Long.toString(groupId);
            count = db.delete("groups", "_id=?", singleArgs);
            break;
        }
        case PHOTO_FILES:
            count = db.delete("photo_files", selection, selectionArgs);
            break;
        case PHOTO_FILES_ID: {
            final long photoFileId = ContentUris.parseId(uri);
            this.singleArgs[0] = Long.toString(photoFileId);
            count = db.delete("photo_files", "_id=?", singleArgs);
            break;
        }
        default:
            throw new UnsupportedOperationException(
                    "The delete uri" + uri + " has not matched");
        }
        return count;
	}

	@Override
	protected final int updateInTransaction(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		Log.v("ContactsProvider", "updateInTransaction: uri=" + uri + "  selection=["
                + selection + "]  args=" + Arrays.toString(selectionArgs)
                + "  values=[" + values + "]");

        final SQLiteDatabase db = databaseHelper.getWritableDatabase();

        final int matchedUriId = sUriMatcher.match(uri);
        int count = 0;
        switch (matchedUriId) {
        case RAW_CONTACTS:
            count = updateRawContacts(db, uri, values, selection, selectionArgs, true);
            break;
        case RECENT_CONTACTS:{
            // As on insert, an update to recent_contacts always stamps last_contact_time with the
            // current time.
            values.put("last_contact_time", new Date().getTime());
            count = db.update("recent_contacts",values,selection,selectionArgs);
            break;
        }
        case RAW_CONTACTS_ID: {
            // Segment 0 is raw_contacts, so segment 1 is the id. For raw_contacts/42 with
            // selection "deleted=0", the clause becomes "_id=42 AND (deleted=0)".
            String rawContactIdSelect = uri.getPathSegments().get(1);

            StringBuilder sb = new StringBuilder(256);
            sb.append("_id=");
            sb.append(rawContactIdSelect);

            if (selection != null) {
                // Accept and honor a selection parameter, AND'd with the id.
                sb.append(" AND (");
                sb.append(selection);
                sb.append(')');
            }

            count = updateRawContacts(db, uri, values, sb.toString(), selectionArgs, true);
            break;
        }
        case DATA:
            count = db.update("data", values, selection, selectionArgs);
            break;
        case DATA_ID:
            count = db.update("data", values, withIdSelection(uri, selection), selectionArgs);
            break;
        case ACCOUNTS:
            count = db.update("accounts", values, selection, selectionArgs);
            break;
        case ACCOUNTS_ID:
            count = db.update("accounts", values, withIdSelection(uri, selection), selectionArgs);
            break;
        case MIMETYPES:
            count = db.update("mimetypes", values, selection, selectionArgs);
            break;
        case MIMETYPES_ID:
            count = db.update("mimetypes", values, withIdSelection(uri, selection), selectionArgs);
            break;
        case GROUPS:
            count = db.update("groups", values, selection, selectionArgs);
            break;
        case GROUPS_ID:
            count = db.update("groups", values, withIdSelection(uri, selection), selectionArgs);
            break;
        case PHOTO_FILES:
            count = db.update("photo_files", values, selection, selectionArgs);
            break;
        case PHOTO_FILES_ID:
            count = db.update("photo_files", values, withIdSelection(uri, selection), selectionArgs);
            break;
        default:
            throw new UnsupportedOperationException(
                    "The update uri" + uri + " has not matched");
        }
        return count;
	}

	@Override
	public void onCommit() {
	}

	@Override
	public void onRollback() {
	}

	/**
	 * These public entry points hand their calls unchanged to the base class, which holds the
	 * shared handling.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return super.insert(uri, values);
	}

	static {
		// Each path is tied to one code. view_data/# maps to VIEW_DATA and the bare view_data maps
		// to VIEW_DATA_CONTENT.
		sUriMatcher.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
		sUriMatcher.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACTS_ID);
		sUriMatcher.addURI(AUTHORITY, "data", DATA);
		sUriMatcher.addURI(AUTHORITY, "data/#",
				DATA_ID);
		
		sUriMatcher.addURI(AUTHORITY, "accounts", ACCOUNTS);
        sUriMatcher.addURI(AUTHORITY, "accounts/#", ACCOUNTS_ID);
        
        sUriMatcher.addURI(AUTHORITY, "groups", GROUPS);
        sUriMatcher.addURI(AUTHORITY, "groups/#", GROUPS_ID);
        
        sUriMatcher.addURI(AUTHORITY, "mimetypes", MIMETYPES);
        sUriMatcher.addURI(AUTHORITY, "mimetypes/#", MIMETYPES_ID);
        
        sUriMatcher.addURI(AUTHORITY, "photo_files", PHOTO_FILES);
        sUriMatcher.addURI(AUTHORITY, "photo_files/#", PHOTO_FILES_ID);
		
		sUriMatcher.addURI(AUTHORITY, "view_contacts", CONTACTS);
		sUriMatcher.addURI(AUTHORITY, "view_contacts/#", CONTACTS_ID);
		
		sUriMatcher.addURI(AUTHORITY, "view_raw_contacts", VIEW_RAW_CONTACTS);
        sUriMatcher.addURI(AUTHORITY, "view_raw_contacts/#", VIEW_RAW_CONTACTS_ID);
        
		sUriMatcher.addURI(AUTHORITY, "view_data/#", VIEW_DATA);
		sUriMatcher.addURI(AUTHORITY, "view_data", VIEW_DATA_CONTENT);
		
		sUriMatcher.addURI(AUTHORITY, "view_recent_contacts", VIEW_RECENT_CONTACTS);
		sUriMatcher.addURI(AUTHORITY, "recent_contacts", RECENT_CONTACTS);
		
		sUriMatcher.addURI(AUTHORITY, "raw_contact_entities",
				RAW_CONTACT_ENTITIES);
		sUriMatcher.addURI(AUTHORITY, "email_filter_contacts",
				EMAIL_FILTER_CONTACTS);
	}

    private final ContentValues   reusableValues         = new ContentValues();
    /**
     * A scratch argument array reused by the delete-by-id cases; its single slot is overwritten
     * before each use.
     */
    private final String[]        singleArgs             = new String[1];
    private final String[]        doubleArgs             = new String[2];
    private final String[]        tripleArgs             = new String[3];
    private final String[]        quadArgs               = new String[4];
	
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		return super.applyBatch(operations);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		return super.bulkInsert(uri, values);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return super.update(uri, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return super.delete(uri, selection, selectionArgs);
	}

	@Override
	protected final void notifyContactsChanged() {
		// Sends one change notification for the provider's root URI, then clears needsNotify.
		getContext().getContentResolver()
				.notifyChange(CONTENT_URI, null);
		needsNotify = false;
	}

	@Override
	public boolean onCreate() {
		super.onCreate();
		Log.v("ContactsProvider", "ContactsProvider onCreate start");
		// Any exception while getting the helper or starting the worker makes onCreate return
		// false. The finally block logs the finish message in both cases.
		try {
			databaseHelper = ContactsDatabaseHelper.getInstance(getContext());
            threadDatabaseHelper.set(databaseHelper);
			// The worker runs at background priority, so its tasks do not compete with the
			// caller's thread.
			workerThread = new HandlerThread("CloudContactsProviderWorker",
					Process.THREAD_PRIORITY_BACKGROUND);
			workerThread.start();
			workerHandler = new Handler(workerThread.getLooper()) {
				@Override
				public final void handleMessage(Message msg) {
					handleWorkerMessage(msg.what, msg.obj);
				}
			};
		} catch (Exception e) {
			Log.e("ContactsProvider", "ContactsProvider create error");
			e.printStackTrace();
			return false;
		} finally {
			Log.v("ContactsProvider", "ContactsProvider create finish");
		}
		return true;
	}

	// Background tasks posted to the worker thread; none are handled yet.
	private void handleWorkerMessage(int what, Object obj) {
	}

	@Override
	public String getType(Uri uri) {
		String res = null;
		final int match = sUriMatcher.match(uri);
		// Item types are returned for single-row paths and dir types for collections. Codes with
		// no case here, such as view_contacts, raw_contact_entities and email_filter_contacts,
		// throw IllegalArgumentException instead of returning null.
		switch (match) {
		case RECENT_CONTACTS:
			res = "vnd.android.cursor.dir/vnd.cloudmail.recent_contacts";
			break;
		case VIEW_RECENT_CONTACTS:
			res = "vnd.android.cursor.dir/vnd.cloudmail.view_recent_contacts";
			break;
		case RAW_CONTACTS:
			res = "vnd.android.cursor.dir/vnd.cloudmail.raw_contacts";
			break;
		case RAW_CONTACTS_ID:
			res = "vnd.android.cursor.item/vnd.cloudmail.raw_contacts";
			break;
		case DATA:
			res = "vnd.android.cursor.dir/vnd.cloudmail.data";
			break;
		case DATA_ID:
			res = "vnd.android.cursor.item/vnd.cloudmail.data";
			break;
		case ACCOUNTS:
            res = "vnd.android.cursor.dir/vnd.cloudmail.accounts";
            break;
        case ACCOUNTS_ID:
            res = "vnd.android.cursor.item/vnd.cloudmail.accounts";
            break;
        case MIMETYPES:
            res = "vnd.android.cursor.dir/vnd.cloudmail.mimetypes";
            break;
        case MIMETYPES_ID:
            res = "vnd.android.cursor.item/vnd.cloudmail.mimetypes";
            break;
        case GROUPS:
            res = "vnd.android.cursor.dir/vnd.cloudmail.groups";
            break;
        case GROUPS_ID:
            res = "vnd.android.cursor.item/vnd.cloudmail.groups";
            break;
        case PHOTO_FILES:
            res = "vnd.android.cursor.dir/vnd.cloudmail.photo_files";
            break;
        case PHOTO_FILES_ID:
            res = "vnd.android.cursor.item/vnd.cloudmail.photo_files";
            break;
		case VIEW_RAW_CONTACTS:
			res = "vnd.android.cursor.dir/vnd.cloudmail.view_raw_contacts";
			break;
		case VIEW_RAW_CONTACTS_ID:
			res = "vnd.android.cursor.item/vnd.cloudmail.view_raw_contacts";
			break;
		case VIEW_DATA:
			res = "vnd.android.cursor.item/vnd.cloudmail.view_data";
			break;
		case VIEW_DATA_CONTENT:
			res = "vnd.android.cursor.dir/vnd.cloudmail.view_data";
			break;
        default:
            throw new IllegalArgumentException("Unsupported Uri: " + uri);

		}

		return res;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Reads use the readable database, so queries do not open the write path.
		final SQLiteDatabase db = databaseHelper.getReadableDatabase();
		final int match = sUriMatcher.match(uri);
		Cursor cursor;

		// UriMatcher.NO_MATCH is -1, so an unregistered URI fails here with
		// IllegalArgumentException. A registered code without a case below, such as data/# or
		// accounts/#, reaches the default branch and throws UnsupportedOperationException.
		if (match < 0) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		String limit = null;
		Context context = getContext();
		ContentResolver resolver = context.getContentResolver();

		switch (match) {
        case ACCOUNTS:
            cursor = db.query("accounts" ,projection,selection,selectionArgs,null,null,sortOrder);
            break;
        case MIMETYPES:
            cursor = db.query("mimetypes" ,projection,selection,selectionArgs,null,null,sortOrder);
            break;
        case GROUPS:
            cursor = db.query("groups" ,projection,selection,selectionArgs,null,null,sortOrder);
            break;
        case PHOTO_FILES:
            cursor = db.query("photo_files" ,projection,selection,selectionArgs,null,null,sortOrder);
            break;
        case CONTACTS:
            cursor = db.query("view_contacts" ,projection,selection,selectionArgs,null,null,sortOrder);
            break;
		case RAW_CONTACTS:
		cursor = db.query("raw_contacts" ,projection,selection,selectionArgs,null,null,sortOrder);
			break;
		case RAW_CONTACTS_ID:
		// Narrows the caller's selection to the id in the path, as in withIdSelection's example.
		cursor = db.query("raw_contacts" ,projection,withIdSelection(uri, selection),selectionArgs,null,null,sortOrder);
			break;
        case VIEW_RAW_CONTACTS:
            cursor = db.query("view_raw_contacts" ,projection,selection,selectionArgs,null,null,sortOrder);
            break;
		case VIEW_DATA_CONTENT:{
			cursor = db.query("view_data",projection,selection,selectionArgs,null,null,sortOrder);
		}
			break;
			case RECENT_CONTACTS:
			cursor = db.query("recent_contacts" ,projection,selection,selectionArgs,null,null,sortOrder);
			break;
			case VIEW_RECENT_CONTACTS:
				cursor = db.query("view_recent_contacts" ,projection,selection,selectionArgs,null,null,sortOrder);
				break;
			case RAW_CONTACT_ENTITIES:
			cursor = db.query( "view_raw_entities",
					projection, selection, selectionArgs, null, null, sortOrder);
			break;
			case DATA:
			cursor = db.query("data" ,projection,selection,selectionArgs,null,null,sortOrder);
			break;
			case EMAIL_FILTER_CONTACTS: {
				// The constraint is bound as an argument instead of being concatenated into the SQL
				final String constraint = uri.getQueryParameter("constraint");
				// The constraint is wrapped for a substring match: "li" becomes "%li%". A missing
				// constraint gives "%%", which matches every non-null value.
				final String filter = "%" + (constraint == null ? "" : constraint) + "%";
				// Replaces the caller's selection completely, and the query below binds filterArgs
				// instead of the caller's selectionArgs, so both are ignored for this path.
				selection = "deleted=0 AND " +
						"is_user_contact=1 AND " +
						"mimetype='vnd.android.cursor.item/email_v2' AND (" +
						"display_name LIKE ? OR " +
						"sort_key LIKE ? OR " +
						"short_sort_key LIKE ? OR " +
						"data1 LIKE ?)" +
						" AND (" +
						"contact_type=14 OR " +
						"contact_type=15)";
				final String[] filterArgs = new String[] { filter, filter, filter, filter };
				// An absent or empty limit parameter is passed as null, which means no row limit.
				limit = uri.getQueryParameter("limit");
				cursor = db.query("view_data", projection, selection, filterArgs, null, null, sortOrder, TextUtils.isEmpty(limit)?null:limit);
			}break;
			default:
				throw new UnsupportedOperationException(
						"The query uri" + uri + " has not matched");
		}
		// Registers the cursor on the request URI, so it is told about changes that are reported
		// for that URI.
		cursor.setNotificationUri(resolver, uri);
		return cursor;
	}

    private static int updateRawContacts(SQLiteDatabase db, Uri uri, ContentValues values,
			String selection, String[] selectionArgs, boolean callerIsSyncAdapter) {
		// Updates raw_contacts with the given selection and arguments only.
		return db.update("raw_contacts", values, selection, selectionArgs);
	}

	// Restricts the selection to the row whose id is the last segment of the URI.
	private static String withIdSelection(Uri uri, String selection) {
		final String idSelection = "_id=" + ContentUris.parseId(uri);
		// For data/7 with selection "deleted=0", this returns "_id=7 AND (deleted=0)". A null
		// selection gives just "_id=7", and a last segment that is not a number makes parseId
		// throw NumberFormatException.
		return selection == null ? idSelection : idSelection + " AND (" + selection + ")";
	}

}

/*
 * Content provider serving RemoteSharedPreferences. call takes the preference file name as its
 * argument and opens that file in private mode from this provider's context. "method_get" and
 * "method_contains" write their answer into the request bundle and return it. "method_commit" and
 * "method_apply" replay a list of queued editor commands onto one editor. query, insert, update,
 * delete and getType throw UnsupportedOperationException.
 */
package com.alibaba.android.calendarui.widget.base.utilinterface.preference;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.calendar.CalendarHolder;

public class SharedPreferencesProvider extends ContentProvider {

    private static final String METHOD_GET = "method_get";

    private static final String METHOD_CONTAINS = "method_contains";

    private static final String METHOD_COMMIT = "method_commit";

    private static final String METHOD_APPLY = "method_apply";

    /**
     * Set only by initAuthority, from the application package name plus ".preference"; null until
     * that runs.
     */
    public static String authority;
    public static Uri authorityUri;
    public static void initAuthority(){
        authority = CalendarHolder.getApplication().getPackageName() + ".preference";
        authorityUri = Uri.parse("content://" + authority);
    }

    /**
     * Commands run in list order on one editor, so one commit or apply stores the whole batch.
     * Under the Editor rules a clear in the batch runs before the puts, wherever it sits. Commands
     * other than put, clear and remove are skipped. A null list throws IllegalArgumentException.
     */
    private void applyCommands(SharedPreferences sp, ArrayList<Bundle> bundles, boolean commit) {
        if ((bundles == null)) {
            throw new IllegalArgumentException();
        }

        SharedPreferences.Editor editor = sp.edit();
        RemoteSpCommand.Command command;
        for (Bundle bundle : bundles) {
            command = RemoteSpCommand.Command.valueOf(bundle.getInt("key_command"));
            switch (command) {
                case EDITOR_PUT:
                    writeValue(editor, bundle);
                    break;
                case EDITOR_CLEAR:
                    editor.clear();
                    break;
                case EDITOR_REMOVE:
                    String key = bundle.getString("key_value_key");
                    editor.remove(key);
                    break;
                default:
                    break;
            }
        }
        // commit writes to storage before returning; apply updates memory and schedules the disk
        // write.
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // Every method needs both a request bundle and a non-empty file name.
        if (extras == null || TextUtils.isEmpty(arg)) {
            throw new IllegalArgumentException();
        }
        SharedPreferences sp = getContext().getSharedPreferences(arg, Context.MODE_PRIVATE);
        if (METHOD_GET.equals(method)) {
            // The request bundle itself comes back, with "key_value" replaced by the value read.
            return readValue(sp, extras);
        } else if (METHOD_COMMIT.equals(method)) {
            applyCommands(sp, extras.getParcelableArrayList("key_value"), true);
        } else if (METHOD_APPLY.equals(method)) {
            applyCommands(sp, extras.getParcelableArrayList("key_value"), false);
        } else if (METHOD_CONTAINS.equals(method)) {
            extras.putBoolean("key_value", sp.contains(extras.getString("key_value_key")));
            return extras;
        }
        // Commit, apply and any unknown method reach the base call, which returns null by default;
        // the client does not read the reply for commit or apply.
        return super.call(method, arg, extras);
    }

    /**
     * The default arrives in "key_value" and is passed to the getter, so a missing key sends the
     * default back. getInt("n", 7) returns 7 when "n" is absent, and 3 when 3 is stored.
     */
    private Bundle readValue(SharedPreferences sp, @Nullable Bundle request) {
        RemoteSpCommand.ValueType type = RemoteSpCommand.ValueType.valueOf(request.getInt("key_value_type"));
        String key = request.getString("key_value_key");
        switch (type) {
            case TYPE_BOOLEAN:
                request.putBoolean("key_value", sp.getBoolean(key, request.getBoolean("key_value")));
                break;
            case TYPE_FLOAT:
                request.putFloat("key_value", sp.getFloat(key, request.getFloat("key_value")));
                break;
            case TYPE_INTEGER:
                request.putInt("key_value", sp.getInt(key, request.getInt("key_value")));
                break;
            case TYPE_LONG:
                request.putLong("key_value", sp.getLong(key, request.getLong("key_value")));
                break;
            case TYPE_STRING:
                request.putString("key_value", sp.getString(key, request.getString("key_value")));
                break;
            case TYPE_STRING_SET:
                ArrayList<String> arrayList = request.getStringArrayList("key_value");
                Set<String> set = sp.getStringSet(key, (arrayList == null) ? null : new HashSet<>(arrayList));
                // The set goes back as a list because Bundle has no set entry; a null result stays
                // null.
                request.putStringArrayList("key_value", (set != null) ? new ArrayList<String>(set) : null);
                break;
            default:
                throw new IllegalArgumentException("Unknown value type");
        }
        return request;
    }

    private void writeValue(SharedPreferences.Editor editor, Bundle bundle) {
        String key = bundle.getString("key_value_key");
        RemoteSpCommand.ValueType type = RemoteSpCommand.ValueType.valueOf(bundle.getInt("key_value_type"));
        switch (type) {
            case TYPE_BOOLEAN:
                editor.putBoolean(key, bundle.getBoolean("key_value"));
                break;
            case TYPE_FLOAT:
                editor.putFloat(key, bundle.getFloat("key_value"));
                break;
            case TYPE_INTEGER:
                editor.putInt(key, bundle.getInt("key_value"));
                break;
            case TYPE_LONG:
                editor.putLong(key, bundle.getLong("key_value"));
                break;
            case TYPE_STRING:
                editor.putString(key, bundle.getString("key_value"));
                break;
            case TYPE_STRING_SET:
                ArrayList<String> arrayList = bundle.getStringArrayList("key_value");
                // A null list becomes a null set, which Editor.putStringSet treats like remove.
                Set<String> stringSet = (arrayList == null) ? null : new HashSet<>(arrayList);
                editor.putStringSet(key, stringSet);
                break;
            default:
                throw new IllegalArgumentException("Unknown value type");
        }
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up here; each call opens its preference file by name.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri url, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        throw new UnsupportedOperationException();
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri url) {
        throw new UnsupportedOperationException();
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri url, @Nullable ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(@NonNull Uri url, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(@NonNull Uri url, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}

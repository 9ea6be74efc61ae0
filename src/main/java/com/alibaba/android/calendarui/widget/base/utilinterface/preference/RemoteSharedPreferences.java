/*
 * SharedPreferences whose reads and writes go through ContentResolver.call to
 * SharedPreferencesProvider at its static authorityUri, with the preference file name as the call
 * argument. Each getter builds a GET command holding the key, value type and default, then reads
 * "key_value" from the reply. A thrown exception or a null reply gives the caller's default. The
 * editor queues commands and sends them as one list on commit or apply, then drops the sent part
 * of its queue. getAll and listener registration throw UnsupportedOperationException.
 */
package com.alibaba.android.calendarui.widget.base.utilinterface.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RemoteSharedPreferences implements SharedPreferences {

    private Context context;

    private String name;

    /**
     * initAuthority runs before the argument check and resets the static URI that every call here
     * uses. A null context or empty name then throws IllegalArgumentException.
     */
    public RemoteSharedPreferences(Context context, String name) {
        this.context = context;
        this.name = name;
        SharedPreferencesProvider.initAuthority();
        if (TextUtils.isEmpty(name) || this.context == null) {
            throw new IllegalArgumentException("Invalid preference name or context");
        }
    }

    @Override
    public Map<String, ?> getAll() {
        throw new UnsupportedOperationException(); // No support!!!
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        RemoteSpCommand request = RemoteSpCommand.newGetCommand(RemoteSpCommand.ValueType.TYPE_STRING, key);
        // The default travels inside the request so the provider can hand it back when the key is
        // absent; getString("k", "a") on a missing "k" returns "a".
        request.setStringValue(defValue);
        try {
            Bundle result = context.getContentResolver()
                    .call(SharedPreferencesProvider.authorityUri, "method_get", name, request.getBundle());
            return (result != null) ? result.getString("key_value") : defValue;
        } catch (Exception e) {
            return defValue;
        }
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        RemoteSpCommand command = RemoteSpCommand.newGetCommand(RemoteSpCommand.ValueType.TYPE_STRING_SET, key);
        command.setStringSetValue(defValues);
        try {
            Bundle resultBundle = context.getContentResolver()
                    .call(SharedPreferencesProvider.authorityUri, "method_get", name, command.getBundle());
            if (resultBundle != null) {
                ArrayList<String> result = resultBundle.getStringArrayList("key_value");
                // A reply whose list is null gives null here, not defValues; only an exception or
                // a null reply falls back to defValues.
                return (result == null) ? null : new HashSet<>(result);
            }
        } catch (Exception e) {
            // do nothing
        }
        return defValues;
    }

    @Override
    public int getInt(String key, int defValue) {
        RemoteSpCommand request = RemoteSpCommand.newGetCommand(RemoteSpCommand.ValueType.TYPE_INTEGER, key);
        request.setIntValue(defValue);
        try {
            Bundle response = context.getContentResolver()
                    .call(SharedPreferencesProvider.authorityUri, "method_get", name, request.getBundle());
            return (response != null) ? response.getInt("key_value") : defValue;
        } catch (Exception e) {
            return defValue;
        }
    }

    @Override
    public long getLong(String key, long defValue) {
        RemoteSpCommand request = RemoteSpCommand.newGetCommand(RemoteSpCommand.ValueType.TYPE_LONG, key);
        request.setLongValue(defValue);
        try {
            Bundle response = context.getContentResolver()
                    .call(SharedPreferencesProvider.authorityUri, "method_get", name, request.getBundle());
            return (response != null) ? response.getLong("key_value") : defValue;
        } catch (Exception e) {
            return defValue;
        }
    }

    @Override
    public float getFloat(String key, float defValue) {
        RemoteSpCommand request = RemoteSpCommand.newGetCommand(RemoteSpCommand.ValueType.TYPE_FLOAT, key);
        request.setFloatValue(defValue);
        try {
            Bundle response = context.getContentResolver()
                    .call(SharedPreferencesProvider.authorityUri, "method_get", name, request.getBundle());
            return (response != null) ? response.getFloat("key_value") : defValue;
        } catch (Exception e) {
            return defValue;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        RemoteSpCommand request = RemoteSpCommand.newGetCommand(RemoteSpCommand.ValueType.TYPE_BOOLEAN, key);
        request.setBooleanValue(defValue);
        try {
            Bundle response = context.getContentResolver()
                    .call(SharedPreferencesProvider.authorityUri, "method_get", name, request.getBundle());
            return (response != null) ? response.getBoolean("key_value") : defValue;
        } catch (Exception e) {
            return defValue;
        }
    }

    @Override
    public boolean contains(String key) {
        // contains sends a CONTAINS command carrying only the key, with no value type.
        RemoteSpCommand request = new RemoteSpCommand(RemoteSpCommand.Command.CONTAINS);
        request.setKey(key);
        try {
            Bundle result = context.getContentResolver()
                    .call(SharedPreferencesProvider.authorityUri, "method_contains", name, request.getBundle());
            // A null reply or any exception reads as false.
            return (result != null) ? result.getBoolean("key_value") : false;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public SharedPreferences.Editor edit() {
        // Each call returns a new editor with its own empty queue, so edits made through separate
        // edit() calls are sent separately.
        return new RemoteEditor();
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException(); // No support!!!
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException(); // No support!!!
    }


    private class RemoteEditor implements SharedPreferences.Editor {

        /**
         * Commands in the order put, remove and clear were called. Every access synchronizes on
         * this list, because other threads may queue while commit or apply is sending.
         */
        private ArrayList<RemoteSpCommand> commands;

        private RemoteEditor() {
            commands = new ArrayList<>();
        }

        @Override
        public SharedPreferences.Editor putString(String key, @Nullable String value) {
            RemoteSpCommand command = RemoteSpCommand.newPutCommand(RemoteSpCommand.ValueType.TYPE_STRING, key);
            command.setStringValue(value);
            synchronized (commands) {
                commands.add(command);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor putStringSet(String key, @Nullable Set<String> values) {
            RemoteSpCommand command = RemoteSpCommand.newPutCommand(RemoteSpCommand.ValueType.TYPE_STRING_SET, key);
            command.setStringSetValue(values);
            synchronized (commands) {
                commands.add(command);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor putInt(String key, int value) {
            RemoteSpCommand request = RemoteSpCommand.newPutCommand(RemoteSpCommand.ValueType.TYPE_INTEGER, key);
            request.setIntValue(value);
            synchronized (commands) {
                commands.add(request);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor putLong(String key, long value) {
            RemoteSpCommand request = RemoteSpCommand.newPutCommand(RemoteSpCommand.ValueType.TYPE_LONG, key);
            request.setLongValue(value);
            synchronized (commands) {
                commands.add(request);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor putFloat(String key, float value) {
            RemoteSpCommand request = RemoteSpCommand.newPutCommand(RemoteSpCommand.ValueType.TYPE_FLOAT, key);
            request.setFloatValue(value);
            synchronized (commands) {
                commands.add(request);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor putBoolean(String key, boolean value) {
            RemoteSpCommand request = RemoteSpCommand.newPutCommand(RemoteSpCommand.ValueType.TYPE_BOOLEAN, key);
            request.setBooleanValue(value);
            synchronized (commands) {
                commands.add(request);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor remove(String key) {
            synchronized (commands) {
                commands.add(RemoteSpCommand.newRemoveCommand(key));
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor clear() {
            synchronized (commands) {
                commands.add(RemoteSpCommand.newClearCommand());
            }
            return this;
        }

        @Override
        public boolean commit() {
            // The request is a snapshot of the queue taken before the call. Returns true once the
            // call returns, false if it throws. After a throw the queue is kept, so a later commit
            // sends those commands again.
            Bundle request = buildBundle();
            try {
                context.getContentResolver().call(SharedPreferencesProvider.authorityUri, "method_commit", name, request);
                // Only as many commands as the snapshot held are removed from the front, so
                // commands queued while the call was running stay for the next send; with 3 sent
                // and 5 queued now, the first 3 go and 2 remain.
                int sent = request.getParcelableArrayList("key_value").size();
                synchronized (commands) {
                    commands.subList(0, Math.min(sent, commands.size())).clear();
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void apply() {
            // Same steps as commit, but through "method_apply"; an exception is swallowed and
            // leaves the queue as it was.
            Bundle request = buildBundle();
            try {
                context.getContentResolver().call(SharedPreferencesProvider.authorityUri, "method_apply", name, request);
                int sent = request.getParcelableArrayList("key_value").size();
                synchronized (commands) {
                    commands.subList(0, Math.min(sent, commands.size())).clear();
                }
            } catch (Exception e) {
                // do nothing
            }
        }

        /**
         * Puts the queue's command bundles, in order, into one list under "key_value". An empty
         * queue sends an empty list, and the command bundles themselves go in, not copies.
         */
        private Bundle buildBundle() {
            Bundle request = new Bundle();
            synchronized (commands) {
                ArrayList<Bundle> bundles = new ArrayList<>(commands.size());
                for (RemoteSpCommand command : commands) {
                    bundles.add(command.getBundle());
                }
                request.putParcelableArrayList("key_value", bundles);
            }
            return request;
        }
    }
}

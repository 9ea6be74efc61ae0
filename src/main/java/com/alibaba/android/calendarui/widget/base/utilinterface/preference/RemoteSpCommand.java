/*
 * One request to the preference provider, stored as a Bundle under fixed keys. "key_command" holds
 * the command, "key_value_type" the value type, "key_value_key" the preference key, and
 * "key_value" a value or a default. Static factories fill the fields each kind of command needs.
 * getBundle hands the live bundle to ContentResolver.call or into an editor's batch list.
 */
package com.alibaba.android.calendarui.widget.base.utilinterface.preference;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Set;

public class RemoteSpCommand {

    public enum ValueType {

        /**
         * Bundles store ordinal(), and valueOf maps numbers in declaration order, so valueOf(4)
         * gives TYPE_STRING. Reordering constants changes what both sender and provider read.
         */
        TYPE_INTEGER(0), TYPE_LONG(1), TYPE_FLOAT(2), TYPE_BOOLEAN(3), TYPE_STRING(4), TYPE_STRING_SET(5);

        private int value;

        ValueType(int value) {
            this.value = value;
        }

        /**
         * Any number outside 0 to 5 gives null.
         */
        public static ValueType valueOf(int value) {
            switch (value) {
                case 0:
                    return TYPE_INTEGER;
                case 1:
                    return TYPE_LONG;
                case 2:
                    return TYPE_FLOAT;
                case 3:
                    return TYPE_BOOLEAN;
                case 4:
                    return TYPE_STRING;
                case 5:
                    return TYPE_STRING_SET;
                default:
                    return null;
            }
        }
    }

    public enum Command {

        GET(0), CONTAINS(1), EDITOR_PUT(2), EDITOR_CLEAR(3), EDITOR_REMOVE(4), EDITOR_APPLY(5), EDITOR_COMMIT(6);

        private int value;

        Command(int value) {
            this.value = value;
        }

        /**
         * Turns a stored ordinal back into its command; EDITOR_REMOVE is stored as 4 and comes
         * back from valueOf(4). Numbers outside 0 to 6 give null.
         */
        public static Command valueOf(int value) {
            switch (value) {
                case 0:
                    return GET;
                case 1:
                    return CONTAINS;
                case 2:
                    return EDITOR_PUT;
                case 3:
                    return EDITOR_CLEAR;
                case 4:
                    return EDITOR_REMOVE;
                case 5:
                    return EDITOR_APPLY;
                case 6:
                    return EDITOR_COMMIT;
                default:
                    return null;
            }
        }
    }

    private Command command;
    private Bundle bundle;

    public RemoteSpCommand(Command command) {
        this.command = command;
        bundle = new Bundle();
        // Every command carries its kind from construction, so the provider can dispatch on it
        // even when no other field is set.
        bundle.putInt("key_command", command.ordinal());
    }

    public static RemoteSpCommand newGetCommand(ValueType type, String key) {
        RemoteSpCommand command = new RemoteSpCommand(Command.GET);
        command.setValueType(type);
        command.setKey(key);
        return command;
    }

    public static RemoteSpCommand newPutCommand(ValueType type, String key) {
        RemoteSpCommand command = new RemoteSpCommand(Command.EDITOR_PUT);
        command.setValueType(type);
        command.setKey(key);
        return command;
    }

    /**
     * Remove needs only the key. Clear below carries nothing but the command.
     */
    public static RemoteSpCommand newRemoveCommand(String key) {
        RemoteSpCommand command = new RemoteSpCommand(Command.EDITOR_REMOVE);
        command.setKey(key);
        return command;
    }

    public static RemoteSpCommand newClearCommand() {
        return new RemoteSpCommand(Command.EDITOR_CLEAR);
    }

    public void setValueType(ValueType type) {
        bundle.putInt("key_value_type", type.ordinal());
    }

    public void setKey(String key) {
        bundle.putString("key_value_key", key);
    }

    public void setBooleanValue(boolean value) {
        // All value setters write the same "key_value" entry, so the last one called wins and a
        // command carries one value.
        bundle.putBoolean("key_value", value);
    }

    public void setFloatValue(float value) {
        bundle.putFloat("key_value", value);
    }

    public void setIntValue(int value) {
        bundle.putInt("key_value", value);
    }

    public void setLongValue(long value) {
        bundle.putLong("key_value", value);
    }

    public void setStringValue(String value) {
        bundle.putString("key_value", value);
    }

    public void setStringSetValue(Set<String> value) {
        // Bundle has no string-set entry, so the set is copied into an ArrayList in the set's
        // iteration order; null stays null.
        bundle.putStringArrayList("key_value", (value != null) ? new ArrayList<>(value) : null);
    }

    public Bundle getBundle() {
        return bundle;
    }
}

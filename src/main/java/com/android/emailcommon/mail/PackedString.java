package com.android.emailcommon.mail;

import java.util.HashMap;
import java.util.Map;

/**
 * A packed string of tag/value pairs (meeting info of a mail): pairs are split by \u0001, tag and
 * value by \u0002. get reads one value back; Builder builds such a string.
 */
public class PackedString {
    private static final char DELIMITER_ELEMENT = '\1';
    private static final char DELIMITER_TAG = '\2';

    private final String packed;
    private Map<String, String> exploded;

    public PackedString(String packed) {
        this.packed = packed;
    }

    /** The value stored under tag, or null. */
    public String get(String tag) {
        if (exploded == null) {
            exploded = new HashMap<String, String>();
            if (packed != null) {
                for (String element : packed.split(String.valueOf(DELIMITER_ELEMENT))) {
                    int sep = element.indexOf(DELIMITER_TAG);
                    if (sep > 0) {
                        exploded.put(element.substring(0, sep), element.substring(sep + 1));
                    }
                }
            }
        }
        return exploded.get(tag);
    }

    /** Builds a packed string. */
    public static class Builder {
        private final StringBuilder builder = new StringBuilder();

        /** Adds a pair; a null value is left out. */
        public Builder put(String tag, String value) {
            if (value != null) {
                if (builder.length() > 0) {
                    builder.append(DELIMITER_ELEMENT);
                }
                builder.append(tag).append(DELIMITER_TAG).append(value);
            }
            return this;
        }

        @Override
        public String toString() {
            return builder.toString();
        }
    }
}

/*
 * Joins arrays, iterators and iterables into one string, using either a char or a String
 * separator. Whole-array calls delegate to the range versions, and Iterable calls delegate to the
 * Iterator versions. In every overload a null container gives null and an empty range or iterator
 * gives EMPTY. Null elements add nothing, but the separators around them are still written.
 */
package com.alibaba.securitysdk.gateway;

import java.util.Iterator;

public class StringUtils {
    public static final String EMPTY = "";

    /**
     * The null literal selects join(Object[], String), which treats a null separator as none, so
     * join("a", null, "c") gives "ac".
     */
    public static <T> String join(T... elements) {
        return join(elements, null);
    }

    public static String join(Object[] array, char separator) {
        String result;
        if (array == null) {
            result = null;
        } else {
            result = join(array, separator, 0, array.length);
        }
        return result;
    }

    public static String join(Object[] array, char separator, int startIndex, int endIndex) {
        String result;
        if (array == null) {
            result = null;
        } else {
            // Indices are not range-checked: a size of zero or less returns EMPTY, while an index
            // outside the array throws ArrayIndexOutOfBoundsException.
            int bufSize = endIndex - startIndex;
            if (bufSize <= 0) {
                result = EMPTY;
            } else {
                // The initial capacity assumes about 16 characters per element, and the builder
                // grows past it when needed.
                StringBuilder sb = new StringBuilder(bufSize * 16);
                for (int i = startIndex; i < endIndex; i++) {
                    // The separator is written before every element after the first, so ["a",
                    // null, "b"] with ',' gives "a,,b".
                    if (i > startIndex) {
                        sb.append(separator);
                    }
                    if (array[i] != null) {
                        sb.append(array[i]);
                    }
                }
                result = sb.toString();
            }
        }
        return result;
    }

    public static String join(Object[] array, String separator) {
        String result;
        if (array == null) {
            result = null;
        } else {
            result = join(array, separator, 0, array.length);
        }
        return result;
    }

    public static String join(Object[] array, String separator, int startIndex, int endIndex) {
        String result;
        if (array == null) {
            result = null;
        } else {
            // With a null separator the elements are concatenated directly.
            if (separator == null) {
                separator = EMPTY;
            }

            int bufSize = endIndex - startIndex;
            if (bufSize <= 0) {
                result = EMPTY;
            } else {
                StringBuilder sb = new StringBuilder(bufSize * 16);

                for (int i = startIndex; i < endIndex; i++) {
                    if (i > startIndex) {
                        sb.append(separator);
                    }

                    if (array[i] != null) {
                        sb.append(array[i]);
                    }
                }

                result = sb.toString();
            }
        }

        return result;
    }

    public static String join(Iterator<?> iterator, char separator) {
        String result;
        if (iterator == null) {
            result = null;
        } else if (!iterator.hasNext()) {
            result = EMPTY;
        } else {
            // This consumes the iterator, so the caller cannot reuse it afterwards.
            Object first = iterator.next();
            if (!iterator.hasNext()) {
                // A single element skips the builder, and toString turns a null element into EMPTY
                // rather than "null".
                result = toString(first);
            } else {
                StringBuilder sb = new StringBuilder(256);
                if (first != null) {
                    sb.append(first);
                }

                while (iterator.hasNext()) {
                    sb.append(separator);
                    Object obj = iterator.next();
                    if (obj != null) {
                        sb.append(obj);
                    }
                }

                result = sb.toString();
            }
        }

        return result;
    }


    public static String join(Iterator<?> iterator, String separator) {
        String result;
        if (iterator == null) {
            result = null;
        } else if (!iterator.hasNext()) {
            result = EMPTY;
        } else {
            Object first = iterator.next();
            if (!iterator.hasNext()) {
                result = toString(first);
            } else {
                StringBuilder sb = new StringBuilder(256);
                if (first != null) {
                    sb.append(first);
                }

                while (iterator.hasNext()) {
                    // A null separator is skipped before each element, which gives plain
                    // concatenation.
                    if (separator != null) {
                        sb.append(separator);
                    }

                    Object obj = iterator.next();
                    if (obj != null) {
                        sb.append(obj);
                    }
                }

                result = sb.toString();
            }
        }

        return result;
    }

    public static String join(Iterable<?> iterable, char separator) {
        String result;
        if (iterable == null) {
            result = null;
        } else {
            result = join(iterable.iterator(), separator);
        }
        return result;
    }

    public static String join(Iterable<?> iterable, String separator) {
        String result;
        if (iterable == null) {
            result = null;
        } else {
            result = join(iterable.iterator(), separator);
        }
        return result;
    }

    /**
     * Null maps to EMPTY instead of the string "null".
     */
    public static String toString(Object obj) {
        return obj == null ? EMPTY : obj.toString();
    }

}

/*
 * Stand-in for the string builder of the vendor's base library (no public artifact): the app
 * appends strings to it and reads the result with toString, as with a plain StringBuilder.
 */
package com.alibaba.doraemon.performance;

public class DDStringBuilder {
    private final StringBuilder builder = new StringBuilder();

    public DDStringBuilder append(String text) {
        builder.append(text);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}

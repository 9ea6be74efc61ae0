package com.alibaba.alimei.biz.todo;

/**
 * Log lines of the to-do screens: the to-do space's id in brackets, then the text.
 */
final class TodoLogFormatter {

    private TodoLogFormatter() {
    }

    static String format(String spaceId, String content) {
        return "[" + spaceId + "] " + content;
    }
}

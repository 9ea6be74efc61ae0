package com.android.emailcommon.utility;

import java.util.Locale;

/**
 * The older screens' lookup spelling of a text: each Han character becomes its pinyin (through
 * pinyin.PinyinConverter), other text stays; all in lower case with no spaces, so "张三" gives
 * "zhangsan" and "Ann Lee" gives "annlee".
 */
public final class PinyinConverter {

    private PinyinConverter() {
    }

    public static String convert(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (pinyin.PinyinConverter.PinyinToken token : pinyin.PinyinConverter.getInstance().toPinyinTokens(text)) {
            sb.append(token.pinyin);
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }
}

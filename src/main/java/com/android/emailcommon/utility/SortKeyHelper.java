package com.android.emailcommon.utility;

import java.util.List;

import pinyin.PinyinConverter;

/**
 * Sort keys of contact names: the name spelled in pinyin ("张三" gives "ZHANGSAN"); other text
 * stays as it is, without spaces.
 */
public final class SortKeyHelper {

    private static final SortKeyHelper INSTANCE = new SortKeyHelper();

    private SortKeyHelper() {
    }

    public static SortKeyHelper getInstance() {
        return INSTANCE;
    }

    public String getSortKey(String name) {
        StringBuilder key = new StringBuilder();
        List<PinyinConverter.PinyinToken> tokens = PinyinConverter.getInstance().toPinyinTokens(name);
        for (PinyinConverter.PinyinToken token : tokens) {
            key.append(token.pinyin);
        }
        return key.toString();
    }
}

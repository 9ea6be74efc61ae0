/*
 * Declares callback-based operations to add one phrase, fetch the phrase list and save a
 * replacement list.
 */
package com.alibaba.alimei.ui.library.api;

import app.account.api.Callback2;

import java.util.List;

public interface QuickReplyApi {

    void addPharse(String pharse, Callback2<Boolean> callback2);

    void obtainPharseList(Callback2<List<String>> callback2);

    void savePharseList(List<String> list, Callback2<Boolean> callback2);
}

/*
 * Routes a raw push message to the handler registered for its type code. dispatcher checks that an
 * account is logged in, parses the JSON, requires type and data keys, settles which account the
 * push is for, and passes the parsed PushData to the handler from the static map. The map starts
 * with the VoIP and increment handlers; more can be added, but an existing entry is never
 * replaced. Folder-change listeners are also kept here in a shared list.
 */
package com.alibaba.alimei.sdk.push.handler;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.alimei.framework.utils.SDKLogger;
import app.account4.MailFacade;
import com.alibaba.alimei.sdk.push.data.PushData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushDispatcher {
    private static final HashMap<String, PushHandler<? extends PushData>> handlers;

    static {
        handlers = new HashMap<String, PushHandler<? extends PushData>>();
        handlers.put(PushData.TYPE_VOIP, new VoipHandler());
        handlers.put(PushData.TYPE_INCREMENT, new ChangedFolderHandler());
    }

    public static final void dispatcher(Context context, String accountName, String content) {
        boolean hasAccountLogin = MailFacade.getAccountApi().hasAccountLogin();
        SDKLogger.i("PushDispatch---->>>" + content);
        if (!hasAccountLogin) {
            SDKLogger.d("No account login when push message arrived!!");
            return;
        }

        // 解析Json
        JsonParser parser = new JsonParser();
        // Text that is not valid JSON makes parse throw, and JSON that is not an object makes
        // getAsJsonObject throw. Neither is caught here, so the exception reaches the caller.
        JsonElement parse = parser.parse(content);
        JsonObject object = parse.getAsJsonObject();

        if (!object.has("type") || !object.has("data")) {
            return;
        }

        JsonElement tipe = object.get("type");
        String type = tipe.getAsString();

        JsonElement em = object.get("email");
        String email = (em != null && !em.isJsonNull()) ? em.getAsString() : null;

        // The account is chosen in order: the caller's name, then the body's email, then the
        // default account. Only a null name lets email in; an empty name like "" skips email and
        // goes straight to the default.
        if (accountName == null && email != null) {
            accountName = email;
        }
        if (TextUtils.isEmpty(accountName)) {
            accountName = MailFacade.getAccountApi().getDefaultAccountName();
        }

        // The raw PushHandler type lets any PushData be passed. A type with no handler, such as
        // the system code unless one was added, is dropped silently.
        PushHandler dezerilizer = handlers.get(type);
        if (dezerilizer != null) {
            JsonElement data = object.get("data");
            PushData pushData = PushData.parsePushData(type, data);
            if (pushData != null) {
                dezerilizer.handlePushResult(context, accountName, pushData);
            }
        }
    }

    public static final void dispatcher(Context context, String content) {
        dispatcher(context, null, content);
    }

    /**
     * Keeps the first handler put for a type, so the built-in VoIP and increment handlers cannot
     * be swapped out this way.
     */
    public static final void addPushHandler(String type, PushHandler handler) {
        if (!handlers.containsKey(type)) {
            handlers.put(type, handler);
        }
    }

    /**
     * The listeners told of pushes for contact folders.
     */
    private static final List<OnFolderChangeListener> folderChangeListeners = new CopyOnWriteArrayList<OnFolderChangeListener>();

    /**
     * Returns the live list, not a copy. Because it is copy-on-write, it can be iterated while
     * listeners are added or removed.
     */
    public static List<OnFolderChangeListener> getFolderChangeListeners() {
        return folderChangeListeners;
    }
}

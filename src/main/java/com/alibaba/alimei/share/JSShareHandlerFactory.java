/*
 * Maps a bridge message's type string to one shared handler, each built once when the class loads;
 * an unknown type returns null.
 */
package com.alibaba.alimei.share;

import com.alibaba.alimei.share.handler.AbsJSShareHandler;
import com.alibaba.alimei.share.handler.impl.MailJSHandler;
import com.alibaba.alimei.share.handler.impl.WeixinFriendJSHandler;
import com.alibaba.alimei.share.handler.impl.WeixinJSHandler;

import java.util.HashMap;

/**
 * 分享处理类工厂类
 */
public class JSShareHandlerFactory {

    private static HashMap<String, AbsJSShareHandler> sHandlers = new HashMap<String, AbsJSShareHandler>();

    static {
        sHandlers.put(ShareConstants.TYPE_MAIL, new MailJSHandler());
        // Keys match by value: the chat constant is share-to-wechat-friend and goes to
        // WeixinJSHandler, while share-to-wechat-timeline goes to WeixinFriendJSHandler.
        sHandlers.put(ShareConstants.TYPE_WEIXIN_CHAT, new WeixinJSHandler());
        sHandlers.put(ShareConstants.TYPE_WEIXIN_FRIEND, new WeixinFriendJSHandler());
    }

    public static AbsJSShareHandler getJSShareHandler(String type) {
        return sHandlers.get(type);
    }
}

package com.alibaba.wukong.idl.im.models;

import java.util.Map;

/**
 * Stand-in for the WuKong IM SDK's offline-push settings of a sent message (the IM SDK can't be
 * had): badge increment and the push's parameters.
 */
public class XpnPushModel {
    public Integer incrbadge;
    public Map<String, String> params;
}

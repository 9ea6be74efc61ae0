/*
 * Turns a map of account to subscribed folders into a list of request objects, one per map entry,
 * in the map's iteration order.
 */
package com.alibaba.alimei.push.support;

import com.alibaba.alimei.push.subscribe.SubscribeFolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ALMPushRequestData {
    public String account;
    public List<SubscribeFolder> folders;

    public ALMPushRequestData(Map.Entry<String, List<SubscribeFolder>> item) {
        account = item.getKey();
        folders = item.getValue();
    }

    public static List<ALMPushRequestData> newInstance(Map<String, List<SubscribeFolder>> subscribeFolders) {
        List<ALMPushRequestData> requestDatas = new ArrayList<ALMPushRequestData>();
        // An empty map yields an empty list, and a null map throws when entrySet is called.
        for(Map.Entry<String, List<SubscribeFolder>> item : subscribeFolders.entrySet()){
            requestDatas.add(new ALMPushRequestData(item));
        }
        return requestDatas;
    }
}

package com.alibaba.alimei.restfulapi.data.contact;

import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncContactResult;

import java.util.List;

/**
 * The sync answer as it comes over the wire: the changed ContactItems stand in "items"; the parser hands
 * them on to the public result.
 */
public class InnerSyncContactResult extends SyncContactResult {

    public List<ContactItem> items;
}

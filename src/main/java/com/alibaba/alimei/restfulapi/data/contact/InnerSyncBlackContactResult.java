package com.alibaba.alimei.restfulapi.data.contact;

import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncBlackContactResult;

import java.util.List;

/**
 * The sync answer as it comes over the wire: the changed BlackContacts stand in "items"; the parser hands
 * them on to the public result.
 */
public class InnerSyncBlackContactResult extends SyncBlackContactResult {

    public List<BlackContact> items;
}

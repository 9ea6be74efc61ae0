package com.alibaba.alimei.restfulapi.data.contact;

import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncRecentedContactResult;

import java.util.List;

/**
 * The sync answer as it comes over the wire: the changed RecentedContacts stand in "items"; the parser hands
 * them on to the public result.
 */
public class InnerSyncRecentedContactResult extends SyncRecentedContactResult {

    public List<RecentedContact> items;
}

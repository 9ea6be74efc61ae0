package com.alibaba.alimei.restfulapi.response.data.itemssync;

import com.alibaba.alimei.restfulapi.data.Mail;

import java.util.List;

/**
 * One folder of an items sync answer as it comes over the wire: the changed mails stand in
 * "items"; the parsers hand them on to the result's mails.
 */
public class SyncMailResultItems extends SyncMailResult {

    public List<Mail> items;

    public List<Mail> getItems() {
        return items;
    }
}

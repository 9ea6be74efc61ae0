/*
 * Sorts the recipients of one sent mail into seven lists, one per read or delivery state, each
 * entry holding an address and a name; the getters return the lists themselves rather than copies,
 * so a change made through one is seen by every holder.
 */
package com.alibaba.alimei.restfulapi.response.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Recipients of one kind (in-domain address, mail list or out-of-domain address) of a sent mail,
 * sorted by their read or delivery state.
 */
public class MailReadSingleResult {

    public static class MailAddrItem {
        public String email;
        public String name;
    }

    /**
     * Each list starts as an empty ArrayList, so a state with no recipients reads as empty rather
     * than null unless a field is later assigned null.
     */
    public List<MailAddrItem> read = new ArrayList<>();
    public List<MailAddrItem> unread = new ArrayList<>();
    public List<MailAddrItem> sending = new ArrayList<>();
    public List<MailAddrItem> sent = new ArrayList<>();
    public List<MailAddrItem> fail = new ArrayList<>();
    public List<MailAddrItem> quarantine = new ArrayList<>();
    public List<MailAddrItem> unknown = new ArrayList<>();

    public List<MailAddrItem> getRead() {
        return read;
    }

    public List<MailAddrItem> getUnread() {
        return unread;
    }

    public List<MailAddrItem> getSending() {
        return sending;
    }

    public List<MailAddrItem> getSent() {
        return sent;
    }

    public List<MailAddrItem> getFail() {
        return fail;
    }

    public List<MailAddrItem> getQuarantine() {
        return quarantine;
    }

    public List<MailAddrItem> getUnknown() {
        return unknown;
    }
}

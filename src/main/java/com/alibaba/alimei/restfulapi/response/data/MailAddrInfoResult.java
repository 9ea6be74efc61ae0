package com.alibaba.alimei.restfulapi.response.data;

import java.util.List;

/**
 * What the server knows of the addresses of one mail: for each address it could look up, its
 * alias and account type (1: this organisation, 2: a mailing list).
 */
public class MailAddrInfoResult {

    public String mailId;

    public int status;

    public int processedItems;

    public long elapsedTime;

    public List<InfoItem> successItems;

    public static class InfoItem {

        public String email;

        public String alias;

        public int accountType;
    }
}

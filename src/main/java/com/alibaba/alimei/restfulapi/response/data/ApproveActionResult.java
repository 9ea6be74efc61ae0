package com.alibaba.alimei.restfulapi.response.data;

import java.util.List;

/**
 * Answer to approving or rejecting a mail action (a mail waiting for approval): failList is set
 * only when it failed, one entry per mail, val telling why (1, 2: reasons the mail page shows).
 */
public class ApproveActionResult {
    public FailList failList;

    public static class FailList {
        public List<KeyVal> keyValList;
    }

    public static class KeyVal {
        public String key;
        public int val;
    }
}

package com.alibaba.alimei.restfulapi.response.data.share;

/**
 * One entry of the share info answer: the share's name, its page and link, and when it ends.
 */
public class ShareResult {

    public String name;

    public String h5Url;

    public String shareUrl;

    public long endTime;
}

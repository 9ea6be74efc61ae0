package com.alibaba.alimei.restfulapi.v2.data;

/**
 * A file or directory entry of a space, as the v2 dentry sync returns it.
 */
public class Dentry extends ItemV2 {
}

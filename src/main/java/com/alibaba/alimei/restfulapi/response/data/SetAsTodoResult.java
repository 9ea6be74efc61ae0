package com.alibaba.alimei.restfulapi.response.data;

/**
 * Answer to marking a mail as a to-do; it carries no data the app reads.
 */
public class SetAsTodoResult {
}

package com.alibaba.alimei.restfulapi.response.data;

import com.alibaba.alimei.restfulapi.response.data.attachment.VirusItem;

import java.util.List;

/**
 * The virus scan of one mail's attachments: one item per attachment.
 */
public class AttachmentVirusScanResult {
    public List<VirusItem> attachList;
}

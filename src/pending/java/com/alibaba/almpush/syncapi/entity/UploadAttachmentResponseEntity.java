/*
 * Attachment upload response adding a public tempLocation string to the base response fields.
 */
package com.alibaba.almpush.syncapi.entity;

public class UploadAttachmentResponseEntity extends BaseResponseEntity {
	public String tempLocation;
}

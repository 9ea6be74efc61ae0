package app.mail.api;

import android.net.Uri;

import com.alibaba.alimei.restfulapi.data.Attach;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.model.AttachmentModel;

import java.util.List;

public interface AttachmentDatasource {

	int countAttachments(long accountId, long mailId, boolean includeDeleted);

	AttachmentModel queryAttachmentByName(long accountId, long mailId, String attachName);

	List<Attachment> queryAttachments(long accountId, long mailId);

	List<Attachment> queryAllAttachments();

	/**
	 * The mail's attachments as models addressed through the mail (objectType "mail", objectId
	 * its server id); attachFlag 0 or 1 picks one attachment_type, any other value all of them.
	 */
	List<AttachmentModel> queryAttachments(long accountId, long mailId, int attachFlag);

	/** One attachment row by its local id. */
	AttachmentModel queryAttachment(long accountId, long mailId, long attachmentId);

	/** One attachment row of a mail by its server attachment id. */
	AttachmentModel queryAttachmentByAttachmentId(long accountId, long mailId, String attachmentId);

    List<AttachmentModel> queryAttachmentModels(long accountId, long mailId, int attachType);

	AttachmentModel queryAttachmentByContentUri(long accountId, String contentUri);

	String getAttachmentPath(long accountId, long attachmentId, long attachId);

	void deleteAttachments(long accountId, long mailId);

	/**
	 * The int delAttachEntityType travels with the new server attachments. The int result is
	 * whatever count the implementation reports.
	 */
	int syncAttachments(long accountId, long mailId, List<Attach> newAttaches,
		int delAttachEntityType);

	void updateAttachments(long accountId, long mailId, List<Attach> attachments, int attachFlag);

	/**
	 * Normal attachments, local URIs and deleted attachments arrive as three separate lists in one
	 * call, with removeOldLinks as a flag beside them.
	 */
	void saveAttachments(long accountId, long mailId, boolean removeOldLinks, List<AttachmentModel
		> normalAttachments, List<Uri> attachUris, List<AttachmentModel> deletedAttachments);
}

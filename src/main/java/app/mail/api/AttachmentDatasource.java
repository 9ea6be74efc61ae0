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

	List<AttachmentModel> queryAttachmentModelList(long accountId, long mailId, int attachFlag);

    List<AttachmentModel> queryAttachmentModels(long accountId, long mailId, int attachType);

	AttachmentModel queryAttachmentByKey(long accountId, String attachmentId);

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

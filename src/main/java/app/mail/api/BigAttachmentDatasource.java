/*
 * Declares storage for a mail's big attachments, keyed by account and mail id: reading them as
 * entity rows or as AttachmentModel views, saving models, updating from server BigAttach lists,
 * and running a column command on one attachment.
 */
package app.mail.api;

import com.alibaba.alimei.restfulapi.data.BigAttach;
import com.alibaba.alimei.sdk.db.mail.entry.BigAttachment;
import com.alibaba.alimei.sdk.model.AttachmentModel;

import java.util.List;

public interface BigAttachmentDatasource {

	List<AttachmentModel> queryBigAttachmentModels(long accountId, long mailId);

	boolean executeBigAttachmentCommand(long accountId, long attachmentId, long attachId,
		String[] columns, Object... toStorage);

	List<BigAttachment> queryBigAttachments(long accountId, long mailId);

	void updateBigAttachments(long accountId, long mailId, List<BigAttach> bigAttaches);

	void saveBigAttachmentModels(long accountId, long mailID, List<AttachmentModel> bigAttachList);
}

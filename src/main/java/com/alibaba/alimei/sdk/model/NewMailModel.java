/*
 * Holds a mail being composed: recipients, subject, text and HTML bodies, several attachment lists
 * and send flags, all as public fields that callers fill directly. The add methods create each
 * attachment list on first use, so a list field stays null until something is added. The
 * has-methods read those same lists and treat null and empty alike. Priority doubles as the
 * urgency flag through isEmergency and setEmergency, and three string methods render the draft at
 * different levels of detail. Each method other than the constructor first offers its call to
 * ipChange through AndroidInstantRuntime and runs its own body only when that is not supported.
 */
package com.alibaba.alimei.sdk.model;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.utils.CollectionUtils;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.log3.CMailLogger;
import app.log3.StringConcat;

public class NewMailModel {
    /**
     * Same value as the -1 default of id and sourceId below, though those initializers use the
     * literal.
     */
    public static final int INVALID_ID = -1;
    /**
     * Static hook checked at the top of each method; when AndroidInstantRuntime reports support
     * for a method's key, the call and its arguments go to ipc$dispatch and the local body is
     * skipped.
     */
    private static transient IpChange $ipChange;
    private static final String TAG;
    /**
     * Created on first use by addCloudAttachment. deleteAttachment, hasAttachment,
     * hasNormalAttachment and hasResourceAttachment read it, and the last two look at each entry's
     * attachmentType, 0 or 1.
     */
    public List<AttachmentModel> attachments;
    public List<AddressModel> bcc;
    /**
     * Filled only through addBigAttachments in this class and not looked at by any of the
     * has-attachment checks.
     */
    public List<AttachmentModel> bigAttachments;
    public String calItemId;
    public List<AddressModel> cc;
    public String conversationExtension;
    public ExtentionDataModel extData;
    public String extendHeader;
    public String htmlContent;
    public String introText;
    public boolean isCovertToInlineImg;
    public boolean isForward;
    public boolean isForwardCalendar;
    public boolean isQuickReplyDraft;
    public String localExtension;
    /**
     * Created on first use by addNewAttachment; any non-empty list makes both hasAttachment and
     * hasNormalAttachment true, whatever the uris are.
     */
    public List<Uri> newAttachmentUris;
    /**
     * Created on first use by the addNewResAttachment overloads; hasResourceAttachment counts only
     * entries whose attachmentType is 1, while hasAttachment counts any entry.
     */
    public List<AttachmentModel> newResAttachments;
    public boolean includeQuotedText = false;
    public long id = -1;
    public AddressModel proxySender;
    /**
     * 1 means emergency and 3 normal, as read by isEmergency and written by setEmergency; other
     * values can only come from direct assignment.
     */
    public int priority = 3;
    public Boolean separatedSend = Boolean.valueOf(false);
    public String serverId;
    public long sourceId = -1;
    public String srcServerId;
    public String subject;
    public List<String> tags;
    public String textContent;
    public long timeStamp;
    public String timingSend;
    public List<AddressModel> to;

    static {
        String tag = "NewMailModel";
        TAG = tag;
    }

    /**
     * Sets the four flags to false and separatedSend to FALSE, the same as their initializers; id,
     * sourceId and priority keep their field defaults of -1, -1 and 3.
     */
    public NewMailModel() {
        boolean forward = false;
        this.isForward = forward;
        boolean flag = false;
        this.includeQuotedText = flag;
        this.isCovertToInlineImg = flag;
        this.isQuickReplyDraft = flag;
        Boolean separated = Boolean.valueOf(forward);
        this.separatedSend = separated;
    }

    /**
     * Appends all of list to bigAttachments, creating the field on first call. addAll throws on a
     * null list, and an empty list still leaves an empty field instead of null.
     */
    public void addBigAttachments(List<AttachmentModel> list) {
        IpChange ipChange = $ipChange;
        String key = "-1962876115";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            ipChange.ipc$dispatch(key, new Object[]{this, list});
            return;
        }
        if (this.bigAttachments == null) {
            this.bigAttachments = new ArrayList();
        }
        this.bigAttachments.addAll(list);
    }

    /**
     * Builds a cloud-hosted attachment from its origin identifiers and appends it to attachments,
     * returning the new model or null when a required field is missing.
     */
    public AttachmentModel addCloudAttachment(String name, String originSpaceId, String originId, String originToken, String orgId, String originAccount, long size) {
        IpChange ipChange = $ipChange;
        String key = "-1702154477";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            return (AttachmentModel) ipChange.ipc$dispatch(key, new Object[]{this, name, originSpaceId, originId, originToken, orgId, originAccount, Long.valueOf(size)});
        }
        // Validation runs in the order name, originSpaceId, originId, originToken. The first empty
        // one is logged together with the values already checked, and the method returns null
        // before attachments is touched. orgId and originAccount are not checked and may be null
        // or empty.
        String tag = TAG;
        boolean isEmpty = TextUtils.isEmpty(name);
        if (isEmpty) {
            String message = "attachmentName cannot be empty, error!!!";
            CMailLogger.logErrorTagged(tag, message);
            return null;
        }
        isEmpty = TextUtils.isEmpty(originSpaceId);
        if (isEmpty) {
            String message = StringConcat.concat("originSpaceId cannot be empty, error!!!, attachmentName: ", name);
            CMailLogger.logErrorTagged(tag, message);
            return null;
        }
        isEmpty = TextUtils.isEmpty(originId);
        if (isEmpty) {
            String message = StringConcat.concat("originId cannot be empty, error!!!, attachmentName: ", name,
                    ", originSpaceId:", originSpaceId);
            CMailLogger.logErrorTagged(tag, message);
            return null;
        }
        isEmpty = TextUtils.isEmpty(originToken);
        if (isEmpty) {
            String message = StringConcat.concat("originToken cannot be empty, error!!!, attachmentName: ", name,
                    ", originSpaceId:", originSpaceId, ", originId: ", originId);
            CMailLogger.logErrorTagged(tag, message);
            return null;
        }
        // Created only after validation passes, so a rejected call leaves a null attachments field
        // still null.
        if (this.attachments == null) {
            this.attachments = new ArrayList();
        }
        AttachmentModel attachmentModel = new AttachmentModel();
        attachmentModel.name = name;
        attachmentModel.originSpaceId = originSpaceId;
        attachmentModel.originId = originId;
        attachmentModel.originToken = originToken;
        attachmentModel.orgId = orgId;
        attachmentModel.originAccount = originAccount;
        attachmentModel.size = size;
        this.attachments.add(attachmentModel);
        return attachmentModel;
    }

    /**
     * Appends uri to newAttachmentUris, creating the list on first call; a null uri is added as
     * is.
     */
    public void addNewAttachment(Uri uri) {
        IpChange ipChange = $ipChange;
        String key = "-1531642068";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            ipChange.ipc$dispatch(key, new Object[]{this, uri});
            return;
        }
        if (this.newAttachmentUris == null) {
            this.newAttachmentUris = new ArrayList();
        }
        this.newAttachmentUris.add(uri);
    }

    /**
     * Single-item overload: adds attachmentModel even when null, while hasResourceAttachment skips
     * null entries.
     */
    public void addNewResAttachment(AttachmentModel attachmentModel) {
        IpChange ipChange = $ipChange;
        String key = "1160080520";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            ipChange.ipc$dispatch(key, new Object[]{this, attachmentModel});
            return;
        }
        if (this.newResAttachments == null) {
            this.newResAttachments = new ArrayList();
        }
        this.newResAttachments.add(attachmentModel);
    }

    /**
     * Bulk overload: returns early when CollectionUtils reports the list empty, so no empty field
     * is created; otherwise it appends every element.
     */
    public void addNewResAttachment(List<AttachmentModel> list) {
        IpChange ipChange = $ipChange;
        String key = "1682401530";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            ipChange.ipc$dispatch(key, new Object[]{this, list});
            return;
        }
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        if (this.newResAttachments == null) {
            this.newResAttachments = new ArrayList();
        }
        this.newResAttachments.addAll(list);
    }

    /**
     * Removes every entry in attachments whose id equals attachmentId, so duplicates with the same
     * id all go. newResAttachments and bigAttachments are untouched, and an absent id does
     * nothing.
     */
    public void deleteAttachment(long attachmentId) {
        IpChange ipChange = $ipChange;
        String key = "-530400747";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            ipChange.ipc$dispatch(key, new Object[]{this, Long.valueOf(attachmentId)});
            return;
        }
        List<AttachmentModel> list = this.attachments;
        if (list != null && list.size() > 0) {
            // Removal goes through the iterator so the list can shrink during the loop without
            // ConcurrentModificationException.
            Iterator<AttachmentModel> it = this.attachments.iterator();
            while (it.hasNext()) {
                AttachmentModel attachmentModel = it.next();
                if (attachmentModel.id == attachmentId) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Log summary that leaves out recipients, subject, bodies and attachment lists; the bodies
     * appear only as byte sizes.
     */
    public String getBriefInfo() {
        IpChange ipChange = $ipChange;
        String key = "-1480975275";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            return (String) ipChange.ipc$dispatch(key, new Object[]{this});
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("NewMailModel [id=");
        stringBuilder.append(this.id);
        stringBuilder.append(", serverId=");
        stringBuilder.append(this.serverId);
        stringBuilder.append(", timeStamp=");
        stringBuilder.append(this.timeStamp);
        stringBuilder.append(", sourceId=");
        stringBuilder.append(this.sourceId);
        stringBuilder.append(", isForward=");
        stringBuilder.append(this.isForward);
        stringBuilder.append(", includeQuotedText=");
        stringBuilder.append(this.includeQuotedText);
        stringBuilder.append(", tags=");
        stringBuilder.append(this.tags);
        stringBuilder.append(", conversationExtension=");
        stringBuilder.append(this.conversationExtension);
        stringBuilder.append(", calItemId: ");
        stringBuilder.append(this.calItemId);
        String label = ", isForwardCalendar: ";
        stringBuilder.append(label);
        stringBuilder.append(this.isForwardCalendar);
        label = ", extData=";
        stringBuilder.append(label);
        stringBuilder.append(this.extData);
        stringBuilder.append(", proxySender=");
        stringBuilder.append(this.proxySender);
        stringBuilder.append(", priority=");
        stringBuilder.append(this.priority);
        label = ", localExtension=";
        stringBuilder.append(label);
        stringBuilder.append(this.localExtension);
        stringBuilder.append(", timingSend=");
        stringBuilder.append(this.timingSend);
        String sizeLabel = ", isCovertToInlineImg=";
        stringBuilder.append(sizeLabel);
        stringBuilder.append(this.isCovertToInlineImg);
        sizeLabel = ", html size: ";
        stringBuilder.append(sizeLabel);
        String html = this.htmlContent;
        int textLength = 0;
        // Size is the byte count from getBytes in the platform default charset, UTF-8 on Android.
        // So "héllo" counts 6 rather than 5, and a null body counts 0.
        int length = html == null ? 0 : html.getBytes().length;
        stringBuilder.append(length);
        label = ", text size: ";
        stringBuilder.append(label);
        String text = this.textContent;
        if (text != null) {
            textLength = text.getBytes().length;
        }
        stringBuilder.append(textLength);
        label = ", extendHeader=";
        stringBuilder.append(label);
        stringBuilder.append(this.extendHeader);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Shorter than getBriefInfo: drops tags, conversationExtension, calItemId, priority and
     * localExtension, keeping the ids, flags, extData, proxySender, timingSend, body byte sizes
     * and extendHeader.
     */
    public String getShortInfo() {
        IpChange ipChange = $ipChange;
        String key = "-1468935593";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            return (String) ipChange.ipc$dispatch(key, new Object[]{this});
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("NewMailModel [id= ");
        stringBuilder.append(this.id);
        stringBuilder.append(", serverId=");
        stringBuilder.append(this.serverId);
        stringBuilder.append(", timeStamp=");
        stringBuilder.append(this.timeStamp);
        stringBuilder.append(", sourceId=");
        stringBuilder.append(this.sourceId);
        stringBuilder.append(", isForward=");
        stringBuilder.append(this.isForward);
        stringBuilder.append(", includeQuotedText=");
        stringBuilder.append(this.includeQuotedText);
        stringBuilder.append(", isForwardCalendar: ");
        stringBuilder.append(this.isForwardCalendar);
        stringBuilder.append(", ");
        stringBuilder.append("extData=");
        stringBuilder.append(this.extData);
        stringBuilder.append(", proxySender=");
        stringBuilder.append(this.proxySender);
        stringBuilder.append(", ");
        stringBuilder.append("timingSend=");
        stringBuilder.append(this.timingSend);
        String value = ", isCovertToInlineImg=";
        stringBuilder.append(value);
        stringBuilder.append(this.isCovertToInlineImg);
        stringBuilder.append(", ");
        stringBuilder.append("html size: ");
        value = this.htmlContent;
        // Byte count as in getBriefInfo; value is reused, first for a label and then for each
        // body.
        int length = value == null ? 0 : value.getBytes().length;
        stringBuilder.append(length);
        stringBuilder.append(", text size: ");
        value = this.textContent;
        int textLength = 0;
        if (value != null) {
            textLength = value.getBytes().length;
        }
        stringBuilder.append(textLength);
        stringBuilder.append(", extendHeader=");
        stringBuilder.append(this.extendHeader);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * True when any of attachments, newAttachmentUris or newResAttachments has at least one entry,
     * checked in that order. bigAttachments is not consulted, and null entries still count toward
     * size.
     */
    public boolean hasAttachment() {
        boolean result = false;
        IpChange ipChange = $ipChange;
        boolean support = AndroidInstantRuntime.support(ipChange, "-1850915596");
        if (support) {
            return ((Boolean) ipChange.ipc$dispatch("-1850915596", new Object[]{this})).booleanValue();
        }
        List list = this.attachments;
        if (list != null && list.size() > 0) {
            return true;
        }
        list = this.newAttachmentUris;
        if (list != null && list.size() > 0) {
            return true;
        }
        list = this.newResAttachments;
        if (list != null && list.size() > 0) {
            result = true;
        }
        return result;
    }

    /**
     * True when either body is non-empty. TextUtils.isEmpty treats null and "" as empty, so a body
     * of only spaces still counts as content.
     */
    public boolean hasContent() {
        IpChange ipChange = $ipChange;
        String key = "-1044000862";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            return ((Boolean) ipChange.ipc$dispatch(key, new Object[]{this})).booleanValue();
        }
        String html = this.htmlContent;
        boolean hasHtml = !TextUtils.isEmpty(html);
        String text = this.textContent;
        boolean hasText = !TextUtils.isEmpty(text);
        if (!hasText) {
            if (!hasHtml) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when attachments holds a non-null entry with attachmentType 0, or newAttachmentUris is
     * non-empty; newResAttachments is not considered. For example, two attachments of type 1 plus
     * one pending uri gives true, and without the uri gives false.
     */
    public boolean hasNormalAttachment() {
        IpChange ipChange = $ipChange;
        String key = "-69562163";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            return ((Boolean) ipChange.ipc$dispatch(key, new Object[]{this})).booleanValue();
        }
        List list = this.attachments;
        if (list != null && list.size() > 0) {
            Iterator it = this.attachments.iterator();
            while (true) {
                boolean hasNext = it.hasNext();
                if (!hasNext) {
                    break;
                }
                AttachmentModel attachmentModel = (AttachmentModel) it.next();
                if (attachmentModel != null) {
                    int attachmentType = attachmentModel.attachmentType;
                    if (attachmentType == 0) {
                        return true;
                    }
                }
            }
        }
        list = this.newAttachmentUris;
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * True when a non-null entry with attachmentType 1 is found, first in attachments and then in
     * newResAttachments. newAttachmentUris does not count, so a draft with only pending uris gives
     * false.
     */
    public boolean hasResourceAttachment() {
        IpChange ipChange = $ipChange;
        String key = "-1679435386";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            return ((Boolean) ipChange.ipc$dispatch(key, new Object[]{this})).booleanValue();
        }
        List list = this.attachments;
        if (list != null && list.size() > 0) {
            Iterator it = this.attachments.iterator();
            while (true) {
                boolean hasNext = it.hasNext();
                if (!hasNext) {
                    break;
                }
                AttachmentModel attachmentModel = (AttachmentModel) it.next();
                if (attachmentModel != null) {
                    int attachmentType = attachmentModel.attachmentType;
                    if (attachmentType == 1) {
                        return true;
                    }
                }
            }
        }
        list = this.newResAttachments;
        if (list != null && list.size() > 0) {
            Iterator resIt = this.newResAttachments.iterator();
            while (true) {
                boolean hasNext = resIt.hasNext();
                if (!hasNext) {
                    break;
                }
                AttachmentModel resAttachmentModel = (AttachmentModel) resIt.next();
                if (resAttachmentModel != null) {
                    int resAttachmentType = resAttachmentModel.attachmentType;
                    if (resAttachmentType == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Full dump, unlike getBriefInfo and getShortInfo: it includes recipients, subject, both
     * bodies in full, the three attachment lists and introText, then the same byte sizes. It
     * leaves out calItemId, isForwardCalendar and isCovertToInlineImg.
     */
    @Override
    public String toString() {
        IpChange ipChange = $ipChange;
        String key = "1233474607";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            return (String) ipChange.ipc$dispatch(key, new Object[]{this});
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("NewMailModel [id=");
        stringBuilder.append(this.id);
        stringBuilder.append(", serverId=");
        stringBuilder.append(this.serverId);
        stringBuilder.append(", to=");
        stringBuilder.append(this.to);
        stringBuilder.append(", cc=");
        stringBuilder.append(this.cc);
        stringBuilder.append(", bcc=");
        stringBuilder.append(this.bcc);
        stringBuilder.append(", subject=");
        stringBuilder.append(this.subject);
        stringBuilder.append(", textContent=");
        stringBuilder.append(this.textContent);
        stringBuilder.append(", htmlContent=");
        stringBuilder.append(this.htmlContent);
        stringBuilder.append(", timeStamp=");
        stringBuilder.append(this.timeStamp);
        stringBuilder.append(", sourceId=");
        stringBuilder.append(this.sourceId);
        stringBuilder.append(", isForward=");
        stringBuilder.append(this.isForward);
        stringBuilder.append(", includeQuotedText=");
        stringBuilder.append(this.includeQuotedText);
        stringBuilder.append(", attachments=");
        stringBuilder.append(this.attachments);
        stringBuilder.append(", newAttachmentUris=");
        stringBuilder.append(this.newAttachmentUris);
        stringBuilder.append(", newResAttachments=");
        stringBuilder.append(this.newResAttachments);
        stringBuilder.append(", introText=");
        stringBuilder.append(this.introText);
        stringBuilder.append(", tags=");
        stringBuilder.append(this.tags);
        stringBuilder.append(", conversationExtension=");
        stringBuilder.append(this.conversationExtension);
        stringBuilder.append(", extData=");
        stringBuilder.append(this.extData);
        stringBuilder.append(", proxySender=");
        stringBuilder.append(this.proxySender);
        stringBuilder.append(", priority=");
        stringBuilder.append(this.priority);
        stringBuilder.append(", localExtension=");
        stringBuilder.append(this.localExtension);
        stringBuilder.append(", html size: ");
        String html = this.htmlContent;
        int length = html == null ? 0 : html.getBytes().length;
        stringBuilder.append(length);
        stringBuilder.append(", text size: ");
        String text = this.textContent;
        int textLength = 0;
        if (text != null) {
            textLength = text.getBytes().length;
        }
        stringBuilder.append(textLength);
        stringBuilder.append(", timingSend=");
        stringBuilder.append(this.timingSend);
        stringBuilder.append(", extendHeader=");
        stringBuilder.append(this.extendHeader);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Uses TextUtils.isEmpty, so null and "" give false but a subject of spaces gives true.
     */
    public boolean hasSubject() {
        IpChange ipChange = $ipChange;
        String key = "-1882190321";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            return ((Boolean) ipChange.ipc$dispatch(key, new Object[]{this})).booleanValue();
        }
        String currentSubject = this.subject;
        boolean isEmpty = TextUtils.isEmpty(currentSubject);
        return !isEmpty;
    }

    /**
     * Checks to, cc and bcc in that order and stops at the first list with a usable address.
     */
    public boolean hasValidRecipients() {
        boolean result = false;
        IpChange ipChange = $ipChange;
        boolean support = AndroidInstantRuntime.support(ipChange, "-710762907");
        if (support) {
            return ((Boolean) ipChange.ipc$dispatch("-710762907", new Object[]{this})).booleanValue();
        }
        List list = this.to;
        if (hasValidRecipient(list)) {
            return true;
        }
        list = this.cc;
        if (hasValidRecipient(list)) {
            return true;
        }
        list = this.bcc;
        if (hasValidRecipient(list)) {
            result = true;
        }
        return result;
    }

    /**
     * A null or empty list gives false. Otherwise the first address that is non-null and non-blank
     * after trim gives true. For example [" ", null address, " x "] gives true at the third entry,
     * while [" "] gives false. Each element is dereferenced, so the list must not hold null
     * entries.
     */
    private boolean hasValidRecipient(List<AddressModel> list) {
        IpChange ipChange = $ipChange;
        String key = "113507403";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            return ((Boolean) ipChange.ipc$dispatch(key, new Object[]{this, list})).booleanValue();
        }
        boolean found = false;
        if (list != null) {
            if (list.size() == 0) {
                return false;
            }
            for (AddressModel addressModel : list) {
                String address = addressModel.address;
                if (address != null) {
                    boolean hasText = address.trim().length() > 0;
                    if (hasText) {
                        found = true;
                        return found;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Only priority 1 counts; the normal value 3 and any other value such as 2 give false.
     */
    public boolean isEmergency() {
        IpChange ipChange = $ipChange;
        boolean support = AndroidInstantRuntime.support(ipChange, "-1466219894");
        if (support) {
            return ((Boolean) ipChange.ipc$dispatch("-1466219894", new Object[]{this})).booleanValue();
        }
        int currentPriority = this.priority;
        int emergencyPriority = 1;
        if (currentPriority == emergencyPriority) {
            return true;
        }
        return false;
    }

    /**
     * true stores 1 and false stores 3, replacing whatever priority held, so setEmergency(false)
     * turns a priority of 2 into 3.
     */
    public void setEmergency(boolean emergency) {
        IpChange ipChange = $ipChange;
        int newPriority = 1;
        boolean supported = AndroidInstantRuntime.support(ipChange, "-615788602");
        if (supported) {
            ipChange.ipc$dispatch("-615788602", new Object[]{this, Boolean.valueOf(emergency)});
            return;
        }
        if (!emergency) {
            newPriority = 3;
        }
        this.priority = newPriority;
    }
}

/*
 * Turns IMAP messages into REST-model Mail items for sync results. buildSyncResult compares a
 * server batch with the uids stored for a window, emits delete items, and collects unseen messages
 * into a caller-supplied list. buildNewMailsResult converts such messages into add items and
 * shares a session-id cache across the batch, so mails of one thread can get one session id.
 * buildMail fills each Mail field by field and ends with fillAttachmentParts, which runs
 * buildAttach on each attachment container. Most header and part failures are logged and leave the
 * affected fields unset rather than ending the conversion.
 */
package app.sync2;

import android.text.TextUtils;

import com.alibaba.alimei.emailcommon.internet.SyncManager;
import com.alibaba.alimei.emailcommon.mail.Address;
import com.alibaba.alimei.emailcommon.mail.Flag;
import com.alibaba.alimei.emailcommon.mail.Message;
import com.alibaba.alimei.emailcommon.mail.MessageContainer;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.emailcommon.mail.Multipart;
import com.alibaba.alimei.restfulapi.data.AliAddress;
import com.alibaba.alimei.restfulapi.data.Attach;
import com.alibaba.alimei.restfulapi.data.Item;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account4.MailFacade;
import app.mail.api.MailDataService;
import app.debug.MailLogUtils;
import app.util6.EmailDataFormat;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.util4.StringUtils2;
import app.util.FileUtil2;
import app.util.MailFeatureFlags;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MailConverter {
  private static transient IpChange $ipChange;

  public static AliAddress toAliAddress(Address[] addresses) {
    // If a replacement handler is registered for this method's key, the call goes to it and the
    // body is skipped; every method in this class starts with the same check.
    IpChange ipChange = $ipChange;
    if (AndroidInstantRuntime.support(ipChange, "-2093314846")) {
      return (AliAddress) ipChange.ipc$dispatch("-2093314846", new Object[] {addresses});
    }
    AliAddress aliAddress = new AliAddress();
    // Only the first address is converted and any others are dropped; null or empty input gives
    // null, not an empty AliAddress.
    if (addresses != null && addresses.length > 0) {
      Address address = addresses[0];
      aliAddress.address = address.getAddress();
      aliAddress.alias = address.getAlias();
      return aliAddress;
    } else {
      return null;
    }
  }

  public static List<AliAddress> toAliAddressList(Address[] addresses) {
    IpChange ipChange = $ipChange;
    if (AndroidInstantRuntime.support(ipChange, "577497132")) {
      return (List<AliAddress>) ipChange.ipc$dispatch("577497132", new Object[] {addresses});
    }
    // Null or empty input gives null rather than an empty list; otherwise there is one AliAddress
    // per entry, in input order.
    if (addresses == null || addresses.length <= 0) {
      return null;
    }
    ArrayList aliAddressList = new ArrayList();
    for (Address address : addresses) {
      AliAddress aliAddress = new AliAddress();
      aliAddress.address = address.getAddress();
      aliAddress.alias = address.getAlias();
      aliAddressList.add(aliAddress);
    }
    return aliAddressList;
  }

  public static void fillAttachmentParts(Mail mail, Message message) {
    IpChange ipChange = $ipChange;
    if (AndroidInstantRuntime.support(ipChange, "-1774061469")) {
      ipChange.ipc$dispatch("-1774061469", new Object[] {mail, message});
      return;
    }
    // The message is split into html, text and calendar parts plus attachment containers, and each
    // part's id, encoding and content type is copied onto the mail, with null when that part is
    // absent. Any failure is logged and swallowed, so the mail keeps whatever was set before it.
    try {
      SyncManager.PartInfo partInfo = SyncManager.parseParts(MailFacade.getContext(), message);
      mail.setHtmlPartId(partInfo.htmlPart == null ? null : partInfo.htmlPart.getPartId());
      mail.setTextPartId(partInfo.textPart == null ? null : partInfo.textPart.getPartId());
      mail.setHtmlEncoding(partInfo.htmlPart == null ? null : partInfo.htmlPart.getEncoding());
      mail.setTextEncoding(partInfo.textPart == null ? null : partInfo.textPart.getEncoding());
      mail.setHtmlContentType(partInfo.htmlPart == null ? null : partInfo.htmlPart.getContentType());
      mail.setTextContentType(partInfo.textPart == null ? null : partInfo.textPart.getContentType());
      mail.setCalendarPartId(partInfo.calendarPart == null ? null : partInfo.calendarPart.getPartId());
      mail.setCalendarEncoding(partInfo.calendarPart == null ? null : partInfo.calendarPart.getEncoding());
      mail.setCalendarContentType(
          partInfo.calendarPart == null ? null : partInfo.calendarPart.getContentType());
      CMailLogger.logInfoTagged(
          "ImapModelCOnvertutils",
          StringConcat.concat(
              "mail(uid:",
              message.getUid(),
              ") buildAttachmentPart html:",
              mail.getHtmlPartId(),
              " text: ",
              mail.getTextPartId(),
              " calendar: ",
              mail.getCalendarPartId()));
      // buildAttach adds each container to one list, both or neither; a container it cannot read
      // returns null before anything is added, so it is simply skipped.
      ArrayList resourceList = new ArrayList();
      ArrayList attachList = new ArrayList();
      for (MessageContainer messageContainer : partInfo.attachments) {
        buildAttach(messageContainer, resourceList, attachList);
      }
      mail.setAttachList(attachList);
      mail.setResourceList(resourceList);
    } catch (MessagingException e) {
      // A messaging failure is reported with its error code as well as logged, while other
      // exceptions are only logged; in both cases the attachment and resource lists are never set.
      MailLogUtils.reportError(
          "buildAttachmentPart",
          "",
          "",
          e.getError().getErrorCode(),
          e.getMessage());
      MailLogUtils.logMail(
          "ImapModelCOnvertutils",
          StringConcat.concat(e.getMessage(), ", imap build attachment part error."));
    } catch (Exception e) {
      CMailLogger.logErrorTaggedThrowable(
          "ImapModelCOnvertutils",
          StringConcat.concat(
              "[buildAttachmentPart] exception: ",
              e.getMessage(),
              ", imap build attachment part error."),
          e);
    }
  }

  public static SyncMailResult buildSyncResult(
      SyncMailResult syncMailResult,
      long accountId,
      long folderId,
      long fromUid,
      long toUid,
      Message[] messages,
      MailDataService accountConfig,
      List<Message> newMessages) {
    IpChange ipChange = $ipChange;
    if (AndroidInstantRuntime.support(ipChange, "-374768669")) {
      return (SyncMailResult) ipChange.ipc$dispatch(
          "-374768669",
          new Object[] {
            syncMailResult,
            Long.valueOf(accountId),
            Long.valueOf(folderId),
            Long.valueOf(fromUid),
            Long.valueOf(toUid),
            messages,
            accountConfig,
            newMessages
          });
    }
    // A null result argument gets a fresh result; with null messages it is returned without any
    // mails being set.
    SyncMailResult result = syncMailResult;
    if (result == null) {
      result = new SyncMailResult();
    }
    ArrayList<Mail> mails = new ArrayList<>();
    if (messages != null) {
      List remainingUids = new ArrayList();
      List<Message> remainingMessages = new ArrayList<>();
      // Messages flagged deleted are fully built, without a session cache, as action-3 items. All
      // other messages go on to the uid comparison below.
      for (int i = 0; i < messages.length; i++) {
        Message message = messages[i];
        if (message.isSet(Flag.DELETED)) {
          Mail deletedMail = buildMail(accountId, folderId, message, accountConfig, null);
          deletedMail.setAction(3);
          mails.add(deletedMail);
        } else {
          // Uids are kept as strings so they can be matched against the stringified local ids
          // below.
          remainingUids.add(message.getUid());
          remainingMessages.add(message);
        }
      }
      // min/max order the bounds, so the window is the same whichever uid is larger; for example
      // fromUid 500 and toUid 200 query 200 to 500.
      List<Long> mailIdsInRange =
          accountConfig.getMailIdsInRange(
              accountId,
              folderId,
              Math.min(fromUid, toUid),
              Math.max(fromUid, toUid));

      // Used as a set: it holds the uids that are both stored locally and present in the batch.
      HashMap knownUids = new HashMap();
      if (mailIdsInRange != null) {
        for (int i = 0; i < mailIdsInRange.size(); i++) {
          long uid = mailIdsInRange.get(i).longValue();
          String uidText = String.valueOf(uid);
          // locally stored mail that the server no longer reports is marked as deleted
          if (!remainingUids.contains(uidText)) {
            Mail mail = new Mail();
            mail.setItemId(EmailDataFormat.buildKey(folderId, uidText));
            mail.setUid(uid);
            mail.setAction(3);
            mails.add(mail);
          } else {
            knownUids.put(uidText, uidText);
          }
        }
      }
      // Example: batch uids 10, 11 and 12 with local ids 9, 10 and 12 give a delete item for 9,
      // and only message 11 is appended to newMessages for the caller to convert.
      for (int i = 0; i < remainingMessages.size(); i++) {
        Message remainingMessage = remainingMessages.get(i);
        if (remainingMessage != null && !knownUids.containsKey(remainingMessage.getUid())) {
          newMessages.add(remainingMessage);
        }
      }
      result.setMails(mails);
      return result;
    }
    return result;
  }

  public static SyncMailResult buildNewMailsResult(
      long accountId,
      long folderId,
      List<Message> messages,
      MailDataService accountConfig) {
    IpChange ipChange = $ipChange;
    if (AndroidInstantRuntime.support(ipChange, "737275565")) {
      return (SyncMailResult) ipChange.ipc$dispatch(
          "737275565",
          new Object[] {
            Long.valueOf(accountId), Long.valueOf(folderId), messages, accountConfig
          });
    }
    SyncMailResult syncMailResult = new SyncMailResult();
    ArrayList<Mail> mails = new ArrayList<>();
    // Null or empty input returns a result whose mails are never set.
    if (messages != null && messages.size() > 0) {
      HashMap sessionIdCache = new HashMap();
      // Acts as a running minimum that starts at the current time; with dates 300, 100 and 200,
      // all before now, the mail dated 100 becomes the oldest. If no date is strictly earlier than
      // the start value, no oldest item id is set.
      long currentTimeMillis = System.currentTimeMillis();
      Mail oldestMail = null;
      for (int i = 0; i < messages.size(); i++) {
        // The list is walked from its last element to its first, and one cache is shared by the
        // whole batch so later mails can reuse a thread's session id.
        Mail builtMail = buildMail(
            accountId,
            folderId,
            messages.get(messages.size() - 1 - i),
            accountConfig,
            (HashMap<String, String>) sessionIdCache);
        builtMail.setAction(1);
        mails.add(builtMail);
        if (builtMail.getDate() < currentTimeMillis) {
          currentTimeMillis = builtMail.getDate();
          oldestMail = builtMail;
        }
      }
      if (oldestMail != null) {
        syncMailResult.setOldestItemId(oldestMail.getItemId());
      }
      syncMailResult.setMails(mails);
    }
    return syncMailResult;
  }

  public static SyncMailResult buildActionItemsResult(
      long accountId,
      long folderId,
      Message[] messages,
      MailDataService accountConfig) {
    IpChange ipChange = $ipChange;
    if (AndroidInstantRuntime.support(ipChange, "-2014298099")) {
      return (SyncMailResult) ipChange.ipc$dispatch(
          "-2014298099",
          new Object[] {Long.valueOf(accountId), Long.valueOf(folderId), messages, accountConfig});
    }
    SyncMailResult syncMailResult = new SyncMailResult();
    List items = new ArrayList();
    // No session cache is passed, so these items get no references or session id; every item is
    // tagged action 100, and null input leaves mails unset.
    if (messages != null) {
      for (Message message : messages) {
        Item item = buildMail(accountId, folderId, message, accountConfig, null);
        item.setAction(100);
        items.add(item);
      }
      syncMailResult.setMails(items);
    }
    return syncMailResult;
  }

  public static Mail buildMail(
      long accountId,
      long folderId,
      Message message,
      MailDataService accountConfig,
      HashMap<String, String> sessionIdCache) {
    IpChange ipChange = $ipChange;
    if (AndroidInstantRuntime.support(ipChange, "724010128")) {
      return (Mail) ipChange.ipc$dispatch(
          "724010128",
          new Object[] {
            Long.valueOf(accountId), Long.valueOf(folderId), message, accountConfig, sessionIdCache
          });
    }
    Mail mail = new Mail();
    // The key is built from the string uid before parsing, so it is set even when the uid is not
    // numeric.
    mail.setItemId(EmailDataFormat.buildKey(folderId, message.getUid()));
    try {
      // A non-numeric uid leaves the mail's uid at its default and is only logged.
      mail.setUid(Long.parseLong(message.getUid()));
    } catch (Exception e) {
      e.printStackTrace();
      CMailLogger.logError(" imap can not get uid ");
      CMailLogger.logErrorThrowable("ImapModelCOnvertutils", e);
      MailLogUtils.logMail(
          "ImapModelCOnvertutils",
          StringConcat.concat(e.getMessage(), ", imap can not get uid."));
    }
    mail.setFrom(toAliAddress(message.getFrom()));
    mail.setRead(message.isSet(Flag.SEEN));
    // A flagged message gets the single tag "1"; unflagged messages get no tag list at all.
    if (message.isSet(Flag.FLAGGED)) {
      ArrayList tags = new ArrayList(1);
      tags.add("1");
      mail.setTags(tags);
    }
    try {
      // Each recipient header is read in its own try, so one unreadable header leaves only that
      // field unset.
      mail.setTo(toAliAddressList(message.getRecipients(Message.RecipientType.TO)));
    } catch (Exception e) {
      e.printStackTrace();
      CMailLogger.logError(" imap can not get to ");
      CMailLogger.logErrorThrowable("ImapModelCOnvertutils", e);
      MailLogUtils.logMail(
          "ImapModelCOnvertutils",
          StringConcat.concat(e.getMessage(), ", imap can not get to."));
    }
    try {
      mail.setCc(toAliAddressList(message.getRecipients(Message.RecipientType.CC)));
    } catch (Exception e) {
      e.printStackTrace();
      CMailLogger.logError(" imap can not get cc ");
      CMailLogger.logErrorThrowable("ImapModelCOnvertutils", e);
      MailLogUtils.logMail(
          "ImapModelCOnvertutils",
          StringConcat.concat(e.getMessage(), ", imap can not get cc."));
    }
    try {
      mail.setBcc(toAliAddressList(message.getRecipients(Message.RecipientType.BCC)));
    } catch (Exception e) {
      e.printStackTrace();
      CMailLogger.logError(" imap can not get Bcc ");
      CMailLogger.logErrorThrowable("ImapModelCOnvertutils", e);
      MailLogUtils.logMail(
          "ImapModelCOnvertutils",
          StringConcat.concat(e.getMessage(), ", imap can not get Bcc."));
    }
    try {
      mail.setReplyTo(toAliAddressList(message.getReplyTo()));
    } catch (Exception e) {
      e.printStackTrace();
      CMailLogger.logError(" imap can not get replyTo ");
      CMailLogger.logErrorThrowable("ImapModelCOnvertutils", e);
      MailLogUtils.logMail(
          "ImapModelCOnvertutils",
          StringConcat.concat(e.getMessage(), ", imap can not get replyTo."));
    }
    // A subject the message cannot read is left unset, like an unreadable reply-to above.
    try {
      mail.setSubject(SyncManager.unfoldAndDecode(message.getSubject()));
    } catch (MessagingException e) {
      CMailLogger.logErrorThrowable("ImapModelCOnvertutils", e);
    }
    // A message without a sent date takes the current time.
    mail.setDate(message.getSentDate() == null ? System.currentTimeMillis() : message.getSentDate().getTime());

    String sessionId = null;
    String messageId = null;
    try {
      // The id is stored without angle brackets and is used for reference matching and key
      // generation below, while the cache key further down uses the raw id.
      messageId = EmailDataFormat.stripAngleBrackets(message.getMessageId());
      mail.setMessageId(messageId);
    } catch (Exception e) {
      e.printStackTrace();
      MailLogUtils.logMail(
          "ImapModelCOnvertutils",
          StringConcat.concat(e.getMessage(), ", imap build messageId error."));
    }
    // Thread lookup runs only when a cache is given; of the callers here, only buildNewMailsResult
    // passes one.
    if (sessionIdCache != null) {
      try {
        String[] referenceHeaders = message.getReferences();
        String references;
        List<String> referenceIds;
        if (referenceHeaders != null && referenceHeaders.length > 0) {
          // Several References headers are joined with no separator; splitReferences splits on
          // angle brackets and spaces, so bracketed ids stay apart.
          references = TextUtils.join("", referenceHeaders).trim();
          mail.setReferences(references);
          referenceIds = splitReferences(references);
        } else {
          references = null;
          referenceIds = null;
        }
        if (referenceIds == null) {
          referenceIds = new ArrayList<>();
        }
        // The mail's own id is added, so an earlier cached mail whose key contains this id also
        // matches.
        referenceIds.add(messageId);
        // reuse the session of an already converted mail of the same thread
        Iterator it = sessionIdCache.entrySet().iterator();
        boolean found = false;
        while (true) {
          if (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Iterator<String> referenceIterator = referenceIds.iterator();
            while (true) {
              if (referenceIterator.hasNext()) {
                if (((String) entry.getKey()).contains(referenceIterator.next())) {
                  sessionId = (String) entry.getValue();
                  found = true;
                  break;
                }
              } else {
                break;
              }
            }
            if (found) {
              break;
            }
          } else {
            break;
          }
        }
        // The sources are tried in order: cache hit, then the stored summary for the reference
        // ids, then a new key derived from the message id.
        if (TextUtils.isEmpty(sessionId)) {
          sessionId = accountConfig.getMailSummary(accountId, referenceIds);
        }
        if (TextUtils.isEmpty(sessionId)) {
          sessionId = EmailDataFormat.generateUniqueKey(messageId);
        }
        // Mails without References are not cached, so later mails in the batch cannot match them
        // through the cache.
        if (!TextUtils.isEmpty(references)) {
          sessionIdCache.put(message.getMessageId(), sessionId);
        }
        mail.setSessionId(sessionId);
      } catch (Exception e) {
        e.printStackTrace();
        MailLogUtils.logMail(
            "ImapModelCOnvertutils",
            StringConcat.concat(e.getMessage(), ", imap build reference error."));
      }
    }
    CMailLogger.logInfoTagged(
        "ImapModelCOnvertutils",
        StringUtils2.concatObjects("[buildMail] subject: ", mail.getSubject(), " uid: ", mail.getUid(), ", timeStamp: ", String.valueOf(mail.getDate())));
    // Parts are filled last; fillAttachmentParts swallows its own errors, so a part failure does
    // not stop this mail from being returned.
    fillAttachmentParts(mail, message);
    return mail;
  }

  public static Attach buildAttach(
      MessageContainer messageContainer,
      List<Attach> resourceList,
      List<Attach> attachList) {
    IpChange ipChange = $ipChange;
    if (AndroidInstantRuntime.support(ipChange, "-402014911")) {
      return (Attach) ipChange.ipc$dispatch(
          "-402014911",
          new Object[] {messageContainer, resourceList, attachList});
    }
    // The first try collects raw header values and returns null on a messaging failure. The second
    // classifies the part, fills the Attach and adds it to the lists, and it also returns null on
    // a messaging failure, having added nothing.
    Attach attach = new Attach();
    long size;
    int multipartType;
    String description;
    String name;
    String contentId;
    String contentIdText;
    String contentDisposition;
    try {
      // Non-multipart containers get -1; the value 1 matters below, where it stops an inline or
      // attachment-disposition part from being treated as an attachment.
      multipartType = messageContainer instanceof Multipart
          ? SyncManager.getMultipartType((Multipart) messageContainer)
          : -1;
      String[] descriptionHeaders;
      if (messageContainer != null
          && (descriptionHeaders = messageContainer.getHeader("Content-Description")) != null
          && descriptionHeaders.length > 0) {
        String rawDescription = descriptionHeaders[0];
        CMailLogger.logInfoTagged(
            "ImapModelCOnvertutils",
            "[buildRpcAttach] before unfoldAndDecode description: " + rawDescription);
        description = SyncManager.unfoldAndDecode(rawDescription, null);
        CMailLogger.logInfoTagged(
            "ImapModelCOnvertutils",
            "[buildRpcAttach] after unfoldAndDecode description: " + description);
      } else {
        description = null;
      }
      String disposition = messageContainer.getDisposition();
      long parsedSize = 0;
      // The size comes from the disposition's size parameter; a missing or unparsable value leaves
      // 0.
      if (disposition != null) {
        String sizeParameter = SyncManager.getHeaderParameter(disposition, "size");
        if (sizeParameter != null) {
          try {
            parsedSize = Long.parseLong(sizeParameter);
          } catch (NumberFormatException e) {
            MailLogUtils.logMail(
                    "ImapModelCOnvertutils",
                    StringConcat.concat(
                            e.getMessage(),
                            ", imap build attach size error., disposition:",
                            disposition));
            parsedSize = 0;
          }
        }
      }
      // -1 is mapped to 0, so "size=-1" gives 0 while "size=2048" gives 2048.
      size = parsedSize == -1 ? 0 : parsedSize;
      // The Content-Type name parameter is only a fallback; a non-empty filename parameter from
      // the disposition replaces it below.
      name = SyncManager.getHeaderParameter(messageContainer.getContentType(), "name");
      contentId = SyncManager.getHeaderParameter(messageContainer.getContentId(), null);
      contentIdText = contentId != null ? contentId : "";
      CMailLogger.logInfoTagged(
              "ImapModelCOnvertutils",
              StringConcat.concat(
                      "<IMAP> build attachment contentId: ", contentIdText,
                      " multitype: ", String.valueOf(multipartType),
                      " description:", description,
                      ", disposition: ", disposition));
      // With the flag on, a decode failure is reported and the disposition becomes null, so the
      // part is classified by content id alone. With it off, a MessagingException makes the method
      // return null, and any other exception leaves the method.
      if (MailFeatureFlags.isFixImapSyncError()) {
        try {
          contentDisposition = SyncManager.decodeHeader(messageContainer.getDisposition());
        } catch (Exception e) {
          String errorMessage =
              "[buildRpcAttach] imap build attach contentDisposition error., disposition:" + disposition;
          MailLogUtils.reportError("buildRpcAttach", "", "", "-1", errorMessage);
          CMailLogger.logErrorTaggedThrowable("ImapModelCOnvertutils", errorMessage, e);
          contentDisposition = null;
        }
      } else {
        contentDisposition = SyncManager.decodeHeader(messageContainer.getDisposition());
      }
    } catch (MessagingException e) {
      e.printStackTrace();
      MailLogUtils.reportError(
          "buildRpcAttach",
          "",
          "",
          e.getError().getErrorCode(),
          e.getMessage());
      MailLogUtils.logMail(
          "ImapModelCOnvertutils",
          StringConcat.concat(e.getMessage(), ", imap build message attach rpc error."));
      return null;
    }
    try {
      CMailLogger.logInfoTagged(
          "ImapModelCOnvertutils",
          StringConcat.concat(
              "<IMAP> build attachment, contentDisposition: ", contentDisposition,
              " contentId: ", contentIdText,
              " multitype: ", String.valueOf(multipartType),
              " description:", description));
      int separatorIndex;
      // The disposition type is the text before the first ';' (char 59); for example "attachment;
      // filename=a.pdf" gives "attachment".
      String dispositionType =
          (contentDisposition == null || (separatorIndex = contentDisposition.indexOf(59)) == -1)
              ? contentDisposition
              : contentDisposition.substring(0, separatorIndex);
      // decides whether the part is an inline resource, a regular attachment, or both
      boolean isResource;
      boolean isAttachment;
      // Inline parts are resources when they have a content id, and attachments unless
      // multipartType is 1. Attachment-disposition parts are never resources. Any other or missing
      // disposition makes a part a resource if it has a content id and an attachment otherwise.
      // For example, an inline non-multipart part with a content id goes into both lists.
      if ("inline".equalsIgnoreCase(dispositionType)) {
        isAttachment = multipartType != 1;
        isResource = !TextUtils.isEmpty(contentId);
      } else if ("attachment".equalsIgnoreCase(dispositionType)) {
        isResource = false;
        isAttachment = multipartType != 1;
      } else if (TextUtils.isEmpty(contentId)) {
        isResource = false;
        isAttachment = true;
      } else {
        isResource = true;
        isAttachment = false;
      }
      if (contentDisposition != null) {
        String fileNameParameter = SyncManager.getHeaderParameter(contentDisposition, "filename");
        if (!TextUtils.isEmpty(fileNameParameter)) {
          name = fileNameParameter;
        }
      }
      String fileName = SyncManager.normalizeFileName(name);
      try {
        if (!TextUtils.isEmpty(fileName)) {
          // Percent escapes are decoded and '+' becomes a space; if decoding throws, the error is
          // logged and the undecoded name is kept.
          fileName = URLDecoder.decode(fileName, "UTF-8");
        }
      } catch (Throwable th) {
        CMailLogger.logErrorThrowable("ImapModelCOnvertutils", th);
      }
      // the description is used as the name only when it carries the file name's extension
      String fileExtension = FileUtil2.getExtension(fileName);
      String descriptionExtension = FileUtil2.getExtension(description);
      // Whichever string wins here becomes both the attach's name and the source of its id below;
      // a file name with no extension always replaces the description.
      if (fileExtension == null || fileExtension.length() <= 0 || !fileExtension.equals(descriptionExtension)) {
        description = fileName;
      }
      attach.setId(EmailDataFormat.generateUniqueKey(description));
      // The cast to int keeps only the low 32 bits, so sizes above Integer.MAX_VALUE wrap.
      attach.setSize((int) size);
      attach.setName(description);
      attach.setContentId(contentId);
      String[] contentTypeHeaders = messageContainer.getHeader("Content-Type");
      if (contentTypeHeaders != null && contentTypeHeaders.length > 0) {
        attach.setContentType(SyncManager.getMimeType(contentTypeHeaders[0]));
      }
      // The part id is taken from this stored header, not from the container itself.
      String[] storeDataHeaders = messageContainer.getHeader("X-Android-Attachment-StoreData");
      if (storeDataHeaders != null && storeDataHeaders.length > 0) {
        attach.setPartId(storeDataHeaders[0]);
      }
      String[] encodingHeaders = messageContainer.getHeader("Content-Transfer-Encoding");
      if (encodingHeaders != null && encodingHeaders.length > 0) {
        attach.setEncoding(encodingHeaders[0]);
      }
      // A part that is both a resource and an attachment is added to both lists as the same
      // object.
      if (isResource && resourceList != null) {
        resourceList.add(attach);
      }
      if (isAttachment && attachList != null) {
        attachList.add(attach);
      }
      return attach;
    } catch (MessagingException e) {
      e.printStackTrace();
      MailLogUtils.reportError(
          "buildRpcAttach",
          "",
          "",
          e.getError().getErrorCode(),
          e.getMessage());
      MailLogUtils.logMail(
          "ImapModelCOnvertutils",
          StringConcat.concat(e.getMessage(), ", imap build message attach rpc error."));
      return null;
    }
  }

  /**
   * Turns '<', '>' and spaces into commas, splits on commas and drops empty pieces; "<a@x> <b@y>"
   * gives [a@x, b@y]. Null or empty input gives null.
   */
  private static List<String> splitReferences(String references) {
    IpChange ipChange = $ipChange;
    if (AndroidInstantRuntime.support(ipChange, "751217798")) {
      return (List<String>) ipChange.ipc$dispatch("751217798", new Object[] {references});
    }
    if (TextUtils.isEmpty(references)) {
      return null;
    }
    String[] parts = references
            .replace("<", ",")
            .replace(">", ",")
            .replace(" ", ",")
            .split(",");
    if (parts != null && parts.length > 0) {
      ArrayList referenceIds = new ArrayList();
      for (String part : parts) {
        String trimmed = part.trim();
        if (!TextUtils.isEmpty(trimmed)) {
          referenceIds.add(trimmed);
        }
      }
      return referenceIds;
    }
    return null;
  }
}

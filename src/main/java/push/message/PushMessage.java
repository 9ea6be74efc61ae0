/*
 * Plain holder for the fields of a pushed mail notification, with a one-line debug string.
 */
package push.message;

public class PushMessage {
  public String mailId;
  public String summary;
  public String subject;
  public String fromEmail;
  public String fromName;
  public String receiver;
  public String mailMessageId;

  @Override
  public String toString() {
    // Fields that are null print as the text null through string concatenation.
    return "pushMsg: [fromEmail: + " + this.fromEmail + ", " + "fromName: " + this.fromName + ", " + "mail_message_id: " + this.mailMessageId + ", " + "mailId: " + this.mailId + ", " + "receiver: " + this.receiver + ", " + "subject: " + this.subject + ", " + "summary: " + this.summary + "]";
  }
}

/*
 * Groups three lists (primary value items, secondary value items and attachments), each created
 * empty by the constructor and appended to by the add methods, plus a public dirty flag left at
 * its default false in this class.
 */
package mail.recipient;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.Collections;

public class MailContacts {
    private static transient IpChange $ipChange;

    public ArrayList<ValueItem> primary;

    public ArrayList<AttachmentItem> attachments;

    public ArrayList<ValueItem> secondary;

    public boolean dirty;

    public MailContacts() {
        this.primary = new ArrayList();
        this.attachments = new ArrayList();
        this.secondary = new ArrayList();
    }

    /**
     * Reverses primary in place. The null check matters because the field is public and can be
     * reassigned to null; an empty list reverses to itself.
     */
    public void reversePrimary() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "412436388")) {
            ipChange.ipc$dispatch("412436388", new Object[]{this});
        } else {
            if (this.primary == null) {
                return;
            }
            Collections.reverse(this.primary);
        }
    }

    /**
     * Appends without checking for null or duplicates, so the same item can appear twice in
     * secondary.
     */
    public void addSecondary(ValueItem valueItem) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1923612269")) {
            ipChange.ipc$dispatch("1923612269", new Object[]{this, valueItem});
        } else {
            this.secondary.add(valueItem);
        }
    }

    public void addAttachment(AttachmentItem attachmentItem) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1419636461")) {
            ipChange.ipc$dispatch("1419636461", new Object[]{this, attachmentItem});
        } else {
            this.attachments.add(attachmentItem);
        }
    }

    public void addPrimary(ValueItem valueItem) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "467830213")) {
            ipChange.ipc$dispatch("467830213", new Object[]{this, valueItem});
        } else {
            this.primary.add(valueItem);
        }
    }
}

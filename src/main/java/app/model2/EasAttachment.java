/*
 * Mutable record of one attachment's file name, MIME type, byte size, content URI, content ID and
 * attachment ID. All are public fields that callers set directly, and toString joins them in that
 * order.
 */
package app.model2;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public final class EasAttachment {
    private static transient IpChange $ipChange;
    public String fileName;
    public String mimeType;
    /**
     * Size starts at 0, so an attachment whose size is never set reports 0 bytes rather than a
     * separate unknown marker.
     */
    public long size = 0;
    public String contentUri;
    public String contentId;
    public String attachmentId;

    @Override
    public String toString() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "557490086") ? (String) ipChange.ipc$dispatch("557490086", new Object[]{this}) : "EasAttachment{" +
                "fileName=" + fileName +
                ",mimeType=" + mimeType +
                ",size=" + size +
                ",contentUri=" + contentUri +
                ",contentId=" + contentId +
                ",attachmentId=" + attachmentId +
                "}";
    }
}

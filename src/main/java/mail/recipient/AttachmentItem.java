/*
 * Holds one attachment's URL, name and MIME type, all set once by the constructor and read through
 * getters; the name field lives in NamedItem.
 */
package mail.recipient;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class AttachmentItem extends NamedItem {
    private static transient IpChange $ipChange;

    String mimeType;

    String url;

    /**
     * Parameter order is url, name, mimeType. Since all three are Strings, passing them in another
     * order compiles silently and mixes up the fields.
     */
    public AttachmentItem(String str, String str1, String str2) {
        this.url = str;
        this.name = str1;
        this.mimeType = str2;
    }

    public String getUrl() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1990914449")) {
            return (String) ipChange.ipc$dispatch("1990914449", new Object[]{this});
        }
        return this.url;
    }

    public String getMimeType() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1764050705")) {
            return (String) ipChange.ipc$dispatch("-1764050705", new Object[]{this});
        }
        return this.mimeType;
    }
}

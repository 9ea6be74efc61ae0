/*
 * Turns an incoming push message into a new-mail notification model, or yields null. The input is
 * dropped unless it has extension data and reports itself as a new mail. Account, mail id and
 * target URL come from the extension part; sound, url, text and title come from the push itself.
 */
package app.launcher;

import com.alibaba.alimei.lanucher.agoo.model.AgooPushExtModel;
import com.alibaba.alimei.lanucher.agoo.model.AgooPushModel;
import com.alibaba.alimei.ui.library.model.NewMailPushModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class AgooPushConverter {
    private static transient IpChange $ipChange;

    public static NewMailPushModel toNewMailPushModel(AgooPushModel agooPushModel) {
        IpChange change = $ipChange;
        // When the instant runtime reports a registered change for this key, the call is handed to
        // it and the body below is skipped.
        if (AndroidInstantRuntime.support(change, "-1565771258")) {
            return (NewMailPushModel) change.ipc$dispatch("-1565771258", new Object[]{agooPushModel});
        } else if (agooPushModel != null && agooPushModel.exts != null) {
            // A push with exts present but not a new-mail kind gives null, the same as a null push
            // or null exts, so callers get null for every case they should ignore.
            if (!agooPushModel.isNewMail()) {
                return null;
            } else {
                NewMailPushModel newMailPushModel = new NewMailPushModel();
                AgooPushExtModel extModel = agooPushModel.exts;
                newMailPushModel.accountName = extModel.email;
                newMailPushModel.mailId = extModel.mailId;
                newMailPushModel.sound = agooPushModel.sound;
                newMailPushModel.url = agooPushModel.url;
                newMailPushModel.targetUrl = extModel.targetUrl;
                newMailPushModel.text = agooPushModel.text;
                newMailPushModel.title = agooPushModel.title;
                return newMailPushModel;
            }
        } else {
            return null;
        }
    }

    public AgooPushConverter() {
    }
}

/*
 * Wraps an upload task whose execute forwards to an installed hot patch through the dispatcher;
 * otherwise it does no work and returns false.
 */
package app.attachment.upload;

import com.alibaba.alimei.framework.task.AbsTask;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class AttachmentUploadTask extends AbsTask {
    private static transient IpChange $ipChange;

    @Override
    public boolean execute() {
        IpChange change = $ipChange;
        // Delegates to an installed hot patch, if any
        if (AndroidInstantRuntime.support(change, "1747205350")) {
            return (Boolean) change.ipc$dispatch("1747205350", new Object[]{this});
        }
        // This unpatched path returns false without any upload work.
        return false;
    }
}

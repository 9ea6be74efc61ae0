/*
 * Reads the isForbidden flag of a MailExtendHeaderModel, passed either directly or as a panel's
 * extend object. Any other object, a null object or a null panel yields false.
 */
package app.account.util;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.sdk.model.MailExtendHeaderModel;

public class AttachmentForbiddenChecker {

    public static boolean isForbidden(Object extendObj) {
        if (extendObj instanceof MailExtendHeaderModel) {
            return ((MailExtendHeaderModel) extendObj).isForbidden;
        }

        return false;
    }

    public static boolean isPanelForbidden(AttachmentHorizontalListPanel panel) {
        if (panel == null) {
            return false;
        }

        Object extendObj = panel.getExtendObject();
        return isForbidden(extendObj);
    }

}

/*
 * Panel item listener that opens the attachment preview screen on a tap. It passes the panel's
 * whole attachment list, the tapped position and whether saving is forbidden for this panel. Long
 * press and delete are accepted but do nothing.
 */
package com.alibaba.alimei.biz.base.ui.library.attachment;

import android.content.Context;
import android.os.Bundle;

import app.account.util.AttachmentForbiddenChecker;
import app.constants.AppConstants;
import app.route.ActivityRouter;

import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.List;

public class AttachmentPreviewListener implements AttachmentHorizontalListPanel.OnAttachmentItemListener {

    private static transient IpChange $ipChange;

    @Override
    public void onItemClick(AttachmentHorizontalListPanel panel, int position, String mailId, AttachmentModel attachment) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1399642726")) {
            change.ipc$dispatch("-1399642726", new Object[]{this, panel, position, mailId, attachment});
            return;
        }

        Context context = panel.getContext();
        List<AttachmentModel> attachmentList = panel.getAttachmentModelList();

        Bundle bundle = new Bundle();
        // The cast requires the panel to return an ArrayList, or it throws ClassCastException;
        // with five attachments and position 2, all five go into the bundle and 2 goes under
        // extra_index.
        bundle.putParcelableArrayList("extra_attachment_param", (ArrayList<AttachmentModel>) attachmentList);
        bundle.putInt("extra_index", position);
        // The forbidden flag is worked out from the panel at tap time, so a later change to the
        // panel does not affect a preview that is already open.
        bundle.putBoolean("extra_preview_forbidden_save", AttachmentForbiddenChecker.isPanelForbidden(panel));
        ActivityRouter.openUrlWithExtras(context, AppConstants.secondaryValue + "/attachmentpreview", bundle);
    }

    @Override
    public void onItemLongClick(AttachmentHorizontalListPanel panel, int position, String mailId, AttachmentModel attachment) {
        // Apart from the dispatch guard this method has no body, so a long press has no effect;
        // onDeleteClick below is empty in the same way.
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1243178570")) {
            change.ipc$dispatch("-1243178570", new Object[]{this, panel, position, mailId, attachment});
        }

    }

    @Override
    public void onDeleteClick(int position, AttachmentModel attachment) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-396834578")) {
            change.ipc$dispatch("-396834578", new Object[]{this, position, attachment});
        }

    }
}

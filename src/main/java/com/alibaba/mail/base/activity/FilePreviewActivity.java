/*
 * Fills in BasePreviewActivity's hooks for previewing files passed in by the launching Intent. The
 * items arrive as a parcelable list under extra_preview_data_list, and each item's MIME type is
 * resolved from its file name. A whole list is shown by ImageFilePreviewFragment and a single item
 * by FilePreviewFragment. In filter mode the status bar takes a dedicated preview colour instead
 * of the base class colour.
 */
package com.alibaba.mail.base.activity;

import com.alibaba.mail.base.activity.base.BasePreviewActivity;
import com.alibaba.mail.base.fragment.FilePreviewFragment;
import com.alibaba.mail.base.fragment.ImageFilePreviewFragment;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.preview.FilePreviewData;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.MimeTypeUtil;

import java.util.List;

import app.resource.ColorRes2;

public class FilePreviewActivity extends BasePreviewActivity<FilePreviewData> {

    private static transient IpChange $ipChange;

    @Override
    protected List<FilePreviewData> getPreviewList() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2117709822")) {
            return (List) ipChange.ipc$dispatch("2117709822", new Object[]{this});
        }
        // Null when the intent carries no list under this key.
        return getIntent().getParcelableArrayListExtra("extra_preview_data_list");
    }

    @Override
    protected String getMimeType(FilePreviewData data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1372065930")) {
            return (String) ipChange.ipc$dispatch("1372065930", new Object[]{this, data});
        }
        // The MIME type resolved from the file name; a name that cannot be resolved gets the
        // fallback passed here.
        return MimeTypeUtil.resolveMimeType(data.fileName, "");
    }

    @Override
    protected BaseFragment createFragmentList(List<FilePreviewData> list, int uid, boolean forward) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "313049230")) {
            return (BaseFragment) ipChange.ipc$dispatch("313049230", new Object[]{this, list, Integer.valueOf(uid), Boolean.valueOf(forward)});
        }
        // The list, uid and forward flag are passed through unchanged.
        return ImageFilePreviewFragment.newInstance(list, uid, forward);
    }

    @Override
    protected BaseFragment createDataFragment(FilePreviewData data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1027297398")) {
            return (BaseFragment) ipChange.ipc$dispatch("-1027297398", new Object[]{this, data});
        }
        // A fragment for a single item, separate from the list fragment above.
        return FilePreviewFragment.newInstance(data);
    }

    @Override
    protected int getStatusBarColor() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1001659006")) {
            return ((Integer) ipChange.ipc$dispatch("-1001659006", new Object[]{this})).intValue();
        }
        // Only filter mode changes the colour; otherwise the base class decides.
        if (isFilterMode()) {
            return getResources().getColor(ColorRes2.previewStatusBar);
        }
        return super.getStatusBarColor();
    }
}

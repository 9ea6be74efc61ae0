/*
 * Supplies BasePreviewActivity with image previews. The items come from the
 * extra_preview_data_list parcelable extra, and one ImageFilePreviewFragment shows the whole list,
 * opening at the selected position. No fragment is built per item, and every item is reported as
 * image/png whatever its data.
 */
package com.alibaba.mail.base.activity;

import com.alibaba.mail.base.activity.base.BasePreviewActivity;
import com.alibaba.mail.base.fragment.ImageFilePreviewFragment;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.preview.FilePreviewData;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.List;

public class ImagePreviewActivity extends BasePreviewActivity<FilePreviewData> {
    private static transient IpChange $ipChange;
    @Override
    protected List<FilePreviewData> getPreviewList() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1921832307")) {
            return (List<FilePreviewData>) $ipChange.ipc$dispatch("1921832307", new Object[]{this});
        }
        // Returns null when the extra is absent.
        return getIntent().getParcelableArrayListExtra("extra_preview_data_list");
    }

    @Override
    protected BaseFragment createFragmentList(List<FilePreviewData> list, int selectedPos, boolean singleImage) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1508032829")) {
            return (BaseFragment) $ipChange.ipc$dispatch("-1508032829", new Object[]{this, list, Integer.valueOf(selectedPos), Boolean.valueOf(singleImage)});
        }
        return ImageFilePreviewFragment.newInstance(list, selectedPos, singleImage);
    }

    @Override
    protected BaseFragment createDataFragment(FilePreviewData filePreviewData) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1077574719")) {
            return (BaseFragment) $ipChange.ipc$dispatch("1077574719", new Object[]{this, filePreviewData});
        }
        // No separate fragment is built for a single item; previews come only from
        // createFragmentList.
        return null;
    }

    @Override
    protected String getMimeType(FilePreviewData data) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1782879167")) {
            return (String) $ipChange.ipc$dispatch("1782879167", new Object[]{this, data});
        }
        // The same type is returned for every item.
        return "image/png";
    }

}

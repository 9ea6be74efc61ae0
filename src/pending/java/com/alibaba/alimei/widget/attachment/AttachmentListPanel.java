/*
 * Lays out attachments as a vertical stack of inflated rows, each showing the name, size, a
 * file-type icon and a virus-status label, and reports row and menu-button taps to one listener.
 * setAttachmentList keeps its own copy of the models and rebuilds every row. updateInfo(List)
 * rebinds the rows already on screen without adding or removing any. Both paths fill rows through
 * the private updateInfo, which also reattaches the click handlers with the row's index and model.
 */
package com.alibaba.alimei.widget.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimei.base.utils.AppSettings;
import com.alibaba.alimei.base.utils.FileSizeUtils;
import com.alibaba.alimei.base.utils.FileTypeUtils;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.ui.library.R;
import com.alibaba.alimei.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AttachmentListPanel extends LinearLayout {

    private List<AttachmentModel> mAttachmentList;

    public AttachmentListPanel(Context context) {
        super(context);
        init();
    }

    public AttachmentListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AttachmentListPanel(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    private OnItemClickListener mOnItemClickListener;

    public static interface OnItemClickListener {
        void onItemClick(int index, AttachmentModel attachment, ViewGroup parent);

        void onItemOptionClick(int index, AttachmentModel attachment, ViewGroup parent);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * The internal list is created lazily and never replaced, so getAttachmentModelList returns
     * the same object across calls.
     */
    public void setAttachmentList(List<AttachmentModel> attachmentList) {
        if (mAttachmentList == null) {
            mAttachmentList = new ArrayList<AttachmentModel>();
        }
        // Passing the panel's own list back keeps its contents and only rebuilds the rows; any
        // other argument, including null, empties it first, so null clears the panel.
        if (attachmentList != mAttachmentList) {
            mAttachmentList.clear();
        }
        this.removeAllViews();
        if (attachmentList != null && attachmentList != mAttachmentList && !attachmentList.isEmpty()) {
            mAttachmentList.addAll(attachmentList);
        }
        // Read once per rebuild; when set, each new row's virus label is hidden after the row is
        // added.
        boolean hideVirusStatus = AppSettings.getInstance().shouldHideVirusStatus();
        int count = 0;
        for (AttachmentModel attachment : mAttachmentList) {
            View child = createAttachmentItemView(count, attachment);
            this.addView(child, count);
            count += 1;
            if (hideVirusStatus) {
                child.findViewById(R.id.virus_status).setVisibility(View.GONE);
            }
        }
    }

    private View createAttachmentItemView(final int pos, final AttachmentModel attachmentModel) {
        View result = View.inflate(getContext(), R.layout.alm_attachment_item, null);
        updateInfo(pos, result, attachmentModel);
        return result;
    }

    public List<AttachmentModel> getAttachmentModelList() {
        return mAttachmentList;
    }

    public void updateInfo(List<AttachmentModel> attachments) {
        // Does nothing before setAttachmentList has run, since there are no rows to update.
        if (attachments == null || mAttachmentList == null) {
            return;
        }

        if (attachments != mAttachmentList) {
            mAttachmentList.clear();
            mAttachmentList.addAll(attachments);
        }

        int count = 0;
        // Rows are matched by index. getChildAt returns null past the last row and the private
        // updateInfo skips null views, so extra models get no row, and rows past the end of the
        // list keep their old data.
        for (AttachmentModel model : attachments) {
            updateInfo(count, getChildAt(count), model);
            count += 1;
        }
    }

    private void updateInfo(final int pos, View view, final AttachmentModel attachmentModel) {
        // A null view or model leaves the row untouched.
        if (view == null || attachmentModel == null) {
            return;
        }

        ImageView iconView = (ImageView) ViewUtils.findView(view, R.id.icon_view);
        TextView fileNameView = (TextView) ViewUtils.findView(view, R.id.file_name);
        TextView fileSizeView = (TextView) ViewUtils.findView(view, R.id.file_size);
        ImageButton menuButton = (ImageButton) ViewUtils.findView(view, R.id.menu_view);
        TextView virusStatusView = (TextView) ViewUtils.findView(view, R.id.virus_status);

        String fileType = FileTypeUtils.getFileType(attachmentModel.name);
        fileNameView.setText(attachmentModel.name);
        fileSizeView.setText(FileSizeUtils.formatSize(attachmentModel.size));
        iconView.setImageResource(FileTypeUtils.getFileIcon(attachmentModel.name, fileType));
        // Status 1 shows only the safe icon with empty text, 2 shows the danger text and icon, and
        // any other value, including 0, shows the warning text and icon.
        switch (attachmentModel.virusStatus) {
            case 1:
                virusStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alm_safe_small, 0, 0, 0);
                virusStatusView.setText("");
                break;
            case 2:
                virusStatusView.setText(R.string.alm_danger);
                virusStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alm_danger_small, 0, 0, 0);
                break;
            default:
                virusStatusView.setText(R.string.alm_warning);
                virusStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alm_warning_small, 0, 0, 0);
        }

        // Handlers are set again on every update, replacing earlier ones, so they always carry the
        // latest index and model.
        menuButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemOptionClick(pos, attachmentModel, AttachmentListPanel.this);
                        }
                    }
                }
        );

        view.setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(pos, attachmentModel, AttachmentListPanel.this);
                    }
                }
            }
        );
    }

}

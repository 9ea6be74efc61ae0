/*
 * Shows a mail's attachments as a horizontal list of EmailAttachmentView tiles and forwards taps,
 * long presses and delete-icon taps to listeners. loadAttachmentModels wraps each AttachmentModel
 * in an AttachmentModelEx and hands the list to an inner adapter, which is created on the first
 * load. The adapter also holds the mail server id, which the click handlers read back and pass on.
 * Tile appearance comes from fields set through the setters before binding. The image loader and
 * one listener are static, so they are shared by every panel in the process. Taps and long presses
 * go to the per-panel listener when it is set, and otherwise to the static one.
 */
package com.alibaba.alimei.widget.attachment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.alimei.attachment.AttachmentFormat;
import com.alibaba.alimei.attachment.AttachmentImageLoader;
import com.alibaba.alimei.base.adapter.BaseListAdapter;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.ui.library.R;
import com.alibaba.alimei.view.HList.widget.AbsHListView;
import com.alibaba.alimei.view.HList.widget.AdapterView;
import com.alibaba.alimei.view.HList.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class AttachmentHorizontalListPanel extends HListView implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	
    private static final String TAG = "AttachmentHorizontalListPanel";
    
    /**
     * Static fallback listener, used by any panel whose own listener is null; setting it affects
     * all panels.
     */
    private static OnAttachmentLoadListener mOnListAttachmentItemListener = null;
	
	private AttachmentPanelAdapter mPanelAdapter = null;
	
	/**
	 * Shared by every panel; getView hands it to each tile, so it should be set before tiles bind.
	 */
	private static AttachmentImageLoader sImageLoader;
	
	private boolean isForMailCompose = false;

    private AttachmentFormat mAttachmentFormat;

	
	private Context mContext;
	
	// 设置角标背景色
	private int mAngleAreaBackgroundColor = Color.WHITE;
	
	public AttachmentHorizontalListPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// No divider drawable, but a 10-pixel gap between tiles, and a transparent selector so a
		// pressed tile shows no highlight.
		setDivider(null);
		setDividerWidth(10);
		setSelector(R.color.float_transparent);
		// Skips the over-scroll setting on platform levels below 10.
		if (Build.VERSION.SDK_INT >= 10) {
			setHListOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}
	
	public void setForMailCompose(boolean flag){
		isForMailCompose = flag;
	}
	
	public static void setAttachmentImageLoader(AttachmentImageLoader attachmentImageLoader){
		sImageLoader = attachmentImageLoader;
	}
	
	/**
	 * 设置角标背景色
	 */
	public void setAngleAreaBackgroundColor(int colorInt){
		mAngleAreaBackgroundColor = colorInt;
	}

    public void setAttachmentFormat(AttachmentFormat format) {
        mAttachmentFormat = format;
    }

	public static void setOnListAttachmentItemListener(OnAttachmentLoadListener listener){
		mOnListAttachmentItemListener = listener;
	}
	
	public void loadAttachmentModels(String mailServerId, List<AttachmentModel> attachmentList) {
		// The adapter is created once and reused, so later calls only replace its server id and
		// its list.
		if (mPanelAdapter == null) {
			mPanelAdapter = new AttachmentPanelAdapter(mContext);
			setAdapter(mPanelAdapter);
		}
		mPanelAdapter.setMailServerId(mailServerId);
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
		
		// A null list leaves the adapter's current items in place; otherwise each model is wrapped
		// with progress 0 and status UNDOWNLOAD.
		if (attachmentList != null) {
			ArrayList<AttachmentModelEx> attachmentModelExList = new ArrayList<AttachmentModelEx>(
					attachmentList.size());
			for (AttachmentModel attachmentModel : attachmentList) {
				attachmentModelExList.add(new AttachmentModelEx(attachmentModel));
			}
			mPanelAdapter.setList(attachmentModelExList);
		}
	}

	public void notifyAttachmentChanged() {
		if (mPanelAdapter != null) {
			mPanelAdapter.notifyDataSetChanged();
		}
	}
	
	public List<AttachmentModel> getAttachmentModelList() {
		// Before the first load there is no adapter, so an empty list is returned instead of null;
		// otherwise a new list of the unwrapped models is built in adapter order.
		if (mPanelAdapter == null) {
			return new ArrayList<AttachmentModel>();
		}
		List<AttachmentModelEx> attachmentModelExList = mPanelAdapter.getList();
		List<AttachmentModel> attachmentList = new ArrayList<AttachmentModel>(attachmentModelExList.size());
		for (AttachmentModelEx attachmentModelEx : attachmentModelExList) {
			attachmentList.add(attachmentModelEx.attachmentModel);
		}
		return attachmentList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stays null if no models have been loaded yet.
		String mailServerId = null;
		if(mPanelAdapter != null){
			mailServerId = mPanelAdapter.mailServerId;
		}
		AttachmentModelEx attachmentModelEx = (AttachmentModelEx) parent.getItemAtPosition(position);
		if (this.mOnAttachmentLoadListener != null) {
			this.mOnAttachmentLoadListener.onAttachmentItemClick(this, position, mailServerId, attachmentModelEx.attachmentModel);
		} else if(mOnListAttachmentItemListener != null){
			mOnListAttachmentItemListener.onAttachmentItemClick(this, position, mailServerId, attachmentModelEx.attachmentModel);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		String mailServerId = null;
		if(mPanelAdapter != null){
			mailServerId = mPanelAdapter.mailServerId;
		}
		AttachmentModelEx attachmentModelEx = (AttachmentModelEx) parent.getItemAtPosition(position);
		if (this.mOnAttachmentLoadListener != null) {
			this.mOnAttachmentLoadListener.onAttachmentItemLongClick(this, position, mailServerId, attachmentModelEx.attachmentModel);
		} else if(mOnListAttachmentItemListener != null){
			mOnListAttachmentItemListener.onAttachmentItemLongClick(this, position, mailServerId, attachmentModelEx.attachmentModel);
		}
		// Always reports the long press as handled, so no click follows it.
		return true;
	}

	public void setOnAttachmentLoadListener(OnAttachmentLoadListener listener) {
		this.mOnAttachmentLoadListener = listener;
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		// Scrolls by whole panel widths. For example, position 2 with a width of 300 gives 600;
		// with one child the cap is 300, so the view scrolls to 300.
		int scrollX = position * getWidth();
		int maxScrollX = getChildCount() * getWidth();
		if (scrollX <= 0) {
			scrollX = 0;
		}
		// keep the scroll offset between 0 and the width of all children
		scrollTo(scrollX <= maxScrollX ? scrollX : maxScrollX, getScrollY());
	}
	
	public interface OnAttachmentLoadListener {
		/**
		 * @param mailServerId 邮件id
		 * @param attahmentModel 附件
		 */
		void onAttachmentItemClick(AttachmentHorizontalListPanel view, int id, String mailServerId, AttachmentModel attahmentModel);
		
		/**
		 * @param mailServerId 邮件id
		 * @param attahmentModel 附件
		 */
		void onAttachmentItemLongClick(AttachmentHorizontalListPanel view, int id, String mailServerId, AttachmentModel attahmentModel);
		
		void onAttachDelete(int id , AttachmentModel attahmentModel);
		
	}

	/**
	 * Per-panel listener; it takes precedence over the static one for taps and long presses, and
	 * it is the only listener told about deletes.
	 */
	private OnAttachmentLoadListener mOnAttachmentLoadListener = null;
	
	private class AttachmentPanelAdapter extends BaseListAdapter<AttachmentModelEx> {

		private int alm_mm_mail_attachment_width;
		
		private int alm_mm_mail_attachment_height;
		
		private String mailServerId;

		public AttachmentPanelAdapter(Context context) {
			super(context);
			init(context);
		}

		public void setMailServerId(String mailServerId) {
			this.mailServerId = mailServerId;
		}
		
		private void init(Context context) {
			Resources resources = context.getResources();
			// Tile size is read once per adapter and used both for new layout params and for
			// loading each tile's image.
			alm_mm_mail_attachment_width = resources.getDimensionPixelOffset(R.dimen.alm_mail_attachment_width);
			alm_mm_mail_attachment_height = resources.getDimensionPixelOffset(R.dimen.alm_mail_attachment_height);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			EmailAttachmentView emailAttachmentView = null;
			// A recycled view is reused as it is, so every setter below must run on each bind to
			// overwrite its old state.
			if (convertView == null) {
				emailAttachmentView = new EmailAttachmentView(mContext);
			} else {
				emailAttachmentView = (EmailAttachmentView) convertView;
			}
			emailAttachmentView.setAngleAreaBackgroundColor(mAngleAreaBackgroundColor);
			emailAttachmentView.setForMailCompose(isForMailCompose);
            emailAttachmentView.setAttachmentFormat(mAttachmentFormat);
			// Layout params are set only on a view that has none, so a recycled tile keeps the
			// size it got first.
			if((AbsHListView.LayoutParams)emailAttachmentView.getLayoutParams() == null){
				emailAttachmentView.setLayoutParams(new AbsHListView.LayoutParams(alm_mm_mail_attachment_width, alm_mm_mail_attachment_height));
			}
			emailAttachmentView.setAttachmentImageLoader(sImageLoader);
			emailAttachmentView.loadAttachmentModel(mailServerId, ((AttachmentModelEx) getItem(position)).attachmentModel, alm_mm_mail_attachment_width, alm_mm_mail_attachment_height);
			// The listener captures the position at bind time, so a delete reports the index the
			// tile had when it was last bound; each bind replaces the earlier listener.
			emailAttachmentView.setDeleteListener(new EmailAttachmentView.AttachmentDeleteListener() {
				@Override
				public void deleteIconClick(AttachmentModel attachment) {
					if (mOnAttachmentLoadListener != null) {
						mOnAttachmentLoadListener.onAttachDelete(position, attachment);
					}
				}
			});
			return emailAttachmentView;
		}

	}
}

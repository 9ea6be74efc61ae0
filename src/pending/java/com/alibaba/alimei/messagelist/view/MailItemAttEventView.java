/*
 * List item view for a mail with both attachments and a calendar invitation: it builds a
 * horizontal attachment panel and a row of accept, decline and tentative buttons. onBindItem fills
 * the panel from the adapter's attachmentCache or, on a miss, from an asynchronous SDK query that
 * also fills that cache. Button taps send an invite response through respondToInvite.
 * createAttachmentRow must run before onAdapterSet and onBindItem, because both use the panel it
 * assigns.
 */
package com.alibaba.alimei.messagelist.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.alimei.base.log.Logger2;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.messagelist.MailListAdapter;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.widget.attachment.AttachmentHorizontalListPanel;
import com.alibaba.cloudmail.R;

import java.util.List;

/**
 * Custom view for message list item.
 */
public class MailItemAttEventView extends MailItemView implements View.OnClickListener{

    /**
     * Assigned only in createAttachmentRow; the async callbacks null-check it before use.
     */
    private AttachmentHorizontalListPanel attachmentPanel;
    
    public MailItemAttEventView(Context context) {
        super(context);
    }

    public MailItemAttEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MailItemAttEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAdapterSet(final MailListAdapter adapter) {
        attachmentPanel.setAttachmentFormat(adapter.attachmentFormatter);
        if (adapter != null) {
            // Panel taps go to handleItemClick with position and snippetModel read at tap time, so
            // a recycled view acts on its current item rather than the one bound when the listener
            // was made.
            attachmentPanel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleItemClick(adapter, position, snippetModel, adapter.isReportingSelection());
                }
            });
        }
    }

    @Override
    protected View createAttachmentRow(Context context) {
        attachmentPanel = createAttachmentPanel(context);
        return attachmentPanel;
    }

    @Override
    protected View createEventRow(Context context) {
        // The accept, decline and tentative buttons all share this view as their click listener,
        // so onClick tells them apart by view id.
        View root = createEventActionButtons(context);
        View acceptButton = (View)findChild(root, R.id.accept);
        View declineButton = (View)findChild(root, R.id.decline);
        View tentativeButton = (View)findChild(root, R.id.tentative);
        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
        tentativeButton.setOnClickListener(this);
        return root;
    }

	@Override
	public void onClick(View paramView) {
		try {
			// response code: 1 accept, 2 decline, 4 tentative, 3 otherwise
			int responseType = 3;
			switch (paramView.getId()) {
			case R.id.accept: {
				responseType = 1;
				break;
			}
			case R.id.decline: {
				responseType = 2;
				break;
			}
			case R.id.tentative: {
				responseType = 4;
				break;
			}
			}
			// Sends the chosen code with the app context, the calendar's current eventStatus, the
			// mail's serverId and its calendarServerId; a missing snippetModel or calendar throws
			// here and is logged by the catch below rather than crashing.
			respondToInvite(getContext().getApplicationContext(), snippetModel.calendar.eventStatus, responseType, snippetModel.serverId, snippetModel.calendarServerId);
		} catch (Throwable ex) {
			Logger2.error("MailItemAttEventView", "calendar event click fail", ex);
		}
	}

    @Override
    protected void onBindItem(
        final MailListAdapter adapter, final int pos, final MailSnippetModel snippet) {
        // The panel is filled only outside selection mode, for snippets with real attachments and
        // an account with a non-empty name; otherwise it is hidden.
        if (!adapter.selectionMode && snippet.hasRealAttachment
                && !TextUtils.isEmpty(adapter.currentAccount.accountName)) {
            // The cache is keyed by serverId, while the SDK query below uses the local getId; a
            // hit with a non-empty list is shown without any query.
            List<AttachmentModel> models = adapter.attachmentCache.get(snippet.serverId);
            if (models != null && models.size() > 0) {
                attachmentPanel.loadAttachmentModels(snippet.serverId, models);
                attachmentPanel.setVisibility(View.VISIBLE);
            } else {
                SDKListener queryListener = new SDKListener<List<AttachmentModel>>() {

                    @Override
                    public void onSuccess(List<AttachmentModel> result) {
                        List<AttachmentModel> models = result;
                        onAttachmentsLoaded(models);
                    }

                    public void onAttachmentsLoaded(List<AttachmentModel> models) {
                        // Only non-empty results are cached, so an empty answer is queried again
                        // on the next bind.
                        if (models != null && models.size() > 0) {
                            adapter.attachmentCache.put(snippet.serverId, models);
                        }
                        // The callback may arrive after this view was recycled for another mail;
                        // isSameSnippet compares the view's current snippetModel id with the
                        // captured snippet id, so stale results update only the cache, not the
                        // panel.
                        if (isSameSnippet() && attachmentPanel != null) {
                            if (models != null && models.size() > 0) {
                                attachmentPanel.loadAttachmentModels(snippet.serverId, models);
                                attachmentPanel.setVisibility(View.VISIBLE);
                            } else {
                                attachmentPanel.loadAttachmentModels(snippet.serverId, null);
                                attachmentPanel.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onException(SdkException exception) {
                        if (isSameSnippet() && attachmentPanel != null) {
                            attachmentPanel.setVisibility(View.GONE);
                            exception.printStackTrace();
                            Logger2.log("MailItemAttEventView", "onException tr = " + exception);
                        }
                    }

                    private boolean isSameSnippet() {
                        return snippetModel != null && snippetModel.getId() == snippet.getId();
                    }
                };
				AlimeiSdk.getMailApi(accountName).queryMailNormalAttachments(snippet.getId(), queryListener);
            }
        } else {
            if (attachmentPanel != null) {
                attachmentPanel.setVisibility(View.GONE);
            }
        }
    }
}

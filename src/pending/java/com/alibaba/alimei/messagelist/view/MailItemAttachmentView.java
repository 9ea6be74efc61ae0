/*
 * List item view that shows a mail's attachments in a horizontal panel, with no event row. Binding
 * takes the list from the adapter's attachmentCache or, on a miss, queries it asynchronously
 * through DisplayNameCacheProvider.getMailApi and caches non-empty results. The panel is created
 * in createAttachmentRow, which must run before onAdapterSet and onBindItem use it.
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
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.widget.attachment.AttachmentHorizontalListPanel;

import java.util.List;

/**
 * Custom view for message list item.
 */
public class MailItemAttachmentView extends MailItemView {

    private AttachmentHorizontalListPanel attachmentPanel;

    public MailItemAttachmentView(Context context) {
        // The shorter constructors chain to the three-argument one, passing null attributes and -1
        // as defStyle.
        this(context, null);
    }

    public MailItemAttachmentView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MailItemAttachmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAdapterSet(final MailListAdapter adapter) {
        attachmentPanel.setAttachmentFormat(adapter.attachmentFormatter);
        if (adapter != null) {
            // Taps on the panel reuse handleItemClick, reading position and snippetModel when
            // tapped so recycled views act on their current item.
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
    protected void onBindItem(
        final MailListAdapter adapter, final int pos, final MailSnippetModel snippet) {
        // Example: in selection mode, or for a snippet without real attachments, the else branch
        // hides the panel and no lookup happens.
        if (!adapter.selectionMode && snippet.hasRealAttachment
                && !TextUtils.isEmpty(adapter.currentAccount.accountName)) {
            List<AttachmentModel> models = adapter.attachmentCache.get(snippet.serverId);
            // An empty cached list counts as a miss and leads to a new query.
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
                        if (models != null && models.size() > 0) {
                            adapter.attachmentCache.put(snippet.serverId, models);
                        }
                        // isSameSnippet guards against recycling: if the view now shows another
                        // snippet, the result still goes into the cache but the panel is left
                        // alone.
                        if (isSameSnippet() && attachmentPanel != null) {
                            if (models != null && models.size() > 0) {
                                attachmentPanel.loadAttachmentModels(snippet.serverId, models);
                                attachmentPanel.setVisibility(View.VISIBLE);
                            } else {
                                // An empty or null result clears the panel's models and hides it.
                                attachmentPanel.loadAttachmentModels(snippet.serverId, null);
                                attachmentPanel.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onException(SdkException exception) {
                        // Errors hide the panel only when the view still shows the queried
                        // snippet.
                        if (isSameSnippet() && attachmentPanel != null) {
                            attachmentPanel.setVisibility(View.GONE);
                            exception.printStackTrace();
                            Logger2.log("MailItemAttachmentView", "onException tr = " + exception);
                        }
                    }

                    private boolean isSameSnippet() {
                        return snippetModel != null && snippetModel.getId() == snippet.getId();
                    }
                };
                // Queried by local id, while results are cached under serverId.
                DisplayNameCacheProvider.getMailApi(accountName).queryMailNormalAttachments(snippet.getId(), queryListener);
            }
        } else {
            if (attachmentPanel != null) {
                attachmentPanel.setVisibility(View.GONE);
            }
        }
    }
}

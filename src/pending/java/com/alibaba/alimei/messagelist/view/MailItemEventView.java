/*
 * List item view that adds calendar invitation buttons to a mail row and sends the chosen response
 * for the bound snippet through respondToInvite.
 */
package com.alibaba.alimei.messagelist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.alimei.base.log.Logger2;

/**
 * Custom view for message list item.
 */
public class MailItemEventView extends MailItemView implements View.OnClickListener {
    
    public MailItemEventView(Context context) {
        super(context);
    }

    public MailItemEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MailItemEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createEventRow(Context context) {
        // All three buttons share this view as listener; onClick maps their ids to response codes.
        View root = createEventActionButtons(context);
        View acceptButton = (View)findChild(root, com.alibaba.cloudmail.R.id.accept);
        View declineButton = (View)findChild(root, com.alibaba.cloudmail.R.id.decline);
        View tentativeButton = (View)findChild(root, com.alibaba.cloudmail.R.id.tentative);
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
			case com.alibaba.cloudmail.R.id.accept: {
				responseType = 1;
				break;
			}
			case com.alibaba.cloudmail.R.id.decline: {
				responseType = 2;
				break;
			}
			case com.alibaba.cloudmail.R.id.tentative: {
				responseType = 4;
				break;
			}
			}
			// Uses the application context and the bound snippet's calendar eventStatus, serverId
			// and calendarServerId; any Throwable, such as a NullPointerException when
			// snippetModel or its calendar is missing, is logged under this class's tag instead of
			// propagating.
			respondToInvite(getContext().getApplicationContext(), snippetModel.calendar.eventStatus, responseType,
					snippetModel.serverId, snippetModel.calendarServerId);
		} catch (Throwable ex) {
			Logger2.error("MailItemEventView", "calendar event click fail", ex);
		}
	}
}

/*
 * Renders a text message that was received and handles its long-press menu. showChatMessage fills
 * the holder's emoji text view. While the shared ChatHelper editor flag is set, it turns off click
 * and long-click on that view, so taps on the text do nothing in that mode. A long press opens a
 * centred MenuDialog with three action codes. onMenuItemClick is registered as that dialog's
 * listener and acts on the chosen code.
 */
package com.alibaba.openim.demo.imkit.chat.model;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.alimei.activity.im.ImContactDisplayer;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.openim.demo.imkit.base.ViewHolder;
import com.alibaba.openim.demo.imkit.chat.ChatHelper;
import com.alibaba.openim.demo.imkit.chat.ChatManager;
import com.alibaba.openim.demo.imkit.chat.menu.MenuDialog;
import com.alibaba.openim.demo.imkit.chat.menu.MenuDialogItem;
import com.alibaba.openim.demo.imkit.chat.viewholder.TextReceiveViewHolder;
import com.alibaba.openim.demo.imkit.route.Router;
import com.alibaba.wukong.im.MessageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Receive text message
 *
 */
@Router(TextReceiveViewHolder.class)
public class TextReceiveMessage extends ReceiveMessage implements MenuDialog.OnMenuItemClickListener{

	@Override
	public void showChatMessage(Context context, ViewHolder holder) {
		super.showChatMessage(context, holder);
		TextReceiveViewHolder viewHolder = (TextReceiveViewHolder)holder;
		// Emoji size is 24 dp converted to pixels and truncated: a density of 2.0 gives 48, and
		// 1.5 gives 36.
		viewHolder.chatting_content_tv.setEmojiconSize((int) (24 * context.getResources().getDisplayMetrics().density));
		viewHolder.chatting_content_tv.setText(getMessageContent());
		if(ChatHelper.getInstance().getEidtor()) {
			viewHolder.chatting_content_tv.setClickable(false);
			viewHolder.chatting_content_tv.setLongClickable(false);
		} else {
			viewHolder.chatting_content_tv.setClickable(true);
			viewHolder.chatting_content_tv.setLongClickable(true);
		}
	}
	
	@Override
	public String getMessageContent() {
		// Assumes the content is a TextContent; any other content type fails this cast with a
		// ClassCastException.
		return ((MessageContent.TextContent)mMessage.messageContent()).text();
	}

	@Override
	protected boolean onItemLongClick(View view) {
        // These action codes must match the cases in onMenuItemClick: 3 copies the text, 2 removes
        // the message and 7 turns on editor mode.
        List<MenuDialogItem> items = new ArrayList<MenuDialogItem>();
        MenuDialogItem  copyItem   = new MenuDialogItem(3, "复制");
        MenuDialogItem  deleteItem = new MenuDialogItem(2,   "删除");
        MenuDialogItem  moreItem   = new MenuDialogItem(7, "更多");
        items.add(copyItem);
        items.add(deleteItem);
        items.add(moreItem);

        final MenuDialog  menuDialog = new MenuDialog(view.getContext());
        menuDialog.show();
        menuDialog.setGravity(Gravity.CENTER);
        menuDialog.setOnMenuItemClickListener(this);
        menuDialog.setData(items);
        long fromId = getSenderId();
        // The title is set only when the sender's open id resolves to a contact; otherwise the
        // dialog keeps its default title. The method always returns true.
        EmailOpenIdsModel contact  = ImContactDisplayer.getInstance().getModelByOpenId(fromId);
        if(contact != null)
        	menuDialog.setTitle(contact.getAlias());
        return true;
	}

	@Override
	public void onMenuItemClick(MenuDialogItem item, MenuDialog menuDialog) {
		// Codes without a case fall through to default and do nothing, but they still reach the
		// sticky check below.
		switch (item.getAction()) {
        case 3:
        	ClipboardManager cm = (ClipboardManager) menuDialog.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(getMessageContent());
            CharSequence tip1 = "已复制";
            Toast.makeText(menuDialog.getContext(), tip1, Toast.LENGTH_SHORT).show();
            break;
        case 2:
            ChatManager.getInstance().removeMessage(TextReceiveMessage.this);
            break;
        case 7:
        	// Sets the shared editor flag, so later showChatMessage calls render message text as
        	// non-clickable.
        	ChatHelper.getInstance().setEidtor(true);
            break;
        default:
            break;
        }
		
		// The dialog is dismissed only for items that report sticky; other items leave it open.
		if(item.isSticky()) {
			menuDialog.dismiss();
		}
	}

}

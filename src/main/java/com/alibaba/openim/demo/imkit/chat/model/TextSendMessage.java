/*
 * Renders a text message the user sent and runs its long-press menu, mirroring the received-text
 * model. showChatMessage writes the text into the holder's emoji view. It disables clicking while
 * the shared ChatHelper editor flag is on. onItemLongClick builds a centred MenuDialog with this
 * object as its listener. onMenuItemClick then copies the text, removes the message through
 * ChatManager, or switches editor mode on, depending on the action code.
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
import com.alibaba.openim.demo.imkit.chat.viewholder.TextSendViewHolder;
import com.alibaba.openim.demo.imkit.route.Router;
import com.alibaba.wukong.im.MessageContent;

import java.util.ArrayList;
import java.util.List;

@Router(TextSendViewHolder.class)
public class TextSendMessage extends SendMessage implements MenuDialog.OnMenuItemClickListener{

	@Override
	public void showChatMessage(Context context, ViewHolder holder) {
		super.showChatMessage(context, holder);
		TextSendViewHolder viewHolder = (TextSendViewHolder)holder;
		// Emoji size is 24 dp in pixels, truncated to an int; for example, a density of 3.0 gives
		// 72.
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
		// Assumes the message content is a TextContent; any other type throws ClassCastException
		// here.
		return ((MessageContent.TextContent)mMessage.messageContent()).text();
	}


	@Override
	protected boolean onItemLongClick(View view) {
        List<MenuDialogItem> items = new ArrayList<MenuDialogItem>();
        // Codes 3, 2 and 7 are the values onMenuItemClick switches on; changing one here needs the
        // matching case changed.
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
        // The title comes from the alias of the sender's contact and is left unset when no contact
        // matches that open id.
        EmailOpenIdsModel contact  = ImContactDisplayer.getInstance().getModelByOpenId(fromId);
        if(contact != null)
        	menuDialog.setTitle(contact.getAlias());
        return true;
	}

	@Override
	public void onMenuItemClick(MenuDialogItem item, MenuDialog menuDialog) {
		switch (item.getAction()) {
        case 3:
        	ClipboardManager cm = (ClipboardManager) menuDialog.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies through the older android.text ClipboardManager, which stores plain text
            // only.
            cm.setText(getMessageContent());
            CharSequence tip1 = "已复制";
            Toast.makeText(menuDialog.getContext(), tip1, Toast.LENGTH_SHORT).show();
            break;
        case 2:
            ChatManager.getInstance().removeMessage(TextSendMessage.this);
            break;
        case 7:
        	// Turning editor mode on affects every later showChatMessage call, because the flag
        	// lives in the ChatHelper singleton.
        	ChatHelper.getInstance().setEidtor(true);
            break;
        default:
            break;
        }
		
		// Only sticky items close the dialog after their action runs.
		if(item.isSticky()) {
			menuDialog.dismiss();
		}
	}

}

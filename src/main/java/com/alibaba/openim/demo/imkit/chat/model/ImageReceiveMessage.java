/*
 * Renders an incoming image message in the chat list and gives it a two-item long-press menu.
 * @Router pairs the class with ImageReceiveViewHolder. showChatMessage first lets ReceiveMessage
 * draw the avatar and mark the message read. It then sizes the image view and wires
 * tap-to-preview, unless the shared ChatHelper editor flag is on. A long press builds a MenuDialog
 * whose items carry action codes 2 and 7, and onMenuItemClick maps those codes to removing the
 * message through ChatManager or switching the editor flag on.
 */
package com.alibaba.openim.demo.imkit.chat.model;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.alimei.activity.im.ImContactDisplayer;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.doraemon.image.ImageMagician;
import com.alibaba.openim.demo.imkit.base.ViewHolder;
import com.alibaba.openim.demo.imkit.chat.ChatHelper;
import com.alibaba.openim.demo.imkit.chat.ChatManager;
import com.alibaba.openim.demo.imkit.chat.menu.MenuDialog;
import com.alibaba.openim.demo.imkit.chat.menu.MenuDialogItem;
import com.alibaba.openim.demo.imkit.chat.viewholder.ImageReceiveViewHolder;
import com.alibaba.openim.demo.imkit.route.Router;
import com.alibaba.openim.demo.util.IMUtils;

import java.util.ArrayList;

@Router(ImageReceiveViewHolder.class)
public class ImageReceiveMessage extends ReceiveMessage implements MenuDialog.OnMenuItemClickListener {

    private static final String TAG = ImageReceiveMessage.class.getSimpleName();
    /**
     * Fixed summary text returned by getMessageContent, since an image has no text of its own to
     * show.
     */
    private static final String LAST_MESSAGE_SHOW_CONTENT = "[图片]";
    private static ImageMagician imageMagician = null;

    public ImageReceiveMessage() {
        if (imageMagician == null) {
        }
    }


    @Override
    public void showChatMessage(Context context, ViewHolder viewHolder) {
        super.showChatMessage(context, viewHolder);
        // The cast holds only because @Router pairs this class with ImageReceiveViewHolder; a
        // holder of any other type would throw ClassCastException here.
        displayImageContent(context, (ImageReceiveViewHolder) viewHolder);
    }


    private void displayImageContent(Context context, final ImageReceiveViewHolder viewHolder) {
        // Sizes the image view from the message; the cast assumes the holder's parentView is the
        // chat ListView.
        IMUtils.fixImageView(viewHolder.chatting_content_iv, mMessage, (ListView) viewHolder.parentView, true, 2);
        // While the ChatHelper editor flag is set the image ignores taps and long presses;
        // otherwise both are switched back on, because the same holder may have been disabled
        // while showing an earlier row.
        if(ChatHelper.getInstance().getEidtor()){
            viewHolder.chatting_content_iv.setClickable(false);
            viewHolder.chatting_content_iv.setLongClickable(false);
        }else{
            viewHolder.chatting_content_iv.setClickable(true);
            viewHolder.chatting_content_iv.setLongClickable(true);
            viewHolder.chatting_content_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Conversation and message id are read from mMessage when the tap happens, not
                    // when the listener was set.
                    IMUtils.actionImagePreview(viewHolder.chatting_content_iv.getContext(), mMessage.conversation(), mMessage.messageId());
                }
            });
        }
    }

    @Override
    public String getMessageContent() {
        return LAST_MESSAGE_SHOW_CONTENT;
    }

    @Override
    protected boolean onItemLongClick(View target) {
        // Codes 2 and 7 are exactly the actions onMenuItemClick dispatches on, so a change here
        // needs the same change there.
        ArrayList<MenuDialogItem> data = new ArrayList<MenuDialogItem>();
        MenuDialogItem deleteItem = new MenuDialogItem(2,"删除");
        MenuDialogItem editItem = new MenuDialogItem(7,"更多");
        data.add(deleteItem);
        data.add(editItem);
        MenuDialog menu = new MenuDialog(target.getContext());
        menu.show();
        menu.setGravity(Gravity.CENTER);
        menu.setOnMenuItemClickListener(this);
        menu.setData(data);
        // The title shows the sender's alias only when the contact model is already cached;
        // otherwise the dialog stays untitled.
        long openId = getSenderId();
        EmailOpenIdsModel emailOpenIdsModel = ImContactDisplayer.getInstance().getModelByOpenId(openId);
        if(emailOpenIdsModel != null) {
            menu.setTitle(emailOpenIdsModel.getAlias());
        }
        return true;
    }

    @Override
    public void onMenuItemClick(MenuDialogItem item, MenuDialog menuDialog) {
        // Any action code other than 2 or 7 falls through the switch with no effect.
        switch (item.getAction()) {
            case 2:
                ChatManager.getInstance().removeMessage(this);
                break;
            case 7:
                // Once the flag is on, later renders disable clicks on image and avatar views.
                ChatHelper.getInstance().setEidtor(true);
                break;
        }
        // Only sticky items close the dialog; a non-sticky item leaves it open.
        if(item.isSticky()){
            menuDialog.dismiss();
        }
    }
}

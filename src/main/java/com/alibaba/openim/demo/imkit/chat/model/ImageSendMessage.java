/*
 * Renders an outgoing image message and its long-press menu. It builds on SendMessage, so send
 * status and the user's own avatar are drawn before the image. The constructor fetches an
 * ImageMagician from Doraemon once and keeps it in a static field for all instances.
 * displayImageContent sizes the image view, logs measured and reported sizes, and wires
 * tap-to-preview unless the ChatHelper editor flag is on. The long-press MenuDialog offers action
 * codes 2 and 7, which onMenuItemClick maps to removing the message or turning the editor flag on.
 */
package com.alibaba.openim.demo.imkit.chat.model;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.alimei.activity.im.ImContactDisplayer;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.image.ImageMagician;
import com.alibaba.openim.demo.imkit.base.ViewHolder;
import com.alibaba.openim.demo.imkit.chat.ChatHelper;
import com.alibaba.openim.demo.imkit.chat.ChatManager;
import com.alibaba.openim.demo.imkit.chat.menu.MenuDialog;
import com.alibaba.openim.demo.imkit.chat.menu.MenuDialogItem;
import com.alibaba.openim.demo.imkit.chat.viewholder.ImageSendViewHolder;
import com.alibaba.openim.demo.imkit.route.Router;
import com.alibaba.openim.demo.util.IMUtils;
import com.alibaba.wukong.im.MessageContent;

import java.util.ArrayList;

@Router(ImageSendViewHolder.class)
public class ImageSendMessage extends SendMessage implements MenuDialog.OnMenuItemClickListener {
    private static final String TAG = ImageSendMessage.class.getSimpleName();
    private static final String LAST_MESSAGE_SHOW_CONTENT = "[图片]";

    /**
     * Shared by every instance and filled lazily by the first constructor call.
     */
    private static ImageMagician imageMagician;

    public ImageSendMessage() {
        if (imageMagician == null) {
            // The null check means only the first instance performs the "IMAGE" artifact lookup;
            // later ones reuse the stored result.
            imageMagician = (ImageMagician) Doraemon.getArtifact("IMAGE");
        }
    }

    @Override
    public void showChatMessage(Context context, ViewHolder viewHolder) {
        super.showChatMessage(context, viewHolder);

        displayImageContent(context, (ImageSendViewHolder) viewHolder);
    }

    private void displayImageContent(Context context, final ImageSendViewHolder viewHolder) {
        // The cast assumes the message content is an image; its reported width and height are only
        // used in the log line below.
        final MessageContent.ImageContent imageContent = (MessageContent.ImageContent) mMessage.messageContent();
        viewHolder.chatting_content_iv.getLayoutParams();
        // Sizes the view from the message; parentView must be the chat ListView for the cast to
        // hold.
        IMUtils.fixImageView(viewHolder.chatting_content_iv, mMessage, (ListView) viewHolder.parentView, true, 1);
        // Measured sizes can read zero when the view has not been laid out yet, so they may not
        // match the sizes just applied.
        Log.d(TAG, "width = " + viewHolder.chatting_content_iv.getMeasuredWidth()
                + ", height = " + viewHolder.chatting_content_iv.getMeasuredHeight()
                + ", imageWidth = " + imageContent.getWidth()
                + ", height = " + imageContent.getHeight());
        // Editor mode disables taps and long presses on the image; the else branch turns them back
        // on for holders reused from an editor-mode render.
        if(ChatHelper.getInstance().getEidtor()){
            viewHolder.chatting_content_iv.setClickable(false);
            viewHolder.chatting_content_iv.setLongClickable(false);
        }else{
            viewHolder.chatting_content_iv.setClickable(true);
            viewHolder.chatting_content_iv.setLongClickable(true);
            viewHolder.chatting_content_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preview opens by conversation and message id, read from mMessage at tap
                    // time.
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
        // Codes 2 and 7 must match the cases in onMenuItemClick.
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
        // On a sent message the sender is the local user, so the title shows their own alias when
        // the model is cached, and nothing otherwise.
        long openId = getSenderId();
        EmailOpenIdsModel emailOpenIdsModel = ImContactDisplayer.getInstance().getModelByOpenId(openId);
        if(emailOpenIdsModel != null) {
            menu.setTitle(emailOpenIdsModel.getAlias());
        }
        // Returning true consumes the long press.
        return true;
    }

    @Override
    public void onMenuItemClick(MenuDialogItem item, MenuDialog menuDialog) {
        // Codes other than 2 and 7 do nothing.
        switch (item.getAction()) {
            case 2:
                ChatManager.getInstance().removeMessage(this);
                break;
            case 7:
                ChatHelper.getInstance().setEidtor(true);
                break;
        }
        // The dialog closes only for sticky items.
        if(item.isSticky()){
            menuDialog.dismiss();
        }
    }
}

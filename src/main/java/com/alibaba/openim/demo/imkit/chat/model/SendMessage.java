/*
 * Base for outgoing chat rows, showing delivery state, read receipts and the local user's own
 * avatar. showChatMessage picks status widgets from the message status. A failed (OFFLINE) message
 * gets a retry icon whose click asks for confirmation and resends; SENDING shows a progress
 * spinner; SENT shows a read or unread label. The label's text and colour, and whether tapping it
 * lists unread members, depend on whether all receivers read it and on the conversation type.
 * Avatar taps broadcast a contact-detail intent flagged as the user's own. The avatar image is
 * fetched asynchronously, with the holder tag guarding against recycled rows.
 */
package com.alibaba.openim.demo.imkit.chat.model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.alibaba.alimei.activity.im.ImContactDisplayer;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.R;
import com.alibaba.openim.demo.imkit.base.ViewHolder;
import com.alibaba.openim.demo.imkit.chat.ChatHelper;
import com.alibaba.openim.demo.imkit.chat.viewholder.SendViewHolder;
import com.alibaba.openim.demo.util.DemoUtil;
import com.alibaba.openim.demo.util.IMUtils;
import com.alibaba.openim.demo.util.MessageUtils;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Message;
import com.alibaba.openim.demo.util.AndTools;

public abstract class SendMessage extends ChatMessage {

    @Override
    public void showChatMessage(Context context, ViewHolder viewHolder) {
        showForSendMessageStatus(context, (SendViewHolder) viewHolder);
        showAvatar((SendViewHolder) viewHolder);
    }

    public void showForSendMessageStatus(Context context, SendViewHolder viewHolder) {
        // Each handled status sets all four indicator views, because holders are recycled; any
        // other status leaves them as a previous row set them.
        switch (mMessage.status()) {
            case OFFLINE:
                // Installs the retry handler on the failure icon before the icon is made visible.
                sendAgain(context, viewHolder);
                viewHolder.chatting_unreadcount_tv.setVisibility(View.GONE);
                viewHolder.chatting_unread_icon_iv.setVisibility(View.GONE);
                viewHolder.chatting_notsuccess_iv.setVisibility(View.VISIBLE);
                viewHolder.chatting_status_progress.setVisibility(View.GONE);
                break;
            case SENDING:
                viewHolder.chatting_unreadcount_tv.setVisibility(View.GONE);
                viewHolder.chatting_unread_icon_iv.setVisibility(View.GONE);
                viewHolder.chatting_notsuccess_iv.setVisibility(View.GONE);
                viewHolder.chatting_status_progress.setVisibility(View.VISIBLE);
                break;
            case SENT:
                setUnreadStatus(context, viewHolder);
                viewHolder.chatting_unread_icon_iv.setVisibility(View.GONE);
                viewHolder.chatting_notsuccess_iv.setVisibility(View.GONE);
                viewHolder.chatting_status_progress.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void setUnreadStatus(final Context context, SendViewHolder viewHolder) {
        // canClick starts true and is cleared on every read and every one-to-one path, so only a
        // group message with unread receivers keeps the label tappable.
        boolean canClick = true;
        viewHolder.chatting_unread_icon_iv.setVisibility(View.GONE);
        viewHolder.chatting_unreadcount_tv.setVisibility(View.VISIBLE);
        // Blue is the unread colour; the read branches switch it to gray.
        int resId = R.color.alm_blue_text_color;
        String resText = null;
        if(mMessage.allReceiversRead()){
            canClick = false;
            resText = context.getResources().getString(R.string.chat_item_read_tips);
            resId = R.color.text_color_gray;
        }else {
            // 1: single conversation
            if(1 == getConversationType()){
                // Starts from the user's own id so that a title that doesn't parse leaves it
                // unchanged. For example, a title "abc" throws, is caught, and falls into the read
                // branch below.
                long openId = IM.getOpenId();
                try {
                    // The conversation title is parsed as the peer's open id; a title equal to the
                    // user's own id is treated as read.
                    openId = Long.parseLong(mMessage.conversation().title());
                }catch (Exception e){
                }
                if(openId == IM.getOpenId()){
                    canClick = false;
                    resText = context.getResources().getString(R.string.chat_item_read_tips);
                    resId = R.color.text_color_gray;
                }else{
                    // Both one-to-one outcomes disable clicking; they differ only in text and
                    // colour, and an unread message keeps the blue colour.
                    if(getUnreadCount() > 0){
                        canClick = false;
                        resText = context.getResources().getString(R.string.chat_item_unread_tips);
                    }else{
                        canClick =  false;
                        resText = context.getResources().getString(R.string.chat_item_read_tips);
                        resId = R.color.text_color_gray;
                    }
                }
            }else {
                // The group label passes getUnreadCount() as the string resource's format
                // argument, and the label stays tappable to list unread members.
                resText = context.getResources().getString(R.string.group_item_unread_tips, getUnreadCount());
            }
        }
        viewHolder.chatting_unreadcount_tv.setText(resText);
        // Copied into a final local so the anonymous listener can capture it.
        final boolean clickable = canClick;
        // A listener is always installed, replacing one left by a recycled row; the captured flag
        // decides whether a tap does anything.
        viewHolder.chatting_unreadcount_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickable) {
                    IMUtils.actionViewUnreadMembers(context, mMessage);
                }
            }
        });
        viewHolder.chatting_unreadcount_tv.setTextColor(context.getResources().getColor(resId));
    }

    private void sendAgain(final Context context, final SendViewHolder viewHolder) {
        viewHolder.chatting_notsuccess_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DemoUtil.showAlertDialog(context, context.getString(R.string.send_again), new DemoUtil.DialogCallback() {
                    @Override
                    public void onPositive() {
                        // TEXT is only the starting value: a message that is not text, image or
                        // audio returns here, so nothing is resent and the indicators stay
                        // unchanged.
                        MessageUtils.MessageType type = MessageUtils.MessageType.TEXT;
                        if (isTextMessage()) {
                            type = MessageUtils.MessageType.TEXT;
                        } else if (isImageMessage()) {
                            type = MessageUtils.MessageType.IMAGE;
                        } else if (isAudioMessage()) {
                            type = MessageUtils.MessageType.AUDIO;
                        } else {
                            return;
                        }

                        // Resends the existing message object in its own conversation; the
                        // callbacks only show toasts and don't touch the row's views.
                        MessageUtils.sendMessage(mMessage, mMessage.conversation(), new Callback<Message>() {
                            @Override
                            public void onSuccess(Message message) {
                                AndTools.showToast(context, "发送成功");
                            }

                            @Override
                            public void onException(String code, String reason) {
                                AndTools.showToast(context, "发送失败, resultCode = " + code);
                            }

                            @Override
                            public void onProgress(Message message, int i) {
                            }
                        }, type);

                        //发送中
                        viewHolder.chatting_unreadcount_tv.setVisibility(View.GONE);
                        // The row switches to the sending state right after the send call, without
                        // waiting for its callback.
                        viewHolder.chatting_unread_icon_iv.setVisibility(View.GONE);
                        viewHolder.chatting_notsuccess_iv.setVisibility(View.GONE);
                        viewHolder.chatting_status_progress.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    private void showAvatar(final SendViewHolder viewHolder) {
        if(ChatHelper.getInstance().getEidtor()){
            viewHolder.chatting_avatar.setClickable(false);
            viewHolder.chatting_avatar.setLongClickable(false);
        }else {
            viewHolder.chatting_avatar.setClickable(true);
            viewHolder.chatting_avatar.setLongClickable(true);
            viewHolder.chatting_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long openId = getSenderId();
                    EmailOpenIdsModel emailOpenIdsModel = ImContactDisplayer.getInstance().getModelByOpenId(openId);
                    if(emailOpenIdsModel != null) {
                        Intent i = new Intent("alibaba.alimei.intent.contact.detail");
                        // is_myself is the only extra that differs from the receive-side contact
                        // intent.
                        i.putExtra("is_myself", true);
                        i.putExtra("display_name", emailOpenIdsModel.getAlias());
                        i.putExtra("email", emailOpenIdsModel.getEmail());
                        i.putExtra("contact_type", 101);
                        // Takes the context from the avatar view, since this method receives no
                        // Context parameter.
                        LocalBroadcastManager.getInstance(viewHolder.chatting_avatar.getContext()).sendBroadcast(i);
                    }
                }
            });
        }

        long openId = getSenderId();
        // The tag lets the async callback below skip holders that were reused for another sender.
        viewHolder.setTag(openId);
        //显示自己的头像信息
        ImContactDisplayer.getInstance().fetchModelByOpenId(openId, new SDKListener<EmailOpenIdsModel>() {
            @Override
            public void onSuccess(EmailOpenIdsModel emailOpenIdsModel) {
                if (emailOpenIdsModel != null) {
                    // Loads the avatar only if the holder still belongs to this sender id.
                    if(emailOpenIdsModel.getOpenId() == ((Long)viewHolder.getTag()).longValue()) {
                        viewHolder.chatting_avatar.loadAvatar(emailOpenIdsModel.getEmail(), emailOpenIdsModel.getAlias());
                    }
                }
            }

            @Override
            public void onException(SdkException exception) {
            }
        });
    }

}

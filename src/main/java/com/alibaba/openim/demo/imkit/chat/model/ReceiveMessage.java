/*
 * Base for incoming chat rows. It draws the sender's avatar and, in group conversations, the
 * sender's display name, and it marks the message read as it is shown. showChatMessage runs the
 * avatar step, then calls readMessage for unread messages that are not audio. Avatar tap and
 * long-press handlers send local broadcasts to open contact details or to pass the sender's model
 * on; both are off while the ChatHelper editor flag is set. The contact model is fetched
 * asynchronously, and the holder's tag carries the sender id so late callbacks for a recycled row
 * are dropped.
 */
package com.alibaba.openim.demo.imkit.chat.model;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.alimei.activity.im.ImContactDisplayer;
import com.alibaba.alimei.contact.displayer.DisplayNameListener;
import com.alibaba.alimei.contact.displayer.IDisplayNameCache;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.openim.demo.imkit.base.ViewHolder;
import com.alibaba.openim.demo.imkit.chat.ChatHelper;
import com.alibaba.openim.demo.imkit.chat.viewholder.ReceiveViewHolder;

import app.account4.AlimeiSdkProxy;

public abstract class ReceiveMessage extends ChatMessage {

    @Override
    public void showChatMessage(Context context, ViewHolder viewHolder) {
        showAvatar(context, (ReceiveViewHolder) viewHolder);
        // Audio messages are not marked read on display; only non-audio unread messages reach
        // readMessage.
        if (!mMessage.iHaveRead() && !isAudioMessage()) {
            readMessage();
        }
    }

    public void showAvatar(final Context context, final ReceiveViewHolder viewHolder) {
        // In editor mode the avatar ignores taps and long presses; otherwise both are re-enabled
        // and their listeners reinstalled on the possibly reused holder.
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
                    // Uses only the cached model, so a tap before the contact is known does
                    // nothing.
                    EmailOpenIdsModel emailOpenIdsModel = ImContactDisplayer.getInstance().getModelByOpenId(openId);
                    if(emailOpenIdsModel != null) {
                        // Sent through LocalBroadcastManager, so only receivers registered in this
                        // app process get it.
                        Intent i = new Intent("alibaba.alimei.intent.contact.detail");
                        i.putExtra("display_name", emailOpenIdsModel.getAlias());
                        i.putExtra("email", emailOpenIdsModel.getEmail());
                        i.putExtra("contact_type", 101);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                    }
                }
            });
            viewHolder.chatting_avatar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 2: group conversation
                    if (2 == mMessage.conversation().type()) {
                        // Broadcasts the sender's model under the set_at_person action and
                        // vibrates for 50 ms; returning true consumes the press so no click
                        // follows.
                        long openId = getSenderId();
                        EmailOpenIdsModel emailOpenIdsModel = ImContactDisplayer.getInstance().getModelByOpenId(openId);
                        if(emailOpenIdsModel != null) {
                            Intent i = new Intent("alibaba.alimei.im.set_at_person");
                            i.putExtra("email_openId_model",emailOpenIdsModel);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                            final Vibrator vibrator = (Vibrator)v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(50L);
                            return true;
                        }
                    }
                    // Otherwise the long press is reported as not consumed.
                    return false;
                }
            });
        }

        // The holder is tagged with this row's sender id before the async fetch, so callbacks can
        // tell whether the holder now shows someone else.
        long openId = mMessage.senderId();
        viewHolder.setTag(openId);
        ImContactDisplayer.getInstance().fetchModelByOpenId(openId, new SDKListener<EmailOpenIdsModel>() {
            @Override
            public void onSuccess(final EmailOpenIdsModel emailOpenIdsModel) {
                if (emailOpenIdsModel != null) {
                    // Example: a holder tagged 42 and then reused for sender 77 is retagged 77, so
                    // a late result for 42 fails this check and is ignored.
                    if(emailOpenIdsModel.getOpenId() == ((Long)viewHolder.getTag()).longValue()){
                        viewHolder.chatting_avatar.loadAvatar(emailOpenIdsModel.getEmail(),emailOpenIdsModel.getAlias());
                        // Sender names are set only for group conversations (type 2).
                        if(2 == getConversationType()){
                            final String email = emailOpenIdsModel.getEmail();
                            if(!TextUtils.isEmpty(email)){
                                final IDisplayNameCache displayNameCache = AlimeiSdkProxy.getDisplayNameCache();
                                if(displayNameCache != null) {
                                    // A locally cached display name replaces the alias at once;
                                    // otherwise the name is resolved asynchronously while the
                                    // current alias is shown.
                                    final String localName = displayNameCache.getCacheName(email);
                                    if (!TextUtils.isEmpty(localName)) {
                                        emailOpenIdsModel.setAlias(localName);
                                    } else {
                                        displayNameCache.getTranslateName(email, false, new DisplayNameListener(email) {

                                            @Override
                                            public void onSuccess(String displayName) {
                                                // The alias is updated on the model even if the row
                                                // has moved on; only the title update is guarded by
                                                // the tag check.
                                                emailOpenIdsModel.setAlias(displayName);
                                                if (emailOpenIdsModel.getOpenId() == ((Long) viewHolder.getTag()).longValue()) {
                                                    showSender(viewHolder, emailOpenIdsModel.getAlias());
                                                }
                                            }

                                            @Override
                                            public void onException(AlimeiSdkException exception) {
                                            }
                                        });
                                    }
                                }
                            }
                            // Runs on every group path and shows the alias as it is now: the
                            // cached local name, or the old alias while a lookup is still pending.
                            showSender(viewHolder, emailOpenIdsModel.getAlias());
                        }
                    }
                }
            }

            @Override
            public void onException(SdkException exception) {
            }
        });
    }

    private void showSender(ReceiveViewHolder viewHolder, String displayName) {
        // An empty or null name hides the title rather than leaving a blank line.
        viewHolder.chatting_title.setVisibility(TextUtils.isEmpty(displayName) ? View.GONE : View.VISIBLE);
        viewHolder.chatting_title.setText(displayName);
    }
}

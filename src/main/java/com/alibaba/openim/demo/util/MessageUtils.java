/*
 * Sends a chat message and, once sendTo succeeds, may mail a notice to recipients whose contact
 * models are flagged isAli and not isCanChat. sendMessage attaches push parameters, relays the SDK
 * callbacks, and on success branches by conversation type to collect addresses, either from the
 * group member list or from the single chat's title parsed as an open id. A SharedPreferences flag
 * per conversation id lets that mail go out at most once per conversation. sendChatMail then
 * resolves the addresses through the contact API, filters them again, builds escaped HTML for the
 * message and sends it from the default account.
 */
package com.alibaba.openim.demo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.activity.im.ImContactDisplayer;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.EmailOpenIdsGroupModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.openim.demo.IM;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.models.XpnPushModel;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account4.AlimeiSdkProxy;

public class MessageUtils {
    /**
     * Key under which the conversation id travels in the push params.
     */
    private static final String CONVERSATION = "WK_ConversationId";
    private static final String SHARE_PREF_NAME = "im_mail";
    private static final String SEND_MAIL = "send_mail";
    /**
     * 同一个conversation，只有第一次发送消息才需要发送转发邮件；
     * 去sharePreference中check这个conversation是否发送过转发邮件
     * @param conversationId conversationId
     * @return 是否需要发送转发邮件
     */
    private static boolean shouldSendMail(String conversationId) {
        boolean result = false;
        if (!TextUtils.isEmpty(conversationId)) {
            Context context = IM.getContext();
            SharedPreferences sp = context.getSharedPreferences(SHARE_PREF_NAME, Context.MODE_PRIVATE);
            // The flag is written as soon as it is found missing, before any mail is sent, so a
            // later send failure still counts as sent; an empty id always returns false.
            boolean isExist = sp.getBoolean(conversationId, false);
            if (!isExist) {
                // apply updates the in-memory value at once, so a call made right after this one
                // already sees true.
                sp.edit().putBoolean(conversationId, true).apply();
                result = true;
            }
        }
        return result;
    }
    /**
     * 发送消息，发送成功后转发消息为邮件
     * @param msg 要发送的消息
     * @param conversation 消息所在的会话
     * @param callback 发送消息的回调
     */
    public static void sendMessage(final Message msg, final Conversation conversation, final Callback<Message> callback, final MessageType type) {
        // A null msg is ignored and callback is never called; conversation must be non-null, since
        // its id is read here.
        if (msg != null){
            XpnPushModel xpnPushModel = new XpnPushModel();
            xpnPushModel.incrbadge = -1;
            HashMap<String, String> params = new HashMap<>();
            params.put(CONVERSATION, conversation.conversationId());
            xpnPushModel.params = params;
            msg.sendTo(conversation, xpnPushModel, new Callback<Message>() {
                @Override
                public void onSuccess(Message data) {
                    // The caller hears of success before the mail step starts, and nothing in the
                    // mail step reaches the callback.
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                    sendMail(data, conversation, type);
                }

                @Override
                public void onProgress(Message data, int progress) {
                    if (callback != null) {
                        callback.onProgress(data, progress);
                    }
                }

                @Override
                public void onException(String code, String reason) {
                    if (callback != null) {
                        callback.onException(code, reason);
                    }
                }
            });
        }
    }

    /**
     * 发送转发邮件
     * @param msg 消息
     * @param conversation conversation
     */
    private static void sendMail(Message msg, Conversation conversation, MessageType type) {
        // Conversation types other than 2 and 1 send no mail.
        if (conversation != null) {
            // 2: 群聊, 1: 私聊
            if(2 == conversation.type()){
                sendMailForGroupChat(msg, conversation, type);
            }else if(1 == conversation.type()){
                sendMailForSingleChat(msg, conversation, type);
            }
        }
    }

    /**
     * 群聊转发邮件
     * @param msg 消息
     * @param conversation 群聊
     */
    private static void sendMailForGroupChat(final Message msg, final Conversation conversation, final MessageType type) {
        if (conversation != null) {
            IMEngine.getIMService(ConversationService.class).listMembers(new Callback<List<Member>>() {
                @Override
                public void onSuccess(List<Member> data) {
                    if (data != null && !data.isEmpty()) {
                        final List<AddressModel> toList = new ArrayList<AddressModel>();
                        for (Member member : data) {
                            EmailOpenIdsModel model = ImContactDisplayer.getInstance().getModelByOpenId(member.user().openId());
                            // Only members with a cached contact model flagged isAli and not
                            // isCanChat are addressed.
                            if (model != null && !model.isCanChat() && model.isAli()) {
                                AddressModel am = new AddressModel();
                                am.address = model.getEmail();
                                am.alias = model.getAlias();
                                toList.add(am);
                            }
                        }
                        // && short-circuits, so the once-per-conversation flag is set only when
                        // there is at least one recipient.
                        if (!toList.isEmpty() && shouldSendMail(conversation.conversationId())) {
                            sendChatMail(msg, toList, type);
                        }
                    }
                }

                @Override
                public void onProgress(List<Member> members, int p) {

                }

                @Override
                public void onException(String errCode, String errMsg) {
                    // A member listing failure is only logged, and no mail is sent.
                    Log.d("sendMessage", "list member exception s = "+errCode);
                }
            }, conversation.conversationId(), 0, Integer.MAX_VALUE);
        }
    }

    /**
     * 私聊转发邮件
     * @param msg 消息
     * @param conversation 私聊
     */
    private static void sendMailForSingleChat(Message msg, Conversation conversation, MessageType type) {
        long openId = 0;
        try {
            // A title that is not a number leaves openId at 0, and the lookup then runs for 0.
            openId = Long.parseLong(conversation.title());
        } catch (Exception e) {
        }
        List<AddressModel> toList = new ArrayList<AddressModel>();
        EmailOpenIdsModel model = ImContactDisplayer.getInstance().getModelByOpenId(openId);
        if (model != null && !model.isCanChat() && model.isAli()) {
            AddressModel am = new AddressModel();
            am.address = model.getEmail();
            am.alias = model.getAlias();
            toList.add(am);
        }
        if (!toList.isEmpty() && shouldSendMail(conversation.conversationId())) {
            sendChatMail(msg, toList, type);
        }
    }

    /**
     * 发送转发邮件
     * @param msg 消息
     * @param list 转发的邮箱列表
     */
    private static void sendChatMail(final Message msg, final List<AddressModel> list, final MessageType type) {
        // openIdList actually holds email addresses; mailMap maps each address back to its
        // AddressModel so the filtered results can reuse the original entries, and for a duplicate
        // address the last entry wins.
        String accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
        ArrayList<String> openIdList = new ArrayList<String>();
        final HashMap<String, AddressModel> mailMap = new HashMap<String, AddressModel>(list.size());

        for (AddressModel model : list) {
            openIdList.add(model.address);
            mailMap.put(model.address, model);
        }

        // Everything after the sync, including the filtering, the body and the send, happens in
        // this callback.
        Callback2<EmailOpenIdsGroupModel> emailOpenIdsGroupModelSDKListener = new Callback2<EmailOpenIdsGroupModel>() {
            @Override
            public void onSuccess(EmailOpenIdsGroupModel data) {
                if (data != null && !data.getDatas().isEmpty()) {
                    final ArrayList<AddressModel> models = new ArrayList<AddressModel>();
                    // 只转发给无法快聊的内部联系人
                    for (EmailOpenIdsModel emailOpenIdsModel : data.getDatas()) {
                        // The caller's filter is repeated on the synced models, and each match is
                        // looked up in mailMap by its email, which must equal the address that was
                        // sent.
                        if (!emailOpenIdsModel.isCanChat() && emailOpenIdsModel.isAli()) {
                            models.add(mailMap.get(emailOpenIdsModel.getEmail()));
                        }
                    }

                    StringBuilder content = new StringBuilder();
                    content.append(" <div class=\"chat_message\" >");
                    String mailAccount = FrameworkFacade.getAccountApi().getDefaultAccountName();
                    // type decides which content cast is made, so it must match the message's real
                    // content, or the cast throws ClassCastException; audio adds only a fixed
                    // label.
                    switch (type) {
                        case AUDIO:
                            content.append("[语音]");
                            break;
                        case IMAGE:
                            String url = ((MessageContent.ImageContent)msg.messageContent()).url();
                            content.append("<img src=\"");
                            // URLs, user text and the alias are HTML-escaped before going into the
                            // body; the subject uses the alias unescaped.
                            content.append(escapeHtml(url));
                            content.append("\"/>");
                            break;
                        case TEXT:
                            MessageContent.TextContent textContent = (MessageContent.TextContent) msg.messageContent();
                            content.append(escapeHtml(textContent.text()));
                            break;
                    }
                    // The sender's alias comes from the contact model of the default account's
                    // email.
                    String alias = ImContactDisplayer.getInstance().getModelByEmail(mailAccount).getAlias();
                    content.append("<br>").append("<br>").append("<br>")
                            .append(escapeHtml(alias)).append("用新版阿里妹给大家发了一条快聊消息，快点扫码或点击链接(").append("<a href=").append("\"https://mail-app.example/app.htm\"")
                            .append(">https://mail-app.example/app.htm</a>")
                            .append(")下载最新版本阿里妹查看吧！")
                            .append("<br>").append("<br>").append("<br>")
                            .append("<img src=\"").append("https://webmail.example/static/2700516/images/forStaff/phone_client.gif")
                            .append("\"/>").append("<br>").append("<br>").append("<br>")
                            .append("</div>");

                    NewMailModel mailModel = new NewMailModel();
                    com.alibaba.wukong.im.Conversation conversation = msg.conversation();
                    // Wording depends on whether the chat is a group or single chat; any other
                    // type leaves subject unset.
                    if (2 == conversation.type()) {
                        mailModel.subject = alias + "给大家发了一条快聊消息";
                    } else if (1 == conversation.type()) {
                        mailModel.subject = alias + "给您发了一条快聊消息";
                    }

                    // Nothing is sent when the filter left no recipients or the model reports none
                    // valid.
                    if (models == null || models.size() <= 0) {
                        return;
                    }
                    mailModel.to = models;

                    if (!mailModel.hasValidRecipients()) {
                        return;
                    }
                    mailModel.htmlContent = content.toString();
                    // The mail goes out from the default account.
                    AlimeiSdkProxy.getMailApi(mailAccount).sendMail(mailModel, null);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
            }
        };
        // Starts the address sync with the contact API of the default account.
        AlimeiSdkProxy.getContactApi(accountName).syncWukongOpenId(openIdList, emailOpenIdsGroupModelSDKListener);
    }

    /**
     * Null passes through unchanged; otherwise TextUtils.htmlEncode escapes characters such as <,
     * >, & and quotes.
     */
    private static String escapeHtml(String s) {
        return s == null ? null : TextUtils.htmlEncode(s);
    }
    /**
     * Chooses how sendChatMail renders the message body.
     */
    public enum MessageType {TEXT, IMAGE, AUDIO}
}

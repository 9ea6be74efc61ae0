/*
 * Helpers for the chat screens: they open an image gallery for a conversation, size and load image
 * thumbnails, open the read and unread receiver list, turn SDK conversations into Session objects,
 * and replace URL spans with the app's own span type. Every method is static and independent of
 * the others. The gallery and receiver helpers work through asynchronous SDK callbacks and start
 * an activity only from onSuccess. Image sizing has two paths: getChatImgSize is pure arithmetic,
 * while fixImageView reads the dimensions encoded in the image's media id and fits them to a
 * PhotoKit frame.
 */
package com.alibaba.openim.demo.util;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.alimei.activity.im.ImContactDisplayer;
import com.alibaba.alimei.base.image.ImagePreviewActivity;
import com.alibaba.alimei.base.image.ImagePreviewData;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.laiwang.photokit.core.PhotoKit;
import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.imkit.base.Functional;
import com.alibaba.openim.demo.imkit.chat.model.AlimeiURLSpan;
import com.alibaba.openim.demo.imkit.session.model.GroupSession;
import com.alibaba.openim.demo.imkit.session.model.Session;
import com.alibaba.openim.demo.imkit.session.model.SingleSession;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.MessageReceiver;
import com.laiwang.protocol.media.MediaId;
import com.laiwang.protocol.media.MediaIdEncodingException;
import com.laiwang.protocol.media.MediaIdManager;

import java.util.ArrayList;
import java.util.List;

public class IMUtils {

    private final static String TAG = "IMUtils";

    /**
     * Builds one preview entry per locally stored message, in list order, and opens the preview at
     * the tapped message; fromActivity and messageId are read later inside the callback.
     */
    public static void actionImagePreview(Context fromActivity, Conversation conversation, long messageId) {
        final ArrayList<ImagePreviewData> imageDataList = new ArrayList<ImagePreviewData>();
        conversation.sync();
        conversation.listPreviousLocalMessages(null, Integer.MAX_VALUE, 2, new Callback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                int gotoPos = -1;
                for (Message message : messages) {
                    // The cast assumes each returned message carries image content; any other
                    // content type throws ClassCastException inside the callback.
                    MessageContent.ImageContent ic = (MessageContent.ImageContent) message.messageContent();

                    ImagePreviewData ipd = new ImagePreviewData();
                    ipd.url = ic.url();
                    ipd.width = ic.getWidth();
                    ipd.height = ic.getHeight();
                    // gotoPos is taken before the add, so it is the index the tapped message is
                    // about to get: for A, B, C with B tapped it becomes 1, and if no id matches
                    // it stays -1.
                    if (messageId == message.messageId()) {
                        gotoPos = imageDataList.size();
                    }
                    imageDataList.add(ipd);
                }
                ImagePreviewActivity.actionStart(fromActivity, imageDataList, gotoPos);
            }

            @Override
            public void onProgress(List<Message> data, int progress) {

            }

            @Override
            public void onException(String code, String reason) {
                // A failed load only shows a toast and starts no activity.
                AndTools.showToast(IM.getContext(), "\u65e0\u6cd5\u67e5\u770b\u56fe\u7247");
            }
        });
    }

    /**
     * 根据图片的原始宽高计算聊天中显示的尺寸：较长的一边取指定边长，
     * 较短的一边在长宽比不小于2时取边长的一半，否则按比例缩放
     *
     * @param width        图片的原始宽度
     * @param height       图片的原始高度
     * @param widthSize    较长一边的边长
     * @return {宽度, 高度}
     */
    public static int[] getChatImgSize(int width, int height, int widthSize) {
        // width and height must be positive, since each is used as a divisor.
        int heighSize;
        // Landscape branch; the multiply comes before the divide, so 300x200 with widthSize 200
        // gives 200 * 200 / 300 = 133 rather than 0.
        if (width > height) {
            // Because / binds tighter than >>, this reads (width / height) >> 1 with integer
            // division, which is at least 1 only when width is at least twice height: 300x100
            // gives 3 >> 1 = 1 and takes half the edge, while 300x200 gives 1 >> 1 = 0 and scales.
            if (width / height >> 1 >= 1) {
                // 如果宽度是高度的两倍以上,则高度取边长的一半
                heighSize = widthSize >> 1;
            } else {
                // 宽度是高度的两倍以内,则按比例压缩
                heighSize = widthSize * height / width;
            }
        } else {
            // Square and portrait images land here, with height taking the full edge; 100x100
            // gives 1 >> 1 = 0, so width scales to widthSize * 100 / 100 and the result is square.
            heighSize = widthSize;
            if (height / width >> 1 >= 1) {
                // 如果高度是宽度的两倍以上,则宽度取边长的一半
                widthSize = widthSize >> 1;
            } else {
                // 长度是宽度的两倍以内,则按比例压缩
                widthSize = widthSize * width / height;
            }
        }
        return new int[]{widthSize, heighSize};
    }

    /**
     * 根据message,适配一个图片消息的ImageView
     *
     * @param absListView   如果在ListView或者Gridview上使用
     * @param needWorry     是否按图片尺寸调整ImageView的布局参数
     */
    public static void fixImageView(ImageView image , Message message, AbsListView absListView, boolean needWorry, int animationId){
        if (image == null || message == null){
            return;
        }

        MessageContent mc = message.messageContent();
        // 2: 图片消息
        if (mc == null || mc.type() != 2){
            return;
        }

        // PhotoKit is initialised on every call, before getFrame and fit use it.
        Context ctx = IM.getContext();
        MessageContent.ImageContent ic = (MessageContent.ImageContent) mc;
        PhotoKit photoKit = PhotoKit.getInstance(ctx);
        photoKit.init();
        PhotoKit.Frame frame;
        PhotoKit.Size original;
        String url;
        MediaId mediaId;

        try {
            // The display size comes from the width and height encoded in the media id derived
            // from the URL, not from the ImageContent size fields; no media id leaves the view
            // untouched, and an encoding error is printed and also skips loading.
            mediaId = MediaIdManager.transferToMediaIdObj(MediaIdManager.transferToMediaIdFromUrl(ic.url()));
            if (mediaId == null) {
                return;
            }
            url = ic.url();
            frame = PhotoKit.getFrame(ctx, new PhotoKit.Size(mediaId.getWidth(), mediaId.getHeight()));
            original = new PhotoKit.Size(mediaId.getWidth(), mediaId.getHeight());
            // Falls back to the raw media id size when no frame is returned.
            PhotoKit.Size adapted = original;
            if (frame != null && original != null) {
                // Fits twice: first the original size into the frame, then that result into the
                // frame's size.
                adapted = PhotoKit.fit(frame, original);
                adapted.getWidth();
                adapted = PhotoKit.fit(frame.getSize(), adapted);
            }
            // Layout params are rewritten only with needWorry set and only if the view already has
            // params; otherwise the view keeps its size and just the image is loaded.
            if (needWorry) {
                ViewGroup.LayoutParams params= image.getLayoutParams();
                if (params != null) {
                    params.width = adapted.getWidth();
                    params.height = adapted.getHeight();
                    image.setLayoutParams(params);
                }
            }
            // The loader gets the original message URL; absListView and animationId are passed
            // through unchanged.
            IM.getImageMagician().setImageDrawable(image, url, absListView, animationId, true, false, null);
        } catch (MediaIdEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查看未读或已读成员列表
     * @param message 需要查看的消息
     */
    public static void actionViewUnreadMembers(final Context context, final Message message) {
        if (message != null) {
            // A null message does nothing; receivers are fetched asynchronously, and a failure is
            // ignored.
            message.messageReceivers(new Callback<List<MessageReceiver>>() {
                @Override
                public void onSuccess(List<MessageReceiver> data) {
                    if (data != null) {
                        ArrayList<EmailOpenIdsModel> readMemberData = new ArrayList<EmailOpenIdsModel>();
                        ArrayList<EmailOpenIdsModel> unReadMemberData = new ArrayList<EmailOpenIdsModel>();
                        ArrayList<EmailOpenIdsModel> unDeliverData = new ArrayList<EmailOpenIdsModel>();

                        // Receivers with no cached contact model are logged and left out of all
                        // three lists, as are statuses other than READ, UNREAD and UNDELIVERED.
                        for (MessageReceiver receiver : data) {
                            EmailOpenIdsModel model = ImContactDisplayer.getInstance().getModelByOpenId(receiver.user().openId());
                            if (model != null) {
                                if (Message.ReadStatus.READ == receiver.readStatus()) {
                                    readMemberData.add(model);
                                } else if (Message.ReadStatus.UNREAD == receiver.readStatus()) {
                                    unReadMemberData.add(model);
                                } else if (Message.ReadStatus.UNDELIVERED == receiver.readStatus()) {
                                    unDeliverData.add(model);
                                } else {
                                    Log.d(TAG, "unkown read status = " + receiver.readStatus());
                                }
                            } else {
                                Log.d(TAG, "receiver openid = " + receiver.user().openId() + " can not obtain email model");
                            }
                        }

                        Intent intent = new Intent();
                        intent.setAction("alibaba.alimei.im.view.members");
                        intent.setClassName(context, "com.alibaba.alimei.im.activity.UnreadMembersActivity");
                        // Each list is attached only when non-empty, so the receiving screen must
                        // treat a missing extra as an empty group, and its keys must match these
                        // spellings exactly.
                        if (!readMemberData.isEmpty()) {
                            intent.putParcelableArrayListExtra("ReadMemeberData", readMemberData);
                        }
                        if (!unReadMemberData.isEmpty()) {
                            intent.putParcelableArrayListExtra("UnreadMemeberData", unReadMemberData);
                        }
                        if (!unDeliverData.isEmpty()) {
                            intent.putParcelableArrayListExtra("UnDeliverData", unDeliverData);
                        }
                        context.startActivity(intent);
                    }
                }

                @Override
                public void onProgress(List<MessageReceiver> data, int progress) {

                }

                @Override
                public void onException(String code, String reason) {

                }
            });
        }
    }

    /**
     * 将IM的会话转换为Session
     *
     * @param chats       IM的会话列表
     */
    public static List<Session> buildSessions(List<Conversation> chats) {
        // Converts each conversation with buildSession, so types other than 1 and 2 yield null
        // results.
        return Functional.each(chats, new Functional.Func<Conversation, Session>() {
            @Override
            public Session func(Conversation conversation) {
                return buildSession(conversation);
            }
        });
    }

    /**
     * Type 1 becomes a SingleSession and type 2 a GroupSession, the same 1 = single, 2 = group
     * convention used when mailing; any other type returns null, and callers must handle that.
     */
    public static Session buildSession(Conversation conversation) {
        Session session = null;
        switch (conversation.type()) {
            case 1:
                session = new SingleSession(conversation);
                break;

            case 2:
                session = new GroupSession(conversation);
                break;

            default:
                break;
        }

        return session;
    }

    /**
     * Replaces each URLSpan on the view's text with an AlimeiURLSpan over the same range; text
     * that is not Spannable is left as it is.
     */
    public static void setURLSpan(TextView tv) {
        CharSequence text = tv.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            // The spans are read from the original text, which has the same characters as the
            // copy, so their offsets stay valid after the copy's spans are cleared.
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans removes every span on the copy, so styling other than links is dropped
            // and only the replaced links survive.
            style.clearSpans();
            for (URLSpan span : urlSpans) {
                AlimeiURLSpan cstUrlSpan = new AlimeiURLSpan(span.getURL());
                // SPAN_EXCLUSIVE_INCLUSIVE extends a link over text inserted at its end, but not
                // over text inserted at its start.
                style.setSpan(cstUrlSpan, sp.getSpanStart(span), sp.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tv.setText(style);
        }
    }

}

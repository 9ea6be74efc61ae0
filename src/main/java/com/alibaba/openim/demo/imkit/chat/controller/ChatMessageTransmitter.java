/*
 * Provides the chat input bar as a fragment: a text box with @mentions and emoji, a press-and-hold
 * voice button, and picture sending from the album or camera. Typed text becomes a Message in
 * getTextMessage and goes out through MessageUtils.sendMessage, with SendCallback passing results
 * to the onTransmitted listener as ChatMessages; voice and images go straight to the MessageSender
 * for the current conversation. Mentions come either from the picker activity's result or from a
 * local broadcast, and are kept in the text as AtTextSpans that the delete key removes whole. The
 * touch listener, the countdown runnable and the recorder callback share mIsRecording, mElapsed
 * and mMotionY to decide when a recording ends and whether it is sent.
 */
package com.alibaba.openim.demo.imkit.chat.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alibaba.alimei.activity.photo.AttachmentPhotoListActivity;
import com.alibaba.alimei.base.util.ActivityCleaner;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.alimei.util.MediaUtils;
import com.alibaba.openim.demo.AtTextSpan;
import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.R;
import com.alibaba.openim.demo.Timer;
import com.alibaba.openim.demo.emoji.Emojicon;
import com.alibaba.openim.demo.emojicon.EmojiconGridFragment;
import com.alibaba.openim.demo.emojicon.EmojiconsFragment;
import com.alibaba.openim.demo.imkit.business.ChatMessageFactory;
import com.alibaba.openim.demo.imkit.chat.model.ChatMessage;
import com.alibaba.openim.demo.popup.MorePopupWindow;
import com.alibaba.openim.demo.popup.RecordPopupWindow;
import com.alibaba.openim.demo.util.MessageUtils;
import com.alibaba.openim.demo.view.ChatResizeLayout;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.message.MessageSender;
import com.alibaba.wukong.message.RecordAlmpListener;
import com.alibaba.wukong.message.impl.MessageSenderImpl;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

/**
 * 聊天内容发送 相关的View
 */
public class ChatMessageTransmitter extends AbsBaseFragment implements View.OnClickListener,
        EmojiconGridFragment.OnEmojiconBackspaceClickedListener, ChatResizeLayout.OnKeyboardListener {

    public static final int FACES_MODE = 3;
    // 用户输入方式的3种模式
    /**
     * 模式1，文字
     */
    public static final int SEND_MODE = 1;
    /**
     * 模式2，语音，默认模式
     */
    public static final int VOICE_MODE = 2;
    /**
     * Bundle and result-Intent key under which the camera output file's absolute path is kept, so
     * the path survives both recreation of the fragment and the camera round trip.
     */
    private final static String EXTRA_CAMERA_FILE_PATH = "extra.camera_data";
    private static final String TAG = ChatMessageTransmitter.class.getSimpleName();
    /**
     * Request codes routed in onActivityResult: SELECT_ALBUM (0) for the photo picker,
     * SELECT_AT_PERSON (2) for the mention picker and MESSAGE_REQUEST_FROM_CAMERA (31) for the
     * camera.
     */
    private static final int SELECT_ALBUM = 0;
    private static final int SELECT_CAMER = 1;

    public static final int MESSAGE_REQUEST_IMG = 30;
    public static final int MESSAGE_REQUEST_FROM_CAMERA = 31;
    private static final int SELECT_AT_PERSON = 2;
    // 当前的输入模式
    private int mCurrentMode = VOICE_MODE;
    // 默认键盘模式下
    private boolean isAudioBtnVisible = false;
    private Button mAudioBtn;
    private ImageButton mKeyRecordBtn;
    private View mSendLayout;
    // 用来控制按钮切换
    private View mSendImgBtn;
    private View mSendTextBtn;
    // 拍照/图片相关代码开始
    private File mCameraFile;
    private RecordPopupWindow mRecordWindow;
    // 消息
    private EditText mTextContentView;
    // 输入布局
    private View mInputLayout;
    private Conversation mCurrentConeverstaion;
    /**
     * 发送消息构建类
     */
    private MessageBuilder mMessageBuilder;
    private SendCallback sendCallback;

    /**
     * Set by the long press that starts recording and cleared in onAudioSend; doAudioSend and the
     * amplitude callback act only while it is true, so a finger lift with no prior long press
     * sends nothing.
     */
    private boolean mIsRecording = false;
    private Timer mTimer;
    private View mEmojiView;
    /**
     * 是否需要在键盘收起后展示表情
     */
    private boolean mNeedShowEmoji;
    private View mEmojiLayout;
    /**
     * Raw screen Y of the latest touch on the audio button; doAudioSend compares it with the
     * record window's bottom edge, including when the countdown ends the recording with no new
     * touch.
     */
    private float mMotionY;
    private MessageSender mMessageSender;
    private Callback<ChatMessage> onTransmitted;
    @Inject
    ChatMessageFactory mChatMessageFactory;
    /**
     * Number of countdown runs since recording started; the record window shows 60 minus this
     * value, and the recording is closed once it reaches 60.
     */
    private int mElapsed;
    private View mFragmentView;

    /**
     * Handles two local broadcasts registered in onActivityCreated: a list touch closes the emoji
     * panel and keyboard, and a mention broadcast inserts an @ plus the chosen alias at the
     * cursor.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("listview_touch_action".equals(action)) {
                hideInput();
            } else if ("alibaba.alimei.im.set_at_person".equals(action)) {
                EmailOpenIdsModel emailAliasModel = intent.getParcelableExtra("email_openId_model");
                selectAtPerson(emailAliasModel);
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.chat_transmitter, container, false);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the camera output path only when it is not already known, so a photo taken
        // before the fragment was recreated can still be found in onActivityResult.
        if (mCameraFile == null && savedInstanceState != null
                && savedInstanceState.getString(EXTRA_CAMERA_FILE_PATH) != null) {
            mCameraFile = new File(savedInstanceState.getString(EXTRA_CAMERA_FILE_PATH));
        }
        // Views must be bound before the draft restore and listener setup below, all of which
        // touch them.
        initViews();

        mMessageSender = MessageSenderImpl.getInstance();
        mMessageBuilder = IMEngine.getIMService(MessageBuilder.class);
        mChatMessageFactory = ChatMessageFactory.getInstance();

        mRecordWindow = new RecordPopupWindow(getActivity());

        sendCallback = new SendCallback(this);
        // register local broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("listview_touch_action");
        filter.addAction("alibaba.alimei.im.set_at_person");
        // Registered through the activity; onDestroy unregisters the same receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);

        // The draft is restored only if setCurrentConeverstaion ran before this point; a non-empty
        // draft opens the keyboard and shows the text-send button, while an empty one closes the
        // keyboard.
        if (mCurrentConeverstaion != null) {
            String draft = mCurrentConeverstaion.draftMessage();
            if (!TextUtils.isEmpty(draft)) {
                mTextContentView.setText(draft);
                showInputMethod();
                toggleSendButtonStatus();
            } else {
                hideMethodInput();
            }
        }
        // Attached after the draft text is set, so restoring a draft that ends in @ does not open
        // the mention picker.
        initSendMessageAttrs();
    }

    /**
     * 初始化发送区域相关的view
     */
    private void initViews() {

        mSendLayout = retrieveView(mFragmentView, R.id.send_layout);
        mKeyRecordBtn = (ImageButton) retrieveView(mFragmentView, R.id.keyboard_audio_switch);
        mInputLayout = retrieveView(mFragmentView, R.id.input_layout);
        mAudioBtn = (Button) retrieveView(mFragmentView, R.id.audio_button);

        mSendImgBtn = retrieveView(mFragmentView, R.id.send_img);
        mSendTextBtn = retrieveView(mFragmentView, R.id.send_text_layout);
        mTextContentView = (EditText) retrieveView(mFragmentView, R.id.chat_content);
        mEmojiView = retrieveView(mFragmentView, R.id.emoji_icon);
        mEmojiLayout = retrieveView(mFragmentView, R.id.emoji_layout);


        mKeyRecordBtn.setOnClickListener(this);
        mSendImgBtn.setOnClickListener(this);
        mSendTextBtn.setOnClickListener(this);
        mEmojiView.setOnClickListener(this);

        initAudioBtnClickListener();
    }

    /**
     * Closes a running recording, sending it if the finger ended below the record window's bottom
     * edge and cancelling it otherwise; e.g. with the bottom at y 900, a lift at 1200 sends and
     * one at 850 cancels. The button label and selection are reset even when nothing was
     * recording.
     */
    private void doAudioSend() {
        boolean send = true;
        if (mIsRecording) {
            int[] point = new int[2];
            mRecordWindow.getBottomLocation(point);
            if (mMotionY > point[1]) {
                send = true;
            } else {
                send = false;
            }

            Log.d(TAG, "point[1] = " + point[1] + ", Y = " + mMotionY);
            onAudioSend(send);
        }
        mAudioBtn.setText(R.string.edu_audio_normal);
        mAudioBtn.setSelected(false);
    }

    private void initAudioBtnClickListener() {
        // A long press starts recording on the current conversation, shows the record window over
        // the decor view and restarts the countdown from zero; returning true consumes the press.
        View.OnLongClickListener longClick = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                mIsRecording = true;
                mMessageSender.benginAudioRecordAndSend(mCurrentConeverstaion, new RecordAlmpImpl(ChatMessageTransmitter.this));
                mRecordWindow.show(getActivity().getWindow().getDecorView());

                if (mTimer == null) {
                    mTimer = new Timer(mAudioRunnable);
                }
                // Cancelled before each start so a timer left over from an earlier recording
                // cannot keep counting.
                mTimer.cancel();
                mElapsed = 0;
                mTimer.start(1000);

                return true;
            }
        };
        View.OnTouchListener touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returns false below, so the button's own touch handling, and with it long-press
                // detection, still runs.
                int action = motionEvent.getAction();
                int id = view.getId();
                Log.d(TAG, "motionevent action = " + action);
                mMotionY = motionEvent.getRawY();
                switch (action) {
                    // Lift, cancel and outside all finish the recording; doAudioSend ignores them
                    // when no recording is running.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                        if (R.id.audio_button == id) {
                            doAudioSend();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (R.id.audio_button == id) {
                            int[] point = new int[2];
                            mRecordWindow.getBottomLocation(point);
                            boolean cancel;
                            // A finger at or above the window's bottom edge means the user has
                            // dragged up to cancel, which switches the window's image and the
                            // button label.
                            if (mMotionY <= point[1]) {
                                cancel = true;
                            } else {
                                cancel = false;
                            }

                            Log.d(TAG, "point[1] = " + point[1] + ", Y = " + mMotionY);
                            mRecordWindow.showCancelImage(cancel);
                            mAudioBtn.setText(cancel ? R.string.edu_audio_pop_release : R.string.edu_audio_pressed);

                        }
                        break;
                }
                return false;
            }

        };

        mAudioBtn.setOnLongClickListener(longClick);

        mAudioBtn.setOnTouchListener(touchListener);
    }

    /**
     * Dismisses the window, stops the countdown and resets the recording state before telling the
     * sender to finish or drop the audio. mTimer is not null here because mIsRecording, which
     * gates every call, is set only by the long press that creates the timer.
     */
    private void onAudioSend(boolean send) {

        if (mRecordWindow.isShowing()) {
            mRecordWindow.dismiss();
        }
        mTimer.cancel();
        mIsRecording = false;
        mElapsed = 0;
        if (send) {
            mMessageSender.endAudioSend();
        } else {
            mMessageSender.cancelAudioSend();
        }
    }

    private void initSendMessageAttrs() {
        mTextContentView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Runs first so the send-button state follows every edit even when the mention
                    // check below throws.
                    toggleSendButtonStatus();
                    int index = mTextContentView.getSelectionStart();
                    Log.d(TAG, "s = " + s + ", start = " + start + ", before = " + before + ", count = " + count + ", index = " + index);
                    // A net gain of exactly one character with @ just before the cursor opens the
                    // mention picker; pasting several characters or deleting does not. With the
                    // cursor at 0, charAt(-1) throws and the catch below swallows it.
                    if (count - before == 1) {
                        if (s.charAt(index - 1) == '@') {
                            actionStartAtPerson();
                        }
                    }
                } catch (Exception e) {
                    //do nothing
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, "s = " + s + ", start = " + start + ", count = " + count + ", after = " + after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                int index = mTextContentView.getSelectionStart();
                Log.d(TAG, "index = " + index);
            }

        });

        mTextContentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts on key down only, so one press of delete is handled once.
                if (KeyEvent.KEYCODE_DEL == keyCode) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        int index = mTextContentView.getSelectionStart();
                        SpannableStringBuilder builder = new SpannableStringBuilder(mTextContentView.getText());
                        // Spans are looked up on a copy of the text; the copy carries the same
                        // span objects, so their positions can be read from the live text.
                        AtTextSpan span[] = builder.getSpans(0, index, AtTextSpan.class);
                        boolean deletedAt = false;
                        if (span != null) {
                            int length = span.length;
                            Log.d(TAG, "length = " + length);
                            for (AtTextSpan at : span) {
                                int start = mTextContentView.getText().getSpanStart(at);
                                int end = mTextContentView.getText().getSpanEnd(at);
                                // When the cursor sits right at the end of a mention, the whole
                                // mention goes in one step: for "hi @bob " with the cursor at 8,
                                // text 3 to 8 is deleted and the cursor moves to 3. Returning true
                                // stops the normal one-character delete.
                                if (end == index && start >= 0 && end > start) {
                                    builder.removeSpan(at);
                                    builder.delete(start, end);
                                    mTextContentView.setText(builder);
                                    mTextContentView.setSelection(start);
                                    deletedAt = true;
                                    break;
                                }
                            }
                            if (deletedAt) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Started through the host activity with request code SELECT_AT_PERSON, passing the current
     * conversation's id to the picker.
     */
    private void actionStartAtPerson() {
        Intent intent = new Intent();
        intent.setClassName(getActivity(), "com.alibaba.alimei.im.activity.AtPersonActivity");
        intent.putExtra("ConversationID", mCurrentConeverstaion.conversationId());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        getActivity().startActivityForResult(intent, SELECT_AT_PERSON);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCameraFile != null) {
            outState.putString(EXTRA_CAMERA_FILE_PATH, mCameraFile.getAbsolutePath());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // LocalBroadcastManager.getInstance returns one process-wide manager, so unregistering
        // through the application context reaches the receiver registered through the activity.
        LocalBroadcastManager.getInstance(IM.getContext()).unregisterReceiver(mReceiver);
        // Clearing the listener makes SendCallback drop results that arrive after the fragment is
        // destroyed.
        onTransmitted=null;
    }

    private void hideMethodInput() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The getActivity check makes this a no-op when the fragment is detached; the keyboard
            // is hidden from whichever view currently holds focus.
            if (imm.isActive()) {
                View focusView = getActivity().getCurrentFocus();
                if (focusView != null) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    private void showInputMethod() {
        // Focuses the text box, then toggles the soft keyboard, which flips its current state
        // rather than forcing it open.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mTextContentView.requestFocus();
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }


    // 启动手机图片库，获取图片
    private void launchPictureLibrary() {
        // 隐藏输入法
        hideMethodInput();
        // Opens the photo picker for at most 9 images; the result returns to onActivityResult as
        // SELECT_ALBUM with the chosen Uris in EXTRA_STREAM.
        Intent cameraPicIntent = new Intent(getActivity(), AttachmentPhotoListActivity.class);
        cameraPicIntent.putExtra("max_picture_threshold", true);
        cameraPicIntent.putExtra("send_pic", false);
        cameraPicIntent.putExtra("extra_max_select_count", 9);
        cameraPicIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivityForResult(cameraPicIntent, SELECT_ALBUM);
        getActivity().overridePendingTransition(R.anim.enter_bottom, 0);
    }

    private void showSelectPictureDialog(View view) {
        // Offers album or camera; each choice closes the popup before acting.
        final MorePopupWindow selectPicture = new MorePopupWindow(IM.getContext(), view);
        selectPicture.addOperate(getResources().getString(R.string.aliedu_open_alibum), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectPicture.hide();
                launchPictureLibrary();
            }
        });
        selectPicture.addOperate(getResources().getString(R.string.aliedu_camera), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectPicture.hide();
                // Keeps the file the camera writes to, so onActivityResult can send it;
                // onSaveInstanceState also stores its path.
                mCameraFile = MediaUtils.takePicture(ChatMessageTransmitter.this.getActivity(), MESSAGE_REQUEST_FROM_CAMERA);
            }
        });
        selectPicture.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a camera result the photo path is put into the Intent, creating one if the camera
        // returned none, so the null check below does not drop a successful shot.
        if (MESSAGE_REQUEST_FROM_CAMERA == requestCode) {
            if (data == null) {
                data = new Intent();
            }
            if (mCameraFile != null) {
                data.putExtra(EXTRA_CAMERA_FILE_PATH, mCameraFile.getAbsolutePath());
            }
        }

        // Anything but RESULT_OK, such as a cancelled pick or capture, is ignored.
        if (Activity.RESULT_OK != resultCode || null == data) {
            return;
        }

        switch (requestCode) {
            case SELECT_ALBUM:
                onAlbumSelect(data);
                break;
            case MESSAGE_REQUEST_FROM_CAMERA:
                onCameraPicSelect(data);
                break;
            case SELECT_AT_PERSON:
                onAtPersonSelect(data);
                break;
        }
    }

    private void onAlbumSelect(Intent data) {
        // Each selected image is sent as its own message, in list order; an empty or missing list
        // sends nothing.
        ArrayList<Uri> uriList = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (null != uriList && uriList.size() > 0) {
            //获取选中图片的真实路径
            for (Uri uri : uriList) {
                //进行发送
                sendMessage(uri);
            }
        }
    }

    private void onCameraPicSelect(Intent data) {
        // The path from the Intent replaces the field; the photo is sent only if the file exists.
        String absolutePath = data.getStringExtra(EXTRA_CAMERA_FILE_PATH);
        if (absolutePath != null) {
            mCameraFile = new File(absolutePath);
        }

        if (mCameraFile != null && mCameraFile.exists()) {
            sendMessage(Uri.fromFile(mCameraFile));
        }
    }

    private void onAtPersonSelect(Intent data) {
        EmailOpenIdsModel emailAlias = data.getParcelableExtra(Intent.EXTRA_STREAM);
        // Here the @ was typed by the user, so onSelectAtPerson must find it right before the
        // cursor.
        onSelectAtPerson(emailAlias, false);
    }

    private void selectAtPerson(EmailOpenIdsModel emailAlias) {
        if (emailAlias != null) {
            // The broadcast path inserts its own @ before the alias.
            onSelectAtPerson(emailAlias, true);
        }
    }

    private void onSelectAtPerson(EmailOpenIdsModel emailAlias, boolean hasAt) {
        if (emailAlias != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(mTextContentView.getText());
            int selection = mTextContentView.getSelectionStart();
            if (!hasAt) {
                // With no @ right before the cursor, the selection is ignored and the text is left
                // as it is.
                if (selection > 0 && builder.charAt(selection - 1) == '@') {
                } else {
                    return;
                }
            } else {
                String atString = "@";
                builder.insert(selection, atString);
                selection++;
            }

            String aliasString = emailAlias.getAlias() + " ";
            int length = aliasString.length();
            builder.insert(selection, aliasString);
            selection--;
            AtTextSpan at = new AtTextSpan(getActivity(), 0);
            int end = selection + length + 1;
            at.setOpenId(emailAlias.getOpenId());
            at.setAlias(emailAlias.getAlias());
            // INCLUSIVE_EXCLUSIVE: text typed at the span's start joins it, text typed at its end
            // does not.
            builder.setSpan(at, selection, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Replacing the whole text also fires the text watcher, but for any non-empty alias
            // the net change is more than one character, so the mention picker is not reopened.
            mTextContentView.setText(builder);
            mTextContentView.setSelection(end);

            showInputMethod();
            setMessageEditCursorVisible(true);
        }
    }

    /**
     * 发送一张图片
     *
     */
    private void sendMessage(String path) {
        if (mMessageSender != null) {
            mMessageSender.sendAlbumImage(path, mCurrentConeverstaion, true);
        }
    }

    /**
     * 发送一张图片
     */
    private void sendMessage(Uri uri) {
        if (mMessageSender != null) {
            String path = uri.toString();
            try {
                path = URLDecoder.decode(uri.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mMessageSender.sendAlbumImage(path.replace("file://", ""), mCurrentConeverstaion, true);
        }
    }

    private void toggleSendButtonStatus() {
        // Whitespace-only text counts as empty, so the image button shows instead of the send
        // button.
        if (hasMessageContent()) {
            mSendTextBtn.setVisibility(View.VISIBLE);
            mSendImgBtn.setVisibility(View.GONE);
        } else {
            mSendTextBtn.setVisibility(View.GONE);
            mSendImgBtn.setVisibility(View.VISIBLE);
        }
    }

    public void switchToTextSendMode() {
        switchSendBtnShow(SEND_MODE);
        setMessageEditCursorVisible(true);
    }

    public void switchToVoiceSendMode() {
        switchSendBtnShow(VOICE_MODE);
        setMessageEditCursorVisible(false);
    }

    // check status of message edit content
    private boolean hasMessageContent() {
        return mTextContentView.getEditableText() != null
                && !TextUtils.isEmpty(mTextContentView.getEditableText().toString().trim());
    }

    /**
     * Only SEND_MODE and VOICE_MODE change the layout; any other value just records the mode.
     */
    protected void switchSendBtnShow(int showMode) {
        mCurrentMode = showMode;
        switch (showMode) {
            case SEND_MODE:
                mInputLayout.setVisibility(View.VISIBLE);
                mAudioBtn.setVisibility(View.GONE);
                toggleSendButtonStatus();
                break;
            case VOICE_MODE:
                mInputLayout.setVisibility(View.GONE);
                mAudioBtn.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setMessageEditCursorVisible(boolean visible) {
        mTextContentView.setCursorVisible(visible);
    }

    public void setCurrentConeverstaion(Conversation conversation) {
        mCurrentConeverstaion = conversation;
    }

    public void setOnTransmitted(Callback<ChatMessage> onTransmitted) {
        this.onTransmitted = onTransmitted;
    }

    /**
     * isCancel true hides the whole bar and the emoji panel; false shows the bar and leaves the
     * panel as it was.
     */
    public void setEidtor(boolean isCancel) {
        mFragmentView.setVisibility(isCancel ? View.GONE : View.VISIBLE);
        mEmojiLayout.setVisibility(isCancel ? View.GONE : mEmojiLayout.getVisibility());
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // 发送控件点击事件
        if (R.id.keyboard_audio_switch == viewId) { // 录音
            // Flips between voice and keyboard input and swaps the switch icon. Going to voice
            // hides the keyboard and emoji panel and forces the image button; going back
            // recomputes the send button and opens the keyboard.
            isAudioBtnVisible = !isAudioBtnVisible;
            mKeyRecordBtn.setImageResource(isAudioBtnVisible ? R.drawable.edu_keyboard_selector : R.drawable.im_audio_selector);
            mInputLayout.setVisibility(isAudioBtnVisible ? View.GONE : View.VISIBLE);
            mAudioBtn.setVisibility(isAudioBtnVisible ? View.VISIBLE : View.GONE);

            if (isAudioBtnVisible) {
                mSendTextBtn.setVisibility(View.GONE);
                mSendImgBtn.setVisibility(View.VISIBLE);
                hideInput();
            } else {
                toggleSendButtonStatus();
                showInputMethod();
            }
        } else if (R.id.send_img == viewId) {// 照片
            showSelectPictureDialog(mSendImgBtn);
        } else if (R.id.send_text_layout == viewId) {// 文字发送
            // A null message, for empty text or over 5000 trimmed characters, leaves the text in
            // place and sends nothing; otherwise the box is cleared before the send starts.
            Message message = getTextMessage();
            if (message != null) {
                mTextContentView.setText("");
                MessageUtils.sendMessage(message, mCurrentConeverstaion, sendCallback, MessageUtils.MessageType.TEXT);
            }
        } else if (R.id.emoji_icon == viewId) { // 显示表情
            // The emoji panel and the keyboard replace each other: closing the panel opens the
            // keyboard, and opening it hides the keyboard while keeping focus on the text box.
            if (mEmojiLayout.getVisibility() == View.VISIBLE) {
                mEmojiLayout.setVisibility(View.GONE);
                showInputMethod();
            } else {
                mTextContentView.requestFocus();
                mEmojiLayout.setVisibility(View.VISIBLE);
                hideMethodInput();
            }
        }
    }

    private void hideInput() {
        if (mEmojiLayout.getVisibility() == View.VISIBLE) {
            mEmojiLayout.setVisibility(View.GONE);
        }
        hideMethodInput();
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(mTextContentView);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mTextContentView, emojicon);
    }

    @Override
    public void onKeyboardStateChanged(int state) {

    }

    @Override
    public void onSizeChanged(int w, int h) {
        // Hides the emoji panel when w is smaller than h; when w is larger it shows the panel only
        // if mNeedShowEmoji is set, clearing the flag so this happens once. Equal sizes change
        // nothing.
        if (w < h) { // Keyboard 在
            mEmojiLayout.setVisibility(View.GONE);
        } else if (w > h) {
            // Keyboard 不在
            if (mNeedShowEmoji) {
                mNeedShowEmoji = false;
                mEmojiLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 界面返回键处理
     *
     * @return 当前是否是处理完成
     */
    public boolean onBackPressed() {
        // Any visibility other than GONE, including INVISIBLE, counts as open: the panel is hidden
        // and true tells the caller the back press was consumed.
        if (mEmojiLayout.getVisibility() == View.GONE) {
            return false;
        } else {
            mEmojiLayout.setVisibility(View.GONE);
            return true;
        }

    }

    public boolean canSlide(float x, float y) {
        // False only when the emoji panel is visible and the point lies inside it.
        return !(mEmojiLayout.getVisibility() == View.VISIBLE && ActivityCleaner.isTouchInView(mEmojiLayout, x, y));
    }

    public Message getDraftMessage() {
        // Built exactly as a sent message, so it is null for empty text or text over 5000 trimmed
        // characters.
        return getTextMessage();
    }

    public String getDraftContent() {
        return mTextContentView.getText().toString();
    }

    private Message getTextMessage() {
        Message message = null;
        int length = mTextContentView.getText().length();
        AtTextSpan span[] = mTextContentView.getText().getSpans(0, length, AtTextSpan.class);
        String string = mTextContentView.getText().toString();
        HashMap<Long, String> mentions = null;
        if (span != null) {
            mentions = new HashMap<>();
            // A span counts as a mention only if its text still reads @, then the alias, then one
            // more character; for "@bob " at 3 to 8, substring(4, 7) is "bob", which matches, so
            // the open id maps to bob. A mention edited inside, or shorter than two characters, is
            // left out, though its text is still sent.
            for (AtTextSpan at : span) {
                int start = mTextContentView.getText().getSpanStart(at);
                int end = mTextContentView.getText().getSpanEnd(at);
                int span_end = end - 1;
                if (span_end >= start+1) {
                    String atString = string.substring(start + 1, end - 1);
                    String eString = at.getAlias();
                    if (atString.equals(eString)) {
                        mentions.put(at.getOpenId(), at.getAlias());
                    }
                }
            }
        }

        // The trimmed length must be 1 to 5000, but the untrimmed string is what gets sent.
        if (string.trim().length() > 0 && string.trim().length() <= 5000) {
            message = mMessageBuilder.buildTextMessage(string, mentions);
        }

        return message;
    }

    /**
     * Forwards send results to onTransmitted, turning each Message into a ChatMessage; the weak
     * reference keeps a pending send from holding the fragment, and results are dropped once it is
     * collected, invalid or has no listener.
     */
    private static final class SendCallback implements Callback<Message> {

        private WeakReference<ChatMessageTransmitter> chatTransmitterRef;

        public SendCallback(ChatMessageTransmitter chatController) {
            this.chatTransmitterRef = new WeakReference<>(chatController);
        }

        private ChatMessageTransmitter getChatMessageTransmitter() {
            return chatTransmitterRef.get();
        }

        @Override
        public void onSuccess(Message message) {
            ChatMessageTransmitter transmitter = getChatMessageTransmitter();
            if (transmitter != null && transmitter.isFragmentValid() && transmitter.onTransmitted != null) {
                transmitter.onTransmitted.onSuccess(transmitter.mChatMessageFactory.create(message));
            }
        }

        @Override
        public void onException(String code, String reason) {
            ChatMessageTransmitter transmitter = getChatMessageTransmitter();
            if (transmitter != null && transmitter.isFragmentValid() && transmitter.onTransmitted != null) {
                transmitter.onTransmitted.onException(code, reason);
            }
        }

        @Override
        public void onProgress(Message message, int i) {
            ChatMessageTransmitter transmitter = getChatMessageTransmitter();
            if (transmitter != null && transmitter.isFragmentValid() && transmitter.onTransmitted != null) {
                transmitter.onTransmitted.onProgress(transmitter.mChatMessageFactory.create(message), i);
            }
        }
    }

    /**
     * Each run shows the time left as 60 minus mElapsed, then counts up or, once 60 is reached,
     * ends the recording; the window thus shows 60, 59 and so on down to 0, 61 runs in all, before
     * doAudioSend decides from the last finger position whether to send.
     */
    private Runnable mAudioRunnable = new Runnable() {

        @Override
        public void run() {

            if (mRecordWindow != null && mRecordWindow.isShowing()) {
                mRecordWindow.setLeftTime(60 - mElapsed);
            }
            if (mElapsed >= 60) {
                doAudioSend();
            } else {
                mElapsed++;
            }
        }
    };

    /**
     * Receives amplitude values from the recorder and posts them to the UI thread, only while the
     * fragment is alive, valid and recording.
     */
    private static class RecordAlmpImpl implements RecordAlmpListener {

        private WeakReference<ChatMessageTransmitter> chatTransmitterRef;

        public RecordAlmpImpl(ChatMessageTransmitter chatController) {
            this.chatTransmitterRef = new WeakReference<>(chatController);
        }

        private ChatMessageTransmitter getChatMessageTransmitter() {
            return chatTransmitterRef.get();
        }

        @Override
        public void onAlmpChanged(final int value) {
            final ChatMessageTransmitter transitter = getChatMessageTransmitter();
            if (transitter != null && transitter.isFragmentValid() && transitter.mIsRecording && transitter.mRecordWindow != null) {
                transitter.getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.d(TAG, "value = " + value);
                        // Integer division scales the value down, e.g. 900 becomes 3 and anything
                        // under 300 becomes 0.
                        transitter.mRecordWindow.setAmplitude(value / 300);
                    }
                });
            }

        }
    }
}

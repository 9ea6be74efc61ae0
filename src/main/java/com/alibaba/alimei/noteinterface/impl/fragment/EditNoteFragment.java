/*
 * Screen logic for writing a new note or editing an existing one, with a subject field and a rich
 * body that holds inline images as NoteImageSpan. Arguments read in onCreate choose the mode.
 * onActivityCreated either renders a cached body through HtmlLoadTask or starts a server sync; the
 * sync result arrives as a big_SyncNote event, after which missing images are downloaded and
 * swapped in by replaceImageSource. Images from the picker or camera come back through permission
 * and activity-result callbacks into insertImage, which records each path and its cid in fileMap.
 * Saving runs buildContent, which turns the body into HTML and refreshes summary, summaryTitle and
 * attachmentUris. saveNote, uploadAttachments and the upload callback then hand control back and
 * forth until saveNote(false) closes the activity.
 */
package com.alibaba.alimei.noteinterface.impl.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.CharacterStyle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import utils.CameraUtils;
import utils.DensityUtils;
import utils.EditTextUtils;
import utils.ImageUtils;
import app.util2.ToastUtils2;
import utils.UriUtils;

import com.alibaba.alimei.big.api.NoteApi;
import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.big.model.FolderModel;
import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.biz.base.ui.library.widget.MessageDialogs;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.noteinterface.impl.NoteResource;
import com.alibaba.alimei.noteinterface.impl.activity.NoteActivity;
import com.alibaba.alimei.noteinterface.impl.activity.NoteEditActivity;
import com.alibaba.alimei.noteinterface.impl.fragment.base.BaseNoteFragment;
import com.alibaba.alimei.noteinterface.impl.util.NoteHtmlUtils;
import com.alibaba.alimei.noteinterface.impl.util.NoteImageUtils;
import com.alibaba.alimei.noteinterface.impl.view.NoteEditText;
import com.alibaba.alimei.noteinterface.impl.view.NoteImageSpan;
import com.alibaba.alimei.noteinterface.impl.view.ResizeLayout;
import com.alibaba.mail.base.activity.base.BaseActivity;

import note.FileCallback;
import note.FileTransfer;
import com.alibaba.cloudmail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.alibaba.alimei.restfulapi.utils.CollectionUtils;
import common.StringUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import app.event.EventMessage;
import app.event.EventListener;

import attachment.ImageAttachment;
import app.task.TaskRunnerFactory;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import app.log4.Logger2;
import com.alibaba.alimei.big.AlimeiBig;
import app.dialog.BaseDialog;

public class EditNoteFragment extends BaseNoteFragment
        implements NoteEditText.OnSelectionChangedListener,
        View.OnTouchListener,
        TextWatcher {
    /**
     * The request codes tell onActivityResult which flow returned; REQUEST_CODE_MEDIA_SELECT is
     * passed by openMediaPicker and REQUSET_CODE_CAMERA_SELECT by openCamera.
     */
    private static final int REQUEST_CODE_MEDIA_SELECT = 0x001E;
    private static final int REQUEST_CODE_ATTACHMENT_FOLDER = 1002;
    private static final int REQUEST_CODE_CAMERA = 1100;
    private static final int REQUEST_CODE_SELECT_IMAGE = 1000;
    private static final int REQUSET_CODE_CAMERA_SELECT = 0x001F;

    /**
     * Argument keys written by newInstance and read back by readArguments in onCreate.
     */
    private static final String ARG_NOTE_MODEL = "noteModel";
    private static final String ARG_PROJECT_MODEL = "projectModel";
    private static final String ARG_FOLDER_MODEL = "folderModel";
    private static final String ARG_IS_EDIT = "isEdit";

    private static final int HANDLE_KEYBOARD_SHOW = 0x1;

    /**
     * lastTouchY and dragged are gesture state shared across onTouch calls: the last Y position
     * seen, and whether the current gesture has moved more than 2 dp vertically.
     */
    private float lastTouchY = 0;
    private boolean dragged;
    /**
     * Set by openCamera and read later by handleCameraResult, so it has to survive until the
     * camera result comes back.
     */
    Uri cameraUri;
    private String projectId;
    /**
     * Filled by buildContent from the img tags of the generated HTML and consumed by
     * uploadAttachments, which removes the entries already stored on the server.
     */
    private List<Uri> attachmentUris;
    /**
     * Path read when a REQUEST_CODE_CAMERA result arrives; insertImage receives it wrapped with
     * Uri.fromFile.
     */
    private String cameraPath = "";
    private int pendingIndex = -1;
    private int pendingEnd = -1;
    /**
     * Counter appended to each generated cid, so two images inserted in the same millisecond still
     * get different ids.
     */
    private int imageIndex;
    private int cursorPosition;
    /**
     * First 50 characters of the body's plain text, recomputed by buildContent and sent with every
     * save.
     */
    private String summary;
    /**
     * 文件回调，主要为上传和下载
     */
    private FileCallback fileCallback = new FileSaveCallback();


    private List<NoteResource> resources = new ArrayList<NoteResource>();
    /**
     * Maps a local image path (the URI string without its first seven characters) to the cid of
     * its span; saveNote hands it back to the caller in the result intent under "filemap".
     */
    private HashMap<String, String> fileMap = new HashMap<String, String>();

    class UiMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_KEYBOARD_SHOW:
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Created on the first saveNote call and reused afterwards; closeAndFinish dismisses it, so it
     * must exist before any save callback ends the screen.
     */
    private Dialog saveDialog;
    private NoteEditActivity noteActivity;
    /**
     * 加载中的dialog
     */
    private Dialog loadingDialog;
    /**
     * 笔记内容或者文件夹模型
     */
    private NoteModel noteModel;
    private ProjectModel projectModel;
    private FolderModel folderModel;
    /**
     * 文件夹id
     */
    private String folderId;
    private boolean isEditMode;

    private EditText subjectView;
    private NoteEditText bodyView;
    /**
     * Set when the custom HTML parser throws and the body had to be rendered with plain
     * Html.fromHtml; saveNote then asks for confirmation before writing, and fallbackWarned limits
     * the warning toast to one per fragment.
     */
    public boolean htmlFallback;
    private boolean fallbackWarned;
    /**
     * Cached by getContentWidth; 0 means it has not been computed yet.
     */
    private int contentWidth;
    /**
     * dirty is set by every text change and cleared before loaded text is applied; edited records
     * that a change enabled the save button, and it feeds hasUnsavedChanges.
     */
    private boolean dirty;
    private boolean edited;
    /**
     * Text before the first line break of the first non-empty paragraph; set by buildContent and
     * used by saveNote when the subject field is empty.
     */
    private String summaryTitle;
    private UiMessageHandler messageHandler = new UiMessageHandler();

    /**
     * 创建编辑笔记的fragment
     */
    public static EditNoteFragment newInstance(NoteModel noteModel, ProjectModel project, FolderModel folderModel, boolean isEdit) {
        // The models travel as parcelables in the argument bundle, so they are restored with the
        // fragment; any of them may be null, and a null noteModel means a new note.
        EditNoteFragment fragment = new EditNoteFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_NOTE_MODEL, noteModel);
        arguments.putParcelable(ARG_PROJECT_MODEL, project);
        arguments.putParcelable(ARG_FOLDER_MODEL, folderModel);
        arguments.putBoolean(ARG_IS_EDIT, isEdit);
        fragment.setArguments(arguments);
        return fragment;
    }

    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        // bindViews runs here, before onActivityCreated, so subjectView and bodyView exist by the
        // time loading starts.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.alm_acfragment_editnote,
                container, false);
        bindViews(view);
        return view;
    }

    /**
     * 右上角标题文案
     */
    private void setupTitleBar() {
        setLeftButton(R.string.alm_btn_left);
        showRightButton(true);
        setRightButton(R.string.alm_btn_right);
        if (isEditMode) {
            setTitle(getString(R.string.alm_edit_title));
        } else {
            setTitle(getString(R.string.alm_new_title));
        }
        // For a new note the save button starts disabled, and onTextChanged enables it once there
        // is content; an existing note shows the button straight away.
        if (noteModel == null) {
            enableRightButton(false);
        } else {
            showRightButton(true);
            setRightButton(R.string.alm_btn_right);
        }
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button goes through the activity's back handling rather than closing
                // directly.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button always saves with fileIncluded true, so attachments are
                // reconciled before the screen closes.
                saveNote(true);
            }
        });
    }

    /**
     * 监听笔记同步、文件上传和下载事件
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(EventMessage event) {
            // Events that arrive while the fragment is not resumed are dropped, so a sync that
            // finishes in the background does not refresh this screen.
            if (!isResumed()) {
                return;
            }

            if (event != null && event.action.equals("big_SyncNote")) {
                // Status 1 is handled as success: the note is re-read by id, and its subject, body
                // and images are reloaded into the views.
                if (event.status == 1) {
                    AlimeiBig.getNoteApi(null).queryNoteById(noteModel.id,
                            new ResultCallback<NoteModel>() {
                                @Override
                                public void onSuccess(NoteModel result) {
                                    if (!isActive()) {
                                        return;
                                    }
                                    noteModel = result;
                                    if (noteModel != null) {
                                        dirty = false;
                                        subjectView.setText(noteModel.subject);
                                        if (!TextUtils.isEmpty(noteModel.bodyHtml)) {
                                            // U+FFFC object replacement characters are stripped
                                            // from the HTML before it is parsed.
                                            new HtmlLoadTask().execute(noteModel.bodyHtml.replaceAll("\uFFFC", ""));
                                        } else {
                                            loadingDialog.dismiss();
                                        }

                                        if (noteModel.fileModels != null && noteModel.fileModels.size() > 0) {
                                            for (FileModel file : noteModel.fileModels) {
                                                // Files without a local copy are downloaded, and
                                                // each finished download comes back as a
                                                // big_DownloadFile event that swaps the image
                                                // source; files already on disk are swapped in at
                                                // once.
                                                if(TextUtils.isEmpty(file.localUrl)) {
                                                    FileTransfer.getInstance().download(noteModel.noteId, file.downloadId, file.fileName, projectId, file.contentId, "NOTE");
                                                } else {
                                                    replaceImageSource(file.contentId, file.localUrl);
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onException(AlimeiSdkException exception) {
                                    loadingDialog.dismiss();
                                }
                            });
                    Logger2.debug("alibiji", "sync successed");
                } else {
                    // Any other status closes the loading dialog; the failure toast appears only
                    // after a save has started, because saveDialog is null until then.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (saveDialog != null) {
                        saveDialog.dismiss();
                        ToastUtils2.showShortToast(getActivity(), getString(R.string.alm_sync_failed));
                    }
                }
            } else if (event != null && event.action.equals("big_UploadFile")) {
            } else if (event != null && event.action.equals("big_DownloadFile")) {
                // Status 1 carries the downloaded FileModel in event.data; status 2 only shows a
                // toast.
                if (event.status == 1) {
                    final FileModel fileModel = (FileModel) event.data;
                    if (fileModel != null && !TextUtils.isEmpty(fileModel.localUrl)) {
                        replaceImageSource(fileModel.contentId, fileModel.localUrl);
                    }
                } else if (event.status == 2) {
                    ToastUtils2.showShortToast(getActivity(), getString(R.string.alm_download_failed));
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here is paired with unregisterEventListener in onDestroy.
        AlimeiBig.getEventCenter().registerEventListener(eventListener, "big_SyncNote", "big_UploadFile", "big_DownloadFile");
        imageIndex = 0;
        attachmentUris = new ArrayList<Uri>();
        // The host must be a NoteEditActivity; the cast throws for any other activity.
        noteActivity = (NoteEditActivity) getActivity();
        setupTitleBar();
        // An existing note with a cached body is rendered at once, and a new note focuses the
        // subject and asks for the soft keyboard. A note whose body is null takes neither branch
        // and relies on the sync below.
        if (noteModel != null && noteModel.bodyHtml != null) {
            dirty = false;
            subjectView.setText(noteModel.subject);
            new HtmlLoadTask().execute(noteModel.bodyHtml.replaceAll("\uFFFC", ""));
        } else if (noteModel == null) {
            subjectView.requestFocus();
            //noinspection ConstantConditions
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
            );
        }
        if (projectModel != null) {
            projectId = projectModel.projectId;
            Logger2.debug("alibiji", "edit project id" + projectId);
        }
        // The dialog is created after HtmlLoadTask.execute but before the task's onPostExecute can
        // dismiss it, because onPostExecute runs on the main thread after this method returns.
        loadingDialog = MessageDialogs.createMessageDialog(getActivity(), getString(R.string.alm_download_tips));
        // A server note (non-empty linkId) whose body is not cached locally triggers a detail
        // sync; the result arrives as a big_SyncNote event handled by eventListener.
        if (noteModel != null && !TextUtils.isEmpty(noteModel.linkId) && TextUtils.isEmpty(noteModel.bodyHtml)) {
            Logger2.debug("alibiji", "id******************" + noteModel.linkId);
            AlimeiBig.getNoteApi(null).syncNoteDetail(noteModel.linkId, projectId, null);
            loadingDialog.show();
        }
    }

    /**
     * html内容异步加载
     */
    private class HtmlLoadTask extends AsyncTask<String, Spanned, Spanned> {
        @Override
        protected Spanned doInBackground(String... params) {
            // Without parameters or a note model it returns null, and onPostExecute then leaves
            // the body untouched.
            if (params.length >= 1 && null != noteModel) {
                String html = StringUtils.normalize(params[0]);
                try {
                    return NoteHtmlUtils.fromHtml(html, getActivity(), noteModel, getContentWidth());
                } catch (final Exception e) {
                    // Any parser failure falls back to the framework converter and sets
                    // htmlFallback, which changes how saveNote behaves later.
                    htmlFallback = true;
                    return Html.fromHtml(html);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Spanned spanned) {
            if (null != bodyView && spanned != null) {
                // The setText call below triggers this fragment's TextWatcher callbacks.
                dirty = false;
                if (htmlFallback && !fallbackWarned) {
                    fallbackWarned = true;
                    ToastUtils2.showShortToast(getActivity(), getString(R.string.alm_html_fallback_warning));
                }
                bodyView.setText(spanned);
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * 绑定左右两侧点击事件
     */
    private void bindViews(ViewGroup view) {
        subjectView = (EditText) view.findViewById(R.id.subject);
        bodyView = (NoteEditText) view.findViewById(R.id.body);
        final ResizeLayout resizeLayout = (ResizeLayout) view.findViewById(R.id.resizeLayout);
        resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int width, int height, int oldW, int oldH) {
                // A shrink in height, for example from 1800 to 1100 px, gives status 2, and any
                // other resize gives 1; the value rides in arg1 of the message to messageHandler.
                int mKeyboardStatus = (height < oldH) ? 2 : 1;
                Message message = new Message();
                message.what = HANDLE_KEYBOARD_SHOW;
                message.arg1 = mKeyboardStatus;
                messageHandler.sendMessage(message);
            }
        });
        view.findViewById(R.id.storageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons only request permissions; onGranted opens the picker or the camera
                // once they are granted.
                requestStoragePermission();
            }
        });
        view.findViewById(R.id.cameraButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermission();
            }
        });
        // The fragment itself serves as the selection, touch and text listener; the text watchers
        // are removed again in onDestroy.
        bodyView.setOnSelectionChangedListener(this);
        bodyView.setOnTouchListener(this);
        bodyView.addTextChangedListener(this);
        subjectView.addTextChangedListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listener removal mirrors the registration in onActivityCreated; it relies on subjectView
        // and bodyView, which bindViews set in createContentView.
        AlimeiBig.getEventCenter().unregisterEventListener(eventListener);
        subjectView.removeTextChangedListener(this);
        bodyView.removeTextChangedListener(this);
    }

    /**
     * 载入基本数据
     */
    private void readArguments() {
        final Bundle arguments = getArguments();
        // Without arguments the host activity is closed and all models stay null.
        if (arguments == null) {
            if (getActivity() != null) {


                getActivity().finish();
            }
            return;
        }
        if (arguments.containsKey(ARG_NOTE_MODEL)) {
            noteModel = arguments.getParcelable(ARG_NOTE_MODEL);
        }
        if (arguments.containsKey(ARG_PROJECT_MODEL)) {
            projectModel = arguments.getParcelable(ARG_PROJECT_MODEL);
        }
        if (arguments.containsKey(ARG_FOLDER_MODEL)) {
            folderModel = arguments.getParcelable(ARG_FOLDER_MODEL);
        }
        // isEditMode stays false when the key is absent.
        if (arguments.containsKey(ARG_IS_EDIT)) {
            isEditMode = arguments.getBoolean(ARG_IS_EDIT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger2.debug("alibiji", "data::::" + data);
        // The camera request codes pass even when data is null, since a camera result may come
        // without an intent; every other code needs data.
        if (data != null || requestCode == REQUEST_CODE_CAMERA || requestCode == REQUSET_CODE_CAMERA_SELECT) {
            switch (requestCode) {
                case REQUSET_CODE_CAMERA_SELECT:
                    if (resultCode == Activity.RESULT_OK) {
                        handleCameraResult(data);
                    }
                    break;
                case REQUEST_CODE_SELECT_IMAGE:
                    // The picked image's URI is inserted at the current selection in the body.
                    insertUri(data.getData());
                    break;
                case REQUEST_CODE_CAMERA:
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            insertImage(Uri.fromFile(new File(cameraPath)), null, getActivity());
                        } catch (RuntimeException e) {
                            Logger2.errorWithThrowable("EditNoteFragment", e);
                        } catch (OutOfMemoryError e) {
                            Logger2.errorWithThrowable("EditNoteFragment", e);
                        }
                    }
                    break;
                case REQUEST_CODE_MEDIA_SELECT:
                    // Each URI from the multi-select picker is inserted in turn at the current
                    // selection, so the images appear in the order the picker returned them.
                    ArrayList<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (uris != null && uris.size() > 0) {
                        for (Uri uri : uris) {
                            insertUri(uri);
                        }
                    }
                    break;
                case REQUEST_CODE_ATTACHMENT_FOLDER:
                    FolderModel folderModel = data.getParcelableExtra("extra_folder");
                    if (folderModel != null) {
                        moveToFolder(folderModel);
                    } else {
                        ToastUtils2.showShortToast(getActivity(), getString(R.string.alm_move_failed));
                        NoteActivity.logError("移动笔记失败, foldermodel 为空");
                    }
                    break;
            }
        }
    }


    /**
     * Inserts each URI at the cursor in list order; the camera flow calls it with a one-element
     * list.
     */
    final void insertImages(List<Uri> uris) {
        if (uris != null) {
            List<Uri> resolvedUris = new ArrayList<Uri>();
            for (int i = 0; i < uris.size(); i++) {
                insertImage(uris.get(i), null, getActivity());
            }
        }
    }

    /**
     * 保存笔记，fileIncluded 为 true 时同时处理附件
     */
    public void saveNote(final boolean fileIncluded) {
        // In fallback mode the save waits for confirmation. Confirming clears htmlFallback and
        // restarts with fileIncluded true; cancelling clears edited, so hasUnsavedChanges reports
        // no pending edits.
        if (htmlFallback) {
            final BaseDialog dialog = new BaseDialog(getActivity());
            dialog.setTitle(getString(R.string.alm_save_dialog_title));
            dialog.setMessage(getString(R.string.alm_save_dialog_message));
            dialog.setPositiveButton(getString(R.string.alm_save_dialog_positive), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    htmlFallback = false;
                    saveNote(true);
                }
            });
            dialog.setNegativeButton(getString(R.string.alm_normal_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edited = false;
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }

        if (saveDialog == null) {
            saveDialog = MessageDialogs.createMessageDialog(getActivity(), getString(R.string.alm_loading));
            saveDialog.show();
        }
        final String title = subjectView.getText().toString();
        // buildContent must run before the title is chosen, because it refreshes summaryTitle,
        // summary and attachmentUris from the current body.
        String content = buildContent(null);
        String showTitle;
        // With an empty subject the title is the first 15 characters of summaryTitle, so "Meeting
        // notes for the quarterly review" becomes "Meeting notes f". If summaryTitle is empty too,
        // the default subject string is used.
        if (TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(summaryTitle)) {
                showTitle = getString(R.string.alm_default_subject);
            } else {
                showTitle = summaryTitle.substring(0, Math.min(summaryTitle.length(), 15));
            }
        } else {
            showTitle = title;
        }
        if (TextUtils.isEmpty(showTitle) && TextUtils.isEmpty(content)) {
            ToastUtils2.showShortToast(getActivity(), getString(R.string.alm_empty_note_warning));
            saveDialog.dismiss();
            return;
        }

        NoteApi note = AlimeiBig.getNoteApi(null);
        // Saving is a chain. With fileIncluded true the note is written, then uploadAttachments
        // reconciles its files, and each of that method's endings calls saveNote(false). That
        // second call writes the note again, returns fileMap with the modified flag and closes the
        // activity.
        if (noteModel != null) {
            noteModel.subject = showTitle;
            noteModel.bodyHtml = content;
            noteModel.summary = summary;
            note.updateNoteById(noteModel, new ResultCallback<Long>() {
                @Override
                public void onSuccess(Long result) {
                    if (!isActive()) {
                        return;
                    }
                    Logger2.debug("EditNoteFragment", "save note success");
                    if (fileIncluded) {
                        uploadAttachments(noteModel.getId());
                        return;
                    } else {
                        ToastUtils2.showShortToast(getActivity(), getString(R.string.alm_save_success));
                    }

                    Intent intent = new Intent();
                    intent.putExtra("filemap", fileMap);
                    intent.putExtra(NoteEditActivity.modifiedKey, true);
                    // The result intent tells the caller that the note changed and which local
                    // paths received which cids.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    closeAndFinish();
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    // On failure the screen still closes, without setting a result.
                    Logger2.warn("alibiji", "update exception:" + exception);
                    if (!isActive()) {
                        return;
                    }
                    closeAndFinish();
                }
            });
        } else {
            // A new note with images is saved first and then gets its attachments uploaded under
            // the new id. The saved model becomes noteModel, so the later saveNote(false) takes
            // the update branch. A new note without images is saved and the screen closes
            // directly.
            if (attachmentUris != null && attachmentUris.size() > 0) {
                //单条插入笔记
                note.saveProjectNote(projectId, folderId, showTitle, content, summary, false, new ResultCallback<NoteModel>() {
                    @Override
                    public void onSuccess(NoteModel result) {
                        if (!isActive()) {
                            return;
                        }
                        //查询文件列表
                        Logger2.debug("EditNoteFragment", "save note success" + result);
                        noteModel = result;
                        // 上传附件
                        uploadAttachments(result.getId());
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        closeAndFinish();
                    }
                });
            } else {
                //单条插入笔记
                note.saveProjectNote(projectId, folderId, showTitle, content, summary, true, new ResultCallback<NoteModel>() {
                    @Override
                    public void onSuccess(NoteModel result) {
                        if (!isActive()) {
                            return;
                        }
                        Logger2.debug("EditNoteFragment", "save note success");
                        noteModel = result;
                        ToastUtils2.showShortToast(getActivity(), getString(R.string.alm_save_success));

                        closeAndFinish();
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        closeAndFinish();
                    }
                });
            }
        }
    }


    /**
     * 保存之后，关闭dialog 关闭Activity
     */
    private void closeAndFinish() {
        // Assumes saveDialog and the activity exist; every caller reaches it through a save
        // started by saveNote, which creates the dialog.
        saveDialog.dismiss();
        getActivity().finish();
    }

    /**
     * Reconciles the note's stored files with attachmentUris, then lets saveNote(false) finish the
     * save, either directly or through fileCallback after an upload.
     */
    private void uploadAttachments(long noteId) {
        if (attachmentUris != null && attachmentUris.size() > 0) {
            // lists is the same list object as attachmentUris, so removals below also shrink the
            // field.
            final List<Uri> lists = attachmentUris;

            final List<String> paths = new ArrayList<String>();

            for (Uri uri : attachmentUris) {
                paths.add(uri.toString().replace("file://", "").trim());
            }
            Logger2.debug("alibiji", "lists :" + paths);
            final List<FileModel> resultList = new ArrayList<FileModel>();
            AlimeiBig.getFileApi(null).queryMineFileById("NOTE", noteId,
                    new ResultCallback<List<FileModel>>() {
                        @Override
                        public void onSuccess(List<FileModel> fileModels) {
                            if (fileModels != null && fileModels.size() > 0) {
                                for (FileModel file : fileModels) {
                                    Logger2.debug("alibiji", "local url:" + file.localUrl);
                                    if (paths.contains(file.localUrl)) {
                                        Logger2.debug("alibiji", "contains!!!!!!!!!!!!!!!!!!!!!!");
                                        if (TextUtils.isEmpty(file.downloadId)) {
                                        }
                                        for (int i = 0; i < lists.size(); i++) {
                                            if (lists.get(i).toString().replace("file://", "").equals(file.localUrl)) {
                                                // i is stepped back after each removal, so the
                                                // element that shifted into slot i is checked as
                                                // well.
                                                lists.remove(i);
                                                i--;
                                            }
                                        }
                                    } else {
                                        //说明文件已经被删除
                                        AlimeiBig.getFileApi(null).deleteFile(file);
                                    }
                                }
                            }
                            // Upload completion arrives in FileSaveCallback.onSaved, which calls
                            // saveNote(false); an upload that throws, or an empty list, goes to
                            // saveNote(false) directly.
                            if (lists.size() > 0) {
                                try {
                                    FileTransfer.getInstance().upload(noteId, lists, resultList, projectId, fileCallback);
                                } catch (AlimeiSdkException e) {
                                    Logger2.errorWithThrowable("save upload file error", e);
                                    saveNote(false);
                                }
                            } else {
                                saveNote(false);
                            }
                        }

                        @Override
                        public void onException(AlimeiSdkException exception) {
                            // If the file query fails, every URI in attachmentUris is uploaded,
                            // with no result list.
                            if (attachmentUris != null && attachmentUris.size() > 0) {
                                FileModel file = new FileModel();
                                file.mineType = "NOTE";
                                file.mineId = noteId;
                                try {
                                    FileTransfer.getInstance().upload(noteId, attachmentUris, null, projectId, fileCallback);
                                } catch (AlimeiSdkException e) {
                                    Logger2.errorWithThrowable("save upload file error", e);
                                    saveNote(false);
                                }
                            } else {
                                saveNote(false);
                            }
                        }
                    });
        } else {
            // With no images left in the body, every stored file of the note is deleted before the
            // final save.
            AlimeiBig.getFileApi(null).queryMineFileById("NOTE", noteId, new ResultCallback<List<FileModel>>() {
                @Override
                public void onSuccess(List<FileModel> fileModels) {
                    if (fileModels != null && fileModels.size() > 0) {
                        for (FileModel file : fileModels) {
                            //说明文件已经被删除
                            AlimeiBig.getFileApi(null).deleteFile(file);
                        }
                    }
                    if (!isActive()) {
                        return;
                    }

                    saveNote(false);
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    saveNote(false);
                }
            });
        }
    }


    /**
     * Called with the stored files once an upload finishes; in either branch it ends the save
     * chain with saveNote(false).
     */
    class FileSaveCallback extends FileCallback {
        @Override
        public void onSaved(List<FileModel> results) {
            super.onSaved(results);
            Logger2.debug("alibiji", "success save files" + results);
            if (results != null) {
                saveNote(false);
            } else {
                saveNote(false);
            }
        }
    }

    /**
     * Builds a NoteImageSpan for uri and either appends it to builder or inserts it into bodyView
     * at the selection. Returns false, leaving the text unchanged, when there is no context, the
     * URI cannot be resolved or the image cannot be decoded.
     */
    private boolean insertImage(Uri uri, SpannableStringBuilder builder, Context context) {
        Logger2.debug("alibiji", "uri:" + uri);
        if (null == context) {
            return false;
        }
        // Only the application context is passed on to the image helpers and the span from here
        // on.
        context = context.getApplicationContext();

        // Only the builder path resolves non-local URIs; when inserting into the body, the URI is
        // used as given.
        if (builder != null && !NoteImageUtils.isLocalUri(uri)) {
            uri = NoteImageUtils.resolveUri(context, uri);
        }

        if (uri == null) {
            return false;
        }

        Bitmap bitmap;

        // A non-local URI whose text contains "video" shows a placeholder drawable. Everything
        // else is decoded scaled to the content width, and the cache entry for that path is
        // cleared after decoding.
        if (uri.toString().contains("video") && !NoteImageUtils.isLocalUri(uri)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.alm_video_placeholder);
        } else {
            bitmap = ImageUtils.decodeScaled(context,
                    uri.getEncodedPath(),
                    getContentWidth());
            if (bitmap == null) {
                return false;
            }
            ImageUtils.clearCache(context, uri.getEncodedPath());
        }

        NoteImageSpan noteImageSpan = new NoteImageSpan(context,
                bitmap,
                uri,
                "cid:_aliyun" + System.currentTimeMillis() + "_" + imageIndex++);
        // Both cid strings use imageIndex after incrementing it, so imageIndex grows by two per
        // image; the cid given to setCid is the one that fileMap and later getCid calls see.
        noteImageSpan.setCid("cid:_aliyun" + System.currentTimeMillis() + "_" + imageIndex++);

        Logger2.debug("alibiji", "imageuri substring " + uri.toString().substring(7));
        fileMap.put(uri.toString().substring(7).trim(), noteImageSpan.getCid());
        ImageAttachment attachment = noteImageSpan.getAttachment();
        attachment.setSrc(noteImageSpan.getUri().toString());
        NoteImageUtils.cacheImage(context, uri, noteImageSpan);
        if (uri.getEncodedPath() != null) {
            attachment.setVideo(uri.getEncodedPath().contains("video"));
        }
        // The attachment's src and video flag are set before commit.
        attachment.commit();
        int start;
        int end;
        int lineOffset = 0;
        if (builder != null) {
            // In the builder path a space carries the image span and the centre alignment,
            // followed by a newline so the next content starts on a new line.
            builder.append(" ");
            builder.setSpan(noteImageSpan, builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("\n");
        } else {
            cursorPosition = bodyView.getSelectionStart();
            start = cursorPosition;
            end = bodyView.getSelectionEnd();
            // The selection ends are ordered so that start <= end even when the selection was made
            // backwards.
            if (start > end) {
                start = end;
                end = cursorPosition;
            }

            Editable editable = bodyView.getText();
            if (editable == null) {
                return false;
            }
            // lineOffset is how far the cursor sits from the start of its line; 0 means the image
            // would already begin a line.
            if (bodyView.getLayout() != null) {
                int line = bodyView.getLayout().getLineForOffset(start);
                lineOffset = bodyView.getSelectionStart() - bodyView.getLayout().getLineStart(line);
            }
            // 插入空行
            if (editable.getSpans(start, end, NoteImageSpan.class).length != 0) {
                editable.insert(end, "\n\n");
                start += 2;
                end += 2;
            } else if (lineOffset != 0) {
                editable.insert(end, "\n");
                start += 1;
                end += 1;
            }
            editable.insert(start, " ");
            // With a non-empty selection the span runs from start to one past end, covering the
            // inserted space plus the shifted selected text.
            editable.setSpan(noteImageSpan, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editable.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editable.insert(end + 1, "\n\n");

        }
        // The spans in bodyView are refreshed for both the builder path and the body path.
        EditTextUtils.refreshSpans(bodyView);
        return true;
    }

    /**
     * 移动位置
     *
     * @param folderModel 移动的文件夹模型
     */
    private void moveToFolder(FolderModel folderModel) {
        // The "#recycle" and "#default" names are replaced with localized names on the passed
        // model itself.
        if ("#recycle".equals(folderModel.folderName)) {
            folderModel.folderName = getString(R.string.alm_recycle_folder_name);
        } else if ("#default".equals(folderModel.folderName)) {
            folderModel.folderName = getString(R.string.alm_default_folder_name);
        }
        String accountName = AlimeiBig.getAccountApi().getDefaultAccountName();
        ResultCallback<Integer> resultCallback = new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if (!isActive()) {
                    return;
                }
                if (result != null && result > 0) {
                    ToastUtils2.showShortToast(getActivity(), getString(R.string.alm_move_success));
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                NoteActivity.logError("移动笔记失败, error:" + exception);
            }
        };
        // A server note is moved through the API by its linkId, and a note stored only locally (id
        // > 0) has its folderId updated; otherwise nothing is sent. The fields below are set in
        // all three cases, so a later save of a new note uses the chosen folder.
        if (null != noteModel && !TextUtils.isEmpty(noteModel.linkId)) {
            AlimeiBig.getNoteApi(accountName).moveNotesFolder(projectId, noteModel.linkId,
                    folderModel.folderId, resultCallback);
        } else if (null != noteModel && noteModel.getId() > 0) {
            noteModel.folderId = folderModel.folderId;
            AlimeiBig.getNoteApi(accountName).updateNoteById(noteModel, new ResultCallback<Long>() {
                @Override
                public void onSuccess(Long result) {
                    if (!isActive()) {
                        return;
                    }
                    ToastUtils2.showShortToast(getActivity(), getString(R.string.alm_move_success));
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                }
            });
        }
        this.folderModel = folderModel;
        this.folderId = folderModel.folderId;
    }

    /**
     * 打开选择界面
     */
    private void openMediaPicker() {
        Bundle bundle = new Bundle();
        // The picker is opened by route with these extras; its result returns to onActivityResult
        // with REQUEST_CODE_MEDIA_SELECT and the URIs in EXTRA_STREAM.
        bundle.putInt("maxCount", 9);
        bundle.putInt("action", 0x1B);
        bundle.putBoolean("only", true);

        BaseActivity baseActivity = (BaseActivity) getActivity();
        // Skipped when the activity is gone or already finishing.
        if (baseActivity != null && !baseActivity.isFinishing()) {
            baseActivity.startActivityForResult("/mediaselect", bundle, REQUEST_CODE_MEDIA_SELECT);
        }
    }

    /**
     * 判断title/body是否为空
     */
    public boolean isContentEmpty() {
        // Returns false when either view is not bound, so before binding the content never counts
        // as empty.
        return (subjectView != null
                && bodyView != null
                && TextUtils.isEmpty(subjectView.getText())
                && TextUtils.isEmpty(bodyView.getText()));
    }

    /**
     * Converts the body to HTML and returns it, or null when the body text is null. As side
     * effects it sets summaryTitle and summary and adds the local paths of the body's images to
     * attachmentUris.
     */
    public String buildContent(String attachmentsHtml) {
        if (null == bodyView.getText()) {
            return null;
        }
        String title;

        if (subjectView.getText() != null) {
            title = subjectView.getText().toString();
        }

        Editable body = null;
        try {
            // The copy lets suggestion spans be removed without touching the text on screen; if
            // copying throws, the live Editable is used instead and loses those spans.
            body = new SpannableStringBuilder(bodyView.getText());

            Logger2.debug("alibiji", "hey, postcontent:::::::::::" + body);
        } catch (IndexOutOfBoundsException e1) {
            body = bodyView.getText();
        }

        if (body == null) {
            return null;
        }

        int len = body.length();
        CharacterStyle[] styles = body.getSpans(0, len, CharacterStyle.class);

        for (CharacterStyle style : styles) {
            // Spans are matched by their class name.
            if (style.getClass().getName().equals("android.text.style.SuggestionSpan")) {
                body.removeSpan(style);
            }
        }

        String bodyHtml = NoteHtmlUtils.toHtml(body);
        // The replacements merge adjacent duplicate tags, so
        // "<strong>a</strong><strong>b</strong>" becomes "<strong>ab</strong>". Each replace makes
        // a single pass, so "<br><br><br><br>" becomes "<br><br>".
        bodyHtml = bodyHtml.replace("<p><p>", "<p>");
        bodyHtml = bodyHtml.replace("</p></p>", "</p>");

        bodyHtml = bodyHtml.replace("<br><br>", "<br>");

        bodyHtml = bodyHtml.replace("</strong><strong>", "");
        bodyHtml = bodyHtml.replace("</em><em>", "");
        bodyHtml = bodyHtml.replace("</u><u>", "");
        bodyHtml = bodyHtml.replace("</strike><strike>", "");
        bodyHtml = bodyHtml.replace("</blockquote><blockquote>", "");
        Logger2.debug("alibiji", "save Content" + bodyHtml);
        Element rootElement = Jsoup.parse(bodyHtml);
        ArrayList<Element> pTags = rootElement.getElementsByTag("p");
        // The summary uses the text of the whole document, while the loop below looks only at the
        // first paragraph that has text.
        String tempSummary = rootElement.text();
        // The first non-empty paragraph sets summaryTitle, and only its
        // text before the first <br> is kept.
        for (Element pTag : pTags) {
            if (!TextUtils.isEmpty(pTag.text())) {
                String pHtml = pTag.html();
                String pText = pTag.text();
                if (!TextUtils.isEmpty(pHtml)) {
                    if (pHtml.contains("<br>")) {
                        // split keeps a leading empty piece, so a paragraph that starts with
                        // "<br>", such as "<br>Hello", yields an empty summaryTitle, and saveNote
                        // then uses the default subject.
                        String[] brLists = pHtml.split("<br>");
                        if (brLists != null && brLists.length > 0) {
                            pHtml = pHtml.split("<br>")[0];
                            pHtml = Jsoup.parse(pHtml).text();
                            summaryTitle = pHtml;
                        } else {
                            summaryTitle = pText;
                        }
                    } else {
                        //纯文字的P标签
                        summaryTitle = pText;
                    }
                    break;
                }
            }
        }


        if (TextUtils.isEmpty(tempSummary)) {
            summary = "";
        } else {
            // Example: a body with 120 characters of text gives a 50-character summary, and empty
            // text gives "".
            summary = tempSummary.substring(0, Math.min(tempSummary.length(), 50));
        }

        ArrayList<Element> imgTags = rootElement.getElementsByTag("img");
        if (imgTags != null && imgTags.size() > 0) {
            for (int i = 0; i < imgTags.size(); i++) {
                String androidUri = imgTags.get(i).attr("android-uri");
                if (!TextUtils.isEmpty(androidUri)) {
                    androidUri = androidUri.replace("\"", "");
                    if (androidUri.contains("content://")) {
                        androidUri = getRealPathFromUri(Uri.parse(androidUri));
                        if (TextUtils.isEmpty(androidUri)) {
                            continue;
                        }
                    }
                    Uri addUri = Uri.parse(androidUri);
                    attachmentUris.add(addUri);

                }
            }
        }
        Logger2.debug("alibiji", "testseeeee" + attachmentUris);
        return bodyHtml;
    }

    /**
     * Inserts the photo from the camera flow that openCamera started; a null intent is replaced by
     * an empty one so that getData can be called.
     */
    private void handleCameraResult(Intent data) {
        if (data == null) {
            data = new Intent();
        }
        final List<Uri> list = new ArrayList<Uri>(1);
        Uri uri = data.getData();
        // From Android N on, cameraUri is resolved to a file path on a background task and the
        // image is inserted back on the UI thread. The activity is checked before each step,
        // because it may finish in between.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            TaskRunnerFactory.createNamedWithPriority("EditNoteFragment", ThreadPriority.HIGH).execute(new Runnable() {
                @Override
                public void run() {
                    if (DensityUtils.isActivityFinished(getActivity())) {
                        return;
                    }
                    String realPath = UriUtils.getPathFromUri(getActivity().getApplicationContext(), cameraUri);
                    if (!TextUtils.isEmpty(realPath)) {
                        list.add(Uri.parse("file://" + realPath));
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (DensityUtils.isActivityFinished(getActivity())) {
                                    return;
                                }
                                insertImages(list);
                            }
                        });
                    }
                }
            });

        } else {
            // On older versions cameraUri is inserted as it is, falling back to the intent's data
            // URI; with neither, nothing happens.
            if (cameraUri != null) {
                data.putExtra("camera.path", cameraUri.getPath());
            }
            if (cameraUri != null) {
                list.add(cameraUri);
            } else {
                if (uri != null) {
                    list.add(uri);
                } else {
                    return;
                }
            }
            insertImages(list);
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Any edit in either field marks the note dirty.
        dirty = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onSelectionChanged2() {
    }

    @Override
    public void onGranted(List<String> permissions, boolean isAllGranted) {
        if (CollectionUtils.isEmpty(permissions)) {
            return;
        }
        // The camera button asks for storage and camera and the storage button for storage only,
        // so CAMERA is checked first to tell the two requests apart.
        if (permissions.contains(Manifest.permission.CAMERA)) {
            openCamera();
        } else if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openMediaPicker();
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The TextWatcher calls this before afterTextChanged, so dirty here reflects earlier edits
        // or the text loaded by HtmlLoadTask. A new note enables saving as soon as either field
        // has text.
        if ((dirty || !isEditMode) && !isContentEmpty()) {
            edited = true;
            enableRightButton(true);
        } else {
            enableRightButton(false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = y;
        }
        // Actions above 1 are ACTION_MOVE and the later codes; a vertical change of more than 2 dp
        // between two events marks the gesture as a drag.
        if (event.getAction() > 1 &&
                (lastTouchY - y > DensityUtils.dpToPx(getActivity(), 2)
                        || y - lastTouchY > DensityUtils.dpToPx(getActivity(), 2))) {
            dragged = true;
        }
        lastTouchY = y;

        if (event.getAction() == MotionEvent.ACTION_UP && !dragged) {

            // A tap without a drag maps the touch point, shifted by the scroll position, to a text
            // offset. ArrowKeyMovementMethod is then set and the current selection reapplied.
            Layout layout = ((TextView) v).getLayout();
            int x = (int) event.getX();
            int y1 = (int) event.getY();
            int offset, line;

            x += v.getScrollX();
            y1 += v.getScrollY();

            if (layout != null) {
                line = layout.getLineForVertical(y1);
                offset = layout.getOffsetForHorizontal(line, x);
                Spannable body = bodyView.getText();
                if (body == null) {
                    return false;
                }
                NoteImageSpan[] img = body.getSpans(offset, offset, NoteImageSpan.class);

                bodyView.setMovementMethod(ArrowKeyMovementMethod.getInstance());
                int selectionStart = bodyView.getSelectionStart();
                if (selectionStart >= 0) {
                    if (bodyView.getSelectionEnd() >= selectionStart) {
                        bodyView.setSelection(selectionStart, bodyView.getSelectionEnd());
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Releasing after a drag only resets the flag for the next gesture.
            dragged = false;
        }
        // Returning false lets the view run its own touch handling as well.
        return false;
    }

    /**
     * Example: on a 1080 x 1920 screen where dpToPx(26) gives 78, the width is 1080 - 2 * 78 =
     * 924. The shorter screen side is used, so the value does not change on rotation, and it is
     * computed only once, while the fragment is added.
     */
    public int getContentWidth() {
        if (contentWidth == 0 && isAdded()) {
            DisplayMetrics metrics = DensityUtils.getDisplayMetrics(getActivity());
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            if (screenWidth > screenHeight) {
                int dummy = screenHeight;
                screenHeight = screenWidth;
                screenWidth = dummy;
            }

            contentWidth = screenWidth;
            final int leftOffset = DensityUtils.dpToPx(getActivity(), 26);
            contentWidth -= (leftOffset * 2);
        }
        return contentWidth;
    }

    /**
     * Points the android-uri attribute of every img whose src contains contentId at the downloaded
     * file, stores the new HTML in noteModel.bodyHtml and re-renders the body. Nothing happens
     * when the note, id or path is missing, or when the body has no img tag.
     */
    private void replaceImageSource(String contentId, String localUrl) {
        if (noteModel == null || TextUtils.isEmpty(contentId) || TextUtils.isEmpty(localUrl)) {
            return;
        }
        Logger2.debug("alibiji", "hello download" + noteModel.bodyHtml);
        Element rootElement = null;

        String body = noteModel.bodyHtml;
        try {
            if (TextUtils.isEmpty(body) || !body.contains("<img")) {
                return;
            }
            rootElement = Jsoup.parse(body);
            ArrayList<Element> imgTags = rootElement.getElementsByTag("img");
            for (Element img : imgTags) {
                String src = img.attr("src");
                if (src.contains(contentId)) {
                    img.removeAttr("android-uri");
                    img.attr("android-uri", localUrl);
                }
            }
            noteModel.bodyHtml = rootElement.html();
            Logger2.debug("alibji", "replace tmp" + body);
            // Each call re-renders the whole body, so several downloads lead to several reloads.
            new HtmlLoadTask().execute(noteModel.bodyHtml.replaceAll("\uFFFC", ""));
        } catch (Exception e) {
            Logger2.error("alibiji", "insert img error", e);
        }
    }

    public String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // The cursor is closed in the finally block on every return path.
            cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
            // Returns null when the query gives no cursor, no row or no DATA column.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index < 0) {
                return null;
            }
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void insertUri(Uri uri) {
        insertImage(uri, null, getActivity());
    }

    private void openCamera() {
        // The returned URI is kept for handleCameraResult.
        cameraUri = CameraUtils.openCamera(getActivity(), REQUSET_CODE_CAMERA_SELECT);
    }

    private void requestCameraPermission() {
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private void requestStoragePermission() {
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * fragment再返回的时候，去判断，如果有进行更改，但是没有进行保存的
     */
    public boolean hasUnsavedChanges() {
        // True for a new note with any content, or for an edited note whose edits enabled saving,
        // as long as one of the fields has text.
        return (edited || !isEditMode) && !isContentEmpty();
    }
}

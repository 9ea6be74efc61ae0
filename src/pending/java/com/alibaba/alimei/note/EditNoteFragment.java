/*
 * Lets the user write or edit a note made of a title and rich content, turning stored HTML into
 * styled, image-bearing text and back. LoadContentTask parses the HTML off the main thread and
 * puts the result into contentEdit. When a synced note arrives without content, its detail sync is
 * started, and syncEventListener reloads the note and fetches or inserts its images. Images from
 * the picker or camera enter the text as NoteImageSpan objects, and their local path travels in
 * the HTML "android-uri" attribute. Saving runs cropImage to build the HTML, summary and
 * pendingImageUris, stores the note through NoteApi, lets uploadAttachments reconcile and upload
 * image files, then re-enters saveNote(false) to finish with an update.
 */
package com.alibaba.alimei.note;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.activity.BaseFragment;
import com.alibaba.alimei.activity.photo.AttachmentPhotoListActivity;
import com.alibaba.alimei.base.util.DimensionUtils;
import com.alibaba.alimei.big.SpaceSyncManager;
import com.alibaba.alimei.big.api.NoteApi;
import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.big.model.FolderModel;
import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.disk.UploadCallback;
import com.alibaba.alimei.disk.UploadStore;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.note.util.ImageUtils;
import com.alibaba.alimei.note.util.MediaInfo;
import com.alibaba.alimei.note.util.MediaUtils;
import com.alibaba.alimei.note.util.NoteHtml;
import com.alibaba.alimei.note.util.SymbolUtils;
import com.alibaba.alimei.note.view.NoteEditText;
import com.alibaba.alimei.note.view.NoteImageSpan;
import com.alibaba.alimei.note.view.ResizeLayout;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.view.LoadingDialogFactory;
import com.alibaba.alimei.view.SweetAlertDialog;
import com.alibaba.cloudmail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Listens to its own title and content fields as a TextWatcher to drive the action-bar next
 * button, to touches on the content to tell taps from drags, and to selection changes of
 * NoteEditText.
 */
public class EditNoteFragment extends BaseFragment implements TextWatcher, View.OnTouchListener,
        NoteEditText.OnSelectionChangedListener   {
    /**
     * 最大图片边长
     */
    private int maxImageWidth;
    /**
     * 文件名计数器, 来保证生成的文件名在memo中唯一
     */
    private int imageCounter;
    /**
     * Host activity, cast in onActivityCreated; used for the title bar, the next button state and
     * showing the soft keyboard.
     */
    private NoteEditActivity editActivity;
    /**
     * The note being edited; null for a new note until a save callback stores the returned model,
     * after which saveNote takes the update path.
     */
    private NoteModel noteModel;
    /**
     * From the "isEdit" argument. In edit mode the next button waits for a real change
     * (textChanged) before enabling, while a new note enables it as soon as anything is typed.
     */
    private boolean isEditMode;

    private EditText titleEdit;
    private NoteEditText contentEdit;
    /**
     * Y of the previous touch event, compared with the current one to detect a vertical drag of
     * more than 2dp.
     */
    private float lastTouchY = 0f;
    /**
     * Set once a move passes the threshold and cleared on the next ACTION_UP, so a drag never
     * counts as a tap.
     */
    private boolean touchMoved;

    /**
     * 文本是否发生过变化
     */
    private boolean textChanged;
    /**
     * Set when onTextChanged enables the next button and cleared when the parse-error dialog is
     * cancelled; read by isSaveEnabled.
     */
    private boolean canSubmit;

    private int cachedLine = -1;
    private int cachedOffset = -1;
    /**
     * Selection start recorded at the last image insertion into contentEdit.
     */
    private int cursorPosition;
    /**
     * Path of the file read back for request code 1100; only that result handler uses it.
     */
    private String tempFilePath = "";
    /**
     * Updated by moveToFolder to the chosen folder.
     */
    private FolderModel folderModel;
    /**
     * Plain text of the first non-empty paragraph, written by cropImage and used by saveNote as
     * the fallback title.
     */
    private String firstParagraph;
    private ProjectModel projectModel;

    /**
     * Copied from projectModel in onActivityCreated and passed to every NoteApi and upload call,
     * so it stays null when no project was given.
     */
    private String projectId;
    /**
     * Set only by moveToFolder, so a new note saved before any move is stored with a null folder
     * id.
     */
    private String folderId;
    /**
     * Receives the result of the upload started in uploadAttachments and re-enters saveNote.
     */
    private UploadCallback uploadListener = new SaveFilesListener();
    private List<NoteResource> noteResources = new ArrayList<NoteResource>();
    /**
     * Image URIs collected by cropImage from "android-uri" attributes and consumed by
     * uploadAttachments. cropImage appends to this list, and uploadAttachments removes entries the
     * server already holds.
     */
    private List<Uri> pendingImageUris;
    /**
     * Created and shown only on the first saveNote call; the later calls after uploading reuse it,
     * and finishAndDismiss closes it.
     */
    private Dialog savingDialog;
    /**
     * Maps an inserted image's path to the content id of its span; returned to the caller as the
     * "filemap" extra after an update.
     */
    private HashMap<String, String> imageUriMap = new HashMap<String, String>();
    /**
     * Receives resize messages from the ResizeLayout listener set up in bindViews.
     */
    private UiHandler uiHandler = new UiHandler();

    /**
     * Output file for the camera intent, read back when request code 31 returns.
     */
    protected File photoFile;
    /**
     * Shown while note content loads or syncs; showParsedContent and the sync callbacks dismiss
     * it.
     */
    private Dialog loadingDialog;
    /**
     * 文本中是否有无法解析的内容
     */
    public boolean hasParseError;
    /**
     * 错误警告是否显示过了
     */
    private boolean warningShown;
    /**
     * 笔记摘要
     */
    private String summary;

    /**
     * Packs the note, project, folder and edit flag into the argument bundle under the keys
     * readArguments looks up; a null note gives a new-note editor.
     */
    public static EditNoteFragment newInstance(NoteModel noteModel, ProjectModel projectModel,
                                               FolderModel folderModel, boolean isEditMode) {
        EditNoteFragment fragment = new EditNoteFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("noteModel", noteModel);
        arguments.putParcelable("projectModel", projectModel);
        arguments.putParcelable("folderModel", folderModel);
        arguments.putBoolean("isEdit", isEditMode);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Without an argument bundle the host activity is closed, since there is nothing to edit. Each
     * key is read only if present, so an absent key leaves its field at null or false.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        if (arguments.containsKey("noteModel")) {
            noteModel = arguments.getParcelable("noteModel");
        }

        if (arguments.containsKey("projectModel")) {
            projectModel = arguments.getParcelable("projectModel");
        }

        if (arguments.containsKey("folderModel")) {
            folderModel = arguments.getParcelable("folderModel");
        }

        if (arguments.containsKey("isEdit")) {
            isEditMode = arguments.getBoolean("isEdit");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here so that noteModel and isEditMode are set before onCreateView and
        // onActivityCreated use them.
        readArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration in onActivityCreated and the watchers added in bindViews, so no
        // event or text change reaches a destroyed fragment.
        AlimeiSdk.getEventCenter().unregisterEventListener(syncEventListener);
        titleEdit.removeTextChangedListener(this);
        contentEdit.removeTextChangedListener(this);
    }


    /**
     * Called when an image file is available locally. Every <img> whose src contains the key gets
     * its "android-uri" set to the local path, and the rewritten HTML is stored back in
     * noteModel.content and reloaded into the editor. Content without "<img" is left untouched,
     * and parse failures are only logged.
     */
    private void insertDownloadedImage(String key, String filePath) {
        if (noteModel == null || TextUtils.isEmpty(key)
                || TextUtils.isEmpty(filePath)) {
            return;
        }

        DebugLog.debug("alibiji", "hello download" + noteModel.content);
        String content = noteModel.content;
        try {
            if (!TextUtils.isEmpty(content)) {
                if (content.contains("<img")) {
                    Document doc = Jsoup.parse(content);
                    Elements imgs = doc.getElementsByTag("img");
                    for (Element img : imgs) {
                        String uri = img.attr("src");
                        if (uri.contains(key)) {
                            // The old attribute is removed before the new one is set, so an image
                            // matched by several keys keeps only the latest path.
                            img.removeAttr("android-uri");
                            img.attr("android-uri", filePath);
                        }
                    }
                    noteModel.content = doc.html();
                    DebugLog.debug("alibji", "replace tmp" + content);
                    // Every LoadContentTask call strips the object replacement character U+FFFC
                    // from the HTML before parsing.
                    new LoadContentTask().execute(noteModel.content.replaceAll("\ufffc", ""));
                }
            }
        } catch (Exception e) {
            DebugLog.error("alibiji", "insert img error", e);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listens for note sync, upload and download events for the whole view lifetime; onDestroy
        // unregisters.
        AlimeiSdk.getEventCenter().registerEventListener(syncEventListener, "big_SyncNote", "big_UploadFile",
                "big_DownloadFile");
        imageCounter = 0;
        // A fresh list for each activity creation; cropImage fills it during a save.
        pendingImageUris = new ArrayList<Uri>();
        editActivity = (NoteEditActivity) getActivity();
        if (isEditMode) {
            editActivity.updateTitleBar(" ", getString(R.string.note_edit), " ");
        }

        // There are three cases. With no note at all, this is a new note: the title bar reads "new
        // note", the next button is disabled and the keyboard opens on the title. A note without
        // content only gets the detail title and waits for sync. A note with content is loaded
        // right away.
        if (noteModel == null || noteModel.content == null) {
            if (noteModel == null) {
                editActivity.updateTitleBar(" ", getString(R.string.new_note), " ");
                editActivity.setActionBarBackDrawable(R.drawable.alm_back_cancel, true);
                editActivity.setActionBarNextDrawable(R.drawable.btn_done_disable);
                editActivity.setNextEnabled(false);
                titleEdit.requestFocus();
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } else {
                editActivity.updateTitleBar(" ", getString(R.string.note_detail), " ");
            }
        } else {
            // Cleared before setText so that the onTextChanged fired by loading sees false and
            // keeps the next button disabled. afterTextChanged then sets the flag, so the user's
            // next edit enables the button.
            textChanged = false;
            titleEdit.setText(noteModel.title);
            new LoadContentTask().execute(noteModel.content.replaceAll("\ufffc", ""));
        }
        if (projectModel != null) {
            projectId = projectModel.id;
            DebugLog.debug("alibiji", "edit project id" + projectId);
        }

        /* 检测是否是同步笔记 */
        loadingDialog = LoadingDialogFactory.create(getActivity(), getString(R.string.note_loading));
        // A note with a server id but no content has not had its detail fetched yet. The detail is
        // requested, and the loading dialog stays up until syncEventListener reports the result.
        if (noteModel != null && !TextUtils.isEmpty(noteModel.serverId)
                && TextUtils.isEmpty(noteModel.content)) {
            DebugLog.debug("alibiji", "id******************" + noteModel.serverId);
            NoteApi noteApi = SpaceSyncManager.getNoteApi(null);
            noteApi.syncNoteDetail(noteModel.serverId, projectId, null);
            loadingDialog.show();
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.note_edit, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Wires the views. The resize listener posts layout-direction messages, the two buttons start
     * the photo picker and the camera, and both text fields report their changes to this fragment.
     */
    private void bindViews(ViewGroup contentView) {
        titleEdit = (EditText) contentView.findViewById(R.id.detail_title);
        contentEdit = (NoteEditText) contentView.findViewById(R.id.detail_content);
        ResizeLayout root = (ResizeLayout) contentView.findViewById(R.id.detail_root);
        root.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // A shrinking height gives 2, otherwise 1; for example, a root going from 1800 to
                // 1000 pixels high sends arg1 = 2.
                int change = h < oldh ? 2 : 1;
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = change;
                uiHandler.sendMessage(msg);
            }
        });

        contentView.findViewById(R.id.bt_choose_photo)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openPhotoPicker();
                    }
                });

        contentView.findViewById(R.id.bt_take_photo).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openCamera();
                    }
                });
        contentEdit.setOnSelectionChangedListener(this);
        contentEdit.setOnTouchListener(this);
        contentEdit.addTextChangedListener(this);
        titleEdit.addTextChangedListener(this);


    }

    /**
     * Builds the HTML to save from contentEdit. As side effects it sets firstParagraph and summary
     * and appends each image's local URI to pendingImageUris. Returns null when the content
     * Editable is null.
     */
    public String cropImage(String noteId) {
        String postContent = null;
        if (contentEdit.getText() == null) {
            return postContent;
        }
        String postTitle = titleEdit.getText() == null ? null : titleEdit
                .getText().toString();
        Editable content;
        try {
            // Works on a copy so that removing spans does not alter the text on screen. If copying
            // throws IndexOutOfBoundsException, the live Editable is used instead and its spans
            // are removed in place.
            content = new SpannableStringBuilder(contentEdit.getText());
            DebugLog.debug("alibiji", "hey, postcontent:::::::::::" + content);
        } catch (IndexOutOfBoundsException e) {
            content = contentEdit.getText();
        }

        if (content != null) {
            /* 去除不支持的span */
            CharacterStyle[] spans = content.getSpans(0, content.length(),
                    CharacterStyle.class);
            // Only spans whose class name is android.text.style.SuggestionSpan are removed; every
            // other CharacterStyle stays for the conversion.
            for (CharacterStyle s : spans) {
                if (s.getClass().getName()
                        .equals("android.text.style.SuggestionSpan")) {
                    content.removeSpan(s);
                }
            }
            // After conversion, the replace chain collapses doubled tags and joins adjacent runs
            // of one style. For example, "<strong>a</strong><strong>b</strong>" becomes
            // "<strong>ab</strong>", and "<br><br>" becomes "<br>".
            postContent = NoteHtml.toHtml(content);

            /* html 标签合并和去除 */
            postContent = postContent.replace("<p><p>", "<p>")
                    .replace("</p></p>", "</p>")
                    .replace("<br><br>", "<br>")
                    .replace("</strong><strong>", "")
                    .replace("</em><em>", "")
                    .replace("</u><u>", "")
                    .replace("</strike><strike>", "")
                    .replace("</blockquote><blockquote>", "");


            DebugLog.debug("alibiji", "save Content" + postContent);
            // The HTML is parsed again to read plain text for the summary and title and to find
            // the <img> elements.
            Document doc = Jsoup.parse(postContent);
            Elements plist = doc.getElementsByTag("p");
            /* 获得摘要 */
            String allContent = doc.text();
            // firstParagraph is taken from the first non-empty paragraph. When a paragraph
            // contains <br>, only its text before the first
            // <br> is used.
            for (Element p : plist) {
                // Only the first paragraph with visible text is used, and the loop then stops. For
                // example, "<p>Hello<br>world</p>" yields firstParagraph "Hello", while a
                // paragraph without <br> gives its whole text.
                if (!TextUtils.isEmpty(p.text())) {
                    String html = p.html();
                    String text = p.text();
                    if (!TextUtils.isEmpty(html)) {
                        if (html.contains("<br>")) {
                            String[] htmlList = html.split("<br>");
                            if (htmlList != null && htmlList.length > 0) {
                                firstParagraph = html.split("<br>")[0];
                                firstParagraph = Jsoup.parse(firstParagraph).text();
                            } else {
                                firstParagraph = text;
                            }
                        } else {
                            firstParagraph = text;
                        }
                    }
                    break;
                }
            }
            // The summary is the first 50 characters of the whole plain text. A 120-character note
            // gives characters 0 to 49, a 30-character note gives all of it, and no text gives an
            // empty string.
            summary = TextUtils.isEmpty(allContent) ? "" : allContent.substring(0,
                    Math.min(allContent.length(), 50));


            /* 是否存在图片待上传 */
            Elements imgElts = doc.getElementsByTag("img");
            if (imgElts != null && imgElts.size() > 0) {
                for (int i = 0; i < imgElts.size(); i++) {
                    Element imgElt = imgElts.get(i);
                    String fileUri = imgElt.attr("android-uri");
                    if (TextUtils.isEmpty(fileUri)) {
                        continue;
                    }
                    fileUri = fileUri.replace("\"", "");
                    if (fileUri.contains("content://")) {
                        fileUri = getPathFromUri(Uri.parse(fileUri));
                    }
                    Uri imageUri = Uri.parse(fileUri);
                    pendingImageUris.add(imageUri);
                }
            }
            DebugLog.debug("alibiji", "testseeeee" + pendingImageUris);

        }

        return postContent;
    }


    /**
     * Hides the keyboard of whichever view holds focus before another activity is launched.
     */
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            View focusView = getActivity().getCurrentFocus();
            if (focusView != null) {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Routes each result by request code. Code 30 inserts every picked picture from EXTRA_STREAM,
     * and 1000 inserts the single returned URI. Codes 1100 and 31 insert the captured file when
     * the result is RESULT_OK, and 1002 moves the note to the returned folder.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.debug("alibiji", "data::::" + data);
        // Codes 1100 and 31 are let through even with a null Intent, because an image capture
        // written to a given output file may return no data. The other codes read data and need
        // it.
        if (data != null
                || (requestCode == 1100)
                || (requestCode == 31)) {
            switch (requestCode) {
                case 30:
                    ArrayList<Uri> pictures = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (pictures != null && pictures.size() > 0) {
                        for (Uri uri : pictures) {
                            handleSelectedUri(uri);
                        }
                    }
                    break;
                case 1000:
                    handleSelectedUri(data.getData());
                    break;
                case 1100:
                    try {
                        if (resultCode == Activity.RESULT_OK) {
                            // If the captured file cannot be inserted, a media-mounted broadcast
                            // for external storage is sent. RuntimeException and OutOfMemoryError
                            // raised during insertion are logged rather than propagated.
                            if (!insertImageSpan(Uri.fromFile(new File(tempFilePath)), null, getActivity())) {
                                getActivity().sendBroadcast(
                                        new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                                                + Environment.getExternalStorageDirectory())));
                            }
                        }
                    } catch (RuntimeException e) {
                        DebugLog.error("BaseFragment", e);
                    } catch (OutOfMemoryError e) {
                        DebugLog.error("BaseFragment", e);
                    }
                    break;
                case 31:
                    if (resultCode == Activity.RESULT_OK) {
                        insertImageSpan(Uri.fromFile(photoFile), null, getActivity());
                    }
                    break;
                case 1002:
                    FolderModel tempFolder = data.getParcelableExtra("extra_folder");
                    if (tempFolder != null) {
                        moveToFolder(tempFolder);
                    } else {
                        ToastUtils.showInfo(getString(R.string.move_note_failed));
                        NoteActivity.logError("\u79fb\u52a8\u7b14\u8bb0\u5931\u8d25, foldermodel \u4e3a\u7a7a");
                    }
                    break;
                default:
                    break;
            }

        }

    }


    /**
     * Moves the note into the chosen folder. A note known to the server is moved through
     * moveNotesFolder, a local note with a positive id gets its folderId changed and is updated,
     * and any other note only has the fields below changed. The reserved names "#recycle" and
     * "#default" are replaced on the passed folder object by their localized display names.
     */
    private void moveToFolder(final FolderModel folder) {
        if ("#recycle".equals(folder.name)) {
            folder.name = getString(R.string.recycle_home);
        } else if ("#default".equals(folder.name)) {
            folder.name = getString(R.string.default_notebook);
        }
        String accountName = AlimeiSdk.getAccountApi().getDefaultAccountName();
        SDKListener callback = new SDKListener<Integer>() {

            @Override
            public void onSuccess(Integer result) {
                // Success is shown only when the server reports more than zero moved notes and the
                // fragment is still usable.
                if (isFragmentValid() && result != null && result.intValue() > 0) {
                    Toast.makeText(getActivity(), getString(R.string.move_notebook_success),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(SdkException exception) {
                NoteActivity.logError("\u79fb\u52a8\u7b14\u8bb0\u5931\u8d25, error:" + exception);
            }
        };
        if (noteModel != null && !TextUtils.isEmpty(noteModel.serverId)) {
            SpaceSyncManager.getNoteApi(accountName).moveNotesFolder(projectId, noteModel.serverId, folder.id, callback);
        } else if (noteModel != null && noteModel.getId() > 0) {
            noteModel.folderId = folder.id;
            SpaceSyncManager.getNoteApi(accountName).updateNoteById(noteModel, new SDKListener<Long>() {
                @Override
                public void onSuccess(Long result) {
                    if (isFragmentValid()) {
                        ToastUtils.showInfo(getString(R.string.move_notebook_success));
                    }
                }

                @Override
                public void onException(SdkException exception) {

                }
            });
        }
        // Recorded in every case, even when no API call was made, so that a later save of a new
        // note uses this folder id.
        this.folderModel = folder;
        folderId = folder.id;
    }

    /**
     * Opens the in-app album picker for up to 9 pictures under request code 30; the result arrives
     * as an EXTRA_STREAM list in onActivityResult.
     */
    private void openPhotoPicker() {
        hideInputMethod();
        Intent albumIntent = new Intent(getActivity(), AttachmentPhotoListActivity.class);
        albumIntent.putExtra("max_picture_threshold", true);
        albumIntent.putExtra("send_pic", false);
        albumIntent.putExtra("extra_max_select_count", 9);
        albumIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivityForResult(albumIntent, 30);
        getActivity().overridePendingTransition(R.anim.enter_bottom, 0);
    }

    /**
     * Asks a camera app to write a JPEG named by the current time in milliseconds into the public
     * Pictures directory, creating that directory if needed; photoFile keeps the path for request
     * code 31.
     */
    private void openCamera() {
        hideInputMethod();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!path.exists()) {
            path.mkdirs();
        }
        photoFile = new File(path, System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivityForResult(intent, 31);
    }


    /**
     * Inserts one picked image at the current selection of contentEdit.
     */
    private void handleSelectedUri(Uri uri) {
        if (!insertImageSpan(uri, null, getActivity())) {

        }
    }

    /**
     * Decodes the image, wraps it in a NoteImageSpan with a unique content id, and inserts it.
     * With a builder, the image is appended to ssb; otherwise it is placed at contentEdit's
     * selection on its own line. Returns false without changing text when the context is null, the
     * URI cannot become a file URI, or the bitmap cannot be decoded.
     */
    private boolean insertImageSpan(Uri imageUri, SpannableStringBuilder ssb,
                                    Context context) {
        boolean result = false;
        DebugLog.debug("alibiji", "uri:" + imageUri);
        if (context == null) {
            return result;
        }
        context = context.getApplicationContext();
        // When building into a builder, non-file URIs are converted to file URIs first; a
        // conversion that returns null ends the call with false.
        if (ssb != null && !MediaUtils.isFileUri(imageUri)) {
            imageUri = MediaUtils.toFileUri(context, imageUri);
        }
        if (imageUri == null) {
            return result;
        }
        Bitmap bitmap;
        // URIs containing "video" that are not file URIs get the movie-clip icon instead of a
        // decoded image. Everything else is decoded, scaled to getMaxImageWidth and cached.
        if (!imageUri.toString().contains("video")
                || MediaUtils.isFileUri(imageUri)) {
            bitmap = ImageUtils.decodeBitmap(context, imageUri.getEncodedPath(), getMaxImageWidth());
            if (bitmap == null) {
                return result;
            }
            String uri = imageUri.getEncodedPath();
            ImageUtils.cacheImage(context, uri);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.media_movieclip);// 加载默认视频图标
        }
        // Content ids follow "cid:_aliyun<millis>_<counter>". The counter grows with each id, so
        // ids made within the same millisecond still differ.
        String name = "cid:" + "_aliyun" + System.currentTimeMillis() + "_" + imageCounter;
        imageCounter += 1;

        NoteImageSpan imageSpan = new NoteImageSpan(context, bitmap, imageUri, name);
        name = "cid:" + "_aliyun" + System.currentTimeMillis() + "_" + imageCounter;
        imageSpan.setContentId(name);
        imageCounter += 1;
        DebugLog.debug("alibiji", "imageuri substring "  + imageUri.toString().substring(7));
        imageUriMap.put(imageUri.toString().substring(7).trim(), imageSpan.getContentId());

        // Fills the span's media info with the URI, with details from MediaUtils, and with a video
        // flag set when the path contains "video", then commits it.
        MediaInfo image = imageSpan.getMediaInfo();
        image.setUri(imageSpan.getUri().toString());
        MediaUtils.fillMediaInfo(context, imageUri, imageSpan);

        /**
         * 判断是否为视频文件
         */
        if (imageUri.getEncodedPath() != null) {
            image.setVideo(imageUri.getEncodedPath().contains("video"));
        }
        image.commit();
        if (ssb != null) {
            // 添加用空格填充的位置，否则ImageSpan不会生效
            ssb.append(" ");
            // The image span and a centre alignment span cover the single added space, and a
            // newline follows so later text starts on the next line.
            ssb.setSpan(imageSpan, ssb.length() - 1, ssb.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ssb.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), ssb.length() - 1, ssb.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ssb.append("\n");
        } else {
            // textOffset is the selection start's distance from the start of its line, or 0 before
            // a layout exists; it decides whether the image needs a fresh line.
            int startEditor, endEditor, textOffset = 0;
            cursorPosition = contentEdit.getSelectionStart();
            int cursor = contentEdit.getSelectionEnd();
            // 相等或者后面大
            if (cursorPosition <= cursor) {
                // Orders the selection ends so that startEditor <= endEditor, whichever way the
                // user dragged.
                startEditor = cursorPosition;
                endEditor = cursor;
            } else {
                // 前面大
                endEditor = cursorPosition;
                startEditor = cursor;
            }
            Editable edit = contentEdit.getText();
            if (edit == null) {
                return result;
            }
            if (contentEdit.getLayout() != null) {
                int lineOfCursor = contentEdit.getLayout().getLineForOffset(startEditor);
                textOffset = contentEdit.getSelectionStart()
                        - (contentEdit.getLayout().getLineStart(lineOfCursor));
            }

            // 如果这个位置有ImageSpan,为了保证图片单独一行，需要再加换行符
            NoteImageSpan[] hasSpans = edit.getSpans(startEditor,
                    endEditor, NoteImageSpan.class);
            // Extra line breaks keep the image alone on its line: two when the selection already
            // touches an image span, one when the cursor is mid-line. For example, a cursor at 10
            // on a line starting at 4 gives textOffset 6, so "\n" goes in at 10 and both ends move
            // to 11.
            if (hasSpans.length != 0) {
                edit.insert(endEditor, "\n\n");
                startEditor += 2;
                endEditor += 2;
            } else if (textOffset != 0) {
                edit.insert(endEditor, "\n");
                startEditor++;
                endEditor++;
            }

            // A space is inserted for the spans to attach to. The range startEditor..endEditor+1
            // covers that space plus any selected text, and two newlines follow it. Continuing the
            // example, the space lands at 11, the spans cover 11..12, and "\n\n" goes in at 12.
            edit.insert(startEditor, " ");
            edit.setSpan(imageSpan, startEditor, endEditor + 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            edit.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), startEditor, endEditor + 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            edit.insert(endEditor + 1, "\n\n");

        }
        ((NoteEditActivity) getActivity()).showSoftInput(contentEdit);
        result = true;

        return result;
    }


    /**
     * Computed once, when first needed while the fragment is attached: the shorter screen side
     * minus 26dp of padding on each side. For example, a 1080x1920 screen where 26dp is 78px gives
     * 1080 - 156 = 924. Called while detached, it returns 0.
     */
    public int getMaxImageWidth() {
        if (maxImageWidth == 0 && isAdded()) {
            int screenWidth, screenHeight;
            DisplayMetrics dm = DimensionUtils.getDisplayMetrics(getActivity()); // 屏幕分辨率
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            maxImageWidth = screenWidth > screenHeight ? screenHeight : screenWidth;
            int padding = DimensionUtils.dip2px(getActivity(), 26) * 2;
            maxImageWidth -= padding;
        }
        return maxImageWidth;
    }


    /**
     * Reads the MediaStore DATA column of the first row for a content URI, giving its file path;
     * the cursor is closed in every case.
     */
    public String getPathFromUri(Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Saves the note in one of three ways. It updates when noteModel exists, creates without
     * closing when images are pending so they can be uploaded against the new id, and otherwise
     * creates and closes. With hasParseError set it first asks the user: the confirming listener
     * clears the flag and calls saveNote(true), while the other clears canSubmit and stops.
     */
    protected void saveNote(final boolean force) {
        if (hasParseError) {
            final SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 3);
            dialog.a(getString(R.string.is_save_note));
            dialog.b(getString(R.string.save_may_error));
            dialog.d(getString(R.string.still_save));
            dialog.c(getString(R.string.cancel));
            dialog.b(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void a(SweetAlertDialog sd) {
                    dialog.dismiss();
                    hasParseError = false;
                    saveNote(true);
                }
            });
            dialog.a(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void a(SweetAlertDialog sd) {
                    canSubmit = false;
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }

        if (savingDialog == null) {
            savingDialog = LoadingDialogFactory.create(getActivity(), getString(R.string.saving));
            savingDialog.show();
        }
        String noteTitle = titleEdit.getText().toString();
        // cropImage also refreshes firstParagraph, summary and pendingImageUris, which the title
        // fallback and the branch choice below depend on.
        String noteHtmlContent = cropImage(null);

        // An empty title falls back to the first paragraph cut to 15 characters, so "Meeting notes
        // for Monday" becomes "Meeting notes f". With no paragraph text, a default title is used.
        if (TextUtils.isEmpty(noteTitle)) {
            if (TextUtils.isEmpty(firstParagraph)) {
                noteTitle = getString(R.string.note_default_pic);
            } else {
                noteTitle = firstParagraph.substring(0, Math.min(firstParagraph.length(), 15));
            }
        }
        if (TextUtils.isEmpty(noteTitle) && TextUtils.isEmpty(noteHtmlContent)) {
            ToastUtils.showWarning(getString(R.string.note_cannot_empty));
            savingDialog.dismiss();
            return;
        }

        NoteApi noteApi = SpaceSyncManager.getNoteApi(null);
        if (noteModel != null) {
            noteModel.title = noteTitle;
            noteModel.content = noteHtmlContent;
            noteModel.summary = summary;
            noteApi.updateNoteById(noteModel, new SDKListener<Long>() {
                @Override
                public void onSuccess(Long result) {
                    if (isFragmentValid()) {
                        DebugLog.debug("BaseFragment", "save note success");
                        // Only the forced path from the parse-error dialog uploads attachments
                        // here; a plain update shows a success toast. Both then return "filemap"
                        // and the modified flag to the caller and close the activity.
                        if (force) {
                            uploadAttachments(noteModel.getId());
                        } else {
                            ToastUtils.showInfo(getString(R.string.save_success));
                        }
                        Intent intent = new Intent();
                        intent.putExtra("filemap", imageUriMap);
                        intent.putExtra(NoteEditActivity.modifiedKey, true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        finishAndDismiss();
                    }
                }

                @Override
                public void onException(SdkException exception) {
                    finishAndDismiss();
                    DebugLog.error("alibiji", "update exception:" + exception);
                }
            });

        } else if (pendingImageUris != null && pendingImageUris.size() > 0) {

            // For a new note with images, the created model is kept and its id drives
            // uploadAttachments. That leads back to saveNote(false), which then takes the update
            // branch.
            noteApi.saveProjectNote(projectId, folderId, noteTitle,
                    noteHtmlContent, summary, false, new SDKListener<NoteModel>() {

                        @Override
                        public void onSuccess(NoteModel result) {
                            if (isFragmentValid()) {
                                DebugLog.debug("BaseFragment", "save note success" + result);
                                noteModel = result;
                                uploadAttachments(result.getId());
                            }
                        }

                        @Override
                        public void onException(SdkException exception) {
                            finishAndDismiss();
                        }
                    });
        } else {
            // A new note without pending images is created, and the activity closes as soon as
            // that succeeds.
            noteApi.saveProjectNote(projectId, folderId, noteTitle, noteHtmlContent, summary,
                    true, new SDKListener<NoteModel>() {

                        @Override
                        public void onSuccess(NoteModel result) {
                            if (isFragmentValid()) {
                                DebugLog.debug("BaseFragment", "save note success");
                                noteModel = result;
                                ToastUtils.showInfo(getString(R.string.save_success));
                                finishAndDismiss();
                            }
                        }

                        @Override
                        public void onException(SdkException exception) {
                            finishAndDismiss();

                        }
                    });


        }
    }

    @Override
    public void onSelectionChange() {

    }

    /**
     * Precondition: saveNote has already created savingDialog.
     */
    private void finishAndDismiss() {
        savingDialog.dismiss();
        getActivity().finish();
    }

    /**
     * Reconciles the note's stored files with the images now in the text, then uploads the rest.
     * With pending images, stored files whose localPath matches a pending path are kept and
     * dropped from the upload list, other files are deleted, and what remains is uploaded so that
     * SaveFilesListener re-enters saveNote. If nothing remains, saveNote(false) runs directly.
     * Without pending images, every stored file is deleted before saveNote(false).
     */
    private void uploadAttachments(final long noteId) {
        if (pendingImageUris != null && pendingImageUris.size() > 0) {
            // This is an alias of the same list, not a copy, so removals below also shrink
            // pendingImageUris.
            final List<Uri> pendingImageUrisOld = pendingImageUris;
            final List<String> paths = new ArrayList<String>();
            for (Uri uri : pendingImageUris) {
                paths.add(uri.toString().replace("file://", "").trim());
            }
            DebugLog.debug("alibiji", "lists :" + paths);
            final List<NoteResource> resources = new ArrayList<NoteResource>();
            SpaceSyncManager.getFileApi(null).queryMineFileById("NOTE", noteId, new SDKListener<List<FileModel>>() {
                @Override
                public void onSuccess(List<FileModel> result) {
                    if (result != null && result.size() > 0) {
                        for (FileModel fileModel : result) {
                            DebugLog.debug("alibiji", "local url:" + fileModel.localPath);
                            if (paths.contains(fileModel.localPath)) {
                                DebugLog.debug("alibiji", "contains!!!!!!!!!!!!!!!!!!!!!!");
                                if (TextUtils.isEmpty(fileModel.downloadUrl)) {
                                }
                                // The index steps back after each removal so that the element
                                // shifted into slot i is checked too; every entry with that path
                                // is removed.
                                for (int i = 0; i < pendingImageUrisOld.size(); i++) {
                                    if (pendingImageUrisOld.get(i).toString().replace("file://", "").equals(fileModel.localPath)) {
                                        pendingImageUrisOld.remove(i);
                                        i--;
                                    }
                                }
                            } else {
                                SpaceSyncManager.getFileApi(null).deleteFile(fileModel);
                            }
                        }
                    }
                    if (pendingImageUrisOld.size() > 0) {
                        try {
                            UploadStore.getInstance().uploadFiles(noteId, pendingImageUrisOld, resources,
                                    projectId, uploadListener);

                        } catch (SdkException e) {
                            DebugLog.error("save upload file error", e);
                            finishAndDismiss();
                        }
                    } else {
                        saveNote(false);
                    }
                }

                @Override
                public void onException(SdkException exception) {
                    // If the file query fails, every pending image is uploaded without the
                    // stored-file check.
                    if (pendingImageUris != null && pendingImageUris.size() > 0) {
                        FileModel fileModel = new FileModel();
                        fileModel.bizType = "NOTE";
                        fileModel.bizId = noteId;
                        try {
                            UploadStore.getInstance().uploadFiles(
                                    noteId, pendingImageUris, null, projectId, uploadListener);
                        } catch (SdkException e) {
                            DebugLog.error("save upload file error", e);
                            finishAndDismiss();
                        }
                    } else {
                        saveNote(false);
                    }
                }
            });
        } else {
            SpaceSyncManager.getFileApi(null).queryMineFileById("NOTE", noteId, new SDKListener<List<FileModel>>() {
                @Override
                public void onSuccess(List<FileModel> result) {
                    if (result != null && result.size() > 0) {
                        for (FileModel fileModel : result) {
                            SpaceSyncManager.getFileApi(null).deleteFile(fileModel);
                        }
                    }
                    if (isFragmentValid()) {
                        saveNote(false);
                    }
                }

                @Override
                public void onException(SdkException exception) {
                    saveNote(false);
                }
            });
        }
    }

    /**
     * Tells taps from drags, where a move of more than 2dp between events marks a drag. On a tap's
     * ACTION_UP, the touch point, shifted by the scroll offset, is mapped to a text offset. The
     * movement method is then reset to ArrowKeyMovementMethod and the current selection set again.
     * It always returns false, so the EditText still handles the event itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float y = event.getY();
        // ScrollView中存在EditText时，触摸EditText，滑动时依然会触发
        // onTouch的MotionEvent.ACTION_UP
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = y;
        }
        // ACTION_DOWN is 0 and ACTION_UP is 1, so larger actions such as ACTION_MOVE (2) are
        // checked for movement.
        if (event.getAction() > MotionEvent.ACTION_UP) {// 判断是移动状态
            // 允许误差位扩大竖直滑动的误差,扩大了屏幕密度倍的误差,较为适合
            int dv = DimensionUtils.dip2px(getActivity(), 2);
            if (lastTouchY - y > dv || y - lastTouchY > dv) {
                touchMoved = true;
            }
        }
        // Updated on every event, so the threshold applies between consecutive events rather than
        // from the first touch.
        lastTouchY = y;
        if (event.getAction() == MotionEvent.ACTION_UP && touchMoved == false) {
            TextView widget = (TextView) v;
            Layout layout = widget.getLayout();
            int x = (int) event.getX();
            int y2 = (int) event.getY();

            x += widget.getScrollX();
            y2 += widget.getScrollY();

            if (layout != null) {
                int line = layout.getLineForVertical(y2);
                int off = layout.getOffsetForHorizontal(line, x);
                Spannable buffer = contentEdit.getText();
                if (buffer != null) {
                    NoteImageSpan[] links = buffer.getSpans(off, off, NoteImageSpan.class);
                    contentEdit.setMovementMethod(ArrowKeyMovementMethod.getInstance());
                    // 保存光标位置
                    int selectionStart = contentEdit.getSelectionStart();
                    // Re-applies the selection only when both ends are valid and in order, keeping
                    // the cursor where it was after the movement method change.
                    if (selectionStart >= 0 && contentEdit.getSelectionEnd() >= selectionStart) {
                        contentEdit.setSelection(selectionStart, contentEdit.getSelectionEnd());
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Cleared at the end of a drag so the next gesture starts as a tap.
            touchMoved = false;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The next button is enabled by any typing in a new note, or after the first real change in
     * edit mode, as long as the title or content is non-empty. Because afterTextChanged sets
     * textChanged only after this runs, a change made while loading with textChanged cleared
     * leaves the button disabled.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if ((textChanged || !isEditMode) && !isContentEmpty()) {
            canSubmit = true;
            editActivity.setNextEnabled(true);
            editActivity.setNextLeftDrawable(getResources().getDrawable(R.drawable.alm_btn_done));
        } else {
            editActivity.setNextEnabled(false);
            editActivity.setNextLeftDrawable(getResources().getDrawable(R.drawable.btn_done_disable));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Set after each change and read by the next onTextChanged.
        textChanged = true;

    }

    /**
     * True only when both fields exist and both are empty, so it returns false before bindViews
     * has run.
     */
    public boolean isContentEmpty() {
        return titleEdit != null && contentEdit != null
                && TextUtils.isEmpty(titleEdit.getText())
                && TextUtils.isEmpty(contentEdit.getText());
    }

    /**
     * Same rule as onTextChanged, but using canSubmit, which the parse-error dialog can clear.
     */
    public boolean isSaveEnabled() {
        return (canSubmit || !isEditMode) && !isContentEmpty();
    }

    /**
     * Hides the keyboard for both fields; any error from the input manager is swallowed.
     */
    public void hideSoftInput() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                try {
                    imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                } catch (Throwable e) {

                }
            }
        }
    }

    /**
     * Receives what = 1 from the resize listener, with arg1 2 for a shrinking layout and 1
     * otherwise.
     */
    class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 1) {

                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Handles SDK events only while the fragment is resumed, and ignores "big_UploadFile". For
     * "big_DownloadFile", status 1 inserts the downloaded file's local path into the HTML and
     * status 2 shows a load error. For "big_SyncNote", status 1 re-reads the note by local id,
     * refills title and content, and downloads or inserts each attached file. Any other status
     * dismisses a showing loading dialog with an error toast.
     */
    private EventListener syncEventListener = new EventListener() {
        @Override
        public void onEvent(EventMessage msg) {
            if (!isResumed()) {
                return;
            }
            if (msg == null || !msg.eventName.equals("big_SyncNote")) {
                if (msg != null && msg.eventName.equals("big_UploadFile")) {
                    return;
                } else if (msg != null && msg.eventName.equals("big_DownloadFile")) {
                    if (msg.status == 1) {
                        FileModel fileModel = (FileModel) msg.data;
                        if (fileModel == null || TextUtils.isEmpty(fileModel.localPath)) {
                            return;
                        }
                        insertDownloadedImage(fileModel.fileId, fileModel.localPath);
                    } else if (msg.status == 2) {
                        ToastUtils.showError(getString(R.string.img_load_failed));
                    }
                } else {
                    return;
                }
            } else {
                if (msg.status == 1) {
                    if (noteModel == null) {
                        return;
                    }
                    NoteApi api = SpaceSyncManager.getNoteApi(null);
                    // The query result replaces noteModel, and textChanged is cleared so the
                    // refill does not enable the next button. loadingDialog is dismissed here only
                    // when the content is empty; otherwise LoadContentTask dismisses it.
                    api.queryNoteById(noteModel.id, new SDKListener<NoteModel>() {
                        @Override
                        public void onSuccess(NoteModel result) {
                            if (isFragmentValid()) {
                                noteModel = result;
                                if (noteModel != null) {
                                    textChanged = false;
                                    titleEdit.setText(noteModel.title);
                                    if (!TextUtils.isEmpty(noteModel.content)) {
                                        String html = noteModel.content;
                                        new LoadContentTask().execute(html.replaceAll("\ufffc", ""));
                                    } else {
                                        loadingDialog.dismiss();
                                    }
                                    if (noteModel.files != null && noteModel.files.size() > 0) {
                                        for (FileModel fileModel : noteModel.files) {
                                            if (TextUtils.isEmpty(fileModel.localPath)) {
                                                // A finished download arrives as a
                                                // "big_DownloadFile" event, which comes back to this
                                                // listener and calls insertDownloadedImage.
                                                UploadStore.getInstance().downloadFile(noteModel.accountName, fileModel.downloadUrl,
                                                        fileModel.fileName, projectId, fileModel.fileId, "NOTE");
                                            } else {
                                                insertDownloadedImage(fileModel.fileId, fileModel.localPath);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onException(SdkException exception) {
                            loadingDialog.dismiss();
                        }
                    });
                    DebugLog.debug("alibiji", "sync successed");
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        ToastUtils.showInfo(getString(R.string.loading_error));
                    }
                }
            }
        }
    };

    /**
     * Upload completion callback: calls saveNote(false) whether or not models came back. Because
     * noteModel is set by then, the note is updated with the current content and the activity
     * closes.
     */
    class SaveFilesListener extends UploadCallback {
        @Override
        public void onSuccess(List<FileModel> fileModels) {
            super.onSuccess(fileModels);
            DebugLog.debug("alibiji", "success save files" + fileModels);
            if (fileModels != null) {
                saveNote(false);
            } else {
                saveNote(false);
            }
        }
    }


    /**
     * Turns note HTML into a Spanned in the background and shows it on the main thread.
     */
    private class LoadContentTask extends AsyncTask<String, String, Spanned> {

        @Override
        protected Spanned doInBackground(String... text) {
            return parseHtmlContent(text);
        }

        @Override
        protected void onPostExecute(Spanned result) {
            showParsedContent(result);
        }

        // 解析html文本
        protected Spanned parseHtmlContent(String... text) {
            Spanned styled = null;
            // Needs at least one argument and a non-null noteModel; otherwise it returns null and
            // showParsedContent does nothing. If NoteHtml.fromHtml throws, plain Html.fromHtml is
            // used and hasParseError is set, which later makes saveNote ask before saving.
            if (text.length >= 1 && noteModel != null) {
                String content = SymbolUtils.parseSpeacilSymbols(text[0]);
                try {
                    styled = NoteHtml.fromHtml(content, getActivity(), noteModel, getMaxImageWidth());
                } catch (Exception e) {
                    hasParseError = true;
                    styled = Html.fromHtml(content);
                }
            }

            return styled;
        }

        protected void showParsedContent(Spanned result) {
            if (contentEdit == null || result == null) {
                return;
            }
            // 需要重新监听内容变化
            textChanged = false;
            // The parse-error warning toast appears at most once per fragment. setText then
            // replaces all content, and the loading dialog is dismissed.
            if (hasParseError && !warningShown) {
                warningShown = true;
                ToastUtils.showWarning(getString(R.string.edit_may_error));
            }
            contentEdit.setText(result);
            loadingDialog.dismiss();
        }
    }
}

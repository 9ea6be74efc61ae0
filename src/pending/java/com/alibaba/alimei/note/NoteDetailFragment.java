/*
 * Shows one note read-only. The note from the arguments is re-queried by id, its header (subject,
 * creator, time, avatar) is bound into views, and its HTML body is sanitized, rewritten so inline
 * images point at local files, and loaded into a WebView that carries the title view. When the
 * queried note has no body, a detail sync starts; its result comes back as an event to the
 * listener registered in onActivityCreated, which queries the note again. Image downloads also
 * report back through events, and the body is reloaded once an img android-uri changes. The
 * fragment can also delete the note or move it to another folder, and it reports loading state to
 * an optional listener.
 */
package com.alibaba.alimei.note;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.alimei.activity.BaseFragment;
import com.alibaba.alimei.base.util.DateFormats;
import com.alibaba.alimei.big.SpaceSyncManager;
import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.big.model.FolderModel;
import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.disk.UploadStore;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.utils.DensityUtils;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import com.alibaba.alimei.sdk.utils.ReflectionUtils;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.alimei.widget.mail.TitleBarJsConfig;
import com.alibaba.alimei.widget.mail.TitleBarWebView;
import com.alibaba.cloudmail.R;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.safety.Whitelist;

public class NoteDetailFragment extends BaseFragment {

    /**
     * Set in onAttach. loadContent reads display metrics from it and setupWebView reads the
     * package manager from it, so setupWebView needs the fragment to be attached first.
     */
    private Activity activity;

    private TextView subjectView;
    private View senderLayout;
    private AvatarImageView avatarView;
    private TextView senderView;
    private TextView timeView;
    /**
     * destroyWebView destroys this view and sets the field to null, so the lifecycle methods check
     * it for null before use.
     */
    private TitleBarWebView contentWebView;
    private View loadingProgressView;
    private View loadingErrorView;

    /**
     * Starts as the copy read from the arguments and is replaced by each query result;
     * replaceImageUri also rewrites its content in place.
     */
    private NoteModel note;
    private ProjectModel project;
    private FolderModel folder;

    /**
     * When empty, bindHeader hides the sender row; the same value is passed as the account name to
     * downloads, syncs, folder lookup and moves.
     */
    private String accountName;

    private OnNoteDetailFragmentListener listener;

    /**
     * Used only by the big_SyncNote success path. Unlike queryNote's callback, it does not call
     * bindHeader, so the sender and time rows are left as they were.
     */
    SDKListener<NoteModel> noteListener = new SDKListener<NoteModel>() {

        @Override
        public void onSuccess(final NoteModel result) {
            onNoteLoaded(result);
        }

        // Replaces note and shows its subject and body, then hides the spinner. It then walks the
        // files: a file without a local path starts a download, and a file with one gets its img
        // android-uri rewritten. A second loadContent runs only when at least one rewrite changed
        // the HTML.
        void onNoteLoaded(NoteModel result) {
            note = result;
            if (note != null) {
                subjectView.setText(note.subject);

                // The body is loaded before the image loop so the note shows at once; the loop may
                // then cause one more load.
                loadContent();
                setLoadingState(false, false);

                // 检查图片
                if (note.files != null && note.files.size() > 0) {
                    boolean reloadContent = false;
                    for (FileModel file : note.files) {
                        // A finished download arrives as a big_DownloadFile event, and
                        // syncEventListener then rewrites and reloads the body.
                        if (TextUtils.isEmpty(file.localPath)) {
                            // 下载
                            UploadStore.getInstance().download(note.spaceId,
                                    file.fileId, file.name, accountName,
                                    file.contentId, "NOTE");
                        } else {
                            // replaceImageUri returns true only if some img tag got a new
                            // android-uri; reloadContent latches the first true, so later false
                            // results cannot clear it.
                            boolean temp = replaceImageUri(file.contentId, file.localPath);
                            if (!reloadContent && temp) {
                                reloadContent = true;
                            }
                        }
                    }

                    if (reloadContent) {
                        // 如果图片uri改变，就要重新加载
                        loadContent();
                    }
                }
            }
        }

        @Override
        public void onException(final SdkException exception) {
            setLoadingState(false, true);
        }
    };

    /**
     * Registered for three event types in onActivityCreated and removed in onDestroy. Events that
     * arrive while the fragment is not resumed are ignored and never replayed.
     */
    private EventListener syncEventListener = new EventListener() {

        @Override
        public void onEvent(EventMessage eventMessage) {
            if (!isResumed()) {
                return;
            }

            // For both sync and download events, status 1 is handled as success and 2 as failure;
            // other statuses do nothing. A successful sync reads the note again by id through
            // noteListener.
            if (eventMessage != null && eventMessage.eventType.equals("big_SyncNote")) {
                if (eventMessage.status == 1) {
                    SpaceSyncManager.getNoteApi(null)
                            .queryNoteById(note.id, noteListener);
                } else if (eventMessage.status == 2) {
                    setLoadingState(false, true);
                }
            } else if (eventMessage != null && eventMessage.eventType.equals("big_UploadFile")) {

            }else if (eventMessage != null && eventMessage.eventType.equals("big_DownloadFile")) {
                if (eventMessage.status == 1) {
                    // 下载附件成功
                    boolean reloadContent = false;
                    // The event data is cast to FileModel. A null file, or one without a local
                    // path, leaves the body untouched.
                    FileModel file = (FileModel) eventMessage.data;
                    if (file != null && !TextUtils.isEmpty(file.localPath)) {
                        boolean temp = replaceImageUri(file.contentId, file.localPath);
                        if (!reloadContent && temp) {
                            reloadContent = true;
                        }
                    }

                    if (reloadContent) {
                        // 如果图片uri改变，就要重新加载
                        loadContent();
                    }
                } else if (eventMessage.status == 2) {
                    ToastUtils.showToast(getString(R.string.img_load_failed));
                }
            }
        }
    };

    public void setListener(OnNoteDetailFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the three models as parcelables under the keys that readArguments reads back in
     * onCreate. Any of them may be null.
     */
    public static NoteDetailFragment newInstance(
            NoteModel note,
            ProjectModel project,
            FolderModel folder) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_node_Model", note);
        arguments.putParcelable("key_project_Model", project);
        arguments.putParcelable("key_folder_Model", folder);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    /**
     * With no arguments the host activity is finished. Otherwise each model is read only if its
     * key is present, so an absent key leaves that field null.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            if (args.containsKey("key_node_Model")) {
                note = args.getParcelable("key_node_Model");
            }

            if (args.containsKey("key_project_Model")) {
                project = args.getParcelable("key_project_Model");
            }

            if (args.containsKey("key_folder_Model")) {
                folder = args.getParcelable("key_folder_Model");
            }
        }
    }

    public NoteModel getNote() {
        return note;
    }

    public ProjectModel getProject() {
        return project;
    }

    public FolderModel getFolder() {
        return folder;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The title layout is inflated without a parent because it is handed to the WebView as its
        // embedded title bar instead of being added to the view tree.
        View view = inflater.inflate(R.layout.note_detail, container, false);
        View titleView = inflater.inflate(R.layout.note_detail_title, null, false);
        // A WebView kept from an earlier view creation is destroyed before the field points at the
        // new one.
        destroyWebView();
        contentWebView = (TitleBarWebView) retrieveView(view, R.id.message_content);
        contentWebView.setEmbeddedTitleBarCompat(titleView);

        subjectView = (TextView) retrieveView(view, R.id.subject);
        senderLayout = retrieveView(view, R.id.ll_sender);
        avatarView = (AvatarImageView) retrieveView(view, R.id.badge);
        senderView = (TextView) retrieveView(view, R.id.senderTx);
        timeView = (TextView) retrieveView(view, R.id.timeTx);
        loadingProgressView = retrieveView(view, R.id.loading_progress_container);
        loadingErrorView = retrieveView(view, R.id.loading_error_container);
        // Tapping the error view retries the load through onClick.
        loadingErrorView.setOnClickListener(this);

        setupWebView();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is registered before loadNote starts the query, so a sync started from the
        // query callback can report back.
        AlimeiSdk.getEventCenter().registerEventListener(syncEventListener, "big_SyncNote", "big_UploadFile", "big_DownloadFile");
        loadNote(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (contentWebView != null) {
            contentWebView.onResume();
            contentWebView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers applies to every WebView in the process, which is why onResume pairs it with
        // resumeTimers.
        if (contentWebView != null) {
            contentWebView.onPause();
            contentWebView.pauseTimers();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlimeiSdk.getEventCenter().unregisterEventListener(syncEventListener);
        destroyWebView();
    }

    /**
     * Parses note.content with Jsoup and, for each img whose src contains fileName, sets
     * android-uri to lastUri when it differs. It returns true if any tag changed. Jsoup attr
     * returns an empty string for a missing attribute, so an img without android-uri also gets
     * one. Example: contentId abc and path /p.png turn <img src="cid:abc"> into one with
     * android-uri="/p.png" and return true; a repeat call returns false. Whenever an img is
     * present, note.content is re-serialized even if nothing changed. Exceptions are swallowed and
     * the flag as set so far is returned.
     */
    private boolean replaceImageUri(String fileName, String lastUri) {
        boolean update = false;
        if (note != null && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(lastUri)) {
            String content = note.content;
            Document document;

            try {
                if (!TextUtils.isEmpty(content) && content.contains("<img")) {
                    document = Jsoup.parse(content);
                    Elements es = document.getElementsByTag("img");
                    for (Element e : es) {
                        if (e.attr("src").contains(fileName) && e.attr("android-uri") != null && !e.attr("android-uri").equals(lastUri)) {
                            e.removeAttr("android-uri");
                            e.attr("android-uri", lastUri);
                            update = true;
                        }
                    }
                    note.content = document.html();
                }
            } catch (Exception ex) {
            }
        }
        return update;
    }

    /**
     * Both branches set the spinner and query the note. With cached content, bindHeader runs first
     * so the subject and sender show during the query; force, a null note or null content skip
     * only that early bind.
     */
    public void loadNote(boolean force) {
        if (note == null || note.content == null || force) {
            setLoadingState(true, false);
            queryNote();
        } else {
            bindHeader();
            setLoadingState(true, false);
            queryNote();
        }
    }

    /**
     * A note already in the recycle folder (matched by either of the two names) is deleted by id,
     * and success finishes the activity. Any other note is moved: the recycle folder is looked up
     * by name, and moveNote runs with isDel true on the first folder returned.
     */
    public void deleteNote() {
        if (folder != null && ("#recycle".equals(folder.name)
                || "已删除".equals(folder.name))
                ) {
            SpaceSyncManager.getNoteApi(null)
                    .deleteNoteById(note.getId(), new SDKListener<Integer>() {
                        @Override
                        public void onSuccess(final Integer tag) {
                            ToastUtils.showMessage(getString(R.string.delete_note_success));
                            getActivity().finish();
                        }

                        @Override
                        public void onException(final SdkException exception) {
                            ToastUtils.showMessage(getString(R.string.delete_note_failed));
                        }
                    });
        } else {
            // 添加到已删除'.#recycle'
            SpaceSyncManager.getFolderApi(null)
                    .queryFolderByName("#recycle", 2, accountName, new SDKListener<List<FolderModel>>() {
                        @Override
                        public void onSuccess(final List<FolderModel> result) {
                            moveNote(result.get(0), true);
                        }

                        @Override
                        public void onException(final SdkException exception) {

                        }
                    });
        }
    }

    /**
     * A note with a server id is moved through moveNotesFolder. A note with only a local id above
     * zero gets a new folderId and is updated locally. The first callback finishes the activity
     * only when the returned value is positive, while the second finishes on every success.
     * Failures are ignored and the screen stays open, and a note with neither id triggers no call.
     */
    public void moveNote(FolderModel folder, final boolean isDel) {
        final String defaultAccount = AlimeiSdk.getAccountApi().getDefaultAccountName();
        SDKListener<Integer> mCallback = new SDKListener<Integer>() {
            @Override
            public void onSuccess(final Integer tag) {
                if (tag != null && tag > 0) {
                    if (isDel) {
                        //  情况不是彻底删除，添加到已删除'.#recycle'
                        ToastUtils.showMessage(getString(R.string.delete_note_failed));
                    } else {
                        ToastUtils.showMessage(getString(R.string.move_notebook_success));
                    }
                    getActivity().finish();
                }
            }

            @Override
            public void onException(final SdkException exception) {

            }
        };

        if (note != null && !TextUtils.isEmpty(note.serverId)) {
            SpaceSyncManager.getNoteApi(defaultAccount)
                    .moveNotesFolder(accountName, note.serverId, folder.id, mCallback);
        } else if (note != null && note.getId() > 0) {
            // 发送请求
            note.folderId = folder.id;
            SpaceSyncManager.getNoteApi(defaultAccount)
                    .updateNoteById(note, new SDKListener<Long>() {
                        @Override
                        public void onSuccess(final Long tag) {
                            if (isDel) {
                                //  情况不是彻底删除，添加到已删除'.#recycle'
                                ToastUtils.showMessage(getString(R.string.delete_note_failed));
                                getActivity().finish();
                            } else {
                                ToastUtils.showMessage(getString(R.string.move_notebook_success));
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onException(final SdkException exception) {

                        }
                    });
        }
    }

    /**
     * Reads the note by local id. The result replaces note and the header is rebound. Empty
     * content means the body has not been fetched: the spinner stays and syncNote requests it,
     * with the outcome arriving as a big_SyncNote event. Otherwise the body is shown and missing
     * images are downloaded. A null note finishes the activity instead.
     */
    private void queryNote() {
        if (note == null) {
            getActivity().finish();
            return;
        }
        final String defaultAccount = AlimeiSdk.getAccountApi().getDefaultAccountName();
        SDKListener<NoteModel> noteCallback = new SDKListener<NoteModel>() {
            @Override
            public void onSuccess(final NoteModel tag) {
                note = tag;
                bindHeader();
                if (TextUtils.isEmpty(note.content)) {
                    setLoadingState(true, false);
                    syncNote();
                } else {
                    setLoadingState(false, false);
                    showContent();
                }
            }

            @Override
            public void onException(final SdkException exception) {
                setLoadingState(false, true);
            }
        };

        SpaceSyncManager.getNoteApi(defaultAccount)
                .queryNoteById(note.id, noteCallback);
    }

    /**
     * No listener is passed; the result reaches syncEventListener only as a big_SyncNote event.
     */
    private void syncNote() {
        String defaultAccount = AlimeiSdk.getAccountApi().getDefaultAccountName();
        SpaceSyncManager.getNoteApi(defaultAccount)
                .syncNoteDetail(note.serverId, accountName, null);
    }

    private void bindHeader() {
        subjectView.setText(note.subject);
        if (TextUtils.isEmpty(accountName)) {
            senderLayout.setVisibility(View.GONE);
        } else {
            senderLayout.setVisibility(View.VISIBLE);
            senderView.setText(note.creator);
            timeView.setText(DateFormats.formatDateTime(getActivity(), note.time));
            avatarView.loadAvatar(note.creator, note.creatorName);
        }
    }

    private void showContent() {
        loadContent();
        downloadAttachments();
    }

    /**
     * The body is built in a fixed order: sanitize, format, remove U+FFFC characters, then
     * collapse each src="…" that is later followed by android-uri="…" into src set to the
     * android-uri value, and finally swap cid: references for file URIs. Rewriting after
     * sanitizing matters because the cleaner keeps only cid and data sources besides the relaxed
     * defaults. Example: <img src="cid:a" class="x" android-uri="/p.png"> becomes <img
     * src="/p.png">, and the attributes in between are dropped too.
     */
    private void loadContent() {
        String content = EmailDataFormat.formatContent(
                sanitizeContent(note.content));
        // 删除多余字符串，空字符
        content = content.replaceAll("\ufffc", "");
        //处理Note的variable标签
        content = content.replaceAll("src=\"([^\"]+)\"(.*?)(?=android-uri)android-uri=\"([^\"]+)\"", "src=\"$3\"");
        content = resolveInlineImages(note, content);
        TitleBarJsConfig jsConfig = new TitleBarJsConfig();
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 平台宽度
            jsConfig.pageWidth = dm.widthPixels / dm.scaledDensity;
            // 字体大小
            jsConfig.fontSize = (18 * dm.scaledDensity) / dm.density;
        }

        contentWebView.loadContent(content, content, jsConfig);
    }

    /**
     * Null or empty input is returned unchanged. Otherwise Jsoup cleans the HTML against the
     * relaxed whitelist plus font, hr and center tags, style/class/align on every tag, font
     * attributes, android-uri on img, and cid/data as allowed img src schemes. Anything outside
     * this, such as script tags or event-handler attributes, is removed, and the result is the
     * body HTML.
     */
    private static String sanitizeContent(String html) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }
        Whitelist whitelist = Whitelist.relaxed()
                .addTags("font", "hr", "center")
                .addAttributes(":all", "style", "class", "align")
                .addAttributes("font", "color", "size", "face")
                .addAttributes("img", "android-uri")
                .addProtocols("img", "src", "cid", "data");
        return Jsoup.clean(html, whitelist);
    }

    private String resolveInlineImages(final NoteModel note, String content) {
        String newContent = content;
        try {
            if (null == note) {
                return content;
            }

            if (null == note.files || note.files.size() <= 0) {
                return content;
            }

            if (TextUtils.isEmpty(content)) {
                return content;
            }

            for (FileModel e : note.files) {
                if (TextUtils.isEmpty(e.localPath)) {
                    continue;
                }

                if (TextUtils.isEmpty(e.contentId)) {
                    continue;
                }

                File attachmentFile;
                attachmentFile = new File(e.localPath);
                Uri uri = Uri.fromFile(attachmentFile);
                newContent = newContent.replace("cid:" + e.contentId, uri.toString());
            }

            return newContent;
        } catch (Exception ex) {
        }

        return newContent;
    }

    /**
     * Runs the same download-or-rewrite loop as noteListener; it reloads the body at most once,
     * after the loop.
     */
    private void downloadAttachments() {
        if (note.files != null && note.files.size() > 0) {
            boolean reloadContent = false;
            for (FileModel file : note.files) {
                if (TextUtils.isEmpty(file.localPath)) {
                    // 下载
                    UploadStore.getInstance().download(note.spaceId,
                            file.fileId, file.name, accountName,
                            file.contentId, "NOTE");
                } else {
                    boolean temp = replaceImageUri(file.contentId, file.localPath);
                    if (!reloadContent && temp) {
                        reloadContent = true;
                    }
                }
            }

            if (reloadContent) {
                // 如果图片uri改变，就要重新加载
                loadContent();
            }
        }
    }

    /**
     * succeed controls the progress view and showError the error view. The listener receives true
     * whenever no error is shown, including while the load is still running.
     */
    private void setLoadingState(boolean succeed, boolean showError) {
        setViewVisible(loadingProgressView, succeed);
        setViewVisible(loadingErrorView, showError);

        if (listener != null) {
            listener.onLoadingStateChanged(!showError);
        }
    }

    private void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void destroyWebView() {
        if (contentWebView != null) {
            contentWebView.destroy();
            contentWebView = null;
        }
    }

    /**
     * Turns on zoom with built-in controls. Through reflection, it hides the on-screen zoom
     * buttons on API levels above 10 when the device supports multitouch. JavaScript is on and the
     * WebView itself is exposed to page scripts as App. It needs activity, which onAttach sets.
     */
    @SuppressLint("NewApi")
    private void setupWebView() {
        WebSettings webSettings = contentWebView.getSettings();
        boolean supportsMultiTouch = this.activity.getApplicationContext()
                .getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);

        webSettings.setUseWideViewPort(true);

        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel > 10) {
            ReflectionUtils.invokeMethod(WebSettings.class, webSettings,
                    "setDisplayZoomControls",
                    new Class[]{boolean.class},
                    new Object[]{!supportsMultiTouch});
        }

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        contentWebView.setWebViewClient(new NoteWebViewClient());
        webSettings.setJavaScriptEnabled(true);

        contentWebView.addJavascriptInterface(contentWebView, "App");
        webSettings.setUseWideViewPort(true);
        //关闭密码暴露，以避免密码泄露
        webSettings.setSavePassword(false);

        //开启自动加载图片
        webSettings.setLoadsImagesAutomatically(true);

        if (DensityUtils.getSdkInt() > 9) {
            contentWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_error_container:
                // A retry calls syncNote directly, and the result arrives as a big_SyncNote event
                // rather than through queryNote.
                setLoadingState(true, false);
                syncNote();
                break;
        }
    }

    /**
     * Returning true from shouldOverrideUrlLoading keeps the WebView from navigating, so tapped
     * links load nothing.
     */
    private class NoteWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Request code 1002 brings back the chosen folder under extra_folder, which moveNote then uses
     * with isDel false. A null Intent is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null == data) {
            return;
        }

        switch (requestCode) {
            case 1002:
                // move note
                FolderModel folder = data.getParcelableExtra("extra_folder");
                if (folder != null) {
                    moveNote(folder, false);
                } else {
                    ToastUtils.showMessage(getString(R.string.move_note_failed));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Told after every loading-state change whether the error view is hidden.
     */
    public interface OnNoteDetailFragmentListener {

        void onLoadingStateChanged(boolean succeed);

    }
}

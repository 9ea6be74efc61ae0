/*
 * Shows one note: it reads the note, project and folder from the fragment arguments, queries the
 * note by id, and renders its HTML body in a TitleBarWebView. If the stored body is empty, it
 * starts a server sync, and the big_SyncNote event re-queries through the noteCallback field. Body
 * images are bound to downloaded files in two ways. updateImageLocalUri writes android-uri
 * attributes into note.bodyHtml, and big_DownloadFile events run it for each finished download.
 * renderHtml then turns those attributes and any cid: references into local paths. Edit and delete
 * sit in a popup menu. Delete moves the note to the recycle folder, or removes it for good if it
 * is already there.
 */
package com.alibaba.alimei.noteinterface.impl.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util3.DateFormatter2;
import app.util2.ToastUtils2;

import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.big.model.FolderModel;
import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.noteinterface.impl.activity.NoteEditActivity;
import com.alibaba.alimei.noteinterface.impl.fragment.base.BaseNoteFragment;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.mail.base.popup.MenuPopupWindow;

import app.mail.render.RingConfig;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import htmltools.AddressParser;

import java.io.File;
import java.util.Arrays;
import java.util.List;


import web.BaseWebViewClient;


import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.alibaba.alimei.big.AlimeiBig;

import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;

import app.event.EventMessage;
import app.event.EventListener;

/**
 * 描述：笔记详情页的fragment
 */
public class NoteDetailFragment extends BaseNoteFragment implements View.OnClickListener {
    /**
     * Comes from the arguments and is replaced by every successful query. Its bodyHtml is
     * rewritten in place by updateImageLocalUri, so each later renderHtml sees the rewritten tags.
     */
    private NoteModel note;

    private FolderModel folder;
    private ProjectModel project;
    private Activity activity;
    private TextView titleView;

    private View authorContainer;

    private AvatarImageView avatarView;

    private TextView authorView;

    private TextView timeView;

    private View loadingView;
    private TitleBarWebView webView;
    private View retryView;
    /**
     * Passed to the download, sync, move and recycle-folder calls; while it is empty, updateHeader
     * hides the author row.
     */
    private String ownerName;
    /**
     * Optional; it is told !isError on every call to updateLoadingState, and a null value means no
     * one is told.
     */
    private LoadStateListener loadStateListener;
    /**
     * Used only by the sync-event path. Unlike the callback local to loadNoteDetail, it does not
     * check for an empty body: it renders and then walks the attachments. A null result leaves
     * every view, including the spinner, as it was.
     */
    ResultCallback<NoteModel> noteCallback = new ResultCallback<NoteModel>() {
        @Override
        public void onSuccess(NoteModel noteModel) {
            note = noteModel;
            if (note != null) {
                titleView.setText(note.subject);
                renderHtml();
                updateLoadingState(false, false);
                if (note.fileModels != null && note.fileModels.size() > 0) {
                    boolean needReloadContent = false;
                    for (FileModel fileModel : note.fileModels) {
                        // An empty localUrl means the file is not on the device yet; its arrival
                        // comes back later as a big_DownloadFile event.
                        if (TextUtils.isEmpty(fileModel.localUrl)) {
                            AlimeiBig.getFileApi(null).download(note.noteId, fileModel.downloadId, fileModel.fileName, ownerName, fileModel.contentId, "NOTE");
                        } else { //下载好了 把内容修改掉
                            boolean needModify = updateImageLocalUri(fileModel.contentId, fileModel.localUrl);
                            // Once any file has changed a tag the flag stays true, so a single
                            // renderHtml covers all the changes made in this pass.
                            if (!needReloadContent) {
                                needReloadContent = needModify;
                            }
                        }
                    }
                    if (needReloadContent) {
                        renderHtml();
                    }

                }


            }
        }

        @Override
        public void onException(AlimeiSdkException e) {
            // Hides the spinner and shows the retry view; the listener is told the load failed.
            updateLoadingState(false, true);
        }
    };

    private EventListener syncEventListener = new EventListener() {
        @Override
        public void onEvent(EventMessage event) {
            // Events that arrive while the fragment is not resumed are dropped and are not
            // replayed on resume.
            if (!isResumed()) {
                return;
            }
            // Status 1 queries the note again through noteCallback, and status 2 shows the retry
            // view; no other status changes anything.
            if (event != null && event.action.equals("big_SyncNote")) {
                if (event.status == 1) {
                    AlimeiBig.getNoteApi(null).queryNoteById(note.id, noteCallback);
                } else if (event.status == 2) {
                    updateLoadingState(false, true);
                }
            } else if (event != null && event.action.equals("big_UploadFile")) {
                // upload events need no handling here

            } else if (event != null && event.action.equals("big_DownloadFile")) {
                if (event.status == 1) {
                    // Only the file carried by the event is applied, and the page is re-rendered
                    // only if one of its img tags actually got a new android-uri.
                    FileModel fileModel = (FileModel) event.data;
                    boolean needReloadContent = false;
                    if (fileModel != null) {
                        if (!TextUtils.isEmpty(fileModel.localUrl)) {
                            boolean needModify = updateImageLocalUri(fileModel.contentId, fileModel.localUrl);
                            if (!needReloadContent) {
                                needReloadContent = needModify;
                            }
                        }
                    }
                    if (needReloadContent) {
                        renderHtml();
                    }

                } else if (event.status == 2) {
                    ToastUtils2.showShortToast(getActivity(), getString(StringRes.downloadFailed));
                }

            }

        }
    };

    @Override
    public void onAttach(Activity hostActivity) {
        super.onAttach(hostActivity);
        // Kept for setupWebView and renderHtml. setupWebView runs from createContentView, which
        // comes after onAttach, so the field is already set there.
        this.activity = hostActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so that note is filled in before onActivityCreated calls loadData.
        readArguments();
    }

    private String replaceCidWithLocalUris(NoteModel note, String html) {
        try {
            if (note != null && note.fileModels != null && note.fileModels.size() > 0 && !TextUtils.isEmpty(html)) {
                for (FileModel fileModel : note.fileModels) {
                    if (!TextUtils.isEmpty(fileModel.localUrl) && !TextUtils.isEmpty(fileModel.contentId)) {
                        Uri uri = Uri.fromFile(new File(fileModel.localUrl));
                        html = html.replace("cid:" + fileModel.contentId, uri.toString());

                    }
                }
            }
        } catch (Exception e) {

        }
        return html;
    }

    /**
     * Uses the same loop as noteCallback: it requests each missing file and rewrites tags for
     * files already present, then renders once if anything changed. note must be non-null.
     */
    private void downloadMissingAttachments() {
        if (note.fileModels != null && note.fileModels.size() > 0) {
            boolean needReloadContent = false;
            for (FileModel fileModel : note.fileModels) {
                if (TextUtils.isEmpty(fileModel.localUrl)) {
                    AlimeiBig.getFileApi(null).download(note.noteId, fileModel.downloadId, fileModel.fileName, ownerName, fileModel.contentId, "NOTE");
                } else {
                    boolean needModify = updateImageLocalUri(fileModel.contentId, fileModel.localUrl);
                    if (needReloadContent == false) {
                        needReloadContent = needModify;
                    }
                }
            }
            if (needReloadContent) {
                renderHtml();
            }
        }
    }

    /**
     * Destroys any earlier WebView before a new view is bound. Setting the field to null makes
     * onPause, onResume and onDestroy skip it.
     */
    private void destroyWebView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(LayoutRes.noteDetailFragment, container, false);
        final View headerView = inflater.inflate(LayoutRes.noteDetailHeader, null, false);

        destroyWebView();
        webView = (TitleBarWebView) findViewIn(view, IdRes.webView);
        webView.setEmbeddedTitleBarCompat(headerView);

        titleView = (TextView) findViewIn(view, IdRes.title);

        authorContainer = (View) findViewIn(view, IdRes.authorContainer);
        avatarView = (AvatarImageView) findViewIn(view, IdRes.avatar);
        authorView = (TextView) findViewIn(view, IdRes.author);
        timeView = (TextView) findViewIn(view, IdRes.time);

        loadingView = (View) findViewIn(view, IdRes.loading);
        retryView = (View) findViewIn(view, IdRes.retry);
        // A retry click goes to onClick, which syncs from the server instead of querying the local
        // copy again.
        retryView.setOnClickListener(this);

        // Needs activity, which onAttach has already set.
        setupWebView();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar();

        // Registered before the first load, so events caused by the sync it may start are not
        // missed; onDestroy removes the listener.
        AlimeiBig.getEventCenter().registerEventListener(syncEventListener, "big_SyncNote", "big_UploadFile", "big_DownloadFile");
        loadData(false);
    }

    /**
     * Both branches show the spinner and query the note. The second one, taken when the held note
     * already has a body and updateUI is false, also fills the header at once from that note.
     */
    public void loadData(boolean updateUI) {
        if (note == null || note.bodyHtml == null || updateUI) {
            updateLoadingState(true, false);
            loadNoteDetail();
        } else {
            updateHeader();
            updateLoadingState(true, false);
            loadNoteDetail();
        }
    }

    private void openEditor() {
        NoteEditActivity.start(getActivity(), getNote(), getProject(), getFolder(), true);
    }

    private void setupToolbar() {
        setLeftButton(StringRes.iconBack);
        setTitle(StringRes.noteDetailTitle);

        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        // Holds a single action, 12, with the more icon; the listener compares against the same id
        // before opening the popup.
        setOpsItems(Arrays.asList(
                MenuItem2.ofActionAndIcon(12, StringRes.iconMore)
        ), new MenuItemClickListener<View>() {
            @Override
            public void onMenuItemClick(MenuItem2 menuItem, View anchorView) {
                if (12 == menuItem.getAction()) {
                    showMoreMenu(anchorView);
                }
            }
        });
    }

    private void readArguments() {
        final Bundle bundle = getArguments();
        // Without arguments the host is closed. note stays null, so loadNoteDetail would close it
        // as well.
        if (bundle == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        // These keys must match the ones written by newInstance.
        if (bundle.containsKey("key_node_Model")) {
            note = bundle.getParcelable("key_node_Model");
        }

        if (bundle.containsKey("key_project_Model")) {
            project = bundle.getParcelable("key_project_Model");
        }

        if (bundle.containsKey("key_folder_Model")) {
            folder = bundle.getParcelable("key_folder_Model");
        }

    }

    private void loadNoteDetail() {

        if (note == null) {
            getActivity().finish();
            return;
        }

        String account = AlimeiBig.getAccountApi().getDefaultAccountName();

        // Shadows the noteCallback field. An empty body starts a sync and leaves the spinner up
        // until big_SyncNote arrives; otherwise it renders and fetches any missing attachments.
        ResultCallback<NoteModel> noteCallback = new ResultCallback<NoteModel>() {
            @Override
            public void onSuccess(NoteModel model) {
                note = model;
                updateHeader();
                if (TextUtils.isEmpty(model.bodyHtml)) {
                    updateLoadingState(true, false);
                    syncNote();
                } else {
                    updateLoadingState(false, false);
                    showContent();
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                updateLoadingState(false, true);
            }
        };

        AlimeiBig.getNoteApi(account).queryNoteById(note.id, noteCallback);
    }

    private void syncNote() {
        String account = AlimeiBig.getAccountApi().getDefaultAccountName();
        // No callback is given, so the only result of the sync is the big_SyncNote event handled
        // by syncEventListener.
        AlimeiBig.getNoteApi(account).syncNoteDetail(note.linkId, ownerName, null);
    }

    /**
     * Writes the three keys that readArguments reads; any of the models may be null.
     */
    public static NoteDetailFragment newInstance(NoteModel noteModel, ProjectModel projectModel, FolderModel folderModel) {
        final NoteDetailFragment fragment = new NoteDetailFragment();

        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_node_Model", noteModel);
        bundle.putParcelable("key_project_Model", projectModel);
        bundle.putParcelable("key_folder_Model", folderModel);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The two flags are independent. Example: (true, false) shows the spinner, hides retry and
     * reports success, so the listener hears false only while the retry view is showing.
     */
    private void updateLoadingState(boolean isLoading, boolean isError) {
        setViewVisible(loadingView, isLoading);
        setViewVisible(retryView, isError);

        if (loadStateListener != null) {
            loadStateListener.onLoadStateChanged(!isError);
        }
    }

    protected boolean isShowTitleBar() {

        return true;
    }

    /**
     * Edit is 7 and delete is 0; the click listener maps the same ids to openEditor and
     * deleteNote.
     */
    private void showMoreMenu(View anchorView) {
        MenuItem2 editMenu = MenuItem2.ofTitle(7, getString(StringRes.edit));
        MenuItem2 deleteMenu = MenuItem2.ofTitle(0, getString(StringRes.delete));

        MenuPopupWindow popupWindow = new MenuPopupWindow(getActivity());
        popupWindow.setItems(editMenu, deleteMenu);
        popupWindow.setOnMenuItemClickListener(new MenuItemClickListener<MenuPopupWindow>() {
            @Override
            public void onMenuItemClick(MenuItem2 menuItem, MenuPopupWindow menuPopupWindow) {
                int menuId = menuItem.getAction();
                if (7 == menuId) {
                    openEditor();

                } else if (menuId == 0) {
                    deleteNote();
                }
            }
        });
        popupWindow.showAnchoredTo(anchorView);
    }

    private void setViewVisible(View view, boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden view takes up no space.
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * shouldOverrideUrlLoading returns true for every URL, so tapping a link never navigates the
     * WebView away from the note.
     */
    private class NoteWebViewClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }

    @SuppressLint("NewApi")
    private void setupWebView() {
        final WebSettings set = webView.getSettings();
        // Devices with multitouch zoom by pinching and get no on-screen zoom buttons; other
        // devices get the buttons.
        boolean isDevice = activity.getApplicationContext()
                .getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        set.setUseWideViewPort(true);
        set.setDisplayZoomControls(!isDevice);
        set.setSupportZoom(true);
        set.setBuiltInZoomControls(true);

        webView.setWebViewClient(new NoteWebViewClient());
        set.setJavaScriptEnabled(true);
        // Exposes the TitleBarWebView object itself to page JavaScript under the name App.
        webView.addJavascriptInterface(webView, "App");

        set.setUseWideViewPort(true);
        set.setSavePassword(false);

        set.setLoadsImagesAutomatically(true);
        // The over-scroll mode is set only above Gingerbread.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    @Override
    public void onClick(View view) {
        // Retry syncs from the server and then waits for the big_SyncNote event, rather than
        // running loadNoteDetail again.
        if (view.getId() == IdRes.retry) {
            updateLoadingState(true, false);
            syncNote();
        }

    }

    /**
     * Renders first with whatever files are already local, then requests the rest, so the text
     * shows before the downloads finish.
     */
    private void showContent() {
        renderHtml();
        downloadMissingAttachments();

    }

    /**
     * 更新String里面的图片的localUri  在下载完成之后
     */
    private boolean updateImageLocalUri(String contentId, String localUri) {
        // Returns true only when some img tag gets a new android-uri, so calling it again with the
        // same path returns false and causes no extra render. Jsoup's attr returns "" for a
        // missing attribute, so a tag without one gets it added. Exceptions are swallowed and the
        // flag reached so far is returned.
        if (note == null || TextUtils.isEmpty(contentId) || TextUtils.isEmpty(localUri)) {
            return false;
        }
        String bodyHtmlString = note.bodyHtml;

        boolean needRenderHtml = false;

        try {
            if (!TextUtils.isEmpty(bodyHtmlString) && bodyHtmlString.contains("<img")) {
                Document doc = Jsoup.parse(bodyHtmlString);

                Elements imgElements = doc.getElementsByTag("img");

                for (Element imgElement : imgElements) {
                    // This is a substring match: every img whose src contains the contentId
                    // anywhere is updated.
                    if (imgElement.attr("src").contains(contentId)) {
                        //渲染时使用img的android-uri
                        if (imgElement.attr("android-uri") != null && !imgElement.attr("android-uri").equals(localUri)) {
                            imgElement.removeAttr("android-uri");
                            imgElement.attr("android-uri", localUri);
                            needRenderHtml = true;
                        }
                    }
                }
                // The serialized document is written back whenever the body contains "<img", even
                // if no tag changed.
                note.bodyHtml = doc.html();
            }
        } catch (Exception e) {

        }


        return needRenderHtml;
    }

    /**
     * Builds the display copy from formatHtml, with U+FFFC characters and scripts removed. The
     * regex then collapses src="X" up to a later android-uri="Y" in the same tag into src="Y",
     * dropping the attributes in between. Example: <img src="cid:a1" width="9"
     * android-uri="/sd/a.png"> becomes <img src="/sd/a.png">. This only happens when android-uri
     * comes after src.
     */
    private void renderHtml() {
        // the img src is replaced by its android-uri value
        String displayHtml = app.account.util.MailUtils.removeScripts(AddressParser.formatHtml(note.bodyHtml)
                .replaceAll("\ufffc", ""))
                .replaceAll("src=\"([^\"]+)\"([^>]*?)(?=android-uri)android-uri=\"([^\"]+)\"", "src=\"$3\"");
        // Catches cid: references that have no android-uri yet but whose file is already local.
        displayHtml = replaceCidWithLocalUris(note, displayHtml);

        RingConfig webRenderConfig = new RingConfig();
        // Without an activity the RingConfig keeps its defaults.
        if (activity != null) {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Example: 1080 px wide with scaledDensity 3 gives sweepAngle 360. strokeWidth is 18
            // when the font scale is 1; with scaledDensity 3.3 and density 3 it is 19.8.
            webRenderConfig.sweepAngle = ((float) displayMetrics.widthPixels) / displayMetrics.scaledDensity;
            webRenderConfig.strokeWidth = 18 * displayMetrics.scaledDensity / displayMetrics.density;
        }
        webView.loadMailBody(displayHtml, displayHtml, webRenderConfig);
    }

    private void updateHeader() {

        // While ownerName is empty only the title is set. Otherwise the creator nick, the short
        // modified date and the avatar are filled in.
        titleView.setText(note.subject);

        if (TextUtils.isEmpty(ownerName)) {
            authorContainer.setVisibility(View.GONE);

        } else {
            authorContainer.setVisibility(View.VISIBLE);

            authorView.setText(note.creatorNick);
            timeView.setText(DateFormatter2.formatShortDate(getActivity(), note.modifiedTime));

            avatarView.loadAvatar(note.creatorNick, note.creatorEmail);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1002 is acted on. A returned extra_folder moves the note, and a
        // missing one shows a toast.
        if (data == null) {
            return;
        }

        final FolderModel folder;

        switch (requestCode) {
            case 1002:
                folder = data.getParcelableExtra("extra_folder");
                if (folder != null) {
                    moveToFolder(folder, false);
                } else {
                    ToastUtils2.showShortToast(getActivity(), getString(StringRes.noFolderSelected));
                }
                break;
        }
    }

    /**
     * Notes with a non-empty linkId go through moveNotesFolder. Other notes with a local id above
     * 0 get their folderId changed and are saved with updateNoteById. A note with neither is left
     * alone. delete only picks which success toast is shown. folder must be non-null.
     */
    public void moveToFolder(FolderModel folder, final boolean delete) {
        String account = AlimeiBig.getAccountApi().getDefaultAccountName();
        ResultCallback<Integer> callback = new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer noteCount) {
                if (getActivity() == null) {
                    return;
                }
                // A null or zero count shows nothing and leaves the page open.
                if (noteCount != null && noteCount > 0) {
                    // 操作成功
                    if (delete) {
                        ToastUtils2.showShortToast(getActivity(), getString(StringRes.deleteSuccess));
                    } else {
                        ToastUtils2.showShortToast(getActivity(), getString(StringRes.moveSuccess));
                    }

                    getActivity().finish();
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                if (getActivity() != null) {
                    ToastUtils2.showShortToast(getActivity(), e.getMessage());
                }
            }
        };
        if (note != null && !TextUtils.isEmpty(note.linkId)) {//同步过来的note
            AlimeiBig.getNoteApi(account).moveNotesFolder(ownerName, this.note.linkId, folder.folderId, callback);
        } else if (note != null && note.getId() > 0) {//插入数据库的note
            // The held model is changed before the update call, so it keeps the new folderId
            // whatever the update returns.
            note.folderId = folder.folderId;
            AlimeiBig.getNoteApi(account).updateNoteById(note, new ResultCallback<Long>() {
                @Override
                public void onSuccess(Long aLong) {
                    if (getActivity() == null) {
                        return;
                    }
                    // 操作成功
                    if (delete) {
                        ToastUtils2.showShortToast(getActivity(), getString(StringRes.deleteSuccess));
                    } else {
                        ToastUtils2.showShortToast(getActivity(), getString(StringRes.moveSuccess));
                    }
                    getActivity().finish();
                }

                @Override
                public void onException(AlimeiSdkException e) {

                }
            });
        }

    }

    public void deleteNote() {
        // Matches the recycle folder by either of its two names; only a note already there is
        // deleted permanently by its local id.
        if (folder != null && ("#recycle".equals(folder.folderName) || "已删除".equals(folder.folderName))) {
            AlimeiBig.getNoteApi(null).deleteNoteById(note.getId(), new ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer i) {
                    if (getActivity() == null) {
                        return;
                    }
                    ToastUtils2.showShortToast(getActivity(), getString(StringRes.deleteForeverSuccess));
                    getActivity().finish();
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    if (getActivity() != null) {
                        ToastUtils2.showShortToast(getActivity(), e.getMessage());
                    }
                }
            });
        } else {
            // Any other note is moved into the first folder this lookup returns, with delete set
            // so the delete toast is shown.
            AlimeiBig.getFolderApi(null).queryFolderByName("#recycle",
                    2, ownerName, new ResultCallback<List<FolderModel>>() {
                        @Override
                        public void onSuccess(List<FolderModel> folders) {
                            NoteDetailFragment.this.moveToFolder(folders.get(0), true);
                        }

                        @Override
                        public void onException(AlimeiSdkException e) {

                        }
                    });
        }
    }

    @Override
    public void onPause() {
        // Pause and resume are passed to the WebView; the null checks cover the time after
        // destroyWebView.
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before the WebView is destroyed, so a later event cannot render
        // into it.
        AlimeiBig.getEventCenter().unregisterEventListener(syncEventListener);
        destroyWebView();
    }

    public FolderModel getFolder() {
        return folder;
    }

    /**
     * Returns the latest model, which the queries replace, so openEditor gets the freshest note.
     */
    public NoteModel getNote() {
        return note;
    }

    public ProjectModel getProject() {
        return project;
    }

    /**
     * May be set at any time; it only hears about state changes made after it is set.
     */
    public void setLoadStateListener(LoadStateListener loadStateListener) {
        this.loadStateListener = loadStateListener;
    }

    /**
     * Receives !isError from updateLoadingState, so it is true both while loading and once loading
     * is done.
     */
    public interface LoadStateListener {
        void onLoadStateChanged(boolean isLoadSuccess);
    }


}

/*
 * Shows one project file and lets the user preview, download, open or delete it. Callers launch it
 * through start, which passes the file and project as parcelable extras; onCreate reads them back,
 * builds the action bar and menu, and calls initViews to choose between an image preview and a
 * file card. Downloads and deletions run through the file API, and their results come back as
 * events to eventListener, which initViews registers and onDestroy unregisters. The isDownloaded
 * flag, kept by initViews and the listener, decides whether the button and openFile open the file
 * or start a download.
 */
package com.alibaba.alimei.disk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.base.util.ActivityPageInfo;
import com.alibaba.alimei.base.utils.BitmapUtils;
import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.biz.base.ui.library.attachment.FileTypeUtils;
import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.framework.ResultCallback;
import app.event.EventListener;
import app.event.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;

import app.util2.MemoryUtils;
import app.util3.DateFormatter2;
import app.util4.NetworkUtils2;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.view.popdown.DropDownItem;
import com.alibaba.alimei.view.popdown.DropDownPopWindow;
import com.alibaba.cloudmail.R;

import java.io.File;
import java.util.ArrayList;

public class ProjectFileDetailActivity extends AlimeiActionBarBaseActivity implements View.OnClickListener {
    private ImageView previewImage;
    private LinearLayout fileContainer;
    private ImageView fileIcon;
    private TextView fileNameView;
    private TextView fileSizeView;
    private Button downloadButton;
    private RelativeLayout downloadProgress;
    private TextView tipView;

    private FileModel fileModel;
    private ProjectModel projectModel;

    private boolean isDownloaded;
    private boolean isImageFile;
    private boolean isLargeFile;


    /**
     * Launches for a result, with flag as the request code; a successful delete later returns
     * RESULT_OK with the file id.
     */
    public static void start(Activity activity, FileModel fileModel, ProjectModel projectModel, int flag) {
        Intent intent = new Intent(activity, ProjectFileDetailActivity.class);
        intent.putExtra("file_model", fileModel);
        intent.putExtra("project_model", projectModel);
        activity.startActivityForResult(intent, flag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_project_file_detail);

        if (getIntent() != null) {
            fileModel = getIntent().getParcelableExtra("file_model");
            projectModel = getIntent().getParcelableExtra("project_model");
        }

        // Both models are dereferenced below, so a missing extra ends the screen and the return
        // skips all view setup.
        if (fileModel == null || projectModel == null) {
            finish();
            ToastUtils.show("文件打开失败");
            return;
        }

        // The lookup is asynchronous and onCreate carries on, so initViews first runs with the
        // passed-in model; a result with a local path replaces the model and runs initViews again.
        if (TextUtils.isEmpty(fileModel.localUrl)) {
            AlimeiBig.getFileApi(null).queryFileById(fileModel.getId(), new ResultCallback<FileModel>() {
                // Lookup failures change nothing; the screen keeps the passed-in model.
                @Override
                public void onException(AlimeiSdkException exception) {
                }

                @Override
                public void onSuccess(FileModel fileModelData) {
                    if (fileModelData != null && !TextUtils.isEmpty(fileModelData.localUrl)) {
                        fileModel = fileModelData;
                        initViews();

                    } else {
                        // The flags come from the initViews call in onCreate, so only images not
                        // marked large are downloaded automatically; the preview then fills in
                        // through the download event.
                        if (!isLargeFile && isImageFile)
                            AlimeiBig.getFileApi(null).download(fileModel.fileId, fileModel.downloadId, fileModel.fileName, projectModel.projectId, null, "FILE");

                    }
                }
            });
        }

        updateTitleBar(" ", fileModel.fileName, " ");
        initViews();

        ArrayList<DropDownItem> dropDownItems = new ArrayList<DropDownItem>();
        // The delete entry is added only when the file's or the project's creator email is among
        // the names from ActivityPageInfo.getProjectNames; otherwise the drop-down has no items.
        if (ActivityPageInfo.getProjectNames(this).contains(fileModel.creatorEmail) || ActivityPageInfo.getProjectNames(this).contains(projectModel.creatorEmail)) {
            dropDownItems.add(DropDownItem.create(R.drawable.alm_trash_pubic_normal, "", fileModel));
        }
        // Header for the drop-down: name, then size and short modified date joined by a comma,
        // then the creator's nickname.
        View headView = LayoutInflater.from(this).inflate(R.layout.project_file_detail_info, null);
        TextView titleView = (TextView) headView.findViewById(R.id.tv_name);
        TextView infoView = (TextView) headView.findViewById(R.id.tv_info);
        TextView userView = (TextView) headView.findViewById(R.id.tv_user);
        titleView.setText(fileModel.fileName);
        infoView.setText(MemoryUtils.formatSize(fileModel.size) + ", " + DateFormatter2.formatShortDate(this, fileModel.modifiedTime) + "");
        userView.setText(fileModel.creatorNick);


        // openFile checks isDownloaded itself, so this button does nothing useful before a
        // download completes.
        addActionBar(R.drawable.alm_open_app_selected, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile();
            }
        });
        addPopDownActionBar(R.drawable.alm_more_click, headView, dropDownItems, new DropDownPopWindow.DropDownPopWindowListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id, Object item) {
                // The offline check applies only when fileId is non-empty; a file with no fileId
                // goes straight to the confirmation dialog.
                if (!NetworkUtils2.isNetworkConnected(ProjectFileDetailActivity.this) && !TextUtils.isEmpty(fileModel.fileId)) {
                    ToastUtils.show(getString(R.string.connectivity_error));
                } else {
                    final CustomAlertDialog sweetDialog = new CustomAlertDialog(ProjectFileDetailActivity.this);
                    sweetDialog.setTitle("");
                    sweetDialog.setPositiveButton(getString(R.string.alm_contact_delete_positive), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes at once; the outcome arrives later as a
                            // big_DeleteFile event.
                            AlimeiBig.getFileApi(null).deleteFile(fileModel);
                            sweetDialog.dismiss();
                        }
                    });
                    sweetDialog.setNegativeButton(getString(R.string.alm_operate_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sweetDialog.dismiss();
                        }
                    });
                    sweetDialog.show();
                }

            }

            public void onShowStateChanged(boolean z) {

            }

            public void onDismiss() {

            }
        });
    }


    /**
     * Binds the views, labels the button from whether a local path exists, chooses a preview or
     * file card, and registers eventListener for download and delete events.
     */
    private void initViews() {
        previewImage = (ImageView) findViewById(R.id.iv_pic);
        fileContainer = (LinearLayout) findViewById(R.id.rl_file);
        fileIcon = (ImageView) findViewById(R.id.iv_icon);
        fileNameView = (TextView) findViewById(R.id.tv_name);
        fileSizeView = (TextView) findViewById(R.id.tv_size);
        downloadButton = (Button) findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(this);
        tipView = (TextView) findViewById(R.id.tv_tip);
        downloadProgress = (RelativeLayout) findViewById(R.id.download_progress);

        if (TextUtils.isEmpty(fileModel.localUrl)) {
            isDownloaded = false;
            downloadButton.setText(R.string.alm_project_file_download);
        } else {
            isDownloaded = true;
            downloadButton.setText(R.string.alm_project_file_open);
        }
        // The icon resource also serves as the type test: the picture icon marks the file as an
        // image.
        int fileIconId = FileTypeUtils.getIconRes(fileModel.fileName);
        if (fileIconId == R.drawable.space_ic_picture) {
            isImageFile = true;
            // Large images that are not yet local are not previewed on a mobile connection
            if (TextUtils.isEmpty(fileModel.localUrl) && fileModel.size > 500 * 1024
                    && NetworkUtils2.isNetworkConnected(this) && !NetworkUtils2.isWifiConnected(this)) {
                // With the 512000-byte limit, a 614400-byte image that is not yet local, viewed
                // over mobile data, is flagged large; this stops the automatic download in
                // onCreate's callback.
                isLargeFile = true;
                previewImage.setVisibility(View.GONE);
                fileContainer.setVisibility(View.VISIBLE);
                fileIcon.setImageResource(FileTypeUtils.getIconRes(fileModel.fileName));
                fileNameView.setText(fileModel.fileName);
                fileSizeView.setText(MemoryUtils.formatSize(fileModel.size));
                tipView.setText("");
            } else {
                // The type icon is a placeholder until a local file exists, then a bitmap decoded
                // to at most 400×400 replaces it.
                previewImage.setImageResource(fileIconId);
                previewImage.setVisibility(View.VISIBLE);
                fileContainer.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(fileModel.localUrl))
                    previewImage.setImageBitmap(BitmapUtils.decodeBitmap(fileModel.localUrl, 400, 400));
            }
        } else {
            isImageFile = false;
            previewImage.setVisibility(View.GONE);
            fileContainer.setVisibility(View.VISIBLE);
            fileIcon.setImageResource(FileTypeUtils.getIconRes(fileModel.fileName));
            fileNameView.setText(fileModel.fileName);
            fileSizeView.setText(MemoryUtils.formatSize(fileModel.size));
        }
        AlimeiBig.getEventCenter().registerEventListener(eventListener, "big_DownloadFile", "big_DeleteFile");
    }


    EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(EventMessage event) {
            // Status 1 means the download finished and status 2 that it failed.
            if (event != null && event.action.equals("big_DownloadFile")) {
                // A finished download carries its file's ids; another file's download leaves this one alone.
                if (event.status == 1 && event.data != null && TextUtils.equals(((FileModel) event.data).fileId, fileModel.fileId)
                        && TextUtils.equals(((FileModel) event.data).downloadId, fileModel.downloadId)) {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.GONE);
                    FileModel fileModelResult = (FileModel) event.data;
                    // The condition above already ensures the event data is non-null, so the local
                    // path is always copied here.
                    fileModel.localUrl = fileModelResult != null ? fileModelResult.localUrl : null;
                    if (!TextUtils.isEmpty(fileModel.localUrl)) {
                        ToastUtils.show("");
                        // Images swap the file card for the decoded preview; other files keep the
                        // card and relabel the button to open.
                        if (isImageFile) {
                            previewImage.setVisibility(View.VISIBLE);
                            fileContainer.setVisibility(View.GONE);
                            isDownloaded = true;
                            previewImage.setImageBitmap(BitmapUtils.decodeBitmap(fileModel.localUrl, 400, 400));
                        } else {
                            downloadButton.setText(R.string.alm_project_file_open);
                            isDownloaded = true;
                        }
                    }
                } else if (event.status == 2) {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.GONE);
                    ToastUtils.show("");
                    isDownloaded = false;
                    downloadButton.setText(R.string.alm_project_file_download);

                }
            } else if (event != null && event.action.equals("big_DeleteFile")) {
                // On success the event data is unboxed to a long and compared with this file's id,
                // so deleting file 42 elsewhere leaves a screen showing file 17 open. On a match
                // the id goes back to the caller with RESULT_OK and the screen closes.
                if (event.status == 2) {
                    ToastUtils.show("");
                } else if (event.status == 1 && (Long) event.data == fileModel.getId()) {
                    long id = (Long) event.data;
                    Intent intent = new Intent();
                    intent.putExtra("", id);
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }

            }

        }
    };
    /**
     * Unregistering stops later events from touching this screen's views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AlimeiBig.getEventCenter().unregisterEventListener(eventListener);
    }

    @Override
    public void onNextClick() {
        super.onNextClick();
    }

    /**
     * The download button opens a downloaded file; otherwise, when online, it hides itself and
     * shows the progress view until a download event restores it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                if (isDownloaded) {
                    openFile();
                } else {
                    if (!NetworkUtils2.isNetworkConnected(this)) {
                        ToastUtils.show(getString(R.string.connectivity_error));
                    } else {
                        downloadButton.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.VISIBLE);
                        AlimeiBig.getFileApi(null).download(fileModel.fileId, fileModel.downloadId, fileModel.fileName, projectModel.projectId, null, "FILE");
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens the local copy in another app with a MIME type derived from the file name. The content
     * Uri comes from FileProvider under the authority package name plus ".fileProvider".
     * FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it. Any exception, including a
     * path outside the provider's configured roots or no app able to view the file, ends in the
     * toast.
     */
    private void openFile() {
        if (isDownloaded) {
            try {
                String mimeType = EmailDataFormat.getMimeType(fileModel.fileName);
                String path = fileModel.localUrl;
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(path));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, mimeType);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, "未安装打开该文件的应用", Toast.LENGTH_SHORT).show();
            }
        } else {
            ToastUtils.show("");
        }
    }
}

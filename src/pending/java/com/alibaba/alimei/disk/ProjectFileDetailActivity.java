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

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.base.utils.ActivityPageInfo;
import com.alibaba.alimei.base.utils.AssetUtils;
import com.alibaba.alimei.base.utils.FileTypeUtils;
import com.alibaba.alimei.base.utils.TimeFormatter;
import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.framework.eventcenter.EventData;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.utils.NetworkUtils;
import com.alibaba.alimei.util.ImageUtils;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.view.SweetAlertDialog;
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

        if (fileModel == null || projectModel == null) {
            finish();
            ToastUtils.show("文件打开失败");
            return;
        }

        if (TextUtils.isEmpty(fileModel.localPath)) {
            ProjectFileManager.getInstance().requestFileDetail(fileModel.getFileKey(), new FileListCallback() {
                @Override
                public void onFileLoaded(FileModel fileModelData) {
                    super.onFileLoaded(fileModelData);
                    if (fileModelData != null && !TextUtils.isEmpty(fileModelData.localPath)) {
                        fileModel = fileModelData;
                        initViews();

                    } else {
                        if (!isLargeFile && isImageFile)
                            ProjectFileManager.getInstance().downloadFile(fileModel.fileId, fileModel.parentId, fileModel.fileName, projectModel.projectId, null, "FILE");

                    }
                }
            });
        }

        updateTitleBar(" ", fileModel.fileName, " ");
        initViews();

        ArrayList<DropDownItem> dropDownItems = new ArrayList<DropDownItem>();
        if (ActivityPageInfo.hasPermission(this, fileModel.ownerId) || ActivityPageInfo.hasPermission(this, projectModel.ownerId)) {
            dropDownItems.add(DropDownItem.create(R.drawable.alm_trash_pubic_normal, "", fileModel));
        }
        View headView = LayoutInflater.from(this).inflate(R.layout.project_file_detail_info, null);
        TextView titleView = (TextView) headView.findViewById(R.id.tv_name);
        TextView infoView = (TextView) headView.findViewById(R.id.tv_info);
        TextView userView = (TextView) headView.findViewById(R.id.tv_user);
        titleView.setText(fileModel.fileName);
        infoView.setText(AssetUtils.formatSize(fileModel.fileSize) + ", " + TimeFormatter.format(this, fileModel.modifiedTime) + "");
        userView.setText(fileModel.creatorName);


        addActionBar(R.drawable.alm_open_app_selected, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile();
            }
        });
        addPopDownActionBar(R.drawable.alm_more_click, headView, dropDownItems, new DropDownPopWindow.DropDownPopWindowListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id, Object item) {
                if (!NetworkUtils.isNetworkConnected(ProjectFileDetailActivity.this) && !TextUtils.isEmpty(fileModel.fileId)) {
                    ToastUtils.show(getString(R.string.connectivity_error));
                } else {
                    final SweetAlertDialog sweetDialog = new SweetAlertDialog(ProjectFileDetailActivity.this, 3);
                    sweetDialog.setTitleText("");
                    sweetDialog.setConfirmText(getString(R.string.alm_contact_delete_positive));
                    sweetDialog.setCancelText(getString(R.string.alm_operate_cancel));
                    sweetDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            ProjectFileManager.getInstance().deleteFile(fileModel);
                            sweetDialog.dismiss();
                        }
                    });
                    sweetDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            sweetDialog.dismiss();
                        }
                    });
                    sweetDialog.show();
                }

            }

            @Override
            public void onShowStateChanged(boolean z) {

            }

            @Override
            public void onDismiss() {

            }
        });
    }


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

        if (TextUtils.isEmpty(fileModel.localPath)) {
            isDownloaded = false;
            downloadButton.setText("");
        } else {
            isDownloaded = true;
            downloadButton.setText("");
        }
        int fileIconId = FileTypeUtils.getIconRes(fileModel.fileName, fileModel.fileType);
        if (fileIconId == R.drawable.alm_file_image_default) {
            isImageFile = true;
            // Large images that are not yet local are not previewed on a mobile connection
            if (TextUtils.isEmpty(fileModel.localPath) && fileModel.fileSize > 500 * 1024
                    && NetworkUtils.isNetworkConnected(this) && !NetworkUtils.isWifiConnected(this)) {
                isLargeFile = true;
                previewImage.setVisibility(View.GONE);
                fileContainer.setVisibility(View.VISIBLE);
                fileIcon.setImageResource(FileTypeUtils.getIconRes(fileModel.fileName, fileModel.fileType));
                fileNameView.setText(fileModel.fileName);
                fileSizeView.setText(AssetUtils.formatSize(fileModel.fileSize));
                tipView.setText("");
            } else {
                previewImage.setImageResource(fileIconId);
                previewImage.setVisibility(View.VISIBLE);
                fileContainer.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(fileModel.localPath))
                    previewImage.setImageBitmap(ImageUtils.decodeSampledBitmap(fileModel.localPath, 400, 400));
            }
        } else {
            isImageFile = false;
            previewImage.setVisibility(View.GONE);
            fileContainer.setVisibility(View.VISIBLE);
            fileIcon.setImageResource(FileTypeUtils.getIconRes(fileModel.fileName, fileModel.fileType));
            fileNameView.setText(fileModel.fileName);
            fileSizeView.setText(AssetUtils.formatSize(fileModel.fileSize));
        }
        AlimeiSdk.getInstance().registerListener(eventListener, "big_DownloadFile", "big_DeleteFile");
    }


    EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(EventData event) {
            if (event != null && event.name.equals("big_DownloadFile")) {
                if (event.code == 1) {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.GONE);
                    FileModel fileModelResult = (FileModel) event.data;
                    fileModel.localPath = fileModelResult != null ? fileModelResult.localPath : null;
                    if (!TextUtils.isEmpty(fileModel.localPath)) {
                        ToastUtils.show("");
                        if (isImageFile) {
                            previewImage.setVisibility(View.VISIBLE);
                            fileContainer.setVisibility(View.GONE);
                            isDownloaded = true;
                            previewImage.setImageBitmap(ImageUtils.decodeSampledBitmap(fileModel.localPath, 400, 400));
                        } else {
                            downloadButton.setText("");
                            isDownloaded = true;
                        }
                    }
                } else if (event.code == 2) {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.GONE);
                    ToastUtils.show("");
                    isDownloaded = false;
                    downloadButton.setText("");

                }
            } else if (event != null && event.name.equals("big_DeleteFile")) {
                if (event.code == 2) {
                    ToastUtils.show("");
                } else if (event.code == 1) {
                    long id = (Long) event.data;
                    Intent intent = new Intent();
                    intent.putExtra("", id);
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }

            }

        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AlimeiSdk.getInstance().unregisterListener(eventListener);
    }

    @Override
    public void onNextClick() {
        super.onNextClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                if (isDownloaded) {
                    openFile();
                } else {
                    if (!NetworkUtils.isNetworkConnected(this)) {
                        ToastUtils.show(getString(R.string.connectivity_error));
                    } else {
                        downloadButton.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.VISIBLE);
                        ProjectFileManager.getInstance().downloadFile(fileModel.fileId, fileModel.parentId, fileModel.fileName, projectModel.projectId, null, "FILE");
                    }
                }
                break;

            default:
                break;
        }
    }

    private void openFile() {
        if (isDownloaded) {
            try {
                String mimeType = FileTypeUtils.getMimeType(fileModel.fileName, null);
                String path = AssetUtils.getFilePath(fileModel.localPath, fileModel.fileName);
                Uri uri = Uri.fromFile(new File(path));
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

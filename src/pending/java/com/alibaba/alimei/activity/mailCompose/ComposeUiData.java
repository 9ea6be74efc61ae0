/*
 * Keeps a compose screen's state as a JSON file for each account in the app's private files
 * directory, so it can be restored later. save copies the recipients, subject, both bodies and the
 * new-mail flag into the public fields on a pool thread, then doSave serializes the whole object
 * and rewrites the file. buildFromLocalFile reads that file back on a pool thread and hands a
 * Gson-built instance, or null, to the listener. hasExceptionData and cleanExceptionData check for
 * and delete the same file. All of these find the path through the current default account and
 * touch no file when there is none.
 */
package com.alibaba.alimei.activity.mailCompose;

import android.view.View;

import com.alibaba.alimei.base.util.IoUtils;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.model.contact.SendMailAccount;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComposeUiData extends RestfulBaseRequestData implements IComposeUi {

    /**
     * These public fields hold the screen's state; buildFromLocalFile fills them on a new instance
     * from the saved JSON through Gson.
     */
    public SendMailAccount mSendMailAccount;

    //收件人信息
    public List<AddressModel> to;
    public List<AddressModel> cc;
    public List<AddressModel> bcc;
    public String subject;
     //正文  原始数据
    public String textContent;///< TEXT 格式正文
    public String htmlContent;///< HTML 格式正文
    //签名档信息
    public String mCurrentSignature;
    public int mCurrententSignatureType;
    public long mCurrentSignatureMailId;
    //存草稿相关控制
    public boolean mDraftNeedsSaving;
    public boolean mMessageLoaded;

    //附件信息
    public final ArrayList<AttachmentModel> mOriginalAttachments = new ArrayList<>();
    public final HashMap<Long, AttachmentModel> mResourceAttachments = new HashMap<>();
    public final ArrayList<AttachmentModel> mLoadSuccessResourceAttachments = new ArrayList<>();
    public final ArrayList<AttachmentModel> mAttachments = new ArrayList<>();
    public final ArrayList<AttachmentModel> mDeleteAttachments = new ArrayList<>();
    public boolean isNewMail = false;//是否是新邮件

    public HashMap<Long, View> mAttachmentMap = new HashMap<Long, View>();
    public boolean mPickingAttachment = false;
    public int mRequestCodePickContact = -1;
    public boolean isCandSendMessage = false;
    public Boolean isAttachmentChanged = false;
    public HashMap<String, Long> mBigPicturesMap = new HashMap<String, Long>();
    public HashMap<String, Long> mSmallPicturesMap = new HashMap<String, Long>();
    public HashMap<String, Long> mMediumPicturesMap = new HashMap<String, Long>();
    public MailDetailModel mReplyOrForwardObject=null;//回复或者原文或者转发数据
    public LabelModel mCurrentLabel=null;//当前选择的label
    public NewMailModel mDraftObject=null; //草稿对象
    public File mCameraFile;
    public String mDraftObjectTextContent;
    public String mDraftObjectHtmlContent;
    public String mCalendarServerId=null;
    public boolean isDataChanged=false;//判断新建邮件整个界面数据是否发生过修改
    public boolean isSubjectEditTextClicked=false;
    public boolean isContentEditTextClicked=false;
    public boolean isTriggledEditQuote=false;
    public boolean isTriggledAtPerson=false;
    public boolean isTriggleAtPersonFromInput=false;
    public boolean isTriggleRichEdit=false;
    public boolean isTriggleRichSignature=false;


    /**
     * Returns true only when a default account exists and its cache path names an existing regular
     * file; a directory at that path counts as no data. The file is not read, so a present but
     * unparsable file still yields true.
     */
    public static boolean hasExceptionData() {
        final UserAccountModel accountModel = AlimeiSdk.getAccountManager().getDefaultUserAccount();
        if (accountModel != null) {
            // The account id gets the suffix appended, e.g. id 42 gives 42.ComposeUi; save, load
            // and delete all build the name this way, so they meet at one path.
            final String userCacheDirName = accountModel.getId() + COMPOSE_UI_DIR_NAME;
            // getFileStreamPath resolves the name inside the app's private files directory without
            // creating anything.
            final File userCacheDir = AlimeiSdk.getContext().getFileStreamPath(userCacheDirName);

            final File cacheFile = new File(userCacheDir, COMPOSE_UI_FILE_NAME);
            if (cacheFile.exists() && cacheFile.isFile()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the default account's cached state file if it exists as a regular file; with no
     * default account nothing happens.
     */
    public static void cleanExceptionData() {
        final UserAccountModel accountModel = AlimeiSdk.getAccountManager().getDefaultUserAccount();
        if (accountModel != null) {
            final String userCacheDirName = accountModel.getId() + COMPOSE_UI_DIR_NAME;
            final File userCacheDir = AlimeiSdk.getContext().getFileStreamPath(userCacheDirName);

            final File cacheFile = new File(userCacheDir, COMPOSE_UI_FILE_NAME);
            if (cacheFile.exists() && cacheFile.isFile()) {
                cacheFile.delete();
            }
        }
    }

    /**
     * Loads the saved state off the calling thread, and listener.onSuccess then runs on a pool
     * thread, not the caller's. No error path exists: every failure reaches the listener as null.
     */
    public static void buildFromLocalFile(final SDKListener<ComposeUiData> listener) {
        // With no listener the result would have no receiver, so no task is scheduled.
        if (listener == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final UserAccountModel accountModel = AlimeiSdk.getAccountManager().getDefaultUserAccount();
                if (accountModel != null) {
                    final String userCacheDirName = accountModel.getId() + COMPOSE_UI_DIR_NAME;
                    final File userCacheDir = AlimeiSdk.getContext().getFileStreamPath(userCacheDirName);

                    final File cacheFile = new File(userCacheDir, COMPOSE_UI_FILE_NAME);
                    if (cacheFile.exists() && cacheFile.isFile()) {
                        try {
                            // The whole file is read into one string before parsing.
                            String json = IoUtils.readStreamToString(new FileInputStream(cacheFile));
                            JsonParser jsonParser = new JsonParser();
                            JsonElement jsonElement = jsonParser.parse(json);
                            // Gson builds a new instance from the parsed tree rather than filling
                            // an existing one.
                            ComposeUiData uiData = GsonTools.getGsonInstance().fromJson(jsonElement, ComposeUiData.class);
                            listener.onSuccess(uiData);
                            // Returning here skips the trailing callback, so a successful load
                            // does not also deliver null.
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reached when there is no default account, no cache file, or reading or parsing it
                // threw; all of these report null rather than an error.
                listener.onSuccess(null);
            }
        };
        // NORMAL priority is the same pool that save uses.
        ThreadPoolManager.getThreadPool(ThreadPriority.NORMAL).execute(task);
    }

    /**
     * Returns at once; the write happens later on a pool thread, so the file may not yet hold
     * these values when the call returns.
     */
    @Override
    public void save(final List<AddressModel> to,
                     final List<AddressModel> cc,
                     final List<AddressModel> bcc,
                     final String subject,
                     final String htmlContent,
                     final String textContent,
                     final boolean isNewMail) {
        // The task captures the argument references, not copies, so lists the caller changes
        // before the task runs are saved in their changed state.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                doSave(to, cc, bcc, subject, htmlContent, textContent, isNewMail);
            }
        };
        ThreadPoolManager.getThreadPool(ThreadPriority.NORMAL).execute(task);
    }

    /**
     * Synchronized on this instance, so two saves of the same object never interleave; the field
     * updates and the file write happen as one unit.
     */
    private synchronized void doSave(List<AddressModel> to, List<AddressModel> cc, List<AddressModel> bcc, String subject, String htmlContent, String textContent, boolean isNewMail) {
        this.to = to;
        this.cc = cc;
        this.bcc = bcc;
        this.subject = subject;
        this.htmlContent = htmlContent;
        this.textContent = textContent;
        this.isNewMail = isNewMail;

        // Serialization comes after the field assignments so the JSON carries the new values;
        // toJson is inherited from the request-data base class.
        String json = toJson();
        // The fields above are updated even when there is no default account and nothing gets
        // written.
        final UserAccountModel accountModel = AlimeiSdk.getAccountManager().getDefaultUserAccount();
        if (accountModel != null) {
            final String userCacheDirName = accountModel.getId() + COMPOSE_UI_DIR_NAME;
            final File userCacheDir = AlimeiSdk.getContext().getFileStreamPath(userCacheDirName);
            // The directory must exist before FileOutputStream can create the file inside it.
            if (!userCacheDir.exists()) {
                userCacheDir.mkdirs();
            }
            final File cacheFile = new File(userCacheDir, COMPOSE_UI_FILE_NAME);
            // Any earlier file is removed so only the new JSON remains at this path.
            if (cacheFile.exists() && cacheFile.isFile()) {
                cacheFile.delete();
            }

            try {
                // The JSON string is streamed into the file through copyFile, which closes both
                // streams.
                copyFile(new ByteArrayInputStream(json.getBytes()), cacheFile);
            } catch (IOException e) {

            }
        }
    }

    /**
     * Writes all of src into dest, creating or truncating dest, and returns the count
     * IoUtils.copyStream reports. The finally block closes src and the output stream whether or
     * not the copy throws, so callers give up ownership of src.
     */
    private static long copyFile(InputStream src, File dest) throws IOException {
        final FileOutputStream out = new FileOutputStream(dest);
        try {
            final long size = IoUtils.copyStream(src, out);
            out.flush();
            return size;
        } finally {
            src.close();
            out.close();
        }
    }

    /**
     * Together with the file name below this gives the path <files dir>/<account
     * id>.ComposeUi/composeui, which every method here uses.
     */
    private static final String COMPOSE_UI_DIR_NAME = ".ComposeUi";
    private static final String COMPOSE_UI_FILE_NAME = "composeui";
}

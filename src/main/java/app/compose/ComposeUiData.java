/*
 * Holds the state of one mail compose screen and keeps a JSON copy of it on disk for the current
 * account. The copy lives in a file named composeui inside the directory that the app context's
 * getFileStreamPath gives for "<account id>.ComposeUi". saveAsync hands saveLocal to a named
 * background task. saveLocal copies the recipient lists, recipient texts and HTML flag into the
 * fields, then writes the string from toJson(). loadCached reads that file back on a background
 * task and passes the callback a new instance or null, while clearCached deletes the file at once
 * on the caller's thread.
 */
package app.compose;

import android.view.View;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import app.util2.IoUtils;

import app.account.api.Callback2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.task.TaskRunnerFactory;
import app.account4.MailFacade;
import app.util4.GsonProvider;

public class ComposeUiData extends RestfulBaseRequestData {
    /**
     * Hook read at the top of each method of this class. When AndroidInstantRuntime.support
     * accepts it for that method's key string, the arguments are boxed into an array and passed to
     * ipc$dispatch. A non-void method returns the dispatch result, so the method's own body is
     * skipped.
     */
    private static transient IpChange $ipChange;
    public String accountName;
    public List<AddressModel> bccList;
    public String bccText;
    public String body;
    public HashMap<Long, View> viewCache = new HashMap<>();
    /**
     * The final collections are created with each instance and can only be changed in place, never
     * replaced.
     */
    public final HashMap<Long, AttachmentModel> attachmentsById = new HashMap();
    public final ArrayList<AttachmentModel> doneAttachments = new ArrayList();
    public MailDetailModel detail = null;
    public File draftFile;
    public final ArrayList<AttachmentModel> failedAttachments = new ArrayList();
    public boolean isDeleted = false;
    public boolean isDraftSaved = false;
    public boolean isEncrypted = false;
    public boolean isForward = false;
    public boolean isHtml = false;
    public boolean isLoaded = false;
    public boolean isRead = false;
    public boolean isReady = false;
    public boolean isReply = false;
    public boolean isSent = false;
    public boolean isSigned = false;
    public boolean isStarred;
    public final ArrayList<AttachmentModel> localAttachments = new ArrayList();
    public int mode;
    public NewMailModel newMail = null;
    public final ArrayList<AttachmentModel> pendingAttachments = new ArrayList();
    public String quoteText = null;
    public final ArrayList<AttachmentModel> remoteAttachments = new ArrayList();
    public final ArrayList<AttachmentModel> removedAttachments = new ArrayList();
    public Boolean sendingFlag = Boolean.valueOf(false);
    public final HashSet<String> selectedIds = new HashSet();
    /**
     * Starts at -1, which is below any valid list index.
     */
    public int selectedIndex = -1;
    public long timeMillis;
    public List<AddressModel> toList;
    public MailTagModel tag = null;
    public String subject;
    public String toText;
    public final ArrayList<AttachmentModel> uploadingAttachments = new ArrayList();
    public long savedTime;
    public String ccText;
    public List<AddressModel> ccList;
    public boolean isDirty;
    public boolean contentChanged;
    public int action;

    /**
     * Does nothing when callback is null. Otherwise the read and parse run on a task, and this
     * method returns before the callback fires.
     */
    public static void loadCached(Callback2<ComposeUiData> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-934918922")) {
            ipChange.ipc$dispatch("-934918922", new Object[]{callback});
        } else if (callback != null) {
            Runnable loadTask = new Runnable() {
                private static transient IpChange $ipChange;

                // Runs on the background task, so the callback is called there and not on the
                // caller's thread. The callback gets null when there is no current account, no
                // file, or reading or parsing the file fails.
                public void run() {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-795824140")) {
                        ipChange.ipc$dispatch("-795824140", new Object[]{this});
                        return;
                    }
                    // Without a current account there is no directory to look in, so control drops
                    // to the null callback.
                    UserAccountModel currentUserAccount = MailFacade.getAccountApi().getCurrentUserAccount();
                    if (currentUserAccount != null) {
                        // Same path that saveLocal writes and clearCached deletes; the account id
                        // keeps each account's copy separate.
                        File fileStreamPath = MailFacade.getContext().getFileStreamPath(currentUserAccount.getId() + ".ComposeUi");
                        File file = new File(fileStreamPath, "composeui");
                        if (file.exists() && file.isFile()) {
                            try {
                                // The text is first parsed to a JSON tree and then mapped onto
                                // ComposeUiData by the shared Gson instance. The return skips the
                                // null callback below.
                                callback.onSuccess(GsonProvider.getGson().fromJson(new JsonParser().parse(IoUtils.readStreamToString(new FileInputStream(file))), ComposeUiData.class));
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    callback.onSuccess(null);
                }
            };
            // A runner named ComposeUiData is created for each call and given the task.
            TaskRunnerFactory.createNamed("ComposeUiData").execute(loadTask);
        }
    }

    /**
     * Deletes the current account's saved copy synchronously on the calling thread. Nothing
     * happens without a current account or when the path is not a regular file.
     */
    public static void clearCached() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-271551320")) {
            ipChange.ipc$dispatch("-271551320", new Object[0]);
            return;
        }
        UserAccountModel currentUserAccount = MailFacade.getAccountApi().getCurrentUserAccount();
        if (currentUserAccount != null) {
            File fileStreamPath = MailFacade.getContext().getFileStreamPath(currentUserAccount.getId() + ".ComposeUi");
            File file = new File(fileStreamPath, "composeui");
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Writes all of inputStream into file and returns the count from IoUtils.copyStreamToInt. The
     * nested finally blocks flush and close the output, then close the input. The input is closed
     * even when opening the output throws, so the caller gives up inputStream.
     */
    private static long copyStreamToFile(InputStream inputStream, File file) throws IOException {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "504595031")) {
            return ((Long) ipChange.ipc$dispatch("504595031", new Object[]{inputStream, file})).longValue();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                long copyStreamToInt = IoUtils.copyStreamToInt(inputStream, fileOutputStream);
                fileOutputStream.flush();
                return copyStreamToInt;
            } finally {
                fileOutputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Stores the three address lists, their texts and the HTML flag, then writes toJson() to the
     * account's composeui file. The fields are set before toJson() runs so the file holds the new
     * values. Being synchronized on this instance, two saves of one object run one after the
     * other. The fields are updated even when there is no current account and nothing is written.
     */
    private synchronized void saveLocal(List<AddressModel> list, List<AddressModel> list2, List<AddressModel> list3, String str, String str2, String str3, boolean z) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1531659827")) {
            ipChange.ipc$dispatch("1531659827", new Object[]{this, list, list2, list3, str, str2, str3, Boolean.valueOf(z)});
            return;
        }
        this.toList = list;
        this.ccList = list2;
        this.bccList = list3;
        this.toText = str;
        this.ccText = str2;
        this.bccText = str3;
        this.isHtml = z;
        String json = toJson();
        UserAccountModel currentUserAccount = MailFacade.getAccountApi().getCurrentUserAccount();
        if (currentUserAccount != null) {
            File fileStreamPath = MailFacade.getContext().getFileStreamPath(currentUserAccount.getId() + ".ComposeUi");
            // On the first save the account directory may not exist yet; mkdirs creates it along
            // with any missing parents.
            if (!fileStreamPath.exists()) {
                fileStreamPath.mkdirs();
            }
            File file = new File(fileStreamPath, "composeui");
            if (file.exists() && file.isFile()) {
                file.delete();
            }
            try {
                // getBytes() uses the platform default charset. An IOException is swallowed, so a
                // failed write leaves the fields updated but the file missing or partial.
                copyStreamToFile(new ByteArrayInputStream(json.getBytes()), file);
            } catch (IOException unused) {
            }
        }
    }

    /**
     * Queues saveLocal with the same arguments and returns at once. The lists are captured as
     * references, so changes a caller makes to them before the task runs end up in the saved copy.
     */
    public void saveAsync(final List<AddressModel> list, final List<AddressModel> list2, final List<AddressModel> list3, final String str, final String str2, final String str3, final boolean z) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1593893896")) {
            ipChange.ipc$dispatch("1593893896", new Object[]{this, list, list2, list3, str, str2, str3, Boolean.valueOf(z)});
            return;
        }
        Runnable saveTask = new Runnable() {
            private static transient IpChange $ipChange;

            public void run() {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1691688693")) {
                    ipChange.ipc$dispatch("1691688693", new Object[]{this});
                } else {
                    // The qualified this is the outer ComposeUiData, whose lock saveLocal takes.
                    ComposeUiData.this.saveLocal(list, list2, list3, str, str2, str3, z);
                }
            }
        };
        TaskRunnerFactory.createNamed("ComposeUiData").execute(saveTask);
    }
}

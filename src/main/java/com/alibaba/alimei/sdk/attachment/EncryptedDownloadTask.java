/*
 * Downloads an attachment through the inherited downloader and, when the message carries
 * encryption data, decrypts the downloaded file before reporting the result. The parent calls
 * finish with the download outcome, and finish checks the attachment's ext data id, the message's
 * ext data string, the parsed key list, the content URI and the account. When a check fails,
 * finish reports through updateStatus without decrypting. Otherwise the data provider decrypts the
 * file, and its callback copies the decrypted content to targetUri and records success and
 * exception, which finish then passes to updateStatus.
 */
package com.alibaba.alimei.sdk.attachment;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import crypto.AttachData;
import crypto.CryptoOptions;
import crypto.DataProvider;
import app.mail.ept.EptMailUtils;
import app.log3.CMailLogger;
import app.account4.MailFacade;
import app.util4.IoUtils;

public class EncryptedDownloadTask extends AttachmentDownloader {
    private static transient IpChange $ipChange;

    /**
     * Error reported with the result; set from finish's argument and replaced by the decryption
     * callback when decryption or the copy fails.
     */
    protected AlimeiSdkException exception;
    /**
     * Outcome handed to updateStatus on the decryption path; it starts from the download result
     * and is cleared by any failed check or decryption step.
     */
    private boolean success;

    @Override
    protected void onError(AlimeiSdkException alimeiSdkException) {
        // When a replacement is registered in $ipChange, the call and its arguments are handed to
        // it and the body below is skipped; the same guard opens every method here.
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "767109257")) {
            change.ipc$dispatch("767109257", new Object[]{this, alimeiSdkException});
            return;
        }
        // The parent's error handling runs first, then the flag is cleared so later reads see
        // failure.
        super.onError(alimeiSdkException);
        this.success = false;
    }

    @Override
    protected void finish(String downloadId, final String contentUri, boolean downloadSuccess, AttachmentModel attachmentModel, AlimeiSdkException alimeiSdkException) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2093793714")) {
            change.ipc$dispatch("2093793714", new Object[]{this, downloadId, contentUri, Boolean.valueOf(downloadSuccess), attachmentModel, alimeiSdkException});
            return;
        }
        // Both fields are stored before any branch, so the decryption path starts from the
        // download's own result and error.
        this.success = downloadSuccess;
        this.exception = alimeiSdkException;
        // Failed downloads, attachments without an ext data id and messages without ext data are
        // reported unchanged, with no decryption attempted.
        if (!downloadSuccess) {
            updateStatus(downloadSuccess, alimeiSdkException);
        } else if (this.attachment.attachExtDataModel == null) {
            updateStatus(downloadSuccess, alimeiSdkException);
        } else if (TextUtils.isEmpty(this.attachment.attachExtDataModel.getId())) {
            updateStatus(downloadSuccess, alimeiSdkException);
        } else if (TextUtils.isEmpty(this.message.mExtData)) {
            updateStatus(downloadSuccess, alimeiSdkException);
        } else {
            // The crypto options come from the message's ext string; a missing encrypt info, key
            // info or key list reports the download result as it is, even when the download
            // succeeded.
            CryptoOptions cryptoOptions = EptMailUtils.parseExtString(this.message.mExtData);
            if (cryptoOptions == null || cryptoOptions.getEncryptInfo() == null || cryptoOptions.getEncryptInfo().getKeyInfo() == null || cryptoOptions.getEncryptInfo().getKeyInfo().getKeys() == null) {
                CMailLogger.warn("EptAttachmentDownloader", "onDownloadFinish isDownloadSuccess is fail for eptKey empty");
                updateStatus(downloadSuccess, alimeiSdkException);
                return;
            }
            // the early exits below report the cleared flag, not the original download result
            if (TextUtils.isEmpty(contentUri)) {
                this.success = false;
                CMailLogger.warn("EptAttachmentDownloader", "onDownloadFinish isDownloadSuccess is success while contentUri is empty!!!");
                updateStatus(this.success, alimeiSdkException);
            } else if (FrameworkFacade.getDataStore().getAccountByName(this.accountName) == null) {
                this.success = false;
                CMailLogger.warn("EptAttachmentDownloader", "decrypt attach fail for userAccountModel is null");
                updateStatus(this.success, alimeiSdkException);
            } else {
                // Without a data provider the task fails here, and updateStatus still runs below
                // with success false.
                DataProvider dataProvider = MailFacade.getDataProvider();
                if (dataProvider == null || this.attachment.attachExtDataModel == null) {
                    CMailLogger.warn("EptAttachmentDownloader", "decrypt attach fail for mailEncryptInterface is null");
                    this.success = false;
                } else {
                    // The provider gets the downloaded content URI and the attachment's ext data
                    // id; its callback writes success and exception, which are read by the
                    // updateStatus call after this call returns.
                    dataProvider.decryptAttach2(MailFacade.getContext(), this.accountName, cryptoOptions, new AttachData(contentUri, this.attachment.attachExtDataModel.getId()), new Callback2<AttachData>() {
                        private static transient IpChange $ipChange;

                        @Override
                        public void onSuccess(AttachData attachData) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1611095792")) {
                                ipChange.ipc$dispatch("1611095792", new Object[]{this, attachData});
                                return;
                            }
                            // A missing result or an empty decrypted URI counts as failure, while
                            // exception keeps the value stored by finish.
                            if (attachData == null) {
                                EncryptedDownloadTask.this.success = false;
                                CMailLogger.warn("EptAttachmentDownloader", "decrypt attachment fail for eptAttach null");
                            } else if (TextUtils.isEmpty(attachData.getContentUri())) {
                                EncryptedDownloadTask.this.success = false;
                                CMailLogger.warn("EptAttachmentDownloader", "decrypt attachment fail for eptAttach contentUri empty");
                            } else {
                                String decryptedUri = attachData.getContentUri();
                                Throwable error = null;
                                OutputStream outputStream = null;
                                InputStream inputStream = null;
                                try {
                                    Context context = MailFacade.getContext();
                                    File targetFile = new File(EncryptedDownloadTask.this.targetUri.getPath());
                                    // Any existing file at the target path is deleted before the
                                    // target is reopened for writing.
                                    if (targetFile.exists()) {
                                        targetFile.delete();
                                    }
                                    outputStream = context.getContentResolver().openOutputStream(EncryptedDownloadTask.this.targetUri);
                                    // Bytes flow from the decrypted URI into the target URI, both
                                    // resolved through the application's content resolver.
                                    inputStream = context.getContentResolver().openInputStream(Uri.parse(decryptedUri));
                                    IoUtils.copyStreamToInt(inputStream, outputStream);
                                    // remove the decrypted temporary copy once it has been written to the target
                                    File decryptedFile = new File(Uri.parse(decryptedUri).getPath());
                                    if (decryptedFile.exists()) {
                                        decryptedFile.delete();
                                    }
                                } catch (Throwable e) {
                                    error = e;
                                    CMailLogger.exception("EptAttachmentDownloader", e);
                                    EncryptedDownloadTask.this.exception = AlimeiSdkException.buildSdkException(SDKError.SDKError, e);
                                } finally {
                                    // Both streams are closed whether or not the copy threw;
                                    // either may still be null if opening failed.
                                    IoUtils.closeQuietly(outputStream);
                                    IoUtils.closeQuietly(inputStream);
                                }
                                // Success holds only when opening, copying and deleting all
                                // completed without throwing.
                                EncryptedDownloadTask.this.success = error == null;
                            }
                        }

                        @Override
                        public void onException(AlimeiSdkException alimeiSdkException) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "275896068")) {
                                ipChange.ipc$dispatch("275896068", new Object[]{this, alimeiSdkException});
                                return;
                            }
                            // A failure reported by the provider replaces the stored exception and
                            // marks the task failed.
                            CMailLogger.exception("EptAttachmentDownloader", alimeiSdkException);
                            EncryptedDownloadTask.this.success = false;
                            EncryptedDownloadTask.this.exception = alimeiSdkException;
                        }
                    });
                }
                // Reached on both provider branches, so the status carries whatever the callback
                // or the null check left in the fields.
                updateStatus(this.success, this.exception);
            }
        }
    }

    /**
     * Arguments pass unchanged to the parent downloader.
     */
    public EncryptedDownloadTask(String accountName, String savePath, AttachmentModel attachmentModel) {
        super(accountName, savePath, attachmentModel);
    }
}

/*
 * Carries the parameters of an open-file upload (account, file list, MIME type and appOuterId) as
 * a Parcelable command, and turns them into an UploadOpenfilesTask when run. writeToParcel and the
 * private Parcel constructor must keep the same order: parent state, list, account, MIME type,
 * appOuterId. genBizUUID builds an id from the same values once and then caches it.
 */
package com.alibaba.alimei.sdk.task.openfire.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.sdk.task.openfire.UploadOpenfilesTask;

import java.util.List;

public class UploadOpenfilesCommand extends AbstractTaskCommand {
   private static final String TAG = "UploadOpenfilesCommand";
   String mAccountName;
   String mimeType;
   String appOuterId;
   List<String> mLocalFileUrls;
   private String mUUID = null;
   public static final Parcelable.Creator<UploadOpenfilesCommand> CREATOR = new Parcelable.Creator<UploadOpenfilesCommand>() {
      @Override
      public UploadOpenfilesCommand createFromParcel(Parcel source) {
         return new UploadOpenfilesCommand(source);
      }

      @Override
      public UploadOpenfilesCommand[] newArray(int size) {
         return new UploadOpenfilesCommand[size];
      }
   };

   /**
    * Computed on the first call and cached, so later field changes don't alter it. No separator
    * goes between the list hash and the account, giving for example "UploadOpenfilesCommand:<list
    * hash>acct:image/png:<appOuterId>". Lists with equal elements in equal order hash the same, so
    * two such commands get the same id; a null list throws NullPointerException here.
    */
   public String genBizUUID(Context context) {
      if (this.mUUID == null) {
         StringBuffer bufferStr = new StringBuffer();
         bufferStr.append("UploadOpenfilesCommand").append(":").append(this.mLocalFileUrls.hashCode()).append(this.mAccountName).append(":").append(this.mimeType).append(":").append(this.appOuterId);
         this.mUUID = bufferStr.toString();
      }

      return this.mUUID;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      this.writeToParcelParent(parcel, flags);
      parcel.writeList(this.mLocalFileUrls);
      parcel.writeString(this.mAccountName);
      parcel.writeString(this.mimeType);
      parcel.writeString(this.appOuterId);
   }

   public UploadOpenfilesCommand(String mAccountName, List<String> filePaths, String mimeType, String appOuterId) {
      this.mLocalFileUrls = filePaths;
      this.mAccountName = mAccountName;
      this.mimeType = mimeType;
      this.appOuterId = appOuterId;
   }

   private UploadOpenfilesCommand(Parcel parcel) {
      this.buildFromParcel(parcel);
      // Reads back what writeList wrote; mUUID is not parceled, so the copy recomputes it on
      // demand.
      this.mLocalFileUrls = (List<String>) parcel.readArrayList(String.class.getClassLoader());
      this.mAccountName = parcel.readString();
      this.mimeType = parcel.readString();
      this.appOuterId = parcel.readString();
   }

   /**
    * Each call builds a new task that shares this command's list instance.
    */
   public AbsTask buildCommandTask(Context context) {
      UploadOpenfilesTask task = new UploadOpenfilesTask(this.mAccountName, this.mLocalFileUrls, this.mimeType, this.appOuterId);
      return task;
   }
}

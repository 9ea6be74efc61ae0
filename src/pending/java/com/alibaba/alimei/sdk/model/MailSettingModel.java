/*
 * Extends the account settings with signature data for new mails and for replies: two local ids
 * and two lists of AttachmentModel. It can be built empty, copied from an AccountSettingModel, or
 * restored from a Parcel. In the parcel the superclass writes and reads its own fields first, and
 * this class appends its four fields after them.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AccountSettingModel;

import java.util.ArrayList;
import java.util.List;

public class MailSettingModel extends AccountSettingModel {

    public long signatureForNewLocalId;

    public long signatureForResponseLocalId;

    public List<AttachmentModel> signatureForNewResourceList;
    public List<AttachmentModel> signatureForResponseResourceList;

    public static final Parcelable.Creator<MailSettingModel> CREATOR = new Parcelable.Creator<MailSettingModel>() {
        @Override
        public MailSettingModel createFromParcel(Parcel source) {
            return new MailSettingModel(source);
        }

        @Override
        public MailSettingModel[] newArray(int size) {
            return new MailSettingModel[size];
        }
    };
    
    public MailSettingModel() {
    	
    }
    
    /**
     * super.writeToParcel must run first because the Parcel constructor calls super(in) before it
     * reads the two longs and the two lists.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
    	
        dest.writeLong(signatureForNewLocalId);
        dest.writeLong(signatureForResponseLocalId);
        dest.writeList(signatureForNewResourceList);
        dest.writeList(signatureForResponseResourceList);
    }
    
    /**
     * Copies twelve shared settings from ps; the two local ids stay 0 and both resource lists stay
     * null.
     */
    public MailSettingModel(AccountSettingModel ps) {
    	signature = ps.signature;
    	signatureServerForNew = ps.signatureServerForNew;
    	signatureServerForResponse = ps.signatureServerForResponse;
    	signatureType = ps.signatureType;
    	autoViewImageType = ps.autoViewImageType;
    	forwardWithAttachment = ps.forwardWithAttachment;
    	notifyMailOn = ps.notifyMailOn;
    	notifyCalendarOn = ps.notifyCalendarOn;
    	notifyCallOn = ps.notifyCallOn;
    	isAudioEnnable = ps.isAudioEnnable;
    	downloadContentType = ps.downloadContentType;
    	senderAddress = ps.senderAddress;
    }
    
    /**
     * Element classes inside the two lists are resolved through AddressModel's class loader; each
     * list is created empty before readList fills it.
     */
    public MailSettingModel(Parcel in) {
    	super(in);
    	
        ClassLoader loader = AddressModel.class.getClassLoader();
        signatureForNewLocalId = in.readLong();
        signatureForResponseLocalId = in.readLong();
        signatureForNewResourceList = new ArrayList<AttachmentModel>();
        in.readList(signatureForNewResourceList, loader);
        signatureForResponseResourceList = new ArrayList<AttachmentModel>();
        in.readList(signatureForResponseResourceList, loader);
    }

}

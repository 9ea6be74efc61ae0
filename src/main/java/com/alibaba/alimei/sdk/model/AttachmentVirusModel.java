/*
 * Pairs an attachment id with a virus result code as a Parcelable with plain getters and setters;
 * writeToParcel and the private Parcel constructor, reached through CREATOR, move attachmentId
 * then virus in the same order.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;

public class AttachmentVirusModel extends AbsBaseModel {

    public String attachmentId;
    /**
     * Stored and parcelled as a raw int; nothing here converts it to AttachmentModel's SAFE,
     * DANGER or WARNING constants.
     */
    public int virus;

    public AttachmentVirusModel() {
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public int getVirus() {
        return virus;
    }

    public void setVirus(int virus) {
        this.virus = virus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attachmentId);
        dest.writeInt(virus);
    }

    private AttachmentVirusModel(Parcel dest) {
        attachmentId = dest.readString();
        virus = dest.readInt();
    }

    public static final Creator<AttachmentVirusModel> CREATOR = new Creator<AttachmentVirusModel>() {

        public AttachmentVirusModel[] newArray(int size) {
            return new AttachmentVirusModel[size];
        }

        public AttachmentVirusModel createFromParcel(Parcel in) {
            return new AttachmentVirusModel(in);
        }
    };

}

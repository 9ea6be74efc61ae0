/*
 * Carries a note: ids that tie it to an account, folder, link and space, plus its subject, HTML
 * body, summary, creator details, timestamps, state flags and attached FileModel list.
 * writeToParcel writes the fields in a fixed order, sends each boolean flag as one byte and ends
 * with the file list. The Parcel constructor reads them back in the same order and turns each
 * nonzero byte into true. getFileModels and setFileModels expose the same list that gets parceled.
 */
package com.alibaba.alimei.big.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class NoteModel extends BaseModel {

    /**
     * This is a boxed Long, but writeToParcel unboxes it through writeLong, so it must be set
     * before the note is parceled.
     */
    public Long accountId;
    public String noteId;
    public String folderId;
    public String linkId;
    public String spaceId;
    public String subject;
    private ArrayList attachList;
    public String bodyHtml;
    public String summary;
    public boolean isList;
    public long warnTime;

    public boolean hasHtmlBodyLoaded;
    public String creatorId;
    public String creatorNick;
    public long createTime;
    public long modifiedTime;
    public String creatorEmail;
    public String modifierNick;
    public String modifierEmail;
    public boolean dirty;
    public boolean isLocal;
    public boolean isDelete;
    public boolean isMove;
    public String resourceList;

    /**
     * The list starts out empty so the Parcel constructor can readList into it; setFileModels
     * replaces the reference rather than the contents.
     */
    public List<FileModel> fileModels = new ArrayList<>();

    public NoteModel() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(accountId);
        dest.writeString(noteId);
        dest.writeString(folderId);
        dest.writeString(linkId);
        dest.writeString(spaceId);
        dest.writeString(subject);
        dest.writeString(bodyHtml);
        dest.writeString(summary);
        // Each boolean is sent as one byte: 1 for true and 0 for false.
        dest.writeByte((byte) (isList ? 1 : 0));
        dest.writeLong(warnTime);
        dest.writeString(creatorId);
        dest.writeString(creatorNick);
        dest.writeLong(createTime);
        dest.writeLong(modifiedTime);
        dest.writeByte((byte) (hasHtmlBodyLoaded ? 1 : 0));
        dest.writeByte((byte) (dirty ? 1 : 0));
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeByte((byte) (isDelete ? 1 : 0));
        dest.writeByte((byte) (isMove ? 1 : 0));
        dest.writeString(resourceList);
        // writeList records each element's class along with its data, so reading it back needs a
        // class loader that can load FileModel.
        dest.writeList(fileModels);
    }

    public static final Creator<NoteModel> CREATOR = new Creator<NoteModel>() {
        @Override
        public NoteModel createFromParcel(Parcel source) {
            return new NoteModel(source);
        }

        @Override
        public NoteModel[] newArray(int size) {
            return new NoteModel[size];
        }
    };

    protected NoteModel(Parcel in) {
        id = in.readLong();
        accountId = in.readLong();
        noteId = in.readString();
        folderId = in.readString();
        linkId = in.readString();
        spaceId = in.readString();
        subject = in.readString();
        bodyHtml = in.readString();
        summary = in.readString();
        // Any nonzero byte reads as true, which matches the 1 or 0 written in writeToParcel.
        isList = in.readByte() != 0;
        warnTime = in.readLong();
        creatorId = in.readString();
        creatorNick = in.readString();
        createTime = in.readLong();
        modifiedTime = in.readLong();
        hasHtmlBodyLoaded = 0!= in.readByte();
        dirty = 0 != in.readByte();
        isLocal = 0 != in.readByte();
        isDelete = 0 != in.readByte();
        isMove = 0 != in.readByte();
        resourceList = in.readString();
        // The parceled files are appended to the list made by the field initializer; FileModel's
        // class loader lets readList find FileModel.CREATOR.
        in.readList(fileModels, FileModel.class.getClassLoader());
    }

    /**
     * This returns the live list rather than a copy, so changes the caller makes show up in this
     * note.
     */
    public List<FileModel> getFileModels() {
        return fileModels;
    }

    public long getId() {
        return id;
    }

    public void setFileModels(List<FileModel> list) {
        this.fileModels = list;
    }

    public void setId(long id) {
        this.id=id;
    }

}

/*
 * Holds the metadata of one note attachment (URLs, file name, id, MIME type, size, type and
 * status) and carries it through Android Parcels. writeToParcel and the Parcel constructor use the
 * same field order, and CREATOR rebuilds instances through that constructor.
 */
package com.alibaba.alimei.note;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteResource implements Parcelable {

    public String url;

    public String fileName;

    public String id;

    public String mimeType;

    public long size;

    public int type;

    public int status;

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings and primitives, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // must match the read order of NoteResource(Parcel)
        parcel.writeString(id);
        parcel.writeString(url);
        parcel.writeString(mimeType);
        parcel.writeString(fileName);
        parcel.writeLong(size);
        parcel.writeInt(status);
        parcel.writeInt(type);
    }

    public NoteResource() {

    }

    /**
     * Reads id, url, mimeType, fileName, size, status and then type. Changing this order without
     * changing writeToParcel shifts every later value into the wrong field.
     */
    public NoteResource(Parcel in) {
        id = in.readString();
        url = in.readString();
        mimeType = in.readString();
        fileName = in.readString();
        size = in.readLong();
        status = in.readInt();
        type = in.readInt();
    }

    /**
     * The Creator is declared raw, so its interface methods return Object. They delegate to the
     * typed helpers createNote and createNoteArray.
     */
    public static final Creator<NoteResource> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return createNote(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createNoteArray(size);
        }

        public NoteResource createNote(Parcel parcel) {
            return new NoteResource(parcel);
        }

        public NoteResource[] createNoteArray(int size) {
            return new NoteResource[size];
        }
    };

}

/*
 * Carries one file's URL, name, pixel size, byte size, description and an optional extra object
 * between Android components through a Parcel. writeToParcel writes the fields in a fixed order.
 * CREATOR rebuilds the instance through the private Parcel constructor, which reads them back in
 * that same order, so the two must change together.
 */
package com.alibaba.mail.base.preview;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class FilePreviewData implements Parcelable {
    // Hot-patch hook: when set, calls are dispatched to the installed patch.
    private static transient IpChange $ipChange;
    public String url;
    public String fileName;
    public int width;
    public int height;
    public long size;
    public String description;

    /**
     * Optional extra payload that must be null or a Parcelable, otherwise writeToParcel throws.
     */
    public Object obj;

    public FilePreviewData() {
    }

    @Override
    public int describeContents() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1775901991")) {
            return (Integer) change.ipc$dispatch("1775901991", new Object[]{this});
        }
        // Nothing written needs special handling such as file descriptors, so the content flags
        // are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1010222460")) {
            change.ipc$dispatch("-1010222460", new Object[]{this, dest, flags});
            return;
        }
        // This write order is the wire format: the Parcel constructor reads url, fileName, width,
        // height, size and description in exactly this sequence.
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeString(description);
        // A presence flag precedes the optional object
        if (obj != null) {
            try {
                // The cast happens before the flag is written, so a non-Parcelable payload aborts
                // with a RuntimeException instead of leaving a 1 flag with no object after it.
                Parcelable p = (Parcelable) obj;
                dest.writeInt(1);
                dest.writeParcelable(p, flags);
            } catch(ClassCastException e) {
                throw new RuntimeException("Can't marshal non-Parcelable objects across processes.");
            }
        } else {
            dest.writeInt(0);
        }
    }

    public static final Creator<FilePreviewData> CREATOR = new Creator<FilePreviewData>() {
        private static transient IpChange $ipChange;

        @Override
        public FilePreviewData createFromParcel(Parcel p) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "1895035513")) {
                return (FilePreviewData) change.ipc$dispatch("1895035513", new Object[]{this, p});
            }
            return new FilePreviewData(p);
        }

        @Override
        public FilePreviewData[] newArray(int size) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "425021898")) {
                return (FilePreviewData[]) change.ipc$dispatch("425021898", new Object[]{this, size});
            }
            return new FilePreviewData[size];
        }
    };

    private FilePreviewData(Parcel p) {
        url = p.readString();
        fileName = p.readString();
        width = p.readInt();
        height = p.readInt();
        size = p.readLong();
        description = p.readString();
        // A 0 flag means obj was null when written, so it stays null; otherwise the nested
        // Parcelable is read with this class's class loader.
        if(p.readInt() != 0) {
            obj = p.readParcelable(getClass().getClassLoader());
        }
    }
}

/*
 * Carries the progress of a revoke job and moves it across Android Parcels: id and server id,
 * total and processed counts, a status code and a list of failed Item entries. writeToParcel and
 * the private Parcel constructor must handle the same six fields in the same order, and CREATOR
 * rebuilds instances only through that constructor. Each method first passes its own key and the
 * static $ipChange to AndroidInstantRuntime.support; when that succeeds, the call is forwarded
 * through ipc$dispatch and the rest of the body is skipped.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.List;

public class RevokeStatusModel extends AbsBaseModel implements Identifiable {
    /**
     * Static, so one value is shared by every instance; every method in this class consults it
     * before running its own body.
     */
    private transient static IpChange $ipChange;

    public int mProcessCount;

    /**
     * Written with writeList and read back with readArrayList, so a null list stays null across
     * the parcel and a non-null list comes back as a new ArrayList of Item.
     */
    public List<Item> mFailedItemList;

    public int mStatus;

    public long mId;

    public String mServerId;

    public int mTotalCount;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1103574507")) {
            ipChange.ipc$dispatch("-1103574507", new Object[]{this, dest, flags});
            return;
        }
        // This order is the parcel layout: long id, string server id, int total, int processed,
        // failure list, int status. Adding a field means adding it at the same position here and
        // in the Parcel constructor, or every later read is misaligned.
        dest.writeLong(mId);
        dest.writeString(mServerId);
        dest.writeInt(mTotalCount);
        dest.writeInt(mProcessCount);
        dest.writeList(mFailedItemList);
        dest.writeInt(mStatus);
    }

    public RevokeStatusModel() {
    }

    /**
     * Private, so outside code turns a parcel into an object only through CREATOR.
     */
    private RevokeStatusModel(Parcel in) {
        mId = in.readLong();
        mServerId = in.readString();
        mTotalCount = in.readInt();
        mProcessCount = in.readInt();
        // Item's class loader is passed so readArrayList can find Item.CREATOR while rebuilding
        // each failed entry.
        mFailedItemList = in.readArrayList(Item.class.getClassLoader());
        mStatus = in.readInt();
    }

    @Override
    public long getId() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1171983717")) {
            return ((Long) ipChange.ipc$dispatch("1171983717", new Object[]{this})).longValue();
        }
        // Satisfies Identifiable with the local id, not mServerId.
        return mId;
    }

    /**
     * Android looks up this static CREATOR field by name when unmarshalling, so it must stay
     * public static final.
     */
    public static final Parcelable.Creator<RevokeStatusModel> CREATOR = new Parcelable.Creator<RevokeStatusModel>() {
        private transient static IpChange $ipChange;

        @Override
        public RevokeStatusModel createFromParcel(Parcel source) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1561226473")) {
                return (RevokeStatusModel) ipChange.ipc$dispatch("1561226473", new Object[]{this, source});
            }
            return new RevokeStatusModel(source);
        }

        @Override
        public RevokeStatusModel[] newArray(int size) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1833778374")) {
                return (RevokeStatusModel[]) ipChange.ipc$dispatch("-1833778374", new Object[]{this, size});
            }
            return new RevokeStatusModel[size];
        }
    };

    /**
     * One failure entry, an error code paired with an email string, written as int then string.
     */
    public static class Item implements Parcelable {
        private transient static IpChange $ipChange;
        public int errCode;
        public String email;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "2063905716")) {
                ipChange.ipc$dispatch("2063905716", new Object[]{this, dest, flags});
                return;
            }
            dest.writeInt(errCode);
            dest.writeString(email);
        }

        /**
         * Reads errCode then email, the same order writeToParcel writes them.
         */
        private Item(Parcel in) {
            errCode = in.readInt();
            email = in.readString();
        }

        public Item() {
        }

        @Override
        public int describeContents() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1412324855")) {
                return ((Integer) ipChange.ipc$dispatch("1412324855", new Object[]{this})).intValue();
            }
            // Returning 0 means no entry holds special objects such as file descriptors.
            return 0;
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            private transient static IpChange $ipChange;

            @Override
            public Item createFromParcel(Parcel source) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1150828149")) {
                    return (Item) ipChange.ipc$dispatch("1150828149", new Object[]{this, source});
                }
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "930239654")) {
                    return (Item[]) ipChange.ipc$dispatch("930239654", new Object[]{this, size});
                }
                return new Item[size];
            }
        };
    }

    /**
     * Plain int codes from 0 to 5, written and read with writeInt and readInt like any other int
     * field.
     */
    public static class RevokeStatus {
        public static final int STATUS_CANCELED = 4;
        public static final int STATUS_FAILED = 5;

        public static final int STATUS_FINISHED = 3;

        public static final int STATUS_RUNNING = 2;

        public static final int STATUS_SUBMITTED = 1;

        public static final int STATUS_UNINITED = 0;
    }

}

/*
 * Holds four int display settings for the mail list and an attachment download directory, and
 * carries them across Parcels as a DataGroupModel. Each int setting starts at -1 and keeps that
 * value until its setter is called or a parcel is read. Getters and setters store and return the
 * raw values with no range check; isAttachShowMailList alone turns one setting into a boolean.
 * writeToParcel and the private Parcel constructor use one field order, and CREATOR builds objects
 * through that constructor. Each method can be forwarded through the static $ipChange before its
 * own body runs.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * 用户设置信息监听
 */
public class SettingGroupModel extends DataGroupModel {
    private transient static IpChange $ipChange;
    /**
     * -1 is the starting value of this and the other three int settings, so a new object reports
     * -1 from each int getter until a setter changes it.
     */
    private int mailShownType = -1;
    /**
     * Null until set; writeString and readString carry a null across the parcel unchanged.
     */
    private String attachmentDownloadDir;
    private int attachShowMailList = -1;
    private int mailItemSwipAction = -1;
    private int avatarShowMailList = -1;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1565948350")) {
            ipChange.ipc$dispatch("1565948350", new Object[]{this, dest, flags});
            return;
        }
        // Layout: mailShownType, attachmentDownloadDir, attachShowMailList, mailItemSwipAction,
        // avatarShowMailList. The Parcel constructor must read in exactly this order; swapping two
        // int writes raises no error but silently swaps the values.
        dest.writeInt(mailShownType);
        dest.writeString(attachmentDownloadDir);
        dest.writeInt(attachShowMailList);
        dest.writeInt(mailItemSwipAction);
        dest.writeInt(avatarShowMailList);
    }

    public SettingGroupModel() {
    }

    /**
     * Each read replaces a -1 default, so -1 comes out of a parcel only if -1 was written into it.
     */
    private SettingGroupModel(Parcel in) {
        mailShownType = in.readInt();
        attachmentDownloadDir = in.readString();
        attachShowMailList = in.readInt();
        mailItemSwipAction = in.readInt();
        avatarShowMailList = in.readInt();
    }

    public String getAttachmentDownloadDir() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1441112403")) {
            return (String) ipChange.ipc$dispatch("-1441112403", new Object[]{this});
        }
        return attachmentDownloadDir;
    }

    public int getMailItemSwipAction() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "678780413")) {
            return ((Integer) ipChange.ipc$dispatch("678780413", new Object[]{this})).intValue();
        }
        return mailItemSwipAction;
    }

    public int getMailShownType() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1036733740")) {
            return ((Integer) ipChange.ipc$dispatch("-1036733740", new Object[]{this})).intValue();
        }
        return mailShownType;
    }

    /**
     * Any string is stored, including null; no path check is made.
     */
    public void setAttachmentDownloadDir(String attachmentDownloadDir) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2105220969")) {
            ipChange.ipc$dispatch("2105220969", new Object[]{this, attachmentDownloadDir});
            return;
        }
        this.attachmentDownloadDir = attachmentDownloadDir;
    }

    /**
     * Stores any int as given; no check against the -1 default or other values.
     */
    public void setMailItemSwipAction(int mailItemSwipAction) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "410677829")) {
            ipChange.ipc$dispatch("410677829", new Object[]{this, mailItemSwipAction});
            return;
        }
        this.mailItemSwipAction = mailItemSwipAction;
    }

    public void setMailShownType(int mailShownType) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1610098870")) {
            ipChange.ipc$dispatch("1610098870", new Object[]{this, mailShownType});
            return;
        }
        this.mailShownType = mailShownType;
    }

    /**
     * Any int is stored, but isAttachShowMailList counts only 1 as true.
     */
    public void setAttachShowMailList(int attachShowMailList) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1177956719")) {
            ipChange.ipc$dispatch("-1177956719", new Object[]{this, attachShowMailList});
            return;
        }
        this.attachShowMailList = attachShowMailList;
    }

    public void setAvatarShowMailList(int avatarShowMailList) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2095253083")) {
            ipChange.ipc$dispatch("-2095253083", new Object[]{this, avatarShowMailList});
            return;
        }
        this.avatarShowMailList = avatarShowMailList;
    }

    /**
     * Returns -1 if neither the setter nor a parcel has supplied a value.
     */
    public int getAvatarShowMailList() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1706322589")) {
            return ((Integer) ipChange.ipc$dispatch("1706322589", new Object[]{this})).intValue();
        }
        return avatarShowMailList;
    }

    /**
     * Returns the raw stored int, including the -1 default; isAttachShowMailList gives the boolean
     * view.
     */
    public int getAttachShowMailList() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "350439473")) {
            return ((Integer) ipChange.ipc$dispatch("350439473", new Object[]{this})).intValue();
        }
        return attachShowMailList;
    }

    /**
     * Only exactly 1 yields true: the default -1 gives false, 0 gives false, and 2 also gives
     * false.
     */
    public boolean isAttachShowMailList() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-695883646")) {
            return ((Boolean) ipChange.ipc$dispatch("-695883646", new Object[]{this})).booleanValue();
        }
        return attachShowMailList == 1;
    }

    /**
     * Android reads this static field by name to unmarshal SettingGroupModel, so its name and
     * modifiers must stay.
     */
    public static final Parcelable.Creator<SettingGroupModel> CREATOR = new Parcelable.Creator<SettingGroupModel>() {
        private transient static IpChange $ipChange;

        @Override
        public SettingGroupModel createFromParcel(Parcel source) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1267577513")) {
                return (SettingGroupModel) ipChange.ipc$dispatch("-1267577513", new Object[]{this, source});
            }
            return new SettingGroupModel(source);
        }
        @Override
        public SettingGroupModel[] newArray(int size) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "480495706")) {
                return (SettingGroupModel[]) ipChange.ipc$dispatch("480495706", new Object[]{this, size});
            }
            return new SettingGroupModel[size];
        }
    };
}

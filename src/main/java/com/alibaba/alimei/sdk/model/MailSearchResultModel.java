/*
 * Bundles one batch of search results, made up of the total count of matching mails, the mails
 * fetched in this batch and the search key that produced them, and parcels it for passing between
 * Android components. writeToParcel writes total, mails and searchKey in that order, and the
 * private Parcel constructor, used by CREATOR, reads them back in the same order. The nested
 * MailSearchType enum names the region a local search covers. Methods dispatch to $ipChange when
 * AndroidInstantRuntime reports a patch for their key.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索得到的结果封装
 */
public class MailSearchResultModel extends AbsBaseModel {
    // Instant-run patch hook
    private static transient IpChange $ipChange;

    /**
     * 符合条件的邮件总数
     */
    public int total = 0;
    /**
     * 当前批次获取到的邮件列表
     */
    public List<MailSearchModel> mails;
    /**
     * 输入的搜索关键字
     */
    public String searchKey;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-755912463")) {
            change.ipc$dispatch("-755912463", new Object[]{this, dest, flags});
        } else {
            dest.writeInt(total);
            // writeList records each element's class along with its data, so the reading side
            // needs a class loader that can resolve MailSearchModel; a null list is written as a
            // null marker rather than failing.
            dest.writeList(mails);
            dest.writeString(searchKey);
        }
    }

    private MailSearchResultModel(Parcel source) {
        total = source.readInt();
        // readList appends into an existing list, so one is allocated first; as a result mails is
        // never null after unparceling, and a null list written on the other side comes back as an
        // empty list.
        mails = new ArrayList<MailSearchModel>();
        // MailSearchModel's class loader lets readList locate that class and build each element
        // through its CREATOR.
        source.readList(mails, MailSearchModel.class.getClassLoader());
        searchKey = source.readString();
    }

    /**
     * Leaves total at 0 and mails and searchKey null until the caller fills them.
     */
    public MailSearchResultModel() {
    }

    @Override
    public String toString() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1551110976")) {
            return (String) change.ipc$dispatch("1551110976", new Object[]{this});
        }
        return "MailSearchResultModel [searchKey = " + searchKey + ", total=" + total
                + ", mails=" + mails + "]";
    }

    public static final Parcelable.Creator<MailSearchResultModel> CREATOR = new Parcelable.Creator<MailSearchResultModel>() {
        private static transient IpChange $ipChange;

        /**
         * @see Parcelable.Creator#createFromParcel(Parcel)
         */
        @Override
        public MailSearchResultModel createFromParcel(Parcel source) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "1989126449")) {
                return (MailSearchResultModel) change.ipc$dispatch("1989126449", new Object[]{this, source});
            }
            return new MailSearchResultModel(source);
        }

        /**
         * @see Parcelable.Creator#newArray(int)
         */
        @Override
        public MailSearchResultModel[] newArray(int size) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "1137793850")) {
                return (MailSearchResultModel[]) change.ipc$dispatch("1137793850", new Object[]{this, size});
            }
            return new MailSearchResultModel[size];
        }
    };

    /**
     * The region a local search looks in; the order (ordinal) keeps the old numeric values 0 to 7.
     */
    public enum MailSearchType {
        /** 搜索整封邮件 */
        SearchAll,
        /** 搜索邮件内容 */
        SearchContent,
        /** 搜索邮件主题 */
        SearchTitle,
        /** 搜索邮件发件人 */
        SearchSender,
        /** 搜索邮件接收人 */
        SearchReceiver,
        /** 搜发件人及收件人 */
        SearchSenderAndReceiver,
        /** 搜索附件名称 */
        SearchAttachmentName,
        /** 搜索往来邮件 */
        SearchCommunication
    }
}

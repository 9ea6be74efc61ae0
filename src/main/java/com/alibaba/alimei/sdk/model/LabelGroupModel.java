/*
 * Carries one account's label changes as three lists (added, changed and deleted) and moves them
 * across Android parcels. Callers fill the lists through the setters or addChangedLabels, then
 * check isEmpty to see whether anything is left to apply. CREATOR rebuilds the group through the
 * private parcel constructor. Writing and reading share one order: account id, account name, then
 * a presence byte and an optional array for each list.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.datasource.DataGroupModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述label的组模型
 */
public class LabelGroupModel extends DataGroupModel {

  private long mAccountId;

  private String mAccountName;

  private List<LabelModel> addedLabels;

  private List<LabelModel> changedLabels;

  private List<LabelModel> deletedLabels;

  public LabelGroupModel(long accountId, String accountName) {
    super();
    this.mAccountId = accountId;
    this.mAccountName = accountName;
  }

  public long getAccountId() {
    return mAccountId;
  }

  public String getAccountName() {
    return mAccountName;
  }

  public List<LabelModel> getAddedLabels() {
    return addedLabels;
  }

  public void setAddedLabels(List<LabelModel> addedLabels) {
    this.addedLabels = addedLabels;
  }

  public List<LabelModel> getChangedLabels() {
    return changedLabels;
  }

  public void setChangedLabels(List<LabelModel> changedLabels) {
    this.changedLabels = changedLabels;
  }

  public List<LabelModel> getDeletedLabels() {
    return deletedLabels;
  }

  public void setDeletedLabels(List<LabelModel> deletedLabels) {
    this.deletedLabels = deletedLabels;
  }

  /**
   * A null label is ignored, and the list is created on first use, so changedLabels stays null
   * until something is added. Duplicates are not filtered: adding the same label twice stores it
   * twice.
   */
  public void addChangedLabels(LabelModel labels) {
    if (labels == null) {
      return;
    }
    if (changedLabels == null) {
      changedLabels = new ArrayList<>();
    }
    changedLabels.add(labels);
  }

  /**
   * True only when all three lists are null or empty. For example, added = [a] with the other two
   * null gives false.
   */
  public boolean isEmpty() {
    return (isEmpty(addedLabels) && isEmpty(changedLabels) && isEmpty(deletedLabels));
  }

  public boolean isEmpty(List<LabelModel> lable) {
    return lable == null || lable.isEmpty();
  }

  @Override
  public String toString() {
    return "LabelGroupModel = [addedLabels = " + addedLabels + ", changedLabels = " + changedLabels
        + ", deletedLabels = " + deletedLabels + "]";
  }

  public static final Creator<LabelGroupModel> CREATOR =
      new Creator<LabelGroupModel>() {
        @Override
        public LabelGroupModel createFromParcel(Parcel source) {
          return new LabelGroupModel(source);
        }

        @Override
        public LabelGroupModel[] newArray(int size) {
          return new LabelGroupModel[size];
        }
      };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(mAccountId);
    dest.writeString(mAccountName);
    // A presence byte comes before each list, and the array follows only when the list has items.
    // An empty list and a null list therefore write the same bytes, and both read back as null.
    dest.writeByte((byte) (isEmpty(addedLabels) ? 0 : 1));
    if (!isEmpty(addedLabels)) {
      dest.writeParcelableArray(addedLabels.toArray(new LabelModel[addedLabels.size()]), flags);
    }
    dest.writeByte((byte) (isEmpty(changedLabels) ? 0 : 1));
    if (!isEmpty(changedLabels)) {
      dest.writeParcelableArray(changedLabels.toArray(new LabelModel[changedLabels.size()]), flags);
    }
    dest.writeByte((byte) (isEmpty(deletedLabels) ? 0 : 1));
    if (!isEmpty(deletedLabels)) {
      dest.writeParcelableArray(deletedLabels.toArray(new LabelModel[deletedLabels.size()]), flags);
    }
  }

  private LabelGroupModel(Parcel in) {
    this.mAccountId = in.readLong();
    this.mAccountName = in.readString();
    // LabelModel's class loader is used so the array elements can be recreated. The three reads
    // must keep the added, changed, deleted order used by writeToParcel.
    ClassLoader cl = LabelModel.class.getClassLoader();
    if (in.readByte() > 0) {
      addedLabels = getParcelables(in.readParcelableArray(cl));
    }
    if (in.readByte() > 0) {
      changedLabels = getParcelables(in.readParcelableArray(cl));
    }
    if (in.readByte() > 0) {
      deletedLabels = getParcelables(in.readParcelableArray(cl));
    }
  }

  /**
   * Turns a parcel array back into a list, keeping only LabelModel entries in their order. A null
   * or zero-length array yields null rather than an empty list.
   */
  final static List<LabelModel> getParcelables(Parcelable[] labels) {
    if (labels != null && labels.length > 0) {
      List<LabelModel> datas = new ArrayList<>(labels.length);
      for (Parcelable p : labels) {
        if (p instanceof LabelModel) {
          datas.add((LabelModel) p);
        }
      }
      return datas;
    }

    return null;
  }
}

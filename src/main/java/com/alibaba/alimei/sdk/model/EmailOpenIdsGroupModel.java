/*
 * Carries a list of EmailOpenIdsModel entries across a Parcel as one parcelable array. Writing
 * turns the list into an array and reading turns the array back into a list. A null list becomes a
 * one-slot array on writing, and that slot is dropped on reading.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;

import java.util.ArrayList;
import java.util.List;

public class EmailOpenIdsGroupModel
  extends DataGroupModel
{
  List<EmailOpenIdsModel> datas;
  
  public List<EmailOpenIdsModel> getDatas()
  {
    return this.datas;
  }
  
  public void setDatas(List<EmailOpenIdsModel> datas)
  {
    this.datas = datas;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // Only the list is written, so anything held in the DataGroupModel parent is not carried
    // across the Parcel by this method.
    parcel.writeParcelableArray(getModelArrays(this.datas), flags);
  }
  
  public EmailOpenIdsGroupModel(List<EmailOpenIdsModel> datas)
  {
    this.datas = datas;
  }
  
  private EmailOpenIdsGroupModel(Parcel parcel)
  {
    // This class's loader is passed so the array's EmailOpenIdsModel elements can be instantiated
    // through their CREATOR.
    this.datas = getParcelables(parcel.readParcelableArray(EmailOpenIdsGroupModel.class.getClassLoader()));
  }
  
  public static final Parcelable.Creator<EmailOpenIdsGroupModel> CREATOR = new Parcelable.Creator<EmailOpenIdsGroupModel>()
  {
    @Override
    public EmailOpenIdsGroupModel createFromParcel(Parcel parcel)
    {
      return new EmailOpenIdsGroupModel(parcel);
    }
    
    @Override
    public EmailOpenIdsGroupModel[] newArray(int size)
    {
      return new EmailOpenIdsGroupModel[size];
    }
  };
  
  /**
   * A null list is written as a one-element array whose slot is null. On reading, that null fails
   * the instanceof check, so the result is an empty list rather than null.
   */
  private EmailOpenIdsModel[] getModelArrays(List<EmailOpenIdsModel> list)
  {
    if (list == null) {
      return new EmailOpenIdsModel[1];
    }
    return list.toArray(new EmailOpenIdsModel[list.size()]);
  }
  
  /**
   * Returns null for a null or zero-length array. Otherwise it returns a list holding only the
   * elements that are EmailOpenIdsModel instances, so null or foreign entries are skipped.
   */
  private List<EmailOpenIdsModel> getParcelables(Parcelable[] parcelables)
  {
    if ((parcelables == null) || (parcelables.length <= 0)) {
      return null;
    }
    List<EmailOpenIdsModel> list = new ArrayList<EmailOpenIdsModel>(parcelables.length);
    for (Parcelable parcelable : parcelables) {
      if ((parcelable instanceof EmailOpenIdsModel)) {
        list.add((EmailOpenIdsModel)parcelable);
      }
    }
    return list;
  }
}

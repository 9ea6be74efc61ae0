/*
 * Holds one contact's email, alias, numeric open id, mail type and two flags, and makes them
 * parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them:
 * email, openId, mailType, alias, canChat, isAli. getAlias falls back to the email's local part
 * when no alias is set.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class EmailOpenIdsModel
  implements Parcelable
{
  public static final Parcelable.Creator<EmailOpenIdsModel> CREATOR = new Parcelable.Creator<EmailOpenIdsModel>()
  {
    @Override
    public EmailOpenIdsModel createFromParcel(Parcel parcel)
    {
      return new EmailOpenIdsModel(parcel);
    }
    
    @Override
    public EmailOpenIdsModel[] newArray(int size)
    {
      return new EmailOpenIdsModel[size];
    }
  };
  String alias;
  boolean canChat;
  String email;
  boolean isAli;
  int mailType;
  long openId;
  
  public EmailOpenIdsModel(String email, String alias, long openId, int mailType, boolean canChat, boolean isAli)
  {
    this.email = email;
    this.alias = alias;
    this.openId = openId;
    this.mailType = mailType;
    this.canChat = canChat;
    this.isAli = isAli;
  }
  
  /**
   * Leaves the strings null, openId at 0 and both flags false.
   */
  public EmailOpenIdsModel(int mailType)
  {
    this.mailType = mailType;
  }
  
  /**
   * The read order must mirror writeToParcel field for field. Swapping any two reads shifts every
   * later value. Booleans arrive as ints, and only 1 counts as true.
   */
  protected EmailOpenIdsModel(Parcel parcel)
  {
    this.email = parcel.readString();
    this.openId = parcel.readLong();
    this.mailType = parcel.readInt();
    this.alias = parcel.readString();
    this.canChat = (parcel.readInt() == 1);
    this.isAli = (parcel.readInt() == 1);
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  /**
   * With an empty alias and the email "ann@host", this returns "ann". An email without '@' is
   * returned whole. If both alias and email are empty, the alias itself is returned, which may be
   * null or "".
   */
  public String getAlias()
  {
    if ((TextUtils.isEmpty(this.alias)) && (!TextUtils.isEmpty(this.email)))
    {
      if (this.email.contains("@")) {
        return this.email.substring(0, this.email.indexOf("@"));
      }
      return this.email;
    }
    return this.alias;
  }
  
  public String getEmail()
  {
    return this.email;
  }
  
  public int getMailType()
  {
    return this.mailType;
  }
  
  public long getOpenId()
  {
    return this.openId;
  }
  
  public boolean isAli()
  {
    return this.isAli;
  }
  
  public boolean isCanChat()
  {
    return this.canChat;
  }
  
  public void setAlias(String alias)
  {
    this.alias = alias;
  }
  
  public void setCanChat(boolean canChat)
  {
    this.canChat = canChat;
  }
  
  public void setEmail(String email)
  {
    this.email = email;
  }
  
  public void setIsAli(boolean isAli)
  {
    this.isAli = isAli;
  }
  
  public void setMailType(int mailType)
  {
    this.mailType = mailType;
  }
  
  public void setOpenId(long openId)
  {
    this.openId = openId;
  }
  
  /**
   * Booleans are written as 1 or 0 because the Parcel constructor reads them back as ints compared
   * with 1.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(this.email);
    parcel.writeLong(this.openId);
    parcel.writeInt(this.mailType);
    parcel.writeString(this.alias);
    parcel.writeInt(this.canChat ? 1 : 0);
    parcel.writeInt(this.isAli ? 1 : 0);
  }
}

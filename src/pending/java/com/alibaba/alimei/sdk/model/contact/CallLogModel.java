/*
 * Holds one call-log entry as a Parcelable model, built either from a CallLog database entry or
 * from a Parcel. The booleans isNew and isRead travel as the ints 1 or 0, and the field order in
 * writeToParcel matches the private Parcel constructor.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.IdentifiableModel;
import com.alibaba.alimei.sdk.db.contact.entry.CallLog;

public class CallLogModel extends AbsBaseModel implements IdentifiableModel  {
	
	/**
	 * Public here, unlike the id of the other contact models, and it has no setter; getId returns
	 * it as is.
	 */
	public long id;
	
	public long duration;
	
	public long startMillis;
	
	public String phoneNumber;
	
	public String displayName;
	
	public int type;
	
	public boolean isNew;
	
	public boolean isRead;
	
    public static final Parcelable.Creator<CallLogModel> CREATOR = new Parcelable.Creator<CallLogModel>() {
        @Override
        public CallLogModel createFromParcel(Parcel source) {
            return new CallLogModel(source);
        }

        @Override
        public CallLogModel[] newArray(int size) {
            return new CallLogModel[size];
        }
    };
    
    public CallLogModel() {
    	
    }
    
    /**
     * The order is id, displayName, phoneNumber, startMillis, duration, type, isNew, isRead; any
     * change here needs the same change in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeLong(id);
    	dest.writeString(displayName);
    	dest.writeString(phoneNumber);
    	dest.writeLong(startMillis);
    	dest.writeLong(duration);
    	dest.writeInt(type);
    	dest.writeInt(isNew ? 1 : 0);
    	dest.writeInt(isRead ? 1 : 0);
    }
    
    /**
     * Only a stored value of exactly 1 turns newFlag or is_read into true; 0, 2 or -1 all give
     * false.
     */
    public CallLogModel(CallLog callLog) {
    	id = callLog._id;
    	displayName = callLog.display_name;
    	phoneNumber = callLog.phone_number;
    	startMillis = callLog.start_time;
    	duration = callLog.duration;
    	type = callLog.type;
    	isNew = callLog.newFlag == 1;
    	isRead = callLog.is_read == 1;
    }
    
    private CallLogModel(Parcel in) {
    	id = in.readLong();
    	displayName = in.readString();
    	phoneNumber = in.readString();
    	startMillis = in.readLong();
    	duration = in.readLong();
    	type = in.readInt();
    	isNew = in.readInt() == 1;
    	isRead = in.readInt() == 1;
    }
    
	@Override
	public long getId() {
		return id;
	}

}

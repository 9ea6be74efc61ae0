/*
 * Holds one calendar attendee as four plain strings and lets Android pass it between components as
 * a Parcelable. Data goes out through writeToParcel and comes back through CREATOR, which calls
 * the private Parcel constructor, so both must keep the same field order. The nested Roles and
 * Status classes supply string constants meant for the role and status fields, but nothing here
 * checks those fields against them.
 */
package com.alibaba.alimei.sdk.model.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;

public class Attendee extends AbsBaseModel {

    public String address;

    public String alias;

    public String role;

    public String status;

    /**
     * Android uses this to rebuild attendees, singly or as arrays, from a Parcel.
     */
    public static final Parcelable.Creator<Attendee> CREATOR = new Parcelable.Creator<Attendee>() {
        @Override
        public Attendee[] newArray(int size) {
            return new Attendee[size];
        }

        @Override
        public Attendee createFromParcel(Parcel in) {
            return new Attendee(in);
        }
    };

    @Override
    public String toString() {
        return "Attendee [address=" + address + ", alias=" + alias + ", role="
                + role + ", status=" + status + "]";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order address, alias, role, status is the wire format the Parcel constructor reads
        // back.
        parcel.writeString(address);
        parcel.writeString(alias);
        parcel.writeString(role);
        parcel.writeString(status);
    }

    public Attendee() {

    }

    /**
     * Reads in exactly the write order; swapping any two lines would silently move values between
     * fields.
     */
    private Attendee(Parcel parcel) {
        address = parcel.readString();
        alias = parcel.readString();
        role = parcel.readString();
        status = parcel.readString();
    }

    /**
     * Constant holder only; the private constructor blocks instances.
     */
    public static class Roles {
        public final static String Requirement = "REQ-PARTICIPANT";
        public final static String Option = "OPT-PARTICIPANT";
        public final static String Inform = "NON-PARTICIPANT";
        public final static String Chair = "CHAIR";
        private Roles() {
        }
    }

    public static class Status {
        public final static String NeedsAction = "NEEDS-ACTION";
        public final static String Accepted = "ACCEPTED";
        public final static String Declined = "DECLINED";
        public final static String Tentative = "TENTATIVE";
        public final static String Deltegated = "DELEGATED";

        private Status() {
        }
    }
}

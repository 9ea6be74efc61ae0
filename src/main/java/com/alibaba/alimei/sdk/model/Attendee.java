/*
 * Holds a calendar attendee as four plain strings, address, alias, role and status, and parcels
 * them in that order through writeToParcel, the private Parcel constructor and CREATOR. The nested
 * Roles and Status classes supply the expected string values for role and status.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;

public class Attendee extends AbsBaseModel {

    public String address;

    public String alias;

    public String role;

    public String status;

    /**
     * Role strings use the iCalendar spellings; the private constructor keeps this holder of
     * constants from being instantiated.
     */
    public static class Roles {

        public static final String Chair = "CHAIR";
        public static final String Requirement = "REQ-PARTICIPANT";
        public static final String Option = "OPT-PARTICIPANT";
        public static final String Inform = "NON-PARTICIPANT";

        private Roles() {
        }
    }

    /**
     * Participation-status strings for the status field; nothing forces status to be one of them,
     * since it is a plain String.
     */
    public static class Status {

        public static final String NeedsAction = "NEEDS-ACTION";
        public static final String Accepted = "ACCEPTED";
        public static final String Declined = "DECLINED";
        public static final String Tentative = "TENTATIVE";
        public static final String Deltegated = "DELEGATED";

        private Status() {
        }
    }

    @Override
    public String toString() {
        return "Attendee [address=" + address + ", alias=" + alias + ", role=" + role + ", status=" + status + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(alias);
        dest.writeString(role);
        dest.writeString(status);
    }

    public Attendee() {
    }

    private Attendee(Parcel in) {
        address = in.readString();
        alias = in.readString();
        role = in.readString();
        status = in.readString();
    }

    public static final Creator<Attendee> CREATOR = new Creator<Attendee>() {

        public Attendee createFromParcel(Parcel in) {
            return new Attendee(in);
        }

        public Attendee[] newArray(int size) {
            return new Attendee[size];
        }
    };
}

/*
 * Holds one extended attribute of a contact as a flag, a name and a value, with a private id.
 * Flags gives the category codes for flag, and the nested Names classes give the string keys for
 * name, grouped by category. writeToParcel and the private Parcel constructor move id, flag, name
 * and value in that order, and CREATOR rebuilds the model from a parcel.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.IdentifiableModel;

/**
 * 联系人扩展信息Extend Model
 */
public class ContactExtendModel extends AbsBaseModel implements IdentifiableModel {

    /**
     * Expected to hold one of the Flags constants; nothing in this class checks it.
     */
    public int flag;

    public String name;

    /**
     * Paired with name; the model stores it as given, without parsing.
     */
    public String value;

    /**
     * Stays -1 until setId is called or a parcel supplies one.
     */
    private long id = -1;

    public static final Parcelable.Creator<ContactExtendModel> CREATOR = new Parcelable.Creator<ContactExtendModel>() {
        @Override
        public ContactExtendModel createFromParcel(Parcel source) {
            return new ContactExtendModel(source);
        }

        @Override
        public ContactExtendModel[] newArray(int size) {
            return new ContactExtendModel[size];
        }
    };

    public ContactExtendModel() {

    }

    /**
     * Uses getId rather than the field for the id; any change in field order must be repeated in
     * the private constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeInt(flag);
        dest.writeString(name);
        dest.writeString(value);
    }

    private ContactExtendModel(Parcel in) {
        id = in.readLong();
        flag = in.readInt();
        name = in.readString();
        value = in.readString();
    }

    /**
     * Category codes 1 to 8, each distinct. They are sequential ints, not bit masks, so they
     * cannot be combined with OR: FLAG_MAIL | FLAG_PHONE gives 3, which equals FLAG_ADDRESS.
     */
    public final static class Flags {

        public static final int FLAG_MAIL = 0x0001;

        public static final int FLAG_PHONE = 0x0002;

        public static final int FLAG_ADDRESS = 0x0003;

        public static final int FLAG_DATE = 0x0004;

        public static final int FLAG_WORK = 0x0005;

        public static final int FLAG_IM = 0x0006;

        public static final int FLAG_COMM = 0x0007;

        public static final int FLAG_HOME = 0x0008;

    }

    /**
     * String keys for name, grouped into nested holders; each holder has a private constructor, so
     * it serves only its constants.
     */
    public final static class Names {

        private Names() {
        }

        public final static class Email {

            private Email() {
            }

            public static final String HOME = "homeEmail";

            public static final String WORK = "workEmail";

            public static final String BACKUP = "backupEmail";

        }

        public final static class Phone {

            private Phone() {
            }

            public static final String HOME = "homePhone";

            public static final String MOBILE = "mobile";

            public static final String WORK = "workPhone";

            public static final String FAX = "bussinessFax";

        }

        public final static class Address {

            private Address() {
            }

            public static final String HOME = "homeAddress";

            public static final String WORK = "bussinessAddress";

        }

        public final static class Date {

            private Date() {
            }

            public static final String BIRTHDAY = "birthday";

            public static final String ANNIVERSARY = "anniversary";

        }

        public final static class Organization {

            private Organization() {
            }

            public static final String COMPANY = "companyName";

            public static final String DEPARTMENT = "department";

            public static final String TITLE = "title";

        }

        public final static class IM {

            private IM() {
            }

            public static final String MSN = "imMsn";

            public static final String QQ = "imQQ";

            public static final String WANGWANG = "imWangWang";

            public static final String YAHOO = "imYahoo";

        }

        public final static class Community {

            private Community() {
            }

            public static final String XINLANGWEIBO = "xinlangweibo";

            public static final String TENGXUNWEIBO = "tengxunweibo";

            public static final String KAIXIN = "kaixin";

            public static final String RENREN = "renren";

        }

        public final static class WEBSITE {

            private WEBSITE() {
            }

            public static final String HOMEPAGE = "homepage";

        }

    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Labels the output ContactExtendsModel and prints id, flag, name and value.
     */
    @Override
    public String toString() {
        return "ContactExtendsModel [id=" + id + ", flag=" + flag + ", name=" + name + ", value=" + value + "]";
    }

}

/*
 * Holds the state of an account-setup flow in one process-wide instance and carries it across
 * saved-instance bundles. getInstance creates the shared object lazily. saveToBundle parcels it
 * under a fixed key, and on restore fromBundle replaces the shared object with the unparcelled
 * copy. writeToParcel and the Parcel constructor must write and read the same fields in the same
 * order, with booleans stored as ints.
 */
package com.alibaba.cloudmail.activity.setup;

import android.accounts.AccountAuthenticatorResponse;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;

public class SetupData implements Parcelable {

    private int setupMode = 0;
    private Account account;
    private String username;
    private String password;
    private String incomingServer;
    private String outgoingServer;
    private int stepIndex = 0;
    private Policy policy;
    private boolean syncEnabled = true;
    private boolean remoteSetup = false;
    private boolean requiredSetup = false;
    private AccountAuthenticatorResponse authenticatorResponse = null;
    /** The name (mail address) of the account being set up, as the first-time contact card reads it. */
    public String accountName;

    /**
     * The shared instance. getInstance and fromBundle are synchronized on the class, so creating
     * or replacing it is serialized between them.
     */
    private static SetupData instance = null;

    /**
     * Used by readParcelable and getParcelable to rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<SetupData> CREATOR = new Parcelable.Creator() {
        public SetupData createFromParcel(Parcel parcel) {
            return new SetupData(parcel);
        }

        public SetupData[] newArray(int size) {
            return new SetupData[size];
        }
    };

    private static final String[] MODE_NAMES = new String[] {
            "normal", // 0x0
            "eas", // 0x1
            "pop/imap", // 0x2
            "edit", // 0x3
            "force", // 0x4
            "rtc", // 0x5
            "rtl" // 0x6
    };

    /**
     * Private, so outside code goes through getInstance. Sets the same defaults as the field
     * initializers: mode 0, step 0, sync on, remote and required setup off, and no authenticator
     * response.
     */
    private SetupData() {
        this.setupMode = 0;
        this.stepIndex = 0;
        this.syncEnabled = true;
        this.remoteSetup = false;
        this.requiredSetup = false;
        this.authenticatorResponse = null;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: mode, account, username,
     * password, the two servers, step, sync flag, policy, remote flag, required flag and
     * authenticator response. Adding a field means changing both methods at the same position.
     */
    public SetupData(Parcel parcel) {
        // Parcelable fields are loaded with this class's loader so that the Account, Policy and
        // response classes resolve when unparcelled.
        ClassLoader classLoader = getClass().getClassLoader();
        this.setupMode = parcel.readInt();
        this.account = ((Account) (parcel.readParcelable(classLoader)));
        this.username = parcel.readString();
        this.password = parcel.readString();
        this.incomingServer = parcel.readString();
        this.outgoingServer = parcel.readString();
        this.stepIndex = parcel.readInt();
        boolean flag;
        // Only the int 1 counts as true, which matches the 1 or 0 that writeToParcel writes.
        if (parcel.readInt() == 1)
            flag = true;
        else
            flag = false;
        this.syncEnabled = flag;
        this.policy = ((Policy) parcel.readParcelable(classLoader));
        if (parcel.readInt() == 1)
            flag = true;
        else
            flag = false;
        this.remoteSetup = flag;
        if (parcel.readInt() == 1)
            flag = true;
        else
            flag = false;
        this.requiredSetup = flag;
        this.authenticatorResponse = (AccountAuthenticatorResponse) parcel.readParcelable(classLoader);
    }

    public static synchronized SetupData getInstance() {
        if (instance == null) {
            instance = new SetupData();
        }
        return instance;
    }

    /**
     * Static shortcut to the shared instance's account. It creates the instance if there is none
     * yet, and it returns null when the instance holds no account.
     */
    public static Account getAccount() {
        return SetupData.getInstance().account;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.setupMode);
        parcel.writeParcelable(this.account, 0);
        parcel.writeString(this.username);
        parcel.writeString(this.password);
        parcel.writeString(this.incomingServer);
        parcel.writeString(this.outgoingServer);
        parcel.writeInt(this.stepIndex);
        int i;
        if (this.syncEnabled)
            i = 1;
        else
            i = 0;
        parcel.writeInt(i);
        parcel.writeParcelable(this.policy, 0);
        if (this.remoteSetup)
            i = 1;
        else
            i = 0;
        parcel.writeInt(i);
        if (this.requiredSetup)
            i = 1;
        else
            i = 0;
        parcel.writeInt(i);
        parcel.writeParcelable(this.authenticatorResponse, 0);
    }

    /**
     * Writes the shared instance, creating it first if needed, under the key that fromBundle
     * checks.
     */
    public static void saveToBundle(Bundle bundle) {
        bundle.putParcelable("com.alibaba.alimei.setupdata", SetupData
                .getInstance());
    }

    /**
     * With a null bundle, or one without the key, the current instance is returned and created if
     * needed. Otherwise the unparcelled copy becomes the shared instance, so references still held
     * to the old object no longer see later changes.
     */
    public static synchronized SetupData fromBundle(Bundle bundle) {
        SetupData setupInstance;
        if (bundle != null && bundle.containsKey("com.alibaba.alimei.setupdata")) {
            setupInstance = (SetupData) bundle.getParcelable("com.alibaba.alimei.setupdata");
            instance = setupInstance;
        } else {
            setupInstance = SetupData.getInstance();
        }
        return setupInstance;
    }
}

package com.alibaba.alimei.contact.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The user's own contact, read back from the store with one extend entry, goes through a parcel
 * and comes back with that entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class, sdk = 35)
public class UserSelfContactModelParcelTest {

    @Test
    public void contactWithAnExtendEntryIsParceled() {
        UserSelfContactModel contact = new UserSelfContactModel();
        contact.email = "alice@example.com";
        contact.extend = new ArrayList<>();
        contact.extend.add(new UserSelfContactExtend());

        Parcel parcel = Parcel.obtain();
        contact.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        UserSelfContactModel read = UserSelfContactModel.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("alice@example.com", read.email);
        assertEquals(1, read.extend.size());
    }
}

/*
 * Checks that a client going through LunarService's AIDL binder gets the year string the service
 * computes; for 2026 that is "2026".
 */
package com.aliyun.lunar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The binder hands a client what the live service computes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class LunarServiceTest {

    @Test
    public void binderReturnsTheServiceYearString() throws Exception {
        LunarService service = Robolectric.setupService(LunarService.class);
        // The IBinder from onBind is wrapped by Stub.asInterface, as a client would do.
        ILunarService binder = ILunarService.Stub.asInterface(service.onBind(null));
        assertEquals("2026", binder.toYearString(2026));
    }
}

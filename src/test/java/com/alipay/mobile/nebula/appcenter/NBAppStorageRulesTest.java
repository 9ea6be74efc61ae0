/*
 * Checks how the app center reads the stored H5 app list. The storage text is set through
 * NBAppService's static setter, H5AppProviderImpl decides from it whether an app is installed, and
 * NBAppStorageUtil maps the ids out of it.
 */
package com.alipay.mobile.nebula.appcenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.nebula.appcenter.impl.H5AppProviderImpl;
import com.alipay.mobile.nebula.appcenter.service.NBAppService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The stored list of H5 apps (NBAppStorage.json's text) as the app center reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class NBAppStorageRulesTest {

    @After
    public void clearStorage() {
        // The storage is set through a static call, so it is reset after each test to keep one
        // test's app list out of the next.
        NBAppService.setAppStorage(null);
    }

    @Test
    public void onlyAnAppWithAStoredVersionIsInstalled() {
        // One app, notes, at version 1.0; calendar is absent, so it must read as not installed.
        NBAppService.setAppStorage("{\"appList\":[{\"nbl_id\":\"notes\",\"version\":\"1.0\"}]}");
        H5AppProviderImpl provider = new H5AppProviderImpl();
        assertTrue(provider.isInstalled("notes"));
        assertFalse(provider.isInstalled("calendar"));
    }

    @Test
    public void storageWithoutAnAppListHasNoIds() {
        // An empty JSON object with no appList gives an empty id map rather than an error.
        assertTrue(NBAppStorageUtil.getNblIdMap("{}").isEmpty());
    }
}

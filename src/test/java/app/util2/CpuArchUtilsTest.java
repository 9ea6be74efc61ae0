/*
 * Saves a comma-separated list of fake model names that contains the current Build.MODEL, then
 * checks that CpuArchUtils and Abi64Utils both report the device as fake.
 */
package app.util2;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.alibaba.mail.base.BaseComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class CpuArchUtilsTest {

    @Test
    public void storedFakeModelIsKeptAndFound() {
        Application app = RuntimeEnvironment.getApplication();
        BaseComponent.initialize(app);
        // The current model is the second entry, so a lookup that only read the first name in the
        // list would fail.
        Abi64Utils.saveFakeModels(app, "other," + Build.MODEL);

        assertTrue(CpuArchUtils.isFake64BitDevice());
        assertTrue(Abi64Utils.isFakeDevice(app));
    }
}

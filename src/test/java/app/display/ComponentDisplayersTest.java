/*
 * Runs each listed displayer class through DisplayerFactory.getInstance for one account name. For
 * each class it checks that the result is not null, is bound to that account, and is the identical
 * object on a second request.
 */
package app.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.alibaba.alimei.framework.displayer.Displayer;
import com.alibaba.alimei.framework.displayer.DisplayerFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The EAS component provider asks DisplayerFactory for its displayers by account and class:
 * each one is made for that account and kept once per account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class ComponentDisplayersTest {

    /**
     * Releases every displayer the factory holds, so instances cached during this test do not
     * reach later tests through the factory's static state.
     */
    @After
    public void tearDown() {
        DisplayerFactory.releaseAllDisplayer();
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void factoryMakesEachDisplayerForItsAccount() {
        // Raw Class types in the loop let a single getInstance call serve every class, and the
        // suppression covers the unchecked use this causes.
        List<Class<? extends Displayer>> classes = Arrays.asList(TagDisplayer2.class, PermissionDisplayer2.class,
                SmimeDisplayer2.class, SupportTranslateDisplayer2.class, InvisibleWaterMarkDisplayer2.class,
                WaterMarkDisplayer.class);
        for (Class clazz : classes) {
            Displayer displayer = DisplayerFactory.getInstance("eas@example.com", clazz);
            // The class's simple name is the failure message, so a null result names the displayer
            // that caused it.
            assertNotNull(clazz.getSimpleName(), displayer);
            assertEquals("eas@example.com", displayer.getAccountName());
            // assertSame compares identity, so a factory that built a fresh displayer on each call
            // would fail here even with the right account.
            assertSame(displayer, DisplayerFactory.getInstance("eas@example.com", clazz));
        }
    }
}

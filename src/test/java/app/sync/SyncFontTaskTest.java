/*
 * Drives SyncFontTask against a local HTTP server that answers every request with 404. It checks
 * that a font stored for the account is removed from the account's feature preferences when its
 * download fails. Before running the task, the test starts the framework with a proxy
 * AppInfoProvider and writes a font file plus a stored FONT_FAMILY entry. It also caches feature
 * values whose additional font list points at the local server. It then reads the preference back.
 */
package app.sync;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.alimei.restfulapi.response.data.gateway.FontItem;
import com.alibaba.alimei.restfulapi.response.data.gateway.FontModel;
import com.alibaba.alimei.sdk.feature.GeneralFeatureKey;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.account.api.AppInfoProvider;
import app.account.api.FrameworkFacade;
import app.account2.GeneralFeatureConfigHelper;
import app.util4.GsonProvider;
import app.util4.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class SyncFontTaskTest {

    private static final String ACCOUNT = "font@example.com";

    @Test
    public void failedDownloadClearsTheStoredFont() throws Exception {
        // Port 0 lets the OS pick a free port, and the real port is read back through getAddress
        // when the download URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A response length of -1 sends the 404 with no body, so any download the task
            // attempts fails.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // A dynamic proxy implements AppInfoProvider with no data behind it: methods returning
            // boolean answer false and all others answer null.
            AppInfoProvider info = (AppInfoProvider) Proxy.newProxyInstance(AppInfoProvider.class.getClassLoader(),
                    new Class<?>[]{AppInfoProvider.class},
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
            FrameworkFacade.initWithHandler(app, info, new Handler(Looper.getMainLooper()));
            // an earlier test class may have started the framework with its own application
            Field context = FrameworkFacade.class.getDeclaredField("appContext");
            context.setAccessible(true);
            // appContext is static, so set takes null as its target. Writing this test's
            // application there makes the framework use the context that owns the files and
            // preferences written below.
            context.set(null, app);

            // a font kept by an earlier run, whose MD5 no longer matches
            File fontFile = new File(new File(new File(app.getFilesDir(), "font"), String.valueOf(ACCOUNT.hashCode())), "Sans.ttf");
            fontFile.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(fontFile)) {
                out.write(new byte[]{1, 2, 3});
            }
            // The stored value is the FontModel serialised with the shared Gson, holding the file
            // name and the absolute path of the file written above.
            String stored = GsonProvider.getGson().toJson(new FontModel("Sans.ttf", fontFile.getAbsolutePath()));
            SharedPreferences prefs = PreferenceStore.getPreferences(app, GeneralFeatureConfigHelper.getFeatureKeysStorageKey(ACCOUNT));
            prefs.edit().putString(GeneralFeatureKey.FONT_FAMILY.key, stored).commit();
            // The URL carries the server's actual port, so the task's request reaches the 404
            // handler; the MD5 given here differs from the three bytes written above.
            FontItem item = new FontItem("Sans.ttf", "http://127.0.0.1:" + server.getAddress().getPort() + "/Sans.ttf", "new-md5");
            Map<String, String> features = new HashMap<>();
            features.put(GeneralFeatureKey.ADDITIONAL_FONT_FAMILY.key, GsonProvider.getGson().toJson(Collections.singletonList(item)));
            // The same stored JSON is cached as the current FONT_FAMILY feature, next to the
            // additional font list serialised as a one-element JSON array.
            features.put(GeneralFeatureKey.FONT_FAMILY.key, stored);
            GeneralFeatureConfigHelper.cacheFeatures(ACCOUNT, features);

            // The assertion follows with no wait, so the test relies on execute() finishing the
            // download attempt and the preference change before it returns.
            new SyncFontTask(ACCOUNT).execute();

            assertFalse(prefs.contains(GeneralFeatureKey.FONT_FAMILY.key));
        } finally {
            // stop(0) shuts the server down with no grace period; it sits in finally so the server
            // also stops when an assertion fails.
            server.stop(0);
        }
    }
}

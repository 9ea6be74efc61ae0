/*
 * Tests the plugin config path from the shipped config/h5_plugin.json asset to a bridge dispatch.
 * PluginConfigParser turns the JSON into PluginConfig entries. A PluginProxy wraps the page-scoped
 * entries and registers with an H5PluginManager. Dispatching an H5Event then reaches the
 * configured plugin, and its answer is captured through an H5BridgeContext. A second test feeds
 * the parser inline JSON to pin its defaults, its event splitting, its skipping of bad entries and
 * its domain matching.
 */
package com.alipay.mobile.nebulacore.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.h5container.api.H5PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** A page's bridge call reaches the app's own plugin through config/h5_plugin.json. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class H5PluginConfigTest {

    private static List<PluginConfig> shippedConfig() throws Exception {
        // The path is relative to the working directory, so the test reads the very asset file in
        // the source tree.
        String json = new String(Files.readAllBytes(Paths.get("src/main/assets/config/h5_plugin.json")),
                StandardCharsets.UTF_8);
        return PluginConfigParser.parseConfig(json);
    }

    @Test
    public void bridgeCallReachesConfiguredPlugin() throws Exception {
        List<PluginConfig> all = shippedConfig();
        List<PluginConfig> pageScope = new ArrayList<PluginConfig>();
        for (PluginConfig c : all) {
            if ("page".equals(c.scope)) {
                pageScope.add(c);
            }
        }
        // Every shipped entry must be page-scoped; otherwise the proxy built below would lack
        // plugins that the config lists.
        assertEquals(all.size(), pageScope.size());
        H5PluginManager manager = new H5PluginManager(null);
        H5Plugin proxy = new PluginProxy(pageScope, manager);
        assertTrue(manager.register(proxy));

        // A one-slot array lets the anonymous context hand the result back, since captured locals
        // must be effectively final.
        final JSONObject[] answer = new JSONObject[1];
        H5BridgeContext context = new H5BridgeContext() {
            @Override
            public boolean sendBridgeResult(JSONObject result) {
                answer[0] = result;
                return true;
            }

            @Override
            public boolean sendError(H5Event event, H5Event.Error error) {
                return false;
            }
        };
        // getLocation must be handled, and the assertions require 0 for both latitude and
        // longitude in this environment.
        assertTrue(manager.dispatch(new H5Event("getLocation", new JSONObject(), null), context));
        assertEquals(0d, answer[0].getDoubleValue("latitude"), 0d);
        assertEquals(0d, answer[0].getDoubleValue("longitude"), 0d);
        // An action that no configured plugin lists is not handled, so dispatch returns false.
        assertFalse(manager.dispatch(new H5Event("noSuchAction", new JSONObject(), null), context));
    }

    @Test
    public void parserSkipsBadEntriesAndSplitsEvents() {
        // Four entries: the second has no class and the third has a blank name, so both are
        // dropped and two remain.
        List<PluginConfig> list = PluginConfigParser.parseConfig("["
                + "{\"name\":\"a| b |\",\"bundle\":\"x\",\"class\":\"p.A\"},"
                + "{\"name\":\"c\",\"bundle\":\"x\"},"
                + "{\"name\":\" \",\"bundle\":\"x\",\"class\":\"p.B\"},"
                + "{\"name\":\"d\",\"bundle\":\"x\",\"class\":\"p.D\",\"scope\":\"page\",\"lazy\":false,"
                + "\"restrictDomain\":\".example.com|mail.test\"}]");
        assertEquals(2, list.size());
        PluginConfig first = list.get(0);
        // A missing scope defaults to session and a missing lazy to true. The name "a| b |" splits
        // on '|' into a and b: the pieces are trimmed and the trailing empty piece is dropped.
        assertEquals("session", first.scope);
        assertTrue(first.lazyInit);
        assertEquals(2, first.eventList.size());
        assertEquals("b", first.eventList.get(1));
        // With no restrictDomain, any host matches.
        assertTrue(first.matchDomain("any.host"));

        PluginConfig second = list.get(1);
        assertFalse(second.lazyInit);
        // ".example.com" matches the bare domain and its subdomains, and "mail.test" matches
        // subdomains. Neither matches a host that only contains or extends the text, such as
        // badexample.com or mail.test.evil.
        assertTrue(second.matchDomain("example.com"));
        assertTrue(second.matchDomain("a.example.com"));
        assertTrue(second.matchDomain("x.mail.test"));
        assertFalse(second.matchDomain("badexample.com"));
        assertFalse(second.matchDomain("mail.test.evil"));
    }
}

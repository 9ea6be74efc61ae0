package com.alibaba.alimei.contact.datasource.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.sdk.db.contact.ContactConfigure;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testhost.DroppedLogs;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The display-name cache in contacts2.db (the contact detail and every mail list ask the server for
 * names): DisplayNameCache hands over every address it asked for, with null for those the server
 * knows no name for; those are skipped, as the one-address version refuses an empty name, and the
 * known names of the same answer are stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class DisplayNameStoreTest {

    private ContactDatasourceImpl datasource;

    @Rule
    public final DroppedLogs logs = new DroppedLogs();

    @Before
    public void setUp() {
        AlimeiOrm.initialize(RuntimeEnvironment.getApplication(), ContactConfigure.getDatabaseConfigs());
        datasource = new ContactDatasourceImpl();
    }

    @Test
    public void unknownNamesAreSkippedAndKnownOnesStored() {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("carol@partner.org", null);
        answer.put("bob@example.com", "Bob");
        assertTrue(datasource.saveDisplayName("alice@example.com", answer, "en"));
        Map<String, ?> stored = datasource.queryDisplayName("alice@example.com",
                Arrays.asList("carol@partner.org", "bob@example.com"), "en");
        assertEquals(1, stored.size());
        assertEquals("Bob", datasource.queryDisplayName("alice@example.com",
                Arrays.asList("bob@example.com"), "en").get("bob@example.com").displayName);
        assertFalse(stored.containsKey("carol@partner.org"));
    }
}

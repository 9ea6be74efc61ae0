/*
 * Checks that converting a server SharedContact keeps the work address, folder path and nickname
 * in their own model fields, so a positional mix-up among the constructor's many string arguments
 * shows up here.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;

import com.alibaba.alimei.contact.model.SharedContactModel;
import com.alibaba.alimei.restfulapi.response.data.gateway.SharedContact;

import org.junit.Test;

/** Server contact data turned into the models the contact screens read. */
public class ContactModelConverterTest {

    @Test
    public void sharedContactKeepsWorkAddressAndFolderPathApart() {
        // The work address and folder path sit next to each other in the argument list, and each
        // gets a distinct value so that a swap between them is caught.
        SharedContact contact = new SharedContact("c1", "Bob", "f1", "bob@example.com", "110", "120",
                "Home St 1", "2024-01-01", "2024-01-02", "Example Co", "Engineer", "Work St 2",
                "/Company/Engineering", "bobby", "alice", "note", false);
        SharedContactModel model = ContactModelConverter.toSharedContactModel(contact);
        assertEquals("Work St 2", model.getWorkAddress());
        assertEquals("/Company/Engineering", model.getFolderPath());
        assertEquals("bobby", model.getNickname());
    }
}

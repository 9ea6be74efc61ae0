package com.alibaba.alimei.sdk.push.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * What a push frame's data becomes before PushDispatcher hands it on: a folder-change push
 * ("800") names the folders to sync and whether they got new mail, and survives the parcel that
 * carries it into the sync command; unknown types give nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class PushDataTest {

    @Test
    public void folderChangePushNamesFoldersAndNewMail() {
        PushData data = PushData.parsePushData(PushData.TYPE_INCREMENT, new JsonParser().parse(
                "{\"folders\":[{\"folderId\":\"2\",\"folderType\":2,\"dataType\":3},"
                        + "{\"folderId\":\"5\",\"folderType\":5,\"dataType\":1}]}"));
        ChangedFolders changed = (ChangedFolders) data;
        assertEquals(PushData.TYPE_INCREMENT, changed.getType());
        assertEquals(2, changed.getFolders().size());
        ChangedFolders.ChangedFolder inbox = changed.getFolders().get(0);
        assertEquals("2", inbox.getFolderId());
        assertTrue(ChangedFolders.ChangedFolder.containDataType(inbox.getDataType(), 2));
        assertFalse(ChangedFolders.ChangedFolder.containDataType(changed.getFolders().get(1).getDataType(), 2));

        Parcel parcel = Parcel.obtain();
        changed.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ChangedFolders copy = ChangedFolders.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("5", copy.getFolders().get(1).getFolderId());
        assertEquals(5, copy.getFolders().get(1).getFolderType());
        assertEquals(3, copy.getFolders().get(0).getDataType());

        assertNull(PushData.parsePushData("123", new JsonParser().parse("{}")));
    }
}

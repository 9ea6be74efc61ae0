package com.alibaba.alimei.big.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A to-do handed back from the new/edit form travels in a parcel: it comes out as the same row,
 * with its local id and its fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class TodoModelParcelTest {

    @Test
    public void parceledTodoKeepsItsRow() {
        TodoModel todo = new TodoModel();
        todo.id = 42L;
        todo.subject = "Water plants";
        todo.tmpId = 7L;

        Parcel parcel = Parcel.obtain();
        todo.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TodoModel copy = TodoModel.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(42L, copy.id);
        assertEquals("Water plants", copy.subject);
        assertEquals(7L, copy.tmpId);
    }
}

package com.alibaba.alimei.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.alimei.framework.db.Account;
import com.alibaba.alimei.lanucher.HostAliMailApplication;
import com.alibaba.alimei.lanucher.StartHarness;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.cloudmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The face screens of the middle version, declared in the manifest, started the way their own
 * start() does it after the app's start and login. Turning face login on: the tips dialog unlocks its
 * button after five seconds, the verify screen refuses a wrong identity number, then runs the face check
 * (credit SDK stand-in, the stand-in server's /v3/face paths) and both screens close; turning it off runs
 * the check without name. Each time the account's row keeps the switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class FaceScreensJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void turnsFaceLoginOnThenOff() throws Exception {
        MainActivity main = harness.logInAsAlice();
        assertNotNull(harness.app.getPackageManager().resolveActivity(new Intent(harness.app, FaceSwitchActivity.class), 0));
        assertNotNull(harness.app.getPackageManager().resolveActivity(new Intent(harness.app, FaceVerifyActivity.class), 0));

        FaceSwitchActivity.start(main, false);
        FaceSwitchActivity face = (FaceSwitchActivity) harness.follow(main).get();
        String read = face.getString(R.string.alm_aleady_read_tips);
        assertTrue(StartHarness.shows(StartHarness.topRoot(face), read + "(5)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(StartHarness.shows(StartHarness.topRoot(face), read + "("));
        assertTrue(StartHarness.clickText(StartHarness.topRoot(face), read));
        assertEquals(View.VISIBLE, face.findViewById(R.id.open_layout).getVisibility());

        face.findViewById(R.id.open_btn).performClick();
        Intent request = shadowOf(face).peekNextStartedActivityForResult().intent;
        FaceVerifyActivity verify = harness.followTo(face, FaceVerifyActivity.class);
        ((EditText) verify.findViewById(R.id.name_view)).setText("Li Lei");
        ((EditText) verify.findViewById(R.id.personal_identity_view)).setText("110105194912310021");
        verify.findViewById(R.id.face_verify_btn).performClick();
        assertEquals(verify.getString(R.string.alm_id_number_incorrect), ShadowToast.getTextOfLatestToast());
        ((EditText) verify.findViewById(R.id.personal_identity_view)).setText("11010519491231002X");
        verify.findViewById(R.id.face_verify_btn).performClick();
        StartHarness.settle();
        StartHarness.returnResult(face, request, verify);
        assertTrue(face.isFinishing());
        assertEquals("{\"faceLoginState\":1}", storedExtend());

        FaceSwitchActivity.start(main, true);
        FaceSwitchActivity again = (FaceSwitchActivity) harness.follow(main).get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.close_layout).getVisibility());
        again.findViewById(R.id.close_btn).performClick();
        StartHarness.settle();
        assertTrue(again.isFinishing());
        assertEquals("{\"faceLoginState\":0}", storedExtend());
    }

    private static String storedExtend() {
        Select select = new Select(Account.class, "almfwork.db", "account");
        select.where("emailAddress=?", new Object[]{StartHarness.ALICE});
        return ((Account) select.executeSingle()).extend;
    }
}

package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.ui.library.activity.MailLoginActivity;
import com.alibaba.alimei.ui.library.fragment.AlilangLoginFragment;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.alibaba.cloudmail.R;
import com.obravex.alilang.login.AliLoginManager;
import com.obravex.alilang.login.auth.SecondAuthActivity;
import com.obravex.alilang.login.exchange.PublicAccountActivity;
import com.obravex.alilang.login.login.LoginActivity;
import com.obravex.permission.util.PermissionCheckActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import app.account4.MailFacade;
import standin.alilang.AlilangServer;

/**
 * The Alilang login, started by the app's Alilang login page through loginWithAlilang on the
 * identity-server stand-in: a wrong password is refused on the login screen, the right one from a new
 * phone goes to the second auth, whose SMS code lets the login on to the public-account choice, and
 * choosing an account ends the login with that account's token, on which the app logs in to mail;
 * logging out of Alilang ends the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlilangLoginJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    private static final String[] PERMISSIONS = {
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @Test
    public void alilangLoginFromTheAppEndsWithTheMailLoginOnItsToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlilangServer server = AlilangServer.getInstance();
        server.addUser("lin.wei", "Right#Pass1", "13800001234");
        server.addPublicAccount("lin.wei", "support-desk", true);
        server.addPublicAccount("lin.wei", "old-desk", false);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // the host's start: the identity server's address (the stand-in on the mail stand-in's port)
        Settings.setPropertyValue(AliLoginManager.KEY_HOST, harness.server.baseUrl());
        // the mail account of the public account the login ends with
        harness.server.store().addAccount("support-desk@example.com", "unused-pass", "Support desk");

        // from the app's start to its login screen, which hosts the app's Alilang login page: the
        // page hands the sign-in to AliMailMainInterface.loginWithAlilang and waits
        MailLoginActivity host = (MailLoginActivity) harness.openLogin();
        host.addFragment(new AlilangLoginFragment());
        StartHarness.settle();
        LoginActivity login = (LoginActivity) harness.follow(host).get();

        // a wrong password: refused, the form stays with the server's reason
        ((EditText) login.findViewById(R.id.alilang_account_input)).setText("lin.wei");
        ((EditText) login.findViewById(R.id.alilang_password_input)).setText("wrong");
        login.findViewById(R.id.alilang_login_button).performClick();
        grantRequestedPermissions(app);
        DialogFragment alert = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("Error_Alert_Dialog");
        assertEquals("Account or password is wrong",
                ((TextView) alert.getDialog().findViewById(R.id.alilang_dialog_message)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.alilang_login_form).getVisibility());
        StartHarness.screenshot(login, "alilang_login_refused");
        alert.dismissAllowingStateLoss();
        StartHarness.settle();

        // the right password from this new phone: the second auth, with the code sent to the phone
        ((EditText) login.findViewById(R.id.alilang_password_input)).setText("Right#Pass1");
        login.findViewById(R.id.alilang_login_button).performClick();
        grantRequestedPermissions(app);
        assertTrue(login.isFinishing());
        SecondAuthActivity auth = (SecondAuthActivity) harness.follow(login).get();
        assertEquals("A code was sent to ****1234",
                ((TextView) auth.findViewById(R.id.alilang_text_phone_number)).getText().toString());
        List<String> sms = server.smsTo("13800001234");
        ((EditText) auth.findViewById(R.id.alilang_edit_text_phone)).setText("13800001234");
        ((EditText) auth.findViewById(R.id.alilang_edit_text_code)).setText(sms.get(sms.size() - 1));
        auth.findViewById(R.id.alilang_btn_submit).performClick();
        StartHarness.settle();

        // the public accounts: the unavailable one is marked; choosing the other ends the login as it
        PublicAccountActivity accounts = (PublicAccountActivity) harness.follow(auth).get();
        ListView list = accounts.findViewById(R.id.alilang_account_list);
        assertEquals("old-desk (unavailable)",
                ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        StartHarness.screenshot(accounts, "alilang_public_accounts");
        list.performItemClick(null, 0, 0);
        StartHarness.settle();
        assertTrue(accounts.isFinishing());
        assertEquals("support-desk", server.accountOf(AliMailMainInterface.getInterfaceImpl().getAlilangToken()));

        // the app's mail login on that token: the account is logged in, the waiting page closes to the main screen
        assertTrue(StartHarness.settleUntil(() -> host.isFinishing()));
        assertEquals("support-desk@example.com", MailFacade.getAccountApi().getDefaultAccountName());
        harness.followTo(host, MainActivity.class);
        // logging out of Alilang ends its session
        AliMailMainInterface.getInterfaceImpl().logoutAlilang(app);
        assertNull(AliMailMainInterface.getInterfaceImpl().getAlilangToken());
    }

    /** The permission library's check screen asks the system; here the permissions are granted. */
    private static void grantRequestedPermissions(Application app) {
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionCheckActivity.class.getName(), check.getComponent().getClassName());
        FragmentActivity checker = Robolectric.buildActivity(PermissionCheckActivity.class, check).setup().get();
        int code = shadowOf(checker).getLastRequestedPermission().requestCode;
        int[] granted = new int[PERMISSIONS.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        checker.onRequestPermissionsResult(code, PERMISSIONS, granted);
        StartHarness.settle();
    }
}

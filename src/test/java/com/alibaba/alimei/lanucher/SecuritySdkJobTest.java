package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.alibaba.cloudmail.R;
import com.alibaba.securitysdk.AlilangSDK;
import com.alibaba.securitysdk.activity.SDKAuthActivity;
import com.alibaba.securitysdk.activity.SDKLoginActivity;
import com.alibaba.securitysdk.activity.SDKSecondAuthActivity;
import com.alibaba.securitysdk.util.SDKEnviroment;
import com.alibaba.securitysdk.widget.LocusPassWordView;
import com.alibaba.securitysdk.widget.SDKLocusFragment;
import com.alipay.mobile.security.api.c;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import standin.alilang.SecuritySdkServer;

/**
 * The older security SDK as the middle version's lock setting calls it, against its identity
 * server's stand-in: asked to change a lock pattern that was never set, the user takes "forgot",
 * which logs out to the SDK's login; a wrong password is refused with the server's reason, the
 * right one from this new phone goes to the second auth (SMS and card code), which binds the phone
 * and fetches its certificate, with which the SDK renews its token; then a pattern is drawn twice to set the lock, and the SDK's unlock
 * refuses a wrong pattern and lets the right one through; the SDK's lock fragment, in a screen that
 * hosts it, sets a new pattern drawn twice and then checks it the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecuritySdkJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    private SecuritySdkServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void loginThenSetAndCheckTheLockPattern() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Properties keys = new Properties();
        try (InputStream in = app.getAssets().open("security_guard_static.properties")) {
            keys.load(in);
        }
        server = SecuritySdkServer.start(keys.getProperty("BlowFishKey"));
        server.addUser("zhou.min", "Right#Pass2", "13900005678", "0417");
        // the phone trusts the server's certificate: the system's trust store, which the SDK's trust manager reads
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // the host's start: the identity server's address, then the SDK's init
        Settings.setPropertyValue("HOST_URL_ALILANG_SDK", server.baseUrl());
        assertTrue(AlilangSDK.init(app, SDKEnviroment.Enviroment.DAILY, MainActivity.class));

        // the lock setting (middle version) turns the lock on: the SDK asks for the current pattern
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        AlilangSDK.setNeedLocusPassWord(true);
        AlilangSDK.updateLocusPassWord(settings);
        SDKAuthActivity change = (SDKAuthActivity) harness.follow(settings).get();
        assertEquals("Draw your current pattern", text(change, R.id.sdk_locus_name));
        change.findViewById(R.id.sdk_locus_forget).performClick();
        StartHarness.settle();

        // "forgot": logged out to the login; a wrong password is refused with the server's reason
        SDKLoginActivity login = (SDKLoginActivity) harness.follow(change).get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText("zhou.min");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("wrong");
        login.findViewById(R.id.bt_login).performClick();
        assertTrue(StartHarness.settleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("sdkDialog") != null));
        DialogFragment refused = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("sdkDialog");
        assertEquals("Account or password is wrong",
                ((TextView) refused.getView().findViewById(R.id.sdk_dialog_content)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_login_area).getVisibility());
        StartHarness.screenshot(login, "security_sdk_login_refused");
        refused.dismissAllowingStateLoss();
        StartHarness.settle();

        // the right password from this new phone: the second auth, with the code sent to the phone
        ((EditText) login.findViewById(R.id.et_login_password)).setText("Right#Pass2");
        login.findViewById(R.id.bt_login).performClick();
        assertTrue(StartHarness.settleUntil(login::isFinishing));
        SDKSecondAuthActivity auth = (SDKSecondAuthActivity) harness.follow(login).get();
        assertTrue(StartHarness.settleUntil(() -> !server.smsTo("13900005678").isEmpty()));
        StartHarness.settle();
        assertEquals("A code was sent by SMS to ****5678", text(auth, R.id.sdk_sec_phone));
        List<String> sms = server.smsTo("13900005678");
        ((EditText) auth.findViewById(R.id.sdk_sec_auth_code)).setText(sms.get(sms.size() - 1));
        ((EditText) auth.findViewById(R.id.sdk_sec_auth_card)).setText("0417");
        auth.findViewById(R.id.sdk_sec_auth_next).performClick();
        assertTrue(StartHarness.settleUntil(auth::isFinishing));
        assertEquals("zhou.min", server.ownerOf(com.alibaba.securitysdk.db.SDKDbHelper.getInstance().getSecurityToken()));
        // the bound phone's certificate now goes with each request: the SDK renews its token
        String token = AlilangSDK.getAccessToken();
        String renewed = AlilangSDK.refreshAccessToken();
        assertTrue(renewed != null && !renewed.equals(token));
        assertEquals(renewed, AlilangSDK.getAccessToken());

        // the phone is bound: set the lock by drawing a pattern twice, then the app's start screen
        SDKAuthActivity set = (SDKAuthActivity) harness.follow(auth).get();
        assertEquals("Draw an unlock pattern", text(set, R.id.sdk_locus_name));
        LocusPassWordView pad = set.findViewById(R.id.sdk_locus_password);
        draw(pad, 0, 1, 2, 4, 6, 7, 8);
        assertEquals("Draw the pattern again to confirm", text(set, R.id.sdk_locus_name));
        draw(pad, 0, 1, 2, 4, 6, 7, 8);
        assertTrue(set.isFinishing());
        Intent start = shadowOf(set).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());

        // the SDK's unlock: a wrong pattern is refused, the right one passes
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlilangSDK.identifyLocusPassWord(host, 7, "Unlock the mail");
        SDKAuthActivity unlock = (SDKAuthActivity) harness.follow(host).get();
        assertEquals("Unlock the mail", text(unlock, R.id.sdk_locus_name));
        LocusPassWordView lock = unlock.findViewById(R.id.sdk_locus_password);
        draw(lock, 0, 3, 6, 7, 8);
        assertEquals("Wrong pattern, 4 tries left", text(unlock, R.id.sdk_locus_name));
        assertTrue(!unlock.isFinishing());
        StartHarness.screenshot(unlock, "security_sdk_unlock_refused");
        draw(lock, 0, 1, 2, 4, 6, 7, 8);
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());

        // the SDK's lock fragment in a host screen: a new pattern drawn twice is set, then checked
        Bundle sample = new Bundle();
        sample.putInt("authStep", 0);
        LocusHost setHost = Robolectric.buildActivity(LocusHost.class).setup().get();
        setHost.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SDKLocusFragment.getInstance(sample)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        LocusPassWordView fragmentPad = setHost.findViewById(R.id.mLocusPassWordView);
        draw(fragmentPad, 2, 1, 0, 3, 6, 7, 8);
        draw(fragmentPad, 2, 1, 0, 3, 6, 7, 8);
        assertEquals("[SAMPLE 6]", setHost.heard.toString());
        Bundle identify = new Bundle();
        identify.putInt("authStep", 1);
        LocusHost checkHost = Robolectric.buildActivity(LocusHost.class).setup().get();
        checkHost.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SDKLocusFragment.getInstance(identify)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        fragmentPad = checkHost.findViewById(R.id.mLocusPassWordView);
        draw(fragmentPad, 0, 1, 2, 4, 6, 7, 8);
        assertEquals("Wrong pattern, 4 tries left", text(checkHost, R.id.tv_hint));
        draw(fragmentPad, 2, 1, 0, 3, 6, 7, 8);
        assertTrue(checkHost.isFinishing());
        assertEquals("[IDENTIFY 8]", checkHost.heard.toString());
    }

    /** A host screen of the SDK's lock fragment, as the fragment asks of it: it hears the result. */
    public static class LocusHost extends FragmentActivity implements SDKLocusFragment.OnInputCompleteListener {
        final List<String> heard = new java.util.ArrayList<>();

        @Override
        public void onComplete(c type, Object... values) {
            heard.add(type + " " + values[0]);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger drawn over the pad's points (0..8, row by row) and lifted. */
    private static void draw(LocusPassWordView pad, int... points) {
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = (pad.getWidth() - 3 * cell) / 2 + cell * (points[i] % 3) + cell / 2;
            float y = (pad.getHeight() - 3 * cell) / 2 + cell * (points[i] / 3) + cell / 2;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, x, y, 0));
            if (i == points.length - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(down, down + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

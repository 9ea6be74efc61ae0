package com.alibaba.alimei.lanucher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.lanucher.activity.Welcome;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.mail.base.widget.IconFontCheckBox;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.URI;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import standin.mailserver.MailStandInServer;

/**
 * The app's start as a user meets it, under Robolectric: the stand-in mail server on 127.0.0.1,
 * the environment EnvironmentSettingActivity saves (test type, every host at the stand-in), the
 * launcher activity from the manifest, and the screens it goes on to. A test class holds it as a
 * rule (@Rule public final StartHarness harness = new StartHarness()); classes named *JobTest run
 * in a new JVM each (pom: app-start-jobs), as a new process of the app, so each holds one job's test.
 */
public final class StartHarness extends ExternalResource {

    public static final String ALICE = "alice@example.com";
    public static final String ALICE_PASSWORD = "alice-pass";

    /** The stand-in's port, which src/test/resources/alm_restfulapi_test.properties names. */
    public static final int PORT = port();

    private static int port() {
        Properties properties = new Properties();
        try (InputStream in = StartHarness.class.getResourceAsStream("/alm_restfulapi_test.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return URI.create(properties.getProperty("HOST_URL_LOCATION")).getPort();
    }

    public MailStandInServer server;
    public Application app;

    @Override
    protected void before() throws IOException {
        server = startServer();
        app = RuntimeEnvironment.getApplication();
        writeEnvironment(app, server.baseUrl());
    }

    /** Waits while another run on this machine holds the port (runs of other checkouts). */
    private static MailStandInServer startServer() throws IOException {
        for (int i = 0; ; i++) {
            try {
                return MailStandInServer.start(PORT, Paths.get(MailStandInServer.DEFAULT_DATA));
            } catch (BindException e) {
                if (i == 600) {
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** What EnvironmentSettingActivity.saveSettings writes when the test type is chosen. */
    public static void writeEnvironment(Context context, String url) {
        SharedPreferences.Editor editor = context.getSharedPreferences("alm_test_environment", Context.MODE_PRIVATE).edit();
        editor.putInt("env_type", 2);
        editor.putString("env_private_location", url + MailStandInServer.PRIVATE_LOCATION);
        editor.putString("env_server_api", url);
        editor.putString("env_server_file", url);
        editor.putString("env_server_auth", url);
        editor.putString("env_server_push", url);
        editor.putBoolean("env_type_alilang", false);
        editor.commit();
    }

    /** The launcher's intent, as the home screen sends it. */
    public ActivityController<Welcome> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setComponent(new ComponentName(app, Welcome.class));
        ActivityController<Welcome> welcome = Robolectric.buildActivity(Welcome.class, launcher).setup();
        settle();
        return welcome;
    }

    /** Runs the main looper until the background work (REST calls, database) has answered. */
    public static void settle() {
        // the main looper runs often, as a device's would: an event that a background task posts and
        // then changes (LogoutTask's status 0, then 1) reaches the screen in each of its states
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(i < 250 ? 2 : 100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds (work that answers later under load: loaders, uploads), at most 20 rounds. */
    public static boolean settleUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            settle();
        }
        return condition.getAsBoolean();
    }

    /** Opens the activity that an activity started (routes resolve through the manifest). */
    public ActivityController<? extends Activity> follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        String name;
        if (next.getComponent() != null) {
            name = next.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
            name = info.activityInfo.name;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // a copy: the started intent stays as it was recorded, so that its result finds the request
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(next)).setup();
        settle();
        return controller;
    }

    /** Agrees to the privacy policy on the first run's dialog; Welcome then routes on. */
    public void agree(Activity welcome) {
        if (!clickText(topRoot(welcome), app.getString(com.alibaba.cloudmail.R.string.biz_agree_with))) {
            throw new AssertionError("no privacy dialog");
        }
        settle();
    }

    /** Types the account name, then the password, on the login screen and logs in. */
    public static void logIn(Activity login, String account, String password) {
        EditText name = currentPage(login).findViewById(ResourceIds.accountInput);
        name.setText(account);
        IconFontCheckBox agree = currentPage(login).findViewById(ResourceIds.agree_checkbox);
        if (agree != null && !agree.isChecked()) {
            agree.performClick();
        }
        currentPage(login).findViewById(ResourceIds.loginButton).performClick();
        settle();
        EditText secret = currentPage(login).findViewById(ResourceIds.passwordEdit);
        secret.setText(password);
        currentPage(login).findViewById(ResourceIds.loginButton).performClick();
        settle();
    }

    /** Types the password again on the login screen's password page and logs in. */
    public static void retypePassword(Activity login, String password) {
        EditText secret = currentPage(login).findViewById(ResourceIds.passwordEdit);
        secret.setText(password);
        currentPage(login).findViewById(ResourceIds.loginButton).performClick();
        settle();
    }

    /** Hands the result that a finished screen set to the screen that started it for a result. */
    public static void returnResult(Activity caller, Intent request, Activity finished) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        }
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** Follows the started screens from an activity until one of the given type shows. */
    public <T extends Activity> T followTo(Activity from, Class<T> type) throws ClassNotFoundException {
        Activity current = from;
        for (int i = 0; i < 4 && !type.isInstance(current); i++) {
            ActivityController<? extends Activity> next = follow(current);
            if (next == null) {
                throw new AssertionError("no screen after " + current.getClass().getSimpleName());
            }
            current = next.get();
        }
        return type.cast(current);
    }

    /** The view of the login page's fragment that shows now (account name, then password). */
    public static View currentPage(Activity activity) {
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView();
    }

    /** Clicks the first view showing this text in the root (buttons of dialogs and pages). */
    public static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The root of what shows on top: the latest showing dialog, else the activity's window. */
    public static View topRoot(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    /**
     * Writes target/screenshots/<name>.png of the activity with its showing dialog on top. The test
     * class needs @GraphicsMode(GraphicsMode.Mode.NATIVE): Robolectric's default legacy graphics
     * draws no view, and every picture comes out blank.
     */
    public static File screenshot(Activity activity, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((width - top.getWidth()) / 2f, (height - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    /** Launches the app, agrees to the privacy policy of the first run and opens the login screen. */
    public Activity openLogin() throws ClassNotFoundException {
        ActivityController<Welcome> welcome = launch();
        agree(welcome.get());
        return follow(welcome.get()).get();
    }

    /** From the launcher: the first run's privacy dialog, login as alice, the main screen. */
    public MainActivity logInAsAlice() throws ClassNotFoundException {
        Activity login = openLogin();
        logIn(login, ALICE, ALICE_PASSWORD);
        return followTo(login, MainActivity.class);
    }

    /** Whether a view under the root shows this text. */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

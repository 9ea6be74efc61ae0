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

import com.alibaba.alimei.lanucher.activity.Welcome;
import com.alibaba.alimei.ui.library.ResourceIds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.List;

import standin.mailserver.MailStandInServer;

/**
 * The app's start as a user meets it, under Robolectric: the stand-in mail server on 127.0.0.1,
 * the environment EnvironmentSettingActivity saves (test type, every host at the stand-in), the
 * launcher activity from the manifest, and the screens it goes on to.
 */
final class StartHarness {

    static final String ALICE = "alice@example.com";
    static final String ALICE_PASSWORD = "alice-pass";

    final MailStandInServer server;
    final Application app;

    StartHarness() throws IOException {
        server = MailStandInServer.start(0, Paths.get(MailStandInServer.DEFAULT_DATA));
        app = RuntimeEnvironment.getApplication();
        writeEnvironment(app, server.baseUrl());
    }

    void stop() {
        server.stop();
    }

    /** What EnvironmentSettingActivity.saveSettings writes when the test type is chosen. */
    static void writeEnvironment(Context context, String url) {
        SharedPreferences.Editor editor = context.getSharedPreferences("alm_test_environment", Context.MODE_PRIVATE).edit();
        editor.putInt("env_type", 2);
        editor.putString("env_private_location", url);
        editor.putString("env_server_api", url);
        editor.putString("env_server_file", url);
        editor.putString("env_server_auth", url);
        editor.putString("env_server_push", url);
        editor.putBoolean("env_type_alilang", false);
        editor.commit();
    }

    /** The launcher's intent, as the home screen sends it. */
    ActivityController<Welcome> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setComponent(new ComponentName(app, Welcome.class));
        ActivityController<Welcome> welcome = Robolectric.buildActivity(Welcome.class, launcher).setup();
        settle();
        return welcome;
    }

    /** Runs the main looper until the background work (REST calls, database) has answered. */
    static void settle() {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity that an activity started (routes resolve through the manifest). */
    ActivityController<? extends Activity> follow(Activity from) throws ClassNotFoundException {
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
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
        settle();
        return controller;
    }

    /** Agrees to the privacy policy on the first run's dialog; Welcome then routes on. */
    void agree(Activity welcome) {
        if (!clickText(topRoot(welcome), app.getString(com.alibaba.cloudmail.R.string.biz_agree_with))) {
            throw new AssertionError("no privacy dialog");
        }
        settle();
    }

    /** Types the account name, then the password, on the login screen and logs in. */
    static void logIn(Activity login, String account, String password) {
        EditText name = currentPage(login).findViewById(ResourceIds.accountInput);
        name.setText(account);
        currentPage(login).findViewById(ResourceIds.loginButton).performClick();
        settle();
        EditText secret = currentPage(login).findViewById(ResourceIds.passwordEdit);
        secret.setText(password);
        currentPage(login).findViewById(ResourceIds.loginButton).performClick();
        settle();
    }

    /** Types the password again on the login screen's password page and logs in. */
    static void retypePassword(Activity login, String password) {
        EditText secret = currentPage(login).findViewById(ResourceIds.passwordEdit);
        secret.setText(password);
        currentPage(login).findViewById(ResourceIds.loginButton).performClick();
        settle();
    }

    /** Hands the result that a finished screen set to the screen that started it for a result. */
    static void returnResult(Activity caller, Intent request, Activity finished) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        }
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** Follows the started screens from an activity until one of the given type shows. */
    <T extends Activity> T followTo(Activity from, Class<T> type) throws ClassNotFoundException {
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
    static View currentPage(Activity activity) {
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView();
    }

    /** Clicks the first view showing this text in the root (buttons of dialogs and pages). */
    static boolean clickText(View root, String text) {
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
    static View topRoot(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    /** Writes target/screenshots/<name>.png of the activity with its showing dialog on top. */
    static File screenshot(Activity activity, String name) throws IOException {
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
}

package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.cloudmail.R;
import com.cyrarex.kakalib.views.KakaLibQrTextDialogFragment;
import com.cyrarex.kakalib.views.KakaLibTextDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J55: the kakalib scan dialogs on the scan SDK stand-ins: the text dialog shows the scanned text, and the
 * QR-text dialog's copy button puts the scanned text on the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ScanDialogJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void scanDialogsShowAndCopyTheScannedText() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        KakaLibTextDialogFragment text = KakaLibTextDialogFragment.newInstance("Code 6901234567892");
        text.show(activity.getSupportFragmentManager(), "text");
        activity.getSupportFragmentManager().executePendingTransactions();
        StartHarness.settle();
        TextView shown = text.getView().findViewById(R.id.aaa);
        assertEquals("Code 6901234567892", shown.getText().toString());

        KakaLibQrTextDialogFragment qr = KakaLibQrTextDialogFragment.newInstance("meeting room 4F");
        qr.show(activity.getSupportFragmentManager(), "qr");
        activity.getSupportFragmentManager().executePendingTransactions();
        View copy = qr.getView().findViewById(R.id.qr_text_copy);
        StartHarness.settle();
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("meeting room 4F", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}

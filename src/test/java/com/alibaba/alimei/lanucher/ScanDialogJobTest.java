/*
 * Checks that the scan result dialogs, when shown in a bare activity, display what they are given,
 * and that the statistic upload service posts waiting records to a URL passed in its intent. The
 * two dialog tests show each fragment and flush its transaction so its view exists, then read a
 * single view. They let the harness settle before reading. The upload test starts a local HTTP
 * server and stores two records in preferences named after a resource identifier. It starts the
 * service with that identifier and the server's URL, then waits for the body to arrive on a queue.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.cloudmail.R;
import com.cyrarex.kakalib.api.beans.DBarcodeInfoResult;
import com.cyrarex.kakalib.api.beans.ProductInfo;
import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.views.KakaLibProductDialogFragment;
import com.cyrarex.kakalib.views.KakaLibQRUrlDialogFragment;
import com.cyrarex.kakalib.views.KakaLibQrTextDialogFragment;
import com.cyrarex.kakalib.views.KakaLibTextDialogFragment;
import com.cyrarex.kakalib.views.Product4TaobaoDialogFragment;
import com.sun.net.httpserver.HttpServer;
import com.taobao.statistic.module.data.Yolanda;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The kakalib scan dialogs on the scan SDK stand-ins: the text dialog shows the scanned text, and the
 * QR-text dialog's copy button puts the scanned text on the clipboard; the product dialogs show the
 * saving of the online price, and the QR URL dialog marks a black-listed link as unsafe; the statistic
 * upload service sends the waiting records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ScanDialogJobTest {

    /**
     * The harness supplies the shared settle() helper used after each dialog is shown.
     */
    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void scanDialogsShowAndCopyTheScannedText() {
        // setup() drives the activity to resumed, so its fragment manager can show dialogs at
        // once.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        KakaLibTextDialogFragment text = KakaLibTextDialogFragment.newInstance("Code 6901234567892");
        text.show(activity.getSupportFragmentManager(), "text");
        // show() only commits the transaction; flushing it here creates the dialog's view, which
        // getView() would otherwise return as null.
        activity.getSupportFragmentManager().executePendingTransactions();
        StartHarness.settle();
        TextView shown = text.getView().findViewById(R.id.aaa);
        assertEquals("Code 6901234567892", shown.getText().toString());

        KakaLibQrTextDialogFragment qr = KakaLibQrTextDialogFragment.newInstance("meeting room 4F");
        qr.show(activity.getSupportFragmentManager(), "qr");
        activity.getSupportFragmentManager().executePendingTransactions();
        // The copy button is looked up before settling and clicked after it.
        View copy = qr.getView().findViewById(R.id.qr_text_copy);
        StartHarness.settle();
        copy.performClick();
        // The click must have replaced the primary clip, whose first item holds the scanned text.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("meeting room 4F", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void productAndUrlDialogsShowWhatTheScanFound() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        ProductInfo product = new ProductInfo();
        product.setKeyword("Green tea 500ml");
        product.setOffLinePrice(30f);
        product.setOnLinePrice(12.5f);
        // The product has an offline price of 30 and an online price of 12.5, a difference of
        // 17.5; the expected hint shows it as 18.
        KakaLibProductDialogFragment productDialog = KakaLibProductDialogFragment.newInstance(product, "{}");
        productDialog.show(activity.getSupportFragmentManager(), "product");
        activity.getSupportFragmentManager().executePendingTransactions();
        StartHarness.settle();
        TextView saving = productDialog.getView().findViewById(R.id.product_online_price_hint);
        assertEquals("Save \uffe518 online", saving.getText().toString());

        TBBarcodeResult shopProduct = new TBBarcodeResult();
        shopProduct.setKeyword("Rice cooker");
        shopProduct.setOffline("9.99\u5143");
        shopProduct.setOnline("5\u5143");
        Product4TaobaoDialogFragment shopDialog = Product4TaobaoDialogFragment.newInstance(shopProduct);
        // This fragment is added into the content view rather than shown as a dialog; commitNow()
        // runs synchronously, so no flush is needed.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shopDialog).commitNow();
        StartHarness.settle();
        TextView shopSaving = shopDialog.getView().findViewById(R.id.product_online_price_hint);
        // Prices arrive as text with a currency suffix: 9.99 less 5 is 4.99, shown unrounded.
        assertEquals("Save \uffe54.99 online", shopSaving.getText().toString());

        KakaLibQRUrlDialogFragment urlDialog = KakaLibQRUrlDialogFragment.newInstance("http://127.0.0.1/offer");
        urlDialog.show(activity.getSupportFragmentManager(), "url");
        activity.getSupportFragmentManager().executePendingTransactions();
        StartHarness.settle();
        DBarcodeInfoResult check = new DBarcodeInfoResult();
        check.setUrlBlack(true);
        // The status is pushed after the dialog is on screen; a result marked black-listed must
        // switch the status line to the unsafe warning.
        urlDialog.updateStatusUrlResult(check);
        TextView status = urlDialog.getView().findViewById(R.id.dailog_qr_url_status);
        assertEquals("Unsafe link: do not open it", status.getText().toString());
    }

    @Test
    public void theStatisticServiceUploadsTheWaitingRecords() throws Exception {
        // The handler runs on the server's thread and hands each request body to the test through
        // this queue.
        BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system pick a free port, read back from getAddress(); a backlog of 0
        // means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{\"success\":true}".getBytes(StandardCharsets.UTF_8);
            // The fixed length must be sent before the body is written; closing the body stream
            // then ends the exchange.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            // The file name ends in the same identifier passed at 129. commit() writes
            // synchronously, so both records exist before the service starts.
            app.getSharedPreferences("UTPending_ut1", Context.MODE_PRIVATE).edit()
                    .putString("r1", "page=Inbox").putString("r2", "page=Compose").commit();
            Intent start = new Intent(app, Yolanda.class)
                    .putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/upload")
                    .putExtra("resourceIdentifier", "ut1");
            // The service is created and then given one start command with flags 0 and start id 1.
            Robolectric.buildService(Yolanda.class, start).create().startCommand(0, 1);

            // poll returns null if nothing arrives within 10 seconds, and then the contains check
            // throws and the test fails.
            String body = received.poll(10, TimeUnit.SECONDS);
            assertEquals(true, body.contains("page=Inbox") && body.contains("page=Compose"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}

/*
 * Robolectric tests of UpdateAppTools' version check and APK download, run against a local HTTP
 * server. Each test sets reply, the JSON that /check returns with "URL" replaced by the server's
 * /app.apk address. check builds an activity, starts the check, and waits until something is
 * logged under the ApinMsg tag. The tests then inspect the latest dialog, click its update button,
 * and pump the main looper until background work posted there has run.
 */
package com.android.apinji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppToolsTest {
    /**
     * Filled with seed 7 before each test, so the bytes repeat from run to run; the install check
     * compares the saved file against them.
     */
    private final byte[] apk = new byte[100_000];
    private HttpServer server;
    private String base;
    private String query;
    private String reply;

    @Before
    public void startServer() throws IOException {
        new Random(7).nextBytes(apk);
        // Port 0 lets the system choose a free port, read back through getAddress for base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/check", exchange -> {
            // Recorded so a test can assert the parameters the check request sent.
            query = exchange.getRequestURI().getQuery();
            // Replaced at request time because each test sets reply only after the server has
            // started.
            send(exchange, reply.replace("URL", base + "/app.apk").getBytes());
        });
        server.createContext("/app.apk", exchange -> send(exchange, apk));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static void send(HttpExchange exchange, byte[] body) throws IOException {
        // Sends the exact Content-Length, so the download can compute a percent; 100,000 bytes
        // here lets the last progress reach 100.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the main looper, to which background threads post, until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 1000 rounds of 10 ms, about 10 seconds, and the assertion below then
        // fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Runs tasks that background threads queued on the main looper, such as runOnUiThread
            // posts and Handler messages. Without this they would stay queued, and done would
            // never become true.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Activity check(String data) throws InterruptedException {
        reply = data;
        // Clears earlier logs so a log from a previous check cannot satisfy the wait; one test
        // calls check three times.
        ShadowLog.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UpdateAppTools(activity).download(base + "/check", activity);
        // A log under ApinMsg is taken as the sign that the check has finished.
        await(() -> !ShadowLog.getLogsForTag("ApinMsg").isEmpty());
        return activity;
    }

    @Test
    public void forcedUpdateShowsDialogThenDownloadsAndInstalls() throws Exception {
        Activity activity = check("{\"data\":{\"descs\":\"修复\",\"isforce\":2,\"url\":\"URL\",\"vcode\":\"2\"}}");
        // The check is expected to send version 1.0, type 1 and the package name as query
        // parameters.
        assertEquals("vcode=1.0&type=1&package=com.android.apinji", query);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // isforce 2 is expected to produce a dialog that cannot be dismissed.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("修复", ((TextView) dialog.findViewById(R.id.tv_dec)).getText().toString());

        TextView button = dialog.findViewById(R.id.bt_update);
        // The first click starts the download, and the percent row must show at once.
        button.performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_percent).getVisibility());
        // The button comes back only when UpdataUtils' final runOnUiThread task has run, so this
        // waits for the download to end.
        await(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_percent)).getText().toString());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBar1)).getProgress());

        // The button is now the install button, so the second click starts the installer.
        button.performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Equal bytes show the whole APK was written to the file the install intent points at.
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    @Test
    public void noDialogWithoutDataBadUrlOrUnforced() throws Exception {
        // Three replies that must not show a dialog: no data, a url that is not a URL, and isforce
        // 1.
        for (String reply : new String[] {"{}", "{\"data\":{\"isforce\":2,\"url\":\"no url\"}}",
                "{\"data\":{\"isforce\":1,\"url\":\"URL\"}}"}) {
            check(reply);
            // The reply text is the failure message, so a failure shows which case produced a
            // dialog.
            assertNull(reply, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void failedDownloadOffersTheUpdateAgain() throws Exception {
        // No context serves /gone.apk, so the server answers 404 and the download fails.
        check("{\"data\":{\"isforce\":2,\"url\":\"URL\"}}".replace("URL", base + "/gone.apk"));
        TextView button = ShadowDialog.getLatestDialog().findViewById(R.id.bt_update);
        button.performClick();
        await(() -> button.getVisibility() == View.VISIBLE);
        // After a failed download the button keeps offering the upgrade instead of installing.
        assertEquals("立即升级", button.getText().toString());
    }
}

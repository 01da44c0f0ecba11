/*
 * Robolectric tests of the Weibo login and share screen WeiBoTest, driven the way the app drives
 * it. The module is created through MainApplication's package, rnCallNative starts the screen, and
 * the Weibo SDK's authorize and share intents are answered by hand. Each test then reads the last
 * AndroidToRnMessage event from this test's emitter as JSON, checking the status, code and msg
 * sent back to JavaScript.
 */
package com.android.apinji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WeiBoTestTest {
    private static final String LOGIN = "{\"name\":\"SINA\",\"type\":\"login\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext react = new ReactApplicationContext(app);
    /**
     * Client answer with token T1, uid U1 and a 60-second lifetime, which SsoHandler turns into an
     * expiry of now plus 60,000 ms.
     */
    private final Intent token = new Intent().putExtra("access_token", "T1").putExtra("uid", "U1").putExtra("expires_in", 60L);

    /** Creates the module as React Native does, calls it as JavaScript does and launches the screen it started. */
    private ActivityController<WeiBoTest> start(String json) {
        // The package is static and shared. Recreating the module here binds it to this test's
        // react context, so its events land in this test's emitter.
        MainApplication.getMyReactPackge().createNativeModules(react);
        MainApplication.getMyReactPackge().myNativeModule.rnCallNative(json);
        // The intent rnCallNative started is read from the application and launches the screen;
        // setup drives it through create, start and resume.
        return Robolectric.buildActivity(WeiBoTest.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static String share(String contentText, String imgUrl) {
        // The share fields are quoted into a string, so msg is text, not a nested object. For
        // example, share("你好", "") yields a msg whose text is the share JSON with an empty imgUrl.
        return "{\"name\":\"SINA\",\"type\":\"share\",\"msg\":" + JSONObject.quote("{\"contentText\":\"" + contentText
                + "\",\"title\":\"T\",\"tarGetUrl\":\"https://example.com/a\",\"imgUrl\":\"" + imgUrl + "\"}") + "}";
    }

    /** The Weibo client answers the authorize request. */
    private static void authorize(Activity screen, int resultCode, Intent answer) {
        // The screen's next started activity is expected to be the authorize request.
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(SsoHandler.ACTION_AUTHORIZE, request.getAction());
        // Delivers the answer to the screen's onActivityResult with the request code of that
        // request.
        shadowOf(screen).receiveResult(request, resultCode, answer);
    }

    private static Intent shared(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(WbShareHandler.ACTION_SHARE, intent.getAction());
        // Every share is expected to carry an image, even when imgUrl is empty.
        assertNotNull(intent.getParcelableExtra("image"));
        return intent;
    }

    /** The screen is done, and the last event JavaScript got. */
    private JSONObject answer(Activity screen) throws Exception {
        assertTrue(screen.isFinishing());
        // Each event is stored as {eventName, data}; index 1 below is the JSON string the screen
        // sent.
        List<Object[]> events = react.getJSModule(RCTDeviceEventEmitter.class).events;
        return new JSONObject((String) events.get(events.size() - 1)[1]);
    }

    private void saveToken() {
        // Valid for one more minute, so the screen treats the session as valid and shares without
        // authorizing.
        AccessTokenKeeper.writeAccessToken(app, new Oauth2AccessToken("T0", "U0", System.currentTimeMillis() + 60_000));
    }

    @Test
    public void loginSavesTokenAndAnswersIt() throws Exception {
        WeiBoTest screen = start(LOGIN).get();
        authorize(screen, Activity.RESULT_OK, token);
        JSONObject answer = answer(screen);
        assertEquals("success", answer.getString("status"));
        assertEquals("1003", answer.getString("code"));
        // msg is itself JSON text holding the token and uid.
        assertEquals("{\"name\":\"SINA\",\"AccessToken\":\"T1\",\"OpenId\":\"U1\"}", answer.getString("msg"));
        assertEquals("T1", AccessTokenKeeper.readAccessToken(app).getToken());
    }

    @Test
    public void loginCancelledOrFailed() throws Exception {
        WeiBoTest screen = start(LOGIN).get();
        // A cancelled authorization is expected to answer with code 2001.
        authorize(screen, Activity.RESULT_CANCELED, null);
        assertEquals("2001", answer(screen).getString("code"));
        screen = start(LOGIN).get();
        // RESULT_OK without access_token counts as a failure in SsoHandler.
        authorize(screen, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        // The expected code includes a trailing space, and the comparison is exact.
        assertEquals("2005 ", answer(screen).getString("code"));
    }

    @Test
    public void shareWithSavedTokenAnswersTheClientsResult() throws Exception {
        saveToken();
        // Each pair maps the client's share result to the code JavaScript should get: OK 1000,
        // cancel 2001, fail 2002.
        int[][] results = {{WbShareHandler.SHARE_OK, 1000}, {WbShareHandler.SHARE_CANCEL, 2001}, {WbShareHandler.SHARE_FAIL, 2002}};
        for (int[] result : results) {
            ActivityController<WeiBoTest> screen = start(share("你好", ""));
            Intent intent = shared(screen.get());
            assertEquals("你好", intent.getStringExtra("text"));
            assertEquals("https://example.com/a", intent.getStringExtra("url"));
            // The client's answer arrives as a new intent. WbShareHandler reads its resultCode,
            // and a missing extra counts as a failure.
            screen.newIntent(new Intent().putExtra("resultCode", result[0]));
            assertEquals(String.valueOf(result[1]), answer(screen.get()).getString("code"));
        }
    }

    @Test
    public void shareWithoutTokenAuthorizesFirst() {
        // No token is saved here, so the share must wait for a successful authorization.
        WeiBoTest screen = start(share("你好", "")).get();
        authorize(screen, Activity.RESULT_OK, token);
        assertEquals("你好", shared(screen).getStringExtra("text"));
    }

    @Test
    public void pictureOnlyShareDownloadsThePicture() throws Exception {
        // Real image bytes from the app's resources, so the downloaded file decodes into a bitmap.
        byte[] picture = app.getResources().openRawResource(R.mipmap.apin_icon).readAllBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p.jpg", exchange -> UpdateAppToolsTest.send(exchange, picture));
        server.start();
        saveToken();
        WeiBoTest screen = start(share("分享图片", "http://127.0.0.1:" + server.getAddress().getPort() + "/p.jpg")).get();
        // The share starts only after the image download finishes. Waiting with await also pumps
        // the main looper, which delivers the download's Handler message.
        UpdateAppToolsTest.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        server.stop(0);
        // A picture-only share is expected to carry no text.
        assertNull(shared(screen).getStringExtra("text"));
        // The picture must be saved byte for byte under ApinFile/DownLoadImg/2.jpg on external
        // storage.
        assertArrayEquals(picture, Files.readAllBytes(Paths.get(Utils.getSDCardPath(), "ApinFile/DownLoadImg/2.jpg")));
    }

    @Test
    public void startedWithoutDataFinishes() {
        // An intent without the data extra must make the screen finish at once.
        Intent intent = new Intent(app, WeiBoTest.class).putExtra("from", "elsewhere");
        assertTrue(Robolectric.buildActivity(WeiBoTest.class, intent).setup().get().isFinishing());
    }
}

/*
 * Robolectric tests of NemIdActivity's sign-in flow against a local ApiServer. The web view stays
 * hidden, and token URLs are not intercepted, until a resource from the danid applet host loads.
 * After that, a token URL is intercepted, the view is hidden again and the token is fetched. The
 * activity then finishes with RESULT_OK and the server's token, or with RESULT_CANCELED and the
 * general error toast when the server refuses.
 */
package dk.velberel.bnet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dk.velberel.bnet.activities.login.NemIdActivity;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NemIdActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server on a free port
     * and a freshly set-up activity.
     */
    private final ApiServer server = new ApiServer();
    private final NemIdActivity activity = Robolectric.buildActivity(NemIdActivity.class).setup().get();
    private final WebView webView = activity.findViewById(R.id.activity_nem_id_webview);
    private final WebViewClient client = activity.getWebViewClient();

    public NemIdActivityTest() throws IOException {
    }

    /**
     * Polls up to 1000 times, 10 ms apart (about 10 seconds), idling the paused main looper each
     * round so Volley's main-thread callbacks and finish() can run. It fails if the condition
     * never holds.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @After
    public void stop() {
        // Frees the server's port after each test.
        server.stop();
    }

    @Test
    public void returnsTheSessionTokenOnceTheAuthPageShows() throws Exception {
        // Before the applet page shows, the token URL is not intercepted.
        assertFalse(client.shouldOverrideUrlLoading(webView, server.url() + "auth/UnattendedToken?logonid=early"));
        assertEquals(View.GONE, webView.getVisibility());

        // A resource from the applet host counts as the auth page appearing.
        client.onLoadResource(webView, "https://applet.danid.dk/auth2/launcher");
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertFalse(client.shouldOverrideUrlLoading(webView, server.url() + "auth/page"));
        assertTrue(client.shouldOverrideUrlLoading(webView, server.url() + "auth/UnattendedToken?logonid=parent"));
        assertEquals(View.GONE, webView.getVisibility());

        // The token fetch crosses a real socket on Volley's threads, so the test waits instead of
        // asserting at once.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(server.sessionTokens.get("parent"), shadowOf(activity).getResultIntent().getStringExtra("token"));
        // No token was issued for the early logonid, so it never reached the server.
        assertFalse(server.sessionTokens.containsKey("early"));
    }

    @Test
    public void refusedFetchEndsWithErrorAndCanceled() throws Exception {
        client.onLoadResource(webView, "https://applet.danid.dk/auth2");
        // A token URL without logonid gets status 400 from ApiServer.
        assertFalse(client.shouldOverrideUrlLoading(webView, server.url() + "auth/UnattendedToken"));

        await(activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
    }
}

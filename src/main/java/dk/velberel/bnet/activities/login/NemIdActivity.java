/*
 * Runs a web login page inside a WebView and turns it into a session token that is handed back to
 * the calling activity. onCreate finds the views and starts the page load. Once a resource under
 * the watched auth path loads, the WebView is shown and navigation interception is switched on.
 * From then on, each URL the WebView navigates to is also fetched through Volley as a
 * SessionTokenRequest. A 204 response's token header is returned with RESULT_OK, while an error
 * shows a toast and finishes. onDestroy wipes the cache, form data, history and every cookie.
 */
package dk.velberel.bnet.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.requests.SessionTokenRequest;

import java.io.UnsupportedEncodingException;

public class NemIdActivity extends AppCompatActivity {
    private final static String TAG = "nem_id";

    private static final int TIMEOUT_MS = 50000;
    private static final int RETRY_AMOUNT = 5;

    /**
     * Timeout in milliseconds and retry count for each token request, given to DefaultRetryPolicy
     * together with the default backoff multiplier.
     */
    private static final int GET_TIMEOUT_MS = 50000;
    private static final int GET_RETRY_AMOUNT = 5;

    private final String url = "https://api.kindergarten.example/auth/nemlogon";
    private final String userAgent = "NemDialogApp/0.4 (Foobar)";

    //views
    private WebView webView;
    private ProgressBar spinner;
    private TextView text;
    private WebViewClient webViewClient;

    /**
     * Stays false until the auth resource has loaded; while it is false, shouldOverrideUrlLoading
     * lets every navigation through untouched.
     */
    private boolean shouldDoubleFetch = false;
    /**
     * Once the auth page has appeared, this stops onResume from starting the load again.
     */
    private boolean hasLoaded = false;

    private AsyncTask<Void, Void, Void> task;

    private CookieManager cookieManager;

    /**
     * Relies on cookieManager having been set by handleWebLoading during onCreate; removeAllCookie
     * clears every cookie the app's WebViews hold, not just this login's.
     */
    private void clearWeb() {
        webView.stopLoading();
        webView.clearFormData();
        webView.clearHistory();
        webView.clearCache(true);

        cookieManager.removeAllCookie();
    }

    /**
     * Resets the interception flag so a reload starts over, issues the load, and then fetches the
     * cookie manager that clearWeb later depends on.
     */
    private void handleWebLoading() {
        webView.setWebViewClient(getWebViewClient());

        shouldDoubleFetch = false;

        webView.clearCache(true);
        webView.loadUrl(url);

        CookieSyncManager.createInstance(this);
        cookieManager = CookieManager.getInstance();

        webView.getSettings().setJavaScriptEnabled(true);

        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    private void hideSpinnerAndShowWebView() {
        webView.setVisibility(View.VISIBLE);

        spinner.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
    }

    private void initViews() {
        webView = findViewById(R.id.activity_nem_id_webview);
        spinner = findViewById(R.id.activity_nem_id_spinner);
        text = findViewById(R.id.activity_nem_id_text);
    }

    /**
     * The client is created once and reused, so repeated handleWebLoading calls attach the same
     * instance.
     */
    public WebViewClient getWebViewClient() {
        if (webViewClient == null) webViewClient = new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // Matching is by substring, so any resource under this path marks the page as
                // ready to show.
                if (url.contains("https://applet.danid.dk/auth2")) {
                    hideSpinnerAndShowWebView();

                    hasLoaded = true;
                    shouldDoubleFetch = true;
                }

                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlConection) {
                if (shouldDoubleFetch) {
                    // The URL the WebView is about to open is requested again through Volley, so
                    // that its status and headers can be read.
                    final Request<SessionTokenRequest.SessionTokenObject> request = new SessionTokenRequest(urlConection,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    NetworkResponse networkResponse = error.networkResponse;
                                    if (networkResponse != null && networkResponse.data != null) {
                                        try {
                                            String r = new String(error.networkResponse.data, "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    //can not get the info we need from server so lets fail the login.
                                    Toast.makeText(NemIdActivity.this, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                                    // No result is set before finish here, so the caller gets the
                                    // default cancelled result.
                                    finish();
                                }
                            },
                            new Response.Listener<SessionTokenRequest.SessionTokenObject>() {
                                @Override
                                public void onResponse(SessionTokenRequest.SessionTokenObject response) {
                                    // a 204 response carries the session token in a header
                                    if (response.statusCode == 204) {
                                        // The caller reads the token from the "token" extra. Any
                                        // other success status leaves the activity open, and later
                                        // navigations each queue another request.
                                        final String sessionToken = response.headers.get("X-SessionToken");

                                        Intent intent = new Intent();
                                        intent.putExtra("token", sessionToken);
                                        setResult(Activity.RESULT_OK, intent);

                                        finish();
                                    }
                                }
                            });

                    request.setRetryPolicy(new DefaultRetryPolicy(GET_TIMEOUT_MS, GET_RETRY_AMOUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    VolleySingleton.getInstance().getRequestQueue().add(request);

                    // Stop the webview and make it hidden.
                    if (urlConection.toLowerCase().contains("UnattendedToken".toLowerCase()) && urlConection.toLowerCase().contains("logonid")) {
                        // The check ignores case. Only a URL containing both markers is cancelled
                        // (true is returned) and the WebView hidden. Every other URL still loads
                        // after its token request is queued.
                        webView.setVisibility(View.GONE);
                        return true;
                    }
                }

                // Returning false lets the WebView load the URL itself.
                return false;
            }
        };

        return webViewClient;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nem_id);

        initViews();
        handleWebLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearWeb();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Loading stops while the activity is paused; onResume restarts it only if the auth page
        // never appeared.
        webView.stopLoading();

        if (task != null && !task.isCancelled()) task.cancel(true);
    }

    @Override
    public void onResume() {
        // This also runs on the first resume, right after onCreate has already started a load, so
        // the page is requested again until the auth resource has been seen.
        if (!hasLoaded) handleWebLoading();

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

/*
 * A Volley GET whose result is the reply's status code and headers; the body is dropped.
 * parseNetworkResponse builds the SessionTokenObject on a Volley network thread, then
 * deliverResponse hands it to the listener on the delivery thread. Only 2xx replies reach the
 * listener, since Volley's network layer sends other statuses to the error listener.
 */
package dk.velberel.bnet.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

/**
 * A GET that hands the reply's status code and headers to its listener.
 */
public class SessionTokenRequest extends Request<SessionTokenRequest.SessionTokenObject> {
    private final Response.Listener<SessionTokenObject> listener;

    public SessionTokenRequest(String url, Response.ErrorListener errorListener, Response.Listener<SessionTokenObject> listener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<SessionTokenObject> parseNetworkResponse(NetworkResponse response) {
        // A null cache entry keeps the reply out of any cache.
        return Response.success(new SessionTokenObject(response), null);
    }

    @Override
    protected void deliverResponse(SessionTokenObject response) {
        listener.onResponse(response);
    }

    public static class SessionTokenObject {
        public final int statusCode;
        // Volley matches these header names whatever their letter case
        public final Map<String, String> headers;

        SessionTokenObject(NetworkResponse response) {
            statusCode = response.statusCode;
            headers = response.headers;
        }
    }
}

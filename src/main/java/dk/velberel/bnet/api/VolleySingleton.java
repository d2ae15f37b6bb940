/*
 * Holds one process-wide Volley RequestQueue, with no response cache and the
 * HttpURLConnection-based stack, created and started on the first getInstance call. The
 * synchronized accessor keeps concurrent first calls from building two queues.
 */
package dk.velberel.bnet.api;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

public class VolleySingleton {
    private static VolleySingleton instance;

    private final RequestQueue requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));

    private VolleySingleton() {
        requestQueue.start();
    }

    public static synchronized VolleySingleton getInstance() {
        if (instance == null) instance = new VolleySingleton();

        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}

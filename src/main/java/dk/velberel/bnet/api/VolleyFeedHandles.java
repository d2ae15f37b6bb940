/*
 * Sends a questionnaire answer as a JSON PUT on the shared VolleySingleton queue and hands the
 * outcome to a NetworkListener. The base URL is read from the default preferences on every call,
 * so a changed "api_url" applies to the next request. The base must end with a slash, because the
 * path is appended to it directly.
 */
package dk.velberel.bnet.api;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import dk.velberel.bnet.models.questionaire.PutQuestionaireAnswer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the API at the "api_url" setting of the app's default preferences.
 */
public class VolleyFeedHandles {
    private final Context context;

    public VolleyFeedHandles(Context context) {
        this.context = context;
    }

    public void putQuestionaireAnswer(int id, PutQuestionaireAnswer answer, final NetworkListener<JSONObject> listener) {
        final String api = PreferenceManager.getDefaultSharedPreferences(context).getString("api_url", "https://api.kindergarten.example/");
        final JSONObject body = new JSONObject();
        try {
            // A null text leaves the "text" key out, because org.json's put removes the name when
            // the value is null.
            body.put("Answer", answer.Answer).put("text", answer.text).put("ChildId", answer.ChildId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

        // Volley runs both callbacks on the main thread. A failure with no HTTP reply, such as a
        // timeout, reports status -1.
        VolleySingleton.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.PUT, api + "questionnaire/" + id + "/answer", body,
                listener::acceptResponse,
                error -> listener.onError(error.getMessage(), error.networkResponse != null ? error.networkResponse.statusCode : -1)));
    }
}

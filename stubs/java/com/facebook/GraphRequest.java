// Stand-in for Facebook's GraphRequest: a request to the Graph service, which can't be reached here,
// so each request answers on the main looper with an error and no JSON.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.TreeSet;

import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private String graphPath;
    private Bundle parameters = new Bundle();
    private HttpMethod httpMethod = HttpMethod.GET;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, String graphPath, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", callback);
    }

    public void setGraphPath(String graphPath) {
        this.graphPath = graphPath;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    /**
     * Returns nothing, where the SDK's executeAsync returns the GraphRequestAsyncTask it starts;
     * no request leaves the device, and the callback always gets a null object.
     */
    public void executeAsync() {
        String request = httpMethod + " /" + graphPath + " " + new TreeSet<>(parameters.keySet())
                + (accessToken != null ? " as " + accessToken.getUserId() : "");
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = new GraphResponse(null, new FacebookRequestError("Graph service unreachable: " + request));
            Log.d("GraphRequest", response.toString());
            callback.onCompleted(response.getJSONObject(), response);
        });
    }
}

// Stand-in for the app server: one clientapi endpoint (/clientapi/<name>.php).
package server;

import com.google.gson.JsonObject;

import java.util.Map;

public interface Endpoint {
    /** params: the request's form and query parameters; returns the whole reply (see Replies). */
    JsonObject handle(Map<String, String> params, AppServer server);
}

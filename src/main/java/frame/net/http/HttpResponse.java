package frame.net.http;

import org.json.JSONObject;

/** A server reply: the JSON object it carried, with the id and tag it was sent under. */
public class HttpResponse {

    private final int apiId;
    private final String tag;
    private final String body;
    private final JSONObject json;

    public HttpResponse(int apiId, String tag, String body, JSONObject json) {
        this.apiId = apiId;
        this.tag = tag;
        this.body = body;
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public JSONObject getJsonObject() {
        return json;
    }

    /** A top-level field of the reply as text ("msg" ...), "" when absent. */
    public String getString(String key) {
        return json == null ? null : json.optString(key);
    }

    public int getApiId() {
        return apiId;
    }

    public String getTag() {
        return tag;
    }

    public String getBody() {
        return body;
    }
}

package frame.net.http;

/**
 * Receiver of a request's outcome, called on the main thread: the parsed reply, or the failure
 * (I/O error, HTTP error status, or a reply that is not JSON).
 */
public interface HttpCallback {

    void onDataResult(HttpResponse response, int apiId);

    void onRequestFailed(int apiId);
}

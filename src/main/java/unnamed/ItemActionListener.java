/*
 * Callbacks for API requests: a raw response body keyed by method name, or a parsed ErrorInfo for
 * a failed call.
 */
package unnamed;

public interface ItemActionListener {
    void onResponse(String methodName, byte[] response);

    void onError(String endPoint, ErrorInfo error);
}

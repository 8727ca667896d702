/*
 * Error from an API reply. It reads the JSON "error" object into a code, a message (stored as the
 * inherited title), captcha fields and a key/value map of the request parameters. Any parse
 * exception is logged and leaves the fields read so far, with the rest at null.
 */
package unnamed;

import java.util.Hashtable;

/** An error response returned by the API */
public final class ApiError extends HttpError {

    public String errorCode = null;
    private Hashtable requestParams = null;
    public String captchaSid = null;
    public String captchaImg = null;

    public ApiError(final String response) {
        try {
            JsonObject data = new JsonObject(response);
            if (data.has("error")) {
                // A reply without an "error" key leaves every field null.
                JsonObject errorBody = new JsonObject(data.getString("error"));
                if (errorBody.has("error_code")) {
                    errorCode = errorBody.getString("error_code");
                }
                if (errorBody.has("error_msg")) {
                    this.title = errorBody.getString("error_msg");
                }
                if (errorBody.has("captcha_sid")) {
                    this.captchaSid = errorBody.getString("captcha_sid");
                }
                if (errorBody.has("captcha_img")) {
                    this.captchaImg = errorBody.getString("captcha_img");
                }
                if (errorBody.has("request_params")) {
                    this.requestParams = new Hashtable();
                    String paramsBody = errorBody.getString("request_params");
                    JsonArray params = new JsonArray(paramsBody);
                    int len = params.length();
                    for (int i = 0; i < len; i++) {
                        paramsBody = params.getString(i);
                        JsonObject param = new JsonObject(paramsBody);
                        // Each array entry is an object whose "key" and "value" become one map
                        // entry. A repeated key keeps the last value.
                        this.requestParams.put(param.get("key"), param.get("value"));
                    }
                }
            }
        } catch (Exception exc) {
            Log.error("Failed to create FBError", exc);
        }
    }

    /**
     * Passes only the transaction id to the base class. The response body and headers are not
     * parsed, so code and parameters stay null.
     */
    public ApiError(String trid, String response, Hashtable responseHeaders) {
        super(trid);
        errorCode = null;
        requestParams = null;
    }
}

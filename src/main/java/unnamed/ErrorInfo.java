/*
 * Parses an error response: when the JSON has an "error" object, copies error_code, error_msg
 * (into the inherited text), captcha_sid and captcha_img. It also turns the request_params array
 * of key/value objects into a Hashtable. Any exception is logged and keeps whatever fields were
 * set before it. The three-argument constructor only passes the data to the superclass, leaving
 * every error field null.
 */
package unnamed;

import java.util.Hashtable;

public final class ErrorInfo extends HttpResponse {
    public String errorCode = null;
    private Hashtable requestParams = null;
    public String captchaSid = null;
    public String captchaImg = null;

    public ErrorInfo(final String responseData) {
        try {
            JsonParser rootJson = new JsonParser(responseData);
            if (rootJson.has("error")) {
                JsonParser errorJson = new JsonParser(rootJson.getString("error"));
                if (errorJson.has("error_code")) {
                    this.errorCode = errorJson.getString("error_code");
                }
                if (errorJson.has("error_msg")) {
                    this.text = errorJson.getString("error_msg");
                }
                if (errorJson.has("captcha_sid")) {
                    this.captchaSid = errorJson.getString("captcha_sid");
                }
                if (errorJson.has("captcha_img")) {
                    this.captchaImg = errorJson.getString("captcha_img");
                }
                // Each array element is parsed as its own object, and its key and value become one
                // table entry; a repeated key keeps the last value.
                if (errorJson.has("request_params")) {
                    this.requestParams = new Hashtable();
                    String paramsStr = errorJson.getString("request_params");
                    JsonArray params = new JsonArray(paramsStr);
                    for (int i = 0, paramCount = params.size(); i < paramCount; ++i) {
                        String paramsStr1 = params.getString(i);
                        JsonParser param = new JsonParser(paramsStr1);
                        this.requestParams.put(param.getOptionalString("key"), param.getOptionalString("value"));
                    }
                }
            }
        }
        catch (Exception e) {
            Log.error("Failed to create FBError", e);
        }
    }

    public ErrorInfo(final String responseData, final String extra, final Hashtable params) {
        super(responseData);
        this.errorCode = null;
        this.requestParams = null;
    }
}

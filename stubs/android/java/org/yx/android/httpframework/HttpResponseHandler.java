// Stand-in for org.yx.android.httpframework: the response handler that HttpManager delivers to on the main thread.
package org.yx.android.httpframework;

import org.apache.http.Header;

/**
 * Receives the outcome of one {@link HttpManager#get} call. The charset is only stored for the caller;
 * the body is always handed over as raw bytes.
 */
public abstract class HttpResponseHandler {

    private String charset = "UTF-8";

    /** Called for a 2xx response with its status, headers and body. */
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] body);

    /** Called for a non-2xx response (status, headers, body) or a transport error (status 0, null headers/body). */
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return charset;
    }
}

// Stand-in for org.yx.android.httpframework: another name for HttpResponseHandler used by some callers.
package org.yx.android.httpframework;

/**
 * Same contract as {@link HttpResponseHandler}.
 */
public abstract class HttpCallback extends HttpResponseHandler {
}

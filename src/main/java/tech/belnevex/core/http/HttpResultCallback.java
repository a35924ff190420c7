/*
 * Receives a request's result on the main thread: the body bytes as an Object, or the HTTP status
 * (0 when none was read) together with the error.
 */
package tech.belnevex.core.http;

public interface HttpResultCallback {
    void onResponse(Object response);

    void onException(int status, Throwable e);
}

/*
 * A GET that runs on the AsyncTask pool. doInBackground returns either the body bytes or the
 * exception, and onPostExecute on the main thread sends them to onResponse or onException. The
 * status field carries the HTTP code from the background step to onException. It stays 0 when no
 * response code was read.
 */
package tech.belnevex.core.http;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/** A GET whose body comes back as bytes to the callback on the main thread. */
public class HttpRequestTask extends AsyncTask<Void, Void, Object> {
    private final String url;
    private final String stageType;
    private final HttpResultCallback callback;
    private int status;

    /**
     * Package-private, so requests start through CSIIHttpUtils.
     */
    HttpRequestTask(String url, String stageType, HttpResultCallback callback) {
        this.url = url;
        this.stageType = stageType;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            URLConnection conn = new URL(url).openConnection();
            // Must be set before getResponseCode connects, because request properties cannot
            // change after that.
            conn.setRequestProperty("stage-type", stageType);
            if (conn instanceof HttpURLConnection) {
                status = ((HttpURLConnection) conn).getResponseCode();
                if (status >= 400) {
                    // For example, a 404 gives onException(404, IOException("HTTP 404")), and the
                    // error body is not read.
                    return new IOException("HTTP " + status);
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                in.transferTo(body);
            }
            // The whole body is held in memory before it is handed on.
            return body.toByteArray();
        } catch (Exception e) {
            // Returned rather than thrown, so the failure reaches the callback on the main thread.
            // status keeps any code already read.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Throwable) {
            callback.onException(status, (Throwable) result);
        } else {
            callback.onResponse(result);
        }
    }
}

package tech.belnevex.core.http;

import android.os.AsyncTask;

public class CSIIHttpUtils {
    private static final CSIIHttpUtils INSTANCE = new CSIIHttpUtils();

    public static CSIIHttpUtils getInstance() {
        return INSTANCE;
    }

    /** Starts a GET of url (sent with the page's stage-type) and returns its running task. */
    public HttpRequestTask requestGetByte(String url, String stageType, HttpResultCallback callback) {
        HttpRequestTask task = new HttpRequestTask(url, stageType, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }
}

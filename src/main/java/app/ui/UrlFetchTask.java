/*
 * Fetches one URL with OkHttp on a worker thread, keeps the response, body text and media type in
 * public fields, and then runs onDone. url and onDone must be set before the task runs. Any
 * failure is swallowed, so onDone must treat null fields as a failed fetch.
 */
package app.ui;

import android.os.AsyncTask;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.util.Objects;

public final class UrlFetchTask extends AsyncTask<Void, Void, Void> {
    public String mediaType = null;
    public Runnable onDone;
    public Response response = null;
    public ResponseBody body = null;
    public String text = null;
    public String url;

    @Override // android.os.AsyncTask
    public final Void doInBackground(Void[] voidArr) {
        try {
            ConnectionPool connectionPool = new ConnectionPool();
            OkHttpClient clientConfig = new OkHttpClient.Builder().connectionPool(connectionPool).build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(this.url);
            this.response = clientConfig.newCall(requestBuilder.build()).execute();
            this.body = this.response.body();
            this.text = this.body.string();
            this.mediaType = this.body.contentType().toString();
            Objects.toString(this.response);
        } catch (Exception unused) {
        }
        // Runs on the worker thread, not on the UI thread, and runs after success and failure
        // alike; a null onDone throws here.
        this.onDone.run();
        return null;
    }
}

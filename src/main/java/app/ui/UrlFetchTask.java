package app.ui;

import android.os.AsyncTask;

import app.net.CallRunner;
import app.net.ClientConfig;
import app.net.ConnectionPool;
import app.net.Reply;
import app.net.ReplyBody;
import app.net.RequestBuilder;

import java.util.Objects;

public final class UrlFetchTask extends AsyncTask<Void, Void, Void> {
    public String mediaType = null;
    public Runnable onDone;
    public Reply response = null;
    public ReplyBody body = null;
    public String text = null;
    public String url;

    @Override // android.os.AsyncTask
    public final Void doInBackground(Void[] voidArr) {
        // Any failure leaves the later fields null or unset. onDone runs either way, and it runs
        // on the background thread.
        try {
            ConnectionPool connectionPool = new ConnectionPool();
            ClientConfig clientConfig = new ClientConfig(connectionPool);
            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.url(this.url);
            this.response = new CallRunner(clientConfig, requestBuilder.build(), false).execute();
            this.body = this.response.body;
            this.text = this.body.text();
            this.mediaType = this.body.contentInfo().mediaType;
            Objects.toString(this.response);
        } catch (Exception unused) {
        }
        this.onDone.run();
        return null;
    }
}

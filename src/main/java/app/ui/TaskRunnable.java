/*
 * Loads the body of a finished UrlFetchTask into the HbbTV web view in two hops. Kind 0 posts a
 * kind-1 copy of itself to the handler activity's UI thread, and any other kind loads the page
 * there. Errors in either hop are logged through AppController and not thrown.
 */
package app.ui;

import app.epg2.AppController;

public final class TaskRunnable implements java.lang.Runnable {
    public final int kind;

    public final HbbTvWebViewClient owner;

    public final UrlFetchTask task;

    public TaskRunnable(HbbTvWebViewClient owner, UrlFetchTask task, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
    }

    public final void run() {
        switch (kind) {
            case 0: {
                try {
                    owner.handler.activity.runOnUiThread(new TaskRunnable(owner, task, 1));
                } catch (Exception ignored) {
                    AppController.logException("Error in runTask", ignored);
                }
                break;
            }
            default: {
                HbbTvHandler handler = owner.handler;
                try {
                    // The response's request URL is used as the base URL, so relative links in the
                    // page resolve against it.
                    String baseUrl = task.response.request().url().toString();
                    String data = task.text;
                    String mimeType = "text/html";
                    // Any media type that does not contain text/html, for example text/plain, is
                    // loaded as application/xhtml+xml. A null media type throws and is logged.
                    if (!task.mediaType.toLowerCase().contains(mimeType)) {
                        mimeType = "application/xhtml+xml";
                    }
                    // A null encoding leaves the WebView default in place, and handler.pageUrl is
                    // passed as the history URL.
                    handler.webView.loadDataWithBaseURL(baseUrl, data, mimeType, null, handler.pageUrl);
                } catch (Exception ignored) {
                    AppController.logException("Error in openBrowser", ignored);
                }
                break;
            }
        }
    }
}

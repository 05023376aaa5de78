/*
 * A WebView client for the HbbTV session that logs each URL once its page has finished loading.
 */
package app.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the HbbTV page's navigation inside the session's WebView and logs what it loads. */
public final class HbbTvWebViewClient extends WebViewClient {
    public final HbbTvHandler handler;

    /**
     * Once this client is set on a WebView, links load inside that WebView rather than being
     * handed to a browser.
     */
    public HbbTvWebViewClient(HbbTvHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        HbbTvHandler.logMessage("HbbTV page loaded: " + url);
    }
}

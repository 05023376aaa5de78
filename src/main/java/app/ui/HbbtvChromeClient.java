/*
 * Hooks a WebView's Chrome client for HbbTV pages: each request for a default video poster also
 * triggers the deferred HBBTV_MUTE action, and console messages are swallowed.
 */
package app.ui;

import android.graphics.Bitmap;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import app.epg2.AppController;

public final class HbbtvChromeClient extends WebChromeClient {
    public final HbbTvHandler owner;

    public HbbtvChromeClient(HbbTvHandler hbbTvHandler) {
        this.owner = hbbTvHandler;
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        // This fires whenever the WebView asks for a poster, so the mute action can run more than
        // once per page.
        AppController.getInstanceWithContext(this.owner.activity).runDeferred(null, "HBBTV_MUTE");
        return super.getDefaultVideoPoster();
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true tells the WebView the message was handled, so it does not log it itself.
        consoleMessage.message();
        return true;
    }
}

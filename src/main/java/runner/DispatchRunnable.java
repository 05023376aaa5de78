/*
 * Packs an owner, a value and a mode so the work can run later on whatever thread receives it. run
 * chooses the branch by mode and casts owner and value to the types that branch needs. Each
 * constructor fixes the owner type it accepts.
 */
package runner;

import android.webkit.WebView;

import app.epg2.EpgManager;
import app.model2.Service2;
import app.ui.HbbTvHandler;
import app.ui.HbbTvWebViewClient;
import app.ui.TaskRunnable;
import app.ui.TvHelper;
import app.ui.UrlFetchTask;

/**
 * Work handed to another thread: 2 reads a channel's EPG from its stream, 14 runs a script in the
 * HbbTV page, and 15 shows a fetched HbbTV page once it has loaded.
 */
public final class DispatchRunnable implements Runnable {
    public final Object owner;
    public final Object value;
    public final boolean flag;
    /**
     * 2 and 14 have their own branches; every other number goes to the HbbTV page branch.
     */
    public final int mode;

    public DispatchRunnable(EpgManager manager, Service2 service, boolean activeEventsOnly, int mode) {
        this.owner = manager;
        this.value = service;
        this.flag = activeEventsOnly;
        this.mode = mode;
    }

    public DispatchRunnable(HbbTvHandler handler, Object value, int mode) {
        this.owner = handler;
        this.value = value;
        this.flag = false;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 2:
                // The owner must be an EpgManager and the value a Service2; the lookup uses the
                // manager's context.
                TvHelper.updateEventListForService("Check EPG", (Service2) value, ((EpgManager) owner).context);
                break;
            case 14:
                WebView webView = ((HbbTvHandler) owner).webView;
                // WebView calls must come from the thread that created the view. The null callback
                // throws away the script's result.
                webView.evaluateJavascript((String) value, null);
                break;
            default:
                // This branch needs an HbbTvHandler owner and a UrlFetchTask value, so the EPG
                // constructor with any mode other than 2 fails on these casts.
                new TaskRunnable(new HbbTvWebViewClient((HbbTvHandler) owner), (UrlFetchTask) value, 0).run();
                break;
        }
    }
}

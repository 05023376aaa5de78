/*
 * Receives results of JavaScript run through evaluateJavascript in the HbbTV WebView, with kind
 * choosing what happens. Kinds 0 to 7 write the result to HbbTvHandler's static log; kind 7 then
 * runs a further script whose result returns through a new callback of kind 8, which records it as
 * the handler's pending URL. Other kinds do nothing.
 */
package app.ui;

import android.webkit.ValueCallback;

import app.store.BackupBase;

public final class JsResultCallback implements ValueCallback {

    public final int kind;

    public final Object target;

    public JsResultCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceiveValue(Object s) {
        switch (kind) {
            case 0: {
                HbbTvHandler handler = (HbbTvHandler) target;
                HbbTvHandler.logMessage((String) s);
                break;
            }
            case 1: {
                HbbTvHandler handler = (HbbTvHandler) target;
                HbbTvHandler.logMessage((String) s);
                break;
            }
            case 2: {
                HbbTvHandler handler = (HbbTvHandler) target;
                HbbTvHandler.logMessage((String) s);
                break;
            }
            case 3: {
                HbbTvHandler handler = (HbbTvHandler) target;
                HbbTvHandler.logMessage((String) s);
                break;
            }

            case 4: {
                HbbTvHandler handler = (HbbTvHandler) target;
                HbbTvHandler.logMessage((String) s);
                break;
            }

            case 5:
            case 6: {
                HbbTvHandler handler = (HbbTvHandler) target;
                HbbTvHandler.logMessage((String) s);
                break;
            }

            case 7: {
                HbbTvHandler handler = (HbbTvHandler) target;
                HbbTvHandler.logMessage((String) s);
                // The script text comes from BackupBase.decode at call time; its result is chained
                // to kind 8 on the same handler.
                handler.webView.evaluateJavascript(
                        BackupBase.decode("/Ad0uzgh3BzNCLcPwLk+NyAQEkyZE0mt7h8fSvC9DSxs70btQKCVaMBjvjMoKPmv5Z7pq0PDDqRfZ4GqaXunSg=="),
                        new JsResultCallback(handler, 8));
                break;
            }

            case 8: {
                HbbTvHandler handler = (HbbTvHandler) target;
                // WebView passes the script result serialized as JSON, and it is stored unchanged;
                // a non-empty pendingUrl is kept, so the first result wins, and pendingUrl must
                // not be null.
                String url = (String) s;
                if (handler.pendingUrl.length() == 0) {
                    handler.pendingUrl = url;
                }
                break;
            }

            default:
                break;
        }
    }
}

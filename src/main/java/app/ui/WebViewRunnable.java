/*
 * UI-thread action on a WebView: mode 0 makes it visible, and every other mode requests focus for
 * it instead.
 */
package app.ui;

import android.view.View;
import android.webkit.WebView;

public final class WebViewRunnable implements Runnable {
	  
	public final WebView webView;
	
	public final int mode;
	
	public WebViewRunnable(WebView webView, int mode) {
	      this.mode = mode;
	      this.webView = webView;
	  }

	@Override
	public final void run() {

		if (mode == 0) {
			webView.setVisibility(View.VISIBLE);
		} else {
			webView.requestFocus();
		}
	}
}

/*
 * Full-screen activity that shows an HbbTV page in a WebView and sends key events through an
 * HbbTvHandler. The URL and flags come either from a database entry named by an hbbtv/<id> data
 * URI or from string extras. onResume then passes them to the handler along with the web view and
 * the menu layout.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.g_2;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import app.background.TaskHandler;
import app.dialog.MessageDialogFragment;
import app.epg2.AppController;
import app.model2.HbbtvEntry;
import app.ui.HbbTvHandler;
import app.ui.Updatable;

import de.zenrotec.dvbc.tv.player.R;

public class HbbTVActivity extends Activity implements Updatable {

	public String url;
	public boolean html;
	public boolean experimental;
	public HbbTvHandler keyHandler;

	/**
	 * Applies the app language and a font scale factor of 1.2; errors are swallowed.
	 */
	@Override
	public void attachBaseContext(Context newBase) {
		try {
			Context context = AppController.applyLanguage(newBase);
			super.attachBaseContext(AppController.adjustFontSize(context, 1.2f));
		} catch (Exception e) {
		}
	}

	/**
	 * Called back as the Updatable passed to keyHandler.init, and finishes the activity.
	 */
	@Override
	public void update() {
		super.finish();
	}

	/**
	 * Every key goes to keyHandler first; only keys it doesn't handle reach the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Try to use key handler
		if (this.keyHandler.onKeyEvent(event))
			return true;

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (this.getIntent() != null) {
			// Example: a URI whose path segments are hbbtv and 42 loads database entry 42; a path
			// with any other number of segments falls back to the extras.
			if (getIntent().getData() != null && getIntent().getData().getPathSegments().size() == 2 && TextUtils.equals(getIntent().getData().getPathSegments().get(0), "hbbtv")) {
				String hbbtvId = getIntent().getData().getPathSegments().get(1);

				AppController.log("HbbTV request from recommendations: " + hbbtvId, false, false, false);

				HbbtvEntry hbbtvEntry = AppController.getInstanceWithContext(this).database.getHbbtvEntry(Integer.valueOf(hbbtvId));

				url = hbbtvEntry.url;
				html = hbbtvEntry.html;
				experimental = hbbtvEntry.exp;

				// Shows the dialog when g_2.B() returns false and the entry title is not ARD
				// Portal; the URL and flags are set before this check either way.
				if (!g_2.B() && !"ARD Portal".equals(hbbtvEntry.title)) {
					MessageDialogFragment.showWithResIds(this, R.string.live_channels_premium_title, R.string.live_channels_premium_msg, R.string.close, new TaskHandler(this, 22));
				}
			} else {
				url = this.getIntent().getStringExtra("hbbtv_url");
				// The flags are true only for the exact string TRUE, so missing extras give false.
				html = "TRUE".equals(this.getIntent().getStringExtra("hbbtv_html"));
				experimental = "TRUE".equals(this.getIntent().getStringExtra("hbbtv_exp"));
			}
		}

		keyHandler = new HbbTvHandler();
		// Inflating the layout creates the WebView; if that fails, the webview_issue toast is
		// shown and the activity finishes.
		try {
			this.setContentView(R.layout.hbbtv_activity);
		} catch (Exception e) {
			AppController.logException("Exception with WebView", e);
			AppController.getInstanceWithContext(this).showStyledToast(this, Toast.LENGTH_LONG, R.color.tv_brand_blue_darker, getString(R.string.webview_issue));
			finish();
		}
		AppController.getInstanceWithContext(this).hideSystemUi(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new entry with id -1 and an empty title is built from the current fields on every
		// resume, and the handler is set up again with the web view and the menu layout.
		HbbtvEntry hbbtvEntry = new HbbtvEntry(-1, "", url, -1, null, null, true, html, experimental);
		keyHandler.init(this, hbbtvEntry, this, (WebView) findViewById(R.id.webview), findViewById(R.id.layoutMenu));
	}
}

/*
 * A Glide listener that logs the URL of a logo that failed to load.
 */
package de.zenrotec.dreamepg.leanback;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.epg2.AppController;

/**
 * Logs an HbbTV logo that could not be loaded; the card keeps its placeholder.
 */
public final class IconLoadListener implements RequestListener<Drawable> {
	public final String url;

	public IconLoadListener(String url) {
		this.url = url;
	}

	@Override
	public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
		AppController.log("HbbTV logo not loaded: " + url, false, false, false);
		// Returning false lets Glide go on with its own failure handling on the target, such as
		// showing an error or placeholder drawable.
		return false;
	}

	@Override
	public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
		// Returning false lets Glide set the loaded drawable on the target as usual.
		return false;
	}
}

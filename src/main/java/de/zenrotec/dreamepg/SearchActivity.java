/*
 * Search screen activity. It wraps its context with language and large-font settings, applies the
 * theme and hides the system UI. On non-legacy-3 versions it swallows the first back key press;
 * keyHandled is never reset in this class, so only the first press per instance is consumed.
 */
package de.zenrotec.dreamepg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import androidx.fragment.app.FragmentActivity;

import app.dialog.BasePlayerActivity;
import app.epg2.AppController;
import app.ui.TvHelper;
import de.zenrotec.dvbc.tv.player.R;

public class SearchActivity extends FragmentActivity { 

    public static final int DEFAULT_REQUEST = 0;
    public boolean keyHandled = false;
    
	@Override
	public void attachBaseContext(Context base) {
		try {
			// applyLanguage wraps base first and applyLargeFont wraps that result, so both
			// settings apply to every resource lookup of this activity.
			super.attachBaseContext(AppController.applyLargeFont(AppController.applyLanguage(base)));
		} catch (Exception e) {
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        TvHelper helper = TvHelper.getInstance(this);
        helper.applyTheme(this);

		setContentView(R.layout.activity_search);
		
		AppController instance = AppController.getInstanceWithContext(this);
		instance.hideSystemUi(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onSearchRequested() {
        // Opens a new SearchActivity instead of the system search overlay; returning true marks
        // the request as handled.
        startActivity(new Intent(this, SearchActivity.class));
        return true;
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is consumed by returning true; later presses, and all back presses
		// on legacy version 3, go to the default handling.
		if (BasePlayerActivity.isBackKey(keyCode) && !AppController.getInstanceWithContext(this).isLegacyVersion3()) {
			if (!keyHandled) {
				keyHandled = true;
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}

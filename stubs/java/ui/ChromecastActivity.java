package ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Stand-in for the Cast device screen, which needs the Google Cast framework (no registry here
 * serves it): it says casting is not available and closes.
 */
public class ChromecastActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "Google Cast is not available", Toast.LENGTH_LONG).show();
		finish();
	}
}

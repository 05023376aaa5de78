/*
 * Adapts a preference-header screen to the AppCompat delegate, so content views, menus, titles and
 * lifecycle events all go to one lazily created delegate. Headers are loaded from an XML resource
 * into a static list, and setListAdapter wraps that list in a HeaderAdapter. The static
 * selectedHeader keeps the last clicked position so the adapter can highlight it in multi-pane
 * mode. Both statics outlive any single activity instance.
 */
package app.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;

import app.epg2.AppController;
import de.zenrotec.dvbc.tv.player.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseHeaderActivity extends PreferenceActivity {
    public static List headers = null;
    public static int selectedHeader = 0;
    public AppCompatDelegate delegate;

    /**
     * The delegate is created on first use with no callback, and every forwarding method below
     * goes through here, so it exists whichever override runs first.
     */
    public final AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, (AppCompatCallback) null);
        }
        return delegate;
    }

    @Override
    public final void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        getDelegate().addContentView(view, layoutParams);
    }

    @Override
    public final MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public final void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBuildHeaders(List<Header> list) {
        // The list the framework supplies is kept in the static field, so setListAdapter and
        // HeaderAdapter read the same headers.
        loadHeadersFromResource(R.xml.pref_headers, list);
        headers = list;
        // The view is looked up by a fixed framework id, and if nothing is found the color change
        // is skipped.
        View titleView = findViewById(16908310);
        if (titleView != null) {
            // The title view offers no themed color, so set its private text color directly
            try {
                // Any reflection failure, such as the field being absent on this view class, is
                // swallowed and the view keeps its default color.
                Field declaredField = titleView.getClass().getDeclaredField("mTextColor");
                declaredField.setAccessible(true);
                declaredField.setInt(titleView, AppController.getInstanceWithContext(this).getColor2(R.attr.color_text_title));
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        getDelegate().onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // installViewFactory has to run before super.onCreate so the delegate can take over view
        // inflation. A null bundle means a fresh start, so the highlight resets to the first
        // header, while a restored instance keeps the earlier index.
        getDelegate().installViewFactory();
        getDelegate().onCreate(bundle);
        if (bundle == null) {
            selectedHeader = 0;
        }
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        // The delegate is torn down after the framework's own destroy has run.
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public final void onHeaderClick(PreferenceActivity.Header header, int position) {
        super.onHeaderClick(header, position);
        // The position is recorded before invalidateHeaders rebuilds the list, so the redrawn rows
        // see the new highlight.
        selectedHeader = position;
        invalidateHeaders();
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        getDelegate().onPostCreate(bundle);
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public final void onTitleChanged(CharSequence charSequence, int color) {
        super.onTitleChanged(charSequence, color);
        getDelegate().setTitle(charSequence);
    }

    @Override
    public final void setContentView(int layoutResId) {
        getDelegate().setContentView(layoutResId);
    }

    @Override
    public final void setListAdapter(ListAdapter listAdapter) {
        try {
            // If no headers were built yet, they are built with a null list, and if the static is
            // still null an empty list is used, so the adapter never receives null. Any exception
            // is logged and no adapter is set.
            if (headers == null) {
                onBuildHeaders(headers);
                if (headers == null) {
                    headers = new ArrayList();
                }
            }
            // onIsMultiPane tells the adapter whether it should highlight selectedHeader.
            super.setListAdapter(new HeaderAdapter(this, headers, onIsMultiPane()));
        } catch (Exception e) {
            AppController.logException("Error on setListAdapter", e);
        }
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        getDelegate().setContentView(view, layoutParams);
    }
}

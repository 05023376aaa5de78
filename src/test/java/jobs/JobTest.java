/*
 * Base of the job tests: each test starts the app through a Device, drives its screens and reads
 * the result, and end tears the device down after every test. Robolectric runs with native
 * graphics on a 960 by 540 dp landscape TV screen. libVLC is replaced by ShadowLibVLC, with its
 * package instrumented so the shadow applies. Helpers find the home and settings fragments of the
 * front activity, and detailsAction clicks a details action by id.
 */
package jobs;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Fragment;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.preference.PreferenceFragment;

import app.model2.EpgEvent2;
import app.ui.FragmentNavigator;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dvbc.tv.player.R;
import launch.Device;
import launch.ShadowLibVLC;

/**
 * A job as a user runs it, from the app's start against the receiver stand-in. Each test class
 * runs in a new JVM (see pom.xml), as the app's statics live as long as its process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = ShadowLibVLC.class, instrumentedPackages = "org.videolan.libvlc")
public abstract class JobTest {

    /**
     * Set by start(), or directly by a subclass that needs a different Device setup; end() reads
     * it.
     */
    protected Device device;

    /** Starts the app with a profile for the stand-in, at its home screen. */
    protected Device start() throws Exception {
        device = new Device(true).launch();
        return device;
    }

    /** The preference screen of the settings activity in front. */
    protected PreferenceFragment settingsScreen() {
        Fragment settings = device.front().getFragmentManager().findFragmentById(R.id.settings_fragment);
        // The preferences sit in a child fragment of the settings fragment, inside the leanback
        // preference container.
        return (PreferenceFragment) settings.getChildFragmentManager().findFragmentById(androidx.leanback.preference.R.id.settings_preference_fragment_container);
    }

    protected MainFragmentTV home() {
        return (MainFragmentTV) device.front().getFragmentManager().findFragmentById(R.id.main_browse_fragment);
    }

    /** Opens an event's details over the home screen and clicks one of its actions. */
    protected void detailsAction(EpgEvent2 event, long id) throws Exception {
        FragmentNavigator.getInstance().showDetailsOverlay(device.front(), R.id.main_frame, event, true);
        device.settle(10);
        ObjectAdapter rows = FragmentNavigator.getInstance().detailsOverlayFragment.getAdapter();
        DetailsOverviewRow row = (DetailsOverviewRow) rows.get(0);
        ObjectAdapter actions = row.getActionsAdapter();
        for (int i = 0; i < actions.size(); i++) {
            // Every action with the id is clicked, through the presenter's listener just as a real
            // click would reach it; when none matches, nothing is clicked.
            if (((Action) actions.get(i)).getId() == id) {
                ((FullWidthDetailsOverviewRowPresenter) rows.getPresenter(row)).getOnActionClickedListener().onActionClicked((Action) actions.get(i));
            }
        }
        device.settle(10);
    }

    @After
    public void end() {
        // A test that fails before setting a device leaves it null.
        if (device != null) {
            device.end();
        }
    }
}

/*
 * Inflates TypedGuidanceStylist views for given type numbers under Robolectric and checks which
 * carry the title and which carry the webviewpolicy view.
 */
package app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.GuidanceStylist;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.zenrotec.dvbc.tv.player.R;

@RunWith(RobolectricTestRunner.class)
public class TypedGuidanceStylistTest {
    /**
     * Builds a Guidance with the given title, a fixed description and no breadcrumb or icon, and
     * inflates it into a new FrameLayout parent.
     */
    private View inflate(int type, String title) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        return new TypedGuidanceStylist(type).onCreateView(LayoutInflater.from(context), new FrameLayout(context),
                new GuidanceStylist.Guidance(title, "description", null, null));
    }

    @Test
    public void licencesStepShowsItsTitleAboveThePolicyView() {
        // Type 3 shows its title and also holds the webviewpolicy view.
        View view = inflate(3, "Licences");
        assertEquals("Licences", ((TextView) view.findViewById(R.id.guidance_title)).getText().toString());
        assertNotNull(view.findViewById(R.id.webviewpolicy));
    }

    @Test
    public void debugLogAndOtherStepsHaveNoPolicyView() {
        // Type 2 holds no webviewpolicy view, while type 5 still sets the guidance title.
        assertEquals(null, inflate(2, "Log").findViewById(R.id.webviewpolicy));
        assertEquals("Welcome", ((TextView) inflate(5, "Welcome").findViewById(R.id.guidance_title)).getText().toString());
    }
}

/*
 * Abstract base for fragments that edit a receiver object such as an autotimer. Subclasses supply
 * the edited object, the root view and the pause and resume hooks, and this class calls those
 * hooks from the framework's lifecycle.
 */
package autotimer;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import app.model2.EpgEvent2;
import app.model2.Service2;

/**
 * Base of the editors for a receiver object (an autotimer): the edited object, its channel and
 * recording location, and the hooks the host calls when it pauses or resumes.
 */
public abstract class BaseEditFragment extends Fragment {

    public abstract EpgEvent2 getAutotimerObject();

    public abstract void setAutotimer(Service2 service);

    public abstract AutoTimer getGuidanceFragment();

    public abstract View getRootView();

    public abstract void onPauseHook();

    public abstract void onResumeHook();

    public abstract void setLocationText(String location);

    /**
     * This is only valid once getRootView returns the inflated view; the result is cast to
     * TextView, so an id that names any other kind of view fails with a ClassCastException.
     */
    public final TextView findView(int id) {
        return getRootView().findViewById(id);
    }

    @Override
    public void onPause() {
        // The hook runs before the framework's onPause, so a subclass still sees its fragment as
        // resumed while it saves.
        onPauseHook();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hook runs only after super.onResume has returned, so the fragment is already resumed
        // when it is called.
        onResumeHook();
    }
}

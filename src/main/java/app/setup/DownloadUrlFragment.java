/*
 * Lets the user add a download source by name and URL: Download stores it through
 * PreferenceBridge.addUrl, posts a deferred REFRESH_MENU event and closes the activity. The
 * guidance also shows this device's web server address ending in /download, and a
 * DOWNLOAD_URL_RECEIVED event closes the activity as well. Row edits go through updateAction,
 * which copies the typed text into each row's description, the value that is later saved.
 */
package app.setup;

import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist.Guidance;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedAction.Builder;

import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import app.epg2.AppController;
import app.bridge.PreferenceBridge;

public class DownloadUrlFragment extends GuidedStepBaseFragment implements PropertyChangeListener {


    public final boolean hasValidUrl() {
        return findActionById(3L) != null && findActionById(3L).getEditTitle() != null && findActionById(3L).getDescription() != null && findActionById(3L).getEditTitle().toString().replace("https://", "").replace("http://", "").length() > 0 ;
    }
    public final void setNextEnabled(boolean z) {
        if (findButtonActionById(-7L) != null) {
            findButtonActionById(-7L).setEnabled(z);
            notifyButtonActionChanged(findButtonActionPositionById(-7L));
        }
    }

    /**
     * Edits to either row re-check the URL. The check runs before the description is copied, so it
     * sees the description left by the earlier update.
     */
    public final void updateAction(GuidedAction guidedAction) {
        if (guidedAction.getId() == 3) {
            setNextEnabled(hasValidUrl());
            guidedAction.setDescription(guidedAction.getEditTitle());
            notifyActionChanged(findActionPositionById(3L));
        }
        else if (guidedAction.getId() == 5) {
            setNextEnabled(hasValidUrl());
            guidedAction.setDescription(guidedAction.getEditTitle());
            notifyActionChanged(findActionPositionById(5L));
        }
    }

    @Override
    public void onCreateActions(List list, Bundle bundle) {
        Builder editable;
        // Registration happens here, while the rows are built, rather than when the buttons are
        // set.
        AppController.getInstance(getActivity()).addListenerUnique(this);
        // The name row starts with the localized name label as its edit text.
        editable = ((Builder) ((Builder) new Builder(getContext())
                .id(5L)
                .title(getSafeString(R.string.name))
                .editTitle(getSafeString(R.string.name))
                .editDescription(getSafeString(R.string.name)))
                .editable(true));
        list.add(editable.build());
        editable = ((Builder) ((Builder) new Builder(getContext())
                .id(3L)
                .title("URL")
                .editTitle("https://")
                .editDescription("URL"))
                .editable(true));
        list.add(editable.build());
    }

    @Override
    public void onCreateButtonActions(List list, Bundle bundle) {
        // Download (-7) starts disabled; setButtonActions disables it again once the buttons are
        // installed.
        list.add(new Builder(getContext()).id(-7L).hasNext(true).title(getSafeString(R.string.download)).build());
        ((GuidedAction) list.get(list.size() - 1)).setEnabled(false);
        list.add(new Builder(getContext()).id(-5L).title(getSafeString(R.string.back)).build());
        // These calls copy the initial edit texts into the descriptions, which
        // onGuidedActionClicked reads.
        updateAction(findActionById(3L));
        updateAction(findActionById(5L));
    }

    @Override
    public Guidance onCreateGuidance(Bundle bundle) {
        String title = getSafeString(R.string.download_direct_title);
        String hint = getSafeString(R.string.download_direct_web) ;
        final String host = AppController.getLocalIpAddress();
        final String port = "" + AppController.getWebServerPort(getActivity());
        hint += "\nhttp://" + host + ":" + port + "/" + "download";
         return new Guidance(title, hint, null, null);
    }

    public void onDestroy() {
        AppController.getInstance(getActivity()).removePropertyChangeListener(this);
        super.onDestroy();
    }

    public void onGuidedActionClicked(GuidedAction guidedAction) {
        if (guidedAction.getId() == -7) {
            // Spaces are removed anywhere in the URL, while the name is only trimmed at its ends.
            String url = findActionById(3L).getDescription().toString().replace(" ", "");
            String name = findActionById(5L).getDescription().toString().trim();
            PreferenceBridge bridge = PreferenceBridge.getInstance(getActivity());
            bridge.addUrl(url, name);

            AppController.getInstance(getActivity()).runDeferred(null, "REFRESH_MENU");

            getActivity().finish();
        } else if (guidedAction.getId() == -5) {
            getActivity().finish();
        }
    }

    public void onGuidedActionEditCanceled(GuidedAction guidedAction) {

        super.onGuidedActionEditCanceled(guidedAction);

        updateAction(guidedAction);
    }

    public long onGuidedActionEditedAndProceed(GuidedAction guidedAction) {

        updateAction(guidedAction);
        // -2 is GuidedAction.ACTION_ID_NEXT, so focus moves to the next row after an edit.
        return -2L;
    }


    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if ("DOWNLOAD_URL_RECEIVED".equals(propertyChangeEvent.getPropertyName())) {
            try {
                // A URL delivered through the event also closes the activity; failures such as a
                // detached fragment are ignored.
                getActivity().finish();
            } catch (Exception e) {
            }
        }
    }

    public void setButtonActions(List list) {
        super.setButtonActions(list);
        setNextEnabled(false);
    }


}

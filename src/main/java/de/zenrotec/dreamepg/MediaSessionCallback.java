/*
 * Maps media session commands to the owner activity, with kind choosing how owner is cast. Kind 1
 * expects a MainActivityTV; kind 2 expects a TVVideoActivity, which is also treated as a
 * BasePlayerActivity. Search playback works with any owner that is an Activity.
 */
package de.zenrotec.dreamepg;

import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

import app.dialog.BasePlayerActivity;
import app.epg2.AppController;
import app.model2.Bouquet;
import app.model2.Service2;

/**
 * The media session's answers to the remote and to voice commands: kind 1 for the home screen
 * (play starts the autoplay channel), kind 2 for the player (play, pause, channel up and down,
 * stop). A spoken channel name plays that channel in both.
 */
public final class MediaSessionCallback extends MediaSessionCompat.Callback {
    /**
     * The owner must match the kind, or the casts below fail with a ClassCastException.
     */
    public final Object owner;
    public final int kind;

    public MediaSessionCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onPlay() {
        // Every kind other than 1 resumes playback, so with kind 2 a play command un-pauses.
        if (kind == 1)
            ((MainActivityTV) owner).startAutoplayChannel();
        else
            ((BasePlayerActivity) owner).setPlaybackPaused(false);
    }

    @Override
    public void onPause() {
        if (kind == 2)
            ((BasePlayerActivity) owner).setPlaybackPaused(true);
    }

    @Override
    public void onSkipToNext() {
        // Next maps to navigateUp and previous maps to navigateDown, so the channel list steps up
        // on next; with kind 1 these commands do nothing.
        if (kind == 2)
            ((TVVideoActivity) owner).navigateUp(false);
    }

    @Override
    public void onSkipToPrevious() {
        if (kind == 2)
            ((TVVideoActivity) owner).navigateDown(false);
    }

    @Override
    public void onStop() {
        if (kind == 2)
            ((TVVideoActivity) owner).finish();
    }

    @Override
    public void onPlayFromSearch(String query, Bundle extras) {
        android.app.Activity activity = (android.app.Activity) owner;
        // A null query or a name with no matching channel ends the search silently.
        Service2 service = query == null ? null : AppController.getInstanceWithContext(activity).findChannelByName(query);
        if (service == null)
            return;
        // If the channel belongs to no bouquet, the player starts with a null bouquet title.
        Bouquet bouquet = AppController.getInstanceWithContext(activity).findBouquetOfService(service.getServiceRef(), true);
        TVVideoActivity.startPlayer(activity, service, bouquet == null ? null : bouquet.getTitle(), null);
    }
}

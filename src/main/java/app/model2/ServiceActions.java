package app.model2;

import androidx.leanback.widget.MultiActionsProvider;

/**
 * Pairs one EpgEvent2 service with the leanback multi-actions shown for it, which getActions
 * returns as stored.
 */
public final class ServiceActions implements MultiActionsProvider {

    public EpgEvent2 service;
    public MultiActionsProvider.MultiAction[] actions;

    @Override
    public final MultiActionsProvider.MultiAction[] getActions() {
        return actions;
    }
}

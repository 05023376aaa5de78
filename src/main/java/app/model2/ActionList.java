/*
 * Holds a public array of leanback multi-actions and exposes it unchanged through getActions.
 */
package app.model2;

import androidx.leanback.widget.MultiActionsProvider;

public final class ActionList implements MultiActionsProvider {
    public MultiActionsProvider.MultiAction[] actions;

    @Override
    public final MultiActionsProvider.MultiAction[] getActions() {
        return actions;
    }
}

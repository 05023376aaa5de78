/*
 * Describes one channel row for the leanback UI, with names, flags, a time span, a linked EPG
 * entry and the multi-actions returned by getActions. getDisplayName merges the two name fields
 * into one label, and getLinkedService stamps the channel type onto the linked entry before
 * returning it.
 */
package app.model2;

import androidx.leanback.widget.MultiActionsProvider;

import java.util.Date;

public final class ChannelInfo implements MultiActionsProvider {

    public String name = "";
    public String description = "";
    public String logo = null;
    public String primaryName;
    public String secondaryName;
    public int type = 0;
    public int index;
    public boolean hidden = false;
    public boolean locked = false;
    public String url;
    public boolean isPlayable;
    public boolean isFavorite;
    public Date startDate;
    public Date endDate;
    public EpgEvent2 linkedService;
    public String firstName;

    /**
     * A null or empty name counts as absent, so the other name is used, and two absent names give
     * an empty string. If both are present, an equal pair gives primaryName and a name that
     * contains the other wins. Otherwise both are joined with a space. For example, "News" and
     * "News HD" give "News HD", and "BBC" and "One" give "BBC One".
     */
    public final String getDisplayName() {
        if (primaryName == null || primaryName.length() == 0) {
            if (secondaryName == null || secondaryName.length() == 0) {
                return "";
            } else {
                return secondaryName;
            }
        } else {
            if (secondaryName == null || secondaryName.length() == 0) {
                return primaryName;
            } else {
                if (secondaryName.equals(primaryName)) {
                    if (primaryName == null) {
                        return "";
                    } else {
                        return primaryName;
                    }
                } else if (primaryName.contains(secondaryName)) {
                    return primaryName;
                } else if (secondaryName.contains(primaryName)) {
                    return secondaryName;
                } else {
                    return primaryName + " " + secondaryName;
                }
            }
        }
    }

    /**
     * Writes type as decimal text into the linked entry's sortIndex, so type 3 gives "3".
     * linkedService must be set before this call.
     */
    public final EpgEvent2 getLinkedService() {
        linkedService.sortIndex = String.valueOf(type);
        return linkedService;
    }
    public MultiActionsProvider.MultiAction[] actions;

    @Override
    public final MultiActionsProvider.MultiAction[] getActions() {
        return actions;
    }
}

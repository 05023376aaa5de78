/*
 * Turns a tap on a dialog list into a wake-on-LAN call: the tapped index picks a string from the
 * list, and that string is parsed as an integer and handed to the owner's fragment.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final MainItemClickListener dialogOwner;
    public final List items;

    public ChoiceClickListener(MainItemClickListener dialogOwner, ArrayList arrayList){
        this.dialogOwner = dialogOwner;
        items = arrayList;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The entry at which must be a decimal integer string, because parseInt throws
        // NumberFormatException otherwise.
        Integer numVal = Integer.parseInt((String) items.get(which));
        this.dialogOwner.fragment.wakeOnLan(numVal);
    }
}

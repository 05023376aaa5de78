/*
 * Holds the three views of a time-selection row, looked up once from the row layout: the title
 * text, the logo image and the layout used as the selection background, which TimeSelectionAdapter
 * updates on each bind.
 */
package app.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dvbc.tv.player.R;

public final class TimeViewHolder extends RecyclerView.ViewHolder {
    public final TextView timeText;
    public final ImageView logoView;
    public final RelativeLayout selectionLine;

    public TimeViewHolder(View itemView) {
        super(itemView);

        timeText = itemView.findViewById(R.id.timeText);
        logoView = itemView.findViewById(R.id.imageButtonLogo);
        selectionLine = itemView.findViewById(R.id.layoutSelectionLine);
    }
}

/*
 * Holds the text, logo image and selection line of one service selection row, each looked up once
 * at inflation, so ServicesSelectionAdapter can bind rows without searching the view tree again.
 */
package app.bouquet;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dvbc.tv.player.R;

public final class ServiceViewHolder extends RecyclerView.ViewHolder {

    public final TextView serviceText;
    public final ImageView mStaticLockIcon;
    public final View selectionLine;

    public ServiceViewHolder(final View itemView) {
        super(itemView);

        serviceText = itemView.findViewById(R.id.serviceText);
        mStaticLockIcon = itemView.findViewById(R.id.imageButtonLogo);
        selectionLine = itemView.findViewById(R.id.layoutSelectionLine);
    }
}

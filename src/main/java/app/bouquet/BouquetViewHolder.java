/*
 * Holds the three views of one bouquet selection row (name text, logo image and the layout used as
 * the selection highlight), looked up once so that each bind can reuse them.
 */
package app.bouquet;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dvbc.tv.player.R;

public final class BouquetViewHolder extends RecyclerView.ViewHolder {
   public final TextView nameText;
   public final ImageView logoView;
   public final RelativeLayout selectionLine;

   public BouquetViewHolder(View view) {
      super(view);
      this.nameText = (TextView) view.findViewById(R.id.bouquetText);
      this.logoView = (ImageView) view.findViewById(R.id.imageButtonLogo);
      this.selectionLine = (RelativeLayout) view.findViewById(R.id.layoutSelectionLine);
   }
}

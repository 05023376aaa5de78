/*
 * Click handler that BouquetDetailAdapter binds to a row and to its logo button; in every mode it
 * passes the row view and its Service2 to the adapter's handleItemClick.
 */
package app.bouquet;

import android.view.View;

import app.model2.Service2;

public final class RowClickListener implements View.OnClickListener {
   public final int mode;
   public final BouquetDetailAdapter owner;
   public final Service2 row;
   public final View view;

   public RowClickListener(BouquetDetailAdapter owner, View view, Service2 row, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.view = view;
      this.row = row;
   }

   @Override
   public final void onClick(View clicked) {
      switch (this.mode) {
         default:
            this.owner.handleItemClick(this.view, this.row);
      }
   }
}

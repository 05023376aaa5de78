/*
 * RecyclerView adapter listing the bouquets held by AppController as a single-choice list, with a
 * TV or radio icon per row and a highlight on the bouquet the listener fragment currently holds.
 * loadPagedItems supplies the bouquets and, with pagingEnabled false, puts them all in page 0.
 * onPageLoaded then posts a deferred SPINNER_BQ_AVAILABLE event. A tap goes through
 * ItemClickListener to selectItem, which hands the bouquet to the listener and posts it as a
 * deferred event tagged with the source string. Items are diffed by title through
 * BouquetDiffCallback and bothNull.
 */
package app.bouquet;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.epg.list.ListPage;
import app.epg2.AppController;
import app.imports.DreamFragment;
import app.locations.CursorDiffAdapter;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.Service2;

public final class BouquetSelectionAdapter extends CursorDiffAdapter {
    public final Integer excludedId;
    public final int layoutRes;
    public final boolean pagingEnabled;
    public final Drawable radioIcon;
    public final DreamFragment selectionListener;
    public final String source;
    public final Drawable tvIcon;

    public BouquetSelectionAdapter(FragmentActivity activity, RecyclerView recyclerView, DreamFragment selectionListener, String source) {
        super(activity, recyclerView, new BouquetDiffCallback());
        this.filter = "BouquetSelection";
        this.source = source;
        this.pagingEnabled = false;
        this.tvIcon = AppController.getInstanceWithContext(activity).getDrawableFromAttr(R.attr.icon_bq_tv);
        this.radioIcon = AppController.getInstanceWithContext(activity).getDrawableFromAttr(R.attr.icon_bq_radio);
        this.layoutRes = R.layout.listitem_bouquet_selection;
        this.selectionListener = selectionListener;
        this.excludedId = null;
        this.reloadAtVisible(null, null, false);
    }

    /**
     * With paging turned off, loadPagedItems returns all items in one page anyway, so this large
     * size only matters to the base class.
     */
    @Override
    public final int getPageSize() {
        return 10000;
    }

    @Override
    public final ListPage loadPagedItems(int offset, int count, Bouquet bouquet, Service2 service) {
        ListPage page = new ListPage(0);
        ArrayList list = new ArrayList<>();
        Integer excluded = this.excludedId;
        if (excluded != null) {
            boolean invalidate = DreamFragment.invalidateCache;
            Iterator iterator = AppController.getInstanceWithContext(null).getBouquets().iterator();

            while (iterator.hasNext()) {
                Bouquet item = (Bouquet) iterator.next();
                if (!excluded.toString().equals(item.id)) {
                    list.add(item);
                }
            }
        } else {
            boolean invalidate = DreamFragment.invalidateCache;
            list.addAll(AppController.getInstanceWithContext(null).getBouquets());
        }

        // Without paging, the whole list goes into page 0 and count is its size; for example, 7
        // bouquets give count 7.
        if (!this.pagingEnabled) {
            page.items = list;
            page.count = list.size();
            page.page = 0;
            return page;
        }

        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        boolean invalidate = DreamFragment.invalidateCache;
        throw null;
    }

    @Override
    public final boolean isMultiSelect() {
        return false;
    }

    @Override
    public final boolean bothNull(EpgEvent2 first, EpgEvent2 second) {
        // Widens the base check: two non-null events whose titles are non-null and equal also
        // count as matching.
        return super.bothNull(first, second) || first != null && second != null && first.getTitle() != null && first.getTitle().equals(second.getTitle());
    }

    /**
     * The listener, if set, receives the bouquet first; the bouquet is then handed to
     * AppController.runDeferred under the source given at construction.
     */
    public final void selectItem(int position) {
        Bouquet bouquet = (Bouquet) this.getEventAt(position, true);
        String title = bouquet.title;
        DreamFragment listener = this.selectionListener;
        if (listener != null) {
            listener.setBouquet(bouquet);
        }

        boolean invalidate = DreamFragment.invalidateCache;
        AppController.getInstanceWithContext(null).runDeferred(bouquet, this.source);
    }

    /**
     * The position is not used; any scroll request reloads the list.
     */
    @Override
    public final void scrollTo(int position) {
        this.reloadAtVisible(null, null, false);
    }

    @Override
    public final void onPageLoaded(int page, List items) {
        // Signals that bouquets are available, with an empty payload under the
        // SPINNER_BQ_AVAILABLE key.
        boolean invalidate = DreamFragment.invalidateCache;
        AppController.getInstanceWithContext(null).runDeferred("", "SPINNER_BQ_AVAILABLE");
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BouquetViewHolder viewHolder = (BouquetViewHolder) holder;
        Bouquet bouquet = (Bouquet) this.getEventAt(position, true);
        viewHolder.nameText.setText(bouquet.title);
        if (bouquet.isRadio) {
            viewHolder.logoView.setImageDrawable(this.radioIcon);
        } else {
            viewHolder.logoView.setImageDrawable(this.tvIcon);
        }

        DreamFragment listener = this.selectionListener;
        View selectionLine = viewHolder.selectionLine;
        TextView nameText = viewHolder.nameText;
        // A row counts as selected when its id matches the listener's current bouquet; it then
        // gets the chip background (the dark variant when isNotLightMode) and a bold name (style 1
        // is Typeface.BOLD).
        if (listener != null && listener.getBouquet() != null && bouquet.id.equals(listener.getBouquet().id)) {
            boolean invalidate = DreamFragment.invalidateCache;
            if (AppController.getInstanceWithContext(null).isNotLightMode()) {
                selectionLine.setBackgroundResource(R.drawable.chip_selection_dark);
            } else {
                selectionLine.setBackgroundResource(R.drawable.chip_selection);
            }

            nameText.setTypeface((Typeface) null, 1);
        } else {
            // Both the normal style and the cleared background are set so that a recycled holder
            // does not keep an earlier highlight.
            nameText.setTypeface((Typeface) null, 0);
            selectionLine.setBackgroundDrawable((Drawable) null);
        }

        // The row and its name text both get listeners (modes 0 and 1), and ItemClickListener
        // handles every mode the same way.
        viewHolder.itemView.setOnClickListener(new ItemClickListener(this, holder, 0));
        nameText.setOnClickListener(new ItemClickListener(this, holder, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent for layout params without attaching, since RecyclerView adds
        // the view itself.
        return new BouquetViewHolder(LayoutInflater.from(this.activity).inflate(this.layoutRes, parent, false));
    }
}

/*
 * RecyclerView adapter listing the time-overview entries from AppController as one page of
 * EpgEvent2 rows. Each row is built from an OverviewEntry's title and time, with its list index as
 * id. The constructor loads at once through reloadAtVisible, every scrollTo reloads the same
 * single page, and each loaded page announces SPINNER_TIME_AVAILABLE. The row whose title equals
 * the given title is drawn bold on a selection background. Clicks go through ItemClickListener,
 * which passes the event and bouquetName on.
 */
package app.dialogs;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.list.ListPage;
import app.epg2.AppController;
import app.locations.CursorDiffAdapter;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.OverviewEntry;
import app.model2.Service2;
import app.state.AppState;

import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TimeSelectionAdapter extends CursorDiffAdapter {

    public final String bouquetName;
    public final Drawable iconBouquet;
    public final Drawable iconTimer;
    public final boolean allowAll;
    public final int itemLayout;
    public final String selectedText;

    public TimeSelectionAdapter(FragmentActivity activity, RecyclerView recyclerView, String selected, CharSequence title, boolean allowAll) {
        super(activity, recyclerView, new ItemDiffCallback());

        this.filter = "TimeSelection";
        this.bouquetName = selected;
        this.iconBouquet = AppController.getInstanceWithContext(activity).getDrawableFromAttr(R.attr.icon_drawer_bouquet);
        this.iconTimer = AppController.getInstanceWithContext(activity).getDrawableFromAttr(R.attr.icon_list_timer);
        this.itemLayout = R.layout.listitem_time_selection;
        this.allowAll = allowAll;

        // A null title becomes empty, so the equals check when binding needs no null test, and
        // then only a row with an empty title matches.
        if (title != null)
            this.selectedText = title.toString();
        else
            this.selectedText = "";

        // Loading starts during construction, so allowAll and the other fields must be assigned
        // before this call.
        reloadAtVisible(null, null, false);
    }

    @Override
    public int getPageSize() {
        // The single page holds every entry whatever this size, because loadPagedItems ignores
        // page and size.
        return 10000;
    }

    @Override
    public ListPage loadPagedItems(int page, int size, Bouquet bouquet, Service2 service2) {
        ListPage cur = new ListPage(0);
        ArrayList entries = new ArrayList();
        int count = 0;

        boolean b = AppState.onlyOverview;

        // allowAll is passed for both trailing flags.
        Iterator iterator = AppController.getInstanceWithContext(null).getOverviewEntries(0, false, allowAll, allowAll).iterator();
        while (iterator.hasNext()) {
            OverviewEntry oe = (OverviewEntry) iterator.next();
            EpgEvent2 current = new EpgEvent2();
            current.setTitle(oe.title);
            current.setTime(oe.time);
            // Ids follow list order, so the third entry gets id 2.
            current.setId(count);
            entries.add(current);
            count++;
        }

        cur.items = entries;
        cur.count = entries.size();
        cur.page = 0;
        return cur;
    }

    @Override
    public boolean isMultiSelect() {
        return false;
    }

    @Override
    public void scrollTo(int scrollPos) {
        // scrollPos does not affect what is loaded; the whole list is reloaded.
        reloadAtVisible(null, null, false);
    }

    @Override
    public void onPageLoaded(int page, List items) {
        boolean b = AppState.onlyOverview;
        AppController.getInstanceWithContext(null).runDeferred("", "SPINNER_TIME_AVAILABLE");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TimeViewHolder vh = (TimeViewHolder) holder;

        EpgEvent2 entry = getEventAt(position, true);
        vh.timeText.setText(entry.getTitle());

        // Titles containing Prime get the bouquet icon and all others the timer icon; the check is
        // case-sensitive.
        if (entry.getTitle().contains("Prime"))
            vh.logoView.setImageDrawable(iconBouquet);
        else
            vh.logoView.setImageDrawable(iconTimer);

        // The selected row gets the dark chip background unless light mode is on, plus bold text.
        if (selectedText.equals(entry.getTitle())) {
            if (AppController.getInstance().isNotLightMode()) {
                vh.selectionLine.setBackgroundResource(R.drawable.chip_selection_dark);
            } else {
                vh.selectionLine.setBackgroundResource(R.drawable.chip_selection);
            }
            vh.timeText.setTypeface(null, Typeface.BOLD);
        } else {
            // Both states set the typeface and background because holders are reused; without this
            // reset, a recycled row would keep the bold selection look.
            vh.timeText.setTypeface(null, Typeface.NORMAL);
            vh.selectionLine.setBackgroundDrawable(null);
        }

        // New listeners are created on every bind; each reads the holder's position only when
        // clicked.
        vh.itemView.setOnClickListener(new ItemClickListener(this, holder, 0));
        vh.timeText.setOnClickListener(new ItemClickListener(this, holder, 1));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(itemLayout, parent, false);

        return new TimeViewHolder(itemView);
    }
}

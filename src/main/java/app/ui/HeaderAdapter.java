/*
 * Renders preference headers as list rows from one item layout with an icon, a title and a
 * summary. Rows reuse views through a holder kept in each view's tag. Every bind reads
 * BaseHeaderActivity's static selected index, so in multi-pane mode the selected row's icon and
 * title take the selected color.
 */
package app.ui;

import android.content.Context;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.epg2.AppController;
import de.zenrotec.dvbc.tv.player.R;

import java.util.List;

public final class HeaderAdapter extends ArrayAdapter<PreferenceActivity.Header> {
    /**
     * Field initializers run after the super constructor, so getContext already returns the
     * context passed in.
     */
    public final LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService("layout_inflater"));
    public final boolean multiPane;
    public final boolean showIcons = true;
    public final int layoutId = R.layout.pref_header_item;

    public HeaderAdapter(Context context, List<PreferenceActivity.Header> list, boolean multiPane) {
        // Resource id 0 is passed because getView inflates layoutId itself and never uses
        // ArrayAdapter's own inflation.
        super(context, 0, list);
        this.multiPane = multiPane;
    }

    @Override
    public final int getCount() {
        // An exception from the backing list is logged and treated as an empty list, so the list
        // shows no rows instead of failing.
        try {
            return super.getCount();
        } catch (Exception e) {
            AppController.log("getCount() was null", false, false, false);
            return 0;
        }
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        ItemViewHolder itemViewHolder;
        View view2 = view;
        // A new row is inflated and its three child views are cached in a holder, while a recycled
        // row takes the holder from its tag, so the findViewById lookups run once per view.
        if (view2 == null) {
            view2 = this.inflater.inflate(this.layoutId, viewGroup, false);
            itemViewHolder = new ItemViewHolder();
            itemViewHolder.icon = (ImageView) view2.findViewById(R.id.preference_header_list_item_icon);
            itemViewHolder.title = (TextView) view2.findViewById(R.id.preference_header_list_item_title);
            itemViewHolder.subtitle = (TextView) view2.findViewById(R.id.preference_header_list_item_summary);
            view2.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) view2.getTag();
        }
        PreferenceActivity.Header header = (PreferenceActivity.Header) getItem(position);
        // A null item leaves the recycled view exactly as it was.
        if (header != null) {
            try {
                if (this.showIcons) {
                    // An iconRes of 0 means the header has no icon, so the icon view is removed
                    // from the layout.
                    if (header.iconRes == 0) {
                        itemViewHolder.icon.setVisibility(View.GONE);
                    } else {
                        itemViewHolder.icon.setVisibility(View.VISIBLE);
                        itemViewHolder.icon.setImageResource(header.iconRes);
                        // Highlight the selected header only when both panes are shown
                        if (BaseHeaderActivity.selectedHeader == position && this.multiPane) {
                            itemViewHolder.icon.setColorFilter(AppController.getInstanceWithContext(getContext()).getColor2(R.attr.colorSettingsIconSelected));
                            itemViewHolder.title.setTextColor(AppController.getInstanceWithContext(getContext()).getColor2(R.attr.colorSettingsIconSelected));
                        } else {
                            // Example: in multi-pane mode with selectedHeader 2, row 2 gets the
                            // selected icon tint and title color, and every other row gets the
                            // normal icon tint and the main text color.
                            itemViewHolder.icon.setColorFilter(AppController.getInstanceWithContext(getContext()).getColor2(R.attr.colorSettingsIcon));
                            itemViewHolder.title.setTextColor(AppController.getInstanceWithContext(getContext()).getColor2(R.attr.colorTextMain));
                        }
                    }
                } else {
                    itemViewHolder.icon.setImageResource(header.iconRes);
                }
                itemViewHolder.title.setText(header.getTitle(getContext().getResources()));
                CharSequence summary = header.getSummary(getContext().getResources());
                // Null or empty summaries hide the subtitle, so a recycled row never shows the
                // summary of an earlier header.
                if (!TextUtils.isEmpty(summary)) {
                    itemViewHolder.subtitle.setVisibility(View.VISIBLE);
                    itemViewHolder.subtitle.setText(summary);
                } else {
                    itemViewHolder.subtitle.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // A binding failure is logged and the partly bound row is still returned.
                AppController.logException("Exception", e);
            }
        }
        return view2;
    }
}

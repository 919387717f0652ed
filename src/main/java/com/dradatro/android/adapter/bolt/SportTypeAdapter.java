/*
 * Renders a mixed list of section headers, dividers and sport-type rows, where the row kind
 * decides both the layout and whether the row can be clicked. getItemViewType maps each row to 1
 * for a section, 3 for a divider or 2 for a sport type, and getView, isEnabled and view recycling
 * all key off that number. Sport-type rows show a localized name and icon. A row's name is
 * coloured primary when its type equals the current selection, which starts as the current
 * session's sport type and changes through setSportType.
 */
package com.dradatro.android.adapter.bolt;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.view.ColoredImageView;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.List;

public final class SportTypeAdapter extends ArrayAdapter {

    private List<ListRow> items;
    private final LayoutInflater inflater;

    /**
     * Read once from the current session view model when the adapter is created; setSportType
     * replaces it.
     */
    private int sportType = DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get();
    /**
     * When false, no row is highlighted, not even the one matching sportType.
     */
    private boolean highlightSelected = true;
    private final Activity activity;

    public SportTypeAdapter(Activity activity, List<ListRow> items, boolean highlightSelected) {
        super(activity, 0, items);
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.items = items;
        this.highlightSelected = highlightSelected;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
        // Rebinds the visible rows so the highlight moves to the new type.
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertViewParam, ViewGroup parent) {
        View convertView = convertViewParam;
        if (convertView == null) {
            // ListView recycles views only within the same view type, so the tag set here is the
            // holder class that the bind step below casts to.
            if (getItemViewType(position) == 1) {
                convertView = inflater.inflate(
                        R.layout.list_item_sporttype_section_bolt,
                        parent, false);
                SectionViewHolder holder = new SectionViewHolder();
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.list_item_sporttype_section_header);
                convertView.setTag(holder);
            } else if (getItemViewType(position) == 3) {
                convertView = inflater.inflate(
                        R.layout.list_item_drawer_divider, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.list_item_sporttype,
                        parent, false);
                convertView.setTag(new SportTypeViewHolder(convertView));
            }
        }

        // The bind step runs for fresh and recycled views alike.
        if (getItemViewType(position) == 1) {
            SectionViewHolder holder = (SectionViewHolder) convertView.getTag();
            SectionItem item = (SectionItem) items.get(position);
            holder.titleView.setText(item.getTitle());
        } else if (getItemViewType(position) != 3) {
            SportTypeViewHolder holder = (SportTypeViewHolder) convertView
                    .getTag();
            SportTypeItem item = (SportTypeItem) items.get(position);

            holder.nameView.setText(SportTypes.getTypeName(activity, item
                    .getSportType()));

            holder.iconView.setImageResource(WorkoutResourceMapper.getSportTypeIcon(item
                    .getSportType(), activity));

            // Example: with highlightSelected true and sportType 3, the row for type 3 is coloured
            // primary and every other row uses text_color_primary.
            boolean isSelected = highlightSelected
                    && item.getSportType() == sportType;
            holder.nameView.setTextColor(holder.nameView.getResources().getColor(
                    isSelected ? R.color.primary
                            : R.color.text_color_primary));
        }

        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Headers and dividers are not clickable, so ListView has to ask isEnabled for each
        // position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) == 2);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list get type 0, which is why getViewTypeCount reserves four types
        // although rows only produce 1 to 3.
        if (position < 0 || position >= items.size()) {
            return 0;
        }
        return items.get(position).isSection() ? 1 : (items.get(position).isDivider() ? 3 : 2);
    }

    @Override
    public int getViewTypeCount() {
        // Has to exceed the largest type returned, which is 3, because ListView sizes its
        // recycled-view pools from it.
        return 4;
    }

    static final class SectionViewHolder {
        public TextView titleView;
    }

    static final class SportTypeViewHolder {
        public TextView nameView;
        public ColoredImageView iconView;

        public SportTypeViewHolder(View convertView) {
            nameView = (TextView) convertView
                    .findViewById(R.id.list_item_sporttype_text);
            iconView = (ColoredImageView) convertView
                    .findViewById(R.id.list_item_sporttype_image);
        }

    }

    /**
     * A row that is neither a section nor a divider is treated as a sport-type row and is cast to
     * SportTypeItem in getView.
     */
    public interface ListRow {
        boolean isSection();

        boolean isDivider();
    }

    public static final class SectionItem implements ListRow {

        private final String title;

        public SectionItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public boolean isSection() {
            return true;
        }

        @Override
        public boolean isDivider() {
            return false;
        }

    }

    public static final class DividerItem implements ListRow {

        @Override
        public boolean isSection() {
            return false;
        }

        @Override
        public boolean isDivider() {
            return true;
        }
    }

    public static final class SportTypeItem implements ListRow {

        private int sportType;

        public SportTypeItem(int sportType) {
            this.sportType = sportType;
        }

        public int getSportType() {
            return sportType;
        }

        @Override
        public boolean isSection() {
            return false;
        }

        @Override
        public boolean isDivider() {
            return false;
        }
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Returns null for headers and dividers, so callers of getItem or getItemAt get null for those
     * positions.
     */
    public SportTypeItem getItemAt(int position) {
        return items.get(position) instanceof SportTypeItem ? (SportTypeItem) items.get(position) : null;
    }
}

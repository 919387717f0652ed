package com.dradatro.android.adapter.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of a SectionedListAdapter: an optional header row (position 0) and its items, drawn
 * by a SectionRenderer.
 */
public class ListSection<T> {
    private final SectionRenderer<T> renderer;
    private final boolean hasHeader;
    private final List<T> source;
    private final List<T> items = new ArrayList<>();

    public ListSection(SectionRenderer<T> renderer, List<T> items, boolean hasHeader) {
        this.renderer = renderer;
        this.source = items;
        this.hasHeader = hasHeader;
        refresh();
    }

    /**
     * Takes over the current state of the item list.
     */
    public void refresh() {
        items.clear();
        if (source != null) {
            items.addAll(source);
        }
    }

    public boolean hasHeader() {
        return hasHeader;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Rows of this section, header included.
     */
    public int size() {
        return items.size() + (hasHeader ? 1 : 0);
    }

    public Object getItem(int position) {
        int index = hasHeader ? position - 1 : position;
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /**
     * Headers are never recycled, so that an item row is never handed a header view.
     */
    public int getItemViewType(int position) {
        return hasHeader && position == 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : 0;
    }

    public View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        if (hasHeader && position == 0) {
            return renderer.createHeaderView(inflater, parent);
        }
        int index = hasHeader ? position - 1 : position;
        return renderer.getItemView(inflater, items.get(index), index, convertView, parent, items);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position) {
        int index = hasHeader ? position - 1 : position;
        if (index >= 0 && index < items.size()) {
            renderer.onItemClick(parent, view, items.get(index), index);
        }
    }
}

package com.dradatro.android.adapter.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

/**
 * Draws and handles the items of one section. Positions passed in count from the start of the
 * section, not the whole list. convertView may be null or a recycled row.
 */
public interface SectionRenderer<T>
{

    /**
     * Returns a header view of the current list section.
     * 
     * @param layoutInflater
     *            the layout inflater
     * @param parent
     *            the parent view
     * @return the header view
     */
    View createHeaderView(final LayoutInflater layoutInflater, final ViewGroup parent);


    /**
     * Returns the view of an item of this section given by the position.
     * 
     * @param layoutInflater
     *            the layout inflater
     * @param item
     *            the item
     * @param position
     *            the position in the section
     * @param convertView
     *            the convertView
     * @param parent
     *            the parent
     * @param sectionItems
     *            the section items
     * @return the item view
     */
    View getItemView(final LayoutInflater layoutInflater, final T item, final int position, final View convertView,
            final ViewGroup parent, final List<T> sectionItems);


    /**
     * Handles the click event on the item identified by the given position.
     * 
     * @param parent
     *            the containing adapter view
     * @param view
     *            the corresponding view of the item
     * @param node
     *            the item that belongs to the view
     * @param position
     *            the position
     */
    void onItemClick(final AdapterView<?> parent, final View view, final T node, final int position);

}

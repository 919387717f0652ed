/*
 * Maps flat list positions onto an array of ListSection objects, each of which supplies its own
 * items, views, view types and click handling. locatePosition walks the sections, subtracting
 * their sizes, to turn a flat position into a section index plus a position within that section.
 * getView, getItem, getItemViewType, isEnabled and onItemClick all go through it.
 * notifyDataSetChanged and notifyDataSetInvalidated refresh every section before telling
 * observers, so sections must be set first. An optional header sits at position 0; onItemClick,
 * getPositionOf and isRegularItem allow for it, while getCount and getView do not.
 */
package com.dradatro.android.adapter.sections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class SectionedListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{

    private final class SectionPosition
    {
        public int	sectionIndex;
        public int	positionInSection;


        public SectionPosition(final int positionInSection, final int sectionIndex)
        {
            this.positionInSection = positionInSection;
            this.sectionIndex = sectionIndex;
        }
    }


    /**
     * Null until setSections or setSectionList is called; getCount and hasSections allow for null,
     * but the other methods read the array directly.
     */
    private ListSection[]			sections;
    private final LayoutInflater	inflater;

    private final Context			context;

    /**
     * When true, position 0 belongs to a header, and onItemClick, getPositionOf and isRegularItem
     * shift positions by one to allow for it.
     */
    private boolean				headerEnabled;


    public SectionedListAdapter(final Context context)
    {
        super();

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public final synchronized void enableHeader(final boolean headerEnabled)
    {
        this.headerEnabled = headerEnabled;
    }


    @Override
    public void notifyDataSetChanged()
    {
        // Sections refresh before observers are told, so the list reads sizes that are already up
        // to date.
        refreshSections();
        super.notifyDataSetChanged();
    }


    @Override
    public void notifyDataSetInvalidated()
    {
        refreshSections();
        super.notifyDataSetInvalidated();
    }

    public final boolean hasSections()
    {
        return this.sections != null && this.sections.length > 0;
    }


    /**
     * Calls the refresh() Method on every Section.
     */
    synchronized private void refreshSections()
    {
        for (final ListSection s : this.sections)
        {
            s.refresh();
        }
    }


    public final Context getContext()
    {
        return this.context;
    }


    /**
     * @param updated Updated ListSections
     */
    public final synchronized void setSections(final ListSection[] updated, final boolean notifiyDataSetChanged)
    {
        // Stores the array and notifies observers when requested.
        this.sections = updated;
        if (notifiyDataSetChanged)
        {
            notifyDataSetChanged();
        }
    }


    /**
     * @param updated list containing ListSection objects
     */
    public final synchronized void setSectionList(final List<ListSection> updated)
    {
        // Unlike setSections, this never notifies observers; the caller has to call
        // notifyDataSetChanged afterwards.
        this.sections = new ListSection[updated.size()];
        for (int i = 0; i < this.sections.length; i++)
        {
            this.sections[i] = updated.get(i);
        }
    }


    @Override
    public synchronized int getCount()
    {
        int count = 0;
        if (this.sections != null)
        {
            for (final ListSection s : this.sections)
            {
                // The flat count is the plain sum of the section sizes, with no extra slot for the
                // adapter header.
                count += s.size();
            }
        }

        return count;
    }

    @Override
    public synchronized int getItemViewType(final int position)
    {
        final SectionPosition sectionPosition = locatePosition(position);
        return getSection(sectionPosition.sectionIndex).getItemViewType(sectionPosition.positionInSection);
    }

    @Override
    public Object getItem(final int position)
    {
        final SectionPosition sectionPosition = locatePosition(position);
        return getSection(sectionPosition.sectionIndex).getItem(sectionPosition.positionInSection);
    }

    /**
     * Returns the position of a specific object in the list, compared with equals(), or -1 if it is not found.
     */
    public final int getPositionOf(final Object searching)
    {
        // Counting starts past the adapter header and adds one for each section header; for
        // example, with the header on and a first section that has a header and items [a, b], a is
        // at 2 and b at 3.
        int result = this.headerEnabled ? 1 : 0;

        for (final ListSection s : this.sections)
        {
            if (s.hasHeader())
            {
                result++;
            }

            for (final Object item : s.getItems())
            {
                if (searching.equals(item))
                {
                    return result;
                }

                result++;
            }
        }

        return -1;
    }

    @Override
    public long getItemId(final int position)
    {
        return 0;
    }


    public final boolean isRegularItem(final int position)
    {
        try
        {
            // False for the first position of a section, after the header shift. Positions
            // past the end give false instead of throwing.
            return locatePosition(position - (this.headerEnabled ? 1 : 0)).positionInSection == 0 ? false : true;
        }
        catch (final IllegalArgumentException e)
        {
            return false;
        }
    }


    /**
     * For sections of sizes 3 and 4, position 5 leaves an offset of 2 after the first section and
     * -2 after the second, so 4 is added back and the result is position 2 in section 1; position
     * 7 or above falls through and throws.
     */
    private SectionPosition locatePosition(final int position)
    {
        int offset = position;

        for (int i = 0; i < this.sections.length; i++)
        {
            final ListSection curSection = getSection(i);

            offset -= curSection.size();

            if (offset < 0)
            {
                offset += curSection.size();
                return new SectionPosition(offset, i);
            }
        }

        // no entry found
        throw new IllegalArgumentException(String.format("Can't find the view in the ListSections. Position: %d",
                position));
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        View v = convertView;

        final SectionPosition sp = locatePosition(position);

        v = getSection(sp.sectionIndex).getView(this.inflater, sp.positionInSection, v, parent);

        return v;
    }

    /*
     * The first position of every section is disabled.
     */
    @Override
    public boolean isEnabled(final int position)
    {
        final SectionPosition sp = locatePosition(position);
        getSection(sp.sectionIndex);
        return sp.positionInSection == 0 ? false : true;
    }


    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        int td_position = position;


        if (this.headerEnabled)
        {
            // Position 0 is the header, so its click is ignored; any other position moves down by
            // one before the lookup.
            if (position == 0)
            {
                return;
            }
            else
            {
                td_position = position - 1;
            }
        }

        final SectionPosition sp = locatePosition(td_position);

        getSection(sp.sectionIndex).onItemClick(parent, view, sp.positionInSection);
    }


    private synchronized ListSection getSection(final int position)
    {
        return this.sections[position];
    }
}

/*
 * Keeps labels, icons and items in three lists filled together, so one index names the same entry
 * in all three, plus the marked index. show builds a new modal ListPopupWindow of single-choice
 * rows sized to its widest row, and a tap goes through select, which marks the entry when
 * selectable, dismisses and hands the item to the listener. dismiss drops the window, so each show
 * starts afresh.
 */
package com.dradatro.android.common.ui.view.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list under an anchor view. Choosing an entry marks it (when selectable), closes the
 * list and hands the entry's item to the listener.
 */
public class ChooserPopup extends PopupChooser {

    public static class Builder {
        private final Context context;
        private View anchorView;
        private boolean selectable;
        private PopupActionListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder setSelectable(boolean selectable) {
            this.selectable = selectable;
            return this;
        }

        public Builder setPopupActionListener(PopupActionListener listener) {
            this.listener = listener;
            return this;
        }

        public ChooserPopup build() {
            return new ChooserPopup(this);
        }
    }

    private final Context context;
    private final View anchorView;
    private final boolean selectable;
    private final PopupActionListener listener;
    private final List<String> labels = new ArrayList<>();
    private final List<Integer> icons = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();
    private Drawable divider;
    /**
     * -1 means no entry is marked.
     */
    private int selectedIndex = -1;
    private ListPopupWindow window;

    private ChooserPopup(Builder builder) {
        this.context = builder.context;
        this.anchorView = builder.anchorView;
        this.selectable = builder.selectable;
        this.listener = builder.listener;
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    public void addItem(String label, Object item, boolean selected) {
        addItem(label, 0, item, selected);
    }

    public void addItem(String label, int icon, Object item, boolean selected) {
        labels.add(label);
        icons.add(icon);
        items.add(item);
        if (selected) {
            // The last entry added with selected true wins.
            selectedIndex = items.size() - 1;
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void setSelectedItem(int index) {
        // Marks an entry without calling the listener and without a range check.
        selectedIndex = index;
    }

    @Override
    public void show() {
        window = new ListPopupWindow(context);
        window.setAnchorView(anchorView);
        window.setModal(true);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The icon goes at the end of the row; 0 shows none.
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, icons.get(position), 0);
                view.setSelected(selectable && position == selectedIndex);
                return view;
            }
        };
        window.setAdapter(adapter);
        // as wide as its widest entry, at least as wide as the anchor
        int width = anchorView.getWidth();
        // A detached parent, used only so rows inflate with layout params for measuring;
        // anchorView must be set before show, since its width is read just above.
        ViewGroup measureParent = new android.widget.FrameLayout(context);
        // e.g. an anchor 300 px wide and rows measuring 250 and 420 px give a content width of
        // 420.
        for (int i = 0; i < adapter.getCount(); i++) {
            View entry = adapter.getView(i, null, measureParent);
            // MeasureSpec.UNSPECIFIED passed as a whole spec means unbounded with size 0, so each
            // row reports its natural width.
            entry.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = Math.max(width, entry.getMeasuredWidth());
        }
        window.setContentWidth(width);
        window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        window.show();
        // The list view exists only once the window is shown, so the divider can only be set here.
        if (divider != null && window.getListView() != null) {
            window.getListView().setDivider(divider);
        }
    }

    /**
     * Chooses the entry at the given position, as a tap on it does.
     */
    public void select(int position) {
        if (selectable) {
            selectedIndex = position;
        }
        // Dismissed before the listener runs, and dismiss clears the window field, so a listener
        // that reopens the popup is not closed by this call.
        dismiss();
        if (listener != null) {
            // this is passed as a PopupAction, so PopupActionListener's PopupAction form runs,
            // whose default hands on to its PopupView and then PopupDismissListener forms.
            listener.onPopupActionSelected(position, items.get(position), (PopupAction) this);
        }
    }

    @Override
    public void dismiss() {
        if (window != null) {
            window.dismiss();
            // Cleared so a second dismiss does nothing until show builds a new window.
            window = null;
        }
    }
}

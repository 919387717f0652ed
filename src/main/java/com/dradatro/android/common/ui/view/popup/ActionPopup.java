/*
 * Keeps a list of entries, each a PopupActionItem with a label, an icon and an object, plus the
 * index of the marked entry. show builds a new modal ListPopupWindow under the anchor whose
 * adapter reads that list, and a tap goes through select, which marks the entry when selectable,
 * closes the window and hands the entry to the listener. Style fields set before show are read as
 * rows are drawn; Builder fixes the context, anchor, selectability and first listener.
 */
package com.dradatro.android.common.ui.view.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of actions dropped down from an anchor view. Choosing one marks it (when selectable),
 * closes the list and tells the listener.
 */
public class ActionPopup {

    public static class Builder {
        private final Context context;
        private View anchor;
        private boolean selectable;
        private OnPopupActionListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder setAnchorView(View anchor) {
            return setAnchor(anchor);
        }

        public Builder setSelectable(boolean selectable) {
            this.selectable = selectable;
            return this;
        }

        public Builder setCheckable(boolean checkable) {
            return setSelectable(checkable);
        }

        public Builder setListener(OnPopupActionListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionPopup build() {
            return new ActionPopup(this);
        }
    }

    private final Context context;
    private final View anchor;
    private final boolean selectable;
    private OnPopupActionListener listener;
    private DialogInterface.OnDismissListener dismissListener;
    private final List<PopupActionItem> items = new ArrayList<PopupActionItem>();
    /**
     * -1 means no entry is marked.
     */
    private int selectedIndex = -1;
    private Drawable background;
    private Drawable selector;
    private int textColorResId;
    private ListPopupWindow window;

    private ActionPopup(Builder builder) {
        this.context = builder.context;
        this.anchor = builder.anchor;
        this.selectable = builder.selectable;
        this.listener = builder.listener;
    }

    public void setListener(OnPopupActionListener listener) {
        this.listener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void addItem(String label, Object item, boolean selected) {
        // Icon 0 means the row shows no icon.
        addIconItem(label, 0, item, selected);
    }

    public void addAction(String label, Object item, boolean selected) {
        addIconItem(label, 0, item, selected);
    }

    public void addIconItem(String label, int iconResId, Object item, boolean selected) {
        items.add(new PopupActionItem(this, label, iconResId, item));
        if (selected) {
            // The last entry added with selected true wins; e.g. adding three entries with the
            // second and third marked leaves index 2.
            selectedIndex = items.size() - 1;
        }
    }

    /**
     * Index of the entry carrying item, or -1.
     */
    public int indexOf(Object item) {
        for (int i = 0; i < items.size(); i++) {
            // Compares with equals, matching a null item only to a null item; the first match
            // wins.
            if (items.get(i).item == null ? item == null : items.get(i).item.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Marks an entry without telling the listener.
     */
    public void selectItem(int index) {
        // No range check; an index outside the list marks no row.
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getItemCount() {
        return items.size();
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setSelectorDrawable(Drawable selector) {
        this.selector = selector;
    }

    public void setTextColorResource(int textColorResId) {
        this.textColorResId = textColorResId;
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    /**
     * Chooses an entry as a tap on it does.
     */
    public void select(int position) {
        if (selectable) {
            // Without selectable the mark is left as it was.
            selectedIndex = position;
        }
        // Dismissed first: dismiss closes whatever window the field holds, so calling it after the
        // listener would close a popup the listener had just reopened through the entry.
        dismiss();
        if (listener != null) {
            // Throws for a position outside the list.
            PopupActionItem entry = items.get(position);
            listener.onPopupActionSelected(position, entry.item, entry);
        }
    }

    public void show() {
        // A fresh window each time, so items or style changed between shows take effect.
        window = new ListPopupWindow(context);
        window.setAnchorView(anchor);
        window.setModal(true);
        if (background != null) {
            window.setBackgroundDrawable(background);
        }
        window.setAdapter(new ArrayAdapter<PopupActionItem>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView sets the text from the entry's toString; it is replaced by the
                // entry's label below.
                TextView view = (TextView) super.getView(position, convertView, parent);
                PopupActionItem entry = getItem(position);
                view.setText(entry.label);
                view.setCompoundDrawablesWithIntrinsicBounds(entry.iconResId, 0, 0, 0);
                if (textColorResId != 0) {
                    view.setTextColor(context.getResources().getColor(textColorResId));
                }
                // Selected state only when selectable, so a non-selectable popup shows no selected
                // row even when selectedIndex is set.
                view.setSelected(selectable && position == selectedIndex);
                if (selector != null && position == selectedIndex) {
                    // The marked row gets a new drawable from the selector's constant state when
                    // there is one, so the row does not share the caller's drawable instance.
                    view.setBackground(selector.getConstantState() != null ? selector.getConstantState().newDrawable() : selector);
                }
                return view;
            }
        });
        window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    // The listener receives null in place of a dialog.
                    dismissListener.onDismiss(null);
                }
            }
        });
        window.show();
    }

    public void dismiss() {
        if (window != null) {
            // The window field is kept after dismissing, so isShowing asks the window itself.
            window.dismiss();
        }
    }
}

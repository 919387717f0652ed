/*
 * Describes one navigation-drawer entry and draws it as a list row. A DrawerItemBuilder fills a
 * private instance through one of three constructors, each matching one way launch or
 * createFragment acts: a ready intent, a fragment class with an id, or a URI with an optional
 * action. getView inflates a row once and keeps a ViewHolder in the view's tag for reuse; bind
 * then applies the title, icon, subtitle and the selected or unselected colours. DrawerActivity
 * calls launch first and creates the fragment only when launch returns false.
 */
package com.dradatro.android.common.ui.drawer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.util.FontUtil;

public final class DefaultDrawerItem implements DrawerItem {
    protected int iconRes;
    protected int titleRes;
    private String fragmentClassName;
    protected String subtitle;
    private int id;
    private int actionBarTitleRes;
    private String action;
    private String uri;
    private Bundle arguments;
    private Class activityClass;
    private Intent intent;
    private Drawable icon;
    protected boolean visible = true;
    protected boolean highlighted = false;
    private boolean hasSeparatorAbove = false;
    private boolean hasSeparatorBelow = false;

    private DefaultDrawerItem() {
    }

    @Override
    public final View getView(Context context, int position, View convertView, ViewGroup parent, DrawerItemAdapter adapter) {
        // The blank view carries no tag, so if the list later hands it back as convertView for a
        // visible item, the tag check below fails and a proper row is inflated.
        if (!this.visible) {
            convertView = new View(parent.getContext());
        } else {
            // Selection compares the adapter's selected value with this row's position; with no
            // adapter the row draws as unselected.
            boolean selected = adapter != null ? adapter.getSelectedItemId() == position : false;
            ViewHolder viewHolder = null;
            // A tagged convertView was built by ViewHolder's constructor, which stores itself as
            // the tag, so its child lookups are reused instead of repeated.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.list_item_drawer, parent, false);
                viewHolder = new ViewHolder(context, convertView);
            }

            viewHolder.bind(context, this.titleRes, this.iconRes, this.icon, selected, this.highlighted, this.subtitle);
        }

        return convertView;
    }

    public final void setArguments(Bundle bundle) {
        this.arguments = bundle;
    }

    @Override
    public final String getFragmentClassName() {
        return fragmentClassName;
    }

    @Override
    public final int getId() {
        return id;
    }

    @Override
    public final int getActionBarTitleRes() {
        return this.actionBarTitleRes;
    }

    @Override
    public final Fragment createFragment(Context context) {
        // Each call builds a new fragment instance through the support library's reflective
        // instantiate and passes it this item's arguments bundle; the class needs a public
        // no-argument constructor.
        return Fragment.instantiate(context, fragmentClassName, arguments);
    }

    @Override
    public final boolean launch(BaseActivity baseActivity) {
        // Tries targets in a fixed order: explicit intent, then activity class, then URI. For
        // example, an item with a URI and a null action starts an ACTION_VIEW intent for the
        // parsed URI. Returns false only when none of the three is set, which tells the caller to
        // show the fragment instead.
        boolean launched = true;
        if (intent != null) {
            baseActivity.startActivity(intent);
        } else if (activityClass != null) {
            baseActivity.startActivity(new Intent(baseActivity, activityClass));
        } else if (uri != null) {
            baseActivity.startActivity(new Intent(action != null ? action : "android.intent.action.VIEW", Uri.parse(uri)));
        } else {
            launched = false;
        }
        return launched;
    }

    @Override
    public final boolean isSeparatorAbove() {
        return this.hasSeparatorAbove;
    }

    @Override
    public final boolean isSeparatorBelow() {
        return this.hasSeparatorBelow;
    }

    public static final class ViewHolder {
        public ImageView icon;
        public View container;
        public TextView title;
        public TextView subtitle;
        public View indicator;

        /**
         * Resets every field the row shows, colours included, because a recycled view still
         * carries the previous item's state. A non-null drawable takes precedence over the
         * resource id.
         */
        public final void bind(Context context, int titleId, int iconId, Drawable drawable, boolean selected, boolean highlighted, String string) {
            this.title.setText(titleId);
            if (drawable==null) {
                this.icon.setImageResource(iconId);
            } else {
                this.icon.setImageDrawable(drawable);
            }
            this.indicator.setVisibility(highlighted ? View.VISIBLE : View.GONE);
            this.subtitle.setText(string);
            Resources resources = context.getResources();
            if (selected) {
                this.container.setBackgroundColor(resources.getColor(AppResources.ColorResources.drawer_item_selected_background));
                // mutate gives this drawable its own state, so the tint does not spread to other
                // drawables loaded from the same resource; the null check covers an icon that was
                // left empty.
                if (this.icon.getDrawable() != null) {
                    this.icon.getDrawable().mutate().setColorFilter(resources.getColor(AppResources.ColorResources.drawer_item_selected), PorterDuff.Mode.SRC_ATOP);
                }
                this.title.setTextColor(resources.getColor(AppResources.ColorResources.drawer_item_selected));
            } else {
                // Resource 0 removes the background, which is why DrawerActivity sets the settings
                // row's background only after calling bind.
                this.container.setBackgroundResource(0);
                if (this.icon.getDrawable() != null) {
                    this.icon.getDrawable().mutate().setColorFilter(resources.getColor(AppResources.ColorResources.drawer_item_icon_tint), PorterDuff.Mode.SRC_ATOP);
                }
                this.title.setTextColor(resources.getColor(AppResources.ColorResources.drawer_item_text));
            }
        }

        /**
         * Uses the whole row as the container when the layout has no dedicated container view.
         * Setting the tag last makes this holder the one getView finds on reuse.
         */
        public ViewHolder(Context context, View itemView) {
            this.container = itemView.findViewById(AppResources.Id.drawer_item_container);
            if (this.container == null) {
                this.container = itemView;
            }

            this.icon = (ImageView) itemView.findViewById(AppResources.Id.drawer_item_icon);
            this.title = (TextView) itemView.findViewById(AppResources.Id.drawer_item_title);
            this.indicator = itemView.findViewById(AppResources.Id.drawer_item_indicator);
            this.subtitle = (TextView) itemView.findViewById(AppResources.Id.drawer_item_subtitle);
            Typeface bold = FontUtil.getTypeface(context, "fonts/Roboto-Medium.ttf");
            this.title.setTypeface(bold);
            this.subtitle.setTypeface(bold);
            itemView.setTag(this);
        }
    }

    public static final class DrawerItemBuilder {
        /**
         * build hands out this same instance, so builder calls made after build still change the
         * built item.
         */
        private DefaultDrawerItem item = new DefaultDrawerItem();

        public DrawerItemBuilder(Intent intent) {
            this.item.intent = intent;
        }

        /**
         * Only this constructor sets an id; items made from an intent or a URI keep id 0 unless
         * withDefaultId is called.
         */
        public DrawerItemBuilder(Class<? extends Fragment> fragmentClass, int itemId) {
            this.item.fragmentClassName = fragmentClass.getName();
            this.item.id = itemId;
        }

        public DrawerItemBuilder(String uri, String action) {
            this.item.uri = uri;
            this.item.action = action;
        }

        public final DrawerItemBuilder withDefaultId(int id) {
            this.item.id = id;
            return this;
        }

        public final DrawerItemBuilder withIcon(@DrawableRes int iconRes) {
            this.item.iconRes = iconRes;
            return this;
        }

        public final DrawerItemBuilder withTitle(@StringRes int titleRes) {
            this.item.titleRes = titleRes;
            return this;
        }

        /**
         * Stored inverted: hidden(true) makes visible false.
         */
        public final DrawerItemBuilder hidden(boolean hidden) {
            this.item.visible = !hidden;
            return this;
        }

        public final DrawerItemBuilder withHighlight(boolean isHighlighted) {
            this.item.highlighted = isHighlighted;
            return this;
        }

        public final DrawerItemBuilder withArguments(Bundle bundle) {
            this.item.arguments = bundle;
            return this;
        }

        public final DrawerItemBuilder withActionBarTitle(@StringRes int resId) {
            this.item.actionBarTitleRes = resId;
            return this;
        }

        public final DefaultDrawerItem build() {
            return this.item;
        }
    }
}

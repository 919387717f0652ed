/*
 * Shows benefit metadata as one scrolling list in which category header rows and benefit rows are
 * mixed. setMetadata flattens the categories into adapter items, and getItemViewType tells the two
 * row kinds apart by item class. getView inflates rows and binds them through holders kept as view
 * tags. Category rows get store and launch buttons whose visibility depends on install state and
 * gold status. A benefit row whose position matches highlightedPosition plays a shake-then-fade
 * highlight once. getScrollOffset converts a position into a pixel offset from the fixed per-row
 * paddings.
 */
package com.dradatro.android.gold.adapter;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.common.util.FontUtil;
import com.dradatro.android.gold.GoldResources;
import com.dradatro.android.gold.model.BenefitCategory;
import com.dradatro.android.gold.model.BenefitData;
import com.dradatro.android.gold.model.GoldBenefit;
import com.dradatro.android.gold.manager.GoldState;

import java.util.Iterator;

public final class BenefitsAdapter extends ArrayAdapter<Object> {
    private final int benefitPadding;
    /**
     * Pixel sizes are read once from resources. getScrollOffset adds one categoryPadding per
     * category row and one benefitPadding per benefit row.
     */
    private final int categoryPadding;
    private Context context;
    /**
     * -1 means no row is highlighted. highlightBenefit resets it to -1 after starting, so the
     * highlight plays once instead of on every rebind.
     */
    private int highlightedPosition = -1;
    private LayoutInflater inflater;
    private final int viewTypeCount = 2;

    /**
     * The animator fields let a later bind, or endHighlightingIfRunning, stop a highlight that is
     * still running on a recycled view.
     */
    private final class BenefitHolder {
        AnimatorSet highlightAnimator;
        ImageView icon;
        ImageView checkIcon;
        private ObjectAnimator shakeAnimator;
        TextView title;

        public BenefitHolder(View view) {
            this.icon = (ImageView) view.findViewById(GoldResources.id.benefit_icon);
            this.checkIcon = (ImageView) view.findViewById(GoldResources.id.benefit_check);
            this.title = (TextView) view.findViewById(GoldResources.id.benefit_title);
            // Set once per inflated row rather than on every bind, because the holder is reused.
            this.title.setTypeface(FontUtil.getTypeface(BenefitsAdapter.this.getContext(), "fonts/Roboto-Medium.ttf"));
        }
    }

    /**
     * The click listeners are replaced on every bind, so a recycled row acts on the category it
     * currently shows rather than the one it was inflated for.
     */
    private final class CategoryHolder {
        View divider;
        ImageView icon;
        View launchButton;
        View storeButton;
        TextView title;

        // Opens the store page of the category's app not marked as installed
        class StoreClickListener implements OnClickListener {
            private BenefitCategory category;

            StoreClickListener(BenefitCategory benefitCategory) {
                this.category = benefitCategory;
            }

            @Override
            public final void onClick(View view) {
                // The first app not marked installed wins. If there is none, the click starts nothing.
                String pkg = null;
                Iterator it = this.category.apps.iterator();
                while (it.hasNext()) {
                    BenefitCategory.GoldSectionApp app = (BenefitCategory.GoldSectionApp) it.next();
                    if (!app.installed) {
                        pkg = app.id;
                        break;
                    }
                }
                if (pkg != null) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("market://details?id=" + pkg));
                    BenefitsAdapter.this.context.startActivity(intent);
                }
            }
        }

        class LaunchClickListener implements OnClickListener {
            private BenefitCategory category;

            LaunchClickListener(BenefitCategory benefitCategory) {
                this.category = benefitCategory;
            }

            @Override
            public final void onClick(View view) {
                String packageName = this.category.getLaunchPackage();
                if (packageName != null) {
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher entry, and the click then starts nothing.
                    Intent launchIntent = BenefitsAdapter.this.context.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        BenefitsAdapter.this.context.startActivity(launchIntent);
                    }
                }
            }
        }

        private CategoryHolder(View view, BenefitCategory benefitCategory) {
            this.icon = (ImageView) view.findViewById(GoldResources.id.category_icon);
            this.title = (TextView) view.findViewById(GoldResources.id.category_title);
            this.storeButton = view.findViewById(GoldResources.id.category_store_button);
            this.launchButton = view.findViewById(GoldResources.id.category_launch_button);
            this.divider = view.findViewById(GoldResources.id.category_divider);
            this.storeButton.setOnClickListener(new StoreClickListener(benefitCategory));
            this.launchButton.setOnClickListener(new LaunchClickListener(benefitCategory));
        }
    }

    /**
     * metadata must be non-null, since setMetadata iterates its categories immediately.
     */
    public BenefitsAdapter(Context context, BenefitData metadata) {
        super(context, 0);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setMetadata(metadata);
        this.categoryPadding = context.getResources().getDimensionPixelSize(GoldResources.dimen.gold_category_padding);
        this.benefitPadding = context.getResources().getDimensionPixelSize(GoldResources.dimen.gold_benefit_padding);
    }

    // Flattens the categories and their benefits into one list
    public final void setMetadata(BenefitData metadata) {
        // Clearing first makes a second call replace the rows instead of appending to them. Each
        // category is followed directly by its own benefits, e.g. [A, a1, a2, B, b1], and
        // getScrollOffset relies on this order.
        clear();
        Iterator it = metadata.categories.iterator();
        while (it.hasNext()) {
            BenefitCategory category = (BenefitCategory) it.next();
            add(category);
            Iterator it2 = category.benefits.iterator();
            while (it2.hasNext()) {
                add((GoldBenefit) it2.next());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 0 is a category row and 1 a benefit row. Negative positions give -1, which matches
        // neither case in getView.
        return position < 0 ? -1 : getItem(position) instanceof BenefitCategory ? 0 : 1;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        boolean showStoreButton = true;
        boolean z = false;
        int type = getItemViewType(position);
        // A view is inflated only when none is recycled. ListView recycles views by type, so the
        // tag's holder matches the type being bound.
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = this.inflater.inflate(GoldResources.layout.list_item_gold_category, parent, false);
                    convertView.setTag(new CategoryHolder(convertView, (BenefitCategory) getItem(position)));
                    break;
                case 1:
                    convertView = this.inflater.inflate(GoldResources.layout.list_item_gold_benefit, parent, false);
                    convertView.setTag(new BenefitHolder(convertView));
                    break;
            }
        }
        switch (type) {
            case 0:
                BenefitCategory category = (BenefitCategory) getItem(position);
                CategoryHolder holder = (CategoryHolder) convertView.getTag();
                // Rebound here because the recycled row may have been built for another category.
                holder.storeButton.setOnClickListener(holder.new StoreClickListener(category));
                holder.launchButton.setOnClickListener(holder.new LaunchClickListener(category));
                // Above the first row the divider becomes INVISIBLE (4), keeping its space.
                // Everywhere else it is VISIBLE (0).
                holder.divider.setVisibility(position > 0 ? 0 : 4);
                holder.icon.setImageResource(category.icon);
                holder.title.setText(category.title);
                // Launch is offered only to gold users, for a category whose app is installed and
                // not marked coming soon. The store button appears only when the category has an
                // app that is not installed. Hidden buttons use GONE (8).
                boolean showLaunch = GoldState.getInstance().isGoldUser() && category.hasApp && category.isInstalled() && !category.comingSoon;
                if (!category.hasApp || category.isInstalled()) {
                    showStoreButton = false;
                }
                holder.storeButton.setVisibility(showStoreButton ? 0 : 8);
                View view = holder.launchButton;
                if (!showLaunch) {
                    z = true;
                }
                view.setVisibility(z ? 8 : 0);
                break;
            case 1:
                GoldBenefit benefit = (GoldBenefit) getItem(position);
                BenefitHolder holder2 = (BenefitHolder) convertView.getTag();
                // A recycled view may still be running another row's highlight, so every other
                // benefit row ends it and restores the normal colors.
                if (position == this.highlightedPosition) {
                    highlightBenefit(convertView);
                } else {
                    endHighlightingIfRunning(convertView);
                }
                holder2.icon.setImageResource(benefit.iconResId);
                holder2.title.setText(benefit.title);
                break;
        }
        return convertView;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Category rows act as headers and cannot be clicked or selected.
        return !(getItem(position) instanceof BenefitCategory);
    }

    /**
     * Applied only when getView next binds that position.
     */
    public final void setHighlightedPosition(int highlightedPosition) {
        this.highlightedPosition = highlightedPosition;
    }

    // Shakes the title, then fades title and check icon to their normal colors
    public final void highlightBenefit(View convertView) {
        final BenefitHolder holder = (BenefitHolder) convertView.getTag();
        Integer origTitleColor = Integer.valueOf(this.context.getResources().getColor(GoldResources.color.gold_benefit_highlight));
        Integer targetTitleColor = Integer.valueOf(this.context.getResources().getColor(GoldResources.color.gold_benefit_title));
        Integer origIconColor = Integer.valueOf(this.context.getResources().getColor(GoldResources.color.gold_benefit_highlight));
        Integer targetIconColor = Integer.valueOf(this.context.getResources().getColor(GoldResources.color.gold_benefit_check));
        // Switches to the highlight colors immediately, before any animator starts.
        holder.title.setTextColor(origTitleColor.intValue());
        holder.checkIcon.setColorFilter(origIconColor.intValue());
        ValueAnimator titleFlash = ValueAnimator.ofObject(new ArgbEvaluator(), origTitleColor, targetTitleColor);
        titleFlash.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                holder.title.setTextColor(((Integer) animation.getAnimatedValue()).intValue());
            }
        });
        ValueAnimator iconFlash = ValueAnimator.ofObject(new ArgbEvaluator(), origIconColor, targetIconColor);
        iconFlash.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                holder.checkIcon.setColorFilter(((Integer) animation.getAnimatedValue()).intValue());
            }
        });
        // Timeline: the shake waits 800 ms, then plays twice at 480 ms each, ending near 1760 ms.
        // Only then is this set started. Its own 2000 ms delay puts the 1000 ms color fade at
        // about 3760 to 4760 ms.
        holder.highlightAnimator = new AnimatorSet();
        holder.highlightAnimator.playTogether(new Animator[]{titleFlash, iconFlash});
        holder.highlightAnimator.setDuration(1000);
        holder.highlightAnimator.setStartDelay(2000);
        // The shift is 10 dp, e.g. 20 px at density 2.0.
        float shift = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, this.context.getResources().getDisplayMetrics());
        // Moves the title right by shift and back to 0. With a repeat count of 1, this happens
        // twice.
        holder.shakeAnimator = ObjectAnimator.ofFloat(holder.title, "translationX", new float[]{0.0f, shift, 0.0f});
        holder.shakeAnimator.setRepeatCount(1);
        holder.shakeAnimator.setDuration(480);
        holder.shakeAnimator.setStartDelay(800);
        holder.shakeAnimator.addListener(new AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                // highlightAnimator is null after endHighlightingIfRunning, so a shake ended there
                // does not start the fade.
                if (holder.highlightAnimator != null) {
                    holder.highlightAnimator.start();
                }
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }
        });
        holder.shakeAnimator.start();
        // Cleared so that later binds of the same position do not restart the highlight.
        this.highlightedPosition = -1;
    }

    public final void endHighlightingIfRunning(View convertView) {
        BenefitHolder holder = (BenefitHolder) convertView.getTag();
        // This has to run before the shake is ended. Ending the shake fires its end listener,
        // which starts highlightAnimator unless it is already null.
        if (holder.highlightAnimator != null) {
            holder.highlightAnimator.end();
            holder.highlightAnimator = null;
        }
        if (holder.shakeAnimator != null) {
            holder.shakeAnimator.end();
        }
        // The normal colors are set directly, whatever state the animators were left in.
        holder.title.setTextColor(this.context.getResources().getColor(GoldResources.color.gold_benefit_title));
        holder.checkIcon.setColorFilter(this.context.getResources().getColor(GoldResources.color.gold_benefit_check));
    }

    // Sums the row heights of all items above the given position
    public final int getScrollOffset(int position) {
        int numCategories = 0;
        int numBenefits = 0;
        // Counts only the items before position. For [A, a1, a2, B] and position 3, that is 1
        // category and 2 benefits, so the result is categoryPadding + 2 * benefitPadding.
        for (int i = 0; i < position; i++) {
            if (getItemViewType(i) == 0) {
                numCategories++;
            } else {
                numBenefits++;
            }
        }
        return (this.categoryPadding * numCategories) + (this.benefitPadding * numBenefits);
    }
}

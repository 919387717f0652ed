/*
 * Binds story-run rows from a cursor, showing duration, localised title and subtitle, background
 * image and a "new" badge, then one of three actions: start, download or purchase. Whether a run
 * is unlocked comes from the purchaseable column and StoryRunHelper. Whether it is downloaded
 * comes from a map of ids that StoryRunHelper fills on the first bind after notifyDataSetChanged
 * clears it. Column indices and image resource ids are looked up once and reused across binds, and
 * each tap passes values captured at bind time to the StoryRunActionListener.
 */
package com.dradatro.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.billing.PurchaseStore;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.StoryRunHelper;

import java.io.File;
import java.util.HashMap;

public final class StoryRunningOverviewAdapter extends ResourceCursorAdapter
{
    /**
     * cache for story run key > image resource mapping
     */
    private final HashMap<String, Integer> imageResourceCache = new HashMap<String, Integer>(10);
    /**
     * Receives start, download and purchase taps; only the purchase handler checks it for null.
     */
    private final StoryRunActionListener listener;
    /**
     * -1 means not yet resolved. All seven indices are filled together on the first bindView, so
     * every later cursor must have the same column layout.
     */
    private int idColumnIndex = -1;
    private int durationColumnIndex = -1;
    private int storyRunKeyColumnIndex = -1;
    private int inAppPurchaseKeyColumnIndex = -1;
    private int selectedLanguageColumnIndex = -1;
    private int purchaseableColumnIndex = -1;
    private int isNewColumnIndex = -1;
    /**
     * Download state per story-run id. notifyDataSetChanged empties it and the next bind refills
     * it, so a data change also refreshes this state.
     */
    private HashMap<Integer, Boolean> purchaseStates;

    public StoryRunningOverviewAdapter(Activity context, @SuppressWarnings("UnusedParameters") int layout, Cursor cursor,
                                       @SuppressWarnings("UnusedParameters") int flags, StoryRunActionListener listener)
    {
        // The layout and flags arguments are replaced by the fixed row layout and flags 0, so the
        // adapter sets up no automatic requery or content observer.
        super(context, R.layout.list_item_story_run_overview, cursor, 0);
        this.listener = listener;
    }

    @Override
    public final void bindView(View v, final Context context, Cursor cursor)
    {
        //fill the cache
        if (purchaseStates == null || purchaseStates.isEmpty())
            purchaseStates = StoryRunHelper.getDownloadedStatus(context);

        //get the Viewholder
        final ViewHolder holder;
        if (v.getTag() == null)
        {
            holder = new ViewHolder(v);
            v.setTag(holder);
        }
        else
            holder = (ViewHolder) v.getTag();

        //init the cursor index
        if (idColumnIndex == -1)
        {
            idColumnIndex = cursor.getColumnIndex("_id");
            durationColumnIndex = cursor.getColumnIndex("duration");
            storyRunKeyColumnIndex = cursor.getColumnIndex("story_run_key");
            inAppPurchaseKeyColumnIndex = cursor.getColumnIndex("in_app_purchase_key");
            selectedLanguageColumnIndex = cursor.getColumnIndex("selected_language");
            purchaseableColumnIndex = cursor.getColumnIndex("purchaseable");
            isNewColumnIndex = cursor.getColumnIndex("is_new");
        }

        //get all details
        final int id = cursor.getInt(idColumnIndex);
        final int duration = cursor.getInt(durationColumnIndex);

        final String storyRunKey = cursor.getString(storyRunKeyColumnIndex);
        final String inAppPurchaseKey = cursor.getString(inAppPurchaseKeyColumnIndex);
        final String selectedLanguage = cursor.getString(selectedLanguageColumnIndex);

        // purchaseable and free read the same column: 1 means purchaseable, 0 means free, and any
        // other value makes both false, leaving the unlock decision to StoryRunHelper.
        final boolean purchaseable = (cursor.getInt(purchaseableColumnIndex) == 1);
        final boolean free = (cursor.getInt(purchaseableColumnIndex) == 0);
        final boolean unlocked = free || StoryRunHelper.isStoryRunUnlocked(context, storyRunKey, inAppPurchaseKey, purchaseable);

        final boolean isNew = (cursor.getInt(isNewColumnIndex) == 1);

        //set the label resources
        final int resIdTitle = context.getResources().getIdentifier(storyRunKey + "_title", "string", context.getPackageName());
        final int resIdSubTitle = context.getResources().getIdentifier(storyRunKey + "_subtitle", "string", context.getPackageName());

        int tmp = 0;
        // The image id for each key is computed once through StoryRunHelper and then served from
        // imageResourceCache for later rows with the same key.
        if (imageResourceCache.containsKey(storyRunKey))
        {
            tmp = imageResourceCache.get(storyRunKey);
            holder.image.setImageResource(tmp);
        }
        else
        {
            tmp = StoryRunHelper.getImageResourceId(mContext, storyRunKey);
            imageResourceCache.put(storyRunKey, tmp);
            holder.image.setImageResource(tmp);
        }

        //general 
        holder.duration.setText(String.valueOf(duration / 60) + " " + context.getString(R.string.minute_short));
        final String title = context.getString(resIdTitle == 0 ? R.string.story_run : resIdTitle);
        holder.title.setText(title);
        holder.newBadge.setVisibility(isNew ? View.VISIBLE : View.GONE);
        if (resIdSubTitle == 0)
            holder.subTitle.setText("");
        else
            holder.subTitle.setText(resIdSubTitle);

        // An id missing from the map counts as not downloaded.
        final boolean storyRunDownloaded = this.purchaseStates.containsKey(id) ? this.purchaseStates.get(id) : false;

        // Unlocked runs hide the purchase button and show the start view, whose label and click
        // action depend on whether the run is downloaded.
        if (unlocked)
        {
            //hide the purchase button
            holder.purchaseView.setVisibility(View.GONE);

            //show and set the start and download
            holder.startView.setVisibility(View.VISIBLE);

            //download or start
            if (storyRunDownloaded)
            {
                //start view
                holder.startViewLabel.setText(R.string.start_story_run);

                holder.startView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The file path and the saved progress are read when the user taps, not at
                        // bind time, so they reflect the state at that moment.
                        final File f = StoryRunHelper.getStoryRunFile(context, storyRunKey, selectedLanguage);
                        final String path = f.getAbsolutePath();

                        // Looks up the item for this run id and language. Without a row, progress
                        // stays 0, and the cursor is closed either way.
                        final Cursor c = context.getContentResolver()
                                .query(StoryRunningFacade.CONTENT_URI_STORY_RUN_ITEMS_ANY, null, "language= ? AND story_run_id = ?",
                                        new String[]{selectedLanguage, String.valueOf(id)}, null);
                        long speechProgress = 0;
                        if (c != null && c.moveToFirst())
                            speechProgress = c.getLong(c.getColumnIndex("last_progress"));
                        if (c != null)
                            c.close();

                        StoryRunningOverviewAdapter.this.listener.onStartStoryRun(duration, id, speechProgress, path, selectedLanguage, title, storyRunKey);
                    }
                });
            }
            else
            {
                // For a run not yet downloaded, free runs are labelled free and others download;
                // both send only the id to onDownloadClicked.
                if (free)
                    holder.startViewLabel.setText(R.string.free);
                else												  
                    holder.startViewLabel.setText(R.string.download);

                holder.startView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        listener.onDownloadClicked(id);
                    }
                });
            }
        }
        else
        {
            //purchase the speech
            final boolean inBundle = StoryRunHelper.isPurchasedViaBundle(inAppPurchaseKey, storyRunKey, context);
            // A run covered by a bundle keeps the purchase view's space but hides it with
            // INVISIBLE; otherwise the view is shown.
            holder.purchaseView.setVisibility(inBundle ? View.INVISIBLE : View.VISIBLE);

            //hide and reset the start view
            holder.startView.setVisibility(View.GONE);

            //set the price
            final String price = PurchaseStore.getInstance(context).getPrice(inAppPurchaseKey);

            // Without a known price the plain purchase label is used; otherwise the price is
            // inserted into the label string.
            if (price == null)
                holder.purchaseLabel.setText(R.string.purchase);
            else
                holder.purchaseLabel.setText(context.getString(R.string.purchase_with_price, price));

            holder.purchaseView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (listener != null)
                        listener.onPurchaseClicked(inAppPurchaseKey, storyRunKey);
                }
            });
        }
    }

    public class ViewHolder
    {
        @Bind(value = R.id.list_item_story_run_overview_duration) public TextView duration;
        @Bind(value = R.id.list_item_story_run_overview_title) public TextView title;
        @Bind(value = R.id.list_item_story_run_overview_sub_title) public TextView subTitle;

        @Bind(value = R.id.list_item_story_run_overview_purchase_label) public TextView purchaseLabel;
        @Bind(value = R.id.list_item_story_run_overview_purchase) public View purchaseView;

        @Bind(value =  R.id.list_item_story_run_overview_start) public View startView;
        @Bind(value = R.id.list_item_story_run_overview_start_label) public TextView startViewLabel;

        @Bind(value = R.id.list_item_story_run_overview_background) public ImageView image;
        @Bind(value = R.id.list_item_story_run_overview_new_badge) public TextView newBadge;

        public ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Clearing the download map here makes the next bindView reload it before rows are drawn.
     */
    @Override
    public final void notifyDataSetChanged()
    {
        if (this.purchaseStates != null)
            this.purchaseStates.clear();
        super.notifyDataSetChanged();
    }
    
    /**
     * Callbacks for row actions; lastProgress is the last_progress value read from the story run
     * items, or 0 when no row was found.
     */
    public interface StoryRunActionListener
    {
        void onDownloadClicked(int id);
        void onStartStoryRun(long duration, int id, long lastProgress,
                             String storyRunPath, String language, String title, String storyRunKey);
        void onPurchaseClicked(String inAppPurchaseId, String storyRunKey);
    }
}

/*
 * Feeds a ListView with a pace table. Row 0 shows the pace of the split still in progress, taken
 * from the current session, and the rows below list the finished splits newest first. setSplits
 * derives the slowest, fastest and average pace and the furthest distance. getView and
 * bindCurrentPace read those shared values to set each row's background level through paceToLevel.
 * When no split exists, the live row may overwrite slowestPace, which stays changed until
 * setSplits runs again.
 */
package com.dradatro.android.adapter.bolt;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.common.ui.view.ProgressIndicatorView;
import com.dradatro.android.common.view.ColoredImageView;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.FormatUtils;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.List;

public final class PaceTableAdapter extends ArrayAdapter<SplitItem> {
    /**
     * Counted in the units of session distance; the constructor turns it into 1609 (1000 ×
     * 1.609344, truncated) for non-metric users.
     */
    private int splitDistance = 1000;
    private float progressScale = 0.75f;

    static class ViewHolder {
        @Bind(R.id.list_item_pace_table_pace_number)
        public TextView splitNumber;
        @Bind(R.id.list_item_pace_table_time)
        public TextView splitTime;
        @Bind(R.id.list_item_pace_table_pace_time_indicator)
        public View splitTimeLayout;
        @Bind(R.id.list_item_pace_table_pace_fastest)
        public ColoredImageView splitTimeFastest;
        @Bind(R.id.list_item_pace_table_pace_slowest)
        public ColoredImageView splitTimeSlowest;
        @Bind(R.id.list_item_pace_table_pace_average)
        ProgressIndicatorView progress;
    }

    private boolean showProgress;
    private boolean showFastestSlowest;
    private float slowestPace;
    private float fastestPace;
    private float averagePace;
    private float currentPace;
    private float progressRatio;
    private float paceRange;
    private List<SplitItem> splits;
    private LayoutInflater inflater;
    private CurrentSessionViewModel currentSession;
    private int maxDistance;

    public PaceTableAdapter(Activity context, List<SplitItem> splits) {
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0, splits);
        this.inflater = context.getLayoutInflater();
        this.currentSession = DradatroViewModel.getInstance().getCurrentSessionViewModel();

        boolean isMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
        if (!isMetric) {
            this.splitDistance = (int)((float)this.splitDistance * 1.609344f);
        }

        setSplits(splits);
    }

    /**
     * Maps a pace to a Drawable level so that a pace of slowestPace/progressScale reaches 10000.
     * Example with slowest 300 and scale 0.75: the divisor is 400, so pace 300 gives 0.75 × 8000 +
     * 2000 = 8000 and pace 200 gives 6000. A slowestPace of -1 means no data and yields 4000. Pace
     * 0, and anything past the divisor, yields 10000.
     */
    private int paceToLevel(float paceMinPerKm) {
        int level = 10000;
        if (slowestPace == -1) {
            return 4000;
        } else if (paceMinPerKm != 0) {
            level = Math.min((int)((paceMinPerKm/(slowestPace/progressScale))*8000f+2000f), 10000);
        }
        return level;
    }

    public void setSplits(List<SplitItem> splits) {
        this.splits = splits;
        this.maxDistance = 0;

        float avgPace = 0;
        // -1 means nothing seen yet. An empty list leaves both at -1, which paceToLevel reads as
        // no data, and makes averagePace 0/0, which is NaN.
        float newSlowest = -1.0f;
        float newFastest = -1.0f;

        for (SplitItem splitItem : splits) {
            float movePace = splitItem.pace;
            avgPace += movePace;
            if (movePace > newSlowest || newSlowest == -1.0f) {
                newSlowest = movePace;
            }
            if ((movePace < newFastest || newFastest == -1.0f)) {
                newFastest = movePace;
            }
            if (splitItem.getOverallDistance() > this.maxDistance) {
                this.maxDistance = splitItem.getOverallDistance();
            }
        }
        averagePace = avgPace/splits.size();
        if (splits.size() == 1) {
            // A single split halves the scale used for levels and the progress marker.
            progressScale = 0.375f;
        } else {
            progressScale = 0.75f;
        }
        fastestPace = newFastest;
        slowestPace = newSlowest;
        progressRatio = averagePace / slowestPace;
        paceRange = slowestPace - fastestPace;

        // The progress marker needs one full split of session distance and the fastest/slowest
        // icons need two, for example 1609 and 3218 for non-metric users.
        showProgress = currentSession.distance.get() >= this.splitDistance;
        showFastestSlowest = currentSession.distance.get() >= this.splitDistance*2;

        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 has its own view type, so its recycled view only ever returns to position 0.
        return position == 0 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    private void bindCurrentPace(ViewHolder holder) {
        // With no splits, the live row stays unchanged until session distance reaches 100; after
        // that, the session's average pace stands in.
        if ((splits == null || splits.size() <= 0) && currentSession.distance.get() < 100) {
            return;
        } else if (splits.size() == 0) {
            currentPace = currentSession.avgPace.get();
        } else {
            SplitItem lastSplitItem = splits.get(splits.size()-1);
            // Pace of the unfinished split is the time since the last split divided by the
            // distance since it, in thousands. Example: 120 time units over 400 gives 120 / 0.4 =
            // 300. At a split boundary distDiff is 0, and the float division gives infinity, which
            // paceToLevel caps at 10000.
            long timeDiff = currentSession.duration.get() - lastSplitItem.overallDuration;
            float distDiff = currentSession.distance.get() - lastSplitItem.overallDistance;
            currentPace = (float) timeDiff / (distDiff/1000.0f);
        }

        // With no splits there is no real slowest pace, so one is set to twice the current pace.
        // At scale 0.75 the live row then sits at 0.375 × 8000 + 2000 = 5000.
        if ((splits == null || splits.size() <= 0) && slowestPace < currentPace*0.75) {
            slowestPace = (int) (currentPace*2f);
        }

        holder.splitTime.setText(FormatUtils.formatPace(currentPace));
        if (currentPace > averagePace) {
            holder.splitTimeLayout.setBackgroundResource(R.drawable.split_table_time_clip_current_red);
        } else {
            holder.splitTimeLayout.setBackgroundResource(R.drawable.split_table_time_clip_current);
        }

        // The level is set after setBackgroundResource because that call installs a fresh
        // drawable.
        holder.splitTimeLayout.getBackground().setLevel(paceToLevel(currentPace));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        // current clip holder
        if (position == 0) {
            if (view == null) {
                view = this.inflater.inflate(R.layout.list_item_pace_table, parent, false);
                viewHolder = new ViewHolder();
                ButterKnife.bind(viewHolder, view);
                view.setTag(viewHolder);

                bindCurrentPace(viewHolder);
            }

            viewHolder = (ViewHolder) view.getTag();

            // Shows where the running split ends: maxDistance 3000 plus 1000 gives 4000.
            viewHolder.splitNumber.setText(FormatUtils.formatDistance(this.maxDistance + splitDistance, 1));

            bindCurrentPace(viewHolder);
            if (showProgress) {
                viewHolder.progress.setVisibility(View.VISIBLE);
                viewHolder.progress.setProgress(progressScale*progressRatio);
            } else {
                viewHolder.progress.setVisibility(View.GONE);
            }
        // list items
        } else {
            if (view == null) {
                view = this.inflater.inflate(R.layout.list_item_pace_table, parent, false);
                viewHolder = new ViewHolder();
                ButterKnife.bind(viewHolder, view);
                view.setTag(viewHolder);
            }

            viewHolder = (ViewHolder) view.getTag();

            // Position p shows index size − p, so rows run newest first. With five splits,
            // position 1 is index 4 and position 5 is index 0.
            SplitItem splitItem = splits.get(splits.size()-position);
            viewHolder.splitNumber.setText(FormatUtils.formatDistance(splitItem.getOverallDistance(), 1));
            String splitTime = FormatUtils.formatPace(splitItem.pace);
            viewHolder.splitTime.setText(splitTime);

            viewHolder.splitTimeLayout.getBackground().setLevel(paceToLevel(splitItem.pace));

            if (showProgress) {
                viewHolder.progress.setVisibility(View.VISIBLE);
                viewHolder.progress.setProgress(progressScale*progressRatio);
            } else {
                viewHolder.progress.setVisibility(View.GONE);
            }


            // Markers need differing extremes and two splits of distance. Exact float equality
            // marks every row tied with an extreme.
            if (slowestPace != fastestPace && showFastestSlowest) {
                viewHolder.splitTimeFastest.setVisibility(splitItem.pace == fastestPace ? View.VISIBLE : View.GONE);
                viewHolder.splitTimeSlowest.setVisibility(splitItem.pace == slowestPace ? View.VISIBLE : View.GONE);
            }
        }

        return view;
    }

    @Override
    public int getCount() {
        // The extra row is the live row at position 0.
        return this.splits.size() + 1;
    }
}

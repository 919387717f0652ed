/*
 * Abstract fragment that shows a session's heart-rate breakdown: average and maximum values, a
 * zone pie chart, a zone graph and six per-zone percentage views. A zone can be chosen from a pie
 * slice, a graph zone or a percentage-view click, and all three paths go through
 * onHeartrateZoneSelected. That method keeps the zone name, pie, value text, graph and
 * percentage-view selection in step. Tapping the pie's inner circle toggles mode between duration
 * (0) and distance (1), runs an out-animation, calls the subclass's onModeChanged and then
 * animates the pie back in. Views are bound and sticky EventBus registration is made in
 * onCreateView, and both are released in onDestroyView.
 */
package com.dradatro.android.fragments.bolt;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.ui.fragments.PageChangeListener;
import com.dradatro.android.common.ui.view.PieChartView;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.HeartRateZonePercentageView;
import com.dradatro.android.ui.HrZoneGraphView;
import com.dradatro.android.ui.ValueImageView;
import com.dradatro.android.util.WorkoutResourceMapper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public abstract class SessionDetailRateFragment extends BaseFragment implements PageChangeListener, PieChartView.PieSelectionListener, HrZoneGraphView.ZoneSelectionListener {
   /**
    * Mode under which the zone value shows time. The code compares mode against the literals 0 and
    * 1, and updateHeartRateZonePieTexts treats any value other than 0 as distance.
    */
   private static final int MODE_DURATION = 0;
   protected static final int MODE_DISTANCE = 1;

   /**
    * Bound fields are public so the binder in this package can assign them directly. They are null
    * before onCreateView and after onDestroyView.
    */
   @Bind({R.id.fragment_session_detail_heartrate_avg}) public TextView avgHeartRateTextView;
   @Bind({R.id.fragment_session_detail_heartrate_max}) public TextView maxHeartRateTextView;
   @Bind({R.id.fragment_session_detail_heartrate_pie}) public PieChartView pieChartView;
   @Bind({R.id.fragment_session_detail_heartrate_zone_name}) public TextView hrZoneNameTextView;
   @Bind({R.id.fragment_session_detail_heartrate_zone_value}) public TextView hrZoneValueTextView;
   @Bind({R.id.fragment_session_detail_heartrate_zone_label}) public TextView hrZoneLabelTextView;
   @Bind({R.id.fragment_session_detail_heartrate_zone_below_percentage}) public HeartRateZonePercentageView hrZonePercentage0TextView;
   @Bind({R.id.fragment_session_detail_heartrate_zone_1_percentage}) public HeartRateZonePercentageView hrZonePercentage1TextView;
   @Bind({R.id.fragment_session_detail_heartrate_zone_2_percentage}) public HeartRateZonePercentageView hrZonePercentage2TextView;
   @Bind({R.id.fragment_session_detail_heartrate_zone_3_percentage}) public HeartRateZonePercentageView hrZonePercentage3TextView;
   @Bind({R.id.fragment_session_detail_heartrate_zone_4_percentage}) public HeartRateZonePercentageView hrZonePercentage4TextView;
   @Bind({R.id.fragment_session_detail_heartrate_zone_5_percentage}) public HeartRateZonePercentageView hrZonePercentage5TextView;
   @Bind({R.id.fragment_session_detail_heartrate_graph}) public HrZoneGraphView graph;
   @Bind({R.id.fragment_session_detail_rate_ic_max}) public ValueImageView iconMax;
   @Bind({R.id.fragment_session_detail_rate_ic_avg}) public ValueImageView iconAvg;

   /**
    * Zone number to distance, read when mode is not 0. A zone with no entry is shown as 0.0.
    */
   protected final HashMap<Integer, Float> distances = new HashMap();
   /**
    * Zone number to duration, passed to formatDuration when mode is 0. A zone with no entry is
    * shown as 0.
    */
   protected final HashMap<Integer, Long> durations = new HashMap();
   protected float[] baseDistances;
   protected float[] baseDurations;
   protected final HashMap<Integer, String> labelsFrom = new HashMap();
   /**
    * Index 0 holds the below-zone view and indexes 1 to 5 hold zones 1 to 5. The array is built in
    * onCreateView, so it is null before the first view is created.
    */
   protected HeartRateZonePercentageView[] percentageViews;
   public View root;
   public View chartView;
   public List<View> zonesViews;
   /**
    * The Handler is created in onCreate with no Looper argument, so it posts to the thread that
    * ran onCreate.
    */
   protected Handler handler;
   protected SessionData sessionData;
   /**
    * One listener is shared by all six percentage views. It reads the zone from the clicked view
    * itself rather than from its position in the array.
    */
   private final View.OnClickListener onPercentageClicked = new View.OnClickListener() {
      public void onClick(View v) {
         int zone = ((HeartRateZonePercentageView)v).getZone();
         // -1 means the view has no zone assigned
         if(zone != -1) {
            SessionDetailRateFragment.this.onHeartrateZoneSelected(zone);
         }

      }
   };
   /**
    * 0 shows duration and 1 shows distance. The value is toggled only by onInnerCircleSelected.
    */
   protected int mode = 0;
   /**
    * The value is -1 until a zone is picked, and onInnerCircleSelected checks for -1 to decide
    * whether to refresh the value texts.
    */
   private int selectedZone = -1;

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.handler = new Handler();
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.root = inflater.inflate(R.layout.fragment_session_detail_heartrate, container, false);
      // Binding must come before the listener setup below, because the view fields are null until
      // it runs.
      ButterKnife.bind(this, this.root);
      this.pieChartView.setPieSelectionListener(this);
      // The order here mirrors the zone numbering of the views: below-zone first, then zones 1 to
      // 5.
      this.percentageViews = new HeartRateZonePercentageView[]{this.hrZonePercentage0TextView, this.hrZonePercentage1TextView, this.hrZonePercentage2TextView, this.hrZonePercentage3TextView, this.hrZonePercentage4TextView, this.hrZonePercentage5TextView};
      HeartRateZonePercentageView[] views = this.percentageViews;
      int count = views.length;

      for(int index = 0; index < count; ++index) {
         HeartRateZonePercentageView v = views[index];
         v.setOnClickListener(this.onPercentageClicked);
      }

      this.graph.setZoneSelectionListener(this);
      // Sticky registration delivers the last posted sticky events to the onEventMainThread
      // handlers. On the main thread this happens during the call, so the views must already be
      // bound.
      EventBus.getDefault().registerSticky(this);
      return this.root;
   }

   public void onDestroyView() {
      // Unregistering before unbind keeps event handlers from running against views that unbind
      // has nulled.
      EventBus.getDefault().unregister(this);
      ButterKnife.unbind(this);
      super.onDestroyView();
   }

   /**
    * Single entry point for all three selection sources. For example, selecting zone 3 stores it,
    * selects pie slice 3 and graph zone 3, and marks only the percentage view whose getZone() is 3
    * as selected.
    */
   public void onHeartrateZoneSelected(int zone) {
      this.selectedZone = zone;
      this.hrZoneNameTextView.setText(this.getZoneName(zone));
      this.pieChartView.selectPie(zone, true);
      this.updateHeartRateZonePieTexts(zone);
      this.graph.selectZone(zone);
      HeartRateZonePercentageView[] views = this.percentageViews;
      int count = views.length;

      for(int index = 0; index < count; ++index) {
         HeartRateZonePercentageView hrzpv = views[index];
         // Views are matched by their reported zone, not by array index, so every view's selection
         // state is rewritten on each call.
         if(hrzpv.getZone() == zone) {
            hrzpv.setSelected(true);
         } else {
            hrzpv.setSelected(false);
         }
      }

   }

   /**
    * Sets the label and value texts for one zone in the current mode. For example, with mode 0 and
    * no durations entry for zone 2, the label shows the duration string and the value shows
    * formatDuration(0, true).
    */
   public void updateHeartRateZonePieTexts(int zone) {
      if(this.mode == 0) {
         this.hrZoneLabelTextView.setText(R.string.duration);
         Long duration = this.durations.get(Integer.valueOf(zone));
         if(duration == null) {
            duration = Long.valueOf(0L);
         }

         this.hrZoneValueTextView.setText(WorkoutResourceMapper.formatDuration(duration.longValue(), true));
      } else {
         this.hrZoneLabelTextView.setText(R.string.distance);
         Float distance = this.distances.get(Integer.valueOf(zone));
         if(distance == null) {
            distance = Float.valueOf(0.0F);
         }

         this.hrZoneValueTextView.setText(WorkoutResourceMapper.formatDistance(distance.floatValue()));
      }

   }

   /**
    * No action is taken when this page is selected or scrolled.
    */
   public void onPageSelected() {
   }

   public void onPageOffsetChanged(int position, float offset) {
   }

   /**
    * A pie slice tap is handled exactly like a percentage-view click.
    */
   public void onPieSelected(int zone) {
      this.onHeartrateZoneSelected(zone);
   }

   /**
    * The mode flips and the texts refresh at once, but onModeChanged runs only after the 250 ms
    * out-animation ends. During that gap, mode already has its new value.
    */
   public void onInnerCircleSelected() {
      if(this.mode == 1) {
         this.mode = 0;
      } else {
         this.mode = 1;
      }

      this.animatePieOut(new Runnable() {
         public void run() {
            SessionDetailRateFragment.this.onModeChanged();
            SessionDetailRateFragment.this.animatePieIn(null);
         }
      });
      // The texts are refreshed only when a zone has been selected, so no value is shown for zone
      // -1.
      if(this.selectedZone != -1) {
         this.updateHeartRateZonePieTexts(this.selectedZone);
      }

   }

   public void onZoneSelected(int zone) {
      this.onHeartrateZoneSelected(zone);
   }

   /**
    * Supplies the text shown in the zone name view for the selected zone.
    */
   protected abstract String getZoneName(int zone);

   /**
    * Called between the out and in animations, while the pie is hidden, so the subclass can update
    * the chart for the new mode unseen.
    */
   protected abstract void onModeChanged();

   /**
    * The pie shrinks to a quarter of its size, fades out and turns half a rotation around its
    * centre over 250 ms. The callback runs when the set ends.
    */
   private void animatePieOut(Runnable onAnimationEnd) {
      AnimationSet animationSet = new AnimationSet(true);
      // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5 places the pivot at the view's centre
      // on both axes.
      ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.25F, 1.0F, 0.25F, 1, 0.5F, 1, 0.5F);
      Animation alphaAnimation = AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_out);
      RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 180.0F, 1, 0.5F, 1, 0.5F);
      animationSet.addAnimation(scaleAnimation);
      animationSet.addAnimation(alphaAnimation);
      animationSet.addAnimation(rotateAnimation);
      // A duration set on the AnimationSet applies to its children, overriding the length of the
      // loaded fade_out resource.
      animationSet.setDuration(250L);
      animationSet.setAnimationListener(new Animation.AnimationListener() {
         public void onAnimationStart(Animation animation) {
         }

         public void onAnimationEnd(Animation animation) {
            if(onAnimationEnd != null) {
               onAnimationEnd.run();
            }

         }

         public void onAnimationRepeat(Animation animation) {
         }
      });
      // Without hiding it the pie would reappear at full size once the animation
      // ends, before animatePieIn runs.
      this.pieChartView.setVisibility(View.INVISIBLE);
      this.pieChartView.startAnimation(animationSet);
   }

   /**
    * Mirrors animatePieOut, growing from a quarter to full size and turning from 180 to 360
    * degrees. Across both animations the pie completes one full turn.
    */
   private void animatePieIn(Runnable onAnimationEnd) {
      AnimationSet animationSet = new AnimationSet(true);
      ScaleAnimation scaleAnimation = new ScaleAnimation(0.25F, 1.0F, 0.25F, 1.0F, 1, 0.5F, 1, 0.5F);
      Animation alphaAnimation = AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_in);
      RotateAnimation rotateAnimation = new RotateAnimation(180.0F, 360.0F, 1, 0.5F, 1, 0.5F);
      animationSet.addAnimation(scaleAnimation);
      animationSet.addAnimation(alphaAnimation);
      animationSet.addAnimation(rotateAnimation);
      // This animation uses the platform's medium animation time instead of the fixed 250 ms used
      // for the out-animation.
      animationSet.setDuration((long)this.getResources().getInteger(android.R.integer.config_mediumAnimTime));
      animationSet.setAnimationListener(new Animation.AnimationListener() {
         public void onAnimationStart(Animation animation) {
         }

         public void onAnimationEnd(Animation animation) {
            if(onAnimationEnd != null) {
               onAnimationEnd.run();
            }

         }

         public void onAnimationRepeat(Animation animation) {
         }
      });
      // This undoes the hide set by animatePieOut.
      this.pieChartView.setVisibility(View.VISIBLE);
      this.pieChartView.startAnimation(animationSet);
   }

   /**
    * EventBus calls these handlers on the main thread because of their onEventMainThread name.
    * They are package-private abstract, so a concrete subclass must be in this package.
    */
   abstract void onEventMainThread(SessionData data);

   abstract void onEventMainThread(SessionSummary summary);
}

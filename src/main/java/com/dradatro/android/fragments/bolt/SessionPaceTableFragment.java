/*
 * Shows the current session's pace table. The fragment reads distance split entries from the
 * shared session view model, combines each consecutive pair into one summary split, and hands the
 * result to a PaceTableAdapter behind the list. The table is rebuilt in onCreateView and, while
 * the fragment is resumed, on each DashboardDataChangedEvent once the entry count has grown to a
 * new even size. Otherwise a pace change only refreshes the adapter. currentSplitSize and
 * currentPace record what is shown and are reset whenever the view is created.
 */
package com.dradatro.android.fragments.bolt;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.adapter.bolt.PaceTableAdapter;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.events.bolt.DashboardDataChangedEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.ImperialSplitCalculator;
import com.dradatro.android.util.SplitCalculator;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

import gueei.binding.IObservableCollection;

import java.util.ArrayList;

public class SessionPaceTableFragment extends Fragment {
   @Bind({R.id.fragment_session_pace_table_list}) protected ListView list;
   private PaceTableAdapter adapter;
   private CurrentSessionViewModel sessionModel;
   private int currentSplitSize = 0;
   private float currentPace = 0.0F;

   public static SessionPaceTableFragment newInstance() {
      return new SessionPaceTableFragment();
   }

   /**
    * Copies the entries from start up to but not including end, cast to SplitItem. For example,
    * (items, 2, 4) returns entries 2 and 3.
    */
   private static ArrayList<SplitItem> getSublist(IObservableCollection<?> list, int start, int end) {
      ArrayList subList = new ArrayList();

      for(int i = start; i < end; ++i) {
         subList.add((SplitItem)list.getItem(i));
      }

      return subList;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.sessionModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View root = inflater.inflate(R.layout.fragment_session_pace_table, container, false);
      ButterKnife.bind(this, root);
      EventBus.getDefault().registerSticky(this);
      // Both trackers are reset so that the first event after view recreation compares against
      // zero and rebuilds the table.
      this.currentSplitSize = 0;
      this.currentPace = 0.0F;
      this.adapter = new PaceTableAdapter(this.getActivity(), new ArrayList());
      if(this.list != null) {
         this.list.setAdapter(this.adapter);
      }

      // Mode 0 selects the metric SplitCalculator path.
      this.loadSplitItems(this.sessionModel.getSplitTableViewModel().itemsDistance.get(), 0);
      return root;
   }

   public void onDestroyView() {
      EventBus.getDefault().unregister(this);
      ButterKnife.unbind(this);
      super.onDestroyView();
   }

   public void onResume() {
      super.onResume();
      if(this.adapter != null) {
         this.adapter.notifyDataSetChanged();
      }

   }

   public void onEventMainThread(DashboardDataChangedEvent dashboardDataChangedEvent) {
      if(this.isResumed()) {
         // For example, with currentSplitSize 4, a size of 5 is odd and leads only to the pace
         // check. A size of 6 rebuilds the table and stores 6.
         if(this.sessionModel.getSplitTableViewModel().itemsDistance.get().size() > this.currentSplitSize && this.sessionModel.getSplitTableViewModel().itemsDistance.get().size() % 2 == 0) {
            this.currentSplitSize = this.sessionModel.getSplitTableViewModel().itemsDistance.get().size();
            this.loadSplitItems(this.sessionModel.getSplitTableViewModel().itemsDistance.get(), 0);
         } else if(this.sessionModel.pace.get().floatValue() != this.currentPace) {
            this.adapter.notifyDataSetChanged();
            this.currentPace = this.sessionModel.pace.get().floatValue();
         }
      }

   }

   protected void loadSplitItems(IObservableCollection<?> items, final int mode) {
      final Activity activity = this.getActivity();
      if(activity != null && !activity.isFinishing()) {
         final ArrayList splitItems = new ArrayList();
         SplitItem splitItem = null;

         // every two consecutive entries are combined into one split item
         for(int i = 0; i < items.size(); i += 2) {
            // An unpaired last entry is dropped. With 5 entries, the pairs are (0,1) and (2,3),
            // and at i = 4 the check 6 > 5 ends the loop.
            if(i + 2 > items.size()) {
               break;
            }

            // Mode 0 uses the metric calculator with flag true and mode 1 uses the imperial one
            // with flag false. Both are called with 1000.0F.
            if(mode == 0) {
               splitItem = SplitCalculator.createSummarySplit(1000.0F, getSublist(items, i, i + 2), null, true);
            } else if(mode == 1) {
               splitItem = ImperialSplitCalculator.createSummarySplit(1000.0F, getSublist(items, i, i + 2), null, false);
            }

            splitItems.add(splitItem);
         }

         // The adapter update is posted to the UI thread. If the caller is already on it,
         // runOnUiThread runs the update immediately.
         activity.runOnUiThread(new Runnable() {
            public void run() {
               SessionPaceTableFragment.this.adapter.setSplits(splitItems);
            }
         });
      }

   }
}

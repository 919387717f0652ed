/*
 * Shows a session's split table. Splits are computed into a SplitTableViewModel only once both a
 * SessionSummary and SessionData have arrived over the event bus, and a SplitTableAdapter then
 * displays them in the list. Three header popups let the user pick the grouping (distance or
 * duration), the split size and the value unit (pace or speed). Each pick updates selectedType,
 * the size index fields or currentUnit, then rebuilds the adapter through loadAdapter. Grouping
 * and unit picks are saved to general settings, which the constructor reads when the fragment is
 * next created. Split sizes other than the second popup entry open an upsell screen unless the
 * pace-table feature is unlocked.
 */
package com.dradatro.android.fragments.bolt;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.adapter.bolt.SplitTableAdapter;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.ui.fragments.PageChangeListener;
import com.dradatro.android.common.ui.view.popup.ChooserPopup;
import com.dradatro.android.common.ui.view.popup.PopupActionListener;
import com.dradatro.android.common.ui.view.popup.PopupDismissListener;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.ValueImageView;
import com.dradatro.android.util.BaseSplitCalculator;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.util.upsell.ProFeature;
import com.dradatro.android.util.upsell.ProFeatureManager;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;

public class SessionDetailPaceTableFragment extends BaseFragment implements AdapterView.OnItemClickListener, PageChangeListener, PopupActionListener {
    /**
     * Split lengths in metres for distance grouping. Labels divide by 1000, so 500f is shown as
     * 0.5 followed by the distance unit. Index 1 (1000) is the entry offered without a pro icon.
     */
    public static final float[] SPLIT_SIZES_DISTANCE = {500f, 1000f, 2000f, 5000f, 10000f, 20000f};
    /**
     * Split lengths in milliseconds for duration grouping. Labels divide by 1000 and then by 60 in
     * integer arithmetic, so 300000 is shown as 5 minutes and 600000 as 10.
     */
    public static final int[] SPLIT_SIZES_DURATION = {300000, 600000, 900000, 1800000, 3600000};
    private ChooserPopup popupSplitChooserDistance;
    private ChooserPopup popupSplitChooserDuration;
    private ChooserPopup popupTypeChooser;
    private ChooserPopup popupUnitChooser;
    private ViewGroup root;
    private SessionData sessionData;
    private SessionSummary sessionSummary;
    private SplitTableAdapter splitAdapter;
    @Bind(R.id.split_table_header_split_chooser)
    protected TextView splitChooser;
    @Bind(R.id.fragment_session_detail_pacetable_list)
    protected ListView splitList;
    private SplitTableViewModel splitModel;
    @Bind(R.id.split_table_header_split_type_chooser)
    protected LinearLayout splitTypeChooser;
    @Bind(R.id.split_table_header_split_type_chooser_text)
    protected TextView splitTypeChooserText;
    @Bind(R.id.split_table_header_split_value_chooser)
    protected LinearLayout splitValueChooser;
    @Bind(R.id.split_table_header_split_value_chooser_text)
    protected TextView splitValueChooserText;
    @Bind(R.id.split_table_header_unit_chooser)
    protected LinearLayout unitChooser;
    @Bind(R.id.split_table_header_unit_head)
    protected TextView unitHead;
    @Bind(R.id.split_table_header_unit_chooser_text)
    protected TextView unitChooserText;
    @Bind(R.id.split_table_header_heartrate)
    protected ValueImageView heartRateHeader;
    /**
     * Unit of the value column. It sets both header texts and decides which session average
     * loadAdapter hands to the adapter.
     */
    private SplitTableAdapter.SplitValueType currentUnit;
    /**
     * Position in SPLIT_SIZES_DURATION used for the title text and the duration popup's selection;
     * setGraphSplitDistance writes the same popup position into both index fields.
     */
    private int currentSplitDurationIndex;
    private int currentSplitDistanceIndex;
    /**
     * 0 means distance grouping and 1 means duration grouping. This matches the split model's
     * split type and the item order in the type popup.
     */
    private int selectedType;
    /**
     * Copied from the summary; loadAdapter passes avgPace or avgSpeed as the adapter's reference
     * value depending on currentUnit.
     */
    private float avgPace;
    private float avgSpeed;

    /**
     * Payload attached to each popup entry. type tells onPopupActionSelected how to read value: a
     * Float split distance (0), an Integer duration in milliseconds (1), a SplitGroupMode (2) or a
     * SplitValueType (3). The builders below pass these literal numbers rather than the constants.
     */
    public static class PopupItem {
        public static final int TYPE_SPLIT_DISTANCE_VALUE = 0;
        public static final int TYPE_SPLIT_DURATION_VALUE = 1;
        public static final int TYPE_SPLIT_TYPE = 2;
        public static final int TYPE_SPLIT_UNIT = 3;
        public int type;
        public Object value;

        public PopupItem(final int type, final Object value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * Reads stored preferences so the first view shows the last chosen unit and grouping. A true
     * showPaceTableDistanceBased gives selectedType 0, and a true showPaceTableWithPaceUnit gives
     * PACE.
     */
    public SessionDetailPaceTableFragment() {
        this.currentSplitDistanceIndex = 0;
        this.currentSplitDurationIndex = 0;
        this.selectedType = 0;
        this.currentUnit = (DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().showPaceTableWithPaceUnit.get().booleanValue() ? SplitTableAdapter.SplitValueType.PACE : SplitTableAdapter.SplitValueType.SPEED);
        this.selectedType = (DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().showPaceTableDistanceBased.get().booleanValue() ? 0 : 1);
    }

    /**
     * Builds the split-size popup for one grouping and marks as selected the entry equal to the
     * array value at selectedIndex, so selectedIndex must be within that array. Non-pro users see
     * the upsell provider's small pro icon on every entry except index 1; pro users get icon 0 on
     * all entries.
     */
    public static ChooserPopup getPopupSplitChooser(final Context context, final View view, final PopupActionListener popupActionListener, final boolean distanceBased, final int selectedIndex) {
        final ChooserPopup popup = new ChooserPopup.Builder(context).setAnchorView(view).setSelectable(true).setPopupActionListener(popupActionListener).build();
        popup.setDivider(new ColorDrawable(-2631721));
        final boolean metric = com.dradatro.android.common.viewmodel.ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
        int proIcon;
        if (((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isPro()) {
            proIcon = 0;
        }
        else {
            proIcon = ProFeatureManager.getInstance().getUpsellProvider().getProIconResId(ProFeatureManager.IconSize.Small);
        }
        if (distanceBased) {
            for (final float splitSize : SessionDetailPaceTableFragment.SPLIT_SIZES_DISTANCE) {
                final String label = NumberFormat.getInstance().format(splitSize / 1000.0f) + " " + WorkoutResourceMapper.getDistanceUnit(context);
                float value;
                // For non-metric users the stored value is scaled by 1.609344 while the label is
                // not. The 1000 entry therefore reads 1 in the user's distance unit but carries
                // 1609.344 as its value.
                if (metric) {
                    value = splitSize;
                }
                else {
                    value = splitSize * 1.609344f;
                }
                int icon;
                if (splitSize == SessionDetailPaceTableFragment.SPLIT_SIZES_DISTANCE[1]) {
                    icon = 0;
                }
                else {
                    icon = proIcon;
                }
                popup.addItem(label, icon, new PopupItem(0, value), splitSize == SessionDetailPaceTableFragment.SPLIT_SIZES_DISTANCE[selectedIndex]);
            }
        }
        else {
            for (final int splitDuration : SessionDetailPaceTableFragment.SPLIT_SIZES_DURATION) {
                // Integer division comes before formatting, so 900000 ms becomes 900 and then 15,
                // which is shown as 15 plus the short minute label.
                final String label = NumberFormat.getInstance().format(splitDuration / 1000 / 60) + " " + context.getString(R.string.minute_short);
                int icon;
                if (splitDuration == SessionDetailPaceTableFragment.SPLIT_SIZES_DURATION[1]) {
                    icon = 0;
                }
                else {
                    icon = proIcon;
                }
                // The duration is boxed as an Integer here, and the duration case of
                // onPopupActionSelected unboxes it as one.
                popup.addItem(label, icon, new PopupItem(1, splitDuration), splitDuration == SessionDetailPaceTableFragment.SPLIT_SIZES_DURATION[selectedIndex]);
            }
        }
        return popup;
    }

    /**
     * Both this popup and the type popup start with their first entry selected. onCreateView then
     * re-selects the entry that matches the stored preference.
     */
    public static ChooserPopup getPopupUnitChooser(final Context context, final View view, final PopupActionListener popupActionListener) {
        final ChooserPopup popup = new ChooserPopup.Builder(context).setAnchorView(view).setSelectable(true).setPopupActionListener(popupActionListener).build();
        popup.setDivider(new ColorDrawable(-2631721));
        popup.addItem(context.getString(R.string.pace), new PopupItem(3, SplitTableAdapter.SplitValueType.PACE), true);
        popup.addItem(context.getString(R.string.speed), new PopupItem(3, SplitTableAdapter.SplitValueType.SPEED), false);
        return popup;
    }

    public static ChooserPopup getPopupTypeChooser(final Context context, final View view, final PopupActionListener popupActionListener) {
        final ChooserPopup popup = new ChooserPopup.Builder(context).setAnchorView(view).setSelectable(true).setPopupActionListener(popupActionListener).build();
        popup.setDivider(new ColorDrawable(-2631721));
        popup.addItem(context.getString(R.string.distance), new PopupItem(2, SplitTableAdapter.SplitGroupMode.DISTANCE), true);
        popup.addItem(context.getString(R.string.duration), new PopupItem(2, SplitTableAdapter.SplitGroupMode.DURATION), false);
        return popup;
    }

    /**
     * Fills the header title for the current split size. For example, duration index 2 gives
     * 900000/1000/60 = 15, and "15" plus the short minute label is inserted into
     * charting_split_label. index must be valid for the array chosen by distanceBased.
     */
    public static void setSplitTitleText(final Context context, final boolean distanceBased, final int index, final TextView textView) {
        String label;
        if (distanceBased) {
            label = NumberFormat.getInstance().format(SPLIT_SIZES_DISTANCE[index] / 1000.0f) + " " + WorkoutResourceMapper.getDistanceUnit(context);
        }
        else {
            label = NumberFormat.getInstance().format(SPLIT_SIZES_DURATION[index] / 1000 / 60) + " " + context.getString(R.string.minute_short);
        }
        textView.setText(context.getString(R.string.charting_split_label, new Object[]{label}));
    }

    /**
     * Inflates and binds the layout, then builds the four popups anchored to their header views.
     * The views must be bound before the builders run because the popups use them as anchors.
     */
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.root = (ViewGroup)layoutInflater.inflate(R.layout.fragment_session_detail_pacetable, viewGroup, false);
        ButterKnife.bind(this, this.root);
        this.popupSplitChooserDistance = getPopupSplitChooser(this.getActivity(), this.splitValueChooser, this, true, this.currentSplitDistanceIndex);
        this.popupSplitChooserDuration = getPopupSplitChooser(this.getActivity(), this.splitValueChooser, this, false, this.currentSplitDurationIndex);
        this.popupTypeChooser = getPopupTypeChooser(this.getActivity(), this.splitTypeChooser, this);
        this.popupUnitChooser = getPopupUnitChooser(this.getActivity(), this.unitChooser, this);
        // Choosers stay disabled until onEventMainThread(SessionData) has computed splits, because
        // popup handling reads splitModel.
        this.splitValueChooser.setEnabled(false);
        this.splitTypeChooser.setEnabled(false);
        this.unitChooser.setEnabled(false);
        // Both split-size popups are built up front, so a tap only chooses which one to show based
        // on the current grouping.
        this.splitValueChooser.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                if (SessionDetailPaceTableFragment.this.selectedType == 0) {
                    SessionDetailPaceTableFragment.this.popupSplitChooserDistance.show();
                }
                else {
                    SessionDetailPaceTableFragment.this.popupSplitChooserDuration.show();
                }
            }
        });
        this.splitTypeChooser.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                SessionDetailPaceTableFragment.this.popupTypeChooser.show();
            }
        });
        this.unitChooser.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                SessionDetailPaceTableFragment.this.popupUnitChooser.show();
            }
        });
        this.splitList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            }

            public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
            }
        });
        // Syncs the header texts and the type popup's selection with the grouping read from
        // settings.
        if (this.selectedType == 0) {
            this.splitTypeChooserText.setText(this.getString(R.string.distance));
            this.splitChooser.setText(WorkoutResourceMapper.getDistanceUnit(this.getActivity()));
            this.popupTypeChooser.setSelectedItem(0);
        }
        else {
            this.splitTypeChooserText.setText(this.getString(R.string.duration));
            this.splitChooser.setText(R.string.minute_short);
            this.popupTypeChooser.setSelectedItem(1);
        }
        this.setGraphUnit(this.currentUnit);
        // Index 0 is PACE and index 1 is SPEED, matching the entry order in getPopupUnitChooser.
        this.popupUnitChooser.setSelectedItem((this.currentUnit == SplitTableAdapter.SplitValueType.PACE) ? 0 : 1);
        return this.root;
    }

    public void onDestroyView() {
        // Nulls the bound view fields before the view goes away. Event handlers then guard on root
        // rather than on these fields.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Before any summary exists, this handler only stores the data; the summary handler replays it
     * later. Otherwise it needs non-null data, a created view and a non-empty GPS trace, and it
     * rebuilds the split model from scratch.
     */
    public void onEventMainThread(final SessionData sessionData) {
        if (this.sessionSummary == null) {
            this.sessionData = sessionData;
        }
        else if (sessionData != null && this.root != null && sessionData.gpsTrace.size() != 0) {
            this.sessionData = sessionData;
            final boolean metric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
            // Empties the old adapter first so the list does not keep showing the previous rows
            // during the recalculation.
            if (this.splitAdapter != null) {
                this.splitAdapter.clear();
                this.splitAdapter.notifyDataSetChanged();
            }
            this.splitModel = new SplitTableViewModel(false);
            // a tenth of a mile for imperial units, 100 m otherwise
            float splitResolution;
            if (!com.dradatro.android.common.viewmodel.ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
                splitResolution = 160.9344f;
            }
            else {
                splitResolution = 100.0f;
            }
            // Fills the model's distance and duration split lists from the session traces. The
            // sport type comes from the summary, which is why this branch needs sessionSummary.
            BaseSplitCalculator.calculateSplits(this.splitModel, sessionData.gpsTrace, splitResolution, 10000.0f, sessionData.altitudeTrace, sessionData.heartrateTrace, sessionData.heartRateZoneStatistics, sessionData.cadenceTrace, this.sessionSummary.getSportType());
            this.splitModel.setSplitType(this.selectedType);
            if (this.selectedType == 0) {
                float shownSplitDistance;
                // For imperial units the metre entry is scaled the same way as the popup values.
                // Index 1 gives 1000 * 1609.344 / 1000 = 1609.344, so later comparisons with popup
                // picks match.
                if (metric) {
                    shownSplitDistance = SessionDetailPaceTableFragment.SPLIT_SIZES_DISTANCE[this.currentSplitDistanceIndex];
                }
                else {
                    shownSplitDistance = SessionDetailPaceTableFragment.SPLIT_SIZES_DISTANCE[this.currentSplitDistanceIndex] * 1609.344f / 1000.0f;
                }
                this.splitModel.setShownSplitDistance(shownSplitDistance);
            }
            else {
                // In duration mode the shown split distance holds milliseconds, for example 300000
                // for index 0.
                this.splitModel.setShownSplitDistance(SessionDetailPaceTableFragment.SPLIT_SIZES_DURATION[this.currentSplitDurationIndex]);
            }
            // With no distance splits, the table falls back to duration grouping. It updates the
            // header texts and greys out the type chooser, and the check below keeps that chooser
            // disabled.
            if (this.splitModel.itemsDistance.isEmpty()) {
                this.selectedType = 1;
                this.splitModel.setSplitType(this.selectedType);
                this.splitModel.setShownSplitDistance(SessionDetailPaceTableFragment.SPLIT_SIZES_DURATION[this.currentSplitDurationIndex]);
                setSplitTitleText(this.getActivity(), false, this.currentSplitDurationIndex, this.splitValueChooserText);
                this.splitChooser.setText(R.string.minute_short);
                this.popupTypeChooser.setSelectedItem(1);
                this.splitTypeChooserText.setText(R.string.duration);
                this.splitTypeChooserText.setTextColor(this.getResources().getColor(R.color.grey_disabled));
                this.splitTypeChooser.setEnabled(false);
            }
            // Enabling the choosers here lets popup picks through, now that splitModel exists.
            this.splitValueChooser.setEnabled(true);
            this.splitTypeChooser.setEnabled(!this.splitModel.itemsDistance.isEmpty());
            this.unitChooser.setEnabled(true);
            this.loadAdapter();
        }
    }

    /**
     * Only a new, non-null summary with a created view is handled. The equals check stops a sticky
     * re-delivery after each resume from recomputing the table and resetting the user's chosen
     * split size. The summary is stored before replaying the saved data so that the data handler
     * takes its computing branch. Indices reset to the 1000 m entry and the 5-minute entry.
     */
    public void onEventMainThread(final SessionSummary sessionSummary) {
        if (sessionSummary != null && this.root != null && !sessionSummary.equals(this.sessionSummary)) {
            this.sessionSummary = sessionSummary;
            this.avgPace = sessionSummary.getAvgPace();
            this.avgSpeed = sessionSummary.getAvgSpeed();
            this.currentSplitDistanceIndex = 1;
            this.currentSplitDurationIndex = 0;
            this.popupSplitChooserDistance.setSelectedItem(this.currentSplitDistanceIndex);
            this.popupSplitChooserDuration.setSelectedItem(this.currentSplitDurationIndex);
            setSplitTitleText(this.getActivity(), this.selectedType == 0, (this.selectedType == 0) ? this.currentSplitDistanceIndex : this.currentSplitDurationIndex, this.splitValueChooserText);
            this.onEventMainThread(this.sessionData);
        }
    }

    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
    }

    /**
     * Needs sessionData and splitModel to be set. It does nothing when the fragment has no
     * activity. The heart-rate header is only ever made visible here, never hidden.
     */
    private void loadAdapter() {
        final boolean hasHeartRate = this.sessionData.heartrateTrace != null && !this.sessionData.heartrateTrace.isEmpty();
        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            if (hasHeartRate) {
                this.heartRateHeader.setVisibility(View.VISIBLE);
            }
            // Recomputes the visible items for the current shown split distance before picking the
            // distance or duration list for the adapter.
            this.splitModel.calculateShownItems(this.splitModel.getShownSplitDistance());
            if (this.splitModel.splitType == 0) {
                this.splitAdapter = new SplitTableAdapter(activity, this.splitModel.shownItemsDistance, hasHeartRate, this.currentUnit, (this.currentUnit == SplitTableAdapter.SplitValueType.PACE) ? this.avgPace : this.avgSpeed, this.splitModel.splitType);
            }
            else if (this.splitModel.splitType == 1) {
                this.splitAdapter = new SplitTableAdapter(activity, this.splitModel.shownItemsDuration, hasHeartRate, this.currentUnit, (this.currentUnit == SplitTableAdapter.SplitValueType.PACE) ? this.avgPace : this.avgSpeed, this.splitModel.splitType);
            }
            this.splitList.setAdapter(this.splitAdapter);
            this.splitAdapter.notifyDataSetChanged();
        }
    }

    public void onPageOffsetChanged(final int position, final float offset) {
    }

    public void onPageSelected() {
    }

    /**
     * registerSticky immediately delivers the most recently posted SessionData and SessionSummary
     * to the matching onEventMainThread methods on the main thread. A fragment resumed after those
     * posts therefore still gets them.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        // While paused no events arrive, so the table keeps its last state until the next resume
        // re-delivers the sticky events.
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPopupActionSelected(final int index, final Object o, final PopupDismissListener popupDismissListener) {
        final boolean unchanged = false;
        if (this.sessionData != null) {
            final PopupItem popupItem = (PopupItem)o;
            boolean changed = false;
            switch (popupItem.type) {
                case 3: {
                    changed = unchanged;
                    // Persists the unit so the constructor restores it next time.
                    if (this.currentUnit != popupItem.value) {
                        this.setGraphUnit((SplitTableAdapter.SplitValueType)popupItem.value);
                        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().showPaceTableWithPaceUnit.set(this.currentUnit == SplitTableAdapter.SplitValueType.PACE);
                        changed = true;
                        break;
                    }
                    break;
                }
                case 2: {
                    changed = unchanged;
                    // Changing the grouping resets the size to that grouping's default entry (1000
                    // m or 5 minutes) and saves the choice to settings.
                    final int newType = (popupItem.value == SplitTableAdapter.SplitGroupMode.DISTANCE) ? 0 : 1;
                    if (this.selectedType != newType) {
                        this.selectedType = newType;
                        this.splitModel.setSplitType(this.selectedType);
                        if (this.selectedType == 0) {
                            this.splitChooser.setText((CharSequence)WorkoutResourceMapper.getDistanceUnit((Context)this.getActivity()));
                            this.splitTypeChooserText.setText(this.getString(R.string.distance));
                            this.currentSplitDistanceIndex = 1;
                            this.popupSplitChooserDistance.setSelectedItem(this.currentSplitDistanceIndex);
                            this.splitModel.setShownSplitDistance(SessionDetailPaceTableFragment.SPLIT_SIZES_DISTANCE[this.currentSplitDistanceIndex]);
                            DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().showPaceTableDistanceBased.set(true);
                        }
                        else {
                            this.splitChooser.setText(R.string.minute_short);
                            this.splitTypeChooserText.setText(this.getString(R.string.duration));
                            this.currentSplitDurationIndex = 0;
                            this.popupSplitChooserDuration.setSelectedItem(this.currentSplitDurationIndex);
                            this.splitModel.setShownSplitDistance(SessionDetailPaceTableFragment.SPLIT_SIZES_DURATION[this.currentSplitDurationIndex]);
                            DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().showPaceTableDistanceBased.set(false);
                        }
                        changed = true;
                        break;
                    }
                    break;
                }
                case 1: {
                    // Converts the millisecond Integer to float so it can be compared with the
                    // model's shown split distance; picking 15 minutes gives 900000f.
                    final float durationValue = ((Integer)popupItem.value).floatValue();
                    changed = unchanged;
                    if (this.splitModel.getShownSplitDistance() != durationValue) {
                        // On upsell the method returns before changing any state, so the table
                        // keeps its current split.
                        if (this.shouldUpsell(index)) {
                            this.startActivity(ProFeatureManager.getInstance().getUpsellProvider().getUpsellIntent((Context)this.getActivity(), "session_detail", "advanced_split_table", ProFeature.advancedSplitTable));
                            return;
                        }
                        this.splitModel.setShownSplitDistance(durationValue);
                        this.setGraphSplitDistance(index);
                        changed = true;
                        break;
                    }
                    break;
                }
                case 0: {
                    // Unboxes the Float stored by the popup builder, which is already scaled for
                    // non-metric users.
                    final float distanceValue = (float)popupItem.value;
                    changed = unchanged;
                    if (this.splitModel.getShownSplitDistance() != distanceValue) {
                        if (this.shouldUpsell(index)) {
                            this.startActivity(ProFeatureManager.getInstance().getUpsellProvider().getUpsellIntent((Context)this.getActivity(), "session_detail", "advanced_split_table", ProFeature.advancedSplitTable));
                            return;
                        }
                        this.splitModel.setShownSplitDistance(distanceValue);
                        this.setGraphSplitDistance(index);
                        changed = true;
                        break;
                    }
                    break;
                }
            }
            if (changed) {
                this.setSplitTitleText((Context)this.getActivity(), this.selectedType == 0, (this.selectedType == 0) ? this.currentSplitDistanceIndex : this.currentSplitDurationIndex, this.splitValueChooserText);
                this.loadAdapter();
            }
        }
    }

    /**
     * Position 1 is the free size in both popups (1000 or 10 minutes). Every other position needs
     * the pace-table unlock.
     */
    private boolean shouldUpsell(final int index) {
        return index != 1 && !((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isPacetableFeatureUnlocked();
    }

    /**
     * Stores the unit and updates the chooser text and column header. It does not rebuild the
     * list, so callers that need new values call loadAdapter.
     */
    private void setGraphUnit(final SplitTableAdapter.SplitValueType currentUnit) {
        this.currentUnit = currentUnit;
        switch (this.currentUnit) {
            case PACE: {
                this.unitChooserText.setText(R.string.pace);
                this.unitHead.setText(R.string.pace);
                break;
            }
            case SPEED: {
                this.unitChooserText.setText(R.string.speed);
                this.unitHead.setText(R.string.speed);
                break;
            }
        }
    }

    /**
     * Writes the chosen popup position into both index fields; the title text then reads whichever
     * index matches selectedType.
     */
    private void setGraphSplitDistance(final int currentSplitDistanceIndex) {
        this.currentSplitDistanceIndex = currentSplitDistanceIndex;
        this.currentSplitDurationIndex = currentSplitDistanceIndex;
    }
}

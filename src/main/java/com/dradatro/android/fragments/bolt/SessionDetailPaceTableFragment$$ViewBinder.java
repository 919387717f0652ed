/*
 * Connects a SessionDetailPaceTableFragment to the views of its inflated layout. bind() finds each
 * header widget and the split list by resource id in the given source, casts it to the field's
 * type and stores it on the target. unbind() sets the same ten fields back to null so the fragment
 * does not keep views after they are destroyed. The fragment calls ButterKnife.bind in
 * onCreateView and ButterKnife.unbind in onDestroyView, which reach these two methods.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.ValueImageView;

public class SessionDetailPaceTableFragment$$ViewBinder<T extends SessionDetailPaceTableFragment> implements ButterKnife.ViewBinder<T> {

    /**
     * Each lookup uses findRequiredView, so a missing id makes binding fail. The quoted field name
     * is the text ButterKnife puts in that error message. castView then checks the found view
     * against the field type, such as TextView, LinearLayout, ListView or ValueImageView.
     */
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.splitChooser = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.split_table_header_split_chooser, "field 'splitChooser'"), R.id.split_table_header_split_chooser, "field 'splitChooser'");
        target.unitHead = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.split_table_header_unit_head, "field 'unitHead'"), R.id.split_table_header_unit_head, "field 'unitHead'");
        target.heartRateHeader = (ValueImageView) finder.castView((View) finder.findRequiredView(source, R.id.split_table_header_heartrate, "field 'heartRateHeader'"), R.id.split_table_header_heartrate, "field 'heartRateHeader'");
        target.splitValueChooser = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.split_table_header_split_value_chooser, "field 'splitValueChooser'"), R.id.split_table_header_split_value_chooser, "field 'splitValueChooser'");
        target.splitTypeChooser = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.split_table_header_split_type_chooser, "field 'splitTypeChooser'"), R.id.split_table_header_split_type_chooser, "field 'splitTypeChooser'");
        target.unitChooser = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.split_table_header_unit_chooser, "field 'unitChooser'"), R.id.split_table_header_unit_chooser, "field 'unitChooser'");
        target.splitValueChooserText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.split_table_header_split_value_chooser_text, "field 'splitValueChooserText'"), R.id.split_table_header_split_value_chooser_text, "field 'splitValueChooserText'");
        target.splitTypeChooserText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.split_table_header_split_type_chooser_text, "field 'splitTypeChooserText'"), R.id.split_table_header_split_type_chooser_text, "field 'splitTypeChooserText'");
        target.unitChooserText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.split_table_header_unit_chooser_text, "field 'unitChooserText'"), R.id.split_table_header_unit_chooser_text, "field 'unitChooserText'");
        target.splitList = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_session_detail_pacetable_list, "field 'splitList'"), R.id.fragment_session_detail_pacetable_list, "field 'splitList'");
    }

    /**
     * Clears every field that bind() set. Any code that touches these views after onDestroyView
     * will therefore find null.
     */
    public void unbind(T target) {
        target.splitChooser = null;
        target.unitHead = null;
        target.heartRateHeader = null;
        target.splitValueChooser = null;
        target.splitTypeChooser = null;
        target.unitChooser = null;
        target.splitValueChooserText = null;
        target.splitTypeChooserText = null;
        target.unitChooserText = null;
        target.splitList = null;
    }
}

/*
 * Bubble rule that builds its bubble from the switch title and message strings and reports a delay
 * of 1000. getRequestedIds names the single record id that evaluateInternally reads, so the
 * records passed in are expected to contain it.
 */
package com.dradatro.android.common.behaviour.rules;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.ui.behaviour.rules.BubbleRule;
import com.dradatro.android.common.ui.view.bubble.Bubble;

@SuppressLint("NewApi")
public final class SwitchBubbleRule extends BubbleRule
{
	private final SwitchCompat primarySwitch;
	private final SwitchCompat secondarySwitch;

	public SwitchBubbleRule(Window window, View snipperAnchor, Context context, SwitchCompat primarySwitch, SwitchCompat secondarySwitch)
	{
		super(window, snipperAnchor, context, 17213424642L);

		this.primarySwitch = primarySwitch;
		this.secondarySwitch = secondarySwitch;
	}

	@Override
	public final boolean evaluateInternally(LongSparseArray<BehaviourRecord> behaviours)
	{
		// The count must equal 2 exactly: a third or later occurrence makes the rule false again,
		// as does either switch being on.
		return behaviours.get(17196647425L).getCount() == 2 && !this.primarySwitch.isChecked() && !this.secondarySwitch.isChecked();
	}

	@Override
	public final Bubble createBubble(Bubble.Builder builder)
	{
		return builder.setTitle(AppResources.string.switch_bubble_title).setMessage(AppResources.string.switch_bubble_message).build();
	}

	@Override
	public final Long[] getRequestedIds()
	{
		return new Long[]{17196647425L};
	}

	@Override
	public final long getDelay()
	{
		return 1000;
	}
}

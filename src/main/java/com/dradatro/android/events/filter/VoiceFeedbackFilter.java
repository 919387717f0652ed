/*
 * Decides which session data events should produce voice feedback. Forced events pass, and so do
 * events that have no data but carry a non-empty command. Any other event passes when its distance
 * reaches the next distance mark or its duration reaches the next time mark. Each mark is a
 * DependentObservable that is recomputed from the configured interval and the value stored when
 * feedback last fired, so storing a new value in isRelevantEvent moves that mark on. reset zeroes
 * both stored values, which returns the marks to the first interval.
 */
package com.dradatro.android.events.filter;

import com.dradatro.android.common.util.events.filter.EventFilter;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.events.voiceFeedback.SessionDataEvent;
import com.dradatro.android.util.AppConstants;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.DradatroVoiceFeedbackSettings;

import gueei.binding.DependentObservable;
import gueei.binding.observables.IntegerObservable;

public class VoiceFeedbackFilter implements EventFilter<SessionDataEvent> {
    /**
     * Distance at which distance feedback last fired. Setting it makes nextFireDistance recompute.
     */
    private IntegerObservable currentDistance = new IntegerObservable(0);
    private IntegerObservable currentDuration = new IntegerObservable(0);
    /**
     * args[0] is the distance interval setting, and the result is the next whole multiple of the
     * scaled interval above currentDistance. For example, a setting of 1.0 in metric gives an
     * interval of 1000, and a currentDistance of 2300 gives (2300 / 1000 + 1) * 1000 = 3000. If
     * the setting is not a Float, the result is -1.
     */
    private DependentObservable<Integer> nextFireDistance = new DependentObservable(Integer.class, DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().distanceInterval, this.currentDistance) {
        @Override
        public final Object calculateValue(Object[] args) throws Exception {
            int nextFireDistance = -1;
            if (args != null && args.length != 0 && args[0] instanceof Float) {
                float distanceInterval = (Float)args[0];
                float multiplier = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric() ? 1000.0F : AppConstants.defaultScale;
                int interval = (int)(distanceInterval * multiplier);
                nextFireDistance = VoiceFeedbackFilter.this.currentDistance.get() / interval + 1;
                nextFireDistance *= interval;
            }

            return nextFireDistance;
        }
    };
    /**
     * Same scheme for time: the setting is in minutes and is converted to milliseconds. A setting
     * of 5 gives 300000, so a currentDuration of 420000 gives (1 + 1) * 300000 = 600000. A zero
     * interval yields Integer.MAX_VALUE, which no duration reaches.
     */
    private DependentObservable<Integer> nextFireDuration = new DependentObservable(Integer.class, DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().timeInterval, this.currentDuration) {
        @Override
        public final Object calculateValue(Object[] args) throws Exception {
            int nextFireDuration = -1;
            if (args != null && args.length != 0 && args[0] instanceof Integer) {
                int durationInterval = (Integer)args[0] * 60 * 1000;
                if (durationInterval == 0) {
                    nextFireDuration = Integer.MAX_VALUE;
                } else {
                    nextFireDuration = VoiceFeedbackFilter.this.currentDuration.get() / durationInterval + 1;
                    nextFireDuration *= durationInterval;
                }
            }

            return nextFireDuration;
        }
    };

    @Override
    public boolean isOneTimeEvent() {
        return false;
    }

    @Override
    public boolean isRelevantEvent(SessionDataEvent event) {
        if (event == null) {
            return false;
        } else if (event.isForce()) {
            return true;
        } else if (event.getData() == null && event.getCommand() != null && !event.getCommand().equals("")) {
            return true;
        } else {
            DradatroVoiceFeedbackSettings vfbSettings = DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings();
            float distanceInterval = 0.0F;
            if (vfbSettings.distanceInterval != null && vfbSettings.distanceInterval.get() != null) {
                distanceInterval = vfbSettings.distanceInterval.get();
                float multiplier = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric() ? 1000.0F : AppConstants.defaultScale;
                distanceInterval *= multiplier;
            }

            LogFacade.info("dradatro", "vfbFilter: distanceInterval: " + distanceInterval + ", distance: " + event.getData().getDistance() + ", nextFireDistance: " + this.nextFireDistance.get());
            // A zero distance interval skips the distance check. When the distance check fires,
            // the event is flagged to beep and returns at once, so the duration check and
            // currentDuration are left untouched for this event.
            if (distanceInterval != 0.0F) {
                int distance = event.getData().getDistance();
                if (distance >= this.nextFireDistance.get()) {
                    // Storing the firing distance makes nextFireDistance move to the following
                    // multiple of the interval.
                    this.currentDistance.set(distance);
                    event.getData().setPlayBeep(true);
                    return true;
                }
            }

            int durationInterval = 0;
            if (vfbSettings.timeInterval != null && vfbSettings.timeInterval.get() != null) {
                durationInterval = vfbSettings.timeInterval.get() * 60 * 1000;
            }

            LogFacade.info("dradatro", "vfbFilter: durationInterval: " + durationInterval + ", duration: " + event.getData().getDuration() + ", nextFireDuration: " + this.nextFireDuration.get());
            if (durationInterval != 0) {
                int duration = event.getData().getDuration();
                if (duration >= this.nextFireDuration.get()) {
                    // Storing the firing duration moves nextFireDuration on. Unlike the distance
                    // branch, this branch does not set the beep flag.
                    this.currentDuration.set(duration);
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Zeroing both values returns the marks to the first interval, since each mark is recomputed
     * from these observables.
     */
    public void reset() {
        this.currentDistance.set(0);
        this.currentDuration.set(0);
    }
}

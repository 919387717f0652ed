/*
 * All three tests share one recording Observer. Every notification appends the observable that
 * changed to changes, so the list's size counts notifications and its entries show who sent them.
 * The tests check a Setting backed by the default shared preferences, the visibility converter,
 * and a DependentCalculatedObservable against that count.
 */
package com.dradatro.android.corelibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.View;

import com.dradatro.android.common.util.settings.Setting;
import com.dradatro.android.util.binding.DependentCalculatedObservable;
import com.dradatro.android.viewmodel.converter.VISIBILITYCONVERTER;

import gueei.binding.IObservable;
import gueei.binding.Observer;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.IntegerObservable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The settings and view models rest on gueei observables: observers hear changes, dependents recalculate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ObservableSettingsTest {
    /**
     * This is an instance field and JUnit makes a fresh test instance for each test, so every test
     * starts counting from zero.
     */
    private final List<IObservable<?>> changes = new ArrayList<IObservable<?>>();
    private final Observer recorder = new Observer() {
        @Override
        public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators) {
            changes.add(prop);
        }
    };

    @Test
    public void settingNotifiesOnSetAndReloadButNotOnSilentRestore() {
        Application app = RuntimeEnvironment.getApplication();
        Setting.initializeSetting(app);
        // The key is stored in the default shared preferences; until something is stored there,
        // get returns the default 5.
        Setting<Integer> setting = new Setting<Integer>(Integer.class, "corelibs_interval", 5);
        setting.subscribe(recorder);
        assertEquals(Integer.valueOf(5), setting.get());

        // set notifies once, with the setting itself as sender, and writes the value through to
        // the preferences.
        setting.set(7);
        assertEquals(1, changes.size());
        assertSame(setting, changes.get(0));
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(app).getInt("corelibs_interval", 0));

        // Restoring the default puts 5 back without notifying, so the count stays at 1.
        setting.restoreDefaultValue();
        assertEquals(Integer.valueOf(5), setting.get());
        assertEquals(1, changes.size());

        // Writing the preference directly notifies no one; only updateSetting with the key reloads
        // the value 9 and sends the second notice.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("corelibs_interval", 9).commit();
        Setting.updateSetting("corelibs_interval");
        assertEquals(2, changes.size());
        assertEquals(Integer.valueOf(9), setting.get());

        // After unsubscribing, set(3) adds nothing to the count.
        setting.unsubscribe(recorder);
        setting.set(3);
        assertEquals(2, changes.size());
    }

    @Test
    public void converterRecalculatesWhenItsSourceChanges() {
        BooleanObservable visible = new BooleanObservable(true);
        // The converter takes its sources as an array; it maps true to VISIBLE and false to GONE.
        VISIBILITYCONVERTER converter = new VISIBILITYCONVERTER(new IObservable<?>[] { visible });
        converter.subscribe(recorder);
        assertEquals(Integer.valueOf(View.VISIBLE), converter.get());

        // Changing the source makes the converter recalculate and notify, with the converter
        // itself as sender.
        visible.set(false);
        assertEquals(1, changes.size());
        assertSame(converter, changes.get(0));
        assertEquals(Integer.valueOf(View.GONE), converter.get());
    }

    @Test
    public void calculatedObservableUpdatesSilentlyOrWithNotice() {
        final IntegerObservable distance = new IntegerObservable(1500);
        DependentCalculatedObservable<Integer> nextKilometre = new DependentCalculatedObservable<Integer>(Integer.class, distance) {
            @Override
            public Integer calculateValue(Object... args) {
                // Rounds up to the next whole thousand: 1500 gives 2000 and 2300 gives 3000, while
                // an exact 2000 also gives 3000.
                return ((Integer) args[0] / 1000 + 1) * 1000;
            }
        };
        nextKilometre.subscribe(recorder);
        assertEquals(Integer.valueOf(2000), nextKilometre.get());

        distance.set(2300);
        assertEquals(1, changes.size());
        assertEquals(Integer.valueOf(3000), nextKilometre.get());

        // update(false) recalculates without a notice. update(true) sends one even though the
        // value stays 3000.
        nextKilometre.update(false);
        assertEquals(1, changes.size());
        nextKilometre.update(true);
        assertEquals(2, changes.size());
        assertEquals(Integer.valueOf(3000), nextKilometre.get());
    }
}

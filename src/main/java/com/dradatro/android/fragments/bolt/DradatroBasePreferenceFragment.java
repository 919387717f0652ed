package com.dradatro.android.fragments.bolt;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.SettingsActivity;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.ui.drawer.BackPressedListener;
import com.dradatro.android.common.util.settings.Setting;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Base of the settings screens: a support fragment that shows a platform preference screen in a
 * list (the screens that build their own layout override onCreateView). Subclasses load their
 * preference XML in injectPreferences and wire the entries in initializePreferences; while a
 * session runs, onSessionRunning locks what must not change. A change made on the screen is written
 * to the shared preferences and handed to the Setting of the same key, so the code that reads the
 * setting sees it at once.
 */
public abstract class DradatroBasePreferenceFragment extends BaseFragment implements BackPressedListener {

    private static final int FIRST_REQUEST_CODE = 100;

    protected final DradatroConfiguration config = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();

    private PreferenceManager preferenceManager;
    private ListView list;

    private final SharedPreferences.OnSharedPreferenceChangeListener settingsUpdater = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Setting.updateSetting(key);
        }
    };

    protected abstract void injectPreferences();

    protected abstract void initializePreferences();

    protected void onSessionRunning() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = newPreferenceManager(getActivity());
        injectPreferences();
        initializePreferences();
        if (config.isSessionRunning()) {
            onSessionRunning();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(getActivity());
        list.setId(android.R.id.list);
        bindPreferences();
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(settingsUpdater);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(settingsUpdater);
    }

    @Override
    public void onStop() {
        super.onStop();
        invoke("dispatchActivityStop", new Class<?>[0]);
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        invoke("dispatchActivityDestroy", new Class<?>[0]);
    }

    /** True when the screen consumed the back press. */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    public SettingsActivity getSettingsActivity() {
        Activity activity = getActivity();
        return activity instanceof SettingsActivity ? (SettingsActivity) activity : null;
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) invoke("getPreferenceScreen", new Class<?>[0]);
    }

    /**
     * Inflates the XML into the current screen (or a new one), so several resources stack up on
     * one screen.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        PreferenceScreen screen = (PreferenceScreen) invoke("inflateFromResource", new Class<?>[]{Context.class, int.class, PreferenceScreen.class},
                getActivity(), preferencesResId, getPreferenceScreen());
        invoke("setPreferences", new Class<?>[]{PreferenceScreen.class}, screen);
        bindPreferences();
    }

    public Preference findPreference(CharSequence key) {
        PreferenceScreen screen = preferenceManager == null ? null : getPreferenceScreen();
        return screen == null ? null : screen.findPreference(key);
    }

    private void bindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        if (list != null && screen != null) {
            screen.bind(list);
        }
    }

    /** The preference manager's hidden part, which the platform's own preference fragment uses. */
    private Object invoke(String name, Class<?>[] types, Object... args) {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(preferenceManager, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static PreferenceManager newPreferenceManager(Activity activity) {
        try {
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            return constructor.newInstance(activity, FIRST_REQUEST_CODE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

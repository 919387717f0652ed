/*
 * Application-wide view model singleton that lazily builds each child view model on first request
 * and returns the cached one afterward. The static instance, settingsViewModel and
 * applicationContext are inherited from ViewModel. The current-session view model is built around
 * the settings view model, and destroyCurrentSessionViewModel unregisters its time-tick receiver
 * before dropping it, so the next request builds a fresh one.
 */
package com.dradatro.android.viewmodel;

import android.app.Activity;
import android.content.Context;

import com.dradatro.android.common.viewmodel.ViewModel;

public class DradatroViewModel extends ViewModel {

    private CurrentSessionViewModel currentSessionViewModel;
    private GoProViewModel goProViewModel;
    private StatisticsViewModel statisticsViewModel;
    private RemoteControlViewModel remoteControlViewModel;

    public DradatroViewModel() {

    }

    /**
     * If the inherited instance already holds a ViewModel of another subclass, the cast throws
     * ClassCastException.
     */
    public static DradatroViewModel getInstance() {

        if (instance == null) {
            instance = new DradatroViewModel();
        }

        return (DradatroViewModel) instance;
    }

    public CurrentSessionViewModel getCurrentSessionViewModel() {

        if(this.currentSessionViewModel == null) {
            this.currentSessionViewModel = new CurrentSessionViewModel((DradatroSettingsViewModel)getSettingsViewModel());
        }

        return this.currentSessionViewModel;
    }

    /**
     * Unlike getCurrentSessionViewModel, this never creates one and returns null when none exists.
     */
    public CurrentSessionViewModel getExistingCurrentSessionViewModel() {
    	return this.currentSessionViewModel;
    }

    @Override
    public DradatroSettingsViewModel getSettingsViewModel() {
        if (settingsViewModel == null) {
            settingsViewModel = new DradatroSettingsViewModel();
        }

        return (DradatroSettingsViewModel) settingsViewModel;
    }

    public void destroyCurrentSessionViewModel() {

        if (this.currentSessionViewModel != null) {
            this.currentSessionViewModel.unregisterTimeTickReceiver();
            this.currentSessionViewModel = null;
        }
    }

    /**
     * Only the first Activity passed is kept; later calls ignore their argument, and the getter
     * below returns null until this has run.
     */
    public void createGoProViewModel(Activity context) {

        if (this.goProViewModel == null) {
            this.goProViewModel = new GoProViewModel(context);
        }
    }

    public GoProViewModel getGoProViewModel() {
        return this.goProViewModel;
    }

    @Override
    public void setApplicationContext(Context context) {
        super.setApplicationContext(context);
    }
    

    /**
     * As with the method above, the Activity is used only on the first call.
     */
    public StatisticsViewModel getStatisticsViewModel(Activity context) {
    	if (this.statisticsViewModel == null) {
    		this.statisticsViewModel = new StatisticsViewModel(context);
    	}
    	return this.statisticsViewModel;
    }

    public RemoteControlViewModel getRemoteControlViewModel() {
    	if (this.remoteControlViewModel == null) {
    		// Built with whatever applicationContext holds at the first call, and that object is
    		// kept afterward.
    		this.remoteControlViewModel = new RemoteControlViewModel(applicationContext);
    	}
    	return this.remoteControlViewModel;
    }

	@Override
	public boolean useProductionEnvironment() {
		return true;
	}

    public static boolean hasInstance() {
        return instance != null;
    }

    public boolean hasCurrentSessionViewModel() {
        return this.currentSessionViewModel != null;
    }
}

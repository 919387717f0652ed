/*
 * Process-wide holder for screen view models. The concrete subclass is named in the manifest
 * meta-data entry VIEW_MODEL_CLASS and created by reflection on the first getInstance call, using
 * double-checked locking. The login model is created and dropped explicitly around a login
 * activity, while the registration and main menu models are created lazily on first request. This
 * class never assigns settingsViewModel itself.
 */
package com.dradatro.android.common.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;

import com.dradatro.android.common.compuware.CompuwareLog;
import com.dradatro.android.common.util.DradatroBaseApplication;
import com.dradatro.android.common.util.Logger;

public class ViewModel {

	private static final String METADATA_VIEW_MODEL_CLASS = "VIEW_MODEL_CLASS";
	/**
	 * volatile is what makes double-checked locking publish a fully constructed object to other
	 * threads.
	 */
	protected static volatile ViewModel instance;
	protected Context applicationContext;

	protected SettingsViewModel settingsViewModel;

	protected LoginViewModel loginViewModel;

	protected RegistrationViewModel registrationViewModel;

	protected MainMenuViewModel mainMenuViewModel;

	protected ViewModel() {
		super();
	}
	
	public boolean useProductionEnvironment() {
		return true;
	}

	public static ViewModel getInstance() {
		// The outer check skips the lock once created, and the inner one stops two threads that
		// both passed it from creating two instances.
		if (instance == null) {
			synchronized (ViewModel.class) {
				if (instance == null) {
					try {
						// the concrete view model class is declared in the application's manifest meta-data
						final Context context = DradatroBaseApplication.getInstance().getApplicationContext();
						final PackageManager manager = context.getPackageManager();
						final String packageName = context.getApplicationInfo().packageName;
						final PackageItemInfo packageInfo = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
						// A missing meta-data bundle, an unknown class, no accessible no-argument
						// constructor or a class that is not a ViewModel all throw here and land
						// in the catch.
						final String viewModelClass = packageInfo.metaData.getString(METADATA_VIEW_MODEL_CLASS);
						instance = (ViewModel) Class.forName(viewModelClass).newInstance();
					} catch (Exception e) {
						// After a failure instance stays null, so this call returns null and the
						// next call tries again.
						CompuwareLog.reportError("ViewModel.Exception", e);
						Logger.error("ViewModel", "getInstance, Exception", e);
					}
				}
			}
		}
		return instance;
	}

	/**
	 * The login form's view model lives from the login screen's onCreate to its onDestroy.
	 */
	public void createLoginViewModel(Activity activity) {
		// Each call replaces any earlier login model.
		loginViewModel = new LoginViewModel(activity);
	}

	public LoginViewModel getLoginViewModel() {
		return loginViewModel;
	}

	public void destroyLoginViewModel() {
		loginViewModel = null;
	}

	/**
	 * Created on first use; the steps of a registration share it.
	 */
	public RegistrationViewModel getRegistrationViewModel() {
		// This lazy creation is not synchronized, unlike getInstance.
		if (registrationViewModel == null) {
			registrationViewModel = new RegistrationViewModel();
		}
		return registrationViewModel;
	}

	public MainMenuViewModel getMainMenuViewModel() {
		if (mainMenuViewModel == null) {
			mainMenuViewModel = new MainMenuViewModel();
		}
		return mainMenuViewModel;
	}

	public SettingsViewModel getSettingsViewModel() {
		return settingsViewModel;
	}

	/**
	 * Returns the application context.
	 * 
	 * @return application context.
	 */
	public Context getApplicationContext() {
		return this.applicationContext;
	}

	/**
	 * Sets the application context.
	 * 
	 * @param applicationContext
	 *            application context.
	 */
	public void setApplicationContext(final Context applicationContext) {
		// Storing the context's application context avoids holding an Activity; a null argument
		// throws NullPointerException.
		this.applicationContext = applicationContext.getApplicationContext();
	}
}

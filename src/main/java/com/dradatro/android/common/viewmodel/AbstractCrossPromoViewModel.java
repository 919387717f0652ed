/*
 * Abstract view model that publishes bindable text, icon and flag values for two "pro" and four
 * "lite" promotion slots plus two title rows, and routes slot clicks to subclass hooks. initialize
 * asks the subclass for each slot's CrossPromoAppInfo in turn and writes the resolved description
 * string and image id into that slot's observables. The Command fields are the click entry points
 * a bound layout invokes, and each delegates to the matching abstract onXClicked method.
 */
package com.dradatro.android.common.viewmodel;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.dradatro.android.common.AppResources;

import gueei.binding.Command;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.IntegerObservable;
import gueei.binding.observables.StringObservable;

/**
 * Abstract Cross Promotion ViewModel.
 * 
 */
public abstract class AbstractCrossPromoViewModel {

	/**
	 * Pairs a string resource id with an image resource id; url and identifier are null unless the
	 * four-argument constructor is used, and initialize reads only the two ids.
	 */
	public static class CrossPromoAppInfo {

		public int descriptionResource;
		public int imageResource;
		public String url;
		public String identifier;

		public CrossPromoAppInfo(int descriptionResource, int imageResource) {
			this.descriptionResource = descriptionResource;
			this.imageResource = imageResource;
		}

		public CrossPromoAppInfo(int descriptionResource, int imageResource, String url, String identifier) {
			// Chaining keeps the two resource ids assigned in one place.
			this(descriptionResource, imageResource);

			this.url = url;
			this.identifier = identifier;
		}
	}

	/**
	 * These observables stay at their defaults until initialize fills the matching slot.
	 */
	public StringObservable descriptionPro1 = new StringObservable();
	public StringObservable descriptionPro2 = new StringObservable();

	public StringObservable descriptionLite1 = new StringObservable();
	public StringObservable descriptionLite2 = new StringObservable();
	public StringObservable descriptionLite3 = new StringObservable();
	public StringObservable descriptionLite4 = new StringObservable();

	public IntegerObservable iconPro1 = new IntegerObservable();
	public IntegerObservable iconPro2 = new IntegerObservable();

	public IntegerObservable iconLite1 = new IntegerObservable();
	public IntegerObservable iconLite2 = new IntegerObservable();
	public IntegerObservable iconLite3 = new IntegerObservable();
	public IntegerObservable iconLite4 = new IntegerObservable();

	public StringObservable titleRow1 = new StringObservable();
	public StringObservable titleRow2 = new StringObservable();

	/**
	 * Set to true by initialize, whether or not any slot was filled.
	 */
	public BooleanObservable showTitleRow2 = new BooleanObservable();

	/**
	 * Calls the six getters once each, in the order Pro1, Pro2, Lite1 to Lite4; context must be
	 * non-null, and Resources.getString throws Resources.NotFoundException for an id it cannot
	 * resolve, which aborts the remaining steps.
	 */
	public void initialize(final Context context) {
		final Resources resources = context.getResources();
		// One variable is reused for every slot, so each null check applies only to the value just
		// fetched.
		CrossPromoAppInfo cpai = null;

		cpai = getPro1AppInfo();
		// A null info skips the slot and keeps whatever its observables held before, so a second
		// call does not clear slots that now return null.
		if (cpai != null) {
			descriptionPro1.set(resources.getString(cpai.descriptionResource));
			iconPro1.set(cpai.imageResource);
		}

		cpai = getPro2AppInfo();
		if (cpai != null) {
			descriptionPro2.set(resources.getString(cpai.descriptionResource));
			iconPro2.set(cpai.imageResource);
		}

		cpai = getLite1AppInfo();
		if (cpai != null) {
			descriptionLite1.set(resources.getString(cpai.descriptionResource));
			iconLite1.set(cpai.imageResource);
		}

		cpai = getLite2AppInfo();
		if (cpai != null) {
			descriptionLite2.set(resources.getString(cpai.descriptionResource));
			iconLite2.set(cpai.imageResource);
		}

		cpai = getLite3AppInfo();
		if (cpai != null) {
			descriptionLite3.set(resources.getString(cpai.descriptionResource));
			iconLite3.set(cpai.imageResource);
		}

		cpai = getLite4AppInfo();
		if (cpai != null) {
			descriptionLite4.set(resources.getString(cpai.descriptionResource));
			iconLite4.set(cpai.imageResource);
		}

		// The titles come from shared AppResources ids and do not depend on the subclass getters.
		titleRow1.set(resources.getString(AppResources.StringResources.crossPromoTitleRow1));
		titleRow2.set(resources.getString(AppResources.StringResources.crossPromoTitleRow2));

		showTitleRow2.set(true);
	}

	/**
	 * The view and args passed by the binding are ignored, and the same applies to the other five
	 * commands.
	 */
	public Command pro1 = new Command() {

		@Override
		public void Invoke(final View view, final Object... args) {
			onPro1Clicked();
		}
	};

	public Command pro2 = new Command() {

		@Override
		public void Invoke(final View view, final Object... args) {
			onPro2Clicked();
		}
	};

	public Command lite1 = new Command() {

		@Override
		public void Invoke(final View view, final Object... args) {
			onLite1Clicked();
		}
	};

	public Command lite2 = new Command() {

		@Override
		public void Invoke(final View view, final Object... args) {
			onLite2Clicked();
		}
	};

	public Command lite3 = new Command() {

		@Override
		public void Invoke(final View view, final Object... args) {
			onLite3Clicked();
		}
	};

	public Command lite4 = new Command() {

		@Override
		public void Invoke(final View view, final Object... args) {
			onLite4Clicked();
		}
	};

	/**
	 * Called when Pro1 was clicked
	 */
	public abstract void onPro1Clicked();

	/**
	 * Called when Pro2 was clicked
	 */
	public abstract void onPro2Clicked();

	/**
	 * Called when Lite1 was clicked
	 */
	public abstract void onLite1Clicked();

	/**
	 * Called when Lite2 was clicked
	 */
	public abstract void onLite2Clicked();

	/**
	 * Called when Lite3 was clicked
	 */
	public abstract void onLite3Clicked();

	/**
	 * Called when Lite4 was clicked
	 */
	public abstract void onLite4Clicked();

	/**
	 * @return AppInfo for Pro1 cross promo
	 */
	public abstract CrossPromoAppInfo getPro1AppInfo();

	/**
	 * @return AppInfo for Pro2 cross promo
	 */
	public abstract CrossPromoAppInfo getPro2AppInfo();

	/***
	 * @return AppInfo for Lite1 cross promo
	 */
	public abstract CrossPromoAppInfo getLite1AppInfo();

	/**
	 * @return AppInfo for Lite2 cross promo
	 */
	public abstract CrossPromoAppInfo getLite2AppInfo();

	/**
	 * @return AppInfo for Lite3 cross promo
	 */
	public abstract CrossPromoAppInfo getLite3AppInfo();

	/**
	 * @return AppInfo for Lite4 cross promo
	 */
	public abstract CrossPromoAppInfo getLite4AppInfo();
}

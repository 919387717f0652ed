package com.dradatro.android.common.compuware;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.webservice.WebServiceInterceptor;

public abstract class CompuwareLog {

	/**
	 * Call this method at the entrance of a method for measurement of execution times. You have the ability to name your timers
	 * hierarchically, for example "ClassName.method". Therefore you can easily differentiate between overloaded methods.
	 * 
	 * @param methodName
	 *            Name of the method for tracking in the compuware data.
	 */
	public static void enterAction(String methodName) {
		if (isTrackingEnabled())
			ApplicationStatus.getInstance().getProjectConfiguration().getInterceptor().enterAction(methodName);
	}

	/**
	 * At the end of a method, call this function. The name has to be the same as the one of the enterAction call.
	 * 
	 * @param methodName
	 *            Name of the method for tracking in the compuware data.
	 */
	public static void leaveAction(String methodName) {
		if (isTrackingEnabled())
			ApplicationStatus.getInstance().getProjectConfiguration().getInterceptor().leaveAction(methodName);
	}

	/**
	 * This method allows you to record application specific events.
	 * 
	 * <p>
	 * <i>Don't use this method in performance relevant locations. For example:</i> Don't call this function repetitively in big
	 * loops or so.
	 * </p>
	 * 
	 * @param eventName
	 *            Name of the event you want to report.
	 * @param events
	 *            The parameters reported with the event; parameters without name or value are skipped.
	 */
	public static void reportEvent(String eventName, WebServiceInterceptor.EventParameter... events) {
		if (isTrackingEnabled())
			ApplicationStatus.getInstance().getProjectConfiguration().getInterceptor().reportEvent(eventName, events);
	}

	public static void reportError(String message, Throwable throwable) {
		if (isTrackingEnabled())
			ApplicationStatus.getInstance().getProjectConfiguration().getInterceptor().reportError(message, throwable);
	}

	private synchronized static boolean isTrackingEnabled() {
		return ApplicationStatus.getInstance().getProjectConfiguration().isCompuwareTrackingEnabled();
	}
}

/*
 * Exports a route to KML in the background. doInBackground passes its RouteViewModel array to
 * exportRoute, which uses only the first route. It names the file after that route's internal id
 * and splits the route's GPS trace into segments. It then hands the trace and segments to
 * KmlExporter. The task yields a Boolean that is false on any exception.
 */
package com.dradatro.android.util;

import android.support.v4.app.FragmentActivity;

import com.dradatro.android.activities.statistics.SessionStatisticsActivity;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.routes.RouteSplitter;
import com.dradatro.android.util.kml.KmlExporter;
import com.dradatro.android.viewmodel.RouteViewModel;

/**
 * Handles the background processing for the KML export of a route.
 */
public final class RouteKmlExportTask extends EarthTourTask {

	private FragmentActivity activity;

	public RouteKmlExportTask(final SessionStatisticsActivity activity) {

		super(activity);
		this.activity = activity;

	}

	@Override
	final FragmentActivity getActivity() {
		return activity;
	}

	@Override
	protected final Object doInBackground(final Object[] params) {

		// A params array of another type throws here, outside exportRoute's catch.
		return exportRoute((RouteViewModel[]) params);

	}

	private Boolean exportRoute(final RouteViewModel... routes) {

		Boolean success = true;

		try {

			// export route
			final RouteViewModel route = routes[0];
			final String fileName = "route-" + route.getInternalId() + ".kml";

			setKmlFileName(fileName);

			// do track splitting
			final KmlDocument kmlDocument = new KmlDocument();
			// The split distance is 1000 for metric users and 1609 otherwise.
			final int speedDrapeSplitDistance = (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) ? 1000 : 1609;
			final RouteSplitter routeSplitter = new RouteSplitter(kmlDocument, speedDrapeSplitDistance);
			routeSplitter.splitIntoSegments(route.getGpsTrace());

			// An empty routes array or any failure above lands in the catch and returns false.
			success = KmlExporter.exportFlightTour(activity, "Route", "", 10,
					getKmlFile(), route.getGpsTrace(), kmlDocument.items);

		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}

		return success;
	}

}

/*
 * Turns a planned route or a recorded session into a KML document with an animated camera tour,
 * then writes it to a file. Each public static export creates its own exporter and calls
 * createDocument to build the root object with shared styles. It then fills one time-stamped track
 * placemark, a play list of FlyTo camera steps and numbered distance markers, and finally calls
 * writeToFile to serialize the tree as UTF-8 XML. The route export invents evenly spaced times per
 * split, while the session export uses recorded run times offset from the first point's system
 * timestamp. Both return false when writing fails, and the session export also returns false up
 * front when it has fewer than three GPS points.
 */
package com.dradatro.android.util.kml;

import android.content.Context;
import android.location.Location;
import android.util.Xml;

import com.dradatro.android.common.util.Logger;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.DradatroGeoPoint;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.remoteControl.R;
import com.dradatro.android.routes.RouteGpsData;
import com.dradatro.android.routes.RouteSplitItem;
import com.dradatro.android.util.LinkUtil;
import com.dradatro.android.util.LocationUtil;
import com.dradatro.android.util.SplitCalculator;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.util.kml.data.AnimatedUpdate;
import com.dradatro.android.util.kml.data.Change;
import com.dradatro.android.util.kml.data.Coordinate;
import com.dradatro.android.util.kml.data.Document;
import com.dradatro.android.util.kml.data.FlyTo;
import com.dradatro.android.util.kml.data.IconStyle;
import com.dradatro.android.util.kml.data.Kml;
import com.dradatro.android.util.kml.data.LineStyle;
import com.dradatro.android.util.kml.data.LookAt;
import com.dradatro.android.util.kml.data.MultiTrack;
import com.dradatro.android.util.kml.data.Placemark;
import com.dradatro.android.util.kml.data.Point;
import com.dradatro.android.util.kml.data.Style;
import com.dradatro.android.util.kml.data.TimeSpan;
import com.dradatro.android.util.kml.data.Tour;
import com.dradatro.android.util.kml.data.Track;
import com.dradatro.android.util.kml.data.Update;
import com.dradatro.android.util.kml.data.Wait;
import com.dradatro.android.util.kml.data.When;
import com.dradatro.android.viewmodel.DradatroSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlSerializer;

public final class KmlExporter {

    /**
     * Root of the object tree that writeToFile serializes. It stays null until createDocument
     * assigns it, so that call must come before any access to kml.document.
     */
    private Kml kml;

    /**
     * Formats epoch milliseconds as KML timestamps. The Z is a literal, so it is only correct
     * because the block below pins the formatter to UTC. Each exporter owns its own formatter, so
     * separate exports never share SimpleDateFormat state.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    {
        // Without this the device time zone would be used, and every When and TimeSpan would be
        // shifted while still ending in Z.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Builds a fly-over tour of a planned route, where l marks each split's end as an index into
     * gpsTrace. Every split gets 180000 ms of made-up time spread evenly over its points, so a
     * 300-point split advances 600 ms per point. A camera step is added about every 10000 ms of
     * that time, and a marker is placed at every split end except the last.
     */
    public static boolean exportFlightTour(Context context, String name, String description, int iconId, File filePath, List<RouteGpsData> gpsTrace, List<RouteSplitItem> l){
        DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
        // The metric flag only chooses the split marker label, km or miles.
        boolean usePaceInstead = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();

        KmlExporter kmlExporter = new KmlExporter();
        kmlExporter.createDocument(name, description);

        // Every FlyTo and Wait below is appended to this tour's play list in the order the points
        // are visited, which is the playback order.
        kmlExporter.kml.document.tour = new Tour("flight");

        // lastLatLon stays null until the first camera step, and that null is what marks a step as
        // the first. timestampFrom is fixed at that moment and becomes the start of every later
        // camera time span.
        Location lastLatLon = null;
        String timestampFrom = "";
        float lastDegrees = 0f;

        // One placemark holds the whole path as a single track. It refers to the track style from
        // createDocument through #track, and clampToGround keeps the line on the terrain.
        Placemark track = new Placemark("tour", "", "", "#track");
        track.multiTrack = new MultiTrack("clampToGround");
        Track track_ = new Track();
        track.multiTrack.tracks.add(track_);
        kmlExporter.kml.document.placemarks.add(track);

        // End of visibility for all split markers: one split length past the last split. For
        // example, 3 splits give 180000 * 4 = 720000 ms on the made-up timeline.
        String timestampTo = kmlExporter.dateFormat.format(180000 * (l.size() + 1));

        // Made-up elapsed time in ms for the current point. It starts at 0, so the timestamps
        // begin at the epoch.
        long duration = 0;
        int stepSize = 10 * 1000; // one screen shot every 10 seconds
        // Threshold for the next camera step. Starting it at stepSize, together with the +10000
        // test below, makes the first step fire as soon as duration exceeds 0, which is at the
        // second point.
        int currentNextScreenshot = stepSize;
        // startIndex carries over between splits, so each GPS point is visited exactly once.
        // endIndex is exclusive.
        int startIndex = 0;
        int endIndex = 0;

        for(int i=0; i<l.size(); i++) {
            RouteSplitItem sio = l.get(i);
            // The last split always runs to the end of the trace, whatever index it stores.
            if (i==l.size()-1){
                endIndex = gpsTrace.size();
            }else{
                endIndex = sio.getGpsTraceIndex();
            }

            // The division is done in integers before the float conversion, so 180000 over 7
            // points gives 25714, not 25714.29. Taking the max with 1 avoids dividing by zero when
            // a split holds no points.
            float stepTimeDiff = 180000 / Math.max(1, endIndex-startIndex);
            for(; startIndex < endIndex; startIndex++){
                RouteGpsData gpsPoint = gpsTrace.get(startIndex);
                Location currLatLon = LocationUtil.toLocation(gpsPoint);

                String timestamp =  kmlExporter.dateFormat.format(duration);
                When when = new When(timestamp);

                Coordinate coord = new Coordinate(gpsPoint.getLongitude(), gpsPoint.getLatitude(), gpsPoint.getAltitude());
                track_.data.add(coord);
                // The track data alternates coordinate and time entries, one pair per point, in
                // trace order.
                track_.data.add(when);

                // On every fifth point, if a point 8 ahead exists, the heading is reset to the
                // bearing from the last camera position to that point. This keeps the view
                // pointing along the coming path rather than at the next single step.
                if (startIndex >0 && startIndex%5 == 0 && startIndex+8<gpsTrace.size()){
                    lastDegrees = lastLatLon.bearingTo(LocationUtil.toLocation(gpsTrace.get(startIndex+8)));
                }

                // are we over the next screenshot limit?
                if ((duration + 10000 > currentNextScreenshot) || startIndex == gpsTrace.size()-1){
                    // Only the first camera step takes this branch. It fixes the span start and
                    // seeds the heading from the bearing to the following point, with the index
                    // clamped to the last one.
                    if (lastLatLon==null){
                        timestampFrom = kmlExporter.dateFormat.format(duration);
                        Location nextLocation = LocationUtil.toLocation(gpsTrace.get(Math.min(startIndex+1, gpsTrace.size()-1)));
                        float angle = currLatLon.bearingTo(nextLocation);
                        // The first heading blends 30% of the bearing to the next point with the
                        // previous value. Starting from 0, a bearing of 90 gives 27. The last
                        // point has no following point and reads itself.
                        lastDegrees = (angle * 0.3f + lastDegrees * 0.7f) % 360;
                    }

                    // The heading used here changes only at the first-step blend and at the
                    // every-fifth-point resets above, so consecutive camera steps can share it.
                    LookAt la = new LookAt((float) currLatLon.getLongitude(), (float) currLatLon.getLatitude(), lastDegrees, 45, 300, "relativeToGround");

                    // The span runs from the first camera step to the current point, so the viewer
                    // draws the track from its start up to where the camera is.
                    TimeSpan timeSpan = new TimeSpan(timestampFrom, when.when);
                    la.time = timeSpan;

                    FlyTo ft = new FlyTo();
                    // Each move takes 1 second in smooth mode, so playback lasts about one second
                    // per camera step plus the waits.
                    ft.duration = 1.0f;
                    ft.flyToMode = "smooth";
                    ft.lookAt = la;
                    kmlExporter.kml.document.tour.playList.items.add(ft);

                    // The first camera step falls on index 1 (see currentNextScreenshot), so this
                    // pause of 6 comes right after the opening view.
                    if (startIndex == 1){
                        kmlExporter.kml.document.tour.playList.items.add(new Wait(6.0f));
                    }

                    lastLatLon = currLatLon;
                    // The threshold advances one step per fire rather than jumping to duration. A
                    // split with only 3 points advances 60000 ms per point, so it fires at every
                    // point until the threshold catches up.
                    currentNextScreenshot += stepSize;
                }

                // duration is advanced after the point is written, so the route's first point sits
                // at 0 and each split starts where the previous one ended.
                duration += stepTimeDiff;
            }

            // The final split ends at the route's finish, so it gets no marker.
            if (i != l.size() - 1) {
                String splitUnit = usePaceInstead ? context.getString(R.string.km_short) : context.getString(R.string.miles_short);
                // Markers are numbered from 1: the second split end is titled 2 followed by the
                // short km or miles label.
                Placemark marker = new Placemark("marker-" + (i + 1), String.format("%d %s", i + 1, splitUnit), null, "#marker");

                marker.point = new Point(sio.coordinate.getLatitude(), sio.coordinate.getLongitude());
                // The marker appears once the made-up time reaches the end of this split and stays
                // visible until timestampTo.
                marker.time = new TimeSpan(kmlExporter.dateFormat.format(duration), timestampTo);
                kmlExporter.kml.document.placemarks.add(marker);
            }

            startIndex = endIndex;
        }

        // Returns the writeToFile result, which is false on any serialization or I/O exception.
        return kmlExporter.writeToFile(filePath);

    }


    /**
     * Builds a replay tour of a recorded session with real timing: each point is stamped at the
     * first point's system timestamp plus its run time. radius sets the camera step interval in
     * seconds of run time, and zoom is passed to every LookAt. Distance markers come from the
     * splits computed below.
     */
    public static boolean exportSessionTour(Context context, String name, String description, final File filePath, SessionData sessionData, float radius, int zoom, boolean reportCard, String goProText) {

        // A missing trace, or one with fewer than three points, returns false without writing a
        // file.
        if (sessionData.gpsTrace == null || sessionData.gpsTrace.size() < 3) return false;

        User user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
        boolean usePaceInstead = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();

        KmlExporter kmlExporter = new KmlExporter();
        kmlExporter.createDocument(name, description);

        SplitTableViewModel splitTableViewModel = new SplitTableViewModel(false);

        // Split length in metres: 1000 for metric, otherwise 1609.344, which is one mile.
        float paceOffset = (1000f * (usePaceInstead ? 1f : 1.609344f));
        SplitCalculator splitCalculator = new SplitCalculator(splitTableViewModel, paceOffset, paceOffset, sessionData.summary.getSportType());
        // Fills splitTableViewModel with the default splits over the trace. createDistanceMarkers
        // later reads its itemsDistance list, so this must run before that call.
        SplitCalculator.calculateDefaultSplits(splitTableViewModel, sessionData.gpsTrace, paceOffset, 0f, sessionData.summary.getSportType());

        // The cast applies to radius before the multiplication, so a radius of 2.7 gives 2000 ms.
        // A radius below 1 gives 0, and then a camera step is added at every point whose run time
        // is above 0.
        int stepSize = (int)radius * 1000; // one camera update every 'radius' seconds of run time

        kmlExporter.kml.document.tour = new Tour("flight");

        // The same HTML balloon text is attached to both the Start and End placemarks.
        String descr = buildDescription(context, user, sessionData);

        Location lastLatLon = null;
        String timestampFrom = "";
        float lastDegrees = 0f;
        // Works like currentNextScreenshot in the route export. With the + stepSize test below,
        // the first camera step fires at the first point whose run time exceeds 0.
        int distChange = stepSize; // first screenshot is after one screenshot step
        // Position in altitudeTrace. It only moves forward, so the whole session scans
        // altitudeTrace once.
        int altIndex = 0;

        Placemark track = new Placemark("tour", "", "", "#track");
        track.multiTrack = new MultiTrack("clampToGround");
        Track track_ = new Track();
        track.multiTrack.tracks.add(track_);
        kmlExporter.kml.document.placemarks.add(track);

        // Run times are offsets from this timestamp, so all track and marker times are absolute
        // wall-clock times in UTC.
        long referenceTime = sessionData.gpsTrace.get(0).getSystemTimestamp();

        for (int i = 0; i < sessionData.gpsTrace.size(); i++) {
            final SessionGpsData loc = sessionData.gpsTrace.get(i);

            Location currLatLon = LocationUtil.toLocation(loc);

            String timestamp =  kmlExporter.dateFormat.format(referenceTime + loc.getRunTime());
            When when = new When(timestamp);

            Coordinate coord = new Coordinate(loc.getLongitude(), loc.getLatitude(), loc.getAltitude());
            track_.data.add(coord);
            track_.data.add(when);

            // Same heading reset as in the route export, but looking 15 points ahead. The
            // lastLatLon check means no reset happens before the first camera step.
            if (i >0 && lastLatLon != null && i%5 == 0 && i+15<sessionData.gpsTrace.size()){
                lastDegrees = lastLatLon.bearingTo(LocationUtil.toLocation(sessionData.gpsTrace.get(i+15)));
            }

            // are we over the next camera refresh limit?
            if ((loc.getRunTime() + stepSize > distChange) || i == sessionData.gpsTrace.size()-1){
                // First camera step only: fixes the span start and seeds the heading with 20% of
                // the bearing to the next point. A bearing of 90 from a starting value of 0 gives
                // 18.
                if (lastLatLon==null){
                    timestampFrom = kmlExporter.dateFormat.format(referenceTime + loc.getRunTime());
                    Location nextLocation = LocationUtil.toLocation(sessionData.gpsTrace.get(i+1));
                    float angle = currLatLon.bearingTo(nextLocation);
                    lastDegrees = (angle * 0.2f + lastDegrees * 0.8f) % 360;
                }

                // zoom is passed in the position where the route export uses a fixed 300.
                LookAt la = new LookAt((float) currLatLon.getLongitude(), (float) currLatLon.getLatitude(), lastDegrees, 45, zoom, "relativeToGround");

                TimeSpan timeSpan = new TimeSpan(timestampFrom, when.when);
                la.time = timeSpan;

                FlyTo ft = new FlyTo();
                ft.duration = 1.0f;
                ft.flyToMode = "smooth";
                ft.lookAt = la;
                kmlExporter.kml.document.tour.playList.items.add(ft);

                // Adds a pause of 6 after the camera step, but only when that step falls on index
                // 1.
                if (i == 1){
                    kmlExporter.kml.document.tour.playList.items.add(new Wait(6.0f));
                }

                // calculate new elevation/slope at this point in the rundown
                if (sessionData.altitudeTrace != null && !sessionData.altitudeTrace.isEmpty()) {
                    // Picks the first altitude sample stamped at or after this GPS point, or the
                    // last sample if all are earlier. Samples at 100, 200 and 300 with a point at
                    // 250 give the sample at 300. With no altitude trace, gain and loss are taken
                    // from the GPS point itself.
                    AltitudeData data = null;
                    while (altIndex < sessionData.altitudeTrace.size() - 1) {
                       if (sessionData.altitudeTrace.get(altIndex).getTimestamp() < loc.getSystemTimestamp()) {
                            altIndex++;
                        } else break;
                    }
                    data = sessionData.altitudeTrace.get(altIndex);
                    float eleGain = data.getElevationGain();
                    float eleLoss = data.getElevationLoss();
                } else {
                    float eleGain = loc.getElevationGain();
                    float eleLoss = loc.getElevationLoss();
                }

                // Set after the first-step check, so later steps skip that branch.
                lastLatLon = currLatLon;

                // Advances one interval per step. If points are spaced wider than stepSize, steps
                // fire at each point until distChange catches up.
                distChange += stepSize;
            }

            // GoPro
            if (false) {
                SplitItem si = null;

                if (loc.getSystemTimestamp() >= si.overallDuration + referenceTime) {
                    Placemark marker = new Placemark("gopro");
                    marker.balloonVisibility = 1;

                    AnimatedUpdate au = new AnimatedUpdate();
                    au.duration = 0.0f;
                    au.update = new Update();
                    au.update.change = new Change();
                    au.update.change.changePlaceMark = marker;

                    kmlExporter.kml.document.tour.playList.items.add(au);
                    break;
                }
            }
        }

        // ending
        kmlExporter.kml.document.tour.playList.items.add(new Wait(5.0f));

        // GoPro
        if (false) {
            SplitItem si = null;

            Placemark marker = new Placemark("gopro", context.getString(com.dradatro.android.mountainbike.lite.R.string.go_pro),
                    "<html><head><style>BODY {color:white; padding:30px 15px; background-color:#111111;}" +
                            "h1 {font-weight:bold; font-size:20px; border-bottom:3px solid #565656;} table { border-collapse:collapse; width:100%;}" +
                            "table tr td {font-size:16px;border-bottom:1px solid #333;padding:10px}" +
                            "a { display:inline-block; margin:10px; padding:5px; font-size:24px; background-color:white; color:black; text-decoration:none; }</style><body><h1>" + context.getString(com.dradatro.android.mountainbike.lite.R.string.go_pro) + "</h1>" +
                            goProText.replace("\n", "<br />") +
                            "<br /><a href=\"" + LinkUtil.getLink(context, "earth_view_playback") + "\">" + context.getString(com.dradatro.android.mountainbike.lite.R.string.go_pro) + "</a>", "#marker");

            DradatroGeoPoint goProLatLon = si.getReferenceLocation();
            marker.point = new Point((float) goProLatLon.getLatitudeE6() / 1E6f, (float) goProLatLon.getLongitudeE6() / 1E6f);
            kmlExporter.kml.document.placemarks.add(marker);
        }

        // Start, End, Markers
        SessionGpsData firstLatLon = sessionData.gpsTrace.get(0);
        // Start pin at the first recorded point, drawn with the start style and carrying the
        // session description.
        Placemark firstLocation = new Placemark(null, "Start", descr, "#start");
        firstLocation.point = new Point(firstLatLon.getLatitude(), firstLatLon.getLongitude());
        firstLocation.point.id = "arrowPoint";

        Placemark location = new Placemark(null, name, descr, "#arrow");
        location.point = new Point(firstLatLon.getLatitude(), firstLatLon.getLongitude());
        location.point.id = "arrowPoint";

        SessionGpsData lastLatLonSession = sessionData.gpsTrace.get(sessionData.gpsTrace.size()-1);
        // End pin at the last recorded point, drawn with the end style.
        Placemark lastLocation = new Placemark(null, "End", descr, "#end");
        lastLocation.point = new Point(lastLatLonSession.getLatitude(), lastLatLonSession.getLongitude());
        lastLocation.point.id = "endPoint";

        // These pins and the markers are added after the track placemark, so they follow it in the
        // written document.
        kmlExporter.kml.document.placemarks.add(firstLocation);
        kmlExporter.kml.document.placemarks.add(lastLocation);
        // Adds one numbered marker per distance split computed by calculateDefaultSplits above.
        kmlExporter.kml.document.placemarks.addAll(kmlExporter.createDistanceMarkers(context, sessionData, splitTableViewModel));

        return kmlExporter.writeToFile(filePath);

    }

    /**
     * Builds one numbered placemark per entry in splitTableViewModel.itemsDistance, placed at the
     * split's reference location and shown from the split's elapsed time onward. An empty split
     * list gives an empty result. The unit label follows the metric setting read here, not a
     * passed-in value.
     */
    private List<Placemark> createDistanceMarkers(Context context, SessionData sessionData, SplitTableViewModel splitTableViewModel){

        List<SessionGpsData> gpsTrace = sessionData.gpsTrace;
        List<Placemark> ret = new ArrayList<Placemark>();

        DradatroSettingsViewModel rsvm = DradatroViewModel.getInstance().getSettingsViewModel();

        // Every marker stays visible until 5000 ms after the last GPS timestamp.
        String timestampTo = dateFormat.format(gpsTrace.get(gpsTrace.size() - 1).getSystemTimestamp() + 5000);

        // Numbering starts at 1 and follows the list order.
        int i = 1;
        long timeFrom = gpsTrace.get(0).getSystemTimestamp();
        String splitUnit = rsvm.getUserSettings().isMetric() ? context.getString(R.string.km_short) : context.getString(R.string.miles_short);

        for (SplitItem sie : splitTableViewModel.itemsDistance) {
            Placemark marker = new Placemark("marker-" + i, String.format("%d %s", i, splitUnit), null, "#marker");

            DradatroGeoPoint latLonGeoPoint = sie.getReferenceLocation();
            // Reference locations are stored in millionths of a degree, so 47123456 becomes
            // 47.123456.
            marker.point = new Point((float) latLonGeoPoint.getLatitudeE6() / 1E6f, (float) latLonGeoPoint.getLongitudeE6() / 1E6f);

            // overallDuration is truncated to whole ms and added to the session start, the same
            // time base the track uses.
            long sietime = (long) sie.overallDuration;
            String timestamp = dateFormat.format(timeFrom + sietime);
            marker.time = new TimeSpan(timestamp, timestampTo);

            ret.add(marker);

            i++;
        }

        return ret;
    }

    /**
     * Returns an HTML page used as the balloon text of the Start and End placemarks. It has a
     * dark-themed heading, the formatted start time, and a table of distance, duration, pace,
     * speed, elevation gain and loss, and average heart rate. Units are chosen by the metric
     * setting.
     */
    private static String buildDescription(Context context, User user, SessionData sessionData) {

        boolean isMetric = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();

        StringBuilder descr = new StringBuilder();
        descr.append("<html><head><style>BODY {color:white; padding:30px 15px; background-color:#111111;}" +
                "h1 {font-weight:bold; font-size:20px; border-bottom:3px solid #565656;} table { border-collapse:collapse; width:100%;}" +
                "table tr td {font-size:16px;border-bottom:1px solid #333;padding:10px}</style><body>");

        // The heading falls back to the info label when the first name is null.
        descr.append("<h1>").append(user.firstName.get() != null ? user.firstName.get() : context.getString(com.dradatro.android.mountainbike.lite.R.string.info)).append("</h1><table>");

        // If the start time fails to format, it is left out and the rest of the description is
        // still built.
        try {
            final String startDateFormatted = WorkoutResourceMapper.formatDateTime(context, sessionData.summary.getStartTime());
            descr.append("<p>").append(startDateFormatted).append("</p>");
        } catch (Exception e){
            // no valid date
        }

        // Each row pairs a localized label with a formatted summary value and its unit.
        descr
                // distance
                .append("<tr><td>").append(context.getString(com.dradatro.android.mountainbike.lite.R.string.distance)).append("</td>")
                .append("<td>").append(WorkoutResourceMapper.formatDistance(sessionData.summary.getDistance())).append(" ").append(isMetric ? context.getString(R.string.km_short) : context.getString(R.string.miles_short)).append("</td>")
                .append("</tr>")
                // duration
                .append("<tr><td>").append(context.getString(com.dradatro.android.mountainbike.lite.R.string.duration)).append("</td>")
                .append("<td>").append(WorkoutResourceMapper.formatDuration(sessionData.summary.getDuration(), true)).append("</td>")
                .append("</tr>")
                // pace, speed
                .append("<tr><td>").append(context.getString(com.dradatro.android.mountainbike.lite.R.string.avg_pace)).append("</td>")
                .append("<td>").append(WorkoutResourceMapper.formatPace(sessionData.summary.getAvgPace())).append(" ").append(isMetric ? context.getString(com.dradatro.android.mountainbike.lite.R.string.pace_metric) : context.getString(com.dradatro.android.mountainbike.lite.R.string.pace_imperial)).append("</td>")
                .append("</tr>")
                .append("<tr><td>").append(context.getString(com.dradatro.android.mountainbike.lite.R.string.avg_speed)).append("</td>")
                .append("<td>").append(WorkoutResourceMapper.formatSpeed(sessionData.summary.getAvgSpeed())).append(" ").append(isMetric ? context.getString(R.string.kph) : context.getString(R.string.mph)).append("</td>")
                .append("</tr>")
                // elevation gain, elevation loss
                .append("<tr><td>").append(context.getString(com.dradatro.android.mountainbike.lite.R.string.elevation_gain)).append("</td>")
                .append("<td>").append(WorkoutResourceMapper.formatElevation(sessionData.summary.getElevationGain())).append(" ").append(isMetric ? context.getString(R.string.meter_short) : context.getString(R.string.feet_short)).append("</td>")
                .append("</tr>")
                .append("<tr><td>").append(context.getString(com.dradatro.android.mountainbike.lite.R.string.elevation_loss)).append("</td>")
                .append("<td>").append(WorkoutResourceMapper.formatElevation(sessionData.summary.getElevationLoss())).append(" ").append(isMetric ? context.getString(R.string.meter_short) : context.getString(R.string.feet_short)).append("</td>")
                .append("</tr>")
                // pulse avg only
                .append("<tr><td>").append(context.getString(com.dradatro.android.mountainbike.lite.R.string.heartrate_avg)).append("</td>")
                .append("<td>").append(WorkoutResourceMapper.formatHeartRate(sessionData.summary.getAvgHeartRate())).append(" ").append(context.getString(R.string.bpm)).append("</td>")
                .append("</tr>");

        descr.append("</table></body></html>");

        return descr.toString();
    }

    /**
     * Creates the root Kml and its Document and registers six styles. Placemarks refer to their
     * ids (track, start, arrow, end, marker, cheering) as #id. This must run before anything
     * touches kml, and calling it again replaces any document built so far.
     */
    private void createDocument(String name, String description) {

        kml = new Kml();
        kml.document = new Document(null, name, description);

        // The track style sets both the path line and an icon, because the multi-track placemark
        // uses #track.
        Style track = new Style();
        track.id = "track";
        track.lineStyle = new LineStyle("7f0000ff", 6);
        track.iconStyle = new IconStyle(1.3f, "http://downloads.example/assets/googleearth/cursor.png");
        kml.document.styles.add(track);

        Style start = new Style();
        start.id = "start";
        start.iconStyle = new IconStyle(1.3f, "http://downloads.example/assets/googleearth/start-pin.png");
        kml.document.styles.add(start);

        Style arrow = new Style();
        arrow.id = "arrow";
        arrow.iconStyle = new IconStyle(1.3f, "http://downloads.example/assets/googleearth/cursor.png");
        // The arrow icon gets its own id so it can be addressed separately from its style.
        arrow.iconStyle.id = "arrowIcon";
        kml.document.styles.add(arrow);

        Style end = new Style();
        end.id = "end";
        end.iconStyle = new IconStyle(1.3f, "http://downloads.example/assets/googleearth/finish-pin1.png");
        kml.document.styles.add(end);

        Style marker = new Style();
        marker.id = "marker";
        marker.iconStyle = new IconStyle(1.3f, "http://downloads.example/assets/googleearth/finish-pin2.png");
        kml.document.styles.add(marker);

        Style cheering = new Style();
        cheering.id = "cheering";
        cheering.iconStyle = new IconStyle(1.3f, "http://downloads.example/assets/googleearth/cheering.png");
        kml.document.styles.add(cheering);

    }

    /**
     * Serializes kml to filePath as UTF-8, replacing any existing content, and returns true on
     * success. Any exception, including one from a null kml, is logged and becomes false after the
     * stream is closed.
     */
    private boolean writeToFile(final File filePath) {
        // create XML content from 'kml' object
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(new OutputStreamWriter(fos, "UTF-8"));
            this.kml.serialize(serializer);
            // Pushes the serializer's pending output through the writer before the stream is
            // closed. Closing only fos would not flush the OutputStreamWriter's buffer.
            serializer.flush();
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            Logger.warn("KmlUtil", "Failed to serialize: " + e.getMessage());
            // The stream is also closed on failure. An error from that close is ignored, so false
            // is still returned.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            return false;
        }
    }
}

/*
 * Holds one route's display data: fields copied from a server RouteInfo, per-user counters, flags
 * and timestamps, comma-joined tag strings, and GPS trace lists. fromRouteInfo builds an instance
 * and fills gaps with defaults, while getSortedLocalizedArrayFromTagString later turns those tag
 * strings back into sorted, localized labels. getLatLngTrace derives map points from gpsTrace on
 * first use and caches them. The static-map methods combine the route id with the app's package
 * name and version and pass them to the StaticMapUrls builder.
 */
package com.dradatro.android.viewmodel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import at.dradatro.server.comm.resources.data.routes.RouteInfo;

import com.google.android.gms.maps.model.LatLng;
import com.dradatro.android.data.GradientData;
import com.dradatro.android.routes.RouteGpsData;
import com.dradatro.android.routes.RouteTagStrings;
import com.dradatro.android.util.KmlDocument;
import com.dradatro.android.util.StaticMapUrls;

import java.util.ArrayList;
import java.util.Arrays;

public class RouteViewModel {
    /**
     * Created once per instance and handed out by reference from getSplitTableViewModel, so
     * changes made through the returned object show up here; gradientData works the same way.
     */
    private final KmlDocument splitTableViewModel = new KmlDocument();
    private final GradientData gradientData = new GradientData();
    /**
     * Has no setter and is filled through the list that getGpsTrace returns.
     */
    private final ArrayList<RouteGpsData> gpsTrace = new ArrayList<>();
    /**
     * Cache built from gpsTrace by getLatLngTrace. It is filled only while empty, so points added
     * to gpsTrace after the first call do not appear here.
     */
    private final ArrayList<LatLng> gpsTraceLatLng = new ArrayList<>();

    /**
     * These int fields are stored apart from the boolean flags isBookmarked, isUsed and isOwned,
     * and no method keeps the two in step: setUsed(int) writes used, while setUsed(boolean) writes
     * isUsed.
     */
    private int bookmarked;
    private int used;
    private int owned;

    private long usedAt;
    private long ownedAt;
    private long bookmarkedAt;

    /**
     * Tags are held as comma-joined strings such as "a,b". They stay null until set, and
     * getTagCount reads all five of them directly.
     */
    private String tagsRecommended;
    private String tagsProfile;
    private String tagsFrequented;

    private boolean isBookmarked;
    private boolean isUsed;
    private boolean isOwned;
    private String encodedTrace;

    /**
     * Passing width and height 0 makes the full overload use the builder's default size, with zoom
     * level 5.
     */
    public static String getStaticMapUrl(Context context, String routeId) {
        return getStaticMapUrl(context, routeId, 0, 0, 5);
    }

    public static String getStaticMapUrl(Context context, String routeId, int width, int height, int zoomLevel) {
        // Dots become underscores, so a package "a.b.c" is passed as "a_b_c".
        String appId = context.getApplicationInfo().packageName.replace(".", "_");
        // Stays "" when the package lookup throws. The exception is only printed, so a URL is
        // still built without a version. A null versionName also ends up here, because its
        // NullPointerException is caught by the same handler.
        String appVersion = "";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, PackageManager.GET_META_DATA);
            appVersion = packageInfo.versionName.replace(".", "_");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String color = "F81F44";

        StaticMapUrls.MapUrlBuilder builder = new StaticMapUrls.MapUrlBuilder(routeId, appId, appVersion).zoom(zoomLevel).color(color);

        // Without an explicit size the builder takes its size from the context
        if (width == 0 && height == 0) {
            builder.defaultSize(context);
        } else {
            builder.width(width).height(height);
        }

        return builder.build().toString();
    }

    public String getEncodedTrace() {
        return encodedTrace;
    }

    public void setEncodedTrace(String encodedTrace) {
        this.encodedTrace = encodedTrace;
    }

    private long internalId;
    private String serverRouteId;
    private int userId;
    private String name;
    private String description;
    private int sportTypeId;
    private boolean isPrivate;
    private int distance;
    private int elevationGain;
    private int elevationLoss;
    private long createdAt;
    private long updatedAt;
    private int gpsTraceVersion;
    private int gpsTraceCount;
    private long gpsTraceUpdatedAt;
    private float userRating;
    private int ratingUserCount;
    private float communityRating;
    private int minAltitude;
    private int maxAltitude;
    private float firstLatitude;
    private float firstLongitude;

    private String tagsSurface;

    public String getTagsAdditional() {
        return tagsAdditional;
    }

    public void setTagsAdditional(String tagsAdditional) {
        this.tagsAdditional = tagsAdditional;
    }

    private String tagsAdditional;

    /**
     * Returns null when routeInfo is null or has no latitude or longitude, so callers must check
     * the result. internalId, userId, ratingUserCount and the GPS trace are not filled here.
     */
    public static RouteViewModel fromRouteInfo(RouteInfo routeInfo) {
        RouteViewModel result = null;

        if (routeInfo != null && routeInfo.getLongitude() != null && routeInfo.getLatitude() != null) {
            result = new RouteViewModel();

            // Missing numbers become 0 and missing strings become "", which keeps the getters from
            // returning null for these fields.
            result.setCreatedAt(routeInfo.getCreatedAt() == null ? 0L : routeInfo.getCreatedAt().longValue());
            result.setDescription(routeInfo.getDescription() == null ? "" : routeInfo.getDescription());
            result.setDistance(routeInfo.getDistance() == null ? 0 : routeInfo.getDistance().intValue());
            result.setElevationGain(routeInfo.getElevationGain() == null ? 0 : routeInfo.getElevationGain().intValue());
            result.setElevationLoss(routeInfo.getElevationLoss() == null ? 0 : routeInfo.getElevationLoss().intValue());
            result.setFirstLatitude(routeInfo.getLatitude() == null ? 0.0F : routeInfo.getLatitude().floatValue());
            result.setFirstLongitude(routeInfo.getLongitude() == null ? 0.0F : routeInfo.getLongitude().floatValue());
            result.setIsPrivate(routeInfo.getIsPrivate());
            result.setMaxAltitude(routeInfo.getMaxAlt() == null ? 0 : routeInfo.getMaxAlt().intValue());
            result.setMinAltitude(routeInfo.getMinAlt() == null ? 0 : routeInfo.getMinAlt().intValue());
            result.setName(routeInfo.getName() == null ? "" : routeInfo.getName());
            result.setServerRouteId(routeInfo.getId() == null ? "" : routeInfo.getId());
            // Unlike the other numbers, a missing sport type becomes -1 rather than 0.
            result.setSportTypeId(routeInfo.getSportTypeId() == null ? -1 : routeInfo.getSportTypeId().intValue());

            // Each tag array is joined with commas; a null or empty array becomes "", so all five
            // tag fields are non-null after this method.
            result.setTagsAdditional(joinTags(routeInfo.getAdditionalTagsArray(), ","));
            result.setTagsFrequented(joinTags(routeInfo.getFrequentedTagsArray(), ","));
            result.setTagsProfile(joinTags(routeInfo.getProfileTagsArray(), ","));
            result.setTagsRecommended(joinTags(routeInfo.getRecommendedTagsArray(), ","));
            result.setTagsSurface(joinTags(routeInfo.getSurfaceTagsArray(), ","));
            result.setUpdatedAt(routeInfo.getUpdatedAt() == null ? 0L : routeInfo.getUpdatedAt().longValue());

            // Rating parts are each optional; any part that is absent leaves its field at the
            // default 0.0f.
            if (routeInfo.getRating() != null) {
                if (routeInfo.getRating().getAverage() != null)
                    result.setCommunityRating(routeInfo.getRating().getAverage());
                if (routeInfo.getRating().getOwn() != null)
                    result.setUserRating(routeInfo.getRating().getOwn().intValue());
            }

            // Copied as is, with no null default, unlike the string fields above.
            result.setEncodedTrace(routeInfo.getEncodedTrace());
        }

        return result;
    }

    /**
     * Joins the array, for example ["a","b","c"] into "a,b,c". The loop appends every element but
     * the last, each followed by the separator, and leaves i at length - 1. For a single element
     * the loop is skipped and i stays 0. A null element is appended as the text "null" by string
     * concatenation.
     */
    private static String joinTags(final String[] stringArray, final String separator) {
        if (stringArray == null || stringArray.length == 0)
            return "";

        StringBuilder out = new StringBuilder();
        int i;
        for (i = 0; i < (stringArray.length - 1); i++) {
            out.append(stringArray[i] + separator);
        }
        out.append(stringArray[i]);
        return out.toString();
    }

    /**
     * Adds up the character lengths of the five tag strings, commas included, rather than counting
     * tags: "ab,c" adds 4. All five must be non-null, as fromRouteInfo ensures; otherwise the
     * first null one throws.
     */
    public int getTagCount() {
        int result = 0;

        result += tagsAdditional.length();
        result += tagsFrequented.length();
        result += tagsProfile.length();
        result += tagsRecommended.length();
        result += tagsSurface.length();

        return result;
    }

    /**
     * Splits the string on commas and looks up each tag's string resource in
     * RouteTagStrings.tagStringIds. A tag with no entry becomes "", and sorting places these empty
     * strings first. For example, "x,y" with only x known returns ["", localized x]. Null or empty
     * input returns an empty array.
     */
    public String[] getSortedLocalizedArrayFromTagString(Context context, final String commaSeparatedTagString) {
        String[] localizedTags = new String[0];
        if (commaSeparatedTagString != null && commaSeparatedTagString.length() > 0) {
            String[] tags = commaSeparatedTagString.split(",");
            localizedTags = new String[tags.length];
            for (int i = 0; i < tags.length; i++) {
                Integer resId = RouteTagStrings.tagStringIds.get(tags[i]);
                if (resId != null) {
                    localizedTags[i] = context.getResources().getString(resId);
                } else {
                    localizedTags[i] = "";
                }
            }
        }
        // Uses String natural ordering, which compares character codes rather than locale
        // collation rules.
        Arrays.sort(localizedTags);
        return localizedTags;
    }

    /**
     * Uses serverRouteId. This is "" for a route built by fromRouteInfo with no id, and null if
     * the id was never set.
     */
    public String getStaticMapUrl(Context context) {
        return getStaticMapUrl(context, serverRouteId, 0, 0, 5);
    }

    public String getStaticMapUrl(Context context, int width, int height, int zoomLevel) {
        return getStaticMapUrl(context, serverRouteId, width, height, zoomLevel);
    }

    @Override
    public String toString() {
        // Returns the name, so the result is null when no name has been set.
        return getName();
    }

    public long getInternalId() {
        return internalId;
    }

    public void setInternalId(long internalId) {
        this.internalId = internalId;
    }

    public String getServerRouteId() {
        return serverRouteId;
    }

    public void setServerRouteId(String serverRouteId) {
        this.serverRouteId = serverRouteId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSportTypeId() {
        return sportTypeId;
    }

    public void setSportTypeId(int sportTypeId) {
        this.sportTypeId = sportTypeId;
    }

    public boolean getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getElevationGain() {
        return elevationGain;
    }

    public void setElevationGain(int elevationGain) {
        this.elevationGain = elevationGain;
    }

    public int getElevationLoss() {
        return elevationLoss;
    }

    public void setElevationLoss(int elevationLoss) {
        this.elevationLoss = elevationLoss;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Returns the live backing list. Adding to it is how the trace is filled, and getLatLngTrace
     * reads from it.
     */
    public ArrayList<RouteGpsData> getGpsTrace() {
        return gpsTrace;
    }

    public ArrayList<LatLng> getLatLngTrace() {
        // The cache is built only when it is empty. An empty gpsTrace therefore leaves it empty,
        // and the conversion runs again on each later call until points exist.
        if (gpsTraceLatLng.isEmpty()) {
            for (RouteGpsData gpsData : gpsTrace) {
                gpsTraceLatLng.add(new LatLng(gpsData.getLatitude(), gpsData.getLongitude()));
            }
        }
        return gpsTraceLatLng;
    }

    public int getGpsTraceVersion() {
        return gpsTraceVersion;
    }

    public void setGpsTraceVersion(int gpsTraceVersion) {
        this.gpsTraceVersion = gpsTraceVersion;
    }

    public int getGpsTraceCount() {
        return gpsTraceCount;
    }

    public void setGpsTraceCount(int gpsTraceCount) {
        this.gpsTraceCount = gpsTraceCount;
    }

    public long getGpsTraceUpdatedAt() {
        return gpsTraceUpdatedAt;
    }

    public void setGpsTraceUpdatedAt(long gpsTraceUpdatedAt) {
        this.gpsTraceUpdatedAt = gpsTraceUpdatedAt;
    }

    public int getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(int minAltitude) {
        this.minAltitude = minAltitude;
    }

    public int getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(int maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public float getFirstLatitude() {
        return firstLatitude;
    }

    public void setFirstLatitude(float firstLatitude) {
        this.firstLatitude = firstLatitude;
    }

    public float getFirstLongitude() {
        return firstLongitude;
    }

    public void setFirstLongitude(float firstLongitude) {
        this.firstLongitude = firstLongitude;
    }

    public float getUserRating() {
        return userRating;
    }

    public void setUserRating(float userRating) {
        this.userRating = userRating;
    }

    public int getRatingUserCount() {
        return ratingUserCount;
    }

    public void setRatingUserCount(int ratingUserCount) {
        this.ratingUserCount = ratingUserCount;
    }

    public float getCommunityRating() {
        return communityRating;
    }

    public void setCommunityRating(float communityRating) {
        this.communityRating = communityRating;
    }

    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public long getUsedAt() {
        return usedAt;
    }

    public void setUsedAt(long usedAt) {
        this.usedAt = usedAt;
    }

    public int getBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(int bookmarked) {
        this.bookmarked = bookmarked;
    }

    public long getBookmarkedAt() {
        return bookmarkedAt;
    }

    public void setBookmarkedAt(long bookmarkedAt) {
        this.bookmarkedAt = bookmarkedAt;
    }

    public int getOwned() {
        return owned;
    }

    public long getOwnedAt() {
        return ownedAt;
    }

    public void setOwnedAt(long ownedAt) {
        this.ownedAt = ownedAt;
    }

    public String getTagsSurface() {
        return tagsSurface;
    }

    public void setTagsSurface(String tagsSurface) {
        this.tagsSurface = tagsSurface;
    }

    public String getTagsRecommended() {
        return tagsRecommended;
    }

    public void setTagsRecommended(String tagsRecommended) {
        this.tagsRecommended = tagsRecommended;
    }

    public String getTagsProfile() {
        return tagsProfile;
    }

    public void setTagsProfile(String tagsProfile) {
        this.tagsProfile = tagsProfile;
    }

    public String getTagsFrequented() {
        return tagsFrequented;
    }

    public void setTagsFrequented(String tagsFrequented) {
        this.tagsFrequented = tagsFrequented;
    }

    public KmlDocument getSplitTableViewModel() {
        return splitTableViewModel;
    }

    public GradientData getGradientData() {
        return gradientData;
    }

    public boolean getIsBookmarked() {
        return isBookmarked;
    }

    public void setIsBookmarked(boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public void setIsUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public boolean isUsed() {
        return isUsed;
    }

    /**
     * Writes the same boolean as setIsUsed; the int counter used is left untouched.
     */
    public void setUsed(boolean used) {
        isUsed = used;
    }

    public void setIsOwned(boolean isOwned) {
        this.isOwned = isOwned;
    }

    public boolean isOwned() {
        return isOwned;
    }

    /**
     * Sets only the int counter owned. The isOwned flag read by isOwned() changes only through
     * setIsOwned.
     */
    public void setOwned(int owned) {
        this.owned = owned;
    }
}

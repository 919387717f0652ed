/*
 * Serializable description of one share action, identified by a key and pointing at the activity
 * URL taken from a ShareLink. The activity values sent with the share live in a string-keyed
 * parameter map: each typed setter writes one fixed key, and the matching remove method drops it
 * again. Alongside the map the request tracks a link, a title, and the posted and completed flags
 * plus the statistics and map inclusion flags.
 */
package com.dradatro.android.common.sharing.request;

import com.dradatro.android.webservice.link.ShareLink;

import java.io.Serializable;
import java.util.HashMap;

public class ShareRequest implements Serializable
{
    private final String key;
    /**
     * Values stored here are Integer, Long, Float, Boolean or String, all serializable, so the map
     * serializes with the request.
     */
    private final HashMap<String, Object> parameters = new HashMap<String, Object>();
    private boolean posted = false;
    private boolean completed = false;
    private boolean includeStatistics = true;
    private boolean includeMap = true;
    private String link;
    private String activityUrl;
    private String title;
    
    /**
     * The activity must not be null, since its URL is read immediately. The URL is copied into the
     * request, so the ShareLink itself is not stored or serialized.
     */
    public ShareRequest(String key, 
                        ShareLink activity, 
                        boolean isSessionViewModel)
    {
        this.key = key;
        activityUrl = activity.getUrl();
        posted = false;
    }
    
    public final boolean isCompleted()
    {
        return completed;
    }
    
    /**
     * Completion only goes one way: no method shown here resets the flag to false.
     */
    public final void markCompleted(boolean override)
    {
        completed = true;
    }
    
    public final String getKey()
    {
        return key;
    }
    
    /**
     * Returns the live map, not a copy, so callers that modify it change the parameters of this
     * request.
     */
    public final HashMap<String, Object> getParameters()
    {
        return parameters;
    }
    
    public final boolean isPosted()
    {
        return posted;
    }
    
    public final void setPosted(boolean posted)
    {
        this.posted = posted;
    }
    
    public final void setLink(String link)
    {
        this.link = link;
    }
    
    public final String getLink()
    {
        return link;
    }
    
    public final boolean isIncludeStatistics()
    {
        return includeStatistics;
    }
    
    public final boolean isIncludeMap()
    {
        return includeMap;
    }
    
    /**
     * The flag is inverted: passing true turns statistics off and passing false turns them back
     * on.
     */
    public final void disableStatistics(boolean disable)
    {
        includeStatistics = !disable;
    }
    
    /**
     * A null argument still creates the key with a null value. That differs from a missing key,
     * which only the remove methods produce.
     */
    public final void setScheduledTrainingPlanId(Integer scheduledTrainingPlanId)
    {
        parameters.put("scheduledTrainingPlanId", scheduledTrainingPlanId);
    }
    
    public final void setScheduledTrainingActivityId(Integer scheduledTrainingActivityId)
    {
        parameters.put("scheduledTrainingActivityId", scheduledTrainingActivityId);
    }
    
    public final void setSportSessionId(Integer sportSessionId)
    {
        parameters.put("sportSessionId", sportSessionId);
    }
    
    public final void setRouteId(String routeId)
    {
        parameters.put("routeId", routeId);
    }
    
    public final void setMessage(String message)
    {
        parameters.put("message", message);
    }
    
    /**
     * Protected while removeSportTypeId is public, so outside the package only subclasses can set
     * the sport type, but any caller can clear it.
     */
    protected final void setSportTypeId(Integer sportTypeId)
    {
        parameters.put("sportTypeId", sportTypeId);
    }
    
    public final void setDuration(Integer duration)
    {
        parameters.put("duration", duration);
    }
    
    public final void setMetric(Boolean metric)
    {
        parameters.put("metric", metric);
    }
    
    public final void setStartTime(Long startTime)
    {
        parameters.put("startTime", startTime);
    }
    
    public final void setEndTime(Long endTime)
    {
        parameters.put("endTime", endTime);
    }
    
    public final void setPause(Integer pause)
    {
        parameters.put("pause", pause);
    }
    
    public final void setMaxSpeed(Float maxSpeed)
    {
        parameters.put("maxSpeed", maxSpeed);
    }
    
    public final void setDistance(Integer distance)
    {
        parameters.put("distance", distance);
    }
    
    public final void setCalories(Integer calories)
    {
        parameters.put("calories", calories);
    }
    
    public final void setElevationGain(Integer elevationGain)
    {
        parameters.put("elevationGain", elevationGain);
    }
    
    public final void setElevationLoss(Integer elevationLoss)
    {
        parameters.put("elevationLoss", elevationLoss);
    }

    public final void setSubjectiveFeelingId(int subjectiveFeelingId)
    {
        // The primitive is boxed, so this key can never hold null, unlike the Integer-taking
        // setters.
        parameters.put("subjectiveFeelingId", Integer.valueOf(subjectiveFeelingId));
    }
    
    /**
     * Removing a key that was never set leaves the map unchanged.
     */
    public final void removeMessage()
    {
        parameters.remove("message");
    }
    
    public final void removeSportTypeId()
    {
        parameters.remove("sportTypeId");
    }
    
    public final void removeDuration()
    {
        parameters.remove("duration");
    }
    
    public final void removeStartTime()
    {
        parameters.remove("startTime");
    }
    
    public final void removeEndTime()
    {
        parameters.remove("endTime");
    }
    
    public final void removePause()
    {
        parameters.remove("pause");
    }
    
    public final void removeMaxSpeed()
    {
        parameters.remove("maxSpeed");
    }
    
    public final void removeDistance()
    {
        parameters.remove("distance");
    }
    
    public final void removeCalories()
    {
        parameters.remove("calories");
    }
    
    public final void removeElevationGain()
    {
        parameters.remove("elevationGain");
    }
    
    public final void removeElevationLoss()
    {
        parameters.remove("elevationLoss");
    }

    public final String getActivityUrl()
    {
        return activityUrl;
    }

    public final String getTitle()
    {
        return title;
    }

    public final void setTitle(String title)
    {
        this.title = title;
    }

    public final void setPictureUrl(String imageUrl)
    {
        // Stored under "pictureUrl" even though the method and argument speak of an image URL;
        // readers of the map must use that key.
        parameters.put("pictureUrl", imageUrl);
    }
}

/*
 * Carries the data of one route as nullable fields that are filled through setters and read back
 * unchanged through getters. A new instance starts with every field null, because each field is a
 * wrapper, String, array or object type and the class only has the implicit no-argument
 * constructor. No method computes, validates or cross-checks a value. The nested RouteRating and
 * the five tag arrays are stored as references, so the object shares them with whoever set them.
 */
package at.dradatro.server.comm.resources.data.routes;

/**
 * A route of the route directory.
 */
public class RouteInfo
{
	/**
	 * The id is a String here, while sportTypeId is an Integer; no format is checked for either.
	 */
	private String id;
	private String name;
	private String description;
	private Integer sportTypeId;
	/**
	 * As Float, latitude and longitude keep about seven significant digits: between 32 and 64 the
	 * representable values are about 0.0000038 apart, so finer input is rounded when it is stored.
	 */
	private Float latitude;
	private Float longitude;
	/**
	 * Both timestamps are nullable Longs, and nothing here orders them, so updatedAt may be
	 * earlier than createdAt if it is set that way.
	 */
	private Long createdAt;
	private Long updatedAt;
	/**
	 * The five distance and altitude values are set independently, with no range or consistency
	 * check; for example, minAlt may be set above maxAlt.
	 */
	private Integer distance;
	private Integer elevationGain;
	private Integer elevationLoss;
	private Integer maxAlt;
	private Integer minAlt;
	/**
	 * A Boolean wrapper, so a caller reading it into a plain boolean gets a NullPointerException
	 * while it is unset.
	 */
	private Boolean isPrivate;
	/**
	 * The trace string is stored as given, with no decoding or validation.
	 */
	private String encodedTrace;
	/**
	 * Holds a reference to the RouteRating passed in, so later changes to that rating object show
	 * here.
	 */
	private RouteRating rating;
	/**
	 * Five separate tag arrays; each can be null, empty or hold duplicates, since nothing here
	 * inspects them.
	 */
	private String[] additionalTagsArray;
	private String[] frequentedTagsArray;
	private String[] profileTagsArray;
	private String[] recommendedTagsArray;
	private String[] surfaceTagsArray;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Integer getSportTypeId()
	{
		return sportTypeId;
	}

	public void setSportTypeId(Integer sportTypeId)
	{
		this.sportTypeId = sportTypeId;
	}

	public Float getLatitude()
	{
		return latitude;
	}

	public void setLatitude(Float latitude)
	{
		this.latitude = latitude;
	}

	public Float getLongitude()
	{
		return longitude;
	}

	public void setLongitude(Float longitude)
	{
		this.longitude = longitude;
	}

	public Long getCreatedAt()
	{
		return createdAt;
	}

	public void setCreatedAt(Long createdAt)
	{
		this.createdAt = createdAt;
	}

	public Long getUpdatedAt()
	{
		return updatedAt;
	}

	public void setUpdatedAt(Long updatedAt)
	{
		this.updatedAt = updatedAt;
	}

	public Integer getDistance()
	{
		return distance;
	}

	public void setDistance(Integer distance)
	{
		this.distance = distance;
	}

	public Integer getElevationGain()
	{
		return elevationGain;
	}

	public void setElevationGain(Integer elevationGain)
	{
		this.elevationGain = elevationGain;
	}

	public Integer getElevationLoss()
	{
		return elevationLoss;
	}

	public void setElevationLoss(Integer elevationLoss)
	{
		this.elevationLoss = elevationLoss;
	}

	public Integer getMaxAlt()
	{
		return maxAlt;
	}

	public void setMaxAlt(Integer maxAlt)
	{
		this.maxAlt = maxAlt;
	}

	public Integer getMinAlt()
	{
		return minAlt;
	}

	public void setMinAlt(Integer minAlt)
	{
		this.minAlt = minAlt;
	}

	public Boolean getIsPrivate()
	{
		return isPrivate;
	}

	public void setIsPrivate(Boolean isPrivate)
	{
		this.isPrivate = isPrivate;
	}

	public String getEncodedTrace()
	{
		return encodedTrace;
	}

	public void setEncodedTrace(String encodedTrace)
	{
		this.encodedTrace = encodedTrace;
	}

	public RouteRating getRating()
	{
		return rating;
	}

	public void setRating(RouteRating rating)
	{
		this.rating = rating;
	}

	/**
	 * Returns the stored array itself, not a copy, so changing its elements changes this
	 * RouteInfo; the other four tag getters behave the same way.
	 */
	public String[] getAdditionalTagsArray()
	{
		return additionalTagsArray;
	}

	/**
	 * Keeps the caller's array without copying it, so later writes to that array by the caller are
	 * visible here; the other tag setters match.
	 */
	public void setAdditionalTagsArray(String[] additionalTagsArray)
	{
		this.additionalTagsArray = additionalTagsArray;
	}

	public String[] getFrequentedTagsArray()
	{
		return frequentedTagsArray;
	}

	public void setFrequentedTagsArray(String[] frequentedTagsArray)
	{
		this.frequentedTagsArray = frequentedTagsArray;
	}

	public String[] getProfileTagsArray()
	{
		return profileTagsArray;
	}

	public void setProfileTagsArray(String[] profileTagsArray)
	{
		this.profileTagsArray = profileTagsArray;
	}

	public String[] getRecommendedTagsArray()
	{
		return recommendedTagsArray;
	}

	public void setRecommendedTagsArray(String[] recommendedTagsArray)
	{
		this.recommendedTagsArray = recommendedTagsArray;
	}

	public String[] getSurfaceTagsArray()
	{
		return surfaceTagsArray;
	}

	public void setSurfaceTagsArray(String[] surfaceTagsArray)
	{
		this.surfaceTagsArray = surfaceTagsArray;
	}
}

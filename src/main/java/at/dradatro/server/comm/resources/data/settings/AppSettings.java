/*
 * Collects app settings as nullable fields, with the nested AutoPauseSettings and
 * LiveTrackingSettings groups held by reference. Every field is a wrapper or object type, so a new
 * instance has all twenty-two fields null and null means the setting was not given. No method
 * checks ranges, units or relations between settings; each value is returned exactly as it was
 * set.
 */
package at.dradatro.server.comm.resources.data.settings;

/**
 * The server-side app settings the app applies at start.
 */
public class AppSettings
{
	/**
	 * The Integer settings such as intervals, timeouts, thresholds and sizes carry no unit or
	 * range check here; zero or negative values are kept as set.
	 */
	private Integer adRequestInterval;
	/**
	 * The nested settings object is kept by reference, so the same instance can be changed through
	 * the caller's copy or through getAutoPause; null means the whole group is absent.
	 */
	private AutoPauseSettings autoPause;
	private Integer elevationServiceCanyonThreshold;
	private Integer elevationServiceRefreshRate;
	private Boolean enableCrossPromoScreen;
	/**
	 * The high and low gradient borders are set separately, and a low border above the high one is
	 * not rejected.
	 */
	private Float flatGradientZoneBorderHigh;
	private Float flatGradientZoneBorderLow;
	/**
	 * goodGpsAccuracy and maxValidGpsAccuracy are unrelated in code, so nothing keeps one on a
	 * particular side of the other.
	 */
	private Float goodGpsAccuracy;
	private Boolean goodGpsModuleQuality;
	private Integer gpsLostTimeout;
	private Integer hrmDongleNoiseThreshold;
	/**
	 * Like autoPause, this group is shared by reference and may be null.
	 */
	private LiveTrackingSettings liveTracking;
	private Boolean loginRequiredForPromoCode;
	private Float maxAverageFilterDistanceFactor;
	private Integer maxGeoImageSize;
	private Integer maxGpsPositionAge;
	private Float maxValidGpsAccuracy;
	private Boolean showRateDialog;
	private Float speedFilterForInvalidAcceleration;
	private Integer upsellingAdFrequencySessionCompleted;
	private Integer weatherCacheTimeout;
	/**
	 * Unlike the other Boolean fields, this one is read through an is-prefixed getter instead of a
	 * get-prefixed one.
	 */
	private Boolean useDradatroElevationService;

	public Integer getAdRequestInterval()
	{
		return adRequestInterval;
	}

	public void setAdRequestInterval(Integer adRequestInterval)
	{
		this.adRequestInterval = adRequestInterval;
	}

	/**
	 * Returns the stored object itself, so setting values on the result changes these settings.
	 */
	public AutoPauseSettings getAutoPause()
	{
		return autoPause;
	}

	public void setAutoPause(AutoPauseSettings autoPause)
	{
		this.autoPause = autoPause;
	}

	public Integer getElevationServiceCanyonThreshold()
	{
		return elevationServiceCanyonThreshold;
	}

	public void setElevationServiceCanyonThreshold(Integer elevationServiceCanyonThreshold)
	{
		this.elevationServiceCanyonThreshold = elevationServiceCanyonThreshold;
	}

	public Integer getElevationServiceRefreshRate()
	{
		return elevationServiceRefreshRate;
	}

	public void setElevationServiceRefreshRate(Integer elevationServiceRefreshRate)
	{
		this.elevationServiceRefreshRate = elevationServiceRefreshRate;
	}

	public Boolean getEnableCrossPromoScreen()
	{
		return enableCrossPromoScreen;
	}

	public void setEnableCrossPromoScreen(Boolean enableCrossPromoScreen)
	{
		this.enableCrossPromoScreen = enableCrossPromoScreen;
	}

	public Float getFlatGradientZoneBorderHigh()
	{
		return flatGradientZoneBorderHigh;
	}

	public void setFlatGradientZoneBorderHigh(Float flatGradientZoneBorderHigh)
	{
		this.flatGradientZoneBorderHigh = flatGradientZoneBorderHigh;
	}

	public Float getFlatGradientZoneBorderLow()
	{
		return flatGradientZoneBorderLow;
	}

	public void setFlatGradientZoneBorderLow(Float flatGradientZoneBorderLow)
	{
		this.flatGradientZoneBorderLow = flatGradientZoneBorderLow;
	}

	public Float getGoodGpsAccuracy()
	{
		return goodGpsAccuracy;
	}

	public void setGoodGpsAccuracy(Float goodGpsAccuracy)
	{
		this.goodGpsAccuracy = goodGpsAccuracy;
	}

	/**
	 * Returns the wrapper, which may be null; unboxing it in an if condition throws a
	 * NullPointerException, and the same holds for every Boolean getter here.
	 */
	public Boolean getGoodGpsModuleQuality()
	{
		return goodGpsModuleQuality;
	}

	public void setGoodGpsModuleQuality(Boolean goodGpsModuleQuality)
	{
		this.goodGpsModuleQuality = goodGpsModuleQuality;
	}

	public Integer getGpsLostTimeout()
	{
		return gpsLostTimeout;
	}

	public void setGpsLostTimeout(Integer gpsLostTimeout)
	{
		this.gpsLostTimeout = gpsLostTimeout;
	}

	public Integer getHrmDongleNoiseThreshold()
	{
		return hrmDongleNoiseThreshold;
	}

	public void setHrmDongleNoiseThreshold(Integer hrmDongleNoiseThreshold)
	{
		this.hrmDongleNoiseThreshold = hrmDongleNoiseThreshold;
	}

	public LiveTrackingSettings getLiveTracking()
	{
		return liveTracking;
	}

	public void setLiveTracking(LiveTrackingSettings liveTracking)
	{
		this.liveTracking = liveTracking;
	}

	public Boolean getLoginRequiredForPromoCode()
	{
		return loginRequiredForPromoCode;
	}

	public void setLoginRequiredForPromoCode(Boolean loginRequiredForPromoCode)
	{
		this.loginRequiredForPromoCode = loginRequiredForPromoCode;
	}

	public Float getMaxAverageFilterDistanceFactor()
	{
		return maxAverageFilterDistanceFactor;
	}

	public void setMaxAverageFilterDistanceFactor(Float maxAverageFilterDistanceFactor)
	{
		this.maxAverageFilterDistanceFactor = maxAverageFilterDistanceFactor;
	}

	public Integer getMaxGeoImageSize()
	{
		return maxGeoImageSize;
	}

	public void setMaxGeoImageSize(Integer maxGeoImageSize)
	{
		this.maxGeoImageSize = maxGeoImageSize;
	}

	public Integer getMaxGpsPositionAge()
	{
		return maxGpsPositionAge;
	}

	public void setMaxGpsPositionAge(Integer maxGpsPositionAge)
	{
		this.maxGpsPositionAge = maxGpsPositionAge;
	}

	public Float getMaxValidGpsAccuracy()
	{
		return maxValidGpsAccuracy;
	}

	public void setMaxValidGpsAccuracy(Float maxValidGpsAccuracy)
	{
		this.maxValidGpsAccuracy = maxValidGpsAccuracy;
	}

	public Boolean getShowRateDialog()
	{
		return showRateDialog;
	}

	public void setShowRateDialog(Boolean showRateDialog)
	{
		this.showRateDialog = showRateDialog;
	}

	public Float getSpeedFilterForInvalidAcceleration()
	{
		return speedFilterForInvalidAcceleration;
	}

	public void setSpeedFilterForInvalidAcceleration(Float speedFilterForInvalidAcceleration)
	{
		this.speedFilterForInvalidAcceleration = speedFilterForInvalidAcceleration;
	}

	public Integer getUpsellingAdFrequencySessionCompleted()
	{
		return upsellingAdFrequencySessionCompleted;
	}

	public void setUpsellingAdFrequencySessionCompleted(Integer upsellingAdFrequencySessionCompleted)
	{
		this.upsellingAdFrequencySessionCompleted = upsellingAdFrequencySessionCompleted;
	}

	public Integer getWeatherCacheTimeout()
	{
		return weatherCacheTimeout;
	}

	public void setWeatherCacheTimeout(Integer weatherCacheTimeout)
	{
		this.weatherCacheTimeout = weatherCacheTimeout;
	}

	/**
	 * Returns the Boolean wrapper, so a plain if on the result throws a NullPointerException while
	 * the setting is unset.
	 */
	public Boolean isUseDradatroElevationService()
	{
		return useDradatroElevationService;
	}

	public void setUseDradatroElevationService(Boolean useDradatroElevationService)
	{
		this.useDradatroElevationService = useDradatroElevationService;
	}
}

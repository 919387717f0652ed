/*
 * Holds one boxed id with a plain getter and setter; it stays null until set.
 */
package at.dradatro.server.comm.resources.data.assets;

/**
 * The stored photo's asset id.
 */
public class GeotaggedPhotoBeanResponse
{
	private Integer assetId;

	public Integer getAssetId()
	{
		return assetId;
	}

	public void setAssetId(Integer assetId)
	{
		this.assetId = assetId;
	}
}

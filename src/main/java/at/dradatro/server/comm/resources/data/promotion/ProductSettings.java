/*
 * Holds one list of strings for story runs; the list is stored and returned by reference and is
 * null until set.
 */
package at.dradatro.server.comm.resources.data.promotion;

/**
 * Products a promotion grants.
 */
public class ProductSettings
{
	private java.util.List<String> storyRuns;

	public java.util.List<String> getStoryRuns()
	{
		return storyRuns;
	}

	public void setStoryRuns(java.util.List<String> storyRuns)
	{
		this.storyRuns = storyRuns;
	}
}

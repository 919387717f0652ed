/*
 * Stores one ranking row as rank, name, nationality and a Float value, all boxed and null until
 * set; nothing here ties rank to the size of value, so a list of these keeps whatever order it was
 * given.
 */
package at.dradatro.server.comm.resources.data.statistics;

/**
 * One entry of a ranking.
 */
public class RbmcStatisticsData
{
	private Integer rank;
	private String name;
	private String nationality;
	private Float value;

	public Integer getRank()
	{
		return rank;
	}

	public void setRank(Integer rank)
	{
		this.rank = rank;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getNationality()
	{
		return nationality;
	}

	public void setNationality(String nationality)
	{
		this.nationality = nationality;
	}

	public Float getValue()
	{
		return value;
	}

	public void setValue(Float value)
	{
		this.value = value;
	}
}

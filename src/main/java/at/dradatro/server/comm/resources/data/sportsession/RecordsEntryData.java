/*
 * Holds one String per record distance, ten in all, with each value nullable and set on its own.
 * RecordsData uses two instances, one for achievements and one for positions, so the same field
 * set carries both kinds of entry.
 */
package at.dradatro.server.comm.resources.data.sportsession;

/**
 * One value per record distance.
 */
public class RecordsEntryData
{
	/**
	 * All ten values are Strings, so this class parses, compares or converts none of them; telling
	 * which record is better is left to the code that reads them.
	 */
	private String fastestKm;
	private String fastestMi;
	private String fastest3Mi;
	private String fastest5k;
	private String fastest10k;
	private String fastestHalfMarathon;
	private String fastestMarathon;
	private String fastest20k;
	private String fastest50k;
	private String fastest100k;

	public String getFastestKm()
	{
		return fastestKm;
	}

	public void setFastestKm(String fastestKm)
	{
		this.fastestKm = fastestKm;
	}

	public String getFastestMi()
	{
		return fastestMi;
	}

	public void setFastestMi(String fastestMi)
	{
		this.fastestMi = fastestMi;
	}

	public String getFastest3Mi()
	{
		return fastest3Mi;
	}

	public void setFastest3Mi(String fastest3Mi)
	{
		this.fastest3Mi = fastest3Mi;
	}

	public String getFastest5k()
	{
		return fastest5k;
	}

	public void setFastest5k(String fastest5k)
	{
		this.fastest5k = fastest5k;
	}

	public String getFastest10k()
	{
		return fastest10k;
	}

	public void setFastest10k(String fastest10k)
	{
		this.fastest10k = fastest10k;
	}

	public String getFastestHalfMarathon()
	{
		return fastestHalfMarathon;
	}

	public void setFastestHalfMarathon(String fastestHalfMarathon)
	{
		this.fastestHalfMarathon = fastestHalfMarathon;
	}

	public String getFastestMarathon()
	{
		return fastestMarathon;
	}

	public void setFastestMarathon(String fastestMarathon)
	{
		this.fastestMarathon = fastestMarathon;
	}

	public String getFastest20k()
	{
		return fastest20k;
	}

	public void setFastest20k(String fastest20k)
	{
		this.fastest20k = fastest20k;
	}

	public String getFastest50k()
	{
		return fastest50k;
	}

	public void setFastest50k(String fastest50k)
	{
		this.fastest50k = fastest50k;
	}

	public String getFastest100k()
	{
		return fastest100k;
	}

	public void setFastest100k(String fastest100k)
	{
		this.fastest100k = fastest100k;
	}
}
